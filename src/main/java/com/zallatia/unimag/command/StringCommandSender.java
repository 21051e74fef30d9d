/*
 * Plays one command as a static stereo 8-bit audio waveform and syncs with other threads through
 * an optional shared mutex. initialze must run first to build the wave data and the AudioTrack;
 * run then plays it, waits, and releases the track. Waiters on the mutex are notified both when
 * the track fails to initialize and when the data is written and playback is about to begin.
 */
package com.zallatia.unimag.command;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zallatia.unimag.autoconfig.ConfigRetryException;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

public class StringCommandSender extends CommandWorker {
	static final String LOG_TAG = "Command";

	private String command;
	private Object mutex = null;
	private int outputFrequency = 0;
	private int outputWaveDirection = 0;
	private int sleepTime = 0;
	byte[] commandByteArray = null;
	boolean playInfiniteLoop = false;

	AudioTrack audioTrack = null;

	public StringCommandSender(String pCommand, int pOutputFrequency, int pOutputWaveDirection, int pSleepTime, Object pMutex) {
		this.command = pCommand;
		this.outputFrequency = pOutputFrequency;
		this.outputWaveDirection = pOutputWaveDirection;
		this.sleepTime = pSleepTime;
		this.mutex = pMutex;
	}

	/**
	 * Plays, then sleeps sleepTime ms, ignoring interrupts. Clearing commandByteArray makes the
	 * next initialze rebuild the wave data.
	 */
	public void executeCommand() {
		try {
			playStaticAudio();
			Thread.sleep(this.sleepTime);
		} catch (ConfigRetryException crx) {
			Log.d(LOG_TAG, "Invalid parameter. Try another one");
		} catch (InterruptedException e) {
		}
		commandByteArray = null;
	}

	@Override
	public void run() {
		executeCommand();
	}

	/**
	 * Does nothing for a null or empty command, or when wave data already exists. An uninitialized
	 * track is kept rather than thrown, and playStaticAudio later releases it.
	 */
	public void initialze() throws Exception {
		if (command != null && command.length() > 0) {
			if (commandByteArray == null) {
				commandByteArray = CommUtil.createCommandWaveData(command, outputFrequency, outputWaveDirection);
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, outputFrequency, AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_8BIT, commandByteArray.length, AudioTrack.MODE_STATIC);

				int state = audioTrack.getState();
				if (state == AudioTrack.STATE_UNINITIALIZED) {
					Log.w(LOG_TAG, "PlayThread was not initialized properly. State = [" + state + "]");
					if (mutex != null) {
						synchronized (mutex) {
							Log.d(LOG_TAG, "Invalid AudioTrack state. Notify others");
							mutex.notifyAll();
						}
					}
				} else {
					if (playInfiniteLoop) {
						// Uses the same loop end as the power frame: half the data length rounded
						// down to even, repeated without end.
						int loopPoint = commandByteArray.length / 2 - (commandByteArray.length / 2) % 2;
						int errorCode = audioTrack.setLoopPoints(0, loopPoint, -1);
						if (errorCode != AudioTrack.SUCCESS) {
							throw new Exception("Unable to set the loop point at " + (commandByteArray.length / 2)
									+ ". Error Code = " + errorCode);
						}
					}
					audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
				}
			}
		}
	}

	/**
	 * Requires the track created by initialze. With a mutex, playback lasts until another thread
	 * notifies it; without one, about 3000 ms. The shared still-playing flag is true only while
	 * playing.
	 */
	protected void playStaticAudio() throws ConfigRetryException {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
			audioTrack.release();
			audioTrack = null;
			return;
		}
		audioTrack.write(commandByteArray, 0, commandByteArray.length);
		if (mutex != null) {
			synchronized (mutex) {
				Log.d(LOG_TAG, "PlayThread is ready. Notify others");
				mutex.notifyAll();
			}
		}
		AudioControl.setStillPlayingAudio(true);
		Log.d(LOG_TAG, "PlayThread starts playing audio");
		audioTrack.play();
		if (mutex != null) {
			synchronized (mutex) {
				try {
					// This thread's own notifyAll above ran before this wait, so only a later
					// notify on the mutex, or an interrupt, ends playback.
					mutex.wait();
				} catch (InterruptedException e) {
				}
			}
		} else {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
			}
		}
		audioTrack.stop();
		audioTrack.flush();
		audioTrack.release();
		audioTrack = null;
		Log.d(LOG_TAG, "PlayThread completed!");
		AudioControl.setStillPlayingAudio(false);
	}

}
