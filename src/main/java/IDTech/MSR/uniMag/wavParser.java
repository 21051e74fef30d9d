package IDTech.MSR.uniMag;

import android.util.Log;

import com.zallatia.unimag.autoconfig.ConfigMinorAdjustmentException;
import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.autoconfig.InvalidDataException;
import com.zallatia.unimag.autoconfig.InvalidParameterException;
import com.zallatia.unimag.parser.DataDecoder;
import com.zallatia.unimag.parser.DataFinder;
import com.zallatia.unimag.parser.PreambleParser;
import com.zallatia.unimag.util.DataUtil;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Turns the recorded samples, chunk by chunk, into the reader's frames with the SDK's decoders:
 * PreambleParser finds the 0x5...0x5 0x6 0x6 preamble, DataFinder collects the samples up to the
 * silence after the frame, and DataDecoder reads its bits. Each frame goes to the reader helper,
 * which hands it to DataManage.
 */
public class wavParser {
	private static final String TAG = "wavParser";

	private final ConfigParameter configParameter = new ConfigParameter("", "");
	private PreambleParser preambleParser = new PreambleParser(configParameter);
	private final DataFinder dataFinder = new DataFinder(configParameter);
	/** The samples of the frame being collected; null while looking for a preamble. */
	private Queue<short[]> frame = null;
	/** The previous chunk, kept so that a preamble split between two chunks is still found. */
	private short[] previousChunk = null;
	private uniMagReaderHelper mReaderHelper = null;

	public wavParser() {
	}

	public void setMsgReceiver(uniMagReaderHelper readerHelper) {
		mReaderHelper = readerHelper;
	}

	public uniMagReaderHelper returnReaderHelper() {
		return mReaderHelper;
	}

	public void setFrequenceAudio(int frequency) { configParameter.setInputFrequency(frequency); }
	public void setSampleRate(int sampleRate) { configParameter.setInputFrequency(sampleRate); }
	public void setBaudRate(int baudRate) { configParameter.setBaudRate(baudRate); }
	/** The polarity of the recorded wave: 1 as sent, 0 inverted. The preamble sets it again. */
	public void setParserSwitch(int waveDirection) { configParameter.setInputWaveDirection((short) waveDirection); }
	public void set_High(short value) { configParameter.setStartHighThreshold(value); }
	public void set_Low(short value) { configParameter.setStartLowThreshold(value); }
	public void set__High(short value) { configParameter.setEndHighThreshold(value); }
	public void set__Low(short value) { configParameter.setEndLowThreshold(value); }
	public void sethighThreshold(short value) { configParameter.setDataHighThreshold(value); }
	public void setlowThreshold(short value) { configParameter.setDataLowThreshold(value); }
	public void setdevice_Apm_Base(double amplitude) { configParameter.setAmplitudeBase((int) amplitude); }
	public void setMin(short samples) { configParameter.setMinSampleCount(samples); }
	public void setMax(short samples) { configParameter.setMaxSampleCount(samples); }
	public void setPreAmbleFactor(short factor) { configParameter.setPreambleFactor(factor); }

	/**
	 * Takes the next len samples. Returns the frame they complete, or null while none is complete.
	 */
	public synchronized byte[] wavDataParser(short[] data, int len) {
		short[] chunk = new short[len];
		System.arraycopy(data, 0, chunk, 0, len);
		if (frame == null) {
			short[] joined = chunk;
			if (previousChunk != null) {
				joined = new short[previousChunk.length + len];
				System.arraycopy(previousChunk, 0, joined, 0, previousChunk.length);
				System.arraycopy(chunk, 0, joined, previousChunk.length, len);
			}
			previousChunk = chunk;
			int preambleEnd = preambleParser.findPreamble(joined);
			if (preambleEnd <= 0)
				return null;
			previousChunk = null;
			frame = new LinkedList<short[]>();
			if (dataFinder.extractWaveformData(joined, preambleEnd, frame))
				return null;
		} else if (dataFinder.extractWaveformData(chunk, 0, frame)) {
			return null;
		}
		short[] waveform = DataUtil.convertShortArrayQueueToFlatArray(frame);
		frame = null;
		preambleParser = new PreambleParser(configParameter);
		WaveformAnalyze.setWaveformData(waveform);
		byte[] bytes = null;
		try {
			bytes = new DataDecoder(configParameter).parseData(waveform, 0);
		} catch (ConfigMinorAdjustmentException e) {
			Log.d(TAG, e.getMessage());
		} catch (InvalidDataException e) {
			Log.d(TAG, e.getMessage());
		} catch (InvalidParameterException e) {
			Log.d(TAG, e.getMessage());
		}
		if (bytes == null || bytes.length == 0)
			return null;
		deliver(bytes);
		return bytes;
	}

	/** Hands a decoded frame on to the receiver. */
	protected void deliver(byte[] bytes) {
		if (mReaderHelper != null)
			mReaderHelper.ProcessCommandReturn(bytes);
	}
}
