/*
 * Mirrors a remote list of menu items into a local SQLite table named menu_items, then serves
 * button and detail lookups from it. The three-argument constructor creates the table, dropping it
 * first when sync is true. It then fetches a JSON array through MSSQLconnecter and inserts the
 * whole array inside one transaction. A parse failure or a null array clears the inherited
 * SYNC_SUCCESS flag, and retrySync checks that flag before fetching and inserting again. getButton
 * and getItem only read the local table, so they see only rows from a sync or rows an earlier run
 * left in place.
 */
package oc.pos.pad.services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

import oc.pos.pad.connecters.MSSQLconnecter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class loadMenu_items extends ocdbQuery {

    /**
     * Handed to MSSQLconnecter as it stands on every fetch, both at construction and in retrySync.
     */
    private String MSSQL_URL = "rgh";

    //Constructor Overload for only loading class variables
    public loadMenu_items(SQLiteDatabase dbHolder, Context cHolder) {
        super(dbHolder, cHolder);
    }

    //Primary Constructor wrapper
    public loadMenu_items(SQLiteDatabase dbHolder, Context cHolder, Boolean sync) {
        super(dbHolder, cHolder);
        createTables(sync);
        if (sync) {
            MSSQLconnecter con = new MSSQLconnecter(MSSQL_URL, cHolder);
            setMenu_items(con.getResultArray());
        }
    }

    //Allows for a retry
    public void retrySync() {
        // Acts only after a failed sync. The flag is set back to true before fetching, so only a
        // fresh failure inside setMenu_items clears it again. The failed attempt's transaction was
        // rolled back, which leaves the table as createTables left it, so reinserting from _ID 1
        // does not collide with earlier rows.
        if (!SYNC_SUCCESS){
            SYNC_SUCCESS = true;
            //Create and configure MSConnecter
            MSSQLconnecter conn = new MSSQLconnecter(MSSQL_URL, CONTEXT);
            setMenu_items(conn.getResultArray());
        }
    }

    //Fill local tables with results
    private Boolean setMenu_items(JSONArray result) {
        try {
            try {
                OC_DB.setLockingEnabled(false);
                OC_DB.beginTransaction();
                try {
                    String TempID;
                    String menu_id;
                    String barcode;
                    String item_id;
                    String item_name;
                    String item_abb;
                    String item_desc;
                    String item_price;
                    String item_type;
                    String printer;
                    String printer2;
                    String kds1;
                    String kds2;
                    String taxable;
                    String report_category;
                    String inventory_id;
                    String isApp;
                    String isDrink;
                    String giftcard_value;
                    String active;
                    String notes;
                    String discountable;
                    String allow_option;
                    String qty;
                    String unit;
                    String weight;
                    String img;
                    String unavailable;
                    String tap_date;
                    String price1;
                    String price2;
                    String price3;
                    String price4;
                    String price5;
                    String price6;
                    String price7;
                    String price8;
                    String price9;
                    String price10;
                    // InsertHelper prepares one INSERT for menu_items and reuses it for each row;
                    // column indexes are looked up by name once here, then reused on every bind.
                    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "menu_items");
                    final int item_idColumn = ih.getColumnIndex("_ID");
                    // menu_idColumn holds the index of the item_id column and Menus_idColumn that
                    // of menu_id; the binds below pair them the same way, so item_id goes to
                    // item_id and menu_id to menu_id.
                    final int menu_idColumn =  ih.getColumnIndex("item_id");
                    final int Menus_idColumn = ih.getColumnIndex("menu_id");
                    final int item_nameColumn = ih.getColumnIndex("item_name");
                    final int item_abbColumn = ih.getColumnIndex("item_abb");
                    final int item_descColumn = ih.getColumnIndex("item_desc");
                    final int item_priceColumn = ih.getColumnIndex("item_price");
                    final int item_typeColumn = ih.getColumnIndex("item_type");
                    final int printerColumn = ih.getColumnIndex("printer");
                    final int printer2Column = ih.getColumnIndex("printer2");
                    final int kds1Column = ih.getColumnIndex("kds1");
                    final int kds2Column = ih.getColumnIndex("kds2");
                    final int taxableColumn = ih.getColumnIndex("taxable");
                    final int reportcataColumn = ih.getColumnIndex("report_category");
                    final int barcodeColumn = ih.getColumnIndex("barcode");
                    final int inventory_idColumn = ih.getColumnIndex("inventory_id");
                    final int isAppColumn = ih.getColumnIndex("isApp");
                    final int isDrinkColumn = ih.getColumnIndex("isDrink");
                    final int giftcard_valueColumn = ih.getColumnIndex("giftcard_value");
                    final int activeColumn = ih.getColumnIndex("active");
                    final int notesColumn = ih.getColumnIndex("notes");
                    final int discountableColumn = ih.getColumnIndex("discountable");
                    final int allow_optionColumn = ih.getColumnIndex("allow_option");
                    final int qtyColumn = ih.getColumnIndex("qty");
                    final int unitColumn = ih.getColumnIndex("unit");
                    final int weightColumn = ih.getColumnIndex("weight");
                    final int imgColumn = ih.getColumnIndex("img");
                    final int unavailableColumn = ih.getColumnIndex("unavailable");
                    final int tap_dateColumn = ih.getColumnIndex("tap_date");
                    final int price1Column = ih.getColumnIndex("price1");
                    final int price2Column = ih.getColumnIndex("price2");
                    final int price3Column = ih.getColumnIndex("price3");
                    final int price4Column = ih.getColumnIndex("price4");
                    final int price5Column = ih.getColumnIndex("price5");
                    final int price6Column = ih.getColumnIndex("price6");
                    final int price7Column = ih.getColumnIndex("price7");
                    final int price8Column = ih.getColumnIndex("price8");
                    final int price9Column = ih.getColumnIndex("price9");
                    final int price10Column = ih.getColumnIndex("price10");

                    try {
                        for (int i=0;i<result.length();i++){
                            // _ID is the 1-based array position, e.g. the third element (i = 2)
                            // gets "3", so local row ids are renumbered on every full load instead
                            // of coming from the source.
                            TempID = Integer.toString(i+1);
                            JSONObject json_data = result.getJSONObject(i);
                            // getString throws JSONException when a key is absent, so every key
                            // read below must exist in every element; one missing key aborts the
                            // load and rolls back all rows.
                            item_id = json_data.getString("item_id");
                            menu_id = json_data.getString("menu_id");
                            item_name = json_data.getString("item_name");
                            item_abb = json_data.getString("item_abb");
                            item_desc = json_data.getString("item_desc");
                            item_price = json_data.getString("item_price");
                            item_type = json_data.getString("item_type");
                            printer = json_data.getString("printer");
                            printer2 = json_data.getString("printer2");
                            kds1 = json_data.getString("kds1");
                            kds2 = json_data.getString("kds2");
                            taxable = json_data.getString("taxable");
                            report_category = json_data.getString("report_category");
                            barcode = json_data.getString("barcode");
                            inventory_id = json_data.getString("inventory_id");
                            isApp = json_data.getString("isApp");
                            isDrink = json_data.getString("isDrink");
                            giftcard_value = json_data.getString("giftcard_value");
                            active = json_data.getString("active");
                            notes = json_data.getString("notes");
                            discountable = json_data.getString("discountable");
                            allow_option = json_data.getString("allow_option");
                            qty = json_data.getString("qty");
                            unit = json_data.getString("unit");
                            weight = json_data.getString("weight");
                            img = json_data.getString("img");
                            unavailable = json_data.getString("unavailable");
                            tap_date = json_data.getString("tap_date");
                            price1 = json_data.getString("price1");
                            price2 = json_data.getString("price2");
                            price3 = json_data.getString("price3");
                            price4 = json_data.getString("price4");
                            price5 = json_data.getString("price5");
                            price6 = json_data.getString("price6");
                            price7 = json_data.getString("price7");
                            price8 = json_data.getString("price8");
                            price9 = json_data.getString("price9");
                            price10 = json_data.getString("price10");
                            // prepareForInsert resets the previous row's bindings.
                            // background_color and font_color are never bound, so they are stored
                            // as NULL and getButton later substitutes its defaults.
                            ih.prepareForInsert();
                            ih.bind(item_idColumn, TempID);
                            ih.bind(menu_idColumn, item_id);
                            ih.bind(Menus_idColumn, menu_id);
                            ih.bind(item_nameColumn, item_name);
                            ih.bind(item_abbColumn, item_abb);
                            ih.bind(item_descColumn, item_desc);
                            ih.bind(item_priceColumn, item_price);
                            ih.bind(item_typeColumn, item_type);
                            ih.bind(printerColumn, printer);
                            ih.bind(printer2Column, printer2);
                            ih.bind(kds1Column, kds1);
                            ih.bind(kds2Column, kds2);
                            ih.bind(taxableColumn, taxable);
                            ih.bind(reportcataColumn, report_category);
                            ih.bind(barcodeColumn, barcode);
                            ih.bind(inventory_idColumn, inventory_id);
                            ih.bind(isAppColumn, isApp);
                            ih.bind(isDrinkColumn, isDrink);
                            ih.bind(giftcard_valueColumn, giftcard_value);
                            ih.bind(activeColumn, active);
                            ih.bind(notesColumn, notes);
                            ih.bind(discountableColumn, discountable);
                            ih.bind(allow_optionColumn, allow_option);
                            ih.bind(qtyColumn, qty);
                            ih.bind(unitColumn, unit);
                            ih.bind(weightColumn, weight);
                            ih.bind(imgColumn, img);
                            ih.bind(unavailableColumn, unavailable);
                            ih.bind(tap_dateColumn, tap_date);
                            ih.bind(price1Column, price1);
                            ih.bind(price2Column, price2);
                            ih.bind(price3Column, price3);
                            ih.bind(price4Column, price4);
                            ih.bind(price5Column, price5);
                            ih.bind(price6Column, price6);
                            ih.bind(price7Column, price7);
                            ih.bind(price8Column, price8);
                            ih.bind(price9Column, price9);
                            ih.bind(price10Column, price10);
                            // Values are bound as strings; SQLite's column affinity decides how
                            // each one is stored, e.g. a price string in a numeric column.
                            ih.execute();
                        }
                    } finally {
                        // Closing in finally releases the prepared statement even when a row
                        // fails, and does so before the transaction ends.
                        ih.close();
                    }
                    // Reached only when the loop finished; if this call is skipped, endTransaction
                    // rolls back every row inserted above.
                    OC_DB.setTransactionSuccessful();
                } finally {
                    OC_DB.endTransaction();
                }
            } finally {
                // Runs after endTransaction, so locking is restored whether the load committed,
                // rolled back or threw.
                OC_DB.setLockingEnabled(true);
            }
        } catch (JSONException e) {
            // Logs and marks the sync failed so that retrySync will run. Exception types other
            // than these two are not caught and propagate to the constructor or retrySync caller.
            Log.e("Menu Sync", "Error parsing data menu_items - " + e.toString());
            SYNC_SUCCESS = false;
            return null;
        } catch (NullPointerException n) {
            Log.e("Menu Sync", "Null Pointer menu_items - " + n.toString());
            SYNC_SUCCESS = false;
            return null;
        }
        return null;
    }

    //Create local tables
    private void createTables(boolean sync) {
        // With sync true the table is dropped first, so each sync starts from an empty table;
        // otherwise rows from an earlier run survive.
        String TEMP;
        if (sync) {
            TEMP = "DROP table IF EXISTS menu_items;";
            nrq(TEMP);
        }
        // The schema includes background_color and font_color, which setMenu_items does not fill.
        // The same string also carries an index on menu_id, item_id and active after the table
        // definition.
        TEMP = "CREATE TABLE IF NOT EXISTS menu_items(_ID INTEGER PRIMARY KEY, item_id INTEGER UNIQUE, menu_id bigint, background_color varchar(9), font_color varchar(9), item_name varchar(255), item_abb varchar(255), item_desc varchar(255), item_price numeric(10,4), item_type char(1), printer int, printer2 int, kds1 int, kds2 int, taxable char(1), report_category bigint, barcode varchar(255), inventory_id bigint, isApp varchar(1), isDrink varchar(1), giftcard_value numeric(10,4), active varchar(1), notes varchar(255), discountable varchar(1), allow_option varchar(1), qty varchar(1), unit varchar(255), weight numeric(10,4), img varchar(50), unavailable char(1), tap_date varchar(255),price1 numeric(10,4), price2 numeric(10,4), price3 numeric(10,4), price4 numeric(10,4), price5 numeric(10,4), price6 numeric(10,4), price7 numeric(10,4), price8 numeric(10,4), price9 numeric(10,4), price10 numeric(10,4));; CREATE INDEX IF NOT EXISTS items_index ON menu_items(menu_id, item_id, active);";
        nrq(TEMP);

    }

    //Overrides get button to get items from the items table
    @Override
    public String[][] getButton(int type, String selection) {
        // selection is used as a raw WHERE clause on menu_items, and no sort order is given. Each
        // result row is {name, background color, font color, item_id, unavailable}, so the output
        // order differs from the query column order.
        String[] col = { "item_id", "background_color", "font_color", "item_name", "unavailable" };
        String sortOrder = null;
        final Cursor TempCursor = OC_DB.query("menu_items", col, selection, null, null, null, sortOrder);
        // One output row per cursor row, sized from the cursor count before iteration.
        final String[][] objectArray = new String[TempCursor.getCount()][5];
        int j = 0;
        // When nothing matches, isAfterLast is already true after moveToFirst, so the loop is
        // skipped and an empty array is returned.
        TempCursor.moveToFirst();
        while (!TempCursor.isAfterLast()){
            final String TempString = TempCursor.getString(3);
            String TempBGColor = TempCursor.getString(1);
            String TempFColor = TempCursor.getString(2);
            final int TempID = TempCursor.getInt(0);
            final String TempUnavail = TempCursor.getString(4);
            // Null or empty colors get fixed default strings. This covers every row written by
            // setMenu_items, since that method never fills the color columns.
            if (TempFColor == null || TempFColor.isEmpty()){
                TempFColor = "-165414";
            }
            if (TempBGColor == null || TempBGColor.isEmpty()){
                TempBGColor = "-1657414";
            }
            objectArray[j][0] = TempString;
            objectArray[j][1] = TempBGColor;
            objectArray[j][2] = TempFColor;
            objectArray[j][3] = Integer.toString(TempID);
            objectArray[j][4] = TempUnavail;
            j++;
            TempCursor.moveToNext();
        }
        TempCursor.close();
        return objectArray;
    }

    //Returns name, description and price of one item
    public HashMap<String,String> getItem(int itemId) {
        String sqlStatement = "item_id=" + Integer.toString(itemId);
        String[] col = { "item_name", "item_desc", "item_price" };
        final Cursor TempCursor = OC_DB.query("menu_items", col, sqlStatement, null, null, null, null);
        TempCursor.moveToFirst();
        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put("item_name", TempCursor.getString(0));
        temp.put("item_desc", TempCursor.getString(1));
        temp.put("item_price", TempCursor.getString(2));
        TempCursor.close();
        return temp;
    }
}
