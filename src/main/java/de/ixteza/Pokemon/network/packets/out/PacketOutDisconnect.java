/*
 * Server packet with id 0x01 that writes the message string it was built with.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketOutDisconnect extends OutPacket {

	private String message;
	
	public PacketOutDisconnect(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	@Override
	public int getPacketID() {
		return 0x01;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeString(this.message);
	}

}
