/*
 * Wraps a caller-supplied SQLiteDatabase for a point-of-sale tablet. It runs batches of SQL split
 * on a double-semicolon delimiter, reads the buttons table into string arrays, maps colour names
 * to fixed strings, and seeds a floor layout and a demo menu. It also keeps sync_table, a queue of
 * SQL text that addQuery and freshStart append to, getQueries reads back and clearQueries empties.
 * Only the three-argument constructor creates that table, so the queue methods need it or an
 * existing table. Demo mode is read once from preferences at construction, while the sync flag is
 * static and shared by every instance.
 */
package oc.pos.pad.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import oc.pos.pad.OCpreferences;

public class ocdbQuery extends Service{
	
	public static final int DATABASE_VERSION = 9;
	/**
	 * Static, so one value is shared by every instance and subclass; success() reports it.
	 */
	protected static boolean SYNC_SUCCESS=true;
	
	/**
	 * Every read, write and nrq batch goes through this one handle; setDB swaps it for later calls
	 * without closing the old one.
	 */
	protected SQLiteDatabase OC_DB;
	protected Context CONTEXT;
	protected OCpreferences PREFS;
	/**
	 * Snapshot taken in the constructor, so a preference change made afterwards is not seen by
	 * this instance.
	 */
	protected boolean DEMO_MODE;
	
	
	/**
	 * Same setup as the two-argument constructor, then syncTable runs, so sync_table exists before
	 * addQuery, freshStart or getQueries are called on this instance.
	 */
	public ocdbQuery(SQLiteDatabase dbHolder, boolean sync, Context context) {
		OC_DB = dbHolder;
		CONTEXT = context;
		PREFS = new OCpreferences(CONTEXT);
		DEMO_MODE = PREFS.getDemoMode();
		this.syncTable();
	}
	
	/**
	 * Does not create sync_table, so the queue methods only work here if that table already exists
	 * in dbHolder.
	 */
	public ocdbQuery(SQLiteDatabase dbHolder, Context context){
		OC_DB = dbHolder;
		CONTEXT = context;
		PREFS = new OCpreferences(CONTEXT);
		DEMO_MODE = PREFS.getDemoMode();
	}

	/**
	 * Splits up input string into individual queries and 
	 * executes.
	 * 
	 * @param sql should be SQL statements separated by
	 * double semicolon ";;". 
	 */
	protected void nrq(String sql){
		// Each piece runs as its own execSQL call with no transaction, so an SQLException stops
		// the loop and leaves the earlier statements applied.
		String query="";
		
		// String.split drops trailing empty strings, so a batch ending in ";;" such as "A;;B;;"
		// gives two pieces, run as "A;" and "B;".
		String[] sqlArray = sql.split(";;");
		
		for(int i=0;i<sqlArray.length;i++){
			// The split removes the delimiter, so one semicolon is put back on each statement.
			query=sqlArray[i]+";";
			OC_DB.execSQL(query);
		}
		
	}/***END nrq***/
	
	/**
	 * The caller owns the returned cursor and must close it; no bind arguments are passed, so sql
	 * must be complete text.
	 */
	protected Cursor query(String sql){
		Cursor Temp = OC_DB.rawQuery(sql, null);
		
		return Temp;
	}/***END query***/
	
	/**
	 * Reads the page column of whichever row the unordered query returns first; on an empty
	 * buttons table getString on that cursor throws.
	 */
	public String getPage(){
		String[] strName = {"page"};
	    Cursor TempCursor = OC_DB.query(
	    		"buttons",
	    		strName,
	    		null,
	    		null,
	    		null,
	    		null,
	    		null);
	    TempCursor.moveToFirst();
	    String TempString=TempCursor.getString(0);
	    TempCursor.close();
	    return TempString;
	}/***END getPage***/
	
	/**
	 * Columns are read by position from a select of all columns, so the result depends on the
	 * column order of the buttons table; each row yields {name, background colour, font colour}.
	 */
	public String[][] getButton(int pgNum, String amount){
		Cursor TempCursor = OC_DB.query("buttons", null, null, null, null, null, null);
		String[][] objectArray;
		// One array row per cursor row; when the table is empty moveToFirst fails, isAfterLast is
		// true, the loop is skipped and a zero-length array comes back.
		objectArray = new String[TempCursor.getCount()][3];
		
		int i=0;
		TempCursor.moveToFirst();
		while(!TempCursor.isAfterLast()){
			String TempString=TempCursor.getString(7);//gets button names
			String TempBGColor=TempCursor.getString(4);
			String TempFColor=TempCursor.getString(5);
			
			objectArray[i][0]=TempString;
			objectArray[i][1]=TempBGColor;
			objectArray[i][2]=TempFColor;
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}/***END getButton***/
	
	public SQLiteDatabase getDB(){
		return OC_DB;
	}
	
	public void setDB(SQLiteDatabase dbHolder){
		OC_DB = dbHolder;
	}
	
	/**
	 * Returns a decimal number as a string; any name not listed, including an unlisted spelling or
	 * case, keeps the default value, and a null name throws NullPointerException at the first
	 * equals call.
	 */
	public String stringToColor(String color) {
		String temp="-16776054";
		if(color.equals("Orange"))
			temp="-35071";
		else if(color.equals("Pink"))
			temp="-514635";
		else if(color.equals("Red"))
			temp="-3407871";
		else if(color.equals("Green"))
			temp="-16194047";
		else if(color.equals("Brown"))
			temp="-5024237";
		else if(color.equals("Blue"))
			temp="-16539664";
		return temp;
	}	

	/**
	 * Returns null, so no client can bind to this service.
	 */
	@Override
	public IBinder onBind(Intent arg0) { return null; }
	public boolean success(){
		return SYNC_SUCCESS;
	}
	
	/**
	 * IF NOT EXISTS makes repeated construction harmless; AUTOINCREMENT gives each queued
	 * statement a query_id larger than any id handed out before.
	 */
	private void syncTable(){
		String createTable =
			"CREATE TABLE IF NOT EXISTS sync_table("
			+"query_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+"query_text text"
			+");";
		
		nrq(createTable);
	}
	
	/**
	 * Only the text is put, because query_id is filled in by the database; the statement is
	 * stored, not executed on this database.
	 */
	protected void addQuery(String query){
		ContentValues temp = new ContentValues();
		temp.put("query_text", query);
		OC_DB.insert("sync_table", null, temp);
	}
	
	/**
	 * Queues three rows in this order: the FRESHSTART marker, then deletes of this device's
	 * invoices and received orders; for mac "ab'c" the stored literal reads 'ab''c', and a null
	 * mac is concatenated as the text null.
	 */
	public void freshStart(String mac){
		// escape quotes so the address cannot break out of the SQL literal
		String safeMac = mac == null ? null : mac.replace("'", "''");
		addQuery("FRESHSTART");
		addQuery("DELETE FROM tablet_invoices WHERE mac_address='"+safeMac+"';");
		addQuery("DELETE FROM tablet_received_orders WHERE mac_address='"+safeMac+"';");
	}
	
	/**
	 * Returns {query_id, query_text} pairs as strings in the order the unordered query yields
	 * them; an empty queue gives a zero-length array.
	 */
	public String[][] getQueries(){
		Cursor TempCursor = OC_DB.query("sync_table", null, null, null, null, null, null);
		String[][] objectArray;
		objectArray = new String[TempCursor.getCount()][2];
		
		int i=0;
		TempCursor.moveToFirst();
		while(!TempCursor.isAfterLast()){
			String TempNum=TempCursor.getString(0);
			String TempQuery=TempCursor.getString(1);
			
			objectArray[i][0]=TempNum;
			objectArray[i][1]=TempQuery;
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}/***END getQueries***/
	
	public void clearQueries(){
		// Removes every queued row, but AUTOINCREMENT keeps its counter, so ids queued afterwards
		// still rise past the deleted ones.
		nrq("DELETE FROM sync_table");
	}/***END clearQueries***/

    // Seeds the default table layout and its single section.
    public void startingTables() {
        // Sixteen tables in four rows of four, with x near 31, 231, 431 and 631 and y near 31,
        // 151, 271 and 391; every table has section 1, which the second batch creates. Plain
        // INSERT, unlike startingData, so a rerun depends on the table's constraints.
        String 
        bigsql =

"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3021, 31, 31, 0,'KK','1', 1, 0,'', 0, 0, 0, 0, 1, 1, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3022, 230, 31, 0,'KK','2', 1, 0,'', 1, 0, 0, 0, 1, 1, 0, 8)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3023, 431, 31, 1,'KK','3', 1, 0,'', 3, 0, 0, 0, 1, 1, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3024, 631, 31, 0,'KK','4', 1, 0,'', 5, 0, 0, 0, 1, 1, 0, 3)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3025, 31, 151, 1,'KK','5', 1, 0,'', 2, 0, 0, 0, 1, 1, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3026, 231, 151, 1,'KK','6', 1, 0,'', 2, 0, 0, 0, 1, 1, 0, 2)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3027, 431, 151, 1,'KK','7', 1, 0,'', 2, 0, 0, 0, 1, 1, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3028, 631, 151, 0,'KK','8', 1, 0,'', 0, 0, 0, 0, 1, 1, 0, 8)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3948, 31, 271, 0,'KK','9', 1, 0,'', 1, 0, 0, 0, 0, 0, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3949, 231, 271, 0,'KK','10', 1, 0,'', 0, 0, 0, 0, 0, 0, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3950, 431, 270, 0,'KK','11', 1, 0,'', 5, 0, 0, 0, 0, 0, 0, 8)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3951, 631, 271, 0,'KK','12', 1, 0,'', 2, 0, 0, 0, 0, 0, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3952, 31, 391, 1,'KK','13', 1, 0,'', 2, 0, 0, 0, 0, 0, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3953, 231, 391, 0,'KK','14', 1, 0,'', 0, 0, 0, 0, 0, 0, 0, 12)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3954, 431, 391, 0,'KK','15', 1, 0,'', 1, 0, 0, 0, 0, 0, 0, 6)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3955, 631, 391, 0,'KK','16', 1, 0,'', 0, 0, 0, 0, 0, 0, 0, 6)" +
";;";
        // Tables go in before their section; with nrq stopping at a failing statement, an error
        // here means the section batch below never runs.
        nrq(bigsql);
        bigsql = 
"INSERT INTO tables_sections " + 
"(section_id, section_name, scale) " + 
"VALUES " + 
"(1,'Standard', 1)" +
";;";
        // Gives section_id 1 the name Standard and scale 1, matching the section value of every
        // table above.
        nrq(bigsql);
    }

    // Seeds the demo menu shown in demo mode: two categories on page 1 (the demo first_cat), three
    // menus, five items, and the option sets of the burgers and sodas with their options.
    public void startingData() {
        // Category slots and menu slots are grid cells counted from 0; colours are the names
        // stringToColor knows.
        String 
        bigsql =

"INSERT OR REPLACE INTO menu_category " +
"(cat_id, cat_name, set_order, description, img, page, slot, color, hasOnline, hasTakeout, hasDelivery, hasDineIn, hasTable, hasBar, no_sync, online_store) " +
"VALUES " +
"(1,'Food', 1,'','', 1, 0,'Red','Y','Y','Y','Y','Y','Y','N','N')" +
";;" +
"INSERT OR REPLACE INTO menu_category " +
"(cat_id, cat_name, set_order, description, img, page, slot, color, hasOnline, hasTakeout, hasDelivery, hasDineIn, hasTable, hasBar, no_sync, online_store) " +
"VALUES " +
"(2,'Drinks', 2,'','', 1, 1,'Blue','Y','Y','Y','Y','Y','Y','N','N')" +
";;" +
"INSERT OR REPLACE INTO menu_menus " +
"(menu_id, menu_abb, menu_name, cat_id, print_priority, slot, color, set_order, sub_items, hasOnline, hasTakeout, hasDelivery, hasDineIn, hasTable, hasBar, hasForHere, hasToGo, hasDriveThru, active, unavailable, pos_image, option_id, online_store, shipping) " +
"VALUES " +
"(1,'BRG','Burgers', 1,'1', 0,'Orange','1','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','N','N', 0,'N', 0)" +
";;" +
"INSERT OR REPLACE INTO menu_menus " +
"(menu_id, menu_abb, menu_name, cat_id, print_priority, slot, color, set_order, sub_items, hasOnline, hasTakeout, hasDelivery, hasDineIn, hasTable, hasBar, hasForHere, hasToGo, hasDriveThru, active, unavailable, pos_image, option_id, online_store, shipping) " +
"VALUES " +
"(2,'SLD','Salads', 1,'1', 1,'Green','2','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','N','N', 0,'N', 0)" +
";;" +
"INSERT OR REPLACE INTO menu_menus " +
"(menu_id, menu_abb, menu_name, cat_id, print_priority, slot, color, set_order, sub_items, hasOnline, hasTakeout, hasDelivery, hasDineIn, hasTable, hasBar, hasForHere, hasToGo, hasDriveThru, active, unavailable, pos_image, option_id, online_store, shipping) " +
"VALUES " +
"(3,'SOD','Sodas', 2,'1', 0,'Blue','1','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','N','N', 0,'N', 0)" +
";;";
        // The two categories, Food with cat_id 1 and Drinks with cat_id 2, and three menus
        // (Burgers and Salads under cat_id 1, Sodas under 2) are written first, since every item
        // below names one of these menu_id values.
        nrq(bigsql);
        // Item prices are item_price; taxable 0 is the "No Taxcode" code.
        bigsql =
"INSERT OR REPLACE INTO menu_items " +
"(item_id, menu_id, item_name, item_abb, item_desc, item_price, item_type, printer, printer2, kds1, kds2, taxable, report_category, active, discountable, allow_option, qty, unavailable) " +
"VALUES " +
"(1, 1,'Cheeseburger','CHB','Beef burger with cheddar', 8.50,'F', 0, 0, 0, 0, 0, 0,'Y','Y','Y','N','N')" +
";;" +
"INSERT OR REPLACE INTO menu_items " +
"(item_id, menu_id, item_name, item_abb, item_desc, item_price, item_type, printer, printer2, kds1, kds2, taxable, report_category, active, discountable, allow_option, qty, unavailable) " +
"VALUES " +
"(2, 1,'Veggie Burger','VGB','Black bean patty', 7.95,'F', 0, 0, 0, 0, 0, 0,'Y','Y','Y','N','N')" +
";;" +
"INSERT OR REPLACE INTO menu_items " +
"(item_id, menu_id, item_name, item_abb, item_desc, item_price, item_type, printer, printer2, kds1, kds2, taxable, report_category, active, discountable, allow_option, qty, unavailable) " +
"VALUES " +
"(3, 2,'Garden Salad','GSL','Greens, tomato, cucumber', 6.25,'F', 0, 0, 0, 0, 0, 0,'Y','Y','Y','N','N')" +
";;" +
"INSERT OR REPLACE INTO menu_items " +
"(item_id, menu_id, item_name, item_abb, item_desc, item_price, item_type, printer, printer2, kds1, kds2, taxable, report_category, active, discountable, allow_option, qty, unavailable) " +
"VALUES " +
"(4, 3,'Cola','COL','', 1.95,'D', 0, 0, 0, 0, 0, 0,'Y','Y','Y','N','N')" +
";;" +
"INSERT OR REPLACE INTO menu_items " +
"(item_id, menu_id, item_name, item_abb, item_desc, item_price, item_type, printer, printer2, kds1, kds2, taxable, report_category, active, discountable, allow_option, qty, unavailable) " +
"VALUES " +
"(5, 3,'Lemonade','LEM','', 2.25,'D', 0, 0, 0, 0, 0, 0,'Y','Y','Y','N','N')" +
";;";
        // Items 1 and 2 belong to menu 1, item 3 to menu 2, and items 4 and 5 to menu 3; INSERT OR
        // REPLACE lets a rerun overwrite these rows rather than add new ones.
        nrq(bigsql);
        // Type S is a required single choice, type O a free choice; sort_type follows the loader
        // (S 1, O 2), so Cook comes before Toppings.
        bigsql =
"INSERT OR REPLACE INTO menu_optionsets " +
"(optionset_id, optionset_name, required, type, quantity, print_options, online, multiples, max_multiple, has_dinein, has_takeout, has_delivery, has_table, has_bar, has_forhere, has_togo, has_drivethru, multiset, sort_order, auto_add, sort_type) " +
"VALUES " +
"(1,'Cook','Y','S', 1,'Y','N','N', 0,'Y','Y','Y','Y','Y','Y','Y','Y','N', 1,'N', 1)" +
";;" +
"INSERT OR REPLACE INTO menu_optionsets " +
"(optionset_id, optionset_name, required, type, quantity, print_options, online, multiples, max_multiple, has_dinein, has_takeout, has_delivery, has_table, has_bar, has_forhere, has_togo, has_drivethru, multiset, sort_order, auto_add, sort_type) " +
"VALUES " +
"(2,'Toppings','N','O', 0,'Y','N','N', 0,'Y','Y','Y','Y','Y','Y','Y','Y','N', 2,'N', 2)" +
";;" +
"INSERT OR REPLACE INTO menu_optionsets " +
"(optionset_id, optionset_name, required, type, quantity, print_options, online, multiples, max_multiple, has_dinein, has_takeout, has_delivery, has_table, has_bar, has_forhere, has_togo, has_drivethru, multiset, sort_order, auto_add, sort_type) " +
"VALUES " +
"(3,'Size','Y','S', 1,'Y','N','N', 0,'Y','Y','Y','Y','Y','Y','Y','Y','N', 1,'N', 1)" +
";;" +
"INSERT INTO menu_item2optionset (item_id, optionset_id) VALUES (1, 1);;" +
"INSERT INTO menu_item2optionset (item_id, optionset_id) VALUES (1, 2);;" +
"INSERT INTO menu_item2optionset (item_id, optionset_id) VALUES (2, 2);;" +
"INSERT INTO menu_item2optionset (item_id, optionset_id) VALUES (4, 3);;" +
"INSERT INTO menu_item2optionset (item_id, optionset_id) VALUES (5, 3);;";
        // The link rows use plain INSERT, so unlike the OR REPLACE rows a rerun handles them by
        // the link table's own constraints. Cheeseburger gets Cook and Toppings, Veggie Burger
        // gets Toppings, both sodas get Size, and the salad gets none.
        nrq(bigsql);
        // Every option carries no modifiers (hasMod N, mod prices 0) and allows a single one.
        String columns =
"(option_id, optionset_id, option_name, option_price, option_type, print_priority, mod1, mod2, mod3, mod4, mod5, mod6, mod7, mod8, mod9, mod10, mod11, mod12, hasMod1, hasMod2, hasMod3, hasMod4, hasMod5, hasMod6, hasMod7, hasMod8, hasMod9, hasMod10, hasMod11, hasMod12, pos_image, allow1, allow2, allow3, allow4, allow5, allow6, allow7, allow8, allow9, allow10, multiset_id, sort_order) ";
        // Fills the 36 columns from mod1 through multiset_id: 12 zero mods, 12 N hasMod flags, an
        // N pos_image, allow1 Y and allow2 to allow10 N, then multiset_id 0. The trailing comma
        // leaves sort_order to each row, so changing the column list means changing this string
        // with it.
        String noMods = " 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,'N','N','N','N','N','N','N','N','N','N','N','N','N','Y','N','N','N','N','N','N','N','N','N', 0, ";
        // Each row gives six values, then noMods, then sort_order, for 43 in all; for example
        // option 4 is Bacon in set 2 at 1.50 with sort_order 1.
        bigsql =
"INSERT OR REPLACE INTO menu_options " + columns + "VALUES (1, 1,'Medium Rare', 0,'O', 1," + noMods + "1);;" +
"INSERT OR REPLACE INTO menu_options " + columns + "VALUES (2, 1,'Medium', 0,'O', 1," + noMods + "2);;" +
"INSERT OR REPLACE INTO menu_options " + columns + "VALUES (3, 1,'Well Done', 0,'O', 1," + noMods + "3);;" +
"INSERT OR REPLACE INTO menu_options " + columns + "VALUES (4, 2,'Bacon', 1.50,'O', 1," + noMods + "1);;" +
"INSERT OR REPLACE INTO menu_options " + columns + "VALUES (5, 2,'Avocado', 1.25,'O', 1," + noMods + "2);;" +
"INSERT OR REPLACE INTO menu_options " + columns + "VALUES (6, 2,'Onions', 0,'O', 1," + noMods + "3);;" +
"INSERT OR REPLACE INTO menu_options " + columns + "VALUES (7, 3,'Small', 0,'O', 1," + noMods + "1);;" +
"INSERT OR REPLACE INTO menu_options " + columns + "VALUES (8, 3,'Large', 0.75,'O', 1," + noMods + "2);;";
        // Runs after the option sets exist, so each optionset_id here (1 Cook, 2 Toppings, 3 Size)
        // already has its row.
        nrq(bigsql);
    }
	
	
}/***END ocdbQuery***/
