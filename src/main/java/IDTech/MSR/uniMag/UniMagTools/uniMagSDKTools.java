package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderToolProxy;

import android.content.Context;

/**
 * Facade over uniMagSDKToolsHelper. The helper is created in the constructor and never replaced,
 * so every call here delegates to that same instance.
 */
public class uniMagSDKTools
{
	private uniMagSDKToolsHelper mySDKToolHelper;
    
    public uniMagSDKTools(uniMagReaderToolsMsg _callback, Context ctx)
    {
    	mySDKToolHelper = null;
    	
    	// Always true here, because the field was just set to null.
    	if (null == mySDKToolHelper)
    	{
    		mySDKToolHelper = new uniMagSDKToolsHelper(_callback, ctx);
    	}
    }
    
    /**
     * This and the other methods below return the helper's result unchanged. For an encrypted
     * update the order is setFirmwareEncryptedBINFile, then getChallenge, then updateFirmware once
     * the challenge callback has delivered data.
     */
    public boolean setFirmwareBINFile(String strFilePathName)
    {
    	return mySDKToolHelper.setFirmwareBINFile(strFilePathName);
    }
    
    /**
	 * get the number of block for bin file
	 * @return The number of block, if return -1,please check bin file whether true after setFirmwareBINFile. 
	 */
    public int getBINFileBlockNumber()
    {
    	return mySDKToolHelper.getBINFileBlockNumber();
    }
    
    /**
	 * get the CRC of bin file
	 * @return A CRC value,if return 0,please check bin file whether true after setFirmwareBINFile. 
	 */
    public int getCRCOfBinFile()
    {
    	return mySDKToolHelper.getCRCOfBinFile();
    }
    
    /**
	 * Config update file with aes encryption
	 * <p>
	 * 
	 * When using encrypted bin file, need to call the setFirmwareEncryptedBINFile method first then followed by 
	 * calling method to get challenge result to reader.
	 * The message of getting challenge result can be receive by MsgChallengeResult callback. 
	 * After receiving the challenge result data, create the aes keys accordingly based on format of output ota.
	 * Call method to update firmware for unimag.(the method mentioned was implement any other class)
	 * The message about updating can be receive by MsgUpdateFirmwareResult callback. 
	 * @param strFilePathName full file path name, example: /mnt/sdcard/encryptota.bin
	 * @return boolean value 
	 */
    public boolean setFirmwareEncryptedBINFile(String strFilePathName)
    {
    	return mySDKToolHelper.setFirmwareEncryptedBINFile(strFilePathName);
    }
    
    /**
	 * send getChallenge command to bootloader mode for setFirmwareEncryptedBINFile,
	 * send the command about challenge to unimag, just only can be used for firmware update in uniMagSDKTools code.
	 * The message of getting challenge result can be receive by MsgChallengeResult callback. 
	 * After receiving the challenge result data, create the aes keys accordingly based on format of output ota.
	 * Call method to update firmware for unimag. (the method mentioned was implement any other class)
	 * The message about updating can be receive by MsgUpdateFirmwareResult callback. 
	 * @return boolean value 
     */
    public boolean getChallenge()
    {
    	return mySDKToolHelper.getChallenge();
    }
    
    /**
	 * update firmware for unimag,esp. for setFirmwareEncryptedBINFile,
	 * call this function after get non-empty challenge data by MsgChallengeResult property
	 * @param data the aes keys, created accordingly based on format of output ota
	 * @return boolean value 
	 */
    public boolean updateFirmware(byte[] data)
    {
    	return mySDKToolHelper.updateFirmware(data);
    }
    
    /**
	 * set uniMagReader instance to variable for communication,call this function before invoking others.
	 * @param instance uniMagReader instance 
	 */
    public void setUniMagReader(uniMagReader instance)
    {
    	mySDKToolHelper.setUniMagReader(instance);
    }
    
    /**
     * Returns the helper itself, so calls made through the proxy and calls made through this
     * facade act on the same state, including the reader set by setUniMagReader.
     */
    public uniMagReaderToolProxy getSDKToolProxy()
    {
    	return mySDKToolHelper;
    }
}
