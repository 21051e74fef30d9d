/*
 * Keeps a local SQLite menu_category table filled from a remote result array, and serves category
 * button data, page lookups and emptiness checks from it. Constructing with true drops and
 * recreates the table, then fetches rows through MSSQLconnecter and stores them with INSERT OR
 * REPLACE. A null result sets the shared SYNC_SUCCESS flag to false, and retrySync uses that flag
 * to fetch again once. getButton turns the stored rows into string arrays whose colour columns
 * depend on a toggle state. getFirstCat and hasItems query by page.
 */
package oc.pos.pad.services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Array;

import oc.pos.pad.connecters.MSSQLconnecter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class loadMenu_category extends ocdbQuery {

    /**
     * Passed to MSSQLconnecter as its first argument for both the initial sync and retrySync.
     */
    private String MSSQL_URL = "rrz";

    public loadMenu_category(SQLiteDatabase t, Context c) {
        super(t, c);
    }

    /**
     * Passing true drops the existing table before creating it and then syncs. Passing false only
     * makes sure the table exists.
     */
    public loadMenu_category(SQLiteDatabase t, Context c, Boolean v) {
        super(t, c);
        createTables(v);
        if (v) {
            MSSQLconnecter con = new MSSQLconnecter(MSSQL_URL, c);

            setMenu_category(con.getResultArray());
        }
    }

    /**
     * Runs only after a sync has failed with a null result. It sets the flag to true before
     * fetching, so setMenu_category can set it back to false if this attempt also gets null.
     */
    public void retrySync(){
        if(!SYNC_SUCCESS){
            SYNC_SUCCESS = true;
            MSSQLconnecter connn = new MSSQLconnecter(MSSQL_URL, CONTEXT);
            setMenu_category(connn.getResultArray());
        }
    }

    // doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        return value.replace("'", "''");
    }

    /**
     * Returns null on every path. A JSONException stops the loop, keeps the rows already written
     * and leaves SYNC_SUCCESS unchanged. A null array throws NullPointerException at
     * result.length() and clears SYNC_SUCCESS.
     */
    public Boolean setMenu_category(JSONArray result) throws NullPointerException{
        try {
            int i;
            for (i = 0; i < result.length(); i++) {
                JSONObject json_data = result.getJSONObject(i);
                // _ID is the 1-based position in the array, so element 0 becomes row 1. Because
                // cat_id is UNIQUE, INSERT OR REPLACE also replaces any existing row with the same
                // cat_id.
                String intStr = Integer.toString(i + 1);
                String str = "INSERT OR REPLACE INTO menu_category(_ID, cat_id, cat_name, set_order, description, img, page, slot, color, hasOnline, hasTakeout, hasDelivery, hasDineIn, hasTable, hasBar, no_sync, online_store) VALUES('"+ intStr + "','" + json_data.getInt("cat_id") + "','" + escapeSql(json_data.getString("cat_name")) + "','" + json_data.getInt("set_order") + "','" + escapeSql(json_data.getString("description")) + "','" + escapeSql(json_data.getString("img")) + "','" + json_data.getInt("page") + "','" + json_data.getInt("slot") + "','" + escapeSql(json_data.getString("color")) + "','" + escapeSql(json_data.getString("hasOnline")) + "','" + escapeSql(json_data.getString("hasTakeout")) + "','" + escapeSql(json_data.getString("hasDelivery")) + "','" + escapeSql(json_data.getString("hasDineIn")) + "','" + escapeSql(json_data.getString("hasTable")) + "','" + escapeSql(json_data.getString("hasBar")) + "','" + escapeSql(json_data.getString("no_sync")) + "','" + escapeSql(json_data.getString("online_store")) + "')";
                nrq(str);
            }
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        } catch (NullPointerException e) {
            Log.e("Menu Sync", "Null Pointer menu_category - " + e.toString());
            SYNC_SUCCESS = false;
        }
        return null;
    }

    /**
     * The column order here fixes the cursor indexes that getButton reads, because getButton
     * queries all columns. For example, cat_name is index 4, slot is 9 and color is 10.
     */
    private void createTables(boolean whiteknight) {
        if (whiteknight) {
            String createTable = "DROP table IF EXISTS menu_category;";
            nrq(createTable);
        }
        String createTable = "CREATE TABLE IF NOT EXISTS menu_category(_ID INTEGER PRIMARY KEY, cat_id INTEGER UNIQUE, background_color varchar(9), font_color varchar(9), cat_name varchar(255), set_order smallint, description varchar(255), img varchar(255), page smallint, slot smallint, color varchar(255), hasOnline varchar(1), hasTakeout varchar(1), hasDelivery varchar(1), hasDineIn varchar(1), hasTable varchar(1), hasBar varchar(1), no_sync varchar(1), online_store  varchar(1));";
        nrq(createTable);
    }

    @Override
    public String[][] getButton(int togglestateold, String s) {
        int[] dims = new int[2];

        Cursor TempCursor = OC_DB.query("menu_category", null, s, null, null, null, "slot");

        dims[0] = TempCursor.getCount();
        dims[1] = 5;

        String[][] objectArray = (String[][]) Array.newInstance(String.class, dims);

        String[] IDS = new String[TempCursor.getCount()];

        int j = 0;
        TempCursor.moveToFirst();
        while (!TempCursor.isAfterLast()) {
            String TempSlot = TempCursor.getString(9);
            String TempString = TempCursor.getString(4);
            IDS[j] = Integer.toString(TempCursor.getInt(1));

            String TempBGColor;
            String TempFColor;

            String TempTemp;
            String TempStandardColor;

            if (togglestateold == 0){
                TempStandardColor = TempCursor.getString(10);
                TempFColor = "-1";

                // A missing or empty color column gives "-1"; otherwise the stored text is
                // converted by stringToColor.
                if (TempStandardColor == null || TempStandardColor.isEmpty()){
                    TempTemp = "-1";
                } else {
                    TempTemp = stringToColor(TempStandardColor);
                }

                objectArray[j][0] = TempString;
                objectArray[j][1] = TempTemp;
                objectArray[j][2] = TempFColor;
                objectArray[j][3] = IDS[j];
                objectArray[j][4] = TempSlot;

            } else {
                TempBGColor = TempCursor.getString(2);
                TempFColor = TempCursor.getString(3);

                // Empty or null font and background columns fall back to the fixed values below.
                if (TempFColor == null || TempFColor.isEmpty()){
                    TempFColor = "-1657414";
                }
                if (TempBGColor == null || TempBGColor.isEmpty()){
                    TempBGColor = "-165414";
                }
                objectArray[j][0] = TempString;
                objectArray[j][1] = TempBGColor;
                objectArray[j][2] = TempFColor;
                objectArray[j][3] = IDS[j];
            }
            j++;
            TempCursor.moveToNext();
        }
        TempCursor.close();
        return objectArray;
    }

    /**
     * Returns the cat_id with the lowest slot on the given page, or 0 when the page has no
     * categories.
     */
    public int getFirstCat(int page_number) {
        int temp = 0;

        String[] col = {"cat_id"};
        // The page number is compared as a quoted literal. Since page is declared smallint,
        // SQLite's type affinity converts the text for the comparison.
        String s = "page='" + Integer.toString(page_number) + "'";

        Cursor TempCursor = OC_DB.query("menu_category", col, s, null, null, null, "slot");

        TempCursor.moveToFirst();

        if (TempCursor.getCount() != 0) {
            temp = TempCursor.getInt(0);
        }

        TempCursor.close();
        return temp;
    }

    /**
     * True when at least one category row has the given page number; only the row count is used.
     */
    public Boolean hasItems(int page_number) {
        Boolean b = false;

        String[] col = {"page"};
        String s = "page='" + Integer.toString(page_number) + "'";

        Cursor TempCursor = OC_DB.query("menu_category", col, s, null, null, null, null);

        if (TempCursor.getCount() != 0) {
            b = true;
        }

        TempCursor.close();
        return b;
    }
}
