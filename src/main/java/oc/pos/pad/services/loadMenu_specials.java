/*
 * Copies menu specials data from a remote source into local SQLite tables, and reads option-set
 * and option rows back for the UI. When the constructor gets sync set to true, it creates its
 * tables and then fetches three result arrays through MSSQLconnecter. It writes them, in order,
 * into menu_specials, menu_specials_groups and menu_specials_items. Each statement runs through
 * nrq, and reads go through OC_DB, both inherited from ocdbQuery. The getters take an optionset id
 * or a raw WHERE clause and return either button rows of label, two colour strings and id, or a
 * single field.
 */
package oc.pos.pad.services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import oc.pos.pad.connecters.MSSQLconnecter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class loadMenu_specials extends ocdbQuery {
	/**
	 * Each of these three strings is a query key passed to one MSSQLconnecter, one per result
	 * array.
	 */
	private String MSSQL_SPECIALS = "pto";
	private String MSSQL_GROUPS = "msg";
	private String MSSQL_ITEMS = "msi";
	
	/**
	 * createTables runs before any insert so that menu_specials_items exists; with sync false only
	 * the base constructor runs.
	 */
	public loadMenu_specials(SQLiteDatabase dbHolder, Context cHolder, Boolean sync) {
		super(dbHolder, cHolder);
		if(sync){
			createTables();
			MSSQLconnecter conn=new MSSQLconnecter(MSSQL_SPECIALS,cHolder); //get upates
			setMenu_specials(conn.getResultArray());
			MSSQLconnecter conn1=new MSSQLconnecter(MSSQL_GROUPS,cHolder); //get upates
			setMenu_groups(conn1.getResultArray());
			MSSQLconnecter conn2=new MSSQLconnecter(MSSQL_ITEMS,cHolder); //get upates
			setMenu_items(conn2.getResultArray());
		}
	}
	/**
	 * Every path returns null. A JSONException is logged and stops the loop, so rows already
	 * written stay and the trailing DELETE is skipped; a null jArray throws at length().
	 */
	public Boolean setMenu_specials(JSONArray jArray) throws NullPointerException{
		try  
		{  
			for(int i=0;i<jArray.length();i++)
			{
				JSONObject json_data = jArray.getJSONObject(i);
				// _ID is the row's position in the array plus one, so INSERT OR REPLACE overwrites
				// rows by position, and rows past the new array length are deleted after the loop.
				String MyRunQuery="INSERT OR REPLACE INTO menu_specials(_ID, menu_id, max_free, max_total) VALUES('" +
						Integer.toString(i+1) + "','" +
						json_data.getInt("menu_id") + "','" +
						json_data.getString("max_free").replace("'", "''") + "','" +
						json_data.getString("max_total").replace("'", "''") + "')";
				nrq(MyRunQuery);
			}
			// For example, with five stored rows and a three-element array, rows 4 and 5 are
			// removed; an empty array deletes every row with a positive _ID.
			nrq("DELETE FROM menu_specials WHERE _ID > " + Integer.toString(jArray.length()));
			return null;
		}catch(JSONException e)  
		{  
			Log.e("log_tag", "Error parsing data "+e.toString());  
		}
		return null;
	}
	/**
	 * Positional _ID as in setMenu_specials, but with no trailing DELETE, so rows beyond a shorter
	 * new array keep their old contents.
	 */
	public Boolean setMenu_groups(JSONArray jArray) throws NullPointerException{
		try  
		{  
			for(int i=0;i<jArray.length();i++)
			{
				JSONObject json_data = jArray.getJSONObject(i);
				// Single quotes in group_name are doubled to keep the SQL literal intact, and
				// num_items is written as a double such as 3.0.
				String MyRunQuery="INSERT OR REPLACE INTO menu_specials_groups(_ID, group_id, menu_id, group_name, num_items) VALUES('" +
						Integer.toString(i+1) + "','" +
						json_data.getInt("group_id") + "','" +
						json_data.getInt("menu_id") + "','" +
						json_data.getString("group_name").replace("'", "''") + "','" +
						json_data.getDouble("num_items") + "')";
				nrq(MyRunQuery);
			}
			return null;
		}catch(JSONException e)  
		{  
			Log.e("log_tag", "Error parsing data "+e.toString());  
		}
		return null;
	}
	/**
	 * Rows are keyed by array position as above, with no trailing DELETE, so surplus rows from a
	 * longer earlier sync remain.
	 */
	public Boolean setMenu_items(JSONArray jArray) throws NullPointerException{
		try  
		{  
			for(int i=0;i<jArray.length();i++)
			{
				JSONObject json_data = jArray.getJSONObject(i);
				
				// special_price is read as a double, so a fractional price in the JSON is kept.
				String MyRunQuery="INSERT OR REPLACE INTO menu_specials_items(_ID, group_id, item_id, special_price) VALUES('" +
						Integer.toString(i+1) + "','" +
						json_data.getInt("group_id") + "','" +
						json_data.getInt("item_id") + "','" +
						json_data.getDouble("special_price") + "')";
				nrq(MyRunQuery);
			}
			return null;
		}catch(JSONException e)  
		{  
			Log.e("log_tag", "Error parsing data "+e.toString());  
		}
		return null;
	}
	/**
	 * IF NOT EXISTS makes each sync leave existing tables and data alone, so column changes here
	 * never reach a table that already exists.
	 */
	private void createTables(){
		//Make Tables
		String MyRunQuery="CREATE TABLE IF NOT EXISTS menu_optionsets(" +
				"_ID INTEGER PRIMARY KEY, " +
				"optionset_id INTEGER UNIQUE, " +
				"optionset_name varchar(255), " +
				"required char(1), " +
				"type char(1), " +
				"quantity int, " +
				"print char(1), "+
				"online char(1), " +
				"multiples char(1), " +
				"max_multiple int, " +
				"has_dinein varchar(1), " +
				"has_takeout varchar(1), " +
				"has_delivery varchar(1), " +
				"has_table varchar(1), " +
				"has_bar varchar(1), " +
				"has_forhere varchar(1), " +
				"has_togo varchar(1), " +
				"has_drivethru varchar(1), " +
				"multiset varchar(1));";
		nrq(MyRunQuery);
		MyRunQuery="CREATE TABLE IF NOT EXISTS menu_options(" +
				"_ID INTEGER PRIMARY KEY, " +
				"option_id INTEGER UNIQUE, " +
				"optionset_id int, " +
				"option_name varchar(255), " +
				"option_price decimal(10,4), " +
				"option_type char(1), " +
				"print_priority int, " +
				"mod1 decimal(10,2), " +
				"mod2 decimal(10,2), " +
				"mod3 decimal(10,2), " +
				"mod4 decimal(10,2), " +
				"mod5 decimal(10,2), " +
				"mod6 decimal(10,2), " +
				"mod7 decimal(10,2), " +
				"mod8 decimal(10,2), " +
				"mod9 decimal(10,2), " +
				"mod10 decimal(10,2), " +
				"mod11 decimal(10,2), " +
				"mod12 decimal(10,2), " +
				"hasMod1 char(1), " +
				"hasMod2 char(1), " +
				"hasMod3 char(1), " +
				"hasMod4 char(1), " +
				"hasMod5 char(1), " +
				"hasMod6 char(1), " +
				"hasMod7 char(1), " +
				"hasMod8 char(1), " +
				"hasMod9 char(1), " +
				"hasMod10 char(1), " +
				"hasMod11 char(1), " +
				"hasMod12 char(1), " +
				"pos_image char(1), " +
				"allow1 char(1), " +
				"allow2 char(1), " +
				"allow3 char(1), " +
				"allow4 char(1), " +
				"allow5 char(1), " +
				"allow6 char(1), " +
				"allow7 char(1), " +
				"allow8 char(1), " +
				"allow9 char(1), " +
				"allow10 char(1), " +
				"multiset_id int);";
		nrq(MyRunQuery);
		MyRunQuery="CREATE TABLE IF NOT EXISTS menu_specials_items(_ID INTEGER PRIMARY KEY, group_id int, item_id int, special_price int);";
		nrq(MyRunQuery);
	}
	@Override
	public String[][] getButton(int type, String Query) {
		Cursor TempCursor=OC_DB.query("menu_options", null, Query, null, null, null, null);
		String TempString;
		int TempID;
		String TempFColor;
		String TempBGColor;
		// The array is sized from the row count, so j stays within bounds for one entry per row.
		String[][]objectArray= new String[TempCursor.getCount()][4];
		int j=0;
		
		// On an empty result isAfterLast is already true, so the loop is skipped and a zero-length
		// array is returned.
		TempCursor.moveToFirst();
		while (TempCursor.isAfterLast() == false) {
			// Column 3 is the label.
			TempString = TempCursor.getString(3);
			TempID=TempCursor.getInt(1);
			if(type==0){
				TempBGColor="-1";
				TempFColor="-15393906";
				
				objectArray[j][0]=TempString;
				objectArray[j][1]=TempFColor;
				objectArray[j][2]=TempBGColor;
				objectArray[j][3]=Integer.toString(TempID);
			}else{
				// menu_options holds no colour columns, so the default colours below are used.
				TempBGColor = null;
				TempFColor = null;
				// equals is called on the literal, so a null value does not throw.
				if("".equals(TempFColor)||TempFColor==null)
					TempFColor="-1657414";
				if("".equals(TempBGColor)||TempBGColor==null)
					TempBGColor="-165414";

				objectArray[j][0]=TempString;
				objectArray[j][1]=TempBGColor;
				objectArray[j][2]=TempFColor;
				objectArray[j][3]=Integer.toString(TempID);
			}
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	public String[][] getOptionsets(int type,String Query){
		// Because of the LEFT JOIN, an option set linked to several items appears once per link,
		// and one with no link still appears once.
		Cursor TempCursor=OC_DB.query("menu_optionsets LEFT JOIN menu_item2optionset ON menu_optionsets.optionset_id = menu_item2optionset.optionset_id", null, Query, null, null, null, null);
		String TempString;
		int TempID;
		String TempFColor;
		String TempBGColor;
		String TempStandardColor;
		String TempTemp;
		String[][]objectArray= new String[TempCursor.getCount()][4];
		int j=0;
		
		TempCursor.moveToFirst();
		while (TempCursor.isAfterLast() == false) {
			TempString = TempCursor.getString(2);
			TempID=TempCursor.getInt(1);
			if(type==0){
				// By the table definition, index 10 is has_dinein; a null or empty value uses the
				// fixed fallback, and anything else is converted by stringToColor.
				TempStandardColor = TempCursor.getString(10);
				TempFColor="-1";
				if("".equals(TempStandardColor)||TempStandardColor==null)
					TempTemp="-13603072";
				else
					TempTemp=stringToColor(TempStandardColor);

				objectArray[j][0]=TempString;
				objectArray[j][1]=TempTemp;
				objectArray[j][2]=TempFColor;
				objectArray[j][3]=Integer.toString(TempID);
			}else{
				// menu_optionsets holds no colour columns, so the default colours below are used.
				TempBGColor = null;
				TempFColor = null;
				if("".equals(TempFColor)||TempFColor==null)
					TempFColor="-1657414";
				if("".equals(TempBGColor)||TempBGColor==null)
					TempBGColor="-165414";

				objectArray[j][0]=TempString;
				objectArray[j][1]=TempBGColor;
				objectArray[j][2]=TempFColor;
				objectArray[j][3]=Integer.toString(TempID);
			}
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	/**
	 * optionset_id is UNIQUE, so at most one row matches. Only an exact uppercase "Y" counts as
	 * required, unlike getMultiples, which ignores case.
	 */
	public boolean getRequired(int id){
		Boolean required = false;
		String[] cols = { "required" };
		Cursor TempCursor = OC_DB.query("menu_optionsets", cols, "optionset_id='"
				+ Integer.toString(id) + "'", null, null, null, null);
		TempCursor.moveToFirst();
		if("Y".equals(TempCursor.getString(0)))
			required = true;
		TempCursor.close();
		return required;
	}
	/**
	 * Returns the stored type text unchanged from the single matching option set.
	 */
	public String getType(int id){
		String type;
		String[] cols = { "type" };
		Cursor TempCursor = OC_DB.query("menu_optionsets", cols, "optionset_id='" + Integer.toString(id) + "'", null, null, null, null);
		TempCursor.moveToFirst();
		type = TempCursor.getString(0);
		TempCursor.close();
		return type;
	}
	/**
	 * Reads quantity from the first matching row as an int.
	 */
	public int getQuantity(int id){
		int quantity;
		String[] cols = { "quantity" };
		Cursor TempCursor = OC_DB.query("menu_optionsets", cols,
				"optionset_id='" + Integer.toString(id) + "'", null, null, null,
				null);
		TempCursor.moveToFirst();
		quantity = TempCursor.getInt(0);
		TempCursor.close();
		return quantity;
	}
	/**
	 * equalsIgnoreCase is called on the column value, so both "y" and "Y" count as true.
	 */
	public boolean getMultiples(int id){
		Boolean multiples = false;
		String[] cols = { "multiples" };
		Cursor TempCursor = OC_DB.query("menu_optionsets", cols,
				"optionset_id='" + Integer.toString(id) + "'", null, null,
				null, null);
		TempCursor.moveToFirst();
		if(TempCursor.getString(0).equalsIgnoreCase("Y"))
			multiples = true;
		TempCursor.close();
		return multiples;
	}
	/**
	 * Returns max_multiple for the option set.
	 */
	public int getMaxMultiples(int id){
		int max;
		String[] cols = { "max_multiple" };
		Cursor TempCursor = OC_DB.query("menu_optionsets", cols,
				"optionset_id='" + Integer.toString(id) + "'", null, null,
				null, null);
		TempCursor.moveToFirst();
		max = TempCursor.getInt(0);
		TempCursor.close();
		return max;
	}
	/**
	 * The filter is on optionset_id in menu_options, where several options can share one set; only
	 * the first returned row's flag decides the result.
	 */
	public boolean getHasMod(int id,int num){
		Boolean temp=false;
		// num picks the column by name, so only 1 to 12 match an existing hasMod column, and those
		// columns hold Y flags.
		String[] cols = { "hasMod"+Integer.toString(num)};
		Cursor TempCursor = OC_DB.query("menu_options", cols, "optionset_id='" + Integer.toString(id) + "'", null, null, null, null);
		TempCursor.moveToFirst();
		if(TempCursor.getString(0).equalsIgnoreCase("Y"))
			temp=true;
		TempCursor.close();
		return temp;
	}
	/**
	 * Like getHasMod, but it reads allow columns, of which allow1 to allow10 exist, and only the
	 * first matching option row is used.
	 */
	public boolean getAllow(int id, int num){
		Boolean temp = false;
		String[] cols = {"allow" + Integer.toString(num)};
		Cursor TempCursor=OC_DB.query("menu_options", cols, "optionset_id='" + Integer.toString(id) + "'", null, null, null, null);
		TempCursor.moveToFirst();
		if(TempCursor.getString(0).equalsIgnoreCase("Y"))
			temp=true;
		TempCursor.close();
		return temp;
	}
}
