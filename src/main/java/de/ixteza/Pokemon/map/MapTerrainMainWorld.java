/*
 * Represents the main world as a grid of 40x40-tile parts, each read from its own file on demand,
 * instead of one terrain in memory. loadFromCompound only reads the grid size in parts and the
 * layer count, and allocates an empty slot array. loadPart must then fill slots before tile, walk
 * data and event lookups can find anything. Each lookup maps global tile coordinates to a part
 * with getPartAt, then to part-local coordinates with getPartX and getPartY. Slots are stored
 * row-major by part, at index partY * width + partX.
 */
package de.ixteza.Pokemon.map;

import de.ixteza.Pokemon.PokemonServer;
import de.ixteza.Pokemon.map.events.Event;
import de.ixteza.Pokemon.map.events.MapEvents;
import de.ixteza.Pokemon.saveformat.TagBase;
import de.ixteza.Pokemon.saveformat.TagCompound;
import de.ixteza.Pokemon.saveformat.TagList;
import de.ixteza.Pokemon.saveformat.TagManager;
import de.ixteza.Pokemon.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapTerrainMainWorld extends MapTerrain {
	/**
	 * These count parts, not tiles, and shadow MapTerrain's width and height; every lookup in this
	 * class uses these fields.
	 */
	private int width, height, layersNum;
	private MapPart[] parts;
	
	@Override
	public String getName() {
		return "Hauptwelt";
	}

	@Override
	public String getJoinMessage() {
		return "";
	}
	
	@Override
	public int getWidth() {
		// Converts the part count to tiles; for example, 3 parts wide gives 120 tiles.
		return this.width * 40;
	}
	
	@Override
	public int getHeight() {
		return this.height * 40;
	}

	/**
	 * Takes part indices; disposes the part if it is loaded and clears its slot, so a later
	 * loadPart reads it from file again.
	 */
	public void unloadPart(int x, int y) {
		MapPart part = this.parts[y * this.width + x];
		if (part != null)
			part.dispose();
		
		this.parts[y * this.width + x] = null;
	}
	
	public List<MapPart> getLoadedParts() {
		List<MapPart> partList = new ArrayList<MapPart>();
		for (MapPart part : this.parts) {
			if (part != null)
				partList.add(part);
		}
		return partList;
	}
	
	/**
	 * Takes tile coordinates, and floor division maps them to a part. For example, tile x 85
	 * lies in part 2, and tile x -1 in part -1.
	 */
	public MapPart getPartAt(int x, int y) {
		int partX = Math.floorDiv(x, 40);
		int partY = Math.floorDiv(y, 40);
		// Coordinates off the grid in any direction yield null, the same result as an unloaded
		// slot.
		if (partX >= this.width || partY >= this.height || partX < 0 || partY < 0)
			return null;
		
		return this.parts[partY * this.width + partX];
	}
	
	public String getJoinMessageAt(int x, int y) {
		MapPart part = this.getPartAt(x, y);
		if (part == null)
			return "";
		
		return part.joinMessage;
	}
	
	@Override
	public short getTileAt(int x, int y, int layer) {
		MapPart part = this.getPartAt(x, y);
		if (part == null)
			return 0;
		
		if (layer < 0 || layer >= part.layers.size())
			return 0;
		// Example: tile (85, 12) lies in part (2, 0), so the layer is read at local (5, 12).
		return part.layers.get(layer).getTile(part.getPartX(x), part.getPartY(y));
	}
	
	@Override
	public MapWalkData.WalkDataType getWalkdataAt(int x, int y) {
		MapPart part = this.getPartAt(x, y);
		// An unloaded or off-grid tile reports BLOCKED instead of null.
		if (part == null)
			return MapWalkData.WalkDataType.BLOCKED;
		
		return part.walkData.getWalkData(part.getPartX(x), part.getPartY(y));
	}
	
	@Override
	public Event getEventAt(int x, int y) {
		MapPart part = this.getPartAt(x, y);
		// A part whose file had no events tag keeps events null, hence the extra check.
		if (part == null || part.events == null)
			return null;
		
		return part.events.getEventAt(part.getPartX(x), part.getPartY(y));
	}
	
	@Override
	public int getLayersNum() {
		// The layer count comes from the world's compound, not from any part; getTileAt returns 0
		// for a layer that a part lacks.
		return this.layersNum;
	}
	
	// x and y are part indices, not tile coordinates
	public void loadPart(int x, int y) {
		// Part (x, y) starts at tile (x*40, y*40), so this checks whether that slot is already
		// filled and skips reloading it.
		if (this.getPartAt(x * 40, y * 40) != null)
			return;

		try {
			String filePath = String.format("maps/Hauptwelt/Hauptwelt.%d.%d.pkmap", x, y);
			File file = new File(filePath);
			// A missing file leaves the slot empty, and lookups there behave as for an unloaded
			// part.
			if (!file.exists())
				return;
			
			TagCompound compound = TagManager.readFromFile(file);
			MapPart part = new MapPart();
			part.x = x;
			part.y = y;
			if (compound.containsTag("joinMessage"))
				part.joinMessage = compound.getString("joinMessage");
			
			List<TagBase> layersList = compound.getList("layers");
			for (TagBase layerTag : layersList) {
				// Layers and walk data are sized 40x40 directly, because they cover one part
				// rather than the whole world.
				MapLayer layer = new MapLayer(part.layers.size(), 40, 40);
				layer.loadFromTagList(((TagList)layerTag).getData());
				part.layers.add(layer);
			}
			
			part.walkData = new MapWalkData(40, 40);
			part.walkData.loadFromTagList(compound.getList("walkData"));
			
			if (compound.containsTag("events")) {
				// Events reference the main world as their map, but they are sized and indexed per
				// part, so event positions in a part file are part-local.
				part.events = new MapEvents(this, 40, 40);
				part.events.loadFromTagList(compound.getList("events"));
			}
			
			// The slot is filled only after every section has loaded; on an exception the part's
			// indices are logged and the slot stays empty.
			this.parts[y * this.width + x] = part;
		} catch (Exception ex) {
			PokemonServer.getServer().getLogger().error("Can't load map part (X: " + x + ", Y: " + y + ")", ex);
		}
	}
	
	@Override
	public void loadFromCompound(TagCompound compound) {
		// Sizes are in parts; no tiles are read here, because each part comes from its own file
		// through loadPart.
		this.width = compound.getInt("width");
		this.height = compound.getInt("height");
		this.layersNum = compound.getInt("layersNum");
		
		this.parts = new MapPart[this.width * this.height];
	}

	@Override
	public void dispose() {
		// Disposes every loaded part, then drops the slot array; loadFromCompound allocates a new
		// one.
		for (int i=0;i<this.parts.length;i++) {
			MapPart part = this.parts[i];
			if (part != null)
				part.dispose();
			this.parts[i] = null;
		}
		this.parts = null;
	}
	
	/**
	 * One loaded 40x40 section; x and y are its part indices, and the enclosing world's lookups
	 * read its fields directly.
	 */
	public class MapPart implements Disposable {
		public int x, y;
		public String joinMessage = "";
		public List<MapLayer> layers = new ArrayList<MapLayer>();
		public MapWalkData walkData;
		public MapEvents events;
		
		/**
		 * Converts global tile coordinates to part-local ones; for example, global x 85 in part x
		 * 2 gives 85 - 80 = 5.
		 */
		public int getPartX(int globalX) { return globalX - this.x * 40; }
		public int getPartY(int globalY) { return globalY - this.y * 40; }
		
		@Override
		public void dispose() {
			// loadPart sets walkData before a part is stored, while events may be null.
			this.walkData.dispose();
			if (this.events != null)
				this.events.dispose();
			for (MapLayer layer : this.layers)
				layer.dispose();
			this.layers.clear();
			this.walkData = null;
			this.events = null;
			this.layers = null;
			this.joinMessage = null;
		}
	}
}
