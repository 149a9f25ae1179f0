/*
 * Loads and saves a root TagCompound as a gzip-compressed stream or file. Reading returns null for
 * a missing file, and writing deletes any existing file before writing a new one.
 */
package de.ixteza.Pokemon.saveformat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TagManager {
	
	public static TagCompound readCompressed(InputStream in) throws IOException {
		// Closing dataInput in finally also closes the caller's stream through the wrapper chain.
		DataInputStream dataInput = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
		TagCompound rootTag = new TagCompound();
		try {
			rootTag.read(dataInput);
		} finally {
			dataInput.close();
		}
		
		return rootTag;
	}
	
	public static void writeCompressed(OutputStream out, TagCompound rootTag) throws IOException {
		// Closing in finally finishes the gzip trailer; without that close the written data is
		// incomplete.
		DataOutputStream dataOutput = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
		try {
			rootTag.write(dataOutput);
			dataOutput.flush();
		} finally {
			dataOutput.close();
		}
	}
	
	public static TagCompound readFromFile(File file) throws Exception {
		// Null separates a missing file from an empty compound.
		if (!file.exists()) return null;
		try (FileInputStream in = new FileInputStream(file)) {
			return TagManager.readCompressed(in);
		}
	}
	
	public static void writeToFile(TagCompound rootTag, File file) throws Exception {
		if (file.exists()) file.delete();
		FileOutputStream out = new FileOutputStream(file);
		TagManager.writeCompressed(out, rootTag);
		out.flush();
		out.close();
	}

}
