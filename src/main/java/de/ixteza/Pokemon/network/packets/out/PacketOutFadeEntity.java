/*
 * Server packet with id 9 that writes an entity id, a fade-direction byte and a float duration.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketOutFadeEntity extends OutPacket {
	
	public static enum FadeType {
		FADE_OUT,
		FADE_IN
	}
	
	private int entityID;
	private FadeType fadeType;
	private float duration;
	
	public PacketOutFadeEntity(int entityID, FadeType fadeType, float duration) {
		this.entityID = entityID;
		this.fadeType = fadeType;
		this.duration = duration;
	}
	
	@Override
	public int getPacketID() {
		return 9;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeVarInt(this.entityID);
		// FADE_OUT goes out as 0 and FADE_IN as 1, so the order of the constants is part of the
		// format.
		buffer.writeByte(this.fadeType.ordinal());
		buffer.writeFloat(this.duration);
	}

}
