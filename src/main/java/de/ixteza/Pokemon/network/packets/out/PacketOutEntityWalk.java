/*
 * Server packet with id 7 that uses the teleport packet's layout: var-int entity id, location
 * written with false, then the facing ordinal.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.entity.Entity;
import de.ixteza.Pokemon.entity.EntityFace;
import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.util.Location;

public class PacketOutEntityWalk extends OutPacket {

	private int entityID;
	private Location currentLoc;
	private EntityFace face;
	
	public PacketOutEntityWalk(int entityID, Location currentLoc, EntityFace face) {
		this.entityID = entityID;
		this.currentLoc = currentLoc;
		this.face = face;
	}
	
	/**
	 * Takes the id, location and face from the entity when the packet is built; the location
	 * reference is stored without a copy being made here.
	 */
	public PacketOutEntityWalk(Entity entity) {
		this(entity.getEntityID(), entity.getLocation(), entity.getFace());
	}
	
	@Override
	public int getPacketID() {
		return 7;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeVarInt(this.entityID);
		buffer.writeLocation(this.currentLoc, false);
		buffer.writeByte(this.face.ordinal());
	}

}
