/*
 * Fetches a JSON array from the server with a GET request. The constructor fixes the base URL from
 * the stored IP and a path resource. getResultArray appends a fresh key and the qxd parameter,
 * reads the whole body and parses it. Connection, read and parse errors are logged instead of
 * thrown, and an unparsable body gives null.
 */
package oc.pos.pad.connecters;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import oc.pos.pad.OCpreferences;
import oc.pos.pad.R;
import oc.pos.pad.Security;

import org.json.JSONArray;
import org.json.JSONException;

public class MSSQLconnecter {
	InputStream is;
	private String urlHolder;
	private String urlstr = "";
	private String ipstr = "";
	
	/**
	 * urlTemp becomes the qxd query value. The context supplies the preferences, the path resource
	 * and the Wi-Fi service.
	 */
	public MSSQLconnecter(String urlTemp, Context cHolder){
		urlHolder = urlTemp;
	    OCpreferences ocprefs = new OCpreferences(cHolder);
		ipstr = ocprefs.getIp();
		urlstr = ipstr + cHolder.getString(R.string.menugrabber);
	    WifiManager mainWifi = (WifiManager) cHolder.getSystemService(Context.WIFI_SERVICE);
		mainWifi.setWifiEnabled(true);

	}
    
    public JSONArray getResultArray(){
        // The key is computed on each call, so every request carries the current time.
        String unixTime = Security.getKey();
		try{
			URL url = new URL(urlstr + unixTime + "&qxd=" + urlHolder);
		    HttpURLConnection conn =(HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
		}		
		catch (Exception err){
			Log.e("log_tag", "Error in http connection "+err.toString());
		}
		
		String tempString = "";

		try
		{				
	    	// Decodes the body as ISO-8859-1 with a 32-character buffer. A newline is added back
	    	// after each line, which JSON parsing ignores.
	    	BufferedReader reader_data = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),32);
	    	StringBuilder sbData = new StringBuilder();
	    	String lineData = null;
	    	
	    	while ((lineData = reader_data.readLine()) != null) {
	    		sbData.append(lineData + "\n");
			}
	    	
	    	is.close();
	  
	    	tempString = sbData.toString();
	    
		}
		catch(Exception err)
		{
			Log.e("log_tag", "Error converting result "+err.toString());
		}
		
		JSONArray jArray = null;
		try {
			// An empty string left by a failed read also fails here, so callers must check the
			// result for null.
			jArray = new JSONArray(tempString);
		} catch (JSONException e1) {
			Log.d("MSSQL Conn", "JSONException :" + e1.toString());
		}//End JSON jArray

		return jArray;
    }
}
