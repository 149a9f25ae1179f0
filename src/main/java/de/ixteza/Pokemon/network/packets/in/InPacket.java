/*
 * Base for decoded client packets: readPacketData fills the fields, then handlePacket passes the
 * instance to its ClientHandle method; hasPriority defaults to false.
 */
package de.ixteza.Pokemon.network.packets.in;

import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.PacketBuffer;

public abstract class InPacket {
	
	public abstract int getPacketID();
	
	public abstract void readPacketData(PacketBuffer buffer) throws Exception;
	public abstract void handlePacket(ClientHandle handler);
	
	public boolean hasPriority() {
		return false;
	}
	
}
