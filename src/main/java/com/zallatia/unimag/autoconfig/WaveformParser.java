package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.parser.DataDecoder;
import com.zallatia.unimag.parser.DataFinder;
import com.zallatia.unimag.parser.PreambleParser;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.DataUtil;
import com.zallatia.unimag.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Judges one auto-config try: the record thread adds what it recorded, and parseData tells whether
 * the reader's answer in it decodes with the settings under test.
 */
public class WaveformParser {
	public static final String LOG_TAG = "AutoConfig";

	private final String manufacturer;
	private final String model;
	private final ConfigHelper configHelper;
	/**
	 * Concurrent because the record thread adds buffers while parseData polls them on another
	 * thread.
	 */
	private final Queue<byte[]> recorded = new ConcurrentLinkedQueue<byte[]>();
	private boolean saveLog = false;

	public WaveformParser(String manufacturer, String model, ConfigHelper configHelper) throws InvalidParameterException {
		if (configHelper == null)
			throw new InvalidParameterException("Config helper can not be null.");
		this.manufacturer = manufacturer;
		this.model = model;
		this.configHelper = configHelper;
	}

	public void setEnableSaveLog(boolean enableSaveLog) {
		saveLog = enableSaveLog;
	}

	public void addByteArray(byte[] byteArray, int inputFrequency, int audioRecordBufferSize, int readBufferSize) {
		if (byteArray != null)
			recorded.add(byteArray);
	}

	/**
	 * Consumes what was recorded. True when a preamble was found and the data after it decoded to
	 * at least one byte.
	 *
	 * @throws ConfigRetryException when nothing was recorded at all
	 * @throws ConfigMinorAdjustmentException when the data after the preamble breaks the bit rules
	 */
	public boolean parseData() throws InvalidParameterException, ConfigMinorAdjustmentException, ConfigRetryException {
		ConfigParameter configParameter = configHelper.getCurrentConfigParameter();
		if (recorded.isEmpty())
			throw new ConfigRetryException("Nothing was recorded for " + manufacturer + " " + model);
		PreambleParser finder = new PreambleParser(configParameter);
		DataFinder dataFinder = new DataFinder(configParameter);
		byte[] byteArray;
		while ((byteArray = recorded.poll()) != null) {
			short[] samples = DataUtil.covertByteArrayToShortArray(byteArray);
			int position = finder.findPreamble(samples);
			// A buffer where the preamble finder reports no position above 0 is dropped, and the
			// next buffer is tried.
			if (position <= 0)
				continue;
			Queue<short[]> frame = new LinkedList<short[]>();
			// The frame runs on into the following buffers, from their first sample, while
			// extractWaveformData returns true and more was recorded.
			while (dataFinder.extractWaveformData(samples, position, frame) && (byteArray = recorded.poll()) != null) {
				samples = DataUtil.covertByteArrayToShortArray(byteArray);
				position = 0;
			}
			byte[] bytes = null;
			// A decode failure is only logged; bytes stays null and the try returns false.
			try {
				bytes = new DataDecoder(configParameter).parseData(DataUtil.convertShortArrayQueueToFlatArray(frame), 0);
			} catch (InvalidDataException e) {
				Log.d(LOG_TAG, e.getMessage());
			}
			// Only the first buffer with a preamble is judged. The rest of the queue is discarded
			// so the next try starts empty.
			recorded.clear();
			if (bytes != null && bytes.length > 0) {
				if (saveLog)
					CommUtil.WriteLogIntoFile("WaveformParser decoded [" + DataUtil.convertByteArrayToHexString(bytes) + "]");
				return true;
			}
			return false;
		}
		return false;
	}
}
