/*
 * Handles the reader's reply to the last firmware-download or authentication command, choosing the
 * branch by StateMachine.commandID. It drives the next step through uniMagSDKToolsHelper and
 * reports through the uniMagReaderToolsMsg callbacks. A block reply (8) requests the next block
 * until all are done, then sends end-download (9), which reports 100 and result 301 on success.
 * Start-download (11) triggers sendBlocks, and authentication (10) reports 201 or 205.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.uniMag.Common;

public class DataManage  {

    private uniMagSDKToolsHelper mReaderHelper = null;

    private uniMagReaderToolsMsg mCallback = null;



    public DataManage(uniMagSDKToolsHelper _uniMagReaderHelper, uniMagReaderToolsMsg _callback) {
        if (this.mReaderHelper == null) {
            this.mReaderHelper = _uniMagReaderHelper;
        }
        if (this.mCallback == null) {
            this.mCallback = _callback;
        }
    }

    /**
     * Returns false only when an authentication reply matches neither accepted pattern; every
     * other ID, including unknown ones, returns true. Cases 8, 9 and 11 read cmdData[0] before any
     * length check, so they expect at least one byte.
     */
    public boolean ProcessCommandResult(byte[] cmdData) {

        mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:ID=" + StateMachine.commandID,
                "*** Ret = " + Common.getHexStringFromBytes(cmdData));

        mReaderHelper.WriteLogIntoFile("TOOL_CommandID=" + StateMachine.commandID + ",Result=" + Common.getHexStringFromBytes(cmdData)+"");

        //DownloadBinBlock 下载Block---->EndDownload 之间的过程。
        switch (StateMachine.commandID) {  //检查返回数据的ID

            case 8: //下载 Block
                // A reply counts only when byte 0 is 0x06 and byte 1 echoes the current block
                // number; any other reply leaves the state unchanged and sends nothing.
                if (0x06 == cmdData[0] && cmdData[1] == mReaderHelper.getCurrentBlockNum())
                {

                    mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:","******* download BLK #" + cmdData[1] + " Okay!");

                    if (!mReaderHelper.isFinishedBlockDownload()) { //没有完成 Block
                        // 下载下一个 Block
                        mReaderHelper.sendCommandDownloadNextBINBlock(cmdData[1]+1);
                    } else { //完成所有的 block----->发送END

                        // 进度条 到 90%
                        mCallback.onReceiveMsgUpdateFirmwareProgress(90);

                        //跳转到EndDownload
                        mReaderHelper.sendCommandEndDownloadBINBlock();

                    }

                }

                break;

            case 9: //EndDownload
                mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "end download:"+cmdData[0] +","+(cmdData.length > 1 ? String.valueOf(cmdData[1]) : ""));

                // -18 is the signed byte 0xEE; success requires exactly these two bytes.
                if (cmdData.length == 2 &&  0x06 == cmdData[0] && -18 == cmdData[1]) {

                    mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* download Okay!");

                    mReaderHelper.ReceiveCommandReturn();

                    //进度条 100%
                    mCallback.onReceiveMsgUpdateFirmwareProgress(100);

                    mReaderHelper.setFirmwareUpdateRunning(false);

                    //下载完的结果
                    mCallback.onReceiveMsgUpdateFirmwareResult(301);
                    mReaderHelper.setChallengeResult(0);
                }

                break;

            case 10: {  //Send_Auth

                //长度判断 >= 2
                if (cmdData.length >= 2) {

                    //数据长度正确并且和标准状态吻合
                    if (0x06 == cmdData[0] && 0x02 == cmdData[1] &&  0x03 == cmdData[cmdData.length-2])
                    {

                        // The whole reply is passed on to the challenge callback with code 201.
                        mReaderHelper.setChallengeResult(201);
                        mReaderHelper.ReceiveCommandReturn();

                        mReaderHelper.setFirmwareUpdateRunning(false);
                        mCallback.onReceiveMsgChallengeResult(201, cmdData);

                    }
                    else if (0x06 == cmdData[0] && 0x56 == cmdData[1]) {

                        // A 0x06 0x56 reply stops all activity and reports 205.
                        mReaderHelper.stopEverything();
                        mReaderHelper.setChallengeResult(205);

                        mCallback.onReceiveMsgChallengeResult(205, cmdData);


                    } else { return false; }

                } else { return false; }
            }

            break;

            case 11: //StartDownload

                //当请求下载返回来的数据正确
                if (0x06 == cmdData[0])
                {

                    // Stops everything and waits 500 ms on the calling thread before sending the
                    // blocks, so this call blocks for at least that long.
                    mReaderHelper.stopEverything();

                    try {

                        Thread.sleep(500);

                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    //读卡器回复响应，就下载
                    mReaderHelper.sendBlocks();

                }

                break;

            default:

                //do nothing

                break;

        }
        return true;

    }

}
