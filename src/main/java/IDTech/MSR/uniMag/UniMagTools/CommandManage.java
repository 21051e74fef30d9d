package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;
import android.util.Log;

/**
 * uniMag command manage
 */
public class CommandManage
{
    /**
     * uniMag SDK tools instance
     */
	private uniMagSDKToolsHelper mReaderHelper = null; 

    /**
     * uniMag communication command manage helper instance
     */
	private CommandManageHelper _myCmdHelper = null;

    /**
     * uniMag data retrieve instance
     */
	private DataRetrieve _myDataRetrieve = null;

    /**
     * TimerManageAll is for manage timer
     */
	private TimerManageAll _myTimerManage = null;

    /**
     * strCommandData stores the command string to be sent
     */
	private String _strCommandData = null;

    /**
     * mxTryTimes is the max tries times passed to the timer check
     */
	private int _mxTryTimes = 2;

    /**
     * mSleepTimers is the sleep time in ms before a command is sent
     */
	private int _mSleepTimers = 700;
	
	
	/**
	 * Initialize: _myCmdHelper, _myDataRetrieve and _myTimerManage
     */
	public CommandManage(uniMagReaderToolsMsg _callback, Context ctx)
	{
		// The fields are still null here, so all three helpers are always created. setReaderHelper
		// must be called before any send, because sending logs through mReaderHelper.
		if(_myCmdHelper == null)
		{
			_myCmdHelper = new CommandManageHelper(ctx);
		}
	
		if(_myDataRetrieve == null)
		{
			_myDataRetrieve = new DataRetrieve(ctx);
		}
		
		if(_myTimerManage == null)
		{
			_myTimerManage = new TimerManageAll(this, _callback);	
		}			
	}
	
	public void setReaderHelper(uniMagSDKToolsHelper _readerHelper)
	{
		mReaderHelper = _readerHelper;
	}

	public void setFirmwareUpdateRunning(boolean bfwRunning)
	{
		mReaderHelper.setFirmwareUpdateRunning(bfwRunning);
	}
	
	/**
	 * Send command to connect reader: 02534101
	 * @param enableTimer: true
     */
	public void sendCommandSetBaudRate(boolean enableTimer)
	{
		// RetrieveData starts before the pause and the send, so the reply can be captured once the
		// command goes out.
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>try connect by command", "sendCommandSetBaudRate");
		_strCommandData = "02534101";
		_myDataRetrieve.RetrieveData();
		
		SleepHere();
		
		StateMachine.setBaudRateState = false;
		// commandID 6 makes CommandManageHelper append the baud-rate byte and use fixed 200 ms and
		// 50000 ms fillers.
		StateMachine.commandRequireType = 1;
		StateMachine.commandID = 6;
		
		// send it
		_myCmdHelper.sendCommandByString(_strCommandData);
		
		// start timer when need
		if (enableTimer)
			_myTimerManage.startTimerCheck(_mxTryTimes, 5000);
	}
	
	public void cancelSendCommand()
	{
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown", ">>>>>>cancelSendCommand");
		// Overwrites commandID with 5; callers set their own ID only after calling this.
		StateMachine.commandID = 5;
		_myCmdHelper.cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();
	}	
	
	public void cancelPowerupUnimag(boolean bKeepTimer)
	{
		if (!bKeepTimer)
			cancelTimerManage();
		_myDataRetrieve.cancelRetrieveData();
	}

	/**
	 * Send command to get FW version
	 * @param enableTimer: true
     */
	public boolean sendCommandGetVersion(boolean enableTimer)
	{
		// The cancel must come first, since it resets commandID to 5.
		cancelSendCommand();
		
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 7;
		
		_strCommandData = "02522203";
		
		sendCommandByString(enableTimer);
		return true;
	}

	/**
	 * Send command to get encrypted challenge
	 * @param enableTimer: true
     */
	public boolean sendCommandGetChallenge(boolean enableTimer)
	{
		cancelSendCommand();
		
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 10;
		
		_strCommandData = "02528003";
		
		sendCommandByString(enableTimer);
		return true;
	}

	/**
	 * Send command to enter bootloader mode
	 * @param enableTimer: true
     */
	public boolean sendCommandEnterBootloadMode(String strDataEncrpted, boolean enableTimer)
	{
		cancelSendCommand();
		
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 11;	
				
		if(strDataEncrpted != null)
			_strCommandData = "02537009FF" + strDataEncrpted + "03";
		
		sendCommandByString(enableTimer);
		return true;
	}

	/**
	 * Send one block of the firmware data
     */
	public boolean sendCommandDownloadBINBlock(String block, boolean enableTimer)
	{
		cancelSendCommand();
		
		StateMachine.commandRequireType = 3;
		StateMachine.commandID = 8;	
		
		// When block is null, the previously stored command string is sent again.
		if(block != null)
			_strCommandData = block;
		Log.d("****~~~***", "sendCommandDownloadBINBlock="+_strCommandData);
		mReaderHelper.WriteLogIntoFile(_strCommandData);
		// The inner send starts no timer; the 18000 ms check below replaces its 6000 ms one. IDs 8
		// and 9 make the helper send the block without an LRC.
		sendCommandByString(false, false);
		
		if (enableTimer)
			_myTimerManage.startTimerCheck(_mxTryTimes, 18000);	
		
		return true;
	}
	
	public boolean sendCommandEndDownloadBINBlock(String block, boolean enableTimer)
	{
		cancelSendCommand();
		
		StateMachine.commandRequireType = 4;
		StateMachine.commandID = 9;	
				
		if(block != null)
			_strCommandData = block;
		mReaderHelper.WriteLogIntoFile(_strCommandData);
		sendCommandByString(false, false);
		
		if (enableTimer)
			_myTimerManage.startTimerCheck(_mxTryTimes, 18000);		
		
		return true;
	}
	
	/**
	 * Send the stored command string
     */
	public void sendCommandByString(boolean enableTimer)
	{
		// Restarting retrieval gives each command a fresh capture.
		_myDataRetrieve.cancelRetrieveData();
		_myDataRetrieve.RetrieveData();
		
		SleepHere();
		
		_myCmdHelper.sendCommandByString(_strCommandData);
			
		if (enableTimer)
			_myTimerManage.startTimerCheck(_mxTryTimes, 8000);			
	}

	public void sendCommandByString(boolean enableTimer, boolean blockformat)
	{
		_myDataRetrieve.cancelRetrieveData();
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>sendCommandByString ");
		_myDataRetrieve.RetrieveData();
		
		SleepHere();
		
		_myCmdHelper.sendCommandByString(_strCommandData, blockformat);
			
		if (enableTimer)
			_myTimerManage.startTimerCheck(1, 6000);			
	}

	public void msgCommandTimeout(int commandID, int errCode)
	{
		mReaderHelper.msgCommandTimeout(commandID, errCode);
	}
	
	/**
	 * Set the configuration parameters for uniMag communication command help manage instance and data retrieve instance
     */
	public void setConfigParams(StructConfigParameters strCfgParams)
	{
		if(_myCmdHelper != null)
			_myCmdHelper.setConfigParams(strCfgParams);
		if(_myDataRetrieve != null)
			_myDataRetrieve.setConfigParams(strCfgParams);
	}
	
	public void setWaveParser(wavParser _wp)
	{
		if(_myDataRetrieve != null)
			_myDataRetrieve.setWaveParser(_wp);
	}	
	
	/**
	 * Cancel timer
     */
	private void cancelTimerManage()
	{
		_myTimerManage.stopTimer();		
	}
	
	/**
	 * Sleep for a little while
     */
	private void SleepHere()
	{
		// Blocks the calling thread for 700 ms; an interrupt only ends the wait early.
		try { Thread.sleep(_mSleepTimers);
		} catch (InterruptedException e) { e.printStackTrace();	}
	}
	

}
