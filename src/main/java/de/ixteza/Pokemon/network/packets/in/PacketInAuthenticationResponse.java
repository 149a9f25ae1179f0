/*
 * Client packet with id 3 that carries one string, read by readString with 256 as its argument,
 * and is routed to handlePacketAuthenticationResponse.
 */
package de.ixteza.Pokemon.network.packets.in;

import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketInAuthenticationResponse extends InPacket {

	private String passwordHash;
	
	/**
	 * Null until readPacketData has run.
	 */
	public String getPasswordHash() {
		return this.passwordHash;
	}
	
	@Override
	public int getPacketID() {
		return 3;
	}

	@Override
	public void readPacketData(PacketBuffer buffer) throws Exception {
		this.passwordHash = buffer.readString(256);
	}

	@Override
	public void handlePacket(ClientHandle handler) {
		handler.handlePacketAuthenticationResponse(this);
	}

}
