/*
 * Server packet with id 3 that writes the player's entity id as a var-int and then its location
 * with the flag true.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.entity.Player;
import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.util.Location;

public class PacketOutLoginSuccess extends OutPacket {

	private int entityID;
	private Location location;
	
	/**
	 * Reads the values from the player when the packet is built and hands them to the other
	 * constructor.
	 */
	public PacketOutLoginSuccess(Player player) {
		this(player.getEntityID(), player.getLocation());
	}
	
	public PacketOutLoginSuccess(int entityID, Location location) {
		this.entityID = entityID;
		this.location = location;
	}
	
	@Override
	public int getPacketID() {
		return 3;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeVarInt(this.entityID);
		buffer.writeLocation(this.location, true);
	}

}
