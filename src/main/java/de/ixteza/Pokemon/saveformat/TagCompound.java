/*
 * Holds named tags and reads or writes them in a binary format: each entry is a type byte, a UTF
 * name and the tag's own payload, and a 0 byte ends the compound. Type bytes map to tag classes
 * through tagTypes, and nested compounds recurse through the same read and write. The typed
 * getters return null when a name is absent or holds another tag type, and every setter replaces
 * whatever was stored under that name.
 */
package de.ixteza.Pokemon.saveformat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagCompound extends TagBase {
	/**
	 * A HashMap, so write emits entries in no fixed order, and a name repeated in the input keeps
	 * only its last tag.
	 */
	private Map<String, TagBase> tags = new HashMap<String, TagBase>();
	/**
	 * Indexed by type byte; slot 0 is the end marker. For a round trip, each class's getTypeID
	 * must equal its index here.
	 */
	public static final Class<?>[] tagTypes = new Class[11];
	
	public Set<String> getKeys() {
		return this.tags.keySet();
	}
	
	public TagCompound getCompound(String tagName) {
		TagBase tag = this.tags.get(tagName);
		// Null covers both absence and a type mismatch, e.g. after setInt("x", 5),
		// getCompound("x") returns null.
		if (tag == null || !(tag instanceof TagCompound)) return null;
		return (TagCompound) tag;
	}
	
	public Byte getByte(String tagName) {
		TagBase tag = this.tags.get(tagName);
		if (tag == null || !(tag instanceof TagByte)) return null;
		return ((TagByte) tag).getData();
	}
	
	/**
	 * True only for byte 1; any other byte, such as 2, reads as false.
	 */
	public Boolean getBoolean(String tagName) {
		Byte b = this.getByte(tagName);
		if (b == null) return null;
		else return (b == 1);
	}
	
	public Integer getInt(String tagName) {
		TagBase tag = this.tags.get(tagName);
		if (tag == null || !(tag instanceof TagInt)) return null;
		return ((TagInt) tag).getData();
	}
	
	public Long getLong(String tagName) {
		TagBase tag = this.tags.get(tagName);
		if (tag == null || !(tag instanceof TagLong)) return null;
		return ((TagLong) tag).getData();
	}
	
	public Float getFloat(String tagName) {
		TagBase tag = this.tags.get(tagName);
		if (tag == null || !(tag instanceof TagFloat)) return null;
		return ((TagFloat) tag).getData();
	}
	
	public Double getDouble(String tagName) {
		TagBase tag = this.tags.get(tagName);
		if (tag == null || !(tag instanceof TagDouble)) return null;
		return ((TagDouble) tag).getData();
	}
	
	public String getString(String tagName) {
		TagBase tag = this.tags.get(tagName);
		if (tag == null || !(tag instanceof TagString)) return null;
		return ((TagString) tag).getData();
	}
	
	public List<TagBase> getList(String tagName) {
		TagBase tag = this.tags.get(tagName);
		if (tag == null || !(tag instanceof TagList)) return null;
		return ((TagList) tag).getData();
	}
	
	public byte[] getByteArray(String tagName) {
		TagBase tag = this.tags.get(tagName);
		if (tag == null || !(tag instanceof TagByteArray)) return null;
		return ((TagByteArray) tag).getData();
	}
	
	public Short getShort(String tagName) {
		TagBase tag = this.tags.get(tagName);
		if (tag == null || !(tag instanceof TagShort)) return null;
		return ((TagShort) tag).getData();
	}
	
	/**
	 * Returns the tag whatever its type, or null when absent.
	 */
	public TagBase getTag(String tagName) {
		return this.tags.get(tagName);
	}
	
	public boolean containsTag(String tagName) {
		return this.tags.containsKey(tagName);
	}
	
	public void removeTag(String tagName) {
		this.tags.remove(tagName);
	}
	
	public void setTag(String tagName, TagBase tag) {
		this.tags.put(tagName, tag);
	}
	
	public void setCompound(String tagName, TagCompound compound) {
		this.tags.put(tagName, compound);
	}
	
	public void setByte(String tagName, byte data) {
		this.tags.put(tagName, new TagByte(data));
	}
	
	public void setBoolean(String tagName, boolean data) {
		// Stored as a TagByte of 1 or 0, so getByte reads the same entry.
		this.setByte(tagName, (data ? (byte) 1 : (byte) 0));
	}
	
	public void setInt(String tagName, int data) {
		this.tags.put(tagName, new TagInt(data));
	}
	
	public void setLong(String tagName, long data) {
		this.tags.put(tagName, new TagLong(data));
	}
	
	public void setFloat(String tagName, float data) {
		this.tags.put(tagName, new TagFloat(data));
	}
	
	public void setDouble(String tagName, double data) {
		this.tags.put(tagName, new TagDouble(data));
	}
	
	public void setString(String tagName, String data) {
		this.tags.put(tagName, new TagString(data));
	}
	
	public void setList(String tagName, int tagType, List<TagBase> list) {
		this.tags.put(tagName, new TagList(tagType, list));
	}
	
	public void setByteArray(String tagName, byte[] data) {
		this.tags.put(tagName, new TagByteArray(data));
	}
	
	public void setShort(String tagName, short data) {
		this.tags.put(tagName, new TagShort(data));
	}
	
	@Override
	public void read(DataInput input) throws IOException {
		// A fresh map, so reading into a used compound drops its earlier entries.
		this.tags = new HashMap<String, TagBase>();
		while (true) {
			byte tagType = input.readByte();
			// Nested compounds stop at their own 0 byte, leaving the stream positioned at the
			// parent's next entry.
			if (tagType == 0) return;
			// Bytes above 127 arrive negative and are rejected, as are types 11 and up, before
			// indexing the array.
			if (tagType < 0 || tagType >= tagTypes.length) throw new IOException("Unknown nbt tag type " + tagType);
			
			String tagName = input.readUTF();
			Class<?> tagClass = tagTypes[tagType];
			try {
				// Needs a public no-argument constructor in each tag class; a failure there or
				// inside the nested read is rethrown as an IOException naming the type.
				TagBase tag = (TagBase) tagClass.newInstance();
				tag.read(input);
				this.tags.put(tagName, tag);
			} catch (Exception ex) {
				throw new IOException("Can't read nbt tag (type " + tagType + ")", ex);
			}
		}
	}

	@Override
	public void write(DataOutput output) throws IOException {
		for (Map.Entry<String, TagBase> entry : this.tags.entrySet()) {
			String tagName = entry.getKey();
			TagBase tag = entry.getValue();
			// Type, name, payload: the order read expects.
			output.writeByte(tag.getTypeID());
			output.writeUTF(tagName);
			tag.write(output);
		}
		// An empty compound writes just this single 0 byte.
		output.writeByte(0);
	}
	
	static {
		// No class for the end marker, which read handles before any lookup.
		tagTypes[0] = null;
		tagTypes[1] = TagCompound.class;
		tagTypes[2] = TagByte.class;
		tagTypes[3] = TagInt.class;
		tagTypes[4] = TagLong.class;
		tagTypes[5] = TagFloat.class;
		tagTypes[6] = TagDouble.class;
		tagTypes[7] = TagString.class;
		tagTypes[8] = TagList.class;
		tagTypes[9] = TagByteArray.class;
		tagTypes[10] = TagShort.class;
	}

}
