/*
 * Moves database work off the caller's thread: each request becomes a task on a DatabaseQueue,
 * which the constructor starts. Lookups pass their result back through the server scheduler's
 * runTaskSync, so callbacks run there rather than on the queue thread. Writes have no callback.
 */
package de.ixteza.Pokemon.database;

import de.ixteza.Pokemon.PokemonServer;

public class DatabaseManager {
	private final Database database;
	private final DatabaseQueue queue;
	
	public DatabaseManager(Database database) {
		this.database = database;
		this.queue = new DatabaseQueue();
		queue.start();
	}
	
	public void getPlayer(final String name, final DatabaseCallback<DatabasePlayer> callback) {
		this.queue.addRunnable(new Runnable() {
			
			@Override
			public void run() {
				// A player that is not found reaches the callback as null.
				syncCallbackCall(callback, DatabaseManager.this.getDatabase().getPlayer(name));
			}
		});
	}
	
	public void setPlayer(final DatabasePlayer player) {
		this.queue.addRunnable(new Runnable() {
			
			@Override
			public void run() {
				database.setPlayer(player);
			}
		});
	}
	
	private <T> void syncCallbackCall(final DatabaseCallback<T> callback, final T arg) {
		PokemonServer.getServer().getScheduler().runTaskSync(new Runnable() {
			
			@Override
			public void run() {
				callback.run(arg);
			}
		});
		
	}

	public Database getDatabase() {
		return database;
	}

	public DatabaseQueue getQueue() {
		return queue;
	}	
	
}
