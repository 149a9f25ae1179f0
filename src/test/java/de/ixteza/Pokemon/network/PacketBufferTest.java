/*
 * Checks PacketBuffer's var-int and string encoding and MessageDeserializer's framing of a login
 * packet. Each test writes with PacketBuffer, then reads back or feeds the bytes to a deserializer
 * in an EmbeddedChannel.
 */
package de.ixteza.Pokemon.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixteza.Pokemon.network.netty.MessageDeserializer;
import de.ixteza.Pokemon.network.packets.in.PacketInLoginStart;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;

import org.junit.jupiter.api.Test;

/**
 * The wire rules that every packet rests on.
 */
public class PacketBufferTest {
	
	@Test
	public void varIntsTakeSevenBitsAByteLowGroupFirst() throws Exception {
		ByteBuf buf = Unpooled.buffer();
		PacketBuffer buffer = new PacketBuffer(buf);
		// 300 is 100101100 in binary. Its low seven bits are 0x2C; with the continuation bit set
		// that gives 0xAC, and 300 >> 7 = 2 gives the last byte 0x02.
		buffer.writeVarInt(300);
		assertEquals(2, buf.readableBytes());
		assertEquals((byte) 0xAC, buf.getByte(0));
		assertEquals((byte) 0x02, buf.getByte(1));
		// These values go into the same buffer after 300, so the reads below must return them in
		// write order.
		for (int value : new int[] {0, 127, 128, Integer.MAX_VALUE, -1}) {
			buffer.writeVarInt(value);
		}
		assertEquals(300, buffer.readVarInt());
		assertEquals(0, buffer.readVarInt());
		assertEquals(127, buffer.readVarInt());
		assertEquals(128, buffer.readVarInt());
		assertEquals(Integer.MAX_VALUE, buffer.readVarInt());
		assertEquals(-1, buffer.readVarInt());
		
		// Five bytes with the continuation bit set plus a sixth byte make a var-int too long for
		// an int, which must throw.
		PacketBuffer tooLong = new PacketBuffer(Unpooled.wrappedBuffer(new byte[] {-1, -1, -1, -1, -1, 1}));
		assertThrows(Exception.class, tooLong::readVarInt);
	}
	
	@Test
	public void stringsLongerThanTheLimitAreRefused() throws Exception {
		PacketBuffer buffer = new PacketBuffer(Unpooled.buffer());
		// "Grüße" is 5 characters but 7 UTF-8 bytes. readString(5) accepts it, so the limit counts
		// characters. It is written twice because the first read consumes one copy.
		buffer.writeString("Gr\u00fc\u00dfe");
		buffer.writeString("Gr\u00fc\u00dfe");
		assertEquals("Gr\u00fc\u00dfe", buffer.readString(5));
		Exception refused = assertThrows(Exception.class, () -> buffer.readString(4));
		assertTrue(refused.getMessage().contains("too long"));
	}
	
	@Test
	public void deserializerRefusesUnknownIdsAndLeftoverBytes() throws Exception {
		ByteBuf login = Unpooled.buffer();
		PacketBuffer buffer = new PacketBuffer(login);
		// Login layout: var-int packet id 1, one byte of protocol version, then the user name.
		buffer.writeVarInt(1);
		buffer.writeByte(1);
		buffer.writeString("Ash");
		EmbeddedChannel channel = new EmbeddedChannel(new MessageDeserializer());
		// A copy keeps login unread for the leftover-byte case below.
		channel.writeInbound(login.copy());
		PacketInLoginStart packet = channel.readInbound();
		assertEquals("Ash", packet.getUserName());
		assertEquals(1, packet.getProtocolVersion());
		
		login.writeByte(0);
		DecoderException leftover = assertThrows(DecoderException.class, () -> new EmbeddedChannel(new MessageDeserializer()).writeInbound(login));
		assertTrue(leftover.getMessage().contains("1 bytes extra"), leftover.getMessage());
		
		// The single byte 99 is read as packet id 99, which no packet has.
		DecoderException unknown = assertThrows(DecoderException.class, () -> new EmbeddedChannel(new MessageDeserializer()).writeInbound(Unpooled.wrappedBuffer(new byte[] {99})));
		assertTrue(unknown.getMessage().contains("Unknown packet id: 99"), unknown.getMessage());
	}
	
}
