package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

/**
 * The manager to send the command to connect reader
 */
public class CommandManageHelper
{
	/**
	 * configuration parameters
	 */
	private StructConfigParameters myCfgParams = null;
	
	/**
	 * implement the command set
	 */
	private CommandManageXCommHelper _myCmdXCommHelper = null;
	
	/**
	 * power-up time after the command, 6 seconds
     */
	private final int _nPowerupAfterCMD = 6000;

	/**
	 * milliseconds represented by one "KK" filler pair
	 */
	private final int iFactor = 20;

	/**
	 * string data of command preamble, by default: 0xFF00FF00FF00
	 */
	private final String str_preamble = "FF00FF00FF00";

	/**
	 * Initialize CommandManageXCommHelper
	 */
	public CommandManageHelper(Context ctx)
	{

		// if not initialize the _myCmdXCommHelper, initialize _myCmdXCommHelper
		if(_myCmdXCommHelper == null)
			_myCmdXCommHelper = new CommandManageXCommHelper();
	}
	
	/**
	 * Handle command string and send it to uniMag
	 * @param strCmdToSend
     */
	public void sendCommandByString(String strCmdToSend)
	{
		// myCfgParams must be set through setConfigParams before sending.
		String strSend;
		
		// if SetBaudrate command
		if( StateMachine.commandID == 6 )
		{
			int bbb = myCfgParams.getBaudRate();
			// Uses a fixed 200 ms lead-in (10 filler pairs) and a 50000 ms tail (2500 pairs) in
			// place of the configured lead-in.
			strSend = packageCommandSetBaudRate(200, strCmdToSend, Integer.toString(bbb), 50000);
		}
		else
		{
			// add the preamble, the LRC data and the ending
			strSend = packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, _nPowerupAfterCMD);
		}
		
		// strSend is null when the configured lead-in is under 20 ms, and it is passed on as is.
		_myCmdXCommHelper.beginSendCommand( strSend, false );
	}

	public void sendCommandByString(String strCmdToSend, boolean blockformat)
	{
		String strSend;
		// if SetBaudrate command

		if( StateMachine.commandID == 6 )
		{
			int bbb = myCfgParams.getBaudRate();
			strSend = packageCommandSetBaudRate(200, strCmdToSend, Integer.toString(bbb), 50000);
		}
		else if(8 == StateMachine.commandID || 9 == StateMachine.commandID)
		{
			// Only commandID 8 or 9 selects the format without an LRC; the blockformat argument is
			// not consulted.
			strSend = packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, _nPowerupAfterCMD, true);
		}
		else
		{
			// add the preamble, the LRC data and the ending
			strSend = packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend, _nPowerupAfterCMD);
		}
	
		_myCmdXCommHelper.beginSendCommand( strSend, false );
	}
	/**
	 * cancel sending command
     */
	public void cancelSendCommand()
	{
		_myCmdXCommHelper.stopSendCommand();
	}
	
	/**
	 * Set configuration parameters to the current instance and _myCmdXCommHelper
	 * @param strCfgParams
     */
	public void setConfigParams(StructConfigParameters strCfgParams)
	{
		myCfgParams = strCfgParams;
		
		if(_myCmdXCommHelper != null)
			_myCmdXCommHelper.setConfigParams(strCfgParams);
	}

	/**
	 * Add the command preamble and LRC data in the front and end of the command body
	 * power-up filler for nPowerupLastBeforeCMD + command string + power-up filler for nPowerupLastFLWCMD
	 * @param nPowerupLastBeforeCMD power-up time in ms before the command
	 * @param strCmd string of the command required to send to uniMag reader
	 * @param nPowerupLastFLWCMD power-up time in ms after the command
     * @return packaged command string, or null if nPowerupLastBeforeCMD is too short
     */
	private String packageCommand(int nPowerupLastBeforeCMD, String strCmd, int nPowerupLastFLWCMD)
	{
		// Layout is lead-in pairs, preamble, command, LRC, then tail pairs. Example: 100 ms before
		// gives 5 "KK" and 6000 ms after gives 300 "KK". A lead-in below 20 ms yields null.
		String strAfter = "";
		String strPre = "";
		
		int LoopOne = nPowerupLastBeforeCMD/iFactor;
		if( LoopOne > 0)
		{
			for(int i = 0; i < LoopOne; i++)
				strPre += "KK";   // one filler pair per 20ms
			
			// The tail is built only when the lead-in is at least one pair.
			LoopOne = nPowerupLastFLWCMD/iFactor;
			for(int i = 0; i < LoopOne; i++)
				strAfter += "KK";  // one filler pair per 20ms
			
			String strLRCcmd = getLRC(strCmd);
			return strPre+str_preamble+strCmd+strLRCcmd+strAfter;
		}
		
		return null;
	}

	private String packageCommand(int nPowerupLastBeforeCMD, String strCmd, int nPowerupLastFLWCMD, boolean blockformat)
	{
		String strAfter = "";
		String strPre = "";

		int LoopOne = nPowerupLastBeforeCMD/iFactor;
		if( LoopOne > 0)
		{
			for(int i = 0; i < LoopOne; i++)
				strPre += "KK";   // one filler pair per 20ms

			LoopOne = nPowerupLastFLWCMD/iFactor;
			for(int i = 0; i < LoopOne; i++)
				strAfter += "KK";  // one filler pair per 20ms

			String strLRCcmd = getLRC(strCmd);

			if(blockformat)
				return strPre+str_preamble+strCmd+strAfter;
			else
				return strPre+str_preamble+strCmd+strLRCcmd+strAfter;
		}

		return null;
	}
	
	/**
	 * Build the packaged command string
	 * the baud rate byte and 03 are appended to strCmd, and the LRC is calculated over that command body
	 * @return packaged command string, or null if nPowerupLastBeforeCMD is too short
     */
	private String packageCommandSetBaudRate(int nPowerupLastBeforeCMD, String strCmd, String strBaudRate, int nPowerupLastFLWCMD)
	{
		String strPre = "";
		String strAfter = "";		
		
		int LoopOne = nPowerupLastBeforeCMD/iFactor;
		if( LoopOne > 0)
		{
			for(int i=0; i < LoopOne; i++)
				strPre = strPre + "KK";  // one filler pair per 20ms
			
			LoopOne = nPowerupLastFLWCMD/iFactor;
			for(int i=0; i<LoopOne; i++)
				strAfter = strAfter + "KK";  // one filler pair per 20ms
			
			// Example: "02534101" at 4800 with channel bits 0 becomes "025341010403", whose LRC is
			// 0x16.
			String strBaudR = getBaudRateHex(strBaudRate);
			String strCmdNew = strCmd + strBaudR + "03";
			String strLRCSetBaudRate = getLRC(strCmdNew);
			
			
			return strPre+str_preamble+strCmdNew+strLRCSetBaudRate+strAfter;	
		}
		
		return null;
	}
	
	/**
	 * Get the LRC code of the hex string by xor of all bytes of the command
	 * @param strData string of the command
	 * @return LRC of the data string
     */
	private String getLRC(String strData)
	{
		// XOR of all command bytes. Example: "02522203" gives 02^52^22^03 = 0x71, returned as
		// "71". An empty string throws, because byte 0 is read.
		byte checkSum = 0;
		
		byte[] toCharArray = getByteArray(strData);
		
		// xor of all command data
		checkSum = toCharArray[0];
		for( int i=1; i<toCharArray.length; i++ )
		{
			checkSum = (byte)( toCharArray[i] ^ checkSum );					
		}
		
		return String.format("%02x", (checkSum & 0xFF));
	}
	
	/**
	 * Convert the string type's baudrate value to the hex format string of baudrate command
	 * @param strBaudRate
	 * @return string value of the baudrate hex command
     */
	private String getBaudRateHex(String strBaudRate)
	{
		// Unlisted rates fall back to code 5, the same as 9600. The shuttle channel bits are ORed
		// in, and "%02x" gives two lowercase digits.
		byte sBaud= 5;
		
		if( strBaudRate.compareTo("38400") == 0 )
			sBaud = 7;
		
		if( strBaudRate.compareTo("19200") == 0 )
			sBaud = 6;
		
		if( strBaudRate.compareTo("9600") == 0 )
			sBaud = 5;
		
		if( strBaudRate.compareTo("4800") == 0 )
			sBaud = 4;
		
		if( strBaudRate.compareTo("2400") == 0 )
			sBaud = 3;
		
		sBaud = (byte)(sBaud | myCfgParams.getShuttleChannel());
		
		// to string
		String formatter = "%02x";

		return String.format(formatter, sBaud);
	}
	
	private byte[] getByteArray(String hexString) {

        if (hexString == null)
            throw new IllegalArgumentException("this hexString must not be empty");

        hexString = hexString.toLowerCase();
        // The array is as long as the string, but only the first half is filled; the trailing zero
        // bytes leave the XOR unchanged.
        final byte[] byteArray = new byte[hexString.length()];
        int i = 0, j = 0;
        byte highDit, lowDit;
        
        // An odd final character is ignored. A non-hex character becomes 0xF, because the -1 from
        // digit is masked.
        while (i < byteArray.length / 2) {
            highDit = (byte) (Character.digit(hexString.charAt(j), 16) & 0x0F);
            j++;
            lowDit = (byte) (Character.digit(hexString.charAt(j), 16) & 0x0F);
            j++;
            byteArray[i] = (byte) ((highDit << 4) & 0xF0 | (lowDit) & 0x0F);
            i++;
        }
        return byteArray;
    }
	
}
