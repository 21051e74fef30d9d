/*
 * Sends command strings to the card reader through CommandManageHelper while DataRetrieve listens
 * for the reply, and arms TimerManageAll to detect a timeout. State is shared through static
 * StateMachine fields: commandID (0 is treated as no command pending), commandRequireType and
 * uniMagUnit. Most senders follow one order: cancelSendCommand resets the state, then StateMachine
 * is set, the hex string is stored in _strCommandData, and sendCommandByString starts retrieval,
 * sends the string and starts the timer. setReaderHelper must be called before any method that
 * uses mReaderHelper.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

public class CommandManage {
	
	private uniMagReaderHelper mReaderHelper = null;
	private CommandManageHelper _myCmdHelper=null;
	private DataRetrieve _myDataRetrieve=null;
	private TimerManageAll _myTimerManage=null;
	private String _strCommandData=null;
	/**
	 * Try count passed to the timer by the baud-rate and health-check paths.
	 */
	private int _mxTryTimes=2;
	/**
	 * Pause in milliseconds used by SleepHere, placed between starting retrieval and sending.
	 */
	private int _mSleepTimers=700;
	
	/**
	 * Builds the three collaborators and hands this object and the callback to the timer. The
	 * reader helper is not set here.
	 */
	public CommandManage(uniMagReaderMsg _callback, Context ctx){
		if(_myCmdHelper==null)
			_myCmdHelper=new CommandManageHelper(ctx);
		if(_myDataRetrieve==null)
			_myDataRetrieve=new DataRetrieve(ctx);
		if(_myTimerManage==null)
			_myTimerManage=new TimerManageAll(this,_callback);
	}
	
	public void setReaderHelper(uniMagReaderHelper _readerHelper){
		mReaderHelper = _readerHelper;
		_myCmdHelper.setReaderHelper(mReaderHelper);
	}
	
	public uniMagReaderHelper getReaderHelper(){
		return mReaderHelper;
	}
	
	public void msgHeadsetPlugIn(){
		if(_myTimerManage!=null)
			_myTimerManage.msgHeadsetPlugIn();
	}
	
	public void msgHeadsetPlugOut(){
		if(_myTimerManage!=null)
			_myTimerManage.msgHeadsetPlugOut();
	}
	
	/**
	 * Marks the reader disconnected and sets commandID to 1. If connect-by-command is enabled, it
	 * sends the baud-rate command; otherwise it sends the string "0000". A model equal to
	 * droidrazr, ignoring case, selects the variants that send before they start retrieval. Media
	 * volume is adjusted on both paths.
	 */
	public void connectUnimag(boolean bStartTimer){
		StateMachine.connectedState=false;
		StateMachine.commandRequireType=5;
		StateMachine.commandRequireType=1;
		StateMachine.commandID=1;
		StateMachine.uniMagUnit=0;
		
		if(mReaderHelper.isCommandToConnectEnabled()){
			if(mReaderHelper.getInfoModel().compareToIgnoreCase("droidrazr")==0)
				sendCommandSetBaudRateReverseOrder(true);
			else
				sendCommandSetBaudRate(true);
		}else{
			_strCommandData="0000";
			if(mReaderHelper.getInfoModel().compareToIgnoreCase("droidrazr")==0)
				sendCommandByStringReverseOrder(true);
			else
				sendCommandByString(true);	//send data which length is two bytes, "0000"
			if(bStartTimer){
				_myTimerManage.startTimerCheck(1);				
			}			
		}
		mReaderHelper.toAdjustMediaVolume();
	}
	
	public void setConnected(){
		mReaderHelper.setConnected();
	}
	
	/**
	 * With bKeepTimer true the timeout timer keeps running, but retrieval and sending are still
	 * cancelled.
	 */
	public void cancelConnectUnimag(boolean bKeepTimer){
		if(!bKeepTimer)
		cancelTimer();
		_myDataRetrieve.cancelRetrieveData();
		_myCmdHelper.cancelSendCommand();
	}
	
	/**
	 * Cancels sending, and also stops retrieval unless b2_4K is set. The 2K power string is sent
	 * for every uniMagUnit of zero or above. commandID then returns to 0, so checkCommandAvailable
	 * accepts new commands.
	 */
	public void continuePowerup(boolean b2_4K){
		_myCmdHelper.cancelSendCommand();
		if(!b2_4K)
			_myDataRetrieve.cancelRetrieveData();
		if(StateMachine.uniMagUnit==1){
			_myCmdHelper.send2KPowerByString();
		}else if((StateMachine.uniMagUnit>=2)||(StateMachine.uniMagUnit==0)){
			_myCmdHelper.send2KPowerByString();		
		}else{
			if(b2_4K){
				_myCmdHelper.send2_4KPowerByString();
			}
		}
		StateMachine.commandID=0;
	}
	
	/**
	 * Retrieval starts before the send. With forced headset plug it adds a 700 ms pause and gives
	 * each of the _mxTryTimes (2) timer tries 4000 ms instead of 3000.
	 */
	public void sendCommandSetBaudRate(boolean bStartTimer){
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>try connect by command", "sendCommandSetBaudRate");
		// The same string is sent by the reverse-order, auto-config and testCommand paths.
		_strCommandData="02534101";
		_myDataRetrieve.RetrieveData();
		
		if(mReaderHelper.getConfParams().getForceHeadsetPlug()==1)
			SleepHere();
		
		StateMachine.setBaudRateState=false;
		StateMachine.commandRequireType=2;
		
		StateMachine.commandID=2;

		_myCmdHelper.sendCommandByString(_strCommandData);	
		
		if(bStartTimer){
			_myTimerManage.setTimerName("SetBaudRate Timer");
			if(mReaderHelper.getConfParams().getForceHeadsetPlug()==1)
				_myTimerManage.startTimerCheck(_mxTryTimes,4000);
			else
				_myTimerManage.startTimerCheck(_mxTryTimes,3000);
		}
	}
	public void sendCommandSetBaudRateReverseOrder(boolean bStartTimer){//for Droid Razr: sends the command before starting data retrieval
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>try connect by command", "sendCommandSetBaudRateReverseOrder");
		_strCommandData="02534101";
		StateMachine.setBaudRateState=false;
		StateMachine.commandRequireType=2;		
		StateMachine.commandID=2;
		_myCmdHelper.sendCommandByString(_strCommandData);	
		
		if(bStartTimer){
			_myTimerManage.startTimerCheck(_mxTryTimes,3000);
		}
		// The 10 ms pause separates the send from the start of retrieval in this reversed order.
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		_myDataRetrieve.RetrieveData();
	}	
	
	/**
	 * Most command methods call this first. Clearing commandID to 0 makes the idle checks in
	 * checkCommandAvailable, StartSwipeCard and testSwipeCard pass.
	 */
	public void cancelSendCommand(){
			mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown", ">>>>>>cancelSendCommand");
			StateMachine.commandID=0;
			_myCmdHelper.cancelSendCommand();
			_myDataRetrieve.cancelRetrieveData();
	}
	
	public boolean sendCommandTurnOnTDES(boolean bStartTimer){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=3;
		_strCommandData="02534C013103";
		sendCommandByString(true);
		return bRet;
	}	
	public boolean sendCommandClearBuffer(boolean bStartTimer){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=22;
		_strCommandData="0253D1313055555555555555555555555555555555555555555555555555555555555555555555555555555555555555555555556603";
		sendCommandByString(true);
		return bRet;
	}
	
	/**
	 * @hide semi public
	 */
	public boolean sendCommandSetBaudrateForAutoCfg(boolean bStartTimer, int direction){
		boolean bRet=true;
		
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=30; //SetBaudRate For AutoCfg
		_strCommandData="02534101";
		sendCommandByString(true,direction);
		return bRet;
	}	
	
	public boolean sendCommandTurnOnAES(boolean bStartTimer){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=4;
		_strCommandData="02534C013203";
		sendCommandByString(true);
		return bRet;
	}		
	
	public boolean sendCommandGetVersion(boolean bStartTimer){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		
		StateMachine.commandRequireType=3;
		StateMachine.commandID=6;	
		_strCommandData="02522203";
		sendCommandByString(true);
		return bRet;
	}
	public boolean sendCommandGetAttachedReaderType(boolean bStartTimer){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		
		StateMachine.commandRequireType=3;
		StateMachine.commandID=25;	
		_strCommandData="";
		sendCommandByString(true);
		return bRet;
	}
	
	public boolean sendCommandGetSetting(boolean bStartTimer){
		cancelSendCommand();
		StateMachine.commandRequireType=3;
		StateMachine.commandID=7;
		_strCommandData="02521f03";//sCommand_GetSettings
		sendCommandByString(true);
		return true;
	}
	
	public boolean sendCommandGetSetting4AutoCondig(boolean bStartTimer){
		cancelSendCommand();
		StateMachine.commandRequireType=3;
		StateMachine.commandID=7;
		_strCommandData="02522003";//sCommand_GetSettings4AutoConfig
		sendCommandByString(true);
		
		return true;
	}
	
	public boolean sendCommandGetPowerupString(boolean bStartTimer){
		cancelSendCommand();
		StateMachine.commandRequireType=3;
		StateMachine.commandID=9;
		_strCommandData="";
		sendCommandByString(true);
		return true;
	}
	/**
	 * Restarts retrieval, then either sends the 2_4K power string directly (uniMagUnit 0 or 1) or
	 * sends "02522203" through sendCommandByString (uniMagUnit 2 and above). With bStartTimer set,
	 * it then starts a timer with _mxTryTimes tries.
	 */
	public void sendCommandHealthCheck(boolean bStartTimer){
		cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();
		_myDataRetrieve.RetrieveData();
		if(mReaderHelper.getConfParams().getForceHeadsetPlug()==1)
			SleepHere();
		if((StateMachine.uniMagUnit==1)||(StateMachine.uniMagUnit==0)){
			StateMachine.commandRequireType=5;
			StateMachine.commandID=10;
			_myCmdHelper.send2_4KPowerByString();
		}if(StateMachine.uniMagUnit>=2){
			StateMachine.commandRequireType=2;
			StateMachine.commandID=10;
			_strCommandData="02522203";
			sendCommandByString(bStartTimer);
		}if(bStartTimer){
			_myTimerManage.startTimerCheck(_mxTryTimes);
		}
	}	
	/**
	 * hexString is sent as given, with no check of commandID or uniMagUnit.
	 */
	public void sendCommandWithHexString(String hexString){
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=11;
		_strCommandData=hexString;
		sendCommandByString(true);
	}
	public boolean sendCommandSetDefaultAll(){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=12;
		_strCommandData="02531803";
		sendCommandByString(true);
		return bRet;
	}
	
	public boolean sendCommandGetSerialNumber(){
		boolean bRet=true;
		
		cancelSendCommand();
		
		StateMachine.commandRequireType=3;
		StateMachine.commandID=13;
		_strCommandData="02524E03";		
		sendCommandByString(true);

		return bRet;
	}
	
	public boolean sendCommandGetNextKSN(){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		
		StateMachine.commandRequireType=3;
		StateMachine.commandID=14;
		_strCommandData="02525103";
		sendCommandByString(true);
		return bRet;
	}
	
	public boolean sendCommandDisplayErrorNotification(boolean b){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		if(b){
			StateMachine.commandID=15;
			_strCommandData="025319013403";
		}else{
			StateMachine.commandID=16;
			_strCommandData="025319013003";
		}
		sendCommandByString(true);
		return bRet;
	}
	
	public boolean sendCommandDisplayExpirationDate(boolean b){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		if(b){
			StateMachine.commandID=17;
			_strCommandData="025350013103";
		}else{
			StateMachine.commandID=18;
			_strCommandData="025350013003";
		}
		sendCommandByString(true);
		return bRet;
	}
	
	public boolean sendCommandForceEncryption(boolean b){
		boolean bRet=true;
		if(!checkCommandAvailable())
			return false;
		
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		if(b){
			StateMachine.commandID=19;
			_strCommandData="025384013303";
		}else{
			StateMachine.commandID=20;
			_strCommandData="025384013003";
		}
		sendCommandByString(true);
		return bRet;		
	}
	/**
	 * n must be 0 to 6 and becomes one hex digit in the string; for example, n=3 gives
	 * "025349010303".
	 */
	public boolean sendCommandSetPrePAN(int n){
		boolean bRet=false;
		if((n>6)||(n<0))
			return bRet;
		if(!checkCommandAvailable())
			return bRet;
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=21;
		_strCommandData="025349010"+Integer.toHexString(n)+"03";
		sendCommandByString(true);
		bRet=true;
		return bRet;
	}	
	
	/**
	 * Starts retrieval, then sends. It pauses 700 ms first when headset plug is forced or
	 * commandID is 1, as connectUnimag sets it. With bStartTimer set, the timer gets one 5000 ms
	 * try.
	 */
	public void sendCommandByString(boolean bStartTimer){
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>sendCommandByString ");
		_myDataRetrieve.RetrieveData();
		if((mReaderHelper.getConfParams().getForceHeadsetPlug()==1)||(StateMachine.commandID==1))
			SleepHere();
		
		_myCmdHelper.sendCommandByString(_strCommandData);
		if(bStartTimer){
			_myTimerManage.startTimerCheck(1,5000);
		}
	}	
	/**
	 * Sends first, waits 10 ms, then starts retrieval; connectUnimag uses this for the droidrazr
	 * model.
	 */
	public void sendCommandByStringReverseOrder(boolean bStartTimer){
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>sendCommandByStringReverseOrder ");
		_myCmdHelper.sendCommandByString(_strCommandData);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		_myDataRetrieve.RetrieveData();
		if(bStartTimer){
			_myTimerManage.startTimerCheck(1,5000);
		}
	}	
	
	/**
	 * @hide semi public
	 */
	public void sendCommandByString(boolean bStartTimer, int direction){
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>sendCommandByString ");
		_myDataRetrieve.RetrieveData();
		if(mReaderHelper.getConfParams().getForceHeadsetPlug()==1)
			SleepHere();		
		
		_myCmdHelper.sendCommandByString(_strCommandData, direction);			
		if(bStartTimer){
			// The timer name comes from StateList for the current commandID, such as 30 set by
			// sendCommandSetBaudrateForAutoCfg.
			_myTimerManage.setTimerName(StateList.getInfoFromCommandID(StateMachine.commandID)+" Timer");
			_myTimerManage.startTimerCheck(1,4000);
		}
	}
	
	public boolean testCommand(){
		boolean bRet=true;
		cancelSendCommand();
		mReaderHelper.WriteLogIntoFile("**********Test Command Log.......");
		StateMachine.commandRequireType=3;
		StateMachine.commandID=24;
		_strCommandData="02534101";
		sendCommandByString(true);
		return bRet;
	}
	
	/**
	 * Runs only when idle. continuePowerup(true) resets commandID to 0, so 23 is set after that
	 * call. nTimer is in seconds; for example, 10 gives a 10000 ms timer.
	 */
	public boolean testSwipeCard(int nTimer){
		boolean bRet=true;
		if(StateMachine.commandID!=0){
			return false;
		}else{
			cancelSendCommand();
			mReaderHelper.WriteLogIntoFile("**********Test Swipe Card Log.......");
			StateMachine.commandRequireType=4;
			mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>StartSwipeCard:");
			_myDataRetrieve.RetrieveData();
			SleepHere();
			continuePowerup(true);
			StateMachine.commandID=23;
			_myTimerManage.startTimerCheck(1,nTimer*1000);
		}	
		return bRet;
	}	
	/**
	 * Refuses while a command is pending. Otherwise it only starts retrieval and one nTimer*1000
	 * ms timer try, without sending anything.
	 */
	public boolean StartSwipeCard(int nTimer){
		boolean bRet=true;
		if(StateMachine.commandID!=0){
			return false;
		}else{
			StateMachine.commandRequireType=4;
			StateMachine.commandID=8;
			mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>StartSwipeCard:");
			_myDataRetrieve.RetrieveData();
			_myTimerManage.startTimerCheck(1,nTimer*1000);
		}		
		return bRet;
	}
	/**
	 * Resetting commandID to 0 lets later commands pass checkCommandAvailable.
	 */
	public void stopSwipeCard(){
		_myDataRetrieve.cancelRetrieveData();
		StateMachine.commandRequireType=0;
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown", ">>>>StopSwipeCard");
		StateMachine.commandID=0;
		_myTimerManage.stopTimer();
	}
	/**
	 * Unlike stopSwipeCard, it also cancels sending, through cancelConnectUnimag(false).
	 */
	public void stopTestSwipeCard(){
		cancelConnectUnimag(false);
		_myDataRetrieve.cancelRetrieveData();
		StateMachine.commandRequireType=0;
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown", ">>>>StopSwipeCard");
		StateMachine.commandID=0;
		_myTimerManage.stopTimer();
	}
	
	public void setConfigParams(StructConfigParameters _configParams){
		if(_myCmdHelper!=null)
			_myCmdHelper.setConfigParams(_configParams);
		if(_myDataRetrieve!=null)
			_myDataRetrieve.setConfigParams(_configParams);
	}
	
	public void setWaveParser(wavParser _wp){
		if(_myDataRetrieve!=null)
			_myDataRetrieve.setWaveParser(_wp);
	}
	public void cancelTimer(){
		_myTimerManage.stopTimer();
	}
	/************************************************************private functions *******************************************************************************/
	private boolean checkCommandAvailable(){
		if(StateMachine.commandID!=0)
			return false;
		if((StateMachine.uniMagUnit==1))
			return false;
		else
			return true;
	}
	
	/**
	 * Blocks the calling thread for _mSleepTimers ms. An interrupt ends the pause early and only
	 * prints the stack trace.
	 */
	private void SleepHere(){
		try {
			Thread.sleep(_mSleepTimers);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
