/*
 * Plays a prepared 8-bit stereo PCM buffer through a static AudioTrack and coordinates with other
 * threads through the shared mutex. Subclasses set mutex, waveFrequency, configHelper and
 * playInfiniteLoop, then call playStaticAudio. It notifies all mutex waiters once the data is
 * loaded, or right away if the track fails to initialize. Playback then lasts until the mutex is
 * notified again, or three seconds without a mutex.
 */
package com.zallatia.unimag.autoconfig;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

public abstract class PlayThread implements Runnable{
	final static String LOG_TAG="AutoConfig";
	boolean playInfiniteLoop=true;
	int waveFrequency=CommUtil.PowerUpFrequency.PowerupWith2_4K;
	Object mutex;
	ConfigHelper configHelper;
	public void playStaticAudio (int outputFrequency, byte[] realBuffer) throws ConfigRetryException {
		AudioTrack audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, outputFrequency, 
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, realBuffer.length, 
				AudioTrack.MODE_STATIC);
		int audioTrackState=audioTrack.getState();
		if (audioTrackState == AudioTrack.STATE_UNINITIALIZED) {
			Log.w(LOG_TAG,"PlayThread was not initialized properly. State = ["+audioTrackState+"]");
			//Wake up waiting threads so they do not block
			if ( mutex != null ) {
				synchronized (mutex) {
					Log.d(LOG_TAG,"Invalid AudioTrack state. Notify others");
					mutex.notifyAll();
				}
			}
		} else {
			if ( playInfiniteLoop) {
				//loop end point: half the buffer, rounded down to an even value
				int loopEnd=realBuffer.length/2-(realBuffer.length/2 %2);
				// Loop points count frames, and an 8-bit stereo frame is two bytes, so half the
				// byte length is the frame count. For example, 1006 bytes gives 503 frames, which
				// is trimmed to 502. A loop count of -1 repeats until stop.
				int setLoopResult=audioTrack.setLoopPoints(0, loopEnd, -1);
				if (setLoopResult != AudioTrack.SUCCESS) {
					throw new ConfigRetryException("Unable to set the loop point at "+(realBuffer.length/2) + ". Error Code = "+setLoopResult);
				}
			}
			audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			audioTrack.write(realBuffer, 0, realBuffer.length);
			if ( mutex != null ) {
				synchronized ( mutex ) {
					Log.d(LOG_TAG,"PlayThread is ready. Notify others");
					mutex.notifyAll();
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException ie){
				//do nothing
			}			
			audioTrackState=audioTrack.getState();
			// RecordThread keeps reading only while this flag is true. It is set before play and
			// cleared only after the track is released.
			AudioControl.setStillPlayingAudio(true);
			Log.d(LOG_TAG,"PlayThread starts playing audio");
			audioTrack.play();
			//play until another thread notifies the mutex
			if ( mutex != null )
				synchronized (mutex) {			
					try {
						// RecordThread notifies this mutex after reading 262144 bytes, which ends
						// the wait and stops playback.
						mutex.wait();
					} catch (InterruptedException e) {
						//do nothing
					}
				}
			else { 
				//test the play alone
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ie){
					//do nothing
				}
			}
			audioTrack.stop();
			audioTrack.flush();
			audioTrack.release();
			Log.d(LOG_TAG,"******PlayThread completed!");
			AudioControl.setStillPlayingAudio(false);
		}
	}
	
}
