package oc.pos.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import oc.pos.pad.addons.SelectBluetoothDevice;

import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link OrderCounterActivitys} Activity contains functions needed by all Activities
 * used in OrderCounter.  Activities of this application extend this class.
 */
public class OrderCounterActivitys extends Activity {

	protected static boolean DEMO_MODE = false;
	
	protected boolean OCDBON = false;

	public class ToggleClickListener implements View.OnClickListener {
		boolean onOff = true;
		@Override
		public void onClick(View v) {
			
		}
		
		public void on() {
			onOff=true;
		}
		
		public void off() {
			onOff=false;
		}
	}
	
	protected static OCpreferences OC_PREFS;
	protected int COLOR_SCHEME;
	protected int ORDER_ID = -1;
	protected static int CON_TIMEOUT;
	/*
	 * MAC address of the device, assigned in onCreate().
	*/
	protected static String MAC_ADDRESS;
	
	/*
	 * Typefaces used throughout application.
	 */
	protected Typeface WALKWAY;
	
	/*
	 * DB storage.
	 */
	protected SQLiteDatabase OC_DB;
	
	/**
	 * This method is called when the Activity is first created
	 * 
	 * @param icicle A Bundle object passed in by the Android Activity manager and allows us to pass
	 * parameters into this Activity.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		// requestWindowFeature must run before any content view is set, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		WALKWAY = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"Walkway UltraBold.ttf");
		
		WifiManager mgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = mgr.getConnectionInfo();
		// Stored in a static field, so every Activity shares the value from the most recent
		// onCreate; it is also attached to crash reports.
		MAC_ADDRESS = wInfo.getMacAddress();
		ErrorReporter.getInstance().putCustomData("MAC Address", MAC_ADDRESS);
		
		// Static, so a newer Activity replaces the preferences object for all others.
		OC_PREFS = new OCpreferences(this);
		COLOR_SCHEME = OC_PREFS.getColorScheme();
		// dbOn() is guarded by OCDBON, so the repeated calls in the lifecycle methods below open
		// the database at most once until dbOff().
		dbOn();
	}
		@Override
		public void onStart() {
			dbOn();
			super.onStart();
		}
		@Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
			// The database closes before state is saved; onRestoreInstanceState, onRestart or
			// onResume reopen it.
			dbOff();
			super.onSaveInstanceState(savedInstanceState);
		}
		
		/**
		 * This method is one of the ones used to deal with screen rotation.
		 */
		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			// Restore UI state from the savedInstanceState.
			// This bundle has also been passed to onCreate.
			dbOn();
			super.onRestoreInstanceState(savedInstanceState);
			OC_PREFS = new OCpreferences(this);
		}
        @Override
		public void onRestart() {
        	dbOn();
			super.onRestart();
		}
		@Override
		public void onResume() {
			dbOn();
			super.onResume();
		}
		@Override
		public void onPause() {
			// Pause normal activities
			dbOff();
			super.onPause();
		}
		@Override
		public void onStop() {
			dbOff();
			super.onStop();
		}
		
	/**
	 * Converts a percentage of the screen width into pixels.
	 * 
	 * @param percenter the percent of the screen width the view should occupy.
	 */
	protected int toPx(float percenter) {
		// Example: a width of 800 px at 25 gives 800 * 0.25 = 200 px; Math.round rounds to the
		// nearest pixel.
		int unit = getResources().getDisplayMetrics().widthPixels;
		percenter  = percenter / 100;
		return Math.round(unit*percenter);
	}
	
	/**
	 * Same as toPx but based on screen height; for example, 1280 px at 10 gives 128 px.
	 */
	protected int toPxVertical(float percenter) {
		int unit = getResources().getDisplayMetrics().heightPixels;
		percenter  = percenter / 100;
		return Math.round(unit*percenter);
	}
	
	/**
	 * Opens the local database if it is not already open.  Paired with dbOff() across
	 * the Activity lifecycle callbacks.
	 * @see #dbOff
	 * @see #onResume
	 */
	protected void dbOn() {
		// The flag prevents a second open that would replace OC_DB and lose the earlier handle
		// without closing it.
		if (!OCDBON) {
			OC_DB = this.openOrCreateDatabase("ocpos",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
			OCDBON = true;
		}
	}
	
	/**
	 * @see #dbOn()
	 * @see #onResume
	 */
	protected void dbOff() {
		// Safe to call repeatedly; only the first call after dbOn() closes the handle.
		if (OCDBON) {
			OC_DB.close();
			OCDBON = false;
		}
	}

	public String macAddress(){
		return MAC_ADDRESS;
	}

	/**
	 * Request code 1 is the Bluetooth device picker (SelectBluetoothDevice): the chosen address
	 * builds the MagTek reader of the shared CreditService and connects it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			((OrderCounterApplication) getApplicationContext()).buildBluetoothCreditService(data.getStringExtra(SelectBluetoothDevice.EXTRA_DEVICE_ADDRESS));
		}
	}
	
	/**
	 * Shows a dialog whose only button closes it without any other action.
	 */
	public void youCantDoThat(String whatWhereYouThinking, String whereYouWentWrong) {
	new AlertDialog.Builder(this)
	.setTitle(whatWhereYouThinking)
	.setMessage(whereYouWentWrong)
	.setNegativeButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(final DialogInterface dialog, final int which) {
	        // Just dismisses the dialog.
	    }
	})
	.show();
}
	
	public int connectionTimeout() {
		return CON_TIMEOUT;
	}
		
	public boolean isConnected() {
		//get reference to the wifi manager
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		//enable network
		wifi.setWifiEnabled(true);
		//get reference to connectivity manager
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		//get ref to generic network info object
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		//Check for null
			if (netInfo == null) {
				return false;
			}
		//return connectivity state
			return (!netInfo.isAvailable() || !netInfo.isConnected()) ? false : true;
	}
		
	public static String isConnected(Context context) {

		String tempString = "";
		String result = "";
		
		// The cast means context must be an OrderCounterActivitys; any other Context throws
		// ClassCastException here.
		if (!((OrderCounterActivitys) context).isConnected()) {
		  result = "What you say? shfifty five";
		} else {
		  InputStream is = null;
		  
		  //the server url
		  String url = OC_PREFS.getIp();
		  
		  try{
		   //set url
		
		   URL urls = new URL(url + context.getString(R.string.verifications) + Security.getKey() + "&qxd=test&mac=" + MAC_ADDRESS);
		   //open connection
		   HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
		   // CON_TIMEOUT is never assigned in this class, so it keeps Java's default of 0 unless
		   // set elsewhere; to HttpURLConnection, 0 means no connect timeout.
		   conn.setConnectTimeout(CON_TIMEOUT);
		   //set request method
		   conn.setRequestMethod("GET");
		   //get the output
		   is = conn.getInputStream();
		  }catch(Exception e){
		   Log.e("log_tag", "Error in http connection "+e.toString());
		  }
		//convert the output to a string
		  try{
		   // The body is decoded as ISO-8859-1 with a 32-character buffer; each line gets a "\n"
		   // appended before JSON parsing.
		   BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),32);
		   StringBuilder sb = new StringBuilder();
		   String line = null;
		   while ((line = reader.readLine()) != null){
		    sb.append(line + "\n");
			   }
		   is.close();
		   tempString = sb.toString();
		  }catch(Exception e){
		   Log.e("log_tag", "Error converting result "+e.toString());
		  }

		//convert the string to a json array
		JSONArray jArray = null;
		  try{
		   jArray = new JSONArray(tempString);
		  }catch (JSONException e4){
		   e4.printStackTrace();
		  }
		  

		 try {
			 // Each element overwrites result, so only the last object's "test" value is returned;
			 // an empty array leaves result as "".
			 for(int i=0;i<jArray.length();i++){
			   JSONObject json_data = jArray.getJSONObject(i);
			   result = json_data.getString("test");
			 }
		} catch(JSONException e) {
		   Log.e("log_tag", "Error parsing data "+e.toString());
		} catch(Throwable e){
		   Log.e("log_tag", "Other Error parsing data "+e.toString());
		}
		}

		 // returns the result, do what you want with it
		return result;
	}
	
	/**
	 * This function will give you a Color Scheme based on the current color scheme and the item specified
	 * 
	 * @param item an integer which represents the item you're wanting a color for, see ColorSchemes.java for details
	 * @return the color for the specified item
	 */
	protected int getColorScheme(int item){
		return ColorSchemes.getColorScheme(COLOR_SCHEME, item);
	}
	
	/**
	 * This function will give you a Color Scheme BitmapDrawable based on the current color scheme and the item specified
	 * 
	 * @param item an integer which represents the item you're wanting a color for, see ColorSchemes.java for details
	 * @return a BitmapDrawable with the color for the specified item
	 */
	protected BitmapDrawable getColorSchemeDrawable(int item, int width, int height) {
		// The colour-scheme value is used here as a drawable resource id, decoded and scaled with
		// filtering to width by height.
		return new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, item)),width,height,true));
	}

	/**
	 * Starts the runnable at once on a new background thread and returns that thread so callers
	 * can join or check it.
	 */
	public static Thread runThread(final Runnable runnable) {
		Thread t = new Thread() {
			@Override public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}

}
