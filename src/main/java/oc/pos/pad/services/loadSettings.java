/*
 * Keeps the terminal's POS configuration in local SQLite tables and answers typed questions about
 * it. With sync set, the constructor recreates the tables, then fills settings_pos,
 * terminal_settings, menu_taxcodes and printers from JSON arrays fetched through MSSQLconnecter,
 * and finally inserts default rows where a table is still empty. Each loader records its own
 * failure in a static flag, and retrySync reads these flags to reload only the tables that failed.
 * Most reader methods take the first row of one table, with a dummy_ prefix in demo mode, and fall
 * back to a fixed value when the table has no row.
 */
package oc.pos.pad.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

import oc.pos.pad.OrderCounterActivitys;
import oc.pos.pad.connecters.MSSQLconnecter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OC_DB, CONTEXT, DEMO_MODE, SYNC_SUCCESS and nrq are not declared here and come from ocdbQuery.
 * nrq is used for every statement whose result this class does not read.
 */
public class loadSettings extends ocdbQuery {

	public static final int IDTECH_SHUTTLE = 2;
	public static final int MAGTECH_BULLET = 1;

	/**
	 * The per-table success flags are static, so every instance shares them. A failure during the
	 * constructor's sync is therefore still visible to retrySync on another instance. They start
	 * true, so retrySync fetches nothing until some loader has failed.
	 */
	private static boolean SETTINGS_SUCCESS = true, TERMINAL_SETTINGS_SUCCESS = true;
	private static boolean TAXCODES_SUCCESS = true, PRINTERS_SUCCESS = true;
	/**
	 * Table-name prefix used by the readers. It is empty for the real tables and becomes "dummy_"
	 * only when the syncing constructor sees DEMO_MODE. An instance built with the two-argument
	 * constructor always reads the real tables.
	 */
	private String DUMMY = "";

	/**
	 * These are query identifiers passed as the first argument to MSSQLconnecter. Before use, the
	 * terminal one gets "&mac=" plus the device MAC address appended.
	 */
	private static final String MSSQL_SETTINGS = "mnb";
	private static final String MSSQL_TERMINAL_SETTINGS = "bvc";
	private static final String MSSQL_TAXCODES = "cxz";
	private static final String MSSQL_PRINTERS = "hwht";

	/**
	 * Wraps an existing database without creating tables, fetching anything or setting the demo
	 * prefix. The tables must already exist before any reader is called.
	 */
	public loadSettings(SQLiteDatabase dbHolder, Context cHolder) {
		super(dbHolder, cHolder);
	}

	//CONSTRUCTOR
	//SET AND UPDATE ALL TABLES
	public loadSettings(SQLiteDatabase dbHolder, Context cHolder, boolean sync) {
		// With sync false, the tables are only created if they are absent, and nothing is fetched.
		super(dbHolder, sync, cHolder);
		// The tables must exist before the loaders build InsertHelpers on them. With sync true
		// this call also drops them first, so each load below starts from an empty table.
		createTables(sync);
		// The prefix only redirects reads. The dummy_ tables it points at are built by
		// runDemoMode, which has to run before any reader on this instance.
		if(DEMO_MODE) {
			DUMMY = "dummy_";
		}
		if (sync) {
			MSSQLconnecter settingsCon = new MSSQLconnecter(MSSQL_SETTINGS, cHolder);
			// Each set* call catches its own failures and flags them. One table that fails
			// therefore does not stop the later fetches.
			setSettings_pos2(settingsCon.getResultArray());

			// The cast requires cHolder to be an OrderCounterActivitys. Any other Context throws
			// ClassCastException here, after settings_pos has already been loaded and before
			// defaultSettings runs.
			String mac = ((OrderCounterActivitys) cHolder).macAddress();

			MSSQLconnecter terminalCon = new MSSQLconnecter(MSSQL_TERMINAL_SETTINGS+"&mac="+mac, cHolder);
			setTerminal_settings2(terminalCon.getResultArray());

			// menu_taxcodes was just recreated with the "No Taxcode" row, so the server's codes
			// are added after it.
			MSSQLconnecter taxCon = new MSSQLconnecter(MSSQL_TAXCODES, cHolder);
			setMenu_taxcodes(taxCon.getResultArray());

			MSSQLconnecter printerCon = new MSSQLconnecter(MSSQL_PRINTERS, cHolder);
			// printers was dropped by createTables. Its UNIQUE(printer_id) replace rule only
			// matters here for duplicate ids within this one result.
			setPrinters(printerCon.getResultArray());

			// This runs last, so INSERT OR IGNORE only adds a row where the sync left no row with
			// _ID 1. Example: if terminal sync returns one row, that row takes _ID 1 in the empty
			// table and the default is skipped. If the result has zero rows, the default row is
			// added. personal_settings is never loaded from the server, so after a completed sync
			// it holds only this default row.
			defaultSettings();
		}
	}

	//RETRY SYNC OF SETTINGS INCASE THEY DO NOT WORK
	public void retrySync() {
		// SYNC_SUCCESS is set true first, and any setter that fails during this retry sets it back to
		// false.
		SYNC_SUCCESS = true;

		// Each block sets its flag back to true before reloading, so the loader can clear it again
		// if this attempt also fails. Tables that loaded fine are not fetched again. Neither
		// createTables nor defaultSettings is rerun here.
		if(!SETTINGS_SUCCESS) {
			SETTINGS_SUCCESS = true;
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_SETTINGS, CONTEXT);
			setSettings_pos2(conn.getResultArray());
		}
		if(!TERMINAL_SETTINGS_SUCCESS) {
			TERMINAL_SETTINGS_SUCCESS = true;
			// This uses the inherited CONTEXT, which must be an OrderCounterActivitys for the MAC
			// lookup to work.
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_TERMINAL_SETTINGS+"&mac="+((OrderCounterActivitys) CONTEXT).macAddress(), CONTEXT);
			setTerminal_settings2(conn.getResultArray());
		}

		if(!TAXCODES_SUCCESS) {
			// menu_taxcodes is not cleared first. The reload appends to whatever rows the table
			// already holds.
			TAXCODES_SUCCESS = true;
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_TAXCODES, CONTEXT);
			setMenu_taxcodes(conn.getResultArray());
		}

		if(!PRINTERS_SUCCESS) {
			// setPrinters does not clear the table. A row whose printer_id is already stored
			// replaces the old row through the table's ON CONFLICT REPLACE rule.
			PRINTERS_SUCCESS = true;
			MSSQLconnecter conn = new MSSQLconnecter(MSSQL_PRINTERS, CONTEXT);
			setPrinters(conn.getResultArray());
		}
	}

	/**
	 * Runs raw SQL with no bound arguments. The caller owns the returned cursor and must close it.
	 */
	@Override
	protected Cursor query(String sql) {
		Cursor Temp = OC_DB.rawQuery(sql, null);
		return Temp;
	}


	//SET DEFAULT SETTINGS - IN CASE THERE IS A SYNC ISSUE
	//INSERTS A DEFAULT TERMINAL AND PERSONAL SETTING LINE IF THERE ISN'T ANY
	public void defaultSettings() {
		// INSERT OR IGNORE leaves an existing _ID 1 row untouched. Calling this again therefore
		// never overwrites synced values or a row count changed through setRows.
		String sql = "INSERT OR IGNORE INTO personal_settings(_ID, custom, rows, img, search_bar, table_details) VALUES('1','0','5','none','Y','Y')";
		nrq(sql);

		// The statement-level OR IGNORE overrides the table's ON CONFLICT REPLACE clause. An
		// existing _ID 1 row is kept, not replaced.
		sql = "INSERT OR IGNORE INTO terminal_settings(_ID, station_delivery, station_takeout, station_dinein, station_tables, station_bartab, station_forhere, station_togo, auto_kitchen, kitchen_selection, first_cat, first_section, seats_active, seatMethod, default_order_type, active_credit_cards, hostess_app, kiosk_mode) VALUES('1','Y','Y','Y','Y','Y','Y','Y','Y','Y','1','1','Y','T','Table', 'N','N','N')";
		nrq(sql);
	}

	//CREATE ALL THE TABLES IF THEY AREN'T FOUND IN THE NORMAL OC DB
	private void createTables(boolean sync) {
		String createTable;
		// With sync, each table is dropped right before its CREATE, so it comes back empty.
		// Without sync, CREATE TABLE IF NOT EXISTS keeps the rows already stored.
		if(sync) {
			createTable = "DROP table IF EXISTS settings_pos;";
			nrq(createTable);
		}

		// UNIQUE(_ID) ON CONFLICT REPLACE makes an insert with an existing _ID overwrite that row.
		// The loaders never bind _ID, so SQLite assigns it. The column order here must match
		// dummy_settings_pos, because createDummyTables copies between them with SELECT *.
		createTable = "CREATE TABLE IF NOT EXISTS settings_pos(_ID INTEGER PRIMARY KEY, numGuests char(1), require_fname char(1), require_lname char(1), require_phone char(1), remove_reason char(1), dinein_number char(1), delivery_number char(1), takeout_number char(1), bar_number char(1), drinkPerGuest char(1), override_drinks char(1), override_custom_option_price char(1), override_custom_item_price char(1), numGuests_bar char(1), showall_unavailable char(1), showall_timeset char(1), showall_ordertype char(1), for_here_number char(1), for_here_name char(1), togo_name char(1), takeout char(1), delivery char(1), customItem char(1), custom_item_override char(1), override_remove_item char(1), check_connection char(1), submit_live_orders char(1), ping_time int, retry_ping int, new_order_on_submit char(1), station1 varchar(255), station2 varchar(255), station3 varchar(255), station4 varchar(255), station5 varchar(255), station6 varchar(255), station7 varchar(255), station8 varchar(255), station9 varchar(255), station10 varchar(255), btn_amount1 decimal(10, 2), btn_amount2 decimal(10, 2), btn_amount3 decimal(10, 2), btn_amount4 decimal(10, 2), btn_amount5 decimal(10, 2), btn_amount6 decimal(10, 2), btn_amount7 decimal(10, 2), btn_amount8 decimal(10, 2), btn_amount9 decimal(10, 2), btnQuarter_alt decimal(10, 2), btnThird_alt decimal(10, 2), btnHalf_alt decimal(10, 2), btnQuarter char(1), btnThird char(1), btnHalf char(1), accept_cash char(1), accept_credit char(1), accept_giftcard char(1), accept_check char(1), server_accept_cash char(1), server_accept_credit char(1), server_accept_giftcard char(1), server_accept_check char(1), bank_bar char(1), bank_table char(1), bank_dinein char(1), bank_takeout char(1), bank_delivery char(1), reset_table char(1), gratuityTax char(1), override_gratuity char(1), gratuity_amt decimal(10,2), cc_activation_code varchar(15), cc_username varchar(255), cc_password varchar(255), credit char(1), check_over decimal(10,2), check_over_allow char(1), giftcard_proc char(1), kitchen_edit_ticket char(1), UNIQUE (_ID) ON CONFLICT REPLACE);";
		nrq(createTable);

		if(sync) {
			createTable = "DROP table IF EXISTS printer_settings;";
			nrq(createTable);
		}
		createTable = "CREATE TABLE IF NOT EXISTS printer_settings(_ID INTEGER PRIMARY KEY, printer_name varchar(255), order_method varchar(1));";
		nrq(createTable);

		if(sync) {
			createTable = "DROP table IF EXISTS personal_settings;";
			nrq(createTable);
		}
		// The only writers of personal_settings in this class are defaultSettings and setRows.
		createTable = "CREATE TABLE IF NOT EXISTS personal_settings(_ID INTEGER PRIMARY KEY, custom int, rows int, img varchar(50), search_bar char(1), table_details char(1));";
		nrq(createTable);

		if(sync) {
			createTable = "DROP TABLE IF EXISTS menu_taxcodes; ";
			nrq(createTable);
		}
		createTable = "CREATE TABLE IF NOT EXISTS menu_taxcodes(_ID INTEGER PRIMARY KEY, taxcode_id int, reverse char(1), taxcode_name varchar(255), taxrate decimal(10,4), selectable char(1));";
		nrq(createTable);

		if(sync) {
			// This seeds taxcode_id 0 only on a sync, right after the drop. taxcodes() therefore
			// lists it first unless the server sends a lower id. Without sync, the table keeps
			// whatever it already held.
			createTable = "INSERT INTO menu_taxcodes VALUES(null, 0, 'N', 'No Taxcode', 0.0000, 'N');";
			nrq(createTable);
		}

		if(sync) {
			createTable = "DROP table IF EXISTS terminal_settings;";
			nrq(createTable);
		}
		// Columns must stay in the same order as dummy_terminal_settings for the SELECT * copy in
		// createDummyTables.
		createTable = "CREATE TABLE IF NOT EXISTS terminal_settings(_ID INTEGER PRIMARY KEY, station_delivery char(1), station_takeout char(1), station_dinein char(1), station_tables char(1), station_bartab char(1), station_forhere char(1), station_togo char(1), auto_kitchen char(1), kitchen_selection char(1), first_cat int, first_section int, seats_active char(1), seatMethod char(1), default_order_type varchar(50), active_credit_cards char(1), hostess_app char(1), kiosk_mode char(1), UNIQUE (_ID) ON CONFLICT REPLACE);";
		nrq(createTable);

		if(sync) {
			createTable = "DROP table IF EXISTS printers;";
			nrq(createTable);
		}
		// Rows are keyed by printer_id through ON CONFLICT REPLACE, which is why setPrinters can
		// insert without deleting first. printer_id has no declared type, so the text values bound
		// by setPrinters are stored as text.
		createTable = "CREATE TABLE IF NOT EXISTS printers(printer_name varchar(255), type char(1), terminal varchar(255), kitchen_id bigint, send_expo char(1), display_name varchar(255), selectable char(1), printer_id, UNIQUE (printer_id) ON CONFLICT REPLACE);";
		nrq(createTable);
	}

	/**
	 * Builds the dummy_ tables for demo mode. The settings and terminal tables are copied from the
	 * real ones, while personal settings get only the fixed default row. The DEFAULT clauses apply
	 * only to rows inserted without those columns, so they do not change copied rows.
	 */
	private void createDummyTables() {
		nrq("CREATE TABLE IF NOT EXISTS dummy_settings_pos(_ID INTEGER PRIMARY KEY, numGuests char(1) DEFAULT 'Y', require_fname char(1) DEFAULT 'N', require_lname char(1) DEFAULT 'N', require_phone char(1) DEFAULT 'N', remove_reason char(1) DEFAULT 'N', dinein_number char(1) DEFAULT 'N', delivery_number char(1) DEFAULT 'Y', takeout_number char(1) DEFAULT 'Y', bar_number char(1) DEFAULT 'Y', drinkPerGuest char(1) DEFAULT 'Y', override_drinks char(1) DEFAULT 'Y', override_custom_option_price char(1) DEFAULT 'Y', override_custom_item_price char(1) DEFAULT 'Y', numGuests_bar char(1) DEFAULT 'Y', showall_unavailable char(1) DEFAULT 'Y', showall_timeset char(1) DEFAULT 'Y', showall_ordertype char(1) DEFAULT 'Y', for_here_number char(1) DEFAULT 'Y', for_here_name char(1) DEFAULT 'Y', togo_name char(1) DEFAULT 'Y', takeout char(1) DEFAULT 'Y', delivery char(1) DEFAULT 'Y', customItem char(1) DEFAULT 'Y', custom_item_override char(1) DEFAULT 'Y', override_remove_item char(1) DEFAULT 'Y', check_connection char(1) DEFAULT 'Y', submit_live_orders char(1) DEFAULT 'Y', ping_time int DEFAULT 10, retry_ping int DEFAULT 60, new_order_on_submit char(1) DEFAULT 'N', station1 varchar(255), station2 varchar(255), station3 varchar(255), station4 varchar(255), station5 varchar(255), station6 varchar(255), station7 varchar(255), station8 varchar(255), station9 varchar(255), station10 varchar(255), btn_amount1 decimal(10, 2), btn_amount2 decimal(10, 2), btn_amount3 decimal(10, 2), btn_amount4 decimal(10, 2), btn_amount5 decimal(10, 2), btn_amount6 decimal(10, 2), btn_amount7 decimal(10, 2), btn_amount8 decimal(10, 2), btn_amount9 decimal(10, 2), btnQuarter_alt decimal(10, 2), btnThird_alt decimal(10, 2), btnHalf_alt decimal(10, 2), btnQuarter char(1) DEFAULT 'Y', btnThird char(1) DEFAULT 'Y', btnHalf char(1) DEFAULT 'Y', accept_cash char(1) DEFAULT 'Y', accept_credit char(1) DEFAULT 'Y', accept_giftcard char(1) DEFAULT 'Y', accept_check char(1) DEFAULT 'Y', server_accept_cash char(1) DEFAULT 'Y', server_accept_credit char(1) DEFAULT 'Y', server_accept_giftcard char(1) DEFAULT 'Y', server_accept_check char(1) DEFAULT 'Y', bank_bar char(1) DEFAULT 'Y', bank_table char(1) DEFAULT 'Y', bank_dinein char(1) DEFAULT 'Y', bank_takeout char(1) DEFAULT 'Y', bank_delivery char(1) DEFAULT 'Y', reset_table char(1) DEFAULT 'Y', gratuityTax char(1) DEFAULT 'N', override_gratuity char(1) DEFAULT 'N', gratuity_amt decimal(10,2) DEFAULT '0.18', cc_activation_code varchar(15), cc_username varchar(255), cc_password varchar(255), credit char(1), check_over decimal(10,2), check_over_allow char(1), giftcard_proc char(1), kitchen_edit_ticket char(1));");
		// SELECT * matches columns by position, so dummy_settings_pos must list the same columns
		// in the same order as settings_pos. The target must start empty, or copied _ID values
		// collide with the primary key. runDemoMode ensures this by dropping the table first.
		nrq("INSERT INTO dummy_settings_pos SELECT * FROM settings_pos");

		nrq("CREATE TABLE IF NOT EXISTS dummy_personal_settings(_ID INTEGER PRIMARY KEY, custom int, rows int, img varchar(50), search_bar char(1), table_details char(1));");
		// Unlike the other two dummy tables, this one is not copied from personal_settings. It
		// always starts from the fixed default row.
		nrq("INSERT OR IGNORE INTO dummy_personal_settings(_ID, custom, rows, img, search_bar, table_details) VALUES('1','0','5','none','Y','Y')");

		nrq("CREATE TABLE IF NOT EXISTS dummy_terminal_settings(_ID INTEGER PRIMARY KEY, station_delivery char(1) DEFAULT 'Y', station_takeout char(1) DEFAULT 'Y', station_dinein char(1) DEFAULT 'Y', station_tables char(1) NOT NULL DEFAULT 'Y', station_bartab char(1) DEFAULT 'Y', station_forhere char(1) DEFAULT 'Y', station_togo char(1) DEFAULT 'Y', auto_kitchen char(1) DEFAULT 'Y', kitchen_selection char(1) DEFAULT 'Y', first_cat int, first_section int, seats_active char(1), seatMethod char(1), default_order_type varchar(50), active_credit_cards char(1), hostess_app char(1), kiosk_mode char(1));");
		// This is the same positional copy as for settings_pos, so dummy_terminal_settings has to
		// keep terminal_settings' column order.
		nrq("INSERT INTO dummy_terminal_settings SELECT * FROM terminal_settings");
	}

	/**
	 * No table references another, so the drop order does not matter. On an instance whose prefix
	 * is dummy_, the readers then query tables that no longer exist until runDemoMode rebuilds
	 * them.
	 */
	public void removeDummyTables() {
		nrq("DROP TABLE IF EXISTS dummy_terminal_settings");
		nrq("DROP TABLE IF EXISTS dummy_personal_settings");
		nrq("DROP TABLE IF EXISTS dummy_settings_pos");
	}

	/**
	 * Dropping first means each run takes a fresh copy of the current real settings, with no
	 * primary-key conflicts against rows from an earlier run.
	 */
	public void runDemoMode() {
		removeDummyTables();
		createDummyTables();
	}

	/* Settings Pos ========================================================================================================================================================================*/
	public boolean setSettings_pos2(JSONArray result) {

		// The delete runs outside the transaction below. If the load later fails and rolls back,
		// settings_pos stays empty, and the readers return their fallback values until retrySync
		// succeeds.
		nrq("DELETE FROM settings_pos");

		try {
			try {
				// Locking is turned off only for the bulk load. The outer finally turns it back on
				// even when the load throws.
				OC_DB.setLockingEnabled(false);
				// All inserts share one transaction, and endTransaction commits only if
				// setTransactionSuccessful was reached. A JSON error on any row therefore discards
				// every row this call inserted.
				OC_DB.beginTransaction();
				try {
					// InsertHelper compiles one insert statement and reuses it for each row, so
					// the column indexes are looked up once here. _ID is not bound, so SQLite
					// assigns each row's key.
					DatabaseUtils.InsertHelper ins = new DatabaseUtils.InsertHelper(OC_DB,"settings_pos");
					final int numGuestsColumn = ins.getColumnIndex("numGuests");
					final int require_fnameColumn = ins.getColumnIndex("require_fname");
					final int require_lnameColumn = ins.getColumnIndex("require_lname");
					final int require_phoneColumn = ins.getColumnIndex("require_phone");
					final int remove_reasonColumn = ins.getColumnIndex("remove_reason");
					final int dinein_numberColumn = ins.getColumnIndex("dinein_number");
					final int delivery_numberColumn = ins.getColumnIndex("delivery_number");
					final int takeout_numberColumn = ins.getColumnIndex("takeout_number");
					final int bar_numberColumn = ins.getColumnIndex("bar_number");
					final int drinkPerGuestColumn = ins.getColumnIndex("drinkPerGuest");
					final int override_drinksColumn = ins.getColumnIndex("override_drinks");
					final int override_custom_option_priceColumn = ins.getColumnIndex("override_custom_option_price");
					final int override_custom_item_priceColumn = ins.getColumnIndex("override_custom_item_price");
					final int numGuests_barColumn = ins.getColumnIndex("numGuests_bar");
					final int showall_unavailableColumn = ins.getColumnIndex("showall_unavailable");
					final int showall_timesetColumn = ins.getColumnIndex("showall_timeset");
					final int showall_ordertypeColumn = ins.getColumnIndex("showall_ordertype");
					final int for_here_numberColumn = ins.getColumnIndex("for_here_number");
					final int for_here_nameColumn = ins.getColumnIndex("for_here_name");
					final int togo_nameColumn = ins.getColumnIndex("togo_name");
					final int takeoutColumn = ins.getColumnIndex("takeout");
					final int deliveryColumn = ins.getColumnIndex("delivery");
					final int customItemColumn = ins.getColumnIndex("customItem");
					final int custom_item_overrideColumn = ins.getColumnIndex("custom_item_override");
					final int override_remove_itemColumn = ins.getColumnIndex("override_remove_item");
					final int check_connectionColumn = ins.getColumnIndex("check_connection");
					final int submit_live_ordersColumn = ins.getColumnIndex("submit_live_orders");
					final int ping_timeColumn = ins.getColumnIndex("ping_time");
					final int retry_pingColumn = ins.getColumnIndex("retry_ping");
					final int new_order_on_submitColumn = ins.getColumnIndex("new_order_on_submit");
					final int station1Column = ins.getColumnIndex("station1");
					final int station2Column = ins.getColumnIndex("station2");
					final int station3Column = ins.getColumnIndex("station3");
					final int station4Column = ins.getColumnIndex("station4");
					final int station5Column = ins.getColumnIndex("station5");
					final int station6Column = ins.getColumnIndex("station6");
					final int station7Column = ins.getColumnIndex("station7");
					final int station8Column = ins.getColumnIndex("station8");
					final int station9Column = ins.getColumnIndex("station9");
					final int station10Column = ins.getColumnIndex("station10");
					final int btn_amount1Column = ins.getColumnIndex("btn_amount1");
					final int btn_amount2Column = ins.getColumnIndex("btn_amount2");
					final int btn_amount3Column = ins.getColumnIndex("btn_amount3");
					final int btn_amount4Column = ins.getColumnIndex("btn_amount4");
					final int btn_amount5Column = ins.getColumnIndex("btn_amount5");
					final int btn_amount6Column = ins.getColumnIndex("btn_amount6");
					final int btn_amount7Column = ins.getColumnIndex("btn_amount7");
					final int btn_amount8Column = ins.getColumnIndex("btn_amount8");
					final int btn_amount9Column = ins.getColumnIndex("btn_amount9");
					final int btnQuarter_altColumn = ins.getColumnIndex("btnQuarter_alt");
					final int btnThird_altColumn = ins.getColumnIndex("btnThird_alt");
					final int btnHalf_altColumn = ins.getColumnIndex("btnHalf_alt");
					final int btnQuarterColumn = ins.getColumnIndex("btnQuarter");
					final int btnThirdColumn = ins.getColumnIndex("btnThird");
					final int btnHalfColumn = ins.getColumnIndex("btnHalf");
					final int accept_cashColumn = ins.getColumnIndex("accept_cash");
					final int accept_creditColumn = ins.getColumnIndex("accept_credit");
					final int accept_giftcardColumn = ins.getColumnIndex("accept_giftcard");
					final int accept_checkColumn = ins.getColumnIndex("accept_check");
					final int server_accept_cashColumn = ins.getColumnIndex("server_accept_cash");
					final int server_accept_creditColumn = ins.getColumnIndex("server_accept_credit");
					final int server_accept_giftcardColumn = ins.getColumnIndex("server_accept_giftcard");
					final int server_accept_checkColumn = ins.getColumnIndex("server_accept_check");
					final int bank_barColumn = ins.getColumnIndex("bank_bar");
					final int bank_tableColumn = ins.getColumnIndex("bank_table");
					final int bank_dineinColumn = ins.getColumnIndex("bank_dinein");
					final int bank_takeoutColumn = ins.getColumnIndex("bank_takeout");
					final int bank_deliveryColumn = ins.getColumnIndex("bank_delivery");
					final int reset_tableColumn = ins.getColumnIndex("reset_table");
					final int gratuityTaxColumn = ins.getColumnIndex("gratuityTax");
					final int override_gratuityColumn = ins.getColumnIndex("override_gratuity");
					final int gratuity_amtColumn = ins.getColumnIndex("gratuity_amt");
					final int cc_activation_codeColumn = ins.getColumnIndex("cc_activation_code");
					final int cc_usernameColumn = ins.getColumnIndex("cc_username");
					final int cc_passwordColumn = ins.getColumnIndex("cc_password");
					final int creditColumn = ins.getColumnIndex("credit");
					final int check_overColumn = ins.getColumnIndex("check_over");
					final int check_over_allowColumn = ins.getColumnIndex("check_over_allow");
					final int giftcard_procColumn = ins.getColumnIndex("giftcard_proc");
					final int kitchen_edit_ticketColumn = ins.getColumnIndex("kitchen_edit_ticket");

					try {
						for (int i = 0; i < result.length(); i++) {
							JSONObject json_data = result.getJSONObject(i);
							// prepareForInsert clears the previous row's bindings, so values from
							// one row cannot leak into the next.
							ins.prepareForInsert();
							// JSONObject.getString throws JSONException when a key is absent, and
							// that aborts the whole load through the outer catch. Every value is
							// bound as text. The column affinities turn numeric text into numbers,
							// for example "10" in ping_time or "0.18" in gratuity_amt, and the
							// getInt and getDouble readers rely on that.
							ins.bind(numGuestsColumn, json_data.getString("numGuests"));
							ins.bind(require_fnameColumn, json_data.getString("require_fname"));
							ins.bind(require_lnameColumn, json_data.getString("require_lname"));
							ins.bind(require_phoneColumn, json_data.getString("require_phone"));
							ins.bind(remove_reasonColumn, json_data.getString("remove_reason"));
							ins.bind(dinein_numberColumn, json_data.getString("dinein_number"));
							ins.bind(delivery_numberColumn, json_data.getString("delivery_number"));
							ins.bind(takeout_numberColumn, json_data.getString("takeout_number"));
							ins.bind(bar_numberColumn, json_data.getString("bar_number"));
							ins.bind(drinkPerGuestColumn, json_data.getString("drinkPerGuest"));
							ins.bind(override_drinksColumn, json_data.getString("override_drinks"));
							ins.bind(override_custom_option_priceColumn, json_data.getString("override_custom_option_price"));
							ins.bind(override_custom_item_priceColumn, json_data.getString("override_custom_item_price"));
							ins.bind(numGuests_barColumn, json_data.getString("numGuests_bar"));
							ins.bind(showall_unavailableColumn, json_data.getString("showall_unavailable"));
							ins.bind(showall_timesetColumn, json_data.getString("showall_timeset"));
							ins.bind(showall_ordertypeColumn, json_data.getString("showall_ordertype"));
							ins.bind(for_here_numberColumn, json_data.getString("for_here_number"));
							ins.bind(for_here_nameColumn, json_data.getString("for_here_name"));
							ins.bind(togo_nameColumn, json_data.getString("togo_name"));
							ins.bind(takeoutColumn, json_data.getString("takeout"));
							ins.bind(deliveryColumn, json_data.getString("delivery"));
							ins.bind(customItemColumn, json_data.getString("customItem"));
							ins.bind(custom_item_overrideColumn, json_data.getString("custom_item_override"));
							ins.bind(override_remove_itemColumn, json_data.getString("override_remove_item"));
							ins.bind(check_connectionColumn, json_data.getString("check_connection"));
							ins.bind(submit_live_ordersColumn, json_data.getString("submit_live_orders"));
							ins.bind(ping_timeColumn, json_data.getString("ping_time"));
							ins.bind(retry_pingColumn, json_data.getString("retry_ping"));
							ins.bind(new_order_on_submitColumn, json_data.getString("new_order_on_submit"));
							ins.bind(station1Column, json_data.getString("station1"));
							ins.bind(station2Column, json_data.getString("station2"));
							ins.bind(station3Column, json_data.getString("station3"));
							ins.bind(station4Column, json_data.getString("station4"));
							ins.bind(station5Column, json_data.getString("station5"));
							ins.bind(station6Column, json_data.getString("station6"));
							ins.bind(station7Column, json_data.getString("station7"));
							ins.bind(station8Column, json_data.getString("station8"));
							ins.bind(station9Column, json_data.getString("station9"));
							ins.bind(station10Column, json_data.getString("station10"));
							ins.bind(btn_amount1Column, json_data.getString("btn_amount1"));
							ins.bind(btn_amount2Column, json_data.getString("btn_amount2"));
							ins.bind(btn_amount3Column, json_data.getString("btn_amount3"));
							ins.bind(btn_amount4Column, json_data.getString("btn_amount4"));
							ins.bind(btn_amount5Column, json_data.getString("btn_amount5"));
							ins.bind(btn_amount6Column, json_data.getString("btn_amount6"));
							ins.bind(btn_amount7Column, json_data.getString("btn_amount7"));
							ins.bind(btn_amount8Column, json_data.getString("btn_amount8"));
							ins.bind(btn_amount9Column, json_data.getString("btn_amount9"));
							ins.bind(btnQuarter_altColumn, json_data.getString("btnQuarter_alt"));
							ins.bind(btnThird_altColumn, json_data.getString("btnThird_alt"));
							ins.bind(btnHalf_altColumn, json_data.getString("btnHalf_alt"));
							ins.bind(btnQuarterColumn, json_data.getString("btnQuarter"));
							ins.bind(btnThirdColumn, json_data.getString("btnThird"));
							ins.bind(btnHalfColumn, json_data.getString("btnHalf"));
							ins.bind(accept_cashColumn, json_data.getString("accept_cash"));
							ins.bind(accept_creditColumn, json_data.getString("accept_credit"));
							ins.bind(accept_giftcardColumn, json_data.getString("accept_giftcard"));
							ins.bind(accept_checkColumn, json_data.getString("accept_check"));
							ins.bind(server_accept_cashColumn, json_data.getString("server_accept_cash"));
							ins.bind(server_accept_creditColumn, json_data.getString("server_accept_credit"));
							ins.bind(server_accept_giftcardColumn, json_data.getString("server_accept_giftcard"));
							ins.bind(server_accept_checkColumn, json_data.getString("server_accept_check"));
							ins.bind(bank_barColumn, json_data.getString("bank_bar"));
							ins.bind(bank_tableColumn, json_data.getString("bank_table"));
							ins.bind(bank_dineinColumn, json_data.getString("bank_dinein"));
							ins.bind(bank_takeoutColumn, json_data.getString("bank_takeout"));
							ins.bind(bank_deliveryColumn, json_data.getString("bank_delivery"));
							ins.bind(reset_tableColumn, json_data.getString("reset_table"));
							ins.bind(gratuityTaxColumn, json_data.getString("gratuityTax"));
							ins.bind(override_gratuityColumn, json_data.getString("override_gratuity"));
							ins.bind(gratuity_amtColumn, json_data.getString("gratuity_amt"));
							ins.bind(cc_activation_codeColumn, json_data.getString("cc_activation_code"));
							ins.bind(cc_usernameColumn, json_data.getString("cc_username"));
							ins.bind(cc_passwordColumn, json_data.getString("cc_password"));
							ins.bind(creditColumn, json_data.getString("credit"));
							ins.bind(check_overColumn, json_data.getString("check_over"));
							ins.bind(check_over_allowColumn, json_data.getString("check_over_allow"));
							ins.bind(giftcard_procColumn, json_data.getString("giftcard_proc"));
							ins.bind(kitchen_edit_ticketColumn, json_data.getString("kitchen_edit_ticket"));
							// Every result row is inserted. Most readers use the first row, while
							// getCheckOouButtons and paymentMethods end up with the values of the
							// last row.
							ins.execute();
						}
					} finally {
						// The helper is closed before the transaction ends, whether or not the
						// loop finished.
						ins.close();
					}
					// This is reached only when every row was inserted. Without it, endTransaction
					// rolls back.
					OC_DB.setTransactionSuccessful();
				} finally {
					OC_DB.endTransaction();
				}
			} finally {
				OC_DB.setLockingEnabled(true);
			}
		} catch (Throwable e) {
			//FLAG THE FAILED SYNC SO retrySync() LOADS IT AGAIN
			SYNC_SUCCESS = false;
			SETTINGS_SUCCESS = false;
			// Because the catch takes Throwable, JSON errors, SQLite errors and runtime exceptions
			// all end up here. Only the exception's text is logged.
			Log.e("Log This", "Error parsing data " + e.toString());
		}
		// The method always returns true, even on failure. Callers have to check the SUCCESS flags
		// or SYNC_SUCCESS instead.
		return true;
	}

	/* Terminal Settings ========================================================================================================================================================================*/
	public boolean setTerminal_settings2(JSONArray result) {

		// This follows the same delete-then-transaction pattern as setSettings_pos2. A failed load
		// leaves terminal_settings empty until retrySync or defaultSettings puts a row back.
		nrq("DELETE FROM terminal_settings");

		try {
			try {
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					// Only the seventeen listed columns are bound. _ID comes from SQLite, so the
					// first row after the delete gets _ID 1, which is the key defaultSettings
					// checks.
					DatabaseUtils.InsertHelper ins = new DatabaseUtils.InsertHelper(OC_DB,"terminal_settings");

					final int station_deliveryColumn = ins.getColumnIndex("station_delivery");
					final int station_takeoutColumn = ins.getColumnIndex("station_takeout");
					final int station_dineinColumn= ins.getColumnIndex("station_dinein");
					final int station_tablesColumn = ins.getColumnIndex("station_tables");
					final int station_bartabColumn = ins.getColumnIndex("station_bartab");
					final int station_forhereColumn = ins.getColumnIndex("station_forhere");
					final int station_togoColumn = ins.getColumnIndex("station_togo");
					final int auto_kitchenColumn = ins.getColumnIndex("auto_kitchen");
					final int kitchen_selectionColumn = ins.getColumnIndex("kitchen_selection");
					final int first_catColumn = ins.getColumnIndex("first_cat");
					final int first_sectionColumn = ins.getColumnIndex("first_section");
					final int seats_activeColumn = ins.getColumnIndex("seats_active");
					final int seatMethodColumn = ins.getColumnIndex("seatMethod");
					final int default_order_typeColumn = ins.getColumnIndex("default_order_type");
					final int active_credit_cardsColumn = ins.getColumnIndex("active_credit_cards");
					final int hostess_appColumn = ins.getColumnIndex("hostess_app");
					final int kiosk_modeColumn = ins.getColumnIndex("kiosk_mode");

					try
					{
						for(int i = 0; i < result.length() ; i++)
						{
							JSONObject json_data = result.getJSONObject(i);

							ins.prepareForInsert();

							ins.bind(station_deliveryColumn,json_data.getString("station_delivery"));
							ins.bind(station_takeoutColumn,json_data.getString("station_takeout"));
							ins.bind(station_dineinColumn,json_data.getString("station_dinein"));
							ins.bind(station_tablesColumn,json_data.getString("station_tables"));
							ins.bind(station_bartabColumn,json_data.getString("station_bartab"));
							ins.bind(station_forhereColumn,json_data.getString("station_forhere"));
							ins.bind(station_togoColumn,json_data.getString("station_togo"));
							ins.bind(auto_kitchenColumn,json_data.getString("auto_kitchen"));
							ins.bind(kitchen_selectionColumn,json_data.getString("kitchen_selection"));
							// first_cat and first_section go in as text and are stored as integers
							// through the int affinity, which lets first_cat() read them with
							// getInt.
							ins.bind(first_catColumn,json_data.getString("first_cat"));
							ins.bind(first_sectionColumn,json_data.getString("first_section"));
							ins.bind(seats_activeColumn,json_data.getString("seats_active"));
							ins.bind(seatMethodColumn,json_data.getString("seatMethod"));
							ins.bind(default_order_typeColumn,json_data.getString("default_order_type"));
							ins.bind(active_credit_cardsColumn,json_data.getString("active_credit_cards"));
							ins.bind(hostess_appColumn,json_data.getString("hostess_app"));
							ins.bind(kiosk_modeColumn,json_data.getString("kiosk_mode"));
							ins.execute();
						}

					}
					finally
					{
						ins.close();
					}
					// This is the commit point. Any exception from the loop skips it, so
					// endTransaction rolls back every row of this call.
					OC_DB.setTransactionSuccessful();
				}
				finally
				{
					OC_DB.endTransaction();
				}
			}
			finally
			{
				OC_DB.setLockingEnabled(true);
			}
		}
		catch (Throwable e)
		{
			//FLAG THE FAILED SYNC SO retrySync() LOADS IT AGAIN
			SYNC_SUCCESS = false;
			TERMINAL_SETTINGS_SUCCESS = false;
			Log.e("Log This","Error parsing data "+e.toString());
		}
		return true;
	}

	/* Printers ========================================================================================================================================================================*/
	public boolean setPrinters(JSONArray result) {

		// Unlike the other loaders, this one deletes nothing first. Each row is inserted, and a
		// printer_id that is already stored replaces its old row. Printers missing from the result
		// stay in the table.
		try {
			try {
				OC_DB.setLockingEnabled(false);
				OC_DB.beginTransaction();
				try {
					DatabaseUtils.InsertHelper ins = new DatabaseUtils.InsertHelper(OC_DB,"printers");

					final int printer_nameColumn = ins.getColumnIndex("printer_name");
					final int typeColumn = ins.getColumnIndex("type");
					final int terminalColumn = ins.getColumnIndex("terminal");
					final int kitchen_idColumn = ins.getColumnIndex("kitchen_id");
					final int send_expoColumn = ins.getColumnIndex("send_expo");
					final int display_nameColumn = ins.getColumnIndex("display_name");
					final int selectableColumn = ins.getColumnIndex("selectable");
					final int printer_idColumn = ins.getColumnIndex("printer_id");

					try
					{
						for(int i = 0; i < result.length() ; i++)
						{
							JSONObject json_data = result.getJSONObject(i);

							ins.prepareForInsert();

							ins.bind(printer_nameColumn,json_data.getString("printer_name"));
							ins.bind(typeColumn,json_data.getString("type"));
							ins.bind(terminalColumn,json_data.getString("terminal"));
							ins.bind(kitchen_idColumn,json_data.getString("kitchen_id"));
							ins.bind(send_expoColumn,json_data.getString("send_expo"));
							ins.bind(display_nameColumn,json_data.getString("display_name"));
							ins.bind(selectableColumn,json_data.getString("selectable"));
							// printer_id is bound as text into a column with no declared type, so
							// it stays text. getPrinters therefore sorts it as a string.
							ins.bind(printer_idColumn,json_data.getString("printer_id"));
							ins.execute();
						}

					}
					finally
					{
						ins.close();
					}
					// The commit is reached only when every printer row inserted. A JSON error
					// rolls back this call's rows and leaves the older rows in place.
					OC_DB.setTransactionSuccessful();
				}
				finally
				{
					OC_DB.endTransaction();
				}
			}
			finally
			{
				OC_DB.setLockingEnabled(true);
			}
		}
		catch (Throwable e)
		{
			//FLAG THE FAILED SYNC SO retrySync() LOADS IT AGAIN
			SYNC_SUCCESS = false;
			PRINTERS_SUCCESS = false;
			Log.e("Log This","Error parsing data "+e.toString());
		}
		return true;
	}

	/* Menu Taxcodes ========================================================================================================================================================================*/
	public boolean setMenu_taxcodes(JSONArray result) {
		// Inserts one row per result entry through ContentValues, with no transaction and no
		// delete, so the rows are appended to the table's current contents.
		try {

			JSONObject json_data;

			for(int i=0;i<result.length();i++){
				json_data = result.getJSONObject(i);
				ContentValues cv = new ContentValues();
				// taxcode_id is read with getInt, so it is stored as an integer and sorts
				// numerically in taxcodes(). org.json's getInt also accepts numeric strings such
				// as "3".
				cv.put("taxcode_id", json_data.getInt("taxcode_id"));
				cv.put("reverse", json_data.getString("reverse"));
				cv.put("taxcode_name", json_data.getString("taxcode_name"));
				// taxrate is passed as text. The decimal column's numeric affinity stores a value
				// such as "0.0825" as a number.
				cv.put("taxrate", json_data.getString("taxrate"));
				cv.put("selectable", json_data.getString("selectable"));
				// SQLiteDatabase.insert returns -1 on failure instead of throwing, so an insert
				// error does not reach either catch below.
				OC_DB.insert("menu_taxcodes",null,cv);
			}
			return true;
		} catch(JSONException e){
			Log.e("log_tag", "Error parsing data " + e.toString());
		} catch(NullPointerException e) {
			Log.e("Menu Sync", "Null Pointer taxcodes - " + e.toString());
			TAXCODES_SUCCESS = false;
			SYNC_SUCCESS = false;
		}
		return true;
	}

	//UPDATE THE AMOUNT OF ROWS THE BUTTONS WILL HAVE (DEFAULT=5)
	public void setRows(int rows) {
		// Applies to every personal_settings row, and always to the real table, even when the
		// readers use the dummy_ prefix. The int is placed in quotes, and the int affinity stores
		// '7' as 7.
		nrq("UPDATE personal_settings SET rows='"+rows+"'");
	}

	/**
	 * Reads station_tables from the first row. An empty table keeps the "Y" fallback and answers
	 * true, and a lower-case "y" also counts as yes.
	 */
	public boolean table_service() {
		String[] col = {"station_tables"};
		// A query with no selection returns every row, but only the first row is used.
		Cursor TempCursor = OC_DB.query(DUMMY+"terminal_settings", col, null, null, null, null, null);
		// On an empty table moveToFirst returns false and getString then throws. The empty catch
		// turns that into keeping the fallback.
		TempCursor.moveToFirst();
		boolean t = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if(temp.equalsIgnoreCase("Y")) {
			t = true;
		}
		return t;
	}
	
	/**
	 * This follows the same first-row, "Y"-fallback pattern as table_service, applied to
	 * terminal_settings.hostess_app.
	 */
	public boolean hostess_app() {
		String[] col = {"hostess_app"};
		Cursor TempCursor = OC_DB.query(DUMMY+"terminal_settings", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean t = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if(temp.equalsIgnoreCase("Y")) {
			t = true;
		}
		return t;
	}

	/**
	 * Returns the value as text, although the column is declared int.
	 */
	public String first_section() {
		String[] col = {"first_section"};
		Cursor TempCursor = OC_DB.query(DUMMY+"terminal_settings", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		return temp;
	}
	
	/**
	 * There is no fallback here. With no row in the table, getInt throws to the caller, so this
	 * depends on terminal_settings holding a row, as defaultSettings provides.
	 */
	public int first_cat() {
		String[] col = {"first_cat"};
		Cursor TempCursor = OC_DB.query(DUMMY+"terminal_settings", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		int temp = TempCursor.getInt(0);
		TempCursor.close();
		return temp;
	}

	/**
	 * Falls back to 10 only when the table has no row.
	 */
	public int ping_time() {
		String[] col = {"ping_time"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		int temp = 10;
		try {
			temp = TempCursor.getInt(0);
		} catch(Throwable e) {}
		TempCursor.close();
		return temp;
	}

	/**
	 * Falls back to 60 only when the table has no row.
	 */
	public int retry_ping() {
		String[] col = {"retry_ping"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		int temp = 60;
		try {
			temp = TempCursor.getInt(0);
		} catch(Throwable e) {}
		TempCursor.close();
		return temp;
	}

	/**
	 * Returns 1 without reading personal_settings.custom, which defaultSettings sets to 0.
	 */
	public int getCustom() {
		return 1;
	}

	/**
	 * The comparison "Y".equalsIgnoreCase(temp) makes a NULL column value answer false instead of
	 * throwing.
	 */
	public boolean search_bar() {
		String[] col = {"search_bar"};
		Cursor TempCursor = OC_DB.query(DUMMY+"personal_settings", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * This uses the same null-tolerant comparison as search_bar on
	 * personal_settings.table_details. An empty table answers true.
	 */
	public boolean table_details() {
		String[] col = {"table_details"};
		Cursor TempCursor = OC_DB.query(DUMMY+"personal_settings", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * Reads terminal_settings, not settings_pos. An empty table answers true, and NULL answers
	 * false.
	 */
	public boolean seats_active() {
		String[] col = {"seats_active"};
		Cursor TempCursor = OC_DB.query(DUMMY+"terminal_settings", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * An empty settings_pos answers true through the "Y" fallback.
	 */
	public boolean submit_live_orders() {
		String[] col = {"submit_live_orders"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * The pattern is the same as submit_live_orders, applied to the credit column.
	 */
	public boolean credit() {
		String[] col = {"credit"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * The fallback is "N", so an empty table answers false, unlike most of the boolean readers
	 * here.
	 */
	public boolean new_order_on_submit() {
		String[] col = {"new_order_on_submit"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "N";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns the raw stored text, for example "Table" from the row defaultSettings inserts.
	 */
	public String default_order_type() {
		String[] col = {"default_order_type"};
		Cursor TempCursor = OC_DB.query(DUMMY+"terminal_settings", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		return temp;
	}

	/**
	 * An empty settings_pos answers true. Only "Y" in any letter case counts as yes.
	 */
	public boolean check_connection() {
		String[] col = {"check_connection"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * Same first-row "Y" check, applied to for_here_number.
	 */
	public boolean for_here_number() {
		String[] col = {"for_here_number"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * Same first-row "Y" check, applied to numGuests.
	 */
	public boolean numGuests() {
		String[] col = {"numGuests"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns the stored char(1) value as is, without turning it into a boolean.
	 */
	public String for_here_name() {
		String[] col = {"for_here_name"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		return temp;
	}

	/**
	 * Returns the stored togo_name value as is, like for_here_name.
	 */
	public String togo_name() {
		String[] col = {"togo_name"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		return temp;
	}

	/**
	 * Builds an 11-slot array: slot 0 is always "-- NONE --", and slots 1 to 10 hold station1 to
	 * station10 from the first row, each possibly null. With no row, the first getString throws
	 * before any slot is written, and the catch fills four named stations followed by
	 * placeholders.
	 */
	public String[] stations() {
		String[] temp = new String[11];
		String[] col = {"station1","station2","station3","station4","station5","station6","station7","station8","station9","station10"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		temp[0] = "-- NONE --";
		try {
			temp[1] = TempCursor.getString(0);
			temp[2] = TempCursor.getString(1);
			temp[3] = TempCursor.getString(2);
			temp[4] = TempCursor.getString(3);
			temp[5] = TempCursor.getString(4);
			temp[6] = TempCursor.getString(5);
			temp[7] = TempCursor.getString(6);
			temp[8] = TempCursor.getString(7);
			temp[9] = TempCursor.getString(8);
			temp[10] = TempCursor.getString(9);
		} catch(Throwable e) {
			temp[1] = "Kitchen";
			temp[2] = "Bar";
			temp[3] = "Expo";
			temp[4] = "Bar 2";
			temp[5] = "-- NONE --";
			temp[6] = "-- NONE --";
			temp[7] = "-- NONE --";
			temp[8] = "-- NONE --";
			temp[9] = "-- NONE --";
			temp[10] = "-- NONE --";
		}
		TempCursor.close();
		return temp;
	}

	/**
	 * Returns 12 amounts. Slots 0 to 8 are btn_amount1 to btn_amount9, and slots 9 to 11 are the
	 * quarter, third and half buttons. Each of those three gets its _alt amount only when its flag
	 * is exactly "N" and 0.0 otherwise. For example, btnHalf "N" with btnHalf_alt 20.00 gives slot
	 * 11 = 20.0, and btnHalf "Y" gives 0.0.
	 */
	public double[] getCheckOouButtons() {
		String[] columns = {"btn_amount1","btn_amount2","btn_amount3","btn_amount4","btn_amount5","btn_amount6","btn_amount7","btn_amount8","btn_amount9","btnQuarter","btnThird","btnHalf","btnQuarter_alt","btnThird_alt","btnHalf_alt"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", columns, null, null, null, null, null);
		// There are twelve slots although fifteen columns are read, because the three flag columns
		// only choose values. An empty table returns all zeros, and with several rows the last row
		// wins.
		double[] temp = new double[12];
		TempCursor.moveToFirst();
		while(!TempCursor.isAfterLast()){
			temp[0] = TempCursor.getDouble(0);
			temp[1] = TempCursor.getDouble(1);
			temp[2] = TempCursor.getDouble(2);
			temp[3] = TempCursor.getDouble(3);
			temp[4] = TempCursor.getDouble(4);
			temp[5] = TempCursor.getDouble(5);
			temp[6] = TempCursor.getDouble(6);
			temp[7] = TempCursor.getDouble(7);
			temp[8] = TempCursor.getDouble(8);

			// equals is case-sensitive here, so a lower-case "n" takes the 0.0 branch.
			if("N".equals(TempCursor.getString(9))) {
				temp[9] = TempCursor.getDouble(12);
			} else {
				temp[9] = 0.0;
			}

			if("N".equals(TempCursor.getString(10))) {
				temp[10] = TempCursor.getDouble(13);
			} else {
				temp[10] = 0.0;
			}

			if("N".equals(TempCursor.getString(11))) {
				temp[11] = TempCursor.getDouble(14);
			} else {
				temp[11] = 0.0;
			}

			TempCursor.moveToNext();
		}
		TempCursor.close();
		return temp;
	}

	/**
	 * Slot 0 is cash, 1 credit, 2 giftcard and 3 check. Each is true only when both the accept_
	 * column at index i and the server_accept_ column at index i+4 are exactly "Y". For example,
	 * accept_cash "Y" with server_accept_cash "N" gives false. An empty table leaves all four
	 * false.
	 */
	public boolean[] paymentMethods() {
		String[] columns = {"accept_cash","accept_credit","accept_giftcard","accept_check","server_accept_cash","server_accept_credit","server_accept_giftcard","server_accept_check"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", columns, null, null, null, null, null);
		boolean[] temp = new boolean[4];
		TempCursor.moveToFirst();
		while(!TempCursor.isAfterLast()){
			if("Y".equals(TempCursor.getString(0)) && "Y".equals(TempCursor.getString(4))) {
				temp[0] = true;
			} else {
				temp[0] = false;
			}

			if("Y".equals(TempCursor.getString(1)) && "Y".equals(TempCursor.getString(5))) {
				temp[1] = true;
			} else {
				temp[1] = false;
			}

			if("Y".equals(TempCursor.getString(2)) && "Y".equals(TempCursor.getString(6))) {
				temp[2] = true;
			} else {
				temp[2] = false;
			}

			if("Y".equals(TempCursor.getString(3)) && "Y".equals(TempCursor.getString(7))) {
				temp[3] = true;
			} else {
				temp[3] = false;
			}

			TempCursor.moveToNext();
		}
		TempCursor.close();
		return temp;
	}

	/**
	 * Returns two parallel arrays in taxcode_id order: temp[0][i] is the id as text and temp[1][i]
	 * the name from the same row. It always reads menu_taxcodes, never a dummy_ copy.
	 */
	public String[][] taxcodes() {
		String[] col = {"taxcode_id", "taxcode_name"};
		Cursor TempCursor = OC_DB.query("menu_taxcodes",col,null,null,null,null,"taxcode_id");
		TempCursor.moveToFirst();
		// getCount sizes both arrays to the number of rows, so an empty table gives two
		// zero-length arrays and i never runs past them.
		String[][] temp = new String[2][TempCursor.getCount()];
		int i = 0;
		while(!TempCursor.isAfterLast()){
			temp[0][i] = TempCursor.getString(0);
			temp[1][i] = TempCursor.getString(1);
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return temp;
	}

	/**
	 * Returns the distinct names of printers with type 'R' that are selectable, ordered by
	 * printer_id. printer_id is stored as text, so the order is by string: "10" comes before "2".
	 * This reads the real printers table even in demo mode.
	 */
	public String[] getPrinters() {
		String[] col = {"printer_name"};
		String where = "type='R' AND selectable='Y'";
		Cursor TempCursor = OC_DB.query(true, "printers", col, where, null, null, null, "printer_id", null);
		TempCursor.moveToFirst();
		String[] temp = new String[TempCursor.getCount()];
		int i = 0;
		while(!TempCursor.isAfterLast()){
			temp[i] = TempCursor.getString(0);
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return temp;
	}

	/**
	 * Always returns false without reading any table.
	 */
	public boolean hasTill() {
		return false;
	}

	/**
	 * type is appended to "bank_", so it must be bar, table, dinein, takeout or delivery; "bar",
	 * for example, reads bank_bar. Any other value names a column that does not exist, and the
	 * query throws an SQLiteException before the try is reached.
	 */
	public boolean personalBanks(String type) {
		String[] col = {"bank_"+type};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		boolean b = false;
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * An empty table answers true through the "Y" fallback. A NULL column throws in
	 * equalsIgnoreCase rather than answering.
	 */
	public boolean resetTable() {
		boolean b = false;

		String[] col = {"reset_table"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		if("Y".equalsIgnoreCase(temp)) {
			b = true;
		}
		return b;
	}

	/**
	 * The "Y" fallback means an empty table answers true.
	 */
	public boolean gratuityTax() {
		String[] col = {"gratuityTax"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		boolean t = false;
		if(temp.equalsIgnoreCase("Y")) {
			t = true;
		}

		return t;
	}

	/**
	 * Same fallback as gratuityTax, applied to override_gratuity.
	 */
	public boolean override_gratuity() {
		String[] col = {"override_gratuity"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "Y";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		boolean t = false;
		if(temp.equalsIgnoreCase("Y")) {
			t = true;
		}

		return t;
	}

	/**
	 * The fallback is "N", so with no terminal_settings row the answer is false.
	 */
	public boolean active_credit_cards() {
		String[] col = {"active_credit_cards"};
		Cursor TempCursor = OC_DB.query(DUMMY+"terminal_settings", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "N";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		boolean t = false;
		if(temp.equalsIgnoreCase("Y")) {
			t = true;
		}

		return t;
	}

	/**
	 * The fallback is "N", so an empty settings_pos answers false.
	 */
	public boolean check_over_allow() {
		String[] col = {"check_over_allow"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "N";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}
		TempCursor.close();
		boolean t = false;
		if(temp.equalsIgnoreCase("Y")) {
			t = true;
		}

		return t;
	}

	/**
	 * A failed lookup is logged with its message, and the "N" fallback then makes the answer
	 * false.
	 */
	public boolean kiosk_mode() {
		String[] col = {"kiosk_mode"};
		Cursor TempCursor = OC_DB.query(DUMMY+"terminal_settings", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		String temp = "N";
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {
			Log.e("Kiosk Mode Settings Check", "Error: " + e.toString() + "  -  " + e.getMessage());
		}
		TempCursor.close();
		boolean t = false;
		if(temp.equalsIgnoreCase("Y")) {
			t = true;
		}

		Log.e("Kiosk Mode Settings Check", "Check ok");

		return t;
	}

	/**
	 * Returns the stored amount, or 0 when settings_pos has no row.
	 */
	public double check_over() {
		String[] col = {"check_over"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		double temp = 0;
		try {
			temp = TempCursor.getDouble(0);
		} catch(Throwable e) {}

		TempCursor.close();

		return temp;
	}

	/**
	 * Returns activation code, username and password in that order. With no row all three are
	 * empty strings, and NULL columns come back as null.
	 */
	public String[] creditInfo() {
		String[] temp = {"","",""};
		String[] col = {"cc_activation_code","cc_username", "cc_password"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		try {
			temp[0] = TempCursor.getString(0);
			temp[1] = TempCursor.getString(1);
			temp[2] = TempCursor.getString(2);
		} catch(Throwable e) {
			// The replacement array has the same three-slot shape as a successful read.
			temp = new String[] {"","",""};
		}
		TempCursor.close();

		return temp;
	}

	/**
	 * Returns the raw stored text without any Y/N interpretation.
	 */
	public String giftcard_proc() {
		String[] col = {"giftcard_proc"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		// An empty settings_pos table gives null.
		String temp = null;
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}

		TempCursor.close();

		return temp;
	}

	/**
	 * Returns the raw stored text, like giftcard_proc.
	 */
	public String kitchen_edit_ticket() {
		String[] col = {"kitchen_edit_ticket"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		// An empty settings_pos table gives null.
		String temp = null;
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}

		TempCursor.close();

		return temp;
	}

	public String override_remove_item() {
		String[] col = {"override_remove_item"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		// This returns the raw stored string, not a boolean, and null when the table has no row.
		String temp = null;
		try {
			temp = TempCursor.getString(0);
		} catch(Throwable e) {}

		TempCursor.close();

		return temp;
	}

	/**
	 * Reads the same two values that kitchen_edit_ticket() and override_remove_item() return, in
	 * one query, keyed by column name.
	 */
	public HashMap<String, String> removing_items() {
		HashMap<String, String> temp = new HashMap<>();
		String[] col = {"kitchen_edit_ticket","override_remove_item"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();

		// Both values come from the first row and may be null. An empty table leaves the map empty.
		try {
			temp.put("kitchen_edit_ticket",TempCursor.getString(0));
			temp.put("override_remove_item",TempCursor.getString(1));
		} catch(Throwable e) {}

		TempCursor.close();

		return temp;
	}

	/**
	 * Returns the stored rate as a double, or 0 with no row. Copied demo rows carry the real value
	 * rather than the dummy table's 0.18 default.
	 */
	public double gratuity_amt() {
		String[] col = {"gratuity_amt"};
		Cursor TempCursor = OC_DB.query(DUMMY+"settings_pos", col, null, null, null, null, null);
		TempCursor.moveToFirst();
		double temp = 0;
		try {
			temp = TempCursor.getDouble(0);
		} catch(Throwable e) {}

		TempCursor.close();

		return temp;
	}
}
