package IDTech.MSR.uniMag;

import android.content.Context;

/**
 * The card reader in the headset jack, as the application drives it. Messages come back through
 * the uniMagReaderMsg given to the constructor.
 */
public class uniMagReader {
	/**
	 * Keep this the last declared field: uniMagSDKToolsHelper.setUniMagReader finds it by name
	 * among the declared fields and keeps only what the last field gave.
	 */
	private uniMagReaderHelper myUniMagReaderHelper = null;

	public uniMagReader(uniMagReaderMsg callback, Context ctx) {
		myUniMagReaderHelper = new uniMagReaderHelper(callback, ctx);
	}

	public void setVerboseLoggingEnable(boolean enable) {
		myUniMagReaderHelper.setVerboseLoggingEnable(enable);
	}

	/** Starts listening for the reader being plugged in (ACTION_HEADSET_PLUG). */
	public void registerListen() {
		myUniMagReaderHelper.registerListen();
	}

	public void unregisterListen() {
		myUniMagReaderHelper.unregisterListen();
	}

	/** The config XML to read profiles from; null when there is none. */
	public void setXMLFileNameWithPath(String strXMLFileNameWithPath) {
		myUniMagReaderHelper.setXMLFileNameWithPath(strXMLFileNameWithPath);
	}

	/** Loads this phone's profile from the config XML; true when one was found. */
	public boolean loadingConfigurationXMLFile(boolean bReload) {
		return myUniMagReaderHelper.loadingConfigurationXMLFile(bReload);
	}

	public void setSDKToolProxy(uniMagReaderToolProxy proxy) {
		myUniMagReaderHelper.setSDKToolProxy(proxy);
	}

	/** Waits for a swipe; false when the reader is not connected or busy. */
	public boolean startSwipeCard() {
		return myUniMagReaderHelper.startSwipeCard();
	}

	public void stopSwipeCard() {
		myUniMagReaderHelper.stopSwipeCard();
	}

	public void release() {
		myUniMagReaderHelper.release();
	}
}
