package de.ixteza.Pokemon.network.netty;

import de.ixteza.Pokemon.network.PacketBuffer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Splits the stream into frames. Each frame is its length as a varint, then that many bytes.
 */
public class MessageLengthDeserializer extends ByteToMessageDecoder {

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		in.markReaderIndex();
		// Waits for more bytes while the length itself is incomplete.
		for (int i = 0; i < 5; i++) {
			if (!in.isReadable()) {
				in.resetReaderIndex();
				return;
			}
			if ((in.readByte() & 0x80) == 0) {
				in.resetReaderIndex();
				int length = new PacketBuffer(in).readVarInt();
				if (in.readableBytes() < length) {
					in.resetReaderIndex();
					return;
				}
				out.add(in.readRetainedSlice(length));
				return;
			}
		}
		throw new Exception("Frame length is too big");
	}

}
