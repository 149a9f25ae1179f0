/*
 * Client packet with id 1 that reads a protocol version byte and then a user name via readString
 * with 16 as its argument, and is routed to handlePacketLoginStart. The read order must match the
 * sender's write order.
 */
package de.ixteza.Pokemon.network.packets.in;

import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketInLoginStart extends InPacket {

	private byte protocolVersion;
	private String userName;
	
	public PacketInLoginStart() {
		
	}
	
	public byte getProtocolVersion() {
		return this.protocolVersion;
	}
	
	public String getUserName() {
		return this.userName;
	}
	
	@Override
	public int getPacketID() {
		return 1;
	}

	@Override
	public void readPacketData(PacketBuffer buffer) throws Exception {
		this.protocolVersion = buffer.readByte();
		this.userName = buffer.readString(16);
	}

	@Override
	public void handlePacket(ClientHandle handler) {
		handler.handlePacketLoginStart(this);
	}

}
