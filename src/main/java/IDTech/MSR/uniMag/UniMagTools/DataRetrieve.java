/*
 * Captures mono 16-bit PCM from the microphone on one thread and feeds it to a wave parser on a
 * second thread. RetrieveData stops any earlier session, sets the shared static running flag and
 * starts both threads. The record thread reads raw bytes, converts them to little-endian shorts in
 * putBuffer and queues them in a thread-safe buffer. The output thread drains that buffer every 20
 * ms and passes the samples to the parser set through setWaveParser. setConfigParams must be
 * called first, because RetrieveData and the record thread read the sample rate and buffer sizes
 * from it.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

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
	 * The record thread holds this lock for its whole run and releases it on every exit path, so
	 * cancelRetrieveData can wait for recording to stop by taking it.
	 */
	private Lock mRecordThreadLock;
	/**
	 * Volatile so cancelRetrieveData sees the output thread started by the last RetrieveData call,
	 * even when it runs on another thread.
	 */
	private volatile Thread mOutputThread;
	private String strFileName;
    private StructConfigParameters myCfgParams;
    private Context mContex;
    private Runnable threadStartRec;
    private Runnable threadOutputData;
    private wavParser mWaveParser;
    private UniMagBufferWithThreadSafe myBuffer;
    
    public DataRetrieve(Context ctx)
    {
    	mRecordThreadLock = new ReentrantLock();
    	strFileName = null;
    	myCfgParams = null;
    	mContex = null;
    	threadStartRec = null;
    	threadOutputData = null;
    	mWaveParser = null;
    	myBuffer = null;
    	
    	threadStartRec = new Runnable() 
    	{
            public void run() 
            {
            	// Taken before anything else; each early return below unlocks it, and so does the
            	// end of the method.
            	mRecordThreadLock.lock();
        		int bufferSize = 0;
        		AudioRecord _mAudioRecorder = null;
        		byte[] wav_template = {'R','I','F','F', 0x30, 0, 0, 0, 'W', 'A','V','E', 'f', 'm', 't', ' ',
        					0x10, 0, 0, 0, // 16byte in here
        					1, 0, 1, 0, //channel count=1
        					(byte)0x80, (byte)0xbb, 0, 0, ///48000 in here
        					0, 0x77, 1, 0, //byte rate
        					2, 0,		//block align
        					0x10, 0,	//sample bits 
        					'd','a','t','a', 0, 0, 0, 0//according to pcm size
        		};
        		
        		boolean bSave = false;
                int afChannels = AudioFormat.CHANNEL_IN_MONO;
                int afFormat = AudioFormat.ENCODING_PCM_16BIT;

                int _nAudioRecordBufferSize = myCfgParams.getRecordBufferSize();
                int _nAudioRecordReadBufferSize = myCfgParams.getRecordReadBufferSize();
                int nFrequenceCD = myCfgParams.getFrequenceInput();
                
                try
                {
                	// A configured size of zero means the size is derived as four times the
                	// platform minimum; for example, a minimum of 4096 bytes gives a read chunk of
                	// 16384.
                	if (0 == _nAudioRecordBufferSize)
                	{
                		int nMinBufferSize = AudioRecord.getMinBufferSize(nFrequenceCD, AudioFormat.CHANNEL_CONFIGURATION_MONO, afFormat);
                		bufferSize = 4*nMinBufferSize;
					}
                	else
                		bufferSize = _nAudioRecordBufferSize;
                	
                	if (null == _mAudioRecorder)
                	{
                		// With no configured recorder buffer size, the recorder gets four times
                		// the read chunk, so a chunk of 16384 becomes 65536.
                		if (0 == _nAudioRecordReadBufferSize)
                    	{
        					// A config value of 1 selects the voice-recognition source; any other
        					// value uses the plain microphone.
        					if (1 == myCfgParams.getUseVoiceRecognition())
        					{
        						_nAudioRecordReadBufferSize = 4*bufferSize;
        						_mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, nFrequenceCD, afChannels, afFormat, _nAudioRecordReadBufferSize);
        					}
        					else 
        					{
        						_nAudioRecordReadBufferSize = 4*bufferSize;
        						_mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, nFrequenceCD, afChannels, afFormat, _nAudioRecordReadBufferSize);	
        					}
                    	}
                    	else
                    	{
        					if (1 == myCfgParams.getUseVoiceRecognition())
        						_mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, nFrequenceCD, afChannels, afFormat, _nAudioRecordReadBufferSize);
        					else
        					{
        						_mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, nFrequenceCD, afChannels, afFormat, _nAudioRecordReadBufferSize);
        					}
                    	}
                	}
                }
                catch (Exception ex)
                {
                	// If the recorder cannot be built, the lock is released and the thread ends
                	// without recording, while the output thread keeps polling an empty buffer
                	// until it is cancelled.
                	ex.printStackTrace();
                	mRecordThreadLock.unlock();
                	return;
                }
                
                try
                {
                	_mAudioRecorder.startRecording();
                	// The headset-plug broadcast is sent only when the config asks for it and the
                	// OS release string begins with "2.2".
                	if (1 == myCfgParams.getForceHeadsetPlug())
                	{
                		if (Build.VERSION.RELEASE.startsWith("2.2"))
                		{
                			Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
                		    intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                		    intent.putExtra("state", 1);            // 0 = unplugged  1 = Headset with microphone 2 = Headset without microphone
                		    intent.putExtra("microphone", 1);       // 0 = No microphone 1 = microphone
                		    mContex.sendBroadcast(intent);
                		}
					}
                }
                catch(Exception ex)
                {
                	// A failure to start ends the thread the same way as a construction failure,
                	// so cancelRetrieveData does not block on the lock.
                	ex.printStackTrace();
                	mRecordThreadLock.unlock();
                	return;
                }
                
                byte[] mBuffer = new byte[bufferSize];
                RandomAccessFile fisWriter = null;
                    
            	if (bSave)
            	{
            		try
            		{
            			fisWriter = new RandomAccessFile(strFileName, "rw");
            		}
            		catch(FileNotFoundException ex)
            		{
            			ex.printStackTrace();
            		}
            		
            		try
        			{
            			fisWriter.write(wav_template);
        			}
            		catch(IOException ex)
            		{
        				ex.printStackTrace();
            		}
            	}
            	
            	byte[] realBuffer = null;
            	long totalWaveLength = 0;
            	// Loops until cancelRetrieveData or a new RetrieveData clears the static flag; the
            	// flag is checked once per read, so stopping can wait for one blocking read to
            	// return.
            	while (ThreadStateOfRecordAudio.bRunning)
            	{
            		int bufferReadResult = 0;
            		try 
            		{
            			// The bytes read are copied into an exact-size array, so putBuffer sees
            			// only real data. A negative error code makes that allocation throw; the
            			// exception is printed and the loop goes on.
            			bufferReadResult = _mAudioRecorder.read(mBuffer, 0, bufferSize);
            			realBuffer = new byte[bufferReadResult];
            			System.arraycopy(mBuffer, 0, realBuffer, 0, bufferReadResult);
            			putBuffer(realBuffer, bufferReadResult);
            		}
            		catch (Exception ex)
            		{
                		ex.printStackTrace();
            		}
            		
            		if (bSave)
            		{
            			try
            			{
            				fisWriter.write(realBuffer);
            				totalWaveLength += bufferReadResult;
            			}
            			catch(IOException ex)
            			{
            				ex.printStackTrace();
            			}
            		}
            		realBuffer = null;
            	}
            	
        		try
        		{
        			// Runs only after the loop ends and before the lock is released, so a
        			// following RetrieveData, which first waits on the lock, creates its recorder
        			// after this one is released.
        			_mAudioRecorder.stop();
        			_mAudioRecorder.release();
        			if (bSave)
        			{
        				long totalAudioLen = 0;
        				long totalDataLen = 0;
        				long longSampleRate = nFrequenceCD;
        				long channels = 1;
        				long totalWaveHeadLength = wav_template.length;
        				totalAudioLen = totalWaveLength;
        				totalDataLen = totalAudioLen + totalWaveHeadLength - 8;
        				byte bTotalDataLen[] = new byte[4];
        				bTotalDataLen[0] = (byte) (totalDataLen & 0xff);
        				bTotalDataLen[1] = (byte) ((totalDataLen >> 8) & 0xff);
        				bTotalDataLen[2] = (byte) ((totalDataLen >> 16) & 0xff);
        				bTotalDataLen[3] = (byte) ((totalDataLen >> 24) & 0xff);
        				fisWriter.seek(4);
        				fisWriter.write(bTotalDataLen);
        				
        				//Sampling Rate 
        				bTotalDataLen[0] = (byte) (longSampleRate & 0xff);
        				bTotalDataLen[1] = (byte) ((longSampleRate >> 8) & 0xff);
        				bTotalDataLen[2] = (byte) ((longSampleRate >> 16) & 0xff);
        				bTotalDataLen[3] = (byte) ((longSampleRate >> 24) & 0xff);
        				fisWriter.seek(24);
        				fisWriter.write(bTotalDataLen);
        				
        				//Byte Per Second
        				long longBytePerSecond = (longSampleRate*channels*2);
        				bTotalDataLen[0] = (byte) (longBytePerSecond & 0xff);
        				bTotalDataLen[1] = (byte) ((longBytePerSecond >> 8) & 0xff);
        				bTotalDataLen[2] = (byte) ((longBytePerSecond >> 16) & 0xff);
        				bTotalDataLen[3] = (byte) ((longBytePerSecond >> 24) & 0xff);
        				fisWriter.seek(28);
        				fisWriter.write(bTotalDataLen);
        				
        				//Subchunk2size = totalAudioLen 
        				//totalAudioLen = NumChannels * NumSamples *  BitsPerSample/8
        				bTotalDataLen[0] = (byte) (totalAudioLen & 0xff);
        				bTotalDataLen[1] = (byte) ((totalAudioLen >> 8) & 0xff);
        				bTotalDataLen[2] = (byte) ((totalAudioLen >> 16) & 0xff);
        				bTotalDataLen[3] = (byte) ((totalAudioLen >> 24) & 0xff);
        				fisWriter.seek(40);
        				fisWriter.write(bTotalDataLen);
        				
        				fisWriter.close();
        			}
        		}
        		catch (IOException ex)
           		{
        			ex.printStackTrace();
           		}
        		catch (Exception ex)
           		{
        			ex.printStackTrace();
           		}
        		mRecordThreadLock.unlock();
            }
        };
        
        // Each get drains all queued chunks into one array, so one parser call may cover several
        // reads. While no parser is set, drained samples are discarded.
        threadOutputData = new Runnable() 
    	{
            public void run() 
            {
            	while (ThreadStateOfRecordAudio.bRunning)
            	{
            		short[] nData = null;
            		try 
            		{
            			nData = myBuffer.get();
            			if ((nData != null) && (mWaveParser!=null))
            				mWaveParser.wavDataParser(nData, nData.length);	
            			nData = null;		
            			// The 20 ms sleep, plus one parser call, bounds how long the join in
            			// cancelRetrieveData waits after the flag is cleared.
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
        mContex = ctx;
        mWaveParser = null;
        myBuffer = new UniMagBufferWithThreadSafe(); 
    }

    /**
     * Must be set before RetrieveData; the same object is read again when the record thread
     * starts.
     */
    public void setConfigParams(StructConfigParameters strCfgParams)
    {
    	myCfgParams = strCfgParams;
    }
    
    /**
     * The output thread checks this field on each poll, so a parser set or cleared during a
     * session takes effect on the next 20 ms cycle.
     */
    public void setWaveParser(wavParser _wp)
    {
    	mWaveParser = _wp;
    }
    
    public void cancelRetrieveData()
    {
    	// Clears the flag first so the record loop can exit. The lock and unlock then wait for
    	// that exit. The output thread is also waited for.
    	ThreadStateOfRecordAudio.bRunning = false;
    	mRecordThreadLock.lock();
    	mRecordThreadLock.unlock();
    	Thread outputThread = mOutputThread;
    	// The join is skipped when called from the output thread itself, for example from inside
    	// the parser, so that thread does not wait on its own end.
    	if (outputThread != null && outputThread != Thread.currentThread())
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
    	System.gc();
    }
    
    public void RetrieveData()
    {
    	// Stops any running session first, so calling RetrieveData twice restarts recording
    	// instead of running two recorders.
    	cancelRetrieveData();
        try
        {
        	Calendar c = Calendar.getInstance();
        	int mDay = c.get(Calendar.DAY_OF_MONTH); 
        	int mHour = c.get(Calendar.HOUR_OF_DAY); 
        	int mMinute = c.get(Calendar.MINUTE); 
        	int second = c.get(Calendar.SECOND);
        	// The name combines day, hour, minute, second and input rate; day 5 at 14:03:09 with
        	// 44100 Hz gives PCM_5_14_3_9_44100.wav. With no config set, this call throws inside
        	// the try, the error is printed and no thread starts.
        	String strFileN = String.format("PCM_%d_%d_%d_%d_%d.wav", mDay, mHour, mMinute, second, myCfgParams.getFrequenceInput());
        	strFileName = Common.getLocalFilePath(mContex) + strFileN + File.separator + strFileN;
        	// Must be set before either thread starts; otherwise both loops would see the false
        	// value left by cancelRetrieveData and exit at once.
        	ThreadStateOfRecordAudio.bRunning = true;
                
        	Thread myRec = new Thread(threadStartRec);
        	myRec.start();           

        	Thread MyThreadOutput = new Thread(threadOutputData);
        	mOutputThread = MyThreadOutput;
        	MyThreadOutput.start();
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Combines little-endian byte pairs into shorts: the bytes 0xCD, 0xAB become 0xABCD. The
     * low-byte mask undoes sign extension of bytes at or above 0x80, and an odd trailing byte is
     * dropped because the loop runs length/2 times.
     */
    private void putBuffer(byte[] wavData, int length)
    {
    	try
    	{
    		short[] temp = new short[length/2];
    		for (int i=0; i<(length/2); i++)
    		{
    			short tv1 = wavData[i*2];
    			short tv2 = wavData[i*2+1];
    			temp[i] = (short) ((tv1) & 0x00FF | (tv2<<8) & 0xFF00);
    		}
    		myBuffer.put(temp);
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * The flag is static, so it is shared by all DataRetrieve instances: cancelling one stops the
     * loops of every instance.
     */
    private static class ThreadStateOfRecordAudio
    {
    	public static boolean bRunning = false;
    }
}
