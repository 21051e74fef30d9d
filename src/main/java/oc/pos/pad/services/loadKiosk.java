/*
 * Keeps a local SQLite copy of a kiosk menu layout in three tables (categories, item placements,
 * display settings) and answers the screen's queries against it. Constructing with update set to
 * true rebuilds all three tables. It then fills them from three remote result arrays, in the order
 * categories, items, settings, and downloads the image files their rows name into app-private
 * storage. The query methods read mostly the first settings row, or join the item rows with the
 * menu_items and menu_optionsets tables. A static helper turns a size step into a text scale
 * factor. All of this runs through the database handle, preferences and context held by the
 * ocdbQuery base class.
 */
package oc.pos.pad.services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import oc.pos.pad.R;
import oc.pos.pad.connecters.MSSQLconnecter;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets OC_DB, PREFS, CONTEXT and nrq from ocdbQuery; every table access below goes through that
 * shared OC_DB handle.
 */
public class loadKiosk extends ocdbQuery {

    /**
     * Local table names, used both in SQL text and as InsertHelper targets, so a rename must
     * change every query that spells a column as table.column.
     */
    private static final String KIOSK_CAT = "tablet_kiosk_cat";
    private static final String KIOSK_ITEMS = "tablet_kiosk_items";
    private static final String KIOSK_SETTINGS = "settings_tablet_kiosk";
    public static final String IMAGE_DIR = "kiosk/";
    /**
     * Passed unchanged as the first argument of MSSQLconnecter, one per local table; the
     * constructor pairs them with the categories, items and settings tables in that order.
     */
    private static final String MSSQL_KIOSK_CAT = "eded";
    private static final String MSSQL_KIOSK_ITEMS = "efef";
    private static final String MSSQL_KIOSK_SETTINGS = "egeg";

    /**
     * Size steps 1 to 9 taken by kioskTextSze as its which argument; HEADER and SMALLER share the
     * value 2, and NORMAL shares 1 with SMALLEST.
     */
    public static final int SMALLEST = 1;
    public static final int SMALLER = 2;
    public static final int HEADER = 2;
    public static final int SMALL = 3;
    public static final int MED_SMALL = 4;
    public static final int MEDIUM = 5;
    public static final int MED_BIG = 6;
    public static final int BIG = 7;
    public static final int BIGGER = 8;
    public static final int BIGGEST = 9;
    public static final int NORMAL = 1;

    /**
     * Refreshing constructor: when update is true it drops and recreates the tables, reloads them
     * from the remote source, then fetches images; when false it only makes sure the tables exist.
     */
    public loadKiosk(SQLiteDatabase db, Context context, Boolean update) {

        super(db, context);
        // Must come before the inserts below, since with update set it drops the tables and each
        // setter needs its table to exist.
        createTables(update);
        if (update) {

            // Each connecter is built and read straight away; its result array goes to the
            // matching setter, whose Boolean result is not used here.
            MSSQLconnecter KioskCats = new MSSQLconnecter(MSSQL_KIOSK_CAT, context);
            setKiosk_cats(KioskCats.getResultArray());
            MSSQLconnecter KioskItems = new MSSQLconnecter(MSSQL_KIOSK_ITEMS, context);
            setKiosk_items(KioskItems.getResultArray());
            MSSQLconnecter KioskSetup = new MSSQLconnecter(MSSQL_KIOSK_SETTINGS, context);
            setKiosk_settings(KioskSetup.getResultArray());
            // Runs last because it reads image names from the rows the three setters just stored.
            updateImages();
        }
    }

    /**
     * Creates no tables and fetches nothing, so the query methods only work if an earlier
     * refreshing construction made the tables.
     */
    public loadKiosk(SQLiteDatabase db, Context context) {

        super(db, context);
    }

    /**
     * Bulk-inserts item placement rows from the array inside one transaction, so either all rows
     * are stored or, on a JSON error, none are; the result is null on every path.
     */
    private Boolean setKiosk_items(JSONArray arr) {
        JSONObject json_data;

        //Reads from the JSONArray and stores in the database
        try {
            try {
                // Locking is turned off only for this batch and turned back on in the outer
                // finally, even when parsing fails.
                OC_DB.setLockingEnabled(false);
                OC_DB.beginTransaction();
                try {
                    // The helper compiles an insert for the items table; column indexes are looked
                    // up once here and reused for every row in the loop.
                    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, KIOSK_ITEMS);
                    final int KIOSK_ID = ih.getColumnIndex("kiosk_id");
                    final int ITEM_ID = ih.getColumnIndex("item_id");
                    final int DISPLAY_TYPE = ih.getColumnIndex("display_type");
                    final int LOCATION = ih.getColumnIndex("location");
                    final int CAT_ID = ih.getColumnIndex("cat_id");
                    final int IMAGE = ih.getColumnIndex("image");
                    final int ACTIVE = ih.getColumnIndex("active");
                    final int TIMESTAMP = ih.getColumnIndex("timestamp");
                    final int NAME_TEXT_COLOR = ih.getColumnIndex("name_text_color");
                    final int BACKGROUND_COLOR = ih.getColumnIndex("background_color");
                    final int NAME_TEXT_SIZE = ih.getColumnIndex("name_text_size");
                    final int DESC_TEXT_SIZE = ih.getColumnIndex("desc_text_size");
                    final int PRICE_TEXT_SIZE = ih.getColumnIndex("price_text_size");
                    final int DESC_TEXT_COLOR = ih.getColumnIndex("desc_text_color");
                    final int PRICE_TEXT_COLOR = ih.getColumnIndex("price_text_color");
                    final int COL = ih.getColumnIndex("col");
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            json_data = arr.getJSONObject(i);
                            // Starts a fresh row for each JSON object, so values from the previous
                            // object are not carried over.
                            ih.prepareForInsert();
                            // getInt and getString throw JSONException when a key is absent or an
                            // int field cannot be read as a number, which ends the loop and skips
                            // setTransactionSuccessful.
                            ih.bind(KIOSK_ID, json_data.getInt("kiosk_id"));
                            ih.bind(ITEM_ID, json_data.getInt("item_id"));
                            ih.bind(DISPLAY_TYPE, json_data.getString("display_type"));
                            ih.bind(LOCATION, json_data.getInt("location"));
                            ih.bind(CAT_ID, json_data.getInt("cat_id"));
                            ih.bind(IMAGE, json_data.getString("image"));
                            ih.bind(ACTIVE, json_data.getString("active"));
                            ih.bind(TIMESTAMP, json_data.getString("timestamp"));
                            ih.bind(NAME_TEXT_COLOR, json_data.getString("name_text_color"));
                            ih.bind(BACKGROUND_COLOR, json_data.getString("background_color"));
                            ih.bind(NAME_TEXT_SIZE, json_data.getInt("name_text_size"));
                            ih.bind(DESC_TEXT_SIZE, json_data.getInt("desc_text_size"));
                            ih.bind(PRICE_TEXT_SIZE, json_data.getInt("price_text_size"));
                            ih.bind(DESC_TEXT_COLOR, json_data.getString("desc_text_color"));
                            ih.bind(PRICE_TEXT_COLOR, json_data.getString("price_text_color"));
                            ih.bind(COL, json_data.getInt("col"));
                            // Because kiosk_id is declared UNIQUE ON CONFLICT REPLACE, a later
                            // object with the same kiosk_id replaces the earlier row instead of
                            // failing.
                            ih.execute();
                        }
                    } finally {
                        // Closed in a finally so the compiled statement is released even if a bind
                        // throws mid-row.
                        ih.close();
                    }
                    // Reached only when every object was inserted; if this line is skipped,
                    // endTransaction rolls the batch back.
                    OC_DB.setTransactionSuccessful();
                } finally {
                    // Commits if marked successful, otherwise undoes every insert of this call;
                    // e.g. ten objects with the seventh missing "col" leave no new item rows.
                    OC_DB.endTransaction();
                }
            } finally {
                OC_DB.setLockingEnabled(true);
            }
        } catch (JSONException e1) {
            Log.e("Kiosk Items", "Error parsing data " + e1.toString());
            return null;
        }
        return null;
    }

    /**
     * Same transactional bulk insert as for items, for the categories table; it also catches a
     * NullPointerException, which the loop throws when arr is null.
     */
    private Boolean setKiosk_cats(JSONArray arr) {
        JSONObject json_data;

        //Reads from the JSONArray and stores in the database
        try {
            try {
                // Locking is restored in the outer finally whatever happens inside.
                OC_DB.setLockingEnabled(false);
                OC_DB.beginTransaction();
                try {
                    // Only three columns are bound: cat_id, cat_name and active.
                    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, KIOSK_CAT);
                    final int CAT_ID = ih.getColumnIndex("cat_id");
                    final int CAT_NAME = ih.getColumnIndex("cat_name");
                    final int CAT_ACTIVE = ih.getColumnIndex("active");

                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            json_data = arr.getJSONObject(i);
                            ih.prepareForInsert();
                            ih.bind(CAT_ID, json_data.getInt("cat_id"));
                            ih.bind(CAT_NAME, json_data.getString("cat_name"));
                            ih.bind(CAT_ACTIVE, json_data.getString("active"));
                            // With UNIQUE(cat_id) ON CONFLICT REPLACE, two objects with cat_id 5
                            // leave one row holding the later name and active flag.
                            ih.execute();
                        }
                    } finally {
                        ih.close();
                    }
                    // Skipped when any object fails to parse, so the categories batch is then
                    // rolled back as a whole.
                    OC_DB.setTransactionSuccessful();
                } finally {
                    OC_DB.endTransaction();
                }
            } finally {
                OC_DB.setLockingEnabled(true);
            }
        } catch (JSONException e1) {
            Log.e("Kiosk Cats", "Error parsing data " + e1.toString());
            return null;
        } catch (NullPointerException e2) {
            Log.e("Kiosk Cats", "No data " + e2.toString());
            return null;
        }
        return null;
    }

    /**
     * Stores the settings object(s) in one transaction; every object is written with _ID 1, so the
     * table keeps one row whose values come from the last object in the array.
     */
    private Boolean setKiosk_settings(JSONArray arr) {
        JSONObject json_data;

        //Reads from the JSONArray and stores in the database
        try {
            try {
                // Locking stays off only for this batch and is restored in the outer finally.
                OC_DB.setLockingEnabled(false);
                OC_DB.beginTransaction();
                try {
                    // Column indexes for all settings fields are looked up once before the loop.
                    DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(OC_DB, KIOSK_SETTINGS);
                    final int ID = ih.getColumnIndex("_ID");
                    final int DISPLAY_CAT = ih.getColumnIndex("display_cat");
                    final int SELECT_CAT = ih.getColumnIndex("select_cat");
                    final int ITEMS_PER_LINE = ih.getColumnIndex("items_per_line");
                    final int BACKGROUND_COLOR = ih.getColumnIndex("background_color");
                    final int BACKGROUND_GRADIANT_DIR = ih.getColumnIndex("background_gradiant_dir");
                    final int BACKGROUND_GRADIANT_COLOR = ih.getColumnIndex("background_gradiant_color");
                    final int BACKGROUND_IMG = ih.getColumnIndex("background_img");
                    final int LOGO = ih.getColumnIndex("logo");
                    final int TIMESTAMP = ih.getColumnIndex("timestamp");
                    final int FIRST_CAT = ih.getColumnIndex("first_cat");
                    final int OPTION_ITEM_DESC = ih.getColumnIndex("option_item_desc");
                    final int OPTION_RECOMMENDED = ih.getColumnIndex("option_recommended_items");
                    final int CAT_TEXT_SIZE = ih.getColumnIndex("cat_text_size");
                    final int MENU_CAT_IMG = ih.getColumnIndex("menu_cat_img");
                    final int MYORDER_IMG = ih.getColumnIndex("myorder_img");
                    final int OPTION_BACKGROUND_COLOR = ih.getColumnIndex("option_background_color");
                    final int OPTION_NAME_SIZE = ih.getColumnIndex("option_name_size");
                    final int OPTION_NAME_COLOR = ih.getColumnIndex("option_name_color");
                    final int OPTION_DESC_SIZE = ih.getColumnIndex("option_desc_size");
                    final int OPTION_DESC_COLOR = ih.getColumnIndex("option_desc_color");
                    final int OPTION_PRICE_SIZE = ih.getColumnIndex("option_price_size");
                    final int OPTION_PRICE_COLOR = ih.getColumnIndex("option_price_color");
                    final int OPTION_TITLE_SIZE = ih.getColumnIndex("option_title_size");
                    final int OPTION_TITLE_COLOR = ih.getColumnIndex("option_title_color");
                    final int OPTION_SIZE = ih.getColumnIndex("option_size");
                    final int OPTION_COLOR = ih.getColumnIndex("option_color");
                    final int ADD_ITEM_IMG = ih.getColumnIndex("add_item_img");
                    final int CHECKOUT_ARROW_IMG = ih.getColumnIndex("checkout_arrow_img");
                    final int CHECKOUT_ARROW_DIR = ih.getColumnIndex("checkout_arrow_dir");
                    final int SCREEN_SAVER_IMG = ih.getColumnIndex("screen_saver_img");
                    final int SCREEN_SAVER_COLOR = ih.getColumnIndex("screen_saver_color");
                    final int SCREEN_SAVER_LOGO = ih.getColumnIndex("screen_saver_logo");
                    final int CHECKOUT_IMG = ih.getColumnIndex("checkout_img");
                    final int TOTAL_TEXT_SIZE = ih.getColumnIndex("total_text_size");
                    final int CHECKOUT_TEXT_COLOR = ih.getColumnIndex("checkout_text_color");
                    final int CHECKOUT_BACKGROUND_COLOR = ih.getColumnIndex("checkout_background_color");
                    final int TIMEOUT = ih.getColumnIndex("timeout");
                    final int CAT_IMG = ih.getColumnIndex("cat_img");
                    final int ADD_IMG = ih.getColumnIndex("add_img");
                    final int CANCEL_IMG = ih.getColumnIndex("cancel_img");

                    try {
                        //Possible null pointer exception if arr is not initialized
                        for (int i = 0; i < arr.length(); i++) {
                            json_data = arr.getJSONObject(i);
                            ih.prepareForInsert();
                            ih.bind(ID, "1");//There will never be more than one record for this table. We overwrite the previous record
                            ih.bind(DISPLAY_CAT, json_data.getString("display_cat"));
                            ih.bind(SELECT_CAT, json_data.getString("select_cat"));
                            ih.bind(ITEMS_PER_LINE, json_data.getString("items_per_line"));
                            ih.bind(BACKGROUND_COLOR, json_data.getString("background_color"));
                            ih.bind(BACKGROUND_GRADIANT_DIR, json_data.getString("background_gradiant_dir"));
                            ih.bind(BACKGROUND_GRADIANT_COLOR, json_data.getString("background_gradiant_color"));
                            ih.bind(BACKGROUND_IMG, json_data.getString("background_img"));
                            ih.bind(LOGO, json_data.getString("logo"));
                            // Stored as an int; updateImages compares it with the last menu change
                            // time to decide whether to download the settings images again.
                            ih.bind(TIMESTAMP, json_data.getInt("timestamp"));
                            // first_cat, like the other int fields, must be readable as a number
                            // or the whole settings batch is rolled back.
                            ih.bind(FIRST_CAT, json_data.getInt("first_cat"));
                            ih.bind(OPTION_ITEM_DESC, json_data.getString("option_item_desc"));
                            ih.bind(OPTION_RECOMMENDED, json_data.getString("option_recommended_items"));
                            ih.bind(CAT_TEXT_SIZE, json_data.getInt("cat_text_size"));
                            ih.bind(MENU_CAT_IMG, json_data.getString("menu_cat_img"));
                            ih.bind(MYORDER_IMG, json_data.getString("myorder_img"));
                            ih.bind(OPTION_BACKGROUND_COLOR, json_data.getString("option_background_color"));
                            ih.bind(OPTION_NAME_SIZE, json_data.getInt("option_name_size"));
                            ih.bind(OPTION_NAME_COLOR, json_data.getString("option_name_color"));
                            ih.bind(OPTION_DESC_SIZE, json_data.getInt("option_desc_size"));
                            ih.bind(OPTION_DESC_COLOR, json_data.getString("option_desc_color"));
                            ih.bind(OPTION_PRICE_SIZE, json_data.getInt("option_price_size"));
                            ih.bind(OPTION_PRICE_COLOR, json_data.getString("option_price_color"));
                            ih.bind(OPTION_TITLE_SIZE, json_data.getInt("option_title_size"));
                            ih.bind(OPTION_TITLE_COLOR, json_data.getString("option_title_color"));
                            ih.bind(OPTION_SIZE, json_data.getInt("option_size"));
                            ih.bind(OPTION_COLOR, json_data.getString("option_color"));
                            ih.bind(ADD_ITEM_IMG, json_data.getString("add_item_img"));
                            ih.bind(CHECKOUT_ARROW_IMG, json_data.getString("checkout_arrow_img"));
                            ih.bind(CHECKOUT_ARROW_DIR, json_data.getString("checkout_arrow_dir"));
                            ih.bind(SCREEN_SAVER_IMG, json_data.getString("screen_saver_img"));
                            ih.bind(SCREEN_SAVER_COLOR, json_data.getString("screen_saver_color"));
                            ih.bind(SCREEN_SAVER_LOGO, json_data.getString("screen_saver_logo"));
                            ih.bind(CHECKOUT_IMG, json_data.getString("checkout_img"));
                            ih.bind(TOTAL_TEXT_SIZE, json_data.getString("total_text_size"));
                            ih.bind(CHECKOUT_TEXT_COLOR, json_data.getString("checkout_text_color"));
                            ih.bind(CHECKOUT_BACKGROUND_COLOR, json_data.getString("checkout_background_color"));
                            ih.bind(TIMEOUT, json_data.getString("timeout"));
                            ih.bind(CAT_IMG, json_data.getString("cat_img"));
                            ih.bind(ADD_IMG, json_data.getString("add_img"));
                            ih.bind(CANCEL_IMG, json_data.getString("cancel_img"));
                            // Runs once per object; with _ID fixed at 1 and ON CONFLICT REPLACE,
                            // each execute replaces the row written by the previous one.
                            ih.execute();
                        }
                    } finally {
                        ih.close();
                    }
                    // Marks the batch for commit only after every object was bound and executed
                    // without a JSON error.
                    OC_DB.setTransactionSuccessful();
                } finally {
                    OC_DB.endTransaction();
                }
            } finally {
                OC_DB.setLockingEnabled(true);
            }
        } catch (JSONException e1) {
            Log.e("Kiosk Settings", "Error parsing data " + e1.toString());
            return null;
        }
        return null;
    }

    /**
     * Creates the three kiosk tables if missing; with refresh set, drops each one first so old
     * rows do not survive a reload.
     */
    private void createTables(boolean refresh) {
        if (refresh) {
            // Dropping before the create gives an empty categories table, so rows left over from
            // an earlier load cannot stay.
            String CREATE_TABLE = "DROP table IF EXISTS " + KIOSK_CAT + ";";
            nrq(CREATE_TABLE);
        }

        //cat_id: unique
        //cat_name: name of the category
        //active: Y/N
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + KIOSK_CAT +
                "(cat_id int, cat_name varchar(255), active char(1), UNIQUE(cat_id) ON CONFLICT REPLACE);";
        // cat_id is unique with replace-on-conflict, which is what lets a reload of the same
        // category overwrite instead of fail.
        nrq(CREATE_TABLE);

        if (refresh) {
            CREATE_TABLE = "DROP table IF EXISTS " + KIOSK_ITEMS + ";";
            // Drops the items table only on refresh; a non-refresh start keeps the stored
            // placements.
            nrq(CREATE_TABLE);
        }
        /*
            kiosk_id: unique
            item_id: ID from menu_items
            display_type: how the entry is displayed
            location: location on display - INT
            cat_id: category id - INT
            image: name of the image file
            active: Y/N - char
            timestamp: INT - timestamp
            name_text_color: name color - varchar
            background_color: background color - varchar
            name_text_size: name size - INT
            desc_text_size: description size
            desc_text_color
            price_text_size
            price_text_color
            col: column on display
         */
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + KIOSK_ITEMS + "(" +
                "kiosk_id INTEGER, item_id INTEGER, display_type char(1), location int, cat_id int, image varchar(255)," +
                " active char(1), timestamp int, name_text_color varchar(8), background_color varchar(8)," +
                " name_text_size int, desc_text_size int, price_text_size int, desc_text_color varchar(8)," +
                " price_text_color varchar(8), col int, UNIQUE(kiosk_id) ON CONFLICT REPLACE);" +
                "; CREATE INDEX IF NOT EXISTS items_index ON menu_items(menu_id, item_id, active);";
        // The statement text passed to nrq holds the items table create followed by an index
        // create on menu_items.
        nrq(CREATE_TABLE);

        if (refresh) {
            CREATE_TABLE = "DROP table IF EXISTS " + KIOSK_SETTINGS + ";";
            // Drops the settings table on refresh so the single _ID 1 row is rebuilt from the new
            // data.
            nrq(CREATE_TABLE);
        }
        /*
            _ID int: unique id, always 1
            background_color: background_color
            background_gradiant_color: varchar(8) - Background Gradiant color
            background_img: background image
            logo: logo image
            timestamp: timestamp for last update
            option_recommended_items: Y/N
         */
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + KIOSK_SETTINGS + "(_ID INTEGER, display_cat char(1), select_cat char(1), " +
                "items_per_line int, background_color varchar(8), background_gradiant_dir char(1)," +
                " background_gradiant_color varchar(8), background_img varchar(255), logo varchar(255), timestamp int, first_cat int, " +
                "option_item_desc char(1), option_recommended_items char(1), cat_text_size int, " +
                "menu_cat_img varchar(255), myorder_img varchar(255), " +
                "option_background_color varchar(8), option_name_size int, option_name_color varchar(8), " +
                "option_desc_size int, option_desc_color varchar(8), option_price_size int, " +
                "option_price_color varchar(8), option_title_size int, option_title_color varchar(8), " +
                "option_size int, option_color varchar(8), add_item_img varchar(255), " +
                "checkout_arrow_img varchar(255), checkout_arrow_dir int, screen_saver_img varchar(255), " +
                "screen_saver_color varchar(8), screen_saver_logo char(1), checkout_img varchar(255), " +
                "total_text_size int, checkout_text_color varchar(8), checkout_background_color varchar(8), " +
                "timeout int, cat_img varchar(255), add_img varchar(255), cancel_img varchar(255), " +
                "UNIQUE(_ID) ON CONFLICT REPLACE);";
        // UNIQUE(_ID) ON CONFLICT REPLACE is what keeps this table to one row, since every insert
        // uses _ID 1.
        nrq(CREATE_TABLE);
    }

    /**
     * Downloads the images named by active item rows and by the settings row; unless a full resync
     * is requested, it only fetches what changed since the last menu change time.
     */
    private void updateImages() {
        //Go through the items table and get a list of images
        //Go through the settings and get a list of images
        String where = "active='Y'";
        // Without a resync flag, only item rows whose timestamp is later than the stored last menu
        // change are fetched; e.g. a last change of 1000 skips rows stamped 1000 or earlier.
        if (!PREFS.getResyncKiosk()) {
            int time = PREFS.getLastMenuChange(PREFS.getLastMenu());
            where = where + " AND timestamp>" + String.valueOf(time);
        }
        // Reads one image name per matching item row; repeated names are downloaded again and
        // overwrite the same file.
        Cursor TempCursor = OC_DB.query(KIOSK_ITEMS, new String[]{"image"}, where, null, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run.
        TempCursor.moveToFirst();
        while (!TempCursor.isAfterLast()) {
            DownloadFromUrl(TempCursor.getString(0));
            TempCursor.moveToNext();
        }
        TempCursor.close();
        // Column order matters: positions 0 to 9 are image names and 10 is the timestamp read in
        // the check below.
        TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"background_img", "logo",//0,1
                        "menu_cat_img", "myorder_img",//2,3
                        "checkout_img", "screen_saver_img",//4,5
                        "checkout_arrow_img", "cat_img",//6,7
                        "add_img", "cancel_img",
                        "timestamp"//8,9,10
                },
                null, null, null, null, null);
        // Only the first settings row is read; the table holds at most one row because of the
        // fixed _ID.
        TempCursor.moveToFirst();
        //Check to see if we should redownload the images
        if (TempCursor.getCount() > 0 && (PREFS.getResyncKiosk() || PREFS.getLastMenuChange(PREFS.getLastMenu()) < TempCursor.getInt(10))) {
            // Fetches background, logo, menu category, my order, checkout, screen saver, checkout
            // arrow, category, add and cancel images, in column order.
            DownloadFromUrl(TempCursor.getString(0));
            DownloadFromUrl(TempCursor.getString(1));
            DownloadFromUrl(TempCursor.getString(2));
            DownloadFromUrl(TempCursor.getString(3));
            DownloadFromUrl(TempCursor.getString(4));
            DownloadFromUrl(TempCursor.getString(5));
            DownloadFromUrl(TempCursor.getString(6));
            DownloadFromUrl(TempCursor.getString(7));
            DownloadFromUrl(TempCursor.getString(8));
            DownloadFromUrl(TempCursor.getString(9));
        }
        TempCursor.close();
    }

    /**
     * Fetches one image over HTTP and saves it as a private app file under the same name,
     * overwriting any earlier copy; failures are only logged.
     */
    private void DownloadFromUrl(String fileName) {
        // Address is the preference IP string, then the images path string resource, then the file
        // name, joined with no separator added.
        String image_location = PREFS.getIp() + CONTEXT.getResources().getString(R.string.images) + fileName;
        Log.d("Here 1", " " + image_location);
        try {
            // A malformed address throws MalformedURLException, a subclass of IOException, so it
            // lands in the same catch below.
            URL url = new URL(image_location);

            URLConnection ucon = url.openConnection();

            //Define InputStreams to read from the URLConnection.
            InputStream is = ucon.getInputStream();
            // Buffering lets the byte-at-a-time read loop below avoid one stream call per byte.
            BufferedInputStream bis = new BufferedInputStream(is);

            //Read bytes to the Buffer until there is nothing more to read(-1).
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            // Reads single bytes until read returns -1 at end of stream; the buffer starts at 50
            // bytes and grows as bytes are appended.
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            //Write the bytes read to a private file.

            FileOutputStream fos = CONTEXT.openFileOutput(fileName, Context.MODE_PRIVATE);

            // openFileOutput in MODE_PRIVATE replaces an existing file of that name, so a new
            // download overwrites the old image.
            fos.write(baf.toByteArray());
            fos.close();
        } catch (IOException e) {
            // Any network or file error is logged and dropped, so one failed image does not stop
            // the other downloads.
            Log.d("Kiosk Image", "IOException " + e.toString());
        }
    }

    /**
     * Returns the active kiosk items of one category, one row per item with 15 string columns in
     * the order of col, sorted by location then col.
     */
    public String[][] getItems(int cat_id) {
        String[][] objectArray;
        // cat_id is compared as a quoted string; SQLite's type affinity on the int column still
        // lets '3' match 3.
        String where = KIOSK_ITEMS + ".cat_id='" + String.valueOf(cat_id) + "' AND " + KIOSK_ITEMS + ".active='Y'";
        String[] col = new String[]{KIOSK_ITEMS + ".item_id", "display_type", "image", "item_name", "item_desc", "item_price",
                KIOSK_ITEMS + ".name_text_color", KIOSK_ITEMS + ".desc_text_color", KIOSK_ITEMS + ".price_text_color",
                KIOSK_ITEMS + ".background_color", "name_text_size", "desc_text_size", "price_text_size",
                "location", "col"};
        // LEFT JOIN keeps kiosk items with no matching menu_items row; for those, item_name,
        // item_desc and item_price come back null.
        Cursor TempCursor = OC_DB.query(KIOSK_ITEMS + " " + "LEFT JOIN menu_items ON " +
                        KIOSK_ITEMS + ".item_id = menu_items.item_id", col,
                where, null, null, null, "location, col");
        // Array size comes from the row count, so an empty category yields a zero-length array
        // rather than null.
        objectArray = new String[TempCursor.getCount()][15];

        TempCursor.moveToFirst();

        // j follows the cursor position, so each result row fills exactly one array row before
        // moveToNext.
        for (int j = 0; TempCursor.isAfterLast() == false; j++) {
            objectArray[j][0] = TempCursor.getString(0);//item_id
            objectArray[j][1] = TempCursor.getString(1);//display_type
            objectArray[j][2] = TempCursor.getString(2);//image
            objectArray[j][3] = TempCursor.getString(3);//Item_name
            objectArray[j][4] = TempCursor.getString(4);//item_desc
            objectArray[j][5] = TempCursor.getString(5);//item_price
            objectArray[j][6] = TempCursor.getString(6);//name_text_color
            objectArray[j][7] = TempCursor.getString(7);//desc_text_color
            objectArray[j][8] = TempCursor.getString(8);//price_text_color
            objectArray[j][9] = TempCursor.getString(9);//background_color
            objectArray[j][10] = TempCursor.getString(10);//name_text_size
            objectArray[j][11] = TempCursor.getString(11);//desc_text_size
            objectArray[j][12] = TempCursor.getString(12);//price_text_size
            objectArray[j][13] = TempCursor.getString(13);//location
            objectArray[j][14] = TempCursor.getString(14);//col
            TempCursor.moveToNext();
        }
        TempCursor.close();
        return objectArray;
    }

    /**
     * Reads the first settings row into a map keyed mostly by column name; needs at least one row,
     * since reading an empty cursor throws.
     */
    public HashMap<String, String> getSetup() {
        HashMap<String, String> temp = new HashMap<String, String>();
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"select_cat", "items_per_line", "background_color"
                        , "background_gradiant_dir", "background_gradiant_color", "background_img", "logo", "first_cat",
                        "cat_text_size", "menu_cat_img", "myorder_img", "cat_img", "checkout_text_color"}, null, null, null, null,
                null);
        // If the settings table is empty, moveToFirst fails and the getString calls below throw a
        // CursorIndexOutOfBoundsException.
        TempCursor.moveToFirst();
        temp.put("select_cat", TempCursor.getString(0));
        temp.put("items_per_line", TempCursor.getString(1));
        temp.put("background_color", TempCursor.getString(2));
        temp.put("background_gradiant_dir", TempCursor.getString(3));
        temp.put("background_gradiant_color", TempCursor.getString(4));
        temp.put("background_img", TempCursor.getString(5));
        temp.put("logo", TempCursor.getString(6));
        temp.put("first_cat", TempCursor.getString(7));
        temp.put("cat_text_size", TempCursor.getString(8));
        temp.put("menu_cat_img", TempCursor.getString(9));
        temp.put("myorder_img", TempCursor.getString(10));
        temp.put("cat_img", TempCursor.getString(11));
        // The checkout_text_color column is returned under the key cat_text_color, so callers must
        // read that key.
        temp.put("cat_text_color", TempCursor.getString(12));
        TempCursor.close();
        return temp;
    }

    /**
     * Returns the menu name, description and price of one item together with the option styling
     * from settings and the item's own description style, as a map keyed by column name.
     */
    public HashMap<String, String> getItem(int item_id) {
        /*
            0 item_name
            1 item_desc
            2 item_price
            3 option_item_desc
            4 option_recommended_items
            5 option_background_color
            6 option_name_size
            7 option_name_color
            8 option_desc_size
            9 option_desc_color
            10 option_price_size
            11 option_price_color
            12 option_title_size
            13 option_title_color
            14 option_size
            15 option_color
            16 add_item_img
            17 desc_text_color
            18 desc_text_size
         */

        HashMap<String, String> temp = new HashMap<String, String>();
        String[] col = {"item_name", "item_desc", "item_price", "option_item_desc",
                "option_recommended_items", "option_background_color",
                "option_name_size", "option_name_color", "option_desc_size", "option_desc_color",
                "option_price_size", "option_price_color", "option_title_size", "option_title_color",
                "option_size", "option_color", "add_item_img", "desc_text_color", "desc_text_size"};
        // item_id is an int, so building the filter by string concatenation cannot inject quotes.
        String where = "menu_items.item_id=" + Integer.toString(item_id);
        // ON 1=1 attaches the settings row to every item row, so the settings columns are
        // available without a key; with an empty settings table they come back null.
        Cursor TempCursor = OC_DB.query("menu_items LEFT JOIN " + KIOSK_ITEMS + " ON " +
                KIOSK_ITEMS + ".item_id = menu_items" +
                ".item_id LEFT JOIN " + KIOSK_SETTINGS +
                " ON 1=1", col, where, null, null, null, null);
        // Only the first joined row is read; an item placed in several kiosk rows still gives one
        // map, and an unknown item_id makes the reads below throw.
        TempCursor.moveToFirst();
        temp.put("item_name", TempCursor.getString(0));
        temp.put("item_desc", TempCursor.getString(1));
        temp.put("item_price", TempCursor.getString(2));
        temp.put("option_item_desc", TempCursor.getString(3));
        temp.put("option_recommended_items", TempCursor.getString(4));
        temp.put("option_background_color", TempCursor.getString(5));
        temp.put("option_name_size", TempCursor.getString(6));
        temp.put("option_name_color", TempCursor.getString(7));
        temp.put("option_desc_size", TempCursor.getString(8));
        temp.put("option_desc_color", TempCursor.getString(9));
        temp.put("option_price_size", TempCursor.getString(10));
        temp.put("option_price_color", TempCursor.getString(11));
        temp.put("option_title_size", TempCursor.getString(12));
        temp.put("option_title_color", TempCursor.getString(13));
        temp.put("option_size", TempCursor.getString(14));
        temp.put("option_color", TempCursor.getString(15));
        temp.put("add_item_img", TempCursor.getString(16));
        temp.put("desc_text_color", TempCursor.getString(17));
        temp.put("desc_text_size", TempCursor.getString(18));
        TempCursor.close();
        return temp;
    }

    /**
     * Returns option sets as rows of eight strings, filtered by a caller-built where clause that
     * is used as raw SQL, so the caller must supply valid text.
     */
    public String[][] getOptionsets(String where) {

        String[][] temp;
    /*
            0 optionset_name
            1 optionset_id
            2 type
            3 required
            4 multiples
            5 max_multiple
            6 quantity
            7 multiset
         */
        String[] col = new String[]{"menu_optionsets.optionset_name", "menu_optionsets.optionset_id",
                "menu_optionsets.type", "menu_optionsets.required", "menu_optionsets.multiples",
                "menu_optionsets.max_multiple", "menu_optionsets.quantity", "menu_optionsets.multiset"};
        // LEFT JOIN keeps option sets with no item link, unless the where clause filters on
        // menu_item2optionset columns.
        String join = "menu_optionsets LEFT JOIN menu_item2optionset ON " +
                "menu_optionsets.optionset_id = menu_item2optionset.optionset_id";
        // Rows are ordered by sort_type then sort_order, which the caller relies on for display
        // order.
        Cursor TempCursor = OC_DB.query(join, col, where, null, null, null,
                "sort_type, sort_order");
        // Array size is the row count; no matching sets gives an empty array.
        temp = new String[TempCursor.getCount()][8];
        TempCursor.moveToFirst();
        for (int j = 0; TempCursor.isAfterLast() == false; j++) {
            temp[j][0] = TempCursor.getString(0);
            temp[j][1] = TempCursor.getString(1);
            temp[j][2] = TempCursor.getString(2);
            temp[j][3] = TempCursor.getString(3);
            temp[j][4] = TempCursor.getString(4);
            temp[j][5] = TempCursor.getString(5);
            temp[j][6] = TempCursor.getString(6);
            temp[j][7] = TempCursor.getString(7);
            TempCursor.moveToNext();
        }
        TempCursor.close();
        return temp;
    }

    /**
     * Returns active categories as [cat_id, cat_name] pairs, in whatever order SQLite returns them
     * since no ORDER BY is given.
     */
    public String[][] getCategories() {
        String[][] objectArray;
        String where = "active='Y'";
        String[] col = new String[]{"cat_id", "cat_name"};
        Cursor TempCursor = OC_DB.query(KIOSK_CAT, col, where, null, null, null, null);
        objectArray = new String[TempCursor.getCount()][2];

        TempCursor.moveToFirst();

        //creates an cat_id[i=index][j=1=Category_Name && j=0=category_id]
        for (int j = 0; TempCursor.isAfterLast() == false; j++) {
            objectArray[j][0] = TempCursor.getString(0);//cat_id
            objectArray[j][1] = TempCursor.getString(1);//cat_name
            TempCursor.moveToNext();
        }
        TempCursor.close();
        return objectArray;
    }

    /**
     * This and the single-value getters below read the first settings row and throw if the table
     * is empty.
     */
    public String getLogo() {
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"logo"}, null, null, null, null, null);
        TempCursor.moveToFirst();
        String TempString = TempCursor.getString(0);
        TempCursor.close();
        return TempString;
    }

    public String getBackground() {
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"background_img"}, null, null, null, null, null);
        TempCursor.moveToFirst();
        String TempString = TempCursor.getString(0);
        TempCursor.close();
        return TempString;
    }

    /**
     * getInt turns a null or non-numeric stored value into 0.
     */
    public int getItems_per_line() {
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"items_per_line"}, null, null, null, null, null);
        TempCursor.moveToFirst();
        int Temp = TempCursor.getInt(0);
        TempCursor.close();
        return Temp;
    }

    public String getBackgroundColor() {
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"background_color"}, null, null, null, null, null);
        TempCursor.moveToFirst();
        String TempString = TempCursor.getString(0);
        TempCursor.close();
        return TempString;
    }

    /**
     * True only when the stored flag is exactly "Y"; a null or "N" gives false.
     */
    public boolean recom_items() {
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"option_recommended_items"}, null, null, null, null, null);
        TempCursor.moveToFirst();
        String TempString = TempCursor.getString(0);
        TempCursor.close();
        return "Y".equals(TempString);
    }

    /**
     * Returns the checkout arrow image and its direction as strings keyed by column name.
     */
    public HashMap<String, String> getCheckoutArrow() {
        HashMap<String, String> temp = new HashMap<String, String>();
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"checkout_arrow_img",
                        "checkout_arrow_dir"}, null, null, null, null,
                null);
        TempCursor.moveToFirst();
        temp.put("checkout_arrow_img", TempCursor.getString(0));
        temp.put("checkout_arrow_dir", TempCursor.getString(1));
        TempCursor.close();
        return temp;
    }

    /**
     * Returns screen saver settings plus the main logo, which callers can use when
     * screen_saver_logo asks for the logo.
     */
    public HashMap<String, String> getScreenSaver() {
        HashMap<String, String> temp = new HashMap<String, String>();
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"screen_saver_img", "screen_saver_color",
                        "screen_saver_logo", "logo"}, null, null, null, null,
                null);
        TempCursor.moveToFirst();
        temp.put("screen_saver_img", TempCursor.getString(0));
        temp.put("screen_saver_color", TempCursor.getString(1));
        temp.put("screen_saver_logo", TempCursor.getString(2));
        temp.put("logo", TempCursor.getString(3));
        TempCursor.close();
        return temp;
    }

    /**
     * Returns checkout screen values; checkout_text_color and checkout_background_color are stored
     * under the shorter keys text_color and background_color.
     */
    public HashMap<String, String> getOrderScreen() {
        HashMap<String, String> temp = new HashMap<String, String>();
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"checkout_img",
                        "total_text_size", "checkout_text_color",
                        "checkout_background_color", "cancel_img"}, null, null, null, null,
                null);
        TempCursor.moveToFirst();
        temp.put("checkout_img", TempCursor.getString(0));
        temp.put("total_text_size", TempCursor.getString(1));
        temp.put("text_color", TempCursor.getString(2));
        temp.put("background_color", TempCursor.getString(3));
        temp.put("cancel_img", TempCursor.getString(4));
        TempCursor.close();
        return temp;
    }

    /**
     * Returns the two start screen images, the my order image and the menu category image.
     */
    public HashMap<String, String> getStartImages() {
        HashMap<String, String> temp = new HashMap<String, String>();
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"myorder_img",
                        "menu_cat_img",}, null, null, null, null,
                null);
        TempCursor.moveToFirst();
        temp.put("myorder_img", TempCursor.getString(0));
        temp.put("menu_cat_img", TempCursor.getString(1));
        TempCursor.close();
        return temp;
    }

    /**
     * Returns the stored timeout, in whatever unit the settings data uses; null reads as 0.
     */
    public int getTimeout() {
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"timeout"}, null, null, null, null, null);
        TempCursor.moveToFirst();
        int temp = TempCursor.getInt(0);
        TempCursor.close();
        return temp;
    }

    /**
     * Reads the add_img column, not add_item_img, which getItem returns separately.
     */
    public String getAddItemButton() {
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"add_img"}, null, null, null, null, null);
        TempCursor.moveToFirst();
        String temp = TempCursor.getString(0);
        TempCursor.close();
        return temp;
    }

    public String getCancelButton() {
        Cursor TempCursor = OC_DB.query(KIOSK_SETTINGS, new String[]{"cancel_img"}, null, null, null, null, null);
        TempCursor.moveToFirst();
        String temp = TempCursor.getString(0);
        TempCursor.close();
        return temp;
    }

    /**
     * Maps a size step to a scale factor: size equal to HEADER picks a header scale of 1.5 + 0.5 ×
     * which, any other size 0.5 + 0.5 × which; e.g. BIG gives 5.0 for a header and 4.0 otherwise.
     */
    public static float kioskTextSze(int size, int which) {
        // This starting value is always overwritten, since both inner switches have a default
        // branch.
        float result = 2.0f;
        switch (size) {
            // Only the value 2 reaches here, which is also SMALLER, so passing SMALLER as size
            // selects the header scale.
            case HEADER:
                switch (which) {
                    // Header scale runs from 2.0 at SMALLEST to 6.0 at BIGGEST in steps of 0.5.
                    case SMALLEST:
                        result = 2.0f;
                        break;
                    case SMALLER:
                        result = 2.5f;
                        break;
                    case SMALL:
                        result = 3.0f;
                        break;
                    case MED_SMALL:
                        result = 3.5f;
                        break;
                    case MEDIUM:
                        result = 4.0f;
                        break;
                    case MED_BIG:
                        result = 4.5f;
                        break;
                    case BIG:
                        result = 5.0f;
                        break;
                    case BIGGER:
                        result = 5.5f;
                        break;
                    case BIGGEST:
                        result = 6.0f;
                        break;
                    // A which outside 1 to 9 falls back to 4.0, the header MEDIUM value.
                    default:
                        result = 4.0f;
                        break;
                }
                break;
            // Any size other than 2, including NORMAL, uses the body scale.
            default:
                switch (which) {
                    // Body scale runs from 1.0 at SMALLEST to 5.0 at BIGGEST in steps of 0.5, each
                    // step 1.0 below the header value.
                    case SMALLEST:
                        result = 1.0f;
                        break;
                    case SMALLER:
                        result = 1.5f;
                        break;
                    case SMALL:
                        result = 2.0f;
                        break;
                    case MED_SMALL:
                        result = 2.5f;
                        break;
                    case MEDIUM:
                        result = 3.0f;
                        break;
                    case MED_BIG:
                        result = 3.5f;
                        break;
                    case BIG:
                        result = 4.0f;
                        break;
                    case BIGGER:
                        result = 4.5f;
                        break;
                    case BIGGEST:
                        result = 5.0f;
                        break;
                    // A which outside 1 to 9 falls back to 3.0, the body MEDIUM value.
                    default:
                        result = 3.0f;
                        break;
                }
                break;
        }
        return result;
    }
}
