/*
 * Plays a static stereo 8-bit tone frame on a background thread, looping it until stopped or until
 * 30 seconds pass. getInstanace keeps one shared instance and rebuilds it when the native
 * voice-call sample rate or the wave frequency changes, stopping the old worker first. start and
 * stop share one static worker thread across all instances, so a second start does nothing until
 * stop clears it.
 */
package com.zallatia.unimag.command;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

public class PowerSupplier {
	public static final String LOG_TAG = "PowerSupplier";
	private byte[] powerFrame;
	private int outputFrequency;
	private int waveFrequency;
	private static Thread powerWorker;
	private static PowerSupplier powerSupplier;

	/**
	 * The outputFrequency argument is overwritten by the native output rate of the voice-call
	 * stream, and the frame is built from that rate.
	 */
	private PowerSupplier(int outputFrequency, int waveFrequency) {
		this.outputFrequency = outputFrequency;
		this.waveFrequency = waveFrequency;
		this.outputFrequency = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_VOICE_CALL);
		powerFrame = CommUtil.createPowerUpFrame(this.outputFrequency, this.waveFrequency);
	}
	
	public static synchronized PowerSupplier getInstanace(int outputFrequency, int waveFrequency){
		if(powerSupplier!=null){
			// Compares the stored rate against the native rate the constructor would use, so the
			// instance is rebuilt only when the frame would actually differ.
			if(powerSupplier.outputFrequency!=AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_VOICE_CALL) || powerSupplier.waveFrequency!=waveFrequency){
				if(powerSupplier!=null){
					powerSupplier.stop();
				}
				powerSupplier = null;
			}
		}
		if(powerSupplier==null){
			powerSupplier = new PowerSupplier(outputFrequency, waveFrequency);
		}
		return powerSupplier;
	}

	public synchronized void start() {
		if (powerWorker == null) {
			powerWorker = new Thread(new PowerThread());
			powerWorker.setName("Power Worker");
			powerWorker.start();
		}
	}

	public synchronized void stop() {
		if (powerWorker != null) {
			powerWorker.interrupt();
			powerWorker = null;
		}
	}

	/**
	 * Clears the shared still-playing flag and loads the whole frame into a static track. It loops
	 * the frame and blocks for up to 30000 ms or until stop interrupts it, then stops and releases
	 * the track on this same thread.
	 */
	class PowerThread implements Runnable {
		@Override
		public void run() {
			AudioControl.setStillPlayingAudio(false);

			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, outputFrequency,
					AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, powerFrame.length,
					AudioTrack.MODE_STATIC);

			int state = audioTrack.getState();
			if (state == AudioTrack.STATE_UNINITIALIZED) {
				Log.w(LOG_TAG, "PowerThread was not initialized properly. State = [" + state + "]");

			} else {
				// The loop end is half the frame length rounded down to even: 1001 bytes gives
				// 500, and 1002 gives 501 - 1 = 500. A loop count of -1 repeats without end.
				int loopPoint = powerFrame.length / 2 - (powerFrame.length / 2) % 2;
				int errorCode = audioTrack.setLoopPoints(0, loopPoint, -1);
				if (errorCode != AudioTrack.SUCCESS) {
					Log.w(LOG_TAG, "PowerThread was Unable to set loop points");
				} else {
					audioTrack.flush();

					audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
					audioTrack.write(powerFrame, 0, powerFrame.length);
					audioTrack.play();

					Log.d(LOG_TAG, "PowerThread starts providing power");
					try {
						synchronized (this) {
							// stop's interrupt lands here as InterruptedException, and the cleanup
							// below still runs afterwards.
							this.wait(30000);
						}
					} catch (InterruptedException e) {
						Log.d(LOG_TAG, "PowerThread stops providing power");
					}

					audioTrack.stop();
					audioTrack.flush();
					audioTrack.release();
					Log.d(LOG_TAG, "PowerThread completed!");
				}
			}
		}
	}

}
