/*
 * Base for server packets: every concrete subclass supplies its id and writes its own fields into
 * a PacketBuffer.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.network.PacketBuffer;

public abstract class OutPacket {
	
	public abstract int getPacketID();
	public abstract void writePacketData(PacketBuffer buffer) throws Exception;
	
}
