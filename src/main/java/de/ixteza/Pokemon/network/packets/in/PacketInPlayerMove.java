/*
 * Client packet with id 0x04 that carries a facing byte and then a Location, and is sent through
 * handlePacketMove like the other move packets.
 */
package de.ixteza.Pokemon.network.packets.in;

import de.ixteza.Pokemon.entity.EntityFace;
import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.util.Location;

public class PacketInPlayerMove extends InPacketMove {

	private EntityFace entityFace;
	private Location currentLocation;
	
	public EntityFace getEntityFace() {
		return this.entityFace;
	}
	
	public Location getCurrentLocation() {
		return this.currentLocation;
	}
	
	@Override
	public int getPacketID() {
		return 0x04;
	}

	@Override
	public void readPacketData(PacketBuffer buffer) throws Exception {
		int ordinal = buffer.readByte();
		EntityFace[] faces = EntityFace.values();
		// The face byte is checked before the location is read, so an out-of-range value aborts
		// before the location is consumed.
		if (ordinal < 0 || ordinal >= faces.length) throw new Exception("Invalid entity face: " + ordinal);
		this.entityFace = faces[ordinal];
		this.currentLocation = buffer.readLocation();
	}

	@Override
	public void handlePacket(ClientHandle handler) {
		handler.handlePacketMove(this);
	}

}
