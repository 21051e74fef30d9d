/*
 * File helpers: a date-based name, the app's files path, a check that external storage is mounted,
 * and writing queued byte buffers as a RIFF WAVE file. writeToFile first writes the fixed
 * WAVE_HEADER, then appends every buffer it removes from the queue. Once the data length is known,
 * adjustWaveHeader seeks back and rewrites the sizes and rate in the header.
 */
package com.zallatia.unimag.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.AbstractQueue;
import java.util.Date;

/**
 * A utility to help file IO.
 *
 */
public class FileUtil {
	public static final String LOG_TAG = "AutoConfig";
	/**
	 * A 44-byte header in the RIFF WAVE layout. The fields at offsets 4, 24, 28 and 40 are
	 * rewritten by adjustWaveHeader after the data is written.
	 */
	public static final byte[] WAVE_HEADER = {
		'R','I','F','F',48,0,0,0,'W','A','V','E','f','m','t',' ', 
		16,0,0,0,1,0,1,0,(byte)128,(byte)187,0,0,0,119,1,0,2,0,16,0,'d','a','t','a',0,0,0,0
	};

	/**
	 * The pattern uses only digits, hyphens and one underscore, which keeps the result usable in a
	 * file name. It follows the default locale and time zone.
	 */
	public static String getDateFilename(Date date){
	    // get file name
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss"); 
	    return formatter.format(date);		
	}
	
	/**
	 * Joins the parent and the name of getFilesDir, which gives the path of the files directory
	 * itself.
	 */
	public static String getApplicationPath(Context ctx){
		File f = ctx.getFilesDir();
		return f.getParent() + File.separator + f.getName();
	}

	// Checks if external storage is available for read and write 
	public static boolean isSDCardPresent(){
		// Only MEDIA_MOUNTED counts, and the comparison ignores case. A read-only mount returns
		// false.
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = true;
		}
		
		return mExternalStorageAvailable;
	}
	
	public static String getSDCardRootPath(){
		// Returns a fixed path rather than asking Environment for the storage directory.
		return "/sdcard";	
	}

	public static void writeToFile(String strFileName, AbstractQueue<byte[]> byteList, int frequency) {
		// Does nothing for a null name or for a null or empty queue. The queue is drained, so the
		// caller's buffers are gone afterwards, and a failure to open the file is logged and ends
		// the call.
		if((strFileName != null) && (byteList != null) && (byteList.size() > 0)){
			RandomAccessFile fisWriter;
			try {
				fisWriter = new RandomAccessFile(strFileName, "rw");
			} catch (FileNotFoundException e1) {
				Log.w(LOG_TAG, e1.getMessage());
				return;
			}

			try {
				int dataBlock = 0;
				writeWaveHeader(fisWriter);

				byte[] b;
				while(byteList.size() > 0){
					b = byteList.remove();
					fisWriter.write(b);
					dataBlock += b.length;
				}
				// dataBlock counts every byte written after the header, so the header is rewritten
				// only after the whole queue is in the file.
				adjustWaveHeader(fisWriter, dataBlock, frequency);
				fisWriter.close();
				
			} catch (IOException e) {
				Log.w(LOG_TAG, e.getMessage());
			}
		}
	}
	
	public static void writeWaveHeader(RandomAccessFile fisWriter) throws IOException{
		fisWriter.write(WAVE_HEADER);
	}
	
	public static void adjustWaveHeader(RandomAccessFile fisWriter, int dataBlock, int frequency) throws IOException{
		fisWriter.seek(4); // +RIFF size
		// The RIFF size leaves out the 8 bytes of the "RIFF" tag and size field, so 1000 data
		// bytes give 44 + 1000 - 8 = 1036. Every field is written little-endian, low byte first.
		int waveLength = WAVE_HEADER.length + dataBlock - 8;
		byte[] byteWaveLength = {
				(byte)(waveLength & 0xFF),(byte)((waveLength >> 8) & 0x0FF),
				(byte)((waveLength >> 16) & 0xFF),(byte)((waveLength >> 24) & 0xFF)
		};

		fisWriter.write(byteWaveLength);
		fisWriter.seek(24); //fmt sample rate
		byteWaveLength[0] = (byte) (frequency & 0xFF) ;
		byteWaveLength[1] = (byte) ((frequency >> 8) & 0xFF);
		byteWaveLength[2] = (byte) ((frequency >> 16) & 0xFF);
		byteWaveLength[3] = (byte) ((frequency >> 24) & 0xFF);

		fisWriter.write(byteWaveLength);
		// Twice the frequency goes at offset 28, the byte-rate field in the RIFF WAVE layout, so
		// 8000 becomes 16000.
		int frqA_2 = frequency * 2;
		fisWriter.seek(28); //fmt frq * 2
		byteWaveLength[0] = (byte) (frqA_2 & 0xFF) ;
		byteWaveLength[1] = (byte) ((frqA_2 >> 8) & 0xFF);
		byteWaveLength[2] = (byte) ((frqA_2 >> 16) & 0xFF);
		byteWaveLength[3] = (byte) ((frqA_2 >> 24) & 0xFF);

		fisWriter.write(byteWaveLength);
		fisWriter.seek(40); //data block size
		byteWaveLength[0] = (byte) (dataBlock  & 0xFF);
		byteWaveLength[1] = (byte) ((dataBlock >> 8) & 0xFF);
		byteWaveLength[2] = (byte) ((dataBlock >> 16) & 0xFF);
		byteWaveLength[3] = (byte) ((dataBlock >> 24) & 0xFF);

		fisWriter.write(byteWaveLength);
	}
}
