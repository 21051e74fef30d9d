/*
 * Keeps a local SQLite copy of menu option data (option sets, options, item-to-option-set links,
 * modifiers, multisets and recommendation sets) and answers lookups against it. The syncing
 * constructor first creates the tables, dropping them when syncing. It then pulls one JSON array
 * per table through MSSQLconnecter and hands each array to a setter that bulk-inserts it. The
 * two-argument constructor skips both steps and only reads. Setters report a missing array through
 * static success flags and SYNC_SUCCESS, and retrySync reads those flags to refetch only the
 * failed tables. The getters run queries on OC_DB, copy the cursor into plain arrays or scalars,
 * and close the cursor before returning.
 */
package oc.pos.pad.services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Array;

import oc.pos.pad.connecters.MSSQLconnecter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ocdbQuery, whose inherited OC_DB handle, CONTEXT, nrq helper and SYNC_SUCCESS flag are
 * used throughout without being declared here.
 */
public class loadMenu_options extends ocdbQuery {

	/**
	 * Static, so each flag is shared by every instance in the process. Each starts true and is set
	 * false only by its own setter's NullPointerException handler. retrySync sets it back to true
	 * just before the refetch.
	 */
	private static boolean OPTIONS_SUCCESS = true;
	private static boolean OPTIONSETS_SUCCESS = true;
	private static boolean ITEM2OPTIONS_SUCCESS = true;
	private static boolean MODIFIERS_SUCCESS = true;
	private static boolean MULTISETS_SUCCESS = true;
	
	/**
	 * Query keys handed to MSSQLconnecter, one per table. The three recommendation keys below are
	 * fetched only by the syncing constructor and never by retrySync.
	 */
	private static final String MSSQL_OPTIONS = "yyz";
	private static final String MSSQL_OPTIONSETS = "gta";
	private static final String MSSQL_ITEM2OPTIONSET = "jui";
	private static final String MSSQL_MODIFIERS = "uut";
	private static final String MSSQL_MULTISETS = "bbb";
	
	private static final String MSSQL_RECOMMENDED_ITEMS2SETS = "bbbr";
	private static final String MSSQL_RECOMMENDED_ITEMS = "bbbi";
	private static final String MSSQL_RECOMMENDED_SETS = "bbbs";
	
	/*
	 * Creates the option tables. If sync is true, the tables are dropped first
	 * and refilled with the results fetched through MSSQLconnecter.
	 */
	public loadMenu_options(SQLiteDatabase dbHolder, Context cHolder, Boolean sync)
	{
		super(dbHolder,cHolder);
		
		// Must run before any fetch. With sync true each table is dropped and recreated empty, so
		// the setters below insert into fresh tables. With sync false existing rows are kept and
		// nothing is fetched.
		createTables(sync);
		
		if (sync) {
			// Fetches run in sequence, each with its own MSSQLconnecter. If a fetch yields a null
			// array, the matching setter catches the resulting NullPointerException, leaves that
			// table empty and, for the first five tables, sets its flag false.
			MSSQLconnecter MyFetcher = new MSSQLconnecter(MSSQL_OPTIONSETS,cHolder);
			JSONArray jArray = MyFetcher.getResultArray();
			setMenu_optionsets(jArray);
			
			MSSQLconnecter MyFetcher1 = new MSSQLconnecter(MSSQL_OPTIONS,cHolder);
			JSONArray jArray1 = MyFetcher1.getResultArray();
			setMenu_options(jArray1);
			
			MSSQLconnecter MyFetcher3 = new MSSQLconnecter(MSSQL_ITEM2OPTIONSET, cHolder);
			JSONArray jArray3 = MyFetcher3.getResultArray();
			setMenu_item2optionset(jArray3);
			
			MSSQLconnecter MyFetcher4 = new MSSQLconnecter(MSSQL_MODIFIERS, cHolder);
			JSONArray jArray4 = MyFetcher4.getResultArray();
			setMenu_modifiers(jArray4);
			
			MSSQLconnecter MyFetcher5 = new MSSQLconnecter(MSSQL_MULTISETS, cHolder);
			JSONArray jArray5 = MyFetcher5.getResultArray();
			setMenu_multisets(jArray5);
			
			// The three recommendation tables are loaded only here. Their setters set no flag on
			// failure, so retrySync has nothing to tell it to reload them.
			MSSQLconnecter MyFetcher6 = new MSSQLconnecter(MSSQL_RECOMMENDED_ITEMS2SETS, cHolder);
			JSONArray jArray6 = MyFetcher6.getResultArray();
			setMenu_recommended_items2sets(jArray6);
			
			MSSQLconnecter MyFetcher7 = new MSSQLconnecter(MSSQL_RECOMMENDED_ITEMS, cHolder);
			JSONArray jArray7 = MyFetcher7.getResultArray();
			setMenu_recommended_items(jArray7);
			
			MSSQLconnecter MyFetcher8 = new MSSQLconnecter(MSSQL_RECOMMENDED_SETS, cHolder);
			JSONArray jArray8 = MyFetcher8.getResultArray();
			setMenu_recommended_sets(jArray8);
		}
	}
	
	/**
	 * Read-only constructor: no table is created or dropped and nothing is fetched, so the getters
	 * work only on tables built by an earlier syncing instance.
	 */
	public loadMenu_options(SQLiteDatabase dbHolder, Context cHolder)
	{
		super(dbHolder,cHolder);
	}
	
	/*
	 * Set global sync flag back to TRUE, retry sync only if previous sync failed
	 */
	public void retrySync() {
		// SYNC_SUCCESS is raised before the retries so that any setter failing again drops it back
		// to false. After this call it is false only if a retried table failed once more.
		SYNC_SUCCESS = true;
		// Each block clears its flag before refetching for the same reason: the setter sets it
		// false again on a repeat failure, which leaves it ready for the next retry. Blocks run in
		// the constructor's fetch order.
		if (!OPTIONSETS_SUCCESS) {
			OPTIONSETS_SUCCESS = true;
			Log.d("LoadMenus", "optionsets");
			MSSQLconnecter MyFetcher = new MSSQLconnecter(MSSQL_OPTIONSETS,CONTEXT);
			JSONArray jArray = MyFetcher.getResultArray();
			setMenu_optionsets(jArray);
		}
		

		// The options setter sets OPTIONS_SUCCESS false when it receives no data.
		if (!OPTIONS_SUCCESS) {
			OPTIONS_SUCCESS = true;
			Log.d("LoadMenus", "options");
			MSSQLconnecter MyFetcher1 = new MSSQLconnecter(MSSQL_OPTIONS,CONTEXT);
			JSONArray jArray1 = MyFetcher1.getResultArray();
			setMenu_options(jArray1);
		}
		

		// Same retry step for item links; skipped entirely when the last load of this table did
		// not report a null array.
		if (!ITEM2OPTIONS_SUCCESS) {
			ITEM2OPTIONS_SUCCESS = true;
			Log.d("LoadMenus", "item2options");
			MSSQLconnecter MyFetcher2 = new MSSQLconnecter(MSSQL_ITEM2OPTIONSET, CONTEXT);
			JSONArray jArray2 = MyFetcher2.getResultArray();
			setMenu_item2optionset(jArray2);
			
		}
		

		if (!MODIFIERS_SUCCESS) {
			MODIFIERS_SUCCESS = true;
			Log.d("LoadMenus", "modifiers");
			MSSQLconnecter MyFetcher3 = new MSSQLconnecter(MSSQL_MODIFIERS, CONTEXT);
			JSONArray jArray3 = MyFetcher3.getResultArray();
			setMenu_modifiers(jArray3);
		}
		

		// Multisets are the last table retried; the recommendation tables are never revisited
		// here.
		if (!MULTISETS_SUCCESS) {
			MULTISETS_SUCCESS = true;
			Log.d("LoadMenus", "multisets");
			MSSQLconnecter MyFetcher4 = new MSSQLconnecter(MSSQL_MULTISETS, CONTEXT);
			JSONArray jArray4 = MyFetcher4.getResultArray();
			setMenu_multisets(jArray4);
		}
	}
	
	/*
	 * populate the optionsets table
	 */
	public Boolean setMenu_optionsets(JSONArray result)
	 {
	      // Parse json
		try {
		  // Locking is turned off and then a transaction begins. The nested finally blocks undo
		  // these steps in reverse: the helper is closed, the transaction is ended, and locking is
		  // restored. If anything throws before setTransactionSuccessful, endTransaction rolls
		  // back every row inserted in this call, so the table is loaded all or nothing.
		  try {
			JSONObject json_data;
			//begin transaction on database
			OC_DB.setLockingEnabled(false);
			OC_DB.beginTransaction();
			try {
				// InsertHelper prepares one insert statement for menu_optionsets. The column
				// indexes are looked up once here and reused for every row, rather than resolved
				// by name on each bind.
				DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "menu_optionsets");
			    final int optionset_idColumn = ih.getColumnIndex("optionset_id");
			    final int nameColumn = ih.getColumnIndex("optionset_name");
			    final int requiredColumn = ih.getColumnIndex("required");
				final int typeColumn = ih.getColumnIndex("type");
				final int quantityColumn = ih.getColumnIndex("quantity");
				final int printColumn = ih.getColumnIndex("print_options");
				final int onlineColumn = ih.getColumnIndex("online");
				final int multiplesColumn = ih.getColumnIndex("multiples");
				final int maxMultipleColumn = ih.getColumnIndex("max_multiple");
				final int dineinColumn = ih.getColumnIndex("has_dinein");
				final int takeoutColumn = ih.getColumnIndex("has_takeout");
				final int deliveryColumn = ih.getColumnIndex("has_delivery");
				final int hastableColumn = ih.getColumnIndex("has_table");
				final int hasbarColumn = ih.getColumnIndex("has_bar");
				final int hasforhereColumn = ih.getColumnIndex("has_forhere");
				final int hastogoColumn = ih.getColumnIndex("has_togo");
				final int hasdrivethruColumn = ih.getColumnIndex("has_drivethru");
				final int multisetColumn = ih.getColumnIndex("multiset");
				final int sortorderColumn = ih.getColumnIndex("sort_order");
				final int autoaddColumn = ih.getColumnIndex("auto_add");
				final int sorttypeColumn = ih.getColumnIndex("sort_type");
				
			    try {
				// A null result throws NullPointerException here at result.length(). This happens
				// inside the open transaction, so nothing is committed, and the outer handler
				// marks the table for retrySync.
				for(int i=0;i<result.length();i++)
			    {
			     // Get the record
			     json_data = result.getJSONObject(i);
			     // Clears the previous row's bindings so that no value carries over from one row
			     // to the next.
			     ih.prepareForInsert();
			     //the optionset type also decides the sort type
			     String test = json_data.getString("type");
			     // getInt accepts numeric strings as well as numbers. A missing key or a
			     // non-numeric value throws JSONException, which rolls back the whole batch and is
			     // only logged.
			     ih.bind(optionset_idColumn, json_data.getInt("optionset_id"));
			     ih.bind(nameColumn, json_data.getString("optionset_name"));
			     ih.bind(requiredColumn, json_data.getString("required"));
			     ih.bind(typeColumn, test);
			     ih.bind(quantityColumn, json_data.getInt("quantity"));
			     ih.bind(printColumn, json_data.getString("print_options"));
			     ih.bind(onlineColumn, json_data.getString("online"));
			     ih.bind(multiplesColumn, json_data.getString("multiples"));
			     ih.bind(maxMultipleColumn, json_data.getInt("max_multiple"));
			     ih.bind(dineinColumn, json_data.getString("has_dinein"));
			     ih.bind(takeoutColumn, json_data.getString("has_takeout"));
			     ih.bind(deliveryColumn, json_data.getString("has_delivery"));
			     ih.bind(hastableColumn, json_data.getString("has_table"));
			     ih.bind(hasbarColumn, json_data.getString("has_bar"));
			     ih.bind(hasforhereColumn, json_data.getString("has_forhere"));
			     ih.bind(hastogoColumn, json_data.getString("has_togo"));
			     ih.bind(hasdrivethruColumn, json_data.getString("has_drivethru"));
			     ih.bind(multisetColumn, json_data.getString("multiset"));
			     ih.bind(sortorderColumn, json_data.getInt("sort_order"));
			     ih.bind(autoaddColumn, json_data.getString("auto_add"));
			     
			     // sort_type is derived rather than fetched, with a case-insensitive match: type O
			     // gives 2, S or W gives 1, and anything else gives 3. getOptionsets orders by
			     // sort_type then sort_order, so a W set with sort_order 9 still comes before an O
			     // set with sort_order 1.
			     if (test.equalsIgnoreCase("O"))
			    	 ih.bind(sorttypeColumn, 2);
			     else if (test.equalsIgnoreCase("S") || test.equalsIgnoreCase("W"))
			    	 ih.bind(sorttypeColumn, 1);
			     else
			    	 ih.bind(sorttypeColumn, 3);
			     
			     //write to database
			     ih.execute();
			    }
			    }
			    finally{
			     //close Class
			     ih.close();
			    }
			    // Reached only if every row executed without throwing. Without this call,
			    // endTransaction would discard all the inserts.
			    OC_DB.setTransactionSuccessful();
			  }
			   finally
			  {
				   //close transaction
				   OC_DB.endTransaction();
			  }
		  } finally {
			// Runs even when parsing or the null check fails, because this outer finally wraps the
			// whole transaction block.
			OC_DB.setLockingEnabled(true);
		  }
		} catch(JSONException e)
		{
			Log.e("Menu Optionsets", "Error parsing data " + e.toString());
		} catch (NullPointerException e)
		{
			// Only the null-data case marks the table for retrySync. A JSONException above leaves
			// OPTIONSETS_SUCCESS unchanged, so bad data is not retried automatically.
			Log.e("Menu Sync", "Null Pointer menu_optionsets - " + e.toString());
			OPTIONSETS_SUCCESS = false;
			SYNC_SUCCESS = false;
		}
	  // Returns null on every path. Callers learn of a failure only through the static flags and
	  // SYNC_SUCCESS.
	  return null;
	 }
	 
	/*
	 * Populate the options table
	 */
	 public Boolean setMenu_options(JSONArray result)
	 {
		// Parse json
		try {
		 // Same lock, transaction and InsertHelper nesting as setMenu_optionsets, here filling
		 // menu_options with one row per array element.
		 try {
			JSONObject json_data;
			int i;
			//begin transaction on database
			OC_DB.setLockingEnabled(false);
			OC_DB.beginTransaction();
			try{
			    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "menu_options");
			    // _ID is filled from the loop counter; option_id carries the id found in the JSON.
			    final int option_idColumn = ih.getColumnIndex("_ID");
			    final int dbidColumn = ih.getColumnIndex("option_id");
			    final int optionset_idColumn = ih.getColumnIndex("optionset_id");
			    final int nameColumn = ih.getColumnIndex("option_name");
			    final int priceColumn = ih.getColumnIndex("option_price");
			    final int typeColumn = ih.getColumnIndex("option_type");
			    final int printoptionColumn = ih.getColumnIndex("print_priority");
			    final int mod1Column = ih.getColumnIndex("mod1");
			    final int mod2Column = ih.getColumnIndex("mod2");
			    final int mod3Column = ih.getColumnIndex("mod3");
			    final int mod4Column = ih.getColumnIndex("mod4");
			    final int mod5Column = ih.getColumnIndex("mod5");
			    final int mod6Column = ih.getColumnIndex("mod6");
			    final int mod7Column = ih.getColumnIndex("mod7");
			    final int mod8Column = ih.getColumnIndex("mod8");
			    final int mod9Column = ih.getColumnIndex("mod9");
			    final int mod10Column = ih.getColumnIndex("mod10");
			    final int mod11Column = ih.getColumnIndex("mod11");
			    final int mod12Column = ih.getColumnIndex("mod12");
			    final int hasmod1Column = ih.getColumnIndex("hasMod1");
			    final int hasmod2Column = ih.getColumnIndex("hasMod2");
			    final int hasmod3Column = ih.getColumnIndex("hasMod3");
			    final int hasmod4Column = ih.getColumnIndex("hasMod4");
			    final int hasmod5Column = ih.getColumnIndex("hasMod5");
			    final int hasmod6Column = ih.getColumnIndex("hasMod6");
			    final int hasmod7Column = ih.getColumnIndex("hasMod7");
			    final int hasmod8Column = ih.getColumnIndex("hasMod8");
			    final int hasmod9Column = ih.getColumnIndex("hasMod9");
			    final int hasmod10Column = ih.getColumnIndex("hasMod10");
			    final int hasmod11Column = ih.getColumnIndex("hasMod11");
			    final int hasmod12Column = ih.getColumnIndex("hasMod12");
			    final int imageColumn = ih.getColumnIndex("pos_image");
			    final int allow1Column = ih.getColumnIndex("allow1");
			    final int allow2Column = ih.getColumnIndex("allow2");
			    final int allow3Column = ih.getColumnIndex("allow3");
			    final int allow4Column = ih.getColumnIndex("allow4");
			    final int allow5Column = ih.getColumnIndex("allow5");
			    final int allow6Column = ih.getColumnIndex("allow6");
			    final int allow7Column = ih.getColumnIndex("allow7");
			    final int allow8Column = ih.getColumnIndex("allow8");
			    final int allow9Column = ih.getColumnIndex("allow9");
			    final int allow10Column = ih.getColumnIndex("allow10");
			    final int multisetColumn = ih.getColumnIndex("multiset_id");
			    final int sortColumn = ih.getColumnIndex("sort_order");
			    
			   try{
				for(i=0;i<result.length();i++)
			    {
			     // _ID is the 1-based array position. Element 0 gets "1" and element 4 gets "5",
			     // so the stored rowids follow the order in which the rows arrived.
			     String temp = Integer.toString(i+1);
			     // Get the record
			     json_data = result.getJSONObject(i);
			     
			     ih.prepareForInsert();
			     
			     ih.bind(option_idColumn, temp);
			     // Every value is bound as a string, including numeric ones such as option_price
			     // and the mod columns. SQLite converts each one by the declared affinity of its
			     // column.
			     ih.bind(dbidColumn, json_data.getString("option_id"));
			     ih.bind(optionset_idColumn, json_data.getString("optionset_id"));
			     ih.bind(nameColumn, json_data.getString("option_name"));
			     ih.bind(priceColumn, json_data.getString("option_price"));
			     ih.bind(typeColumn, json_data.getString("option_type"));
			     ih.bind(printoptionColumn, json_data.getString("print_priority"));
			     ih.bind(mod1Column, json_data.getString("mod1"));
			     ih.bind(mod2Column, json_data.getString("mod2"));
			     ih.bind(mod3Column, json_data.getString("mod3"));
			     ih.bind(mod4Column, json_data.getString("mod4"));
			     ih.bind(mod5Column, json_data.getString("mod5"));
			     ih.bind(mod6Column, json_data.getString("mod6"));
			     ih.bind(mod7Column, json_data.getString("mod7"));
			     ih.bind(mod8Column, json_data.getString("mod8"));
			     ih.bind(mod9Column, json_data.getString("mod9"));
			     ih.bind(mod10Column, json_data.getString("mod10"));
			     ih.bind(mod11Column, json_data.getString("mod11"));
			     ih.bind(mod12Column, json_data.getString("mod12"));
			     ih.bind(hasmod1Column, json_data.getString("hasMod1"));
			     ih.bind(hasmod2Column, json_data.getString("hasMod2"));
			     ih.bind(hasmod3Column, json_data.getString("hasMod3"));
			     ih.bind(hasmod4Column, json_data.getString("hasMod4"));
			     ih.bind(hasmod5Column, json_data.getString("hasMod5"));
			     ih.bind(hasmod6Column, json_data.getString("hasMod6"));
			     ih.bind(hasmod7Column, json_data.getString("hasMod7"));
			     ih.bind(hasmod8Column, json_data.getString("hasMod8"));
			     ih.bind(hasmod9Column, json_data.getString("hasMod9"));
			     ih.bind(hasmod10Column, json_data.getString("hasMod10"));
			     ih.bind(hasmod11Column, json_data.getString("hasMod11"));
			     ih.bind(hasmod12Column, json_data.getString("hasMod12"));
			     ih.bind(imageColumn, json_data.getString("pos_image"));
			     ih.bind(allow1Column, json_data.getString("allow1"));
			     ih.bind(allow2Column, json_data.getString("allow2"));
			     ih.bind(allow3Column, json_data.getString("allow3"));
			     ih.bind(allow4Column, json_data.getString("allow4"));
			     ih.bind(allow5Column, json_data.getString("allow5"));
			     ih.bind(allow6Column, json_data.getString("allow6"));
			     ih.bind(allow7Column, json_data.getString("allow7"));
			     ih.bind(allow8Column, json_data.getString("allow8"));
			     ih.bind(allow9Column, json_data.getString("allow9"));
			     ih.bind(allow10Column, json_data.getString("allow10"));
			     ih.bind(multisetColumn, json_data.getString("multiset_id"));
			     ih.bind(sortColumn, json_data.getString("sort_order"));
			     
			     ih.execute();
			    }
			   }
			   finally{
			    //close Class
			    ih.close();
			   }
			   // Commits only after the helper loop has completed for all rows.
			   OC_DB.setTransactionSuccessful();
			 }
			  finally
			  {
				  OC_DB.endTransaction();
			  }
		 } finally {
			OC_DB.setLockingEnabled(true);
		 }
		} catch(JSONException e)
		{
			// Unlike most setters, each handler here returns null at once. The trailing return is
			// reached only after a completed load.
			Log.e("menu_options", "Error parsing data " + e.toString());
			return null;
		} catch (NullPointerException e)
		{
			// A null array is logged at debug level as missing data and flagged for retrySync.
			Log.d("menu_options", "No Data " + e.toString());
			OPTIONS_SUCCESS = false;
			SYNC_SUCCESS = false;
			return null;
		}
	  // Success also yields null, so the return value never tells success from failure.
	  return null;
	 }
	 
	/*
	 * Populate the item2optionset table
	 */
	public Boolean setMenu_item2optionset(JSONArray result)
	 {
	  // Loads the links between items and option sets inside one transaction, following the same
	  // pattern as the other bulk setters.
	  JSONObject json_data; //this will have each json string member
	  int i;
	  try {
	   try {
		OC_DB.setLockingEnabled(false);
	    //begin transaction on database
	    OC_DB.beginTransaction();
	    try{
		    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "menu_item2optionset");
		    final int item_idColumn = ih.getColumnIndex("item_id");
		    final int optionset_idColumn = ih.getColumnIndex("optionset_id");
		    final int nIDColumn = ih.getColumnIndex("_ID");
		    
		   try{
		    for(i=0;i<result.length();i++)
		    {
		     // _ID is again the 1-based array position, so a second sync that drops and refills
		     // the table assigns the same ids in arrival order.
		     String temp = Integer.toString(i+1);
		     // Get the record
		     json_data = result.getJSONObject(i);
		     
		     ih.prepareForInsert();
		     ih.bind(nIDColumn, temp);
		     ih.bind(item_idColumn, json_data.getString("item_id"));
		     // optionset_id is read with getInt, while item_id is bound as the JSON string. Both
		     // end up in int columns through SQLite affinity.
		     ih.bind(optionset_idColumn, json_data.getInt("optionset_id"));

		     ih.execute();
		    }
		   }
		   finally{
		    //close Class
		    ih.close();
		   }
		   // Marks the batch committed; the finally below ends the transaction either way.
		   OC_DB.setTransactionSuccessful();
		 }
		  finally
		  {
		   OC_DB.endTransaction();
		  }
	   } finally {
		   OC_DB.setLockingEnabled(true);
	   }
	  }
		  catch(JSONException e)
		    {
		   Log.e("Log This", "Error parsing data " + e.toString());
		    } catch (NullPointerException e)
		    {
		    	// Only a null array flags ITEM2OPTIONS_SUCCESS; parse errors are just logged.
		    	Log.e("Menu Sync", "Null Pointer menu_item2optionset - " + e.toString());
		    	ITEM2OPTIONS_SUCCESS = false;
		    	SYNC_SUCCESS = false;
		    }
	  return null;
	 }
	
		/*
		 * Populate the multisets table.
		 */
		public Boolean setMenu_multisets(JSONArray result)
		 {
		  // Loads the multiset rows (a name and a value per option set) with the same transaction
		  // pattern; nothing is committed unless every element parses.
		  JSONObject json_data; //this will have each json string member
		  int i;
		  try {
		   try {
			  //set locking feature in DB
			  OC_DB.setLockingEnabled(false);
			  //begin transaction on database
			  OC_DB.beginTransaction();
			  try{
			    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "menu_multisets");
			    final int dbidColumn = ih.getColumnIndex("_ID");
			    final int multisetColumn = ih.getColumnIndex("multiset_id");
			    final int optionsetColumn = ih.getColumnIndex("optionset_id");
			    final int nameColumn = ih.getColumnIndex("name");
			    final int valueColumn = ih.getColumnIndex("value");
			    
			   try{
			    for(i=0;i<result.length();i++)
			    {
			     // Position-based _ID as in the other setters, starting at 1.
			     String temp = Integer.toString(i+1);
			     // Get the record
			     json_data = result.getJSONObject(i);
			     ih.prepareForInsert();
			     ih.bind(dbidColumn, temp);
			     // multiset_id, optionset_id and value must all be numeric. A non-numeric value
			     // throws JSONException, which rolls back the batch.
			     ih.bind(multisetColumn, json_data.getInt("multiset_id"));
			     ih.bind(optionsetColumn, json_data.getInt("optionset_id"));
			     ih.bind(nameColumn, json_data.getString("name"));
			     ih.bind(valueColumn, json_data.getInt("value"));
			     
			     ih.execute();
			    }
			   }
			   finally{
			    //close Class
			    ih.close();
			   }
			   OC_DB.setTransactionSuccessful();
			 }
			  finally
			  {
				  OC_DB.endTransaction();
			  }
		   } finally {
			   OC_DB.setLockingEnabled(true);
		   }
		  }
			  catch(JSONException e)
			    {
				  // Returns right after logging; MULTISETS_SUCCESS is left unchanged, so retrySync
				  // will not refetch after a parse error.
				  Log.e("Log This", "Error parsing data " + e.toString());
				  return null;
			    } catch (NullPointerException e)
			    {
			    	// A null array sets both MULTISETS_SUCCESS and SYNC_SUCCESS false, so
			    	// retrySync will refetch this table.
			    	Log.e("Menu Sync", "Null Pointer menu_multisets - " + e.toString());
			    	MULTISETS_SUCCESS = false;
			    	SYNC_SUCCESS = false;
			    	return null;
			    }
		  return null;
		 }
	 
	/*
	 * Populate the menu_modifiers table.
	 */
	
	public Boolean setMenu_modifiers(JSONArray result)
	 {
	  // Unlike the other setters, this one builds a literal INSERT per row and runs it through
	  // nrq. No transaction is opened here, so nothing in this method undoes rows written before a
	  // bad element.
	  JSONObject json_data; //this will have each json string member
	  String query;
	  
	  try {
		  for(int i=0;i<result.length();i++)
		    {
		     // Get the record
		     json_data = result.getJSONObject(i);
		     
		     // _ID is the 1-based array position, which leaves _ID 0 to the blank row seeded by
		     // createTables.
		     String temp = Integer.toString(i+1);
		     // sqlEscapeString wraps each value in single quotes and doubles any quote inside it,
		     // so a name containing an apostrophe still forms valid SQL. INSERT OR REPLACE,
		     // together with the table's UNIQUE(modifier_id) ON CONFLICT REPLACE clause, makes a
		     // repeated modifier_id replace the earlier row instead of failing.
		     query = "INSERT OR REPLACE INTO menu_modifiers(_ID, modifier_id, modifier_name, modifier_abb, print_priority) VALUES('" + temp + 
		     "'," + DatabaseUtils.sqlEscapeString(json_data.getString("modifier_id")) +
		     "," + DatabaseUtils.sqlEscapeString(json_data.getString("modifier_name")) +
		     "," + DatabaseUtils.sqlEscapeString(json_data.getString("modifier_abb")) +
		     "," + DatabaseUtils.sqlEscapeString(json_data.getString("print_priority")) +
		     ")";
		     //save to database
		     nrq(query);
		    }
		  // Returns null after the loop as well; the value carries no result.
		  return null;
	  } catch(JSONException e)
	    {
	     Log.e("log_tag", "Error parsing data " + e.toString());
	    } catch (NullPointerException e)
	    {
	    	// A null array reaches result.length() before any row is written, so the table keeps
	    	// only what createTables left in it.
	    	Log.e("Menu Sync", "Null Pointer menu_modifiers - " + e.toString());
	    	MODIFIERS_SUCCESS = false;
	    	SYNC_SUCCESS = false;
	    }
	  return null;
	 }
	
	/*
	 * Populate the menu_item2recommended table
	 */
	public Boolean setMenu_recommended_items2sets(JSONArray result)
	 {
	  // Links items to recommendation sets with the same transaction pattern. On failure it only
	  // logs: neither a success flag nor SYNC_SUCCESS changes, so a failed load is not retried.
	  JSONObject json_data; //this will have each json string member
	  
	  try {
	   try {
		  //begin transaction on database
		  OC_DB.setLockingEnabled(false);
		  OC_DB.beginTransaction();
		  try{
		    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "menu_item2recommended");
		    final int item_idColumn = ih.getColumnIndex("item_id");
		    final int set_idColumn = ih.getColumnIndex("set_id");
		    
		   try{
		    for(int i=0;i<result.length();i++)
		    {
		     // Get the record
		     json_data = result.getJSONObject(i);
		     ih.prepareForInsert();
		     // Both ids are read with getInt, so each must be a number or a numeric string.
		     ih.bind(item_idColumn, json_data.getInt("item_id"));
		     ih.bind(set_idColumn, json_data.getInt("set_id"));

		     ih.execute();
		    }
		   }
		   finally{
		    //close Class
		    ih.close();
		   }
		   OC_DB.setTransactionSuccessful();
		 }
		  finally
		  {
		   OC_DB.endTransaction();
		  }
	   } finally {
		   OC_DB.setLockingEnabled(true);
	   }
	  }
		  catch(JSONException e)
		    {
			  Log.e("loadMenu_options", "Error parsing data " + e.toString());
		    } catch (NullPointerException e)
		    {
		    	// A null array is logged at debug level as missing data and otherwise ignored.
		    	Log.d("loadMenu_options", "Recommended 2 Item - No data " + e.toString());
		    }
	  
	  return null;
	 }
	
	/*
	 * Populate the menu_recommended_items table
	 */
	public Boolean setMenu_recommended_items(JSONArray result)
	 {
	  // Fills menu_recommended_items with item and set id pairs, all or nothing inside one
	  // transaction, and sets no flag on failure.
	  JSONObject json_data;
	  
	  try {
	   try {
		  //begin transaction on database
		  OC_DB.setLockingEnabled(false);
		  OC_DB.beginTransaction();
		  try{
		    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "menu_recommended_items");
		    final int item_idColumn = ih.getColumnIndex("item_id");
		    final int set_idColumn = ih.getColumnIndex("set_id");
		    
		   try{
		    for(int i=0;i<result.length();i++)
		    {
		     // Get the record
		     json_data = result.getJSONObject(i);
		     ih.prepareForInsert();
		     // Same numeric requirement on item_id and set_id as in the link table.
		     ih.bind(item_idColumn, json_data.getInt("item_id"));
		     ih.bind(set_idColumn, json_data.getInt("set_id"));

		     ih.execute();
		    }
		   }
		   finally{
		    //close Class
		    ih.close();
		   }
		   OC_DB.setTransactionSuccessful();
		 }
		  finally
		  {
		   OC_DB.endTransaction();
		  }
	   } finally {
		   OC_DB.setLockingEnabled(true);
	   }
	  }
		  catch(JSONException e)
		    {
				Log.e("loadMenu_options", "Error parsing data " + e.toString());
		    } catch (NullPointerException e)
		    {
		    	// Missing data is logged only; this table stays empty until the next syncing
		    	// construction.
		    	Log.d("loadMenu_options", "Recommended Items - No data " + e.toString());
		    }
	  
	  return null;
	 }
	
	/*
	 * Populate the menu_recommended_set table
	 */
	public Boolean setMenu_recommended_sets(JSONArray result)
	 {
	  // Fills menu_recommended_set with one id and name per set.
	  JSONObject json_data;
	  
	  try {
	   try {
		  //begin transaction on database
		  OC_DB.setLockingEnabled(false);
		  OC_DB.beginTransaction();
		  try{
		    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "menu_recommended_set");
		    // The locals named item_idColumn and set_idColumn hold the indexes of the set_id and
		    // set_name columns respectively.
		    final int item_idColumn = ih.getColumnIndex("set_id");
		    final int set_idColumn = ih.getColumnIndex("set_name");
		    
		   try{
		    for(int i=0;i<result.length();i++)
		    {
		     // Get the record
		     json_data = result.getJSONObject(i);
		     ih.prepareForInsert();
		     // set_id must be numeric, while set_name is bound as the raw string.
		     ih.bind(item_idColumn, json_data.getInt("set_id"));
		     ih.bind(set_idColumn, json_data.getString("set_name"));

		     ih.execute();
		    }
		   }
		   finally{
		    //close Class
		    ih.close();
		   }
		   OC_DB.setTransactionSuccessful();
		 }
		  finally
		  {
		   OC_DB.endTransaction();
		  }
	   } finally {
		   OC_DB.setLockingEnabled(true);
	   }
	  }
		  catch(JSONException e)
		    {
			  Log.e("loadMenu_options", "Error parsing data " + e.toString());
		    } catch (NullPointerException e)
		    {
		    	// As with the other recommendation setters, a missing array only produces a debug
		    	// log.
		    	Log.d("loadMenu_options", "Recommended Sets - No data " + e.toString());
		    }
	  
	  return null;
	 }
	 
	
	/*
	 * Function to create tables in database
	 */
	private void createTables(boolean sync)
	{
		// Each table goes through the same two steps: drop it when sync is true, then CREATE TABLE
		// IF NOT EXISTS. A non-sync call therefore keeps existing rows and only creates tables
		// that are absent.
		String query;
		
		//populate optionsets table		
		 if (sync)
		 {
			 query = "DROP table IF EXISTS menu_optionsets";
			 nrq(query);
		 }
		 
		// menu_optionsets has no _ID column and keys on optionset_id, which is UNIQUE. sort_type
		// is not in the fetched data; setMenu_optionsets computes it from type.
		query = "CREATE TABLE IF NOT EXISTS menu_optionsets(optionset_id INTEGER UNIQUE, optionset_name varchar(255), required char(1), type char(1), quantity int, print_options char(1), online char(1), multiples char(1), max_multiple int, has_dinein varchar(1), has_takeout varchar(1), has_delivery varchar(1), has_table varchar(1), has_bar varchar(1), has_forhere varchar(1), has_togo varchar(1), has_drivethru varchar(1), multiset varchar(1), sort_order int, auto_add char(1), sort_type int)";
		 nrq(query);
		 
		 // The index covers optionset_id and the sort_type and sort_order columns that
		 // getOptionsets and getNextOptionsetId order by.
		 query = "CREATE INDEX IF NOT EXISTS optionsets_index ON menu_optionsets(optionset_id,type,sort_order,sort_type);";
		 nrq(query);

		//populate options table
		 if (sync) 
		 {
			 query = "DROP table IF EXISTS menu_options;";
			 nrq(query);
		 }
		 
		 // _ID is an INTEGER PRIMARY KEY, so the position-based ids from setMenu_options become
		 // the rowids. option_id holds the fetched id and is UNIQUE. There are twelve mod and
		 // hasMod columns and ten allow columns, which bounds the mod argument of getHasMod and
		 // getAllow.
		 query = "CREATE TABLE IF NOT EXISTS menu_options(_ID INTEGER PRIMARY KEY, option_id INTEGER UNIQUE, optionset_id int, option_name varchar(255), option_price decimal(10,4), option_type char(1), print_priority int, mod1 decimal(10,2), mod2 decimal(10,2), mod3 decimal(10,2), mod4 decimal(10,2), mod5 decimal(10,2), mod6 decimal(10,2), mod7 decimal(10,2), mod8 decimal(10,2), mod9 decimal(10,2), mod10 decimal(10,2), mod11 decimal(10,2), mod12 decimal(10,2), hasMod1 char(1), hasMod2 char(1), hasMod3 char(1), hasMod4 char(1), hasMod5 char(1), hasMod6 char(1), hasMod7 char(1), hasMod8 char(1), hasMod9 char(1), hasMod10 char(1), hasMod11 char(1), hasMod12 char(1), pos_image char(1), allow1 char(1), allow2 char(1), allow3 char(1), allow4 char(1), allow5 char(1), allow6 char(1), allow7 char(1), allow8 char(1), allow9 char(1), allow10 char(1), multiset_id int, sort_order int);; CREATE INDEX IF NOT EXISTS options_index ON menu_options(option_id, optionset_id, sort_order);";

		 nrq(query);

		//populate item2optionset table
		 if (sync)
		 {
			 query = "DROP table IF EXISTS menu_item2optionset;";
			 nrq(query);
		 }
		 
		 // The index on item_id and optionset_id supports the joins in getOptionsets,
		 // getNextOptionsetId and getOptionsetIds.
		 query = "CREATE TABLE IF NOT EXISTS menu_item2optionset(_ID INTEGER PRIMARY KEY, item_id int, optionset_id int);; CREATE INDEX IF NOT EXISTS item2optionset_index ON menu_item2optionset(item_id,optionset_id);";

		 nrq(query);
		
		//populate menu_modifiers table
		 if (sync)
		 {
			 query = "DROP table IF EXISTS menu_modifiers;";
			 nrq(query);
		 }
		 
		 // Declares ON CONFLICT REPLACE on modifier_id and seeds a row with id 0 and blank names.
		 // getModifiers filters that row out with modifier_id!='0'.
		 query = "CREATE TABLE IF NOT EXISTS menu_modifiers(_ID INTEGER PRIMARY KEY, modifier_id int, modifier_name varchar(255),modifier_abb char(3),print_priority int,UNIQUE(modifier_id) ON CONFLICT REPLACE);;INSERT OR REPLACE INTO menu_modifiers VALUES('0', '0', '', '', '0');; CREATE INDEX IF NOT EXISTS modifiers_index ON menu_modifiers(modifier_id);";
		 nrq(query);
		 
		//populate menu_multisets table
		 if (sync) 
		 {
			 query = "DROP table IF EXISTS menu_multisets;";
			 nrq(query);
		 }
		 
		 // Holds the multiset values; getValue, getOptionsAndMultiBySet and getMultisets read them
		 // by multiset_id or optionset_id.
		 query = "CREATE TABLE IF NOT EXISTS menu_multisets(_ID INTEGER PRIMARY KEY, multiset_id int, optionset_id int, name varchar(255), value int);; CREATE INDEX IF NOT EXISTS multisets_index ON menu_multisets(multiset_id,optionset_id);";
		 nrq(query);
		 
		//populate menu_item2recommended table
		 if (sync) 
		 {
			 query = "DROP table IF EXISTS menu_item2recommended;";
			 nrq(query);
		 }
		 
		 // The recommendation tables have no key or index, so a pair that is repeated in the data
		 // is stored once per occurrence.
		 query = "CREATE TABLE IF NOT EXISTS menu_item2recommended(item_id int, set_id int);";
		 nrq(query);
		 
		//populate menu_recommended_items table
		 if (sync) {
			 query = "DROP table IF EXISTS menu_recommended_items;";
			 nrq(query);
		 }
		 
		 query = "CREATE TABLE IF NOT EXISTS menu_recommended_items(item_id int, set_id int);";
		 nrq(query);
		 
		//populate menu_recommended_sets table
		 if (sync) {
			 // The table name is menu_recommended_set, in the singular, matching
			 // setMenu_recommended_sets and getRecommendedItemsSets.
			 query = "DROP table IF EXISTS menu_recommended_set;";
			 nrq(query);
		 }
		 
		 query = "CREATE TABLE IF NOT EXISTS menu_recommended_set(set_id int, set_name varchar(255));";
		 nrq(query);
	}
	
	/*********
	 * returns the options matching the where clause as button rows:
	 * name, background colour, text colour, database id and option type
	 * 
	 * OVERRIDE FUNCTION from ocdbQuery
	 */
	@Override
	public String[][] getButton(int selection, String where)
	{
		// The where string is passed to OC_DB.query unchanged, so callers supply a complete SQL
		// condition. A null where selects every option. No ordering is requested.
		Cursor TempCursor;
    	int[] dims = new int[2];
		 
		 TempCursor = OC_DB.query("menu_options",
		 						  new String[] {"option_name",
		 		 								"option_id",
		 		 								"option_type"},
		 		 								where,null,null,null,null);
    	
		 // The array is sized from the cursor count, so each cursor row fills exactly one slot and
		 // j never exceeds the last index.
		 dims[0] = TempCursor.getCount(); //rows
		 dims[1] = 5; //number of columns in array
		 //create two dimensional array
		 String[][] objectArray = (String[][]) Array.newInstance(String.class, dims);
    	
		 int j = 0;
		 	
		 for (TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
		 {
			 String TempString = TempCursor.getString(0);
			 int TempID = TempCursor.getInt(1);
			 String TempType = TempCursor.getString(2);
			 // Both colour strings are the same for every row; only the name, id and type come
			 // from the table.
			 String TempFColor = "-1";
			 String TempBGColor = "-15393906";
	        
			 // Row layout: [0] name, [1] background colour, [2] text colour, [3] option_id, [4]
			 // option_type.
			 objectArray[j][0] = TempString;
			 objectArray[j][1] = TempBGColor;
			 objectArray[j][2] = TempFColor;
			 // option_id is read as an int and turned back into a decimal string, so the caller
			 // receives the id in canonical form.
			 objectArray[j][3] = Integer.toString(TempID);
			 objectArray[j][4] = TempType;
			 j++;
		 }
    	
		 TempCursor.close();
		 
		 return objectArray;
	}
	
	/**
	 * Returns one row per matching option as [name, option_id, type, price], all as stored
	 * strings. The rows are unordered, and where is raw SQL, as in getButton.
	 */
	public String[][] getOptions(String where)
	{
		Cursor TempCursor;
    	int[] dims = new int[2];
		 
		 TempCursor = OC_DB.query("menu_options",
				 						new String[] {"option_name",
				 		 								"option_id",
				 		 								"option_type",
				 		 								"option_price"},
				 		 								where,
				 		 								null,
				 		 								null,
				 		 								null,
				 		 								null);
    	
		 // Four columns, one per selected field, in the order of the column list above.
		 dims[0] = TempCursor.getCount(); //rows
		 dims[1] = 4; //number of columns in array
		 //create two dimensional array
		 String[][] objectArray = (String[][]) Array.newInstance(String.class, dims);
    	
		 int j = 0;
		 	
		 for (TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
		 {
			 objectArray[j][0] = TempCursor.getString(0);
			 objectArray[j][1] = TempCursor.getString(1);
			 objectArray[j][2] = TempCursor.getString(2);
			 objectArray[j][3] = TempCursor.getString(3);
			 j++;
		 }
		 
		 TempCursor.close();
		 
		 return objectArray;
	}
	 
	 /*
	  * returns name, colours and the database id of the optionsets matching the where clause,
	  * ingredient optionsets are labelled "Ingredients"
	  */
	 public String[][] getOptionsets(String where)
	 {
		 Cursor TempCursor;
    	 int[] dims = new int[2];
   	
    	 // Columns are qualified with menu_optionsets because both joined tables have an
    	 // optionset_id column.
    	 String[] col = new String[] {"menu_optionsets.optionset_name","menu_optionsets.optionset_id","menu_optionsets.type"};
    	 // The LEFT JOIN lets where filter on menu_item2optionset.item_id. Each matching link row
    	 // produces its own result row, and a set with no link still appears once with null link
    	 // columns.
    	 String table = "menu_optionsets LEFT JOIN menu_item2optionset ON menu_optionsets.optionset_id = menu_item2optionset.optionset_id";
    	 // Orders by sort_type then sort_order, which puts S and W sets (1) before O sets (2)
    	 // before all others (3).
    	 TempCursor = OC_DB.query(table,col,where,null,null,null,"sort_type, sort_order");
    	
    	 dims[0] = TempCursor.getCount(); //rows
    	 dims[1] = 4; //number of columns in array
    	 //create two dimensional array
    	 String[][] objectArray = (String[][]) Array.newInstance(String.class, dims);
    	
    	 int j = 0;  	
    	 for (TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
    	 {
    		 String TempString = TempCursor.getString(0);
    		 int TempID = TempCursor.getInt(1);
    		 String TempType = TempCursor.getString(2);
    		 String TempFColor = "-1";
    		 String TempBGColor;
        
    		 // Only an exact uppercase "I" type is relabelled "Ingredients" and given its own
    		 // background string; other types keep the stored name.
    		 if ("I".equals(TempType))
    		 {
    			 TempBGColor = "-13369345";
    			 TempString = "Ingredients";
    		 } else {
            	TempBGColor = "-15393906";
    		 }

    		 // Row layout: [0] label, [1] background, [2] text colour, [3] optionset id. The type
    		 // is not returned.
    		 objectArray[j][0] = TempString;
    		 objectArray[j][1] = TempBGColor;
    		 objectArray[j][2] = TempFColor;
    		 objectArray[j][3] = Integer.toString(TempID);
    		 j++;
    	 }
    	
    	 TempCursor.close();
    	
    	 return objectArray;
	 }

	/*
	 * return all available modifiers, except the empty one 
	 */
	public String[][] getModifiers()
	{
		Cursor TempCursor;
		int[] dims = new int[2];
		
		// Excludes the blank seed row with modifier_id '0' and orders the rest by modifier_id.
		TempCursor = OC_DB.query("menu_modifiers",
								 new String[] {"modifier_name",
											   "modifier_id" },
								 							"modifier_id!='0'",
								 							null,
								 							null,
								 							null,
								 							"modifier_id");
		
		dims[0] = TempCursor.getCount(); //rows
		dims[1] = 2; //number of columns in array
		
		String[][] objectArray = (String[][]) Array.newInstance(String.class, dims);
		
		int j = 0;
		
		for (TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
	    {
	        String TempName = TempCursor.getString(0);
	        String TempID = TempCursor.getString(1);
	        
	        // Column 0 of the result holds the id and column 1 the name, the reverse of the order
	        // in which they were selected.
	        objectArray[j][0] = TempID;
	        objectArray[j][1] = TempName;
	        j++;
		}
		
		TempCursor.close();
		
		return objectArray;
	}
	 
	 /*
	  * returns the optionset id following the given one in sort order,
	  * -1 if the given one is the last, 0 if it is not found
	  */
	 public int getNextOptionsetId(int optionsetId, String where)
	 {
		 // Uses the same join and ordering as getOptionsets, so "next" means the next set in the
		 // order that method returns, under the same where.
		 Cursor TempCursor;
    	 String table = "menu_optionsets LEFT JOIN menu_item2optionset ON menu_optionsets.optionset_id = menu_item2optionset.optionset_id";
    	
    	 TempCursor = OC_DB.query(table,
    			 				  new String[] {"menu_optionsets.optionset_id"},
    			 				  where,null,null,null,"sort_type, sort_order");
    	 // count works as a small state machine: 0 means not found yet, -1 means the previous row
    	 // matched, and any other value is the answer, which later rows leave unchanged.
    	 int count = 0;
    	 
    	 for (TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
    	 {
    		// Trace for rows 3, 5, 9 and optionsetId 5: row 3 leaves count at 0; row 5 matches and
    		// sets -1; row 9 sees -1 and stores 9. With optionsetId 9 the result stays -1, and
    		// with 4 it stays 0.
    		if (count ==-1)
    		{
    			count = TempCursor.getInt(0);
    		}
    		else if (optionsetId ==TempCursor.getInt(0))
    			if (count == 0)
    				 count = -1;
    	 }
    	 
    	 TempCursor.close();
    	 
    	 // -1 means the given set was last, and 0 means it was not in the result.
    	 return count;
	 }
	 
	 /*
	  * Return true or false for required status of optionset
	  */
	 public boolean getRequired(int optionsetId)
	 {
		 Cursor TempCursor;
		 Boolean result = false;
		 String[] col = new String[] {"required"};
		 // The id is quoted, but SQLite's integer affinity on optionset_id makes '5' compare equal
		 // to 5.
		 String where = "optionset_id='" + Integer.toString(optionsetId) + "'";
		
		 TempCursor = OC_DB.query("menu_optionsets",col,where,null,null,null,null);
		 // Expects the option set to exist: on an empty cursor moveToFirst returns false and the
		 // getString that follows throws.
		 TempCursor.moveToFirst();
		 String temp = TempCursor.getString(0);
		
		 // "Y" in any case means required. Any other value, including null, gives false.
		 if ("Y".equalsIgnoreCase(temp))
			 result = true;
		
		 TempCursor.close();
		
		 return result;
	 }
	 
	 /*
	  * Return optionset type
	  */
	 public String getType(int optionsetId)
	 {
		 Cursor TempCursor;
		 String[] col = new String[] {"type"};
		 String where = "optionset_id='" + Integer.toString(optionsetId) + "'";
		
		 TempCursor = OC_DB.query("menu_optionsets",col,where,null,null,null,null);
		 TempCursor.moveToFirst();
		 String type = TempCursor.getString(0);
		 TempCursor.close();
		 
		 return type;
	 }
	 
	 /**
	  * Returns the option set's quantity column. Like the other single-value getters it reads the
	  * first matching row and needs one to exist.
	  */
	 public int getQuantity(int optionsetId)
	 {
		 Cursor TempCursor;
		 String[] col = new String[] {"quantity"};
		 String where = "optionset_id='" + Integer.toString(optionsetId) + "'";
		
		 TempCursor = OC_DB.query("menu_optionsets",col,where,null,null,null,null);
		 TempCursor.moveToFirst();
		 int quantity = TempCursor.getInt(0);
		 TempCursor.close();
		 
		 return quantity;
	 }
	 
	/*
	 * get multiples and return true or false
	 */
	public boolean getMultiples(int optionsetId)
	 {
		Cursor TempCursor;
		Boolean result = false;
		String[] col = new String[] {"multiples"};
		String where = "optionset_id='" + Integer.toString(optionsetId) + "'";
		
		TempCursor = OC_DB.query("menu_optionsets",col,where,null,null,null,null);
		TempCursor.moveToFirst();
		String temp = TempCursor.getString(0);
		
		// Only "Y" or "y" yields true; any other letter gives false.
		if (temp.equalsIgnoreCase("Y"))
			 result = true;
		
		TempCursor.close();
		
		return result;
	 }
	 
	/*
	 * get max multiples just the number
	 */
	public int getMaxMultiples(int optionsetId)
	 {
		Cursor TempCursor;
		String[] col = new String[] {"max_multiple"};
		String where = "optionset_id='" + Integer.toString(optionsetId) + "'";
		
		TempCursor = OC_DB.query("menu_optionsets",col,where,null,null,null,null);
		TempCursor.moveToFirst();
		// Returns the stored max_multiple number as is, with no mapping applied.
		int maxMultiple = TempCursor.getInt(0);
		TempCursor.close();
		
		return maxMultiple;
	 }
	
	/*
	 * get option modifier value if part of an optionset multiset
	 */
	public int getValue(int optionId)
	 {
		Cursor TempCursor;
		String[] col = new String[] {"value"};
		// Joins multisets to options on multiset_id, so an option id finds the value of the
		// multiset entry its option points to. If several multiset rows share that multiset_id,
		// the first row returned wins.
		String table = "menu_multisets LEFT JOIN menu_options ON menu_options.multiset_id = menu_multisets.multiset_id";
		String where = "option_id='" + Integer.toString(optionId) + "'";
	    	
		TempCursor = OC_DB.query(table,col,where,null,null,null,null);
		TempCursor.moveToFirst();
	    int value = TempCursor.getInt(0);
	    	
		TempCursor.close();
	    	
		// Any value of zero or less becomes 1. A NULL value, which getInt reads as 0, returns 1,
		// while a value of 3 returns 3.
		if (value <= 0)
			value = 1;
	    
		return value;
	 }
	
	/*
	 * get status of Mod choice.
	 * Return True if the mod is allowed or False for no mod choice
	 * params are id from option and mod number
	 */
	public boolean getHasMod(int option_id, int mod)
	 {
		Cursor TempCursor;
		Boolean result = false;
		
		// mod 0 returns true without touching the database.
		if(mod == 0)
			 result = true;
		 else {
			 // The column name is built from mod, so mod must be 1 to 12 to name an existing
			 // hasMod column.
			 String[] col = new String[] {"hasMod" + Integer.toString(mod)};
			 String where = "option_id='" + Integer.toString(option_id) + "'";
	    	
			 TempCursor = OC_DB.query("menu_options",col,where,null,null,null,null);
			 TempCursor.moveToFirst();
			 String temp = TempCursor.getString(0);
		        
			 // Only "Y" in either case counts as allowed.
			 if (temp.equalsIgnoreCase("Y"))
				 result = true;
	         
			 TempCursor.close();
		 }
		 
		 return result;
	 }
	
	/*
	 * getAllow returns a boolean from the database
	 * usage: if(getAllow(option, mod)) -> do this;
	 */
	public boolean getAllow(int option_id, int mod)
	 {
	    Cursor TempCursor;
	    Boolean result = false;
	    
        // Column name built from mod; the allow columns run from 1 to 10, so mod must lie in that
        // range.
        String[] col = new String[] {"allow" + Integer.toString(mod)};
        String where = "option_id='" + Integer.toString(option_id) + "'";
        
        TempCursor = OC_DB.query("menu_options",col,where,null,null,null,null);
        TempCursor.moveToFirst();
        String temp = TempCursor.getString(0);
        
        // A value other than "Y" or "y" leaves result false.
        if (temp.equalsIgnoreCase("Y"))
        	result = true;
        
        TempCursor.close();
	     
	     return result;
	 }
	
	/*
	 * return true if the option type is an ingredient ("I")
	 */
	 public boolean isIngredient(int option_id)
	 {
		Cursor TempCursor;
		Boolean result = false;
        String[] col = new String[] {"option_type"};
        String where = "option_id='" + Integer.toString(option_id) + "'";
        
        TempCursor = OC_DB.query("menu_options",col,where,null,null,null,null);
        TempCursor.moveToFirst();
        String temp = TempCursor.getString(0);
        
        // True only for type "I" in either case.
        if (temp.equalsIgnoreCase("I"))
        	result = true;
        
        TempCursor.close();
        
        return result;
	 }
	 
	/*
	 * return: array of options available in the optionset
	 */
	public int[] getOptionsBySet(int optionset)
	 {
		Cursor TempCursor;
		String[] col = new String[] {"option_id"};
    	String where = "optionset_id='" + Integer.toString(optionset) + "'";
    	
    	TempCursor = OC_DB.query("menu_options",col,where,null,null,null,null);
    	// moveToFirst runs before the loop, so the for loop starts at the first row. With no rows
    	// isAfterLast is already true and an empty array is returned.
    	TempCursor.moveToFirst();
    	int j = 0;
    	
    	// Sized from the row count, so the array length equals the number of options in the set.
    	int[] temp = new int[TempCursor.getCount()];
    	
    	for (; !TempCursor.isAfterLast(); TempCursor.moveToNext())
	    {
	        temp[j] = TempCursor.getInt(0);
	        j ++;
    	}
    
    	TempCursor.close();
    	
    	return temp;
	 }
	
	/*
	 * return: array of options available in the optionset and also the multiset values
	 */
	public int[][] getOptionsAndMultiBySet(int optionset)
	 {
		Cursor TempCursor;
		int[] dims = new int[2];
		String[] col = new String[] {"menu_options.option_id","value"};
		// The LEFT JOIN keeps options that have no multiset. Their value is NULL and getInt reads
		// it as 0, whereas getValue maps the same case to 1.
		String table = "menu_options LEFT JOIN menu_multisets ON menu_options.multiset_id=menu_multisets.multiset_id";
    	// Qualified because menu_multisets also has an optionset_id column.
    	String where = "menu_options.optionset_id='" + Integer.toString(optionset) + "'";
    	
		TempCursor = OC_DB.query(table,col,where,null,null,null,null);
    	TempCursor.moveToFirst();
    	int j = 0;
    	
    	dims[0] = TempCursor.getCount();
    	dims[1] = 2;
    	
    	int[][] temp = (int[][]) Array.newInstance(int.class, dims);
    	
    	for (; !TempCursor.isAfterLast(); TempCursor.moveToNext())
	    {
    		// Each row pairs an option_id in [0] with its multiset value in [1].
    		temp[j][0] = TempCursor.getInt(0);
    		temp[j][1] = TempCursor.getInt(1);
	        j ++;
    	}
    	
    	TempCursor.close();
    	
    	return temp;
	 }

	/*
	 * return: array of all allowed values for an option
	 */
	 public Boolean[] getAllow(int optionId)
	 {
		 Cursor TempCursor;
		 // Index j holds allow(j+1): allowed[0] is allow1 and allowed[9] is allow10.
		 Boolean[] allowed = new Boolean[10];
		 String[] col = new String[] {"allow1",
				 					  "allow2",
				 					  "allow3",
				 					  "allow4",
				 					  "allow5",
				 					  "allow6",
				 					  "allow7",
				 					  "allow8",
				 					  "allow9",
				 					  "allow10"};
		 String where = "option_id='" + Integer.toString(optionId) + "'";
		
		 TempCursor = OC_DB.query("menu_options",col,where,null,null,null,null);
		 // Requires the option to exist, as in the other single-row lookups.
		 TempCursor.moveToFirst();
		
		 for (int j=0;j<10 ;j++)
		 {
			 String temp = TempCursor.getString(j);
			
			 // A null column reads as false because the comparison is made on the literal "Y".
			 if ("Y".equalsIgnoreCase(temp))
				 allowed[j] = true;
			 else
				 allowed[j] = false;
		 }
		 
		 TempCursor.close();
		 
		 return allowed;
	 }
	 
	 
	 /*
	  * pull all optionset ids for an item whose optionset column named by "method" is 'Y'
	  */
	 public int[] getOptionsetIds(int itemId, String method)
	 {
		Cursor TempCursor;
		String[] col = new String[] {"menu_item2optionset.optionset_id"};
		String table = "menu_item2optionset LEFT JOIN menu_optionsets ON menu_item2optionset.optionset_id = menu_optionsets.optionset_id";
		// method is pasted in as a column name of menu_optionsets. For example, "has_takeout"
		// produces "... AND menu_optionsets.has_takeout ='Y'", so method must name a real column.
		String where = "menu_item2optionset.item_id='" + Integer.toString(itemId) 
					   + "' AND menu_optionsets." + method + " ='Y'";
		TempCursor = OC_DB.query(table,col,where,null,null,null,null);
		TempCursor.moveToFirst();
		
		// Sized from the row count; an item with no matching sets yields an empty array.
		int[] ids = new int[TempCursor.getCount()];
		int j = 0;
		
		for (; !TempCursor.isAfterLast(); TempCursor.moveToNext())
		{
			ids[j] = TempCursor.getInt(0);
			j++;
		}
		
		TempCursor.close();
		
		return ids;
	 }
	
	/*
	 * Get the Optionset ID by querying the database by the given Option ID
	 */
	public int getOptionsetByOption(int optionId)
	{
		Cursor TempCursor;
		
		TempCursor = OC_DB.query("menu_options",
								 new String[] {"optionset_id"},
								 "option_id='" + String.valueOf(optionId) + "'",
								 null,
								 null,
								 null,
								 null);
		TempCursor.moveToFirst();
		// Returns the optionset_id of the first matching option; the option must exist.
		int optionsetId = TempCursor.getInt(0);
		TempCursor.close();
		
		return optionsetId;
	}
	 
	 /*
	  * get recommended items,sets based on an item
	  */
	public String[][] getRecommendedItemsSets(int item_id)
	 {
		 Cursor TempCursor;
		 int[] dims = new int[2];
		 String table = "menu_item2recommended LEFT JOIN menu_recommended_set ON menu_item2recommended.set_id=menu_recommended_set.set_id";
     	
    	 // item_id is unqualified because only menu_item2recommended has that column, while set_id
    	 // is qualified because both tables have it. A set id with no row in menu_recommended_set
    	 // still appears, with a null name.
    	 TempCursor = OC_DB.query(table,new String[] {"menu_item2recommended.set_id","set_name"},"item_id=" + String.valueOf(item_id),null,null,null,null);
     	
    	 dims[0] = TempCursor.getCount(); //rows
    	 dims[1] = 2; //number of columns in array
    	 //create two dimensional array
    	 String[][] objectArray = (String[][]) Array.newInstance(String.class, dims);
     	
    	 int j = 0;
     	
    	 for (TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
    	 {
    		 // Row layout: [0] set_id, [1] set_name.
    		 objectArray[j][0] = TempCursor.getString(0);
    		 objectArray[j][1] = TempCursor.getString(1);
    		 j++;
    	 }
    	
    	 TempCursor.close();
    	
    	 return objectArray;
	 }
	 
	 /*
	  * get recommended items based on set_id
	  */
	 public String[][] getRecommendedItems(String set_id)
	 {
		 Cursor TempCursor;
		 int[] dims = new int[2];
    	 String[] myColumns = new String[] {"menu_recommended_items.item_id","menu_items.item_name","menu_items.item_price"};
    	 String table = "menu_recommended_items LEFT JOIN menu_items ON menu_recommended_items.item_id=menu_items.item_id";
     	
    	 // set_id is inserted unquoted into the condition, so it must be a numeric string. The
    	 // LEFT JOIN with menu_items returns a null name and price for an item id that has no menu
    	 // item.
    	 TempCursor = OC_DB.query(table,myColumns,"set_id="+set_id,null,null,null,null);
     	
    	 dims[0] = TempCursor.getCount(); //rows
    	 dims[1] = 3; //number of columns in array
    	 //create two dimensional array
    	 String[][] objectArray = (String[][]) Array.newInstance(String.class, dims);
     	
    	 int j = 0;
     	
    	 for (TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
    	 {
    		 // Row layout: [0] item_id, [1] item_name, [2] item_price.
    		 objectArray[j][0] = TempCursor.getString(0);
    		 objectArray[j][1] = TempCursor.getString(1);
    		 objectArray[j][2] = TempCursor.getString(2);
    		 j++;
    	 }
    	
    	 TempCursor.close();
    	
    	 return objectArray;
	 }
	
	/*
	 * return: multisets based on the given optionset id
	 */
	public String[][] getMultisets(String optionset)
	 {
		 Cursor TempCursor;
		 int[] dims = new int[2];
		 // Returns rows of [multiset_id, name, value] for the given option set, unordered.
		 // optionset is inserted unquoted, so it must be numeric.
		 TempCursor = OC_DB.query("menu_multisets",
				 						new String[] {"multiset_id","name","value"},
				 						 "optionset_id=" + optionset,
				 						 null,null,null,null);
    	
		 dims[0] = TempCursor.getCount(); //rows
		 dims[1] = 3; //number of columns in array
    	
		 //create two dimensional array
		 String[][] objectArray = (String[][]) Array.newInstance(String.class, dims);
    	
		 int j = 0;
    	 
		 for (TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
    	 {
    	        // All three values are returned as strings, even though multiset_id and value are
    	        // stored as ints.
    	        objectArray[j][0] = TempCursor.getString(0);
    	        objectArray[j][1] = TempCursor.getString(1);
    	        objectArray[j][2] = TempCursor.getString(2);
    	        j++;
    	 }
    	
		 TempCursor.close();
    	
		 return objectArray;
	 }
	
}
