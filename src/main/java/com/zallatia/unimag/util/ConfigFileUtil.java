/*
 * Persists a calculated ConfigParameter in two places and reads it back: as XML text on external
 * storage through TextFileSaver and toXMLString, and as a Java-serialized object in the app's
 * private files directory, both named CONFIG_FILE_NAME. Loading tries the external XML copy first
 * and reads the private copy only when that yields null. The XML reader returns null when the
 * saved manufacturer or model attribute differs from what AutoConfig reports for the running
 * device, so a copy left on shared storage by another phone is not reused. removeConfigFile
 * deletes both copies.
 */
package com.zallatia.unimag.util;

import android.content.Context;

import com.zallatia.unimag.autoconfig.AutoConfig;
import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.autoconfig.InvalidParameterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A file utilities that encapsulates the details of:
 * <li>Storing the calculated configuration parameters to a file system</li>
 * <li>Retrieving the parameters back if the app runs on the same device in future</li>
 *
 */
public class ConfigFileUtil {
    public static final String LOG_TAG = "AutoConfig";
    public static final String CONFIG_FILE_NAME = "AutoConfig.data";
    
    /**
     * Saves the config parameters to the file system.
     * @param context
     * @param configParameter
     * @throws IOException
     */
    public static void saveConfigToFile(Context context, ConfigParameter configParameter) throws IOException{
        // The external copy is written first, and its errors are swallowed inside
        // saveConfigToSDCard, so only a failure of the private copy reaches the caller as an
        // IOException.
        saveConfigToSDCard(configParameter);
        saveConfigToInternalMemory(context, configParameter);
	}
    
    /**
     * With the fixed root from FileUtil.getSDCardRootPath this yields "/sdcard/AutoConfig.data".
     */
    public static String getSDCardConfigFilename(){
    	String sdCardRootPath = FileUtil.getSDCardRootPath();
    	return sdCardRootPath + "/" + CONFIG_FILE_NAME;
    }
    
    /**
     * Writes the XML form to external storage. It does nothing when storage is not mounted or the
     * parameter is null, and any exception from building or writing the text is discarded, so
     * callers get no sign of failure.
     */
    public static void saveConfigToSDCard(ConfigParameter configParameter){
    	if(!FileUtil.isSDCardPresent()){
    		return;
    	}
    	if(configParameter == null){
    		return;
    	}

    	try {
			TextFileSaver configFile = new TextFileSaver(getSDCardConfigFilename());
			configFile.write(configParameter.toXMLString());
			configFile.close();
		} catch ( InvalidParameterException e1 ) {
		} catch ( FileNotFoundException e1 ) {
		} catch ( IOException e ) {
		}
    }
    
    /**
     * Saves the config parameters to the file system.
     * @param context
     * @param configParameter
     * @throws IOException
     */
    public static void saveConfigToInternalMemory(Context context, ConfigParameter configParameter) throws IOException{
        // MODE_PRIVATE replaces any earlier file of the same name in the app's files directory,
        // and only this app can read the file.
        FileOutputStream fos = context.openFileOutput(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        ObjectOutputStream os;
        os = new ObjectOutputStream(fos);
        Log.d(LOG_TAG, "Saving the config parameters to " + CONFIG_FILE_NAME + " in " + context.getFilesDir());
        // writeObject needs ConfigParameter to be Serializable; otherwise a
        // NotSerializableException, which is an IOException, propagates to the caller. A null
        // parameter is written as a null reference, and getConfigFromInternalMemory reads it back
        // as null.
        os.writeObject(configParameter);
        os.close();
    }

    /**
     * Retrieve the configuration parameters from the file system.
     * @param context The application context.
     * @return The previously saved configuration parameters, or null if there is no config file.
     */
    public static ConfigParameter getConfigFromSavedFile(Context context){
    	// The external XML copy wins when it parses and matches this device. A null from it
    	// (storage absent, file missing or unparsable, or another manufacturer or model) triggers
    	// the private-memory read, and null from both means nothing usable is saved.
    	ConfigParameter configParameter = getConfigFromSDCard();
    	if(configParameter == null){
    		configParameter = getConfigFromInternalMemory(context);
    	}
    	
    	return configParameter;
    }
    
    /**
     * Returns null when external storage is not mounted or when opening or parsing the file
     * throws. Otherwise it returns whatever parseConfigParameterFromDocument produces, which may
     * itself be null.
     */
    public static ConfigParameter getConfigFromSDCard(){
    	ConfigParameter configParameter = null;
    	if(!FileUtil.isSDCardPresent()){
    		return configParameter;
    	}
    	try {
    		// A new factory and builder are created on every call, and nothing is cached between
    		// reads.
    		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        	FileInputStream fis = new FileInputStream(getSDCardConfigFilename()); 
    		Document doc = docBuilder.parse(fis);
    		configParameter = parseConfigParameterFromDocument(doc);
    		fis.close();
    	} catch ( IOException e ) {
		} catch ( ParserConfigurationException e ) {
		} catch ( SAXException e ) {
		}
    	return configParameter;
    }
    
    /**
     * Builds a ConfigParameter from the first autoConfigResult element in the document. Its
     * manufacturer and model attributes are checked against the device, then each child element
     * whose name matches a known tag, ignoring case, sets one field from the text in its first
     * child node. Unknown tags are skipped, and a value that fails to parse leaves that field at
     * whatever the ConfigParameter constructor set.
     */
    public static ConfigParameter parseConfigParameterFromDocument(Document doc){
    	// Starts from empty manufacturer and model strings. They stay empty when the matching
    	// attributes are absent, because a missing attribute skips both the check and the setter.
    	ConfigParameter configParameter = new ConfigParameter("", "");
    	
    	Node xmlNode = null;

    	// find the top tag, autoConfigResult
		NodeList xmlNodeList = doc.getElementsByTagName("autoConfigResult");
    	// getElementsByTagName searches the whole document in document order, so the first
    	// autoConfigResult element at any depth is used.
    	for(int i = 0; xmlNodeList != null && i < xmlNodeList.getLength(); i++){
    		Node node = xmlNodeList.item(i);
    		if(node.getNodeName().equalsIgnoreCase("autoConfigResult")){
    			xmlNode = node;
    			break;
    		}
    	}

    	// Without that element the method returns null instead of an empty ConfigParameter.
    	if(xmlNode == null){
        	configParameter = null;
        }else{
    	
    		NamedNodeMap attributeMap = xmlNode.getAttributes();
    		if(attributeMap != null){
    			Node node = attributeMap.getNamedItem("manufacturer");
    			if(node != null){
    				String manufacturer = node.getNodeValue();
    				// The comparison ignores case, so a file value of "Abc" matches a device value
    				// of "ABC". Any other value rejects the whole file by returning null before a
    				// single child value is read.
    				if(manufacturer == null || !manufacturer.equalsIgnoreCase(AutoConfig.getManufacturer())){
    					Log.i(LOG_TAG, "The manufacturer (" + manufacturer + ") in the saved config file is different from the phone manufacturer (" + AutoConfig.getManufacturer() + ")");
    					return null;
    				}else{
    					configParameter.setManufacturer(manufacturer);
    				}
    			}
    			
    			node = attributeMap.getNamedItem("model");
    			if(node != null){
    				String model = node.getNodeValue();
    				// The model follows the same rule, so a mismatch returns null and
    				// getConfigFromSavedFile falls back to the private copy.
    				if(model == null || !model.equalsIgnoreCase(AutoConfig.getModel())){
    					Log.i(LOG_TAG, "The model (" + model + ") in the saved config file is different from the phone model (" + AutoConfig.getModel() + ")");
    					return null;
    				}else{
    					configParameter.setModel(model);
    				}
    			}
    		}
    		
    		// for the node inside the top tag, autoConfigResult
    		xmlNodeList = xmlNode.getChildNodes();
        	for(int i = 0; xmlNodeList != null && i < xmlNodeList.getLength(); i++){
        		Node node = xmlNodeList.item(i);
        		// Only direct children are examined. This check drops the whitespace text nodes
        		// and comments that sit between elements.
        		if(node.getNodeType() == Node.ELEMENT_NODE){
        			if(node.getNodeName().equalsIgnoreCase("directionOutputWave")){
        				try{
        					// Each value is the node value of the element's first child, normally
        					// its text node. Surrounding whitespace makes Short.parseShort throw,
        					// and the ignored NumberFormatException leaves the field at its
        					// earlier value. Short fields accept -32768 to 32767, so "40000" is
        					// dropped the same way.
        					configParameter.setOutputWaveDirection(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("InputFreq")){
        				try{
        					configParameter.setInputFrequency(Integer.parseInt(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("OutputFreq")){
        				try{
        					configParameter.setOutputFrequency(Integer.parseInt(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("WaveDirct")){
        				try{
        					configParameter.setInputWaveDirection(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("RecBuffSize")){
        				try{
        					configParameter.setAudioRecordBufferSize(Integer.parseInt(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("ReadRecBuffSize")){
        				try{
        					configParameter.setReadBufferSize(Integer.parseInt(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("_Low")){
        				// "_Low" and "_High" fill the start thresholds, while "__Low" and
        				// "__High", with two underscores, fill the end thresholds.
        				// equalsIgnoreCase compares whole names, so a one-underscore tag never
        				// matches a two-underscore one.
        				try{
    						configParameter.setStartLowThreshold(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("_High")){
        				try{
        					configParameter.setStartHighThreshold(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("__Low")){
        				try{
        					configParameter.setEndLowThreshold(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("__High")){
        				try{
        					configParameter.setEndHighThreshold(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("lowThreshold")){
        				try{
        					configParameter.setDataLowThreshold(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("highThreshold")){
        				try{
        					configParameter.setDataHighThreshold(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("device_Apm_Base")){
        				try{
        					configParameter.setAmplitudeBase(Integer.parseInt(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("min")){
        				try{
        					configParameter.setMinSampleCount(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("max")){
        				try{
        					configParameter.setMaxSampleCount(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("baudRate")){
        				try{	
        					configParameter.setBaudRate(Integer.parseInt(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
       				}else if(node.getNodeName().equalsIgnoreCase("preAmbleFactor")){
       					try{
       						configParameter.setPreambleFactor(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
       					}catch(NumberFormatException e){
       					}
       				}else if(node.getNodeName().equalsIgnoreCase("volumeLevelAdjust")){
       					try{
       						configParameter.setVolumeLevelAdjust(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
       					}catch(NumberFormatException e){
       					}
        			}else if(node.getNodeName().equalsIgnoreCase("useVoiceRecognition")){
        				try{
        					configParameter.setUseVoiceRecognition(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("force_headset_plug")){
        				try{
        					configParameter.setForceHeadsetPlug(Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}else if(node.getNodeName().equalsIgnoreCase("shuttle_channel")){
        				try{
        					// The text is parsed as a short and then narrowed to a byte, which
        					// keeps only the low eight bits. "300" becomes 44 (300 - 256) and
        					// "200" becomes -56, while values above 32767 fail to parse and are
        					// ignored.
        					configParameter.setShuttleChannel((byte) Short.parseShort(node.getChildNodes().item(0).getNodeValue()));
        				}catch(NumberFormatException e){
        				}
        			}
        		}
        	}
        }
    	// Fields that had no matching element keep their constructor values.
    	return configParameter;
    }
    
    /**
     * Reads the serialized copy from the private files directory. A missing file, a stream error
     * or a class that cannot be resolved all return null. The finally block closes the object
     * stream and the file stream in separate try blocks, so a failure closing one does not skip
     * the other.
     */
    public static ConfigParameter getConfigFromInternalMemory(Context context){
        FileInputStream fis = null;
        ObjectInputStream is = null;
        ConfigParameter configParameter = null;
        try{
        	Log.d(LOG_TAG, "Trying to read the config parameters from " + CONFIG_FILE_NAME + " in " + context.getFilesDir());
            fis = context.openFileInput(CONFIG_FILE_NAME);
            is = new ObjectInputStream(fis);
			configParameter = (ConfigParameter)is.readObject();
			Log.d(LOG_TAG, "Found the config parameters." + "\n" + configParameter);
        }catch (FileNotFoundException fe) {
        }catch (IOException e) {
        }catch (ClassNotFoundException e) {
		}finally{
			try {
				if(is != null){
					is.close();
					is = null;
				}
			} catch (IOException e) {
			}
			try {
				if(fis != null){
					fis.close();
					fis = null;
				}
			} catch (IOException e) {
			}
			
		}
        return configParameter;
    }

    /**
     * Deletes the config parameters file.
     * @param context
     */
    public static void removeConfigFile(Context context){
    	// The results of both deletes are ignored, so deleting a file that does not exist is
    	// silent. The external copy is touched only when storage is mounted.
    	context.deleteFile(CONFIG_FILE_NAME);
    	if(FileUtil.isSDCardPresent()){
    		new File(getSDCardConfigFilename()).delete();
    	}
    }

}
