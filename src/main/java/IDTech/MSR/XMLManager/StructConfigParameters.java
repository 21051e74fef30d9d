/*
 * Holds one reader profile as package-private fields, which uniMagConfigXMLManager fills from the
 * XML and fromConfigParameter fills from an auto-config result; uniMagReaderHelper.setConfig then
 * reads them through the getters into CommandManage, the wavParser and WaveformAnalyze. Only the
 * output wave direction and the voice-recognition flag have setters, so code outside this package
 * cannot change the other values after the profile is built. Every field is a primitive or a
 * String, so clone gives a copy whose changes never reach the original.
 */
package IDTech.MSR.XMLManager;

import com.zallatia.unimag.autoconfig.ConfigParameter;

/**
 * One reader profile: the audio settings for a phone model, as read from the config XML by
 * uniMagConfigXMLManager (the element names are given there).
 */
public class StructConfigParameters implements Cloneable {
	/**
	 * Stays empty until a source fills it; readProfile sets it to the profile element's own name.
	 */
	String modelNumber = "";
	int frequenceInput;
	int frequenceOutput;
	int baudRate;
	short directionOutputWave;
	int waveDirection;
	int recordBufferSize;
	int recordReadBufferSize;
	int powerupLastBeforeCMD;
	/**
	 * fromConfigParameter fills _Low and _High from ConfigParameter's start thresholds and __Low
	 * and __High from its end thresholds, and setConfig passes them back into the wavParser the
	 * same way.
	 */
	short _Low;
	short _High;
	short __Low;
	short __High;
	short highThreshold;
	short lowThreshold;
	/**
	 * Kept as a double, but the wavParser's setdevice_Apm_Base truncates it to int, so 1.9 reaches
	 * the decoder as 1.
	 */
	double device_Apm_Base;
	short min;
	short max;
	/**
	 * readProfile passes each field's current value as the default, so this 2 and the channel
	 * below stay when the XML has no element for them.
	 */
	short preAmbleFactor = 2;
	byte shuttleChannel = 0x30;
	short useVoiceRecognition;
	short forceHeadsetPlug;
	short volumeLevelAdjust;

	/**
	 * The profile that auto-config found, field for field (the inverse of
	 * CommUtil.getConfigParameterFromStruct).
	 */
	public static StructConfigParameters fromConfigParameter(ConfigParameter p) {
		StructConfigParameters s = new StructConfigParameters();
		s.modelNumber = p.getModel();
		s.frequenceInput = p.getInputFrequency();
		s.frequenceOutput = p.getOutputFrequency();
		s.baudRate = p.getBaudRate();
		s.directionOutputWave = p.getOutputWaveDirection();
		s.waveDirection = p.getInputWaveDirection();
		s.recordBufferSize = p.getReadBufferSize();
		s.recordReadBufferSize = p.getAudioRecordBufferSize();
		// ConfigParameter has no power-up lead before commands; the raw profile's 2000 ms is used.
		s.powerupLastBeforeCMD = 2000;
		s._Low = p.getStartLowThreshold();
		s._High = p.getStartHighThreshold();
		s.__Low = p.getEndLowThreshold();
		s.__High = p.getEndHighThreshold();
		s.highThreshold = p.getDataHighThreshold();
		s.lowThreshold = p.getDataLowThreshold();
		s.device_Apm_Base = p.getAmplitudeBase();
		s.min = p.getMinSampleCount();
		s.max = p.getMaxSampleCount();
		s.preAmbleFactor = p.getPreambleFactor();
		s.shuttleChannel = p.getShuttleChannel();
		s.useVoiceRecognition = p.getUseVoiceRecognition();
		s.forceHeadsetPlug = p.getForceHeadsetPlug();
		s.volumeLevelAdjust = p.getVolumeLevelAdjust();
		return s;
	}

	public String getModelNumber() { return modelNumber; }
	public int getFrequenceInput() { return frequenceInput; }
	public int getFrequenceOutput() { return frequenceOutput; }
	public int getBaudRate() { return baudRate; }
	public short getDirectionOutputWave() { return directionOutputWave; }
	public void setDirectionOutputWave(short direction) { directionOutputWave = direction; }
	public int getWaveDirection() { return waveDirection; }
	public int getRecordBufferSize() { return recordBufferSize; }
	public int getRecordReadBufferSize() { return recordReadBufferSize; }
	public int getPowerupLastBeforeCMD() { return powerupLastBeforeCMD; }
	public short get_Low() { return _Low; }
	public short get_High() { return _High; }
	public short get__Low() { return __Low; }
	public short get__High() { return __High; }
	public short gethighThreshold() { return highThreshold; }
	public short getlowThreshold() { return lowThreshold; }
	public double getdevice_Apm_Base() { return device_Apm_Base; }
	public short getMin() { return min; }
	public short getMax() { return max; }
	public short getPreAmbleFactor() { return preAmbleFactor; }
	public byte getShuttleChannel() { return shuttleChannel; }
	public short getUseVoiceRecognition() { return useVoiceRecognition; }
	public void setUseVoiceRecognition(short use) { useVoiceRecognition = use; }
	public short getForceHeadsetPlug() { return forceHeadsetPlug; }
	public short getVolumeLevelAdjust() { return volumeLevelAdjust; }

	@Override
	public StructConfigParameters clone() {
		try {
			// Cannot throw, since the class implements Cloneable; the AssertionError only marks
			// that case.
			return (StructConfigParameters) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
