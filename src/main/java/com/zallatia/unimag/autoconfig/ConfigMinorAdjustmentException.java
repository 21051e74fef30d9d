package com.zallatia.unimag.autoconfig;

/**
 * The recording nearly fits the profile; auto-config retries after a small adjustment.
 */
public class ConfigMinorAdjustmentException extends Exception {
	/**
	 * A fixed serialVersionUID keeps the serialized form stable when members change; Exception is
	 * Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public ConfigMinorAdjustmentException(String message) {
		super(message);
	}
}
