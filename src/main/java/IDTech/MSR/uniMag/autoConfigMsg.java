package IDTech.MSR.uniMag;

/**
 * Replies to the commands that auto-config sends through the reader helper. The IDs are 3 (power-up
 * string), 4 (get settings) and 5 (set baud rate).
 */
public interface autoConfigMsg {
	public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn);
	public void onReceiveMsgTimeout(int commandID, String strTimeoutMsg);
}
