package com.zallatia.unimag.command;

/**
 * A reader command (hex text, framed and sent by CommandExecutor) and the reply it got.
 */
public class Command {
	/** Get settings: STX 'R' 0x1f ETX. */
	public static final String GET_SETTINGS = "02521f03";

	final String command;
	/** How long to wait for the reply, in ms. */
	final int timeout;
	protected byte[] responseByteArray = null;

	public Command(String command, int timeout) {
		this.command = command;
		this.timeout = timeout;
	}

	/**
	 * A reply starts with ACK (0x06) and has at least one more byte.
	 */
	public boolean isResponseFormatValid() {
		return responseByteArray != null && responseByteArray.length >= 2 && responseByteArray[0] == 0x06;
	}

	public void reset() {
		responseByteArray = null;
	}

	public byte[] getResponse() {
		return responseByteArray;
	}
}
