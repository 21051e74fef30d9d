/*
 * Plays a looping power-up tone. initializeAudioTrack must run before run(): it stores the rate
 * and builds the frame with CommUtil.createPowerUpFrame. run() passes that frame to
 * playStaticAudio and logs any exception instead of rethrowing it.
 */
package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

public class PowerUpThread extends PlayThread {
	private byte[] realBuffer;
	int outputFrequency=0;

	PowerUpThread(Object mutex, int waveFreq, ConfigHelper helper) {
		this.mutex=mutex;
		waveFrequency=waveFreq;
		configHelper = helper;
		playInfiniteLoop=true;
	}

	public void initializeAudioTrack (int outputFreq) {
		outputFrequency=outputFreq;
		realBuffer=CommUtil.createPowerUpFrame (outputFreq, waveFrequency);
	}
	@Override
	public void run () {
		try {
			playStaticAudio (outputFrequency, realBuffer);
		}catch (ConfigRetryException cfe) {
			Log.d(LOG_TAG,"Incorrect config problem: (" + outputFrequency + "): "+cfe.getMessage());
		} catch (IllegalArgumentException e ) {
			Log.d(LOG_TAG,"PlayAudio problem: (" + outputFrequency + "): "+e.getMessage());				
		} catch (Exception e) {
			Log.d(LOG_TAG,"PlayAudio problem: " + e.getMessage());				
		}					
	}
}
