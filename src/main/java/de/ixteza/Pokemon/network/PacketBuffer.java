package de.ixteza.Pokemon.network;

import de.ixteza.Pokemon.util.Location;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Packet fields on a ByteBuf. A varint holds 7 bits a byte, low group first, and the top bit marks
 * that another byte follows. A string is its UTF-8 byte length as a varint, then the bytes. A
 * location is the world name (only when asked for), then x and y as ints.
 */
public class PacketBuffer {
	private final ByteBuf buf;
	
	public PacketBuffer(ByteBuf buf) {
		this.buf = buf;
	}
	
	public int readVarInt() throws Exception {
		int value = 0;
		for (int i = 0; i < 5; i++) {
			byte b = this.buf.readByte();
			value |= (b & 0x7F) << (i * 7);
			if ((b & 0x80) == 0)
				return value;
		}
		throw new Exception("VarInt is too big");
	}
	
	public void writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			this.buf.writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		this.buf.writeByte(value);
	}
	
	/**
	 * Refuses a string of more than maxLength characters.
	 */
	public String readString(int maxLength) throws Exception {
		int length = this.readVarInt();
		byte[] bytes = new byte[length];
		this.buf.readBytes(bytes);
		String str = new String(bytes, StandardCharsets.UTF_8);
		if (str.length() > maxLength)
			throw new Exception("String is too long: " + str.length() + " characters, at most " + maxLength);
		return str;
	}
	
	public void writeString(String str) {
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		this.writeVarInt(bytes.length);
		this.buf.writeBytes(bytes);
	}
	
	/**
	 * Reads the form without the world name; the world is left empty.
	 */
	public Location readLocation() {
		return new Location("", this.buf.readInt(), this.buf.readInt());
	}
	
	public void writeLocation(Location loc, boolean withWorld) {
		if (withWorld)
			this.writeString(loc.getWorld());
		this.buf.writeInt(loc.getPosX());
		this.buf.writeInt(loc.getPosY());
	}
	
	public byte readByte() {
		return this.buf.readByte();
	}
	
	public void writeByte(int value) {
		this.buf.writeByte(value);
	}
	
	public short readShort() {
		return this.buf.readShort();
	}
	
	public long readLong() {
		return this.buf.readLong();
	}
	
	public void writeLong(long value) {
		this.buf.writeLong(value);
	}
	
	public void writeFloat(float value) {
		this.buf.writeFloat(value);
	}
	
	public void readBytes(byte[] bytes) {
		this.buf.readBytes(bytes);
	}
	
}
