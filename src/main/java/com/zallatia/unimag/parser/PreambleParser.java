package com.zallatia.unimag.parser;

import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.util.Log;

import java.util.BitSet;

public class PreambleParser {

	public final static String LOG_TAG = "PreambleParser";
	public static final double START_RATIO = 0.6;
	public static final double END_RATIO = 0.3;
	public static final int PREAMBLE_DATA_COUNT = 30;
	public static final double AMPLITUDE_VARIANCE = 0.4;
	public static final double MINIMUM_SAMPLE_RATE = 0.78;

	public static final int DATA_LENGTH = 10; // Number of bits in one preamble pattern.
	public static BitSet X_5 = new BitSet(DATA_LENGTH);
	public static BitSet X_5_INVERTED;
	public static BitSet X_6;
	public static BitSet X_6_INVERTED;
	static {
		X_5.set(2);
		X_5.set(3);
		X_5.set(6);
		X_5.set(7);
		X_5.set(9);
		// The inverted patterns match the same preamble received with the wave polarity reversed.
		X_5_INVERTED = (BitSet) X_5.clone();
		X_5_INVERTED.flip(0, DATA_LENGTH);
	}
	static {
		X_6 = new BitSet(DATA_LENGTH);
		X_6.set(1);
		X_6.set(4);
		X_6.set(6);
		X_6.set(7);
		X_6.set(9);
		X_6_INVERTED = (BitSet) X_6.clone();
		X_6_INVERTED.flip(0, DATA_LENGTH);
	}

	ConfigParameter configParameter = null;

	/**
	 * Helper flag telling that no checked sample has passed the start thresholds yet.
	 */
	boolean alwaysBetweenStartLowAndHigh = true;
	
	/**
	 * The smallest sample read so far.
	 */
	short lowestSample = Short.MAX_VALUE;
	
	/**
	 * The largest sample read so far.
	 */
	short highestSample = Short.MIN_VALUE;

	/**
	 * Helper flag telling us whether the start of a preamble has been found.
	 */
	boolean preambleStartFound = false;

	/**
	 * Tell the parser to keep the old values and not overwrite them.
	 */
	boolean keepOldValue = false;

	public PreambleParser(ConfigParameter configParameter) {
		this.configParameter = configParameter;
	}

	/**
	 * Stores keepOldValue on the instance, so it also applies to later calls of the one-argument
	 * overload.
	 */
	public int findPreamble(boolean keepOldValue, short[] samples) {
		this.keepOldValue = keepOldValue;
		return findPreamble(samples);
	}

	/**
	 * Find the 0x5 bit pattern at the beginning of a wave form.
	 * 
	 * @param samples the audio samples to search
	 * @return the sample index where the preamble ends, or -1 if none was found
	 */
	public int findPreamble(short[] samples) {
		// Empty or null input returns -1 without changing any state.
		if (samples == null || samples.length <= 0) {
			return -1;
		}

		int baseAmplitude = configParameter.getAmplitudeBase();
		int dataLowRange = (int) (baseAmplitude * 0.6); // This is 6/10 of the
														// average amplitude
		int dataHighRange = (int) (baseAmplitude * 1.4); // This is 14/10 of the
		// average amplitude

		short dataLowThreshold = configParameter.getDataLowThreshold();
		short dataHighThreshold = configParameter.getDataHighThreshold();

		short startLowThreshold = configParameter.getStartLowThreshold();
		short startHighThreshold = configParameter.getStartHighThreshold();

		short endLowThreshold = configParameter.getEndLowThreshold();
		short endHighThreshold = configParameter.getEndHighThreshold();

		short preambleFactor = configParameter.getPreambleFactor();

		short inputWaveDirection = configParameter.getInputWaveDirection();
		int oneDataSampleCount = 0;
		// Stays zero when either rate is zero, which makes the window empty and every start
		// position is then skipped at the zero-count check.
		if (configParameter.getBaudRate() != 0
				&& configParameter.getInputFrequency() != 0) {
			oneDataSampleCount = configParameter.getInputFrequency()
					/ configParameter.getBaudRate();
		}

		short minSampleCount = configParameter.getMinSampleCount();
		short maxSampleCount = configParameter.getMaxSampleCount();
		// Streaks are accepted from zero samples up; the configured minimum is not applied here.
		minSampleCount = 0;

		// The expected preamble length in samples: with an input rate of 48000 and 9600 baud this
		// is 5 * 30 * 10 = 1500.
		int minPreambleDataLength = oneDataSampleCount * PREAMBLE_DATA_COUNT * DATA_LENGTH;
		int preambleDataLen = 0;

		Log.v(LOG_TAG, "   DATA RANGE LOW : [" + dataLowRange + "]");
		Log.v(LOG_TAG, "   DATA RAMGE HIGH: [" + dataHighRange + "]");

		Log.v(this.LOG_TAG, "Start evaluating waveform ...");

		boolean waveformNevertPassedStartRange = true;
		BitSet bs = new BitSet(samples.length);

		// To test how much data are in the range that we're interested in.
		int dataInRangeCount = 0;
		double dataInRangeRatio = 0.0;

		// Largest and smallest numbers of the sampled buffer
		short bufferPositiveLargest = Short.MIN_VALUE;
		short bufferPositiveSmallest = Short.MAX_VALUE;
		short bufferNegativeLargest = Short.MIN_VALUE;
		short bufferNegativeSmallest = Short.MAX_VALUE;

		short positiveNumberLargest = Short.MIN_VALUE;
		short positiveNumberSmallest = Short.MAX_VALUE;
		int positiveNumberCounter = 0;
		int positiveNumberAverage = 0;

		// Our temp. holders for the checking logic
		short currentSample;

		short negativeNumberLargest = Short.MIN_VALUE;
		short negativeNumberSmallest = Short.MAX_VALUE;
		int negativeNumberCounter = 0;
		int negativeNumberAverage = 0;

		short previousSample = 0;
		int n = 0;

		int endPositionX5 = 0;
		int firstBitSetEndPosition = 0;
		int X5_Count = 0;
		int X6_Count = 0;

		BitSet streamTemp;

		// Looking for preamble ( data: X5 at least 4 times followed by X6 twice )
		for (int i = 0; i < samples.length; i += 100) { // check every 100th sample

			currentSample = samples[i];

			if (currentSample >= 0) {
				if (currentSample > bufferPositiveLargest) {
					bufferPositiveLargest = currentSample;
				}
				if (currentSample < bufferPositiveSmallest) {
					bufferPositiveSmallest = currentSample;
				}
			} else {
				if (currentSample > bufferNegativeLargest) {
					bufferNegativeLargest = currentSample;
				}
				if (currentSample < bufferNegativeSmallest) {
					bufferNegativeSmallest = currentSample;
				}
			}
			if (currentSample < lowestSample) {
				lowestSample = currentSample;
			}
			if (currentSample > highestSample) {
				highestSample = currentSample;
			}

			// A candidate start must lie outside the start range, and so must the next two
			// samples, which filters single-sample spikes.
			if (currentSample > startLowThreshold
					&& currentSample < startHighThreshold) {
				// Not what we are looking for.
				continue;
			}

			waveformNevertPassedStartRange = false;
			// This flag is never set back to true, so it reports on all calls since construction,
			// while preambleStartFound is cleared when a whole buffer stays inside the range.
			alwaysBetweenStartLowAndHigh = false;

			if (i + 1 < samples.length) {
				short sample = samples[i + 1];
				if (sample > startLowThreshold && sample < startHighThreshold) {
					continue;
				}
			}
			if (i + 2 < samples.length) {
				short sample = samples[i + 2];
				if (sample > startLowThreshold && sample < startHighThreshold) {
					continue;
				}
			}
			preambleDataLen = 0;
			// On the first detection the leading 1/preambleFactor of the expected preamble is
			// skipped; after a preamble start has been found, the window starts at i itself.
			if (!preambleStartFound && preambleFactor != 0)
				preambleDataLen = minPreambleDataLength / preambleFactor;
			int evaluationDataLength = minPreambleDataLength - preambleDataLen;
			int currentPreambleStart = i + preambleDataLen;
			dataInRangeCount = 0;
			Log.v(LOG_TAG, "     Evaluating start position ["
					+ currentPreambleStart + "] (" + currentSample + ") out of ["
					+ samples.length + "]");

			// A window that runs past the buffer ends the whole search, since later start
			// positions would run past it as well.
			if (currentPreambleStart + evaluationDataLength > samples.length)
				return -1;
			for (int k = currentPreambleStart; k < currentPreambleStart
					+ evaluationDataLength; k++) {
				short currentK = samples[k];
				// check if the amplitude lies within the data range
				if ((Math.abs(currentK) >= dataLowRange)
						&& (Math.abs(currentK) <= dataHighRange)) {
					dataInRangeCount++;
				}
			}
			if (dataInRangeCount == 0 || evaluationDataLength == 0)
				continue;
			dataInRangeRatio = (double) dataInRangeCount
					/ (double) evaluationDataLength;
			Log.d(LOG_TAG, " Data in range [" + dataInRangeRatio
					+ "]. Minimum [" + MINIMUM_SAMPLE_RATE + "] - "
					+ dataInRangeCount + "/" + evaluationDataLength
					+ " (from " + (currentPreambleStart) + " to "
					+ (currentPreambleStart + evaluationDataLength) + ")");

			// This start point is certainly not the start of the data
			if (dataInRangeRatio < MINIMUM_SAMPLE_RATE) {
				// When the ratio is far too low, the outer scan jumps past the whole evaluated
				// window rather than testing nearby positions again.
				if (dataInRangeRatio < 0.39) { // below half of MINIMUM_SAMPLE_RATE:
					// skip ahead
					i = currentPreambleStart;
				}
				continue;
			}

			// Each candidate start decodes from scratch, so all bit and amplitude state is cleared
			// here.
			bs.clear();
			endPositionX5 = 0;
			n = 0;
			firstBitSetEndPosition = 0;
			X5_Count = 0;
			X6_Count = 0;

			negativeNumberCounter = 0;
			negativeNumberAverage = 0;
			negativeNumberLargest = Short.MIN_VALUE;
			negativeNumberSmallest = Short.MAX_VALUE;

			positiveNumberCounter = 0;
			positiveNumberAverage = 0;
			positiveNumberLargest = Short.MIN_VALUE;
			positiveNumberSmallest = Short.MAX_VALUE;

			Log.d(LOG_TAG, " Find 5/6: (" + currentPreambleStart + " - "
					+ samples.length + "): "
					+ (samples.length - currentPreambleStart));
			for (int j = currentPreambleStart; j < samples.length; j++) {

				currentSample = samples[j];

				// Rolling Average.
				if (currentSample > 0) {
					// Integer incremental mean: each step moves the average by (sample - average)
					// / count, with the division truncated.
					positiveNumberAverage = positiveNumberAverage
							+ (currentSample - positiveNumberAverage)
							/ (positiveNumberCounter + 1);
					positiveNumberCounter++;
					if (currentSample > positiveNumberLargest) {
						positiveNumberLargest = currentSample;
					}
					if (currentSample < positiveNumberSmallest) {
						positiveNumberSmallest = currentSample;
					}
				} else {
					negativeNumberAverage = negativeNumberAverage
							+ (currentSample - negativeNumberAverage)
							/ (negativeNumberCounter + 1);
					negativeNumberCounter++;
					if (currentSample > negativeNumberLargest) {
						negativeNumberLargest = currentSample;
					}
					if (currentSample < negativeNumberSmallest) {
						negativeNumberSmallest = currentSample;
					}
				}

				// The first sample only seeds the streak; it starts a count of one.
				if (n == 0) {
					previousSample = samples[j];
					n = 1;
					continue;
				}

				// Opposite signs make |a+b| smaller than |a|+|b|, so this detects a sign change; a
				// zero counts as the same sign as either side and lengthens the streak.
				if (Math.abs(samples[j] + previousSample) != (Math
						.abs(previousSample) + Math.abs(samples[j]))) {
					// The sign changed, so the current streak has ended.
					int bicount = 0;
					// A streak of up to maxSampleCount samples is one bit, and up to 20 times that
					// is two bits; a longer streak abandons this start position.
					if (n >= minSampleCount && n <= maxSampleCount) {
						bicount = 1;
					} else if (n > maxSampleCount && n <= (maxSampleCount * 20)) {
						bicount = 2;
					} else if (n < minSampleCount) {
						Log.v(LOG_TAG, "   Not enough samples in the streak. count is ["
										+ n + "]");
						break;
					} else if (n > (maxSampleCount * 20)) {
						Log.v(LOG_TAG, "   Too many samples in the streak. count is ["
										+ n + "]");
						break;
					}
					if (bicount > 0 && !preambleStartFound)
						preambleStartFound = true;

					for (int m = 0; m < bicount; m++) {
						if (previousSample < 0) {
							// The bit is taken from the sign of the streak that just ended:
							// negative gives 0, zero or positive gives 1.
							bs.set(endPositionX5++, false);
						} else {
							bs.set(endPositionX5++, true);
						}
						if (X5_Count <= 0) {
							// Slide over the bits one at a time until the first 0x5 shows up.
							if (endPositionX5 >= DATA_LENGTH) {
								streamTemp = bs.get(endPositionX5 - DATA_LENGTH,
										endPositionX5);
								if (streamTemp.equals(X_5)) {
									// Found ...0101...
									inputWaveDirection = 1;
									firstBitSetEndPosition = endPositionX5;
									X5_Count++;
								} else if (streamTemp.equals(X_5_INVERTED)) {
									// Found ...1010...
									// If it is inverted, it is the other way
									// around.
									inputWaveDirection = 0;
									firstBitSetEndPosition = endPositionX5;
									X5_Count++;
								}
							}
						} else if (((endPositionX5 - firstBitSetEndPosition) % DATA_LENGTH) == 0) {

							// Extract the latest check 10 bit sets.
							streamTemp = bs.get(endPositionX5 - DATA_LENGTH,
									endPositionX5);

							BitSet expectedX5 = X_5;
							BitSet expectedX6 = X_6;
							if (inputWaveDirection == 0) {
								expectedX5 = X_5_INVERTED;
								expectedX6 = X_6_INVERTED;
							}

							// A 0x5 is accepted only before any 0x6 has been seen; a 0x5 after a
							// 0x6 falls to the else branch and resets the search.
							if (X6_Count <= 0 && streamTemp.equals(expectedX5)) {
								X5_Count++;
							} else if (streamTemp.equals(expectedX6)) {
								X6_Count++;
								// Check until we have 0x06 two times.
								// This means that it should be 0x05...05x06 in a row
								// and we've found our preamble
								if (X6_Count == 2) {

									Log.d(LOG_TAG, "Number of 5: [" + X5_Count + "]");
									// A preamble needs at least four 0x5 patterns before the two
									// 0x6 patterns; with fewer, this start position is abandoned.
									if (X5_Count < 4) {
										// Reset the settings and keep trying
										// This row is not enough
										Log.v(LOG_TAG, "   Not Enough 0x5 found. Last test bit set is ["
												+ streamTemp + "]");
										X5_Count = 0;
										X6_Count = 0;
										break;
									}


									Log.i(LOG_TAG, "Positive Number Counter ["
											+ positiveNumberCounter + "].  Average = ["
											+ positiveNumberAverage + "]");
									Log.i(LOG_TAG, "Smallest Positive Number ["
											+ positiveNumberSmallest
											+ "].  Largest ["
											+ positiveNumberLargest + "]");
									Log.i(LOG_TAG, "Negative Number Counter ["
											+ negativeNumberCounter + "].  Average = ["
											+ negativeNumberAverage + "]");
									Log.i(LOG_TAG, "Smallest Negative Number ["
											+ negativeNumberSmallest
											+ "].  Largest ["
											+ negativeNumberLargest + "]");

									// The base is the mean of the two rolling averages'
									// magnitudes; with averages 5000 and -4800 it is 4900.
									short avgAmplitude = (short) ((Math
											.abs(negativeNumberAverage) + Math
											.abs(positiveNumberAverage)) / 2);
									Log.w(LOG_TAG, "Ideal Amplitude Base = ["
											+ avgAmplitude + "]");
									// With keepOldValue set, the measured values are used only
									// within this call and the configuration is left unchanged.
									if (!keepOldValue) {
										configParameter
												.setAmplitudeBase(avgAmplitude);
									}

									dataLowRange = (int) (avgAmplitude * 0.6); // This
																				// is
																				// 6/10
																				// of
																				// the
																				// average
																				// amplitude
									dataHighRange = (int) (avgAmplitude * 1.4); // This
																				// is
																				// 14/10
																				// of
																				// the
																				// average
																				// amplitude

									dataLowThreshold = (short) -dataLowRange;
									// The positive data threshold mirrors the negative one, so
									// with a base of 4900 the data thresholds are -2940 and 2940,
									// the start thresholds -1764 and 1764, and the end thresholds
									// -882 and 882.
									dataHighThreshold = (short) ((short) dataLowRange & 0xffff);
									startLowThreshold = (short) (dataLowThreshold * START_RATIO);
									startHighThreshold = (short) (dataHighThreshold * START_RATIO);

									endLowThreshold = (short) (dataLowThreshold * END_RATIO);
									endHighThreshold = (short) (dataHighThreshold * END_RATIO);

									if (!keepOldValue) {
										configParameter
												.setStartLowThreshold(startLowThreshold);
										configParameter
												.setStartHighThreshold(startHighThreshold);
										configParameter
												.setEndLowThreshold(endLowThreshold);
										configParameter
												.setEndHighThreshold(endHighThreshold);

										configParameter
												.setDataLowThreshold(dataLowThreshold);
										configParameter
												.setDataHighThreshold(dataHighThreshold);

										configParameter
												.setInputWaveDirection(inputWaveDirection);
									}

									// Returns the sample index at which the second 0x6 was
									// completed, meaning the end of the preamble.
									return j;
								}
							} else {
								// This row is not working for us. Reset the
								// settings and keep trying
								X5_Count = 0;
								X6_Count = 0;

								Log.v(LOG_TAG, "   This is not 0x5 or 0x6. The test bit set is ["
										+ streamTemp + "]");
								Log.v(LOG_TAG, "   Expected 0x5 ["
										+ expectedX5
										+ "] or 0x6 ["
										+ expectedX6 + "]");
								break;
							}
						}
					}

					// The new streak begins with the sample that changed sign.
					n = 1;
					previousSample = samples[j];
				} else {
					n++;
				}
			}
		}
		if (waveformNevertPassedStartRange) {
			preambleStartFound = false;
			Log.w(LOG_TAG, "The waveform sample never passed start threshold");
		}
		Log.i(LOG_TAG, "Smallest Positive Number ["
				+ bufferPositiveSmallest + "].  Largest ["
				+ bufferPositiveLargest + "]");
		Log.i(LOG_TAG, "Smallest Negative Number ["
				+ bufferNegativeSmallest + "].  Largest ["
				+ bufferNegativeLargest + "]");

		return -1; // not found.
	}
	
	/**
	 * Accessors are synchronized but findPreamble is not, so values read during a search may be
	 * partly updated.
	 */
	public synchronized boolean isAlwaysBetweenStartLowAndHigh() {
		return alwaysBetweenStartLowAndHigh;
	}

	public synchronized short getLowestSample() {
		return lowestSample;
	}

	public synchronized short getHighestSample() {
		return highestSample;
	}

	public synchronized boolean isPreambleStartFound() {
		return preambleStartFound;
	}

}
