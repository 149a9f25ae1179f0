package de.ixteza.Pokemon.network.packets.in;

import de.ixteza.Pokemon.network.ClientHandle;
import de.ixteza.Pokemon.network.PacketBuffer;

/**
 * Base for movement packets; every subclass routes to handlePacketMove.
 */
public abstract class InPacketMove extends InPacket {
	
	public abstract int getPacketID();
	
	public abstract void readPacketData(PacketBuffer buffer) throws Exception;
	public abstract void handlePacket(ClientHandle handler);
	
}
