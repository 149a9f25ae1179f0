/*
 * Event that stores a target location, a world name plus coordinates, saved after the base
 * position.
 */
package de.ixteza.Pokemon.map.events;

import de.ixteza.Pokemon.map.MapTerrain;
import de.ixteza.Pokemon.saveformat.TagCompound;
import de.ixteza.Pokemon.util.Location;

public class EventWarp extends Event {
	private Location target;
	
	public EventWarp(MapTerrain map, int posX, int posY) {
		// Without a given target, an empty world name at (0, 0) is used, and loadFromCompound then
		// fills it in place.
		this(map, posX, posY, new Location("", 0, 0));
	}
	
	public EventWarp(MapTerrain map, int posX, int posY, Location target) {
		super(map, posX, posY);
		this.target = target;
	}

	public Location getTarget() {
		return target;
	}

	public void setTarget(Location target) {
		this.target = target;
	}

	@Override
	public void loadFromCompound(TagCompound compound) {
		super.loadFromCompound(compound);
		// World and coordinates come from TargetWorld, TargetX and TargetY, the same keys
		// saveToCompound writes.
		this.target.set(compound.getString("TargetWorld"), compound.getInt("TargetX"), compound.getInt("TargetY"));
	}

	@Override
	public void saveToCompound(TagCompound compound) {
		super.saveToCompound(compound);
		compound.setString("TargetWorld", this.target.getWorld());
		compound.setInt("TargetX", this.target.getPosX());
		compound.setInt("TargetY", this.target.getPosY());
	}

	@Override
	public EventType getType() {
		return EventType.WARP;
	}
}
