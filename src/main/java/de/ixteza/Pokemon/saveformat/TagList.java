package de.ixteza.Pokemon.saveformat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of tags of one type. Written as the element type id, the count, then the elements
 * without names.
 */
public class TagList extends TagBase {
	private int tagType;
	private List<TagBase> data;
	
	public TagList() {
		this(0, new ArrayList<TagBase>());
	}
	
	public TagList(int tagType, List<TagBase> data) {
		this.tagType = tagType;
		this.data = data;
	}
	
	/**
	 * The live list, so changes to it are written.
	 */
	public List<TagBase> getData() {
		return this.data;
	}

	@Override
	public void read(DataInput input) throws IOException {
		this.tagType = input.readByte();
		int count = input.readInt();
		this.data = new ArrayList<TagBase>(count);
		for (int i = 0; i < count; i++) {
			try {
				TagBase tag = (TagBase) TagCompound.tagTypes[this.tagType].getDeclaredConstructor().newInstance();
				tag.read(input);
				this.data.add(tag);
			} catch (ReflectiveOperationException ex) {
				throw new IOException(ex);
			}
		}
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeByte(this.tagType);
		output.writeInt(this.data.size());
		for (TagBase tag : this.data)
			tag.write(output);
	}

}
