package com.zallatia.unimag.command;

/**
 * A thread body of a command exchange (sender or receiver); okToRun is cleared to end it.
 */
public abstract class CommandWorker implements Runnable {
	/**
	 * Volatile so that a clear made from another thread is seen by the running loop.
	 */
	volatile boolean okToRun = true;
}
