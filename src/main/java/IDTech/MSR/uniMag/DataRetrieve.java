/*
 * Records mono 16-bit PCM audio on one thread and feeds it to the wave parser on another. The
 * record thread reads byte chunks, turns each into little-endian shorts and queues them in a
 * thread-safe buffer. The output thread drains that buffer every 20 ms into wavDataParser.
 * RetrieveData cancels any earlier session, builds the recorder through initializeAudioRecord,
 * raises the static running flag and starts both threads. mRecordThreadLock is held by the record
 * thread for its whole run and by initializeAudioRecord, so set-up and recording don't overlap.
 * setConfigParams must be called before RetrieveData, since the config is read there without a
 * null check.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.zallatia.unimag.autoconfig.InvalidParameterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataRetrieve 
{
	
	/**
	 * Default chunk size, replaced in initializeAudioRecord; the record thread sizes its read
	 * buffer from it when it starts, so the two stay equal.
	 */
	private int minBuffSize = 1600;
	private AudioRecord _mAudioRecorder = null;
	private int frequencyInput = 0;

	
	/**
	 * Flag state is static, so it is shared by every DataRetrieve instance, and both worker loops
	 * of all of them stop when it is cleared.
	 */
	private static class ThreadStateOfRecordAudio
	{
		private static boolean bRunning = false;
		private static Object threadMutex = new Object();
		
		
		/**
		 * Returns the running flag read under the mutex, despite the local variable's name.
		 */
		public static boolean isRunning()
		{
			boolean askedToStop = false;
	        synchronized (threadMutex) 
			{
				askedToStop = bRunning;
			}
	        return askedToStop;
	    }
		
		public static void stopRunning()
		{
			synchronized (threadMutex) 
			{
				bRunning = false;
			}
		}
		
		public static void startRunning()
		{
			synchronized (threadMutex) 
			{
				bRunning = true;
			}
		}
		
	}

	/**
	 * Body of the "RecordAudio" thread; holds mRecordThreadLock from start to end so
	 * cancelRetrieveData can wait on it for the recorder to be released.
	 */
	private Runnable threadStartRec = new Runnable() {
		
		@SuppressWarnings("unused")
		@Override
		public void run() 
		{
        	mRecordThreadLock.lock();
			
			byte[] realBuffer = null;
			byte[] mBuffer = new byte[minBuffSize];
    		RandomAccessFile fisWriter = null;
			boolean bSave = false;
			
			
//===================WAV-File header template; sizes and rates are patched in after recording===========================================
			
					byte[] wav_template = new byte[] { 
	                0x52,0x49,0x46,0x46,0x30,0x00,0x00,0x00,0x57,0x41,0x56,0x45,0x66,0x6D,0x74,0x20,0x10,0x00,0x00,0x00,
	                0x01,0x00,0x01,0x00,(byte) 0x80,(byte) 0xBB,0x00,0x00,0x00,0x77,0x01,0x00,0x02,0x00,0x10,0x00,
	                0x64,0x61,0x74,0x61,		//offset: 36
	                0x00,0x00,0x00,0x00};		//offset: 40
            
	        long dataBlock = 0;
	        
			try 
    		{ 
				// A failed start drops the recorder reference and releases the lock before
				// returning, so a later cancel does not block.
				_mAudioRecorder.startRecording();
				// Sends the headset-plug broadcast with state and microphone set to 1 and limited
				// to registered receivers, only when the config flag is 1 and the OS release
				// string starts with "2.2".
				if(myCfgParams.getForceHeadsetPlug() == 1 && Build.VERSION.RELEASE.startsWith("2.2"))
				{
					Intent _intent = new Intent(Intent.ACTION_HEADSET_PLUG);
					_intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					_intent.putExtra("state", 1);
					_intent.putExtra("microphone", 1);
					mContex.sendBroadcast(_intent);
				}
    		}
        	catch (Exception ex)
        	{
        		_mAudioRecorder = null;
        		ex.printStackTrace();
        		mRecordThreadLock.unlock();
        		return;
        	}
        	

        	if(bSave)
        	{
		        try
		        {
            		fisWriter = new RandomAccessFile(strFileName,"rw");
		        }
		        catch (FileNotFoundException e1)
		        {
		    		e1.printStackTrace();
		        }
        		
			
	        	try 
				{
	        		fisWriter.write(wav_template);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
            }

	        // Runs until cancelRetrieveData clears the shared flag; the flag is checked only
	        // between reads, so stopping waits for the current read to return.
	        while(ThreadStateOfRecordAudio.isRunning())
	        {
	        	int len = 0;
	        	try
	        	{

	        		 // read may return fewer bytes than requested, hence the exact-length copy
	        		 // below; a negative error result makes the array allocation throw, which is
	        		 // caught and printed, and the loop keeps going.
	        		 len = _mAudioRecorder.read(mBuffer, 0, minBuffSize); 
	        		 realBuffer = new byte[len];
	        		 System.arraycopy(mBuffer, 0, realBuffer, 0, len);
	        		 // Conversion and queueing happen on this thread; the output thread consumes
	        		 // the queued chunks.
	        		 putBuffer(realBuffer,len);

	        		 
	        	}
	        	catch (Exception ex)
	        	{
	        		ex.printStackTrace();
	        	}

	        	if(bSave)
	        	{
	        		try
		        	{
			        	fisWriter.write(realBuffer);
			        	dataBlock += len;
		        	}
		        	catch (IOException e) 
		        	{
		        		e.printStackTrace();
		        	}
	        	}
	        	
	        	realBuffer = (byte[])(null);
	        }
			
			//Stop recording and fill in the WAV header sizes
    		try
    		{
        		// The recorder is stopped and released here, after the loop, so it is freed on
        		// this thread before the lock is released.
        		_mAudioRecorder.stop();
        		_mAudioRecorder.release();
        		_mAudioRecorder = null;   
        		if(bSave)
        		{
        			fisWriter.seek(4);
        			long wavelength = wav_template.length + dataBlock - 8;
        			byte[] byteWaveLength = new byte[4];
    	    		byteWaveLength[0] = (byte)(wavelength & 0xFF);
    	    		byteWaveLength[1] = (byte)((wavelength >> 8) & 0xFF);
    	    		byteWaveLength[2] = (byte)((wavelength >> 16) & 0xFF);
    	    		byteWaveLength[3] = (byte)((wavelength >> 24) & 0xFF);
    	    		fisWriter.write(byteWaveLength);
    	    		
    	    		fisWriter.seek(24);
    	    		byteWaveLength[0] = (byte)(frequencyInput & 0xFF);
    	    		byteWaveLength[1] = (byte)((frequencyInput >> 8) & 0xFF);
    	    		byteWaveLength[2] = (byte)((frequencyInput >> 16) & 0xFF);
    	    		byteWaveLength[3] = (byte)((frequencyInput >> 24) & 0xFF);
    	    		fisWriter.write(byteWaveLength);
    	    		int frqA_2 = frequencyInput*2;
    	    		fisWriter.seek(28);
    	    		byteWaveLength[0] = (byte)(frqA_2 & 0xFF);
    	    		byteWaveLength[1] = (byte)((frqA_2 >> 8) & 0xFF);
    	    		byteWaveLength[2] = (byte)((frqA_2 >> 16) & 0xFF);
    	    		byteWaveLength[3] = (byte)((frqA_2 >> 24) & 0xFF);
    	    		fisWriter.write(byteWaveLength);
    				//data chunk size
        			fisWriter.seek(40);
        			byteWaveLength[0] = (byte)(dataBlock & 0xFF);
    	    		byteWaveLength[1] = (byte)((dataBlock >> 8) & 0xFF);
    	    		byteWaveLength[2] = (byte)((dataBlock >> 16) & 0xFF);
    	    		byteWaveLength[3] = (byte)((dataBlock >> 24) & 0xFF);
    	    		fisWriter.write(byteWaveLength);

    				fisWriter.close();
        		}
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    		}
    		catch (Exception ex)
    		{
    			_mAudioRecorder = null;
        		ex.printStackTrace();
    		}
	    	_mAudioRecorder = null;
	        
	        // Releasing the lock lets a waiting cancelRetrieveData or initializeAudioRecord
	        // proceed.
	        mRecordThreadLock.unlock();
		}
	};


	/**
	 * Body of the "AudioDataQueue" thread; polls the buffer, skips null results or a missing
	 * parser, and prints exceptions without leaving the loop.
	 */
	private Runnable threadOutputData = new Runnable() 
	{
		
		@Override
		public void run() 
		{
			
			while (ThreadStateOfRecordAudio.isRunning()) 
			{
				try 
				{
					short[] recData = myBuffer.get();
					if(recData != null && mWaveParser != null)
						mWaveParser.wavDataParser(recData, recData.length);
					recData = null;
					// The 20 ms pause sets the polling rate; chunks queued meanwhile wait in
					// myBuffer.
					Thread.sleep(20);
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	};
	
	private Lock mRecordThreadLock = new ReentrantLock();
	/**
	 * Volatile so cancelRetrieveData, called from another thread, sees the thread started by
	 * RetrieveData.
	 */
	private volatile Thread mOutputThread = null;
	private String strFileName = null;
	private StructConfigParameters myCfgParams = null;
	private Context mContex = null;

	private wavParser mWaveParser = null;
	/**
	 * Shared hand-off point between the two worker threads; emptied by cancelRetrieveData after
	 * both have stopped.
	 */
	private UniMagBufferWithThreadSafe myBuffer = new UniMagBufferWithThreadSafe();
	
	
	public DataRetrieve(Context ctx)
	{
		mContex = ctx;
	}
	
	public void setConfigParams(StructConfigParameters strCfgParams)
	{
		myCfgParams = strCfgParams;
	}
	
	public void setWaveParser(wavParser _wp)
	{
		mWaveParser = _wp;
	}
	
	/**
	 * Clears the flag, then takes and releases the lock. This waits until the recording thread has
	 * released the recorder before the buffer is emptied. The output thread is also waited for.
	 */
	public void cancelRetrieveData()
	{
		if(ThreadStateOfRecordAudio.isRunning())
		{
			ThreadStateOfRecordAudio.stopRunning();
		}
		mRecordThreadLock.lock();
		mRecordThreadLock.unlock();
		// Self-join is skipped because joining the current thread would block forever, for example
		// if cancel runs on the output thread.
		Thread outputThread = mOutputThread;
		if(outputThread != null && outputThread != Thread.currentThread())
		{
			try
			{
				outputThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		mOutputThread = null;
		// Cleared only after both threads have finished, so stale chunks don't leak into the next
		// session.
		myBuffer.clearBuffer();
		System.gc();
	}
	
	public boolean initializeAudioRecord()
	{
		// Every return path below releases this lock, including both failure returns.
		mRecordThreadLock.lock();
    	// An existing recorder is released before a new one is built, even if the frequency check
    	// below then fails.
    	if(_mAudioRecorder != null)
		{
			try
			{
				_mAudioRecorder.stop();
				_mAudioRecorder.release();
				_mAudioRecorder = null;
			}
			catch (Exception ex)
			{
				_mAudioRecorder = null;
				ex.printStackTrace();
			}
		}
    	
    	int _nAudioRecordBufferSize = myCfgParams.getRecordBufferSize();
     	int _nAudioRecordReadBufferSize = myCfgParams.getRecordReadBufferSize();
     	
		frequencyInput =  myCfgParams.getFrequenceInput();
		// An unsupported input rate returns false with no recorder created.
		if(Common.checkInputFrequencySupported(frequencyInput) == false)
		{
			Log.d("###~~~###", "*** Unsupported, AudioRecord.getMinBufferSize()=" + minBuffSize);
			mRecordThreadLock.unlock();
			return false;
		}
		
		Log.d("***~~~***", "frequencyInput="+frequencyInput);
		Log.d("***~~~***", "AudioRecord.getMinBufferSize()=" + minBuffSize);
		
        try 
        {
    		// A config value of 0 means derive the size: e.g. a platform minimum of 4096 gives
    		// minBuffSize 16384, the read chunk size.
    		if(_nAudioRecordBufferSize == 0)
    		{
    			minBuffSize = AudioRecord.getMinBufferSize(frequencyInput, 2, 2);
    			minBuffSize *= 4;
    		}
    		else
    		{
    			minBuffSize = _nAudioRecordBufferSize;
			}
    		
    		int tryLimit = 6;
 		   	for (int i = 0; i < tryLimit; i++) 
 		   	{
 		   		if(_mAudioRecorder == null)
 		   		{
	 		   		// Recorder buffer is minBuffSize*4 when the read-buffer config is 0 (65536 in
	 		   		// the example above), else the configured value.
	 		   		if(_nAudioRecordReadBufferSize == 0)
	 		   		{
		 		   		// A config value of 1 selects the voice-recognition source; any other
		 		   		// value uses the microphone.
		 		   		if(1 == myCfgParams.getUseVoiceRecognition())
					   	{
			 		   		_mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, frequencyInput, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT ,minBuffSize * 4);		   		
					   	}
			   			else
			   			{
			   				_mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequencyInput, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT ,minBuffSize *4);		   		
			   			}
		 		   		
	 		   		}
	 		   		else
	 		   		{
				   		if(1 == myCfgParams.getUseVoiceRecognition())
					   	{
		 		   			_mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, frequencyInput, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT ,_nAudioRecordReadBufferSize);		   		
					   	}
			   			else
			   			{
			   				_mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequencyInput, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT ,_nAudioRecordReadBufferSize);		   		
			   			}
	 		   		}
 		   		}
 		   		
	 	        // On failure the recorder is released and nulled so the next pass builds a new
	 	        // one; waits grow 0, 300, 600, 900, 1200, 1500 ms.
	 	        if(_mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED)
	 	        {
	 	        	writeLog("### DataRetrieve._mAudioRecorder.getState()=" + _mAudioRecorder.getState());
	 	        	Log.d("###~~~###", "_mAudioRecorder.getState()=" + _mAudioRecorder.getState());
	 	        	_mAudioRecorder.release();
	 	    		Thread.sleep(i*300);
	 	    		_mAudioRecorder = null;
	 	    		// After the sixth failed try (i = 5) the exception is thrown and caught below,
	 	    		// so the method returns false.
	 	    		if(i >= 5)
	 	    		{
	 	    			throw new InvalidParameterException("Audio Record was not created properly");
	 	    		}
	 	        }
	 	        else
	 	        {
	 	        	break;
	 	        }
 		   	}
        }
        catch (Exception ex)
        {
        	_mAudioRecorder = null;
        	ex.printStackTrace();
        	mRecordThreadLock.unlock();
        	return false;
        }
        mRecordThreadLock.unlock();
        return true;
	}
	
	public boolean RetrieveData()
	{
		// Stops and waits for any earlier session first, so only one recorder and thread pair is
		// active per instance.
		cancelRetrieveData();
		try 
    	{
        	Calendar c = Calendar.getInstance(); 
        	// Despite the variable name, this is the day of the month; the file name joins day,
        	// hour, minute, second and input rate.
        	int seconds = c.get(Calendar.DATE);
        	int mHour = c.get(Calendar.HOUR_OF_DAY);
        	int mMinute = c.get(Calendar.MINUTE);
        	int second = c.get(Calendar.SECOND);
        	String strFileN = String.format("IDT_UniMag_Log_Wave_%d_%d_%d_%d_%d.wav", seconds,mHour,mMinute,second,myCfgParams.getFrequenceInput());
        	strFileName = Common.getLocalFilePath(mContex) + File.separator + strFileN;
        	if(initializeAudioRecord() == false)
            {
            	return false;
            }

        	// Flag must be raised before the threads start, otherwise both loops would exit at
        	// once.
        	ThreadStateOfRecordAudio.startRunning();
        	
        	Thread myRec = new Thread(threadStartRec);
        	myRec.setName("RecordAudio");
        	myRec.start();
        	
        	Thread myDadaQueue = new Thread(threadOutputData);
        	myDadaQueue.setName("AudioDataQueue");
        	mOutputThread = myDadaQueue;
        	myDadaQueue.start();
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    		return false;
    	}

		return true;
	}

	/**
	 * Pairs bytes low-then-high into shorts; an odd length drops the last byte because length/2
	 * rounds down.
	 */
	private void putBuffer(byte[] wavData, int length) 
	{
		try 
		{
			short temp[] = new short[length/2];  
			for (int i = 0; i < length/2; i++) 
			{  
				short tv1 = wavData[i*2]; 
				short tv2 = wavData[i*2+1];
				// The mask on tv1 stops sign extension: byte 0xFF would become -1 and set every
				// high bit; bytes 0x34, 0x12 give 0x1234.
				temp[i] = (short)((tv1&0xff) |(tv2<<8&0xff00));
			} 
			myBuffer.put(temp);
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void writeLog(String strLogInfo)
	{
		// Message is dropped when no parser or reader helper is set.
		if(mWaveParser != null)
		{
			uniMagReaderHelper _mReaderHelper = mWaveParser.returnReaderHelper();
			if(_mReaderHelper != null)
			{
				_mReaderHelper.WriteLogIntoFile(strLogInfo);
			}
		
		}
	}

}
