/*
 * Holds one map in memory: a name, an optional join message, its size in tiles, a stack of tile
 * layers, per-tile walk data and per-tile events. The three-argument constructor sizes empty walk
 * data and events from the given width and height. loadFromCompound then reads the saved size,
 * builds each layer in list order, and rebuilds walk data, and events when they are saved, at that
 * size. Lookups by tile go to the matching layer, walk data or events object, and dispose releases
 * all three.
 */
package de.ixteza.Pokemon.map;

import de.ixteza.Pokemon.map.events.Event;
import de.ixteza.Pokemon.map.events.MapEvents;
import de.ixteza.Pokemon.saveformat.TagBase;
import de.ixteza.Pokemon.saveformat.TagCompound;
import de.ixteza.Pokemon.saveformat.TagList;
import de.ixteza.Pokemon.util.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MapTerrain implements Disposable {
	private String name;
	private String joinMessage = "";
	private int width, height;
	private List<MapLayer> layers;
	private MapWalkData walkData;
	private MapEvents events;
	
	public MapTerrain() {
		this("unknown", 40, 40);
	}
	
	public MapTerrain(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
		this.layers = new ArrayList<MapLayer>();
		this.walkData = new MapWalkData(this);
		this.events = new MapEvents(this);
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getJoinMessage() {
		return this.joinMessage;
	}
	
	public void setJoinMessage(String joinMessage) {
		this.joinMessage = joinMessage;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}

	public int getLayersNum() {
		return this.layers.size();
	}
	
	/**
	 * A layer index outside the loaded layers yields tile 0 instead of an exception; x and y are
	 * passed to the layer unchecked here.
	 */
	public short getTileAt(int x, int y, int layer) {
		if (layer < 0 || layer >= this.layers.size())
			return 0;
		
		return this.layers.get(layer).getTile(x, y);
	}
	
	public MapWalkData.WalkDataType getWalkdataAt(int x, int y) {
		return this.walkData.getWalkData(x, y);
	}
	
	public Event getEventAt(int x, int y) {
		return this.events.getEventAt(x, y);
	}
	
	public void setWalkData(MapWalkData data) {
		this.walkData = data;
	}
	
	public void setEvents(MapEvents events) {
		this.events = events;
	}
	
	public void loadFromCompound(TagCompound compound) {
		if (compound.containsTag("joinMessage"))
			this.joinMessage = compound.getString("joinMessage");
		// Width and height must be read before walk data and events are rebuilt below, because
		// both size themselves from getWidth() and getHeight().
		this.width = compound.getInt("width");
		this.height = compound.getInt("height");
		
		List<TagBase> layersList = compound.getList("layers");
		for (TagBase layerTag : layersList) {
			// Each layer gets its position in the list as its index, so the first saved layer
			// becomes layer 0.
			MapLayer layer = new MapLayer(this.layers.size(), this);
			layer.loadFromTagList(((TagList)layerTag).getData());
			this.layers.add(layer);
		}
		
		this.walkData = new MapWalkData(this);
		this.walkData.loadFromTagList(compound.getList("walkData"));
		
		// Without an events tag, the events object built by the constructor is kept, sized by the
		// constructor's dimensions.
		if (compound.containsTag("events")) {
			this.events = new MapEvents(this);
			this.events.loadFromTagList(compound.getList("events"));
		}
	}

	@Override
	public void dispose() {
		// Releases events, walk data and each layer, then empties the list so getLayersNum()
		// returns 0.
		this.events.dispose();
		this.walkData.dispose();
		this.joinMessage = "";
		for (int i=0;i<this.layers.size();i++) {
			this.layers.get(i).dispose();
		}
		this.layers.clear();
	}
}
