/*
 * Keeps the tablet's local SQLite copy of server orders in step and builds the order currently
 * being entered. The sync constructor drops and recreates most tables, then fills reasons,
 * tickets, coupons and card records from MSSQLconnecter result arrays, while updatePendingThread
 * later refreshes orders_pending, pending_order and pending_options from one four-part JSON array.
 * Items and options being entered live in current_order_items and current_order_options, are
 * queued in current_orders_queue, and are priced by the total methods, which give each option the
 * tax factor of the item it belongs to. LAST_QUEUE and LAST_SYNC are static, so every instance
 * shares the last allocated order id and the last sync time.
 */
package oc.pos.pad.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import oc.pos.pad.OCpreferences;
import oc.pos.pad.OrderActivity;
import oc.pos.pad.R;
import oc.pos.pad.connecters.MSSQLconnecter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every database step goes through OC_DB, nrq and addQuery from ocdbQuery; the methods that cast
 * CONTEXT to OrderActivity (movePendingToCurrent, addToQueue) need the instance to be built with
 * that activity as its context.
 */
public class loadPending_order extends ocdbQuery{
	// Local Variables
	private static int LAST_QUEUE = 0;
	/**
	 * Epoch seconds shared by all instances. The sync constructor sets it one day back,
	 * updateTables moves it to the moment a full table refresh finished, and both verifyTables
	 * overloads hand it to loadTable_info.
	 */
	private static int LAST_SYNC = 0;

	/**
	 * Source keys handed to MSSQLconnecter by the sync constructor, one per data set; each result
	 * array goes to the set method for the same table.
	 */
	private static final String MSSQL_URL = "";
	private static final String MSSQL_REASONS = "bgrg";
	private static final String MSSQL_TICKETS = "boom";
	private static final String MSSQL_COUPONS = "beee";
	private static final String MSSQL_CREDIT = "bric";

	Runnable addItemTask = new Runnable() {
		@Override
		public void run() {
		}
	};
	
	// Constructor
	public loadPending_order(SQLiteDatabase dbHolder, Context cHolder, Boolean sync){
		// Full start-up: the sync time is pushed one day back, the tables are built (and, when
		// sync is true, emptied first), a fresh order id is taken, and only then is server data
		// loaded, so the loads always write into freshly built tables.
		super(dbHolder, cHolder);
		// currentTimeMillis()/1000 is long division, so the value is already whole seconds;
		// subtracting 86400 seconds, one day, turns 1,000,086,400 into 1,000,000,000.
		LAST_SYNC = (int) Math.ceil(System.currentTimeMillis()/1000) - 86400;
		// With sync true, createTables drops the synced tables before recreating them, so the rows
		// loaded below replace the old data instead of being added to it.
		createTables(sync);
		// getNextOrderId inserts a row into order_id, so every construction uses up one id whether
		// or not an order is ever rung up with it.
		LAST_QUEUE = getNextOrderId();
		// The five loads run one after another. setReasons, setTickets, setOrders_coupons and
		// setCredit_transactions catch every Throwable themselves, so a failed load there is
		// logged and the later loads still run.
		if (sync){
			// Get Pending Order
			MSSQLconnecter con = new MSSQLconnecter(MSSQL_URL, cHolder);
			// The list of unique_ids that setPending_order returns is not used here; a null result
			// array is skipped and yields an empty list.
			setPending_order(con.getResultArray());
			
			// Get Reasons
			con = new MSSQLconnecter(MSSQL_REASONS, cHolder);
			setReasons(con.getResultArray());
			
			// Get Tickets
			con = new MSSQLconnecter(MSSQL_TICKETS, cHolder);
			setTickets(con.getResultArray());
			
			// Get Coupons
			con = new MSSQLconnecter(MSSQL_COUPONS, cHolder);
			setOrders_coupons(con.getResultArray());
			
			// Get Credit
			con = new MSSQLconnecter(MSSQL_CREDIT, cHolder);
			setCredit_transactions(con.getResultArray());
		}
	}
	// Constructor
	public loadPending_order(SQLiteDatabase dbHolder, Context cHolder){
		// Light start-up: no tables are created or dropped and no server data is fetched, so the
		// tables must already exist. LAST_SYNC keeps whatever an earlier instance set, and if
		// order_id is missing getNextOrderId swallows the error and LAST_QUEUE becomes 0.
		super(dbHolder, cHolder);
		LAST_QUEUE = getNextOrderId();
	}
	
	/**
	 * Bulk-inserts server item rows into pending_order inside one transaction and returns each
	 * element's unique_id in array order. pending_order has UNIQUE(unique_id) ON CONFLICT REPLACE,
	 * so an element whose unique_id is already stored replaces that row rather than adding a
	 * second one. A null array returns an empty list without touching the database.
	 */
	public ArrayList<Integer> setPending_order(JSONArray result){
		ArrayList<Integer> unique_ids = new ArrayList<Integer>();
		if (result != null){
			try{
				try{
					// Locking is turned off only for the bulk load; the outermost finally turns it
					// back on even when parsing or inserting fails part way.
					OC_DB.setLockingEnabled(false);
					// Rows are committed only if setTransactionSuccessful is reached; any
					// exception on any element skips it, so endTransaction rolls back every row
					// inserted by this call.
					OC_DB.beginTransaction();
					try  {
						// Column positions are looked up once before the loop, so each element
						// only binds values by index and executes the prepared insert.
						DatabaseUtils.InsertHelper ih_pending_order = new DatabaseUtils.InsertHelper(OC_DB,"pending_order");
						// Get the numeric indexes for each of the columns that we're updating
						final int unique_idColumnIndex = ih_pending_order.getColumnIndex("unique_id");
						final int idColumnIndex = ih_pending_order.getColumnIndex("id");
						final int terminalColumnIndex = ih_pending_order.getColumnIndex("terminal");
						final int timestampColumnIndex = ih_pending_order.getColumnIndex("timestamp");
						final int itemIDColumnIndex = ih_pending_order.getColumnIndex("itemID");
						final int priceColumnIndex = ih_pending_order.getColumnIndex("price");
						final int quantityColumnIndex = ih_pending_order.getColumnIndex("quantity");
						final int item_nameColumnIndex = ih_pending_order.getColumnIndex("item_name");
						final int statusColumnIndex = ih_pending_order.getColumnIndex("status");
						final int ticketColumnIndex = ih_pending_order.getColumnIndex("ticket");
						final int printedColumnIndex = ih_pending_order.getColumnIndex("printed");
						final int special_idColumnIndex = ih_pending_order.getColumnIndex("special_id");
						final int print_priorityColumnIndex = ih_pending_order.getColumnIndex("print_priority");
						final int seatColumnIndex = ih_pending_order.getColumnIndex("seat");
						final int taxcodeColumnIndex = ih_pending_order.getColumnIndex("taxcode");
						final int printer1ColumnIndex = ih_pending_order.getColumnIndex("printer1");
						final int printer2ColumnIndex = ih_pending_order.getColumnIndex("printer2");
						final int scannedColumnIndex = ih_pending_order.getColumnIndex("scanned");
						final int compColumnIndex = ih_pending_order.getColumnIndex("comp");
						final int isAppColumnIndex = ih_pending_order.getColumnIndex("isApp");
						final int removeColumnIndex = ih_pending_order.getColumnIndex("remove");
						final int expeditedColumnIndex = ih_pending_order.getColumnIndex("expedited");
						final int isCompedColumnIndex = ih_pending_order.getColumnIndex("isComped");
						final int count_salesColumnIndex = ih_pending_order.getColumnIndex("count_sales");
						final int oriPriceColumnIndex = ih_pending_order.getColumnIndex("oriPrice");
						final int oriUniqueIDColumnIndex = ih_pending_order.getColumnIndex("oriUniqueID");
						final int pendingColumnIndex = ih_pending_order.getColumnIndex("pending");
						final int user_idColumnIndex = ih_pending_order.getColumnIndex("user_id");
						final int giftcard_idColumnIndex = ih_pending_order.getColumnIndex("giftcard_id");
						final int group_idColumnIndex = ih_pending_order.getColumnIndex("group_id");
						final int to_removeColumnIndex = ih_pending_order.getColumnIndex("to_remove");
						final int giftcard_valueColumnIndex = ih_pending_order.getColumnIndex("giftcard_value");
						final int kitchen_idColumnIndex = ih_pending_order.getColumnIndex("kitchen_id");
						final int coup_usedColumnIndex = ih_pending_order.getColumnIndex("coup_used");
						final int discountedColumnIndex = ih_pending_order.getColumnIndex("discounted");
						final int to_transferColumnIndex = ih_pending_order.getColumnIndex("to_transfer");
						final int time_to_fireColumnIndex = ih_pending_order.getColumnIndex("time_to_fire");
						final int firedColumnIndex = ih_pending_order.getColumnIndex("fired");
						final int time_firedColumnIndex = ih_pending_order.getColumnIndex("time_fired");
						final int time_printedColumnIndex = ih_pending_order.getColumnIndex("time_printed");
						
						// Loop through the Pending Order Array
						JSONObject json_data;
						try {
							// Each element's unique_id is added to the list before its row is
							// bound, so when a later key is missing the list already holds the id
							// of the element that failed.
							for(int i=0; i<result.length(); i++){
								// Get Pending Order Array
								json_data = result.getJSONObject(i);

								// Save Unique id
								unique_ids.add(json_data.getInt("unique_id"));

								// Prepare the InsertHelper to create a new row
								ih_pending_order.prepareForInsert();
								// The integer columns come from getInt and the rest from
								// getString; a key absent from the element makes either call throw
								// JSONException, which ends the loop and leads to the rollback.
								ih_pending_order.bind(unique_idColumnIndex, json_data.getInt("unique_id"));
								ih_pending_order.bind(idColumnIndex, json_data.getInt("id"));
								ih_pending_order.bind(terminalColumnIndex, json_data.getString("terminal"));
								ih_pending_order.bind(timestampColumnIndex, json_data.getString("timestamp"));
								ih_pending_order.bind(itemIDColumnIndex,json_data.getString("itemID"));
								ih_pending_order.bind(priceColumnIndex, json_data.getString("price"));
								ih_pending_order.bind(quantityColumnIndex,json_data.getString("quantity"));
								ih_pending_order.bind(item_nameColumnIndex, json_data.getString("item_name"));
								ih_pending_order.bind(statusColumnIndex, json_data.getString("status"));
								ih_pending_order.bind(ticketColumnIndex, json_data.getString("ticket"));
								ih_pending_order.bind(printedColumnIndex, json_data.getString("printed"));
								ih_pending_order.bind(special_idColumnIndex, json_data.getInt("special_id"));
								ih_pending_order.bind(print_priorityColumnIndex, json_data.getString("print_priority"));
								ih_pending_order.bind(seatColumnIndex, json_data.getInt("seat"));
								ih_pending_order.bind(taxcodeColumnIndex, json_data.getString("taxcode"));
								ih_pending_order.bind(printer1ColumnIndex, json_data.getString("printer1"));
								ih_pending_order.bind(printer2ColumnIndex, json_data.getString("printer2"));
								ih_pending_order.bind(scannedColumnIndex, json_data.getString("scanned"));
								ih_pending_order.bind(compColumnIndex, json_data.getString("comp"));
								ih_pending_order.bind(isAppColumnIndex, json_data.getString("isApp"));
								ih_pending_order.bind(removeColumnIndex, json_data.getString("remove"));
								ih_pending_order.bind(expeditedColumnIndex, json_data.getString("expedited"));
								ih_pending_order.bind(isCompedColumnIndex, json_data.getString("isComped"));
								ih_pending_order.bind(count_salesColumnIndex, json_data.getString("count_sales"));
								ih_pending_order.bind(oriPriceColumnIndex, json_data.getString("oriPrice"));
								ih_pending_order.bind(oriUniqueIDColumnIndex, json_data.getString("oriUniqueID"));
								ih_pending_order.bind(pendingColumnIndex, json_data.getString("pending"));
								ih_pending_order.bind(user_idColumnIndex, json_data.getInt("user_id"));
								ih_pending_order.bind(giftcard_idColumnIndex, json_data.getInt("giftcard_id"));
								ih_pending_order.bind(group_idColumnIndex, json_data.getInt("group_id"));
								ih_pending_order.bind(to_removeColumnIndex, json_data.getString("to_remove"));
								ih_pending_order.bind(giftcard_valueColumnIndex, json_data.getString("giftcard_value"));
								ih_pending_order.bind(kitchen_idColumnIndex, json_data.getInt("kitchen_id"));
								ih_pending_order.bind(coup_usedColumnIndex, json_data.getString("coup_used"));
								ih_pending_order.bind(discountedColumnIndex, json_data.getString("discounted"));
								ih_pending_order.bind(to_transferColumnIndex, json_data.getString("to_transfer"));
								ih_pending_order.bind(time_to_fireColumnIndex, json_data.getString("time_to_fire"));
								ih_pending_order.bind(firedColumnIndex, json_data.getString("fired"));
								ih_pending_order.bind(time_firedColumnIndex, json_data.getString("time_fired"));
								ih_pending_order.bind(time_printedColumnIndex, json_data.getString("time_printed"));

								// Insert the row into the database.
								ih_pending_order.execute();
							}
						} finally {
							// The helper is closed whether or not the loop completed, before the
							// transaction is marked or ended.
							ih_pending_order.close();
						}
						// Reached only when every element was inserted, so a partial array never
						// commits.
						OC_DB.setTransactionSuccessful();
					} finally  {
						OC_DB.endTransaction();
					} 
				} finally{
					// Locking is restored last, after the transaction has been ended.
					OC_DB.setLockingEnabled(true);
				}
			} catch (JSONException e) {
				// On a parse error, log the server's badkey entry
				try {
					// On a parse error the first element is read again for a badkey string, which
					// is logged. If that read fails too the stack trace is printed; in both cases
					// the method returns null instead of a list.
					JSONObject obj = result.getJSONObject(0);
					String temp = obj.getString("badkey");
					Log.d("setPending_order", " Bad Key: " + temp);
					unique_ids = null;
				} catch (JSONException e2) {
					e2.printStackTrace();
					unique_ids = null;
				}
			} catch (NullPointerException e){
				// A null pointer is only logged; the list returned then holds the ids gathered
				// before the failure, while none of this call's rows were committed.
				Log.e("LPO","Set pending order Null Pointer: " + e.toString() + "  -  " + e.getMessage());
			}
		}
		return unique_ids;
	}
	// Setup Pending Options in to Database
	public Boolean setPending_options(JSONArray result)throws NullPointerException{
		// Inserts each element as a new pending_options row, one insert at a time and outside any
		// transaction. The table has no unique key, so loading the same options twice stores them
		// twice unless removePending_options deleted the old ones first, as updatePendingThread
		// does.
		if (result != null){
			try{
				JSONObject json_data;
				for(int i=0; i<result.length(); i++){
					// Get Pending Options Array
					json_data = result.getJSONObject(i);

					// Set Values and Prepare Insert
					ContentValues pending_options = new ContentValues();
					pending_options.put("unique_id", json_data.getInt("unique_id"));
					pending_options.put("id", json_data.getInt("id"));
					pending_options.put("terminal", json_data.getString("terminal"));
					pending_options.put("timestamp", json_data.getString("timestamp"));
					pending_options.put("optionID", json_data.getString("optionID"));
					pending_options.put("price", json_data.getString("price"));
					pending_options.put("option_name", json_data.getString("option_name"));
					pending_options.put("status", json_data.getString("status"));
					pending_options.put("modifier", json_data.getString("modifier"));
					// oriPrice, oriUniqueID and print_priority are read as numbers, so non-numeric
					// text there raises JSONException; the loop stops at that element and the rows
					// inserted before it stay in the table.
					pending_options.put("oriPrice", json_data.getDouble("oriPrice"));
					pending_options.put("oriUniqueID", json_data.getInt("oriUniqueID"));
					pending_options.put("print_priority", json_data.getInt("print_priority"));
					pending_options.put("qty_mod", json_data.getString("qty_mod"));
					// Run Query
					OC_DB.insert("pending_options", null, pending_options);
				}
				return null;
			} catch(JSONException e){
				Log.e("log_tag", "Error parsing data "+e.toString());
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Updates existing tables_info rows, pairing the array position with _ID: element 0 updates
	 * _ID 1 and element 4 updates _ID 5. Rows are only updated, never inserted, so an element with
	 * no row of that _ID changes nothing. Parse errors and a null array are logged and leave
	 * LAST_SYNC unchanged.
	 */
	public Boolean updateTables(JSONArray result)throws NullPointerException{
		try{
			JSONObject json_data;
			for(int i=0; i<result.length(); i++){
				// Get Table Array
				json_data = result.getJSONObject(i);
				// The 1-based position is passed as the only selection argument for "_ID = ?".
				String storeName = Integer.toString(i+1);
				ContentValues cv = new ContentValues();
				cv.put("table_id", json_data.getInt("table_id"));
				cv.put("x", json_data.getInt("x"));
				cv.put("y", json_data.getInt("y"));
				cv.put("status", json_data.getInt("status"));
				cv.put("type", json_data.getString("type"));
				cv.put("table_number", json_data.getString("table_number"));
				cv.put("section", json_data.getInt("section"));
				cv.put("server_id", json_data.getInt("server_id"));
				cv.put("text", json_data.getString("text"));
				cv.put("numGuests", json_data.getInt("numGuests"));
				cv.put("customer_id", json_data.getInt("customer_id"));
				cv.put("address_id", json_data.getInt("address_id"));
				cv.put("fee_group", json_data.getInt("fee_group"));
				OC_DB.update("tables_info", cv, "_ID = ?", new String[]{storeName});
			}
			// Reached only after every element was applied, so LAST_SYNC records the last complete
			// table refresh; a failure part way leaves earlier updates in place but keeps the old
			// sync time.
			LAST_SYNC = (int) Math.ceil(System.currentTimeMillis()/1000);
			return null;
		} catch(JSONException e){
			Log.e("log_tag", "Error parsing data "+e.toString());
			return null;
		} catch (NullPointerException e){
			Log.e("Menu Sync","Null Pointer quick_tables_info - " + e.toString());
			return null;
		}
	}
	
	/**
	 * Bulk-loads orders_pending rows with the same transaction pattern as setPending_order.
	 * UNIQUE(id) ON CONFLICT REPLACE means an order id already stored is overwritten by the fresh
	 * row. Any error, a null array included, is logged, the whole batch rolls back, and the method
	 * returns true on every path.
	 */
	private boolean updateOrders_pending(JSONArray result){
		try{
			try{
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try  {
					DatabaseUtils.InsertHelper ih_orders_pending = new DatabaseUtils.InsertHelper(OC_DB,"orders_pending");
					// Get the numeric indexes for each of the columns that we're updating
					final int idColumnIndex = ih_orders_pending.getColumnIndex("id");
					final int terminalColumnIndex = ih_orders_pending.getColumnIndex("terminal");
					final int methodColumnIndex = ih_orders_pending.getColumnIndex("method");
					final int paidColumnIndex = ih_orders_pending.getColumnIndex("paid");
					final int statusColumnIndex = ih_orders_pending.getColumnIndex("status");
					final int onlineColumnIndex = ih_orders_pending.getColumnIndex("online");
					final int readyDateColumnIndex = ih_orders_pending.getColumnIndex("ready_date");
					final int customerIdColumnIndex = ih_orders_pending.getColumnIndex("customer_id");
					final int addressIdColumnIndex = ih_orders_pending.getColumnIndex("address_id");
					final int pickedUpColumnIndex = ih_orders_pending.getColumnIndex("picked_up");
					final int orderNumColumnIndex = ih_orders_pending.getColumnIndex("order_num");
					final int taxExemptColumnIndex = ih_orders_pending.getColumnIndex("tax_exempt");
					final int schedPrintColumnIndex = ih_orders_pending.getColumnIndex("sched_print");
					final int scheduledColumnIndex = ih_orders_pending.getColumnIndex("scheduled");

					JSONObject json_data;
					try {
						// Loop through the Pending Order Array
						for(int i=0; i<result.length(); i++){
							// Get Pending Order Array
							json_data = result.getJSONObject(i);

							// Prepare the InsertHelper to create a new row
							ih_orders_pending.prepareForInsert();
							// Add the columns
							ih_orders_pending.bind(idColumnIndex, json_data.getString("id"));
							// Every column is bound as text here; SQLite stores numeric-looking
							// text in the int columns as integers because of their declared type.
							ih_orders_pending.bind(terminalColumnIndex, json_data.getString("terminal"));
							ih_orders_pending.bind(methodColumnIndex, json_data.getString("method"));
							ih_orders_pending.bind(paidColumnIndex, json_data.getString("paid"));
							ih_orders_pending.bind(statusColumnIndex, json_data.getString("status"));
							ih_orders_pending.bind(onlineColumnIndex, json_data.getString("online"));
							ih_orders_pending.bind(readyDateColumnIndex,json_data.getString("ready_date"));
							ih_orders_pending.bind(customerIdColumnIndex, json_data.getString("customer_id"));
							ih_orders_pending.bind(addressIdColumnIndex, json_data.getString("address_id"));
							ih_orders_pending.bind(pickedUpColumnIndex, json_data.getString("picked_up"));
							ih_orders_pending.bind(orderNumColumnIndex, json_data.getString("order_num"));
							ih_orders_pending.bind(taxExemptColumnIndex, json_data.getString("tax_exempt"));
							ih_orders_pending.bind(schedPrintColumnIndex, json_data.getString("sched_print"));
							ih_orders_pending.bind(scheduledColumnIndex, json_data.getString("scheduled"));

							// Insert the row into the database.
							ih_orders_pending.execute();
						}
					} finally {
						ih_orders_pending.close();
					}
					OC_DB.setTransactionSuccessful();
				} finally  {
					OC_DB.endTransaction();
				} 
			} finally{
				OC_DB.setLockingEnabled(true);
			}
		} catch (JSONException e) {
			Log.e("LPO ",	"Update orders pending - Error parsing data "+e.toString());
		} catch (Throwable e) {
			Log.e("LPO",	"Update orders pending - Error parsing data " + e.toString());
		}
		return true;
	}
	
	/**
	 * Loads reason_id and reason_text pairs read back by getReasons. UNIQUE(reason_id) ON CONFLICT
	 * REPLACE keeps one text per id, and any failure is logged and rolls back the whole set.
	 */
	private boolean setReasons(JSONArray result){
		try{
			try{
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					DatabaseUtils.InsertHelper ih_reasons = new DatabaseUtils.InsertHelper(OC_DB,"reasons");

					// Get the numeric indexes for each of the columns that we're updating
					final int reason_idColumnIndex = ih_reasons.getColumnIndex("reason_id");
					final int reason_textColumnIndex = ih_reasons.getColumnIndex("reason_text");
					
					JSONObject json_data;
					try {
						// Loop through the Reasons Array
						for(int i=0; i<result.length(); i++){
							// getJSONObject throws when the element is not an object, which ends
							// the loop and leads to the rollback.
							json_data = result.getJSONObject(i);

							// Prepare the InsertHelper to create a new row
							ih_reasons.prepareForInsert();
							// Add the columns
							ih_reasons.bind(reason_idColumnIndex, json_data.getInt("reason_id"));
							ih_reasons.bind(reason_textColumnIndex, json_data.getString("reason_text"));

							// Insert the row into the database.
							ih_reasons.execute();
						}
					} finally {
						ih_reasons.close();
					}
					OC_DB.setTransactionSuccessful();
				}finally {
					OC_DB.endTransaction();
				}
			} finally{
				OC_DB.setLockingEnabled(true);
			}
		} catch(JSONException e){
			Log.e("LPO ",	"Update reasons - Error parsing data "+e.toString());
		} catch (Throwable e) {
			Log.e("LPO",	"Update reasons - Error parsing data " + e.toString());
		}
		return true;
	}
	
	/**
	 * Loads orders_tickets rows, which closeOrder later marks paid. The table has no unique key;
	 * on the sync path createTables has just dropped and recreated it, which is why a reload does
	 * not stack new rows on old ones there.
	 */
	private boolean setTickets(JSONArray result){
		try{
			try{
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					DatabaseUtils.InsertHelper ih_tickets = new DatabaseUtils.InsertHelper(OC_DB,"orders_tickets");

					// Get the numeric indexes for each of the columns that we're updating
					final int order_idColumnIndex = ih_tickets.getColumnIndex("order_id");
					final int ticketColumnIndex = ih_tickets.getColumnIndex("ticket");
					final int paidColumnIndex = ih_tickets.getColumnIndex("paid");
					final int picked_upColumnIndex = ih_tickets.getColumnIndex("picked_up");
					final int gratuityColumnIndex = ih_tickets.getColumnIndex("gratuity");
					final int tax_exemptColumnIndex = ih_tickets.getColumnIndex("tax_exempt");
					final int cash_paidColumnIndex = ih_tickets.getColumnIndex("cash_paid");
					final int credit_paidColumnIndex = ih_tickets.getColumnIndex("credit_paid");
					final int check_paidColumnIndex = ih_tickets.getColumnIndex("check_paid");
					final int giftcard_paidColumnIndex = ih_tickets.getColumnIndex("giftcard_paid");
					final int giftcert_paidColumnIndex = ih_tickets.getColumnIndex("giftcert_paid");
					
					JSONObject json_data;
					try {
						// Loop through the Tickets Array
						for(int i=0; i<result.length(); i++){
							json_data = result.getJSONObject(i);

							// Prepare the InsertHelper to create a new row
							ih_tickets.prepareForInsert();
							// Add the columns
							ih_tickets.bind(order_idColumnIndex, json_data.getString("order_id"));
							ih_tickets.bind(ticketColumnIndex, json_data.getString("ticket"));
							ih_tickets.bind(paidColumnIndex, json_data.getString("paid"));
							ih_tickets.bind(picked_upColumnIndex, json_data.getString("picked_up"));
							ih_tickets.bind(gratuityColumnIndex, json_data.getString("gratuity"));
							ih_tickets.bind(tax_exemptColumnIndex, json_data.getString("tax_exempt"));
							ih_tickets.bind(cash_paidColumnIndex, json_data.getString("cash_paid"));
							ih_tickets.bind(credit_paidColumnIndex, json_data.getString("credit_paid"));
							ih_tickets.bind(check_paidColumnIndex, json_data.getString("check_paid"));
							ih_tickets.bind(giftcard_paidColumnIndex, json_data.getString("giftcard_paid"));
							ih_tickets.bind(giftcert_paidColumnIndex, json_data.getString("giftcert_paid"));

							// Insert the row into the database.
							ih_tickets.execute();
						}
					} finally {
						ih_tickets.close();
					}
					OC_DB.setTransactionSuccessful();
				}finally {
					OC_DB.endTransaction();
				}
			} finally{
				OC_DB.setLockingEnabled(true);
			}
		} catch(JSONException e){
			Log.e("LPO ",	"Update orders tickets - Error parsing data "+e.toString());
		} catch (Throwable e) {
			Log.e("LPO",	"Update orders tickets - Error parsing data " + e.toString());
		}
		return true;
	}
	
	/**
	 * Loads orders_coupons rows in one transaction. orders_coupons is not among the tables
	 * createTables builds; any failure here, a missing table included, is caught as a Throwable,
	 * logged, and the batch rolls back.
	 */
	private boolean setOrders_coupons(JSONArray result){
		try{
			try{
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					DatabaseUtils.InsertHelper ih_orders_coupons = new DatabaseUtils.InsertHelper(OC_DB,"orders_coupons");

					// Get the numeric indexes for each of the columns that we're updating
					final int coupon_idColumnIndex = ih_orders_coupons.getColumnIndex("coupon_id");
					final int order_idColumnIndex = ih_orders_coupons.getColumnIndex("order_id");
					final int ticket_idColumnIndex = ih_orders_coupons.getColumnIndex("ticket_id");
					final int dateColumnIndex = ih_orders_coupons.getColumnIndex("date");
					final int amountColumnIndex = ih_orders_coupons.getColumnIndex("amount");
					final int eod_statusColumnIndex = ih_orders_coupons.getColumnIndex("eod_status");
					final int manager_idColumnIndex = ih_orders_coupons.getColumnIndex("manager_id");
					final int employee_idColumnIndex = ih_orders_coupons.getColumnIndex("employee_id");
					final int customer_idColumnIndex = ih_orders_coupons.getColumnIndex("customer_id");
					
					
					JSONObject json_data;
					try {
						// Loop through the Coupons Array
						for(int i=0; i<result.length(); i++){
							json_data = result.getJSONObject(i);

							// Prepare the InsertHelper to create a new row
							ih_orders_coupons.prepareForInsert();
							// Add the columns
							ih_orders_coupons.bind(coupon_idColumnIndex, json_data.getString("coupon_id"));
							ih_orders_coupons.bind(order_idColumnIndex, json_data.getString("order_id"));
							ih_orders_coupons.bind(ticket_idColumnIndex, json_data.getString("ticket_id"));
							ih_orders_coupons.bind(dateColumnIndex, json_data.getString("date"));
							ih_orders_coupons.bind(amountColumnIndex, json_data.getString("amount"));
							ih_orders_coupons.bind(eod_statusColumnIndex, json_data.getString("eod_status"));
							ih_orders_coupons.bind(manager_idColumnIndex, json_data.getString("manager_id"));
							ih_orders_coupons.bind(employee_idColumnIndex, json_data.getString("employee_id"));
							ih_orders_coupons.bind(customer_idColumnIndex, json_data.getString("customer_id"));

							// Insert the row into the database
							ih_orders_coupons.execute();
						}
					} finally {
						ih_orders_coupons.close();
					}
					OC_DB.setTransactionSuccessful();
				}finally {
					OC_DB.endTransaction();
				}
			} finally{
				OC_DB.setLockingEnabled(true);
			}
		} catch(JSONException e){
			Log.e("LPO ",	"Update orders coupons - Error parsing data "+e.toString());
		} catch (Throwable e) {
			Log.e("LPO",	"Update orders coupons - Error parsing data " + e.toString());
		}
		return true;
	}
	/**
	 * Loads server card records into orders_credit in one transaction. orders_credit is created
	 * only when missing and its only key is the generated local_credit_id, so each sync adds the
	 * server rows beside the rows already stored, including those written by
	 * createCreditTransaction.
	 */
	private boolean setCredit_transactions(JSONArray result){
		try{
			try{
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					DatabaseUtils.InsertHelper ih_credit_transactions = new DatabaseUtils.InsertHelper(OC_DB,"orders_credit");

					// Get the numeric indexes for each of the columns that we're updating
					final int credit_idColumnIndex = ih_credit_transactions.getColumnIndex("credit_id");
					final int order_idColumnIndex = ih_credit_transactions.getColumnIndex("order_id");
					final int invoice_idColumnIndex =  ih_credit_transactions.getColumnIndex("invoice_id");
					final int dateColumnIndex = ih_credit_transactions.getColumnIndex("date");
					final int amountColumnIndex = ih_credit_transactions.getColumnIndex("amount");
					final int cardholderColumnIndex = ih_credit_transactions.getColumnIndex("cardholder");
					final int issuerColumnIndex = ih_credit_transactions.getColumnIndex("issuer");
					final int approvedColumnIndex = ih_credit_transactions.getColumnIndex("approved");
					final int error_textColumnIndex = ih_credit_transactions.getColumnIndex("error_text");
					final int trans_idColumnIndex = ih_credit_transactions.getColumnIndex("trans_id");
					final int auth_codeColumnIndex = ih_credit_transactions.getColumnIndex("auth_code");
					final int tip_addedColumnIndex = ih_credit_transactions.getColumnIndex("tip_added");
					final int user_idColumnIndex = ih_credit_transactions.getColumnIndex("user_id");
					final int receipt1ColumnIndex = ih_credit_transactions.getColumnIndex("receipt1");
					final int receipt2ColumnIndex = ih_credit_transactions.getColumnIndex("receipt2");
					final int batchedColumnIndex = ih_credit_transactions.getColumnIndex("batched");
					final int tipColumnIndex = ih_credit_transactions.getColumnIndex("tip");
					final int appliedColumnIndex = ih_credit_transactions.getColumnIndex("applied");
					final int fee_groupColumnIndex = ih_credit_transactions.getColumnIndex("fee_group");
					final int giftcardColumnIndex = ih_credit_transactions.getColumnIndex("giftcard");
					final int giftcard_numColumnIndex = ih_credit_transactions.getColumnIndex("giftcard_num");
					final int offlineColumnIndex = ih_credit_transactions.getColumnIndex("offline");
					final int offline_trans_idColumnIndex = ih_credit_transactions.getColumnIndex("offline_trans_id");
					final int ocpp_termColumnIndex = ih_credit_transactions.getColumnIndex("ocpp_term");
					final int proc_typeColumnIndex = ih_credit_transactions.getColumnIndex("proc_type");
					final int transaction_tokenColumnIndex = ih_credit_transactions.getColumnIndex("transaction_token");
					final int acq_ref_dataColumnIndex = ih_credit_transactions.getColumnIndex("acq_ref_data");
					
					
					JSONObject json_data;
					try {
						// Loop through the Credit Transactions Array
						for(int i=0; i<result.length(); i++){
							json_data = result.getJSONObject(i);

							// Prepare the InsertHelper to create a new row
							ih_credit_transactions.prepareForInsert();
							// Add the columns
							ih_credit_transactions.bind(credit_idColumnIndex, json_data.getString("credit_id"));
							ih_credit_transactions.bind(order_idColumnIndex, json_data.getString("order_id"));
							ih_credit_transactions.bind(invoice_idColumnIndex, json_data.getString("invoice_id"));
							ih_credit_transactions.bind(dateColumnIndex, json_data.getString("date"));
							ih_credit_transactions.bind(amountColumnIndex, json_data.getString("amount"));
							ih_credit_transactions.bind(cardholderColumnIndex, json_data.getString("cardholder"));
							ih_credit_transactions.bind(issuerColumnIndex, json_data.getString("issuer"));
							ih_credit_transactions.bind(approvedColumnIndex, json_data.getString("approved"));
							ih_credit_transactions.bind(error_textColumnIndex, json_data.getString("error_text"));
							ih_credit_transactions.bind(trans_idColumnIndex, json_data.getString("trans_id"));
							ih_credit_transactions.bind(auth_codeColumnIndex, json_data.getString("auth_code"));
							ih_credit_transactions.bind(tip_addedColumnIndex, json_data.getString("tip_added"));
							ih_credit_transactions.bind(user_idColumnIndex, json_data.getString("user_id"));
							ih_credit_transactions.bind(receipt1ColumnIndex, json_data.getString("receipt1"));
							ih_credit_transactions.bind(receipt2ColumnIndex, json_data.getString("receipt2"));
							ih_credit_transactions.bind(batchedColumnIndex, json_data.getString("batched"));
							ih_credit_transactions.bind(tipColumnIndex, json_data.getString("tip"));
							ih_credit_transactions.bind(appliedColumnIndex, json_data.getString("applied"));
							ih_credit_transactions.bind(fee_groupColumnIndex, json_data.getString("fee_group"));
							ih_credit_transactions.bind(giftcardColumnIndex, json_data.getString("giftcard"));
							ih_credit_transactions.bind(giftcard_numColumnIndex, json_data.getString("giftcard_num"));
							ih_credit_transactions.bind(offlineColumnIndex, json_data.getString("offline"));
							ih_credit_transactions.bind(offline_trans_idColumnIndex, json_data.getString("offline_trans_id"));
							ih_credit_transactions.bind(ocpp_termColumnIndex, json_data.getString("ocpp_term"));
							ih_credit_transactions.bind(proc_typeColumnIndex, json_data.getString("proc_type"));
							ih_credit_transactions.bind(transaction_tokenColumnIndex, json_data.getString("transaction_token"));
							ih_credit_transactions.bind(acq_ref_dataColumnIndex, json_data.getString("acq_ref_data"));

							// Insert the row into the database
							ih_credit_transactions.execute();
						}
					} finally {
						ih_credit_transactions.close();
					}
					OC_DB.setTransactionSuccessful();
				}finally {
					OC_DB.endTransaction();
				}
			} finally{
				OC_DB.setLockingEnabled(true);
			}
		} catch(JSONException e){
			Log.e("LPO ",	"Update orders coupons - Error parsing data "+e.toString());
		} catch (Throwable e) {
			Log.e("LPO",	"Update orders coupons - Error parsing data " + e.toString());
		}
		return true;
	}
	/**
	 * Deletes the stored options of each given pending item so the following setPending_options
	 * inserts a fresh set instead of duplicates; an empty list deletes nothing.
	 */
	public void removePending_options(ArrayList<Integer> id){
		for (int i = 0; i < id.size(); i++){
			// At the moment we are simply deleting the options and replacing them
			String options = "DELETE FROM pending_options WHERE unique_id=" + Integer.toString(id.get(i));
			nrq(options);
		}
	}

	/**
	 * Builds every local table this class reads or writes. With sync true most tables are dropped
	 * first and come back empty, while order_id, tablet_orders_invoice and orders_credit are only
	 * created when missing, so allocated order ids, local invoice numbers and card records survive
	 * a sync.
	 */
	private void createTables(boolean sync){
		// Pending Order
		String pending_order;
		if (sync){
			pending_order = "DROP table IF EXISTS orders_pending;";

			nrq(pending_order);
		}
		// UNIQUE(id) ON CONFLICT REPLACE lets updateOrders_pending overwrite an order by its
		// server id; paid and method are what getPendingOrders filters on.
		pending_order = "CREATE TABLE IF NOT EXISTS orders_pending(" +
				"_ID INTEGER PRIMARY KEY, " +
				"id int, " +
				"terminal varchar(255), " +
				"method char(1), " +
				"paid char(1), " +
				"status char(1), " +
				"online char(1), " +
				"ready_date varchar(14), " +
				"customer_id int, " +
				"address_id int, "+
				"picked_up char(1), " +
				"order_num varchar(255), " +
				"tax_exempt char(1), " +
				"sched_print char(1), " +
				"scheduled char(1)," +
				"UNIQUE(id) ON CONFLICT REPLACE);";
		nrq(pending_order);

		if (sync){
			pending_order = "DROP table IF EXISTS reasons;";

			nrq(pending_order);
		}
		// One text per reason_id; a reload replaces texts by id.
		pending_order = "CREATE TABLE IF NOT EXISTS reasons(" +
				"reason_id int, " +
				"reason_text varchar(255), " +
				"UNIQUE(reason_id) ON CONFLICT REPLACE);";
		nrq(pending_order);

		if (sync){
			pending_order = "DROP table IF EXISTS pending_order;";

			nrq(pending_order);
		}
		// Server items of synced orders: id is the order, ticket groups items for payment and
		// status is set to 'C' by closeOrder. UNIQUE(unique_id) ON CONFLICT REPLACE makes a resent
		// item replace its earlier copy.
		pending_order = "CREATE TABLE IF NOT EXISTS pending_order(" +
				"_ID INTEGER PRIMARY KEY, " +
				"unique_id int, " +
				"id int, " +
				"terminal varchar(255), " +
				"timestamp int, " +
				"itemID int, " +
				"price decimal(10,2), " +
				"quantity numeric(11,4), " +
				"item_name varchar(255), " +
				"status char(1), " +
				"ticket int, " +
				"printed char(1), " +
				"special_id int, " +
				"print_priority char(1), " +
				"seat int, " +
				"taxcode int, " +
				"printer1 int, " +
				"printer2 int, " +
				"scanned char(1), " +
				"comp char(1), " +
				"isApp char(1), " +
				"remove char(1), " +
				"expedited char(1), " +
				"isComped char(1), " +
				"count_sales char(1), " +
				"oriPrice decimal(10,2), " +
				"oriUniqueID int, " +
				"pending char(1), " +
				"user_id int, " +
				"giftcard_id int, " +
				"group_id int, " +
				"to_remove char(1), " +
				"giftcard_value decimal(10,2), " +
				"kitchen_id int, " +
				"coup_used char(1), " +
				"discounted char(1), " +
				"to_transfer char(1), " +
				"time_to_fire int, " +
				"fired char(1), " +
				"time_fired int, " +
				"time_printed int," +
				"UNIQUE(unique_id) ON CONFLICT REPLACE);";
		nrq(pending_order);

		if (sync){
			pending_order = "DROP table IF EXISTS pending_options;";
			nrq(pending_order);
		}
		// No unique constraint besides the local _ID, so duplicates are avoided only by deleting
		// by unique_id before re-inserting.
		pending_order = "CREATE TABLE IF NOT EXISTS pending_options(" +
				"_ID INTEGER PRIMARY KEY, " +
				"unique_id INTEGER, " +
				"id INTEGER, " +
				"terminal varchar(255), " +
				"timestamp INTEGER, " +
				"optionID INTEGER, " +
				"price decimal(10,2), " +
				"option_name varchar(255), " +
				"status char(1), " +
				"modifier varchar(5), " +
				"oriPrice decimal(10,2), " +
				"oriUniqueID INTEGER, " +
				"print_priority int, " +
				"qty_mod int);";
		nrq(pending_order);

		// A single AUTOINCREMENT column used as an id generator by getNextOrderId; AUTOINCREMENT
		// keeps SQLite from reusing ids after rows are removed. The string holds the table and its
		// index as two statements.
		pending_order = "CREATE TABLE IF NOT EXISTS order_id(_ID INTEGER PRIMARY KEY AUTOINCREMENT);; CREATE INDEX IF NOT EXISTS order_id_index ON order_id(_ID);";
		nrq(pending_order);

		if (sync){
			pending_order = "DROP table IF EXISTS current_order_items;";
			nrq(pending_order);
		}
		// Items of the order being entered. unique_id is the local order id, returned_id the
		// server order id once sent, pos_item_id the server item id (0 until updateCurrentItemId
		// sets it), sent holds 'N', 'Y' or 'E', edited holds 'N', 'Y' or 'D', and item_id -1 marks
		// a custom item whose name is stored in item_name.
		pending_order = "CREATE TABLE IF NOT EXISTS current_order_items(" +
				"_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"unique_id INTEGER, " +
				"returned_id INTEGER, " +
				"timestamp INTEGER, " +
				"item_id INTEGER, " +
				"item_name varchar(255), " +
				"printer1 int, " +
				"printer2 int, " +
				"taxcode int, " +
				"price decimal(10,2), " +
				"qty int, " +
				"seat int, " +
				"sent char(1), " +
				"pos_item_id INTEGER," +
				"edited char(1));" +
				"; CREATE INDEX IF NOT EXISTS current_item_index ON current_order_items(_ID,item_id,unique_id,sent,pos_item_id);";
		nrq(pending_order);

		if (sync){
			pending_order = "DROP table IF EXISTS current_order_options;";
			nrq(pending_order);
		}
		// Options of current items: unique_item_id is the _ID of the owning current_order_items
		// row, modifier is the number that picks a modN price column (0 keeps option_price) and
		// also joins menu_modifiers.modifier_id, and sao 'Y' marks rows managed by the SAO
		// methods.
		pending_order = "CREATE TABLE IF NOT EXISTS current_order_options(" +
				"_ID INTEGER PRIMARY KEY, " +
				"unique_item_id int, " +
				"timestamp int, " +
				"option_id int, " +
				"option_name varchar(255), " +
				"price decimal(10,2), " +
				"modifier varchar(5), " +
				"qty_mod int, " +
				"sao char(1));" +
				"; CREATE INDEX IF NOT EXISTS current_option_index ON current_order_options(unique_item_id,option_id,modifier);";
		nrq(pending_order);

		if (sync){
			pending_order = "DROP table IF EXISTS current_orders_queue;";
			nrq(pending_order);
		}
		// One row per local order thanks to UNIQUE(unique_id) with replace; returned_id -1 means
		// still queued, and updateCurrentOrderId replaces it with the server id.
		pending_order = "CREATE TABLE IF NOT EXISTS current_orders_queue(" +
				"_ID INTEGER PRIMARY KEY, " +
				"unique_id INTEGER, " +
				"returned_id INTEGER, " +
				"timestamp INTEGER, " +
				"headers varchar(255)," +
				"total varchar(50), " +
				"status char(1)," +
				"employee_id int," + 
				"UNIQUE(unique_id) ON CONFLICT REPLACE);" +
				"; CREATE INDEX IF NOT EXISTS current_queue_index ON current_orders_queue(unique_id,timestamp);";
		nrq(pending_order);
		
		if (sync){
			pending_order = "DROP table IF EXISTS orders_tickets;";
			nrq(pending_order);
		}
		// Per-ticket payment state of synced orders; closeOrder sets paid to 'Y' for a ticket.
		pending_order = "CREATE TABLE IF NOT EXISTS orders_tickets(" +
				"order_id INTEGER, " +
				"ticket int, " +
				"paid char(1), " +
				"picked_up char(1), " +
				"gratuity char(1), " +
				"tax_exempt char(1), " +
				"cash_paid double(10,2), " +
				"credit_paid double(10,2), " +
				"check_paid double(10,2), " +
				"giftcard_paid double(10,2), " +
				"giftcert_paid double(10,2));" +
				"; CREATE INDEX IF NOT EXISTS orders_tickets_index ON orders_tickets(order_id,ticket);";
		nrq(pending_order);
		
		// Maps an (order, ticket) pair to a local invoice number; getNextTabletInvoiceID creates
		// the row on first use and reuses it afterwards.
		pending_order = "CREATE TABLE IF NOT EXISTS tablet_orders_invoice(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"order_id INTEGER, " +
				"ticket int);";
		nrq(pending_order);
		
		if (sync){
			pending_order = "DROP table IF EXISTS tablet_orders;";
			nrq(pending_order);
		}
		// Local invoice rows written by createInvoice; setOrderPaid later fills invoice_id by
		// matching tablet_invoice_id.
		pending_order = "CREATE TABLE IF NOT EXISTS tablet_orders(" +
				"_ID INTEGER, " +
				"tablet_invoice_id INTEGER, " +
				"invoice_id INTEGER, " +
				"employee_id INTEGER, " +
				"order_id INTEGER, " +
				"terminal varchar(255), " +
				"billing_fname varchar(255), " +
				"billing_lname varchar(255), " +
				"order_address varchar(255), " +
				"order_city varchar(255), " +
				"order_state varchar(50), " +
				"order_zipcode varchar(5), " +
				"order_phone varchar(255), " +
				"order_date varchar(14), " +
				"ready_date varchar(14), " +
				"method char(1), " +
				"coupon_code varchar(40), " +
				"subtotal decimal(10,2), " +
				"discount decimal(10,2), " +
				"taxtotal decimal(10,2), " +
				"grand_total decimal(10,2), " +
				"customer_id INTEGER, " +
				"status char(1), " +
				"ticket int, " +
				"cash_paid decimal(10,2), " +
				"credit_paid decimal(10,2), " +
				"check_paid decimal(10,2), " +
				"giftcard_paid decimal(10,2), " +
				"giftcert_paid decimal(10,2), " +
				"giftcard_redeemed decimal(10,2), " +
				"deposit_redeemed decimal(10,2), " +
				"tips decimal(10,2), " +
				"trans_id INTEGER, " +
				"server_id INTEGER, " +
				"numGuests int, " +
				"eod_status char(1), " +
				"online_invoice varchar(255), " +
				"manager_id INTEGER, " +
				"table_id int, " +
				"address_id int, " +
				"notified char(1), " +
				"orderNum varchar(255), " +
				"order_lookup varchar(255), " +
				"vip_card_id INTEGER, " +
				"vip_points_used_o char(1), " +
				"vip_points_used_d char(1), " +
				"shipping_total decimal(10, 2), " +
				"shipped char(1), " +
				"notes text);" +
				"; CREATE INDEX IF NOT EXISTS tablet_orders_index ON tablet_orders(order_id,ticket);";
		nrq(pending_order);
		
		// Card records: local_credit_id is the key returned by createCreditTransaction, and
		// credit_id is filled later by setReturnedCreditId with the server's number.
		pending_order = "CREATE TABLE IF NOT EXISTS orders_credit(" +
				"local_credit_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"credit_id INTEGER," +
				"order_id int," +
				"invoice_id int," +
				"date varchar(14)," +
				"amount decimal(10, 2)," +
				"cardholder varchar(255)," +
				"issuer varchar(255)," +
				"approved varchar(255)," +
				"error_text varchar(255)," +
				"trans_id int," +
				"auth_code varchar(15)," +
				"tip_added char(1)," +
				"user_id int," +
				"receipt1 varchar(1)," +
				"receipt2 varchar(1)," +
				"batched char(1)," +
				"tip decimal(10, 2)," +
				"applied char(1)," +
				"fee_group int," +
				"giftcard char(1)," +
				"giftcard_num varchar(55)," +
				"offline char(1)," +
				"offline_trans_id int," +
				"ocpp_term varchar(50)," +
				"proc_type varchar(50)," +
				"transaction_token varchar(255)," +
				"acq_ref_data varchar(255));" +
				"; CREATE INDEX IF NOT EXISTS orders_credit_index ON orders_credit(order_id,invoice_id);";
		nrq(pending_order);
	}

	/**
	 * Returns one entry per menu_items row matching the raw selection s, as [text, background
	 * colour, text colour, id]. Columns are read by position from a SELECT *, so indexes 5, 3, 4
	 * and 1 depend on the column order of menu_items.
	 */
	@Override
	public String[][] getButton(int i, String s){
		Cursor TempCursor = OC_DB.query("menu_items", null, s, null, null, null, null);
		String[][] objectArray = new String[TempCursor.getCount()][4];
		int j = 0;
		TempCursor.moveToFirst();
		while(!TempCursor.isAfterLast()){
			String TempString = TempCursor.getString(5);
			String TempBGColor = TempCursor.getString(3);
			String TempFColor = TempCursor.getString(4);
			int TempID = TempCursor.getInt(1);
			// Fall back to default colours when none are set
			if (TempFColor == null || "".equals(TempFColor)){
				TempFColor = "-165414";
			}
			if (TempBGColor == null || "".equals(TempBGColor)){
				TempBGColor = "-1657414";
			}
			objectArray[j][0] = TempString;
			objectArray[j][1] = TempBGColor;
			objectArray[j][2] = TempFColor;
			// The id is turned into text so every slot of the result is a String.
			objectArray[j][3] = Integer.toString(TempID);
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}

	public void addItem2(int item, ArrayList<Integer[]> options, int seat){
		addItemThread(item,options,seat);
	}
	/**
	 * Adds one unit of a menu item and its options to local order order_id inside one transaction,
	 * returning true. It returns false, with nothing committed, when the item has no menu_items
	 * row at the chosen price level.
	 */
	public boolean addItem(int item, ArrayList<Integer[]> options, int seat, int order_id){
		try {
			  OC_DB.setLockingEnabled(false);
			  OC_DB.beginTransaction();
			  try {
				  String start_col = "";
				  String end_col = "";
				  Calendar calendar = Calendar.getInstance();
				  // The day of week picks which pair of coupon_hours columns bounds today's
				  // window, e.g. on a Tuesday tues_start and tues_end.
				  int dow = calendar.get(Calendar.DAY_OF_WEEK);
				  switch (dow){
				  case Calendar.SUNDAY:
					  start_col = "sun_start";
					  end_col = "sun_end";
					  break;
				  case Calendar.MONDAY:
					  start_col = "mon_start";
					  end_col = "mon_end";
					  break;
				  case Calendar.TUESDAY:
					  start_col = "tues_start";
					  end_col = "tues_end";
					  break;
				  case Calendar.WEDNESDAY:
					  start_col = "wed_start";
					  end_col = "wed_end";
					  break;
				  case Calendar.THURSDAY:
					  start_col = "thur_start";
					  end_col = "thur_end";
					  break;
				  case Calendar.FRIDAY:
					  start_col = "fri_start";
					  end_col = "fri_end";
					  break;
				  case Calendar.SATURDAY:
					  start_col = "sat_start";
					  end_col = "sat_end";
					  break;
				  }
				  
				  // time_now is 24-hour HHmm text, e.g. 14:05 gives "1405", and is compared with
				  // BETWEEN against the day's start and end columns.
				  SimpleDateFormat f = new SimpleDateFormat("HHmm");
				  String time_now = f.format(new Date());
				  
				  String[] coup_columns = {"type_variable"};
				  // Finds a coupon that lists this item in coupons_receive_items, has vip 'P' and
				  // whose hours cover the current time; its type_variable picks the price level.
				  // When several coupons match, only the first row is read.
				  String coup_where = "coupon_id IN (SELECT coupon_id FROM coupons_receive_items WHERE item_id = '" + Integer.toString(item) + "') AND coupon_id IN (SELECT coupon_id FROM coupons_advanced WHERE vip = 'P') AND coupon_id IN (SELECT coupon_id FROM coupon_hours WHERE '" + time_now + "' BETWEEN " + start_col + " AND " + end_col + ")";
				  Cursor CoupCursor = OC_DB.query("coupons_advanced", coup_columns, coup_where, null, null, null, null);
				  CoupCursor.moveToFirst();
				  String type_variable = "0";
				  try{
					  // With no matching coupon the cursor is empty and getString throws; the
					  // exception is swallowed, leaving "0" and therefore the default item_price.
					  type_variable = CoupCursor.getString(0);
				  }catch(Throwable t){
				  }
				  CoupCursor.close();
				  
				  // A null or non-numeric type_variable makes parseInt throw; that exception
				  // leaves through the finally blocks, which end the transaction without
				  // committing.
				  int switch_type = Integer.parseInt(type_variable);

				  String[] columns = {"item_price"};
				  // Determine Price Level
				  switch (switch_type){
				  case 1: columns[0]="price1";
				  break;
				  case 2: columns[0]="price2";
				  break;
				  case 3: columns[0]="price3";
				  break;
				  case 4: columns[0]="price4";
				  break;
				  case 5: columns[0]="price5";
				  break;
				  case 6: columns[0]="price6";
				  break;
				  case 7: columns[0]="price7";
				  break;
				  case 8: columns[0]="price8";
				  break;
				  case 9: columns[0]="price9";
				  break;
				  case 10: columns[0]="price10";
				  break;
				  }
				  // Get the price for the Item Selected
				  String where = "item_id = '" + Integer.toString(item) + "'";
				  Cursor TempCursor = OC_DB.query("menu_items", columns, where, null, null, null, null);
				  TempCursor.moveToFirst();
				  String TempPrice = "";
				  try {
					  TempPrice = TempCursor.getString(0);
				  } catch (Throwable t){
					  // Returning here skips setTransactionSuccessful, so the finally blocks end
					  // the transaction with nothing written.
					  return false;
				  }

				  TempCursor.close();

				  ContentValues values = new ContentValues();
				  values.put("unique_id", order_id);
				  values.put("returned_id", 0);
				  // Whole seconds since the epoch; the long division already drops the
				  // milliseconds.
				  values.put("timestamp", (int) Math.ceil(System.currentTimeMillis()/1000));
				  values.put("item_id", item);
				  values.put("item_name", "");
				  values.put("printer1", -1);
				  values.put("printer2", -1);
				  values.put("taxcode", -1);
				  values.put("price", TempPrice);
				  values.put("qty", 1);
				  values.put("seat", seat);
				  values.put("sent","N");
				  values.put("pos_item_id","0");
				  values.put("edited","N");

				  // The new row id becomes unique_item_id for every option below, which is how the
				  // options are tied to this item.
				  int i = (int) OC_DB.insert("current_order_items",null,values);
				 
				  // Each option entry is {coded option id, quantity, modifier number}; the
				  // quantity goes to qty_mod and the modifier number to modifier.
				  for (int j = 0; j < options.size(); j++){
					  Integer[] temp = options.get(j);
					  // getId strips the millions marker from the coded id, e.g. 2000015 becomes
					  // option 15.
					  int option = getId(temp[0]);
					  // Get Options
					  String[] columns1 = {"option_price", "mod1", "mod2", "mod3", "mod4", "mod5", "mod6", "mod7", "mod8", "mod9", "mod10", "mod11", "mod12"};
					  String where1 = "option_id = '" + Integer.toString(option) + "'";
					  Cursor TempCursor1 = OC_DB.query("menu_options", columns1, where1, null, null, null, null);
					  TempCursor1.moveToFirst();
					  try{
						  String TempOptionPrice = TempCursor1.getString(0);
						  
						  // A nonzero modifier number n reads column n of columns1, which is modn,
						  // in place of option_price; e.g. 2 prices the option from mod2.
						  if (temp[2] != 0){
							  TempOptionPrice = TempCursor1.getString(temp[2]);
						  }

						  TempCursor1.close();

						  // Enter Option into the DB
						  String str = "INSERT INTO " + "current_order_options(" + 
								  "unique_item_id, " +
								  "timestamp, " + 
								  "option_id, " +
								  "option_name, " +
								  "price, " +
								  "modifier, " +
								  "qty_mod, " +
								  "sao" +
								  ") VALUES (" + "'" + Integer.toString(i) + "'" +
								  ",'" + Integer.toString((int) Math.ceil(System.currentTimeMillis()/1000)) + "'" + 
								  ",'" + Integer.toString(option) + "'" + 
								  ",'" + "" + "'" +
								  ",'" + TempOptionPrice + "'" +
								  ",'" + Integer.toString(temp[2]) + "'" + 
								  ",'" + Integer.toString(temp[1]) + "'" + 
								  ",'" + "N" + 
								  "');";
						  nrq(str);
					  }catch (CursorIndexOutOfBoundsException e){
						  // An option with no menu_options row is logged and skipped; the item and
						  // the remaining options are still saved and committed.
						  Log.e("LPO Add Item","Invalid Option: " + Integer.toString(option) + " - " + e);
					  }
				  }
				  OC_DB.setTransactionSuccessful();
			  }finally{
				  OC_DB.endTransaction();
			  }
		}finally{
			OC_DB.setLockingEnabled(true);
		}
		return true;
	}
	// Add Custom Item
	public void addCustomItem(String name, double price, int printer1, int printer2, int taxcode, int seat, int order_id){
		// Stores a free-text item with item_id -1, so the list readers take its name from
		// current_order_items.item_name rather than the menu_items join; printers and tax code
		// come from the caller instead of the -1 placeholders that addItem writes.
		try {
			OC_DB.setLockingEnabled(false);
			  OC_DB.beginTransaction();
			  try {
				  // Prepare Insert Values
				  ContentValues values = new ContentValues();
				  values.put("unique_id", order_id);
				  values.put("returned_id", 0);
				  values.put("timestamp", (int) Math.ceil(System.currentTimeMillis()/1000));
				  values.put("item_id", -1);
				  values.put("item_name", name);
				  values.put("printer1", printer1);
				  values.put("printer2", printer2);
				  values.put("taxcode", taxcode);
				  values.put("price", price);
				  values.put("qty", 1);
				  values.put("seat", seat);
				  values.put("sent","N");
				  values.put("pos_item_id","0");
				  values.put("edited", "N");
				  OC_DB.insert("current_order_items",null,values);
				  OC_DB.setTransactionSuccessful();
			  }finally{
				  OC_DB.endTransaction();
			  }
		}finally{
			OC_DB.setLockingEnabled(true);
		}
	}
	/**
	 * Returns the highest id in order_id without allocating a new one, or 0 when the table is
	 * empty.
	 */
	public int getLastQueueId(){
		String[] columns = {"_ID"};
		Cursor TempCursor = OC_DB.query("order_id", columns, null, null, null, null, "_ID DESC", "1");
		int id=0;
		try{
			TempCursor.moveToFirst();
			id = TempCursor.getInt(0);
			TempCursor.close();
		}catch (Throwable t){
			Log.d("Last Queue Id","Table is Empty: " + t);
		}
		return id;
	}
	/**
	 * Lists current items of every local order except those marked deleted (edited 'D'). Each
	 * entry is [_ID, timestamp, item_id, qty, price, name, seat]; qty comes before price even
	 * though the query selects price first.
	 */
	public String[][] getCurrentItems(){
		// Get Item Information
		String[] columns = {"current_order_items._ID", "current_order_items.timestamp", "current_order_items.item_id", "current_order_items.price", "current_order_items.qty", "menu_items.item_name", "current_order_items.seat", "current_order_items.item_name"};
		String where = "edited != 'D'";
		Cursor TempCursor = OC_DB.query("current_order_items LEFT JOIN menu_items ON (current_order_items.item_id = menu_items.item_id)", columns, where, null, null, null, null);
		String[][] objectArray = new String[TempCursor.getCount()][7];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
			String TempID = TempCursor.getString(0);
			String TempTime = TempCursor.getString(1);
			String TempItemId = TempCursor.getString(2);
			String TempQty = TempCursor.getString(4);
			String TempPrice = TempCursor.getString(3);
			String TempName = TempCursor.getString(5);
			// Custom items (item_id -1) have no menu_items match, so their stored name is used
			// instead.
			if (Integer.parseInt(TempItemId) != -1){
				TempName = TempCursor.getString(5);
			}else{
				TempName = TempCursor.getString(7);
			}
			String TempSeat = TempCursor.getString(6);
			objectArray[j][0] = TempID;
			objectArray[j][1] = TempTime;
			objectArray[j][2] = TempItemId;
			objectArray[j][3] = TempQty;
			objectArray[j][4] = TempPrice;
			objectArray[j][5] = TempName;
			objectArray[j][6] = TempSeat;
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	/**
	 * Returns [name, printer1, printer2, taxcode] of one current item, or ["", "0", "0", "0"] when
	 * no row has that _ID; id goes into the selection text as given.
	 */
	public String[] getCustomItem(String id){
		// If there are no item information
		String[] columns = {"current_order_items.item_name", "current_order_items.printer1", "current_order_items.printer2", "current_order_items.taxcode"};
		Cursor TempCursor = OC_DB.query("current_order_items", columns, "_ID = " + id, null, null, null, null);
		String TempName = "";
		String Tempprinter1 = "0";
		String TempPrinter2 = "0";
		String TempTax = "0";
		TempCursor.moveToFirst();
		if (!TempCursor.isAfterLast()){
			TempTax = TempCursor.getString(3) ;
			TempName = TempCursor.getString(0);
			Tempprinter1 = TempCursor.getString(1);
			TempPrinter2 = TempCursor.getString(2);
		}
		String[] objectArray = new String[4];
		objectArray[3] = TempTax;
		objectArray[0] = TempName;
		objectArray[1] = Tempprinter1;
		objectArray[2] = TempPrinter2;
		TempCursor.close();
		return objectArray;
	}
	// Get Newest Item
	public String[] getNewestItem(){


		// Get Item Information
		String[] columns = {"current_order_items._ID", "current_order_items.price", "current_order_items.qty", "menu_items.item_name", "current_order_items.item_id", "current_order_items.item_name"};
		// The row with the highest _ID is the item added last. Returns [_ID, price, qty, name];
		// all four slots stay null when the table is empty.
		Cursor TempCursor = OC_DB.query("current_order_items LEFT JOIN menu_items ON (current_order_items.item_id = menu_items.item_id)", columns, null, null, null, null, "current_order_items._ID DESC", "1");
		String[] objectArray = new String[4];
		TempCursor.moveToFirst();
		if (!TempCursor.isAfterLast()){
			objectArray[0] = TempCursor.getString(0);
			objectArray[1] = TempCursor.getString(1);
			objectArray[2] = TempCursor.getString(2);
			if (TempCursor.getInt(4) != -1){
				objectArray[3] = TempCursor.getString(3);
			}else{
				objectArray[3] = TempCursor.getString(5);
			}
		}
		TempCursor.close();
		return objectArray;
	}
	// Get Options for Current Item in Order
	public String[][] getCurrentOptions(String unique_item_id){
		// Lists the options of one current item as [option_id, timestamp, unique_item_id, modifier
		// abbreviation, qty, price, name, modifier_id], replacing nulls from the LEFT JOINs with
		// defaults. The column list is read by position, so its order must match the indexes
		// below: 9 is the modifier, 10 to 21 are mod1 to mod12, 22 the modifier id, 23 the stored
		// name and 24 the option type.
		String ss = "current_order_options.unique_item_id='" + unique_item_id + "'";
		String[] columns = {"current_order_options._ID", "current_order_options.unique_item_id", "current_order_options.timestamp", "current_order_options.option_id", "current_order_options.price", "current_order_options.modifier", "current_order_options.qty_mod", "menu_options.option_name", "menu_modifiers.modifier_abb", "current_order_options.modifier", "menu_options.mod1", "menu_options.mod2", "menu_options.mod3", "menu_options.mod4", "menu_options.mod5", "menu_options.mod6", "menu_options.mod7", "menu_options.mod8", "menu_options.mod9", "menu_options.mod10", "menu_options.mod11", "menu_options.mod12", "menu_modifiers.modifier_id", "current_order_options.option_name", "menu_options.option_type"};
		Cursor TempCursor = OC_DB.query("current_order_options LEFT JOIN menu_options ON (current_order_options.option_id = menu_options.option_id) LEFT JOIN menu_modifiers ON (current_order_options.modifier = menu_modifiers.modifier_id)", columns, ss, null, null, null, null);
		String[][] objectArray = new String[TempCursor.getCount()][8];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
		String TempID = TempCursor.getString(3);
		String TempTime = TempCursor.getString(2);
		String TempItemId = TempCursor.getString(1);
		String TempMod = TempCursor.getString(8);
		String TempQty = TempCursor.getString(6);
		String TempPrice = TempCursor.getString(4);
		String TempName = TempCursor.getString(7);
		String TempModId = TempCursor.getString(22);
		String TempType = TempCursor.getString(24);
		if (TempID == null){
			TempID = "-1";
		}
		if (TempTime == null){
			TempTime = "-1";
		}
		if (TempItemId == null){
			TempItemId = "0";
		}
		if (TempMod == null){
			TempMod ="";
		}
		if (TempQty == null){
			TempQty = "0";
		}
		if (TempPrice == null){
			TempPrice ="0";
		}
		if (TempName == null){
			TempName ="No Name Found";
		}
		if (TempModId == null){
			TempModId = "-1";
		}
		// Options of type "I" with no modifier row (modifier id below 1, including the -1 default)
		// are shown with the abbreviation "NO".
		if ("I".equals(TempType) && Integer.parseInt(TempModId) < 1){
			TempMod = "NO";
		}
		int modCheck = TempCursor.getInt(9);
		// Custom options carry option_id -1, and a null option_id was defaulted to "-1" above, so
		// both take the name stored on the option row.
		if ("-1".equals(TempID)){
			TempName = TempCursor.getString(23);
		}
		if (modCheck != 0){
			// Modifier n maps to cursor column n + 9: modifier 1 reads index 10 (mod1) and
			// modifier 12 reads index 21 (mod12).
			TempPrice = TempCursor.getString(modCheck + 9);
		}
		objectArray[j][0] = TempID;
		objectArray[j][1] = TempTime;
		objectArray[j][2] = TempItemId;
		objectArray[j][3] = TempMod;
		objectArray[j][4] = TempQty;
		objectArray[j][5] = TempPrice;
		objectArray[j][6] = TempName;
		objectArray[j][7] = TempModId;
		j++;
		TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	/**
	 * Returns the unsent rows (sent 'N') of one local order as [_ID, timestamp, item_id, qty,
	 * price, name, seat, returned_id, edited]; restartCurrentOrderById and deleteCurrentItem set
	 * sent back to 'N' so their rows show up here again.
	 */
	public String[][] getCurrentItemsByOrder(int id){
		// Get Item Information	
		String[] columns = {"current_order_items._ID", "current_order_items.timestamp", "current_order_items.item_id", "current_order_items.price", "current_order_items.qty", "menu_items.item_name", "current_order_items.seat", "current_order_items.returned_id", "current_order_items.item_name", "current_order_items.edited", "current_order_items.pos_item_id"};
		String where = "current_order_items.unique_id = '" + Integer.toString(id) + "' AND sent='N'";
		Cursor TempCursor = OC_DB.query("current_order_items LEFT JOIN menu_items ON (current_order_items.item_id = menu_items.item_id)", columns, where, null, null, null, null);
		String[][] objectArray = new String[TempCursor.getCount()][9];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
			String TempID = TempCursor.getString(0);
			String TempTime = TempCursor.getString(1);
			String TempItemId = TempCursor.getString(2);
			String TempQty = TempCursor.getString(4);
			String TempPrice = TempCursor.getString(3);
			String TempName = TempCursor.getString(5);
			String TempSeat = TempCursor.getString(6);
			String TempReturn = TempCursor.getString(7);
			String TempEdited = TempCursor.getString(9);
			objectArray[j][0] = TempID;
			objectArray[j][1] = TempTime;
			objectArray[j][2] = TempItemId;
			objectArray[j][3] = TempQty;
			objectArray[j][4] = TempPrice;
			objectArray[j][6] = TempSeat;
			objectArray[j][7] = TempReturn;
			objectArray[j][8] = TempEdited;
			if (TempCursor.getInt(2) != -1){
				objectArray[j][5] = TempName;
			}else{
				objectArray[j][5] = TempCursor.getString(8);
			}
			// For an item marked deleted, slot 0 carries its server item id (pos_item_id) instead
			// of the local _ID.
			if ("D".equals(TempEdited)){
				objectArray[j][0] = TempCursor.getString(10);
			}

			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	/**
	 * Seat 0 means every seat; any other value keeps only that seat. Rows marked deleted are left
	 * out, and the layout matches getCurrentItems.
	 */
	public String[][] getCurrentItemsByOrderAndSeat(int id, int seat){
		// Get Item Information	
		String[] columns = {"current_order_items._ID", "current_order_items.timestamp", "current_order_items.item_id", "current_order_items.price", "current_order_items.qty", "menu_items.item_name", "current_order_items.seat", "current_order_items.item_name"};
		String where = "current_order_items.unique_id = " + Integer.toString(id) + " AND current_order_items.edited != 'D'";
		if (seat != 0){
			where = where + " AND current_order_items.seat = " + Integer.toString(seat);
		}
		Cursor TempCursor = OC_DB.query("current_order_items LEFT JOIN menu_items ON (current_order_items.item_id = menu_items.item_id)", columns, where, null, null, null, null);
		
		String[][] objectArray = new String[TempCursor.getCount()][7];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
			String TempID = TempCursor.getString(0);
			String TempTime = TempCursor.getString(1);
			String TempItemId = TempCursor.getString(2);
			String TempQty = TempCursor.getString(4);
			String TempPrice = TempCursor.getString(3);
			String TempName = TempCursor.getString(5);
			String TempSeat = TempCursor.getString(6);
			objectArray[j][0] = TempID;
			objectArray[j][1] = TempTime;
			objectArray[j][2] = TempItemId;
			objectArray[j][3] = TempQty;
			objectArray[j][4] = TempPrice;
			objectArray[j][6] = TempSeat;
			if (TempCursor.getInt(2) != -1){
				objectArray[j][5] = TempName;
			}else{
				objectArray[j][5] = TempCursor.getString(7);
			}

			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}


	/**
	 * Reads the synced pending_order items of order id, every seat when seat is 0. Nulls are
	 * replaced with defaults, quantity and seat "1", name "" and the rest "0", and each entry is
	 * [unique_id, timestamp, itemID, quantity, price, name, seat].
	 */
	public String[][] getItemsPending(int id, int seat){
		// Get Item Information	      
		String[] columns = {"unique_id", "timestamp", "itemID", "price", "quantity", "item_name", "seat"};
		String where = "id = " + Integer.toString(id);
		if (seat != 0){where = where + " AND seat = " + Integer.toString(seat);}
		Cursor TempCursor = OC_DB.query("pending_order", columns, where, null, null, null, null);
		String[][] objectArray = new String[TempCursor.getCount()][7];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
			String TempID = TempCursor.getString(0);
			String TempTime = TempCursor.getString(1);
			String TempItemId = TempCursor.getString(2);
			String TempQty = TempCursor.getString(4);
			String TempPrice = TempCursor.getString(3);
			String TempName = TempCursor.getString(5);
			String TempSeat = TempCursor.getString(6);

			if (TempTime == null){TempTime = "0";}
			if (TempItemId == null){TempItemId = "0";}
			if (TempQty == null){TempQty = "1";}
			if (TempID == null){TempID = "0";}
			if (TempPrice == null){TempPrice = "0";}
			if (TempName == null){TempName = "";}
			if (TempSeat == null){TempSeat = "1";}
			objectArray[j][0] = TempID;
			objectArray[j][1] = TempTime;
			objectArray[j][2] = TempItemId;
			objectArray[j][3] = TempQty;
			objectArray[j][4] = TempPrice;
			objectArray[j][5] = TempName;
			objectArray[j][6] = TempSeat;
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	/**
	 * Same as getItemsPending but filtered by ticket (0 for every ticket), with status as an
	 * eighth entry that defaults to "O".
	 */
	public String[][] getItemsPendingByTicket(int id, int ticket){
		// Get Item Information	      
		String[] columns = {"unique_id", "timestamp", "itemID", "price", "quantity", "item_name", "seat", "status"};
		String where = "id = " + Integer.toString(id);
		if (ticket != 0){where = where + " AND ticket = " + Integer.toString(ticket);}
		Cursor TempCursor = OC_DB.query("pending_order", columns, where, null, null, null, null);
		String[][] objectArray = new String[TempCursor.getCount()][8];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
			String TempID = TempCursor.getString(0);
			String TempTime = TempCursor.getString(1);
			String TempItemId = TempCursor.getString(2);
			String TempQty = TempCursor.getString(4);
			String TempPrice = TempCursor.getString(3);
			String TempName = TempCursor.getString(5);
			String TempSeat = TempCursor.getString(6);
			String TempStatus = TempCursor.getString(7);

			if (TempTime == null){TempTime = "0";}
			if (TempItemId == null){TempItemId = "0";}
			if (TempQty == null){TempQty = "1";}
			if (TempID == null){TempID = "0";}
			if (TempPrice == null){TempPrice = "0";}
			if (TempName == null){TempName = "";}
			if (TempSeat == null){TempSeat = "1";}
			if (TempStatus == null){TempStatus = "O";}
			objectArray[j][0] = TempID;
			objectArray[j][1] = TempTime;
			objectArray[j][2] = TempItemId;
			objectArray[j][3] = TempQty;
			objectArray[j][4] = TempPrice;
			objectArray[j][5] = TempName;
			objectArray[j][6] = TempSeat;
			objectArray[j][7] = TempStatus;
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	/**
	 * True when the order has at least one pending item on that ticket.
	 */
	public boolean ticketHasItems(int id, int ticket){
		boolean temp = false;
		String[] columns = {"unique_id"};
		Cursor TempCursor = OC_DB.query("pending_order", columns, "id = " + Integer.toString(id) + " AND ticket = " + Integer.toString(ticket), null, null, null, null);
		if (TempCursor.getCount()>0){temp = true;}
		TempCursor.close();
		return temp;
	}
	/**
	 * Moves each listed pending item to the given ticket: the update runs on the local table at
	 * once, and a quoted copy of the same update is passed to addQuery.
	 */
	public void updateTickets(ArrayList<Integer> ids, int order, int ticket){
		for (int i = 0; i < ids.size(); i++){
			String pending = "UPDATE pending_order SET ticket=" + Integer.toString(ticket) + " WHERE unique_id=" + Integer.toString(ids.get(i));
			nrq(pending);
			String in = "UPDATE pending_order SET ticket='" + Integer.toString(ticket) + "' WHERE unique_id='" + Integer.toString(ids.get(i)) + "'";
			addQuery(in);
		}
	}
	// Table Function
	public void movePendingToCurrent(int id, int order, int table){
		// Loads synced order id, every seat, into the current order under local order id order,
		// copying its options from pending_options, and then, if table is above 0, records the
		// order on that table.
		String[][] items = getItemsPending(id,0);
		// The whole current_order_items table is cleared, for every local order, but only when
		// there is something to load; current_order_options is not cleared here.
		if (items.length > 0){
			String where = "DELETE FROM current_order_items";
			nrq(where);
		}
		int unique_id = order;
		int i;
		for (i = 0; i < items.length; i++){
			ContentValues values = new ContentValues();
			values.put("unique_id", unique_id);
			// returned_id holds the synced order id and pos_item_id the pending item's unique_id,
			// while sent and edited are 'Y', so getCurrentItemsByOrder skips these rows and
			// deleteCurrentItem treats them as already known to the server.
			values.put("returned_id", id);
			values.put("timestamp", (int) Math.ceil(System.currentTimeMillis()/1000));
			values.put("item_id", items[i][2]);
			values.put("item_name", "");
			values.put("printer1", -1);
			values.put("printer2", -1);
			values.put("taxcode", -1);
			values.put("price", items[i][4]);
			values.put("qty", 1);
			values.put("seat", items[i][6]);
			values.put("sent","Y");
			values.put("pos_item_id",items[i][0]);
			values.put("edited","Y");

			int ui = (int) OC_DB.insert("current_order_items",null,values);
			// Any option rows already keyed by the new row id are removed before the copies are
			// inserted.
			String where = "DELETE FROM current_order_options WHERE unique_item_id='" + Integer.toString(ui) + "'";
			nrq(where);
			// Run Temp Query for the Options from the Pending Order
			if (itemHasOptionsPending(items[i][0])){
				String[][] options = getOptionsPending(items[i][0]);
				
				for (int j = 0; j < options.length; j++){
					String[] temp = options[j];
					int option = Integer.parseInt(temp[0]);
					
					// Enter Option into the DB
					ContentValues optionValues = new ContentValues();
					optionValues.put("unique_item_id", Integer.toString(ui));
					optionValues.put("timestamp", Integer.toString((int) Math.ceil(System.currentTimeMillis()/1000)));
					optionValues.put("option_id", Integer.toString(option));
					// getOptionsPending entries are [option id, timestamp, unique_id, modifier,
					// qty with 0 shown as 1, price, name]; indexes 6, 5, 3 and 4 are used here.
					optionValues.put("option_name", temp[6]);
					optionValues.put("price", temp[5]);
					optionValues.put("modifier", temp[3]);
					optionValues.put("qty_mod", temp[4]);
					optionValues.put("sao", "N");
					OC_DB.insert("current_order_options", null, optionValues);
				}
			}
		}
		// CONTEXT must be an OrderActivity here; new_order(false) runs only when at least one item
		// was copied.
		if (i > 0){((OrderActivity) CONTEXT).new_order(false);}
		if (table > 0){
			// The table row points to the local order id just loaded.
			String temp = "UPDATE tables_info SET current_order='" + String.valueOf(order) + "' WHERE table_id='" + String.valueOf(table) + "'";
			nrq(temp);
		}
	}
	// Table Function
	// Check if current order is blank is so return true
	public boolean isOrderBlank(int id){
		// True when the local order has no current items.
		String ss = "unique_id='" + id + "'";
		Cursor TempCursor = OC_DB.query("current_order_items", null, ss, null, null, null, null);
		boolean temp = false;
		if (TempCursor.getCount() == 0){temp = true; TempCursor.close();}else{TempCursor.close();}
		return temp;
	}
	public boolean isTicketBlank(int order_id, int ticket_id){
		// True when the synced order has no pending items on that ticket.
		String ss = "id='" + Integer.toString(order_id) + "' AND ticket ='" + Integer.toString(ticket_id) + "'";
		Cursor TempCursor = OC_DB.query("pending_order", null, ss, null, null, null, null);
		boolean temp = false;
		if (TempCursor.getCount() == 0){temp = true; TempCursor.close();}else{TempCursor.close();}
		return temp;
	}
	// Check if item has options, is so return true
	public boolean itemHasOptionsPending(String id){
		// True when the pending item has at least one stored option.
		String ss = "unique_id='" +  id + "'";
		Cursor TempCursor = OC_DB.query("pending_options", null, ss, null, null, null, null);
		boolean temp = true;
		if (TempCursor.getCount() == 0){temp = false; TempCursor.close();}else{TempCursor.close();}
		return temp;
	}

	/**
	 * Sorting status descending puts "O" ahead of "C", so with only those two values the first row
	 * is "C" just when every item of the ticket is closed. Example: rows C, O, C put O first and
	 * give false; a ticket with no rows also gives false.
	 */
	public boolean paidTicket(int order, int ticket){
		String ss = "id=" + Integer.toString(order) + " AND ticket=" + Integer.toString(ticket);
		String[] columns = {"status"};
		Cursor TempCursor = OC_DB.query("pending_order", columns, ss, null, null, null, "status DESC");
		Boolean temp = false;
		TempCursor.moveToFirst();
		if (!TempCursor.isAfterLast()){
			if ("C".equals(TempCursor.getString(0))){
				temp = true;
			}
		}
		TempCursor.close();
		return temp;
	}
	// Run Temp Query for the Options from the Pending Order	
	public String[][] getOptionsPending(String id){
		// Lists the stored options of one pending item as [optionID, timestamp, unique_id,
		// modifier, qty, price, name]; movePendingToCurrent copies them in this layout.
		String ss = "unique_id='" + id + "'";
		String[] columns = {"_ID", "unique_id", "timestamp", "optionID", "price", "modifier", "qty_mod", "option_name"};
		Cursor TempCursor = OC_DB.query("pending_options", columns, ss, null, null, null, null);			
		String[][] objectArray = new String[TempCursor.getCount()][7];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
			String TempID = TempCursor.getString(3);
			String TempTime = TempCursor.getString(2);
			String TempItemId = TempCursor.getString(1);
			String TempMod = TempCursor.getString(5);
			String TempQty = TempCursor.getString(6);
			String TempPrice = TempCursor.getString(4);
			String TempName = TempCursor.getString(7);
			// A stored qty_mod of 0 is reported as 1, the same way the pending total methods count
			// it.
			if ("0".equals(TempQty)){TempQty = "1";}
			objectArray[j][0] = TempID;
			objectArray[j][1] = TempTime;
			objectArray[j][2] = TempItemId;
			objectArray[j][3] = TempMod;
			objectArray[j][4] = TempQty;
			objectArray[j][5] = TempPrice;
			objectArray[j][6] = TempName;
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}	
	// Table Function
	public int getPendingTickets(int order_id){

		// Returns the highest ticket number in the order, or 0 when it has no pending items.
		int n = 0;
		String where = "id='" + String.valueOf(order_id) + "'";
		String[] columns = {"ticket"};
		Cursor TempCursor = OC_DB.query("pending_order", columns, where, null, null, null, "ticket DESC", "1");
		TempCursor.moveToFirst();
		if (!TempCursor.isAfterLast()){
			n = TempCursor.getInt(0);
		}
		TempCursor.close();
		return n;
	}
	public ArrayList<String[]> getPendingOrders(String type){
		// Lists unpaid orders (paid 'N') newest id first as [id, terminal, total]. type is placed
		// raw inside an IN list, e.g. "'T','G'", and the literal text "null" turns the method
		// filter off.
		String where = "paid='N'";
		if (!"null".equals(type)) {where += " AND method IN (" + type + ")";}
		String[] columns = {"id", "terminal"};
		Cursor TempCursor = OC_DB.query("orders_pending", columns, where, null, null, null, "id DESC", null);
		TempCursor.moveToFirst();
		int i = 0;
		ArrayList<String[]> tempHolder = new ArrayList<String[]>();
		while(!TempCursor.isAfterLast()){
			String[] temp = new String[3];
			temp[0] = TempCursor.getString(0);
			temp[1] = TempCursor.getString(1);
			tempHolder.add(temp);
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		// Totals are filled in after the cursor is closed, with one getTotalByPendingOrder query
		// per order.
		for (i = 0; i < tempHolder.size(); i++){
			String[] temp = tempHolder.get(i);
			temp[2] = String.valueOf(getTotalByPendingOrder(temp[0]));
			tempHolder.set(i, temp);
		}
		return tempHolder;
	}
	public String getOrderType(int order_id){
		// Maps the stored method letter to a localized label: L table, T takeout, F for here, G to
		// go, U drive thru; any other value is returned unchanged. The order must exist, because
		// getString on an empty cursor throws.
		String where = "id = '" + Integer.toString(order_id) + "'";
		String[] columns = {"method"};
		Cursor TempCursor = OC_DB.query("orders_pending", columns, where, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = TempCursor.getString(0);
		TempCursor.close();
		if ("L".equals(temp)){
			temp = CONTEXT.getString(R.string.table);
		}else if ("T".equals(temp)){
			temp = CONTEXT.getString(R.string.takeout);
		}else if ("F".equals(temp)){
			temp =CONTEXT.getString(R.string.for_here);
		}else if ("G".equals(temp)){
			temp = CONTEXT.getString(R.string.to_go);
		}else if ("U".equals(temp)){
			temp = CONTEXT.getString(R.string.drive_thru);
		}
		return temp;
	}
	/**
	 * Returns the _ID of each current item of the local order, used by clearCurrentOrderById to
	 * find their options.
	 */
	public String[] getCurrentItemIdsByOrder(int id){
		// Get Item Information	
		String[] columns = {"_ID"};
		String where = "current_order_items.unique_id = '" + Integer.toString(id) + "'";
		Cursor TempCursor = OC_DB.query("current_order_items", columns, where, null, null, null, null);
		String[] objectArray = new String[TempCursor.getCount()];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
			objectArray[j] = TempCursor.getString(0);
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	/**
	 * Reads every current_order_items row with its display name as [_ID, timestamp, item_id, qty,
	 * price, name]; the selection is null, so rows of every local order are returned.
	 */
	public String[][] getPendingItems(int unique_id){
		// Get Item Information	
		String[] columns = {"current_order_items._ID", "current_order_items.timestamp", "current_order_items.item_id", "current_order_items.price", "current_order_items.qty", "menu_items.item_name", "current_order_items.item_name"};
		Cursor TempCursor = OC_DB.query("current_order_items LEFT JOIN menu_items ON (current_order_items.item_id = menu_items.item_id)", columns, null, null, null, null, null);
		String[][] objectArray = new String[TempCursor.getCount()][6];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
			String TempID = TempCursor.getString(0);
			String TempTime = TempCursor.getString(1);
			String TempItemId = TempCursor.getString(2);
			String TempQty = TempCursor.getString(4);
			String TempPrice = TempCursor.getString(3);
			String TempName = TempCursor.getString(5);
			objectArray[j][0] = TempID;
			objectArray[j][1] = TempTime;
			objectArray[j][2] = TempItemId;
			objectArray[j][3] = TempQty;
			objectArray[j][4] = TempPrice;
			// Custom items (item_id -1) use their stored name.
			if (TempCursor.getInt(2) != -1){
				objectArray[j][5] = TempName;
			}else{
				objectArray[j][5] = TempCursor.getString(6);
			}
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	/**
	 * Lists the options of one current item as [option_id, timestamp, unique_item_id, modifier,
	 * qty, price, name], without modifier pricing or null defaults; custom options (option_id
	 * "-1") take the name stored on the option row.
	 */
	public String[][] getPendingOptions(String unique_item_id){
		// Run Temp Query for the Options of the Current Order
		String ss = "current_order_options.unique_item_id='" + unique_item_id + "'";
		String[] columns = {"current_order_options._ID", "current_order_options.unique_item_id", "current_order_options.timestamp", "current_order_options.option_id", "current_order_options.price", "current_order_options.modifier", "current_order_options.qty_mod", "menu_options.option_name", "current_order_options.option_name"};
		Cursor TempCursor = OC_DB.query("current_order_options LEFT JOIN menu_options ON (current_order_options.option_id = menu_options.option_id)", columns, ss, null, null, null, null);	
		String[][] objectArray = new String[TempCursor.getCount()][7];
		TempCursor.moveToFirst();
		int j = 0;
		while(!TempCursor.isAfterLast()){
			String TempID = TempCursor.getString(3);
			String TempTime = TempCursor.getString(2);
			String TempItemId = TempCursor.getString(1);
			String TempMod = TempCursor.getString(5);
			String TempQty = TempCursor.getString(6);
			String TempPrice = TempCursor.getString(4);
			String TempName = TempCursor.getString(7);
			if ("-1".equals(TempID)){TempName = TempCursor.getString(8);}
			objectArray[j][0] = TempID;
			objectArray[j][1] = TempTime;
			objectArray[j][2] = TempItemId;
			objectArray[j][3] = TempMod;
			objectArray[j][4] = TempQty;
			objectArray[j][5] = TempPrice;
			objectArray[j][6] = TempName;
			j++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}	
	
	// Check if item has options, is so return true
	public boolean itemHasOptions(String id){
		// True when the current item has at least one option row.
		String ss = "unique_item_id='" + id + "'";
		Cursor TempCursor = OC_DB.query("current_order_options", null, ss, null, null, null, null);
		boolean temp = true;
		if (TempCursor.getCount() == 0){temp = false; TempCursor.close();}else{TempCursor.close();}
		return temp;
	}
	public void clearCurrentOrder(){
		// Empties both current tables for every local order; the string holds two DELETE
		// statements.
		String queries = "DELETE FROM current_order_options;; " +
		"DELETE FROM current_order_items;";
		nrq(queries);
	}
	public void clearCurrentOrderById(int id){
		// Removes one local order: its options, matched through the item ids read first, then its
		// items, then its queue row. The option delete has to come first because it needs the item
		// ids before the items are gone.
		String[] list = getCurrentItemIdsByOrder(id);
		String temp = "";
		for (int i = 0; i < list.length; i++){
			temp += list[i] + ", ";
		}
		// Trims the trailing ", ": ids 4 and 9 build "4, 9, ", which becomes "4, 9".
		if (temp.length() > 2){
			temp = temp.substring(0,temp.length()-2);
		}
		String options = "DELETE FROM current_order_options WHERE unique_item_id IN (" + temp + ")";
		nrq(options);
		String items = "DELETE FROM current_order_items WHERE unique_id='" + Integer.toString(id) + "'";
		nrq(items);
		String queue = "DELETE FROM current_orders_queue WHERE unique_id='" + Integer.toString(id) + "'";
		nrq(queue);
	}
	public void restartCurrentOrderById(int id){
		// Marks every item of the order unsent again so the next getCurrentItemsByOrder returns
		// all of them.
		String update = "UPDATE current_order_items set sent='N' WHERE unique_id='" + Integer.toString(id) + "'";		
		nrq(update);
	}
	public void updateCurrentOrderId(int id, int new_id){
		// Once the server has taken order id, stores its server id new_id on the items, marking
		// them sent, and on the queue row; a returned_id other than -1 takes the order off
		// getQueue, getQueueHeaders and checkForQueue.
		String order_items = "UPDATE current_order_items SET sent='Y', returned_id='" + Integer.toString(new_id) + "' WHERE unique_id='" + Integer.toString(id) + "'";	
		nrq(order_items);
		String queue = "UPDATE current_orders_queue SET returned_id='" + Integer.toString(new_id) + "' WHERE unique_id='" + Integer.toString(id) + "'";			
		nrq(queue);
	}
	public void updateCurrentItemId(int id, int new_id){
		// Stores the server item id; once it is nonzero, deleteCurrentItem marks the item deleted
		// instead of removing it.
		String order_items = "UPDATE current_order_items SET pos_item_id='" + Integer.toString(new_id) + "' WHERE _ID='" + Integer.toString(id) + "'";	
		nrq(order_items);
	}
	public int returnedId(int id){
		// First nonzero returned_id among the order's items, or 0 when none has been returned yet.
		int temp = 0;
		String[] columns = {"returned_id"};
		String where = "unique_id = '" + Integer.toString(id) + "' AND returned_id != 0" ;
		Cursor TempCursor = OC_DB.query("current_order_items", columns, where, null, null, null, null, "1");
		if (TempCursor.getCount() > 0){
			TempCursor.moveToFirst();
			temp = TempCursor.getInt(0);
		}
		TempCursor.close();
		return temp;
	}
	public void clearPendingOrder(){
		// Empties both synced item tables; the string holds two DELETE statements.
		String queries =	"DELETE FROM pending_order;; " +	"DELETE FROM pending_options;";
		nrq(queries);
	}
	public void addSAO(ArrayList<Integer[]> options){
		// Replaces the SAO options (sao 'Y') of the most recently added current item with the
		// given list of {coded option id, qty, modifier}. The price comes from option_price read
		// with getInt; the modN columns are not consulted here.
		int i = lastCurrentUniqueID();
		String del = "DELETE FROM current_order_options WHERE unique_item_id = '" + Integer.toString(i) + "' AND sao = 'Y';";
		nrq(del);
		for (int j = 0; j < options.size(); j++){
			String str;
			Integer[] temp = options.get(j);
			int option = getId((int) temp[0]);
			// Get Options
			String[] columns = {"option_price"};
			String where = "option_id = '" + Integer.toString(option) + "'";
			Cursor TempCursor = OC_DB.query("menu_options", columns, where, null, null, null, null);
			TempCursor.moveToFirst();
			// The option must exist in menu_options: with no row getInt on the empty cursor
			// throws, and the options after it are not added.
			int TempPrice = TempCursor.getInt(0);
			
			// Enter Option into the DB
			TempCursor.close();
			str = "INSERT INTO " + "current_order_options(" + 
					"unique_item_id, " +
					"timestamp, " + 
					"option_id, " +
					"option_name, " +
					"price, " +
					"modifier, " +
					"qty_mod, " +
					"sao" +
					") VALUES (" + "'" + Integer.toString(i) + "'" +
					",'" + Integer.toString((int) Math.ceil(System.currentTimeMillis()/1000)) + "'" + 
					",'" + Integer.toString(option) + "'" + 
					",'" + "" + "'" +
					",'" + TempPrice + "'" +
					",'" + temp[2] + "'" + 
					",'" + temp[1] + "'" + 
					",'" + "Y" + 
					"');";
			nrq(str);
		}
	}
	/**
	 * Attaches a free-text option to the newest current item with option_id -1, modifier 0 and qty
	 * 1. Single quotes in the name are doubled for SQL, e.g. Chef's becomes Chef''s, and a null
	 * name is concatenated as the text null.
	 */
	public void addCustomOption(String name, double price){
		String str;
		int i = lastCurrentUniqueID();
		// Enter Option into the DB
		str = "INSERT INTO " + "current_order_options(" + 
				"unique_item_id, " +
				"timestamp, " + 
				"option_id, " +
				"option_name, " +
				"price, " +
				"modifier, " +
				"qty_mod, " +
				"sao" +
				") VALUES (" + "'" + Integer.toString(i) + "'" +
				",'" + Integer.toString((int) Math.ceil(System.currentTimeMillis()/1000)) + "'" + 
				",'" + -1 + "'" + 
				",'" + (name == null ? null : name.replace("'", "''")) + "'" +
				",'" + Double.toString(price) + "'" +
				",'" + 0 + "'" + 
				",'" + 1 + "'" + 
				",'" + "N" + 
				"');";
		nrq(str);
	}
	public void addNewSAO(Integer[] temp){
		String str;
		int i = lastCurrentUniqueID();
		// Adds one SAO option to the newest item; a nonzero modifier number n prices it from modn,
		// e.g. 5 reads mod5, otherwise option_price is used.
		int option = getId((int) temp[0]);
		// Get Options
		String[] columns = {"option_price", "mod1", "mod2", "mod3", "mod4", "mod5", "mod6", "mod7", "mod8", "mod9", "mod10", "mod11", "mod12"};
		String where = "option_id = '" + Integer.toString(option) + "'";
		Cursor TempCursor = OC_DB.query("menu_options", columns, where, null, null, null, null);
		TempCursor.moveToFirst();
		String TempPrice = TempCursor.getString(0);
		
		if (temp[2] != 0){
			TempPrice = TempCursor.getString(temp[2]);
		}
		
		// Enter Option into the DB
		TempCursor.close();
		str = "INSERT INTO " + "current_order_options(" + 
				"unique_item_id, " +
				"timestamp, " + 
				"option_id, " +
				"option_name, " +
				"price, " +
				"modifier, " +
				"qty_mod, " +
				"sao" +
				") VALUES (" + "'" + Integer.toString(i) + "'" +
				",'" + Integer.toString((int) Math.ceil(System.currentTimeMillis()/1000)) + "'" + 
				",'" + Integer.toString(option) + "'" + 
				",'" + "" + "'" +
				",'" + TempPrice + "'" +
				",'" + temp[2] + "'" + 
				",'" + temp[1] + "'" + 
				",'" + "Y'" + 
				");";
		nrq(str);
		// An item that was already sent ('Y') becomes 'E' to mark it edited after sending; an
		// unsent item keeps 'N'.
		str = "UPDATE current_order_items set sent='E' WHERE _ID=" + Integer.toString(i) + " AND sent='Y'";
		nrq(str);
	}

	public void updateSAO(int option, int qty, int mod){
		String str;
		// Changes qty_mod on the newest item's SAO row that matches both option id and modifier
		// number; nothing changes when no row matches.
		int i = lastCurrentUniqueID();

		// Enter Option into the DB
		str = "UPDATE " + "current_order_options SET " + 
				"qty_mod='" + qty + "' WHERE " +
				"unique_item_id = '" + Integer.toString(i) + "' AND " +
				"option_id = '" + Integer.toString(option) + "' AND " +
				"sao = 'Y' AND " +
				"modifier = '" + Integer.toString(mod) + "';";
		nrq(str);
		// Same edited-after-send marking as addNewSAO.
		str = "UPDATE current_order_items set sent='E' WHERE _ID=" + Integer.toString(i) + " AND sent='Y'";
		nrq(str);
	}
	public void deleteSAO(int option){
		// Removes every SAO row of that option from the newest item, whatever its modifier, and
		// marks a sent item edited.
		int i = lastCurrentUniqueID();
		String del = "DELETE FROM current_order_options WHERE unique_item_id = '" + Integer.toString(i) + "' AND option_id = '" + Integer.toString(option) + "' AND sao = 'Y';";
		nrq(del);
		String str = "UPDATE current_order_items set sent='E' WHERE _ID=" + Integer.toString(i) + " AND sent='Y'";
		nrq(str);
	}
	public String[] item_name_price(int itemId){
		
		// Returns [item_name, price] using the same coupon price-level choice as addItem: a vip
		// 'P' coupon whose hours cover now, with type_variable 1 to 10 picking price1 to price10.
		// Unlike addItem, a missing item is not caught, so getString on the empty cursor throws.
		String start_col = "";
		  String end_col = "";
		  Calendar calendar = Calendar.getInstance();
		  int dow = calendar.get(Calendar.DAY_OF_WEEK);
		  switch (dow){
		  case Calendar.SUNDAY:
			  start_col = "sun_start";
			  end_col = "sun_end";
			  break;
		  case Calendar.MONDAY:
			  start_col = "mon_start";
			  end_col = "mon_end";
			  break;
		  case Calendar.TUESDAY:
			  start_col = "tues_start";
			  end_col = "tues_end";
			  break;
		  case Calendar.WEDNESDAY:
			  start_col = "wed_start";
			  end_col = "wed_end";
			  break;
		  case Calendar.THURSDAY:
			  start_col = "thur_start";
			  end_col = "thur_end";
			  break;
		  case Calendar.FRIDAY:
			  start_col = "fri_start";
			  end_col = "fri_end";
			  break;
		  case Calendar.SATURDAY:
			  start_col = "sat_start";
			  end_col = "sat_end";
			  break;
		  }
		  
		  SimpleDateFormat f = new SimpleDateFormat("HHmm");
		  String time_now = f.format(new Date());
		  
		  String[] coup_columns = {"type_variable"};
		  // Same coupon lookup as in addItem; an empty result leaves type_variable at "0".
		  String coup_where = "coupon_id IN (SELECT coupon_id FROM coupons_receive_items WHERE item_id = '" + Integer.toString(itemId) + "') AND coupon_id IN (SELECT coupon_id FROM coupons_advanced WHERE vip = 'P') AND coupon_id IN (SELECT coupon_id FROM coupon_hours WHERE '" + time_now + "' BETWEEN " + start_col + " AND " + end_col + ")";
		  Cursor CoupCursor = OC_DB.query("coupons_advanced", coup_columns, coup_where, null, null, null, null);
		  CoupCursor.moveToFirst();
		  String type_variable = "0";
		  try{
			  type_variable = CoupCursor.getString(0);
		  }catch(Throwable t){
		  }
		  CoupCursor.close();
		  
		  int switch_type = Integer.parseInt(type_variable);

				String[] item_columns = {"item_name", "item_price"};
			  // Get the price for the Item Selected
			  	switch (switch_type){
			  	case 1:
			  		item_columns[1] = "price1";
			  		break;
			  	case 2: 
			  		item_columns[1] = "price2";
			  		break;
			  	case 3: 
			  		item_columns[1] = "price3";
			  		break;
			  	case 4:
			  		item_columns[1] = "price4";
			  		break;
			  	case 5: 
			  		item_columns[1] = "price5";
			  		break;
			  	case 6: 
			  		item_columns[1] = "price6";
			  		break;
			  	case 7: 
			  		item_columns[1] = "price7";
			  		break;
			  	case 8: 
			  		item_columns[1] = "price8";
			  		break;
			  	case 9: 
			  		item_columns[1] = "price9";
			  		break;
			  	case 10: 
			  		item_columns[1] = "price10";
			  		break;

			  	}
			  // Get List by ID
				String ss = "item_id='" + Integer.toString(itemId) + "'";
				Cursor TempCursor = OC_DB.query("menu_items", item_columns, ss, null, null, null, null);
				TempCursor.moveToFirst();
				// Index 0 is item_name and index 1 the price column chosen above.
				String temp1 = TempCursor.getString(0);
				String temp2 = TempCursor.getString(1);
				TempCursor.close();
				return new String[] {temp1, temp2};
	}
	public String[] option_name_price(int optionId){
			  // Get List by ID
				String ss = "option_id='" + Integer.toString(optionId) + "'";
				String[] columns = {"option_name", "option_price"};
				Cursor TempCursor = OC_DB.query("menu_options", columns, ss, null, null, null, null);
				TempCursor.moveToFirst();
				String temp1 = TempCursor.getString(0);
				String temp2 = TempCursor.getString(1);
				TempCursor.close();
				return new String[] {temp1, temp2};
	}
	public int incrementLastQueue(){
		// Allocates a new id from order_id and stores it in the shared LAST_QUEUE, so every
		// instance sees the change.
		LAST_QUEUE = getNextOrderId();
		return LAST_QUEUE;
	}
	public int quickQueue(){
		// Reads the shared id without allocating one.
		return LAST_QUEUE;
	}
	// Business Logic
	private int getMarker(int id){
		// id/1000000 is integer division, so 3000042 gives marker 3.
		int marker = (int) Math.floor(id/1000000);
		return marker;
	}
	
	private static int getId(int id){
		// Strips the millions marker from a coded id: 3000042 has marker 3 and leaves 42. The
		// option methods apply this before looking ids up in menu_options.
		int marker = (int) Math.floor(id/1000000);
		int the_id = id-(marker*1000000);
		return the_id;
	}
	private int lastCurrentUniqueID(){
		// Highest _ID in current_order_items, which is the item added last, or 0 when the table is
		// empty; the SAO and custom option methods attach to this row.
		String[] columns = {"_ID"};
		Cursor TempCursor = OC_DB.query("current_order_items", columns, null, null, null, null, "_ID DESC", "1");
		int temp = 0;
		if (TempCursor.getCount()>0){
			TempCursor.moveToFirst();
			temp = TempCursor.getInt(0);
			TempCursor.close();
		}
		return temp;
	}
	public int getNextOrderId(){
		// Allocates an id by inserting a null key into order_id, which the AUTOINCREMENT column
		// fills with the next number, and then reads the highest id back: with ids up to 7 stored
		// it returns 8. Any error is swallowed and 0 is returned.
		int temp = 0;
		try {
			String in = "INSERT INTO order_id(_ID) VALUES(null)";
			nrq(in);
			String[] columns = {"_ID"};
			Cursor TempCursor = OC_DB.query("order_id", columns, null, null, null, null, "_ID DESC", "1");
			if (TempCursor.getCount()>0){
				TempCursor.moveToFirst();
				temp = TempCursor.getInt(0);
				TempCursor.close();
			}
		} catch (Throwable t) {	
		}
		return temp;
	}
	public void deleteCurrentItem(int i){
		// Deletes one current item by _ID. An item never sent to the server (pos_item_id 0) is
		// removed with its options, and the order is cleared once it has no items left; an item
		// the server knows is kept as edited 'D', sent 'N', so getCurrentItemsByOrder lists it for
		// the next send, and its pending_order row and options are removed.
		String[] columns = {"unique_id", "pos_item_id"};
		String ss = "_ID='" + Integer.toString(i) + "'";
		Cursor TempCursor = OC_DB.query("current_order_items", columns, ss, null, null, null, null);
		TempCursor.moveToFirst();
		// -9 marks an item that was not found; emptyQueueCheck is then skipped.
		int id = -9;
		int pos_id = 0;
		try{
		id = TempCursor.getInt(0);
		pos_id = TempCursor.getInt(1);
		}catch(Throwable t){
			Log.e("Deleting Item","Not queued");
		}
		TempCursor.close();
		if (pos_id == 0){
			String queries =	"DELETE FROM current_order_items WHERE _ID='" + Integer.toString(i) + "';;" +	
			"DELETE FROM current_order_options WHERE unique_item_id='" + Integer.toString(i) + "'";
			nrq(queries);
			if (id != -9){
				emptyQueueCheck(id);
			}
		}else{
			String queries = "UPDATE current_order_items SET edited = 'D', sent = 'N' WHERE _ID='" + Integer.toString(i) + "';;" + 
			"DELETE FROM pending_order WHERE unique_id='" + Integer.toString(pos_id) + "';;" +
			"DELETE FROM current_order_options WHERE unique_item_id='" + Integer.toString(i) + "'";
			nrq(queries);
		}
	}

	public void addToQueue(int id, String headers, String total){
		// Queues a local order only if it has items. INSERT OR REPLACE on the unique unique_id
		// keeps one queue row per order with returned_id -1, status 'Q', the current time and the
		// employee from OrderActivity; quotes in headers and total are doubled. The notifier is
		// called whether or not a row was written.
		String[] columns = {"_ID"};
		Cursor TempCursor = null;
		String where = "unique_id='" + Integer.toString(id) + "'";
		TempCursor = OC_DB.query("current_order_items", columns, where, null, null, null, null);

		int count = TempCursor.getCount();
		TempCursor.close();
		if (count > 0){
			// The cast applies to the milliseconds before dividing by 1000, so the stored
			// timestamp is whole seconds, as getQueue expects.
			String queue = "INSERT OR REPLACE INTO current_orders_queue(unique_id,returned_id,timestamp,headers,total,status,employee_id)" + " VALUES(" + "'" + Integer.toString(id) + "','-1','" + String.valueOf((long)System.currentTimeMillis()/1000) + "','" + (headers == null ? null : headers.replace("'", "''")) + "','" + (total == null ? null : total.replace("'", "''")) + "','Q','" + Integer.toString(((OrderActivity) CONTEXT).employee.getEmployeeId()) + "')";
			nrq(queue);
		}
		((OrderActivity) CONTEXT).setQueuedNotifierNoUpdate();
	}
	
	public String[][] getQueueHeaders(){	
		// Orders still queued (returned_id -1), oldest first, as [unique_id, headers, total].
		Cursor TempCursor = OC_DB.query("current_orders_queue", new String[]{"unique_id", "headers", "total"}, "returned_id=?", new String[]{"-1"}, null, null, "timestamp");
		String[][] temp = new String[TempCursor.getCount()][3];
		TempCursor.moveToFirst();
		int i = 0;
		while(!TempCursor.isAfterLast()){
			temp[i][0] = TempCursor.getString(0);
			temp[i][1] = TempCursor.getString(1);
			temp[i][2] = TempCursor.getString(2);
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return temp;
	}
	
	public String[][] getQueue(){	
		// Queued orders oldest first as [age, name, total, unique_id], where the age is measured
		// against the stored timestamp in seconds.
		Cursor TempCursor = OC_DB.query("current_orders_queue", new String[]{"unique_id", "timestamp", "headers", "total", "status"}, "returned_id=-1", null, null, null, "timestamp");
		String[][] temp = new String[TempCursor.getCount()][4];
		TempCursor.moveToFirst();
		int i = 0;
		while(!TempCursor.isAfterLast()){
			// headers is a "<>"-separated list of key:value parts; the text after the first ":" of
			// the last part containing "name:" is used, e.g. "table:4<>name:Front" gives "Front".
			String[] loop = TempCursor.getString(2).split("<>");
			String name = "";
			for (int j = 0; j < loop.length; j++){
				if (loop[j].contains("name:")){
					name = loop[j].split(":")[1];
				}
			}
			Long sec = (System.currentTimeMillis()/1000) - TempCursor.getLong(1);
			// Age as minutes and seconds: 125 seconds gives 2 minutes and 5 seconds, written
			// "2:5".
			temp[i][0] = new DecimalFormat("#").format(Math.floor(sec/60)) + ":" + new DecimalFormat("##").format(sec%60);
			temp[i][1] = name;
			temp[i][2] = TempCursor.getString(3);
			temp[i][3] = TempCursor.getString(0);
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return temp;
	}
	public boolean checkForQueue(){
		boolean temp = false;
		// True when at least one order is still queued (returned_id -1).
		Cursor TempCursor = OC_DB.query("current_orders_queue", new String[]{"unique_id"}, "returned_id=-1", null, null, null, null);
		try{
		TempCursor.moveToFirst();
			if(TempCursor.getCount() > 0){
				temp = true;
			}
		}catch(Throwable t){
			Log.d("LPO checkForQueue", t.getMessage());
		}
		TempCursor.close();

		return temp;
	}

	
	public String queueStatus(String que){
		if ("Q".equals(que)){
			
		}
		return "Queued";
	}
	// Calculations for Totals
	public double getTotalByOrder(int id){

		// Taxed total of one local order: each item adds price × (1 + taxrate/100), and each
		// option adds its price times the factor of the item it belongs to; the sum is rounded up
		// to cents.
		String[] columns = {"current_order_items._ID", "current_order_items.price", "menu_taxcodes.taxrate"};
		String where = "current_order_items.unique_id = '" + Integer.toString(id) + "'";
		// The tax code is matched either from the menu item's taxable field or, for custom items,
		// from the row's own taxcode.
		Cursor TempCursor = OC_DB.query("current_order_items LEFT JOIN menu_items ON current_order_items.item_id = menu_items.item_id LEFT JOIN menu_taxcodes ON menu_taxcodes.taxcode_id = menu_items.taxable OR menu_taxcodes.taxcode_id = current_order_items.taxcode", columns, where, null, null, null, null);
		double total = 0;
		String in = "unique_item_id IN (";
		TempCursor.moveToFirst();
		ArrayList<double[]> tax_rates = new ArrayList<double[]>();
		while(!TempCursor.isAfterLast()){
			total = total + (TempCursor.getDouble(1) * (1+(TempCursor.getDouble(2)*0.01)));
			in = in + "'" + TempCursor.getString(0) + "'" + ", ";
			// Each entry is {item _ID, tax factor}; an option looks up its item by unique_item_id,
			// and if several entries match, the last one wins.
			tax_rates.add(new double[] {TempCursor.getInt(0), 1 + (TempCursor.getFloat(2) * 0.01)});
			TempCursor.moveToNext();
		}
		TempCursor.close();
		// Builds a selection such as unique_item_id IN ('5', '7'). With no items the selection is
		// empty, so Android adds no WHERE clause; tax_rates is then empty too, and every option
		// adds its price times 0.
		if (in.equalsIgnoreCase("unique_item_id IN (")){in = "";}else{in = in.substring(0, in.length() - 2) + ")";}
		String[] columns2 = {"price", "unique_item_id"};
		Cursor TempCursor2 = OC_DB.query("current_order_options", columns2, in, null, null, null, null);
		TempCursor2.moveToFirst();
		while(!TempCursor2.isAfterLast()){
			double taxes = 0;
			for (int i = 0; i < tax_rates.size(); i++){
				double[] temp = (double[]) tax_rates.get(i);
				if (temp[0] == TempCursor2.getDouble(1)){
					taxes = temp[1];
				}
			}
			total = total + (TempCursor2.getDouble(0)*taxes);
			TempCursor2.moveToNext();
		}
		TempCursor2.close();
		BigDecimal bd = BigDecimal.valueOf(total);
		// ROUND_CEILING rounds up at the second decimal, e.g. 12.341 becomes 12.35.
		total = bd.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		return total;
	}
	
	public double[] getSubtotalsByCurrentOrder(int order_id){

		// Returns {subtotal, tax, total} for a local order, leaving out items marked deleted; each
		// option counts price × qty_mod. Tax and total are rounded up to cents while the subtotal
		// is left as summed, and a total of 0 forces subtotal and tax to 0 as well.
		String[] columns = {"current_order_items._ID", "current_order_items.price", "menu_taxcodes.taxrate"};
		String where = "current_order_items.unique_id = '" + Integer.toString(order_id) + "' AND current_order_items.edited != 'D'";
		Cursor TempCursor = OC_DB.query("current_order_items LEFT JOIN menu_items ON current_order_items.item_id = menu_items.item_id LEFT JOIN menu_taxcodes ON menu_taxcodes.taxcode_id = menu_items.taxable OR menu_taxcodes.taxcode_id = current_order_items.taxcode", columns, where, null, null, null, null);
		double subtotal = 0;
		double tax = 0;
		double total = 0;
		String in = "unique_item_id IN (";
		TempCursor.moveToFirst();
		ArrayList<double[]> tax_rates = new ArrayList<double[]>();
		while(!TempCursor.isAfterLast()){
			subtotal = subtotal + (TempCursor.getDouble(1));
			// Example: an item of 10.00 at rate 8 adds 10.00 to the subtotal, about 0.80 to tax
			// and about 10.80 to the total.
			tax = tax + (TempCursor.getDouble(1) * (TempCursor.getDouble(2) * 0.01));
			total = total + (TempCursor.getDouble(1) * (1 + (TempCursor.getDouble(2) * 0.01)));
			in = in + "'" + TempCursor.getString(0) + "'" + ", ";
			tax_rates.add(new double[] {TempCursor.getInt(0), 1 + (TempCursor.getFloat(2) * 0.01)});
			TempCursor.moveToNext();
		}
		TempCursor.close();
		if (in.equalsIgnoreCase("unique_item_id IN (")){in = "";}else{in = in.substring(0, in.length() - 2) + ")";}
		String[] columns2 = {"price", "unique_item_id", "qty_mod"};
		Cursor TempCursor2 = OC_DB.query("current_order_options", columns2, in, null, null, null, null);
		TempCursor2.moveToFirst();
		while(!TempCursor2.isAfterLast()){
			double taxes = 0;
			for (int i = 0; i < tax_rates.size(); i++){
				double[] temp = (double[]) tax_rates.get(i);
				if (temp[0] == TempCursor2.getDouble(1)){
					taxes = temp[1];
				}
			}
			subtotal = subtotal + (TempCursor2.getDouble(0)*TempCursor2.getInt(2));
			// taxes - 1 is the bare rate, e.g. a factor of 1.08 taxes 0.08 of the option amount.
			tax = tax + (TempCursor2.getDouble(0)*TempCursor2.getInt(2)*(taxes-1));
			total = total + (TempCursor2.getDouble(0)*TempCursor2.getInt(2)*taxes);
			TempCursor2.moveToNext();
		}
		TempCursor2.close();
		BigDecimal bd1 = BigDecimal.valueOf(tax);
		tax = bd1.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		BigDecimal bd2 = BigDecimal.valueOf(total);
		total = bd2.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		double[] totals = new double[3];
		if (total == 0){
			totals[0] = 0d;
			totals[1] = 0d;
		}else{
			totals[0] = subtotal;
			totals[1] = tax;
		}
		totals[2] = total;
		return totals;
	}
	public double getTotalByPendingOrder(String id){

		// Taxed total of a synced order from pending_order and pending_options: items count price
		// × quantity × factor, options price × qty × their item's factor, with qty_mod 0 counted
		// as 1. Rounded up to cents; id goes into the selection text as given.
		String[] columns = {"pending_order.unique_id", "pending_order.price", "menu_taxcodes.taxrate", "pending_order.quantity"};
		String where = "pending_order.id = '" + id + "'";
		Cursor TempCursor = OC_DB.query("pending_order LEFT JOIN menu_items ON pending_order.itemID = menu_items.item_id LEFT JOIN menu_taxcodes ON menu_taxcodes.taxcode_id = menu_items.taxable OR menu_taxcodes.taxcode_id = pending_order.taxcode", columns, where, null, null, null, null);
		double total = 0;
		String in = "unique_id IN (";
		TempCursor.moveToFirst();
		ArrayList<double[]> tax_rates = new ArrayList<double[]>();
		while(!TempCursor.isAfterLast()){
			// Example: price 4.00, quantity 3, rate 5 adds 4 × 3 × 1.05, about 12.60.
			total = total + (TempCursor.getDouble(1) * TempCursor.getDouble(3) * (1+(TempCursor.getDouble(2)*0.01)));
			in = in + "'" + TempCursor.getString(0) + "'" + ", ";
			tax_rates.add(new double[] {TempCursor.getInt(0), 1 + (TempCursor.getFloat(2) * 0.01)});
			TempCursor.moveToNext();
		}
		TempCursor.close();
		if (in.equalsIgnoreCase("unique_id IN (")){in = "";}else{in = in.substring(0, in.length() - 2) + ")";}
		String[] columns2 = {"price", "unique_id", "qty_mod"};
		Cursor TempCursor2 = OC_DB.query("pending_options", columns2, in, null, null, null, null);
		TempCursor2.moveToFirst();
		while(!TempCursor2.isAfterLast()){
			double taxes = 0;
			// An option of qty_mod 0 is listed as one (getOptionsPending)
			int qty = TempCursor2.getInt(2) == 0 ? 1 : TempCursor2.getInt(2);
			for (int i = 0; i < tax_rates.size(); i++){
				double[] temp = (double[]) tax_rates.get(i);
				if (temp[0] == TempCursor2.getDouble(1)){
					taxes = temp[1];
				}
			}
			total = total + (TempCursor2.getDouble(0)*qty*taxes);
			TempCursor2.moveToNext();
		}
		TempCursor2.close();
		BigDecimal bd = BigDecimal.valueOf(total);
		total = bd.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		return total;
	}
	public int[] getItemIdsByOrderAndSeat(int order_id, int item_id){
		String[] columns = {"seat"};
		// item_id is matched against pending_order.unique_id; that item's seat (from the last row
		// read) is then used to return the unique_ids of every item of order_id on the same seat.
		// If no row matches, seat stays "" and the second query matches seat ''.
		String where = "unique_id = '" + Integer.toString(item_id) + "'";
		Cursor TempCursor = OC_DB.query("pending_order", columns, where, null, null, null, null);
		TempCursor.moveToFirst();
		String seat = "";
		while(!TempCursor.isAfterLast()){
			seat = TempCursor.getString(0);
			TempCursor.moveToNext();
		}
		TempCursor.close();
		String[] columns2 = {"unique_id"};
		String where2 = "id = '" + Integer.toString(order_id) + "' AND seat = '" + seat + "'";	
		Cursor TempCursor2 = OC_DB.query("pending_order", columns2, where2, null, null, null, null);			
		int[] ids = new int[TempCursor2.getCount()];
		TempCursor2.moveToFirst();
		int i = 0;
		while(!TempCursor2.isAfterLast()){
			ids[i] = TempCursor2.getInt(0);
			TempCursor2.moveToNext();
			i++;
		}
		TempCursor2.close();
		return ids;
	}
	public int[] getItemIdsByOrderAndTicket(int order_id, int ticket_id){
		String[] columns2 = {"unique_id"};
		// Returns the unique_ids of the order's pending items on one ticket, in the order the
		// query returns them.
		String where2 = "id=" + Integer.toString(order_id) + " AND ticket=" + Integer.toString(ticket_id);	
		Cursor TempCursor2 = OC_DB.query("pending_order", columns2, where2, null, null, null, null);			
		int[] ids = new int[TempCursor2.getCount()];
		TempCursor2.moveToFirst();
		int i = 0;
		while(!TempCursor2.isAfterLast()){
			ids[i] = TempCursor2.getInt(0);
			TempCursor2.moveToNext();
			i++;
		}
		TempCursor2.close();
		return ids;
	}
	public double getTotalByOrderAndTicket(int order_id, int ticket_id){

		// Taxed total of one ticket of a synced order; here each item counts its price once and
		// each option its price once, with no quantity or qty_mod. Rounded up to cents.
		String[] columns = {"pending_order.unique_id", "pending_order.price", "menu_taxcodes.taxrate"};
		String where = "pending_order.id = '" + Integer.toString(order_id) + "' AND pending_order.ticket = '" + Integer.toString(ticket_id) + "'";
		Cursor TempCursor = OC_DB.query("pending_order LEFT JOIN menu_items ON pending_order.itemID = menu_items.item_id LEFT JOIN menu_taxcodes ON menu_taxcodes.taxcode_id = menu_items.taxable OR menu_taxcodes.taxcode_id = pending_order.taxcode", columns, where, null, null, null, null);
		double total = 0;
		String in = "unique_id IN (";
		TempCursor.moveToFirst();
		ArrayList<double[]> tax_rates = new ArrayList<double[]>();
		while(!TempCursor.isAfterLast()){
			total = total + (TempCursor.getDouble(1) * (1+(TempCursor.getDouble(2)*0.01)));
			in = in + "'" + TempCursor.getString(0) + "'" + ", ";
			tax_rates.add(new double[] {TempCursor.getInt(0), 1 + (TempCursor.getFloat(2) * 0.01)});
			TempCursor.moveToNext();
		}
		TempCursor.close();
		if (in.equalsIgnoreCase("unique_id IN (")){in = "";}else{in = in.substring(0, in.length() - 2) + ")";}
		String[] columns2 = {"price", "unique_id"};
		Cursor TempCursor2 = OC_DB.query("pending_options", columns2, in, null, null, null, null);
		TempCursor2.moveToFirst();
		while(!TempCursor2.isAfterLast()){
			double taxes = 0;
			for (int i = 0; i < tax_rates.size(); i++){
				double[] temp = (double[]) tax_rates.get(i);
				if (temp[0] == TempCursor2.getDouble(1)){
					taxes = temp[1];
				}
			}
			total = total + (TempCursor2.getDouble(0)*taxes);
			TempCursor2.moveToNext();
		}
		TempCursor2.close();
		BigDecimal bd2 = BigDecimal.valueOf(total);
		total = bd2.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		return total;
	}
	public double[] getSubtotals(int order_id, int ticket_id){
		// Returns {subtotal, tax, total} for one ticket of a synced order: items count price ×
		// quantity, options price × qty with qty_mod 0 counted as 1. Tax and total are rounded up
		// to cents, and the subtotal is returned as summed.
		String[] columns = {"pending_order.unique_id", "pending_order.price", "menu_taxcodes.taxrate", "pending_order.quantity"};
		String where = "pending_order.id = '" + Integer.toString(order_id) + "' AND pending_order.ticket = '" + Integer.toString(ticket_id) + "'";
		Cursor TempCursor = OC_DB.query("pending_order LEFT JOIN menu_items ON pending_order.itemID = menu_items.item_id LEFT JOIN menu_taxcodes ON menu_taxcodes.taxcode_id = menu_items.taxable OR menu_taxcodes.taxcode_id = pending_order.taxcode", columns, where, null, null, null, null);
		double subtotal = 0;
		double tax = 0;
		double total = 0;
		String in = "unique_id IN (";
		TempCursor.moveToFirst();
		ArrayList<double[]> tax_rates = new ArrayList<double[]>();
		while(!TempCursor.isAfterLast()){
			subtotal = subtotal + (TempCursor.getDouble(1) * TempCursor.getDouble(3));
			// Example: price 10.00, quantity 2, rate 8 adds 20.00 to the subtotal, about 1.60 to
			// tax and about 21.60 to the total.
			tax = tax + (TempCursor.getDouble(1) * TempCursor.getDouble(3) * (TempCursor.getDouble(2) * 0.01));
			total = total + (TempCursor.getDouble(1) * TempCursor.getDouble(3) * (1 + (TempCursor.getDouble(2) * 0.01)));
			in = in + "'" + TempCursor.getString(0) + "'" + ", ";
			tax_rates.add(new double[] {TempCursor.getInt(0), 1 + (TempCursor.getFloat(2) * 0.01)});
			TempCursor.moveToNext();
		}
		TempCursor.close();
		if (in.equalsIgnoreCase("unique_id IN (")){in = "";}else{in = in.substring(0, in.length() - 2) + ")";}
		String[] columns2 = {"price", "unique_id", "qty_mod"};
		Cursor TempCursor2 = OC_DB.query("pending_options", columns2, in, null, null, null, null);
		TempCursor2.moveToFirst();
		while(!TempCursor2.isAfterLast()){
			double taxes = 0;
			// An option of qty_mod 0 is listed as one (getOptionsPending)
			int qty = TempCursor2.getInt(2) == 0 ? 1 : TempCursor2.getInt(2);
			for (int i = 0; i < tax_rates.size(); i++){
				double[] temp = (double[]) tax_rates.get(i);
				if (temp[0] == TempCursor2.getDouble(1)){
					taxes = temp[1];
				}
			}
			// An option of 1.25 with qty_mod 0 counts once, adding 1.25 to the subtotal and its
			// item's rate on top of that to tax and total.
			subtotal = subtotal + (TempCursor2.getDouble(0)*qty);
			tax = tax + (TempCursor2.getDouble(0)*qty*(taxes-1));
			total = total + (TempCursor2.getDouble(0)*qty*taxes);
			TempCursor2.moveToNext();
		}
		TempCursor2.close();
		BigDecimal bd1 = BigDecimal.valueOf(tax);
		tax = bd1.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		BigDecimal bd2 = BigDecimal.valueOf(total);
		total = bd2.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		double[] totals = new double[3];
		totals[0] = subtotal;
		totals[1] = tax;
		totals[2] = total;
		return totals;
	}
	// Returns the reason texts ordered by reason_id
	public String[] getReasons(){
		String[] columns = {"reason_text"};
		Cursor TempCursor = OC_DB.query("reasons", columns, null, null, null, null, "reason_id");
		String[] temp = new String[TempCursor.getCount()];
		TempCursor.moveToFirst();
		int i = 0;
		while(!TempCursor.isAfterLast()){
			temp[i] = TempCursor.getString(0);
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return temp;
	}
	public void emptyQueueCheck(int id){
		// Clears the order's options, items and queue row once it has no items left;
		// deleteCurrentItem calls it after removing an unsent item.
		String[] columns = {"_ID"};
		String where = "unique_id='" + Integer.toString(id) + "'";
		Cursor TempCursor = OC_DB.query("current_order_items", columns, where, null, null, null, null);
		int count =TempCursor.getCount();
		TempCursor.close();
		if (count == 0){
			clearCurrentOrderById(id);
		}
	}
	public void verifyTables(){
		// Constructs loadTable_info with the database, the context and the shared LAST_SYNC.
		new loadTable_info(OC_DB,CONTEXT, LAST_SYNC);
	}
	public int verifyTables(String[] info){
		// info holds key:value strings. If any entry contains "invoice_id:" the method returns 0
		// at once; otherwise table_id comes from the "table_id" entry, loadTable_info is
		// constructed with LAST_SYNC, and that table's server_id is returned, or -9 when no
		// tables_info row matches.
		String table_id = "-1";
		int k = -9;
		for (int i = 0; i < info.length; i++){
			// Example: "table_id:12" sets table_id to "12"; a later entry with the same key
			// overwrites it.
			String[] j = info[i].split(":");
			if ("table_id".equals(j[0])){
				table_id = j[1];
			}
			if (info[i].contains("invoice_id:")){
				k = 0;
				return k;
			}
		}
		new loadTable_info(OC_DB,CONTEXT, LAST_SYNC);
		String[] columns = {"status", "server_id"};
		String where = "table_id='" + table_id + "'";
		Cursor TempCursor = OC_DB.query("tables_info", columns, where, null, null, null, null, "1");
		TempCursor.moveToFirst();
		try {
			// Column 1 is server_id; on an empty cursor getInt throws, which is swallowed and
			// leaves -9.
			k = TempCursor.getInt(1);
		} catch (Throwable t) {	
		}
		TempCursor.close();
		return k;
	}
	public void setReturnedCreditId(String credit_number, String transaction_id){
		// Stores the server's credit number on the local row whose local_credit_id
		// createCreditTransaction returned.
		String query = "UPDATE orders_credit SET credit_id ='" + credit_number + "' WHERE local_credit_id='" + transaction_id + "'";
		nrq(query);
	}
	public void setOrderPaid(String quick_id, String orders_id, String invoice_id, boolean open_tickets){
		// Links the local invoice to the server's invoice_id; when no tickets remain open the
		// order is marked paid, which drops it from getPendingOrders (paid 'N'). The ids are
		// placed unquoted, so they must be numeric text.
		String query = "UPDATE tablet_orders SET invoice_id=" + invoice_id + " WHERE tablet_invoice_id=" + orders_id;
		nrq(query);
		if (!open_tickets){
			query = "UPDATE orders_pending SET paid = 'Y' WHERE id = " + quick_id;
			nrq(query);
		}
	}
	public int getNextTabletInvoiceID(int order, int ticket){
		// Returns the local invoice number for an (order, ticket) pair, creating it on first use:
		// with no row stored it inserts one and reads the highest id back, so later calls for the
		// same pair return the same number.
		String where = "order_id=" + Integer.toString(order) + " AND ticket=" + Integer.toString(ticket);
		Cursor TempCursor2 = OC_DB.query("tablet_orders_invoice", new String[]{"id"}, where, null, null, null, "id DESC", "1");
		TempCursor2.moveToFirst();
		int count = 0;
		if (!TempCursor2.isAfterLast()){
			count = TempCursor2.getInt(0);
			TempCursor2.close();
		}else{
			TempCursor2.close();
			String query = "INSERT INTO tablet_orders_invoice(order_id, ticket) VALUES(" + Integer.toString(order) + "," + Integer.toString(ticket) +")";
			nrq(query);
			Cursor TempCursor = OC_DB.query("tablet_orders_invoice", new String[]{"id"}, null, null, null, null, "id DESC", "1");
			TempCursor.moveToFirst();
			count = TempCursor.getInt(0);
			TempCursor.close();
		}
		return count;
	}
	public int getLastSync(){
		return LAST_SYNC;
	}
	public long createCreditTransaction(int order_id, String invoice_id, String amount, String cardholder, String issuer, String approved, String error_text, String trans_id, String  auth_code, int user_id, String applied, int fee_group, String ocpp_term, String proc_type, String trans_token, String acq_data){
		// Inserts a local card record dated yyyyMMddHHmmss (14 characters, matching the
		// varchar(14) column) with tip_added, batched and tip set to "N". Returns the new
		// local_credit_id, or -1 when SQLite's insert fails, for later use by setReturnedCreditId.
		ContentValues cv = new ContentValues();
		cv.put("order_id", String.valueOf(order_id));
		cv.put("invoice_id", invoice_id);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		cv.put("date", f.format(new Date()) + "");
		cv.put("amount", amount);
		cv.put("cardholder", cardholder);
		cv.put("issuer", issuer);
		cv.put("approved", approved);
		cv.put("error_text", error_text);
		cv.put("trans_id", String.valueOf(trans_id));
		cv.put("auth_code", auth_code);
		cv.put("tip_added", "N");
		cv.put("user_id", String.valueOf(user_id));
		cv.put("batched", "N");
		cv.put("tip", "N");
		cv.put("applied", applied);
		cv.put("fee_group", String.valueOf(fee_group));
		cv.put("ocpp_term", ocpp_term);
		cv.put("proc_type", proc_type);
		cv.put("transaction_token", trans_token);
		cv.put("acq_ref_data", acq_data);
		long id = OC_DB.insert("orders_credit", null, cv);
		
		return id;
	}
	public void createInvoice(int orderId, int tablet_ID, int employee_id, int customer_id, double cash_paid2, double credit_paid2, double check_paid2, double giftcard_redeemed2, String order_type, String terminal, int orderTicket, int server_id, int numGuests, int table_id, double tip2, double subtotal, double taxtotal, double grand_total, double change, double discount, String date_time, String method){
		// Writes one tablet_orders row for a paid ticket. cash_paid is stored net of change, e.g.
		// 20.00 tendered with 3.50 change stores 16.5; giftcard_redeemed2 fills giftcard_paid, the
		// billing fields are blank, and order_lookup holds the current epoch seconds. terminal,
		// date_time and method are placed in quotes as given.
		String queryInvoice = "INSERT INTO tablet_orders (tablet_invoice_id, employee_id, order_id, " +
		"terminal, billing_fname, billing_lname, " +
		"order_address, order_city, order_state, order_zipcode, order_phone, " +
		"order_date, method, subtotal, " + 
		"taxtotal, grand_total, customer_id, " + 
		"ticket, cash_paid, " +
		"credit_paid, check_paid, giftcard_paid, " +
		"deposit_redeemed, trans_id, " +
		"discount, server_id, numGuests, table_id, address_id, orderNum, tips, "
		+ "order_lookup,  vip_card_id) VALUES ('" +
		tablet_ID + "', '" + employee_id + "', '" + orderId + "', '" + terminal + "', '" +""/*first_name*/ + "', '" +""/*last_name*/ + "', '" +""/*address*/ + "', '" +"" /*city*/ + "', '" +""/*state*/ + "', '" +""/*zip code*/ + "', '" +""/*contact number*/ + "', '" +
		date_time/*order date*/ + "', '" +method /*method*/+ "', '" + subtotal + "', '" +
		taxtotal + "', '" + grand_total + "', '" + customer_id + "', '" + orderTicket + "', '" + (cash_paid2-change) +
		 "', '" + credit_paid2 + "', '" + check_paid2 + "', '" + giftcard_redeemed2 +
		"', '" + 0 + "', '" + 0 + "', '" + discount +
		"', '" + server_id + "', '" +  numGuests +
		"', '" + table_id + "', '" + 0 + "', '" + "" + "', '"+tip2+"', '" + Math.round(System.currentTimeMillis()/1000) + "', '"+0+"')";
		nrq(queryInvoice);
	}

	public boolean closeOrder(int orderID, int ticketID){
		// Closes one ticket: its pending items get status 'C' and its orders_tickets row paid 'Y',
		// each update run locally and passed to addQuery. Returns true while other items of the
		// order are still open ('O').
		String pending_order = "UPDATE pending_order SET status = 'C' WHERE id = '" + Integer.toString(orderID) + "' AND ticket = '" + Integer.toString(ticketID) + "'";
		nrq(pending_order);
		addQuery(pending_order);
		String order_tickets = "UPDATE orders_tickets SET paid = 'Y' WHERE order_id = " + Integer.toString(orderID) + " AND ticket = "+ Integer.toString(ticketID);
		nrq(order_tickets);
		addQuery(order_tickets);
		
		String[] columns = {"_ID"};
		String where = "id='" + Integer.toString(orderID) + "' AND status='O'";
		Cursor TempCursor = OC_DB.query("pending_order", columns, where, null, null, null, null);
		int count = TempCursor.getCount();
		TempCursor.close();
		return count > 0;
	}
	public void updatePendingThread(JSONArray a){
		// Applies one pending refresh from a four-element array: [0] an object whose time is saved
		// as the last pending time, [1] orders_pending rows, [2] pending_order rows and [3]
		// pending_options rows. Each step has its own catch, so a failing step is logged and the
		// next one still runs.
		try {
			int ja0 = a.getJSONObject(0).getInt("time");
			new OCpreferences(CONTEXT).saveLastPending(String.valueOf(ja0));
		} catch (Throwable t) {Log.d("LPO Thread 0",t.toString());		}
		
		try {
			updateOrders_pending(a.getJSONArray(1));
		} catch (Throwable t) {Log.d("LPO Thread 1",t.toString());		}
		
		ArrayList<Integer> alpha = new ArrayList<Integer>();
		try {
			alpha = setPending_order(a.getJSONArray(2));
		} catch (Throwable t) {Log.d("LPO Thread 2",t.toString());		}

		// The old options of the refreshed items are deleted before element 3 is inserted, since
		// pending_options has no unique key; if reading element 2 throws, the list is still the
		// empty one created above and nothing is deleted.
		removePending_options(alpha);
		try {
			setPending_options(a.getJSONArray(3));
		} catch (Throwable t) {Log.d("LPO Thread 3",t.toString());		}
	}
	public static Thread addItemThread(int item, ArrayList<Integer[]> options, int seat){
		Thread t = new Thread() {
			@Override
			public void run() {
			}
		};
		t.start();
		return t;
	}

}
