/*
 * Runs at most one AutoConfig at a time. startAutoConfig claims the threadStoped flag under a
 * lock, then builds a fresh AutoConfig from the stored client, context, mutex, log and command
 * settings and reader helper, and starts it. setThreadStoped releases the flag so the next run can
 * start. stopAutoConfig only asks the current instance to stop.
 */
package IDTech.MSR.uniMag;

import android.content.Context;

import com.zallatia.unimag.autoconfig.AutoConfig;
import com.zallatia.unimag.autoconfig.AutoConfigClient;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AutoConfigAdapter {
	private AutoConfigClient client = null;
	private Context context = null;
	private Object mutex = null;
	private AutoConfig autoConfig = null;
	/**
	 * True while no run is active; it is read and changed only while lockThreadStoped is held, so
	 * two callers cannot both claim a run.
	 */
	private boolean threadStoped = true;
	private Lock lockThreadStoped = new ReentrantLock();
	private boolean bSaveLog=false;
	private boolean isSupportCommands = false;
	private uniMagReaderHelper myUniMagReaderHelper = null;
	
	public AutoConfigAdapter(AutoConfigClient _client, Context _context, Object _mutex){
		client = _client;
		context = _context;
		mutex=_mutex;
		threadStoped = true;
	}
	
	public static void resetProfileTriedIndex(){
		AutoConfig.resetProfileTriedIndex();
	}
	
	public void setUniMagReaderHelper(uniMagReaderHelper _myUniMagReaderHelper){
		myUniMagReaderHelper = _myUniMagReaderHelper;
	}
	
	/**
	 * Returns false and does nothing while a run is active. The log and command settings reach
	 * AutoConfig only here, so changing them later does not affect a run already started.
	 */
	public boolean startAutoConfig(String strXMLFilename, boolean bTestAppMode, int mxCyclicNum){
		boolean bRet = false;
		
		lockThreadStoped.lock();
		if(threadStoped == false){
			lockThreadStoped.unlock();
		}else{
			threadStoped = false;
			lockThreadStoped.unlock();
			autoConfig = null;
			autoConfig = new AutoConfig(client, context, mutex);
			autoConfig.setEnableSaveLog(bSaveLog);
			autoConfig.setSupportCommands(isSupportCommands);
			autoConfig.setUniMagReaderHelper(myUniMagReaderHelper);
			// A null file name selects the AutoConfig overload that takes no file argument.
			if(strXMLFilename == null)
				autoConfig.startAutoConfig(bTestAppMode,mxCyclicNum);
			else
				autoConfig.startAutoConfig(strXMLFilename,bTestAppMode,mxCyclicNum);
			bRet = true;
		}
		return bRet;
	}
	
	public void stopAutoConfig(){
		if(autoConfig != null){
			autoConfig.safeStop();
		}
	}
	
	public void setEnableSaveLog(boolean bEnableSaveLog){
		bSaveLog = bEnableSaveLog;
	}
	public void setSupportCommands(boolean b){
		isSupportCommands = b;
	}
	
	/**
	 * If this is never called after a run ends, every later startAutoConfig returns false.
	 */
	public void setThreadStoped(){
		lockThreadStoped.lock();
		threadStoped = true;
		lockThreadStoped.unlock();
		autoConfig = null;
	}	
}
