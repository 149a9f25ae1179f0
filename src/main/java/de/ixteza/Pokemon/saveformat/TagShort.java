/*
 * Save-format tag holding a short, written and read as two big-endian bytes; MapLayer reads tile
 * ids from lists of these. The no-argument constructor serves reflective creation.
 */
package de.ixteza.Pokemon.saveformat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class TagShort extends TagBase {
	private short data;
	
	public TagShort() {
	}
	
	public TagShort(short data) {
		this.data = data;
	}
	
	public short getData() {
		return this.data;
	}

	@Override
	public void read(DataInput input) throws IOException {
		this.data = input.readShort();
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeShort(this.data);
	}

}
