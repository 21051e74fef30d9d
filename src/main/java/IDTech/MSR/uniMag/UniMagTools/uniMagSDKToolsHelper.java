package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderHelper;
import IDTech.MSR.uniMag.uniMagReaderToolProxy;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.concurrent.locks.Lock;

/**
 * UniMagSDKToolsHelper class, provides all commands can be used in the bootload or firmware update process
 * @hide
 */
public class uniMagSDKToolsHelper implements uniMagReaderToolProxy {
	
	int commandIDWithFailedResult = 5;
	int commandFailureCode = 0;
	
	// None Initial value
	private int NONE_INITIAL = -1;
	
	// Total block number
	private int NumberOfBlock = 53;
	
	// Firmware data split into blocks
	private byte[][] FirmwareData = null;
	
	// The current block, in the transfer process
	private int nCount = 0;
	
	// The current block length, 256 or 258 bytes
	private short BlockLength = 256;
	
	private boolean bConfigParams = false;
	private int CRC_Total = NONE_INITIAL;
	
	// CRC tab
	private int P_CCITT = 0x1021;
	private int[] crc_tabccitt = new int[256];
	private boolean crc_tabccitt_init = false;
	
	// Whether the BIN file was read successfully
	private boolean bReadBinFileState = false;
	
	// HeadSet Plug State
	private volatile boolean _isHeadsetPlugIn = false;
	
	// Challenge result
	private int nChallengeResult = 0;
	
	private StructConfigParameters myConf = null;
	private uniMagReaderHelper myUniMagReaderHelper = null;
	private uniMagReaderToolsMsg _cbMagReaderMsg = null;
	
	private CommandManage _mCmdManage = null;
	private DataManage mDataManage = null;
	private wavParser myWavParser = null;
	private Lock mCommandLock = null;
	
	/**
	 * Constructor
	 * @param _callback main project received message callback interface
	 * @param ctx Context object
	 */
	public uniMagSDKToolsHelper(uniMagReaderToolsMsg _callback, Context ctx) {
		_cbMagReaderMsg = _callback;
		
		myWavParser = new wavParser();
		myWavParser.setSaveLogEnable(false);
		myWavParser.setMsgReceiver(this);
		
		mDataManage = new DataManage(this, _callback);
		_mCmdManage = new CommandManage(_callback, ctx);
		_mCmdManage.setWaveParser(myWavParser);
		_mCmdManage.setReaderHelper(this); // set mCmdManage proxy
	}
	
	/**
	 * Get BIN file one block length, 256 or 258 bytes
	 * @return BlockLength, 256 or 258 bytes
	 */
	public int getBINFileBlockNumber() {
		return BlockLength;
	}
	
	/**
	 * Set bin file, this firmware file is Non-encrypted BIN File
	 * @param strFilePathName BIN file path and file name
	 * @return return true if the bin file was read successfully
	 */
	public boolean setFirmwareBINFile(String strFilePathName) {
		// BlockLength must be set before readBinFile, because the file is split and validated by
		// this length.
		BlockLength = 256;
		bReadBinFileState = false;
		
		if (readBinFile(strFilePathName)) {
			bReadBinFileState = true;
		}
		
		return bReadBinFileState;
	}
	
	/**
	 * Set bin file, this firmware file is Encrypted BIN File
	 * @param strFilePathName BIN file path and file name
	 * @return return true if the bin file was read successfully
	 */
	public boolean setFirmwareEncryptedBINFile(String strFilePathName) {
		// Encrypted files use 258-byte blocks, which decides both the file split and the frame
		// layout in sendCommandDownloadBINBlock.
		BlockLength = 258;
		bReadBinFileState = false;

		if (readBinFile(strFilePathName)) {
			bReadBinFileState = true;
		}
		
		return bReadBinFileState;
	}
	
	/**
	 * Get challenge from reader
	 * @return return true if the get challenge command was sent, else return false
	 */
	public boolean getChallenge() {
		boolean result = false;
		
		// Same preconditions as updateFirmware. A missing BIN file is reported with 203 instead of
		// sending the command.
		if (_isHeadsetPlugIn && bConfigParams) {
			if (!bReadBinFileState) {
				_cbMagReaderMsg.onReceiveMsgChallengeResult(203, null);
			} else {
				// The screen is switched off and the update state is set before the challenge
				// command goes out.
				myUniMagReaderHelper.screenOff();
				myUniMagReaderHelper.setFirmwareUpdateRunning(true);
				_mCmdManage.sendCommandGetChallenge(true);
				result = true;
			}
		}
		
		return result;
	}
	
	/** 
	 * Set challenge result
	 * @param _nChallengeResult challenge result
	 */
	public void setChallengeResult(int _nChallengeResult) {
		nChallengeResult = _nChallengeResult;
	}
	
	/**
	 * Send command to get reader version information
	 */
	public void sendCommandGetVersoin() {
		// Pending power-up and queued commands are cancelled first so the new command is not
		// interleaved with them.
		_mCmdManage.cancelPowerupUnimag(false);
		
		_mCmdManage.cancelSendCommand();
		
		_mCmdManage.sendCommandGetVersion(true);
	}
	
	/**
	 * Send command to get challenge from reader
	 */
	public void sendCommandGetChallenge() {
		_mCmdManage.cancelPowerupUnimag(false); // cancel power up
		
		_mCmdManage.cancelSendCommand();
		
		_mCmdManage.sendCommandGetChallenge(true);
	}
	
	/**
	 * Cancel pending power up and commands, then pass the command return on to the reader helper.
	 */
	public void ReceiveCommandReturn() {
		// cancel power up
		_mCmdManage.cancelPowerupUnimag(false);
		
		// cancel sending command
		_mCmdManage.cancelSendCommand();
		
		myUniMagReaderHelper.ReceiveCommandReturn();
	}
	
	/**
	 * Set Firmware Update Running state, enable firmware update running state or disable it.
	 * @param bFWRunning Firmware Update Running state, enable firmware update running state or disable it.
	 */
	public void setFirmwareUpdateRunning(boolean bFWRunning) {
		myUniMagReaderHelper.setFirmwareUpdateRunning(bFWRunning);
	}
	
	/**
	 * Update firmware
	 * @param data challenge data get from reader
	 * @return return true if firmware update process start
	 */
	public boolean updateFirmware(byte []data) {
		boolean result = false;
		
		// Nothing is sent unless a headset is plugged in and config parameters have been applied.
		// In that case the method returns false with no callback.
		if (_isHeadsetPlugIn && bConfigParams) {
			// Without a loaded BIN file, the update-running flag is cleared and the failure is
			// reported with 306.
			if (!bReadBinFileState) {
				myUniMagReaderHelper.setFirmwareUpdateRunning(false);
				_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult( 306 );
			} else {
				if (data != null) {
					// The challenge length must match the file type: 8 bytes for a plain BIN and
					// 24 bytes for an encrypted BIN. Otherwise the update is stopped and reported
					// with 308 or 309.
					if (BlockLength == 256) {
						Log.d("****~~~***","256 block len");
						if (data.length != 8) {
							myUniMagReaderHelper.setFirmwareUpdateRunning(false);
							_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult( 308 );
							return result;
						}
					}
					
					if (BlockLength == 258) {
						Log.d("****~~~***","258 block len");
						if (data.length != 24) {
							myUniMagReaderHelper.setFirmwareUpdateRunning(false);
							_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult( 309 );
							return result;
						}
					}
				}
				
				myUniMagReaderHelper.screenOff();
				myUniMagReaderHelper.setFirmwareUpdateRunning(true);
				// A null challenge skips entering bootload mode and starts block transfer at block
				// 0. A non-null challenge goes through bootload entry first.
				if (data == null) {
					Log.d("****~~~***","sendBlocks");
					sendBlocks();
				} else {
					sendCommandEnterBootloadMode(data);
				}

				result = true;
			}
		}
		
		return result;
	}
	
	public void sendCommandEnterBootloadMode(byte []data) {
		mCommandLock.lock();
		
		// The tracked failing command is reset before each new command, so a stale failure does
		// not match a later timeout.
		commandIDWithFailedResult = 5;
		_mCmdManage.sendCommandEnterBootloadMode(Common.getHexStringFromBytes(data), true);
		
		mCommandLock.unlock();
	}
	
	/**
	 * Send blocks data to reader, firmware download start from this command
	 */
	public void sendBlocks() {
		// start download firmware from block 0
		nCount = 0;
		
		// start send command download BIN block
		sendCommandDownloadBINBlock();
	}
	
	/**
	 * Takes the reader helper out of the given reader via reflection and applies its config parameters.
	 */
	public void setUniMagReader(uniMagReader instance) {
		// The reader helper is read by reflection from the field named myUniMagReaderHelper.
		// Config parameters are applied as soon as that field is found.
		Class<? extends uniMagReader> secretClass = instance.getClass();
		
		Field[] fields = secretClass.getDeclaredFields();
	    System.out.println ("Access all the methods");
	    myUniMagReaderHelper = null;
	    for (int i=0; i<fields.length; i++) {
		    if (fields[i].getName().compareTo("myUniMagReaderHelper") == 0) {
			    try {
			    	fields[i].setAccessible(true);
					myUniMagReaderHelper = (uniMagReaderHelper) fields[i].get(instance);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
		    }
		    
		    if (myUniMagReaderHelper != null) {
		    	setCfgParas(myUniMagReaderHelper.getConfParams());
		    }
	    }
	}
	
	@Override
	public void setCfgParas(StructConfigParameters cfgParams) {
		// bConfigParams is set to true only for a non-null config, so a null config leaves earlier
		// settings in place.
		myConf = cfgParams;
		
		if (myConf != null) {
			_mCmdManage.setConfigParams(myConf);
			
			myWavParser.setFrequenceAudio( myConf.getFrequenceInput() );
			myWavParser.setParserSwitch( myConf.getWaveDirection() );
			myWavParser.set__High( myConf.get__High() );
			myWavParser.set__Low( myConf.get__Low() );
			myWavParser.set_High( myConf.get_High() );
			myWavParser.set_Low( myConf.get_Low() );
			myWavParser.sethighThreshold( myConf.gethighThreshold() );
			myWavParser.setlowThreshold( myConf.getlowThreshold() );
			myWavParser.setdevice_Apm_Base( myConf.getdevice_Apm_Base() );
			myWavParser.setMin( myConf.getMin() );
			myWavParser.setMax( myConf.getMax() );
			
			// update waveParser to decode audio wave according to current config parameters
			myWavParser.setSampleRate( myConf.getFrequenceInput() );
			myWavParser.setBaudRate( myConf.getBaudRate() );		
			myWavParser.setPreAmbleFactor( myConf.getPreAmbleFactor() );
			
			bConfigParams = true;
		}
	}
	
	public int getVersionInfoAtBootloadMode() {
		int reVersion = NONE_INITIAL;
		
		return reVersion;
	}
	
	public void WriteLogIntoFile(String strLogInfo) {
		if (myUniMagReaderHelper != null) {
			myUniMagReaderHelper.WriteLogIntoFile(strLogInfo);
		}
	}
	
	public void ShowVerboseLogInto(String tag, String message) {
		if (myUniMagReaderHelper != null) {
			myUniMagReaderHelper.ShowVerboseLogInto(tag, message);
		}
	}
	
	private boolean readBinFile(String strFileName) {
		byte[] _FWData = null;
		FileInputStream fis = null;
		boolean bResult = false;

		try {
			if(Common.isFileExist(strFileName)){
				File file=new File(strFileName);
				int lenFileDataFFFF = (int) file.length() ;
				
				if (lenFileDataFFFF > 0) {
					_FWData = new byte[(int) file.length()];
					fis = new FileInputStream(strFileName);
					fis.read(_FWData);
					fis.close();
					
					// the file must hold whole blocks only
					int nBlock = _FWData.length % BlockLength;
					if (nBlock <= 0) {
						// NumberOfBlock is taken from the file, so it must be set before
						// PadingFirmwareData sizes the block array.
						NumberOfBlock = _FWData.length / BlockLength;
						PadingFirmwareData(_FWData);
						bResult = true;
					}
				}
			}
		} catch (FileNotFoundException e) {
			try {
				if (fis != null) fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (IOException e) {
			try {
				if (fis != null) fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return bResult;
	}
	
	private void PadingFirmwareData(byte[] FWData) {
		int len = FWData.length;

		FirmwareData = null;
		int[] dimensions = new int[] {NumberOfBlock, BlockLength};
		FirmwareData = (byte[][])Array.newInstance(byte.class, dimensions);
		
		int i,j;
		int nBlock = len / BlockLength;

		// readBinFile only calls this with whole blocks, so nBlock equals NumberOfBlock and the
		// first branch copies every byte.
		if (nBlock >= NumberOfBlock) {
			for (i = 0; i<nBlock; i++) {
				for (j = 0; j < BlockLength; j++) {
					FirmwareData[i][j] = FWData[BlockLength*i + j];
				}
			}
		} else if (nBlock == NumberOfBlock -1) {
			int Remainder = len % BlockLength;

			for (i=0; i<nBlock; i++) {
				for (j=0; j<BlockLength; j++) {
					FirmwareData[i][j] = FWData[BlockLength*i + j];
				}
			}

			for (i=0; i<Remainder; i++) {
				FirmwareData[nBlock + 1][i] = FWData[(nBlock + 1)*BlockLength + i];
			}

			for (i=0; i<(BlockLength - Remainder); i++) {
				FirmwareData[nBlock + 1][Remainder + i] = (byte) 0xFF;
			}
		}
		

		// Every byte of every block is folded into CRC_Total, starting from its initial value.
		CRC_Total = NONE_INITIAL;
		for( i=0;i<NumberOfBlock;i++ ) {
			for( j=0;j<BlockLength;j++ ) CRC_Total = update_crc_ccitt(CRC_Total, (char)(FirmwareData[i][j]));
		}
	}
	
	public int getCRCOfBinFile() {
		return CRC_Total;
	}
	
	// table driven CRC-CCITT update for one byte
	private int update_crc_ccitt(int crc, char c) {
		// Only the low 8 bits of c are used. The sign-extended byte is masked back to 0..255.
		int short_c  = 0x00ff & (int) c;
		int tmp = 0;
		
		// The lookup table is built lazily on first use.
		if (!crc_tabccitt_init) init_crcccitt_tab();
		
		// The index is the high byte of the running CRC XOR the data byte. The shifted low byte is
		// then XORed with the table entry, and all values are kept to 16 bits.
		tmp =  0xFFFF&((crc >> 8 & 0xff) ^ short_c);
		crc = 0xFFFF&((crc << 8 & 0xff00) ^ crc_tabccitt[tmp]);
		
		return (crc);
	}
	
	private void init_crcccitt_tab() {
		int i = 0;
		int j = 0;
		int crc = 0;
		int c = 0;
		
		// Each entry is the CRC of one byte value shifted through 8 rounds of polynomial 0x1021
		// from a zero start.
		for (i=0; i<256; i++)  {
			crc = 0;
			c   = 0xFFFF&(i << 8 & 0xff00);
			
			for (j=0; j<8; j++) {
				if ( ((crc ^ c) & 0x8000) == 0x8000 ) crc = 0xFFFF&((crc << 1 & 0xfffe) ^ P_CCITT);
				else crc =  0xFFFF&(crc << 1 & 0xfffe);
				
				c = (short)(c << 1 & 0xFFFE);
			}
			crc_tabccitt[i] = crc;
		}
		
		crc_tabccitt_init = true;
	}
	
	/**
	 * check whether download process is finish or not
	 * @return return true if download process finished
	 */
	public boolean isFinishedBlockDownload() {
		// The current block is the last one when nCount reaches NumberOfBlock - 1. With 53 blocks
		// that is index 52.
		return nCount >= (NumberOfBlock - 1);
	}
	
	public int getCurrentBlockNum() {
		return nCount;
	}
	
	public void sendCommandDownloadNextBINBlock(int blockNum) {
		nCount = blockNum;
		sendCommandDownloadBINBlock();
	}
	
	/**
	 * Builds one download frame of 261 bytes. For 256-byte blocks that is a 3-byte header, 256
	 * data bytes and a 2-byte CRC. For 258-byte blocks it is the 3-byte header and 258 data bytes,
	 * with no CRC added here.
	 */
	private void sendCommandDownloadBINBlock() {
		// mCommandLock must have been set through setCommandSyncSignal before any send, or this
		// call throws.
		mCommandLock.lock();
		
		commandIDWithFailedResult = 5;
		commandFailureCode = 0;
		
		_cbMagReaderMsg.onReceiveMsgUpdateFirmwareProgress( nCount + 1 );
		
		_mCmdManage.cancelPowerupUnimag(false);
		
		byte[] Command = new byte[261]; // 3 + 256 + 2 = 261
		
		if (BlockLength == 256) {
			int i;
			// Each block's CRC starts from 0xFFFF on its own. It does not depend on CRC_Total.
			int crc = 0xffff;
			
			for( i=0;i<BlockLength;i++ ) crc = update_crc_ccitt(crc, (char) FirmwareData[nCount][i]);
			
			Command[0] = 0x5A;
			Command[1] = (byte) 0x9A;
			// The block index fits in one byte, so indexes above 255 wrap. The default of 53
			// blocks stays well inside that.
			Command[2] = (byte) nCount;
			
			for( i=0;i<BlockLength;i++ ) Command[i+3] = FirmwareData[nCount][i];
			// crc/256 is the high byte and crc%256 the low byte, sent high first. For example, CRC
			// 0x1234 is sent as 0x12 then 0x34.
			Command[BlockLength+3] = (byte) (crc/BlockLength);
			Command[BlockLength+3+1] = (byte) (crc%BlockLength);
		} else if (BlockLength == 258){
			Command[0] = 0x5A;
			Command[1] = (byte) 0x9A;
			Command[2] = (byte) nCount;
			
			for( int i=0;i<BlockLength;i++ ) Command[i+3] = FirmwareData[nCount][i];
		}
		
		_mCmdManage.sendCommandDownloadBINBlock(Common.getHexStringFromBytes(Command), true);
		
		mCommandLock.unlock();
	}
	
	public void sendCommandEndDownloadBINBlock() {
		mCommandLock.lock();
		
		commandIDWithFailedResult = 5;
		commandFailureCode = 0;
		
		_mCmdManage.cancelPowerupUnimag(false);
		
		byte [] Command = new byte[3];
		Command[0] = 0x5A;
		Command[1] = (byte) 0x9A;
		Command[2] = (byte) 0xEE;
		
		_mCmdManage.sendCommandEndDownloadBINBlock(Common.getHexStringFromBytes(Command), true);
		
		mCommandLock.unlock();
	}
	
	public void setCommandFailedResult(int commandID, int errCode) {
		commandIDWithFailedResult = commandID;
		commandFailureCode = errCode;
	}
	
	public void msgCommandTimeout(int commandID, int errCode) {
		// A timeout is reported only for the command ID currently tracked, with 5 as the reset
		// value. Reporting clears the update-running flag and passes errCode to the callback.
		if (commandID == commandIDWithFailedResult) {
			if (commandFailureCode != 0) {
				commandIDWithFailedResult = 5;
				
				myUniMagReaderHelper.setFirmwareUpdateRunning(false);
				_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult( errCode );
				
				commandFailureCode = 0;
			} else {
				commandIDWithFailedResult = 5;
				
				myUniMagReaderHelper.setFirmwareUpdateRunning(false);
				_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult( errCode );
				
				commandFailureCode = 0;
			}
		}
	}
	
	public void release() {
		stopEverything();
	}
	
	public void stopEverything() {
		_mCmdManage.cancelPowerupUnimag(false);
		
		_mCmdManage.cancelSendCommand();
	}
	
	public boolean ProcessCommandReturn(byte []cmdData){
		boolean bResult = true;
		
		// With no DataManage, the return data counts as processed and true is returned.
		if (mDataManage != null) bResult = mDataManage.ProcessCommandResult(cmdData);
		
		return bResult;
	}

	public int getCRCFromBinFile(byte[] data) {
		return CRC_Total;
	}

	@Override
	public void msgHeadsetPlugIn() {
		_isHeadsetPlugIn = true;
	}

	@Override
	public void msgHeadsetPlugOut() {
		// Unplugging the headset cancels power-up and pending commands. Later calls also see the
		// unplugged state and refuse to start.
		_isHeadsetPlugIn = false;
		
		stopEverything();
	}

	@Override
	public void stopSendCommand() {
		stopEverything();
	}

	@Override
	public void setCommandSyncSignal(Lock sync) {
		mCommandLock = sync;
	}
}
