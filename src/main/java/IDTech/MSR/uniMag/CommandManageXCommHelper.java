/*
 * Turns a command string into an 8-bit stereo PCM waveform and plays it through an AudioTrack on a
 * background thread. beginSendCommand stops any earlier playback and then starts a
 * ThreadToSendCommand. That thread raises a shared running flag and calls CreateCommunicateWave,
 * which maps the string to one value per character, splits each character pair into four 2-bit
 * symbols or one repeated marker symbol, and looks up a waveform burst for each through
 * getWaveBufferDataByFlag. The bursts are joined and played until stopSendCommand clears the flag
 * or interrupts the thread. setConfigParams must be called before sending, because the output rate
 * is read from it.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

public class CommandManageXCommHelper {
    /**
     * A value of 1 swaps the polarity of the two channels in every generated frame, and any other
     * value keeps the default. Only the three-argument beginSendCommand sets it, so the
     * two-argument form reuses whatever value was set last.
     */
    short directionOutput = 0;

    private Thread _mThreadPlay = null;

    private StructConfigParameters myCfgParams = null;

    /**
     * The flag is static, so one value is shared by every instance of this class and by all of
     * their sending threads. The mutex orders reads and writes of it across those threads.
     */
    private static class ThreadStateOfXComm {
        private static Object threadMutex = new Object();
        private static boolean bRunning = false;

        public static boolean isRunning() {
            synchronized (threadMutex) {
                boolean askedToStop = bRunning;
                return askedToStop;
            }
        }

        public static void stopRunning() {
            synchronized (threadMutex) {
                bRunning = false;
            }
        }

        public static void startRunning() {
            synchronized (threadMutex) {
                bRunning = true;
            }
        }
    }

    /**
     * Must run before any send, since CreateCommunicateWave reads the output rate from these
     * parameters on the playback thread.
     */
    public void setConfigParams(StructConfigParameters strCfgParams) {
        myCfgParams = strCfgParams;
    }

    /**
     * Stops any running playback before creating the new thread. With bLooop true the wave repeats
     * until stopSendCommand is called.
     */
    public void beginSendCommand(String strCmd, boolean bLooop, short direction) {
        directionOutput = direction;
        stopSendCommand();
        if (_mThreadPlay != null) {
            while (_mThreadPlay.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                _mThreadPlay = null;
                _mThreadPlay = new ThreadToSendCommand(strCmd, bLooop);
            }
        } else {
            _mThreadPlay = new ThreadToSendCommand(strCmd, bLooop);
        }
        _mThreadPlay.start();
    }

    public void beginSendCommand(String strCmd, boolean bLooop) {
        stopSendCommand();
        if (_mThreadPlay != null) {
            while (_mThreadPlay.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                _mThreadPlay = null;
                _mThreadPlay = new ThreadToSendCommand(strCmd, bLooop);
            }
        } else {
            _mThreadPlay = new ThreadToSendCommand(strCmd, bLooop);
        }
        _mThreadPlay.start();
    }

    /**
     * Clearing the flag ends the playback thread's polling loop within about 10 ms, and the
     * interrupt ends it at once if it is sleeping. Either way that thread then stops and releases
     * its AudioTrack. The reference is dropped without waiting for the thread to finish.
     */
    public void stopSendCommand() {
        try {
            if (_mThreadPlay != null) {
                _mThreadPlay.interrupt();
            }
            ThreadStateOfXComm.stopRunning();
            _mThreadPlay = null;
        } catch (Exception ex) {
            ThreadStateOfXComm.stopRunning();
            _mThreadPlay = null;
            ex.printStackTrace();
        }
        _mThreadPlay = null;
    }

    /**
     * Each instance plays one command once and then ends; a new send always builds a new thread.
     */
    private class ThreadToSendCommand extends Thread {
        String strCMD = null;
        boolean _bLoop = false;

        private ThreadToSendCommand(String _strCmd, boolean bLoop) {
            strCMD = _strCmd;
            _bLoop = bLoop;
            setName("SendCommand");
        }

        @Override
        public void run() {
            // CreateCommunicateWave keeps the track playing only while this flag stays true, so it
            // is raised before the wave is built.
            ThreadStateOfXComm.startRunning();
            CreateCommunicateWave(strCMD, _bLoop);
        }
    }

    /**
     * For "01", toByteArray gives {0, 1}. Character '1' yields symbols low 1 and high 0, and '0'
     * yields 0 and 0. They are queued as 1, 0, 0, 0, which at 48 kHz gives bursts of 320, 400, 400
     * and 400 bytes, 1520 bytes in all.
     */
    private void CreateCommunicateWave(String strData, boolean bLoop) {
        // In stereo 8-bit output each sample frame is two bytes, left then right.
        int channel_num = AudioFormat.CHANNEL_OUT_STEREO;
        // The same rate sets the AudioTrack's sample rate and chooses between the 24000 and 48000
        // burst tables.
        int frequencyOutput = myCfgParams.getFrequenceOutput();
        byte[] data = toByteArray(strData);
        List<byte[]> _listWaveData = new ArrayList<byte[]>();
        if (null != data) {
            // control
            for (int i = 0; i < data.length / 2; i++) {
                byte _data1 = data[i * 2];
                byte _data2 = data[i * 2 + 1];

                // extract data for every byte
                byte low1 = (byte) (_data1 & 0x3);
                // For a hex digit only the low nibble carries value, so bits 0–1 and bits 2–3
                // become two symbols in the range 0–3. For example, 'b' = 11 = 0b1011 gives low 3
                // and high 2.
                byte high1 = (byte) ((_data1 >> 2) & 0x3);
                byte low2 = (byte) (_data2 & 0x3);
                byte high2 = (byte) ((_data2 >> 2) & 0x3);

                // The high nibble is 0 for a hex digit, 7 for 'p' and 15 for any other character
                // (see toByteArray).
                byte highFlag1 = (byte) ((_data1 >> 4) & 0x0F);
                byte highFlag2 = (byte) ((_data2 >> 4) & 0x0F);

                // process for four block
                if (0 == highFlag2 && 0 == highFlag1) {
                    byte[] tmpLow1 = getWaveBufferDataByFlag(low1, frequencyOutput);
                    byte[] tmpHig1 = getWaveBufferDataByFlag(high1, frequencyOutput);
                    byte[] tmpLow2 = getWaveBufferDataByFlag(low2, frequencyOutput);
                    byte[] tmpHig2 = getWaveBufferDataByFlag(high2, frequencyOutput);
                    // The second character's symbols are queued before the first's, low before
                    // high.
                    _listWaveData.add(tmpLow2);
                    _listWaveData.add(tmpHig2);
                    _listWaveData.add(tmpLow1);
                    _listWaveData.add(tmpHig1);
                } else {
                    // When either character is a marker, the pair becomes one marker burst played
                    // four times. The OR gives 15 whenever a 15 is present and 7 otherwise (7|0 =
                    // 7, 7|15 = 15). So every flag reaching the tables is 0–3, 7 or 15, and each
                    // of those has an entry.
                    highFlag2 = (byte) (highFlag2 | highFlag1);
                    byte[] tmp = getWaveBufferDataByFlag(highFlag2, frequencyOutput);
                    _listWaveData.add(tmp);
                    _listWaveData.add(tmp);
                    _listWaveData.add(tmp);
                    _listWaveData.add(tmp);
                }
            }
        }
        // copy data
        int outpos = 0;
        int totaoLen = 0;
        byte[] realBuffer = null;
        // All bursts are joined into one buffer so that a static AudioTrack can hold the whole
        // command.
        if (_listWaveData.size() > 0) {
            for (int i = 0; i < _listWaveData.size(); i++) {
                totaoLen = totaoLen + _listWaveData.get(i).length;
            }
            realBuffer = new byte[totaoLen];
            for (int i = 0; i < _listWaveData.size(); i++) {
                System.arraycopy(_listWaveData.get(i), 0, realBuffer, outpos, _listWaveData.get(i).length);
                outpos += _listWaveData.get(i).length;
            }
            _listWaveData.clear();
            // MODE_STATIC takes the full data size as its buffer size and needs the data written
            // before play().
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequencyOutput, channel_num,
                    AudioFormat.ENCODING_PCM_8BIT, realBuffer.length, AudioTrack.MODE_STATIC);
            if (bLoop) {
                // Loop points count sample frames. At two bytes per stereo frame, length/2 spans
                // the whole buffer, and a count of -1 repeats it until the track is stopped.
                audioTrack.setLoopPoints(0, realBuffer.length / 2, -1);
            }
            audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
            audioTrack.write(realBuffer, 0, realBuffer.length);
            audioTrack.play();
            // Polls the shared flag every 10 ms. An interrupt from stopSendCommand leaves bwait
            // false, so the loop ends at once. Without looping the track plays only once, but the
            // thread still waits here until stopped.
            boolean bwait = ThreadStateOfXComm.isRunning();
            while (bwait != false) {
                bwait = false;
                try {
                    Thread.sleep(10);
                    bwait = ThreadStateOfXComm.isRunning();
                } catch (InterruptedException e) {
                }
            }
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
        }
    }

    /**
     * Maps each single character to one byte rather than pairing hex digits. Hex digits give 0–15
     * with a zero high nibble, 'p' gives 0x7F and any other character 0xFF. A null argument throws
     * IllegalArgumentException, and because this runs on the playback thread, the exception ends
     * that thread.
     */
    private byte[] toByteArray(String hexString) {

        if (hexString == null)
            throw new IllegalArgumentException("this hexString must not be empty");

        // Lowercasing lets 'A'–'F' pass the range check below and turns 'P' into 'p'.
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length()];
        int k = 0;
        // each character becomes one byte holding its hex digit value
        for (int i = 0; i < byteArray.length; i++) {
            // Character.digit returns -1 for a non-hex character, and masking turns that into a
            // low nibble of 0xF.
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);

            byteArray[i] = (byte) (high & 0x0F);
            if ((hexString.charAt(k) < '0' || hexString.charAt(k) > '9') && (hexString.charAt(k) < 'a' || hexString.charAt(k) > 'f')) {
                if (hexString.charAt(k) == 'p')
                    byteArray[i] = (byte) (byteArray[i] | (byte) 0x70); // Frame
                else
                    byteArray[i] = (byte) (byteArray[i] | (byte) 0xF0); // Ecd
            }
            k++;
        }
        return byteArray;
    }

    /**
     * Only an exact 24000 selects the 24 kHz table. Every other rate uses the 48 kHz table, while
     * the AudioTrack still plays at the configured rate.
     */
    private byte[] getWaveBufferDataByFlag(byte flag, int freqOutput) {
        byte[] tmp = null;
        switch (freqOutput) {
            case 24000:
                tmp = getWaveBufferDataByFlag24K(flag);
                break;
            case 48000:
                tmp = getWaveBufferDataByFlag48K(flag);
                break;
            default:
                tmp = getWaveBufferDataByFlag48K(flag);
                break;
        }

        return tmp;
    }

    /**
     * Builds one symbol's burst as a start frame, n frames of one polarity, another start frame,
     * then n frames of the opposite polarity, with that block repeated 10 times. For flag 0, n is
     * 9, giving 2+18+2+18 = 40 bytes and 400 after repetition. Unlisted flags return null.
     */
    private byte[] getWaveBufferDataByFlag48K(byte flag) {
        int period = 10; // send every command 10 times
        // In unsigned 8-bit PCM, 0x80 is the centre level, so the start frame is silent on both
        // channels. The positive and negative frames drive left and right to opposite extremes.
        byte[] startFrame = new byte[]{(byte) 0x80, (byte) 0x80};
        byte[] positiveFrame = new byte[]{(byte) 0xFF, (byte) 0x01};
        byte[] negativeFrame = new byte[]{(byte) 0x01, (byte) 0xFF};
        if (directionOutput == 1) {
            positiveFrame[0] = (byte) 0x01;
            positiveFrame[1] = (byte) 0xFF;
            negativeFrame[0] = (byte) 0xFF;
            negativeFrame[1] = (byte) 0x01;
        }
        byte[] realBuffer = null;
        byte[] _realBufferWithPeriods = null;
        int frames = 0;

        int postiveFrameNum = 0;
        int negativeFrameNum = 0;
        switch (flag) {
            case 0:
                postiveFrameNum = negativeFrameNum = 9;
                break;
            case 1:
                postiveFrameNum = negativeFrameNum = 7;
                break;
            case 2:
                postiveFrameNum = negativeFrameNum = 6;
                break;
            case 3:
                postiveFrameNum = negativeFrameNum = 5;
                break;
            // Marker 7 has its own shape: no leading start frame, and one start frame between the
            // halves. That makes 2*7+2+2*7 = 30 bytes, or 300 after repetition.
            case 7:
                postiveFrameNum = negativeFrameNum = 7;
                realBuffer = new byte[startFrame.length + positiveFrame.length * postiveFrameNum
                        + negativeFrame.length * negativeFrameNum];
                int pos = 0;
                for (int i = 0; i < postiveFrameNum; i++) {
                    System.arraycopy(positiveFrame, 0, realBuffer, pos, positiveFrame.length);
                    pos += positiveFrame.length;
                }
                System.arraycopy(startFrame, 0, realBuffer, pos, startFrame.length);
                pos += startFrame.length;
                for (int i = 0; i < negativeFrameNum; i++) {
                    System.arraycopy(negativeFrame, 0, realBuffer, pos, negativeFrame.length);
                    pos += negativeFrame.length;
                }
                pos = 0;
                _realBufferWithPeriods = new byte[realBuffer.length * period];
                for (int i = 0; i < period; i++) {
                    System.arraycopy(realBuffer, 0, _realBufferWithPeriods, pos, realBuffer.length);
                    pos += realBuffer.length;
                }
                return _realBufferWithPeriods;
            case 15:
                postiveFrameNum = negativeFrameNum = 11;
                break;
            default:
                return null;
        }

        frames = postiveFrameNum;

        // The length holds two start frames plus n positive and n negative frames. For flag 15, n
        // is 11, giving 4+22+22 = 48 bytes and 480 after repetition.
        realBuffer = new byte[startFrame.length * 2 + positiveFrame.length * frames + negativeFrame.length * frames];
        int outpos = 0;

        System.arraycopy(startFrame, 0, realBuffer, outpos, startFrame.length);
        outpos += startFrame.length;

        for (int i = 0; i < frames; i++) {
            System.arraycopy(positiveFrame, 0, realBuffer, outpos, positiveFrame.length);
            outpos += positiveFrame.length;
        }

        System.arraycopy(startFrame, 0, realBuffer, outpos, startFrame.length);
        outpos += startFrame.length;

        for (int i = 0; i < frames; i++) {
            System.arraycopy(negativeFrame, 0, realBuffer, outpos, negativeFrame.length);
            outpos += negativeFrame.length;
        }
        outpos = 0;
        _realBufferWithPeriods = new byte[realBuffer.length * period];
        for (int i = 0; i < period; i++) {
            System.arraycopy(realBuffer, 0, _realBufferWithPeriods, outpos, realBuffer.length);
            outpos += realBuffer.length;
        }

        return _realBufferWithPeriods;
    }

    /**
     * Uses the same layout as the 48 kHz builder but fewer frames per half. For flag 0, n is 4,
     * giving 2+8+2+8 = 20 bytes and 200 after repetition.
     */
    private byte[] getWaveBufferDataByFlag24K(byte flag) {
        int period = 10; // send every command 10 times
        byte[] startFrame = new byte[]{(byte) 0x80, (byte) 0x80};
        byte[] positiveFrame = new byte[]{(byte) 0xFF, (byte) 0x01};
        byte[] negativeFrame = new byte[]{(byte) 0x01, (byte) 0xFF};
        if (directionOutput == 1) {
            positiveFrame[0] = (byte) 0x01;
            positiveFrame[1] = (byte) 0xFF;
            negativeFrame[0] = (byte) 0xFF;
            negativeFrame[1] = (byte) 0x01;
        }
        byte[] realBuffer = null;
        byte[] _realBufferWithPeriods = null;

        int postiveFrameNum = 0;
        int negativeFrameNum = 0;
        switch (flag) {
            case 0:
                postiveFrameNum = negativeFrameNum = 4;
                break;
            case 1:
                postiveFrameNum = negativeFrameNum = 3;
                break;
            case 2:
                postiveFrameNum = negativeFrameNum = 3;
                // Here it is symbol 2, not marker 7, that uses the shape without a leading start
                // frame: 2*3+2+2*3 = 14 bytes, or 140 in all. Symbols 1 and 2 both use 3 frames
                // per half, so only this shape tells them apart.
                realBuffer = new byte[startFrame.length + positiveFrame.length * postiveFrameNum
                        + negativeFrame.length * negativeFrameNum];
                int pos = 0;
                for (int i = 0; i < postiveFrameNum; i++) {
                    System.arraycopy(positiveFrame, 0, realBuffer, pos, positiveFrame.length);
                    pos += positiveFrame.length;
                }
                System.arraycopy(startFrame, 0, realBuffer, pos, startFrame.length);
                pos += startFrame.length;
                for (int i = 0; i < negativeFrameNum; i++) {
                    System.arraycopy(negativeFrame, 0, realBuffer, pos, negativeFrame.length);
                    pos += negativeFrame.length;
                }
                pos = 0;
                _realBufferWithPeriods = new byte[realBuffer.length * period];
                for (int i = 0; i < period; i++) {
                    System.arraycopy(realBuffer, 0, _realBufferWithPeriods, pos, realBuffer.length);
                    pos += realBuffer.length;
                }
                return _realBufferWithPeriods;
            case 3:
                postiveFrameNum = negativeFrameNum = 2;
                break;
            case 7:
                postiveFrameNum = negativeFrameNum = 6;
                break;
            case 15:
                postiveFrameNum = negativeFrameNum = 5;
                break;
            default:
                return null;
        }

        // For marker 15, n is 5, giving 2+10+2+10 = 24 bytes and 240 after repetition.
        realBuffer = new byte[startFrame.length * 2 + positiveFrame.length * postiveFrameNum
                + negativeFrame.length * negativeFrameNum];
        int outpos = 0;

        System.arraycopy(startFrame, 0, realBuffer, outpos, startFrame.length);
        outpos += startFrame.length;

        for (int i = 0; i < postiveFrameNum; i++) {
            System.arraycopy(positiveFrame, 0, realBuffer, outpos, positiveFrame.length);
            outpos += positiveFrame.length;
        }

        System.arraycopy(startFrame, 0, realBuffer, outpos, startFrame.length);
        outpos += startFrame.length;

        for (int i = 0; i < negativeFrameNum; i++) {
            System.arraycopy(negativeFrame, 0, realBuffer, outpos, negativeFrame.length);
            outpos += negativeFrame.length;
        }
        outpos = 0;
        _realBufferWithPeriods = new byte[realBuffer.length * period];
        for (int i = 0; i < period; i++) {
            System.arraycopy(realBuffer, 0, _realBufferWithPeriods, outpos, realBuffer.length);
            outpos += realBuffer.length;
        }

        return _realBufferWithPeriods;
    }
}
