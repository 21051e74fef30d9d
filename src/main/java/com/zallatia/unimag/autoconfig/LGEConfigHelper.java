package com.zallatia.unimag.autoconfig;

/**
 * Auto-config settings for LGE phones; they use the generic ConfigHelper search as it is.
 */
public class LGEConfigHelper extends ConfigHelper {
	/**
	 * Both names go to ConfigHelper as given; this class adds no behaviour.
	 */
	public LGEConfigHelper(String manufacturer, String model) {
		super(manufacturer, model);
	}
}
