/*
 * Searches for audio settings under which the phone can talk to a uniMag reader, on its own
 * thread, and reports the result to an AutoConfigClient. startAutoConfig either reports the saved
 * configuration at once or starts the thread. run() then calls one of two search routines. Each
 * routine first tries the profiles in an XML file by sending reader commands through
 * uniMagReaderHelper; the helper's callbacks store the reply and wake the worker through one mutex
 * per command. If no profile wins, each routine sweeps baud rate, output frequency and input
 * frequency from a ConfigHelper, recording audio with RecordThread while PowerUpThread plays.
 * safeStop, called from another thread, sets a stop flag guarded by stopConfigMutex and wakes
 * every wait so the worker can leave.
 */
package com.zallatia.unimag.autoconfig;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.WaveformAnalyze;
import IDTech.MSR.uniMag.WaveformAnalyze.WaveformAnalyzeResult;
import IDTech.MSR.uniMag.autoConfigMsg;
import IDTech.MSR.uniMag.uniMagReaderHelper;

import android.content.Context;
import android.os.Build;

import com.zallatia.unimag.command.Command;
import com.zallatia.unimag.command.CommandExecutor;
import com.zallatia.unimag.command.StringCommandSender;
import com.zallatia.unimag.command.impl.GetSettingCommand;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.AudioHelper;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.ConfigFileUtil;
import com.zallatia.unimag.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends Thread so the blocking search runs in run(), away from the caller. Implements
 * autoConfigMsg so the reader helper can deliver command results and timeouts back to this object.
 */
public class AutoConfig extends Thread implements
		autoConfigMsg {

	public static final String VERSION_NUMBER = "0.9";
	/**
	 * Public and static, so every instance shares it. The static block overwrites the default, and
	 * the constructor uses it to pick a manufacturer-specific ConfigHelper.
	 */
	public static String manufacturer = "Unknown Manufacturer";
	private static String model = "Unknown Model";
	/*
	 * Read the device manufacturer and model through reflection.
	 */
	static {
		// Field.get ignores its argument for a static field, so the new Build() only fills the
		// parameter. If a lookup fails, the stack trace is printed and the "Unknown" defaults stay
		// in place.
		try {
			Class<?> build = Build.class;
			Field field1 = build.getField("MANUFACTURER");
			manufacturer = (String) field1.get(new Build());
			Field field2 = build.getField("MODEL");
			model = (String) field2.get(new Build());
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static final String LOG_TAG = "AutoConfig";
	/**
	 * Chosen once in the constructor. It supplies the baud rate, output frequency and input
	 * frequency queues for the sweep stage, and the ConfigParameter that is current at any moment.
	 */
	private ConfigHelper configHelper;
	/**
	 * Rebuilt for each output frequency in the sweep. RecordThread fills it, and parseData() says
	 * whether the captured audio was valid.
	 */
	private WaveformParser waveformParser;
	/**
	 * Shared with each RecordThread. The worker waits on it twice per attempt: once with no
	 * timeout until recording is initialised, then up to 180 seconds for the audio to be read.
	 * safeStop notifies it.
	 */
	private Object redordMutex = new Object();
	/**
	 * Handed to both RecordThread and PowerUpThread so they can coordinate. safeStop notifies it
	 * so neither stays blocked after a stop.
	 */
	private Object playMutex = new Object();
	/**
	 * Guards askedToBeStopped. safeStop waits on it for up to 3 seconds. askedToBeStopped()
	 * notifies it whenever it sees the flag set, so safeStop can return as soon as the worker has
	 * noticed the stop.
	 */
	private Object stopConfigMutex = new Object();
	/**
	 * Woken by the callbacks for command ID 4, the get-setting command. The worker holds this
	 * monitor while it waits for that reply.
	 */
	private Object sendCmdGetSettingMutex = new Object();
	/**
	 * Woken by the callbacks for command ID 3, the power-up string request.
	 */
	private Object sendCmdGetPowerStringMutex = new Object();
	/**
	 * Woken by the callbacks for command ID 5, the set-baud-rate command, used only by
	 * trySetBaudrate.
	 */
	private Object sendCmdSetBaudrateMutex = new Object();
	/**
	 * Read and written only inside stopConfigMutex. run() clears it, and safeStop sets it.
	 */
	private boolean askedToBeStopped = false;
	private boolean bSaveLog = false;
	/**
	 * When false, only profiles and sweep steps at 9600 baud are tried, and no set-baud-rate or
	 * get-setting commands are sent. A valid power-up reply or a valid parse is then enough to
	 * succeed.
	 */
	private boolean isSupportCommands = false;
	/**
	 * 0 selects configUniMag and 1 selects configUniMagSelectBestOne. Any other value makes run()
	 * only set and reset the volume.
	 */
	private int method = 0;
	private AutoConfigClient client;
	private CommandExecutor commandExecutor;
	/**
	 * Must be set before the thread runs the XML stage and before safeStop, because stopEveryThing
	 * and both search routines dereference it without a null check.
	 */
	private uniMagReaderHelper myUniMagReaderHelper = null;
	/**
	 * A null value skips the XML stage entirely, and the search starts at the sweep.
	 */
	String strXMLfilename = null;
	/**
	 * Static, so it is shared by every instance and outlives a run. XML profiles at positions up
	 * to this value are skipped. A later run therefore resumes after the last profile tried, until
	 * resetProfileTriedIndex sets it back to 0.
	 */
	private static int indexOfProfileTried = 0;

	/**
	 * Set by the callback thread and read by the worker after its wait. Each send clears it first,
	 * so a true value belongs to the command just sent.
	 */
	private boolean bReturnedCommand = false;
	/**
	 * A private copy of the last reply bytes, written by onReceiveMsgCommandResult. It is
	 * meaningful only while bReturnedCommand is true.
	 */
	private byte[] commandResult = null;

	private Context context;
	/**
	 * The caller's completion monitor. run() notifies it in its finally block, however the search
	 * ends.
	 */
	private Object mutex;

	/**
	 * Picks a ConfigHelper subclass by comparing the manufacturer without regard to case. For
	 * example, "samsung" and "SAMSUNG" both select SamsungConfigHelper, while "Sony" or a null
	 * manufacturer gets the base ConfigHelper. It also names the thread after LOG_TAG.
	 */
	public AutoConfig(AutoConfigClient clientActivity, Context context,
			Object autoConfigThreadCompletionMutex) {
		this.context = context;
		this.mutex = autoConfigThreadCompletionMutex;
		this.client = clientActivity;

		if (manufacturer != null) {
			if (manufacturer.equalsIgnoreCase("Samsung")) {
				// calls to Samsung specific overrides
				configHelper = new SamsungConfigHelper(manufacturer, model);
			} else if (manufacturer.equalsIgnoreCase("LGE")) {
				// calls to LG specific overrides
				configHelper = new LGEConfigHelper(manufacturer, model);
			} else if (manufacturer.equalsIgnoreCase("Motorola")) {
				// calls to Motorola specific overrides
				configHelper = new MotorolaConfigHelper(manufacturer, model);
			} else if (manufacturer.equalsIgnoreCase("Toshiba")) {
				// calls to Toshiba specific overrides
				configHelper = new ToshibaConfigHelper(manufacturer, model);
			} else {
				configHelper = new ConfigHelper(manufacturer, model);
			}

		} else {
			configHelper = new ConfigHelper(manufacturer, model);
		}
		setName(LOG_TAG);
	}

	public static String getVersion() {
		return VERSION_NUMBER;
	}

	public void setUniMagReaderHelper(uniMagReaderHelper rh) {
		myUniMagReaderHelper = rh;
	}

	public void setEnableSaveLog(boolean bSave) {
		bSaveLog = bSave;
	}

	public void setSupportCommands(boolean isSupported) {
		isSupportCommands = isSupported;
	}

	/**
	 * Reads whatever ConfigFileUtil last saved for this context. The search routines write that
	 * file on success.
	 */
	public ConfigParameter getSavedConfig() {
		return ConfigFileUtil.getConfigFromSavedFile(context);
	}

	/**
	 * With overwriteSavedConfig false, the saved configuration is reported at once on the caller's
	 * thread, with true as the second argument, and no thread starts. Otherwise start() runs the
	 * search, which Thread allows only once per instance. This overload does not store method, so
	 * the field keeps its earlier value, 0 by default.
	 */
	public void startAutoConfig(boolean overwriteSavedConfig, int method) {

		if (!overwriteSavedConfig) {
			client.reportConfig(ConfigFileUtil.getConfigFromSavedFile(context),
					true);
		} else {
			start();
		}
	}

	/**
	 * Stores the mode and the XML file name before delegating, so run() sees both when the thread
	 * starts.
	 */
	public void startAutoConfig(String strFileName, boolean overwriteSavedConfig,
			int method) {
		this.method = method;
		strXMLfilename = strFileName;
		startAutoConfig(overwriteSavedConfig, method);
	}

	/**
	 * Writes a header line to logcat and to the clean log, then one line per analysis result in
	 * list order. An empty list writes nothing.
	 */
	private void WriteWaveformAnalyzeResultsInfo(
			List<WaveformAnalyzeResult> queueAnalyzeResult) {
		int nResultCount = queueAnalyzeResult.size();
		if (nResultCount > 0) {
			WaveformAnalyzeResult elem = queueAnalyzeResult.get(0);

			Log.d("***~~~***", ">>>>>>>>****Waveform Analyze Results Info("
					+ nResultCount + ")****>>>>>>>>");
			Log.d("***~~~***",
					"Index:   Result:    InputFreq:   Baud Rate:  Buffersize:"
							+ "   Profile:");

			CommUtil.WriteCleanLogIntoFile(">>>>>>>>****Waveform Analyze Results Info("
					+ nResultCount + ")****>>>>>>>>");
			CommUtil.WriteCleanLogIntoFile("Index:   Result:   InputFreq:    Baud Rate:  Buffersize: Profile:");

			for (int index = 0; index < nResultCount; index++) {
				elem = queueAnalyzeResult.get(index);
				WriteWaveformAnalyzeProfileInfo(index, elem);
			}
		}
	}

	/**
	 * Formats one result as index, score, input frequency, baud rate, buffer size and profile
	 * name. The file line gains a "(VG)" mark after the score when the profile's voice-recognition
	 * value is nonzero; the logcat line never has it.
	 */
	private void WriteWaveformAnalyzeProfileInfo(int index,
			WaveformAnalyzeResult elem) {
		String strProfileName = elem.strProfileName;
		String strAnalyzeResult = Common.getDoubleValue(elem.resultOfAnalyze);
		int nBaudRate = elem.structConfigParameters.getBaudRate();
		int nInputFreq = elem.structConfigParameters.getFrequenceInput();
		int nBufferSize = elem.structConfigParameters.getRecordBufferSize();
		int nUseVoiceGain = elem.structConfigParameters.getUseVoiceRecognition();
		if (nUseVoiceGain == 0) {
			CommUtil.WriteCleanLogIntoFile("No.(" + index + ") , "
					+ strAnalyzeResult + " , " + nInputFreq + " , "
					+ nBaudRate + " , " + nBufferSize + " , " + strProfileName);
		} else {
			CommUtil.WriteCleanLogIntoFile("No.(" + index + ") , "
					+ strAnalyzeResult + "(VG) , " + nInputFreq + " , "
					+ nBaudRate + " , " + nBufferSize + " , " + strProfileName);
		}
		Log.d("***~~~***", "No.(" + index + ") , " + strAnalyzeResult + " , "
				+ nInputFreq + " , " + nBaudRate + " , " + nBufferSize + " , "
				+ strProfileName);
	}

	/**
	 * Entry point of the worker thread. Any exception from the search is logged and reported as a
	 * failure unless a stop was requested. The finally block always wakes the caller.
	 */
	@Override
	public void run() {
		try {
			// Clears any stop flag so each run begins in the running state.
			askedToBeStopped = false;

			// This is what we will override the user's preference with.
			AudioHelper audioHelper = new AudioHelper(context);
			if (audioHelper == null)
				return;

			// Sets the volume that the search needs. resetVolume restores the user's level after
			// the chosen routine returns normally.
			audioHelper.setVolume();

			// Blocking method to configure uniMag
			if (0 == method)
				configUniMag();
			else if (1 == method) {
				// Both routines block until they report a configuration, report failure, or see a
				// stop.
				configUniMagSelectBestOne();
			}

			// Restore user's preference
			audioHelper.resetVolume();
		} catch (Exception t) {
			// When the routine throws, the client receives (null, false), the same failure report
			// the routines send themselves, except after a stop, when nothing is reported.
			Log.e(LOG_TAG, "Autoconfig aborted due to Throwable: ");
			t.printStackTrace();
			if (!askedToBeStopped()) {
				client.reportConfig(null, false);
			}
		} finally {
			// Runs on every exit path, including success returns and exceptions, so a caller
			// waiting on mutex is always released.
			Log.d(LOG_TAG, "MainThread is done. Notify the calling thread.");
			// notifyAll must hold the caller's mutex monitor, or it throws
			// IllegalMonitorStateException, so the monitor is taken before waking the waiters.
			if (mutex != null) {
				synchronized (mutex) {
					try {
						mutex.notifyAll();
					} catch (IllegalMonitorStateException ime) {
						// Simply ignore the exception
					}
				}
			}
		}
	}

	/**
	 * Cancels any pending set-baud-rate command in the helper. The callers invoke it after each
	 * command wait and from safeStop, so a late reply does not carry over into the next command.
	 */
	private void stopEveryThing() {
		myUniMagReaderHelper.cancelCommandSetBaudRate();
	}

	/**
	 * Sends the set-baud-rate command for this profile, first with argument 0 and, if that gets no
	 * reply, with argument 1. It returns 2 on a reply, 1 when both tries got none, and 0 when a
	 * stop cut it short. On success it records the working argument as the output wave direction.
	 * Example: the first try times out and the second answers, so the direction becomes 1 and the
	 * result is 2.
	 */
	private int trySetBaudrate(ConfigParameter fmtCnfigPrmtr) {
		int bRet = 0;
		int nBaudRate = fmtCnfigPrmtr.getBaudRate();
		Log.i(LOG_TAG, "AutoConfig: Trying baud rate [" + nBaudRate + "]");
		int nOutputFreq = fmtCnfigPrmtr.getOutputFrequency();
		Log.i(LOG_TAG, "Trying with Output Frequency = [" + nOutputFreq + "]");
		if (!askedToBeStopped()) {
			// Applies this profile's audio settings before sending, so the command goes out with
			// them.
			myUniMagReaderHelper.AutoConfigSetParameters(fmtCnfigPrmtr);

			// Cleared before the receiver is registered and the command sent, so only a reply to
			// this command can make it true.
			bReturnedCommand = false;
			myUniMagReaderHelper.setAutoConfigMsgReceiver(this);
			myUniMagReaderHelper
					.sendCommandSetBaudrateForAutoCfg(0);
			Log.d("***~~~***",
					"***=== sending the set baud rate command (0)");
			// The callbacks notify under this same monitor. The send comes before the lock is
			// taken, so a very fast reply may notify before the wait begins; the flag still
			// records it, and the wait simply runs out.
			synchronized (sendCmdSetBaudrateMutex) {
				// mutexWaitProcess returns false only when a stop is seen, so the method then
				// returns 0 without reading any reply.
				if (!mutexWaitProcess(sendCmdSetBaudrateMutex)) {
					return bRet;
				}
				stopEveryThing();
			}

			Log.d("***~~~***", "***===  command end");
			// A true flag means the callback stored a reply in commandResult for this command.
			if (bReturnedCommand) {
				Log.d("***~~~***", "***=== set baud rate okay...");
				String rsp_PowerupString = new String(
						Common.getHexStringFromBytes(commandResult));
				Log.w("AutoConfig", "Found result - [" + rsp_PowerupString
						+ "]");
				CommUtil.WriteLogIntoFile("set baud rate okay - ["
						+ new String(commandResult) + "]");
				// Argument 0 worked, so direction 0 is kept for this profile's later commands.
				fmtCnfigPrmtr
						.setOutputWaveDirection((short) 0);
				if (!askedToBeStopped()) {
					bRet = 2;
				}
			} else {
				if (!askedToBeStopped()) {

					// The second attempt reapplies the same parameters and repeats the
					// reset-register-send order before sending with argument 1.
					myUniMagReaderHelper.AutoConfigSetParameters(fmtCnfigPrmtr);

					bReturnedCommand = false;
					myUniMagReaderHelper.setAutoConfigMsgReceiver(this);
					myUniMagReaderHelper
							.sendCommandSetBaudrateForAutoCfg(1);
					Log.d("***~~~***",
							"***=== sending the set baud rate command (1)");
					synchronized (sendCmdSetBaudrateMutex) {
						try {
							// A single plain wait of up to 8 seconds, ended early by a callback or
							// by safeStop's notifyAll.
							sendCmdSetBaudrateMutex.wait(8000);
							stopEveryThing();
						} catch (InterruptedException e) {
						}
					}

					Log.d("***~~~***", "***===  send baud rate command end");
					if (bReturnedCommand) {
						Log.d("***~~~***", "***=== set baud rate okay...");
						String rsp_PowerupString = new String(
								Common.getHexStringFromBytes(commandResult));
						Log.w("AutoConfig", "Found result - ["
								+ rsp_PowerupString + "]");
						CommUtil.WriteLogIntoFile("set baud rate okay - ["
								+ new String(commandResult) + "]");

						// Argument 1 worked, so direction 1 is kept.
						fmtCnfigPrmtr
								.setOutputWaveDirection((short) 1);
						if (!askedToBeStopped()) {
							bRet = 2;
						}
					} else {
						if (!askedToBeStopped()) {
							// Neither argument got a reply, and no stop was requested.
							bRet = 1;
						}
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Waits once, for up to 8 seconds, on a monitor the caller must already hold, or wait throws
	 * IllegalMonitorStateException. It returns false only if a stop was requested before waiting;
	 * an interrupt is swallowed and still yields true.
	 */
	private boolean mutexWaitProcessDefault(Object sendMutex) {
		boolean b = true;
		if (askedToBeStopped()) {
			return false;
		}
		try {
			sendMutex.wait(8000); // 8 seconds
		} catch (InterruptedException e) {
		}
		return b;
	}

	/**
	 * Waits on a monitor the caller must hold, in up to eight slices of at most one second each,
	 * checking the stop flag before every slice. Each wake-up, whether by notify or timeout, uses
	 * up one slice. It returns false as soon as a stop is seen or the thread is interrupted, and
	 * true after the eighth slice. Callers then read bReturnedCommand to learn whether the command
	 * was answered.
	 */
	private boolean mutexWaitProcess(Object sendMutex) {
		boolean b = false;
		if (askedToBeStopped()) {
			return b;
		}
		int nTry = 0;
		int timeoutOfSingleWait = 1000;
		int numberOfTry = 8;
		while (nTry < numberOfTry) {
			try {
				if (!askedToBeStopped()) {
					sendMutex.wait(timeoutOfSingleWait);
					nTry++;
				} else {
					return b;
				}
			} catch (InterruptedException e) {
				Log.d("##### Notified #####", "##### Notified #####");
				return b;
			}
		}
		return true;
	}

	/**
	 * Scores the waveform of each XML profile that answers and picks a best one, instead of taking
	 * the first that answers. A pick may come early through chooseOneBestRapidly, or after the
	 * list through chooseOneBest. If neither yields a result, it falls back to the sweep stage.
	 * Every success path saves the configuration, reports it, closes the log and returns.
	 */
	private void configUniMagSelectBestOne() throws Exception {
		Log.i(LOG_TAG, "Start to configure " + model + " by " + manufacturer);
		// [1]
		CommUtil.WriteLogIntoFile("****** ===== Start to auto configure "
				+ model + " ===== ********");

		if (!askedToBeStopped()) {

			// Report progress
			client.reportProgress(0);
			// Initialize log file
			CommUtil.createLogFile(context);
			CommUtil.setEnableSaveLog(bSaveLog);
			// Together with lastOutputFrequency, this makes the sweep send set-baud-rate commands
			// only when the baud rate or output frequency actually changes.
			int lastBaudRate = 0; // Records the last baud rate we tested
			int lastOutputFrequency = 0; // Records the last Output Frequency we
											// tested

			int countFailedProfiles = 0;
			int countSucceededProfiles = 0;
			// Each entry is a one-element array holding the milliseconds that one attempt took.
			// getAverageInfo averages these for the summary lines.
			List<long[]> failedTime = new ArrayList<long[]>();
			List<long[]> SucceededTime = new ArrayList<long[]>();
			// Reset at the start of each tried profile and each sweep attempt, so each recorded
			// time covers only that attempt.
			long beginTime = Common.getCurrentTime();

			// [1] Choose the best profile
			WaveformAnalyze.clearResults();
			// Use xml config file and do the analyze and choose one best and
			// connect the device
			CommUtil.WriteLogIntoFile("****** ===== AUTO CONFIG LOG CHOOSE BEST ONE [1]===== ********");
			if (strXMLfilename != null) {
				ConfigFromXMLFile myConfigFromXMLFile = new ConfigFromXMLFile();
				myConfigFromXMLFile.setModelNumber(model);
				// If the file cannot be loaded, the whole XML stage is skipped and the search goes
				// straight to the sweep.
				if (myConfigFromXMLFile.Initial(strXMLfilename, manufacturer)) {
					int iCurrent = 0;
					int iTotal = myConfigFromXMLFile.getProfileCount();
					int iCurrentProfileTested = 0;
					// Reads profiles until getNextConfig returns null or a stop is seen. The code
					// after the loop then tries to rank whatever results were gathered.
					while (true) {
						StructConfigParameters myStructConfigParameters = myConfigFromXMLFile
								.getNextConfig();
						if (null == myStructConfigParameters) {
							break;
						}
						if (askedToBeStopped()) {
							break;
						}
						// compareToIgnoreCase returning 0 means an equal name in any case. For
						// this one model, voice recognition is switched off in every profile
						// before it is tried.
						if ((model.compareToIgnoreCase("sch-i400")) == 0) {
							myStructConfigParameters
									.setUseVoiceRecognition((short) 0);
						}
						// Counted before the skip checks, so skipped profiles still add to the
						// total.
						++countFailedProfiles;
						Log.d("***~~~***", "** countFailedProfiles "
								+ countFailedProfiles);
						// iCurrent is the profile's 1-based position in the file. Example: with
						// indexOfProfileTried at 3, positions 1 to 3 are skipped; position 4 is
						// tried and raises the index to 4.
						++iCurrent;
						if (!(iCurrent > indexOfProfileTried)) {
							continue;
						}

						indexOfProfileTried++;
						int nBaudRate = myStructConfigParameters.getBaudRate();
						// Without command support only 9600-baud profiles pass. A passing profile
						// is also skipped when Common.checkFrequencySupported rejects its input
						// and output frequencies.
						if (isSupportCommands
								|| (9600 == nBaudRate)) {
							boolean bSupport = Common
									.checkFrequencySupported(
											myStructConfigParameters
													.getFrequenceInput(),
											myStructConfigParameters
													.getFrequenceOutput());
							if (!bSupport) {
								CommUtil.WriteLogIntoFile("** checkFrequencySupported , continue, skipped freq "
										+ myStructConfigParameters
												.getFrequenceInput() + ".");
								continue;
							}
						} else { // only 9600 baud rate without command support
							continue;
						}
						if (askedToBeStopped())
							break;

						client.reportProgress(myConfigFromXMLFile
								.getCurrentExecutionPercent());
						CommUtil.WriteLogIntoFile("****** TRY "
								+ myStructConfigParameters.getModelNumber()
								+ " PROFILE********");
						CommUtil.WriteLogIntoFile("****** PROFILE Index: "
								+ indexOfProfileTried + "/" + iTotal
								+ "********");
						Log.d("***~~~***", "****** TRY "
								+ myStructConfigParameters.getModelNumber()
								+ " PROFILE********");
						Log.d("***~~~***", "****** PROFILE Index: "
								+ indexOfProfileTried + "/" + iTotal
								+ "********");

						// Converts the XML struct into the ConfigParameter type that the reader
						// helper and ConfigFileUtil use.
						ConfigParameter fmtCnfigPrmtr = CommUtil
								.getConfigParameterFromStruct(manufacturer,
										myStructConfigParameters
												.getModelNumber(),
										myStructConfigParameters);
						byte shuffleChannel = fmtCnfigPrmtr.getShuttleChannel();
						// With commands, the first profile is tried whatever its channel; once one
						// has succeeded, iCurrentProfileTested is nonzero and only shuttle channel
						// 48 profiles are tried. A profile that fails this test records no time.
						if (shuffleChannel == 48
								|| (iCurrentProfileTested == 0)
								|| !isSupportCommands) { // with commands, once a
															// profile succeeded only
															// shuttle channel 48
															// profiles are tried
							beginTime = Common.getCurrentTime();

							// fix preambleFactor = 2
							if (fmtCnfigPrmtr != null) {
								// Every tried profile is forced to a preamble factor of 2,
								// whatever the XML file says.
								fmtCnfigPrmtr
										.setPreambleFactor((short) 2);
							}

							// Try to set the baudrate
							if (isSupportCommands) {
								// The outcome of the baud-rate attempt is not checked here. The
								// power-up string request below decides whether the profile works.
								this.trySetBaudrate(fmtCnfigPrmtr);
							}

							try {
								sleep(500);
								if (!isSupportCommands) {
									// Without commands, this is where the waveform is tied to the
									// profile's position. With commands, the index is set just
									// before each get-setting request instead.
									WaveformAnalyze.setProfileIndex(iCurrent);
								}
								// Parameters are applied, the flag is cleared and the receiver is
								// registered before the request goes out, the same order
								// trySetBaudrate keeps.
								myUniMagReaderHelper
										.AutoConfigSetParameters(fmtCnfigPrmtr);
								// Check with uniMag by sending getPowerupString
								// command
								bReturnedCommand = false;
								myUniMagReaderHelper
										.setAutoConfigMsgReceiver(this);
								if (!askedToBeStopped()) {

									myUniMagReaderHelper
											.sendCommandGetPowerupString4AutoCondig();
									Log.d("***~~~***",
											"***=== Geting power up string command");
									synchronized (sendCmdGetPowerStringMutex) {
										// A stop ends the whole profile loop, not just this
										// profile. Control then reaches the ranking after the
										// loop.
										if (!mutexWaitProcess(sendCmdGetPowerStringMutex)) {
											break;
										}
										stopEveryThing();
									}
									Log.d("***~~~***", "***===  command end");
									if (bReturnedCommand) {
										Log.d("***~~~***",
												"***=== Get the powerup string, now checking the format...");
										String rsp_PowerupString = new String(
												Common.getHexStringFromBytes(commandResult));
										Log.w("AutoConfig",
												"Get Power up string result : ["
														+ rsp_PowerupString
														+ "]");
										CommUtil.WriteLogIntoFile("Get Powerup String: ["
												+ new String(commandResult)
												+ "]");
										if (!askedToBeStopped()) {
											String strResponse = new String(
													commandResult);
											// The reply bytes, read as a string, must begin with
											// "IDT". Any other reply moves on to the next profile
											// without recording a time.
											if (strResponse.startsWith("IDT")) {
												// Successfully get the
												// powerup
												// string
												// [1]
												CommUtil.WriteLogIntoFile("Get Power up string okay. Begin to get settings.");
												if (isSupportCommands) {
													// Starts from the profile's own direction. The i
													// loop only counts two passes, and the direction
													// flips after each pass. Example: a profile with
													// direction 0 is tried with 0 twice, then with 1
													// twice. A direction other than 0 or 1 is never
													// flipped.
													short waveDirection = myStructConfigParameters
															.getDirectionOutputWave();
													boolean bReturnSettingSuccess = false;

													// Try both direction to
													// send the command
													for (short i = 1; i >= 0
															&& !askedToBeStopped()
															&& !bReturnSettingSuccess; i--) {
														// Both the ConfigParameter sent to the helper and
														// the struct later stored with the analysis result
														// carry the direction under test.
														fmtCnfigPrmtr
																.setOutputWaveDirection(waveDirection);

														myStructConfigParameters
																.setDirectionOutputWave(waveDirection);

														// send get setting
														// command
														for (int j = 0; j < 2
																&& !askedToBeStopped()
																&& !bReturnSettingSuccess; j++) {
															Log.w("AutoConfig",
																	"Testing wave direction ["
																			+ waveDirection
																			+ "] --> Try # ["
																			+ (j + 1)
																			+ "]");
															CommUtil.WriteLogIntoFile("Testing wave direction ["
																	+ waveDirection
																	+ "] --> Try # ["
																	+ (j + 1)
																	+ "]");
															sleep(500);
															WaveformAnalyze
																	.setProfileIndex(iCurrent);
															myUniMagReaderHelper
																	.AutoConfigSetParameters(fmtCnfigPrmtr);
															bReturnedCommand = false;
															myUniMagReaderHelper
																	.setAutoConfigMsgReceiver(this);

															if (askedToBeStopped()) {
																break;
															}

															myUniMagReaderHelper
																	.sendCommandGetSetting4AutoCondig();
															Log.d("***~~~***",
																	"***=== Get setting command");

															synchronized (sendCmdGetSettingMutex) {
																// On a stop this break leaves only the j loop; the i
																// loop's condition then ends the direction passes
																// too.
																if (!mutexWaitProcess(sendCmdGetSettingMutex)) {
																	break;
																}
																stopEveryThing();
															}
															Log.d("***~~~***",
																	"***===  command end");
															// No reply means this capture is discarded with
															// clearWaveform, so it is not analyzed with the next
															// one.
															if (!bReturnedCommand) {
																WaveformAnalyze
																		.clearWaveform();
																Log.d("***~~~***",
																		"***=== Incorrect Setting Format, continue");
																CommUtil.WriteLogIntoFile("Incorrect Setting Format - ");
															} else {
																// valid setting
																// data received,
																// analyze the
																// waveform of
																// this profile
																iCurrentProfileTested++;
																++countSucceededProfiles;
																bReturnSettingSuccess = true;
																WaveformAnalyze
																		.setProfileName(myStructConfigParameters
																				.getModelNumber());
																// The name and struct are handed over before
																// analyzeWaveform, so the stored result records
																// which profile produced the score.
																WaveformAnalyze
																		.setStructConfigParameters(myStructConfigParameters);
																double dbAnalyzeResult = WaveformAnalyze
																		.analyzeWaveform();

																Log.d("***~~~***",
																		"***********************************");
																Log.d("***~~~***",
																		"***=== Current Found Setting result");
																Log.w("AutoConfig",
																		"Setting data - ["
																				+ new String(
																						Common.getHexStringFromBytes(commandResult))
																				+ "]");

																CommUtil.WriteLogIntoFile("Found Setting result - ["
																		+ new String(
																				Common.getHexStringFromBytes(commandResult))
																		+ "]");

																Log.d("***~~~***",
																		"****** Okay for "
																				+ myStructConfigParameters
																						.getModelNumber()
																				+ " PROFILE, ("
																				+ indexOfProfileTried
																				+ "/"
																				+ iTotal
																				+ ")********");
																Log.d("***~~~***",
																		"****** Analyze result = "
																				+ Common.getDoubleValue(dbAnalyzeResult)
																				+ "********");

																CommUtil.WriteLogIntoFile("****** Okay for "
																		+ myStructConfigParameters
																				.getModelNumber()
																		+ " PROFILE, ("
																		+ indexOfProfileTried
																		+ "/"
																		+ iTotal
																		+ ")********");
																CommUtil.WriteLogIntoFile("****** Analyze result = "
																		+ Common.getDoubleValue(dbAnalyzeResult)
																		+ "********");

																// This overload also passes the score and profile
																// name, so the client can show per-profile results.
																client.reportProgress(
																		myConfigFromXMLFile
																				.getCurrentExecutionPercent(),
																		dbAnalyzeResult,
																		myStructConfigParameters
																				.getModelNumber());

																// A non-null result ends the search with that
																// choice. A null result only records this profile's
																// time, and the search continues with the next
																// profile.
																WaveformAnalyzeResult chooseResult = WaveformAnalyze
																		.chooseOneBestRapidly();
																if (chooseResult != null) {
																	CommUtil.WriteLogIntoFile("********** CHOOSED ONE BEST FROM 3 RESULTS**********");

																	List<WaveformAnalyzeResult> queueAnalyzeResult = WaveformAnalyze
																			.getqueueAnalyzeResult();
																	// log the
																	// analyze
																	// results
																	WriteWaveformAnalyzeResultsInfo(queueAnalyzeResult);
																	Log.d("***~~~***",
																			"********** CHOOSED ONE BEST FROM 3 RESULTS**********");
																	Log.d("***~~~***",
																			"**** Index of Profile = "
																					+ chooseResult.indexOfProfile
																					+ " ***");
																	Log.d("***~~~***",
																			"**** Analyze result = "
																					+ Common.getDoubleValue(chooseResult.resultOfAnalyze)
																					+ " ***");
																	Log.d("***~~~***",
																			"**** Profile Name = "
																					+ chooseResult.strProfileName
																					+ " ***");

																	// Rebuilt from the chosen result's struct, which may
																	// belong to an earlier profile than the one just
																	// tried.
																	fmtCnfigPrmtr = CommUtil
																			.getConfigParameterFromStruct(
																					manufacturer,
																					chooseResult.strProfileName,
																					chooseResult.structConfigParameters);
																	// save the
																	// connected
																	// profile
																	try {
																		// A failed save is only logged, and the
																		// configuration is still reported to the client.
																		ConfigFileUtil
																				.saveConfigToFile(
																						context,
																						fmtCnfigPrmtr);
																	} catch (IOException e) {
																		Log.d("***~~~***",
																				"***=== saveConfigToFile:"
																						+ e.toString());
																	}

																	Log.d("***~~~***",
																			"***=== reportConfig");
																	client.reportConfig(
																			fmtCnfigPrmtr,
																			false);
																	// The log is closed before returning. run()'s
																	// finally block then wakes the caller.
																	CommUtil.closeLogFile();
																	return;
																} else {
																	long[] time = new long[1];
																	time[0] = Common
																			.getTimeLastMs(beginTime);
																	SucceededTime
																			.add(time);
																	bReturnSettingSuccess = true;
																}
															} // end bReturned
																// Command
														} // end for j
														// Flips between 0 and 1 so the second pass tries the
														// other direction.
														if (1 == waveDirection) {
															waveDirection = 0;
														} else if (0 == waveDirection) {
															waveDirection = 1;
														}
													} // end for i

													// Both directions were tried twice with no reply, so
													// this profile's time counts as a failure.
													if (!bReturnSettingSuccess) {
														long[] time = new long[1];
														time[0] = Common
																.getTimeLastMs(beginTime);
														failedTime.add(time);
													}
												} else {
													// Without commands, a valid power-up string alone
													// marks the profile as succeeded, and its waveform
													// is then scored.
													++countSucceededProfiles;
													Log.d("***~~~***",
															"***=== Search the profile okay without support commands.");
													CommUtil.WriteLogIntoFile("search the profile okay without support commands.");
													Log.d("***~~~***",
															"***=== WriteLogIntoFile");

													WaveformAnalyze
															.setProfileName(myStructConfigParameters
																	.getModelNumber());
													WaveformAnalyze
															.setStructConfigParameters(myStructConfigParameters);
													double dbAnalyzeResult = WaveformAnalyze
															.analyzeWaveform();

													Log.d("***~~~***",
															"****** Okay for "
																	+ myStructConfigParameters
																			.getModelNumber()
																	+ " PROFILE, ("
																	+ indexOfProfileTried
																	+ "/"
																	+ iTotal
																	+ ")********");
													Log.d("***~~~***",
															"****** Analyze result = "
																	+ Common.getDoubleValue(dbAnalyzeResult)
																	+ "********");

													CommUtil.WriteLogIntoFile("****** Okay for "
															+ myStructConfigParameters
																	.getModelNumber()
															+ " PROFILE, ("
															+ indexOfProfileTried
															+ "/"
															+ iTotal
															+ ")********");

													CommUtil.WriteLogIntoFile("****** Analyze result = "
															+ Common.getDoubleValue(dbAnalyzeResult)
															+ "********");
													int nUseVoiceGain = myStructConfigParameters
															.getUseVoiceRecognition();
													if (nUseVoiceGain == 1) {
														CommUtil.WriteLogIntoFile("****** PROFILE With Voice Recognition******");
													}

													client.reportProgress(
															myConfigFromXMLFile
																	.getCurrentExecutionPercent(),
															dbAnalyzeResult,
															myStructConfigParameters
																	.getModelNumber());

													long[] time = new long[1];
													time[0] = Common
															.getTimeLastMs(beginTime);
													SucceededTime.add(time);

													// if able to analyze three
													// waveform, choose the one
													// best
													WaveformAnalyzeResult chooseResult = WaveformAnalyze
															.chooseOneBestRapidly();
													// Same early exit as in the command branch: a
													// non-null pick is saved, reported and ends the
													// search.
													if (chooseResult != null) {
														Log.d("***~~~***",
																"********** CHOOSED ONE BEST RAPIDLY**********");
														Log.d("***~~~***",
																"**** Index of Profile = "
																		+ chooseResult.indexOfProfile
																		+ " ***");
														Log.d("***~~~***",
																"**** Analyze result = "
																		+ Common.getDoubleValue(chooseResult.resultOfAnalyze)
																		+ " ***");
														Log.d("***~~~***",
																"**** Profile Name = "
																		+ chooseResult.strProfileName
																		+ " ***");

														CommUtil.WriteLogIntoFile("********** CHOOSED ONE BEST RAPIDLY**********");

														List<WaveformAnalyzeResult> queueAnalyzeResult = WaveformAnalyze
																.getqueueAnalyzeResult();
														// log the analyze
														// results
														WriteWaveformAnalyzeResultsInfo(queueAnalyzeResult);

														fmtCnfigPrmtr = CommUtil
																.getConfigParameterFromStruct(
																		manufacturer,
																		chooseResult.strProfileName,
																		chooseResult.structConfigParameters);

														// save the connected
														// profile
														try {
															ConfigFileUtil
																	.saveConfigToFile(
																			context,
																			fmtCnfigPrmtr);
														} catch (IOException e) {
															Log.d("***~~~***",
																	"***=== saveConfigToFile:"
																			+ e.toString());
														}

														Log.d("***~~~***",
																"***=== reportConfig");
														client.reportConfig(
																fmtCnfigPrmtr,
																false);
														CommUtil.closeLogFile();
														return;
													}
												}
											}
										} else {
											break;
										}
									} else { // no powerup string received
										Log.d("***~~~***",
												"***=== failed to get powerup string, continue");
										CommUtil.WriteLogIntoFile("failed to get powerup string, continue - ");
										long[] time = new long[1];
										time[0] = Common.getTimeLastMs(beginTime);
										failedTime.add(time);
									}
								} else {
									break;
								}
							} catch (Exception cmae) {
								// Any exception during one profile's attempt, including an
								// interrupted sleep, is logged and marks audio as still playing.
								// The loop then goes on to the next profile.
								AudioControl.setStillPlayingAudio(true);
								Log.d(LOG_TAG, cmae.getMessage());
							}
						}// end if
					}// end while
					// if we haven't found the best profile, try to choose one
					// best from the profiles
					WaveformAnalyzeResult chooseResult = WaveformAnalyze
							.chooseOneBest();
					// Runs whenever the profile loop ends, including after a stop, and reports the
					// best of all stored results. If there is none, control falls through to the
					// sweep.
					if (chooseResult != null) {
						CommUtil.WriteCleanLogIntoFile("********** TO CHOOSED ONE BEST FROM PROFILES **********");
						Log.d("***~~~***", "**********CHOOSED ONE BEST**********");
						Log.d("***~~~***", "**** Index of Profile = "
								+ chooseResult.indexOfProfile + " ***");
						Log.d("***~~~***", "**** Analyze result = "
								+ chooseResult.resultOfAnalyze + " ***");
						Log.d("***~~~***", "**** Profile Name = "
								+ chooseResult.strProfileName + " ***");

						List<WaveformAnalyzeResult> queueAnalyzeResult = WaveformAnalyze
								.getqueueAnalyzeResult();
						// log the analyze results
						WriteWaveformAnalyzeResultsInfo(queueAnalyzeResult);
						CommUtil.WriteCleanLogIntoFile("********** CHOOSED ONE BEST, <"
								+ chooseResult.strProfileName
								+ "> be selected**********");
						ConfigParameter fmtCnfigPrmtr = CommUtil
								.getConfigParameterFromStruct(manufacturer,
										chooseResult.strProfileName,
										chooseResult.structConfigParameters);

						Log.d("***~~~***",
								"***=== reportConfig, input Freq="
										+ fmtCnfigPrmtr.getInputFrequency());
						Log.d("***~~~***",
								"***=== reportConfig, input baud rate="
										+ fmtCnfigPrmtr.getBaudRate());
						Log.d("***~~~***",
								"***=== reportConfig, buffersize="
										+ fmtCnfigPrmtr.getReadBufferSize());

						CommUtil.WriteLogIntoFile("___________To Connect___________");
						CommUtil.WriteLogIntoFile("***=== reportConfig, input Freq="
								+ fmtCnfigPrmtr.getInputFrequency());
						CommUtil.WriteLogIntoFile("***=== reportConfig, input baud rate="
								+ fmtCnfigPrmtr.getBaudRate());
						CommUtil.WriteLogIntoFile("***=== reportConfig, buffersize="
								+ fmtCnfigPrmtr.getReadBufferSize());

						CommUtil.WriteCleanLogIntoFile("Time cost info on "
								+ model);
						// Total read minus succeeded gives the failed count. Subtracting the timed
						// failures gives the skipped ones. Example: 10 profiles read, 3 succeeded
						// and 4 timed failures give 7 failed, 3 of them skipped.
						int nUnsupported = (countFailedProfiles - countSucceededProfiles);
						if (nUnsupported - failedTime.size() > 0) {
							CommUtil.WriteCleanLogIntoFile(nUnsupported
									+ " profiles failed, include "
									+ (nUnsupported - failedTime.size())
									+ " skipped");
							CommUtil.WriteCleanLogIntoFile(failedTime.size()
									+ " profiles tried and failed,"
									+ "average time:" + getAverageInfo(failedTime)
									+ ",failedTime size=" + failedTime.size());
						} else {
							CommUtil.WriteCleanLogIntoFile(nUnsupported
									+ " profiles tried and failed,"
									+ "average time:" + getAverageInfo(failedTime)
									+ ",failedTime size=" + failedTime.size());
						}
						CommUtil.WriteCleanLogIntoFile(countSucceededProfiles
								+ " profiles succeeded," + "average time:"
								+ getAverageInfo(SucceededTime)
								+ ",SucceededTime size=" + SucceededTime.size());

						// Saved with the chosen profile's parameters. An IOException is only
						// logged, and the report still follows.
						try {
							ConfigFileUtil.saveConfigToFile(context,
									fmtCnfigPrmtr);
						} catch (IOException e) {
							Log.d("***~~~***",
									"***=== saveConfigToFile:" + e.toString());
						}
						Log.d("***~~~***", "***=== reportConfig");
						client.reportConfig(fmtCnfigPrmtr, false);
						CommUtil.closeLogFile();
						return;
					}// end if
				}
			}

			// [2]using frequency table
			resetProfileTriedIndex();
			// Counts the recording attempts made by the sweep. The summary calls these the "No.3
			// stage" profiles.
			int countTotal3Stage = 0;
			while (true) {
				// Try every baud rate value we support
				int baudRate = configHelper.getNextBaudRate();

				if (baudRate == 0
						|| askedToBeStopped()) // No more baud rates to try
					break;
				CommUtil.WriteLogIntoFile("****** ===== AUTO CONFIG LOG [2]===== ********");
				Log.d("***~~***", "****** ===== AUTO CONFIG LOG [2]===== ********");
				Log.i(LOG_TAG, "AutoConfig: Trying baud rate [" + baudRate
						+ "]");
				// only 9600 baud rate without command support
				if (isSupportCommands
						|| (9600 == baudRate)) {

					// Every time we reconfigure uniMag, we have to set
					// baudrate
					String strCmdToSend = CommUtil
							.packageCommandSetBaudRate(
									750,
									"02534101",
									Integer.toString(baudRate),
									5000);

					while (true) {
						// Try every output frequency value we support (in
						// case of deadlock issues)
						// Also, on some phones, if we don't try all the
						// possible combinations, it may result in one of
						// the
						// outputs being silenced
						int nextOutputFrequency = configHelper
								.getNextOutputFreuqncy();

						if (nextOutputFrequency <= 0 || askedToBeStopped()) {
							break;
						}

						Log.i(LOG_TAG, "Trying with Output Frequency = ["
								+ nextOutputFrequency + "]");

						// Without commands, no command is sent; only the last pair is recorded.
						if (!isSupportCommands) {
							if (baudRate != lastBaudRate
									|| nextOutputFrequency != lastOutputFrequency) {
								// the baud rate is not set without command
								// support
								lastBaudRate = baudRate;
								lastOutputFrequency = nextOutputFrequency;
							}
						} else {
							if (baudRate != lastBaudRate
									|| nextOutputFrequency != lastOutputFrequency) {
								// The two senders differ only in their third argument, 0 and 1,
								// and both are sent for each new pair.
								StringCommandSender commandSender1 = new StringCommandSender(
										strCmdToSend, nextOutputFrequency,
										0, 500, null);
								StringCommandSender commandSender2 = new StringCommandSender(
										strCmdToSend, nextOutputFrequency,
										1, 500, null);
								Log.i(LOG_TAG,
										"AutoConfig: Setting baud rate ["
												+ baudRate
												+ "] using output frequency ["
												+ nextOutputFrequency + "]");
								try {
									commandSender1.initialze();
									commandSender1.executeCommand();

									commandSender2.initialze();
									commandSender2.executeCommand();

									lastBaudRate = baudRate;
									lastOutputFrequency = nextOutputFrequency;
								} catch (Exception e) {
									Log.w(LOG_TAG, e.getMessage());
									lastBaudRate = baudRate;
									lastOutputFrequency = nextOutputFrequency;
								}
							}
						}

						// Re instantiate the waveform parser
						try {
							// A fresh parser for each output frequency. If it cannot be built,
							// this baud rate's output loop ends, and the queues are repopulated
							// for the next baud rate.
							waveformParser = new WaveformParser(
									manufacturer, model, configHelper);
							waveformParser.setEnableSaveLog(bSaveLog);
						} catch (InvalidParameterException ipe) {
							Log.w(LOG_TAG, ipe.getMessage());
							break;
						}
						while (true) {
							// Query the configHelper class to get the
							// next Input Frequency value to try
							// (automatically updates to the next burst
							// duration too)
							int nextInputFrequency = configHelper
									.getNextInputFrequency();

							// If no more values to try, move on to the
							// next output frequency
							if (nextInputFrequency <= 0
									|| askedToBeStopped()) {
								break;
							}

							Log.i(LOG_TAG,
									"Trying with Output Frequency = ["
											+ nextOutputFrequency + "]");
							Log.i(LOG_TAG,
									"Trying with Input Frequency  = ["
											+ nextInputFrequency + "]");

							client.reportProgress(configHelper
									.getCurrentExecutionPercent());

							beginTime = Common.getCurrentTime();

							// Create a RecordThread object
							RecordThread recordThread = new RecordThread(
									waveformParser, redordMutex,
									playMutex, configHelper);

							try {
								// Initialize
								recordThread
										.initializeAudioRecord(nextInputFrequency);
								// Start running the RecordThread
								// object in a separate thread
								new Thread(recordThread).start();

								// Force the current thread to wait for
								// the recordThread object to complete
								// it's initialization
								Log.v(LOG_TAG,
										"MainThread starts the RecordThread and waits for RecordThread to initialize");
								// Waits with no timeout until the RecordThread notifies that
								// recording is ready. If it never does, only safeStop's notify on
								// this monitor releases the worker.
								synchronized (redordMutex) {
									try {
										redordMutex.wait();
									} catch (InterruptedException e) {
										// ignored
									}
								}// Both RecordThread and PlayThread will run
									// concurrently now.
								countFailedProfiles++;
								countTotal3Stage++;
								// Set before the PowerUpThread starts. safeStop sets it to false.
								AudioControl.setStillPlayingAudio(true);
								Log.v(LOG_TAG,
										"MainThread starts the PlayThread");
								PowerUpThread ppowerUpThread = new PowerUpThread(
										playMutex,
										CommUtil.PowerUpFrequency.PowerupWith2_4K,
										configHelper);
								ppowerUpThread
										.initializeAudioTrack(nextOutputFrequency);
								new Thread(ppowerUpThread).start();

								synchronized (redordMutex) {
									try {
										Log.d(LOG_TAG,
												"MainThread waits for the audio to be read");
										// Waits up to 180000 ms, three minutes, for the recording
										// side to signal that the audio has been read.
										redordMutex
												.wait(180000L);
									} catch (InterruptedException e) {
										Log.d(LOG_TAG,
												"MainThread is notified. Start to process read audio");
									}
								}

								// Analyze the data collected during this
								// execution run
								boolean isValid = waveformParser
										.parseData();
								// Now testing values

								if (isValid) {
									// Without commands, a valid parse alone is success. The
									// helper's current parameters are saved, logged and reported.
									if (!isSupportCommands) {
										long[] time = new long[1];
										time[0] = Common
												.getTimeLastMs(beginTime);
										SucceededTime.add(time);
										countSucceededProfiles++;

										try {
											ConfigFileUtil
													.saveConfigToFile(
															context,
															configHelper
																	.getCurrentConfigParameter());
										} catch (IOException e) {
										}
										ConfigParameter tmpCnfigPrmtr = configHelper
												.getCurrentConfigParameter();
										CommUtil.WriteLogIntoFile("***=== reportConfig, input Freq="
												+ tmpCnfigPrmtr
														.getInputFrequency());
										CommUtil.WriteLogIntoFile("***=== reportConfig, input baud rate="
												+ tmpCnfigPrmtr
														.getBaudRate());
										CommUtil.WriteLogIntoFile("***=== reportConfig, buffersize="
												+ tmpCnfigPrmtr
														.getReadBufferSize());

										CommUtil.WriteCleanLogIntoFile("Time cost info on "
												+ model);
										CommUtil.WriteCleanLogIntoFile(countFailedProfiles
												+ " profiles failed,"
												+ "average time:"
												+ getAverageInfo(failedTime));
										CommUtil.WriteCleanLogIntoFile(countSucceededProfiles
												+ " profiles succeeded,"
												+ "average time:"
												+ getAverageInfo(SucceededTime));
										client.reportConfig(
												tmpCnfigPrmtr, false);
										CommUtil.closeLogFile();
										return;
									} else {
										// One command object is reused and reset before every try.
										// Directions 1 then 0 each get two tries, and each try
										// gets a new CommandExecutor built from the parameters
										// that are current after the direction was set.
										Command cmd = new GetSettingCommand();
										for (short i = 1; i >= 0
												&& !askedToBeStopped(); i--) {
											configHelper
													.setCurrentOutputWaveDirection(i);

											for (int j = 0; j < 2
													&& !askedToBeStopped(); j++) {
												commandExecutor = new CommandExecutor(
														configHelper
																.getCurrentConfigParameter());
												commandExecutor
														.setEnableSaveLog(bSaveLog);
												cmd.reset();
												Log.w("AutoConfig",
														"Testing wave direction ["
																+ i
																+ "] --> Try # ["
																+ (j + 1)
																+ "]");
												commandExecutor
														.execute(cmd);
												// Success needs a non-null response whose format the
												// command accepts. Otherwise the executor is stopped
												// before the next try.
												if (cmd.getResponse() != null) {
													if (cmd.isResponseFormatValid()) {
														++countSucceededProfiles;
														Log.w("AutoConfig",
																"Found result - ["
																		+ new String(
																				cmd.getResponse())
																		+ "]");

														try {
															ConfigFileUtil
																	.saveConfigToFile(
																			context,
																			configHelper
																					.getCurrentConfigParameter());
														} catch (IOException e) {
														}
														ConfigParameter tmpCnfigPrmtr = configHelper
																.getCurrentConfigParameter();
														CommUtil.WriteLogIntoFile("***=== reportConfig, input Freq="
																+ tmpCnfigPrmtr
																		.getInputFrequency());
														CommUtil.WriteLogIntoFile("***=== reportConfig, input baud rate="
																+ tmpCnfigPrmtr
																		.getBaudRate());
														CommUtil.WriteLogIntoFile("***=== reportConfig, buffersize="
																+ tmpCnfigPrmtr
																		.getReadBufferSize());
														long[] time = new long[1];
														time[0] = Common
																.getTimeLastMs(beginTime);
														SucceededTime
																.add(time);

														CommUtil.WriteCleanLogIntoFile("Time cost info on "
																+ model);
														CommUtil.WriteCleanLogIntoFile((countFailedProfiles - countSucceededProfiles)
																+ " profiles failed,"
																+ "average time:"
																+ getAverageInfo(failedTime));
														CommUtil.WriteCleanLogIntoFile(countSucceededProfiles
																+ " profiles succeeded,"
																+ "average time:"
																+ getAverageInfo(SucceededTime));
														client.reportConfig(
																tmpCnfigPrmtr,
																false);
														CommUtil.closeLogFile();
														return;
													} else {
														Log.w("AutoConfig",
																"Incorrect Format - ");
														commandExecutor
																.stop();
													}
												} else {
													commandExecutor
															.stop();
													Log.w("AutoConfig",
															"No Response from Send GetSetting command");
												}
											} // End for j
										} // End for i
									}
								}// endif isvalid

							} catch (ConfigMinorAdjustmentException cmae) {
								AudioControl.setStillPlayingAudio(true);
								Log.d(LOG_TAG, cmae.getMessage());
								continue;
							} catch (InvalidParameterException ipe) {
								AudioControl.setStillPlayingAudio(true);
								Log.d(LOG_TAG, ipe.getMessage());
								continue;
							} catch (ConfigRetryException cre) {
								// Only when an output frequency is active and the current input
								// frequency is 0 is the input queue refilled, so the input
								// frequencies are tried again. The attempt is then timed as a
								// failure.
								if (configHelper
										.getCurrentOutputFrequency() != 0
										&& configHelper
												.getCurrentInputFrequency() == 0) {
									Log.d(LOG_TAG, cre.getMessage());
									configHelper
											.populateInputFrequencyQueue();
								}
								AudioControl.setStillPlayingAudio(true);
							}

							// Reached after an invalid parse, after rejected or missing
							// get-setting replies, or after a retry exception.
							long[] time = new long[1];
							time[0] = Common.getTimeLastMs(beginTime);
							failedTime.add(time);
						}// end while
					}// end while

					// Repopulate the input and output frequency queues so the
					// next baud rate starts over from the first values
					configHelper.populateInputFrequencyQueue();
					configHelper.populateOutputFrequencyQueue();
				}
			} // endwhile

			// Failure is reported only when the sweep ended without a stop. The summary is written
			// to the log in either case.
			if (!askedToBeStopped()) {
				// Report failure
				client.reportConfig(null, false);
			}
			CommUtil.WriteCleanLogIntoFile("Time cost info on " + model);
			CommUtil.WriteCleanLogIntoFile("Totally " + countFailedProfiles
					+ " profiles failed,average time:"
					+ getAverageInfo(failedTime));
			CommUtil.WriteCleanLogIntoFile("===== Summary of No.3 stage"
					+ "profiles count =====");
			CommUtil.WriteCleanLogIntoFile("No.3 stage " + countTotal3Stage
					+ " profiles.");
			CommUtil.WriteCleanLogIntoFile("***MainThread completes processing audio data***");
			CommUtil.closeLogFile();
			Log.d(LOG_TAG, "MainThread completes processing audio data");
		}
	}

	// average of the recorded times, in seconds
	private String getAverageInfo(List<long[]> SucceedTime) {
		int allCnt = SucceedTime.size();
		if (allCnt > 0) {
			long allTime = 0;
			for (int i = 0; i < allCnt; i++) {
				long[] pTime = SucceedTime.get(i);
				allTime += pTime[0];
			}
			allTime = allTime / allCnt;
			float ftime = ((float) allTime / (float) 1000);
			return String.format("%03f s", ftime);
		}
		return "";
	}

	/**
	 * Static, so it resets the resume position for every instance.
	 */
	public static void resetProfileTriedIndex() {
		indexOfProfileTried = 0;
	}

	/**
	 * Takes the first configuration that answers, with no waveform scoring. In the XML stage, a
	 * power-up reply starting with "IDT" is enough without commands; with commands, the first
	 * get-setting reply is needed. The sweep stage matches the other routine but records no times
	 * or counts. Each command wait here is a single plain wait of up to 8 seconds.
	 */
	private void configUniMag() throws Exception {
		Log.i(LOG_TAG, "Start to configure " + model + " by " + manufacturer);
		CommUtil.WriteLogIntoFile("****** ===== Start to auto configure "
				+ model + " ===== ********");

		// Report progress
		client.reportProgress(0);
		// Initialize log file
		CommUtil.createLogFile(context);
		CommUtil.setEnableSaveLog(bSaveLog);
		CommUtil.WriteLogIntoFile("****** ===== AUTO CONFIG LOG STEP BY STEP [1]===== ********");

		int baudRate;
		int lastBaudRate = 0; // Records the last baud rate we tested
		int lastOutputFrequency = 0; // Records the last Output Frequency we
										// tested
		// Use xml config file and try its profiles one by one
		if (strXMLfilename != null) {
			ConfigFromXMLFile myConfigFromXMLFile = new ConfigFromXMLFile();
			if (myConfigFromXMLFile.Initial(strXMLfilename, manufacturer)) {
				int iCurrent = 0;
				int iTotal = myConfigFromXMLFile.getProfileCount();
				while (true) {
					StructConfigParameters myStructConfigParameters = myConfigFromXMLFile
							.getNextConfig();
					if (null == myStructConfigParameters) {
						break;
					}
					if (askedToBeStopped()) {
						break;
					}
					++iCurrent;
					// Same resume rule as in the other routine: positions up to
					// indexOfProfileTried are skipped.
					if (!(iCurrent > indexOfProfileTried)) {
						continue;
					}

					indexOfProfileTried++;
					int nBaudRate = myStructConfigParameters.getBaudRate();
					// Same filter as the other routine: without commands only 9600 baud, and the
					// frequency pair must be supported.
					if (isSupportCommands
							|| (9600 == nBaudRate)) {
						boolean bSupport = Common.checkFrequencySupported(
								myStructConfigParameters.getFrequenceInput(),
								myStructConfigParameters.getFrequenceOutput());
						if (!bSupport) {
							continue;
						}
					} else { // only 9600 baud rate without command support
						continue;
					}

					client.reportProgress(myConfigFromXMLFile
							.getCurrentExecutionPercent());
					CommUtil.WriteLogIntoFile("****** TRY "
							+ myStructConfigParameters.getModelNumber()
							+ " PROFILE********");
					CommUtil.WriteLogIntoFile("****** PROFILE Index: "
							+ indexOfProfileTried + "/" + iTotal + "********");
					Log.d("***~~~***", "****** TRY "
							+ myStructConfigParameters.getModelNumber()
							+ " PROFILE********");
					Log.d("***~~~***", "****** PROFILE Index: "
							+ indexOfProfileTried + "/" + iTotal + "********");

					ConfigParameter fmtCnfigPrmtr = CommUtil
							.getConfigParameterFromStruct(manufacturer,
									myStructConfigParameters.getModelNumber(),
									myStructConfigParameters);

					// fix preambleFactor = 2
					if (fmtCnfigPrmtr != null) {
						// Forced to a preamble factor of 2, as in the other routine.
						fmtCnfigPrmtr
								.setPreambleFactor((short) 2);
					}
					// Try to set the baudrate
					if (isSupportCommands) {
						this.trySetBaudrate(fmtCnfigPrmtr);
					}

					try {
						sleep(500);

						myUniMagReaderHelper
								.AutoConfigSetParameters(fmtCnfigPrmtr);

						// Check with uniMag by sending getPowerupString command
						bReturnedCommand = false;
						myUniMagReaderHelper.setAutoConfigMsgReceiver(this);

						myUniMagReaderHelper
								.sendCommandGetPowerupString4AutoCondig();
						Log.d("***~~~***",
								"***=== Geting power up string command");
						// Ends after 8 seconds, on a callback's notify, or on safeStop's
						// notifyAll. The flag below decides the outcome.
						synchronized (sendCmdGetPowerStringMutex) {
							try {
								sendCmdGetPowerStringMutex
										.wait(8000);
								stopEveryThing();
							} catch (InterruptedException e) {
							}
						}
						Log.d("***~~~***", "***===  command end");
						if (bReturnedCommand) {
							Log.d("***~~~***",
									"***=== Get the powerup string, now checking the format...");
							String rsp_PowerupString = new String(
									Common.getHexStringFromBytes(commandResult));
							Log.w("AutoConfig", "Found result - ["
									+ rsp_PowerupString + "]");
							CommUtil.WriteLogIntoFile("Get Powerup String - ["
									+ new String(commandResult) + "]");
							if (!askedToBeStopped()) {
								String strResponse = new String(commandResult);
								// A reply not beginning with "IDT" falls through, and the next
								// profile is tried.
								if (strResponse.startsWith("IDT")) {
									// Successfully get the powerup string
									// [1]
									CommUtil.WriteLogIntoFile("Get Power up string okay. Begin to get settings.");
									if (isSupportCommands) {
										// Two passes, flipping between 0 and 1 after each,
										// starting from the profile's own direction.
										short waveDirection = myStructConfigParameters
												.getDirectionOutputWave();

										// Try both direction to send the
										// command
										for (short i = 1; i >= 0
												&& !askedToBeStopped(); i--) {

											fmtCnfigPrmtr
													.setOutputWaveDirection(waveDirection);
											myStructConfigParameters
													.setDirectionOutputWave(waveDirection);

											// send get setting command
											for (int j = 0; j < 2
													&& !askedToBeStopped(); j++) {
												Log.w("AutoConfig",
														"Testing wave direction ["
																+ waveDirection
																+ "] --> Try # ["
																+ (j + 1) + "]");
												CommUtil.WriteLogIntoFile("Testing wave direction ["
														+ waveDirection
														+ "] --> Try # ["
														+ (j + 1) + "]");

												sleep(500);

												myUniMagReaderHelper
														.AutoConfigSetParameters(fmtCnfigPrmtr);
												bReturnedCommand = false;
												myUniMagReaderHelper
														.setAutoConfigMsgReceiver(this);

												myUniMagReaderHelper
														.sendCommandGetSetting4AutoCondig();
												Log.d("***~~~***",
														"***=== Get setting command");
												synchronized (sendCmdGetSettingMutex) {
													try {
														sendCmdGetSettingMutex
																.wait(8000);
														stopEveryThing();
													} catch (InterruptedException e) {
													}
												}
												Log.d("***~~~***",
														"***===  command end");
												// get the cmd setting from call
												// back func
												if (!bReturnedCommand) {
													Log.d("***~~~***",
															"***=== Incorrect Setting Format, continue");
													Log.w("AutoConfig",
															"Incorrect Format - ");
													CommUtil.WriteLogIntoFile("Incorrect Setting Format - ");
												} else {
													Log.d("***~~~***",
															"***=== Found Setting result");
													Log.w("AutoConfig",
															"Found result - ["
																	+ new String(
																			Common.getHexStringFromBytes(commandResult))
																	+ "]");
													CommUtil.WriteLogIntoFile("Found Setting result - ["
															+ new String(
																	commandResult)
															+ "]");

													Log.d("***~~~***",
															"***=== WriteLogIntoFile");

													// The parameters saved and reported carry the
													// direction that just answered.
													try {
														ConfigFileUtil
																.saveConfigToFile(
																		context,
																		fmtCnfigPrmtr);
													} catch (IOException e) {
														Log.d("***~~~***",
																"***=== saveConfigToFile:"
																		+ e.toString());
													}

													Log.d("***~~~***",
															"****** Okay for "
																	+ myStructConfigParameters
																			.getModelNumber()
																	+ " PROFILE, ("
																	+ indexOfProfileTried
																	+ "/"
																	+ iTotal
																	+ ")********");
													CommUtil.WriteLogIntoFile("****** Okay for "
															+ myStructConfigParameters
																	.getModelNumber()
															+ " PROFILE, ("
															+ indexOfProfileTried
															+ "/"
															+ iTotal
															+ ")********");

													Log.d("***~~~***",
															"***=== reportConfig");
													client.reportConfig(
															fmtCnfigPrmtr,
															false);
													CommUtil.closeLogFile();
													return;
												} // end bReturnedCommand

											} // end for j
											if (1 == waveDirection) {
												waveDirection = 0;
											} else if (0 == waveDirection) {
												waveDirection = 1;
											}
										} // end for i
									} else {
										// without command support
										sleep(500);

										Log.d("***~~~***",
												"***=== Search the profile okay without support commands.");
										CommUtil.WriteLogIntoFile("search the profile okay without support commands.");

										Log.d("***~~~***",
												"***=== WriteLogIntoFile");
										try {
											ConfigFileUtil.saveConfigToFile(
													context, fmtCnfigPrmtr);
										} catch (IOException e) {
											Log.d("***~~~***",
													"***=== saveConfigToFile:"
															+ e.toString());
										}

										Log.d("***~~~***",
												"****** Okay for "
														+ myStructConfigParameters
																.getModelNumber()
														+ " PROFILE, ("
														+ indexOfProfileTried
														+ "/" + iTotal
														+ ")********");
										CommUtil.WriteLogIntoFile("****** Okay for "
												+ myStructConfigParameters
														.getModelNumber()
												+ " PROFILE, ("
												+ indexOfProfileTried
												+ "/"
												+ iTotal + ")********");

										Log.d("***~~~***",
												"***=== reportConfig");

										client.reportConfig(fmtCnfigPrmtr,
												false);
										CommUtil.closeLogFile();
										return;
									}
								}
							} else {
								// A stop ends the XML loop, and the sweep stage follows.
								break;
							}
						} else {
							Log.d("***~~~***",
									"***=== failed to get powerup string, continue");
							CommUtil.WriteLogIntoFile("failed to get powerup string, continue - ");
						}
					} catch (Exception cmae) {
						// An exception during one profile is logged, and the next profile is
						// tried.
						AudioControl.setStillPlayingAudio(true);
						Log.d(LOG_TAG, cmae.getMessage());
					}
				}
			}
		}

		CommUtil.WriteLogIntoFile("****** ===== AUTO CONFIG LOG [2]===== ********");
		Log.d("***~~***", "****** ===== AUTO CONFIG LOG [2]===== ********");
		// Resets the static resume position before the sweep, as in the other routine.
		resetProfileTriedIndex();
		while (true) {
			// Try every baud rate value we support
			baudRate = configHelper.getNextBaudRate();

			// A stop is not checked here. The inner loops end at once on a stop, so the remaining
			// baud rates are passed over without attempts until getNextBaudRate returns 0.
			if (baudRate == 0)
				// No more baud rates to try break and exit.
				break;

			Log.i(LOG_TAG, "AutoConfig: Trying baud rate [" + baudRate + "]");

			// Same baud filter as the XML stage: without commands only 9600 is swept.
			if (isSupportCommands
					|| 9600 == baudRate) {

				// Every time we reconfigure uniMag, we have to set baudrate
				String strCmdToSend = CommUtil.packageCommandSetBaudRate(
						750,
						"02534101",
						Integer.toString(baudRate),
						5000);

				while (true) {
					// Try every output frequency value we support (in case of
					// deadlock issues)
					// Also, on some phones, if we don't try all the possible
					// combinations, it may result in one of the
					// outputs being silenced
					int nextOutputFrequency = configHelper
							.getNextOutputFreuqncy();

					if (nextOutputFrequency <= 0 || askedToBeStopped()) {
						break;
					}

					Log.i(LOG_TAG, "Trying with Output Frequency = ["
							+ nextOutputFrequency + "]");

					// Sends the set-baud-rate string with both third-argument values, only when
					// the baud rate or output frequency changed. A failure still records the pair.
					if (isSupportCommands) {
						if (baudRate != lastBaudRate
								|| nextOutputFrequency != lastOutputFrequency) {
							StringCommandSender commandSender1 = new StringCommandSender(
									strCmdToSend, nextOutputFrequency, 0, 500,
									null);
							StringCommandSender commandSender2 = new StringCommandSender(
									strCmdToSend, nextOutputFrequency, 1, 500,
									null);
							Log.i(LOG_TAG, "AutoConfig: Setting baud rate ["
									+ baudRate + "] using output frequency ["
									+ nextOutputFrequency + "]");
							try {
								commandSender1.initialze();
								commandSender1.executeCommand();

								commandSender2.initialze();
								commandSender2.executeCommand();

								lastBaudRate = baudRate;
								lastOutputFrequency = nextOutputFrequency;
							} catch (Exception e) {
								Log.w(LOG_TAG, e.getMessage());
								lastBaudRate = baudRate;
								lastOutputFrequency = nextOutputFrequency;
							}
						}
					} else {
						if (baudRate != lastBaudRate
								|| nextOutputFrequency != lastOutputFrequency) {
							lastBaudRate = baudRate;
							lastOutputFrequency = nextOutputFrequency;
						}
					}

					// Re instantiate the waveform parser
					try {
						// A parser that cannot be built ends the output loop for this baud rate.
						waveformParser = new WaveformParser(manufacturer,
								model, configHelper);
						waveformParser.setEnableSaveLog(bSaveLog);
					} catch (InvalidParameterException ipe) {
						Log.w(LOG_TAG, ipe.getMessage());
						break;
					}
					while (true) {
						// Query the configHelper class to get the next
						// Input Frequency value to try
						// (automatically updates to the next burst
						// duration too)
						int nextInputFrequency = configHelper
								.getNextInputFrequency();

						// If no more values to try, move on to the next
						// output frequency
						if (nextInputFrequency <= 0 || askedToBeStopped()) {
							break;
						}

						Log.i(LOG_TAG, "Trying with Output Frequency = ["
								+ nextOutputFrequency + "]");
						Log.i(LOG_TAG, "Trying with Input Frequency  = ["
								+ nextInputFrequency + "]");

						client.reportProgress(configHelper
								.getCurrentExecutionPercent());

						// Create a RecordThread object
						RecordThread recordThread = new RecordThread(
								waveformParser, redordMutex, playMutex,
								configHelper);

						try {
							// Initialize
							recordThread
									.initializeAudioRecord(nextInputFrequency);

							// Start running the RecordThread object in a
							// separate thread
							new Thread(recordThread).start();

							// Force the current thread to wait for the
							// recordThread object to complete it's
							// initialization
							Log.v(LOG_TAG,
									"MainThread starts the RecordThread and waits for RecordThread to initialize");
							// Same initialisation handshake as the other routine: no timeout,
							// released by the RecordThread or by safeStop.
							synchronized (redordMutex) {
								try {
									redordMutex.wait();
								} catch (InterruptedException e) {
									// ignored
								}
							}
							// Both RecordThread and PlayThread will run
							// concurrently now.
							// Now start the powerup thread to play the
							// Power up string. The record thread can start
							// reading the audio before this thread even
							// starts.
							AudioControl.setStillPlayingAudio(true);
							Log.v(LOG_TAG,
									"MainThread starts the PlayThread");
							PowerUpThread ppowerUpThread = new PowerUpThread(
									playMutex,
									CommUtil.PowerUpFrequency.PowerupWith2_4K,
									configHelper);
							ppowerUpThread
									.initializeAudioTrack(nextOutputFrequency);
							new Thread(ppowerUpThread).start();

							synchronized (redordMutex) {
								try {
									Log.d(LOG_TAG,
											"MainThread waits for the audio to be read");
									// Waits up to three minutes for the recording side to finish
									// reading.
									redordMutex
											.wait(180000L);
								} catch (InterruptedException e) {
									Log.d(LOG_TAG,
											"MainThread is notified. Start to process read audio");
								}
							}

							// Analyze the data collected during this
							// execution run
							boolean isValid = waveformParser.parseData();
							// Now testing values

							if (isValid) {
								// With commands, the first valid GetSettingCommand response, over
								// directions 1 and 0 with two tries each, is saved and reported.
								if (isSupportCommands) {
									Command cmd = new GetSettingCommand();
									for (short i = 1; i >= 0
											&& !askedToBeStopped(); i--) {
										configHelper
												.setCurrentOutputWaveDirection(i);

										for (int j = 0; j < 2
												&& !askedToBeStopped(); j++) {
											commandExecutor = new CommandExecutor(
													configHelper
															.getCurrentConfigParameter());
											commandExecutor
													.setEnableSaveLog(bSaveLog);
											cmd.reset();
											Log.w("AutoConfig",
													"Testing wave direction ["
															+ i
															+ "] --> Try # ["
															+ (j + 1) + "]");
											commandExecutor.execute(cmd);
											if (cmd.getResponse() != null) {
												if (cmd.isResponseFormatValid()) {
													Log.w("AutoConfig",
															"Found result - ["
																	+ new String(
																			cmd.getResponse())
																	+ "]");

													try {
														ConfigFileUtil
																.saveConfigToFile(
																		context,
																		configHelper
																				.getCurrentConfigParameter());
													} catch (IOException e) {
													}
													client.reportConfig(
															configHelper
																	.getCurrentConfigParameter(),
															false);
													CommUtil.closeLogFile();
													return;
												} else {
													Log.w("AutoConfig",
															"Incorrect Format - ");
													commandExecutor.stop();
												}
											} else {
												commandExecutor.stop();
												Log.w("AutoConfig",
														"No Response from Send GetSetting command");
											}
										} // End for j
									} // End for i
								} else {
									// without command support
									try {
										ConfigFileUtil
												.saveConfigToFile(
														context,
														configHelper
																.getCurrentConfigParameter());
									} catch (IOException e) {
									}
									client.reportConfig(
											configHelper
													.getCurrentConfigParameter(),
											false);
									CommUtil.closeLogFile();
									return;
								}
							}// endif isvalid

						} catch (ConfigMinorAdjustmentException cmae) {
							AudioControl.setStillPlayingAudio(true);
							Log.d(LOG_TAG, cmae.getMessage());
						} catch (InvalidParameterException ipe) {
							AudioControl.setStillPlayingAudio(true);
							Log.d(LOG_TAG, ipe.getMessage());
						} catch (ConfigRetryException cre) {
							// The input queue is refilled only with an active output frequency and
							// a zero input frequency, so the remaining inputs get another pass.
							if (configHelper.getCurrentOutputFrequency() != 0
									&& configHelper
											.getCurrentInputFrequency() == 0) {
								Log.d(LOG_TAG, cre.getMessage());
								configHelper.populateInputFrequencyQueue();
							}
							AudioControl.setStillPlayingAudio(true);
						}

					}// end while
				}// end while

				// Repopulate the input frequency queue in case we need
				// to change the output frequency queue
				// but retry with the last Input Frequency value.
				configHelper.populateInputFrequencyQueue();

				// Repopulate the output frequency queue in case we
				// need to start over from the first Output Frequency
				// value
				configHelper.populateOutputFrequencyQueue();
			}
		}// end while

		// Failure is reported only if the sweep ran out without a stop.
		if (!askedToBeStopped()) {
			// Report failure
			client.reportConfig(null, false);
		}
		CommUtil.closeLogFile();
		Log.d(LOG_TAG, "MainThread completes processing audio data");
	}

	/**
	 * Wakes any worker blocked on one of the three command monitors. Each notifyAll runs inside
	 * its own synchronized block, which Object.notifyAll requires.
	 */
	public void notifyAllMutex() {
		synchronized (sendCmdSetBaudrateMutex) {
			sendCmdSetBaudrateMutex.notifyAll();
		}
		synchronized (sendCmdGetPowerStringMutex) {
			sendCmdGetPowerStringMutex.notifyAll();
		}
		synchronized (sendCmdGetSettingMutex) {
			sendCmdGetSettingMutex.notifyAll();
		}
	}

	/**
	 * Called from another thread. It cancels the pending baud command, wakes the command waits,
	 * sets the stop flag, marks audio as no longer playing, and wakes the command waits again,
	 * catching a worker that began waiting in between. It then waits up to 3 seconds for the
	 * worker to see the flag, and finally stops the executor and wakes the record and play
	 * monitors. myUniMagReaderHelper must be set first.
	 */
	public void safeStop() {
		stopEveryThing();
		notifyAllMutex();
		Log.d("***---***", "safe stop the auto config thread");
		synchronized (stopConfigMutex) {
			askedToBeStopped = true;
		}
		AudioControl.setStillPlayingAudio(false);
		Log.d("***--1--***", "sendCmdSetBaudrateMutex.notifyAll()");
		synchronized (sendCmdSetBaudrateMutex) {
			try {
				sendCmdSetBaudrateMutex.notifyAll();
			} catch (Exception e) {
			}
		}
		Log.d("***--2--***",
				"sendCmdGetPowerStringMutex.notifyAll()");
		synchronized (sendCmdGetPowerStringMutex) {
			try {
				sendCmdGetPowerStringMutex.notifyAll();
			} catch (Exception e) {
			}
		}
		Log.d("***--3--***", "sendCmdGetSettingMutex.notifyAll()");
		synchronized (sendCmdGetSettingMutex) {
			try {
				sendCmdGetSettingMutex.notifyAll();
			} catch (Exception e) {
			}
		}
		Log.d("***--4--***",
				"stopConfigMutex.wait()");
		synchronized (stopConfigMutex) {
			// The flag was set just above, so this wait always happens. It ends when
			// askedToBeStopped() is called by the worker, or after 3000 ms.
			if (askedToBeStopped) {
				try {
					stopConfigMutex.wait(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		Log.d("***--5--***",
				"stopConfigMutex.wait() finished.");

		// Stops a get-setting exchange that may be running in the sweep stage.
		if (commandExecutor != null)
			commandExecutor.stop();

		if (playMutex != null)
			synchronized (playMutex) {
				playMutex.notifyAll();
			}

		if (redordMutex != null)
			synchronized (redordMutex) {
				redordMutex.notifyAll();
			}

		Log.d("***---***", "okay to stop the auto config thread");
	}

	/**
	 * Every check made by the worker after a stop also notifies stopConfigMutex, and that notify
	 * is what releases safeStop's 3-second wait early.
	 */
	private boolean askedToBeStopped() {
		synchronized (stopConfigMutex) {
			if (askedToBeStopped) {
				stopConfigMutex.notifyAll();
			}

			return askedToBeStopped;
		}
	}

	public static String getManufacturer() {
		return manufacturer;
	}

	public static String getModel() {
		return model;
	}

	/**
	 * Called when a command sent through the reader helper returns a result.
	 */
	@Override
	public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {
		// Called by the reader helper with a command's reply. ID 4 is get setting, 3 the power-up
		// string, and 5 set baud rate; other IDs are ignored. The flag and a private copy of the
		// bytes are written before the matching monitor is released, so the worker sees both once
		// its wait returns. cmdReturn must not be null for these IDs.
		Log.d("***~~~***", "Auto Config => onReceiveMsgCommandResult");
		if (4 == commandID) { // get setting
			bReturnedCommand = true;
			commandResult = new byte[cmdReturn.length];
			System.arraycopy(cmdReturn, 0, commandResult, 0, cmdReturn.length);
			if (sendCmdGetSettingMutex != null)
				synchronized (sendCmdGetSettingMutex) {
					Log.d("***~~~***",
							"Auto Config => sendCmdGetSettingMutex.notifyAll, command okay");
					sendCmdGetSettingMutex.notifyAll();
				}
		} else if (3 == commandID) { // get powerup string
			bReturnedCommand = true;
			commandResult = new byte[cmdReturn.length];
			System.arraycopy(cmdReturn, 0, commandResult, 0, cmdReturn.length);
			if (sendCmdGetPowerStringMutex != null)
				synchronized (sendCmdGetPowerStringMutex) {
					Log.d("***~~~***",
							"Auto Config => sendCmdGetPowerStringMutex.notifyAll, command okay");
					sendCmdGetPowerStringMutex.notifyAll();
				}
		} else if (5 == commandID) { // set baud rate
			bReturnedCommand = true;
			commandResult = new byte[cmdReturn.length];
			System.arraycopy(cmdReturn, 0, commandResult, 0, cmdReturn.length);
			if (sendCmdSetBaudrateMutex != null)
				synchronized (sendCmdSetBaudrateMutex) {
					Log.d("***~~~***",
							"Auto Config => sendCmdSetBaudrateMutex.notifyAll, command okay");
					sendCmdSetBaudrateMutex.notifyAll();
				}
		}
	}

	@Override
	public void onReceiveMsgTimeout(int commandID, String strTimeoutMsg) {
		// Clears the flag for any command ID, then wakes the worker waiting on that command's
		// monitor, so it reads a failed reply rather than a stale one.
		bReturnedCommand = false;
		if (4 == commandID) { // get setting
			if (sendCmdGetSettingMutex != null)
				synchronized (sendCmdGetSettingMutex) {
					Log.d("***~~~***",
							"Auto Config => sendCmdGetSettingMutex.notifyAll, timeout");
					sendCmdGetSettingMutex.notifyAll();
				}
		} else if (3 == commandID) { // get powerup string
			if (sendCmdGetPowerStringMutex != null)
				synchronized (sendCmdGetPowerStringMutex) {
					Log.d("***~~~***",
							"Auto Config => sendCmdGetPowerStringMutex.notifyAll, timeout");
					sendCmdGetPowerStringMutex.notifyAll();
				}
		} else if (5 == commandID) { // set baud rate
			if (sendCmdSetBaudrateMutex != null)
				synchronized (sendCmdSetBaudrateMutex) {
					Log.d("***~~~***",
							"Auto Config => sendCmdSetBaudrateMutex.notifyAll, timeout");
					sendCmdSetBaudrateMutex.notifyAll();
				}
		}
	}

}
