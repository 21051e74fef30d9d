/*
 * Turns a command string into a stereo 8-bit PCM waveform and plays it through AudioTrack on a
 * background thread, and can also dump a buffer to a WAV file. setConfigParams must be called
 * first, because the output rate and the wave polarity come from the stored parameters.
 * beginSendCommand stops any earlier send and starts a ThreadToSendCommand, whose run raises the
 * shared static running flag and calls CreateCommunicateWave. That method maps characters to 4-bit
 * codes with toByteArray, turns each symbol into a waveform through getWaveBufferDataByFlag, joins
 * the waveforms and plays them. Playback polls the flag under mCommThreadLock until
 * stopSendCommand clears it or interrupts the thread.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 此类的作用是发射X-COMM 数据
 *
 */
public class CommandManageXCommHelper {

    /**
     * Counter appended to names built by writethedata; it resets to 0 once it passes 1000, so
     * names use values 0 through 1000.
     */
    int  indexxx = 0;

    /**
     * Guards every read and write of ThreadStateOfXComm.bRunning between the caller's thread and
     * the sending thread.
     */
    private Lock mCommThreadLock = new ReentrantLock();
    private Thread _mThreadPlay = null; //发送线程
    /**
     * Read on every wave build for the output sample rate and the polarity; it is null until
     * setConfigParams runs, so a send before that throws NullPointerException inside
     * CreateCommunicateWave.
     */
    private StructConfigParameters myCfgParams = null;//读卡器参数
    //发送数据前需要配置读卡器参数
    public void setConfigParams(StructConfigParameters strCfgParams){
        myCfgParams = strCfgParams;
    }

    //发送命令数据（AudioTrack是Android底层 API 用于播放原始的 PCM 数据的）
    public void beginSendCommand(String strCmd,boolean bLooop) {

        // Clears the running flag and interrupts any thread still playing, so only one send is
        // active at a time.
        stopSendCommand();

        if (_mThreadPlay != null) {    //****防止创建多个线程
            while (_mThreadPlay.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                _mThreadPlay = null;
                _mThreadPlay = new ThreadToSendCommand(strCmd,bLooop);
            }
        }
        else{
            _mThreadPlay = new ThreadToSendCommand(strCmd,bLooop);
        }

        // The thread builds the whole waveform before any sound starts, so a long string delays
        // the first output.
        _mThreadPlay.start();
    }

    /////////////////////////////////////////////////////////
    //停止发送
    public void stopSendCommand(){
        // The flag is cleared before the interrupt. A thread between sleeps then sees false on its
        // next poll, and one blocked in sleep leaves through the InterruptedException path; in
        // both cases it stops and releases its AudioTrack.
        mCommThreadLock.lock();
        ThreadStateOfXComm.bRunning = false;
        mCommThreadLock.unlock();
        mCommThreadLock.lock();
        if (_mThreadPlay != null) {
            _mThreadPlay.interrupt();
        }
        _mThreadPlay = null;
        mCommThreadLock.unlock();
    }

    ///////////////////////////////////////////////////////

    private class ThreadToSendCommand extends Thread {    //****

        String strCMD = null;
        boolean _bLoop = false;

        private ThreadToSendCommand(String _strCmd,boolean bLoop) {
            strCMD = _strCmd;
            _bLoop = bLoop;
            setName("SendCommand");
        }

        @Override
        public void run() {
            // The flag is raised here on the new thread, not in beginSendCommand, and
            // CreateCommunicateWave keeps playing for as long as it stays true.
            mCommThreadLock.lock();
            ThreadStateOfXComm.bRunning = true;
            mCommThreadLock.unlock();
            CreateCommunicateWave(this.strCMD,this._bLoop);
        }
    }

    /// <summary>
    ///输入的指令数据strData 转化为音频信号的WAV 存储到 _listWaveData 中，数据在进加工，补位存储，完成数据的重复，播放
    /// </summary>
    private void CreateCommunicateWave(String strData, boolean bLoop) { //****

        // Every two-byte pair in the wave tables is one left/right frame, which is why the loop
        // points below divide the byte count by 2.
        int channel_num = AudioFormat.CHANNEL_OUT_STEREO;


        // Also selects the wave table: 24000 picks the 24K shapes and any other value picks the
        // 48K shapes.
        int frequencyOutput = myCfgParams.getFrequenceOutput();

        // 将字符串中的每个字符转化为一个数据 byte
        byte[] data = toByteArray(strData);  //******************************************
        //用来存储生成的数据
        List<byte[]> _listWaveData = new ArrayList<byte[]>();

        if (data != null) {

            // Characters are consumed in pairs, so with an odd-length string the last character is
            // never encoded; an empty string leaves the list empty and nothing is played.
            for (int i = 0; i < data.length / 2; i++) {

                //每次取2个字节(Byte) 一共4个数据byte
                byte _data1 = data[i * 2];
                byte _data2 = data[i * 2 + 1];

                //0x03是将高位清零后前两位的值
                byte low1 = (byte) (_data1 & 0x03);
                // A hex digit splits into two 2-bit symbols, bits 0–1 and bits 2–3; for example
                // 'b' (1011) gives low 3 and high 2, and each symbol gets its own waveform.
                byte high1 = (byte) ((_data1 >> 2) & 0x03);
                byte low2 = (byte) (_data2 & 0x03);
                byte high2 = (byte) ((_data2 >> 2) & 0x03);

                //0x0F是将二进制低位 的四个零清零后前四位的值  （0xBC >> 4）&0x0F = 0x0B
                byte highFlag1 = (byte) ((_data1 >> 4) & 0x0F);
                // toByteArray sets the high nibble to 0 for hex digits, 7 for 'p' and 15 for any
                // other character, so both flags are zero only when the pair holds two hex digits.
                byte highFlag2 = (byte) ((_data2 >> 4) & 0x0F);

                if (highFlag2 == 0 && highFlag1 == 0) {

                    //将两字节里面的4个数据分别单独转化为WAV信号
                    byte[] tmpLow1 = getWaveBufferDataByFlag(low1, frequencyOutput);
                    byte[] tmpHig1 = getWaveBufferDataByFlag(high1, frequencyOutput);
                    byte[] tmpLow2 = getWaveBufferDataByFlag(low2, frequencyOutput);
                    byte[] tmpHig2 = getWaveBufferDataByFlag(high2, frequencyOutput);

                    //第二个字节的数据放在前面
                    _listWaveData.add(tmpLow2);
                    _listWaveData.add(tmpHig2);
                    _listWaveData.add(tmpLow1);
                    _listWaveData.add(tmpHig1);
                } else {
                    //非十六进制字符：按高4位的标志生成信号，重复4次
                    byte[] tmp = getWaveBufferDataByFlag((byte) (highFlag2 | highFlag1), frequencyOutput);

                    // The OR of the two flags gives 7 when the pair mixes 'p' with a hex digit or
                    // with another 'p', and 15 when any other character is present (7|15 = 15).
                    // The hex digit in a mixed pair is not encoded, and the four copies give the
                    // pair as many symbols as a hex pair.
                    _listWaveData.add(tmp);
                    _listWaveData.add(tmp);
                    _listWaveData.add(tmp);
                    _listWaveData.add(tmp);
                }
            }
        }

        int totaoLenEx = 0;
        int totaoLen = 0;
        // With an empty list there is no AudioTrack and the thread ends at once.
        if (_listWaveData.size() > 0) {
            for (int i = 0; i < _listWaveData.size(); i++) {
                // For example, at 48000 the pair "00" yields four 400-byte flag-0 waves, for a
                // total of 1600 bytes.
                totaoLen += _listWaveData.get(i).length;
            }

            //byte数组的总的大小
            byte[] realBuffer = new byte[totaoLen];

            for (int i = 0; i < _listWaveData.size(); i++) {
                //组合成为WAV信号
                System.arraycopy(_listWaveData.get(i), 0, realBuffer, totaoLenEx, _listWaveData.get(i).length);
                totaoLenEx += _listWaveData.get(i).length;
            }
            _listWaveData.clear();

            //输出音频
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequencyOutput, channel_num,
                        AudioFormat.ENCODING_PCM_8BIT, realBuffer.length, AudioTrack.MODE_STATIC);

            // Loop points count frames, and a stereo 8-bit frame is 2 bytes, so 1600 bytes give
            // end frame 799; a count of -1 repeats until stopped. Without bLoop the wave plays
            // once, but the thread still waits on the flag below.
            if (bLoop) {
                audioTrack.setLoopPoints(0, realBuffer.length / 2 - 1, -1);
            }
            audioTrack.setStereoVolume(audioTrack.getMaxVolume(), audioTrack.getMaxVolume());
            // In MODE_STATIC the buffer size equals the waveform size, so the data is written once
            // before play().
            audioTrack.write(realBuffer, 0, realBuffer.length);
            audioTrack.play();

            // Polls every 10 ms and ends only when bRunning is cleared or the thread is
            // interrupted, so the AudioTrack stays allocated for the whole send.
            mCommThreadLock.lock();
            boolean bwait = ThreadStateOfXComm.bRunning;
            mCommThreadLock.unlock();
            while (bwait) {
                try {
                    Thread.sleep(10);
                    mCommThreadLock.lock();
                    bwait = ThreadStateOfXComm.bRunning;
                    mCommThreadLock.unlock();
                } catch (InterruptedException e) {
                    bwait = false;
                }
            }
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
        }
    }

    /**
     * Saves realBuffer, repeated 50 times, as a 2-channel 8-bit PCM WAV file under the SD root
     * path. It returns the bare file name, not the full path, even when opening or writing fails.
     * The 44-byte header is written first, and its size and rate fields are patched afterwards by
     * seeking.
     */
    public  String writethedata(byte[] realBuffer,int length){


        RandomAccessFile  fisWriter;

        Calendar c = Calendar.getInstance();//可以对每个时间域单独修改
        int mDay = c.get(Calendar.DATE);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        int second=c.get(Calendar.SECOND);

        // The name combines day, hour, minute, second, output rate and the counter, so two dumps
        // made in the same second get different names.
        String strFileN  = String.format("CH_%d_%d_%d_%d_%d_%d.wav",mDay,mHour,mMinute,second,myCfgParams.getFrequenceOutput(),indexxx++);

        if (indexxx > 1000){

            indexxx = 0;

        }


        String strFileName = Common.getSDRootFilePath() + File.separator + strFileN;

        try { fisWriter = new RandomAccessFile(strFileName,"rw");
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return strFileN;
        }

        // RIFF/WAVE header with fmt chunk size 16 at offset 16, format 1 (PCM) at 20, 2 channels
        // at 22, block align 2 at 32 and 8 bits per sample at 34; offsets 4, 24, 28 and 40 are
        // overwritten after the data is written.
        byte[] wav_template = new byte[44];
        wav_template[0] = 'R';
        wav_template[1] = 'I';
        wav_template[2] = 'F';
        wav_template[3] = 'F';
        wav_template[4] = '0';
        wav_template[8] = 'W';
        wav_template[9] = 'A';
        wav_template[10] = 'V';
        wav_template[11] = 'E';
        wav_template[12] = 'f';
        wav_template[13] = 'm';
        wav_template[14] = 't';
        wav_template[15] = ' ';
        wav_template[16] = 16;
        wav_template[20] = 1;
        wav_template[22] = 2;
        wav_template[24] = -128;
        wav_template[25] = -69;
        wav_template[29] = 119;
        wav_template[30] = 1;
        wav_template[32] = 2;
        wav_template[34] = 8;
        wav_template[36] = 'd';
        wav_template[37] = 'a';
        wav_template[38] = 't';
        wav_template[39] = 'a';

        try {
            fisWriter.write(wav_template);
        } catch (IOException e1) {
            e1.printStackTrace();
            return strFileN;
        }
        // The header's data size is 50 × length, which matches the 50 writes below when length
        // equals realBuffer.length; for example 1600 gives 80000.
        int length1 = 50 *(length);

        byte[] r  = null;

        try{

            for (int i=0;i < 50;i++){
                fisWriter.write(realBuffer);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return strFileN;
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return strFileN;
        }

        try {
            fisWriter.seek(4);

            // The RIFF chunk size is the data size plus 44 − 8, written little-endian; 80000 data
            // bytes give 80036.
            long wavelength = length1 + wav_template.length -8 ;

            byte[] byteWaveLength = new byte[4];

            byteWaveLength[0] = (byte)(wavelength &0xFF);  //b0 (8)
            byteWaveLength[1] = (byte)((wavelength >> 8) & 0xFF);       //b1(16)
            byteWaveLength[2] = (byte)((wavelength >> 16) & 0xFF);       //b2(24)
            byteWaveLength[3] = (byte)((wavelength >> 24) & 0xFF);       //b3(32)

            fisWriter.write(byteWaveLength);


            //----------------2-------------------
            //sample rate
            fisWriter.seek(24);
            // The sample rate goes at offset 24 and the byte rate at 28; the byte rate is rate × 2
            // because each stereo 8-bit frame is 2 bytes, so 48000 gives 96000.
            int sampleHuanShan ;
            byteWaveLength[0] = (byte)(myCfgParams.getFrequenceOutput()  &0xFF);  //b0 (8)
            byteWaveLength[1] = (byte)((myCfgParams.getFrequenceOutput() >> 8) & 0xFF);       //b1(16)
            byteWaveLength[2] = (byte)((myCfgParams.getFrequenceOutput() >> 16) & 0xFF);       //b2(24)
            byteWaveLength[3] = (byte)((myCfgParams.getFrequenceOutput() >> 24) & 0xFF);       //b3(32)

            fisWriter.write(byteWaveLength);

            //----------------3-------------------
            //byteRate
            sampleHuanShan = myCfgParams.getFrequenceOutput() * 2;

            fisWriter.seek(28);

            byteWaveLength[0] = (byte)(sampleHuanShan  &0xFF);  //b0 (8)
            byteWaveLength[1] = (byte)((sampleHuanShan >> 8) & 0xFF);       //b1(16)
            byteWaveLength[2] = (byte)((sampleHuanShan >> 16) & 0xFF);       //b2(24)
            byteWaveLength[3] = (byte)((sampleHuanShan >> 24) & 0xFF);       //b3(32)

            fisWriter.write(byteWaveLength);

            //data size

            fisWriter.seek(40);
            // The data chunk size at offset 40 uses the same 50 × length value.
            byteWaveLength[0] = (byte)(length1  &0xFF);  //b0 (8)
            byteWaveLength[1] = (byte)((length1 >> 8) & 0xFF);       //b1(16)
            byteWaveLength[2] = (byte)((length1 >> 16) & 0xFF);       //b2(24)
            byteWaveLength[3] = (byte)((length1 >> 24) & 0xFF);       //b3(32)

            fisWriter.write(byteWaveLength);

            // The file is closed here, after all header fields are patched.
            fisWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strFileN;
    }

    /// <summary>
    /// 将字符串转化为 Bytes 据
    /// </summary>
    /// <param name="hexString">十六进制字符串，可包含 p 等其他符号</param>
    /// <returns>返回Bytes Array 数据</returns>
    private byte[] toByteArray(String hexString) {  //****************************
        // Null is rejected; an empty string returns an empty array.
        if (hexString == null) {
            throw new IllegalArgumentException(
                    "this hexString must not be empty");
        }
        //将字符串全部小写
        hexString = hexString.toLowerCase();

        //每个字符对应一个数据
        byte[] byteArray = new byte[hexString.length()];

        // k always equals i, so both walk the string exactly once.
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            //转化为16进行的标准数据（因为不分大小写）即：数据大小都一样
            byte data = (byte) (Character.digit(hexString.charAt(k), 16) & 0x0F);
            byteArray[i] = data;
            //判断 OX1/0x2/..../0x9  or A,B,C,D,E,F
            if ((hexString.charAt(k) >= '0' && hexString.charAt(k) <= '9')
                    || (hexString.charAt(k) >= 'a' && hexString.charAt(k) <= 'f')) { //兼容字母的表示方式ABCDEF，转化为小写

                // do nothing
            } else if (hexString.charAt(k) == 'p') {

                byteArray[i] |= 0x70;   //将高处4为置为  0111

            } else {
                //其他字符高4位置为 1111
                byteArray[i] |= 0xF0;
            }
            ++k;
        }
        return byteArray;
    }

    /// <summary>
    /// 根据信号特征，加工处理 FlagData(即：所有的指令数据全部处理即可)
    /// </summary>

    private byte[] getWaveBufferDataByFlag(
            byte flagData, int frequencyOutput) { //************************

        byte[] result = null;

        // Only exactly 24000 uses the 24K shapes; 48000 and every other rate fall back to the 48K
        // shapes.
        switch (frequencyOutput) {

            case 24000:
                result = getWaveBufferDataByFlag24K(flagData);
                break;

            case 48000:
                result = getWaveBufferDataByFlag48K(flagData);
                break;

            default:
                result = getWaveBufferDataByFlag48K(flagData);    // 默认为48,000
                break;
        }
        return result;
    }

    /**
     * Builds one symbol from an optional mid-level frame, N bf2 frames, a mid-level frame and N
     * bf3 frames, then repeats that shape 10 times. bf1 is 0x80, the centre of unsigned 8-bit PCM;
     * bf2 drives left high and right low, and bf3 does the reverse, so the two channels run in
     * antiphase.
     */
    private byte[] getWaveBufferDataByFlag48K(byte flagData) {

        //数据模式 (信号，信号反)
        int numPeriod = 10;
        // When the direction is 1, bf2 and bf3 swap contents, which inverts both channels.
        byte[] bf1 = {(byte) -128, (byte) -128};
        byte[] bf2 = {(byte) -1, (byte) 1};
        byte[] bf3 = {(byte) 1, (byte) -1};

        //是否翻转
        if (myCfgParams.getDirectionOutputWave() == 1) {
            //配置为1时信号反相
            bf2[0] = (byte) 1;
            bf2[1] = (byte) -1;

            bf3[0] = (byte) -1;
            bf3[1] = (byte) 1;
        }

        int numB2Count = 0;
        int numB3Count = 0;

        // Flags 0–3 are the 2-bit symbols, 7 marks 'p' and 15 marks other characters. N is 9, 7,
        // 6, 5, 7 and 11 for flags 0, 1, 2, 3, 7 and 15, and any other flag returns null.
        switch (flagData) {

            case 0:
                numB2Count = 9;
                break;
            case 1:
                numB2Count = 7;
                break;
            case 3:
                numB2Count = 5;
                break;
            case 2:
                numB2Count = 6;
                break;
            case 7:
                numB2Count = 7;
                break;
            case 15:
                numB2Count = 11;
                break;
            default:
                return null;
        }

        // Both halves use the same frame count, so the two halves are symmetric around the middle
        // frame.
        numB3Count = numB2Count;

        //实际的长度 (flag 7 前面没有中间值)
        int iTmpLength = bf1.length * (flagData == 7 ? 1 : 2) + bf2.length * numB2Count + bf3.length * numB3Count;

        // For flag 0 one shape is 2·2 + 2·9 + 2·9 = 40 bytes, or 400 after 10 repeats; flag 7
        // drops the leading frame, giving 2 + 14 + 14 = 30 bytes, or 300.
        byte[] _realBuffer = new byte[iTmpLength];
        int _iWriteIndex = 0;

        if (flagData != 7) {
            //开头的中间值
            System.arraycopy(bf1, 0, _realBuffer, 0, bf1.length);
            _iWriteIndex = bf1.length;
        }

        for (int i = 0; i < numB2Count; i++) {
            //正反阶段
            System.arraycopy(bf2, 0, _realBuffer, _iWriteIndex, bf2.length);
            //复制完_realBuffer的长度已经需要增加了bf2的长度。即：紧接着的；
            _iWriteIndex += bf2.length;
        }

        //中间值
        System.arraycopy(bf1, 0, _realBuffer, _iWriteIndex, bf1.length);
        _iWriteIndex += bf1.length;

        //反向信号
        for (int i = 0; i < numB3Count; i++) {
            //正反阶段
            System.arraycopy(bf3, 0, _realBuffer, _iWriteIndex, bf3.length);
            _iWriteIndex += bf3.length;
        }


        //存最终的数据
        iTmpLength = 0;
        // The single shape is tiled numPeriod times back to back into a new array.
        byte[] realBufferWithPeriods = new byte[_realBuffer.length * numPeriod];

        //重复 numPeriod 次
        for (int i = 0; i < numPeriod; i++) {
            //生成多个Period的CommData
            System.arraycopy(_realBuffer, 0, realBufferWithPeriods, iTmpLength, _realBuffer.length);
            iTmpLength += _realBuffer.length;
        }
        return realBufferWithPeriods;
    }
//*****************************************************************************************************************************************

    /**
     * 每个信号重复10次。
     */
    private byte[] getWaveBufferDataByFlag24K(byte flagData) {
        // Same shape as the 48K builder, with 4, 3, 3, 2, 6 and 5 frames per half for flags 0, 1,
        // 2, 3, 7 and 15. Here flag 2, not flag 7, drops the leading mid-level frame, and
        // direction 1 swaps bf2 and bf3 the same way.
        int numPeriod = 10;
        byte[] bf1 = {(byte) -128, (byte) -128};
        byte[] bf2 = {(byte) -1, (byte) 1};
        byte[] bf3 = {(byte) 1, (byte) -1};

        if (myCfgParams.getDirectionOutputWave() == 1) {
            //配置为1时信号反相
            bf2[0] = (byte) 1;
            bf2[1] = (byte) -1;

            bf3[0] = (byte) -1;
            bf3[1] = (byte) 1;
        }

        byte[] realBuffer = null;
        byte[] realBufferWithPeriods;

        switch (flagData) {
            case 0:
                // For flag 0 one shape is 2·2 + 2·4 + 2·4 = 20 bytes, or 200 after 10 repeats.
                realBuffer = new byte[bf1.length * 2 + bf2.length * 4 + bf3.length * 4];
                //0--->
                System.arraycopy(bf1, 0, realBuffer, 0, bf1.length);
                int index = bf1.length;
                //-1--->1
                for (int i = 0; i < 4; i++) {
                    System.arraycopy(bf2, 0, realBuffer, index, bf2.length);
                    index += bf2.length;
                }

                //1--->0
                System.arraycopy(bf1, 0, realBuffer, index, bf1.length);
                index += bf1.length;

                //0--->-1
                for (int i = 0; i < 4; i++) {
                    System.arraycopy(bf3, 0, realBuffer, index, bf3.length);
                    index += bf3.length;
                }

                //重复10次，最终长度为10倍
                index = 0;
                realBufferWithPeriods = new byte[realBuffer.length * numPeriod];
                for (int i = 0; i < numPeriod; i++) {
                    System.arraycopy(realBuffer, 0, realBufferWithPeriods, index, realBuffer.length);
                    index += realBuffer.length;
                }
                return realBufferWithPeriods;
            case 1:
                realBuffer = new byte[bf1.length * 2 + bf2.length * 3 + bf3.length * 3];

                System.arraycopy(bf1, 0, realBuffer, 0, bf1.length);
                index = bf1.length;
                for (int i = 0; i < 3; i++) {
                    System.arraycopy(bf2, 0, realBuffer, index, bf2.length);
                    index += bf2.length;
                }
                System.arraycopy(bf1, 0, realBuffer, index, bf1.length);
                index += bf1.length;
                for (int i = 0; i < 3; i++) {
                    System.arraycopy(bf3, 0, realBuffer, index, bf3.length);
                    index += bf3.length;
                }

                index = 0;
                realBufferWithPeriods = new byte[realBuffer.length * numPeriod];
                for (int i = 0; i < numPeriod; i++) {
                    System.arraycopy(realBuffer, 0, realBufferWithPeriods, index, realBuffer.length);
                    index += realBuffer.length;
                }
                return realBufferWithPeriods;
            case 3:
                // For flag 3 one shape is 4 + 4 + 4 = 12 bytes, or 120 after 10 repeats.
                int iTmpLength = bf1.length * 2 + bf2.length * 2 + bf3.length * 2;
                realBuffer = new byte[iTmpLength];

                System.arraycopy(bf1, 0, realBuffer, 0, bf1.length);
                iTmpLength = bf1.length;
                for (int i = 0; i < 2; i++) {
                    System.arraycopy(bf2, 0, realBuffer, iTmpLength, bf2.length);
                    iTmpLength += bf2.length;
                }
                System.arraycopy(bf1, 0, realBuffer, iTmpLength, bf1.length);
                iTmpLength += bf1.length;
                for (int i = 0; i < 2; i++) {
                    System.arraycopy(bf3, 0, realBuffer, iTmpLength, bf3.length);
                    iTmpLength += bf3.length;
                }

                iTmpLength = 0;
                realBufferWithPeriods = new byte[realBuffer.length * numPeriod];
                for (int i = 0; i < numPeriod; i++) {
                    System.arraycopy(realBuffer, 0, realBufferWithPeriods, iTmpLength, realBuffer.length);
                    iTmpLength += realBuffer.length;
                }
                return realBufferWithPeriods;
            case 7:
                // Flag 7 is the longest 24K shape at 2·2 + 12 + 12 = 28 bytes, or 280 after 10
                // repeats.
                realBuffer = new byte[bf1.length * 2 + bf2.length * 6 + bf3.length * 6];

                System.arraycopy(bf1, 0, realBuffer, 0, bf1.length);
                iTmpLength = bf1.length;
                for (int i = 0; i < 6; i++) {
                    System.arraycopy(bf2, 0, realBuffer, iTmpLength, bf2.length);
                    iTmpLength += bf2.length;
                }
                System.arraycopy(bf1, 0, realBuffer, iTmpLength, bf1.length);
                iTmpLength += bf1.length;
                for (int i = 0; i < 6; i++) {
                    System.arraycopy(bf3, 0, realBuffer, iTmpLength, bf3.length);
                    iTmpLength += bf3.length;
                }

                iTmpLength = 0;
                realBufferWithPeriods = new byte[realBuffer.length * numPeriod];
                for (int i = 0; i < numPeriod; i++) {
                    System.arraycopy(realBuffer, 0, realBufferWithPeriods, iTmpLength, realBuffer.length);
                    iTmpLength += realBuffer.length;
                }
                return realBufferWithPeriods;

            case 15:
                realBuffer = new byte[bf1.length * 2 + bf2.length * 5 + bf3.length * 5];

                System.arraycopy(bf1, 0, realBuffer, 0, bf1.length);
                iTmpLength = bf1.length;
                for (int i = 0; i < 5; i++) {
                    System.arraycopy(bf2, 0, realBuffer, iTmpLength, bf2.length);
                    iTmpLength += bf2.length;
                }
                System.arraycopy(bf1, 0, realBuffer, iTmpLength, bf1.length);
                iTmpLength += bf1.length;
                for (int i = 0; i < 5; i++) {
                    System.arraycopy(bf3, 0, realBuffer, iTmpLength, bf3.length);
                    iTmpLength += bf3.length;
                }

                iTmpLength = 0;
                realBufferWithPeriods = new byte[realBuffer.length * numPeriod];
                for (int i = 0; i < numPeriod; i++) {
                    System.arraycopy(realBuffer, 0, realBufferWithPeriods, iTmpLength, realBuffer.length);
                    iTmpLength += realBuffer.length;
                }
                return realBufferWithPeriods;
            case 2:
                //前面没有中间值
                realBuffer = new byte[bf1.length + bf2.length * 3 + bf3.length * 3];

                // Flag 2 starts directly with bf2, giving 2 + 6 + 6 = 14 bytes, or 140 after 10
                // repeats.
                iTmpLength = 0;
                for (int i = 0; i < 3; i++) {
                    System.arraycopy(bf2, 0, realBuffer, iTmpLength, bf2.length);
                    iTmpLength += bf2.length;
                }
                System.arraycopy(bf1, 0, realBuffer, iTmpLength, bf1.length);
                iTmpLength += bf1.length;
                for (int i = 0; i < 3; i++) {
                    System.arraycopy(bf3, 0, realBuffer, iTmpLength, bf3.length);
                    iTmpLength += bf3.length;
                }

                iTmpLength = 0;
                realBufferWithPeriods = new byte[realBuffer.length * numPeriod];
                for (int i = 0; i < numPeriod; i++) {
                    System.arraycopy(realBuffer, 0, realBufferWithPeriods, iTmpLength, realBuffer.length);
                    iTmpLength += realBuffer.length;
                }
                return realBufferWithPeriods;

        }
        // Reached only for a flag with no case, because every case returns its own buffer.
        return null;
    }

    //发送线程的运行状态
    private static class ThreadStateOfXComm {
        /**
         * The flag is static and therefore shared by every CommandManageXCommHelper instance, so
         * stopping one helper also ends playback started by another.
         */
        public static boolean bRunning = false;
    }
}
