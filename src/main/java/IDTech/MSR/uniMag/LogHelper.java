/*
 * Routes log calls by two flags that can be changed after construction. debug, info, warning and
 * error go to logcat only when verbose logging is on. WriteLog and WriteCleanLog go to a file
 * logger rooted at the app's storage path only when file logging is on.
 */
package IDTech.MSR.uniMag;

import android.content.Context;
import android.util.Log;

public final class LogHelper {
private UniMagLogFileHelper mFileLogger;
private boolean mLogToFileEnabled;
private boolean mVerbose;
	public LogHelper(boolean verboseLogging, boolean logToFile, Context ctx){
		mLogToFileEnabled = logToFile;
		mVerbose = verboseLogging; 
		// Created even when file logging is off, so setEnableSaveLog can turn it on later without
		// rebuilding.
		mFileLogger = new UniMagLogFileHelper(Common.getMyStorageFilePath(ctx));
	}

	public final void debug (String tag, String message){
		if (mVerbose)
			Log.d(tag, message);
	}
	
	public final void info(String tag, String message){
		if (mVerbose)
			Log.i(tag, message);
	}

	public final void warning(String tag, String message){
		if (mVerbose)
			Log.w(tag, message);
	}
	
	public final void error(String tag, String message, Throwable th){
		if (mVerbose)
			Log.e(tag, message, th);
	}
	
	public final void WriteLog (String message){
		if (mLogToFileEnabled)
			mFileLogger.WriteLog(message);
	}
	
	public final void WriteCleanLog (String message){
		if (mLogToFileEnabled)
			mFileLogger.WriteCleanLog(message);
	}

	public void setEnableSaveLog(boolean saveLog) {
		mLogToFileEnabled = saveLog;
	}
	
	public void setVerboseLogging(boolean verboseLogging) {
		mVerbose = verboseLogging;
	}
}
