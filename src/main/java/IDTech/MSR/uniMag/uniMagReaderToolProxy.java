package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import java.util.concurrent.locks.Lock;

/**
 * What the reader tells the firmware tools (uniMagSDKToolsHelper) about the profile, the jack and
 * command sending.
 */
public interface uniMagReaderToolProxy {
	public void setCfgParas(StructConfigParameters cfgParams);
	public void msgHeadsetPlugIn();
	public void msgHeadsetPlugOut();
	public void stopSendCommand();
	public void setCommandSyncSignal(Lock sync);
}
