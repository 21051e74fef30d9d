package com.zallatia.unimag.autoconfig;

/**
 * Auto-config settings for Motorola phones; they use the generic ConfigHelper search as it is.
 */
public class MotorolaConfigHelper extends ConfigHelper {
	/**
	 * Both names go to ConfigHelper as given; this class adds no behaviour.
	 */
	public MotorolaConfigHelper(String manufacturer, String model) {
		super(manufacturer, model);
	}
}
