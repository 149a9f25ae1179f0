/*
 * Loads worlds from map files on a separate thread and hands them over to the thread that calls
 * onTick. Callers queue names in tasks through addWorldToQueue. run reads each map file, builds a
 * World, and places it with the task's callbacks in loadedMaps. onTick, called from
 * WorldManager.onTick, drains loadedMaps, registers each world with the manager and then runs its
 * callbacks. A repeated request for a name that is already loaded, queued or awaiting hand-over
 * reuses that state instead of starting another load.
 */
package de.ixteza.Pokemon.world;

import com.google.common.collect.Queues;

import de.ixteza.Pokemon.PokemonServer;
import de.ixteza.Pokemon.map.MapTerrain;
import de.ixteza.Pokemon.saveformat.TagCompound;
import de.ixteza.Pokemon.saveformat.TagManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public class WorldLoader extends Thread {
	/**
	 * Pending requests, added by callers and read by the loader thread. The concurrent queue lets
	 * both sides use it without locks.
	 */
	private Queue<WorldLoadTask> tasks = Queues.newConcurrentLinkedQueue();
	/**
	 * Worlds built by the loader thread but not yet registered with the manager. Only onTick
	 * removes entries.
	 */
	private Queue<WorldLoadedTask> loadedMaps = Queues.newConcurrentLinkedQueue();
	
	/**
	 * The callbacks field is the same list object as the WorldLoadTask's, so callbacks added while
	 * the load runs still get called.
	 */
	public static class WorldLoadedTask {
		public final World world;
		public final List<WorldLoadedCallback> callbacks;
		
		public WorldLoadedTask(World world, List<WorldLoadedCallback> callbacks) {
			this.world = world;
			this.callbacks = callbacks;
		}
	}
	
	public static class WorldLoadTask {
		public final String worldName;
		public final List<WorldLoadedCallback> callbacks;
		
		public WorldLoadTask(String worldName, List<WorldLoadedCallback> callbacks) {
			this.worldName = worldName;
			this.callbacks = callbacks;
		}
		
		public WorldLoadTask(String worldName, WorldLoadedCallback callback) {
			this.worldName = worldName;
			this.callbacks = new ArrayList<WorldLoadedCallback>();
			this.callbacks.add(callback);
		}
		
		/**
		 * Starts with an empty mutable list, so later requests for the same name can still attach
		 * callbacks.
		 */
		public WorldLoadTask(String worldName) {
			this.worldName = worldName;
			callbacks = new ArrayList<WorldLoadedCallback>();
		}
	}
	
	public WorldLoader() {
		super("WorldLoader");
	}
	
	/**
	 * Each world is registered before its callbacks run, so a callback that calls getWorld finds
	 * it.
	 */
	public void onTick(WorldManager worldManager) {
		while (!this.loadedMaps.isEmpty()) {
			WorldLoadedTask task = this.loadedMaps.poll();
			if (task != null) {
				worldManager.addLoadedWorld(task.world);
				for (WorldLoadedCallback callback : task.callbacks) {
					callback.onLoadedWorld(task.world);
				}
			}
		}
	}
	
	@Override
	public void run() {
		PokemonServer server = PokemonServer.getServer();
		while (server.isRunning() && !this.isInterrupted()) {
			if (this.tasks.isEmpty()) {
				try {
					// The queue is checked about once a second, so a new request can wait up to a
					// second before its load begins.
					Thread.sleep(1000);
					continue;
				} catch (Exception e) {
					// Thread.sleep clears the interrupt flag when it throws. Setting the flag
					// again makes the loop condition end the thread.
					this.interrupt();
					continue;
				}
			}
			
			// The task leaves the queue only after its world is in loadedMaps, so a request meanwhile
			// still finds it.
			WorldLoadTask task = this.tasks.peek();
			if (task != null) {
				this.loadWorld(task);
				// The task also leaves the queue when loading fails. Only successful loads reach
				// loadedMaps, so a failed task's callbacks are never called.
				this.tasks.remove(task);
			}
		}
	}
	
	private void loadWorld(WorldLoadTask task) {
		try {
			// Reads maps/<name>.pkmap relative to the working directory. For example, the name
			// "Route1" reads maps/Route1.pkmap.
			TagCompound compound = TagManager.readFromFile(new File("maps/", task.worldName + ".pkmap"));
			MapTerrain terrain = new MapTerrain();
			terrain.setName(task.worldName);
			terrain.loadFromCompound(compound);
			
			//Als fertigen Task zurückgeben
			World world = new World(terrain);
			this.loadedMaps.add(new WorldLoadedTask(world, task.callbacks));
		} catch (Exception ex) {
			PokemonServer.getServer().getLogger().error("Can't load world " + task.worldName, ex);
		}
	}
	
	public void addWorldToQueue(String worldName) {
		this.addWorldToQueue(worldName, null);
	}
	
	/**
	 * Checks run in order: registered, queued, built awaiting hand-over. Only when all three miss
	 * is a new task enqueued. A null callback just requests the load.
	 */
	public void addWorldToQueue(String worldName, WorldLoadedCallback callback) {
		if (PokemonServer.getServer().getWorldManager().getWorld(worldName) != null) {
			// An already registered world reaches the callback at once, on the calling thread.
			if (callback != null)
				callback.onLoadedWorld(PokemonServer.getServer().getWorldManager().getWorld(worldName));
			return;
		}
		
		//Wenn die Welt bereits in der Task Queue ist, dann verwende den Task
		WorldLoadTask task = this.isWorldInQueue(worldName);
		if (task != null) {
			if (callback != null) {
				// Locks the list so that callers on different threads adding to the same task do
				// not interleave their adds.
				synchronized (task.callbacks) {
					task.callbacks.add(callback);
				}
			}
			return;
		}
		
		WorldLoadedTask loadedTask = this.isWorldInLoadedMapsQueue(worldName);
		if (loadedTask != null) {
			if (callback != null) {
				synchronized (loadedTask.callbacks) {
					loadedTask.callbacks.add(callback);
				}
			}
			return;
		}
		
		if (callback == null) {
			task = new WorldLoadTask(worldName);
		} else {
			task = new WorldLoadTask(worldName, callback);
		}
		this.tasks.add(task);
	}
	
	/**
	 * Scans by exact, case-sensitive name and returns the first match, or null if there is none.
	 */
	public WorldLoadTask isWorldInQueue(String worldName) {
		Iterator<WorldLoadTask> itr = this.tasks.iterator();
		while (itr.hasNext()) {
			WorldLoadTask task = itr.next();
			if (task.worldName.equals(worldName))
				return task;
		}
		return null;
	}
	
	public WorldLoadedTask isWorldInLoadedMapsQueue(String worldName) {
		Iterator<WorldLoadedTask> itr = this.loadedMaps.iterator();
		while (itr.hasNext()) {
			WorldLoadedTask task = itr.next();
			// Matches the World's name, which loadWorld set from the requested name.
			if (task.world.getName().equals(worldName))
				return task;
		}
		return null;
	}
	
	public static interface WorldLoadedCallback {
		
		void onLoadedWorld(World world);
	}
}
