/*
 * Asks the server about a gift card number on the caller's thread and returns its reply string.
 * The constructor reads the server address from preferences and builds the request URL, but posts
 * nothing. postSingleOrderData checks connectivity and sends the card number and device MAC
 * address as indexed header pairs. It returns what postingData extracts from the JSON reply.
 * Callers must invoke postSingleOrderData themselves and wait while the request blocks.
 */
package oc.pos.pad.connecters;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import oc.pos.pad.OCpreferences;
import oc.pos.pad.R;
import oc.pos.pad.Security;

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

public class giftcardConnecter extends Service {

	private Context context;

	
	public static final int testInterval = 1 * 60 * 1000; // 1 minute
	HttpClient httpclient = new DefaultHttpClient();
	private String MAC_ADDRESS;
	private HttpPost urlstr;
	/**
	 * Static, so all instances share the address read by the latest constructor.
	 */
	private static String ipstr;
	private String GIFTCARD_NUM ="";

	public giftcardConnecter(Context cTemp, String mac, String giftcard) {
		context = cTemp;
		MAC_ADDRESS = mac;
		GIFTCARD_NUM=giftcard;
		OCpreferences ocprefs = new OCpreferences(context);
		ipstr = ocprefs.getIp();

		String unixTime = Security.getKey();
		// Same URL form as the other connecters: server address, orderadder string resource, then
		// the key from Security.getKey.
		urlstr = new HttpPost(ipstr + cTemp.getString(R.string.orderadder)
				+ unixTime);

		
	}

	// sends the giftcard number to the server and returns its reply
	public String postSingleOrderData() {
		// Returned unchanged when there is no network, so callers get not connected without any
		// request being sent.
		String k = "not connected";
		if(isConnected()){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// Indices start at 1 here, giving type[1]/headers[1] for giftcard:<number> and
		// type[2]/headers[2] for mac-<address>.
		nameValuePairs.add(new BasicNameValuePair("type[1]", "header"));
		nameValuePairs.add(new BasicNameValuePair("headers[1]", "giftcard:"
				+ GIFTCARD_NUM));
		nameValuePairs.add(new BasicNameValuePair("type[2]", "header"));
		nameValuePairs.add(new BasicNameValuePair("headers[2]", "mac-"
				+ MAC_ADDRESS));

		
		k = postingData(nameValuePairs);
		Log.d("GiftcardCheck", "Server says: " + k);
		
		}
		return k;
	}

	private String postingData(List<NameValuePair> nameValuePairs) {
		// Starts as "0" so a failed request falls through to the JSON step, fails to parse and
		// ends as JSONError.
		String tempStr = "0";
		// try to update the server with the tracked changes
		try {
			urlstr.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response;
			try {
				response = httpclient.execute(urlstr);
				tempStr = EntityUtils.toString(response.getEntity());
				Log.e("responce","is - "+tempStr);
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
			// A body like [{"reply":"valid"}] yields valid; anything else leaves jObject null.
			jObject = new JSONArray(tempStr).getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		String response = "JSONError";

		try {
			// A null jObject throws here, is caught by the Throwable branch, and JSONError is
			// returned.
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

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
