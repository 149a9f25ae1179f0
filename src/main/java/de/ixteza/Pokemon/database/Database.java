/*
 * Wraps a MongoDB connection and stores players in the players collection, one document per name.
 * connect must be called first, because getPlayer and setPlayer both use the DB it opens.
 * Locations are stored as JSON strings through Location.
 */
package de.ixteza.Pokemon.database;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import de.ixteza.Pokemon.util.Location;

import java.util.Arrays;

public class Database {
	private Mongo client;
	private DB database;
	
	public void connect(String ip, int port, String username, String password, String database) throws Exception {
		// The same database name serves as the credential source and as the database opened for
		// data.
		this.client = new MongoClient(new ServerAddress(ip, port), Arrays.asList(MongoCredential.createCredential(username, database, password.toCharArray())));
		this.database = this.client.getDB(database);
	}
	
	public DatabasePlayer getPlayer(String name) {
		DBCollection collection = this.database.getCollection("players");
		// If several documents share the name, only the first one returned is used.
		DBCursor cursor = collection.find(new BasicDBObject("Name", name));
		if (!cursor.hasNext()) {
			cursor.close();
			return null;
		}
		
		DBObject obj = cursor.next();
		cursor.close();
		DatabasePlayer player = new DatabasePlayer(name);
		player.setPasswordHash((String)obj.get("PasswordHash"));
		// CreateTime must be stored as a 64-bit integer, because the cast fails on other numeric
		// types.
		player.setCreateTime((Long)obj.get("CreateTime"));
		player.setLocation(Location.fromJson((String)obj.get("Location")));
		return player;
	}
	
	public void setPlayer(DatabasePlayer player) {
		DBCollection collection = this.database.getCollection("players");
		
		BasicDBObject obj = new BasicDBObject("Name", player.getName());
		obj.put("PasswordHash", player.getPasswordHash());
		obj.put("CreateTime", player.getCreateTime());
		obj.put("Location", Location.toJson(player.getLocation()));
		// Upsert inserts a document when no player has this name; multi false updates one match.
		// The whole document is replaced, not merged.
		collection.update(new BasicDBObject("Name", player.getName()), obj, true, false);
	}

	public Mongo getClient() {
		return client;
	}

	public DB getDatabase() {
		return database;
	}
	
}
