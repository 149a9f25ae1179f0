/*
 * Records how each tile of a map or map part may be walked, as one walk type per tile in a flat
 * row-major array at index y * width + x. Construction and loading both start every cell at NONE.
 * Loading then overwrites cells in list order from saved short ids, and reads outside the bounds
 * return BLOCKED.
 */
package de.ixteza.Pokemon.map;

import de.ixteza.Pokemon.entity.EntityFace;
import de.ixteza.Pokemon.saveformat.TagBase;
import de.ixteza.Pokemon.saveformat.TagShort;
import de.ixteza.Pokemon.util.Disposable;

import java.util.List;

public class MapWalkData implements Disposable {
	private int width, height;
	private WalkDataType[] walkData; //[height][width]
	
	public MapWalkData(MapTerrain map) {
		// Sizes the data from the map's reported width and height in tiles.
		this(map.getWidth(), map.getHeight());
	}
	
	public MapWalkData(int width, int height) {
		this.width = width;
		this.height = height;
		this.walkData = new WalkDataType[width * height];
		this.fillWalkData();
	}

	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	// Filling WalkData without nullpointer exceptions
	private void fillWalkData() {
		for (int i=0;i<this.walkData.length;i++) {
			this.walkData[i] = WalkDataType.NONE;
		}
	}
	
	public WalkDataType[] getDataArray() {
		return this.walkData;
	}
	
	public WalkDataType getWalkData(int x, int y) {
		if (x < 0 || x >= this.getWidth() || y < 0 || y >= this.getHeight())
			return WalkDataType.BLOCKED;
		
		// Example: with width 40, cell (3, 2) is index 2*40 + 3 = 83.
		return this.walkData[y * this.getWidth() + x];
	}
	
	public void loadFromTagList(List<TagBase> list) {
		// A new array is allocated at the stored size, so cells the list doesn't reach stay NONE.
		this.walkData = new WalkDataType[this.getWidth() * this.getHeight()];
		this.fillWalkData();

		for (int i=0;i<list.size();i++) {
			TagShort tag = (TagShort) list.get(i);
			// List entry i fills cell i, so the list is read in row-major order; an id outside the
			// enum stores null.
			this.walkData[i] = WalkDataType.getFromId(tag.getData());
		}
	}

	@Override
	public void dispose() {
		for (int i=0;i<this.walkData.length;i++)
			this.walkData[i] = null;
		this.walkData = null;
	}

	public enum WalkDataType {
		/**
		 * Ids are ordinals, so saved ids depend on this order; reordering or inserting constants
		 * changes how existing files load.
		 */
		NONE, Layer0, Layer1, Layer2, Layer3, Layer4, ONLY_NORTH, ONLY_EAST, ONLY_SOUTH, ONLY_WEST, BLOCKED, SURFER, DIVE, KASCADE;
		
		/**
		 * Only the four one-way types carry a direction; every other type returns null.
		 */
		public EntityFace getAttachedFace() {
			switch (this) {
			case ONLY_NORTH: return EntityFace.NORTH;
			case ONLY_EAST: return EntityFace.EAST;
			case ONLY_SOUTH: return EntityFace.SOUTH;
			case ONLY_WEST: return EntityFace.WEST;
			default:
				return null;
			}
		}
		
		public static WalkDataType getFromId(int id) {
			if (id < 0 || id >= values().length)
				return null;
			
			return values()[id];
		}
	}
}
