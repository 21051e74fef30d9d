/*
 * Maps a command ID to a readable name, falling back to a numbered label for IDs that have none.
 */
package IDTech.MSR.uniMag;

/**
 * Names of the command IDs that CommandManage sets in StateMachine.commandID.
 */
class StateList {
	static String getInfoFromCommandID(int commandID) {
		switch (commandID) {
		case 0: return "Idle";
		case 1: return "Connect";
		case 2: return "SetBaudRate";
		case 3: return "TurnOnTDES";
		case 4: return "TurnOnAES";
		case 6: return "GetVersion";
		case 7: return "GetSetting";
		case 8: return "SwipeCard";
		case 9: return "GetPowerupString";
		case 10: return "HealthCheck";
		case 11: return "HexCommand";
		case 12: return "SetDefaultAll";
		case 13: return "GetSerialNumber";
		case 14: return "GetNextKSN";
		// Each of these pairs shares one name, so the name alone does not tell which ID was set.
		case 15: case 16: return "DisplayErrorNotification";
		case 17: case 18: return "DisplayExpirationDate";
		case 19: case 20: return "ForceEncryption";
		case 21: return "SetPrePAN";
		case 22: return "ClearBuffer";
		case 23: return "TestSwipeCard";
		case 24: return "TestCommand";
		case 25: return "GetAttachedReaderType";
		case 30: return "SetBaudRateForAutoConfig";
		// IDs with no case, such as 5 or 26 to 29, give for example "Command 5".
		default: return "Command " + commandID;
		}
	}
}
