package com.zallatia.unimag.util;

/**
 * The flag that tells the play, record and parse threads whether a command exchange is still
 * going on; clearing it ends all of them.
 */
public class AudioControl {
	/**
	 * Volatile because it is set on one thread and polled by the play, record and parse threads.
	 */
	private static volatile boolean stillPlayingAudio = false;

	public static boolean isStillPlayingAudio() {
		return stillPlayingAudio;
	}

	public static void setStillPlayingAudio(boolean playing) {
		stillPlayingAudio = playing;
	}
}
