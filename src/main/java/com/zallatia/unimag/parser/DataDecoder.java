package com.zallatia.unimag.parser;

import com.zallatia.unimag.autoconfig.ConfigMinorAdjustmentException;
import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.autoconfig.InvalidDataException;
import com.zallatia.unimag.autoconfig.InvalidParameterException;
import com.zallatia.unimag.util.DataUtil;
import com.zallatia.unimag.util.Log;

import java.util.BitSet;

public class DataDecoder {
    private static final String LOG_TAG = "AutoConfig";

    private ConfigParameter configParameter = null;

    public DataDecoder(ConfigParameter configParameter) throws InvalidParameterException {
        if (configParameter == null) {
            throw new InvalidParameterException("Config Parameter can not be null.");
        }
        this.configParameter = configParameter;
    }

    /**
     * Decodes the waveform samples from the given position into card data bytes.
     */
    public byte[] parseData(short[] waveformData, int cursor) throws InvalidDataException, ConfigMinorAdjustmentException {
        if (waveformData == null || waveformData.length == 0) {
            return null;
        }
        int dataLowThreshold = configParameter.getDataLowThreshold();   // trigger low threshold
        int dataHighThreshold = configParameter.getDataHighThreshold(); // trigger high threshold
        int minSampleCount = configParameter.getMinSampleCount();       // minimum sample count to differentiate a data
        int maxSampleCount = configParameter.getMaxSampleCount();       // maximum sample count to differentiate a data
        BitSet rawBitSet = new BitSet();
        int rawCounter = 0;

        int uniformdataCount = 0;
        short uniformWaveformValue = 0;
        int badDataInARowCount = 0;
        int failToChangeDirectionCount = 0;
        boolean bitValueGreaterThanZero = true;
        boolean bitValueLessThanZero = false;

        // With input frequency 1 the polarity mapping is swapped, so negative samples give raw 1
        // and positive samples give raw 0.
        if (configParameter.getInputFrequency() == 1) {
            bitValueGreaterThanZero = false;
            bitValueLessThanZero = true;
        }
        int bitCount = 0;

        for (int count = cursor; count < waveformData.length; count ++) {
            short waveformValue = waveformData[count];
            Log.v(LOG_TAG, "  [" + count + "]  " + waveformValue);
            // Samples strictly between the low and high thresholds count as silence. A run of them
            // does not end the current run of same-sign samples, so the run resumes when signal
            // returns.
            if (waveformValue > dataLowThreshold && waveformValue < dataHighThreshold) {
                // It is mute area or invalid data. Ignore it.
                badDataInARowCount ++;
                // A gap of maxSampleCount*20 quiet samples ends decoding. Before stopping, the
                // pending run is flushed: one bit if it was short, two if it was long. A run under
                // minSampleCount is dropped.
                if (badDataInARowCount >= maxSampleCount * 20) {
                    if (uniformdataCount >= minSampleCount && uniformdataCount <= maxSampleCount) {
                        if (uniformWaveformValue < 0) {
                            rawBitSet.set(rawCounter++, bitValueLessThanZero );
                        } else {
                            rawBitSet.set(rawCounter++, bitValueGreaterThanZero);
                        }
                        bitCount ++;

                    } else if (uniformdataCount > maxSampleCount) {
                        if (uniformWaveformValue < 0) {
                            rawBitSet.set(rawCounter++, bitValueLessThanZero );
                            rawBitSet.set(rawCounter++, bitValueLessThanZero );
                        } else {
                            rawBitSet.set(rawCounter++, bitValueGreaterThanZero);
                            rawBitSet.set(rawCounter++, bitValueGreaterThanZero);
                        }
                        bitCount += 2;
                    }

                    Log.w(LOG_TAG, "Had " + badDataInARowCount + " bad raw data in a row. Expect less than " + (maxSampleCount * 20));
                    Log.v(LOG_TAG, "Data Low Threshold [" + dataLowThreshold + "]");
                    Log.v(LOG_TAG, "Data High Threshold [" + dataHighThreshold + "]");
                    break;
                }
            } else {
                badDataInARowCount = 0;

                if (uniformdataCount == 0) {
                    uniformWaveformValue = waveformValue;
                    uniformdataCount = 1;
                } else {
                    // Two samples are on the same side of zero exactly when |a+b| equals |a|+|b|;
                    // for 300 and 500 that is 800 both ways, for 300 and -500 it is 200 against
                    // 800. A zero sample counts as matching either side.
                    int diff = waveformValue + uniformWaveformValue;
                    if (Math.abs(diff) == Math.abs(uniformWaveformValue) + Math.abs(waveformValue)) {
                        // It is the same detected waveform
                        uniformdataCount ++;
                    } else {
                        int writeBits = 0;
                        // Run length sets the bit count. A run in [min, max] writes one raw bit, a
                        // run longer than max but within 20*max writes two. With min 4 and max 10,
                        // a run of 7 gives one bit and a run of 15 gives two.
                        if (uniformdataCount >= minSampleCount && uniformdataCount <= maxSampleCount) {
                            writeBits = 1;
                            bitCount += writeBits;
                            Log.v(LOG_TAG, "(" + bitCount + ") (" + writeBits + ") (" + uniformdataCount + ") ----------------------------------------------------------------");
                            failToChangeDirectionCount = 0;
                        } else if (uniformdataCount > maxSampleCount && uniformdataCount <= maxSampleCount * 20) {
                            // 2 bits
                            writeBits = 2;
                            bitCount += writeBits;
                            Log.v(LOG_TAG, "(" + bitCount + ") (" + writeBits + ") (" + uniformdataCount + ") ----------------------------------------------------------------");
                            failToChangeDirectionCount = 0;

                        } else if (uniformdataCount < minSampleCount) {
                            failToChangeDirectionCount ++;
                            if (failToChangeDirectionCount > FAIL_TO_CHANGE_DIRECTION_THRESHOLD) {
                                Log.w(LOG_TAG, "Raw data change the directions too frequently.");
                                break;
                            }
                        } else if (uniformdataCount > maxSampleCount * 20) {
                            // If it is not changed into the other direction in 20*maxSampleCount count.
                            if (uniformWaveformValue < 0) {
                                rawBitSet.set(rawCounter++, bitValueLessThanZero );
                                rawBitSet.set(rawCounter++, bitValueLessThanZero );
                            } else {
                                rawBitSet.set(rawCounter++, bitValueGreaterThanZero);
                                rawBitSet.set(rawCounter++, bitValueGreaterThanZero);
                            }
                            Log.w(LOG_TAG, "Raw data stay in the direction too long.");
                            break;
                        }
                        for (int i = 0; i < writeBits; i ++) {
                            if (uniformWaveformValue < 0) {
                                rawBitSet.set(rawCounter++, bitValueLessThanZero );
                            } else {
                                rawBitSet.set(rawCounter++, bitValueGreaterThanZero);
                            }
                        }
                        // The sample that broke the run starts the next run, so it is counted
                        // exactly once.
                        uniformdataCount = 1;
                        uniformWaveformValue = waveformValue;
                    }
                }
            }
        }

        // The flip is limited to rawCounter so that only written bits are inverted. Bits past the
        // end stay clear.
        if (configParameter.getInputWaveDirection() == 0) {
            // need to reverse all "0" and "1" here.
            rawBitSet.flip(0, rawCounter);
        }

        Log.d(LOG_TAG, "Raw data:\n" + rawBitSet.toString());
        Log.d(LOG_TAG, "Raw bit data:\n" + DataUtil.printRawBits(rawBitSet, 10, 4));
        // This may throw ConfigMinorAdjustmentException on a bad bit pair, or return null when no
        // raw bits were written.
        byte[] payload = decodeRawBits(rawBitSet, rawCounter);

        return payload;
    }


    // raw data failing to change direction more than 10 times in a row is rejected
    private static final int CHANGE_DIRECTION_BAD_COUNT = 10;
    private static final int FAIL_TO_CHANGE_DIRECTION_THRESHOLD = CHANGE_DIRECTION_BAD_COUNT;

    /**
     * Analyze raw data and then decode to get data
     * 01 -> 1
     * 10 -> 0
     * 00 11 -> Invalid
     * @param rawBitSet the raw bits
     * @param rawBitLength the number of raw bits
     * @return the decoded bytes, or null if there is no raw data
     * @throws ConfigMinorAdjustmentException if a bit pair is neither 01 nor 10
     */
    public static byte[] decodeRawBits(BitSet rawBitSet, int rawBitLength) throws ConfigMinorAdjustmentException {
        if (rawBitSet == null || rawBitSet.length() <= 0 || rawBitLength <= 0) {
            return null;
        }

        final int partialDataSize = 10;

        // Rounded up, 25 raw bits give 3. This sizes the buffer only. The loop below reads whole
        // 10-bit frames, so a trailing partial frame is ignored.
        int byteArraySize = 0;
        if (rawBitLength % partialDataSize == 0) {
            byteArraySize = rawBitLength / partialDataSize;
        } else {
            byteArraySize = rawBitLength / partialDataSize + 1;
        }

        // create a new bit set and initialize all of them to false.
        BitSet realDataBitSet = new BitSet(byteArraySize * partialDataSize);
        int bitIndex = 0;

        // Each 10-bit frame is a start bit that must be 0, four raw pairs, and a stop bit that
        // must be 1. A frame that breaks this ends decoding, but earlier frames are kept.
        for (int rawDataCount = 0; rawDataCount <= rawBitLength - partialDataSize; rawDataCount += partialDataSize) {
            // get a partial data
            BitSet partialData = rawBitSet.get(rawDataCount, rawDataCount + partialDataSize);

            if (partialData.get(0) || !partialData.get(9)) {
                // the padding is wrong!
                Log.w(LOG_TAG, "The padding bit is incorrect.");
                break;
            }

            // partialData 0 = rawDataCount + 0 = start
            // partialData 9 = rawDataCount + 9 = stop
            // partialData 1 - 8 = real data, two raw bits per data bit

            // Read it from MSB to LSB of each 8 bits, so we read it from 8, 7, 6, 5, ...., 1;
            for (int cursor = partialDataSize-2; cursor > 0; cursor -= 2) {

                Boolean realBit = getRealDataBit(partialData.get(cursor), partialData.get(cursor - 1));
                if (realBit == null) {
                    Log.w(LOG_TAG, "Card data format invalid. Should be 01 or 10.");
                    throw new ConfigMinorAdjustmentException("Card data format invalid. Should be 01 or 10.");
                } else {
                    if (realBit) {
                        // bit is true
                        realDataBitSet.set(bitIndex);
                    }
                    // Otherwise leave the bit to be false;
                }
                bitIndex ++;
            }
        }

        // Convert BitSet to byte[]
        return DataUtil.convertBitSetToByteArray(realDataBitSet, bitIndex % 8 == 0 ? bitIndex / 8 : (bitIndex / 8) + 1);
    }

    /**
     * Get actual bit; 1 is present by 01 and bit 0 is present by 10.
     * @param high the higher raw bit
     * @param low the lower raw bit
     * @return the data bit, or null if the pair is invalid
     */
    public static Boolean getRealDataBit(boolean high, boolean low) {
        Boolean bit = null;
        if (!high && low) {
            bit = false;
        } else if (high && !low) {
            bit = true;
        }
        return bit;
    }

}
