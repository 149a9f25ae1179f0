/*
 * Base for anything placed on a map tile: it keeps the owning map and a position whose world name
 * is taken from the map's name at construction. Subclasses extend loading and saving by calling
 * these methods first and then adding their own keys, and they report their kind through getType.
 */
package de.ixteza.Pokemon.map.events;

import de.ixteza.Pokemon.map.MapTerrain;
import de.ixteza.Pokemon.saveformat.TagCompound;
import de.ixteza.Pokemon.util.Location;

public abstract class Event {
	private final MapTerrain map;
	private Location position;
	
	public Event(MapTerrain map, int posX, int posY) {
		this.map = map;
		this.position = new Location(map.getName(), posX, posY);
	}
	
	public MapTerrain getMap() {
		return this.map;
	}
	
	public Location getPosition() {
		return this.position;
	}
	
	public void loadFromCompound(TagCompound compound) {
		// Only the coordinates are read back; the world name set at construction is kept.
		this.position.set(compound.getInt("PosX"), compound.getInt("PosY"));
	}
	
	public void saveToCompound(TagCompound compound) {
		compound.setInt("PosX", this.position.getPosX());
		compound.setInt("PosY", this.position.getPosY());
	}
	
	public abstract EventType getType();
}
