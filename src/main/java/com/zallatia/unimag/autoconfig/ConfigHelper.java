/*
 * Steps through a grid of audio settings one value at a time, writing each chosen value into one
 * shared ConfigParameter. The queues nest like an odometer: output frequency outermost, then input
 * frequency, audio buffer factor, read buffer factor and amplitude innermost, and refilling a
 * level refills every level inside it. Output frequency, input frequency and audio buffer factor
 * each keep their current value while the next inner queue still has entries. Baud rates sit in a
 * separate queue outside that chain. Progress counts amplitude requests and maps them to the 50 to
 * 99 range.
 */
package com.zallatia.unimag.autoconfig;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("unused")
public class ConfigHelper {

    /**
     * Candidate values for each level; every refill copies them again, while the permutation count
     * is taken from their lengths once, at construction.
     */
    protected static int[] OUTPUT_FREQUENCY_LIST = { 48000, 44100, 24000 };
    protected static int[] INPUT_FREQUENCY_LIST = { 48000, 44100, 32000, 24000, 22050, 8000 };
    protected static int[] AUDIO_BUFFER_FACTOR = { 16 };
    protected static int[] READ_BUFFER_FACOR = { 4 };
    /**
     * Buffer sizes are rounded down to a multiple of this and never drop below it.
     */
    protected static int BUFFER_SIZE_UNIT = 1024;
    protected static int[] AMPLITUDE_SET = { 30000, 25000, 20000, 15000, 10000,
	    8500, 5500, 3000 };

    protected static int[] BAUD_RATE_LIST = { 9600, 4800, 2400 };

    // These queues will hold the sets of information used for each run of the unimag auto configuration system.
    private AbstractQueue<Integer> outputFrequencyQueue = new ConcurrentLinkedQueue<Integer>();
    private AbstractQueue<Integer> inputFrequencyQueue = new ConcurrentLinkedQueue<Integer>();
    private AbstractQueue<Integer> audioBufferFactorQueue = new ConcurrentLinkedQueue<Integer>();
    private AbstractQueue<Integer> readBufferFactorQueue = new ConcurrentLinkedQueue<Integer>();
    private AbstractQueue<Integer> amplitudeBaseQueue = new ConcurrentLinkedQueue<Integer>();
    private AbstractQueue<Integer> baudRateQueue = new ConcurrentLinkedQueue<Integer>();

    // need to save the current settings of each of the lists
    private Integer currentOutputFrequency;
    private Integer currentInputFrequency;
    private Integer currentAudioBufferFactor;
    private ConfigParameter currentConfigParameter;

    /**
     * Counts getNextAmplitudeBase calls, one per tried combination, since amplitude is the
     * innermost level.
     */
    private int currentPermutationPosition;

    private int totalPermutationCount;

    /**
     * Fills the output, input (and with it every inner level) and baud-rate queues, and sets the
     * count to 3*6*3*1*1*8 = 432 with the lists as given. currentConfigParameter is created only
     * here, so every set below writes into this one object.
     */
    public ConfigHelper(String manufacturer, String model) {
	currentConfigParameter = new ConfigParameter(manufacturer,model);

	populateOutputFrequencyQueue();
	populateInputFrequencyQueue();
	populateBaudRateQueue();

	totalPermutationCount = BAUD_RATE_LIST.length * INPUT_FREQUENCY_LIST.length * OUTPUT_FREQUENCY_LIST.length * AUDIO_BUFFER_FACTOR.length * READ_BUFFER_FACOR.length * AMPLITUDE_SET.length;

    }

    public int getAllPermutationCount() {
	return totalPermutationCount;
    }

    public int getCurrentExecutionPercent() {
    	int percent = 0;
    	int loadXMLPercent = 50;
    	if (totalPermutationCount != 0) {
    		// Continues after the XML stage's 0 to 50 range: position 216 of 432 gives 216*50/432
    		// + 50 = 75, and 99 caps the end.
    		percent = currentPermutationPosition * loadXMLPercent / totalPermutationCount + loadXMLPercent;
        	if (percent == 0) {
        		percent = 1;
        	} else if (percent >= 100) {
        		percent = 99;
        	}
    	}
    	return percent;
        }

    	public void populateOutputFrequencyQueue() {
	outputFrequencyQueue.clear();
	currentOutputFrequency = null;
	for ( int i = 0; i < OUTPUT_FREQUENCY_LIST.length; i++ ) {
	    outputFrequencyQueue.add(new Integer(OUTPUT_FREQUENCY_LIST[i]));
	}
    }

    /**
     * Keeps the current output frequency while the input queue still has entries, so every input
     * frequency is tried under it. The first call, or a call after the input queue empties, polls
     * the next one; after the six input frequencies under 48000 are taken, the next call moves to
     * 44100. A return of 0 means every output frequency is used up.
     */
    public int getNextOutputFreuqncy() {
        Integer nextInputFrequency = inputFrequencyQueue.peek();

        if ( (nextInputFrequency != null) && (currentOutputFrequency != null) ) {
            currentConfigParameter.setOutputFrequency(currentOutputFrequency);
            return currentOutputFrequency;
        }

	currentOutputFrequency = outputFrequencyQueue.poll();
	if ( currentOutputFrequency == null ) {
	    return 0;
	} else {
            currentConfigParameter.setOutputFrequency(currentOutputFrequency);
            // The input queue is refilled whenever it has run out, so later output
            // frequencies see every input value again.
            if ( inputFrequencyQueue.peek() == null ) {
                populateInputFrequencyQueue();
            }
            return currentOutputFrequency.intValue();
	}
    }

    /**
     * Returns the head without removing it; once the queue is empty it falls back to the first
     * listed frequency, 48000.
     */
    public int peekNextOutputFrequency() {
        if ( outputFrequencyQueue != null && outputFrequencyQueue.size() > 0 ) {
            return outputFrequencyQueue.peek();
        }
        return OUTPUT_FREQUENCY_LIST[0];
    }

    /**
     * Reads the value last stored in the shared ConfigParameter, not the queue.
     */
    public int getCurrentOutputFrequency() {
        return currentConfigParameter.getOutputFrequency();
    }

    /**
     * Resets the current input frequency and cascades inward through the audio buffer, read buffer
     * and amplitude queues, so each new value at an outer level starts from a full set of inner
     * values.
     */
    protected void populateInputFrequencyQueue() {
        inputFrequencyQueue.clear();
	currentInputFrequency = null;
	for ( int i = 0; i < INPUT_FREQUENCY_LIST.length; i++ ) {
	    inputFrequencyQueue.add(new Integer(INPUT_FREQUENCY_LIST[i]));
	}
        populateAudioBufferFactor();
    }

    /**
     * Holds the current input frequency while the audio buffer factor queue is not empty; that
     * early return does not write it into the ConfigParameter again. Otherwise it polls the next
     * one, stores it and refills the inner levels, returning 0 once the input queue is exhausted.
     */
    public int getNextInputFrequency() {
        Integer nextAudioBufferFactor = audioBufferFactorQueue.peek();

        if ( (nextAudioBufferFactor != null) && (currentInputFrequency != null) ) {
            return currentInputFrequency.intValue();
    }

	currentInputFrequency = inputFrequencyQueue.poll();
	if ( currentInputFrequency == null ) {
	    return 0;
	} else {
        currentConfigParameter.setInputFrequency(currentInputFrequency);
        populateAudioBufferFactor();
        return currentInputFrequency.intValue();
	}
    }

    public int getCurrentInputFrequency() {
        return currentConfigParameter.getInputFrequency();
    }

    /**
     * With a single listed factor, 16, this level holds one value per input frequency.
     */
    private void populateAudioBufferFactor() {
        audioBufferFactorQueue.clear();
        currentAudioBufferFactor = null;
        for ( int i = 0; i < AUDIO_BUFFER_FACTOR.length; i++ ) {
            audioBufferFactorQueue.add(new Integer(AUDIO_BUFFER_FACTOR[i]));
        }
        populateReadBufferFactor();
    }

    /**
     * Same hold-or-advance rule as the outer levels, keyed on the read buffer factor queue;
     * advancing refills the read buffer and amplitude queues.
     */
    private int getNextAudioBufferFactor() {
        Integer nextReadBufferFactor = readBufferFactorQueue.peek();

        if ( (nextReadBufferFactor != null) && (currentAudioBufferFactor != null) ) {
            return currentAudioBufferFactor.intValue();
        }

        currentAudioBufferFactor = audioBufferFactorQueue.poll();
        if ( currentAudioBufferFactor == null ) {
            return 0;
        } else {
            populateReadBufferFactor();
            return currentAudioBufferFactor.intValue();
        }
    }

    /**
     * Scales the given minimum by the factor and rounds down to a multiple of 1024: a minimum of
     * 3000 gives 3000*16 = 48000, then 48000/1024 = 46 and 46*1024 = 47104. A result below 1024
     * becomes 1024. When the factor is 0, 0 is returned and the stored record size is left
     * unchanged.
     */
    public int getNextAudioBufferSize(int mininumBufferSize) {
        int bufferSize = 0;

        int bufferFactor = getNextAudioBufferFactor();
        if ( bufferFactor != 0 ) {
            bufferSize = mininumBufferSize * bufferFactor / BUFFER_SIZE_UNIT * BUFFER_SIZE_UNIT;
            if ( bufferSize == 0 ) {
                bufferSize = BUFFER_SIZE_UNIT;
            }
            currentConfigParameter.setAudioRecordBufferSize(bufferSize);
        }
        return bufferSize;
    }

    /**
     * This refill has no current value to reset; it also refills the amplitude queue.
     */
    private void populateReadBufferFactor() {
        readBufferFactorQueue.clear();
        for ( int i = 0; i < READ_BUFFER_FACOR.length; i++ ) {
            readBufferFactorQueue.add(new Integer(READ_BUFFER_FACOR[i]));
        }
        populateAmplitudeBase();
    }

    /**
     * A plain poll with no hold, so with one listed factor a second call before a refill returns
     * 0.
     */
    private int getNextReadBufferFactor() {
        Integer factor = readBufferFactorQueue.poll();
        return (factor == null) ? 0 : factor.intValue();
    }

    /**
     * Divides the stored record buffer size, so getNextAudioBufferSize must run first for the same
     * combination: 47104/4 = 11776, then /1024 = 11 and *1024 = 11264. A result below 1024 becomes
     * 1024; a factor of 0 returns 0 and leaves the stored read size alone.
     */
    public int getNextReadBufferSize() {
        int bufferSize = 0;

        int readBufferFactor = getNextReadBufferFactor();
        if ( readBufferFactor != 0 ) {
            bufferSize = currentConfigParameter.getAudioRecordBufferSize() / readBufferFactor / BUFFER_SIZE_UNIT * BUFFER_SIZE_UNIT;
            if ( bufferSize == 0 ) {
                bufferSize = BUFFER_SIZE_UNIT;
            }
            currentConfigParameter.setReadBufferSize(bufferSize);
        }
        return bufferSize;
    }

    private void populateAmplitudeBase() {
	amplitudeBaseQueue.clear();
	for ( int i = 0; i < AMPLITUDE_SET.length; i++ ) {
            amplitudeBaseQueue.add(new Integer(AMPLITUDE_SET[i]));
 	}
    }

    /**
     * The counter moves before the poll, so calls that find the queue empty and return 0 still add
     * to progress.
     */
    public int getNextAmplitudeBase() {
        this.currentPermutationPosition++;
        
	Integer amplitude = amplitudeBaseQueue.poll();

	if ( amplitude == null ) {
	    return 0;
	} else {
        currentConfigParameter.setAmplitudeBase(amplitude.intValue());
	    return amplitude;
	}
    }

    public int getCurrentAmplitudeBase() {
        return currentConfigParameter.getAmplitudeBase();
    }

    /**
     * Only this method fills the baud-rate queue; no other refill reaches it, so once its three
     * values are taken getNextBaudRate returns 0 until this runs again.
     */
    protected void populateBaudRateQueue() {
        baudRateQueue.clear();
        for ( int i=0; i < BAUD_RATE_LIST.length; i++ ) {
            baudRateQueue.add( new Integer(BAUD_RATE_LIST[i]));
        }
    }

    public int getNextBaudRate() {
        Integer baudRate = baudRateQueue.poll();

        if ( baudRate == null ) {
            return 0;
        }

        currentConfigParameter.setBaudRate(baudRate.intValue());

        return baudRate.intValue();
    }

    public int getCurrentBaudRate() {
        return currentConfigParameter.getBaudRate();
    }

    /**
     * These set and get pairs go straight to the shared ConfigParameter, so sample counts, wave
     * directions, thresholds and the preamble factor travel in that one object with the
     * frequencies and sizes chosen above.
     */
    public void setCurrentMinSampleCount(short minSampleCount) {
        currentConfigParameter.setMinSampleCount(minSampleCount);
    }

    public short getCurrentMinSampleCount() {
        return currentConfigParameter.getMinSampleCount();
    }

    public void setCurrentMaxSampleCount(short maxSampleCount) {
        currentConfigParameter.setMaxSampleCount(maxSampleCount);
    }

    public short getCurrentMaxSampleCount() {
        return currentConfigParameter.getMaxSampleCount();
    }

    public void setCurrentInputWaveDirection(short inputWaveDirection) {
        currentConfigParameter.setInputWaveDirection(inputWaveDirection);
    }

    public short getCurrentInputWaveDirection() {
        return currentConfigParameter.getInputWaveDirection();
    }

    public void setCurrentOutputWaveDirection(short outputWaveDirection) {
        currentConfigParameter.setOutputWaveDirection(outputWaveDirection);
    }

    public short getCurrentOutputWaveDirection() {
        return currentConfigParameter.getOutputWaveDirection();
    }

    public void setCurrentStartLowThreshold(short startLowThreshold) {
        currentConfigParameter.setStartLowThreshold(startLowThreshold);
    }

    public short getCurrentStartLowThreshold() {
        return currentConfigParameter.getStartLowThreshold();
    }

    public void setCurrentStartHighThreshold(short startHighThreshold) {
        currentConfigParameter.setStartHighThreshold(startHighThreshold);
    }

    public short getCurrentStartHighThreshold() {
        return currentConfigParameter.getStartHighThreshold();
    }

    public void setCurrentEndLowThreshold(short endLowThreshold) {
        currentConfigParameter.setEndLowThreshold(endLowThreshold);
    }

    public short getCurrentEndLowThreshold() {
        return currentConfigParameter.getEndLowThreshold();
    }

    public void setCurrentEndHighThreshold(short endHighThreshold) {
        currentConfigParameter.setEndHighThreshold(endHighThreshold);
    }

    public short getCurrentEndHighThreshold() {
        return currentConfigParameter.getEndHighThreshold();
    }

    public void setCurrentDataLowThreshold(short dataLowThreshold) {
        currentConfigParameter.setDataLowThreshold(dataLowThreshold);
    }

    public short getCurrentDataLowThreshold() {
        return currentConfigParameter.getDataLowThreshold();
    }

    public void setCurrentDataHighThreshold(short dataHighThreshold) {
        currentConfigParameter.setDataHighThreshold(dataHighThreshold);
    }

    public short getCurrentDataHighThreshold() {
        return currentConfigParameter.getDataHighThreshold();
    }

    public void setCurrentPreambleFactor(short preambleFactor) {
        currentConfigParameter.setPreambleFactor(preambleFactor);
    }

    public short getCurrentPreambleFactor() {
        return currentConfigParameter.getPreambleFactor();
    }

    /**
     * Package-private, and it returns the helper's own object; since that object is never
     * replaced, the caller sees every later change made through this helper.
     */
    ConfigParameter getCurrentConfigParameter() {
        return currentConfigParameter;
    }
};
