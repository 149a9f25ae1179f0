/*
 * Server packet with id 11 that writes the new entity id as a var-int and nothing else.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketOutUpdateEntityID extends OutPacket {

	private int newEntityID;
	
	public PacketOutUpdateEntityID(int newEntityID) {
		this.newEntityID = newEntityID;
	}
	
	@Override
	public int getPacketID() {
		return 11;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeVarInt(this.newEntityID);
	}

}
