/*
 * Client packet with id 2 that carries a short length followed by that many raw bytes, and is
 * handed to handlePacketEncryptionKey.
 */
package de.ixteza.Pokemon.network.packets.in;

import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketInEncryptionKey extends InPacket {

	private byte[] data;
	
	public PacketInEncryptionKey() {
		
	}
	
	/**
	 * Returns the stored array itself, so a caller's changes show in this packet.
	 */
	public byte[] getEncryptedSecretKey() throws Exception {
		return this.data;
	}
	
	@Override
	public int getPacketID() {
		return 2;
	}

	@Override
	public void readPacketData(PacketBuffer buffer) throws Exception {
		int length = buffer.readShort();
		// A negative length is rejected; zero gives an empty array.
		if (length < 0) throw new Exception("Invalid encryption key length: " + length);
		this.data = new byte[length];
		buffer.readBytes(this.data);
	}

	@Override
	public void handlePacket(ClientHandle handler) {
		handler.handlePacketEncryptionKey(this);
	}

}
