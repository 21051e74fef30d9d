package IDTech.MSR.uniMag.UniMagTools;

/**
 * Messages from the firmware tools to the application.
 */
public interface uniMagReaderToolsMsg {
	public void onReceiveMsgChallengeResult(int result, byte[] challenge);
	public void onReceiveMsgUpdateFirmwareProgress(int progress);
	public void onReceiveMsgUpdateFirmwareResult(int result);
}
