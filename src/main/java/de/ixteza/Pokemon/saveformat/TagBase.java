package de.ixteza.Pokemon.saveformat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A value of the save format. The type id written before each tag is the index of the tag's
 * class in TagCompound.tagTypes.
 */
public abstract class TagBase {
	
	public abstract void read(DataInput input) throws IOException;
	public abstract void write(DataOutput output) throws IOException;
	
	public byte getTypeID() {
		for (byte i = 0; i < TagCompound.tagTypes.length; i++) {
			if (TagCompound.tagTypes[i] == this.getClass())
				return i;
		}
		throw new IllegalStateException("Unknown tag type: " + this.getClass().getName());
	}
	
}
