/*
 * Interprets each reply from the card reader according to the command it answers, which is held in
 * static StateMachine fields. ProcessCommandResult first validates the bytes with checkForamt,
 * whose rule is picked by StateMachine.commandRequireType. It then updates the connection state,
 * clears commandID and commandRequireType to 0 and forwards the data to the helper or the
 * callback. A reply that fails its check returns false and leaves the command pending. Commands 22
 * and 24 finish only after two counted replies, tracked across calls in commandRetCount, which
 * resetClrBufferCount clears.
 */
package IDTech.MSR.uniMag;

public class DataManage{
	
	/**
	 * Number of accepted replies for commands 22 and 24 so far; the result is reported when it
	 * reaches 2, then reset to 0.
	 */
	private int commandRetCount = 0;
	/**
	 * First counted reply of a 22/24 pair; the method parameter of the same name hides this field,
	 * so the code uses this.cmdData.
	 */
	private byte[] cmdData = null;
	private uniMagReaderHelper mReaderHelper = null;
	private uniMagReaderMsg mCallback = null;
	
	/**
	 * Both arguments must be non-null: mReaderHelper is used on every ProcessCommandResult call
	 * and mCallback in most branches.
	 */
	public DataManage(uniMagReaderHelper _uniMagReaderHelper, 
							uniMagReaderMsg _callback) {
		if (mReaderHelper == null) {
			mReaderHelper = _uniMagReaderHelper;
		}
		if (mCallback == null) {
			mCallback = _callback;
		}
	}
	
	/**
	 * Returns false only when a reply fails its format or marker check. Unknown IDs and replies
	 * ignored because of the connection state still return true.
	 */
	public boolean ProcessCommandResult(byte[] cmdData) {
		mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:","******* ID=" + StateMachine.commandID);
		// Card data for IDs 8 and 23 goes only to the verbose log, never to the log file.
		if (StateMachine.commandID != 8 && StateMachine.commandID != 23)
		{
			mReaderHelper.WriteLogIntoFile("DadaManage>>>>ProcessCommandResult:ID=" + StateMachine.commandID + ",data=" +  Common.getHexStringFromBytes(cmdData));
		}
		mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:","DadaManage>>>>ProcessCommandResult:ID=" + StateMachine.commandID + ",data=" +  Common.getHexStringFromBytes(cmdData));
		// ID reported through the callback; stays 0 in branches that do not map it.
		int nCurrentMsgCommandID = 0;
		switch (StateMachine.commandID) 
		{
		// Power-up reply while not yet connected. Because indexOf(...) > 0 is used, "100" or "SPP"
		// at position 0 does not match. "IDT" is tested with startsWith instead.
		case 1:
		{
			mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:","" +  Common.getHexStringFromBytes(cmdData));
			if (StateMachine.connectedState == false)
			{
				// For require type 1, checkForamt itself sets commandID to 0 and
				// commandRequireType to 6 before this branch continues.
				if (checkForamt(cmdData)) {
					String strPowerup = new String(cmdData);						
					if(strPowerup.indexOf("100") > 0)
					{
						StateMachine.uniMagUnit = 1;	
						StateMachine.connectedState = true;
						StateMachine.commandID = 0;
						StateMachine.commandRequireType = 0;
						StateMachine.isTriedSetBaudRate = false;
						mReaderHelper.setConnected();
					}
					else if(strPowerup.startsWith("IDT") || strPowerup.indexOf("SPP") > 0	)
					{
						
						// An "IDT..." reply containing "MSR3" after position 0 gives unit 4, any
						// other gives unit 2.
						if (strPowerup.indexOf("MSR3") > 0) {   // shuttle reader
							StateMachine.uniMagUnit = 4;
						} else {
							StateMachine.uniMagUnit = 2;
						}
						if (StateMachine.uniMagUnit == 4) {
							byte channleVal = getChannelVal(cmdData);
							// On a channel mismatch a baud-rate command is sent instead and
							// connectedState stays false until a later reply.
							if (channleVal != mReaderHelper.getShuttleChannel()) {
								mReaderHelper.sendCommandSetBaudRate();
							} else {
								StateMachine.connectedState = true;
								StateMachine.commandID = 0;
								StateMachine.commandRequireType = 0;
								StateMachine.isTriedSetBaudRate = false;
								mReaderHelper.setConnected();
							}
						} else {
							StateMachine.connectedState = true;
							StateMachine.commandID = 0;
							StateMachine.commandRequireType = 0;
							StateMachine.isTriedSetBaudRate = false;
							mReaderHelper.setConnected();
						}
					}
					else
					{
						// Neither marker matched: the reader stays disconnected, yet the method
						// still returns true.
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>Connected :","****failed***");
					} 	
				}
				else
				{
					mReaderHelper.ShowVerboseLogInto("DadaManage>>>>checkForamt:","****failed***");
					return false;
				}
			}
			break;
		}
		// Baud-rate reply. Only a first byte of 6 (ASCII ACK) acts; a NAK (21) passes the format
		// check but changes nothing.
		case 2:
		{
			if (StateMachine.connectedState == false)
			{
				if (checkForamt(cmdData)) {
					if(6 == cmdData[0])
					{
						// With command-to-connect enabled the reader connects as unit 0. Otherwise
						// unit 0 cancels the baud-rate command and retries the connect, and any
						// other unit connects keeping its type.
						if (mReaderHelper.isCommandToConnectEnabled()) {
							StateMachine.uniMagUnit = 0;							
							StateMachine.connectedState = true;
							StateMachine.commandID = 0;
							StateMachine.commandRequireType = 0;
							StateMachine.setBaudRateState = true;
							mReaderHelper.setConnected();
						} else {
							if (StateMachine.uniMagUnit == 0) {
								StateMachine.commandRequireType = 0;
								StateMachine.setBaudRateState = true;
								StateMachine.uniMagUnit = 0;
								mReaderHelper.cancelCommandSetBaudRate();
								mReaderHelper.toConnect();
							} else {
								StateMachine.connectedState = true;
								StateMachine.commandID = 0;
								StateMachine.commandRequireType = 0;
								StateMachine.isTriedSetBaudRate = false;
								mReaderHelper.setConnected();
							}
						}
					}
				}
				else
				{
					return false;
				}
			}
			break;
		}
		case 3:
		case 4:
		case 6:
		case 7:
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		{
			// Internal IDs map to callback IDs: 3→1, 4→2, 6→3, 7→4, 12→6, and 14 to 21 map to 8 to
			// 15 (minus 6). IDs 5, 10 and 11 are not listed and fall to default.
			if(3 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 1;
			}
			if(4 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 2;
			}
			if(6 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 3;
			}
			if(7 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 4;
			}
			if(14 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 8;
			}
			if(15 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 9;
			}
			if(16 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 10;
			}
			if(17 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 11;
			}
			if (18 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 12;
			}
			if (19 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 13;
			}
			if (20 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 14;
			}
			if (21 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 15;
			}			
			if (12 == StateMachine.commandID)
			{
				nCurrentMsgCommandID = 6;
			}
			
			if (StateMachine.connectedState == true)
			{
				if (checkForamt(cmdData)) {
					
					// The callback gets the result before commandID is cleared, so it still sees
					// the pending command in StateMachine.
					mCallback.onReceiveMsgCommandResult(
							nCurrentMsgCommandID, cmdData);
					
					mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
					mReaderHelper.ReceiveCommandReturn();
					mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
					
					StateMachine.commandID = 0;
					StateMachine.commandRequireType = 0;
				}
				else
				{
					return false;
				}
			}
			else
			{
				// While disconnected no callback is made; only command 7 forwards its reply to
				// AutoConfigMsgCommandResult with code 4.
				if (7 == StateMachine.commandID) {
					if (checkForamt(cmdData)) {
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
						mReaderHelper.ReceiveCommandReturn();
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
						
						// The IDs are cleared before the auto-config handler runs, so that handler
						// starts with no command pending.
						StateMachine.commandID = 0;
						StateMachine.commandRequireType = 0;
						mReaderHelper.AutoConfigMsgCommandResult(
								4, cmdData);
					} else {
						return false;
					}
				} else {
					if (checkForamt(cmdData)) {
						int backupID = StateMachine.commandID;
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
						mReaderHelper.ReceiveCommandReturn();
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
						
						StateMachine.commandID = 0;
						StateMachine.commandRequireType = 0;
						if (7 == backupID) {
							mReaderHelper.AutoConfigMsgCommandResult(
									4, cmdData);
						}
					} else {
						return false;
					}
				}
			}
			break;
		}
		case 8:			
			if (StateMachine.connectedState == true) {
				if (checkForamt(cmdData)) {	
					// The first byte is the swipe flag and the rest is card data; for example, 10
					// bytes give a 9-byte cardData.
					byte flag = cmdData[0];
					byte[] cardData = new byte[cmdData.length - 1];
					System.arraycopy(cmdData, 1, cardData, 0, cardData.length);					
					mReaderHelper.setSwiptedOkCard();
					mCallback.onReceiveMsgCardData(flag, cardData);
				} else {
					return false;
				}
			}
			break;
		// No checkForamt here. The reply is accepted on an "IDT" prefix or "SPP" after position 0,
		// and it is forwarded with code 3 without calling ReceiveCommandReturn.
		case 9:
		{
			String strGetPowerup = new String(cmdData);
			if (!strGetPowerup.startsWith("IDT") && strGetPowerup.indexOf("SPP") <= 0) {
				return false;
			}
			mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
			mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
			
			StateMachine.commandID = 0;
			StateMachine.commandRequireType = 0;
			
			mReaderHelper.AutoConfigMsgCommandResult(
					3, cmdData);
			break;
		}
		// Handled whether or not the reader is connected, and reported with callback ID 7.
		case 13:
			if (13 == StateMachine.commandID) {
				nCurrentMsgCommandID = 7;
			}
			if (checkForamt(cmdData)) {	
									
				mCallback.onReceiveMsgCommandResult(
						nCurrentMsgCommandID, cmdData);	
				
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
				mReaderHelper.ReceiveCommandReturn();
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
				
				StateMachine.commandID = 0;
				StateMachine.commandRequireType = 0;	
			} else {
				return false;
			}
			break;	
		// No format check. Only ACK (6) or NAK (21) first bytes are counted; other replies are
		// logged and ignored while the count is kept.
		case 22:
			if (22 == StateMachine.commandID) {
				nCurrentMsgCommandID = 16;
			}
			if (StateMachine.connectedState == true) {
				if ((6 == cmdData[0])
						|| (21 == cmdData[0])) {
					
					// Only the first reply of the pair is kept, so the callback receives the first
					// rather than the second.
					if (commandRetCount == 0) {
						this.cmdData = cmdData;
					}
					commandRetCount++;
				}
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:","******* ID=" + StateMachine.commandID + ",data=" +  Common.getHexStringFromBytes(cmdData));
				// The second counted reply completes the command, and the count resets for the
				// next one.
				if (commandRetCount >= 2) {		
				commandRetCount = 0;
				mCallback.onReceiveMsgCommandResult(
						nCurrentMsgCommandID, this.cmdData);
				
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
				mReaderHelper.ReceiveCommandReturn();
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
				
				StateMachine.commandID = 0;
				StateMachine.commandRequireType = 0;
				}
			}
			break;	
		// Same handling as 8, but without the connectedState check.
		case 23:
			if (checkForamt(cmdData)) {	
				byte flag = cmdData[0];
				byte[] cardData = new byte[cmdData.length - 1];
				System.arraycopy(cmdData, 1, cardData, 0, cardData.length);					
				mReaderHelper.setSwiptedOkCard();
				mCallback.onReceiveMsgCardData(flag, cardData);
			} else {
				return false;
			}
			break;
		case 24:
			if (24 == StateMachine.commandID) {
				nCurrentMsgCommandID = 102;
			}
			// A lone ACK/NAK byte and a framed reply both count toward the pair.
			if (cmdData.length == 1) {
				if ((6 == cmdData[0])
						|| (21 == cmdData[0])) {
					
					mReaderHelper.WriteLogIntoFile("TestCommand: result = "+Common.getHexStringFromBytes(cmdData));
					if (commandRetCount == 0) {
						this.cmdData = cmdData;
					}
					commandRetCount++;
				}
			} else if ((cmdData.length > 1) && 
					(6 == cmdData[0]) &&
					(2 == cmdData[1]) &&
					(3 == cmdData[cmdData.length - 2])) {
				
				// Logs the payload between the two leading and two trailing bytes; for
				// [6,2,'A','B',3,x] that is 6−4 = 2 bytes from offset 2, "AB". Any exception here
				// is swallowed so the counting still proceeds.
				try {
					byte[] cmdDataX = new byte[cmdData.length - 4];
					System.arraycopy(cmdData, 2, cmdDataX, 0, cmdData.length - 4);
					mReaderHelper.WriteLogIntoFile("TestCommand: String Result = "+ new String(cmdDataX));
					mReaderHelper.WriteLogIntoFile("TestCommand: Hex Result = "+ Common.getHexStringFromBytes(cmdDataX));
				} catch (Exception e) {
					
				}			
				if (commandRetCount == 0) {
					this.cmdData = cmdData;
				}
				commandRetCount++;
				
			}
			mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:","******* ID=" + StateMachine.commandID + ",data=" +  Common.getHexStringFromBytes(cmdData));
			if (commandRetCount >= 2) {
				commandRetCount = 0;
				mCallback.onReceiveMsgCommandResult(
						nCurrentMsgCommandID, this.cmdData);
				
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
				mReaderHelper.ReceiveCommandReturn();
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
				mReaderHelper.WriteLogIntoFile("TestCommand succeeded.");
				
				StateMachine.commandID = 0;
				StateMachine.commandRequireType = 0;
			}
			break;	
		case 25:
		{
			String strGetPowerup = new String(cmdData);				
			// Reader-type query. The unit is reported with callback ID 17 as a one-byte array,
			// e.g. unit 1 gives {1}.
			if(strGetPowerup.indexOf("100") > 0)
			{						
				StateMachine.uniMagUnit = 1;	
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
				mReaderHelper.ReceiveCommandReturn();
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
				
				StateMachine.commandID = 0;
				StateMachine.commandRequireType = 0;
				nCurrentMsgCommandID = 17;
				byte[] readerType = new byte[]{(byte)StateMachine.uniMagUnit};
				mCallback.onReceiveMsgCommandResult(
						nCurrentMsgCommandID, readerType);
			}
			else if(strGetPowerup.startsWith("IDT") || strGetPowerup.indexOf("SPP") > 0	)
			{
				if (strGetPowerup.indexOf("MSR3") > 0) {
					StateMachine.uniMagUnit = 4;
				} else {
					StateMachine.uniMagUnit = 2;
				}
				
				// A shuttle with a mismatched channel triggers the baud-rate command, but the type
				// is still reported and the command cleared below. For unit 2 connectedState is
				// not touched here.
				if(StateMachine.uniMagUnit == 4) {
					byte channleVal = getChannelVal(cmdData);
					if (channleVal != mReaderHelper.getShuttleChannel()) {
						mReaderHelper.sendCommandSetBaudRate();
					} else {
						StateMachine.connectedState = true;
						StateMachine.commandID = 0;
						StateMachine.commandRequireType = 0;
						StateMachine.isTriedSetBaudRate = false;
						mReaderHelper.setConnected();
					}
				}
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
				mReaderHelper.ReceiveCommandReturn();
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
				
				StateMachine.commandID = 0;
				StateMachine.commandRequireType = 0;
				nCurrentMsgCommandID = 17;
				byte[] readerType = new byte[]{(byte)StateMachine.uniMagUnit};
				mCallback.onReceiveMsgCommandResult(
						nCurrentMsgCommandID, readerType);
			}
			else
			{
				// Unrecognized power-up text leaves commandID set and returns false.
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>GetAttachedReaderType :","****failed***");
				return false;
			} 
			break;
		}
		// Forwarded to auto-config with code 5 with no format check.
		case 30:
		{
			mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
			mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
			
			StateMachine.commandID = 0;
			StateMachine.commandRequireType = 0;	
			
			mReaderHelper.AutoConfigMsgCommandResult(
					5, cmdData);
			break;
		}
		default:
			break;
		}
		return true;
	}
	
	// channel bits (0x38) of the second-to-last byte
	private byte getChannelVal(byte[] cmdData) {
		// The channel value stays unshifted, so the result is a multiple of 8 from 0x00 to 0x38;
		// e.g. 0x5A gives 0x18. cmdData needs at least 2 bytes.
		return (byte) (cmdData[cmdData.length - 2] & ~0xc7);
	}
	
	/**
	 * Picks the acceptance rule by commandRequireType and returns false for any type not listed.
	 * Types 1 and 6 also change StateMachine state.
	 */
	private boolean checkForamt(byte[] cmdData) {
		boolean checkReturnFormat = false;
		mReaderHelper.ShowVerboseLogInto("DadaManage>>>>>>>>checkForamt", ":commandRequireType="+StateMachine.commandRequireType);
		switch (StateMachine.commandRequireType) {
			// A reply of at least 2 bytes ending in 0x0d (CR) passes and switches the require type
			// to 6.
			case 1:
			{
				if (cmdData.length < 2) {
					checkReturnFormat = false;
				}
				else if((cmdData[cmdData.length - 1] == 0x0d))
				{
					StateMachine.commandID = 0;
					StateMachine.commandRequireType = 6;
					checkReturnFormat = true;
				}
				break;
			}			
			// The first byte must be ASCII ACK (6) or NAK (21); an empty array throws on
			// cmdData[0].
			case 2:
			{
				if ((6 == cmdData[0]) || (21 == cmdData[0])) {
					checkReturnFormat = true;
				}
				break;
			}
			case 3:
			{
				// A framed ACK needs 6, then 2, with 3 at the second-to-last byte; a bare NAK
				// first byte also passes.
				if ((cmdData.length >= 2) &&
						(6 == cmdData[0]) &&
						(2 == cmdData[1]) &&
						(3 == cmdData[cmdData.length - 2])) {
					checkReturnFormat = true;					
				}
				if (21 == cmdData[0]) {
					checkReturnFormat = true;
				}
				break;
			}				
			case 4:
			{
				if (cmdData.length < 2) {
					checkReturnFormat = false;
				}
				else {
					// Bit 0x04 of the first byte picks the framing: clear means the data must end
					// with CR ("0d"), set means it must start with "02" and end with "03". Both
					// are checked on the text from Common.getHexStringFromBytes.
					byte flag = (byte) (cmdData[0] & 0x04);
					byte[] cardData = new byte[cmdData.length - 1];
					System.arraycopy(cmdData, 1, cardData, 0, cardData.length);
					String fix = Common.getHexStringFromBytes(cardData);					
					String strCardData = new String(cardData);
					// Short power-up strings (under 15 chars, with "TSPPMSR" at index 0 to 2 or an
					// "IDT" prefix) are rejected so they are not taken as swipes.
					int id = strCardData.indexOf("TSPPMSR");
					if (((id >= 0 && id <= 2) ||
							strCardData.startsWith("IDT")) &&
							strCardData.length() < 15) {
						mReaderHelper.ShowVerboseLogInto("**Card Data**", "***Ignore the power up string***");
						checkReturnFormat = false;
					}
					else if (flag == 0) {
						if (fix.endsWith("0d")) {
							checkReturnFormat = true;
						} else {
							mReaderHelper.WriteLogIntoFile("DadaManage>>checkForamt>> Data Not ends with 0d,<"+cmdData.length+" bytes>");
							mReaderHelper.ShowVerboseLogInto("**Card Data**", "***Not end with 0d***");
							checkReturnFormat = false;
						}
					}
					else if (flag == 4) {
						if (fix.startsWith("02") && fix.endsWith("03"))
						{
							checkReturnFormat = true;
						} else {
							mReaderHelper.WriteLogIntoFile("DadaManage>>>> Data Not ends with 03,<"+cmdData.length+" bytes>");
							mReaderHelper.ShowVerboseLogInto("**Card Data**", "***Not end with 03***");
							checkReturnFormat = false;
						}
					} else {
						checkReturnFormat = false;
					}
				}
				break;
			}		
			case 5:
			{
				// Uses contains, so unlike case 1 in ProcessCommandResult a string starting with
				// "100" or "SPP" passes here.
				String strPowerup = new String(cmdData);				
				if (strPowerup.length() >= 2)				
				{					
					if(strPowerup.contains("100") 
							|| strPowerup.startsWith("IDT") 
							|| strPowerup.contains("SPP"))
					{
						checkReturnFormat = true;
					}
					else
					{
						checkReturnFormat = false;
					}						
				}
				break;
			}
			case 6:
			{
				// Clears the pending command and returns false, so a reply under type 6 is always
				// rejected.
				StateMachine.commandID = 0;
				break;
			}	
			default:
				break;
		}
		return checkReturnFormat;
	}
	
	public void resetClrBufferCount() {
		// Drops a half-counted pair so it cannot combine with a later reply. The stored cmdData is
		// left as is and is overwritten by the next first reply.
		commandRetCount = 0;
	}		
}
