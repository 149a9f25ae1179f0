/*
 * Loads the shipped main world and tries every 40x40-tile part of it, of which only part 7/2 has a
 * file. It checks part lookup, walk data, tiles and events inside that part, and the answers for
 * unloaded parts and for tiles outside the world. A part file is briefly copied in to test the
 * world's left edge.
 */
package de.ixteza.Pokemon.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.ixteza.Pokemon.TestServer;
import de.ixteza.Pokemon.map.events.EventWarp;
import de.ixteza.Pokemon.saveformat.TagManager;
import de.ixteza.Pokemon.util.Location;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

/**
 * The shipped main world: part lookup by tile, and the answers outside loaded parts.
 */
public class MapTerrainMainWorldTest {
	
	@Test
	public void partLookupAndAnswersOutsideLoadedParts() throws Exception {
		TestServer.copyMaps(Path.of(""));
		MapTerrainMainWorld terrain = new MapTerrainMainWorld();
		terrain.loadFromCompound(TagManager.readFromFile(new File("maps/Hauptwelt/Hauptwelt.pkmap")));
		for (int x = 0; x < terrain.getWidth() / 40; x++)
			for (int y = 0; y < terrain.getHeight() / 40; y++)
				terrain.loadPart(x, y);
		
		// Only one part file exists, so loading every grid position leaves one loaded part.
		assertEquals(1, terrain.getLoadedParts().size());
		// 296/40 = 7 and 102/40 = 2, so part 7/2 covers tiles x 280..319 and y 80..119, the
		// corners checked below.
		MapTerrainMainWorld.MapPart part = terrain.getPartAt(296, 102);
		assertEquals(7, part.x);
		assertEquals(2, part.y);
		assertEquals(part, terrain.getPartAt(280, 80));
		assertEquals(part, terrain.getPartAt(319, 119));
		assertEquals(MapWalkData.WalkDataType.NONE, terrain.getWalkdataAt(296, 102));
		assertEquals(1, terrain.getTileAt(296, 102, 0));
		assertEquals(new Location("Route1", 5, 5), ((EventWarp) terrain.getEventAt(297, 102)).getTarget());
		
		// Part 6/2 has no file, and tiles outside the world have no part.
		assertNull(terrain.getPartAt(279, 102));
		assertEquals(MapWalkData.WalkDataType.BLOCKED, terrain.getWalkdataAt(279, 102));
		assertNull(terrain.getEventAt(279, 102));
		assertEquals(0, terrain.getTileAt(279, 102, 0));
		assertNull(terrain.getPartAt(320, 102));
		assertNull(terrain.getPartAt(-1, 102));
		assertEquals(MapWalkData.WalkDataType.BLOCKED, terrain.getWalkdataAt(296, 120));
		assertNotNull(terrain.getPartAt(296, 119));
		// A part's events cover its own 40x40 tiles.
		assertEquals(1600, part.events.getDataArray().length);
		
		// With part 0/2 loaded, tile x -1 still lies outside the world.
		Path partFile = Path.of("maps/Hauptwelt/Hauptwelt.0.2.pkmap");
		// The file is deleted right after loading; part 0/2 stays in memory. In Java, -1/40
		// truncates to 0, so tile x -1 must still be rejected even with part 0 loaded.
		Files.copy(Path.of("maps/Hauptwelt/Hauptwelt.7.2.pkmap"), partFile, StandardCopyOption.REPLACE_EXISTING);
		terrain.loadPart(0, 2);
		Files.delete(partFile);
		assertNotNull(terrain.getPartAt(0, 102));
		assertNull(terrain.getPartAt(-1, 102));
	}
	
}
