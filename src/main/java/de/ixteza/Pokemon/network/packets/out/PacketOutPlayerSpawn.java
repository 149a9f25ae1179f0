/*
 * Server packet with id 4 that writes, in order, a var-int entity id, the user name string, the
 * location with the flag true, and the facing's ordinal byte.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.entity.EntityFace;
import de.ixteza.Pokemon.entity.Player;
import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.util.Location;

public class PacketOutPlayerSpawn extends OutPacket {

	private int entityID;
	private String userName;
	private Location location;
	private EntityFace face;
	
	public PacketOutPlayerSpawn(int entityID, String userName, Location location, EntityFace face) {
		this.entityID = entityID;
		this.userName = userName;
		this.location = location;
		this.face = face;
	}
	
	/**
	 * Uses the player's getName as the user name and reads every value when the packet is built.
	 */
	public PacketOutPlayerSpawn(Player player) {
		this(player.getEntityID(), player.getName(), player.getLocation(), player.getFace());
	}
	
	@Override
	public int getPacketID() {
		return 4;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeVarInt(this.entityID);
		buffer.writeString(this.userName);
		buffer.writeLocation(this.location, true);
		buffer.writeByte(this.face.ordinal());
	}

}
