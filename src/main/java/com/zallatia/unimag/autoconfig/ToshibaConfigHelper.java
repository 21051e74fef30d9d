package com.zallatia.unimag.autoconfig;

/**
 * Auto-config settings for Toshiba phones; they use the generic ConfigHelper search as it is.
 */
public class ToshibaConfigHelper extends ConfigHelper {
	/**
	 * Both names go to ConfigHelper as given; this class adds no behaviour.
	 */
	public ToshibaConfigHelper(String manufacturer, String model) {
		super(manufacturer, model);
	}
}
