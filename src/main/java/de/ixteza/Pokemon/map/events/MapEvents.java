/*
 * Keeps at most one event per tile and converts events to and from a list of compounds. Saving
 * writes each non-null event as a compound with its type id under Type, followed by the event's
 * own keys. Loading reads Type, creates the matching event at (0, 0), lets it load its position
 * and fields, then stores it at that position.
 */
package de.ixteza.Pokemon.map.events;

import de.ixteza.Pokemon.map.MapTerrain;
import de.ixteza.Pokemon.saveformat.TagBase;
import de.ixteza.Pokemon.saveformat.TagCompound;
import de.ixteza.Pokemon.util.Disposable;

import java.util.List;

/**
 * Events stored as a flat row-major array sized at construction, from the map or as given (a
 * 40x40 part of the main world). The index is y * width + x.
 */
public class MapEvents implements Disposable {
	private MapTerrain map;
	private int width, height;
	private Event[] events;
	
	public MapEvents(MapTerrain map) {
		// Uses the map's reported size in tiles.
		this(map, map.getWidth(), map.getHeight());
	}
	
	public MapEvents(MapTerrain map, int width, int height) {
		this.map = map;
		this.width = width;
		this.height = height;
		this.events = new Event[width * height];
	}
	
	public Event[] getDataArray() {
		return this.events;
	}
	
	public Event getEventAt(int x, int y) {
		if (x < 0 || x >= this.width || y < 0 || y >= this.height)
			return null;
		
		return this.events[y * this.width + x];
	}
	
	public void setEvent(int x, int y, Event event) {
		// Writes outside the bounds are ignored, and setting null clears the tile.
		if (x < 0 || x >= this.width || y < 0 || y >= this.height)
			return;
		
		this.events[y * this.width + x] = event;
	}
	
	public void loadFromTagList(List<TagBase> list) {
		// Loading starts from an empty array, so only listed events remain; if two entries share a
		// tile, the later one is kept.
		this.events = new Event[this.width * this.height];
		for (TagBase tag : list) {
			TagCompound compound = (TagCompound)tag;
			EventType type = EventType.getFromId(compound.getInt("Type"));
			Event event = type.createEventInstance(this.map, 0, 0);
			event.loadFromCompound(compound);
			// Positions outside this grid are dropped by setEvent.
			this.setEvent(event.getPosition().getPosX(), event.getPosition().getPosY(), event);
		}
	}
	
	public void saveToTagList(List<TagBase> list) {
		// Events are written in row-major order of their tiles, and empty tiles are skipped.
		for (Event event : this.events) {
			if (event == null)
				continue;
			
			TagCompound compound = new TagCompound();
			compound.setInt("Type", event.getType().getId());
			event.saveToCompound(compound);
			list.add(compound);
		}
	}

	@Override
	public void dispose() {
		for (int i=0;i<this.events.length;i++)
			this.events[i] = null;
		this.events = null;
		this.map = null;
	}
}
