/*
 * Server packet with id 10 whose only content is the destination, written by writeLocation with
 * the flag true.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.util.Location;

public class PacketOutSwitchWorld extends OutPacket {

	private Location destination;
	
	public PacketOutSwitchWorld(Location destination) {
		this.destination = destination;
	}
	
	@Override
	public int getPacketID() {
		return 10;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeLocation(this.destination, true);
	}

}
