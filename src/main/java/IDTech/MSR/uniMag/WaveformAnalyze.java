/*
 * Scores a captured audio waveform by how closely it matches an ideal square wave, keeping one
 * score per tried configuration profile and later picking a winner. A caller arms a capture with
 * setProfileIndex, hands samples to setWaveformData, then calls analyzeWaveform, which queues a
 * WaveformAnalyzeResult and clears the per-capture state. The chooseOneBest variants then read the
 * shared result list. All state is static, so every capture shares one set of fields, and results
 * pile up until clearResults.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WaveformAnalyze
{
	/**
	 * One scored profile: its index, the mean squared error plus any baud-rate penalty, and the
	 * name and parameters that were set when analyzeWaveform ran.
	 */
	public static class WaveformAnalyzeResult
	{		
		public int indexOfProfile = 0;
		public double resultOfAnalyze = 0.0;
		public String strProfileName = "";
		public StructConfigParameters structConfigParameters = null;
		
		public WaveformAnalyzeResult(int index, double result)
		{
			this.indexOfProfile = index;
			this.resultOfAnalyze = result;
		}
	};
	
	
	/**
	 * needAnalyze is set by setProfileIndex and gates setWaveformData, so samples that arrive
	 * before a profile is armed are ignored. readyForAnalyze then gates analyzeWaveform.
	 * clearWaveform resets both.
	 */
	public static boolean needAnalyze = false;
	public static boolean readyForAnalyze = false;
	

	private static int indexOfProfile = -1;
	public static String strProfileName = "";
	private static short[] waveformData = null;
	private static double[] waveformDataExpected = null;
	private static double[] waveformDataFromReader = null;
	public static StructConfigParameters structConfigParameters = null;
	
	private static List<WaveformAnalyzeResult> queueAnalyzeResult = new ArrayList<WaveformAnalyzeResult>();
	
	
	/**
	 * Returns the list itself, so a caller's changes affect what the chooser methods see.
	 */
	public static List<WaveformAnalyzeResult> getqueueAnalyzeResult()
	{
		return queueAnalyzeResult;
	}
	

	public static void setProfileIndex(int index)
	{
		needAnalyze = true;
		indexOfProfile = index;
	}	
	public static void setProfileName(String strName)
	{
		strProfileName = strName;
	}	
	public static void setStructConfigParameters(StructConfigParameters value)
	{
		structConfigParameters = value;
	}	
	/**
	 * The samples are copied, so later writes to the caller's buffer don't change the score. Only
	 * the first buffer after setProfileIndex is kept, because needAnalyze is cleared here.
	 */
	public static void setWaveformData(short[] data)
	{
		if(data != null && needAnalyze)
		{
			waveformData = null;
			waveformData = new short[data.length];
			System.arraycopy(data, 0, waveformData, 0, data.length);
			
			needAnalyze = false;
			readyForAnalyze = true;
		}
	}	
	public static void clearWaveform()
	{
		indexOfProfile = -1;
		waveformData = null;
		waveformDataFromReader = null;
		waveformDataExpected = null;

		needAnalyze = false;
		readyForAnalyze = false;
	}	
	
	public static void clearResults()
	{
		queueAnalyzeResult.clear();
	}	
	
	
	/**
	 * Returns -1.0 when no waveform is ready or it cannot be scored; otherwise a lower score is better.
	 * structConfigParameters must be set first, since its baud rate is read.
	 */
	public static double analyzeWaveform()
	{
		if (readyForAnalyze == false)
		{
			return -1.0;
		}
		
		double result = 0.0;
		long t1 = System.currentTimeMillis();
		createStandardWaveform();
		result = waveformAnalyze();
		// A negative result means normalizeWaveform found no negative sample. The capture is
		// discarded and nothing is queued.
		if (result < 0)
		{
			clearWaveform();
			return -1.0;
		}
		WaveformAnalyzeResult r = new WaveformAnalyzeResult(indexOfProfile, result);
		r.strProfileName = strProfileName;
		r.structConfigParameters = structConfigParameters;
		// Slower baud rates get a fixed penalty, so with equal raw error a 9600 profile beats 4800
		// (+0.02), which beats 2400 (+0.04). The penalty goes into both the returned value and the
		// queued result. structConfigParameters must be non-null here.
		if (r.structConfigParameters.getBaudRate() == 4800)
		{
			result += 0.02 ;
			r.resultOfAnalyze += 0.02 ;
		}
		else if (r.structConfigParameters.getBaudRate() == 2400)
		{
			result += 0.04 ;
			r.resultOfAnalyze += 0.04 ; 
		}
		queueAnalyzeResult.add(r);
		clearWaveform();

		Log.d("***~~~***",  "===================================");
		Log.d("***~~~***",  "Waveform Analyze last "+Common.getTimeInfoMs(t1)+" s");
		
		return result;
	}	
	
	
	
	public static WaveformAnalyzeResult chooseOneBest()
	{		
		return chooseOneBestdefault();
	}
	
	
	// common
	public static WaveformAnalyzeResult chooseOneBestdefault()
	{
		WaveformAnalyzeResult result = null;
		
		// A single result is returned without the 0.3 check. With several results the smallest
		// score wins, ties go to the earliest queued, and null comes back when even the minimum is
		// above 0.3.
		int nCnt = queueAnalyzeResult.size();
		if (nCnt <= 0)
		{
			result = null;
		}
		else if (nCnt == 1)
		{
			result = queueAnalyzeResult.get(0);
		}
		else
		{
			WaveformAnalyzeResult rTemp = queueAnalyzeResult.get(0);

			int index = 0;
			int indexMin = index;
			double dMin = rTemp.resultOfAnalyze;
			
			for (index=1; index < nCnt; index++)
			{
				rTemp = queueAnalyzeResult.get(index);
				
				if (dMin > rTemp.resultOfAnalyze)
				{
					dMin = rTemp.resultOfAnalyze;
					indexMin = index;
				}
			}
			
			// accept the minimum only within the threshold
			if(dMin <= 0.3)
				result = queueAnalyzeResult.get(indexMin);
		}
		
		return result;
	}


	@SuppressWarnings("unused")
	private static WaveformAnalyzeResult chooseOneBestForSamsung()
	{
		// Picks in priority order: the overall minimum if at most 0.05, else the lowest 4800-baud
		// score under 0.1, else the lowest 44100 Hz score under 0.18, else the overall minimum
		// with no threshold. The two filtered minimums start from the first result whatever its
		// settings. For example, with scores 0.12 then 0.07 at 4800 baud, 0.07 misses 0.05 but
		// passes 0.1, so the second result is returned.
		int nCnt = queueAnalyzeResult.size();
		if (nCnt <= 0)
			return null;
		else if (nCnt == 1)
			return queueAnalyzeResult.get(0);
		
		WaveformAnalyzeResult rTemp = queueAnalyzeResult.get(0);
		int index = 0;
		
		// normal
		int indexMin = index;
		double dMin = rTemp.resultOfAnalyze;
		
		// less than threshold, with baudrate:4800
		int indexMin4800 = index;
		double dMinWithBaudRate4800 = rTemp.resultOfAnalyze;
		double dThreshold1 = 0.1;

		// less than threshold, with inputFrequency:44100
		int indexMin44100 = index;
		double dMinWithInputFreq44100 = rTemp.resultOfAnalyze;
		double dThreshold2 = 0.18;
		
		// less than threshold
		double dThreshold0 = 0.05;

		for (index=1; index < nCnt; index++)
		{
			rTemp = queueAnalyzeResult.get(index);	
			
			if (dMin > rTemp.resultOfAnalyze)
			{
				dMin = rTemp.resultOfAnalyze;
				indexMin = index;
			}
			
			if (dMinWithBaudRate4800 > rTemp.resultOfAnalyze  &&  rTemp.structConfigParameters.getBaudRate() == 4800)
			{
				dMinWithBaudRate4800 = rTemp.resultOfAnalyze;
				indexMin4800 = index;
			}
			
			if (dMinWithInputFreq44100 > rTemp.resultOfAnalyze  &&  rTemp.structConfigParameters.getFrequenceInput() == 44100)
			{
				dMinWithInputFreq44100 = rTemp.resultOfAnalyze;
				indexMin44100 = index;
			}
		}
		
		if(dMin <= dThreshold0)
		{
			return queueAnalyzeResult.get(indexMin);
		}
		
		if(dMinWithBaudRate4800 < dThreshold1)
		{
			return queueAnalyzeResult.get(indexMin4800);
		}
		
		if(dMinWithInputFreq44100 < dThreshold2)
		{
			return queueAnalyzeResult.get(indexMin44100);
		}
		
		return queueAnalyzeResult.get(indexMin);
	}


	// accept only the latest result, if within the threshold
	public static WaveformAnalyzeResult chooseOneBestRapidly() 
	{
		// Only the most recently queued result is considered: it is accepted at 0.09 or below,
		// otherwise null comes back, even if an earlier result scored lower.
		WaveformAnalyzeResult result = null;
		double dThreshold = 0.09;

		int nCnt = queueAnalyzeResult.size();
		if (nCnt > 0)
		{
			WaveformAnalyzeResult rTemp = queueAnalyzeResult.get(nCnt-1);
			if (rTemp.resultOfAnalyze <= dThreshold)
			{
				result = rTemp;
			}
		}
		
		return result;
	}
	
	
	@SuppressWarnings("unused")
	private static WaveformAnalyzeResult chooseOneBest3Steps()
	{
		// Accepts the newest result if it is under 0.06. Otherwise it falls back to the minimum
		// over the whole list, with a threshold that depends on how many results are queued. With
		// one or two results there is no fallback.
		WaveformAnalyzeResult result = null;
		double dThreshold = 0.06;
		
		int nCnt = queueAnalyzeResult.size();
		if (nCnt <= 0)
		{
			return result;
		}
		
		WaveformAnalyzeResult rTemp = queueAnalyzeResult.get(nCnt-1);
		if (rTemp.resultOfAnalyze < dThreshold)
		{
			result = rTemp;
		}
		else
		{
			// 3 to 5 results: take the minimum if below 0.09
			if (nCnt>2  &&  nCnt <6)
			{
				rTemp = queueAnalyzeResult.get(0);

				int index = 0;
				double dMin = rTemp.resultOfAnalyze;
				int indexMin = index;
				
				for (index=1; index < nCnt; index++)
				{
					rTemp = queueAnalyzeResult.get(index);
					
					if (dMin > rTemp.resultOfAnalyze)
					{
						dMin = rTemp.resultOfAnalyze;
						indexMin = index;
					}
				}
				
				if (dMin < 0.09)
				{
					result = queueAnalyzeResult.get(indexMin);
				}
			}
			// 7 or more results: take the minimum if below 0.18
			else if(nCnt>6)
			{
				rTemp = queueAnalyzeResult.get(0);

				int index = 0;
				double dMin = rTemp.resultOfAnalyze;
				int indexMin = index;
				
				for (index=1; index < nCnt; index++)
				{
					rTemp = queueAnalyzeResult.get(index);
					
					if (dMin > rTemp.resultOfAnalyze)
					{
						dMin = rTemp.resultOfAnalyze;
						indexMin = index;
					}
				}
				
				if (dMin < 0.18)
				{
					result = queueAnalyzeResult.get(indexMin);
				}
			}
		}
		
		return result;
	}
	
	
	// Max 3 results
	public static WaveformAnalyzeResult chooseOneBestMax3()
	{
		// not implement
		return null;
	}
	
	
	/**
	 * Returns a new array where each positive sample becomes the largest sample, each negative one
	 * the smallest, and zero stays zero. For example, {3, -7, 0, 5} becomes {5, -7, 0, 5}. The
	 * static state is not touched.
	 */
	public static short[] calibrationWaveformData(short[] wavRealData)
	{
		int nDataLen = wavRealData.length;
		
		short max = 0;
		short min = 0;
		
		short[] calibrationData = new short[nDataLen];
		
		for (int i = 0; i < nDataLen; i++)
		{
			if (wavRealData[i] > max)
			{
				max = wavRealData[i];
			}
			if (wavRealData[i] < min)
			{
				min = wavRealData[i];
			}
		}

		for(int i = 0; i < nDataLen; i++)
		{
			if(wavRealData[i] > 0)
			{
				calibrationData[i] = max;
			} 
			else if(wavRealData[i] < 0)
			{
				calibrationData[i] = min;
			}
			else
			{
				calibrationData[i] = 0;
			}
		}

		return calibrationData;
	}
	
	
	/**
	 * Builds the ideal waveform as the sign of each sample (+1, -1 or 0), finding the extremes in
	 * the same pass. max and min start at 0, so min stays 0 when no sample is negative, including
	 * for an empty capture.
	 */
	private static void createStandardWaveform()
	{
		short max = 0;
		short min = 0;

		int nLen = waveformData.length;
		waveformDataExpected = null;
		waveformDataExpected = new double[nLen];

		for (int i = 0; i < nLen; i++)
		{
			if (waveformData[i] > max)
			{
				max = waveformData[i];
			}

			if (waveformData[i] < min)
			{
				min = waveformData[i];
			}

			if (waveformData[i] > 0)
			{
				waveformDataExpected[i] = 1.0;
			}
			else if (waveformData[i] < 0)
			{
				waveformDataExpected[i] = -1.0;
			}
			else
			{
				waveformDataExpected[i] = 0.0;
			}
		}

		normalizeWaveform(max, min);
	}

	/**
	 * Scales positive samples by max and negative ones by |min| into the range [-1, 1]. If min is
	 * 0 it returns without building waveformDataFromReader, and waveformAnalyze then reports -1.0.
	 */
	private static void normalizeWaveform(short max, short min)
	{
		if (min == 0)
		{
			return;
		}

		int nLen = waveformData.length;

		waveformDataFromReader = null;
		waveformDataFromReader = new double[nLen];

		for (int i = 0; i < nLen; i++)
		{
			if (waveformData[i] > 0)
			{
				waveformDataFromReader[i] = (double) waveformData[i] / max;
			}
			else if (waveformData[i] < 0)
			{
				// Dividing the negated sample by the negative min keeps the sign: -(-50) / -50 =
				// -1.0.
				waveformDataFromReader[i] = -(double) waveformData[i] / min;
			}
			else
			{
				waveformDataFromReader[i] = 0.0;
			}
		}
	}

	/**
	 * Mean squared error between the normalized and ideal waveforms. For example, samples {100,
	 * -50, 0, 50} normalize to {1, -1, 0, 0.5} against an ideal of {1, -1, 0, 1}, giving 0.25 / 4
	 * = 0.0625. All three arrays are released afterward.
	 */
	private static double waveformAnalyze()
	{
		if (waveformDataFromReader == null || waveformDataExpected == null)
		{
			return -1.0;
		}

		double result = 0;
		int nLen = waveformData.length;
		
		for (int i = 0; i < nLen; i++)
		{
			result += (waveformDataFromReader[i] - waveformDataExpected[i])
					* (waveformDataFromReader[i] - waveformDataExpected[i]);
		}
		result = result / (double) nLen;

		waveformData = null;
		waveformDataFromReader = null;
		waveformDataExpected = null;
			
		return result;
	}

}
