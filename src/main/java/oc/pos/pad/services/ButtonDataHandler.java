/*
 * Keeps an SQLite table named buttons that holds button settings, and reads and flips their flags.
 * The three-argument constructor builds the table, dropping it first when sync is true, and then
 * seeds fifteen fixed rows. The two-argument constructor touches nothing and assumes the table
 * already exists. getButton turns the shown rows into a string matrix ordered by location, and the
 * single-column getters read whichever row the database returns first. The toggle methods find
 * rows by the function column, which holds localized resource strings, so callers must pass those
 * same strings.
 */
package oc.pos.pad.services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import oc.pos.pad.R;

public class ButtonDataHandler extends ocdbQuery {
	/**
	 * Row count cached by the last getNumButtons call; it stays 0 until that method runs.
	 */
	private int COUNT=0;

	public ButtonDataHandler(SQLiteDatabase dbHolder, Context cHolder) {
		super(dbHolder, cHolder);
	}

	/**
	 * Order matters: the table must exist before firstButton inserts into it. With sync true, the
	 * drop removes every edited row and the seeds come back with their defaults; with false,
	 * existing rows survive.
	 */
	public ButtonDataHandler(SQLiteDatabase dbHolder, Context cHolder, boolean sync) {
		super(dbHolder, cHolder);
		createTables(sync);
		firstButton();
	}

	private void reminder()
	{
	}
	
	private void createTables(boolean sync)
	{
		if (sync) {
			final String query = "DROP table IF EXISTS buttons;";
			nrq(query);
		}	
		// Column order fixes the cursor indexes used in getButton (0 _ID, 3 location, 4 function,
		// 5 backgroundcolor, 6 fontcolor, 7 name, 9 active) and the positional VALUES lists in
		// firstButton, so a new column belongs at the end or all of those must change.
		final String query = "CREATE TABLE IF NOT EXISTS " +
				"buttons("+
				"_ID INTEGER PRIMARY KEY, " +
				"width int, " +
				"height int, " +
				"location tinyint, " +
				"function varchar(20), " +
				"backgroundcolor varchar(9), " +
				"fontcolor varchar(9), " +
				"name varchar(40), " +
				"page tinyint, " +
				"active char(1), "+
				"shown char(1)" + 
				");";
		nrq(query);
	}
	private void firstButton()
	{
		// INSERT OR IGNORE with an explicit _ID skips a row whose key already exists, so seeding
		// again neither duplicates rows nor resets edited ones. Values follow column order: width
		// 20, height 30, location 11, the localized function text, background '-1', font
		// '-13555869', name, page 1, active 'Y', shown 'N'.
		String query = "INSERT OR IGNORE INTO buttons VALUES(1, 20, 30, 11, " + quote(CONTEXT.getString(R.string.change_category)) + ", '-1', '-13555869', 'Change Category', 1, 'Y', 'N')";
		nrq(query);
		// Statement order is irrelevant: each row carries its own _ID, and display order comes
		// from location.
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 3 + ", 20, 30, 1, " + quote(CONTEXT.getString(R.string.restart)) + ", '-1', '-13555869', 'Restart Order', 1, 'Y', 'Y')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 2 + ", 20, 30, 0, " + quote(CONTEXT.getString(R.string.new_order)) + ", '-1', '-13555869', 'New Order', 1, 'Y', 'Y')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 6 + ", 30, 30, 6, " + quote(CONTEXT.getString(R.string.submit_order)) + ", '-1', '-6777216', 'Send', 1, 'Y', 'Y')";
		nrq(query);
		
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 4 + ", 30, 30, 8, " + quote(CONTEXT.getString(R.string.continue_i)) + ", '-1', '-6777216', 'Continue', 1, 'Y', 'N')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 5 + ", 30, 30, 9, " + quote(CONTEXT.getString(R.string.end)) + ", '-1', '-6777216', 'End', 1, 'Y', 'N')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 7 + ", 30, 30, 10, " + quote(CONTEXT.getString(R.string.send)) + ", '-1', '-6777216', 'Send', 1, 'Y', 'N')";
		nrq(query);



		// Rows seeded with shown 'N' (ids 1, 4, 5, 7 and 8) stay in the table but are left out of
		// getButton until toggleButton flips them.
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 8 + ", 30, 30, 11, " + quote(CONTEXT.getString(R.string.total)) + ", '-1', '-5285', 'Total: 0.00', 1, 'Y', 'N')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 9 + ", 30, 30, 3, " + quote(CONTEXT.getString(R.string.sign_off)) + ", '-1', '-5285', 'Sign Off', 1, 'Y', 'Y')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 10 + ", 30, 30, 4, " + quote(CONTEXT.getString(R.string.custom_item)) + ", '-1', '-5285', 'Custom Item', 1, 'Y', 'Y')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 11 + ", 30, 30, 5, " + quote(CONTEXT.getString(R.string.custom_option)) + ", '-1', '-5285', 'Custom Option', 1, 'Y', 'Y')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 12 + ", 30, 30, 2, " + quote(CONTEXT.getString(R.string.comps)) + ", '-1', '-5285', 'Comp Items', 1, 'Y', 'Y')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 13 + ", 30, 30, 12, " + quote(CONTEXT.getString(R.string.pending_orders)) + ", '-1', '-5285', 'Pending Orders', 1, 'Y', 'Y')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 14 + ", 30, 30, 13, " + quote(CONTEXT.getString(R.string.checkout)) + ", '-1', '-5285', 'Checkout', 1, 'Y', 'Y')";
		nrq(query);
		query = "INSERT OR IGNORE INTO buttons VALUES(" + 15 + ", 30, 30, 7, " + quote(CONTEXT.getString(R.string.mods)) + ", '-1', '-5285', 'Checkout', 1, 'Y', 'Y')";
		nrq(query);
	}

	public String getName()
	{
		// There is no ORDER BY, so the first row is whatever SQLite returns first, not a chosen
		// button. On an empty table moveToFirst returns false and getString then throws.
		Cursor TempCursor = query("SELECT name FROM buttons");
		TempCursor.moveToFirst();
		String TempString = TempCursor.getString(0);
		TempCursor.close();
		return TempString;
	}
	/**
	 * Same first-row read as getName, done through OC_DB.query with one column and no selection;
	 * the getters below repeat it for width, height, location, colors, function and page.
	 */
	public String getID()
	{
		String[] strName = {"_ID"};
		Cursor TempCursor = OC_DB.query("buttons", strName, null, null, null, null, null);
		TempCursor.moveToFirst();
		String TempString = TempCursor.getString(0);
		TempCursor.close();
		return TempString;
	}
	public String getWidth()
	{
		String[] strName = {"width"};
		Cursor TempCursor = OC_DB.query("buttons", strName, null, null, null, null, null);
		TempCursor.moveToFirst();
		String TempString = TempCursor.getString(0);
		TempCursor.close();
		return TempString;
	}
	public String getHeight()
	{
		String[] strName = {"height"};
		Cursor TempCursor = OC_DB.query("buttons", strName, null, null, null, null, null);
		TempCursor.moveToFirst();
		String TempString = TempCursor.getString(0);
		TempCursor.close();
		return TempString;
	}
	public String getLocation()
	{
		String[] strName = {"location"};
		Cursor TempCursor = OC_DB.query("buttons", strName, null, null, null, null, null);
		TempCursor.moveToFirst();
		String TempString = TempCursor.getString(0);
		TempCursor.close();
		return TempString;
	}
	public String getBackgroundColor()
	{
		String[] strName = {"backgroundcolor"};
		Cursor TempCursor = OC_DB.query("buttons", strName, null, null, null, null, null);
		TempCursor.moveToFirst();
		String TempString = TempCursor.getString(0);
		TempCursor.close();
		return TempString;
	}
	public String getFontColor()
	{
		String[] strName = {"fontcolor"};
		Cursor TempCursor = OC_DB.query("buttons", strName, null, null, null, null, null);
		TempCursor.moveToFirst();
		String TempString = TempCursor.getString(0);
		TempCursor.close();
		return TempString;
	}
	public String getFunction()
	{
		String[] strName = {"function"};
		Cursor TempCursor = OC_DB.query("buttons", strName, null, null, null, null, null);
		TempCursor.moveToFirst();
		String TempString = TempCursor.getString(0);
		TempCursor.close();
		return TempString;
	}
	/**
	 * Overrides the base class's getPage with the same first-row read; page is 1 for every seeded
	 * row.
	 */
	@Override
	public String getPage()
	{
		String[] strName = {"page"};
		Cursor TempCursor = OC_DB.query("buttons", strName, null, null, null, null, null);
		TempCursor.moveToFirst();
		String TempString = TempCursor.getString(0);
		TempCursor.close();
		return TempString;
	}

	@Override
	public String[][] getButton(int loadedEntries, String subPage) {
		// Only shown rows, sorted by location ascending. With untouched seed data this gives ten
		// rows: ids 2, 3, 12, 9, 10, 11, 6, 15, 13 and 14, in that order.
		Cursor TempCursor = OC_DB.query("buttons", null, "shown='Y'", null, null, null, "location");
		// The array is sized from the cursor count, so an empty result gives a zero-length array
		// and the loop never runs.
		String[][] objectArray = new String[TempCursor.getCount()][7];
		int index = 0;
		TempCursor.moveToFirst();
		while (!TempCursor.isAfterLast()) {
			// Indexes are column positions from the CREATE statement, because the query selects
			// all columns.
			String TempString = TempCursor.getString(7), TempBGColor = TempCursor.getString(5), TempFColor = TempCursor.getString(6), TempFunction;
			int TempID = TempCursor.getInt(0);
			TempFunction = TempCursor.getString(4);
			String TempActive = TempCursor.getString(9);
			int TempLocation = TempCursor.getInt(3);
			objectArray[index][0] = TempString;//text
			objectArray[index][1] = TempBGColor;//background color
			objectArray[index][2] = TempFColor;//font color
			objectArray[index][3] = Integer.toString(TempID);//_ID
			objectArray[index][4] = TempFunction;//function
			objectArray[index][5] = TempActive;//active
			objectArray[index][6] = Integer.toString(TempLocation);//location
			index++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}
	/**
	 * Counts every row, hidden ones included; right after seeding that is 15.
	 */
	public int getNumButtons() {
		Cursor TempCursor = OC_DB.query("buttons", null, null, null, null, null, null);
		COUNT = TempCursor.getCount();
		TempCursor.close();
		return COUNT;
	}
	//Quotes a value as an SQL string literal
	private static String quote(String value) {
		// A null value becomes the text 'null', not SQL NULL. Any other value is wrapped in single
		// quotes with embedded quotes doubled.
		return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
	}
	/**
	 * Reads shown from the first row whose function matches, then writes the opposite value to
	 * every matching row. A value other than 'Y' or 'N' is left as it is, and a function with no
	 * row makes getString throw.
	 */
	public void toggleButton(String function) {
		String[] col = {"shown"};
		Cursor TempCursor = OC_DB.query("buttons", col, "function=" + quote(function), null, null, null, null);
		TempCursor.moveToFirst();
		String temp = TempCursor.getString(0);
		TempCursor.close();
		if("Y".equals(temp)) {
			nrq("UPDATE buttons SET shown='N' WHERE function=" + quote(function));
		} else if("N".equals(temp)) {
			nrq("UPDATE buttons SET shown='Y' WHERE function=" + quote(function));
		}
	}
	/**
	 * Same read-then-flip as toggleButton, applied to the active column.
	 */
	public void toggleButtonActive(String function) {
		String[] col = {"active"};
		Cursor TempCursor = OC_DB.query("buttons", col, "function=" + quote(function), null, null, null, null);
		TempCursor.moveToFirst();
		String temp = TempCursor.getString(0);
		TempCursor.close();
		if("Y".equals(temp)) {
			nrq("UPDATE buttons SET active='N' WHERE function=" + quote(function));
		} else if("N".equals(temp)) {
			nrq("UPDATE buttons SET active='Y' WHERE function=" + quote(function));
		}
	}
	/**
	 * Sets the flag without reading it first, so repeating the call is harmless and an unknown
	 * function changes no rows.
	 */
	public void toggleButtonActiveOn(String function) {
		nrq("UPDATE buttons SET active='Y' WHERE function=" + quote(function));
	}
	public void toggleButtonActiveOff(String function) {
		nrq("UPDATE buttons SET active='N' WHERE function=" + quote(function));
	}
}
