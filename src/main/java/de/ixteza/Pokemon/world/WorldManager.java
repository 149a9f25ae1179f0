/*
 * Keeps the registry of loaded worlds by name and drives the work done each tick. The constructor
 * starts the loader thread. onTick first takes over worlds the loader has finished, then ticks
 * every registered world. loadMainWorld loads the main world synchronously, including all its
 * parts, and registers it under "Hauptwelt". getMainWorld returns null until that call succeeds.
 */
package de.ixteza.Pokemon.world;

import de.ixteza.Pokemon.PokemonServer;
import de.ixteza.Pokemon.map.MapTerrainMainWorld;
import de.ixteza.Pokemon.saveformat.TagCompound;
import de.ixteza.Pokemon.saveformat.TagManager;
import de.ixteza.Pokemon.world.listeners.WorldChangeListener;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorldManager {
	/**
	 * A concurrent map, since getWorld may be called from threads other than the one running
	 * onTick.
	 */
	private final Map<String, World> worlds = new ConcurrentHashMap<String, World>();
	private World mainWorld;
	private final WorldLoader worldLoader = new WorldLoader();
	
	public WorldManager() {
		// Background loading is possible as soon as a manager exists.
		this.worldLoader.start(); //TODO: Erst starten, wenn der Server fertig mit dem starten ist.
	}
	
	public WorldLoader getWorldLoader() {
		return this.worldLoader;
	}
	
	public void addLoadedWorld(World world) {
		this.worlds.put(world.getTerrain().getName(), world);
	}
	
	public World getWorld(String name) {
		return this.worlds.get(name);
	}
	
	public Collection<World> getWorlds() {
		return this.worlds.values();
	}
	
	public World getMainWorld() {
		return this.mainWorld;
	}
	
	public void onTick() {
		// Worlds handed over here are already ticked in the same call.
		this.worldLoader.onTick(this);
		
		for (World world : this.getWorlds()) {
			world.tick();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void loadMainWorld() throws Exception {
		TagCompound compound = TagManager.readFromFile(new File("maps/Hauptwelt/Hauptwelt.pkmap"));
		MapTerrainMainWorld terrain = new MapTerrainMainWorld();
		terrain.loadFromCompound(compound);
		//TODO: Parts, die in der nähe sind, früher billen.
		for (int x = 0; x < terrain.getWidth() / 40; x++) {
			for (int y = 0; y < terrain.getHeight() / 40; y++) {
				terrain.loadPart(x, y);
			}
		}

		this.mainWorld = new World(terrain);
		// The key is fixed here, not read from the terrain name as in addLoadedWorld.
		this.worlds.put("Hauptwelt", this.mainWorld);
	}
	
	public void registerStandardListeners() {
		PokemonServer.getServer().getEventManager().addListener(new WorldChangeListener());
	}
}
