/*
 * Server packet with id 2 whose only content is the string given to the constructor, written with
 * writeString.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketOutAuthenticationRequest extends OutPacket {

	private String ipAddress;
	
	public PacketOutAuthenticationRequest(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public String getIPAddress() {
		return this.ipAddress;
	}
	
	@Override
	public int getPacketID() {
		return 2;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeString(this.ipAddress);
	}

}
