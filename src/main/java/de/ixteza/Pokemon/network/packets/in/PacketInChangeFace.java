/*
 * Client packet with id 0x05 that carries a new facing as one EntityFace ordinal byte and takes
 * the shared handlePacketMove path.
 */
package de.ixteza.Pokemon.network.packets.in;

import de.ixteza.Pokemon.entity.EntityFace;
import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketInChangeFace extends InPacketMove {

	private EntityFace newFace;
	
	public EntityFace getNewFace() {
		return this.newFace;
	}
	
	@Override
	public int getPacketID() {
		return 0x05;
	}

	@Override
	public void readPacketData(PacketBuffer buffer) throws Exception {
		int ordinal = buffer.readByte();
		EntityFace[] faces = EntityFace.values();
		// Negative bytes and values past the last constant are rejected; because the byte is a
		// position, reordering EntityFace changes which face each byte means.
		if (ordinal < 0 || ordinal >= faces.length) throw new Exception("Invalid entity face: " + ordinal);
		this.newFace = faces[ordinal];
	}

	@Override
	public void handlePacket(ClientHandle handler) {
		handler.handlePacketMove(this);
	}

}
