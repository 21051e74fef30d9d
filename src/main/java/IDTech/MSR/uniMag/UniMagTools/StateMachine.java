package IDTech.MSR.uniMag.UniMagTools;

/**
 * The firmware tools' shared state, written from the UI, timer and parser threads.
 */
class StateMachine {
	static volatile int commandID = 0;
	static volatile int commandRequireType = 0;
	static volatile boolean setBaudRateState = false;
}
