/*
 * Posts a table's guest count to the server on a new worker thread and shows a dialog for the
 * reply. The constructor reads the server address from preferences, builds the request URL and, if
 * a network is up, starts the thread running postTask. That thread calls postSingleOrderData,
 * which sends three headers through postingData, updates LTI on num_updated, then prepares a
 * Looper so showReply can build its dialog. The thread loops until quitOnDismiss ends the loop
 * when the dialog closes.
 */
package oc.pos.pad.connecters;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import oc.pos.pad.OCpreferences;
import oc.pos.pad.R;
import oc.pos.pad.Security;
import oc.pos.pad.services.loadTable_info;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumGuestsConnecter extends Service {

	private Context context;

	InputStream is;
	/**
	 * Delay between repeats of testConnectionTask: 1 × 60 × 1000 = 60000 ms.
	 */
	public static final int testInterval = 1 * 60 * 1000; // 1 minute
	HttpClient httpclient = new DefaultHttpClient();
	private String MAC_ADDRESS;
	/**
	 * Built once in the constructor and reused; postingData replaces its body before sending.
	 */
	private HttpPost urlstr;
	/**
	 * Static, so every instance shares the server address most recently read by any constructor.
	 */
	private static String ipstr;


	/**
	 * Created during construction, so tasks posted to it run on the constructing thread's Looper.
	 */
	private Handler testConnection = new Handler(); // handler for the repeating connection test
	private int NUM_GUESTS = 0;
	private int TABLE_NUM = 0;

	/**
	 * Told about the new guest count only when the server replies num_updated.
	 */
	private loadTable_info LTI;

	// Ends the worker thread's message loop once its reply dialog is closed.
	private DialogInterface.OnDismissListener quitOnDismiss = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			Looper l = Looper.myLooper();
			// Never quits the main Looper, so a dialog dismissed on the UI thread leaves that
			// thread's loop running.
			if (l != null && l != Looper.getMainLooper())
				l.quit();
		}
	};

	Runnable testConnectionTask = new Runnable() {
		public void run() {
			// Only reschedules itself every testInterval, so once started it repeats until
			// stopTimeoutTask removes it.
			testConnection.postDelayed(this, testInterval);
		}
	};

	// Builds a Runnable for to start the connection to the server
	Runnable postTask = new Runnable() {
		public void run() {
			postSingleOrderData();
		}
	};

	/**
	 * When offline, showReply gets "not connected", which matches none of its known replies and so
	 * shows the Connection Error dialog on the calling thread.
	 */
	public NumGuestsConnecter(loadTable_info lti, Context cTemp, String mac,
			int numGuests, int table) {
		LTI = lti;
		context = cTemp;
		NUM_GUESTS = numGuests;
		TABLE_NUM = table;
		MAC_ADDRESS = mac;
		OCpreferences ocprefs = new OCpreferences(context);
		ipstr = ocprefs.getIp();

		// The key from Security.getKey is appended after the server address and the orderadder
		// string resource to form the URL.
		String unixTime = Security.getKey();
		urlstr = new HttpPost(ipstr + cTemp.getString(R.string.orderadder)
				+ unixTime);

		if (isConnected())
			postDataThread(postTask);
		else
			showReply("not connected");
	}

	// posts the number of guests for a table to the server
	private void postSingleOrderData() {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Headers go as indexed pairs type[n]/headers[n] for n = 0..2; 4 guests at table 7 gives
		// numguests:4 and tablenum:7.
		nameValuePairs.add(new BasicNameValuePair("type[0]", "header"));
		nameValuePairs.add(new BasicNameValuePair("headers[0]", "numguests:"
				+ Integer.toString(NUM_GUESTS)));

		nameValuePairs.add(new BasicNameValuePair("type[1]", "header"));
		nameValuePairs.add(new BasicNameValuePair("headers[1]", "tablenum:"
				+ Integer.toString(TABLE_NUM)));
		nameValuePairs.add(new BasicNameValuePair("type[2]", "header"));
		nameValuePairs.add(new BasicNameValuePair("headers[2]", "mac-"
				+ MAC_ADDRESS));

		Log.d("mac ", " Address = " + MAC_ADDRESS);
		String k = postingData(nameValuePairs);
		Log.d("Orderadder", "Server says: " + k);
		// The local table record changes only on a confirmed update; any other reply, including
		// JSONError, leaves it as it was.
		if ("num_updated".equals(k))
			LTI.updateGuests(NUM_GUESTS, TABLE_NUM);

		// This runs on a plain worker thread, which has no Looper until prepare() is called here;
		// the dialog in showReply is built under that Looper, and loop() then runs until that
		// dialog is dismissed.
		Looper.prepare();
		showReply(k);
		// num_updated shows no dialog, so nothing would end the loop; it is skipped in that case.
		if (!"num_updated".equals(k))
			Looper.loop();
		// Quits the Looper prepared above, whether loop has already returned or was skipped.
		Looper.myLooper().quit();
	}

	private String postingData(List<NameValuePair> nameValuePairs) {
		// Starts as "0" so a failed request still reaches the JSON step, where it fails to parse
		// and the result becomes JSONError.
		String tempStr = "0";
		// try to update the server with the tracked changes
		try {
			urlstr.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response;
			try {
				response = httpclient.execute(urlstr);
				tempStr = EntityUtils.toString(response.getEntity());
				Log.e("responce", "is - " + tempStr);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		JSONObject jObject = null;
		try {
			// The reply must be a JSON array whose first object has a reply field;
			// [{"reply":"new"}] yields new.
			jObject = new JSONArray(tempStr).getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		String response = "JSONError";

		try {
			// If parsing failed, jObject is null, the resulting NullPointerException is caught
			// below, and JSONError is returned.
			response = jObject.getString("reply");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			Log.e("MSSQLPOST", "Most likely a nullpointer: " + t);
		}
		return response;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// True only when an active network exists and is both available and connected.
		return (ni != null && ni.isAvailable() && ni.isConnected());
	}

	/**
	 * Starts the repeating task to test for connection
	 */
	void startTimeoutTask() {
		// Running it once posts the task; from then on it reposts itself on testConnection.
		testConnectionTask.run();
	}

	/**
	 * stops the repeating task to test for connection
	 */
	void stopTimeoutTask() {
		testConnection.removeCallbacks(testConnectionTask);
	}

	/**
	 * displays to the user the reply from the server
	 * 
	 */
	public void showReply(String temp) {

		// A successful update needs no dialog. Every dialog below gets quitOnDismiss, so closing
		// it ends the worker thread's loop.
		if ("num_updated".equals(temp)) {

		} else if ("not allowed".equals(temp)) {
			new AlertDialog.Builder(context).setMessage(
					"Please Activate This Device On the Point of Sale. Your Mac Address is: "
							+ MAC_ADDRESS).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show().setOnDismissListener(quitOnDismiss);
		} else if ("new".equals(temp)) {
			new AlertDialog.Builder(context)
					.setTitle("New Device Detected")
					.setMessage(
							"Please Activate This Device On the Point of Sale. Your Mac Address is: "
									+ MAC_ADDRESS)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show().setOnDismissListener(quitOnDismiss);
		} else if ("invalid mac".equals(temp)) {
			new AlertDialog.Builder(context)
					.setTitle("Invalid Mac Address")
					.setMessage("This Device Is Not Supported")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show().setOnDismissListener(quitOnDismiss);
		} else if ("Queued".equals(temp)) {
			new AlertDialog.Builder(context)
					.setTitle("Not Connected to the Network")
					.setMessage("Number of guests not updated.")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show().setOnDismissListener(quitOnDismiss);
		} else {
			// Any other reply, such as JSONError or not connected, lands here.
			new AlertDialog.Builder(context)
					.setTitle("Connection Error")
					.setMessage("Cannot connect. Changes discarded.")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show().setOnDismissListener(quitOnDismiss);
		}
	}

	/**
	 * @return thread to handle the postData runnable
	 */
	public static Thread postDataThread(Runnable runnable) {
		// The returned thread is already started; the constructor does not keep it.
		Thread t = new Thread() {
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so clients cannot bind to this service.
		return null;
	}

}
