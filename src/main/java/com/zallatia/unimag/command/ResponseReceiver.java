/*
 * Records mono 16-bit PCM from the microphone and hands each chunk to a CommandWaveformParser.
 * initialize must run first: it builds the AudioRecord and a pool of read buffers from the
 * ConfigParameter rates and sizes. run then reads until stopReceiver clears okToRun, the shared
 * still-playing flag is cleared, or the read limit is passed. At the end it stops and releases the
 * recorder, so each initialize serves a single run.
 */
package com.zallatia.unimag.command;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.autoconfig.InvalidParameterException;
import com.zallatia.unimag.parser.CommandWaveformParser;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.ByteArrayPool;
import com.zallatia.unimag.util.Log;

public class ResponseReceiver extends CommandWorker {
	public static final String LOG_TAG = "Command";

	public static final int PCM_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	public static final int RECORD_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	int NUMBER_OF_READ = 80;
	private int inputFrequency;
	private int audioRecordBufferSize;
	private CommandWaveformParser waveformParser;
	private ConfigParameter configParameter;
	int readBufferSize;
	private AudioRecord audioRecord = null;
	ByteArrayPool byteArrayPool;
	
	public ResponseReceiver(ConfigParameter pConfigParameter, CommandWaveformParser waveformParser) {
		this.configParameter = pConfigParameter;
		this.waveformParser = waveformParser;
	}

	public void initialize() throws Exception {
		this.inputFrequency = configParameter.getInputFrequency();
		// The requested buffer is four times the configured size. getMinBufferSize below is used
		// only to reject a device that reports zero or a negative error code.
		audioRecordBufferSize = configParameter.getAudioRecordBufferSize() * 4;
		try {
			int minBufferSize = AudioRecord.getMinBufferSize(this.inputFrequency, RECORD_CHANNEL, PCM_ENCODING);
			if (minBufferSize > 0) {
				int retryTimes = 10;
				// Makes up to 10 attempts. A failed one releases the recorder and sleeps i*300 ms,
				// from 0 up to 2700 ms, about 13.5 s across all ten. The tenth failure throws
				// InvalidParameterException.
				for (int i = 0; i < retryTimes; i++) {
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.inputFrequency, RECORD_CHANNEL,
							PCM_ENCODING, audioRecordBufferSize);
					int audioRecordState = audioRecord.getState();
					if (audioRecordState == AudioRecord.STATE_INITIALIZED) {
						break;
					} else {
						audioRecord.release();
						Thread.sleep(i*300);
						audioRecord = null;
					}
					if(i>=retryTimes-1){
						throw new InvalidParameterException("Audio Record was not created properly");	
					}
				}
			} else {
				throw new InvalidParameterException("Audio device has an invalid minimum buffer size : " + minBufferSize);
			}
		} catch (IllegalArgumentException iae) {
			Log.i(LOG_TAG, "Record Thread: " + iae.getMessage());
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			throw iae;
		} catch (Exception e) {
			Log.i(LOG_TAG, "Record Thread: " + e.getMessage());
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			throw e;
		}
		readBufferSize = configParameter.getReadBufferSize();
		// The pool holds NUMBER_OF_READ/10 buffers (8 by default) of one read size each; the parser
		// receives copies, so one pooled array can be reused for a later read.
		byteArrayPool = new ByteArrayPool(NUMBER_OF_READ/10, readBufferSize);
	}

	public void stopReceiver() {
		okToRun = false;
		AudioControl.setStillPlayingAudio(false);
	}

	@Override
	public void run() {
		if (audioRecord != null) {
			int read = 0;
			AudioControl.setStillPlayingAudio(true);
			Log.v(LOG_TAG, "ResponseReceiver starts to record");
			audioRecord.startRecording();
			Log.d(LOG_TAG, "ResponseReceiver starts to read");
			int totalByteRead = 0;
			try {
				// The loop also ends when another thread clears the shared flag, such as the
				// parser after a successful decode.
				while (okToRun && AudioControl.isStillPlayingAudio()) {
					read++;
					// On the 81st pass the flag is cleared, but that read still completes and is
					// forwarded before the loop test stops it, so at most 81 reads occur.
					if (read > NUMBER_OF_READ) {
						AudioControl.setStillPlayingAudio(false);
					}
					byte[] audioRecordBuffer = byteArrayPool.get();
					int dataReadSize = audioRecord.read(audioRecordBuffer, 0, readBufferSize);
					totalByteRead += dataReadSize;
					Log.v(LOG_TAG,"Read " + dataReadSize + "/" + readBufferSize + "(" + totalByteRead + ") bytes");
					
					if (dataReadSize > 0) {
						if(dataReadSize==readBufferSize){
							waveformParser.addByteArray(audioRecordBuffer.clone(), inputFrequency, audioRecordBufferSize, readBufferSize);
						} else {
							// copy only the bytes actually read
							byte[] byteRead = new byte[dataReadSize];
							System.arraycopy(audioRecordBuffer, 0, byteRead, 0, dataReadSize);
							waveformParser.addByteArray(byteRead, inputFrequency, audioRecordBufferSize, readBufferSize);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(LOG_TAG, "READING EXCEPTION: " + e.toString());
			}

			// The recorder is stopped only if it is initialized, but it is always released.
			// audioRecord is nulled so a second run without initialize does nothing.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
				audioRecord.stop();
			audioRecord.release();
			audioRecord = null;

			Log.d(LOG_TAG, "******ResponseReceiver completed!");
		}

	}
}
