/*
 * Connects a test client to the server on localhost and speaks its framed protocol. send wraps the
 * id and the fields in a length-prefixed frame, and read decodes one frame into a Packet whose
 * buffer is positioned at the first field. login chains loginStart, encryptionKey, the
 * authentication reply and a skip over keep-alives, in the order the server expects. After
 * encryptionKey, in and out are replaced by cipher streams, so every later send and read passes
 * through them.
 */
package de.ixteza.Pokemon;

import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.network.util.CryptManager;
import de.ixteza.Pokemon.util.Location;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Plays the game client over a real socket: frames of a varint length, then the varint packet id
 * and the fields.
 */
public class GameClient implements AutoCloseable {
	/**
	 * Ids of packets coming from the server, compared with Packet.id; outgoing ids are the literal
	 * numbers passed to send.
	 */
	public static final int KEEP_ALIVE = 0, DISCONNECT = 1, AUTHENTICATION_REQUEST = 2, LOGIN_SUCCESS = 3,
			PLAYER_SPAWN = 4, ENTITY_REMOVE = 5, ENTITY_TELEPORT = 6, ENTITY_WALK = 7, FADE_SCREEN = 8,
			SWITCH_WORLD = 10, UPDATE_ENTITY_ID = 11, ENTITY_STATE = 12;
	private final Socket socket;
	private InputStream in;
	private OutputStream out;
	
	/**
	 * A packet that came in: its id and its fields.
	 */
	public record Packet(int id, ByteBuf data) {
		/**
		 * Every call wraps the same ByteBuf, so reading through one wrapper also advances the
		 * position seen by the next.
		 */
		public PacketBuffer buffer() {
			return new PacketBuffer(this.data);
		}
	}
	
	public GameClient(int port) throws Exception {
		this.socket = new Socket("127.0.0.1", port);
		// A read that stalls for 10 s throws SocketTimeoutException, so a test fails instead of
		// hanging.
		this.socket.setSoTimeout(10000);
		this.in = this.socket.getInputStream();
		this.out = this.socket.getOutputStream();
	}
	
	public void send(int id, Consumer<PacketBuffer> fields) throws Exception {
		// The body is built first because the frame length must count both the varint id and the
		// fields; id 1 with 5 field bytes gives length 6, a single byte 0x06.
		ByteBuf body = Unpooled.buffer();
		PacketBuffer buffer = new PacketBuffer(body);
		buffer.writeVarInt(id);
		fields.accept(buffer);
		ByteBuf frame = Unpooled.buffer();
		new PacketBuffer(frame).writeVarInt(body.readableBytes());
		frame.writeBytes(body);
		// Unpooled.buffer is heap-backed and nothing has been read from it, so array() from
		// arrayOffset for readableBytes covers the whole frame.
		this.out.write(frame.array(), frame.arrayOffset(), frame.readableBytes());
		this.out.flush();
	}
	
	/**
	 * The next packet, or null once the server has closed the connection.
	 */
	public Packet read() throws Exception {
		int length = 0;
		// Decodes the length varint byte by byte like PacketBuffer.readVarInt, but without its
		// five-byte limit; end of stream anywhere in the length returns null.
		for (int shift = 0; ; shift += 7) {
			int b = this.in.read();
			if (b < 0) return null;
			length |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) break;
		}
		byte[] frame = new byte[length];
		// readFully waits for the whole frame even when TCP delivers it in pieces; end of stream
		// inside the frame throws EOFException.
		new DataInputStream(this.in).readFully(frame);
		ByteBuf data = Unpooled.wrappedBuffer(frame);
		// Reading the id leaves the buffer's reader index at the first field, which is where
		// Packet.buffer starts reading.
		return new Packet(new PacketBuffer(data).readVarInt(), data);
	}
	
	/**
	 * Skips other packets until one with this id comes.
	 */
	public Packet await(int id) throws Exception {
		Packet packet;
		// Packets with other ids are dropped, so any earlier packet of interest must be awaited
		// before a later one.
		while ((packet = this.read()) != null) {
			if (packet.id() == id) return packet;
		}
		throw new AssertionError("Connection closed before packet " + id);
	}
	
	public void loginStart(int protocolVersion, String name) throws Exception {
		this.send(1, b -> { b.writeByte(protocolVersion); b.writeString(name); });
	}
	
	/**
	 * Sends the AES key encrypted with keys/public.key and encrypts everything from then on.
	 */
	public void encryptionKey() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		SecretKey key = generator.generateKey();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, CryptManager.readPublicKeyFromFile(new File("keys/public.key")));
		byte[] encrypted = rsa.doFinal(key.getEncoded());
		// The length goes out as two bytes, high then low, followed by the bytes; with 256
		// encrypted bytes that is 1 then 0.
		this.send(2, b -> { b.writeByte(encrypted.length >> 8); b.writeByte(encrypted.length); for (byte x : encrypted) b.writeByte(x); });
		// The streams are swapped only after the key packet is sent, so that packet goes out in
		// the clear and everything after it through the ciphers.
		this.in = new CipherInputStream(this.in, CryptManager.createDecryptCipher(key));
		this.out = new CipherOutputStream(this.out, CryptManager.createEncryptCipher(key));
	}
	
	/**
	 * Runs the login up to the answer to AuthenticationResponse and returns that answer.
	 */
	public Packet login(String name, String passwordHash) throws Exception {
		this.loginStart(1, name);
		this.encryptionKey();
		// The string from the authentication request is appended to passwordHash, and the MD5 of
		// the concatenation is the reply.
		String address = this.await(AUTHENTICATION_REQUEST).buffer().readString(100);
		this.send(3, b -> b.writeString(CryptManager.createMD5(passwordHash + address)));
		Packet packet;
		while ((packet = this.read()) != null && packet.id() == KEEP_ALIVE);
		return packet;
	}
	
	public void move(int face, int x, int y) throws Exception {
		// Packet 4 carries the facing byte and the tile the step starts from, written without a
		// world name.
		this.send(4, b -> { b.writeByte(face); b.writeLocation(new Location("", x, y), false); });
	}
	
	@Override
	public void close() throws Exception {
		this.socket.close();
	}
}
