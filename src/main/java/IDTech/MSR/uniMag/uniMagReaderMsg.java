package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Messages from the reader to the application: connection, swipe and command results, and the
 * auto-config progress.
 */
public interface uniMagReaderMsg {
	public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);
	public void onReceiveMsgConnected();
	public void onReceiveMsgDisconnected();
	public void onReceiveMsgTimeout(String strTimeoutMsg);
	public void onReceiveMsgToConnect();
	public void onReceiveMsgToSwipeCard();
	/**
	 * Asks the application before the SDK acts; see uniMagReaderHelper.GRANT_* for the types.
	 */
	public boolean getUserGrant(int grantType, String grantInfo);
	public void onReceiveMsgAutoConfigProgress(int progress);
	public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn);
	public void onReceiveMsgFailureInfo(int errorCode, String errorMessage);
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);
	public void onReceiveMsgAutoConfigProgress(int progress, double result, String profileName);
	public void onReceiveMsgSDCardDFailed(String message);
}
