package com.zallatia.unimag.autoconfig;

/**
 * The audio device failed this try; auto-config retries the same settings.
 */
public class ConfigRetryException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown when nothing was recorded, and when a command's audio could not be set up.
	 */
	public ConfigRetryException(String message) {
		super(message);
	}
}
