/*
 * Turns a hex command string into the text sent to the reader by wrapping it in "KK" lead-in, gap
 * and tail runs, a fixed preamble and an XOR check byte, and repeats the framed command once.
 * sendCommandByString picks the wrapper from StateMachine.commandID and passes the result to the
 * CommandManageXCommHelper built in the constructor. setConfigParams must be called before any
 * send that is not already packaged, because the wrappers read baud rate, lead-in time, wave
 * direction and shuttle channel from the stored parameters.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

public class CommandManageHelper{
	
	private StructConfigParameters myCfgParams					= null;	
	private CommandManageXCommHelper _myCmdXCommHelper			= null;
	private uniMagReaderHelper myUniMagReader						= null;
			
	/**
	 * Not read anywhere in the shown code; the trailers use the literal values passed by each
	 * caller.
	 */
	private final int _nPowerupAfterCMD							= 6000;
	/**
	 * Divisor that turns a duration into a count of "KK" pairs. For example, 1000 / 20 gives 50
	 * pairs, which is 100 characters.
	 */
	private final int iFactor									= 20;
	/**
	 * Written before every framed command, including each repeat and each chained sub-command.
	 */
	private final String str_preamble							= "FF00FF00FF00FF00";
	

	public CommandManageHelper(Context ctx){
		if(null == _myCmdXCommHelper)
			_myCmdXCommHelper = new CommandManageXCommHelper();
	}
	
	public void setReaderHelper(uniMagReaderHelper _readerHelper){
		myUniMagReader = _readerHelper;
	}
	
	public void send2KPowerByString(){

		_myCmdXCommHelper.beginSendCommand("KKKK", true);
	}
	
	public void send2_4KPowerByString(){
		_myCmdXCommHelper.beginSendCommand("0000", true);
	}
	
	/**
	 * Strings starting with "0000" go out unchanged with the true flag. Every other string is
	 * framed first, so setConfigParams must have been called or myCfgParams is null.
	 */
	public void sendCommandByString(String strCmdToSend)
    {
		if(strCmdToSend.startsWith("0000"))
			_myCmdXCommHelper.beginSendCommand(strCmdToSend, true);
		else
		{
			String strFinalCMD	= "";
			
			if(2 == StateMachine.commandID){
				int baudRate = myCfgParams.getBaudRate();
				strFinalCMD = packageCommandSetBaudRate(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, Integer.toString(baudRate), 2800);
			}
			else if (9 == StateMachine.commandID || 25 == StateMachine.commandID)
				strFinalCMD = packageCommandGetPowerupString(4000);
			else if (22 == StateMachine.commandID){
				int baudRate = myCfgParams.getBaudRate();
				strFinalCMD = packageCommandClearBuffer(200, strCmdToSend, Integer.toString(baudRate), 5000); // Clear Buffer
			}
			else if (24 == StateMachine.commandID){ // Test Command
				int baudRate = myCfgParams.getBaudRate();
				
				strFinalCMD = packageCommandTestCommand(200, strCmdToSend, Integer.toString(baudRate), 5000);
			}
			else
				strFinalCMD = packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, 6000);

			_myCmdXCommHelper.beginSendCommand(strFinalCMD, false, myCfgParams.getDirectionOutputWave());
		}
    }
	
	/**
	 * Only commandID 30 is packaged here. Any other string is sent as given, with the caller's
	 * direction narrowed to short.
	 */
	public void sendCommandByString(String strCmdToSend, int direction)
    {
		if (30 == StateMachine.commandID){
			int baudRate = myCfgParams.getBaudRate();
			strCmdToSend = packageCommandSetBaudRate(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, Integer.toString(baudRate), 5000);
		}
		
		_myCmdXCommHelper.beginSendCommand(strCmdToSend, false, (short)direction);
    }
	
	public void cancelSendCommand(){
		_myCmdXCommHelper.stopSendCommand();
	}
	
	/**
	 * Forwards the parameters to the sender as well, so both objects read the same configuration.
	 */
	public void setConfigParams(StructConfigParameters strCfgParams){
		myCfgParams = strCfgParams;
		
		if(null != _myCmdXCommHelper)
			_myCmdXCommHelper.setConfigParams(strCfgParams);
	}
	
	/**
	 * Returns null when powerupLastPreCmd is below 20, because preSize is then 0. With 6000 as the
	 * trailer, 6000 / 20 / 2 gives 150 "KK" pairs.
	 */
	private String packageCommand(int powerupLastPreCmd, String strCmd, int powerupLastFlwCmd){
		String strBeforeCmd= "";
		String strAfterCmd = "";
		String strBetweenCmd = "";
		int preSize = powerupLastPreCmd / iFactor; 
		String clearColumn = "";
		
		if(preSize > 0){
			for(int i = 0; i < preSize; i++){
				strBeforeCmd += "KK";
			}
			// between one and another
			for(int i = 0; i < 100; i++){					
					strBetweenCmd += "KK";
			}
			
			int flwSize = powerupLastFlwCmd / iFactor / 2;
			for(int i = 0; i < flwSize; i++){
				strAfterCmd = strAfterCmd + "KK";
			}
			
			clearColumn = getLRC(strCmd);
						
			// The frame is written twice, separated by 100 "KK" pairs, each copy starting with the
			// preamble.
			return strBeforeCmd + str_preamble + strCmd + clearColumn + strBetweenCmd + str_preamble + strCmd + clearColumn + strAfterCmd;
		}
		else
			return null;
	}
	
	/**
	 * The bundle is the command with the baud byte, "03" and its LRC, followed by two more framed
	 * sub-commands. Each sub-command is preceded by a gap of 25 "KK" pairs and the preamble. The
	 * whole bundle is then sent twice.
	 */
	private String packageCommandTestCommand(int powerupLastPreCmd, String strCmd, String strBaudRate, int powerupLastFlwCmd){
		String strBeforeCmd= "";
		String strAfterCmd = "";
		String strBetweenCmd = "";
		int preSize = powerupLastPreCmd / iFactor; 
		int flwSize;
		String clearColumn = ""; 
		String strInternal = "";
		String strCmdTemp = "";
		String cmdGetVersion = "02522203";
		String cmdGetSetting = "02521f03";
		
		if(preSize > 0){
			for(int i = 0; i < preSize; i++){
				strBeforeCmd += "KK";
			}
			
			for(int i = 0; i < 100; i++){
				strBetweenCmd += "KK"; 
			}
			
			flwSize = powerupLastFlwCmd / iFactor / 2;
			for(int i = 0; i < flwSize; i++){
				strAfterCmd = strAfterCmd + "KK";
			}
			
			strCmd += getBaudRateHex(strBaudRate) + "03";		
			clearColumn = getLRC(strCmd);
			
			strCmdTemp = strCmd + clearColumn;
			
			for(int i = 0; i < 25; i++){
				    strInternal += "KK";
			}
			
			strCmdTemp += strInternal + str_preamble;
			
			// For "02522203" the XOR is 0x02^0x52^0x22^0x03, which gives 0x71.
			clearColumn = getLRC(cmdGetVersion);
			strCmdTemp += cmdGetVersion + clearColumn;
			
			strInternal = "";
			for(int i = 0; i < 25; i++){
				    strInternal += "KK"; 
			}
			
			strCmdTemp += strInternal + str_preamble;
			
			clearColumn = getLRC(cmdGetSetting);
			strCmdTemp += cmdGetSetting + clearColumn;
			
			return strBeforeCmd + str_preamble + strCmdTemp + strBetweenCmd + str_preamble + strCmdTemp + strAfterCmd;
		}
		else
			return null;
	}
	
	/**
	 * Works like the test bundle, but the gap before the last sub-command is 10 pairs. The last
	 * sub-command rebuilds the baud byte instead of appending it to strCmd.
	 */
	private String packageCommandClearBuffer(int powerupLastPreCmd, String strCmd, String strBaudRate, int powerupLastFlwCmd){
		String strBeforeCmd= "";
		String strAfterCmd = "";
		String strBetweenCmd = "";
		int preSize = powerupLastPreCmd / iFactor; 
		int flwSize;
		String clearColumn = ""; 
		String strInternal = "";
		String cmdGetVersion = "0253D1100F55555555555555555555555555556603";
		String cmdSetVersion = "";
		String stCmdTemp = "";
		
		if(preSize > 0){
			for(int i = 0; i < preSize; i++){
				strBeforeCmd += "KK";
			}
			
			// between one and another
			for(int i = 0; i < 100; i++){		
					strBetweenCmd += "KK";
			}
			
			flwSize = powerupLastFlwCmd / iFactor / 2;
			for(int i = 0; i < flwSize; i++){
				strAfterCmd = strAfterCmd + "KK";
			}
			
			for(int i = 0; i < 25; i++){
				    strInternal += "KK";
			}
			
			clearColumn = getLRC(strCmd);
			stCmdTemp = strCmd + clearColumn;
			stCmdTemp += strInternal + str_preamble;
			
			clearColumn = getLRC(cmdGetVersion);
			stCmdTemp += cmdGetVersion + clearColumn;
			
			strInternal = "";
			for(int i = 0; i < 10; i++){
				    strInternal += "KK";
			}
			
			stCmdTemp += strInternal + str_preamble;
			
			cmdSetVersion = "02534101" + getBaudRateHex(strBaudRate) + "03";
			clearColumn = getLRC(cmdSetVersion);
			stCmdTemp += cmdSetVersion + clearColumn;
			
			return strBeforeCmd + str_preamble + stCmdTemp + strBetweenCmd + str_preamble + stCmdTemp + strAfterCmd;
		}
		else
			return null;
	}
	
	/**
	 * Works like packageCommand except that the baud byte and "03" are appended before the LRC,
	 * and the gap between the two copies is 50 pairs.
	 */
	private String packageCommandSetBaudRate(int powerupLastPreCmd, String strCmd, String strBaudRate, int powerupLastFlwCmd){
		String strBeforeCmd= "";
		String strAfterCmd = "";
		String strBetweenCmd = "";
		int preSize = powerupLastPreCmd / iFactor; 
		String clearColumn = ""; 
		int flwSize;
		
		if(preSize > 0){
			for(int i = 0; i < preSize; i++){
				strBeforeCmd += "KK";
			}
			
			for(int i = 0; i < 50; i++){
					strBetweenCmd += "KK";
			}
			
			flwSize = powerupLastFlwCmd / iFactor / 2;
			for(int i = 0; i < flwSize; i++){
				strAfterCmd = strAfterCmd + "KK";
			}
			
			strCmd += getBaudRateHex(strBaudRate) + "03";			
			clearColumn = getLRC(strCmd);
			
			return strBeforeCmd + str_preamble + strCmd + clearColumn + strBetweenCmd + str_preamble + strCmd + clearColumn + strAfterCmd;
		}
		else
			return null;
	}
	
	private String packageCommandGetPowerupString(int powerupLastPreCmd){
		String strBeforeCmd= "";
		int preSize = powerupLastPreCmd / iFactor; 
		
		if(preSize > 0){
			for(int i = 0; i < preSize; i++){
				strBeforeCmd += "00";
			}
			
			return strBeforeCmd;
		}
		else
			return null;
	}
	
	/**
	 * Computes the XOR of all bytes decoded from the hex string. The string must hold at least one
	 * full byte, or szData[0] throws. Unused trailing zero entries from getByteArray leave the XOR
	 * unchanged.
	 */
	private String getLRC(String strData){
		byte[] szData = getByteArray(strData);
		byte[] szReturn = {szData[0]};
				
		for (int i = 1; i < szData.length; i++) {
			szReturn[0] ^= (byte) szData[i];
		}
		
		return Common.getHexStringFromBytes(szReturn);
	}
	
	private String getBaudRateHex(String strBaudRate){
		// Unlisted rates fall back to code 5, the same as "9600".
		byte shuttle = 5; // default 9600 baudrate
		
		if(strBaudRate.compareTo("38400") == 0)
			shuttle = 7;
		else if(strBaudRate.compareTo("19200") == 0)
			shuttle = 6;
		else if(strBaudRate.compareTo("9600") == 0)
			shuttle = 5;
		else if(strBaudRate.compareTo("4800") == 0)
			shuttle = 4;
		else if(strBaudRate.compareTo("2400") == 0)
			shuttle = 3;

		// The rate code is ORed into the shuttle channel bits. With channel 0 and "38400" the
		// result is "07", two lowercase hex digits.
		byte baudCommandByte = (byte) (myCfgParams.getShuttleChannel() | shuttle);
		return String.format("%02x", baudCommandByte);
	}
	
	/**
	 * Only the first length/2 entries are filled, and the rest stay zero. An odd trailing
	 * character is ignored. Character.digit returns -1 for a non-hex character, which masks to
	 * 0xF.
	 */
	private byte[] getByteArray(String hexString){
		if(null == hexString)
			throw new IllegalArgumentException ("this hexString must not be empty");

		String strTemp = hexString.toLowerCase();
		byte[] sz = new byte[strTemp.length()];
		byte dataH = 0;
		byte dataL = 0;
		
		for(int i = 0; i < sz.length / 2; i++){
			// a hex is represented with two numbers.
			dataH = (byte) (Character.digit(strTemp.charAt(i * 2), 16) & 0xF);
			dataL = (byte) (Character.digit(strTemp.charAt(i * 2+  1), 16) & 0xF);
			
			sz[i] = (byte) ((((dataH << 4)) & 0xF0) | (dataL & 0x0F));
		}
		
		return sz;
	}
}
