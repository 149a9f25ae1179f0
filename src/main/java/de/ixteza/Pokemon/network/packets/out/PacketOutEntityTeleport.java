/*
 * Server packet with id 0x06 that writes a var-int entity id, then the destination through
 * writeLocation with false, then the facing's ordinal byte.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.entity.EntityFace;
import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.util.Location;

public class PacketOutEntityTeleport extends OutPacket {

	private int entityID;
	private Location destination;
	private EntityFace face;
	
	public PacketOutEntityTeleport(int entityID, Location destination, EntityFace face) {
		this.entityID = entityID;
		this.destination = destination;
		this.face = face;
	}
	
	@Override
	public int getPacketID() {
		return 0x06;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeVarInt(this.entityID);
		// The walk packet also passes false, while login and spawn pass true; PacketBuffer decides
		// what the flag changes.
		buffer.writeLocation(this.destination, false);
		buffer.writeByte(this.face.ordinal());
	}

}
