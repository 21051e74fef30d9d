/*
 * Holds one set of audio settings for a device, keyed by manufacturer and model, as a Serializable
 * value object. Other code fills it through the setters and reads the numbers back through the
 * getters. The same values are rendered three ways: toString gives a multi-line dump,
 * getTestingMessage gives the five settings under trial, and toXMLString gives an autoConfigResult
 * element. Most accessors are synchronized on the instance. No setter checks ranges or relations
 * between values, so nothing stops a low threshold from being set above its high one.
 */
package com.zallatia.unimag.autoconfig;

import android.os.Build;

import java.io.Serializable;

public class ConfigParameter implements Serializable{
	/**
	 * Fixed serialization id: objects serialized earlier stay readable only while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = -1977574664243812180L;
	/**
	 * The only constructor overwrites both strings. If null is passed, toXMLString prints the text
	 * null in the manufacturer attribute.
	 */
	private String manufacturer="";
	private String model="";
	private int outputFrequency;
	private int inputFrequency;
	private int baudRate;
	/**
	 * Both buffer sizes start at 0. RecordThread, when built with a ConfigParameter, treats a
	 * value of 0 or less as unset: it computes a size and stores it back here through the setter.
	 */
	private int audioRecordBufferSize;
	private int readBufferSize;
	private int amplitudeBase;
	/**
	 * Unlike the other numeric fields, which start at 0, the two directions default to -1 (input)
	 * and 1 (output).
	 */
	private short inputWaveDirection=-1;
	private short outputWaveDirection=1;
	private short startLowThreshold;
	private short startHighThreshold;
	private short endLowThreshold;
	private short endHighThreshold;
	private short dataLowThreshold;
	private short dataHighThreshold;
	private short minSampleCount;
	private short maxSampleCount;
	private short volumeLevelAdjust=0;
	private short preambleFactor=2;
	private short forceHeadsetPlug=0;
	private short useVoiceRecognition=0;
	/**
	 * Because a byte concatenated to a String prints as a signed decimal, toXMLString writes the
	 * default 0x30 as 48. A pattern above 0x7F would print negative, for example (byte)0x80 as
	 * -128.
	 */
	private byte shuttleChannel = 0x30;
	
	/**
	 * Sets only the two identifying strings; every numeric setting keeps its field default until a
	 * setter is called.
	 */
	public ConfigParameter (String mfr, String mdl) {
		manufacturer=mfr;
		model =mdl;
	}
	
	public void setManufacturer(String mfr) {
		manufacturer = mfr;
	}
	public void setModel(String mdl) {
		model = mdl;
	}
	public String getModel() {
		return model;
	}
	public synchronized int getInputFrequency() {
		return inputFrequency;
	}

	public synchronized void setInputFrequency(int inputFreq) {
		this.inputFrequency = inputFreq;
	}

	public synchronized int getOutputFrequency() {
		return outputFrequency;
	}

	public synchronized void setOutputFrequency(int outputFreq) {
		this.outputFrequency = outputFreq;
	}
	public synchronized int getAudioRecordBufferSize() {
		return audioRecordBufferSize;
	}
	public synchronized void setAudioRecordBufferSize(int bufferSize) {
		this.audioRecordBufferSize = bufferSize;
	}
	public synchronized int getReadBufferSize() {
		return readBufferSize;
	}
	public synchronized void setReadBufferSize(int bufferSize) {
		this.readBufferSize = bufferSize;
	}	
	public synchronized int getBaudRate() {
		return baudRate;
	}

	public synchronized void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}
	
	public synchronized int getAmplitudeBase() {
		return amplitudeBase;
	}
	public synchronized void setAmplitudeBase(int apmBase) {
		this.amplitudeBase = apmBase;
	}
	
	public synchronized short getInputWaveDirection() {
		return inputWaveDirection;
	}
	public synchronized void setInputWaveDirection(short headsetDirection) {
		this.inputWaveDirection = headsetDirection;
	}
	public synchronized short getOutputWaveDirection() {
		return outputWaveDirection;
	}
	public synchronized void setOutputWaveDirection(short deviceDirection) {
		this.outputWaveDirection = deviceDirection;
	}
	
	public synchronized short getStartLowThreshold() {
		return startLowThreshold;
	}
	public synchronized void setStartLowThreshold(short lowboundThreshold) {
		this.startLowThreshold = lowboundThreshold;
	}
	public synchronized short getStartHighThreshold() {
		return startHighThreshold;
	}
	public synchronized void setStartHighThreshold(short highboundThreshold) {
		this.startHighThreshold = highboundThreshold;
	}
	public synchronized short getEndLowThreshold() {
		return endLowThreshold;
	}
	public synchronized void setEndLowThreshold(short lowboundThreshold) {
		this.endLowThreshold = lowboundThreshold;
	}
	public synchronized short getEndHighThreshold() {
		return endHighThreshold;
	}
	public synchronized void setEndHighThreshold(short highboundThreshold) {
		this.endHighThreshold = highboundThreshold;
	}
	public synchronized short getDataLowThreshold() {
		return dataLowThreshold;
	}
	public synchronized void setDataLowThreshold(short lowboundThreshold) {
		this.dataLowThreshold = lowboundThreshold;
	}
	public synchronized short getDataHighThreshold() {
		return dataHighThreshold;
	}
	public synchronized void setDataHighThreshold(short highboundThreshold) {
		this.dataHighThreshold = highboundThreshold;
	}
	
	public synchronized short getMinSampleCount() {
		return minSampleCount;
	}
	public synchronized void setMinSampleCount(short lowboundSampleCount) {
		this.minSampleCount = lowboundSampleCount;
	}
	public synchronized short getMaxSampleCount() {
		return maxSampleCount;
	}
	public synchronized void setMaxSampleCount(short highboundSampleCount) {
		this.maxSampleCount = highboundSampleCount;
	}
	public synchronized short getPreambleFactor() {
		return preambleFactor;
	}

	public synchronized void setPreambleFactor(short preambleFactor) {
		this.preambleFactor = preambleFactor;
	}

	public byte getShuttleChannel() {
		return shuttleChannel;
	}

	public void setShuttleChannel(byte channelBitPattern) {
		this.shuttleChannel = channelBitPattern;
	}

	public short getForceHeadsetPlug() {
		return forceHeadsetPlug;
	}

	public void setForceHeadsetPlug(short forceheadset ) {
		this.forceHeadsetPlug = forceheadset;
	}

	public short getUseVoiceRecognition() {
		return useVoiceRecognition;
	}
	
	public void setUseVoiceRecognition (short useVOICE_RECOGNIZITION) {
		this.useVoiceRecognition=useVOICE_RECOGNIZITION;
	}
	public short getVolumeLevelAdjust() {
		return volumeLevelAdjust;
	}

	public void setVolumeLevelAdjust(short Level) {
		this.volumeLevelAdjust = Level;
	}
	
	/**
	 * Writes 18 numeric settings, one "name [value]" line each. Manufacturer, model,
	 * shuttleChannel, forceHeadsetPlug and useVoiceRecognition are left out.
	 */
	public String toString () {
		StringBuffer sb= new StringBuffer ();
		sb.append("outputFrequency ["+outputFrequency+"]"+"\n");
		sb.append("inputFrequency  ["+inputFrequency+"]"+"\n");
		sb.append("baudRate        ["+baudRate+"]"+"\n");
		sb.append("audioRecordBufferSize ["+audioRecordBufferSize+"]"+"\n");
		sb.append("readBufferSize        ["+readBufferSize+"]"+"\n");
		sb.append("amplitudeBase       ["+amplitudeBase+"]"+"\n");
		sb.append("inputWaveDirection  ["+inputWaveDirection+"]"+"\n");
		sb.append("outputWaveDirection ["+outputWaveDirection+"]"+"\n");
		sb.append("startLowThreshold   ["+startLowThreshold+"]"+"\n");
		sb.append("startHighThreshold  ["+startHighThreshold+"]"+"\n");
		sb.append("endLowThreshold     ["+endLowThreshold+"]"+"\n");
		sb.append("endHighThreshold    ["+endHighThreshold+"]"+"\n");
		sb.append("dataLowThreshold    ["+dataLowThreshold+"]"+"\n");
		sb.append("dataHighThreshold ["+dataHighThreshold+"]"+"\n");
		sb.append("minSampleCount  ["+minSampleCount+"]"+"\n");
		sb.append("maxSampleCount  ["+maxSampleCount+"]"+"\n");
		sb.append("preambleFactor  ["+preambleFactor+"]"+"\n");
		sb.append("volumeLevelAdjust ["+volumeLevelAdjust+"]"+"\n");
		return sb.toString();
	}
	/**
	 * Covers only baudRate, the two frequencies and the two buffer sizes, one tab-indented line
	 * each under a header line.
	 */
	public String getTestingMessage() {
		StringBuffer sb= new StringBuffer ();
		sb.append("Currently testing ..." + "\n");
		sb.append("\tbaudRate              :\t"+baudRate+"\n");
		sb.append("\toutputFrequency       :\t"+outputFrequency+"\n");
		sb.append("\tinputFrequency        :\t"+inputFrequency+"\n");
		sb.append("\taudioRecordBufferSize :\t"+audioRecordBufferSize+"\n");
		sb.append("\treadBufferSize        :\t"+readBufferSize+"\n");
		return sb.toString();
	}
	
	/**
	 * Builds the XML by plain string concatenation, one element per line. Element names do not
	 * match field names, so anything parsing this output depends on the tag spellings below.
	 */
	public String toXMLString() {
		String __EOL="\n";
		StringBuffer sb= new StringBuffer ();

		// The model attribute is read from Build.MODEL of the device running this code; the
		// manufacturer attribute comes from the manufacturer field.
		sb.append("<autoConfigResult manufacturer='"+manufacturer+"' model='"+Build.MODEL+"'>" + __EOL);
		sb.append("<directionOutputWave>"+outputWaveDirection+"</directionOutputWave>" + __EOL);
		sb.append("<InputFreq>" + inputFrequency +"</InputFreq>" + __EOL);                  
		sb.append("<OutputFreq>" + outputFrequency +"</OutputFreq>" + __EOL);
		sb.append("<WaveDirct>"+inputWaveDirection+"</WaveDirct>" + __EOL);
		// RecBuffSize carries readBufferSize and ReadRecBuffSize carries audioRecordBufferSize.
		sb.append("<RecBuffSize>"+readBufferSize+"</RecBuffSize>" + __EOL);
		sb.append("<ReadRecBuffSize>"+audioRecordBufferSize+"</ReadRecBuffSize>" + __EOL);
		// _Low and _High carry the start thresholds, __Low and __High the end thresholds, and
		// highThreshold and lowThreshold the data thresholds.
		sb.append("<_Low>"+startLowThreshold+"</_Low>" + __EOL);
		sb.append("<_High>"+startHighThreshold+"</_High>" + __EOL);
		sb.append("<__Low>"+endLowThreshold+"</__Low>" + __EOL);
		sb.append("<__High>"+endHighThreshold+"</__High>" + __EOL);
		sb.append("<highThreshold>"+dataHighThreshold+"</highThreshold>" + __EOL);
		sb.append("<lowThreshold>"+dataLowThreshold+"</lowThreshold>" + __EOL);
		sb.append("<device_Apm_Base>"+amplitudeBase+"</device_Apm_Base>" + __EOL);
		sb.append("<min>"+minSampleCount+"</min>" + __EOL);
		sb.append("<max>"+maxSampleCount+"</max>" + __EOL);
		sb.append("<baudRate>"+baudRate+"</baudRate>" + __EOL);
		sb.append("<preAmbleFactor>"+preambleFactor+"</preAmbleFactor>" + __EOL);
		sb.append("<shuttle_channel>"+shuttleChannel+"</shuttle_channel>" + __EOL);
		sb.append("<useVoiceRecognition>"+useVoiceRecognition+"</useVoiceRecognition>" + __EOL);
		sb.append("<force_headset_plug>"+forceHeadsetPlug+"</force_headset_plug>" + __EOL);
		sb.append("<volumeLevelAdjust>"+volumeLevelAdjust+"</volumeLevelAdjust>" + __EOL);
		sb.append("</autoConfigResult>" + __EOL);
		return sb.toString();
	}
}
