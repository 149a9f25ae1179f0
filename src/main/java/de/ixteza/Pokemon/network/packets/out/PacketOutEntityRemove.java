/*
 * Server packet with id 5 that writes one entity id as a var-int; the Entity constructor reads the
 * id once, when it is called.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.entity.Entity;
import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketOutEntityRemove extends OutPacket {

	private int entityID;
	
	public PacketOutEntityRemove(int entityID) {
		this.entityID = entityID;
	}
	
	public PacketOutEntityRemove(Entity entity) {
		this.entityID = entity.getEntityID();
	}
	
	@Override
	public int getPacketID() {
		return 5;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeVarInt(this.entityID);
	}

}
