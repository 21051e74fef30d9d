/*
 * Writes text to a file through a buffered writer. The constructor opens the file, write appends
 * strings, and close flushes and releases it, so text written without a later close may never
 * reach the file.
 */
package com.zallatia.unimag.util;

import com.zallatia.unimag.autoconfig.InvalidParameterException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class TextFileSaver {

	public static final String LOG_TAG = "TextFileSaver";
	private Writer output;

	public TextFileSaver(String filename) throws InvalidParameterException,
			FileNotFoundException, IOException {
		if (filename == null || filename.length() <= 0) {
			// A null or empty name is rejected before any file is touched.
			throw new InvalidParameterException("Invalid file name: " + filename);
		}
		try {
			File textFile = new File(filename);
			// FileWriter replaces any existing file with the same name.
			output = new BufferedWriter(new FileWriter(textFile));
		} catch (FileNotFoundException fnfe) {
			Log.w(LOG_TAG, "TextFileSaver: " + fnfe.getMessage());
			throw fnfe;
		} catch (IOException ioe) {
			Log.w(LOG_TAG, "TextFileSaver: " + ioe.getMessage());
			throw ioe;
		}
	}

	public void close() throws IOException {
		if (output != null) {
			output.close();
		}
	}

	public void write(String content) throws IOException {
		// A null string is skipped without error.
		if (output != null && content != null) {
			output.write(content);
		}
	}
}
