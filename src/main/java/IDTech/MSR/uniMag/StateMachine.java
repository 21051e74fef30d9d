package IDTech.MSR.uniMag;

/**
 * The reader's shared state. The UI, timer and parser threads all write it, so each field is
 * volatile.
 */
class StateMachine {
	/** The pending command: 0 idle, 1 connect, 2 set baud rate, 8 swipe; see StateList. */
	static volatile int commandID = 0;
	/** The reply format expected by DataManage.checkForamt (1 to 6, 0 for none). */
	static volatile int commandRequireType = 0;
	static volatile boolean connectedState = false;
	static volatile boolean isTriedSetBaudRate = false;
	static volatile boolean setBaudRateState = false;
	/** The attached unit as its power-up reply tells it: 1 "100", 2 UniMag, 4 shuttle (MSR3). */
	static volatile int uniMagUnit = 0;
}
