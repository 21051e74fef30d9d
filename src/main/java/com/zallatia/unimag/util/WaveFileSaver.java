/*
 * Writes a WAV file. The constructor writes a header through FileUtil, and the write methods
 * append raw bytes and count them. close passes that count and the frequency to
 * FileUtil.adjustWaveHeader before closing, so the header reflects the data only after close runs.
 */
package com.zallatia.unimag.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WaveFileSaver {
	public static final String LOG_TAG = "WaveSaver";
	private RandomAccessFile fisWriter;
	/**
	 * Counts payload bytes only; arrays of 4096 and 2048 bytes leave it at 6144.
	 */
	private int waveDataSize = 0;
	private int frequency = 0;

	public WaveFileSaver(String filename, int frequency) throws Exception {
		if (filename == null || filename.length() <= 0)
			throw new Exception("Invalid file name: " + filename);

		if (frequency <= 0)
			throw new Exception("Invalid frequency: " + frequency);

		this.frequency = frequency;

		try {
			fisWriter = new RandomAccessFile(filename, "rw");
			FileUtil.writeWaveHeader(fisWriter);
		} catch (FileNotFoundException fnfe) {
			// Only FileNotFoundException is logged here; any other exception from opening the file
			// or writing the header propagates without a log entry.
			Log.w(LOG_TAG, fnfe.getMessage());
			throw fnfe;
		}
	}

	public void close() throws IOException {
		if (fisWriter != null) {
			FileUtil.adjustWaveHeader(fisWriter, waveDataSize, frequency);
			fisWriter.close();
		}
	}

	public void write(byte[] bytes) throws IOException {
		// Null or empty arrays leave both the file and the count unchanged.
		if (fisWriter != null && bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				fisWriter.write(bytes[i]);
			}
			waveDataSize += bytes.length;
		}
	}

	public void write(byte b) throws IOException {
		if (fisWriter != null) {
			fisWriter.write(b);
			waveDataSize++;
		}
	}
}
