/*
 * Runs end-to-end scenarios against a server that TestServer starts once for the whole class. Each
 * test stores its players through TestServer.addPlayer, logs clients in through GameClient, and
 * checks both the packets other clients receive and the server's state read through
 * PokemonServer.getServer. Every test uses names of its own, since the one server keeps its
 * players and database across tests. Server-side effects are awaited either by waiting for packets
 * about one entity id or by polling state every 50 ms.
 */
package de.ixteza.Pokemon;

import static de.ixteza.Pokemon.GameClient.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixteza.Pokemon.entity.Player;
import de.ixteza.Pokemon.listener.EventHandler;
import de.ixteza.Pokemon.listener.Listener;
import de.ixteza.Pokemon.listener.event.player.PlayerJoinEvent;
import de.ixteza.Pokemon.listener.event.player.PlayerQuitEvent;
import de.ixteza.Pokemon.network.PacketBuffer;
import de.ixteza.Pokemon.util.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J3 to J8: clients over real sockets against the server as Main starts it.
 */
public class GameTest {
	/**
	 * EntityFace ordinals as sent on the wire, kept as plain ints for the move and turn packets.
	 */
	private static final int NORTH = 0, EAST = 1, SOUTH = 2, WEST = 3;
	
	@BeforeAll
	public static void startServer() throws Exception {
		TestServer.start();
	}
	
	private static GameClient join(String name, Location stored) throws Exception {
		// The stored hash matches the one login sends, so anything other than LOGIN_SUCCESS fails
		// the test here.
		TestServer.addPlayer(name, "hash-" + name, stored);
		GameClient client = new GameClient(TestServer.port);
		assertEquals(LOGIN_SUCCESS, client.login(name, "hash-" + name).id());
		return client;
	}
	
	private static int entityID(String name) {
		// A player's entity id changes on a world switch, as the warp test shows, so it is looked
		// up right before it is used.
		return PokemonServer.getServer().getPlayer(name).getEntityID();
	}
	
	/**
	 * Waits for a packet of this id about this entity and returns its fields after the entity id.
	 */
	private static PacketBuffer awaitEntity(GameClient client, int id, int entityID) throws Exception {
		// Packets about other entities are skipped, since other clients on the shared server can
		// send the same packet ids in between.
		while (true) {
			PacketBuffer buffer = client.await(id).buffer();
			if (buffer.readVarInt() == entityID) return buffer;
		}
	}
	
	private static void awaitLocation(String name, Location location) throws Exception {
		// Polls 100 times at 50 ms, about 5 s, because the server applies a move some time after
		// the client sends it.
		for (int i = 0; i < 100; i++) {
			Player player = PokemonServer.getServer().getPlayer(name);
			if (player != null && location.equals(player.getLocation())) return;
			Thread.sleep(50);
		}
		throw new AssertionError(name + " never stood at " + location);
	}
	
	private static String location(PacketBuffer buffer, boolean withWorld) throws Exception {
		// The result reads like "Route1;5;5" with the world, or "296;102" without it.
		String world = withWorld ? buffer.readString(64) + ";" : "";
		Location location = buffer.readLocation();
		return world + location.getPosX() + ";" + location.getPosY();
	}
	
	@Test
	public void loginStartsAtDefaultSpawn() throws Exception {
		// No stored location, so the login answer carries the default spawn, Hauptwelt at 296;102.
		TestServer.addPlayer("Rot", "hash-Rot", null);
		try (GameClient client = new GameClient(TestServer.port)) {
			// The LOGIN_SUCCESS fields come in this order: entity id, world name, x, y.
			PacketBuffer success = client.login("Rot", "hash-Rot").buffer();
			assertEquals(entityID("Rot"), success.readVarInt());
			assertEquals("Hauptwelt", success.readString(64));
			Location spawn = success.readLocation();
			assertEquals(296, spawn.getPosX());
			assertEquals(102, spawn.getPosY());
		}
	}
	
	@Test
	public void loginRefusalsDisconnectAndClose() throws Exception {
		TestServer.addPlayer("Gelb", "hash-Gelb", null);
		try (GameClient oldClient = new GameClient(TestServer.port);
				GameClient unknown = new GameClient(TestServer.port);
				GameClient wrongHash = new GameClient(TestServer.port);
				GameClient outOfTurn = new GameClient(TestServer.port)) {
			// Version 2 differs from the 1 that login sends, so the server refuses this client
			// with an update message.
			oldClient.loginStart(2, "Gelb");
			assertEquals("Please update your client!", oldClient.await(DISCONNECT).buffer().readString(256));
			// read returning null shows that the server closed the socket after the refusal.
			assertNull(oldClient.read());
			
			// login returns the refusal as its answer, and its first field is the reason.
			PacketBuffer refused = unknown.login("Niemand", "hash").buffer();
			assertEquals("Der Benutzername existiert nicht", refused.readString(256));
			assertNull(unknown.read());
			
			GameClient.Packet packet = wrongHash.login("Gelb", "falsch");
			assertEquals(DISCONNECT, packet.id());
			assertEquals("Ung\u00fcltiges Passwort", packet.buffer().readString(256));
			assertNull(wrongHash.read());
			
			// Packet 3, the authentication reply, sent before any login start, is out of turn, so
			// the server disconnects.
			outOfTurn.send(3, b -> b.writeString("hash"));
			assertTrue(outOfTurn.await(DISCONNECT).buffer().readString(256).startsWith("You can't send this packet"));
			assertNull(outOfTurn.read());
		}
		// None of the refused logins left a player named Gelb online.
		assertNull(PokemonServer.getServer().getPlayer("Gelb"));
	}
	
	@Test
	public void idleClientGetsKeepAliveAboutEveryTwoSeconds() throws Exception {
		try (GameClient client = join("Blau", null)) {
			// The first keep-alive only marks the starting point; the interval is measured to the
			// next one.
			client.await(KEEP_ALIVE);
			long start = System.currentTimeMillis();
			long tick = client.await(KEEP_ALIVE).buffer().readLong();
			long elapsed = System.currentTimeMillis() - start;
			// Accepts 1.5 to 3 s to allow for scheduling delay around a two-second interval.
			assertTrue(elapsed > 1500 && elapsed < 3000, "KeepAlive after " + elapsed + " ms");
			// Echoing the tick back as packet 0 answers the keep-alive; the keep-alive that
			// arrives afterwards shows the connection stayed open.
			client.send(0, b -> b.writeLong(tick));
			client.await(KEEP_ALIVE);
		}
	}
	
	@Test
	public void stepTurnAndSprintReachTheOtherPlayer() throws Exception {
		try (GameClient walker = join("Gold", null); GameClient watcher = join("Silber", null)) {
			int id = entityID("Gold");
			// A move names the tile the step starts from; the watcher gets ENTITY_WALK with that
			// start tile, then the face.
			walker.move(SOUTH, 296, 102);
			PacketBuffer walk = awaitEntity(watcher, ENTITY_WALK, id);
			assertEquals("296;102", location(walk, false));
			assertEquals(SOUTH, walk.readByte());
			// The second step starts from the tile the first one ended on.
			walker.move(SOUTH, 296, 103);
			assertEquals("296;103", location(awaitEntity(watcher, ENTITY_WALK, id), false));
			// Two steps south from 296;102 end at 296;104.
			awaitLocation("Gold", new Location("Hauptwelt", 296, 104));
			
			// Packet 5 turns the player without a step; the watcher sees a teleport to the current
			// tile with the new face.
			walker.send(5, b -> b.writeByte(WEST));
			PacketBuffer turn = awaitEntity(watcher, ENTITY_TELEPORT, id);
			assertEquals("296;104", location(turn, false));
			assertEquals(WEST, turn.readByte());
			
			// Packet 6 with value 1 reaches the watcher as ENTITY_STATE carrying that same byte.
			walker.send(6, b -> b.writeByte(1));
			assertEquals(1, awaitEntity(watcher, ENTITY_STATE, id).readByte());
		}
	}
	
	@Test
	public void moveFromWrongTileOrOverfullQueueIsSentBack() throws Exception {
		try (GameClient client = join("Kristall", null)) {
			int id = entityID("Kristall");
			// 10;10 is not where the player stands, so the server sends a teleport back to 296;102
			// to this client itself.
			client.move(NORTH, 10, 10);
			assertEquals("296;102", location(awaitEntity(client, ENTITY_TELEPORT, id), false));
			
			// A step, then seven turns queued behind it: more than six queued moves.
			client.move(SOUTH, 296, 102);
			for (int i = 0; i < 7; i++)
				client.send(5, b -> b.writeByte(EAST));
			// Only the arrival of a teleport about the player is checked, not its location.
			awaitEntity(client, ENTITY_TELEPORT, id);
		}
	}
	
	@Test
	public void warpToSecondWorldAndBack() throws Exception {
		try (GameClient traveller = join("Rubin", null); GameClient watcher = join("Saphir", null)) {
			int oldID = entityID("Rubin");
			// Stepping east from 296;102 warps to Route1 at 5;5, in this order: fade out (0),
			// world switch, new entity id, fade in (1).
			traveller.move(EAST, 296, 102);
			assertEquals(0, traveller.await(FADE_SCREEN).buffer().readByte());
			assertEquals("Route1;5;5", location(traveller.await(SWITCH_WORLD).buffer(), true));
			assertEquals(entityID("Rubin"), traveller.await(UPDATE_ENTITY_ID).buffer().readVarInt());
			assertEquals(1, traveller.await(FADE_SCREEN).buffer().readByte());
			// The watcher, still in Hauptwelt, sees the old entity id removed.
			awaitEntity(watcher, ENTITY_REMOVE, oldID);
			
			// Stepping north from 5;5 on Route1 leads back to Hauptwelt at 296;103.
			traveller.move(NORTH, 5, 5);
			assertEquals("Hauptwelt;296;103", location(traveller.await(SWITCH_WORLD).buffer(), true));
			// The watcher gets PLAYER_SPAWN for the new id the traveller was just given, with the
			// name and the full location.
			PacketBuffer spawn = awaitEntity(watcher, PLAYER_SPAWN, traveller.await(UPDATE_ENTITY_ID).buffer().readVarInt());
			assertEquals("Rubin", spawn.readString(16));
			assertEquals("Hauptwelt;296;103", location(spawn, true));
		}
	}
	
	@Test
	public void warpWithinWorldKeepsItsTarget() throws Exception {
		try (GameClient first = join("Smaragd", null); GameClient second = join("Perl", null)) {
			// Stepping west from 296;102 warps within Hauptwelt to 300;110, which others see as a
			// teleport.
			first.move(WEST, 296, 102);
			assertEquals("300;110", location(awaitEntity(second, ENTITY_TELEPORT, entityID("Smaragd")), false));
			awaitLocation("Smaragd", new Location("Hauptwelt", 300, 110));
			// The first player steps on to 300;111; the second player's use of the same warp still
			// lands on 300;110, so a use leaves the target unchanged.
			first.move(SOUTH, 300, 110);
			awaitLocation("Smaragd", new Location("Hauptwelt", 300, 111));
			
			second.move(WEST, 296, 102);
			assertEquals("300;110", location(awaitEntity(first, ENTITY_TELEPORT, entityID("Perl")), false));
		}
	}
	
	@Test
	public void playersSeeEachOtherJoinAndLeave() throws Exception {
		// Handlers run on server threads while the test thread reads the list, so a concurrent
		// list is used.
		List<String> events = new CopyOnWriteArrayList<String>();
		// The listener is registered through the server scheduler's runTaskSync rather than
		// directly from the test thread.
		PokemonServer.getServer().getScheduler().runTaskSync(() -> PokemonServer.getServer().getEventManager().addListener(new Listener() {
			@EventHandler
			public void onJoin(PlayerJoinEvent event) { events.add("join " + event.getPlayer().getName()); }
			
			@EventHandler
			public void onQuit(PlayerQuitEvent event) { events.add("quit " + event.getPlayer().getName()); }
		}));
		try (GameClient first = join("Diamant", null)) {
			int firstID = entityID("Diamant");
			// second is closed by hand below, so its quit happens while first is still connected
			// to watch it.
			GameClient second = join("Platin", null);
			int secondID = entityID("Platin");
			PacketBuffer seen = awaitEntity(first, PLAYER_SPAWN, secondID);
			assertEquals("Platin", seen.readString(16));
			assertEquals("Hauptwelt;296;102", location(seen, true));
			assertEquals("Diamant", awaitEntity(second, PLAYER_SPAWN, firstID).readString(16));
			
			second.close();
			awaitEntity(first, ENTITY_REMOVE, secondID);
			assertNull(PokemonServer.getServer().getPlayer("Platin"));
		}
		// containsAll because the listener stays registered and may also record other players'
		// join and quit events.
		assertTrue(events.containsAll(List.of("join Diamant", "join Platin", "quit Platin")), events.toString());
	}
	
	@Test
	public void secondSessionOfSameNameStaysOnline() throws Exception {
		// first is closed by hand while second, with the same name, stays connected.
		GameClient first = join("Weiss", null);
		int firstID = entityID("Weiss");
		try (GameClient second = join("Weiss", null)) {
			Player player = PokemonServer.getServer().getPlayer("Weiss");
			first.close();
			awaitEntity(second, ENTITY_REMOVE, firstID);
			// After the old session's entity is removed, the same Player object is still online
			// under that name.
			assertEquals(player, PokemonServer.getServer().getPlayer("Weiss"));
		}
	}
	
	@Test
	public void placeIsKeptAcrossLogins() throws Exception {
		try (GameClient client = join("Schwarz", null)) {
			// Waiting for UPDATE_ENTITY_ID makes sure the warp to Route1 happened before the
			// client disconnects.
			client.move(EAST, 296, 102);
			client.await(UPDATE_ENTITY_ID);
		}
		// Polls the database for up to about 5 s until a location is stored for the player.
		for (int i = 0; i < 100 && PokemonServer.getServer().getDatabaseManager().getDatabase().getPlayer("Schwarz").getLocation() == null; i++)
			Thread.sleep(50);
		try (GameClient client = new GameClient(TestServer.port)) {
			PacketBuffer success = client.login("Schwarz", "hash-Schwarz").buffer();
			success.readVarInt();
			// The next login starts at the stored place on Route1, not at the default spawn.
			assertEquals("Route1;5;5", location(success, true));
		}
	}
	
}
