/*
 * Temporarily retunes two device audio streams. setVolume saves the current music and ring levels,
 * raises music to its maximum and silences the ring stream, and resetVolume writes the saved
 * levels back. The saved levels are shared fields that only setVolume fills, so before setVolume
 * has run, resetVolume sets both streams to 0.
 */
package com.zallatia.unimag.util;

import android.content.Context;
import android.media.AudioManager;

import com.zallatia.unimag.autoconfig.InvalidParameterException;

public class AudioHelper {

	private AudioManager audioManager;

	private int currentMediaVolume;

	private int currentRingToneVolume;

	/**
	 * Throws InvalidParameterException for a null context or when no AudioManager comes back, so
	 * later calls can rely on audioManager being set.
	 */
	public AudioHelper (Context context) throws InvalidParameterException {

        if (context == null) {

        	throw new InvalidParameterException( "Context should not be null" );
        }
		if ( context != null ) {

			this.audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
			if ( this.audioManager == null ) {
				 throw new InvalidParameterException( "Cannot create the audio manager instanace." );
			}
		}
	}


	public void setVolume() {
		setMaxMediaVolume();
		muteRingToneVolume();
	}

	public void resetVolume() {
		restoreMediaVolume();
		restoreRingToneVolume();
	}

	private void setMaxMediaVolume() {

		int max = this.audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		// The level is saved even when no change is needed, so restoreMediaVolume always has a
		// value to write back.
		currentMediaVolume = this.audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
		if ( currentMediaVolume < max ) {

			this.audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, max, 0 );
		}
	}

	private void restoreMediaVolume() {

		audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, currentMediaVolume, 0 );
	}

	private void muteRingToneVolume() {

		currentRingToneVolume = audioManager.getStreamVolume( AudioManager.STREAM_RING );
		if ( currentRingToneVolume > 0 ) {

			audioManager.setStreamVolume( AudioManager.STREAM_RING, 0, 0 );
		}
	}

	private void restoreRingToneVolume() {

		audioManager.setStreamVolume( AudioManager.STREAM_RING, currentRingToneVolume, 0 );
	}
}
