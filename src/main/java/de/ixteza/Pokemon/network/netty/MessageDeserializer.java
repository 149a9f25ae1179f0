/*
 * Turns the bytes of one inbound packet into an InPacket: a leading var-int id picks a fresh
 * instance from Packets, and that instance then reads its own fields from the same buffer.
 */
package de.ixteza.Pokemon.network.netty;

import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.network.Packets;
import de.ixteza.Pokemon.network.packets.in.InPacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class MessageDeserializer extends ByteToMessageDecoder {

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		if (in.readableBytes() == 0) return;

		PacketBuffer buffer = new PacketBuffer(in);
		int packetID = buffer.readVarInt();
		InPacket packet = Packets.createPacketInstance(packetID);
		if (packet == null) throw new Exception("Unknown packet id: " + packetID);

		packet.readPacketData(buffer);
		// Leftover bytes mean the packet's reader and the sender disagree on the layout, so the
		// packet is rejected instead of being passed on.
		if (in.readableBytes() > 0) throw new Exception("Packet was larger than I expected, found " + in.readableBytes() + " bytes extra whilst reading packet " + packetID);

		out.add(packet);
	}

}
