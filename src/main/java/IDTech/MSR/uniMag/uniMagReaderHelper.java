package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.XMLManager.uniMagConfigXMLManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.zallatia.unimag.autoconfig.ConfigParameter;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The reader's working part behind uniMagReader. It owns CommandManage (sending, recording, timers),
 * DataManage (the replies) and the wavParser, and passes their events to the application's
 * uniMagReaderMsg and, for auto-config, to an autoConfigMsg.
 */
public class uniMagReaderHelper {
	/** getUserGrant type asked before the reader is powered up and connected. */
	public static final int GRANT_POWERUP = 1;
	/** onReceiveMsgFailureInfo codes. */
	public static final int FAILURE_NO_XML_FILE = 1;
	public static final int FAILURE_NO_PROFILE = 2;
	/** How long a swipe is waited for, in seconds. */
	private static final int SWIPE_TIMEOUT_S = 20;

	private final uniMagReaderMsg mCallback;
	private final Context mContext;
	private final CommandManage mCmdManage;
	private final DataManage mDataManage;
	private final wavParser mWavParser;
	private final LogHelper mLog;
	private final MPDeviceMag mDevice = new MPDeviceMag();
	private StructConfigParameters mConfParams = null;
	private String mXMLFileNameWithPath = null;
	private uniMagReaderToolProxy mToolProxy = null;
	private volatile autoConfigMsg mAutoConfigMsg = null;
	private volatile boolean mFirmwareUpdateRunning = false;
	private boolean mCommandToConnect = false;
	private BroadcastReceiver mHeadsetReceiver = null;

	uniMagReaderHelper(uniMagReaderMsg callback, Context ctx) {
		mCallback = callback;
		mContext = ctx;
		mLog = new LogHelper(false, false, ctx);
		mWavParser = new wavParser();
		mWavParser.setMsgReceiver(this);
		mDataManage = new DataManage(this, callback);
		mCmdManage = new CommandManage(callback, ctx);
		mCmdManage.setReaderHelper(this);
		mCmdManage.setWaveParser(mWavParser);
	}

	/* ---------------- called through uniMagReader ---------------- */

	void setVerboseLoggingEnable(boolean enable) {
		mLog.setVerboseLogging(enable);
	}

	/**
	 * Listens for the headset jack: plugging the reader in connects it, pulling it out drops it.
	 */
	void registerListen() {
		if (mHeadsetReceiver != null)
			return;
		mHeadsetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("state", 0) == 1)
					headsetPlugIn();
				else
					headsetPlugOut();
			}
		};
		mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	void unregisterListen() {
		if (mHeadsetReceiver != null) {
			mContext.unregisterReceiver(mHeadsetReceiver);
			mHeadsetReceiver = null;
		}
	}

	void setXMLFileNameWithPath(String strXMLFileNameWithPath) {
		mXMLFileNameWithPath = strXMLFileNameWithPath;
	}

	/**
	 * Reads the profile of this phone (Build.MANUFACTURER, Build.MODEL) from the config XML and
	 * puts it to use. With bReload false an already loaded profile is kept. On failure the
	 * application gets onReceiveMsgFailureInfo.
	 */
	boolean loadingConfigurationXMLFile(boolean bReload) {
		if (!bReload && mConfParams != null)
			return true;
		if (!Common.isFileExist(mXMLFileNameWithPath)) {
			mCallback.onReceiveMsgFailureInfo(FAILURE_NO_XML_FILE, "The reader's config XML file is missing.");
			return false;
		}
		uniMagConfigXMLManager xml = new uniMagConfigXMLManager();
		xml.setPathFileName(mXMLFileNameWithPath);
		AbstractQueue<StructConfigParameters> profiles = new ConcurrentLinkedQueue<StructConfigParameters>();
		String manufacturer = mDevice.getManufacture() == null ? "" : mDevice.getManufacture().toLowerCase();
		xml.ReadXMLCfgByModel(manufacturer, getInfoModel(), profiles);
		StructConfigParameters profile = profiles.peek();
		if (profile == null) {
			mCallback.onReceiveMsgFailureInfo(FAILURE_NO_PROFILE, "The config XML has no profile for " + Build.MANUFACTURER + " " + Build.MODEL + ".");
			return false;
		}
		setConfig(profile);
		return true;
	}

	void setSDKToolProxy(uniMagReaderToolProxy proxy) {
		mToolProxy = proxy;
		if (proxy != null) {
			proxy.setCommandSyncSignal(new ReentrantLock());
			proxy.setCfgParas(mConfParams);
		}
	}

	/**
	 * Starts listening for a swipe; false while the reader is busy (connecting, a command, a
	 * firmware update) or not connected.
	 */
	boolean startSwipeCard() {
		if (mFirmwareUpdateRunning || !StateMachine.connectedState)
			return false;
		if (!mCmdManage.StartSwipeCard(SWIPE_TIMEOUT_S))
			return false;
		mCallback.onReceiveMsgToSwipeCard();
		return true;
	}

	void stopSwipeCard() {
		mCmdManage.stopSwipeCard();
	}

	/** Stops everything the reader has running: timers, sending and recording. */
	void release() {
		mCmdManage.cancelConnectUnimag(false);
		StateMachine.commandID = 0;
		StateMachine.connectedState = false;
		if (mToolProxy != null)
			mToolProxy.stopSendCommand();
	}

	/** A frame that the wavParser decoded. */
	void ProcessCommandReturn(byte[] cmdData) {
		mDataManage.ProcessCommandResult(cmdData);
	}

	/* ---------------- called by CommandManage, DataManage, TimerManageAll ---------------- */

	public void ShowVerboseLogInto(String tag, String message) {
		mLog.debug(tag, message);
	}

	public void WriteLogIntoFile(String message) {
		mLog.WriteLog(message);
	}

	/** True: connect by the set-baud-rate command; false: by the plain "0000" tone. */
	public boolean isCommandToConnectEnabled() {
		return mCommandToConnect;
	}

	public String getInfoModel() {
		return mDevice.getModel() == null ? "" : mDevice.getModel();
	}

	/** The reader lives on the music stream's level: it is set to the top, less the profile's adjustment. */
	public void toAdjustMediaVolume() {
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (am == null)
			return;
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int adjust = mConfParams == null ? 0 : mConfParams.getVolumeLevelAdjust();
		am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, max - adjust), 0);
	}

	/**
	 * The reader answered the connect: the connect timer stops, the application is told, and the
	 * power tone keeps the reader on.
	 */
	public void setConnected() {
		mCmdManage.cancelTimer();
		mCmdManage.continuePowerup(false);
		mCallback.onReceiveMsgConnected();
	}

	public StructConfigParameters getConfParams() {
		return mConfParams;
	}

	public byte getShuttleChannel() {
		return mConfParams.getShuttleChannel();
	}

	public void sendCommandSetBaudRate() {
		mCmdManage.sendCommandSetBaudRate(true);
	}

	public void cancelCommandSetBaudRate() {
		mCmdManage.cancelTimer();
		mCmdManage.cancelSendCommand();
	}

	public void toConnect() {
		mCmdManage.connectUnimag(true);
	}

	/** A command got its reply: its timer stops and the reader goes back to being powered. */
	public void ReceiveCommandReturn() {
		mCmdManage.cancelTimer();
		mCmdManage.continuePowerup(false);
	}

	public void AutoConfigMsgCommandResult(int commandID, byte[] cmdReturn) {
		autoConfigMsg receiver = mAutoConfigMsg;
		if (receiver != null)
			receiver.onReceiveMsgCommandResult(commandID, cmdReturn);
	}

	public void AutoConfigMsgTimeout(int commandID, String strTimeoutMsg) {
		autoConfigMsg receiver = mAutoConfigMsg;
		if (receiver != null)
			receiver.onReceiveMsgTimeout(commandID, strTimeoutMsg);
	}

	/** The swipe is done: recording and its timer stop. */
	public void setSwiptedOkCard() {
		mCmdManage.stopSwipeCard();
	}

	/** Auto-config runs from the time it registers its receiver. */
	public boolean getAutoConfigRunning() {
		return mAutoConfigMsg != null;
	}

	/* ---------------- called by the firmware tools ---------------- */

	/** The tools take the audio line: the reader stops its own timer, sending and recording. */
	public void screenOff() {
		mCmdManage.cancelConnectUnimag(false);
	}

	public void setFirmwareUpdateRunning(boolean bFWRunning) {
		mFirmwareUpdateRunning = bFWRunning;
	}

	/* ---------------- called by auto-config ---------------- */

	public void AutoConfigSetParameters(ConfigParameter configParameter) {
		setConfig(StructConfigParameters.fromConfigParameter(configParameter));
	}

	public void setAutoConfigMsgReceiver(autoConfigMsg receiver) {
		mAutoConfigMsg = receiver;
	}

	public void sendCommandSetBaudrateForAutoCfg(int direction) {
		mCmdManage.sendCommandSetBaudrateForAutoCfg(true, direction);
	}

	public void sendCommandGetPowerupString4AutoCondig() {
		mCmdManage.sendCommandGetPowerupString(true);
	}

	public void sendCommandGetSetting4AutoCondig() {
		mCmdManage.sendCommandGetSetting4AutoCondig(true);
	}

	/* ---------------- own ---------------- */

	/** Puts a profile to use in sending, recording, decoding and the firmware tools. */
	private void setConfig(StructConfigParameters p) {
		mConfParams = p;
		mCmdManage.setConfigParams(p);
		mWavParser.setFrequenceAudio(p.getFrequenceInput());
		mWavParser.setParserSwitch(p.getWaveDirection());
		mWavParser.set__High(p.get__High());
		mWavParser.set__Low(p.get__Low());
		mWavParser.set_High(p.get_High());
		mWavParser.set_Low(p.get_Low());
		mWavParser.sethighThreshold(p.gethighThreshold());
		mWavParser.setlowThreshold(p.getlowThreshold());
		mWavParser.setdevice_Apm_Base(p.getdevice_Apm_Base());
		mWavParser.setMin(p.getMin());
		mWavParser.setMax(p.getMax());
		mWavParser.setSampleRate(p.getFrequenceInput());
		mWavParser.setBaudRate(p.getBaudRate());
		mWavParser.setPreAmbleFactor(p.getPreAmbleFactor());
		WaveformAnalyze.setStructConfigParameters(p);
		if (mToolProxy != null)
			mToolProxy.setCfgParas(p);
	}

	/**
	 * With a profile loaded and the application's grant, the reader is powered up and connected.
	 * Connecting waits on the audio, so it runs on its own thread.
	 */
	private void headsetPlugIn() {
		mCmdManage.msgHeadsetPlugIn();
		if (mToolProxy != null)
			mToolProxy.msgHeadsetPlugIn();
		if (mConfParams == null || mFirmwareUpdateRunning)
			return;
		if (!mCallback.getUserGrant(GRANT_POWERUP, "Power up the card reader in the headset jack?"))
			return;
		mCallback.onReceiveMsgToConnect();
		Thread connect = new Thread(new Runnable() {
			@Override
			public void run() {
				toConnect();
			}
		}, "UniMagConnect");
		connect.start();
	}

	private void headsetPlugOut() {
		mCmdManage.msgHeadsetPlugOut();
		if (mToolProxy != null)
			mToolProxy.msgHeadsetPlugOut();
		boolean wasConnected = StateMachine.connectedState;
		mCmdManage.cancelConnectUnimag(false);
		StateMachine.commandID = 0;
		StateMachine.commandRequireType = 0;
		StateMachine.connectedState = false;
		if (wasConnected)
			mCallback.onReceiveMsgDisconnected();
	}
}
