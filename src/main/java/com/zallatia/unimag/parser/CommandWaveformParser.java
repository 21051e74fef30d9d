/*
 * Buffers recorded PCM chunks and decodes one response from them. addByteArray, called from the
 * recording side, appends each chunk to a concurrent queue. When saving is on and an SD card was
 * present at construction, it also feeds a SaveWorker. parseData or parseDataSDK runs on the
 * caller's thread, pulling chunks through waitForNextByteArray, turning them into short samples
 * and decoding until bytes come out. A success, like stop, clears okToRun, the shared
 * still-playing flag and the queue; okToRun is never set back to true here, so an instance parses
 * at most one response.
 */
package com.zallatia.unimag.parser;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.wavParser;

import android.os.Build;

import com.zallatia.unimag.autoconfig.ConfigMinorAdjustmentException;
import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.autoconfig.InvalidDataException;
import com.zallatia.unimag.autoconfig.InvalidParameterException;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.DataUtil;
import com.zallatia.unimag.util.FileUtil;
import com.zallatia.unimag.util.Log;
import com.zallatia.unimag.util.SaveWorker;

import java.lang.reflect.Field;
import java.util.AbstractQueue;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandWaveformParser {
	public static final String LOG_TAG = "Command";
	private static String manufacturer = "Unknown Manufacturer";
	private static String model = "Unknown Model";
	private boolean saveWaveformData = true;
	private boolean saveWaveSampleData = false;
	private SaveWorker saveWorker;
	private StructConfigParameters _myConfigParams = null;
	private ConfigParameter configParameter;
	/**
	 * Concurrent because chunks are added on the recording thread while a parse method polls on
	 * another.
	 */
	private AbstractQueue<byte[]> byteArrayQueue = new ConcurrentLinkedQueue<byte[]>();
	private boolean hasSDCard = false;
	private boolean saveWorkerStarted = false;
	private boolean okToRun = true;

	static {
		try {
			Field manufacturerField = Build.class.getField("MANUFACTURER");
			manufacturer = (String) manufacturerField.get(new Build());
			
			Field modelField = Build.class.getField("MODEL");
			model = (String) modelField.get(new Build());
			
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public CommandWaveformParser(ConfigParameter configParameter) {
		this.configParameter = configParameter;
		hasSDCard = FileUtil.isSDCardPresent();
	}
	
	public void setEnableSaveLog(boolean saveLog) {
		saveWaveformData = saveLog;
	}
	
	public void setStructConfigParameters(StructConfigParameters params) {
		_myConfigParams = params;
	}

	/**
	 * A null array is dropped. The SaveWorker is created and started on the first saved chunk.
	 * Every later chunk goes to the same worker with the current output frequency and baud rate.
	 */
	public void addByteArray(byte[] byteArray, int frequency, int audioRecordBufferSize, int readBufferSize) {
		if (byteArray != null) {
			byteArrayQueue.add(byteArray);
			if (saveWaveformData || saveWaveSampleData) {
				if (hasSDCard) {
					if (saveWorker == null) {
						saveWorker = new SaveWorker("Command-" + manufacturer, model);
						saveWorker.setEnableSaveLog(saveWaveformData);
					}
					saveWorker.addByteArray(byteArray, frequency, audioRecordBufferSize, readBufferSize,
							configParameter.getOutputFrequency(), configParameter.getBaudRate());
					if (!saveWorkerStarted) {
						saveWorker.start();
						saveWorkerStarted = true;
					}
				}
			}
		}
	}

	/**
	 * Returns the head of the queue at once if there is one, so queued chunks still come out after
	 * recording stops. Otherwise it polls every 250 ms and returns null once the shared flag is
	 * found cleared or okToRun is false; an interrupt is swallowed and polling resumes. A
	 * zero-length array from the first poll is returned as is, but inside the loop empty arrays
	 * are polled past.
	 */
	protected byte[] waitForNextByteArray() {
		byte[] byteArray = byteArrayQueue.poll();
		if (byteArray == null) {
			while (okToRun) {
				if (byteArray == null || byteArray.length <= 0) {
					try {
						Thread.sleep(250);
						if (!AudioControl.isStillPlayingAudio()) {
							break;
						} else {
							byteArray = byteArrayQueue.poll();
						}
					} catch (InterruptedException e) {
					}
				} else {
					break;
				}
			}
		}
		return byteArray;
	}
	
	/**
	 * setStructConfigParameters must have been called first, since every wavParser setting comes
	 * from those parameters. The input frequency serves as both the audio frequency and the sample
	 * rate. Each chunk goes through the same wavParser, and the first non-empty result is
	 * returned. Null means the chunks ran out or the parser was stopped.
	 */
	public byte[] parseDataSDK() throws InvalidParameterException{
		byte[] bytes = null;
		wavParser myWavParser = new wavParser();
		myWavParser.setFrequenceAudio(_myConfigParams.getFrequenceInput());
		myWavParser.setParserSwitch(_myConfigParams.getWaveDirection());
		myWavParser.set__High(_myConfigParams.get__High());
		myWavParser.set__Low(_myConfigParams.get__Low());
		myWavParser.set_High(_myConfigParams.get_High());
		myWavParser.set_Low(_myConfigParams.get_Low());
		myWavParser.sethighThreshold(_myConfigParams.gethighThreshold());
		myWavParser.setlowThreshold(_myConfigParams.getlowThreshold());
		myWavParser.setdevice_Apm_Base(_myConfigParams.getdevice_Apm_Base());
		myWavParser.setMin(_myConfigParams.getMin());
		myWavParser.setMax(_myConfigParams.getMax());
		myWavParser.setSampleRate(_myConfigParams.getFrequenceInput());
		myWavParser.setBaudRate(_myConfigParams.getBaudRate());
		myWavParser.setPreAmbleFactor(_myConfigParams.getPreAmbleFactor());
		while (okToRun) {
			byte[] byteArray = waitForNextByteArray();
			if (byteArray != null) {
				Log.d(LOG_TAG, "Parsing preamble for the array size [" + byteArray.length + "]");
				short[] shortArray = DataUtil.covertByteArrayToShortArray(byteArray);

				bytes = myWavParser.wavDataParser(shortArray, shortArray.length);

				if (bytes != null && bytes.length > 0) {
					Log.d(LOG_TAG, "[" + LOG_TAG + "] Byte Array:\n" + DataUtil.printByte(bytes, 8));
					String backToString = new String(bytes);
					Log.w(LOG_TAG, "[" + LOG_TAG + "] Real Data String:\n"+backToString);
					
					AudioControl.setStillPlayingAudio(false);
					okToRun = false;
					byteArrayQueue.clear();
					return bytes;
				}
			} else {
				break;
			}
		}
		byteArrayQueue.clear();
		return null;
	}

	public byte[] parseData() throws InvalidParameterException {
		PreambleParser finder = new PreambleParser(configParameter);
		while (okToRun) {
			byte[] byteArray = waitForNextByteArray();
			if (byteArray != null) {
				Log.d(LOG_TAG, "Parsing preamble for the array size [" + byteArray.length + "]");
				short[] shortArray = DataUtil.covertByteArrayToShortArray(byteArray);
				int preamblePosition = finder.findPreamble(shortArray);
				// A position of 0 counts as not found; only positive positions start data
				// extraction.
				if (preamblePosition > 0) {
					Log.i(LOG_TAG, "[" + LOG_TAG + "] ===> FOUND PREAMBLE at position  = " + preamblePosition);
					DataFinder dataFinder = new DataFinder(configParameter);
					
					Queue<short[]> decodedBuffer = new LinkedList<short[]>();
					// extractWaveformData gathers samples into decodedBuffer and is called again
					// with the next chunk while it returns true. Running out of chunks ends
					// collection with whatever was gathered.
					while (okToRun && dataFinder.extractWaveformData(shortArray, preamblePosition, decodedBuffer)) {
						byteArray = waitForNextByteArray();
						if (byteArray == null) {
							break;
						}
						Log.i(LOG_TAG, "[" + LOG_TAG + "] ===> READ ANOTHER " + byteArray.length + " bytes");
						shortArray = DataUtil.covertByteArrayToShortArray(byteArray);
						// Always start comparing from position zero after the preamble found
						preamblePosition = 0;
					}
					short[] result = DataUtil.convertShortArrayQueueToFlatArray(decodedBuffer);
					DataDecoder dataDecoder = new DataDecoder(configParameter);
					byte[] bytes = null;
					try {
						// Decoder exceptions are only logged. bytes stays null and the outer loop
						// resumes, searching the following chunks for a new preamble.
						bytes = dataDecoder.parseData(result, 0);
					} catch (ConfigMinorAdjustmentException camx) {
						Log.d(LOG_TAG, camx.getMessage());
					} catch (InvalidDataException idx) {
						Log.d(LOG_TAG, idx.getMessage());
					}
					if (bytes != null && bytes.length > 0) {
						Log.d(LOG_TAG, "[" + LOG_TAG + "] Byte Array:\n" + DataUtil.printByte(bytes, 8));
						String backToString = new String(bytes);
						Log.w(LOG_TAG, "[" + LOG_TAG + "] Real Data String:\n"+backToString);
						
						AudioControl.setStillPlayingAudio(false);
						okToRun = false;
						byteArrayQueue.clear();
						return bytes;
					}
				} else if (finder.isPreambleStartFound()) {
					Log.i(LOG_TAG, "[" + LOG_TAG + "] Found the preamble start. Continue with the next byte array");
				} else {
					Log.i(LOG_TAG, "[" + LOG_TAG + "] PREAMBLE NOT FOUND");
				}
			} else {
				break;
			}
		}
		byteArrayQueue.clear();
		return null;
	}

	/**
	 * Breaks any waiting loop within one 250 ms sleep and drops queued chunks; the instance cannot
	 * parse again afterwards.
	 */
	public void stop() {
		okToRun = false;
		AudioControl.setStillPlayingAudio(false);
		byteArrayQueue.clear();
	}

}
