/*
 * Mirrors a remote list of menus into a local SQLite table named menu_menus and builds menu button
 * data from it. Constructing with sync true drops and recreates the table, fetches a JSON array
 * through MSSQLconnecter and inserts it in one transaction, numbering _ID by array position. A
 * parse failure or a null array clears the inherited SYNC_SUCCESS flag, which retrySync checks
 * before repeating the fetch. getButton reads the table sorted by slot. Depending on mode, it
 * derives the button background from the menu's color column through the inherited stringToColor,
 * or it uses the stored color columns.
 */
package oc.pos.pad.services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import oc.pos.pad.connecters.MSSQLconnecter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class loadMenu_menus extends ocdbQuery {

    /**
     * Passed to MSSQLconnecter as it stands by both the constructor and retrySync.
     */
    private String MSSQL_URL = "ppp";

    //Constructor Overload for only loading class variables
    public loadMenu_menus(SQLiteDatabase dbHolder, Context cHolder) {
        super(dbHolder, cHolder);
    }

    //Primary Constructor wrapper
    public loadMenu_menus(SQLiteDatabase dbHolder, Context cHolder, Boolean sync) {
        // createTables must come first: with sync true it drops the table, so the inserts start
        // from _ID 1 without colliding with old rows. With sync false the existing rows are kept
        // and no fetch happens.
        super(dbHolder, cHolder);
        createTables(sync);
        if (sync) {
            MSSQLconnecter conn = new MSSQLconnecter(MSSQL_URL, cHolder);
            setMenu_menus(conn.getResultArray());
        }
    }

    //Allows for a retry
    public void retrySync() {
        // Acts only after a failed sync. The flag is raised again before fetching, so only a new
        // failure in setMenu_menus lowers it. The failed attempt's rows were rolled back, so
        // reinserting from _ID 1 does not clash.
        if (!SYNC_SUCCESS){
            SYNC_SUCCESS = true;
            //Create and configure MSConnecter
            MSSQLconnecter conn = new MSSQLconnecter(MSSQL_URL, CONTEXT);
            setMenu_menus(conn.getResultArray());
        }
    }

    //Fills local tables with results
    private Boolean setMenu_menus(JSONArray result) {
        // Bulk-loads result with locking disabled inside one transaction. The inner finally blocks
        // close the InsertHelper, end the transaction and restore locking before either catch
        // clause runs. Only a complete pass over the array marks the transaction successful, so
        // one bad element discards every row. Each return statement yields null.
        try {
            try {
                OC_DB.setLockingEnabled(false);
                OC_DB.beginTransaction();
                try {
                    String TempID;
                    String menu_id;
                    String menu_abb;
                    String menu_name;
                    String cat_id;
                    String print_priority;
                    String img_t;
                    String slot;
                    String color;
                    String set_order;
                    String sub_items;
                    String hasOnline;
                    String hasTakeout;
                    String hasDelivery;
                    String hasDineIn;
                    String hasTable;
                    String hasBar;
                    String hasForHere;
                    String hasToGo;
                    String hasDriveThru;
                    String active;
                    String pos_image;
                    String unavailable;
                    String option_id;
                    String online_store;
                    String shipping;
                    // Column indexes are resolved by name once per load and reused on every row;
                    // item_idColumn here is the index of _ID.
                    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, "menu_menus");
                    final int item_idColumn = ih.getColumnIndex("_ID");
                    final int menu_idColumn =  ih.getColumnIndex("menu_id");
                    final int Menu_abbColumn = ih.getColumnIndex("menu_abb");
                    final int menu_nameColumn = ih.getColumnIndex("menu_name");
                    final int cat_idColumn = ih.getColumnIndex("cat_id");
                    final int print_priorityColumn = ih.getColumnIndex("print_priority");
                    final int img_tColumn = ih.getColumnIndex("img_t");
                    final int slotColumn = ih.getColumnIndex("slot");
                    final int colorColumn = ih.getColumnIndex("color");
                    final int set_orderColumn = ih.getColumnIndex("set_order");
                    final int sub_itemsColumn = ih.getColumnIndex("sub_items");
                    final int hasOnlineColumn = ih.getColumnIndex("hasOnline");
                    final int hasTakeoutColumn = ih.getColumnIndex("hasTakeout");
                    final int hasDeliveryColumn = ih.getColumnIndex("hasDelivery");
                    final int hasDineInColumn = ih.getColumnIndex("hasDineIn");
                    final int hasTableColumn = ih.getColumnIndex("hasTable");
                    final int hasBarColumn = ih.getColumnIndex("hasBar");
                    final int hasForHereColumn = ih.getColumnIndex("hasForHere");
                    final int hasToGoColumn = ih.getColumnIndex("hasToGo");
                    final int hasDriveThruColumn = ih.getColumnIndex("hasDriveThru");
                    final int activeColumn = ih.getColumnIndex("active");
                    final int unavailableColumn = ih.getColumnIndex("unavailable");
                    final int pos_imageColumn = ih.getColumnIndex("pos_image");
                    final int option_idColumn = ih.getColumnIndex("option_id");
                    final int online_storeColumn = ih.getColumnIndex("online_store");
                    final int shippingColumn = ih.getColumnIndex("shipping");

                    try {
                        for (int i=0;i<result.length();i++){
                            // _ID is position plus one, e.g. element 0 becomes row 1; the source
                            // menu_id goes separately into the UNIQUE menu_id column.
                            TempID = Integer.toString(i+1);
                            JSONObject json_data = result.getJSONObject(i);
                            // Each key must exist in every element, or getString throws
                            // JSONException and the whole load rolls back.
                            menu_id = json_data.getString("menu_id");
                            menu_abb = json_data.getString("menu_abb");
                            menu_name = json_data.getString("menu_name");
                            cat_id = json_data.getString("cat_id");
                            print_priority = json_data.getString("print_priority");
                            img_t = json_data.getString("img_t");
                            slot = json_data.getString("slot");
                            color = json_data.getString("color");
                            set_order = json_data.getString("set_order");
                            sub_items = json_data.getString("sub_items");
                            hasOnline = json_data.getString("hasOnline");
                            hasTakeout = json_data.getString("hasTakeout");
                            hasDelivery = json_data.getString("hasDelivery");
                            hasDineIn = json_data.getString("hasDineIn");
                            hasTable = json_data.getString("hasTable");
                            hasBar = json_data.getString("hasBar");
                            hasForHere = json_data.getString("hasForHere");
                            hasToGo = json_data.getString("hasToGo");
                            hasDriveThru = json_data.getString("hasDriveThru");
                            active = json_data.getString("active");
                            unavailable = json_data.getString("unavailable");
                            pos_image = json_data.getString("pos_image");
                            option_id = json_data.getString("option_id");
                            online_store = json_data.getString("online_store");
                            shipping = json_data.getString("shipping");
                            // background_color and font_color are not bound, so they are stored as
                            // NULL; in getButton's non-zero modes those rows fall back to fixed
                            // defaults.
                            ih.prepareForInsert();
                            ih.bind(item_idColumn, TempID);
                            ih.bind(menu_idColumn, menu_id);
                            ih.bind(Menu_abbColumn, menu_abb);
                            ih.bind(menu_nameColumn, menu_name);
                            ih.bind(cat_idColumn, cat_id);
                            ih.bind(print_priorityColumn, print_priority);
                            ih.bind(img_tColumn, img_t);
                            ih.bind(slotColumn, slot);
                            ih.bind(colorColumn, color);
                            ih.bind(set_orderColumn, set_order);
                            ih.bind(sub_itemsColumn, sub_items);
                            ih.bind(hasOnlineColumn, hasOnline);
                            ih.bind(hasTakeoutColumn, hasTakeout);
                            ih.bind(hasDeliveryColumn, hasDelivery);
                            ih.bind(hasDineInColumn, hasDineIn);
                            ih.bind(hasTableColumn, hasTable);
                            ih.bind(hasBarColumn, hasBar);
                            ih.bind(hasForHereColumn, hasForHere);
                            ih.bind(hasToGoColumn, hasToGo);
                            ih.bind(hasDriveThruColumn, hasDriveThru);
                            ih.bind(activeColumn, active);
                            ih.bind(unavailableColumn, unavailable);
                            ih.bind(pos_imageColumn, pos_image);
                            ih.bind(option_idColumn, option_id);
                            ih.bind(online_storeColumn, online_store);
                            ih.bind(shippingColumn, shipping);
                            ih.execute();
                        }
                    } finally {
                        // Released in finally so the prepared statement is closed even when an
                        // element fails, before the transaction ends.
                        ih.close();
                    }
                    // Without this call, endTransaction rolls back every insert made above.
                    OC_DB.setTransactionSuccessful();
                } finally {
                    OC_DB.endTransaction();
                }
            } finally {
                // Runs last, so locking comes back whether the load committed, rolled back or
                // threw.
                OC_DB.setLockingEnabled(true);
            }
        } catch (JSONException e) {
            // Exception types other than these two are not caught here and propagate to the
            // constructor or retrySync caller.
            Log.e("Menu Sync", "Error parsing data " + e.toString());
            SYNC_SUCCESS = false;
            return null;
        } catch (NullPointerException n) {
            Log.e("Menu Sync", "Null Pointer menu_menus - " + n.toString());
            SYNC_SUCCESS = false;
            return null;
        }
        return null;
    }

    //Create local tables
    private void createTables(boolean sync) {
        // Dropping only when syncing means a non-sync construction keeps whatever rows an earlier
        // sync stored.
        String TEMP;
        if (sync) {
            TEMP = "DROP table IF EXISTS menu_menus;";
            nrq(TEMP);
        }
        // The string also defines an index on cat_id, active and slot after the table definition.
        TEMP = "CREATE TABLE IF NOT EXISTS menu_menus(_ID INTEGER PRIMARY KEY, menu_id INTEGER UNIQUE, menu_abb varchar(255), background_color varchar(9), font_color varchar(9), menu_name varchar(255), cat_id bigint, print_priority char(1), img_t varchar(255), slot smallint, color varchar(255), set_order varchar(2), sub_items char(1), hasOnline varchar(1), hasTakeout varchar(1), hasDelivery varchar(1), hasDineIn varchar(1), hasTable varchar(1), hasBar varchar(1), hasForHere varchar(1), hasToGo varchar(1), hasDriveThru varchar(1), active varchar(1), unavailable varchar(1), pos_image varchar(1), option_id int, online_store  varchar(1), shipping decimal(10,2));; CREATE INDEX IF NOT EXISTS menus_index ON menu_menus(cat_id, active, slot);";
        nrq(TEMP);
    }

    //Override to get button data from the menus table, sorted by slot
    //Mode 0 derives the background from the menu color, other modes use the stored colors
    @Override
    public String[][] getButton(int mode, String selection) {
        // selection is a raw WHERE clause. The id written to entry 3 is option_id when that column
        // reads non-zero, otherwise menu_id. For example, menu_id 12 with option_id 0 gives "12",
        // and with option_id 5 gives "5".
        final String[] col = { "menu_name", "menu_id", "color", "slot", "option_id", "background_color", "font_color", "unavailable" };
        final Cursor TempCursor = OC_DB.query("menu_menus", col, selection, null, null, null, "slot");
        // Seven entries are allocated per row in every mode. Mode 0 fills all seven, including
        // option_id and unavailable, while other modes fill five and leave entries 5 and 6 null.
        final String[][] objectArray = new String[TempCursor.getCount()][7];
        int j = 0;
        TempCursor.moveToFirst();
        while (!TempCursor.isAfterLast()){
            String TempString = TempCursor.getString(0);
            String TempSlot = TempCursor.getString(3);
            String TempSAO = TempCursor.getString(4);
            final String TempUnavail = TempCursor.getString(7);
            int TempID;
            String TempFColor;
            if (TempCursor.getInt(4) == 0){
                TempID = TempCursor.getInt(1);
            } else {
                TempID = TempCursor.getInt(4);
            }
            if (mode == 0){
                String TempStandardColor = TempCursor.getString(2);
                // Mode 0 uses a fixed font color string and turns the text in the color column
                // into the background through stringToColor.
                TempFColor = "-1";
                String TempTemp;
                TempTemp = stringToColor(TempStandardColor);
                objectArray[j][0] = TempString;
                objectArray[j][1] = TempTemp;
                objectArray[j][2] = TempFColor;
                objectArray[j][3] = Integer.toString(TempID);
                objectArray[j][4] = TempSlot;
                objectArray[j][5] = TempSAO;
                objectArray[j][6] = TempUnavail;
            } else {
                // The stored colors are used when set. setMenu_menus never writes them, so rows
                // from a sync get the fixed default strings below.
                String TempBGColor = TempCursor.getString(5);
                TempFColor = TempCursor.getString(6);
                if (TempFColor == null || TempFColor.isEmpty()){
                    TempFColor = "-1657414";
                }
                if (TempBGColor == null || TempBGColor.isEmpty()){
                    TempBGColor = "-165414";
                }
                objectArray[j][0] = TempString;
                objectArray[j][1] = TempBGColor;
                objectArray[j][2] = TempFColor;
                objectArray[j][3] = Integer.toString(TempID);
                objectArray[j][4] = TempSlot;
            }
            j++;
            TempCursor.moveToNext();
        }
        TempCursor.close();
        return objectArray;
    }
}
