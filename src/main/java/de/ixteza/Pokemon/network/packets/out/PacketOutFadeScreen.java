/*
 * Server packet with id 8 that uses the entity fade's byte-plus-float layout but carries no entity
 * id.
 */
package de.ixteza.Pokemon.network.packets.out;

import de.ixteza.Pokemon.network.PacketBuffer;

public class PacketOutFadeScreen extends OutPacket {
	
	/**
	 * This enum is separate from the entity fade's, but its two constants give the same bytes, 0
	 * and 1.
	 */
	public static enum FadeType {
		FADE_OUT,
		FADE_IN
	}
	
	private FadeType fadeType;
	private float duration;
	
	public PacketOutFadeScreen(FadeType fadeType, float duration) {
		this.fadeType = fadeType;
		this.duration = duration;
	}
	
	@Override
	public int getPacketID() {
		return 8;
	}

	@Override
	public void writePacketData(PacketBuffer buffer) throws Exception {
		buffer.writeByte(this.fadeType.ordinal());
		buffer.writeFloat(this.duration);
	}

}
