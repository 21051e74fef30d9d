/*
 * Captures mono 16-bit microphone audio and passes it in chunks to a WaveformParser while a
 * PlayThread plays. initializeAudioRecord must be called first. It chooses the record and read
 * buffer sizes, from a ConfigHelper or from a ConfigParameter (filling in sizes left at zero), and
 * creates the AudioRecord. run then starts recording, notifies recordMutex and waits on playMutex.
 * It reads until AudioControl reports playback over, the recorder stops, or 262144 bytes are read,
 * then notifies all recordMutex waiters.
 */
package com.zallatia.unimag.autoconfig;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.Log;

public class RecordThread implements Runnable{

	public static final int PCM_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	public static final int RECORD_CHANNEL=AudioFormat.CHANNEL_IN_MONO;
	public static final String LOG_TAG="AutoConfig";
	private int inputFrequency , audioRecordBufferSize, readBufferSize;
	private Object recordMutex=null;
	private Object playMutex=null;
	private ConfigHelper configHelper = null;
	private ConfigParameter configParameter=null;
	private AudioRecord audioRecord=null;
	private WaveformParser waveformParser;

	/**
	 * With a helper, configParameter stays null, so getConfigParameter returns null.
	 */
	RecordThread (WaveformParser wfParser, Object main, Object play, ConfigHelper helper) {
		waveformParser= wfParser;
		recordMutex = main;
		playMutex = play;
		configHelper = helper;
	}

	RecordThread (WaveformParser wfParser, Object main, Object play, ConfigParameter param) {
		waveformParser= wfParser;
		recordMutex = main;
		playMutex = play;
		configHelper = null;
		configParameter = param;
	}
	public ConfigParameter getConfigParameter () {
		return configParameter ;
	}
	/**
	 * A frequency of 0 skips creating the recorder but still sets readBufferSize. In parameter
	 * mode with no stored read size, that size becomes 0 * 4 = 0.
	 */
	public void initializeAudioRecord(int candidiateFrequency) throws ConfigMinorAdjustmentException {
		int theMinBufferSize=0;
		if ( candidiateFrequency != 0 ) {
			try {
				int minBufferSize=AudioRecord.getMinBufferSize(candidiateFrequency, RECORD_CHANNEL, PCM_ENCODING);
				// getMinBufferSize returns a negative error code when the rate or format is
				// unsupported.
				if ( minBufferSize <= 0 ) {
					//advance the helper's audio buffer size before giving up on this attempt
					if ( configHelper != null ) 
						configHelper.getNextAudioBufferSize(4096);
					throw new ConfigMinorAdjustmentException("Audio device has an invalid minimum buffer size : " + minBufferSize);
				}
				
				theMinBufferSize = minBufferSize;
				if ( configHelper != null )
					audioRecordBufferSize = configHelper.getNextAudioBufferSize(minBufferSize);
				else {
					// In parameter mode an unset size becomes sixteen times the minimum, for
					// example 4096 * 16 = 65536, and is stored so later runs reuse it.
					audioRecordBufferSize = configParameter.getAudioRecordBufferSize();
					if ( audioRecordBufferSize <= 0 ) {
						theMinBufferSize=AudioRecord.getMinBufferSize(candidiateFrequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, PCM_ENCODING);
						audioRecordBufferSize= theMinBufferSize * 16;
						configParameter.setAudioRecordBufferSize(audioRecordBufferSize);
					}
				}
				Log.i(LOG_TAG,"Trying with Input Frequency = ["+candidiateFrequency+"]");
				Log.i(LOG_TAG,"Trying with Minimun Buffer  = ["+minBufferSize+"]");
				Log.d(LOG_TAG,"Trying with Buffer  = ["+audioRecordBufferSize+"]");

				audioRecord= new AudioRecord(MediaRecorder.AudioSource.MIC, candidiateFrequency, AudioFormat.CHANNEL_IN_MONO, PCM_ENCODING,audioRecordBufferSize);
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					audioRecord.release();
					audioRecord= null;
					throw new ConfigMinorAdjustmentException("Audio Record was not created properly");
				} 
				// The rate is recorded only after the recorder initializes, and run() records only
				// when this value is positive.
				inputFrequency = candidiateFrequency;


				Log.d(LOG_TAG,"Record Thread: Input Frequency = ["+inputFrequency+"]");
				Log.d(LOG_TAG,"Record Thread: Minimum Buffer  = ["+minBufferSize+"]");
				Log.i(LOG_TAG,"Record Thread: Audio Record Buffer  = ["+audioRecordBufferSize+"]");
			} catch (IllegalArgumentException iae) {
				Log.i(LOG_TAG,"Record Thread: "+iae.getMessage());
				if (audioRecord != null ) {
					audioRecord.release();
					audioRecord = null;
				}
				if ( configHelper != null ) 
					configHelper.getNextReadBufferSize();
				throw new ConfigMinorAdjustmentException (iae.getMessage());
			} catch (Exception e) {
				Log.i(LOG_TAG,"Record Thread: "+e.getMessage());
				if (audioRecord != null ) {
					audioRecord.release();
					audioRecord = null;
				}
				if ( configHelper != null ) 
					configHelper.getNextReadBufferSize();
				throw new ConfigMinorAdjustmentException (e.getMessage());
			}
		}
		// In parameter mode an unset read size becomes four times the minimum buffer, for example
		// 4096 * 4 = 16384, and is stored back.
		if ( configHelper != null )
			readBufferSize = configHelper.getNextReadBufferSize();
		else {
			readBufferSize = configParameter.getReadBufferSize();
			if ( readBufferSize <= 0 ) {
				readBufferSize= theMinBufferSize * 4;
				configParameter.setReadBufferSize(readBufferSize);
			}
		}
		Log.i(LOG_TAG,"Record Thread: Read Record Buffer  = ["+readBufferSize+"]");					
	}

	public void run () {
		// Returns without notifying anyone, so no thread should be waiting on a null mutex.
		if (recordMutex == null) {
			Log.w(LOG_TAG,"Record Thread: record mutex is null");
			return;
		}
		if ( audioRecord != null && inputFrequency > 0 ) {
			Log.v(LOG_TAG, "RecordThread starts to record");
			audioRecord.startRecording();
			
			// Tell the main thread recording has started, then wait for the player
			synchronized(recordMutex) {
				Log.v(LOG_TAG, "RecordThread is ready. Notifying the main thread...");
				recordMutex.notify();
			}
			synchronized(playMutex) {
				try {
					Log.v(LOG_TAG, "RecordThread waits for the PlayThread...");
					playMutex.wait();
				} catch (InterruptedException e) {
					Log.v(LOG_TAG, "RecordThread is interrupted");
				}
			}
			
			Log.d(LOG_TAG, "RecordThread starts to read");
			byte[] audioRecordBuffer = new byte[readBufferSize];
			try {
				int totalByteRead = 0;
				while (AudioControl.isStillPlayingAudio() && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					int dataReadSize = audioRecord.read(audioRecordBuffer, 0, readBufferSize);
					totalByteRead += dataReadSize;
					
					Log.v(LOG_TAG, "Read " + dataReadSize+"/"+readBufferSize + "(" + totalByteRead + ") bytes");
				
					// The cap is 256 KiB. At 16000 Hz mono 16-bit, which is 32000 bytes per
					// second, that is about 8.2 seconds. Notifying playMutex releases PlayThread's
					// wait so it stops playing.
					if (totalByteRead > 262144) {
						//exceed the limit
						synchronized(playMutex) {
							playMutex.notifyAll();
						}
						break;
					}
					if (dataReadSize > 0) {
						// audioRecordBuffer is reused by the next read, so each chunk is copied
						// before it goes to the parser. Negative error counts are never passed on.
						byte[] byteRead = new byte[dataReadSize];
						System.arraycopy(audioRecordBuffer, 0, byteRead, 0, dataReadSize);
						waveformParser.addByteArray(byteRead, inputFrequency, audioRecordBufferSize, readBufferSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(LOG_TAG, e.toString());
			}
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
			audioRecord.release();
			audioRecord=null;
		}
		// Runs whether or not recording happened, so a thread waiting on recordMutex is released
		// either way.
		synchronized(recordMutex) {
			recordMutex.notifyAll();
		}
		Log.d(LOG_TAG,"******RecordThread completed!");
	}
}
