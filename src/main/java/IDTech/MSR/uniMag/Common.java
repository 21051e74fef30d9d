package IDTech.MSR.uniMag;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Shared helpers of the SDK: hex text, audio rate checks, timing and file paths.
 */
public class Common {

	/**
	 * Two lowercase hex digits per byte, no separator: {0x02, 0x0d} gives "020d".
	 */
	public static String getHexStringFromBytes(byte[] data) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			for (byte b : data) {
				sb.append(String.format("%02x", b & 0xff));
			}
		}
		return sb.toString();
	}

	/**
	 * True when the platform can record mono 16-bit PCM at this rate.
	 */
	public static boolean checkInputFrequencySupported(int frequencyInput) {
		if (frequencyInput <= 0)
			return false;
		return AudioRecord.getMinBufferSize(frequencyInput, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0;
	}

	/**
	 * True when the input rate can be recorded and the output rate played as stereo 8-bit PCM.
	 */
	public static boolean checkFrequencySupported(int frequencyInput, int frequencyOutput) {
		if (!checkInputFrequencySupported(frequencyInput) || frequencyOutput <= 0)
			return false;
		return AudioTrack.getMinBufferSize(frequencyOutput, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT) > 0;
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Milliseconds since beginTime.
	 */
	public static long getTimeLastMs(long beginTime) {
		return System.currentTimeMillis() - beginTime;
	}

	/**
	 * Seconds since beginTime as text, e.g. "1.250".
	 */
	public static String getTimeInfoMs(long beginTime) {
		return String.format(Locale.US, "%.3f", getTimeLastMs(beginTime) / 1000.0);
	}

	public static String getDoubleValue(double value) {
		return String.format(Locale.US, "%.4f", value);
	}

	/**
	 * The application's private files directory.
	 */
	public static String getLocalFilePath(Context ctx) {
		return ctx.getFilesDir().getAbsolutePath();
	}

	/**
	 * The directory for the SDK's log files: the application's external files directory, or its
	 * private files directory when there is no external storage.
	 */
	public static String getMyStorageFilePath(Context ctx) {
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null)
			dir = ctx.getFilesDir();
		return dir.getAbsolutePath();
	}

	public static String getSDRootFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isFileExist(String strFilePathName) {
		return strFilePathName != null && new File(strFilePathName).isFile();
	}
}
