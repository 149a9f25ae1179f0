/*
 * Save-format tag holding one byte. The no-argument constructor lets TagList create an empty tag
 * that read then fills, and read and write each move exactly one byte.
 */
package de.ixteza.Pokemon.saveformat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class TagByte extends TagBase {
	private byte data;
	
	public TagByte() {
	}
	
	public TagByte(byte data) {
		this.data = data;
	}
	
	public byte getData() {
		return this.data;
	}

	@Override
	public void read(DataInput input) throws IOException {
		this.data = input.readByte();
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeByte(this.data);
	}

}
