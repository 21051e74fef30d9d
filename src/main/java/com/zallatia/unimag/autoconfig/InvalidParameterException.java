package com.zallatia.unimag.autoconfig;

/**
 * A setting or argument that the audio path can't use (bad profile value, recorder not created).
 */
public class InvalidParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * WaveformParser throws this for a null config helper, before any field is set.
	 */
	public InvalidParameterException(String message) {
		super(message);
	}
}
