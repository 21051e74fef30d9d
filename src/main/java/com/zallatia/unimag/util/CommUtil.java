/*
 * Prepares commands for a card reader driven through the audio jack, in two stages: building a
 * string frame, then synthesising a waveform. The package methods build a hex string made of "KK"
 * padding, a fixed preamble, the command, usually an XOR checksum from getLRC, and trailing
 * padding. createCommandWaveData maps each character pair of such a string to 2-bit symbols or
 * padding flags. It joins the sample buffers that getWaveBufferDataByFlag builds from the 24 kHz
 * or 48 kHz frame-count tables. The class also copies a StructConfigParameters into a
 * ConfigParameter and routes log writes through one shared LogHelper.
 */
package com.zallatia.unimag.util;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.LogHelper;

import android.content.Context;

import com.zallatia.unimag.autoconfig.ConfigParameter;

import java.util.ArrayList;
import java.util.List;

public class CommUtil {
	/**
	 * Each full 20 units of a zero count becomes one "KK" pair; for example, 45 gives 45 / 20 = 2,
	 * so "KKKK".
	 */
	public static final int iFactor = 20;
	public static final String str_preamble = "FF00FF00FF00FF00";

	/**
	 * Two-byte sample pairs used by createPowerUpFrame. The wave builders keep local copies
	 * instead, because they swap polarity in place and must not alter these shared arrays.
	 */
	final static byte[] startFrame =new byte[] {(byte)0x80, (byte)0x80};
    final static byte[] positiveFrame = {(byte)0xff, 0x01};     
    final static byte[] negativeFrame = {0x01, (byte)0xff};    	
	/**
	 * The single logger shared by all the static log methods; it is null until createLogFile runs
	 * and again after closeLogFile.
	 */
	private static LogHelper _myLog = null;

	public static String packageCommand(int preZeroCount, String command, int tailZeroCount) {
		String ret = null;
		if (command != null) {
		    String preCmdZero = "";
		    String followingCmdZero = "";
		    // A preZeroCount below 20 gives zero repeats, and the method returns null even when
		    // tailZeroCount is large.
		    int iRepeatCount = preZeroCount / iFactor;
		    if (iRepeatCount > 0) {
		        for (int i = 0; i < iRepeatCount; i++) {
		            preCmdZero += "KK";
		        }
		        iRepeatCount = tailZeroCount / iFactor;
		        for (int i = 0; i < iRepeatCount; i++) {
		            followingCmdZero += "KK";
		        }
		        
		        // The checksum covers only the command, not the preamble or the padding.
		        String lrc = getLRC(command);
		        return (preCmdZero + str_preamble + command + lrc + followingCmdZero);
		    }
		}
		return ret;
	}
	
	/**
	 * Same framing as packageCommand but without a checksum, so the caller's command is sent
	 * unchanged.
	 */
	public static String packageRawDataCommand(int preZeroCount, String command, int tailZeroCount){
		String ret = null;
		if (command != null) {
			String preCmdZero = "";
			String followingCmdZero = "";
		    int iRepeatCount = preZeroCount / iFactor;
		    if (iRepeatCount > 0) {
		        for (int i = 0; i < iRepeatCount; i++) {
		            preCmdZero += "KK";
		        }
		        iRepeatCount = tailZeroCount / iFactor;
		        for (int i = 0; i < iRepeatCount; i++) {
		            followingCmdZero += "KK";
		        }
		        return (preCmdZero + str_preamble + command + followingCmdZero);
		    }
		}
	    return ret;		
	}
	
    public static String packageCommandSetBaudRate(int preZeroCount, String strCMD, String baseRate, int followZeroCount) {
        String preCmdZero = "";
        String followingCmdZero = "";
        String cmd;
        int iRepeatCount = preZeroCount / iFactor;
        if (iRepeatCount > 0) {
            for (int i = 0; i < iRepeatCount; i++) {
                preCmdZero += "KK";
            }
            iRepeatCount = followZeroCount / iFactor;
            for (int i = 0; i < iRepeatCount; i++) {
                followingCmdZero += "KK";
            }
        } else {
            return null;
        }
        
        // The checksum covers the command, the rate code and the trailing "03"; for example,
        // baseRate "19200" appends "36" before "03".
        cmd = strCMD + getBaudRateHex(baseRate) + "03";
        String lrc = getLRC(cmd);
        return preCmdZero + str_preamble + cmd + lrc + followingCmdZero;
    }
    
    /**
     * XOR of every byte, printed as two lowercase hex digits. For example, "0102" gives
     * 0x01 ^ 0x02 = 3, which prints as "03". A null or empty command throws
     * IllegalArgumentException.
     */
    public static String getLRC(String command) {
        // getByteArray returns an array as long as the string with only its first half filled, so
        // for "0102" the bytes are 01 02 00 00. The zero tail leaves the XOR unchanged.
        byte[] result = getByteArray(command);
        byte lrc = result[0];
        for (int i = 1; i < result.length; i++) {
            lrc = (byte) (result[i] ^ lrc);
        }
        return String.format("%02x", lrc&0xFF);
    }
    
    /**
     * A null array gives 0, while an empty array throws ArrayIndexOutOfBoundsException when it
     * reads index 0.
     */
    public static byte getLRC(byte[] bytes){
    	byte result = 0;
    	if(bytes !=null){
    		result = bytes[0];
    		for (int i = 1; i < bytes.length; i++){
    			result = (byte)(bytes[i] ^ result); 
    		}
    	}
    	return result;
    }

    /**
     * Any unlisted rate falls back to "35", the same code as "9600". A null baudRate throws
     * NullPointerException at the first compareTo.
     */
    public static String getBaudRateHex(String baudRate) {
        String baud;

        if (baudRate.compareTo("38400") == 0) {
            baud = "37";
        } else if (baudRate.compareTo("19200") == 0) {
            baud = "36";
        } else if (baudRate.compareTo("9600") == 0) {
            baud = "35";
        } else if (baudRate.compareTo("4800") == 0) {
            baud = "34";
        } else if (baudRate.compareTo("2400") == 0) {
            baud = "33";
        } else {
            baud = "35";
        }
        return baud;
    }

    public static byte[] getByteArray(String hexString) {
        if (hexString == null || hexString.length() <= 0) {
            throw new IllegalArgumentException(
                    "this hexString must not be empty");
        }

        // force change to lower case.
        hexString = hexString.toLowerCase();

        byte[] byteArray = new byte[hexString.length()];
        byte dataTemp;
        byte dataTemp1;
        byte tmp;

        // Only the first length/2 bytes are written, each packing two hex digits. A non-hex
        // character counts as 0x0F, because Character.digit returns -1 and the mask keeps its low
        // four bits.
        for (int i = 0; i < byteArray.length / 2; i++) {
            dataTemp = (byte) (Character.digit((hexString.charAt(i * 2)), 16) & 0x0F);
            dataTemp1 = (byte) (Character.digit((hexString.charAt(i * 2 + 1)), 16) & 0x0F);
            tmp = (byte) ((dataTemp << 4 & 0xf0) | (dataTemp1 & 0x0f));
            byteArray[i] = tmp;
        }
        return byteArray;
    }

    /**
     * Unlike getByteArray, this yields one byte per character, not one per pair, so a string of
     * length n gives n bytes and an empty string gives an empty array.
     */
    public static byte[] toByteArray(String hexString) {
        if (hexString == null) {
            throw new IllegalArgumentException(
                    "this hexString must not be empty");
        }

        // force change to lower case.
        hexString = hexString.toLowerCase();

        byte[] byteArray = new byte[hexString.length()];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = (byte) (Character.digit((hexString.charAt(k)), 16) & 0x0F);
            // Characters 0-9 and a-f keep their nibble value. A 'p' becomes 0x7F, and any other
            // character becomes 0xFF, as the lowercased padding "kk" does.
            if (((hexString.charAt(k) >= '0') && (hexString.charAt(k) <= '9'))
                    || ((hexString.charAt(k) >= 'a') && (hexString.charAt(k) <= 'f'))) {
            } else {
                if (hexString.charAt(k) == 'p') {
                    byteArray[i] = (byte) (byteArray[i] |= 0x70);
                } else {
                    byteArray[i] = (byte) (byteArray[i] |= 0xF0);
                }
            }
            k++;
        }
        return byteArray;
    }
	
	/**
	 * Selector values that getPowerupFrames compares against; any other value keeps its default of
	 * 9 frames.
	 */
	public static class PowerUpFrequency{
		public static int PowerupWith2_4K = 1;
		public static int PowerupWith2K = 2;
	}
	
    public static byte[] getWaveBufferDataByFlag(byte flag, int frequencyOutput, int outputWaveDirection){
    
    	byte[] ret;
    	// Only 24000 selects the 24 kHz table; every other rate, not just 48000, uses the 48 kHz
    	// table.
    	switch(frequencyOutput)
    	{
    		case 24000:
    			ret = getWaveBufferDataByFlag24K(flag, outputWaveDirection);
    			break;
    		case 48000:
    			ret = getWaveBufferDataByFlag48K(flag, outputWaveDirection);
    			break;
    		default:
    			ret = getWaveBufferDataByFlag48K(flag, outputWaveDirection);
    			break;
    	}
    	return ret;
    }
    
    /**
     * The layout is start, n positive pairs, start, n negative pairs, which makes 4 + 4n bytes.
     * For 44100 Hz with PowerupWith2K, n = 10 and the buffer is 44 bytes. Unlike the wave buffers,
     * it is not repeated.
     */
    public static byte[] createPowerUpFrame(int audioTrackFrequency, int powerupFrequency){
    	
    	int powerUpFrames = getPowerupFrames(audioTrackFrequency, powerupFrequency);
    	
        byte[] frames = new byte[startFrame.length * 2  + positiveFrame.length * powerUpFrames + negativeFrame.length * powerUpFrames];
        int pos = 0;

        System.arraycopy(startFrame, 0, frames, 0, startFrame.length);
        pos += startFrame.length;

        for (int i = 0; i < powerUpFrames; i++) {
            System.arraycopy(positiveFrame, 0, frames, pos, positiveFrame.length);
            pos += positiveFrame.length;
        }
    
        // add startFrame.
        System.arraycopy(startFrame, 0, frames, pos, startFrame.length);
        pos += startFrame.length;
        
        // add negative frame.
        for (int i = 0; i <powerUpFrames; i++) {
            System.arraycopy(negativeFrame, 0, frames, pos, negativeFrame.length);
            pos += negativeFrame.length;
        }
               
        return frames;
    }

    /*
     * Get the powerup frames number depend on configuration
     */
    public static int getPowerupFrames(int samplefreq, int powerFreq) {
        // 9 is the result for any sample rate not listed and for an unknown selector.
        int iPowerFrames = 9;

    	if ( powerFreq == PowerUpFrequency.PowerupWith2_4K){
    		switch (samplefreq) {
    	        case 11025:
    	            iPowerFrames = 2;
    	            break;
    	        case 12000:
    	            iPowerFrames = 3;
    	            break;
    	        case 16000:
    	            iPowerFrames = 3;
    	            break;
    	        case 22050:
    	            iPowerFrames = 4;
    	            break;
    	        case 24000:
    	            iPowerFrames = 4;
    	            break;
    	        case 44100:
    	            iPowerFrames = 8;
    	            break;
    	        case 41000:
    	            iPowerFrames = 8;
    	            break;
    	        case 8000:
    	            iPowerFrames = 1;
    	            break;
    	        case 32000:
    	            iPowerFrames = 7;
    	            break;
    	        case 48000:
    	            iPowerFrames = 9;
    	            break;
    	        default:
    	            break;
    	    }    		
    	}else if(powerFreq == PowerUpFrequency.PowerupWith2K){
    		switch (samplefreq) {
		        case 8000:
		            iPowerFrames = 1;
		            break;
		        case 11025:
		            iPowerFrames = 2;
		            break;
		        case 12000:
		            iPowerFrames = 3;
		            break;
		        case 16000:
		            iPowerFrames = 3;
		            break;
		        case 22050:
		            iPowerFrames = 4;
		            break;
		        case 24000:
		            iPowerFrames = 5;
		            break;
		        case 32000:
		            iPowerFrames = 7;
		            break;
		        case 44100:
		            iPowerFrames = 10;
		            break;
		        case 41000:
		            iPowerFrames = 9;
		            break;
		        case 48000:
		            iPowerFrames = 11;
		            break;
		        default:
		            break;
    		}
        }
    	
        return iPowerFrames;
    }    
	
	/**
	 * Builds the frame sequence for one flag at the 48 kHz rate and repeats it 10 times. Flags 0,
	 * 1, 2, 3 and 0x0F give 9, 7, 6, 5 and 11 frame pairs. Flag 0 yields (4 + 4*9) * 10 = 400
	 * bytes. Unknown flags return null. Every flag createCommandWaveData can produce, namely 0-3,
	 * 0x07 and 0x0F, has a case.
	 */
	private static byte[] getWaveBufferDataByFlag48K(byte flag, int outputWaveDirection) {

		byte startFrame[] = { (byte) 0x80, (byte) 0x80 };

		byte positiveFrame[] = { (byte) 0xff, (byte) 0x01 };
		byte negativeFrame[] = { (byte) 0x01, (byte) 0xff };
		int frameCnt = 0;

        // Direction 1 inverts both frames, so the positive half swings first toward 0x01 instead
        // of 0xff.
        if (outputWaveDirection == 1) {
            positiveFrame[0] = 0x01;
            positiveFrame[1] = (byte)0xff;
            negativeFrame[0] = (byte)0xff;
            negativeFrame[1] = 0x01;
        }
        
		switch (flag) {
		case 0x00:
			frameCnt = 9;
			break;
		case 0x01:
			frameCnt = 7;
			break;
		case 0x02:
			frameCnt = 6;
			break;
		case 0x03:
			frameCnt = 5;
			break;
		// Flag 0x07 omits the leading start frame, giving (2 + 4*7) * 10 = 300 bytes.
		case 0x07:
			byte tempData[] = null;
			frameCnt = 7;

			int pos = 0;

			tempData = new byte[startFrame.length + positiveFrame.length * frameCnt + negativeFrame.length * frameCnt];

			for (int i = 0; i < frameCnt; i++) {
				System.arraycopy(positiveFrame, 0, tempData, pos, positiveFrame.length);
				pos += positiveFrame.length;
			}

			// add startFrame.
			System.arraycopy(startFrame, 0, tempData, pos, startFrame.length);
			pos += startFrame.length;

			// add negative frame.
			for (int i = 0; i < frameCnt; i++) {
				System.arraycopy(negativeFrame, 0, tempData, pos, negativeFrame.length);
				pos += negativeFrame.length;
			}

			// avoid oversampling, need to output the same sample data
			// several time.
			byte tempRealBuffer[] = null;
			pos = 0;
			int period = 10;
			tempRealBuffer = new byte[tempData.length * period];
			for (int i = 0; i < period; i++) {
				System.arraycopy(tempData, 0, tempRealBuffer, pos, tempData.length);
				pos += tempData.length;
			}
			return tempRealBuffer;

		case 0x0f:
			frameCnt = 11;
			break;
		default:
			return null;
		}

		byte tempData[] = null;
		int pos = 0;

		tempData = new byte[startFrame.length * 2 + positiveFrame.length * frameCnt + negativeFrame.length * frameCnt];

		// add leading startFrame
		System.arraycopy(startFrame, 0, tempData, 0, startFrame.length);
		pos += startFrame.length;

		for (int i = 0; i < frameCnt; i++) {
			System.arraycopy(positiveFrame, 0, tempData, pos, positiveFrame.length);
			pos += positiveFrame.length;
		}

		// add startFrame.
		System.arraycopy(startFrame, 0, tempData, pos, startFrame.length);
		pos += startFrame.length;

		// add negative frame.
		for (int i = 0; i < frameCnt; i++) {
			System.arraycopy(negativeFrame, 0, tempData, pos, negativeFrame.length);
			pos += negativeFrame.length;
		}

		// avoid oversampling, need to output the same sample data several time.
		byte tempRealBuffer[] = null;
		pos = 0;
		int period = 10;
		tempRealBuffer = new byte[tempData.length * period];
		for (int i = 0; i < period; i++) {
			System.arraycopy(tempData, 0, tempRealBuffer, pos, tempData.length);
			pos += tempData.length;
		}
		return tempRealBuffer;
	}
    
    
    /**
     * The 24 kHz counterpart of the 48 kHz builder, with smaller frame counts: flags 0, 1, 3, 7
     * and 0x0F give 4, 3, 2, 6 and 5 pairs. Here flag 2 is the variant without a leading start
     * frame.
     */
    private static byte[] getWaveBufferDataByFlag24K(byte flag, int outputWaveDirection) {

        byte startFrame[] = {(byte) 0x80, (byte) 0x80 };

        byte positiveFrame[] = {(byte) 0xff, (byte) 0x01 };
        byte negativeFrame[] = {(byte) 0x01, (byte) 0xff };

        int pos = 0;
        int frameCnt = 0;

        if (outputWaveDirection == 1) {
            positiveFrame[0] = 0x01;
            positiveFrame[1] = (byte) 0xff;
            negativeFrame[0] = (byte) 0xff;
            negativeFrame[1] = 0x01;
        }

        switch (flag) {
        case 0x00:
            frameCnt = 4;
            break;
        case 0x01:
            frameCnt = 3;
            break;
        case 0x02:
            byte tempData[] = null;
            frameCnt = 3;
            pos = 0;
            // Without the leading start frame this is 2 + 4*3 = 14 bytes, or 140 after the 10
            // repeats.
            tempData = new byte[startFrame.length + positiveFrame.length * frameCnt + negativeFrame.length * frameCnt];

            for (int i = 0; i < frameCnt; i++) {
                System.arraycopy(positiveFrame, 0, tempData, pos, positiveFrame.length);
                pos += positiveFrame.length;
            }

            // add startFrame.
            System.arraycopy(startFrame, 0, tempData, pos, startFrame.length);
            pos += startFrame.length;

            // add negative frame.
            for (int i = 0; i < frameCnt; i++) {
                System.arraycopy(negativeFrame, 0, tempData, pos, negativeFrame.length);
                pos += negativeFrame.length;
            }

            // avoid oversampling, need to output the same sample data
            // several time.
            byte tempRealBuffer[] = null;
            pos = 0;
            int period = 10;
            tempRealBuffer = new byte[tempData.length * period];
            for (int i = 0; i < period; i++) {
                System.arraycopy(tempData, 0, tempRealBuffer, pos, tempData.length);
                pos += tempData.length;
            }
            return tempRealBuffer;

        case 0x03:
            frameCnt = 2;
            break;
        case 0x07:
            frameCnt = 6;
            break;
        case 0x0f:
            frameCnt = 5;
            break;
        default:
            return null;
        }

        byte tempData[] = null;
        pos = 0;

        tempData = new byte[startFrame.length * 2 + positiveFrame.length * frameCnt + negativeFrame.length * frameCnt];

        // add leading startFrame
        System.arraycopy(startFrame, 0, tempData, 0, startFrame.length);
        pos += startFrame.length;

        for (int i = 0; i < frameCnt; i++) {
            System.arraycopy(positiveFrame, 0, tempData, pos, positiveFrame.length);
            pos += positiveFrame.length;
        }

        // add startFrame.
        System.arraycopy(startFrame, 0, tempData, pos, startFrame.length);
        pos += startFrame.length;

        // add negative frame.
        for (int i = 0; i < frameCnt; i++) {
            System.arraycopy(negativeFrame, 0, tempData, pos, negativeFrame.length);
            pos += negativeFrame.length;
        }

        // avoid oversampling, need to output the same sample data
        // several time.
        byte tempRealBuffer[] = null;
        pos = 0;
        int period = 10;
        tempRealBuffer = new byte[tempData.length * period];
        for (int i = 0; i < period; i++) {
            System.arraycopy(tempData, 0, tempRealBuffer, pos, tempData.length);
            pos += tempData.length;
        }
        return tempRealBuffer;
    }
    
    
    /**
     * Returns null for a null or empty command. Characters are read in pairs, so with an odd
     * length the last character is not encoded.
     */
    public static byte[] createCommandWaveData(String command, int frequencyOutput, int outputWaveDirection) {

		byte[] byteStream = null;
		if (command != null && command.length() > 0) {
			int totalLen = 0;
			byte[] tempByteArray;
			byte[] data = CommUtil.toByteArray(command);
			List<byte[]> tempList = new ArrayList<byte[]>();
			if (data != null) {

				for (int i = 0; i < data.length / 2; i++) {
					byte highByte = data[i * 2];
					byte lowByte = data[i * 2 + 1];

					byte a1 = (byte) (highByte & 0x03);
					byte a2 = (byte) ((highByte >> 2) & 0x03);

					byte a3 = (byte) (lowByte & 0x03);
					byte a4 = (byte) ((lowByte >> 2) & 0x03);

					byte temp = 0;
					byte tempHighByte = (byte) ((highByte >> 4) & 0x0F);
					byte tempLowByte = (byte) ((lowByte >> 4) & 0x0F);
					// A non-zero upper nibble appears only for 'p' (7) or other non-hex characters
					// (0x0F). Their OR selects flag 0x07 or 0x0F, sent four times, and the pair's
					// other character is not encoded. For example, "KK" gives 0x0F four times.
					if ((tempLowByte != 0x00) || (tempHighByte != 0x00)) {
						temp = (byte) (tempLowByte | tempHighByte);
						tempByteArray = getWaveBufferDataByFlag(temp, frequencyOutput, outputWaveDirection);
						tempList.add(tempByteArray);
						tempList.add(tempByteArray);
						tempList.add(tempByteArray);
						tempList.add(tempByteArray);
					} else { // second byte of the pair is sent first
						// Each plain hex digit yields two 2-bit symbols, low bits first. For the
						// pair "03", a3=3, a4=0, a1=0 and a2=0, so the flags sent are 3, 0, 0, 0.
						tempByteArray = getWaveBufferDataByFlag(a3, frequencyOutput, outputWaveDirection);
						tempList.add(tempByteArray);
						tempByteArray = getWaveBufferDataByFlag(a4, frequencyOutput, outputWaveDirection);
						tempList.add(tempByteArray);
						tempByteArray = getWaveBufferDataByFlag(a1, frequencyOutput, outputWaveDirection);
						tempList.add(tempByteArray);
						tempByteArray = getWaveBufferDataByFlag(a2, frequencyOutput, outputWaveDirection);
						tempList.add(tempByteArray);
					}
				}
				// The total is summed first so that the output can be allocated once and the
				// pieces copied in list order.
				int totoalBytes = 0;
				for (int i = 0; i < tempList.size(); i++) {
					totoalBytes += tempList.get(i).length;
				}

				if (tempList.size() > 0) {
					byteStream = new byte[totoalBytes];

					for (int i = 0; i < tempList.size(); i++) {
						System.arraycopy(tempList.get(i), 0, byteStream, totalLen, tempList.get(i).length);
						totalLen += tempList.get(i).length;
					}
					tempList.clear();
					return byteStream;
				}
			}
		}
		return byteStream;
	}

    /**
     * Copies each field of config into a new ConfigParameter, casting getWaveDirection to short
     * and getdevice_Apm_Base to int. A null config throws NullPointerException at the first
     * getter.
     */
    public static ConfigParameter getConfigParameterFromStruct(String xmlConfigName, String XMLConfigVersion, StructConfigParameters config){

		ConfigParameter configPara = new ConfigParameter(xmlConfigName, XMLConfigVersion);

		short outputWaveDirection = config.getDirectionOutputWave();
		configPara.setOutputWaveDirection(outputWaveDirection);
		
		int frequencyInput = config.getFrequenceInput();
		configPara.setInputFrequency(frequencyInput);
		
		int frequencyOutput = config.getFrequenceOutput();
		configPara.setOutputFrequency(frequencyOutput);
		
		short inputWaveDirection = (short)config.getWaveDirection();
		configPara.setInputWaveDirection(inputWaveDirection);
		
		short startFlagFrequencyLowThreshold = config.get_Low();
		configPara.setStartLowThreshold(startFlagFrequencyLowThreshold);
		
		short startFlagFrequencyHighThreshold = config.get_High();
		configPara.setStartHighThreshold(startFlagFrequencyHighThreshold);
		
		short endFlagFrequencyLowThreshold = config.get__Low();
		configPara.setEndLowThreshold(endFlagFrequencyLowThreshold);
		
		short endFlagFrequencyHighThreshold = config.get__High();
		configPara.setEndHighThreshold(endFlagFrequencyHighThreshold);
		
		short dataFrequencyHighThreshold = config.gethighThreshold();
		configPara.setDataHighThreshold(dataFrequencyHighThreshold);
		
		short dataFrequencyLowThreshold = config.getlowThreshold();
		configPara.setDataLowThreshold(dataFrequencyLowThreshold);
		
		int adTurningPointThreshold = (int)config.getdevice_Apm_Base();
		configPara.setAmplitudeBase(adTurningPointThreshold);
		
		int baudrate = config.getBaudRate();
		configPara.setBaudRate(baudrate);
		
		short dataMinLength = config.getMin();
		configPara.setMinSampleCount(dataMinLength);
		
		short dataMaxLength = config.getMax();
		configPara.setMaxSampleCount(dataMaxLength);
		
		short commandAudioFactor = config.getPreAmbleFactor();
		configPara.setPreambleFactor(commandAudioFactor);
		
		int updateBufSizeOneShot = config.getRecordBufferSize();
		configPara.setReadBufferSize(updateBufSizeOneShot);
		
		int audioRecordBufferSize = config.getRecordReadBufferSize();
		configPara.setAudioRecordBufferSize(audioRecordBufferSize);
		
		byte shuttleChannel = config.getShuttleChannel();
		configPara.setShuttleChannel(shuttleChannel);
		
		short forceHeadsetPlug = config.getForceHeadsetPlug();
		configPara.setForceHeadsetPlug(forceHeadsetPlug);
		
		short useVoiceRecognition = config.getUseVoiceRecognition();
		configPara.setUseVoiceRecognition(useVoiceRecognition);
		
		configPara.setVolumeLevelAdjust(config.getVolumeLevelAdjust());
		return configPara;
    }
    
    /**
     * Replaces the shared logger; the arguments passed to LogHelper here are fixed.
     */
    public static void createLogFile(Context context){
    	_myLog = new LogHelper(false, true, context);
    }
    
    public static void setEnableSaveLog(boolean enableSaveLog){
    	// All the log methods do nothing while no logger exists, before createLogFile or after
    	// closeLogFile.
    	if(_myLog != null)
    		_myLog.setEnableSaveLog(enableSaveLog);
    }
    
    public static void WriteLogIntoFile(String msg){
    	if(_myLog != null)
    		_myLog.WriteLog(msg);
    }
    
    public static void WriteCleanLogIntoFile(String msg){
    	if(_myLog != null)
    		_myLog.WriteCleanLog(msg);
    }
    
    /**
     * Only drops the shared reference; no method is called on the logger itself.
     */
    public static void closeLogFile(){
    _myLog = null;
    }

}
