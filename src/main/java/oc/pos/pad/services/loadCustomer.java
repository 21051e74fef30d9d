/*
 * Looks up a customer on a remote server by password and caches the match in a local SQLite
 * customers table. verifyCustomer checks connectivity, postingData sends a GET request and parses
 * the body as a JSON array, and setCustomers empties the table, stores one row and records its id
 * and name in static fields shared by every instance. The constructor with sync true drops and
 * recreates the table, and the insert methods assume the table already exists. dummyCustomer
 * stores a fixed demo row with id -1 and makes no network call.
 */
package oc.pos.pad.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import oc.pos.pad.R;
import oc.pos.pad.Security;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class loadCustomer.
 */
public class loadCustomer extends ocdbQuery
{

	InputStream is;
	HttpClient httpclient = new DefaultHttpClient();
	/** The urlstr. */
	private String urlstr;
	/**
	 * These are static, so getCustomerId and getCustomerName on any instance see the last stored
	 * customer. They stay 0 and null until setCustomers succeeds or dummyCustomer runs.
	 */
	private static int customer_id;
	private static String customer_name;
	
	private static final String MSSQL_CUSTOMER = "moos";

	/**
	 * Instantiates a new load customer.
	 * 
	 * @param dbHolder
	 *            the db holder
	 * @param cHolder
	 *            the c holder
	 * @param sync
	 *            the sync
	 */
	public loadCustomer(SQLiteDatabase dbHolder, Context cHolder, Boolean sync)
	{
		super(dbHolder, cHolder);
		// The base address comes from preferences plus a string resource, and postingData appends
		// the key and query parameters to it.
		urlstr = PREFS.getIp() + cHolder.getString(R.string.menugrabber);
		if (sync.booleanValue())
			clearCustomer();
	}

	/**
	 * Verify customer.
	 * 
	 * @param pass
	 *            the password
	 * @return the string
	 */
	public String verifyCustomer(String pass)
	{
		// This is returned unchanged when isConnected is false, so callers can tell being offline
		// apart from every result of setCustomers.
		String result = "no connection";
		if (isConnected())
		{
			result = setCustomers(postingData(pass));
			Log.d("Customers",String.valueOf(result));
		}
		return result;
	}

	/**
	 * Clear Customer.
	 */
	public void clearCustomer()
	{
		// Dropping before recreating discards all cached rows and makes the schema in createTables
		// take effect.
		nrq("DROP table IF EXISTS customers;");
		createTables();
	}

	/**
	 * Posting data.
	 * 
	 * @param password
	 *            the pass
	 * @return the JSON array
	 */
	private JSONArray postingData(String password)
	{
		StringBuilder sb = null;
		String tempStr = "";
		try
		{
			// The password is URL-encoded as UTF-8 so characters such as & or spaces don't break
			// the query string.
			URL url = new URL(urlstr+Security.getKey()+
					"&qxd="+MSSQL_CUSTOMER+"&mlu="+URLEncoder.encode(password, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET"); 
			is = conn.getInputStream(); 
		}
		catch (Exception err)
		{
			Log.e("log_tag", "Error in http connection " + err.toString());
		}

		// convert response to string
		try
		{
			// This runs even if the connection failed. If no stream was ever opened, reading
			// throws, the error is logged and tempStr stays empty.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 32);
			sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			is.close();
			tempStr = sb.toString();
		}
		catch (Exception err)
		{
			Log.e("log_tag", "Error converting result " + err.toString());
		}
		
		JSONArray jArray = null;
		try{
			// An empty or non-array body makes this parse fail, so the method returns null instead
			// of throwing.
			jArray = new JSONArray(tempStr);
		}
		catch(Throwable t){}
		return jArray;
	}

	/**
	 * Sets the customers.
	 * 
	 * @param result
	 *            the result
	 * @return "success", the server's error message, or null
	 */
	public String setCustomers(JSONArray result)
	{
		JSONObject json_data = null;
		String invalid = null;
		// The table is emptied before parsing, so it holds no rows after any failed lookup.
		nrq("DELETE FROM customers");
		try
		{
			// only the first customer of the result is stored
			for (int i = 0; i < result.length(); i++)
			{
				json_data = result.getJSONObject(i);
				ContentValues cv = new ContentValues(79);
				cv.put("customer_id", json_data.getString("customer_id"));
				cv.put("email", json_data.getString("email"));
				cv.put("password", json_data.getString("password"));
				cv.put("fname", json_data.getString("fname"));
				cv.put("lname", json_data.getString("lname"));
				cv.put("phone", json_data.getString("phone"));
				cv.put("phone2", json_data.getString("phone2"));
				cv.put("active", json_data.getString("active"));
				cv.put("regdate", json_data.getString("regdate"));
				cv.put("id_number", json_data.getString("id_number"));
				cv.put("online_id", json_data.getString("online_id"));
				cv.put("discard", json_data.getString("discard"));
				cv.put("business", json_data.getString("business"));
				cv.put("vip_card_id", json_data.getString("vip_card_id"));
				OC_DB.insert("customers", null, cv);
				// This runs after the insert, so a non-numeric customer_id leaves the row stored
				// but sends control to the JSONException handler.
				customer_id = json_data.getInt("customer_id");
				customer_name = json_data.getString("fname")+" "+json_data.getString("lname");
				return "success";
			}
			// This is reached for an empty array. A null array makes result.length() throw, and
			// the Throwable handler turns that into the string "null".
			return null;
		}
		catch (JSONException err)
		{
			Log.e("Customer JSONData", "Error parsing data " + err.toString());
			try
			{
				// Error replies arrive as a first object without customer fields. For example,
				// [{"invalid":"msg"}] fails at getString("customer_id") and returns "msg", while
				// [{"badkey":"k"}] returns "BADKEY:k". If neither key exists, invalid stays null.
				json_data = result.getJSONObject(0);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			try
			{
				invalid = json_data.getString("invalid");
			}
			catch (JSONException e1)
			{
				try
				{
					invalid = json_data.getString("badkey");
					invalid = "BADKEY:"+invalid;
				}
				catch (JSONException e2)
				{
					e2.printStackTrace();
				}
			}
			
			return invalid;
		}
		catch (Throwable t)
		{
			Log.e("Customer JSONData", "Error with data " + t.toString());
			return "null";
		}
	}

	/**
	 * Creates the tables.
	 */
	private void createTables()
	{
		String temp = "CREATE TABLE IF NOT EXISTS customers(customer_id int, email varchar(255), password varchar(255), fname varchar(255), lname varchar(255), phone varchar(15), phone2 varchar(15), active char(1), regdate varchar(16), id_number varchar(50), online_id bigint, discard char(1), business varchar(255), vip_card_id bigint);";
		nrq(temp);
	}

	/**
	 * Inserts a fixed demo row and sets the shared id to -1 and the name to "Demo Customer".
	 * Unlike setCustomers it doesn't empty the table first, so repeated calls add more rows.
	 */
	public String dummyCustomer()
	{
		ContentValues cv = new ContentValues(79);
		cv.put("customer_id", "-1");
		cv.put("email", "demo@customer.com");
		cv.put("password", "demo");
		cv.put("fname", "Demo");
		cv.put("lname", "Customer");
		cv.put("phone", "1234567890");
		cv.put("phone2", "0987654321");
		cv.put("active", "Y");
		cv.put("regdate", "2012081512070000");
		cv.put("id_number", "-1");
		cv.put("online_id", "-1");
		cv.put("discard", "N");
		cv.put("business", "DemoBusiness");
		cv.put("vip_card_id", "-1");
		OC_DB.insert("customers", null, cv);
		
		customer_id = -1;
		customer_name = "Demo Customer";
		
		return "success";
	}
	
	/**
	 * Is connected.
	 * 
	 * @return true, if is connected
	 */
	public boolean isConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Counts as connected only when an active network exists and reports both available and
		// connected.
		if (ni == null || !ni.isAvailable() || !ni.isConnected())
			return false;
		return true;
	}
	
	public int getCustomerId()
	{
		return customer_id;
	}
	
	public String getCustomerName()
	{
		return customer_name;
	}
}
