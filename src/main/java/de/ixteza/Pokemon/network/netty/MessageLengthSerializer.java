package de.ixteza.Pokemon.network.netty;

import de.ixteza.Pokemon.network.PacketBuffer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Puts the frame length as a varint in front of each encoded packet.
 */
public class MessageLengthSerializer extends MessageToByteEncoder<ByteBuf> {

	@Override
	protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) throws Exception {
		new PacketBuffer(out).writeVarInt(msg.readableBytes());
		out.writeBytes(msg);
	}

}
