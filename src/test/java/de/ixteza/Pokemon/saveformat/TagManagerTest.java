/*
 * Writes tag trees through TagManager's compressed writer into memory and reads them back. The
 * first test covers each setter type, nested compounds, lists of lists and empty values. The
 * second saves a map's warp event as tags, round-trips it, and loads it into fresh MapEvents for
 * the same map.
 */
package de.ixteza.Pokemon.saveformat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.ixteza.Pokemon.map.MapTerrain;
import de.ixteza.Pokemon.map.events.EventType;
import de.ixteza.Pokemon.map.events.EventWarp;
import de.ixteza.Pokemon.map.events.MapEvents;
import de.ixteza.Pokemon.util.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J9: what TagManager writes reads back the same.
 */
public class TagManagerTest {
	
	private static TagCompound roundTrip(TagCompound compound) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TagManager.writeCompressed(out, compound);
		return TagManager.readCompressed(new ByteArrayInputStream(out.toByteArray()));
	}
	
	@Test
	public void everyTagTypeReadsBack() throws Exception {
		TagCompound inner = new TagCompound();
		inner.setString("Name", "Hauptwelt \u00e4\u00f6\u00fc");
		List<TagBase> rows = new ArrayList<TagBase>();
		rows.add(new TagList(10, new ArrayList<TagBase>(List.of(new TagShort((short) 7), new TagShort((short) -2)))));
		// An empty inner list must also survive.
		rows.add(new TagList(10, new ArrayList<TagBase>()));
		
		TagCompound compound = new TagCompound();
		compound.setCompound("inner", inner);
		compound.setByte("byte", (byte) -5);
		compound.setBoolean("bool", true);
		compound.setInt("int", 123456789);
		// Long.MIN_VALUE + 3 sets the sign bit and the low bits, so all eight bytes must read
		// back.
		compound.setLong("long", Long.MIN_VALUE + 3);
		compound.setFloat("float", 1.5F);
		compound.setDouble("double", -2.25);
		compound.setString("string", "");
		compound.setList("rows", 8, rows);
		compound.setByteArray("bytes", new byte[] {1, 0, -1});
		compound.setShort("short", (short) 296);
		
		TagCompound read = roundTrip(compound);
		assertEquals(compound.getKeys(), read.getKeys());
		assertEquals("Hauptwelt \u00e4\u00f6\u00fc", read.getCompound("inner").getString("Name"));
		assertEquals((byte) -5, read.getByte("byte"));
		assertEquals(true, read.getBoolean("bool"));
		assertEquals(123456789, read.getInt("int"));
		assertEquals(Long.MIN_VALUE + 3, read.getLong("long"));
		assertEquals(1.5F, read.getFloat("float"));
		assertEquals(-2.25, read.getDouble("double"));
		assertEquals("", read.getString("string"));
		List<TagBase> readRows = read.getList("rows");
		assertEquals(2, readRows.size());
		assertEquals((short) -2, ((TagShort) ((TagList) readRows.get(0)).getData().get(1)).getData());
		assertEquals(0, ((TagList) readRows.get(1)).getData().size());
		assertArrayEquals(new byte[] {1, 0, -1}, read.getByteArray("bytes"));
		assertEquals((short) 296, read.getShort("short"));
		// A getter of another type answers null rather than casting.
		assertNull(read.getInt("short"));
	}
	
	@Test
	public void mapEventsSaveAndLoadBack() throws Exception {
		MapTerrain map = new MapTerrain("Route1", 20, 20);
		MapEvents events = new MapEvents(map);
		events.setEvent(5, 4, new EventWarp(map, 5, 4, new Location("Hauptwelt", 296, 103)));
		List<TagBase> list = new ArrayList<TagBase>();
		events.saveToTagList(list);
		TagCompound compound = new TagCompound();
		compound.setList("events", 1, list);
		
		MapEvents loaded = new MapEvents(map);
		loaded.loadFromTagList(roundTrip(compound).getList("events"));
		assertEquals(EventType.WARP, loaded.getEventAt(5, 4).getType());
		assertEquals(new Location("Hauptwelt", 296, 103), ((EventWarp) loaded.getEventAt(5, 4)).getTarget());
		// The position comes from the map's name "Route1" and the event's x 5, y 4.
		assertEquals(new Location("Route1", 5, 4), loaded.getEventAt(5, 4).getPosition());
		// Swapped coordinates find nothing, so x and y are not mixed up.
		assertNull(loaded.getEventAt(4, 5));
	}
	
}
