/*
 * Keeps local SQLite copies of table layout, sections, orders, section assignments, users and
 * times received as JSON arrays from the server, and answers per-table lookups against them. The
 * constructors can just set up, create the six tables and optionally refill them from six separate
 * requests, or apply one combined change set through updateTableOrders. Each setTables_* writer
 * bulk-inserts one array inside a transaction, and a null array flips a static success flag that
 * retrySync later checks so that it refetches only the failed parts. Readers and single-row
 * writers prefix table names with DUMMY, so in demo mode they work on the dummy_ copies made by
 * createDummyTables, while the setTables_* writers always target the main tables.
 */
package oc.pos.pad.services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import oc.pos.pad.OrderActivity;
import oc.pos.pad.connecters.MSSQLconnecter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ocdbQuery, which supplies OC_DB, CONTEXT, DEMO_MODE, SYNC_SUCCESS, addQuery and nrq used
 * throughout.
 */
public class loadTable_info extends ocdbQuery {
	
	/**
	 * Request identifiers handed to MSSQLconnecter; each is paired with one setTables_* writer in
	 * the sync constructor and retrySync, and the quick-table one, with a &tmp= suffix, feeds
	 * updateTableOrders.
	 */
	private static final String MSSQL_SECTIONS = "wxx";
	private static final String MSSQL_INFO = "ifo";
	private static final String MSSQL_ORDERS = "cdy";
	private static final String MSSQL_ASSIGN = "ssk";
	private static final String MSSQL_TIMES = "yhu";
	private static final String MSSQL_USERS = "plo";
	private static final String MSSQL_QUICKTABLE_URL = "qtj";
	
	/**
	 * Table-name prefix for readers and single-row writers: empty for live data, "dummy_" in demo
	 * mode. Each constructor assigns it only as its last step, so any work done earlier in a
	 * constructor runs with the empty prefix.
	 */
	private String DUMMY = "";
	
	/**
	 * These flags are static, so they are shared by every instance. They start true, turn false
	 * only in a writer's NullPointerException handler, and retrySync resets them.
	 */
	private static boolean INFO_SUCCESS = true;
	private static boolean SECTIONS_SUCCESS = true;
	private static boolean ORDERS_SUCCESS = true;
	private static boolean ASSIGN_SUCCESS = true;
	private static boolean TIMES_SUCCESS = true;
	private static boolean USERS_SUCCESS = true;
	
	public loadTable_info(SQLiteDatabase dbHolder, Context cHolder){
		super(dbHolder, cHolder);
		if (DEMO_MODE){
			DUMMY = "dummy_";
		}
	}
	
	
	// Constructor that loads the table changes since the given sync time
	public loadTable_info(SQLiteDatabase dbHolder, Context cHolder, int last_sync){
		super(dbHolder, cHolder);
		// The sync time is appended as a query parameter, so last_sync 1500 gives the constant
		// followed by "&tmp=1500".
		MSSQLconnecter con = new MSSQLconnecter(MSSQL_QUICKTABLE_URL+"&tmp="+Integer.toString(last_sync), CONTEXT);
		// The result is expected to hold five arrays, indexes 0 to 4, which updateTableOrders
		// spreads over the local tables.
		updateTableOrders(con.getResultArray());
        if (DEMO_MODE){
			DUMMY = "dummy_";
		}
	}
	
	// Constructor that creates the tables and, if sync is set, fills them from the server
	public loadTable_info(SQLiteDatabase dbHolder, Context cHolder, Boolean sync) {
		super(dbHolder, cHolder);
		// Runs before any fetch so the target tables exist; with sync true they are dropped first
		// and start empty.
		createTables(sync);
		if(sync){
			// Each response goes straight to its writer; if a response array is null, that
			// writer's NullPointerException handler marks the part for retrySync.
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_SECTIONS, cHolder);
			setTables_sections(conn.getResultArray());
			
			MSSQLconnecter conn1 = new MSSQLconnecter(MSSQL_INFO, cHolder);
			setTables_info(conn1.getResultArray());
			
			MSSQLconnecter conn2 = new MSSQLconnecter(MSSQL_ORDERS, cHolder);
			setTables_orders(conn2.getResultArray());
			
			MSSQLconnecter conn3 = new MSSQLconnecter(MSSQL_ASSIGN, cHolder);
			setTables_assign_sections(conn3.getResultArray());
			
			MSSQLconnecter conn4 = new MSSQLconnecter(MSSQL_TIMES, cHolder);
			setTables_times(conn4.getResultArray());
			
			MSSQLconnecter conn5 = new MSSQLconnecter(MSSQL_USERS, cHolder);
			setTables_users(conn5.getResultArray());
		}
		if (DEMO_MODE){
			DUMMY = "dummy_";
		}
	}
	
	/**
	 * In the case of an error with the MSSQL connection, it calls the appropriate sections to retry
	 * the request for data
	 */
	public void retrySync() {
		// SYNC_SUCCESS is set true before the retries; any retry that fails again sets it back to
		// false in its catch block.
		SYNC_SUCCESS = true;
		// Each block runs only for a part whose earlier write failed; the flag is set true first
		// so a successful retry leaves it true.
		if (!INFO_SUCCESS){
			INFO_SUCCESS = true;
			Log.d("LoadTables", "info");
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_INFO, CONTEXT);
			setTables_info(conn.getResultArray());
		}

		if (!SECTIONS_SUCCESS){
			SECTIONS_SUCCESS = true;
			Log.d("LoadTables", "sections");
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_SECTIONS, CONTEXT);
			setTables_sections(conn.getResultArray());
		}

		if (!ORDERS_SUCCESS){
			ORDERS_SUCCESS = true;
			Log.d("LoadTables", "orders");
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_ORDERS, CONTEXT);
			setTables_orders(conn.getResultArray());
		}

		if (!ASSIGN_SUCCESS){
			ASSIGN_SUCCESS = true;
			Log.d("LoadTables", "assign");
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_ASSIGN, CONTEXT);
			setTables_assign_sections(conn.getResultArray());
		}

		if (!TIMES_SUCCESS){
			TIMES_SUCCESS = true;
			Log.d("LoadTables", "times");
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_TIMES, CONTEXT);
			setTables_times(conn.getResultArray());
		}

		if (!USERS_SUCCESS){
			USERS_SUCCESS = true;
			Log.d("LoadTables", "users");
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_USERS, CONTEXT);
			setTables_users(conn.getResultArray());
		}
	}
	
	/**
	 * Fills the tables_sections table, which stores the table sections available
	 */
	public Boolean setTables_sections(JSONArray result) {
		// The nested finally blocks guarantee, in order, that the helper is closed, the
		// transaction ended and locking re-enabled, even when a row throws.
		try{
			try {
				// Disables the database object's own locking for the duration of the bulk insert;
				// the outermost finally turns it back on.
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					// The helper resolves column indexes once; each row then goes through
					// prepareForInsert, bind and execute.
					DatabaseUtils.InsertHelper  ih = new DatabaseUtils.InsertHelper (OC_DB, "tables_sections");
					final int colSection_id = ih.getColumnIndex("section_id");
					final int colSection_name = ih.getColumnIndex("section_name");
					final int colScale = ih.getColumnIndex("scale");
					try {
						// A null result throws NullPointerException here, which the handler below
						// turns into a failed sync.
						for(int i=0; i<result.length(); i++){
							JSONObject json_data = result.getJSONObject(i);
							ih.prepareForInsert();
							// Values are bound as strings; SQLite column affinity stores a string
							// such as "12" in an INTEGER column as the number 12.
							ih.bind(colSection_id, json_data.getString("section_id"));
							ih.bind(colSection_name, json_data.getString("section_name"));
							ih.bind(colScale, json_data.getString("scale"));
							// UNIQUE(section_id) ON CONFLICT REPLACE makes a second row with the
							// same section id replace the first, so the last one in the array
							// wins.
							ih.execute();
						}
					} finally {
						ih.close();
					}
					// Reached only when every row was inserted; a JSONException on row 5 skips it,
					// so endTransaction rolls back rows 1 to 4.
					OC_DB.setTransactionSuccessful();
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		}
		catch(JSONException e){
			Log.e("Tables Sections", "Error parsing data " + e.toString() + "  -  " + e.getMessage());
		}
		catch (NullPointerException e){
			Log.e("log_tag", "Null pointer error: " + e.toString());
			SECTIONS_SUCCESS = false;
			SYNC_SUCCESS = false;
		}
		// Every path returns null; callers learn about failures only through the success flags.
		return null;
	}
	

	/**
	 * Fills the tables_times table, which stores the table times available
	 */
	public Boolean setTables_times(JSONArray result) {
		try{
			try {
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					// tables_times has no unique constraint, so every call appends; writing the
					// same array twice doubles the rows unless the table was dropped in between.
					DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "tables_times");
					final int colEmployee_id = ih.getColumnIndex("employee_id");
					final int colTable_id = ih.getColumnIndex("table_id");
					final int colTimestamp = ih.getColumnIndex("timestamp");
					final int colStatus = ih.getColumnIndex("status");
					try {
						for(int i=0; i<result.length(); i++){
							JSONObject json_data = result.getJSONObject(i);
							ih.prepareForInsert();
							ih.bind(colEmployee_id, json_data.getString("employee_id"));
							ih.bind(colTable_id, json_data.getString("table_id"));
							ih.bind(colTimestamp, json_data.getString("timestamp"));
							ih.bind(colStatus, json_data.getString("status"));
							ih.execute();
						}
					} finally {
						ih.close();
					}
					OC_DB.setTransactionSuccessful();
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		}
		catch(JSONException e){
			Log.e("Tables Times", "Error parsing data " + e.toString() + "  -  " + e.getMessage());
		}
		catch (NullPointerException e){
			Log.e("log_tag", "Null pointer error: " + e.toString());
			TIMES_SUCCESS = false;
			SYNC_SUCCESS = false;
		}
		return null;
	}
	
	/**
	 * Fills the tables_orders table, which stores the current order associated with each table
	 */
	public Boolean setTables_orders(JSONArray result) {
		try{
			try {
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					// UNIQUE(table_id) ON CONFLICT REPLACE keeps one order row per table, the last
					// one written for that table.
					DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "tables_orders");
					final int colTable_id = ih.getColumnIndex("table_id");
					final int colOrder_id = ih.getColumnIndex("order_id");
					final int colTicket_id = ih.getColumnIndex("ticket_id");
					final int colGratuity = ih.getColumnIndex("gratuity");
					try {
						for(int i=0; i<result.length(); i++){
							JSONObject json_data = result.getJSONObject(i);
							ih.prepareForInsert();
							ih.bind(colTable_id, json_data.getString("table_id"));
							ih.bind(colOrder_id, json_data.getString("order_id"));
							ih.bind(colTicket_id, json_data.getString("ticket_id"));
							ih.bind(colGratuity, json_data.getString("gratuity"));
							ih.execute();
						}
					} finally {
						ih.close();
					}
					OC_DB.setTransactionSuccessful();
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		}
		catch(JSONException e){
			Log.e("Tables Orders", "Error parsing data " + e.toString() + "  -  " + e.getMessage());
		}
		catch (NullPointerException  e){
			Log.e("log_tag", "Null pointer error: " + e.toString());
			ORDERS_SUCCESS = false;
			SYNC_SUCCESS = false;
		}
		return null;
	}
	
	/**
	 * Replaces the contents of the tables_users table, which stores the users of each table
	 */
	public Boolean setTables_users(JSONArray result) {
		// The delete runs before and outside the transaction, so it stays in effect even when the
		// inserts roll back, and it also runs when result is null.
		executeStatements("DELETE FROM tables_users");
				
		try{
			try {
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "tables_users");
					final int colTable_id = ih.getColumnIndex("table_id");
					final int colUser_id = ih.getColumnIndex("user_id");
					final int colTransfer = ih.getColumnIndex("transfer");
					try {
						for(int i=0; i<result.length(); i++){
							JSONObject json_data = result.getJSONObject(i);
							ih.prepareForInsert();
							ih.bind(colTable_id, json_data.getString("table_id"));
							ih.bind(colUser_id, json_data.getString("user_id"));
							ih.bind(colTransfer, json_data.getString("transfer"));
							ih.execute();
						}
					} finally {
						ih.close();
					}
					OC_DB.setTransactionSuccessful();
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		}
		catch(JSONException e){
			Log.e("Tables Users", "Error parsing data " + e.toString() + "  -  " + e.getMessage());
		}
		catch (NullPointerException  e){
			Log.e("log_tag", "Null pointer error: " + e.toString());
			USERS_SUCCESS = false;
			SYNC_SUCCESS = false;
		}
		return null;
	}
	
	/**
	 * Fills the tables_assign_sections table, which stores which sections are available to which employees
	 */
	public Boolean setTables_assign_sections(JSONArray result) {
				
		try{
			try {
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					// UNIQUE(section_id) ON CONFLICT REPLACE keeps one row per section, so two
					// entries for the same section with different employees leave only the later
					// one.
					DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "tables_assign_sections");
					final int colSection_id = ih.getColumnIndex("section_id");
					final int colSection_name = ih.getColumnIndex("section_name");
					final int colEmployee_id = ih.getColumnIndex("employee_id");
					final int colJob_id = ih.getColumnIndex("job_id");
					try {
						for(int i=0; i<result.length(); i++){
							JSONObject json_data = result.getJSONObject(i);
							ih.prepareForInsert();
							ih.bind(colSection_id, json_data.getString("section_id"));
							ih.bind(colSection_name, json_data.getString("section_name"));
							ih.bind(colEmployee_id, json_data.getString("employee_id"));
							ih.bind(colJob_id, json_data.getString("job_id"));
							ih.execute();
						}
					} finally {
						ih.close();
					}
					OC_DB.setTransactionSuccessful();
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		}
		catch(JSONException e){
			// Parse errors here are logged at debug level, and the NullPointerException handler
			// below sets the flags without logging.
			Log.d("Tables Assign Sections", "Error parsing data " + e.toString() + "  -  " + e.getMessage());
		}
		catch (NullPointerException  e){
			ASSIGN_SUCCESS = false;
			SYNC_SUCCESS = false;
		}
		return null;
	}
	
	/**
	 * Fills the tables_info table, which stores metadata for the tables
	 */
	public Boolean setTables_info(JSONArray result) {
		// ids of the tables with status 0, whose orders are removed afterwards
		ArrayList<Integer> deletes = new ArrayList<Integer>();
		try{
			try {
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					// prepareForReplace issues INSERT OR REPLACE, so a table id already stored has
					// its whole row overwritten.
					DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "tables_info");
					final int colTable_id = ih.getColumnIndex("table_id");
					final int colX = ih.getColumnIndex("x");
					final int colY = ih.getColumnIndex("y");
					final int colStatus = ih.getColumnIndex("status");
					final int colType = ih.getColumnIndex("type");
					final int colTable_number = ih.getColumnIndex("table_number");
					final int colSection = ih.getColumnIndex("section");
					final int colServer_id = ih.getColumnIndex("server_id");
					final int colText = ih.getColumnIndex("text");
					final int colNumGuests = ih.getColumnIndex("numGuests");
					final int colCustomer_id = ih.getColumnIndex("customer_id");
					final int colAddress_id = ih.getColumnIndex("address_id");
					final int colFee_group = ih.getColumnIndex("fee_group");
					final int colCurrent_order = ih.getColumnIndex("current_order");
					final int colAssigned_section = ih.getColumnIndex("assigned_section");
					final int colClosest_bar_printer = ih.getColumnIndex("closest_bar_printer");
					final int colTimestamp = ih.getColumnIndex("timestamp");
					final int colTable_size = ih.getColumnIndex("table_size");
					final int colHostess_status = ih.getColumnIndex("hostess_status");
					try {
						for(int i=0; i<result.length(); i++){
							JSONObject json_data = result.getJSONObject(i);
							ih.prepareForReplace();
							ih.bind(colTable_id, json_data.getString("table_id"));
							ih.bind(colX, json_data.getString("x"));
							ih.bind(colY, json_data.getString("y"));
							ih.bind(colStatus, json_data.getString("status"));
							ih.bind(colType, json_data.getString("type"));
							ih.bind(colTable_number, json_data.getString("table_number"));
							ih.bind(colSection, json_data.getString("section"));
							ih.bind(colServer_id, json_data.getString("server_id"));
							ih.bind(colText, json_data.getString("text"));
							ih.bind(colNumGuests, json_data.getString("numGuests"));
							ih.bind(colCustomer_id, json_data.getString("customer_id"));
							ih.bind(colAddress_id, json_data.getString("address_id"));
							ih.bind(colFee_group, json_data.getString("fee_group"));
							// the current order is always reset to none
							ih.bind(colCurrent_order, -1);
							ih.bind(colAssigned_section, json_data.getString("assigned_section"));
							ih.bind(colClosest_bar_printer, json_data.getString("closest_bar_printer"));
							ih.bind(colTimestamp, json_data.getString("timestamp"));
							ih.bind(colTable_size, json_data.getString("table_size"));
							ih.bind(colHostess_status, json_data.getString("hostess_status"));
							
							ih.execute();
							
							// The status is compared as text, and getInt parses a numeric string
							// such as "12" into 12. The id is collected only after the row was
							// executed.
							if("0".equals(json_data.getString("status"))){
								deletes.add(json_data.getInt("table_id"));
							}
						}
					} finally {
						ih.close();
					}
					OC_DB.setTransactionSuccessful();
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		}
		catch(JSONException e){
			Log.e("Tables Info", "Error parsing data " + e.toString() + "  -  " + e.getMessage());
		}
		catch (NullPointerException  e){
			Log.e("log_tag", "Null pointer error: " + e.toString());
			INFO_SUCCESS = false;
			SYNC_SUCCESS = false;
		}
		// Runs after the transaction has ended and outside it, so ids gathered before a failure
		// still have their tables_orders rows deleted even though the info rows rolled back.
		deleteTableOrders(deletes);
		return null;
	}
	
	/**
	 * Updates only the hostess status for specified tables
	 * @param result - the list of tables
	 * @param c - the app context
	 * @return null
	 */
	public Boolean updateHostessThread(JSONArray result, Context c)
	{
		try
		{
			// All updates share one transaction, so the batch is applied together or not at all.
			OC_DB.beginTransaction();
			// The DUMMY prefix means demo mode updates dummy_tables_info, unlike the setTables_*
			// writers.
			String sql = "UPDATE " + DUMMY +"tables_info SET hostess_status=? WHERE table_id=?";
			// Compiled once and rebound for each row: position 1 takes the hostess status and
			// position 2 the table id. A table id with no row changes nothing and raises no error.
			SQLiteStatement insert = OC_DB.compileStatement(sql);
			for(int i=0;i<result.length();i++)
			{
				JSONObject json_data = result.getJSONObject(i);
				insert.bindString(1, json_data.getString("hostess_status"));
				insert.bindLong(2, json_data.getInt("table_id"));
				insert.execute();
			}
			// Reached only if every row succeeds; any exception is caught below, and
			// endTransaction then rolls back every update made in this call.
			OC_DB.setTransactionSuccessful();
		}
		catch(Exception ex)
		{
			Log.w("XML:", ex);
		}
		finally
		{
			OC_DB.endTransaction();
		}
		return null;
	}
	
	/**
	 * Deletes the tables_orders rows of the given tables.
	*/
	private void deleteTableOrders(ArrayList<Integer> ids){
		// Issues one DELETE per id against the main tables_orders; an empty list does nothing.
		for(int i=0; i < ids.size(); i++){
			executeStatements("DELETE FROM tables_orders WHERE table_id ='"+Integer.toString(ids.get(i))+"'");
		}
	}
	
	/**
	 * Updates the info, orders, assigned sections, users and times tables from one combined result
	 */
	public Boolean updateTableOrders(JSONArray result){
		// Array positions map as 0 info, 1 orders, 2 assigned sections, 3 users and 4 times. Each
		// step has its own try, so a missing or bad entry is logged and the remaining steps still
		// run. Info runs first, so its deletes of orders for status-0 tables happen before the
		// orders from position 1 are written.
		try {
			setTables_info(result.getJSONArray(0));
		} catch (Throwable t){
			Log.d("LTI Thread 0", t.toString());
		}
		try {
			setTables_orders(result.getJSONArray(1));
		} catch (Throwable t){
			Log.d("LTI Thread 1", t.toString());
		}
		try {
			setTables_assign_sections(result.getJSONArray(2));
		} catch (Throwable t){
			Log.d("LTI Thread 2", t.toString());
		}
		try {
			setTables_users(result.getJSONArray(3));
		} catch (Throwable t){
			Log.d("LTI Thread 3", t.toString());
		}
		try {
			setTables_times(result.getJSONArray(4));
		} catch (Throwable t){
			Log.d("LTI Thread 4", t.toString());
		}
		return null;
	}
	
	/**
	 * creates the tables to store current tables information
	 */
	private void createTables(boolean sync){
		String createTable = "";
		
		// Tables are dropped only on a full sync; otherwise CREATE TABLE IF NOT EXISTS keeps the
		// rows already stored.
		if(sync){
			createTable = "DROP table IF EXISTS tables_sections;";
			executeStatements(createTable);
		}
		createTable = "CREATE TABLE IF NOT EXISTS tables_sections(_ID INTEGER PRIMARY KEY AUTOINCREMENT, section_id INTEGER, section_name varchar(255), scale float,UNIQUE(section_id) ON CONFLICT REPLACE);";
		executeStatements(createTable);
		
		if(sync){
			createTable = "DROP table IF EXISTS tables_info;";
			executeStatements(createTable);
		}
		// The DEFAULT -1 for current_order matches the -1 that setTables_info binds for every row.
		createTable = "CREATE TABLE IF NOT EXISTS tables_info(_ID INTEGER PRIMARY KEY AUTOINCREMENT, table_id INTEGER, x int, y int, status int, current_order int DEFAULT -1, type char(2), table_number varchar(255), section int, server_id int, text varchar(255), numGuests int, customer_id int, address_id int, fee_group int, assigned_section int, closest_bar_printer int, timestamp int, table_size int, hostess_status varchar(10), UNIQUE(table_id) ON CONFLICT REPLACE);";
		executeStatements(createTable);
		
		if(sync){
			createTable = "DROP table IF EXISTS tables_assign_sections;";
			executeStatements(createTable);
		}
		// Unlike the other five tables, tables_assign_sections has no _ID column.
		createTable = "CREATE TABLE IF NOT EXISTS tables_assign_sections(section_id INTEGER, section_name varchar(200), employee_id int, job_id int, UNIQUE(section_id) ON CONFLICT REPLACE);";
		executeStatements(createTable);
		
		if(sync){
			createTable = "DROP table IF EXISTS tables_orders;";
			executeStatements(createTable);
		}
		createTable = "CREATE TABLE IF NOT EXISTS tables_orders(_ID INTEGER PRIMARY KEY AUTOINCREMENT, table_id int, order_id int, ticket_id int, gratuity char(1),UNIQUE(table_id) ON CONFLICT REPLACE);";
		executeStatements(createTable);
		
		if(sync){
			createTable = "DROP table IF EXISTS tables_times;";
			executeStatements(createTable);
		}
		// tables_times and tables_users have no unique constraint, so their rows accumulate until
		// the table is deleted from or dropped.
		createTable = "CREATE TABLE IF NOT EXISTS tables_times(_ID INTEGER PRIMARY KEY AUTOINCREMENT, employee_id int, table_id int, timestamp int, status varchar(1));";
		executeStatements(createTable);
		
		if(sync){
			createTable = "DROP table IF EXISTS tables_users;";
			executeStatements(createTable);
		}
		createTable = "CREATE TABLE IF NOT EXISTS tables_users(_ID INTEGER PRIMARY KEY AUTOINCREMENT, table_id int, user_id int, transfer varchar(1));";
		executeStatements(createTable);
		
   }
	
	public void createDummyTables(){
		String createTable;
		
		// Each dummy table is dropped, recreated with the same schema and filled with SELECT *,
		// which depends on the column order matching. _ID values are copied too. The main tables
		// must already exist, and later changes to them reach the copies only when this runs
		// again.
		createTable = "DROP table IF EXISTS dummy_tables_sections;";
			executeStatements(createTable);
		createTable = "CREATE TABLE IF NOT EXISTS dummy_tables_sections(_ID INTEGER PRIMARY KEY AUTOINCREMENT, section_id INTEGER, section_name varchar(255), scale float,UNIQUE(section_id) ON CONFLICT REPLACE);";
		executeStatements(createTable);
		executeStatements("INSERT INTO dummy_tables_sections SELECT * FROM tables_sections");
			
			createTable = "DROP table IF EXISTS dummy_tables_info;";
			executeStatements(createTable);
		createTable = "CREATE TABLE IF NOT EXISTS dummy_tables_info(_ID INTEGER PRIMARY KEY AUTOINCREMENT, table_id INTEGER, x int, y int, status int, current_order int DEFAULT -1, type char(2), table_number varchar(255), section int, server_id int, text varchar(255), numGuests int, customer_id int, address_id int, fee_group int, assigned_section int, closest_bar_printer int, timestamp int, table_size int, hostess_status varchar(10), UNIQUE(table_id) ON CONFLICT REPLACE);";
		executeStatements(createTable);
		executeStatements("INSERT INTO dummy_tables_info SELECT * FROM tables_info");
			
			createTable = "DROP table IF EXISTS dummy_tables_assign_sections;";
			executeStatements(createTable);
		createTable = "CREATE TABLE IF NOT EXISTS dummy_tables_assign_sections(section_id INTEGER, section_name varchar(200), employee_id int, job_id int, UNIQUE(section_id) ON CONFLICT REPLACE);";
		executeStatements(createTable);
		executeStatements("INSERT INTO dummy_tables_assign_sections SELECT * FROM tables_assign_sections");
			
			createTable = "DROP table IF EXISTS dummy_tables_orders;";
			executeStatements(createTable);
		createTable = "CREATE TABLE IF NOT EXISTS dummy_tables_orders(_ID INTEGER PRIMARY KEY AUTOINCREMENT, table_id int, order_id int, ticket_id int, gratuity char(1),UNIQUE(table_id) ON CONFLICT REPLACE);";
		executeStatements(createTable);
		executeStatements("INSERT INTO dummy_tables_orders SELECT * FROM tables_orders");
			
			createTable = "DROP table IF EXISTS dummy_tables_times;";
			executeStatements(createTable);
		createTable = "CREATE TABLE IF NOT EXISTS dummy_tables_times(_ID INTEGER PRIMARY KEY AUTOINCREMENT, employee_id int, table_id int, timestamp int, status varchar(1));";
		executeStatements(createTable);
		executeStatements("INSERT INTO dummy_tables_times SELECT * FROM tables_times");
			
			createTable = "DROP table IF EXISTS dummy_tables_users;";
			executeStatements(createTable);
		createTable = "CREATE TABLE IF NOT EXISTS dummy_tables_users(_ID INTEGER PRIMARY KEY AUTOINCREMENT, table_id int, user_id int, transfer varchar(1));";
		executeStatements(createTable);
		executeStatements("INSERT INTO dummy_tables_users SELECT * FROM tables_users");
			
			
		
	}
	
	/**
	* Returns id, x, y, number and type of the tables matching the given selection
	*/
		
	public String[][] getTables(String s){
		String[][] objectArray;
		int[] dimensions = new int[2];
		String[] col = {"table_id","x","y","type","table_number"};
		// s is a WHERE clause without the keyword, and null selects every row.
		Cursor TempCursor = OC_DB.query(DUMMY +"tables_info", col,s, null, null, null, null);
		// The array is sized from the row count, so no matches gives a zero-length array.
		dimensions[0] = TempCursor.getCount();
		dimensions[1] = 5;
		objectArray = new String[dimensions[0]][dimensions[1]];
		int j = 0;
		for(TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
		{
			String TempName = TempCursor.getString(4);
			int TempID = TempCursor.getInt(0);
			String TempX = TempCursor.getString(1);
			String TempY = TempCursor.getString(2);
			String TempType = TempCursor.getString(3);
			objectArray[j][0] = Integer.toString(TempID);
			objectArray[j][1] = TempX;
			objectArray[j][2] = TempY;
			// The output order differs from the query's column order: index 3 gets table_number
			// and index 4 gets type, so a row (5, 10, 20, 'T', '12') becomes
			// {"5","10","20","12","T"}.
			objectArray[j][3] = TempName;
			objectArray[j][4] = TempType;
			j++;
		}
		TempCursor.close();
			
		return objectArray;
	}
	
	/**
	* Returns id, number, server status, guests, size and hostess status of the tables, ordered by id
	*/
		
	public String[][] getTablesScrollable(String s){
		String[][] objectArray;
		int[] dimensions = new int[2];
		String[] col = {"table_id","table_number","server_id","numGuests","table_size","hostess_status"};
		// s is concatenated directly after the type filter, so it must be empty or begin with a
		// connector, for example " AND section=2".
		s = "type NOT IN('AA','BB','CC','DD','EE','FF','GG','HH','II','JJ')" + s;
		// Rows come back ordered by table_id.
		Cursor TempCursor = OC_DB.query(DUMMY +"tables_info", col,s, null, null, null, "table_id");
		dimensions[0] = TempCursor.getCount();
		dimensions[1] = 6;
		objectArray = new String[dimensions[0]][dimensions[1]];
		int j = 0;
		for(TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
		{
			String TempName = TempCursor.getString(1); //name
			String TempId = TempCursor.getString(0);// id
			String TempG = TempCursor.getString(3);//guests
			String TempSize = TempCursor.getString(4);
			String TempStatus = TempCursor.getString(5);//status
			String TempNum;//server status: 0 for no server, 1 for your table, 2 for someone else.
			// With employee 7, server_id 7 gives "1" and server_id 3 gives "2"; server_id 0 gives
			// "0" and also forces guests to "0" whatever numGuests holds.
			if (TempCursor.getInt(2) != 0){
				// The hostess screen has no employee, so there a taken table reads as someone else's.
				if (CONTEXT instanceof OrderActivity && TempCursor.getInt(2) == ((OrderActivity) CONTEXT).employee.getEmployeeId()){
					TempNum = "1";
				}
				else{
					TempNum = "2";
				}
			}
			else{
				TempNum = "0";
				TempG = "0";
			}
			objectArray[j][0] = TempId;
			objectArray[j][1] = TempName;
			objectArray[j][2] = TempNum;
			objectArray[j][3] = TempG;
			objectArray[j][4] = TempSize;
			objectArray[j][5] = TempStatus;
			j++;
		}
		TempCursor.close();
			
		return objectArray;
	}
	
	public String[][] getSections(){
		String[][] objectArray;
		int[] dimensions = new int[2];
		String[] col = {"section_id","section_name"};
		// Returns every section unordered as [n][2] pairs of id and name; no sections gives a
		// zero-length array.
		Cursor TempCursor = OC_DB.query(DUMMY +"tables_sections", col, null, null, null, null, null);
		dimensions[0] = TempCursor.getCount();
		dimensions[1] = 2;
		objectArray = new String[dimensions[0]][dimensions[1]];
		int j = 0;
		for(TempCursor.moveToFirst(); !TempCursor.isAfterLast(); TempCursor.moveToNext())
		{
			String TempName = TempCursor.getString(1);
			String TempId = TempCursor.getString(0);
			objectArray[j][0] = TempId;
			objectArray[j][1] = TempName;
			j++;
		}
		TempCursor.close();
		return objectArray;
	}
	
	public int getTableOrderId(int i){
		int I = 0;
		String[] col = {"order_id"};
		// UNIQUE(table_id) on tables_orders means at most one row matches.
		Cursor TempCursor = OC_DB.query(DUMMY +"tables_orders", col, "table_id='"+Integer.toString(i)+"'", null, null, null,null);
		TempCursor.moveToFirst();	
		
		try{
			// With no row, moveToFirst fails and getInt throws; the empty catch leaves the result
			// at 0.
			I = TempCursor.getInt(0);
		}
		catch (Throwable e){
		
		}
		
		TempCursor.close();
		return I;
	}
	
	public int getQuantity(int i){
		String[] col = {"quantity"};
		// Reads menu_optionsets, which this class does not create. The option set must exist,
		// because on an empty cursor getInt throws straight to the caller.
		Cursor TempCursor = OC_DB.query(DUMMY +"menu_optionsets", col,"optionset_id='"+Integer.toString(i)+"'", null, null, null, null);
		TempCursor.moveToFirst();
		int I = TempCursor.getInt(0);
		TempCursor.close();
		return I;
	}
	
	/**
	Method used to determine if a table is open, meaning server_id != 0.
	@param table The table number to query
	@return Boolean open
	*/
		
	public boolean isOpen(int table){
		boolean open = false;
		int k = 0;
		
		// The argument is matched against table_id, and the query is limited to one row.
		Cursor TempCursor = OC_DB.query(DUMMY +"tables_info", new String[]{"server_id"}, "table_id='"+table+"'", null, null, null, null,"1");
			
		TempCursor.moveToFirst();
		try{
			// A missing table leaves k at 0, so it reports closed.
			k = TempCursor.getInt(0);
		}
		catch (Throwable e){
		
		}
		TempCursor.close();
		open = (k != 0);
		
		return open;
	}
	
	public boolean canOpen(int table){
		//returns TRUE if server_id = 0 (unopened), the employee id (open by this employee) or the employee has access to all tables
		boolean open = false;
		int k = 0;
		
		// Only server_id, column index 1, feeds the decision.
		Cursor TempCursor = OC_DB.query(DUMMY +"tables_info", new String[]{"status","server_id"}, "table_id='"+table+"'", null, null, null, null,"1");
			
		TempCursor.moveToFirst();
		try{
			k = TempCursor.getInt(1);
		}
		catch (Throwable e){
		
		}
		TempCursor.close();
		open = (k == 0);
		if(!open){
			// This cast needs CONTEXT to be an OrderActivity whenever the table is taken. With
			// employee 7, server_id 0 or 7 returns true, and server_id 3 falls through to
			// allTableAccess.
			open = (k == ((OrderActivity) CONTEXT).employee.getEmployeeId());
			if(!open){
				open = allTableAccess();
			}
		}
		return open;
	}
	
	public boolean allTableAccess(){
		boolean temp = false;
		String[] col = {"all_tables"};
		// Reads the unprefixed employees table and uses only its first row.
		Cursor TempCursor = OC_DB.query("employees", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		try{
			// A null value gives false, because equalsIgnoreCase returns false for null.
			temp = "Y".equalsIgnoreCase(TempCursor.getString(0));
		}
		catch(SQLiteException e){}
		TempCursor.close();
		return temp;
	}
	
	/**
	Returns the current order of a table.
	@param table The table number to query
	@return the current order, 0 if none is found
	*/
		
	public int getTableOrder(int table){
		int k = 0;
		
		// After a sync a table without an order reads -1, the value setTables_info stores, while a
		// missing table reads 0; setTableOrder changes the value.
		Cursor TempCursor = OC_DB.query(DUMMY +"tables_info", new String[]{"current_order"}, "table_id='"+table+"'", null, null, null, null,"1");
			
		TempCursor.moveToFirst();
		try{
			k = TempCursor.getInt(0);
		}
		catch (Throwable e){
		
		}
		TempCursor.close();
		
		return k;
	}
	
	public int getNumGuests(int table){
		int k = 0;
		
		// Returns 0 when the table is missing.
		Cursor TempCursor = OC_DB.query(DUMMY +"tables_info", new String[]{"numGuests"}, "table_id='"+table+"'", null, null, null, null,"1");
			
		TempCursor.moveToFirst();
		try{
			k = TempCursor.getInt(0);
		}
		catch (Throwable e){
		
		}
		TempCursor.close();
		
		return k;
	}
	
	public int getOwner(int table){
		int k = 0;
		
		// server_id 0 means unowned, the same test isOpen uses.
		Cursor TempCursor = OC_DB.query(DUMMY +"tables_info", new String[]{"server_id"}, "table_id='"+table+"'", null, null, null, null,"1");
			
		TempCursor.moveToFirst();
		try{
			k = TempCursor.getInt(0);
		}
		catch (Throwable e){
		
		}
		TempCursor.close();
		
		return k;
	}
	
	public void resetTable(int table, int employee){
		// In demo mode this writes the dummy tables and queues nothing. The local update also clears
		// current_order, while the queued server update below does not.
		executeStatements("UPDATE "+ DUMMY +"tables_info SET status = '0', server_id = '0', current_order = '-1' WHERE table_id = '"+table+"'");
		if (!DEMO_MODE) addQuery("UPDATE tables_info SET status = '0', server_id = '0' WHERE table_id = '"+table+"'");
		// Removes every user row for the table, locally and, outside demo mode, in the statement
		// handed to addQuery.
		executeStatements("DELETE FROM "+ DUMMY +"tables_users WHERE table_id = '"+table+"'");
		if (!DEMO_MODE) addQuery("DELETE FROM tables_users WHERE table_id = '"+table+"'");
		// System.currentTimeMillis()/1000 is long division, then Double.toString adds ".0", so
		// 12345678 ms is written as 12345.0. The local and the addQuery statements each read the
		// clock, so their timestamps can differ.
		executeStatements("INSERT INTO "+ DUMMY +"tables_times (employee_id, table_id, timestamp, status) VALUES ('"+Integer.toString(employee)+"','"+table+"',"+Double.toString(System.currentTimeMillis()/1000)+",'C')");
		if (!DEMO_MODE) addQuery("INSERT INTO tables_times (employee_id, table_id, timestamp, status) VALUES ('"+Integer.toString(employee)+"','"+table+"',"+Double.toString(System.currentTimeMillis()/1000)+",'C')");
		executeStatements("DELETE FROM "+ DUMMY +"tables_orders WHERE table_id = '"+table+"'");
		if (!DEMO_MODE) addQuery("DELETE FROM tables_orders WHERE table_id = '"+table+"'");
	}
	
	public void setTableOrder(int table, int order){
			// Changes only the local row and nothing is passed to addQuery; getTableOrder reads
			// the value back.
			executeStatements("UPDATE "+ DUMMY +"tables_info SET current_order='"+Integer.toString(order)+"' WHERE table_id='"+Integer.toString(table)+"'");
	}
	
	public void setTableEmployee(int table, int employee_id){
			// Sets server_id, which isOpen, canOpen, getOwner and getTablesScrollable read.
			executeStatements("UPDATE "+ DUMMY +"tables_info SET server_id='"+Integer.toString(employee_id)+"' WHERE table_id='"+Integer.toString(table)+"'");
	}
		
	public void updateGuests(int num_guests, int table_id){
		// getNumGuests reads this value back, and getTablesScrollable shows it only while
		// server_id is non-zero.
		executeStatements("UPDATE "+ DUMMY +"tables_info SET numGuests='"+Integer.toString(num_guests)+"' WHERE table_id='"+Integer.toString(table_id)+"'");
	}
	
	/**
	 * The value is stored in hostess_status, the same column that updateHostessThread writes for
	 * many tables at once.
	 */
	public void updateHold(String num_guests, int table_id){
		// the status text is escaped so that quotes in it cannot alter the statement
		executeStatements("UPDATE "+ DUMMY +"tables_info SET hostess_status="+ DatabaseUtils.sqlEscapeString(String.valueOf(num_guests)) +" WHERE table_id='"+Integer.toString(table_id)+"'");
	}

	/**
	 * Every raw SQL statement in this class goes through this one method.
	 */
	private void executeStatements(String sql){ nrq(sql); }
		
}
