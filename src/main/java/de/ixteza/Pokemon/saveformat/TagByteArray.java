/*
 * Save-format tag holding a byte array. It has a no-argument constructor for reflective creation,
 * and read sizes a fresh array from the stored length before filling it.
 */
package de.ixteza.Pokemon.saveformat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Written as the length as an int, then the bytes.
 */
public class TagByteArray extends TagBase {
	private byte[] data;
	
	public TagByteArray() {
	}
	
	public TagByteArray(byte[] data) {
		this.data = data;
	}
	
	public byte[] getData() {
		return this.data;
	}

	@Override
	public void read(DataInput input) throws IOException {
		// A negative stored length throws NegativeArraySizeException; readFully throws
		// EOFException if the input ends before the array is full.
		this.data = new byte[input.readInt()];
		input.readFully(this.data);
	}

	@Override
	public void write(DataOutput output) throws IOException {
		output.writeInt(this.data.length);
		output.write(this.data);
	}

}
