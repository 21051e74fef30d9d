/*
 * Runs two card-reader paths inside an Android Service and reports their results as local
 * broadcasts. BluetoothCreditService builds the MagTekSCRA reader, a one-second status timer and
 * the connection; the reader's messages arrive in mSCRADataHandler, which broadcasts card data
 * when a transfer finishes. The uniMag path is set up by InitializeReader, driven by start, stop
 * and close calls, and answered through the listener callbacks here. Both paths put extras on one
 * shared Intent, which localBroadcast sends, so context must be set first.
 */
package oc.pos.pad.services;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.magtek.mobile.android.scra.MagTekSCRA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import oc.pos.pad.R;

public class CreditService extends Service implements
    uniMagReaderMsg, uniMagReaderToolsMsg
{
	/**
	 * Collects extras until localBroadcast sends it. It is then replaced by a fresh Intent, so
	 * extras from one event never ride along with the next.
	 */
	private Intent intent = new Intent("card response");
	private static final int STATUS_IDLE = 1;
    public static final int REQUEST_CONNECT_DEVICE = 1;
    
    public static final String MERCURY = "TMP";
    public static final int NO_READER = 0;
    public static final int MAGTECH_BULLET = 1;
    public static final int IDTECH_SHUTTLE = 2;
    
    private Context context;
    
    /**
     * Leaves context null; call setContext before reader setup or any broadcast, since both use
     * it.
     */
    public CreditService(){
    	
    }
    
    public CreditService(Context context){
    	this.context = context;
    }
    
    public void setContext(Context context){
    	this.context = context;
    }
    
    private String address;
	//Magtek vars
	private MagTekSCRA mMTSCRA;
	Handler GUIUpdateTimerHandler;

    /**
     * Returning true marks a message as handled, so the Handler does not pass it on to its own
     * handleMessage. Any exception is swallowed and reported as unhandled.
     */
    private Handler mSCRADataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
			try
			{				
                switch (msg.what)
                {
                    //connection status update
                    case 1:
                        // arg1 carries the connection state; only the connected case resets
                        // mIntCurrentStatus to idle.
                        switch (msg.arg1)
                        {
                            //not connected
                            case 0:
                                setStatus(R.string.title_not_connected, Color.RED);
                                break;

                            //connected
                            case 1:
                                mIntCurrentStatus = STATUS_IDLE;
                                setStatus(R.string.title_connected, Color.GREEN);
                                break;

                            //connecting
                            case 2:
                                setStatus(R.string.title_connecting, Color.YELLOW);
                                break;
                        }
                        break;

                    //data transfer started
                    case 2:
                    	if (msg.obj != null)
                    	{
                    		debugMsg("Transfer started");
                    		return true;
                    	}
                        break;

                    //data transfer complete
                    case 3:
                    	// A completed transfer with data is where the card fields are read and
                    	// broadcast. The device is closed right after, so prepBluetoothSwipe has
                    	// to reopen it before the next swipe.
                    	if (msg.obj != null)
                    	{
                    		debugMsg("Transfer ended");
                    		sendResponseData();
                    		closeDevice();
                    		msg.obj = null;
                    		return true;
                    	}
                        break;

                    //data error
                    case 4:
                    	// Data errors are consumed without any broadcast.
                    	return true;

                    default:
                    	if (msg.obj != null)
                    	{
                    		return true;
                    	}
                        break;
                }
			}
			catch (Exception ex)
			{
				return false;
			}
			
            return false;
        }
    });

    final Handler mUIProcessCardHandler = new Handler();
	
    //Starts the timer and instantiates the class
    public void BluetoothCreditService(String address){
    	// Must run before prepBluetoothSwipe or connectBluetoothDevice, which both dereference
    	// mMTSCRA. The address is stored first because connectBluetoothDevice reads it at the end.
    	this.address = address;
        mMTSCRA = new MagTekSCRA(mSCRADataHandler);
        setStatus(R.string.status_default, Color.RED);
        InitializeData();
        
        // The task runs on the Timer's own thread every 1000 ms, starting at once. The counter
        // goes 0 to 1 to 2; the third tick refreshes the status and resets it to 0, and the
        // increment after that leaves 1. While connected, later refreshes therefore come every
        // second tick.
        Timer tTimer = new Timer();
        TimerTask tTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                if (mMTSCRA.isDeviceConnected())
                {
                    if (mLongTimerInterval >= 2)
                    {
                        if (mMTSCRA.isDeviceConnected())
                        {
                            if (mIntCurrentStatus == STATUS_IDLE)
                                setStatus(R.string.status_default, Color.GREEN);
                        }
                        else
                            setStatus(R.string.status_default, Color.RED);
                        
                        mLongTimerInterval = 0;    
                    }
                }
                else
                {
                    if (mIntCurrentStatus == STATUS_IDLE)
                        setStatus(R.string.status_default, Color.RED);
                }
                               
                mLongTimerInterval += 1;
            }
        };
        tTimer.scheduleAtFixedRate(tTimerTask, 0, 1000);
        connectBluetoothDevice();
    }

    public void prepBluetoothSwipe(Context context){
        // Reopens the device closed after the previous transfer; mMTSCRA must already exist.
        openDevice();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // mMTSCRA stays null unless BluetoothCreditService ran, so this guard covers the case
        // where only the uniMag path was used.
        if (mMTSCRA != null)
            closeDevice();
    }
    
    private void openDevice() { mMTSCRA.openDevice(); }
    private void closeDevice() { mMTSCRA.closeDevice(); }

    private void setStatus(int lpiStatus, int lpiColor)
    {

    }
    //Sends localbroadcast of data
    private void sendResponseData(){
    	// Reads the values MagTekSCRA holds for the transfer that just completed; only the
    	// transfer-complete case calls this.
    	intent.putExtra("ksn", mMTSCRA.getKSN());
    	intent.putExtra("track2", mMTSCRA.getTrack2());
    	intent.putExtra("ccname", mMTSCRA.getCardName());
	    localBroadcast();
    }
    public void connectBluetoothDevice(){
    	// Only an empty address skips connecting; a null address passes this check and goes to
    	// setDeviceID.
    	if(!"".equals(address)){
	        mMTSCRA.setDeviceType(2);
		    mMTSCRA.setDeviceID(address);
		    openDevice();
    	}
    }
    
	private long mLongTimerInterval;
	private int mIntCurrentStatus;
	
	private void InitializeData()
	{
		// Clears the reader's buffers and resets the tick counter and status before the timer
		// starts.
		mMTSCRA.clearBuffers();
		mLongTimerInterval = 0;
		mIntCurrentStatus = STATUS_IDLE;
	}

    private void debugMsg(String lpstrMessage) { Log.i("MagTekSCRA.Demo:", lpstrMessage); }
    public boolean isBluetoothDeviceConnected(){
    	// Reports false until BluetoothCreditService has created the reader object.
    	if(mMTSCRA == null)
    		return false;
    	else
    		return mMTSCRA.isDeviceConnected();
    }

    /*
    IDTECH methods below
     */
	private boolean inconspicuousPowerUp = false;
	private boolean needTimeInfo = false;
	

	private boolean isFileExist(String fileNameWithPath) 
	{
		// A null path, which getXMLFileFromRaw returns when copying fails, counts as missing.
		if (fileNameWithPath == null) return false;
				
        File xmlFile = new File(fileNameWithPath);
        return xmlFile.exists();
    }
	
	//Copies the raw configuration XML to the app's files directory and returns its path
	private String getXMLFileFromRaw() {
		String XMLFileName = "idt_unimagcfg_default.xml";
		String XMLFileNameWithPath = null;
		
		try {
			InputStream in = context.getResources().openRawResource(R.raw.idt_unimagcfg_default);
			// available() sizes the buffer and one read fills it; the SDK later loads this copy
			// from a file path.
			int length = in.available();
			byte[] buffer = new byte[length];
			
			in.read(buffer);
			in.close();
			
			// Deleting first makes each call write a fresh copy; mode 0 is Context.MODE_PRIVATE.
			this.context.deleteFile(XMLFileName);
			
			FileOutputStream fout = this.context.openFileOutput(XMLFileName, 0);
			fout.write(buffer);
			fout.close();
			
	        File fileDir = context.getFilesDir();   

			// Rebuilds the files directory path from its parent and name, then appends the file
			// name, giving the path that openFileOutput wrote to.
			XMLFileNameWithPath = fileDir.getParent() + File.separator + fileDir.getName();
			XMLFileNameWithPath += File.separator + XMLFileName;
						
		} catch (Exception e1) {
			e1.printStackTrace();
			// On any failure the method returns null, which InitializeReader passes on to
			// setXMLFileNameWithPath.
			XMLFileNameWithPath = null;
		}
		
		return XMLFileNameWithPath;
	}
	private int percent = 0;
	private uniMagReader myUniMagReader = null;
	private uniMagSDKTools testUpdateFirmware = null;
	//Configure the SDK, connect to shuttle
    public void InitializeReader(){

        // The reader is created once and reused on later calls until closeShuttleSwipe sets it
        // back to null.
        if(myUniMagReader == null)
            myUniMagReader = new uniMagReader(this, this.context);

        myUniMagReader.setVerboseLoggingEnable(true);

         myUniMagReader.registerListen();
         
         	String XMLFileNameWithPath = getXMLFileFromRaw();

			if (!isFileExist(XMLFileNameWithPath))	XMLFileNameWithPath = null;

            myUniMagReader.setXMLFileNameWithPath(XMLFileNameWithPath);
            myUniMagReader.loadingConfigurationXMLFile(true);

        // The tools object gets the reader, and the reader gets the tools' proxy, so each holds a
        // reference to the other.
        testUpdateFirmware = new uniMagSDKTools(this, this);
        testUpdateFirmware.setUniMagReader(myUniMagReader);
        myUniMagReader.setSDKToolProxy(testUpdateFirmware.getSDKToolProxy());
    }
    //Establishes swipe connection
    public void startShuttleSwipe(){
        // Does nothing until InitializeReader has created the reader.
        if(myUniMagReader != null){
            myUniMagReader.startSwipeCard();
            Log.d("CreditService 5", " startShuttleSwipe");
        }
    }
    //Sends stop info to swiper
    public void stopShuttleSwipe(){
        Log.d("CreditService 6", "stopShuttleSwipe");
        if(myUniMagReader != null){
            myUniMagReader.stopSwipeCard();
        }
    }

    //Instantiate swiper object
    public void openShuttleSwipe(){
        // Acts only when a reader already exists; after closeShuttleSwipe it does nothing, and
        // InitializeReader must be called directly instead.
        if(myUniMagReader != null){

            InitializeReader();

            myUniMagReader.startSwipeCard();
            Log.d("CreditService 5", "openShuttleSwipe");
        }
    }
    //Release swiper device
    public void closeShuttleSwipe(){
        Log.d("CreditService 7", "closeShuttleSwipe");
        if(myUniMagReader != null){
            myUniMagReader.stopSwipeCard();
            myUniMagReader.unregisterListen();
            myUniMagReader.release();
            // Nulling the field makes the next InitializeReader build a new reader, and start and
            // stop calls do nothing in the meantime.
            myUniMagReader = null;
        }
    }
    //Packet parsing String Key
    private String getKeyFromBytes(byte[] msrData) throws ArrayIndexOutOfBoundsException{
        String KSN="";

        // Walks backwards over ten bytes, from index length-4 down to length-13, prepending each
        // one, so the result keeps the bytes in their original order as 20 hex characters. For a
        // 200-byte packet that is indices 187 through 196. A packet shorter than 13 bytes drives
        // the index negative and throws.
        for(int i = msrData.length-4; i>msrData.length-14; i--)
        {
            String fixTest = Integer.toHexString(msrData[i] & 0xFF);
            // Pads single-digit values, so 0x0a becomes "0a" and every byte takes exactly two
            // characters.
            if(fixTest.length() == 1)
                fixTest = "0"+fixTest;
            KSN = fixTest+KSN;
        }
        return KSN;
    }
    //Packet parsing track 2 data
    private String getTrack2FromBytes(byte[] msrData) throws ArrayIndexOutOfBoundsException{
        String KSN="";

        // Copies the fixed range 143 to 182, forty bytes, as 80 hex characters. A packet shorter
        // than 183 bytes throws, and onReceiveMsgCardData turns that into an error broadcast.
        for(int i = 143; i<183; i++)
        {
            String fixTest = Integer.toHexString(msrData[i] & 0xFF);
            if(fixTest.length() == 1)
                fixTest = "0"+fixTest;
            KSN = KSN + fixTest;
        }
        return KSN;
    }

	@Override
	public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
		
		String strMsrData = null;
        // Either flag value decodes the bytes the same way with the platform default charset, so
        // strMsrData is always set by this point.
        if ((flagOfCardData & 0x04) == 0) {
            strMsrData = new String(cardData);
        }
        if (((flagOfCardData & 0x04) == 4)) {
        	strMsrData = new String(cardData);
        }
		// The name is the text between the first and second '^': for "A^NAME^B" it is "NAME", and
		// data without a '^' gives a single space.
		String[] nameData = strMsrData.split("\\^");
        String name;
        if(nameData.length < 2){
            name = " ";
        }else{
            name = nameData[1];
        }

        // Both parsers can throw on a short packet; in that case only the error extra is
        // broadcast.
        try{
            String Track2 = getTrack2FromBytes(cardData);
            String KSN = getKeyFromBytes(cardData);

            intent.putExtra("ksn", KSN);
            intent.putExtra("track2", Track2);
            intent.putExtra("ccname", name);
            localBroadcast();
        }catch(ArrayIndexOutOfBoundsException e){
            intent.putExtra("error", "Card Read Error");
            localBroadcast();
        }
	}
	
	@Override
	public void onReceiveMsgConnected() {
        Log.d("CreditService 14", "onReceiveMsgConnected");
		// With both flags at their initial false value, a connection changes nothing beyond the
		// log line.
		if (!inconspicuousPowerUp) {
			if (needTimeInfo) {
				if (percent != 0) {
					percent = 0;
				}
				needTimeInfo = false;
			}
		}
		else {
			inconspicuousPowerUp = false;
		}
	}

	@Override
	public void onReceiveMsgDisconnected() {
        Log.d("CreditService 54", "onReceiveMsgToSwipeCard");
	}

	@Override
	public void onReceiveMsgTimeout(String arg0) {
		if (needTimeInfo) {
            Log.d("CreditService 53", "onReceiveMsgTimeout");
			needTimeInfo = false;
		}
		else {
            Log.d("CreditService 52", "onReceiveMsgTimeout");
		}
	}

	@Override
	public void onReceiveMsgToConnect() {
        Log.d("CreditService 51", "onReceiveMsgToConnect");
	}

	@Override
	public void onReceiveMsgToSwipeCard() {
        Log.d("CreditService 50", "onReceiveMsgToSwipeCard");
		// Sent on its own, without card data, because localBroadcast resets the Intent after every
		// send.
		intent.putExtra("popup", true);
		localBroadcast();
	}

	@Override
	public void onReceiveMsgChallengeResult(int arg0, byte[] arg1) {
        Log.d("CreditService 1", "onReceiveMsgChallengeResult");
	}

	@Override
	public void onReceiveMsgUpdateFirmwareProgress(int arg0) {
        Log.d("CreditService 2", "onReceiveMsgUpdateFirmwareProgress");
	}

	@Override
	public void onReceiveMsgUpdateFirmwareResult(int arg0) {
        Log.d("CreditService 3", "onReceiveMsgUpdateFirmwareResult");

	}

	@Override
	public boolean getUserGrant(int grantType, String grantInfo) {
        Log.d("CreditService 4", "getUserGrant");
		boolean getUserGranted = false;
		
		// Grant types 0, 1, 2 and 4 are approved; any other value, such as 3, is refused.
		switch (grantType)
		{
		case 0:
			getUserGranted = true;
			break;
		case 1:
			getUserGranted = true;
			break;
		case 2:
			getUserGranted = true;
			break;
		case 4:
			getUserGranted = true;
			break;
		default:
			getUserGranted = false;
			break;
		}
		
		return getUserGranted;
	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int arg0) {
        Log.d("CreditService 5", "onReceiveMsgAutoConfigProgress");
	}

	@Override
	public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {
        Log.d("CreditService 7", "onReceiveMsgCommandResult");
	}

	@Override
	public void onReceiveMsgFailureInfo(int errorCode, String errorMessage) {
		Log.d("CreditService 10", "onReceiveMsgFailureInfo: " + errorMessage);
		// SDK failures go out through the same broadcast as card data, under the error key.
		intent.putExtra("error", "onReceiveMsgFailureInfo: " + errorMessage);
		localBroadcast();
	}

	@Override
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters arg0) {
        Log.d("CreditService 12", "onReceiveMsgAutoConfigCompleted: " + arg0.toString());

	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int arg0, double arg1,
			String arg2) {
        Log.d("CreditService 13", "onReceiveMsgAutoConfigProgress: " + arg2);
		
	}

	@Override
	public void onReceiveMsgSDCardDFailed(String arg0) {
        Log.d("CreditService 11", "onReceiveMsgSDCardDFailed");
		
	}
	private void localBroadcast(){
	    // Needs context to be set. The replacement Intent keeps the same action name, so receivers
	    // registered for it go on matching.
	    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		intent = new Intent("card response");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding.
		return null;
	}
}
