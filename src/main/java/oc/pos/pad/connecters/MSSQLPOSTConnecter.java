/*
 * Sends form posts to the point-of-sale server and turns its JSON replies into status strings and
 * dialogs. Each constructor reads the server IP from preferences, switches Wi-Fi on and builds one
 * keyed HttpPost. postingData sends name/value pairs on that request, reads the reply status and
 * applies any returned id remappings to the loadPending_order. submitTask wraps postData in a
 * progress dialog and hands its result to showReply. testConnectionTask reposts itself on a
 * Handler between startTimeoutTask and stopTimeoutTask.
 */
package oc.pos.pad.connecters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import oc.pos.pad.OCpreferences;
import oc.pos.pad.OrderCounterActivitys;
import oc.pos.pad.R;
import oc.pos.pad.Security;
import oc.pos.pad.services.loadPending_order;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSSQLPOSTConnecter extends Service{
	
	protected static final String MSSQL_Pending_update = "qpu";
	protected static final String MSSQL_Pending_quick_update = "qpw";
	/**
	 * This field is static, so every instance shares the IP read by the most recent constructor.
	 */
	protected static String ipstr;
	protected String[] headers;
	protected Context context;
	/**
	 * Built once per instance with the key computed at construction, so the timestamp embedded in
	 * the URL stays fixed for the life of the object.
	 */
	protected HttpPost urlstr;
	protected HttpClient httpclient;
	protected List<NameValuePair> nameValuePairs;
	protected loadPending_order LPO;
	/**
	 * Connection and socket timeout in milliseconds. Every constructor replaces the 3000 default
	 * with twice the activity's connectionTimeout().
	 */
	protected int timeoutConnection = 3000; 
	public static final int testInterval = 1000 * 60; //m*s 
    protected Handler testConnection = new Handler();
    public ProgressDialog pd;
    protected int y;

    /**
     * Runs postData on whichever thread executes it, for example through postDataThread.
     */
    protected Runnable postTask = new Runnable() {
        @Override
        public void run() {
            postData();
        }
    };
    
    
	/**
	 * cTemp must be an OrderCounterActivitys, or the cast throws ClassCastException. The URL is
	 * the IP, then the orderadder string resource, then the key parameter.
	 */
	public MSSQLPOSTConnecter(loadPending_order lpo, String[] hdrs, Context cTemp){
        LPO = lpo;
		context = cTemp;
		headers = hdrs;
		timeoutConnection =((OrderCounterActivitys) cTemp).connectionTimeout() * 2;
		WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mainWifi.setWifiEnabled(true);
	    OCpreferences ocprefs = new OCpreferences(context);
		ipstr = ocprefs.getIp();
		String unixTime = Security.getKey();
	    urlstr = new HttpPost(ipstr + cTemp.getString(R.string.orderadder) + unixTime);
	}
	
	
	/**
	 * Same as the first constructor, except that diff_address supplies the path between the IP and
	 * the key instead of the resource.
	 */
	public MSSQLPOSTConnecter(loadPending_order lpo, String[] hdrs, Context cTemp, String diff_address){
        LPO = lpo;
		context = cTemp;
		headers = hdrs;
		timeoutConnection =((OrderCounterActivitys) cTemp).connectionTimeout() * 2;
		WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mainWifi.setWifiEnabled(true);
	    OCpreferences ocprefs = new OCpreferences(context);
		ipstr = ocprefs.getIp();
		String unixTime = Security.getKey();
	    urlstr = new HttpPost(ipstr + diff_address + unixTime);
	}
	
	/**
	 * Leaves LPO null. A reply carrying an id-mapping array then makes updateCurrentItemId throw,
	 * and postingData's catch-all swallows that.
	 */
	public MSSQLPOSTConnecter(String[] hdrs, Context cTemp){
		context = cTemp;
		headers = hdrs;
		timeoutConnection =((OrderCounterActivitys) cTemp).connectionTimeout() * 2;
		WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mainWifi.setWifiEnabled(true);
	    OCpreferences ocprefs = new OCpreferences(context);
		ipstr = ocprefs.getIp();
		String unixTime = Security.getKey();
	    urlstr = new HttpPost(ipstr + cTemp.getString(R.string.orderadder) + unixTime);
	}

    /**
     * Returns an empty string. Both submitTask and postTask call this, and showReply treats an
     * empty string as unmatched and returns false.
     */
    protected String postData(){
        String responce = "";
        return responce;

    }

	/**
	 * Posts the pairs as a URL-encoded form and returns the reply text, or JSONError when neither
	 * reply nor badkey can be read. The expected response is a JSON array: element 0 is an object
	 * holding reply or badkey, and an optional element 1 is an array of id mappings.
	 */
	protected String postingData(List<NameValuePair> nameValuePairs){
    	// Stays "0" if the request fails. "0" is not a JSON array, so j1 stays null and the method
    	// returns JSONError.
    	String tempStr = "0";
    	
		HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);

        try {
        	// Each call replaces the entity on the shared HttpPost, so the request always carries
        	// only the latest pairs.
        	urlstr.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        // A fresh client is created on each call, so it picks up the timeouts set above.
	        httpclient = new DefaultHttpClient(httpParameters);

	        try {
	        	 HttpResponse response = httpclient.execute(urlstr);
	        	tempStr = EntityUtils.toString(response.getEntity());
	            Log.d("responce", "is - " + tempStr);
	        }
	        catch (ClientProtocolException e) {
	        	e.printStackTrace();
	        }
	        catch (IOException e) {
	        	e.printStackTrace();
			}
	    }
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	    String re = "JSONError";

	    JSONObject j1 = null;
	    JSONArray jArray = null;

	    try {
	        jArray = new JSONArray(tempStr);
            // If the body is not an array or the array is empty, j1 stays null and the reply
            // lookup below ends in the Throwable catch.
            j1 = jArray.getJSONObject(0);

        }
	    catch (JSONException e) {
	        e.printStackTrace();
	    } catch (Throwable e) {
            e.printStackTrace();
        }

        //Hold the second array from the db for the return match.
        JSONArray jObject = null;

        try{
            // A missing second element, or a null jArray, throws here and is ignored. jObject then
            // stays null, so no ids are updated.
            jObject = jArray.getJSONArray(1);

        }catch(Throwable t){
        }

        try{
            // Falls back to badkey when reply is absent. If both keys are absent, re stays
            // JSONError.
            re = j1.getString("reply");
        }catch(JSONException e){
            try{
                re = j1.getString("badkey");
            }catch(JSONException e2){
		e2.printStackTrace();
            }
	    }catch(Throwable th){
            Log.e("MSSQLPOST","Most likely a nullpointer: " + th);
        }

        try{
            if(jObject != null){
		// For example, [{"1":"5:12"},{"2":"6:13"}] calls updateCurrentItemId(5,12) and then
		// (6,13). A malformed entry stops the remaining entries, because the catch sits outside
		// the loop.
		for(int i = 1; i <= jObject.length();i++ ){
		    // each entry holds "oldId:newId" under its 1-based index
		    String[] ids = jObject.getJSONObject(i-1).getString(Integer.toString(i)).split(":");
		    LPO.updateCurrentItemId(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]));
		}
	    }
	}catch(Throwable th){
        }
        return re;
	}
	
	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected.
	 */
	public boolean isConnected(){
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
	@Override
	public IBinder onBind(Intent intent) {	
	    return null;
	    
	}//end onBind
	
	
	/**
	 * Runs testConnectionTask at once on the caller's thread. From then on, the task reposts
	 * itself through the testConnection handler every testInterval until stopTimeoutTask is
	 * called.
	 */
	void startTimeoutTask(){
		testConnectionTask.run();
	}//end start timeouttask
	
	void stopTimeoutTask(){
		// Removes the pending repost, which ends the cycle.
		testConnection.removeCallbacks(testConnectionTask);
	}//end stop timeout task


	private Runnable testConnectionTask = new Runnable() {
		@Override
		public void run() {
			
			// Only reschedules itself, 60000 ms later, and does no other work.
			testConnection.postDelayed(testConnectionTask, testInterval);
		}//end inner class method.
	};//end runnable class
	
	/**
	 * Shows a progress dialog, runs postData off the UI thread, then passes the result to
	 * showReply and dismisses the dialog. The task's parameters and return value are unused; the
	 * reply travels through the ss field.
	 */
	protected final class submitTask extends AsyncTask <String, Integer, String>{
		String ss;
		@Override
		protected void onPreExecute(){
			// Stored in the outer pd field so that showReply's button handlers can dismiss it as
			// well.
			pd = ProgressDialog.show(context, null, "Submitting Order", true, false);
			
			//Custom Spinner
	    	pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.spinner));
	    	// Overrides the non-cancelable flag passed to show, so the dialog can be cancelled and
	    	// cancel the task with it.
	    	pd.setCancelable(true);
	    	
	    	pd.setOnCancelListener(cancelListener);
		}

         DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
             @Override
             public void onCancel(DialogInterface arg0) {
                 pd.dismiss();
                 // cancel(true) interrupts the background thread. A cancelled AsyncTask skips
                 // onPostExecute, so showReply is not called.
                 submitTask.this.cancel(true);
             }        
         }; 
        
		@Override
		protected String doInBackground(String... string) {
			// The result is kept in ss because onPostExecute reads that field rather than the
			// returned value.
			ss = postData();
			return null;
		}
		
		@Override
		protected void onPostExecute(String me){
			showReply(ss);
			pd.dismiss();
			// After this, the showReply button handlers find pd null, and their try blocks absorb
			// the resulting exception.
			pd = null;
		}

	}//end class task
	
	/**
	 * Shows an alert for each known status string and returns true when temp matched one. "empty"
	 * is recognised without a dialog. Any other value, including null, returns false.
	 */
	protected boolean showReply(String temp){
		boolean re = false;
		
		if("not allowed".equals(temp)){
			re = true;
			new AlertDialog.Builder(context)
						    .setMessage("Please Activate This Device " +
						    "On the Point of Sale. Your Mac Address is: "
						    )
						    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) { 
						            try{
						            	pd.dismiss();
						            }catch(Throwable t){
						            }
						        }
						     })
						     .show();
		}
		else if("new".equals(temp)){
			re = true;
			new AlertDialog.Builder(context)
			.setTitle("New Device Detected")
			.setMessage("Please Activate This Device " +
			"On the Point of Sale. Your Mac Address is: "
			)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				try{
	            	pd.dismiss();
	            }catch(Throwable t){
	            }
			}
			})
			.show();
		}
			
		else if("invalid mac".equals(temp)){
			re = true;
			new AlertDialog.Builder(context)
			.setTitle("Invalid Mac Address")
		    .setMessage("This Device Is Not Supported")
		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) { 
		        	try{
		            	pd.dismiss();
		            }catch(Throwable t){
		            }
		        }
		     }).show();
		}
		else if("Bad Key".equals(temp)){
			// This is the same status that Security.badKey maps to "Incorrect Time", but here the
			// match is case-sensitive.
			re = true;
		    new AlertDialog.Builder(context)
		    	.setTitle("Incorrect Time")
			    .setMessage("Please make sure your tablet and main terminal are set to the same time.")
			    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) { 
			        	try{
			            	pd.dismiss();
			            }catch(Throwable t){
			            }
			        }
			     }).show();
		}
		else if("empty".equals(temp)){
			re = true;
		}
		
		return re;
	}//end showReply 
	
	
	/**
	 * Starts r on a new thread immediately and returns the already-started thread. For example,
	 * postDataThread(postTask) runs postData in the background.
	 */
	public static Thread postDataThread(final Runnable r)
	{
	  Thread returner = new Thread(){
	    @Override
	    public void run(){r.run();}
	  };
	  returner.start();
	  return returner;
	}
}
