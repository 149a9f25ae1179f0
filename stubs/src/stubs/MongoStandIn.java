/*
 * Stand-in for a MongoDB server, for trying and testing the game server here. Documents are kept
 * in memory by mongo-java-server; this class adds the SCRAM-SHA-1 login (RFC 5802) that the
 * MongoDB Java driver always makes, checked against the one user and password it was started
 * with.
 *
 * Start: java -cp "target/test-classes:target/lib/*" stubs.MongoStandIn [port] [user] [password]
 */
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MongoStandIn extends MemoryBackend {
	private static final int ITERATIONS = 10000;
	private final String user;
	private final String password;
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger conversationIds = new AtomicInteger();
	private final Map<Integer, Conversation> conversations = new ConcurrentHashMap<>();
	
	private static class Conversation {
		String authMessage;
		byte[] saltedPassword;
		boolean proved;
	}
	
	public MongoStandIn(String user, String password) {
		this.user = user;
		this.password = password;
	}
	
	/**
	 * Binds to 127.0.0.1; port 0 takes a free port, which getLocalAddress() then tells.
	 */
	public static MongoServer start(int port, String user, String password) {
		MongoServer server = new MongoServer(new MongoStandIn(user, password));
		server.bind("127.0.0.1", port);
		return server;
	}
	
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		String user = args.length > 1 ? args[1] : "Pokemon";
		String password = args.length > 2 ? args[2] : "";
		MongoServer server = start(port, user, password);
		System.out.println("MongoDB stand-in listening on " + server.getLocalAddress() + " for user " + user);
	}
	
	@Override
	public Document handleCommand(Channel channel, String database, String command, Document query) {
		try {
			if (command.equals("saslStart"))
				return this.saslStart(query);
			if (command.equals("saslContinue"))
				return this.saslContinue(query);
		} catch (MongoServerError error) {
			// Answered here, as the legacy query path would close the connection instead.
			Document reply = new Document("ok", 0.0);
			reply.put("errmsg", error.getMessageWithoutErrorCode());
			reply.put("code", error.getCode());
			reply.put("codeName", error.getCodeName());
			return reply;
		}
		return super.handleCommand(channel, database, command, query);
	}
	
	private Document saslStart(Document query) {
		// Only SCRAM-SHA-1 is offered here. MongoDB also supports SCRAM-SHA-256.
		if (!"SCRAM-SHA-1".equals(query.get("mechanism")))
			throw new MongoServerError(2, "Unsupported mechanism " + query.get("mechanism"));
		// client-first-message: "n,,n=<user>,r=<client nonce>"
		String clientFirst = new String(payload(query), StandardCharsets.UTF_8);
		String clientFirstBare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
		Map<String, String> fields = parse(clientFirstBare);
		if (!this.user.equals(fields.get("n")))
			throw authenticationFailed();
		
		// A new random salt is made for every login. MongoDB instead keeps one salt stored with
		// each user's credentials.
		byte[] salt = new byte[16];
		this.random.nextBytes(salt);
		byte[] serverNonce = new byte[24];
		this.random.nextBytes(serverNonce);
		String serverFirst = "r=" + fields.get("r") + Base64.getEncoder().encodeToString(serverNonce)
				+ ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
		
		Conversation conversation = new Conversation();
		conversation.authMessage = clientFirstBare + "," + serverFirst;
		// The driver feeds in the hex MD5 of "<user>:mongo:<password>" as the password.
		String digest = HexFormat.of().formatHex(md5(this.user + ":mongo:" + this.password));
		conversation.saltedPassword = hi(digest, salt);
		int id = this.conversationIds.incrementAndGet();
		this.conversations.put(id, conversation);
		return reply(id, false, serverFirst);
	}
	
	private Document saslContinue(Document query) {
		int id = ((Number) query.get("conversationId")).intValue();
		Conversation conversation = this.conversations.get(id);
		if (conversation == null)
			throw authenticationFailed();
		// After the server signature the driver sends an empty message, which ends the talk.
		if (conversation.proved) {
			this.conversations.remove(id);
			return reply(id, true, "");
		}
		
		// client-final-message: "c=<binding>,r=<nonce>,p=<proof>"
		String clientFinal = new String(payload(query), StandardCharsets.UTF_8);
		int proofAt = clientFinal.lastIndexOf(",p=");
		String withoutProof = clientFinal.substring(0, proofAt);
		byte[] proof = Base64.getDecoder().decode(clientFinal.substring(proofAt + 3));
		String nonce = parse(withoutProof).get("r");
		if (nonce == null || !conversation.authMessage.contains(",r=" + nonce + ","))
			throw authenticationFailed();
		String authMessage = conversation.authMessage + "," + withoutProof;
		
		byte[] storedKey = sha1(hmac(conversation.saltedPassword, "Client Key"));
		byte[] clientSignature = hmac(storedKey, authMessage);
		byte[] clientKey = new byte[clientSignature.length];
		for (int i = 0; i < clientKey.length && proof.length == clientKey.length; i++)
			clientKey[i] = (byte) (proof[i] ^ clientSignature[i]);
		if (!MessageDigest.isEqual(sha1(clientKey), storedKey)) {
			this.conversations.remove(id);
			throw authenticationFailed();
		}
		
		conversation.proved = true;
		byte[] serverSignature = hmac(hmac(conversation.saltedPassword, "Server Key"), authMessage);
		return reply(id, false, "v=" + Base64.getEncoder().encodeToString(serverSignature));
	}
	
	private static MongoServerError authenticationFailed() {
		return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
	}
	
	private static Document reply(int id, boolean done, String payload) {
		Document reply = new Document("conversationId", id);
		reply.put("done", done);
		reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
		reply.put("ok", 1.0);
		return reply;
	}
	
	private static byte[] payload(Document query) {
		Object payload = query.get("payload");
		return payload instanceof BinData ? ((BinData) payload).getData() : (byte[]) payload;
	}
	
	private static Map<String, String> parse(String message) {
		Map<String, String> fields = new HashMap<>();
		for (String field : message.split(",")) {
			if (field.length() > 2 && field.charAt(1) == '=')
				fields.put(field.substring(0, 1), field.substring(2));
		}
		return fields;
	}
	
	private static byte[] hi(String password, byte[] salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 160);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
	
	private static byte[] hmac(byte[] key, String message) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
	
	private static byte[] sha1(byte[] data) {
		return digest("SHA-1", data);
	}
	
	private static byte[] md5(String text) {
		return digest("MD5", text.getBytes(StandardCharsets.UTF_8));
	}
	
	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
}
