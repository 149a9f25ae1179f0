/*
 * Server packet with id 0, the same id as the client keep-alive, carrying one long written with
 * writeLong.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketOutKeepAlive extends OutPacket {

	private long time;
	
	public PacketOutKeepAlive(long time) {
		this.time = time;
	}
	
	@Override
	public int getPacketID() {
		return 0;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeLong(this.time);
	}

}
