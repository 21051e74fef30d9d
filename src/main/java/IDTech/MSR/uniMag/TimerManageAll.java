/*
 * Drives retry and timeout handling for reader commands with one repeating java.util.Timer whose
 * task runs on the timer's own thread. On each tick the task picks a handler from
 * StateMachine.commandID: ProcessTryAgain while the tick counter is below the configured try
 * count, and ProcessTimeout after that. Both handlers act through CommandManage and report to the
 * uniMagReaderMsg callback, and many of their branches stop the timer, which ends the run early.
 * Callers begin a run with startTimerCheck and end it with stopTimer, while msgHeadsetPlugIn and
 * msgHeadsetPlugOut decide whether command results are reported.
 */
package IDTech.MSR.uniMag;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManageAll {

	/**
	 * Used as the thread name of the Timer, so setTimerName only affects timers created after it
	 * is called.
	 */
	String strTimerName = "Timer";
	private Timer mTimoutTimer = null;
	private CommandManage myCM = null;
	private boolean _isHeadsetPlugIn = false;
	/**
	 * Counts retry ticks in the current run; startTimer, stopTimer and several handlers reset it
	 * to 0.
	 */
	private int _nTry2Check = 0;
	/**
	 * Number of retry ticks before ProcessTimeout; with 2, ticks one and two retry and tick three
	 * times out.
	 */
	private int _nTry2CheckMaxTimers = 2;
	private String strConnectTimeoutNote = "Timeout error. Can't detect UniMag reader, please check the device connection.";
	private String strSwipeTimeoutNote = "Timeout error. Please swipe card again.";
	private String strCommandTimeout = "Auto config command timeout.";
	private uniMagReaderMsg _cbMagReaderMsg = null;
	
	public TimerManageAll(CommandManage _CM, uniMagReaderMsg _callback){
		myCM = _CM;
		_cbMagReaderMsg = _callback;
	}
	
	public void setTimerName(String strTimerName){
		this.strTimerName = strTimerName;
	}
	
	public void startTimerCheck(int tryTimes){
		_nTry2CheckMaxTimers = tryTimes;
		// With tryTimes 2 the retries fire at 4 s and 9 s and the timeout at 14 s.
		startTimer(4000, 5000); // 4 sec then repeat every 5 sec
	}
	
	public void startTimerCheck(int tryTimes, int delays){
		_nTry2CheckMaxTimers = tryTimes;
		// For example, tryTimes 3 with delays 1000 retries at 1, 2 and 3 s and times out at 4 s.
		startTimer(delays, delays);
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so the reference is dropped and startTimer
	 * builds a new one.
	 */
	public void stopTimer(){
		_nTry2Check = 0;
		if (mTimoutTimer != null){
			mTimoutTimer.cancel();
			mTimoutTimer = null;
		}
	}
	
	/**
	 * Replaces any running timer, so only one task is ever scheduled by this object.
	 */
	private void startTimer(int delay, int period){
		_nTry2Check = 0;
		if (mTimoutTimer == null){
			mTimoutTimer = new Timer(strTimerName);
			mTimoutTimer.schedule(new TimerTaskManage(), delay, period);
		}else{
			stopTimer();
			// stopTimer has just set the field to null, so this branch always creates the new
			// timer.
			if (mTimoutTimer == null){
				mTimoutTimer = new Timer(strTimerName);
				mTimoutTimer.schedule(new TimerTaskManage(), delay, period);
			}
		}
	}
	
	private class TimerTaskManage extends TimerTask {
		@Override
		public void run() {
			// The counter is raised after the handler runs, so a handler that resets it to 0 still
			// leaves it at 1.
			if (_nTry2Check < _nTry2CheckMaxTimers){
				if (mTimoutTimer != null){
					ProcessTryAgain();
					_nTry2Check ++;
				}
			}else{
				// The null check keeps a tick that was already queued from acting after stopTimer.
				if ((_nTry2Check >= _nTry2CheckMaxTimers) && (mTimoutTimer != null)) {
					ProcessTimeout();
				}
			}
		} 
	}
	
	private void ProcessTryAgain() {
		switch (StateMachine.commandID) {
		case 1:
			// Connect retry: cancel the pending connect and issue it again, but only while not yet
			// connected.
			if (!StateMachine.connectedState){
				myCM.cancelConnectUnimag(true);
				myCM.connectUnimag(false);
			}
			break;
		case 2:
			// Baud-rate retry resends the command until setBaudRateState is true; after that the
			// timer is stopped and power-up continues.
			if (!StateMachine.setBaudRateState) {
				myCM.cancelSendCommand();
				myCM.sendCommandSetBaudRate(false);
			} else {
				// continue with power up
				if (mTimoutTimer != null){
					myCM.cancelSendCommand();
					stopTimer();
					_nTry2Check = 0;
					myCM.continuePowerup(false);
				}
			}
			break;
		case 8:
			if (mTimoutTimer != null){
				myCM.stopSwipeCard();
			}
			// A swipe tick stops the swipe and reports the timeout unless commandRequireType is 6;
			// the timer keeps running.
			if (6 != StateMachine.commandRequireType){
				_cbMagReaderMsg.onReceiveMsgTimeout(strSwipeTimeoutNote);
			}
			_nTry2Check = 0;
			break;
		case 23:
			Log.d("****~~~~****", "cmdTestSwipeCard 2 ");
			if (mTimoutTimer != null){
				myCM.stopTestSwipeCard();
			}
			if (6 != StateMachine.commandRequireType){
				_cbMagReaderMsg.onReceiveMsgTimeout(strSwipeTimeoutNote);
			}
			_nTry2Check = 0;
			break;
		case 10:
			if (mTimoutTimer != null){
				// Health check is resent on every retry tick without stopping the timer.
				myCM.sendCommandHealthCheck(false);
			}
			break;			
		case 3:
		case 4:
		case 6:
		case 7:
		case 9:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 24:
		case 25:
		case 30:
			// map the internal command id to the id reported to the callback
			int nCurrentMsgCommandID = 0;
			if (3 == StateMachine.commandID) nCurrentMsgCommandID = 1;
			if (4 == StateMachine.commandID) nCurrentMsgCommandID = 2;
			if (22 == StateMachine.commandID) nCurrentMsgCommandID = 16;
			if (24 == StateMachine.commandID) nCurrentMsgCommandID = 102;
			if (6 == StateMachine.commandID) nCurrentMsgCommandID = 3;
			if (7 == StateMachine.commandID) nCurrentMsgCommandID = 4;
			if (25 == StateMachine.commandID) nCurrentMsgCommandID = 17;
			if (13 == StateMachine.commandID) nCurrentMsgCommandID = 7;
			if (14 == StateMachine.commandID) nCurrentMsgCommandID = 8;
			if (15 == StateMachine.commandID) nCurrentMsgCommandID = 9;
			if (16 == StateMachine.commandID) nCurrentMsgCommandID = 10;
			if (17 == StateMachine.commandID) nCurrentMsgCommandID = 11;
			if (18 == StateMachine.commandID) nCurrentMsgCommandID = 12;
			if (19 == StateMachine.commandID) nCurrentMsgCommandID = 13;
			if (20 == StateMachine.commandID) nCurrentMsgCommandID = 14;
			if (21 == StateMachine.commandID) nCurrentMsgCommandID = 15;
			if (12 == StateMachine.commandID) nCurrentMsgCommandID = 6;
			
			Log.d("****~~~~****", "Timeout id = " + StateMachine.commandID);
			// During auto config only ids 7, 9 and 30 are passed to the reader helper, with codes
			// 4, 3 and 5.
			if (myCM.getReaderHelper().getAutoConfigRunning()) {
				if (7 == StateMachine.commandID) myCM.getReaderHelper().AutoConfigMsgTimeout(4, strCommandTimeout);
 				if (9 == StateMachine.commandID) myCM.getReaderHelper().AutoConfigMsgTimeout(3, strCommandTimeout);
 				if (30 == StateMachine.commandID) myCM.getReaderHelper().AutoConfigMsgTimeout(5, strCommandTimeout);
				if (mTimoutTimer != null){
					myCM.cancelSendCommand();
					stopTimer();
				}
			} else {
				// Outside auto config these commands end on their first tick: cancel, stop, report
				// a single zero byte only while the headset is plugged in, then continue power-up
				// unless the id is 24.
				if (mTimoutTimer != null){
					myCM.cancelSendCommand();
					stopTimer();
				}
				_nTry2Check = 0;
				byte[] strReturn = { 0 };
				if(_isHeadsetPlugIn){
					_cbMagReaderMsg.onReceiveMsgCommandResult(nCurrentMsgCommandID, strReturn);
				}				
				if (24 != StateMachine.commandID){
					if (!myCM.getReaderHelper().getAutoConfigRunning()){
						myCM.continuePowerup(false);
					}
				}
			}
			break;
		default:
			// Any other id ends the run and continues power-up.
			if (mTimoutTimer != null){
				myCM.cancelSendCommand();
				stopTimer();
			}
			_nTry2Check = 0;
			myCM.continuePowerup(false);
		}
	}
	
	private void ProcessTimeout() {
		switch (StateMachine.commandID) {
		case 1:
			// First connect timeout falls back to the baud-rate command and sets
			// isTriedSetBaudRate, so the next time this case is reached it takes the else branch.
			if (!StateMachine.isTriedSetBaudRate) {
				// try SET_BAUDRATE
				stopTimer();
				myCM.cancelConnectUnimag(true);
				_nTry2Check = 0;
				StateMachine.setBaudRateState = false;
				StateMachine.isTriedSetBaudRate = true;
				myCM.sendCommandSetBaudRate(true);				
			} else {
				// Second attempt: the flag is cleared, then either a connect timeout is reported
				// or, if the baud rate was set, the state is marked connected and setConnected is
				// called.
				StateMachine.isTriedSetBaudRate = false;
				if (!StateMachine.setBaudRateState) {
					// can't detect
					stopTimer();
					myCM.cancelConnectUnimag(true);
					_nTry2Check = 0;
					if (mTimoutTimer != null){
						myCM.cancelSendCommand();
						stopTimer();
					}
					_nTry2Check = 0;
					_cbMagReaderMsg.onReceiveMsgTimeout(strConnectTimeoutNote);	
					
				} else {
					// Connected
					StateMachine.commandRequireType = 0;
					StateMachine.setBaudRateState = true;
					StateMachine.uniMagUnit = 2;
					StateMachine.connectedState = true;
					StateMachine.commandID = 0;
					myCM.setConnected();
				}
			}
			break;
		case 2:
			if (mTimoutTimer != null){
				myCM.cancelSendCommand();
				stopTimer();
			}
			_nTry2Check = 0;
			// A baud-rate timeout is reported with the same message as a connect timeout.
			_cbMagReaderMsg.onReceiveMsgTimeout(strConnectTimeoutNote);			
			break;
		case 3:
		case 4:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 24:
		case 25:
		case 30:
			if (mTimoutTimer != null){
				myCM.cancelSendCommand();
				stopTimer();
			}
			_nTry2Check = 0;
			if (myCM.getReaderHelper().getAutoConfigRunning()) {
				if (7 == StateMachine.commandID) myCM.getReaderHelper().AutoConfigMsgTimeout(4, strCommandTimeout);
 				if (9 == StateMachine.commandID) myCM.getReaderHelper().AutoConfigMsgTimeout(3, strCommandTimeout);
 				if (30 == StateMachine.commandID) myCM.getReaderHelper().AutoConfigMsgTimeout(5, strCommandTimeout);
			} else {
				byte[] strReturn = { 0 };
				Log.d("****~~~~****", "Timeout id = " + StateMachine.commandID);
				if(_isHeadsetPlugIn){
					// Unlike ProcessTryAgain, the result is reported with id 0 rather than the
					// mapped id.
					_cbMagReaderMsg.onReceiveMsgCommandResult(0, strReturn);
				}
				myCM.continuePowerup(false);
			}

			break;
		case 8:
			if (mTimoutTimer != null){
				myCM.stopSwipeCard();
			}
			if (6 != StateMachine.commandRequireType){
				_cbMagReaderMsg.onReceiveMsgTimeout(strSwipeTimeoutNote);	
			}
			// Resetting the counter without stopping the timer starts a new cycle of retry ticks.
			_nTry2Check = 0;
			break;
		case 23:
			Log.d("****~~~~****", "cmdTestSwipeCard 1 ");
			if (mTimoutTimer != null){
				myCM.stopTestSwipeCard();
			}
			if (6 != StateMachine.commandRequireType){
				_cbMagReaderMsg.onReceiveMsgTimeout(strSwipeTimeoutNote);	
			}
			_nTry2Check = 0;
			break;
		// No action here, so the timer keeps firing and ProcessTimeout runs again on each later
		// tick.
		default:
		}
	}
	
	/**
	 * This flag only decides whether onReceiveMsgCommandResult is called on a command timeout.
	 */
	public void msgHeadsetPlugIn() {
		_isHeadsetPlugIn = true;
	}

	public void msgHeadsetPlugOut() {
		_isHeadsetPlugIn = false;
	}

}
