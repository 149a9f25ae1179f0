/*
 * Client packet with id 0 that carries one long, read by readLong, and is routed to
 * handlePacketKeepAlive.
 */
package de.ixteza.Pokemon.network.packets.in;

import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketInKeepAlive extends InPacket {

	private long time;
	
	public PacketInKeepAlive() {
		
	}
	
	public long getTime() {
		return this.time;
	}
	
	@Override
	public int getPacketID() {
		return 0;
	}

	@Override
	public void readPacketData(PacketBuffer buffer) throws Exception {
		this.time = buffer.readLong();
	}

	@Override
	public void handlePacket(ClientHandle handler) {
		handler.handlePacketKeepAlive(this);
	}

	/**
	 * Overrides the inherited false, so this packet reports priority.
	 */
	@Override
	public boolean hasPriority() {
		return true;
	}
	
}
