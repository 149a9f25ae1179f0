package de.ixteza.Pokemon.map;

import de.ixteza.Pokemon.saveformat.TagBase;
import de.ixteza.Pokemon.saveformat.TagShort;
import de.ixteza.Pokemon.util.Disposable;

import java.util.List;

/**
 * One layer of tile ids, stored row-major at index y * width + x like MapWalkData.
 */
public class MapLayer implements Disposable {
	private final int index;
	private int width, height;
	private short[] tiles;
	
	public MapLayer(int index, MapTerrain map) {
		this(index, map.getWidth(), map.getHeight());
	}
	
	public MapLayer(int index, int width, int height) {
		this.index = index;
		this.width = width;
		this.height = height;
		this.tiles = new short[width * height];
	}
	
	/**
	 * Coordinates outside the layer give tile 0.
	 */
	public short getTile(int x, int y) {
		if (x < 0 || x >= this.width || y < 0 || y >= this.height)
			return 0;
		
		return this.tiles[y * this.width + x];
	}
	
	/**
	 * Every entry must be a TagShort. A shorter list leaves the remaining tiles 0.
	 */
	public void loadFromTagList(List<TagBase> list) {
		this.tiles = new short[this.width * this.height];
		for (int i=0;i<list.size();i++)
			this.tiles[i] = ((TagShort) list.get(i)).getData();
	}

	@Override
	public void dispose() {
		this.tiles = null;
	}
}
