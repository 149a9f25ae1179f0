package de.ixteza.Pokemon.network.netty;

import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.network.packets.out.OutPacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a packet as its id as a varint, then its fields.
 */
public class MessageSerializer extends MessageToByteEncoder<OutPacket> {

	@Override
	protected void encode(ChannelHandlerContext ctx, OutPacket packet, ByteBuf out) throws Exception {
		PacketBuffer buffer = new PacketBuffer(out);
		buffer.writeVarInt(packet.getPacketID());
		packet.writePacketData(buffer);
	}

}
