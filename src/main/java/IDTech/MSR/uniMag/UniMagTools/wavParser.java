package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.uniMag.Common;

/**
 * The reader's decoder, handing its frames to the firmware tools instead of the reader helper.
 */
public class wavParser extends IDTech.MSR.uniMag.wavParser {
	private uniMagSDKToolsHelper mMsgReceiver = null;
	private boolean saveLog = false;

	public void setSaveLogEnable(boolean enable) {
		saveLog = enable;
	}

	public void setMsgReceiver(uniMagSDKToolsHelper receiver) {
		mMsgReceiver = receiver;
	}

	@Override
	protected void deliver(byte[] bytes) {
		if (mMsgReceiver == null)
			return;
		if (saveLog)
			mMsgReceiver.WriteLogIntoFile("wavParser frame=" + Common.getHexStringFromBytes(bytes));
		mMsgReceiver.ProcessCommandReturn(bytes);
	}
}
