/*
 * Keeps local SQLite copies of coupon data and computes coupon discounts for orders held in
 * pending_order. When constructed with sync true, createTables drops and recreates the five coupon
 * tables and each is filled from a JSONArray that MSSQLconnecter returns for one key. Each loader
 * inserts its array in a single transaction, and on a failure other than a JSON error it clears
 * SYNC_SUCCESS and a static per-table flag that retrySync later reads to reload only the failed
 * tables. At sale time addDiscount and removeDiscount add and delete orders_coupons rows, and
 * checkConditions and checkDiscount test a coupon against the ticket. getDiscount and
 * getNonTaxableDiscount reset and then set pending_order's discounted marks and write each
 * coupon's amount back to orders_coupons, so the stored amounts reflect the last call made.
 */
package oc.pos.pad.services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oc.pos.pad.connecters.MSSQLconnecter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ocdbQuery, through which it gets the OC_DB handle, CONTEXT, the SYNC_SUCCESS flag and
 * nrq that every method here uses; all reads and writes go through OC_DB.
 */
public class loadCoupons extends ocdbQuery {

	/**
	 * Keys handed to MSSQLconnecter. The constructor and retrySync pair each key with one loader:
	 * HOURS with coupon_hours, ADVANCED with coupons_advanced, CATEGORY with coupons_category,
	 * CONDITION with coupons_condition_items and RECEIVE with coupons_receive_items.
	 */
	private static final String MSSQL_HOURS = "brej";
	private static final String MSSQL_ADVANCED = "etja";
	private static final String MSSQL_CATEGORY = "pema";
	private static final String MSSQL_CONDITION = "bnms";
	private static final String MSSQL_RECEIVE = "aadf";
	
	/**
	 * Per-table load results. They are static, so every instance shares them and they outlive the
	 * object that did the load. Each starts true and is set false only in the Throwable branch of
	 * its loader, so a retrySync call on any later instance reloads just the tables that failed.
	 */
	private static boolean HOURS_SUCCESS = true;
	private static boolean ADVANCED_SUCCESS = true;
	private static boolean CATEGORY_SUCCESS = true;
	private static boolean CONDITION_SUCCESS = true;
	private static boolean RECEIVE_SUCCESS = true;
	
	/**
	 * With sync true the five coupon tables are dropped, recreated and filled from the server in a
	 * fixed order. With false the tables are only created if absent and nothing is fetched. sync
	 * is unboxed for createTables and for the comparison, so a null value throws
	 * NullPointerException before any table is touched.
	 */
	public loadCoupons (SQLiteDatabase dbHolder, Context cHolder, Boolean sync){
		super(dbHolder, cHolder);
		
		// Must run before the loads so each InsertHelper finds its table. When sync is true it
		// also empties the old copies, so coupon_id values already stored do not clash with the
		// UNIQUE columns of coupon_hours and coupons_advanced.
		createTables(sync);	
		
		if(sync == true){
			
		// Each fetch uses a fresh connecter, and its JSONArray goes straight to the matching
		// loader. The loaders catch every Throwable, so a failed table does not stop the next
		// fetch; it only leaves that table's flag false for retrySync.
		MSSQLconnecter con = new MSSQLconnecter(MSSQL_HOURS, cHolder);
		
		setCoupon_hours(con.getResultArray());
		
		MSSQLconnecter con2 = new MSSQLconnecter(MSSQL_ADVANCED, cHolder);
		
		setCoupons_advanced(con2.getResultArray());
		
		MSSQLconnecter con3 = new MSSQLconnecter(MSSQL_CATEGORY, cHolder);
		
		setCoupons_category(con3.getResultArray());
		
		MSSQLconnecter con4 = new MSSQLconnecter(MSSQL_CONDITION, cHolder);
		
		setCoupons_condition(con4.getResultArray());
	
		MSSQLconnecter con5 = new MSSQLconnecter(MSSQL_RECEIVE, cHolder);
		
		setCoupons_receive(con5.getResultArray());
		
		}
		
	}
	
	/**
	 * Skips createTables entirely, so it neither creates nor clears anything. It is for callers
	 * that only query coupons or compute discounts on tables that already exist.
	 */
	public loadCoupons (SQLiteDatabase dbHolder, Context cHolder){
		super(dbHolder, cHolder);
	}
	
	/**
	 * Sets SYNC_SUCCESS true first, so it ends true only when none of the reloads below fails again.
	 * Each flag is reset to true before its load runs, and the load sets it back to false if it
	 * throws.
	 */
	public void retrySync(){
		SYNC_SUCCESS = true;		
		
		// Reloads append to the table without dropping it first. A failed load rolled its
		// transaction back, so the table holds no rows from that attempt and the full array can be
		// inserted again.
		if(!HOURS_SUCCESS){
		HOURS_SUCCESS = true;
		Log.d("LoadCoupons", "hours");
		// Uses the inherited CONTEXT, since retrySync takes no context parameter of its own.
		MSSQLconnecter conn = new MSSQLconnecter(MSSQL_HOURS, CONTEXT);
		setCoupon_hours(conn.getResultArray());
		}
		if(!ADVANCED_SUCCESS){
		ADVANCED_SUCCESS = true;
		Log.d("LoadCoupons", "advanced");
		MSSQLconnecter con2 = new MSSQLconnecter(MSSQL_ADVANCED, CONTEXT);
		setCoupons_advanced(con2.getResultArray());
		}
		if(!CATEGORY_SUCCESS){
		CATEGORY_SUCCESS = true;
		Log.d("LoadCoupons", "categpry");
		MSSQLconnecter con3 = new MSSQLconnecter(MSSQL_CATEGORY, CONTEXT);
		setCoupons_category(con3.getResultArray());
		}
		if(!CONDITION_SUCCESS){
		CONDITION_SUCCESS = true;
		Log.d("LoadCoupons", "condition");
		MSSQLconnecter con4 = new MSSQLconnecter(MSSQL_CONDITION, CONTEXT);
		setCoupons_condition(con4.getResultArray());
		}
		if(!RECEIVE_SUCCESS){
		RECEIVE_SUCCESS = true;
		Log.d("LoadCoupons", "receive");
		MSSQLconnecter con5 = new MSSQLconnecter(MSSQL_RECEIVE, CONTEXT);
		setCoupons_receive(con5.getResultArray());
		}
	}
	
	/**
	 * Inserts one coupon_hours row for each JSON object. Every column is bound as a string. If any
	 * key is missing, getString throws JSONException, the transaction rolls back and no row from
	 * this array is kept. That case is only logged: neither SYNC_SUCCESS nor HOURS_SUCCESS changes, so
	 * retrySync will not reload it. Always returns null.
	 */
	public Boolean setCoupon_hours(JSONArray result){
		
		try{
			JSONObject json_data;
			
			try{
				// Turns off SQLiteDatabase's own locking for the bulk insert. The outer finally
				// turns it back on whether the load succeeds, fails on JSON or throws anything
				// else.
				OC_DB.setLockingEnabled(false);
			
				// The whole array is written in one transaction, so a failure on any row leaves
				// none of the rows in the table.
				OC_DB.beginTransaction();
			
				try{
					// Create the writer for the import
					DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(OC_DB, "coupon_hours");
				
					// Get column indexes for fast inserts
					final int couponColIndex = iHelp.getColumnIndex("coupon_id");
					final int mondayStartColIndex = iHelp.getColumnIndex("mon_start");
					final int mondayEndColIndex = iHelp.getColumnIndex("mon_end");
					final int tuesdayStartColIndex = iHelp.getColumnIndex("tues_start");
					final int tuesdayEndColIndex = iHelp.getColumnIndex("tues_end");
					final int wednesdayStartColIndex = iHelp.getColumnIndex("wed_start");
					final int wednesdayEndColIndex = iHelp.getColumnIndex("wed_end");	
					final int thursdayStartColIndex = iHelp.getColumnIndex("thur_start");
					final int thursdayEndColIndex = iHelp.getColumnIndex("thur_end");
					final int fridayStartColIndex = iHelp.getColumnIndex("fri_start");
					final int fridayEndColIndex = iHelp.getColumnIndex("fri_end");
					final int saturdayStartColIndex = iHelp.getColumnIndex("sat_start");
					final int saturdayEndColIndex = iHelp.getColumnIndex("sat_end");
					final int sundayStartColIndex = iHelp.getColumnIndex("sun_start");
					final int sundayEndColIndex = iHelp.getColumnIndex("sun_end");		
					
					try {
						// For each row write it to db
						for (int i = 0; i < result.length(); i++) {
							json_data = result.getJSONObject(i);
						
							// Clears the bindings left by the previous row. _ID is never bound, so
							// AUTOINCREMENT supplies it.
							iHelp.prepareForInsert();
							// getString returns JSON numbers in their text form. The INTEGER
							// affinity of coupon_id turns numeric text back into an integer when
							// SQLite stores it.
							iHelp.bind(couponColIndex, json_data.getString("coupon_id"));
							iHelp.bind(mondayStartColIndex, json_data.getString("mon_start"));					
							iHelp.bind(mondayEndColIndex, json_data.getString("mon_end"));
							iHelp.bind(tuesdayStartColIndex, json_data.getString("tues_start"));
							iHelp.bind(tuesdayEndColIndex, json_data.getString("tues_end"));
							iHelp.bind(wednesdayStartColIndex, json_data.getString("wed_start"));
							iHelp.bind(wednesdayEndColIndex, json_data.getString("wed_end"));
							iHelp.bind(thursdayStartColIndex, json_data.getString("thur_start"));
							iHelp.bind(thursdayEndColIndex, json_data.getString("thur_end"));
							iHelp.bind(fridayStartColIndex, json_data.getString("fri_start"));
							iHelp.bind(fridayEndColIndex, json_data.getString("fri_end"));
							iHelp.bind(saturdayStartColIndex, json_data.getString("sat_start"));
							iHelp.bind(saturdayEndColIndex, json_data.getString("sat_end"));
							iHelp.bind(sundayStartColIndex, json_data.getString("sun_start"));
							iHelp.bind(sundayEndColIndex, json_data.getString("sun_end"));							
							iHelp.execute();
						}

					} finally {
						// Closing in a finally releases the helper's compiled statements even when
						// a row throws, and it does so before the transaction is ended.
						iHelp.close();
					}
					// Reached only if every row was executed. An exception skips it, and
					// endTransaction below then rolls back everything inserted since
					// beginTransaction.
					OC_DB.setTransactionSuccessful();
				
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		
		}catch(JSONException e){
			Log.e("Log This", "Error parsing data "+e.toString());
		}catch(Throwable t){
			SYNC_SUCCESS = false;
			HOURS_SUCCESS = false;
		}
		
		return null;
	}
	
	/**
	 * Loads coupons_advanced the same way setCoupon_hours loads its table: one transaction, one
	 * row per JSON object, and all 23 columns bound as strings and left to column affinity, so
	 * maxvalue text such as 5.50 is stored as a number. A missing key rolls the whole array back
	 * and is only logged; other failures mark ADVANCED_SUCCESS false. Always returns null.
	 */
	public Boolean setCoupons_advanced(JSONArray result){
	
		try{
			JSONObject json_data;
			
			try{
				OC_DB.setLockingEnabled(false);
			
				OC_DB.beginTransaction();
			
				try{
					// Create the writer for the import
					DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(OC_DB, "coupons_advanced");
				
					// Get column indexes for fast inserts
					final int couponColIndex = iHelp.getColumnIndex("coupon_id");
					final int titleColIndex = iHelp.getColumnIndex("title");
					final int detailsColIndex = iHelp.getColumnIndex("details");
					final int codeColIndex = iHelp.getColumnIndex("code");
					final int typeColIndex = iHelp.getColumnIndex("type");
					final int typeVarColIndex = iHelp.getColumnIndex("type_variable");
					final int typePerColIndex = iHelp.getColumnIndex("type_per");
					final int conCoupColIndex = iHelp.getColumnIndex("condition_coup");
					final int conVarColIndex = iHelp.getColumnIndex("condition_variable");
					final int conAmntColIndex = iHelp.getColumnIndex("condition_amount");
					final int numUsesColIndex = iHelp.getColumnIndex("num_uses");
					final int numUsedColIndex = iHelp.getColumnIndex("num_used");
					final int usrIDColIndex = iHelp.getColumnIndex("userID");
					final int restIDColIndex = iHelp.getColumnIndex("restaurant_id");
					final int exDateColIndex = iHelp.getColumnIndex("expiration_date");
					final int otherColIndex = iHelp.getColumnIndex("other_specials");
					final int startDateColindex = iHelp.getColumnIndex("start_date");
					final int manColindex = iHelp.getColumnIndex("manager");
					final int multiColindex = iHelp.getColumnIndex("multiple");
					final int maxColIndex = iHelp.getColumnIndex("maxvalue");
					final int vipColIndex = iHelp.getColumnIndex("vip");
					final int catColIndex = iHelp.getColumnIndex("cat_id");
					final int taxColIndex = iHelp.getColumnIndex("taxable");
					
					try {
						// For each row write it to db
						for (int i = 0; i < result.length(); i++) {
							json_data = result.getJSONObject(i);
							// Runs before prepareForInsert, so a row without coupon_id throws
							// here, before anything for that row is bound.
							Log.e("Log This", "Adding coupon "+json_data.getString("coupon_id"));
							iHelp.prepareForInsert();
							iHelp.bind(couponColIndex, json_data.getString("coupon_id"));
							iHelp.bind(titleColIndex, json_data.getString("title"));					
							iHelp.bind(detailsColIndex, json_data.getString("details"));
							iHelp.bind(codeColIndex, json_data.getString("code"));
							iHelp.bind(typeColIndex, json_data.getString("type"));
							iHelp.bind(typeVarColIndex, json_data.getString("type_variable"));
							iHelp.bind(typePerColIndex, json_data.getString("type_per"));
							iHelp.bind(conCoupColIndex, json_data.getString("condition_coup"));
							iHelp.bind(conVarColIndex, json_data.getString("condition_variable"));
							iHelp.bind(conAmntColIndex, json_data.getString("condition_amount"));
							iHelp.bind(numUsesColIndex, json_data.getString("num_uses"));					
							iHelp.bind(numUsedColIndex, json_data.getString("num_used"));		
							iHelp.bind(usrIDColIndex, json_data.getString("userID"));		
							iHelp.bind(restIDColIndex, json_data.getString("restaurant_id"));
							iHelp.bind(exDateColIndex, json_data.getString("expiration_date"));
							iHelp.bind(otherColIndex, json_data.getString("other_specials"));
							iHelp.bind(startDateColindex, json_data.getString("start_date"));
							iHelp.bind(manColindex, json_data.getString("manager"));					
							iHelp.bind(multiColindex, json_data.getString("multiple"));		
							iHelp.bind(maxColIndex, json_data.getString("maxvalue"));		
							iHelp.bind(vipColIndex, json_data.getString("vip"));
							iHelp.bind(catColIndex, json_data.getString("cat_id"));
							iHelp.bind(taxColIndex, json_data.getString("taxable"));
							iHelp.execute();
						}

					} finally {
						iHelp.close();
					}
					OC_DB.setTransactionSuccessful();
				
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		
		}catch(JSONException e){
			Log.e("Log This", "Error parsing data "+e.toString());
		}catch(Throwable t){
			// Any non-JSON failure, such as a null array making result.length() throw, clears both
			// flags so retrySync reloads this table.
			SYNC_SUCCESS = false;
			ADVANCED_SUCCESS = false;
		}
		return null;
	}
	
	/**
	 * Loads coupons_category as cat_id and name pairs in one transaction, and the _ID column fills
	 * itself. Failure handling and the null return follow the other loaders, with CATEGORY_SUCCESS
	 * as the table flag.
	 */
	public Boolean setCoupons_category(JSONArray result){//ID, categoryID, categoryName
		
		try{
			JSONObject json_data;
			
			try{
				OC_DB.setLockingEnabled(false);
			
				OC_DB.beginTransaction();
			
				try{
					// Create the writer for the import
					DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(OC_DB, "coupons_category");
				
					// Get column indexes for fast inserts
					final int categoryIDColIndex = iHelp.getColumnIndex("cat_id");
					final int catNameColIndex = iHelp.getColumnIndex("name");
					
				
					try {
						// For each get id and name and write them to db
						for (int i = 0; i < result.length(); i++) {
							json_data = result.getJSONObject(i);
						
							iHelp.prepareForInsert();
							iHelp.bind(categoryIDColIndex, json_data.getString("cat_id"));
							iHelp.bind(catNameColIndex, json_data.getString("name"));						
							iHelp.execute();
						}

					} finally {
						iHelp.close();
					}
					OC_DB.setTransactionSuccessful();
				
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		
		}catch(JSONException e){
			Log.e("Log This", "Error parsing data "+e.toString());
		}catch(Throwable t){
			SYNC_SUCCESS = false;
			CATEGORY_SUCCESS = false;
		}
		
		return null;
	}
	
	/**
	 * Loads coupons_condition_items, the item lists that checkConditions reads for the I1 and IA
	 * conditions. The table has no key, so a coupon_id and item_id pair sent twice is stored
	 * twice.
	 */
	public Boolean setCoupons_condition(JSONArray result){
		
		try{
			JSONObject json_data;
			
			try{
				OC_DB.setLockingEnabled(false);
			
				OC_DB.beginTransaction();
			
				try{
					// Create the writer for the import
					DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(OC_DB, "coupons_condition_items");
				
					// Get column indexes for fast inserts
					final int couponIDColIndex = iHelp.getColumnIndex("coupon_id");
					final int itemIDColIndex = iHelp.getColumnIndex("item_id");
							
				
					try {
						// For each row write it to db
						for (int i = 0; i < result.length(); i++) {
							json_data = result.getJSONObject(i);
						
							iHelp.prepareForInsert();
							iHelp.bind(couponIDColIndex, json_data.getString("coupon_id"));
							iHelp.bind(itemIDColIndex, json_data.getString("item_id"));						
							iHelp.execute();
						}

					} finally {
						iHelp.close();
					}
					OC_DB.setTransactionSuccessful();
				
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		
		}catch(JSONException e){
			Log.e("Log This", "Error parsing data "+e.toString());
		}catch(Throwable t){
			SYNC_SUCCESS = false;
			CONDITION_SUCCESS = false;
		}
		
		return null;
	}
	
	/**
	 * Loads coupons_receive_items, the item lists that the F1 and FA discount types read in
	 * getDiscount and getNonTaxableDiscount. It uses the same transaction and failure handling as
	 * the other loaders, with RECEIVE_SUCCESS as its flag.
	 */
	public Boolean setCoupons_receive(JSONArray result){
		
		try{
			JSONObject json_data;
			
			try{
				OC_DB.setLockingEnabled(false);
			
				OC_DB.beginTransaction();
			
				try{
					// Create the writer for the import
					DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(OC_DB, "coupons_receive_items");
				
					// Get column indexes for fast inserts
					final int couponIDColIndex = iHelp.getColumnIndex("coupon_id");
					final int itemIDColIndex = iHelp.getColumnIndex("item_id");
							
				
					try {
						// For each row write it to db
						for (int i = 0; i < result.length(); i++) {
							json_data = result.getJSONObject(i);
						
							iHelp.prepareForInsert();
							iHelp.bind(couponIDColIndex, json_data.getString("coupon_id"));
							iHelp.bind(itemIDColIndex, json_data.getString("item_id"));						
							iHelp.execute();
						}

					} finally {
						iHelp.close();
					}
					OC_DB.setTransactionSuccessful();
				
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		
		}catch(JSONException e){
			Log.e("Log This", "Error parsing data "+e.toString());
		}catch(Throwable t){
			SYNC_SUCCESS = false;
			RECEIVE_SUCCESS = false;
		}
		return null;
	}
	
	/**
	 * Loads orders_coupons rows, all nine columns, in one transaction like the coupon loaders.
	 * Neither the constructor nor retrySync calls it, and createTables never drops orders_coupons,
	 * so rows loaded here are added to any that addDiscount already wrote.
	 */
	public Boolean setOrders_coupons(JSONArray result){
			
			try{
				JSONObject json_data;
				
				try{
					OC_DB.setLockingEnabled(false);
				
					OC_DB.beginTransaction();
				
					try{
						// Create the writer for the import
						DatabaseUtils.InsertHelper iHelp = new DatabaseUtils.InsertHelper(OC_DB, "orders_coupons");
					
						// Get column indexes for fast inserts
						final int couponIDColIndex = iHelp.getColumnIndex("coupon_id");
						final int orderIDColIndex = iHelp.getColumnIndex("order_id");
						final int ticketIDColIndex = iHelp.getColumnIndex("ticket_id");
						final int dateColIndex = iHelp.getColumnIndex("date");
						final int amountColIndex = iHelp.getColumnIndex("amount");
						final int eod_statusColIndex = iHelp.getColumnIndex("eod_status");
						final int managerIDColIndex = iHelp.getColumnIndex("manager_id");
						final int userIDColIndex = iHelp.getColumnIndex("employee_id");
						final int customerColIndex = iHelp.getColumnIndex("customer_id");
						
					
						try {
							// For each row write it to db
							for (int i = 0; i < result.length(); i++) {
								json_data = result.getJSONObject(i);
							
								iHelp.prepareForInsert();
								iHelp.bind(couponIDColIndex, json_data.getString("coupon_id"));
								iHelp.bind(orderIDColIndex, json_data.getString("order_id"));
								iHelp.bind(ticketIDColIndex, json_data.getString("ticket_id"));
								iHelp.bind(dateColIndex, json_data.getString("date"));
								iHelp.bind(amountColIndex, json_data.getString("amount"));
								iHelp.bind(eod_statusColIndex, json_data.getString("eod_status"));
								iHelp.bind(managerIDColIndex, json_data.getString("manager_id"));
								iHelp.bind(userIDColIndex, json_data.getString("employee_id"));
								iHelp.bind(customerColIndex, json_data.getString("customer_id"));		
								iHelp.execute();
							}

						} finally {
							iHelp.close();
						}
						OC_DB.setTransactionSuccessful();
					
					} finally {
						OC_DB.endTransaction();
					}
				} finally {
					OC_DB.setLockingEnabled(true);
				}
			
			}catch(JSONException e){
				Log.e("Log This", "Error parsing data "+e.toString());
			}catch(Throwable t){
				SYNC_SUCCESS = false;
				RECEIVE_SUCCESS = false;
			}	
		
			return null;
		}
	
	/**
	 * When ClearTables is true, each of the five coupon tables is dropped first. orders_coupons is
	 * only created if absent and never dropped, so discounts already recorded on orders survive a
	 * sync. Every statement is handed to nrq one string at a time.
	 */
	private void createTables(boolean ClearTables) {

		String TempSql = "";

		if(ClearTables == true)
		{
			TempSql = "DROP table IF EXISTS coupon_hours";
			nrq(TempSql);
		}
			
		// coupon_id is UNIQUE here and in coupons_advanced, so each coupon has at most one hours
		// row and one advanced row.
		TempSql = "CREATE TABLE IF NOT EXISTS coupon_hours(_ID INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id INTEGER UNIQUE, mon_start varchar(4), mon_end varchar(4), tues_start varchar(4), tues_end varchar(4), wed_start varchar(4), wed_end varchar(4), thur_start varchar(4), thur_end varchar(4), fri_start varchar(4), fri_end varchar(4), sat_start varchar(4), sat_end varchar(4), sun_start varchar(4), sun_end varchar(4))";
		nrq(TempSql);
		
		TempSql = "CREATE INDEX IF NOT EXISTS hours_index ON coupon_hours(coupon_id);";
		nrq(TempSql);
		
		if(ClearTables==true)
		{
			TempSql = "DROP table IF EXISTS coupons_advanced;";
			nrq(TempSql);
		}	
		
		// expiration_date and start_date are eight characters, matching the yyyyMMdd text that
		// getCoupons compares them with. type and condition_coup are two characters, and the
		// readers trim them before comparing with codes such as P, A, F1, FA, I1 and IA.
		TempSql = "CREATE TABLE IF NOT EXISTS coupons_advanced(_ID INTEGER PRIMARY KEY AUTOINCREMENT, coupon_id INTEGER UNIQUE, title varchar(255), details varchar(255), code varchar(40), type char(2), type_variable varchar(255), type_per int, condition_coup char(2), condition_variable varchar(255), condition_amount int, num_uses int, num_used int, userID int, restaurant_id int, expiration_date varchar(8), other_specials char(1), start_date varchar(8), manager char(1), multiple char(1), maxvalue decimal(10,2), vip char(1), cat_id int, taxable char(1));; CREATE INDEX IF NOT EXISTS advanced_index ON coupons_advanced(coupon_id);";
		nrq(TempSql);
		
		if(ClearTables==true)
		{
			TempSql = "DROP table IF EXISTS coupons_category;";
			nrq(TempSql);
		}	
		
		//ID, categoryID, categoryName
		TempSql = "CREATE TABLE IF NOT EXISTS coupons_category(_ID INTEGER PRIMARY KEY AUTOINCREMENT, cat_id int, name varchar(255));; CREATE INDEX IF NOT EXISTS category_index ON coupons_category(cat_id);";
		nrq(TempSql);
		
		if(ClearTables==true)
		{
			TempSql = "DROP table IF EXISTS coupons_condition_items;";
			nrq(TempSql);
		}	
		
		//couponID, itemID
		TempSql = "CREATE TABLE IF NOT EXISTS coupons_condition_items(coupon_id int, item_id int);; CREATE INDEX IF NOT EXISTS condition_index ON coupons_condition_items(coupon_id);";
		nrq(TempSql);
		
		if(ClearTables==true)
		{
			TempSql = "DROP table IF EXISTS coupons_receive_items;";
			nrq(TempSql);
		}	
		
		//couponID, itemID
		TempSql = "CREATE TABLE IF NOT EXISTS coupons_receive_items(coupon_id int, item_id int);; CREATE INDEX IF NOT EXISTS receive_items_index ON coupons_receive_items(coupon_id);";
		nrq(TempSql);
		
		// Has no key, so calling addDiscount twice for the same coupon, order and ticket stores
		// two rows. removeDiscount deletes all of them, and getDiscount writes the same amount
		// into each.
		TempSql = "CREATE TABLE IF NOT EXISTS orders_coupons(coupon_id int, order_id int, ticket_id int, date varchar(14), amount decimal(10,2), eod_status char(1), manager_id int, employee_id int, customer_id int);; CREATE INDEX IF NOT EXISTS orders_coupons_index ON orders_coupons(coupon_id);";
		nrq(TempSql);
		
}
	
	/**
	 * Lists every coupon in coupons_advanced, whatever its dates, as rows of {coupon_id, title} in
	 * the order the cursor returns them. An empty table gives a zero-length array, because
	 * moveToFirst then leaves the cursor after the last row and the loop never runs.
	 */
	public String[][] getButtons(){
		
		int[] size = new int[2];
		
		String[] columns = {"coupon_id", "title"};
		String where = null;
		Cursor TempCursor = OC_DB.query("coupons_advanced", columns, where, null, null, null, null); 
		size[0] = TempCursor.getCount();
		size[1] = 2;
		String[][] objectArray = new String[size[0]][size[1]];
		
		int j=0;
		
		TempCursor.moveToFirst(); 
		while(!TempCursor.isAfterLast())
		{
			String TempId = TempCursor.getString(0);
			String TempName = TempCursor.getString(1);
			objectArray[j][0] = TempId;
			objectArray[j][1] = TempName;
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();

		return objectArray;
	}
	
	/**
	 * Returns two parallel lists, sorted by title: index 0 holds the coupon ids and index 1 the
	 * titles, for coupons whose dates bracket today.
	 */
	public ArrayList<String>[] getCoupons(){
		
		String[] columns = {"coupon_id", "title"};		
		Date rawdate = new Date();
	    SimpleDateFormat formatter6 = new SimpleDateFormat("yyyyMMdd");
	    String date = formatter6.format(rawdate);
		// Today is inserted as an unquoted eight-digit number. Against the text columns SQLite
		// compares it as text, and equal-length digit strings sort in calendar order. Both bounds
		// are strict, so a coupon is not listed on its start day or on its expiration day.
		String where = date + " < expiration_date AND " +date+ " > start_date";		
		String order = "title";
		Cursor TempCursor = OC_DB.query("coupons_advanced", columns, where, null, null, null, order);
		TempCursor.moveToFirst();
		
		 ArrayList<String> names_array = new ArrayList<String>();
		 ArrayList<String> ids_array = new ArrayList<String>();
		 
		 while(!TempCursor.isAfterLast())
		 {
			 ids_array.add(TempCursor.getString(0));
			 names_array.add(TempCursor.getString(1));
			 TempCursor.moveToNext();
		 }
		 TempCursor.close();
		 
		 // Java cannot create a generic array directly, so a raw ArrayList array is made and
		 // filled; callers read ids at 0 and titles at 1.
		 ArrayList<String>[] array_array = new ArrayList[2];
		 array_array[0] = ids_array;
		 array_array[1] = names_array;
	    
		return array_array;
	}
	
		/**
		 * Records a coupon on an order ticket with amount 0, eod_status 'O' and zero manager and
		 * customer ids; getDiscount later overwrites amount with the computed value. The timestamp
		 * is local time in yyyyMMddHHmmss, fourteen digits, which fits the varchar(14) date
		 * column.
		 */
		public void addDiscount(int order_id, int ticket_id, int employee_id, int coupon_id ){
		
		Date rawdate = new Date();
	    SimpleDateFormat formatter6 = new SimpleDateFormat("yyyyMMddHHmmss");
	    String date = formatter6.format(rawdate);
		
		nrq("INSERT INTO orders_coupons(" +
				"coupon_id, order_id, ticket_id, date, amount, eod_status, manager_id, employee_id, customer_id)" +
				" VALUES (" 
					+Integer.toString(coupon_id)+","+Integer.toString(order_id)+","+Integer.toString(ticket_id)+","+date+",0,'O',0,"+Integer.toString(employee_id)+",0);");
		
		}
		
		/**
		 * Deletes every orders_coupons row for that coupon, order and ticket, duplicates included.
		 * It leaves pending_order lines alone, so a line marked discounted keeps that mark until
		 * the next getDiscount or getNonTaxableDiscount resets it.
		 */
		public void removeDiscount(int order_id, int ticket_id, int coupon_id){
				
		nrq("DELETE FROM orders_coupons WHERE coupon_id="
				+Integer.toString(coupon_id)+" AND order_id="+Integer.toString(order_id)+" AND ticket_id="+Integer.toString(ticket_id));
		
		}
		
		/**
		 * Reads the manager flag of the given coupon from coupons_advanced. The value is compared
		 * as "Y" in either case. An unknown coupon leaves the cursor with no row to read.
		 */
		public boolean override (int coupon_id){
			boolean temp = false;
			String[] col = {"manager"};
			Cursor TempCursor = OC_DB.query("coupons_advanced", col, "coupon_id = ?", new String[] {Integer.toString(coupon_id)}, null, null, null);
			TempCursor.moveToFirst();
			
			// equalsIgnoreCase returns false for a null argument, so a NULL manager column reads
			// as no override.
			if("Y".equalsIgnoreCase(TempCursor.getString(0))){
				temp = true;
			}
			TempCursor.close();
			
			return temp;
		}
		
		/**
		 * Returns "true" when the coupon's condition is met, and otherwise one of "spend more",
		 * "short item" or "missing item". The condition comes from condition_coup: A compares
		 * subtotal with condition_variable, I1 counts eligible order lines, and IA requires each
		 * listed item on the ticket. Any other code, including an empty one, returns "true".
		 */
		public String checkConditions(int order_id, int ticket_id, int coupon_id, double subtotal){	
			String temp = "true";
			String[] columns2 = {"condition_coup", "condition_variable", "condition_amount"};
			String where2 = "coupon_id = '" + Integer.toString(coupon_id) + "'";
			Cursor TempCursor2 = OC_DB.query("coupons_advanced", columns2, where2, null, null, null, null);
			TempCursor2.moveToFirst();
			
			String coup = TempCursor2.getString(0).trim();
			// getDouble reads the varchar condition_variable through SQLite's text-to-number
			// conversion, so text that is not a number reads as 0.
			double variable = TempCursor2.getDouble(1);
			int amount = TempCursor2.getInt(2);
			
			TempCursor2.close();
			
			if("A".equals(coup)){
				// Only a strictly larger threshold fails. With condition_variable 20, a subtotal
				// of 15 gives "spend more" and a subtotal of exactly 20 passes.
				if(variable > subtotal){
					temp = "spend more";
				}
			}else if("I1".equals(coup)){
			
				where2 = "coupon_id = '" + Integer.toString(coupon_id) + "'";
				Cursor TempCur = OC_DB.query("coupons_condition_items", new String[] { "item_id" }, where2, null, null, null, null);
				TempCur.moveToFirst(); 
				
				// Builds a comma-separated id list such as 4,7,9 for the IN clause. With no
				// condition items the list is empty, SQLite treats IN () as matching nothing, and
				// the count below is 0.
				String ids = "";
										
				int p = 0;		
				
				while(!TempCur.isAfterLast())
				{
					if(p!=0){
						ids = ids+",";
					}	
					
					ids = ids + TempCur.getString(0);
					p++;
				
					TempCur.moveToNext();							
				}
				
				TempCur.close();
				
				// Only lines of this order and ticket that are neither coupon-used nor discounted
				// count.
				String where = "itemID IN ("+ids+") AND coup_used = 'N' AND discounted = 'N' AND id = " + Integer.toString(order_id) + " AND ticket = " + Integer.toString(ticket_id);
				String[] clm = {"price", "unique_id"};
			
				Cursor TempCursor3 = OC_DB.query("pending_order", clm, where, null, null, null, null);
				TempCursor3.moveToFirst();
			
				// Counts order lines, not their quantities. With condition_amount 2, one line
				// holding quantity 3 still gives "short item", and an empty item list gives it for
				// any amount above 0.
				if(TempCursor3.getCount() < amount){
					temp = "short item";
				}
				
				TempCursor3.close();
				
			}else if("IA".equals(coup)){
				where2 = "coupon_id = '" + Integer.toString(coupon_id) + "'";
				Cursor TempCur = OC_DB.query("coupons_condition_items", new String[] { "item_id" }, where2, null, null, null, null);
				TempCur.moveToFirst(); 
								
				String ids = "";
				// idArray keeps the required ids in cursor order for the check below, while ids
				// holds the same ids as text for the IN clause.
				int[] idArray = new int[TempCur.getCount()];	
				
				int p = 0;		
				
				while(!TempCur.isAfterLast())
				{
					if(p!=0){
						ids = ids+",";
					}	
					
					idArray[p] = TempCur.getInt(0);
					ids = ids + TempCur.getString(0);
					p++;
				
					TempCur.moveToNext();							
				}
				
				TempCur.close();
				
				String where = "itemID IN ("+ids+") AND coup_used = 'N' AND discounted = 'N' AND id = " + Integer.toString(order_id) + " AND ticket = " + Integer.toString(ticket_id);
				
				Cursor TempCursor3 = OC_DB.query("pending_order", new String[] { "itemID" }, where, null, null, null, null);
				TempCursor3.moveToFirst();
				int[] idArray2 = new int[TempCursor3.getCount()];
				
				int q = 0;
				while(!TempCursor3.isAfterLast()){
					idArray2[q] = TempCursor3.getInt(0);
					q++;
					TempCursor3.moveToNext();
				}
				TempCursor3.close();
				
				
				// Each required id must equal at least one eligible line's itemID, and the first
				// absent id stops the loop. Required {4, 7} against lines {4, 4} gives "missing
				// item", while an empty requirement list never enters the loop and leaves "true".
				for(int i =0; i<idArray.length; i++){
					boolean test = false;
					for(int j=0; j<idArray2.length; j++){
						
						if(idArray[i]==idArray2[j]){
							test = true;
							break;
						}
					}
					if(!test){
						temp = "missing item";
						break;
					}	
				}
				
				
				
			}
			
			return temp;
		}
		
		/**
		 * True when orders_coupons already has a row for this coupon and order. The ticket is not
		 * part of the filter, so a row on any ticket of the order counts.
		 */
		public boolean checkDiscount(int coupon, int order){
			boolean temp = false;
			
			String[] columns = { "coupon_id" };
			
			String where = "order_id=" + Integer.toString(order) + " AND coupon_id=" + Integer.toString(coupon);
			Cursor TempCursor = OC_DB.query("orders_coupons", columns, where, null, null, null, null);
			TempCursor.moveToFirst();
			
			if(TempCursor.getCount() > 0 ){
				temp = true;
			}
			
			TempCursor.close();
			
			return temp;
		}

		/**
		 * Computes and sums the discount of every coupon attached to this order ticket. It writes
		 * each coupon's share back to orders_coupons.amount and marks the pending_order lines that
		 * F1 coupons use.
		 */
		public double getDiscount(int order_id, int ticket_id, double subtotal){
	    	
			double totalDiscount = 0;
			
			// Clears every discounted mark on the ticket first, so each call starts from the same
			// lines. Without it, lines marked by a previous call would be skipped and repeated
			// calls would move each F1 discount onto ever dearer lines.
			nrq ("UPDATE pending_order SET discounted = 'N' WHERE id =" 
					+ Integer.toString(order_id) + " AND ticket ="+ Integer.toString(ticket_id));
			
			int[] size = new int[2];  
			
	        Cursor TempCursor = OC_DB.query("orders_coupons", new String[] {"coupon_id", "customer_id"}, "order_id =" +Integer.toString(order_id) +
        			" AND ticket_id =" +Integer.toString(ticket_id), null, null, null, null);  
	        size[0] = TempCursor.getCount();        
	        size[1] = 2;
	        int[][] couponArray = new int[size[0]][size[1]]; 
	         
	        int j=0;       
	        
	        TempCursor.moveToFirst();   
	        while(!TempCursor.isAfterLast())       
	        {   
	            int TempId = TempCursor.getInt(0);        
	            int TempName = TempCursor.getInt(1);            
	            couponArray[j][0] = TempId;        
	            couponArray[j][1] = TempName;            
	            j++;                
	            TempCursor.moveToNext();      
	            }        
	       
	        TempCursor.close();
	        
	        for(int i=0; i<couponArray.length; i++){
	        	// Rows with coupon_id 0 are skipped and get no amount written.
	        	if(couponArray[i][0] != 0){
	        		
	        		String[] columns2 = {"type", "type_variable", "maxvalue", "type_per"};
	    			String where2 = "coupon_id = '" + Integer.toString(couponArray[i][0]) + "'";
	    			Cursor TempCursor2 = OC_DB.query("coupons_advanced", columns2, where2, null, null, null, null);
	    			
	    			String type="";
	    			String type_var="";
	    			double max=0;
	    			double type_per=0;
	    			
	    			double discountCoup=0;
	    			
	    			// coupon_id is UNIQUE in coupons_advanced, so this loop reads at most one row.
	    			// An unknown coupon leaves type empty and matches no branch below, so its
	    			// amount is written as 0.
	    			TempCursor2.moveToFirst(); 
	    			while(!TempCursor2.isAfterLast()){	   
	    				 type = TempCursor2.getString(0).trim();
	    				 type_var = TempCursor2.getString(1);
	    				 max=TempCursor2.getDouble(2);
	    				 type_per=TempCursor2.getDouble(3);
	    				TempCursor2.moveToNext();
	    			}
	    			
	    			TempCursor2.close();
	    			
	    			// P takes type_variable as a percentage of the subtotal: 15 on a subtotal of
	    			// 80 gives 12, which is cut to 10 when maxvalue is 10. A maxvalue of 0 means
	    			// no cap, and type_variable text that does not parse makes the discount 0.
	    			if("P".equals(type)){
	    				double tempdbl = 0;
	    				
	    				try{
	    					tempdbl = Double.parseDouble(type_var);
	    				}catch(Throwable T){}
	    				
	    				discountCoup = tempdbl/100*subtotal;
	    			
	    				if(discountCoup>max && max != 0){
	    					discountCoup = max;
	    				}
	    				
	    				totalDiscount += discountCoup;	  
	    				
	    			}else if("A".equals(type)){
	    				// A is a fixed amount read from type_variable and capped by a nonzero
	    				// maxvalue in the same way, so 25 with maxvalue 20 gives 20. It does not
	    				// depend on the subtotal.
	    				double tempdbl = 0;
	    				
	    				try{
	    					tempdbl = Double.parseDouble(type_var);
	    				}catch(Throwable T){}
	    				
	    				discountCoup = tempdbl;
	    			
	    				if(discountCoup>max && max != 0){
	    					discountCoup = max;
	    				}
	    				
	    				totalDiscount += discountCoup;	 
	    			
	    			}else if("F1".equals(type)){
	    				
	    				// F1 discounts one line of a receive item. The id list is built as in
	    				// checkConditions, and only lines not yet coupon-used or discounted are
	    				// eligible.
	    				where2 = "coupon_id = '" + Integer.toString(couponArray[i][0]) + "'";
	    				Cursor TempCur = OC_DB.query("coupons_receive_items", new String[] { "item_id" }, where2, null, null, null, null);
	    				TempCur.moveToFirst(); 
	    								
	    				String ids = "";
	    										
	    				int p = 0;		
	    				
	    				while(!TempCur.isAfterLast())
	    				{
	    					if(p!=0){
	    						ids = ids+",";
	    					}	
	    					
	    					ids = ids + TempCur.getString(0);
	    					p++;
	    				
	    					TempCur.moveToNext();							
	    				}
	    				
	    				TempCur.close();
	    				
	    				String where = "itemID IN ("+ids+") AND coup_used = 'N' AND discounted = 'N' AND id = " + Integer.toString(order_id) + " AND ticket = " + Integer.toString(ticket_id);
	    				String[] clm = {"price", "unique_id"};
	    			
	    				// Ordered by price, so the first row is the cheapest eligible line.
	    				// Marking it discounted below means a second F1 coupon in the same call
	    				// takes the next cheapest line.
	    				Cursor TempCursor3 = OC_DB.query("pending_order", clm, where, null, null, null, "price");
	    				TempCursor3.moveToFirst();
	    				
	    				double price = 0;
	    				int unique_id = 0;
	    				
	    				// With no eligible line, price and unique_id stay 0 and the discount is 0.
	    				if(!TempCursor3.isAfterLast()){
	    					price = TempCursor3.getDouble(0);
	    					unique_id = TempCursor3.getInt(1);
	    					TempCursor3.moveToNext();
	    				}

	    				TempCursor3.close();
	    				
	    				nrq ("UPDATE pending_order SET discounted = 'Y' WHERE unique_id =" 
	        					+ Integer.toString(unique_id));
	    				
	    				// Uses the line's unit price only, not its quantity: a 6.00 line with
	    				// type_per 50 gives 3.0, and then the maxvalue cap applies.
	    				discountCoup = price * (type_per/100);
		    			
	    				if(discountCoup>max && max != 0){
	    					discountCoup = max;
	    				}
	    				
	    				totalDiscount += discountCoup;
	    				
	    			}else if("FA".equals(type)){
    					
	    				// FA takes type_per percent of every line of every receive item on the
	    				// ticket and sums it. Unlike F1, it ignores coup_used and discounted and
	    				// multiplies each price by its quantity.
	    				String where = "coupon_id = '" + Integer.toString(couponArray[i][0]) + "'";
	    				Cursor TempCursor3 = OC_DB.query("coupons_receive_items", new String[] { "item_id" }, where, null, null, null, null);
	    				
	    				// Sized from getCount, so the loop below fills exactly one slot per
	    				// receive item row.
	    				int[] ids = new int[TempCursor3.getCount()];
	    				TempCursor3.moveToFirst();
	    				
	    				int k = 0;
	    				while(!TempCursor3.isAfterLast()){
	    					ids[k] = TempCursor3.getInt(0);
	    					k++;
	    					TempCursor3.moveToNext();
	    				}
	    				
	    				TempCursor3.close();
	    				
	    				double price = 0;
	    				// An item id listed twice in coupons_receive_items is queried twice, so
	    				// its lines are counted twice.
	    				for(k=0; k<ids.length; k++){
	    					where2 = "itemID = '" + Integer.toString(ids[k]) + "' AND id = '" 
	    							+Integer.toString(order_id)+"' AND ticket = '"+Integer.toString(ticket_id)+"'";
	    					Cursor TempCursor4 = OC_DB.query("pending_order",new String[] { "price", "quantity" }, where2, null, null, null, "price");
	    					TempCursor4.moveToFirst();
	    					
	    					while(!TempCursor4.isAfterLast()){	    								
	    						// Every matching line of every item id adds its share. For
	    						// example, lines at 2.00x1 and 5.00x2 with type_per 20 give 2.4.
	    						price += (TempCursor4.getDouble(0)*TempCursor4.getInt(1)) * (type_per/100);
	    						TempCursor4.moveToNext();
	    					}
	    					TempCursor4.close();
	    				}
	    				
	    				discountCoup = price;
	    				
	    				if(discountCoup>max && max != 0){
	    					discountCoup = max;
	    				}
	    				
	    				totalDiscount += discountCoup;

	    			}
	    			
	    			// Runs for each non-zero coupon even when no branch set discountCoup, so the
	    			// stored amount matches this call. The value goes in as quoted text, and the
	    			// decimal column's numeric affinity stores it as a number.
	    			nrq ("UPDATE orders_coupons SET amount = '" + Double.toString(discountCoup) + 
	        				"' WHERE coupon_id = '" + Integer.toString(couponArray[i][0]) + 
	        				"' AND order_id = '" + Integer.toString(order_id) + "' AND ticket_id = '" 
	        				+ Integer.toString(ticket_id) + "'");
	        	}
	      
	        }

			// The sum of every coupon's capped discount; each cap applies to its own coupon, not
			// to the total.
			return totalDiscount;    	
	    }
		
	
	/**
	 * Same calculation as getDiscount, but only for coupons whose coupons_advanced row has taxable
	 * 'N', chosen by the subquery in the query below. It also resets the ticket's discounted
	 * marks, so after getDiscount it clears the F1 marks that call set and marks only the lines of
	 * non-taxable F1 coupons.
	 */
	public double getNonTaxableDiscount(int order_id, int ticket_id, double subtotal){

		double totalDiscount = 0;

		nrq("UPDATE pending_order SET discounted = 'N' WHERE id ="
				+ Integer.toString(order_id) + " AND ticket =" + Integer.toString(ticket_id));

		int[] size = new int[2];

		// A coupon absent from coupons_advanced is not in the subquery result, so it is never read
		// here.
		Cursor TempCursor = OC_DB.query("orders_coupons", new String[] { "coupon_id", "customer_id" }, "order_id =" + Integer.toString(order_id) + " AND ticket_id ="
				+ Integer.toString(ticket_id) + " AND coupon_id IN (SELECT coupon_id FROM coupons_advanced WHERE taxable = 'N')", null, null, null,
				null);
		size[0] = TempCursor.getCount();
		size[1] = 2;
		int[][] couponArray = new int[size[0]][size[1]];

		int j = 0;

		TempCursor.moveToFirst();
		while (!TempCursor.isAfterLast()) {
			int TempId = TempCursor.getInt(0);
			int TempName = TempCursor.getInt(1);
			couponArray[j][0] = TempId;
			couponArray[j][1] = TempName;
			j++;
			TempCursor.moveToNext();
		}

		TempCursor.close();

		for (int i = 0; i < couponArray.length; i++) {
			if (couponArray[i][0] != 0) {

				String[] columns2 = { "type", "type_variable", "maxvalue", "type_per" };
				String where2 = "coupon_id = '" + Integer.toString(couponArray[i][0]) + "'";
				Cursor TempCursor2 = OC_DB.query("coupons_advanced", columns2, where2, null, null, null, null);

				String type = "";
				String type_var = "";
				double max = 0;
				int type_per = 0;

				double discountCoup = 0;

				TempCursor2.moveToFirst();
				while (!TempCursor2.isAfterLast()) {
					type = TempCursor2.getString(0).trim();
					type_var = TempCursor2.getString(1);
					max = TempCursor2.getDouble(2);
					type_per = TempCursor2.getInt(3);
					TempCursor2.moveToNext();
				}

				TempCursor2.close();

				if ("P".equals(type)) {
					double tempdbl = 0;

					try {
						tempdbl = Double.parseDouble(type_var);
					} catch (Throwable T) {

					}

					discountCoup = tempdbl / 100 * subtotal;

					if (discountCoup > max && max != 0) {
						discountCoup = max;
					}

					totalDiscount += discountCoup;

				} else if ("A".equals(type)) {
					double tempdbl = 0;

					try {
						tempdbl = Double.parseDouble(type_var);
					} catch (Throwable T) {

					}

					discountCoup = tempdbl;

					if (discountCoup > max && max != 0) {
						discountCoup = max;
					}

					totalDiscount += discountCoup;

				} else if ("F1".equals(type)) {

					// The receive item list is a subquery here rather than a joined id string, and
					// an empty list simply matches no lines.
					String where = "itemID IN (SELECT item_id FROM coupons_receive_items WHERE " +
												"coupon_id = '" + Integer.toString(couponArray[i][0]) + "')" +
												" AND coup_used = 'N' AND discounted = 'N' AND id = " 
												+ Integer.toString(order_id) + " AND ticket = " + Integer.toString(ticket_id);

					Cursor TempCursor3 = OC_DB.query("pending_order", new String[] { "price", "unique_id" }, where, null, null, null, "price");

					double price = 0;
					int unique_id = 0;

					TempCursor3.moveToFirst();
					// Like getDiscount, only the first row is taken. Because the rows are ordered
					// by price, the cheapest matching line is the one discounted and marked, for
					// example prices 3.00 and 7.00 with type_per 50 give 1.5.
					if (!TempCursor3.isAfterLast()) {
						price = TempCursor3.getDouble(0);
						unique_id = TempCursor3.getInt(1);
						TempCursor3.moveToNext();
					}

					TempCursor3.close();

					nrq("UPDATE pending_order SET discounted = 'Y' WHERE unique_id ="
							+ Integer.toString(unique_id));

					// Dividing by 100.0 keeps the int type_per out of integer division: 50 / 100
					// would be 0, while 50 / 100.0 is 0.5, so a 6.00 line gives 3.0.
					discountCoup = price * (type_per / 100.0);

					if (discountCoup > max && max != 0) {
						discountCoup = max;
					}

					totalDiscount += discountCoup;

				} else if ("FA".equals(type)) {

					// FA works as in getDiscount: every line of every receive item contributes
					// price times quantity times type_per / 100.0, and the sum is capped once.
					String where = "coupon_id = '" + Integer.toString(couponArray[i][0]) + "'";
					Cursor TempCursor3 = OC_DB.query("coupons_receive_items", new String[] { "item_id" }, where, null, null, null, null);

					int[] ids = new int[TempCursor3.getCount()];
					TempCursor3.moveToFirst();

					int k = 0;
					while (!TempCursor3.isAfterLast()) {
						ids[k] = TempCursor3.getInt(0);
						k++;
						TempCursor3.moveToNext();
					}

					TempCursor3.close();

					double price = 0;
					for (k = 0; k < ids.length; k++) {
						where2 = "itemID = '" + Integer.toString(ids[k]) + "' AND id = '" + Integer.toString(order_id) + "' AND ticket = '"
								+ Integer.toString(ticket_id) + "'";
						Cursor TempCursor4 = OC_DB
								.query("pending_order", new String[] { "price", "quantity" }, where2, null, null, null, "price");
						TempCursor4.moveToFirst();

						while (!TempCursor4.isAfterLast()) {
							price += (TempCursor4.getDouble(0) * TempCursor4.getInt(1)) * (type_per / 100.0);
							TempCursor4.moveToNext();
						}
						TempCursor4.close();
					}

					discountCoup = price;

					if (discountCoup > max && max != 0) {
						discountCoup = max;
					}

					totalDiscount += discountCoup;

				}

				// Written for every non-zero non-taxable coupon, overwriting any amount
				// getDiscount stored for the same coupon, order and ticket.
				nrq("UPDATE orders_coupons SET amount = '" + Double.toString(discountCoup)
						+ "' WHERE coupon_id = '" + Integer.toString(couponArray[i][0]) + "' AND order_id = '" + Integer.toString(order_id)
						+ "' AND ticket_id = '" + Integer.toString(ticket_id) + "'");
			}

		}

		// Only non-taxable coupons contribute, and each is capped on its own.
		return totalDiscount;
	}
		
	}
