/*
 * Checks Database against the in-memory MongoDB started by TestServer. A player is written, read
 * back and replaced, and a missing name reads as null. A second test checks that DatabaseManager's
 * task queue still runs the next lookup after one task fails.
 */
package de.ixteza.Pokemon.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mongodb.BasicDBObject;

import de.ixteza.Pokemon.TestServer;
import de.ixteza.Pokemon.util.Location;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The players collection through Database, against the MongoDB stand-in.
 */
public class DatabaseTest {
	
	@Test
	public void playerIsWrittenReadBackAndReplaced() throws Exception {
		// Only needed for the in-memory MongoDB and its port; this test opens its own Database
		// connection.
		TestServer.start();
		Database database = new Database();
		database.connect("127.0.0.1", TestServer.mongo.getLocalAddress().getPort(), "Pokemon", TestServer.MONGO_PASSWORD, "Pokemon");
		DatabasePlayer player = new DatabasePlayer("Misty");
		player.setPasswordHash("abc123");
		// 1L << 40 is 1099511627776, beyond int range, so the round trip must keep CreateTime a
		// long.
		player.setCreateTime(1L << 40);
		player.setLocation(new Location("Route1", 5, 5));
		database.setPlayer(player);
		
		DatabasePlayer read = database.getPlayer("Misty");
		assertEquals("Misty", read.getName());
		assertEquals("abc123", read.getPasswordHash());
		assertEquals(1L << 40, read.getCreateTime());
		assertEquals(new Location("Route1", 5, 5), read.getLocation());
		
		// Writing again after clearing the location must replace the record: the count of "Misty"
		// documents stays 1.
		player.setLocation(null);
		database.setPlayer(player);
		assertNull(database.getPlayer("Misty").getLocation());
		assertEquals(1, database.getDatabase().getCollection("players").count(new BasicDBObject("Name", "Misty")));
		assertNull(database.getPlayer("Niemand"));
	}
	
	@Test
	public void queueGoesOnAfterAFailedTask() throws Exception {
		DatabaseManager manager = TestServer.start().getDatabaseManager();
		// CreateTime as a 32-bit integer: the lookup fails on its cast.
		manager.getDatabase().getDatabase().getCollection("players").insert(new BasicDBObject("Name", "Rocko").append("CreateTime", 1));
		// This lookup fails inside the queue. The next one can only complete if the queue carried
		// on; otherwise get times out after 10 seconds.
		manager.getPlayer("Rocko", player -> {});
		CompletableFuture<DatabasePlayer> next = new CompletableFuture<DatabasePlayer>();
		manager.getPlayer("Niemand", next::complete);
		assertNull(next.get(10, TimeUnit.SECONDS));
	}
	
}
