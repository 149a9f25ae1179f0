/*
 * Save-format tag holding a float, written and read as DataOutput's four-byte big-endian IEEE 754
 * form. The no-argument constructor serves reflective creation before read.
 */
package de.ixteza.Pokemon.saveformat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class TagFloat extends TagBase {
	private float data;
	
	public TagFloat() {
	}
	
	public TagFloat(float data) {
		this.data = data;
	}
	
	public float getData() {
		return this.data;
	}

	@Override
	public void read(DataInput input) throws IOException {
		this.data = input.readFloat();
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeFloat(this.data);
	}

}
