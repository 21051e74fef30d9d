/*
 * Copies samples from a start index into a queue, stopping where the signal stays inside the quiet
 * band between the configured thresholds. Returns whether the signal was still active when the
 * scan ended.
 */
package com.zallatia.unimag.parser;

import com.zallatia.unimag.autoconfig.ConfigParameter;

import java.util.Queue;

public class DataFinder {

    public static final String LOG_TAG = "Command";

    private ConfigParameter configParameter = null;

    public DataFinder(ConfigParameter configParameter) {
        this.configParameter = configParameter;
    }

    public boolean extractWaveformData(short[] waveform, int from, Queue<short[]> bufferQueue) {
        if (waveform == null || bufferQueue == null) {
            return false;
        }
        int dataLowThreshold = configParameter.getDataLowThreshold();
        int dataHighThreshold = configParameter.getDataHighThreshold();
        boolean workingWave = true;

        int count = from;
        int badDataInARowCount = 0;
        for (; count < waveform.length; count ++) {
            short waveformValue = waveform[count];
            if (waveformValue > dataLowThreshold && waveformValue < dataHighThreshold) {
                badDataInARowCount ++;
                // 200 quiet samples in a row end the scan. For example, from 0 with quiet starting
                // at index 500, the loop breaks at count 699.
                if (badDataInARowCount >= 200) {
                    workingWave = false;
                    break;
                }
            } else {
                badDataInARowCount = 0;
            }
        }

        // After a break, count points at the 200th quiet sample, which is left out.
        int length = count - from;
        if (length > 0) {
            // The slice covers the whole array only when from is 0 and no quiet run stopped the
            // scan, so the caller's array is queued without a copy.
            if (length == waveform.length) {
                bufferQueue.add(waveform);
            } else {
                short[] data = new short[length];
                System.arraycopy(waveform, from, data, 0, length);
                bufferQueue.add(data);
            }
        }
        return workingWave;
    }

}
