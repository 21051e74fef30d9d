package com.zallatia.unimag.autoconfig;

/**
 * Decoded data that is not a valid reader reply.
 */
public class InvalidDataException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * WaveformParser logs this message and counts the try as undecoded (false).
	 */
	public InvalidDataException(String message) {
		super(message);
	}
}
