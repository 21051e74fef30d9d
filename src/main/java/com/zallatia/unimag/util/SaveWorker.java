/*
 * Writes captured audio byte arrays to files on a background thread. Callers of addByteArray store
 * the capture parameters and enqueue an array, and run drains the queue. Each array is appended to
 * a WAV file when waveform saving is on, and to a CSV of two-byte samples when sample saving is
 * on. Both files are opened on the first array that needs them and closed in run's finally block,
 * which is where the WAV header gets its final values. run stops once the queue is empty, so
 * arrays should be queued before the thread starts.
 */
package com.zallatia.unimag.util;

import java.io.IOException;
import java.util.AbstractQueue;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SaveWorker extends Thread {

	public static final String LOG_TAG = "SaveWorker";
	private String manufacturer = "Unknown Manufacturer";
	private String model = "Unknown Model";
	private boolean saveWaveformData = false;
	private boolean saveWaveSampleData = false;
	private int waveSampleCounter = 0;
	/**
	 * Hands arrays from the calling thread to run; poll returns null when nothing is waiting.
	 */
	private AbstractQueue<byte[]> byteArrayQueue = new ConcurrentLinkedQueue<byte[]>();

	private int inputFrequency;
	private int audioRecordBufferSize;
	private int readBufferSize;
	private int outputFrequency;
	private int baudRate;

	private WaveFileSaver waveFileSaver;
	private TextFileSaver waveSampleSaver;

	public SaveWorker(String manufacturer, String model) {
		this.manufacturer = manufacturer;
		this.model = model;
		setName("SaveWorker");
	}

	/**
	 * run reads the flag for each array it dequeues, so a change applies from the next array
	 * onward.
	 */
	public void setEnableSaveLog(boolean bSaveLog) {
		saveWaveformData = bSaveLog;
	}


	/**
	 * Every call overwrites the shared parameters, so a file name uses whatever values were set
	 * last before that file was first created.
	 */
	public void addByteArray(byte[] byteArray, int _inputFrequency, int _audioRecordBufferSize, int _readBufferSize, int _outputFrequency, int _BaudRate) {
		inputFrequency= _inputFrequency;
		audioRecordBufferSize= _audioRecordBufferSize;
		 readBufferSize= _readBufferSize;
		 outputFrequency= _outputFrequency;
		 baudRate= _BaudRate;

		byteArrayQueue.add(byteArray);
	}

	public void run() {
		try {
			// The loop ends the first time poll finds the queue empty, and arrays added after that
			// are not written by this thread.
			while (true) {
				byte[] byteArray = byteArrayQueue.poll();
				if (byteArray != null) {
					if (saveWaveformData) {
						// save wave log
						saveWaveFile(byteArray, inputFrequency);
					}

					if (saveWaveSampleData) {
						// save wave sample
						saveWaveSampleFile(byteArray, inputFrequency, audioRecordBufferSize, readBufferSize);
						Log.d(LOG_TAG, "Written " + waveSampleCounter
								+ " samples");
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
			// An exception from either save path ends the loop, but the finally block still closes
			// whichever files were opened.
			Log.e(LOG_TAG, "WaveformParser:waveSampleSaver.run(): "
					+ e.getMessage());
		} finally {
			if (waveFileSaver != null) {
				try {
					waveFileSaver.close();
				} catch (IOException ie) {
					Log.e(LOG_TAG, "WaveformParser:waveFileSaver.close(): "
							+ ie.getMessage());
				}
			}
			if (waveSampleSaver != null) {
				try {
					waveSampleSaver.close();
				} catch (IOException ie) {
					Log.e(LOG_TAG, "WaveformParser:waveSampleSaver.close(): "
							+ ie.getMessage());
				}
			}
		}
	}


	private void saveWaveFile(byte[] byteArray, int inputFrequency) {
		String prefix = "IDT_UniMag_Log_";
		String additionalName = "";
		// The saver is created only once; if construction fails, the error is logged and the next
		// array tries again.
		if (waveFileSaver == null) {
			String path = "/sdcard/";
			// For example, input 44100, buffers 4096 and 2048, output 2400 and baud 9600 give a
			// name ending in _44100-4096-2048_2400_9600.wav.
			String filename = "Wave_" + DataUtil.removeSpace(manufacturer)
					+ "-" + DataUtil.removeSpace(model) + "_"
					+ FileUtil.getDateFilename(new Date()) + "_" + inputFrequency+"-"+ audioRecordBufferSize+ "-"+ readBufferSize+ "_"+ outputFrequency+ "_"+ baudRate+".wav";
			try {
				waveFileSaver = new WaveFileSaver(path + prefix + additionalName
						+ filename, inputFrequency);
			} catch (Exception e) {
				Log.e(LOG_TAG, "WaveformParser saveWaveFile(create): "
						+ e.getMessage());
			}
		}

		if (waveFileSaver != null) {
			try {
				waveFileSaver.write(byteArray);
			} catch (IOException ie) {
				Log.e(LOG_TAG, "WaveformParser saveWaveFile(save)): "
						+ ie.getMessage());
			}
		}
	}

	private void saveWaveSampleFile(byte[] byteArray, int inputFrequency, int audioRecordBufferSize, int readBufferSize) {
		if (waveSampleSaver == null) {
			String path = "/sdcard/";
			String filename = "AutoWav_" + inputFrequency+"-"+ audioRecordBufferSize+ "-"+ readBufferSize+ "_"+FileUtil.getDateFilename(new Date())+".csv";
			try {
				waveSampleSaver = new TextFileSaver(path + filename);
			} catch (Exception e) {
				Log.e(LOG_TAG, "WaveformParser saveWaveSampleFile(create): "
						+ e.getMessage());
			}
		}

		if (waveSampleSaver != null) {
			// Bytes are read in pairs, and the i++ below plus the loop step advance by two. A
			// 5-byte array therefore yields rows for bytes 0–1 and 2–3 and drops byte 4.
			for (int i = 0; i < byteArray.length; i++) {
				if (i + 1 < byteArray.length) {
					short s = DataUtil.shortFrom2Byte(byteArray[i],
							byteArray[i + 1]);
					try {
						// waveSampleCounter carries over between arrays, so rows are numbered
						// continuously across the file. It advances only after a successful write,
						// so the index of a failed row is reused.
						String row = waveSampleCounter + "," + s + "\n";
						waveSampleSaver.write(row);
						waveSampleCounter++;
					} catch (IOException ie) {
						Log.e(LOG_TAG,
								"WaveformParser saveWaveSampleFile(save): "
										+ ie.getMessage());
					}

					i++;
				}
			}
		}
	}
}
