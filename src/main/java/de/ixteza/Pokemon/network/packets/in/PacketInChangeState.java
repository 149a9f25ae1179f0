/*
 * Client packet with id 0x06 that carries a new state as one EntityState ordinal byte and takes
 * the shared handlePacketMove path.
 */
package de.ixteza.Pokemon.network.packets.in;

import de.ixteza.Pokemon.entity.EntityState;
import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketInChangeState extends InPacketMove {

	private EntityState newState;
	
	public EntityState getNewState() {
		return this.newState;
	}
	
	@Override
	public int getPacketID() {
		return 0x06;
	}

	@Override
	public void readPacketData(PacketBuffer buffer) throws Exception {
		int ordinal = buffer.readByte();
		EntityState[] states = EntityState.values();
		// Negative bytes and values past the last constant are rejected; because the byte is a
		// position, reordering EntityState changes which state each byte means.
		if (ordinal < 0 || ordinal >= states.length) throw new Exception("Invalid entity state: " + ordinal);
		this.newState = states[ordinal];
	}

	@Override
	public void handlePacket(ClientHandle handler) {
		handler.handlePacketMove(this);
	}

}
