/*
 * Sends one table hold update to the server as three header fields: the status, the table number
 * and the device MAC address. The constructor builds the POST URL from the saved server address, a
 * string resource and Security.getKey(), then either reports "not connected" or runs postTask on a
 * new thread. postSingleOrderData posts, records the hold in LTI on "host_updated", and hands the
 * reply to the main looper for showReply. showReply shows a dialog for every reply except
 * "host_updated".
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

public class tableHoldConnecter extends Service {

	InputStream is;
	HttpClient httpclient = new DefaultHttpClient();
	/**
	 * Delay in milliseconds between runs of testConnectionTask.
	 */
	public static final int testInterval = 60000;
	private Context context;
	private String STATUS = "Open";
	private int TABLE_NUM = 0;
	private String MAC_ADDRESS;
	/**
	 * Static, so the address read by the latest constructor is shared by all instances.
	 */
	private static String ipstr;
	private HttpPost urlstr;

	private Handler testConnection = new Handler();
	private loadTable_info LTI;

	public tableHoldConnecter(loadTable_info lti, Context cTemp, String mac, String status,
			int table) {
		LTI = lti;
		context = cTemp;
		STATUS = status;
		TABLE_NUM = table;
		MAC_ADDRESS = mac;
		

		OCpreferences ocprefs = new OCpreferences(context);
		ipstr = ocprefs.getIp();
		String unixTime = Security.getKey();
		// The key is appended to the URL once, so each instance posts to a URL fixed at
		// construction.
		urlstr = new HttpPost(ipstr + cTemp.getString(R.string.orderadder) + unixTime);
		if (!isConnected()) {
			showReply("not connected");
		} else {
			postDataThread(postTask);
		}
	}
	 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each run only reschedules itself after testInterval, so once started it repeats every 60
	 * seconds until stopTimeoutTask removes it.
	 */
	Runnable testConnectionTask = new Runnable() {
		public void run() {
			testConnection.postDelayed(testConnectionTask, testInterval);
		}
	};

	Runnable postTask = new Runnable() {
		public void run() {
			postSingleOrderData();
		}
	};

	/**
	 * Runs on the thread from postDataThread, so the network work stays off the UI thread. The
	 * hold is written to LTI here, before the dialog is shown.
	 */
	private void postSingleOrderData() {
		String k;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("type[0]", "header"));
		nameValuePairs.add(new BasicNameValuePair("headers[0]", "table_status:" + STATUS));
		nameValuePairs.add(new BasicNameValuePair("type[1]", "header"));
		nameValuePairs.add(new BasicNameValuePair("headers[1]", "tablenum:"
				+ Integer.toString(TABLE_NUM)));
		nameValuePairs.add(new BasicNameValuePair("type[2]", "header"));
		nameValuePairs.add(new BasicNameValuePair("headers[2]", "mac-" + MAC_ADDRESS));

		k = postingData(nameValuePairs);
		Log.d("Orderadder", "Server says: " + k);
		if ("host_updated".equals(k)) {
			LTI.updateHold(STATUS, TABLE_NUM);
		}
		final String reply = k;
		// Dialogs need the UI thread, so the reply is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				showReply(reply);
			}
		});
	}

	/**
	 * Expects a JSON array whose first object has a "reply" string. If the request fails, the body
	 * stays "0", which does not parse. Any parse or lookup failure, including the null jObject
	 * left by a failed parse, returns "JSONError".
	 */
	private String postingData(List<NameValuePair> nameValuePairs) {
		String tempStr = "0";
		JSONObject jObject = null;
		try {
			urlstr.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(urlstr);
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

		try {
			jObject = new JSONArray(tempStr).getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Set before the lookup so that it is the result whenever getString fails.
		tempStr = "JSONError";
		try {
			tempStr = jObject.getString("reply");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			Log.e("MSSQLPOST", "Most likely a nullpointer: " + e);
		}
		return tempStr;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// True only when there is an active network that is both available and connected.
		if (ni != null && ni.isAvailable() && ni.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	void startTimeoutTask() {
		// Runs the task once directly, which schedules the first delayed repeat.
		testConnectionTask.run();
	}

	void stopTimeoutTask() {
		testConnection.removeCallbacks(testConnectionTask);
	}

	/**
	 * Replies are matched exactly, so "not connected" from the constructor and "JSONError" both
	 * fall to the Connection Error dialog.
	 */
	public void showReply(String temp) {
		if ("host_updated".equals(temp)) {
			// Hold saved; nothing to report
		} else if ("not allowed".equals(temp)){
			new AlertDialog.Builder(context)
					.setMessage(
							"Please Activate This Device On the Point of Sale. Your Mac Address is: "
									+ MAC_ADDRESS)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else if ("new".equals(temp)) {
			new AlertDialog.Builder(context)
					.setTitle("New Device Detected")
					.setMessage(
							"Please Activate This Device On the Point of Sale. Your Mac Address is: "
									+ MAC_ADDRESS)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else if ("invalid mac".equals(temp)) {
			new AlertDialog.Builder(context).setTitle("Invalid Mac Address")
					.setMessage("This Device Is Not Supported")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else if ("Queued".equals(temp)) {
			new AlertDialog.Builder(context).setTitle("Not Connected to the Network")
					.setMessage("Number of guests not updated.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			new AlertDialog.Builder(context).setTitle("Connection Error")
					.setMessage("Cannot connect. Changes discarded.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}
	
	/**
	 * Starts the runnable on a new thread and returns that thread without waiting for it.
	 */
	public static Thread postDataThread(final Runnable runnable) {
		Thread t = new Thread() {
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}
}
