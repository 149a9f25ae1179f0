/*
 * Server packet with id 12 that writes an entity id as a var-int and then the state's ordinal as a
 * byte.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.entity.EntityState;
import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketOutEntityState extends OutPacket {

	private int entityID;
	private EntityState state;
	
	public PacketOutEntityState(int entityID, EntityState state) {
		this.entityID = entityID;
		this.state = state;
	}
	
	@Override
	public int getPacketID() {
		return 12;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeVarInt(this.entityID);
		// The byte is the enum position, so reordering EntityState changes the value sent.
		buffer.writeByte(this.state.ordinal());
	}

}
