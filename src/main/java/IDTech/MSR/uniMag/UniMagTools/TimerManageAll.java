/*
 * Retries the reader command named by StateMachine.commandID on a timer, and reports a timeout
 * when the retries run out. A start call sets the try limit and schedules a repeating task. On
 * each tick below the limit, the current command is cancelled and then resent after a 300 ms
 * pause. At the limit, the timer is stopped and an error code goes to the callback, and for some
 * commands also to CommandManage. The try count is shared between callers and the timer thread,
 * and every start and stop resets it.
 */
package IDTech.MSR.uniMag.UniMagTools;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManageAll 
{
    private Timer mTimoutTimer; //timeout timer to excuted many command.
    private CommandManage commandManage;
    private int _nTry2Check;
    private int _nTry2CheckMaxTimers;
    private uniMagReaderToolsMsg _cbMagReaderMsg;
    
    public TimerManageAll(CommandManage _CM, uniMagReaderToolsMsg _callback)
    {
    	mTimoutTimer = null; //timeout timer to excuted many command.
    	commandManage = null;
    	commandManage = _CM;
    	_nTry2Check = 0;
    	// Default limit, replaced by each startTimerCheck call.
    	_nTry2CheckMaxTimers = 2;
    	_cbMagReaderMsg = null;
    	_cbMagReaderMsg = _callback;
    }
    
    /**
	 * @param tryTimes The max timers to try to check.
	 */
    public void startTimerCheck(int tryTimes)
    {
    	_nTry2CheckMaxTimers = tryTimes;
    	// The first tick comes after 4 s, then every 5 s; with tryTimes 2 the command is resent at
    	// about 4 s and 9 s and the timeout is reported at about 14 s, plus the 300 ms pauses.
    	startTimer(4000, 5000);
    }
    
    /**
	 * @param tryTimes The max timers to try to check.
	 * @param delays The every delay time to Query after last command send.
	 */
    public void startTimerCheck(int tryTimes, int delays)
    {
    	_nTry2CheckMaxTimers = tryTimes;
    	// Uses the same delay before the first tick and between ticks; (3, 1000) resends at about
    	// 1, 2 and 3 s and reports the timeout at about 4 s.
    	startTimer(delays, delays);
    }
    
    public void stopTimer()
    {
    	_nTry2Check = 0;
    	if (mTimoutTimer != null)
		{
    		// A cancelled Timer cannot be scheduled again, so each start creates a new one. When
    		// cancel is called from inside a timer task, that task finishes and no later task
    		// runs.
    		mTimoutTimer.cancel();
    		mTimoutTimer = null;
		}
    }
    
    private void startTimer(int delay, int period)
    {
    	// A running timer is stopped and replaced, so each instance has only one active task
    	// schedule.
    	_nTry2Check = 0;
    	if (mTimoutTimer == null)
		{
    		mTimoutTimer = new Timer();
    		mTimoutTimer.schedule(new TimerTaskManage(), delay, period);
		}
    	else 
		{
			stopTimer();
			if (mTimoutTimer == null)
			{
	    		mTimoutTimer = new Timer();
	    		mTimoutTimer.schedule(new TimerTaskManage(), delay, period);
			}
		}
    }
       
    private void ProcessTryAgain()
    {
    	// Runs on the timer thread, so the 300 ms sleep also delays the next tick. An unknown
    	// command ID stops the timer instead of retrying.
    	switch (StateMachine.commandID) 
    	{
    	case 6: // set baud rate
    		// The baud-rate command is resent only while the rate is not yet set; the tick still
    		// counts toward the limit.
    		if (!StateMachine.setBaudRateState)
    		{
				commandManage.cancelSendCommand();	
				//delay time
				try 
		  		{
					Thread.sleep(300);
				} 
		  		catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				
				commandManage.sendCommandSetBaudRate(false);
			}
    		break;
		case 7: // get version
    		commandManage.cancelSendCommand();
    		try 
	  		{
				Thread.sleep(300);
			} 
	  		catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
    		commandManage.sendCommandGetVersion(false);
    		break;
    	case 8: // download bin block
    		commandManage.cancelSendCommand();
    		try 
	  		{
				Thread.sleep(300);
			} 
	  		catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
    		commandManage.sendCommandDownloadBINBlock(null, false);
    		break;
    	case 9: // end download bin block
    		commandManage.cancelSendCommand();
    		try 
	  		{
				Thread.sleep(300);
			} 
	  		catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
    		commandManage.sendCommandEndDownloadBINBlock(null, false);
    		break;
    	case 10: // get challenge
    		commandManage.cancelSendCommand();
    		try 
	  		{
				Thread.sleep(300);
			} 
	  		catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
    		commandManage.sendCommandGetChallenge(false);
    		break;
    	case 11: // enter bootloader mode
    		commandManage.cancelSendCommand();
    		try 
	  		{
				Thread.sleep(300);
			} 
	  		catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
    		commandManage.sendCommandEnterBootloadMode(null, false);
    		break;
    	default:
    		if (mTimoutTimer != null)
			{
    			commandManage.cancelSendCommand();
    			stopTimer();
			}
    		_nTry2Check = 0;
    		break;
    	}
    }
    
    private void ProcessTimeout()
    {
    	// Each matched case cancels the command, stops the timer and resets the count before
    	// reporting. Only IDs 6 to 11 report anything.
    	switch (StateMachine.commandID) 
    	{
    	case 6:
    		if (mTimoutTimer != null)
			{
    			commandManage.cancelSendCommand();
				stopTimer();
			}
    		_nTry2Check = 0;
    		_cbMagReaderMsg.onReceiveMsgChallengeResult(204, null);
    		break;
		case 7: 
		case 10:
			if (mTimoutTimer != null)
			{
				commandManage.cancelSendCommand();
				stopTimer();
			}
			_nTry2Check = 0;
			commandManage.setFirmwareUpdateRunning(false);
			_cbMagReaderMsg.onReceiveMsgChallengeResult(204, null);
			break;
	  	case 8:
	  		if (mTimoutTimer != null)
			{
	  			commandManage.cancelSendCommand();
	  			stopTimer();
			}
	  		_nTry2Check = 0;
	  		commandManage.setFirmwareUpdateRunning(false);
	  		_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(305);
	  		commandManage.msgCommandTimeout(8, 305);
			break;
		case 9:
			if (mTimoutTimer != null)
			{
				commandManage.cancelSendCommand();
				stopTimer();
			}
			_nTry2Check = 0;
			commandManage.setFirmwareUpdateRunning(false);
			_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(304);
			commandManage.msgCommandTimeout(9, 305);
			break;
    	case 11:
    		if (mTimoutTimer != null)
			{
    			commandManage.cancelSendCommand();
				stopTimer();
			}
    		_nTry2Check = 0;
    		commandManage.setFirmwareUpdateRunning(false);
			_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(305);
    		break;
		default:
			break;
		}
	 }
    
    /*
 	 * Resends the current command until the max try count is reached, then reports a timeout.
 	 */
    private class TimerTaskManage extends TimerTask 
    {
        public void run() 
        {
            // The count rises only after a resend, so a limit of n gives n resends before the
            // timeout tick. The mTimoutTimer checks skip the work for a tick that fires after
            // stopTimer.
            if (_nTry2Check < _nTry2CheckMaxTimers)
			{
            	if (mTimoutTimer != null)
				{
            		ProcessTryAgain();
            		_nTry2Check++;
				}
			}
			else if (_nTry2Check >= _nTry2CheckMaxTimers)
			{
				if (mTimoutTimer != null)
				{
					ProcessTimeout();
				}
			}
        }
    }
}
