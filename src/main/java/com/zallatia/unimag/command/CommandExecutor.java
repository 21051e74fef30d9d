package com.zallatia.unimag.command;

import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.autoconfig.ConfigRetryException;
import com.zallatia.unimag.autoconfig.InvalidParameterException;
import com.zallatia.unimag.parser.CommandWaveformParser;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

/**
 * Runs one command exchange with the settings under test: StringCommandSender plays the framed
 * command, ResponseReceiver records, and CommandWaveformParser decodes the reply into the command.
 */
public class CommandExecutor {
	static final String LOG_TAG = "Command";
	/** Lead-in and tail of the framed command, as CommandManageHelper frames its commands. */
	private static final int POWERUP_BEFORE_CMD = 2000;
	private static final int POWERUP_AFTER_CMD = 2000;

	private final ConfigParameter configParameter;
	private final Object playMutex = new Object();
	private boolean saveLog = false;
	private volatile CommandWaveformParser parser;
	private volatile ResponseReceiver receiver;

	public CommandExecutor(ConfigParameter configParameter) {
		this.configParameter = configParameter;
	}

	public void setEnableSaveLog(boolean enableSaveLog) {
		saveLog = enableSaveLog;
	}

	/**
	 * Blocks until a reply is decoded, the command's timeout passes or stop is called; the reply
	 * (or null) is left in the command.
	 */
	public void execute(Command cmd) throws InvalidParameterException, ConfigRetryException {
		// Each execute builds a new parser and receiver. stop reaches them through these volatile
		// fields from the watchdog thread.
		parser = new CommandWaveformParser(configParameter);
		parser.setEnableSaveLog(saveLog);
		receiver = new ResponseReceiver(configParameter, parser);
		StringCommandSender sender = new StringCommandSender(
				CommUtil.packageCommand(POWERUP_BEFORE_CMD, cmd.command, POWERUP_AFTER_CMD),
				configParameter.getOutputFrequency(), configParameter.getOutputWaveDirection(), 0, playMutex);
		try {
			receiver.initialize();
			sender.initialze();
		} catch (Exception e) {
			// This ends the receiver and parser just created, and the failure is then reported as
			// retryable.
			stop();
			throw new ConfigRetryException("Audio for the command could not be set up: " + e.getMessage());
		}
		// Set before the threads start, since clearing this flag is what ends them.
		AudioControl.setStillPlayingAudio(true);
		new Thread(receiver, "CommandReceiver").start();
		new Thread(sender, "CommandSender").start();
		// The watchdog only calls stop. parseData then returns, and the command keeps whatever it
		// returned, possibly null.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(cmd.timeout);
				Log.d(LOG_TAG, "Command timed out after " + cmd.timeout + " ms");
				stop();
			} catch (InterruptedException e) {
			}
		}, "CommandTimeout");
		watchdog.start();
		try {
			cmd.responseByteArray = parser.parseData();
		} finally {
			// The interrupt ends the sleep, so a late stop can't hit the parser and receiver of a
			// later execute.
			watchdog.interrupt();
			stop();
		}
	}

	/**
	 * Ends recording, parsing and playing.
	 */
	public void stop() {
		if (receiver != null)
			receiver.stopReceiver();
		if (parser != null)
			parser.stop();
		// Wakes any thread waiting on playMutex, such as the sender it was given to, so that
		// thread can end.
		synchronized (playMutex) {
			playMutex.notifyAll();
		}
	}
}
