/*
 * Drives one client's session on the server, from login to play. Inbound handlers move the state
 * from NOTHING through LOGIN and AUTHENTICATION to INGAME, and a packet that arrives in the wrong
 * state gets the client kicked. The RSA-wrapped key switches the channel to AES, and a database
 * callback checks the password before a Player is created. Movement packets are queued and
 * replayed by onNetworkTick, which runs on each processQueue call of the owning NetworkManager;
 * all output goes through that manager.
 */
package de.ixteza.Pokemon.network;

import com.google.common.collect.Queues;

import de.ixteza.Pokemon.PokemonServer;
import de.ixteza.Pokemon.database.DatabaseCallback;
import de.ixteza.Pokemon.database.DatabasePlayer;
import de.ixteza.Pokemon.entity.Player;
import de.ixteza.Pokemon.listener.event.player.PlayerJoinEvent;
import de.ixteza.Pokemon.network.packets.in.InPacketMove;
import de.ixteza.Pokemon.network.packets.in.PacketInAuthenticationResponse;
import de.ixteza.Pokemon.network.packets.in.PacketInChangeFace;
import de.ixteza.Pokemon.network.packets.in.PacketInChangeState;
import de.ixteza.Pokemon.network.packets.in.PacketInEncryptionKey;
import de.ixteza.Pokemon.network.packets.in.PacketInKeepAlive;
import de.ixteza.Pokemon.network.packets.in.PacketInLoginStart;
import de.ixteza.Pokemon.network.packets.in.PacketInPlayerMove;
import de.ixteza.Pokemon.network.packets.out.OutPacket;
import de.ixteza.Pokemon.network.packets.out.PacketOutAuthenticationRequest;
import de.ixteza.Pokemon.network.packets.out.PacketOutDisconnect;
import de.ixteza.Pokemon.network.packets.out.PacketOutEntityTeleport;
import de.ixteza.Pokemon.network.packets.out.PacketOutFadeScreen;
import de.ixteza.Pokemon.network.packets.out.PacketOutKeepAlive;
import de.ixteza.Pokemon.network.packets.out.PacketOutLoginSuccess;
import de.ixteza.Pokemon.network.packets.out.PacketOutPlayerSpawn;
import de.ixteza.Pokemon.network.util.CryptManager;
import de.ixteza.Pokemon.util.Location;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.Queue;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ClientHandle {
	private final NetworkManager netManager;
	/**
	 * Counts onNetworkTick calls; lastKeepAliveTick is the tick of the last keep-alive sent and is
	 * also its payload.
	 */
	private long networkTickCount = 0, lastKeepAliveTick = 0;
	private ConnectionState state = ConnectionState.NOTHING;
	private Player player;
	private String userName = "";
	/**
	 * Concurrent because handlePacketMove adds and onNetworkTick drains; after each add it holds
	 * at most six entries.
	 */
	private Queue<InPacketMove> movePacketsQueue = Queues.newConcurrentLinkedQueue();
	
	public ClientHandle(NetworkManager netManager) {
		this.netManager = netManager;
	}
	
	public Player getPlayer() {
		return this.player;
	}
	
	public void setPlayer(Player player) {
		this.player = player;
	}
	
	public String getUserName() {
		return this.userName;
	}
	
	public NetworkManager getNetworkManager() {
		return this.netManager;
	}
	
	public void onNetworkTick() {
		this.networkTickCount += 1;
		// A keep-alive goes out once the gap exceeds 40 ticks: first at tick 41, then at tick 82,
		// and so on.
		if (networkTickCount - lastKeepAliveTick > 40L) {
			this.lastKeepAliveTick = this.networkTickCount;
			this.sendPacket(new PacketOutKeepAlive(lastKeepAliveTick));
		}
		
		// The empty check comes first, so player is not read before login; replay pauses while the
		// player is mid-move and resumes on a later tick, keeping queued steps in order.
		while (!this.movePacketsQueue.isEmpty() && !player.isInMove()) {
			InPacketMove packet = this.movePacketsQueue.poll();
			
			if (packet instanceof PacketInPlayerMove) {
				this.handleMove((PacketInPlayerMove) packet);
			} else if (packet instanceof PacketInChangeFace) {
				this.handleChangeFace((PacketInChangeFace) packet);
			} else if (packet instanceof PacketInChangeState) {
				this.handleChangeState((PacketInChangeState) packet);
			}
		}
	}
	
	public void clearMovePacketsQueue() {
		this.movePacketsQueue.clear();
	}
	
	public void handlePacketKeepAlive(PacketInKeepAlive packet) {
		if (packet.getTime() == lastKeepAliveTick)
			return;
	}

	public void handlePacketLoginStart(PacketInLoginStart packet) {
		if (state != ConnectionState.NOTHING) {
			this.kick("You can't send this packet at this state!!! HACKER??");
			return;
		}
		
		state = ConnectionState.LOGIN;
		userName = packet.getUserName();
		
		// The user name and LOGIN state are kept even on a version mismatch; the kick then closes
		// the channel.
		if (packet.getProtocolVersion() != 1)
			this.kick("Please update your client!");
	}

	public void handlePacketEncryptionKey(PacketInEncryptionKey packet) {
		if (state != ConnectionState.LOGIN) {
			this.kick("You can't send this packet at this state!!! HACKER???");
			return;
		}
		
		// State advances before decryption, so a repeated key packet is kicked even if this one
		// fails.
		this.state = ConnectionState.AUTHENTICATION;
		
		try {
			byte[] encryptedSecretKey = packet.getEncryptedSecretKey();
			// The client's AES key arrives encrypted with the server's RSA public key and is
			// unwrapped with the matching private key.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, PokemonServer.getServer().getServerKey().getPrivate());
			byte[] secretKeyData = cipher.doFinal(encryptedSecretKey);
			SecretKey secretKey = new SecretKeySpec(secretKeyData, "AES");
			
			this.netManager.enableEncryption(secretKey);
			// The request carries the remote address string, which the password hash in the
			// response must include.
			this.sendPacket(new PacketOutAuthenticationRequest(this.netManager.getRemoteAddress().toString()));
		} catch (Exception ex) {
			PokemonServer.getServer().getLogger().warn("Bad public key", ex);
			this.kick("Bad public key");
		}
	}
	
	public void handlePacketAuthenticationResponse(final PacketInAuthenticationResponse packet) {
		if (state != ConnectionState.AUTHENTICATION) {
			this.kick("You can't send this packet at this state!!! HACKER???");
			return;
		}
		
		// The lookup answers through a callback; the state stays AUTHENTICATION until
		// onLoginSuccess sets INGAME.
		PokemonServer.getServer().getDatabaseManager().getPlayer(this.getUserName(), new DatabaseCallback<DatabasePlayer>() {
			@Override
			public void run(DatabasePlayer dbPlayer) {
				if (dbPlayer == null) {
					PokemonServer.getServer().getLogger().info("Wrong username");
					ClientHandle.this.kick("Der Benutzername existiert nicht");
					return;
				}
				
				// The expected value is the MD5 of the stored password hash followed by the
				// address string sent in the request; the client's hash must match exactly.
				String ipHashed = CryptManager.createMD5(dbPlayer.getPasswordHash() + ClientHandle.this.getNetworkManager().getRemoteAddress().toString());
				if (!ipHashed.equals(packet.getPasswordHash())) {
					PokemonServer.getServer().getLogger().info("Wrong password");
					ClientHandle.this.kick("Ung\u00fcltiges Passwort");
					return;
				}
				
				// Players with no saved location start at a fixed default spot, (296, 102) in that
				// world.
				if (dbPlayer.getLocation() == null)
					dbPlayer.setLocation(new Location("Hauptwelt", 296, 102));
				
				ClientHandle.this.player = new Player(dbPlayer.getLocation(), ClientHandle.this);
				PokemonServer.getServer().onPlayerJoin(ClientHandle.this.player);
			}
		});
	}
	
	public void handlePacketMove(InPacketMove packet) {
		if (state != ConnectionState.INGAME) {
			this.kick("You can't send this packet at this state!!! HACKER???");
			return;
		}
		
		this.movePacketsQueue.add(packet);
		// A seventh pending move means the client has run ahead; the backlog is dropped and the
		// client is teleported back to the server's position.
		if (this.movePacketsQueue.size() > 6) {
			this.movePacketsQueue.clear();
			sendPacket(new PacketOutEntityTeleport(player.getEntityID(), player.getLocation(), player.getFace()));
		}
	}
	
	public void handleMove(PacketInPlayerMove packet) {
		// The client reports where it thinks the player stands; on any mismatch the rest of the
		// queue is discarded and the client is snapped back instead of moving.
		if (!packet.getCurrentLocation().equalsCoords(player.getLocation())) {
			this.movePacketsQueue.clear();
			sendPacket(new PacketOutEntityTeleport(player.getEntityID(), player.getLocation(), player.getFace()));
			return;
		}
		
		player.doMove(packet.getEntityFace());
	}
	
	public void handleChangeFace(PacketInChangeFace packet) {
		player.setFace(packet.getNewFace());
	}
	
	public void handleChangeState(PacketInChangeState packet) {
		player.setState(packet.getNewState());
	}
	
	public void onLoginSuccess() {
		if (state == ConnectionState.INGAME)
			throw new RuntimeException("Already ingame!");
		
		// The player must already be set, as the authentication callback does. Login success goes
		// out before the state change, then each other player in the same world is spawned on this
		// client.
		this.sendPacket(new PacketOutLoginSuccess(player));
		this.state = ConnectionState.INGAME;
		
		PokemonServer.getServer().getEventManager().callEvent(new PlayerJoinEvent(player));
		for (Player p : player.getWorld().getPlayers()) {
			if (p != player)
				this.sendPacket(new PacketOutPlayerSpawn(p));
		}
	}
	
	public void setState(ConnectionState state) {
		this.state = state;
	}
	
	public void onDisconnect(String message) {
		// Only sessions that passed authentication have a player to remove.
		if (player != null) {
			PokemonServer.getServer().onPlayerLeave(player);
		}
	}
	
	public void kick(String message) {
		// The disconnect packet is written first and the channel closes once that write completes,
		// so the reason reaches the client; auto-read stops at once so no more input is read
		// meanwhile.
		this.netManager.scheduleOutboundPacket(new PacketOutDisconnect(message), new GenericFutureListener() {
			@Override
			public void operationComplete(Future future) throws Exception {
				ClientHandle.this.netManager.closeChannel(message);
			}
		});
        this.netManager.disableAutoRead();
	}
	
	public void sendPacket(OutPacket packet) {
		// Send failures are logged, not thrown, so game logic calling this is not interrupted.
		try {
			this.netManager.scheduleOutboundPacket(packet);
		} catch (Exception ex) {
			PokemonServer.getServer().getLogger().warn("Can't send packet", ex);
		}
	}
	
	public void fadeOutScreen(float duration) {
		this.sendPacket(new PacketOutFadeScreen(PacketOutFadeScreen.FadeType.FADE_OUT, duration));
	}
	
	public void fadeInScreen(float duration) {
		this.sendPacket(new PacketOutFadeScreen(PacketOutFadeScreen.FadeType.FADE_IN, duration));
	}
}
