/*
 * Appends text lines to one log file, named when the helper is built from the given directory and
 * the current day of month, hour, minute and second. The constructor calls initialize to fix
 * mLogFilename. Each write reopens that file, seeks to its end, writes one CRLF-terminated line
 * and closes it. I/O failures go to android.util.Log and are not rethrown.
 */
package IDTech.MSR.uniMag;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class UniMagLogFileHelper {

	private static final String TAG = "IDT";

	private String mLogFilename         = null;
	private String mSaveLogFilePath     = null;
	
	UniMagLogFileHelper(String logFilePath) {
		
		mSaveLogFilePath  = logFilePath;
		
		initialize();
	}
	
	/**
	 * Initialize Log with ready.
	 */
	public void initialize() {
		int mDay = 0;
		int mHour = 0;
		int mMinute = 0;
		int second = 0;

		Calendar c = Calendar.getInstance();
		mDay    = c.get(Calendar.DAY_OF_MONTH);
		mHour   = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		second  = c.get(Calendar.SECOND);
		
		// Day 5 at 14:03:09 gives IDT_UniMag_Log_Txt_5_14_3_9.txt, with no zero padding. Helpers
		// created in the same second share one file.
		mLogFilename = mSaveLogFilePath
				+ File.separator
				+ String.format("IDT_UniMag_Log_Txt_%d_%d_%d_%d.txt", mDay, mHour, mMinute, second);
	}

	/**
	 * Write log without data time stamp.
	 */
	public void WriteCleanLog(String data) {
		WriteLogLine(data, false);
	}

	/**
	 * Write log with data time stamp.
	 */
	public void WriteLog(String data) {
    	WriteLogLine(data, true);
	}

	/**
	 * 
	 * Write Log line according to boolean value withDataTime.
	 * 
	 * @param data
	 * @param withDataTime
	 */
	public void WriteLogLine(String data, boolean withDataTime) {
		int mDay = 0;
		int mHour = 0;
		int mMinute = 0;
		int second = 0;

		Calendar c = Calendar.getInstance();
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
		
		String _prefix = null;
		
		if(withDataTime) { 
			// At that same time the prefix is T_5_14_3_9: with the data following it directly.
			_prefix = String.format("T_%d_%d_%d_%d:", mDay, mHour, mMinute, second);
		}

		RandomAccessFile aFile = null;
		try {
			aFile = new RandomAccessFile(mLogFilename, "rw");
			try {
				// Seeking to the current length makes "rw" mode append rather than overwrite from
				// the start.
				aFile.seek(aFile.length());
				if(withDataTime) {
					aFile.writeBytes( _prefix + data + "\r\n" );
				} else{
					aFile.writeBytes( data + "\r\n" );
				}

			} catch (IOException e) {
				Log.e(TAG, "Problem writing to log file.", e);
			}
		} catch (FileNotFoundException e) {
    		Log.e(TAG, "Problem opening log file.", e);
		} finally {
			// aFile stays null when opening fails, so there is nothing to close.
			if( aFile != null ) {
				try {
					aFile.close();
				} catch (IOException e) {
		    		Log.e(TAG, "Problem closing log file.", e);
				}
			}
		}
	}
}
