package com.zallatia.unimag.autoconfig;

/**
 * Auto-config settings for Samsung phones; they use the generic ConfigHelper search as it is.
 */
public class SamsungConfigHelper extends ConfigHelper {
	/**
	 * Both names go to ConfigHelper as given; this class adds no behaviour.
	 */
	public SamsungConfigHelper(String manufacturer, String model) {
		super(manufacturer, model);
	}
}
