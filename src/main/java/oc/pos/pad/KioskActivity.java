/*
 * Runs a self-service ordering screen that switches between an attract screen (startView) and a
 * menu screen built at runtime from kiosk setup rows (KioskMode, catsView, KioskUpdate). Tapping
 * an item opens an options popup whose result goes through addItem into the pending order, and
 * currentOrder reads that order back with its totals. A "card response" local broadcast either
 * opens the swipe popup or starts a card request off the UI thread, and payment_credit_response
 * records the approved payment, closes the order and hands a header list to koiskConnecter. A
 * handler-driven task counts idle minutes and restarts this activity with a "timeout" extra, which
 * onResume turns back into the attract screen. createLoaders must run before any view method,
 * because every view method reads from the loaders it builds.
 */
package oc.pos.pad;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import oc.pos.pad.addons.SelectBluetoothDevice;
import oc.pos.pad.addons.StickyDrawer;
import oc.pos.pad.connecters.koiskConnecter;
import oc.pos.pad.connecters.soap.mercuryXmlHandler;
import oc.pos.pad.connecters.soap.xmlConnecter;
import oc.pos.pad.popups.PopupKioskOptions;
import oc.pos.pad.popups.PopupSwipe;
import oc.pos.pad.services.ButtonDataHandler;
import oc.pos.pad.services.CreditService;
import oc.pos.pad.services.loadCoupons;
import oc.pos.pad.services.loadKiosk;
import oc.pos.pad.services.loadMenu_category;
import oc.pos.pad.services.loadMenu_items;
import oc.pos.pad.services.loadMenu_menus;
import oc.pos.pad.services.loadMenu_options;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadSettings;
import oc.pos.pad.services.loadTable_info;

/**
 * Fields and methods such as ORDER_ID, OC_DB, OC_PREFS, MAC_ADDRESS, DEMO_MODE, toPx and
 * youCantDoThat are not declared here, so they come from OrderCounterActivitys. Its view code runs
 * on the UI thread, apart from the card request thread started in mMessageReceiver.
 */
public class KioskActivity extends OrderCounterActivitys {
    /* Interval for the timeout function */
    public static final long TIMEOUT_INTERVAL = 60000;
    /**
     * Five seconds after the category drawer starts to scroll, CatTimoutTask closes it, unless
     * onDrawerClosed has already cancelled the pending close.
     */
    public static final long CAT_TIMEOUT_INTERVAL = 5000;
    /**
     * Seat number passed to LPO.addItem for every added item and to createInvoice for the invoice.
     */
    private static final int SEAT_NUM = 1;
    /**
     * Static, so the count is shared by every instance of this activity. TimeoutTask adds one per
     * tick of TIMEOUT_INTERVAL, and each touch listener sets it back to 0 through resetTimeout.
     */
    private static int TIMEOUT_EMP = 0;
    /**
     * Limit in ticks, read from kiosk.getTimeout() on resume and restore. For example, with a
     * limit of 3, startTimeoutTask counts 1 at once, then 2, 3 and 4 at one-minute ticks, so the
     * restart comes after about three untouched minutes.
     */
    private int TIMEOUT_FINAL;
    /* This is the order type */
    public static final String ORDER_TYPE = "kiosk";

    /**
     * Chooses which menu layout onPrepareOptionsMenu inflates. Nothing in this class assigns it,
     * so start_menu is used.
     */
    private static int MENU = 0;

    /**
     * The activity itself, kept so that anonymous listeners, dialogs and popups can reach a
     * Context without writing KioskActivity.this.
     */
    public Context context = this;

    /**
     * Appended after ORDER_TYPE in the order screen heading. While it is empty, the heading reads
     * "Order: kiosk".
     */
    public String ORDER_FILLER = "";

    /**
     * Cleared to 0 by addItem after each add attempt.
     */
    public int OPTIONSET_ID;
    /**
     * ITEM_ID is the kiosk item id of the tapped view, read later by addItem and checkSubmit.
     * LAST_CAT_ID is the category last shown, so the order screen's category button can return to
     * it.
     */
    private int ITEM_ID, LAST_CAT_ID = 1;
    /**
     * Each entry is a pair read by numOptions: [0] is an option id and [1] a count. The popup's
     * result replaces the list, and addItem and clearOrder replace it with a new empty list.
     */
    private ArrayList<Integer[]> OPTION_IDS = new ArrayList<Integer[]>();

    /**
     * Set by updateTotal and used as the charge amount for the swipe popup and the card request.
     * clearOrder sets it back to 0.
     */
    private double TOTAL = 0;
    private double SUBTOTAL = 0;
    private double TAX_AMOUNT = 0;
    private double DISCOUNT = 0;
    private double GRAT_AMOUNT = 0;
    /**
     * Nothing in this class assigns the cash, gift card, check, change, discount or gratuity
     * amounts, so they go into the invoice and headers as 0. CREDIT_PAID holds the approved amount
     * only while one payment is being recorded.
     */
    private double CASH_PAID = 0;
    private double CREDIT_PAID = 0;
    private double GIFTCARD_PAID = 0;
    private double CHECK_PAID = 0;
    private double CHANGE = 0;

    /**
     * Fixed ids written into the invoice and the header list, because a kiosk order has no real
     * ticket, table, employee or till.
     */
    private final int TICKET_ID = 1;
    private final int TABLE_ID = 0;
    private final int EMPLOYEE_ID = 0;
    private final int TILL_ID = -1;

    /**
     * Database-backed loaders that createLoaders builds again on each resume and restore. The view
     * methods read menu, setup and order rows through them.
     */
    public loadMenu_items menu_items;
    public loadMenu_category menu_category;
    public loadMenu_menus menu_menus;
    public loadMenu_options menu_options;
    public ButtonDataHandler main_buttons;
    public loadPending_order LPO;
    public loadSettings settings;
    public loadTable_info table_info;
    public loadKiosk kiosk;
    /**
     * Taken from the application object, so one card service is shared across activities. onCreate
     * points its context at this activity.
     */
    public CreditService credit;
    /**
     * The options and swipe popups are kept in fields so that their callbacks and close() can
     * dismiss them. Both are null until first shown, which is why close() wraps each dismiss in
     * its own try.
     */
    private PopupKioskOptions pko;
    private PopupSwipe ps;
    public loadCoupons coupons;
    /**
     * Built on the thread that creates the activity, which is the UI thread, so TimeoutTask and
     * its restart of the activity run there.
     */
    private Handler TIMEOUT_HANDLER = new Handler();
    /**
     * Holds the pending CatTimoutTask posts. onDrawerClosed removes all of them at once.
     */
    private Handler CAT_TIMEOUT_HANDLER = new Handler();

    private ArrayList<Thread> threads = new ArrayList<Thread>();
    /**
     * True while the order screen is shown. It switches what the top buttons do in EXTRA_LISTENER,
     * and it tells KioskUpdate to put the menu screen pictures back on those buttons.
     */
    private boolean checkout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reader type 2 is stored on every create, so the check below passes here and the reader
        // is initialised whatever type the menu chose before.
        OC_PREFS.saveCardReader(2);
        // The shared service is handed this activity as its context before the reader starts.
        credit = ((OrderCounterApplication)getApplicationContext()).getCreditService();
        credit.setContext(this);
        if (OC_PREFS.getCardReader() == 2){
            credit.InitializeReader();
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaders are rebuilt before anything reads them. kiosk must exist for the timeout value,
        // and LPO for the order id.
        createLoaders();
        TIMEOUT_FINAL = kiosk.getTimeout();
        // A new order id is taken on each resume. startView replaces it again through clearOrder
        // when the attract screen is shown.
        ORDER_ID = LPO.getNextOrderId();
        // The intent decides the screen. A "timeout" extra, or no extras at all, shows the attract
        // screen. Any other extras go straight to the menu.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            boolean timedOut = extras.getBoolean("timeout", false);
            if(timedOut) {
                startView();
                // The extra is removed so that a later resume with the same intent opens the menu
                // instead of forcing the attract screen again.
                getIntent().removeExtra("timeout");
            } else {
                KioskMode();
            }
        } else {
            startView();
        }
        // Registered here and unregistered in onPause, so card replies reach only the activity in
        // front. The "card response" action must match whatever broadcasts it.
        LocalBroadcastManager.getInstance(context).registerReceiver((mMessageReceiver), new IntentFilter("card response"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        if(OC_PREFS.getCardReader() == 2){
            // Stops the swipe listening started by startShuttleSwipe, but only for reader type 2.
            credit.stopShuttleSwipe();
        }
        super.onPause();
    }



    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored instance may have lost its database handle and MAC address, so both are
        // fetched again before the loaders are built on them.
        OC_DB = openOrCreateDatabase("ocpos", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        MAC_ADDRESS = ((WifiManager) getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        createLoaders();
        TIMEOUT_FINAL = kiosk.getTimeout();
        ORDER_ID = LPO.getNextOrderId();
        // Goes straight to the menu screen. By the platform's lifecycle, onResume still runs after
        // this, rebuilds the loaders and picks the screen again from the intent.
        KioskMode();
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is started again while it is running, as TimeoutRunnable does, the
        // new intent replaces the stored one so onResume reads its "timeout" extra.
        setIntent(intent);
    }

    private void createLoaders() {
        // Every loader shares the one OC_DB handle and this activity. coupons is not built here.
        settings = new loadSettings(OC_DB, this);
        menu_items = new loadMenu_items(OC_DB, this);
        menu_category = new loadMenu_category(OC_DB, this);
        menu_menus = new loadMenu_menus(OC_DB, this);
        menu_options = new loadMenu_options(OC_DB, this);
        main_buttons = new ButtonDataHandler(OC_DB, this);
        LPO = new loadPending_order(OC_DB, this);
        table_info = new loadTable_info(OC_DB, this);
        kiosk = new loadKiosk(OC_DB, this);
    }

    /**
     * Sums the counts of every OPTION_IDS pair whose first value is id. With pairs [5,1], [7,2]
     * and [5,1], numOptions(5) is 2, numOptions(7) is 2, and any other id, or an empty list, gives
     * 0.
     */
    private int numOptions(int id) {
        int temp = 0;
        for (int i = 0; i < OPTION_IDS.size(); i++) {
            if (OPTION_IDS.get(i)[0] == id)
                temp += OPTION_IDS.get(i)[1];
        }
        return temp;
    }

    private void startView() {
        // The idle count is stopped so the attract screen never times out, and clearOrder discards
        // the unpaid order and takes a fresh order id.
        stopTimeoutTask();
        clearOrder();
        HashMap<String, String> setup = kiosk.getScreenSaver();
        setContentView(R.layout.kiosk_start);
        // Full screen, with the screen kept on so the kiosk display does not sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        RelativeLayout kioskMain = (RelativeLayout) findViewById(R.id.kiosk_main);
        // The colour is set first, and setBackgroundDrawable then replaces the background with the
        // screen-saver picture decoded from the app's files folder.
        kioskMain.setBackgroundColor(Color.parseColor("#" + setup.get("screen_saver_color")));
        kioskMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("screen_saver_img"))));

        // A transparent layer covers the whole screen, and any touch on it reaches EXTRA_LISTENER
        // as kiosk_filter, which opens the menu through KioskMode.
        RelativeLayout kioskFilter = (RelativeLayout) findViewById(R.id.kiosk_filter);
        kioskFilter.setBackgroundColor(0x00FFFFFF);
        kioskFilter.setOnClickListener(EXTRA_LISTENER);

        // The logo is added only when screen_saver_logo is exactly "Y". Case matters here, unlike
        // the "Y" checks elsewhere.
        if ("Y".equals(setup.get("screen_saver_logo"))) {
            RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ImageView logo = new ImageView(this);
            logo.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("logo")));
            kioskFilter.addView(logo, rlp3);
        }
    }

    private void catsView(TableLayout mods, String img, String color) {
        // Each category row gives [0] as the category id and [1] as the label, as used below.
        String[][] aCat = kiosk.getCategories();
        int catIndex = 0;
        // A single scaled drawable is shared by all the category buttons. Without a readable
        // picture the buttons get the rounded background instead, as the top buttons do.
        BitmapDrawable bd = null;
        try {
            bd = new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + img), toPx(20), toPx(16), true));
        } catch (NullPointerException ex) {
        }
        // One table row per category, so aCat.length rows are added to the drawer's table.
        for (int row = 0; row < aCat.length; row++) {
            TableRow  tr = new TableRow(this);
            tr.setPadding(0, 0, 0, toPx(1.5f));
            tr.setBaselineAligned(false);
            // The inner loop runs for a single column, so catIndex always equals row and each row
            // holds one button.
            for (int column = 0; column < 1; column++) {
                Button b = new Button(this);
                // The button id is the category id, which CAT_LISTENER reads back with getId to
                // load that category.
                b.setId(Integer.parseInt(aCat[catIndex][0]));
                b.setWidth(toPx(20));
                b.setHeight(toPx(16));
                b.setPadding(0, 0, 0, 0);
                // Sizes go through toPx like the widths, so the text scales with the screen.
                b.setTextSize(toPx(3.5f));

                b.setText(aCat[catIndex][1]);
                b.setTextColor(Color.parseColor("#"+color));
                if (bd != null) {
                    b.setBackgroundDrawable(bd);
                } else {
                    b.setBackgroundResource(R.layout.rounded_button);
                }
                b.setOnClickListener(CAT_LISTENER);
                tr.addView(b);
                catIndex++;
            }
            mods.addView(tr);
        }

        mods.invalidate();

    }

    private void KioskMode() {
        // The idle count starts before the screen is built, so touches on the new menu reset a
        // running timer.
        startTimeoutTask();
        HashMap<String, String> setup = kiosk.getSetup();
        setContentView(R.layout.kiosk);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        RelativeLayout kioskMain = (RelativeLayout) findViewById(R.id.kiosk_main);
        // As in startView, the colour is set first and the background picture then replaces it.
        kioskMain.setBackgroundColor(Color.parseColor("#"+setup.get("background_color")));
        kioskMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("background_img"))));

        RelativeLayout kioskFilter = (RelativeLayout) findViewById(R.id.kiosk_filter);
        kioskFilter.setBackgroundColor(0x00FFFFFF);
        kioskFilter.setOnClickListener(null);

        RelativeLayout choices = (RelativeLayout) findViewById(R.id.kiosk_top);
        // The top bar spans the full width and takes the height of its buttons.
        choices.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ImageView logo = new ImageView(this);
        logo.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("logo")));
        choices.addView(logo, rlp3);

        // The listeners tie the drawer to CAT_TIMEOUT_HANDLER: a scroll start arms an automatic
        // close, and a close cancels it.
        StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
        mods.setOnDrawerScrollListener(DRAWER_OPEN_LISTENER);
        mods.setOnDrawerCloseListener(DRAWER_CLOSED_LISTENER);
        TableLayout modsHolder = (TableLayout) findViewById(R.id.content);
        catsView(modsHolder, setup.get("cat_img"), setup.get("cat_text_color"));
        setHandle();
        // The menu categories button appears only when select_cat is "Y" in any letter case. When
        // it is absent, findViewById returns null for kiosk_menucats, which KioskUpdate and
        // currentOrder check for.
        if(setup.get("select_cat").equalsIgnoreCase("Y")){
            Button menuCatsButton = new Button(this);
            // The fixed id lets EXTRA_LISTENER route the tap and lets later methods find the
            // button to swap its picture.
            menuCatsButton.setId(R.id.kiosk_menucats);
            try {
                menuCatsButton.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("menu_cat_img")), toPx(20), toPx(16), true)));
            } catch (NullPointerException ex) {
                menuCatsButton.setText("Menu Categories");
                menuCatsButton.setBackgroundResource(R.layout.rounded_button);
            }
            menuCatsButton.setWidth(toPx(20));
            menuCatsButton.setHeight(toPx(16));
            menuCatsButton.setPadding(0, 0, 0, 0);
            menuCatsButton.setOnClickListener(EXTRA_LISTENER);
            // The setup gives a size setting, which loadKiosk.kioskTextSze turns into a toPx value
            // using the scale chosen by its first argument.
            menuCatsButton.setTextSize(toPx(loadKiosk.kioskTextSze(2, Integer.parseInt(setup.get("cat_text_size")))));

            RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            choices.addView(menuCatsButton, rlp1);
        }

        // The my order button is always added, so KioskUpdate and currentOrder can look it up
        // without a null check.
        Button myOrderButton = new Button(this);
        myOrderButton.setTextSize(toPx(3));
        myOrderButton.setId(R.id.kiosk_myorder);
        try {
            myOrderButton.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("myorder_img")), toPx(20), toPx(16), true)));
        } catch (NullPointerException ex) {
            myOrderButton.setText("My Order/Checkout");
            myOrderButton.setBackgroundResource(R.layout.rounded_button);
        }
        myOrderButton.setWidth(toPx(20));
        myOrderButton.setHeight(toPx(16));
        myOrderButton.setPadding(0, 0, 0, 0);
        myOrderButton.setOnClickListener(EXTRA_LISTENER);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        choices.addView(myOrderButton, rlp2);
        choices.invalidate();
        // The category named by first_cat is listed first, with its items shown below the top bar.
        KioskUpdate(Integer.parseInt(setup.get("first_cat")));
    }

    private void KioskUpdate(int catId) {
        // Returning from the order screen, the top buttons get back the menu pictures from
        // getStartImages that currentOrder replaced with cancel and checkout pictures.
        if(checkout){
            HashMap<String, String> setup = kiosk.getStartImages();
            Button mc = (Button) findViewById(R.id.kiosk_menucats);
            if(mc != null){
                try {
                    mc.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("menu_cat_img")), toPx(20), toPx(16), true)));
                } catch (NullPointerException ex) {
                    mc.setText("Menu Categories");
                    mc.setBackgroundResource(R.layout.rounded_button);
                }
            }
            Button mo = (Button) findViewById(R.id.kiosk_myorder);
            try {
                mo.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("myorder_img")), toPx(20), toPx(16), true)));
            } catch (NullPointerException ex) {
                mo.setText("My Order/Checkout");
                mo.setBackgroundResource(R.layout.rounded_button);
            }
        }

        // Cleared after the pictures are restored, so the top buttons act for the menu screen
        // again.
        checkout = false;
        LAST_CAT_ID = catId;
        RelativeLayout kioskFilter = (RelativeLayout) findViewById(R.id.kiosk_filter);
        kioskFilter.setBackgroundColor(0x00FFFFFF);
        kioskFilter.setOnClickListener(null);

        RelativeLayout scrollHolder1 = (RelativeLayout) findViewById(R.id.scrollHolder);
        // Whatever the holder showed, whether an earlier category or the order screen, is removed
        // before the new list is built.
        scrollHolder1.removeAllViews();
        ScrollView holder = new ScrollView(this);
        holder.setFillViewport(true);
        holder.setId(R.id.scroll1);
        LinearLayout item_holder = new LinearLayout(this);
        item_holder.setOrientation(LinearLayout.VERTICAL);
        item_holder.setId(R.id.kiosk_menuholder);
        // As used below, each item row gives [0] id, [1] style "D" or "B", [2] picture file, [3]
        // name, [4] second text, [5] price, [6] to [8] text colours, [9] background colour, [10]
        // to [12] text sizes, [13] line number and [14] slot.
        String[][] kiosk_items = kiosk.getItems(catId);
        // Lines count from 1. Each pass of the loop builds one row of the list and then moves to
        // the next line.
        int line = 1;
        int i = 0;
        // each pass builds one line; an item is consumed only when its line number matches
        while (i < kiosk_items.length) {
            // Each line gets its own layout, even when no item is placed in it.
            RelativeLayout tbl = new RelativeLayout(this);
            tbl.setMinimumWidth(toPx(94));
            tbl.setMinimumHeight(toPx(16));
            tbl.setPadding(0, 0, 0, 0);
            // An item whose line number is lower than the current line, such as a second item on
            // a line already built, takes the current line, so every item gets a row.
            if (line >= Integer.parseInt(kiosk_items[i][13])) {
                // A "D" item is a single full-width row: picture on the left, name and price on
                // top, second text below.
                if ("D".equalsIgnoreCase(kiosk_items[i][1])) {

                    // The row's id is the item id, which KIOSK_ITEM_LISTENER reads with getId.
                    tbl.setId(Integer.parseInt(kiosk_items[i][0]));
                    tbl.setOnClickListener(KIOSK_ITEM_LISTENER);

                    tbl.setBackgroundResource(R.layout.table_buttons);
                    // SRC mode replaces the drawable's colours with the item's colour, keeping the
                    // shape of the table_buttons background.
                    tbl.getBackground().setColorFilter(Color.parseColor("#"+kiosk_items[i][9]), PorterDuff.Mode.SRC);

                    ImageView img = new ImageView(this);
                    // The ids 4, 2, 1 and 3 are local to this row's layout. The RIGHT_OF and BELOW
                    // rules find the children by them.
                    img.setId(4);
                    try {
                        // A missing or unreadable picture makes createScaledBitmap throw, and the
                        // catch shows the built-in missing picture at the same 15 by 15 size.
                        img.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + kiosk_items[i][2]), toPx(15), toPx(15), true));
                    } catch (NullPointerException ex) {
                        img.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.missing), toPx(15), toPx(15), true));
                    }
                    RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
                    tbl.addView(img, rlp1);

                    TextView txt = new TextView(this);
                    txt.setId(2);

                    txt.setText(kiosk_items[i][3]);
                    txt.setTextColor(Color.parseColor("#"+kiosk_items[i][6]));
                    txt.setPadding(toPx(2.5f), 0, 0, 0);
                    txt.setTextSize(toPx(loadKiosk.kioskTextSze(2, Integer.parseInt(kiosk_items[i][10]))));
                    RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    rlp2.addRule(RelativeLayout.RIGHT_OF, 4);
                    rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    tbl.addView(txt, rlp2);


                    TextView btn = new TextView(this);
                    // The price is printed with two decimals, so a stored "4.5" shows as "$4.50".
                    btn.setText("$" + String.format("%.2f", Double.valueOf(kiosk_items[i][5])));
                    btn.setTextColor(Color.parseColor("#"+kiosk_items[i][8]));
                    btn.setId(1);
                    btn.setPadding(0, 0, 0, 0);
                    btn.setTextSize(toPx(loadKiosk.kioskTextSze(1, Integer.parseInt(kiosk_items[i][12]))));
                    RelativeLayout.LayoutParams rlpu = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    rlpu.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rlpu.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlpu.setMargins(0, 0, 0, 0);
                    tbl.addView(btn, rlpu);

                    TextView txt2 = new TextView(this);
                    txt2.setText(kiosk_items[i][4]);
                    txt2.setTypeface(null, Typeface.BOLD);
                    txt2.setTextColor(Color.parseColor("#"+kiosk_items[i][7]));
                    txt2.setPadding(0, 0, 0, 0);
                    txt2.setId(3);
                    txt2.setTextSize(toPx(loadKiosk.kioskTextSze(1, Integer.parseInt(kiosk_items[i][11]))));
                    RelativeLayout.LayoutParams rlpt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    rlpt.addRule(RelativeLayout.RIGHT_OF, 4);
                    // The second text sits to the right of the picture and below the child with id
                    // 1, which is the price.
                    rlpt.addRule(RelativeLayout.BELOW, 1);
                    rlpt.setMargins(0, 0, 0, 0);
                    tbl.addView(txt2, rlpt);
                }
                else if ("B".equalsIgnoreCase(kiosk_items[i][1])) {
                    // A "B" line holds itemsPerLine equal slots side by side. Each item fills the
                    // slot numbered by its [14], and the other slots stay as blank spacers.
                    LinearLayout linlay = new LinearLayout(this);
                    int itemsPerLine = kiosk.getItems_per_line();
                    for (int j = 1; j <= itemsPerLine; j++) {
                        RelativeLayout btn = new RelativeLayout(this);
                        btn.setMinimumHeight(toPx(90));
                        // Slots count from 1. An item whose slot number is outside 1 to
                        // itemsPerLine is not drawn, although it is still passed over.
                        if (j == Integer.parseInt(kiosk_items[i][14])) {
                            btn.setId(Integer.parseInt(kiosk_items[i][0]));
                            btn.setOnClickListener(KIOSK_ITEM_LISTENER);
                            File f = new File(getFilesDir() + "/" + kiosk_items[i][2]);
                            // A missing file is found before decoding. An existing picture is used
                            // at full size, and the placeholder is scaled to the slot width.
                            if (f.exists()) {
                                btn.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(getFilesDir() + "/" + kiosk_items[i][2])));
                            } else {
                                btn.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.missing), toPx(90 / itemsPerLine), toPx(90 / itemsPerLine), true)));
                            }

                            TextView txt = new TextView(this);
                            txt.setId(2);

                            txt.setText(kiosk_items[i][3]);
                            txt.setTextSize(toPx(loadKiosk.kioskTextSze(1, Integer.parseInt(kiosk_items[i][10]))));
                            txt.setTextColor(Color.parseColor("#"+kiosk_items[i][6]));
                            txt.setTypeface(null, Typeface.BOLD);
                            txt.setPadding(toPx(2.5f), 0, 0, 0);
                            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            rlp2.addRule(RelativeLayout.CENTER_VERTICAL);
                            rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            btn.addView(txt, rlp2);


                            TextView txt2 = new TextView(this);
                            // The price sits in the bottom left corner of the slot, under the bold
                            // name at the top.
                            txt2.setText("$" + String.format("%.2f", Double.valueOf(kiosk_items[i][5])));
                            txt2.setTextSize(toPx(loadKiosk.kioskTextSze(1, Integer.parseInt(kiosk_items[i][12]))));
                            txt2.setTextColor(Color.parseColor("#"+kiosk_items[i][8]));
                            txt2.setTypeface(null, Typeface.BOLD);
                            txt2.setId(1);
                            txt2.setPadding(0, 0, 0, toPx(1));
                            RelativeLayout.LayoutParams rlpu = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            rlpu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            rlpu.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            rlpu.setMargins(0, 0, 0, toPx(1));
                            btn.addView(txt2, rlpu);
                            // The next item is taken into this same row only when it shares the
                            // line number and is also a "B" item. The i++ after the slot loop then
                            // moves past the last item placed. A "D" item on the same line is left
                            // for the next row.
                            if (i + 1 < kiosk_items.length && line == Integer.parseInt(kiosk_items[i + 1][13])) {
                                if ("B".equalsIgnoreCase(kiosk_items[i + 1][1])) {
                                    i++;
                                }
                            }
                        }
                        // Slot width uses integer division. With 4 items per line, 90 / 4 is 22,
                        // so each slot is toPx(22) wide, with one unit of margin on each side.
                        LinearLayout.LayoutParams layoutParams_b = new LinearLayout.LayoutParams(toPx(90 / itemsPerLine), LayoutParams.WRAP_CONTENT);
                        layoutParams_b.setMargins(toPx(1), 0, toPx(1), 0);
                        linlay.addView(btn, layoutParams_b);
                    }
                    tbl.addView(linlay);


                }
                // This line is reached only when an item was placed in this row. When the current
                // item's line number is still higher, only line moves on, so a gap in the
                // numbering yields a blank row.
                i++;
            }
            // Each row is toPx(20) tall. The 5 and 2 margins are raw pixels, not toPx units.
            LinearLayout.LayoutParams rlp5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, toPx(20));
            rlp5.setMargins(0, 5, 0, 2);
            item_holder.addView(tbl, rlp5);
            line++;
        }
        holder.addView(item_holder);
        scrollHolder1.addView(holder);
        scrollHolder1.invalidate();
    }

    /**
     * Adds an empty picture view to the drawer handle, aligned to its left edge.
     */
    private void setHandle() {
        RelativeLayout handle = (RelativeLayout) findViewById(R.id.handle);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ImageView img = new ImageView(this);
        handle.addView(img, rlp);
        handle.invalidate();
    }

    private final OnClickListener CAT_LISTENER = new OnClickListener() {
        public void onClick(View v) {
            // Every touch listener resets the idle count first, so any tap restarts the countdown.
            resetTimeout();
            int catId = v.getId();
            KioskUpdate(catId);
        }

    };
    /*
        Listener for menu items
     */

    private ToggleClickListener KIOSK_ITEM_LISTENER = new ToggleClickListener() {
        // The listener is turned off before the popup opens and turned back on by the popup
        // callback or by close(), so a second tap cannot open another popup over the first.
        public void onClick(View v) {
            resetTimeout();
            if (onOff) {
                off();
                int kiosk_id = v.getId();
                // Kept for addItem and checkSubmit, which run after the popup returns.
                ITEM_ID = kiosk_id;
                HashMap<String, String> item_hash = kiosk.getItem(kiosk_id);
                KioskOptions(kiosk_id, item_hash);
            }

        }
    };

    private void currentOrder(Boolean headers) {
        HashMap<String, String> setup = kiosk.getOrderScreen();
        // Set before the buttons change, so EXTRA_LISTENER treats the next top-button tap as
        // cancel or checkout.
        checkout = true;
        Button mc = (Button) findViewById(R.id.kiosk_menucats);
        // The category button exists only when the setup has select_cat on.
        if(mc != null){
            try {
                // The category button shows the cancel picture while the order is listed. Tapping
                // it returns to LAST_CAT_ID through KioskUpdate.
                mc.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("cancel_img")), toPx(20), toPx(16), true)));
            } catch (NullPointerException ex) {
                mc.setText("Menu Categories");
                mc.setBackgroundResource(R.layout.rounded_button);
            }
        }
        Button mo = (Button) findViewById(R.id.kiosk_myorder);
        try {
            // The my order button shows the checkout picture. Tapping it now starts the card
            // swipe.
            mo.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("checkout_img")), toPx(20), toPx(16), true)));
        } catch (NullPointerException ex) {
            mo.setText("My Order/Checkout");
            mo.setBackgroundResource(R.layout.rounded_button);
        }
        RelativeLayout kioskFilter = (RelativeLayout) findViewById(R.id.kiosk_filter);
        // On this screen the transparent layer takes the order screen's background colour.
        kioskFilter.setBackgroundColor(Color.parseColor("#"+setup.get("background_color")));
        kioskFilter.setOnClickListener(null);
        RelativeLayout scrollHolder = (RelativeLayout) findViewById(R.id.scrollHolder);
        scrollHolder.removeAllViews();

        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout supplies the scroll view and the subtotal, tax and total labels that
        // updateTotal fills.
        RelativeLayout holderView = (RelativeLayout)inflater.inflate(R.layout.current_kiosk_order, null);
        scrollHolder.addView(holderView);
        // The menu's own scroll1 was removed with the other views just above, so this lookup finds
        // the one in the inflated layout.
        ScrollView holder = (ScrollView) findViewById(R.id.scroll1);
        holder.setMinimumHeight(toPx(150));
        holder.removeAllViews();
        TableLayout order = new TableLayout(this);
        // Rows are read for seat 0. As used below, [0] is the line id, [3] the quantity, [4] the
        // unit price and [5] the name.
        String[][] aExtra = LPO.getCurrentItemsByOrderAndSeat(ORDER_ID, 0);

        inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View orderView = inflater.inflate(R.layout.ordercolumnn, null);
        TextView p = (TextView) orderView.findViewById(R.id.toptext);
        // With an empty ORDER_FILLER this reads "Order: kiosk".
        p.setText("Order: " + ORDER_TYPE + ORDER_FILLER);
        p.invalidate();
        order.addView(orderView);
        TableRow tr = new TableRow(this);
        tr.setBaselineAligned(false);

        // The header row has fixed widths (Qty 13, Item 60, Price 18 units), and the item rows
        // below line up under it.
        TextView qty = new TextView(this);
        qty.setWidth(toPx(13));
        qty.setPadding(5, 0, 0, 0);
        qty.setTextSize(toPx(3));

        qty.setText("Qty");
        qty.setTextColor(Color.parseColor("#" + setup.get("text_color")));
        qty.setTypeface(Typeface.SERIF, Typeface.BOLD);
        tr.addView(qty);

        TextView item = new TextView(this);
        item.setPadding(0, 0, 0, 0);
        item.setWidth(toPx(60));
        item.setTextSize(toPx(3));
        item.setText("Item");
        item.setTextColor(Color.parseColor("#" + setup.get("text_color")));
        item.setTypeface(Typeface.SERIF, Typeface.BOLD);
        tr.addView(item);

        TextView price = new TextView(this);
        price.setWidth(toPx(18));
        price.setPadding(0, 0, 0, 0);
        price.setTextSize(toPx(3));
        price.setGravity(Gravity.RIGHT);
        price.setText("Price");
        price.setTextColor(Color.parseColor("#" + setup.get("text_color")));
        price.setTypeface(Typeface.SERIF, Typeface.BOLD);
        tr.addView(price);
        order.addView(tr);

        for(int i=0;i<aExtra.length;i++){
            TableRow tr1 = new TableRow(this);
            tr1.setBaselineAligned(false);

            TextView qty1 = new TextView(this);
            qty1.setWidth(toPx(5));
            qty1.setPadding(toPx(3), 0, 0, 0);
            qty1.setTextSize(toPx(3));
            qty1.setText(aExtra[i][3]);
            qty1.setTextColor(Color.parseColor("#" + setup.get("text_color")));
            tr1.addView(qty1);

            TextView item1 = new TextView(this);
            item1.setPadding(0, 0, 0, 0);
            item1.setTextSize(toPx(3));
            item1.setText(aExtra[i][5]);
            item1.setTextColor(Color.parseColor("#" + setup.get("text_color")));
            tr1.addView(item1);

            TextView price1 = new TextView(this);
            price1.setWidth(80);
            price1.setPadding(5, 0, 5, 0);
            price1.setTextSize(toPx(3));
            // The line price is the unit price times the quantity. A 2.50 item with quantity 3
            // shows "$7.50".
            price1.setText("$" + String.format("%.2f", (Double.valueOf(aExtra[i][4]))*Integer.parseInt(aExtra[i][3])));
            price1.setGravity(Gravity.RIGHT);
            price1.setTextColor(Color.parseColor("#" + setup.get("text_color")));
            tr1.addView(price1);

            Button deleteBtn = new Button(this);
            deleteBtn.setWidth(toPx(6));
            deleteBtn.setHeight(toPx(6));
            // The delete button's id is the order line id, which ITEM_DELETE_LISTENER passes to
            // itemDeletFunction.
            deleteBtn.setId(Integer.parseInt(aExtra[i][0]));
            deleteBtn.setGravity(Gravity.CENTER_VERTICAL);
            deleteBtn.setPadding(0,0,0,0);
            deleteBtn.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.closex), toPx(6), toPx(6), true)));

            deleteBtn.setOnClickListener(ITEM_DELETE_LISTENER);

            tr1.addView(deleteBtn);

            order.addView(tr1);

            // Each line's options are listed under it. As used, [3] is a prefix, [4] and [5] are
            // multiplied into the price, and [6] is the name.
            String [][] options = LPO.getCurrentOptions(aExtra[i][0]);
            for(int l=0;l<options.length;l++){
                TableRow tr2 = new TableRow(this);
                tr2.setBaselineAligned(false);

                TextView qty2 = new TextView(this);
                qty2.setWidth(toPx(5));
                qty2.setPadding(toPx(3), 0, 0, 0);
                qty2.setTextSize(toPx(3));
                qty2.setText(options[l][4]);
                qty2.setTextColor(Color.parseColor("#"+setup.get("text_color")));

                tr2.addView(qty2);

                TextView item2 = new TextView(this);
                item2.setPadding(50, 0, 0, 0);
                item2.setTextSize(toPx(3));

                // An empty prefix shows the name alone. Otherwise it reads like "-prefix- name".
                if(options[l][3].equalsIgnoreCase("")){
                    item2.setText(options[l][6]);
                }
                else{
                    item2.setText("-" + options[l][3] + "- " +options[l][6]);
                }

                item2.setTextColor(Color.parseColor("#"+setup.get("text_color")));

                tr2.addView(item2);

                TextView price2 = new TextView(this);
                price2.setWidth(80);
                price2.setPadding(5, 0, 0, 0);
                price2.setTextSize(toPx(3));
                // The option price is [4] times [5]. Values 2 and 0.75 show "$1.50".
                price2.setText("$" + String.format("%.2f", (Double.valueOf(options[l][4]))*Double.valueOf(options[l][5])));
                price2.setGravity(Gravity.RIGHT);
                price2.setTextColor(Color.parseColor("#"+setup.get("text_color")));

                tr2.addView(price2);

                order.addView(tr2);
            }
        }


        holder.addView(order);

        // A second checkout button is placed at the bottom right of the order layout. Its tap also
        // starts the card swipe.
        Button checkoutbtn = new Button(this);
        checkoutbtn.setId(R.id.kiosk_checkout);
        try {
            checkoutbtn.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + setup.get("checkout_img")), toPx(20), toPx(16), true)));
        } catch (NullPointerException ex) {
            checkoutbtn.setText("Checkout");
            checkoutbtn.setBackgroundResource(R.layout.rounded_button);
        }
        checkoutbtn.setWidth(toPx(20));
        checkoutbtn.setHeight(toPx(16));
        checkoutbtn.setPadding(0, 0, 0, 0);
        checkoutbtn.setOnClickListener(EXTRA_LISTENER);
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holderView.addView(checkoutbtn, rlp1);
        // total_text_size and text_color come from the order screen setup. updateTotal also stores
        // the totals used for payment.
        updateTotal(Integer.parseInt(setup.get("total_text_size")), Color.parseColor("#"+setup.get("text_color")));
        scrollHolder.invalidate();
    }

    /**
     * totals holds the subtotal, tax and total, in that order. TOTAL keeps the total because it is
     * the amount sent to the card swipe; SUBTOTAL and TAX_AMOUNT go on the invoice. On any
     * exception the labels and totals keep their earlier values, and only a debug line is logged.
     */
    private void updateTotal(int text_size, int color) {
        try {
            double[] totals = LPO.getSubtotalsByCurrentOrder(ORDER_ID);
            TextView subtotal = (TextView) findViewById(R.id.subtotal1);
            subtotal.setText("Subtotal: $" + String.format("%.2f", totals[0]));
            subtotal.setTextSize(toPx(loadKiosk.kioskTextSze(2, text_size)));
            subtotal.setTextColor(color);

            TextView taxtotal = (TextView) findViewById(R.id.taxtotal1);
            taxtotal.setText("Tax: $" + String.format("%.2f", totals[1]));
            taxtotal.setTextSize(toPx(loadKiosk.kioskTextSze(2, text_size)));
            taxtotal.setTextColor(color);

            TextView total = (TextView) findViewById(R.id.total1);
            total.setText("Total: $" + String.format("%.2f", totals[2]));
            total.setTextSize(toPx(loadKiosk.kioskTextSze(2, text_size)));
            total.setTextColor(color);

            TOTAL = totals[2];
            SUBTOTAL = totals[0];
            TAX_AMOUNT = totals[1];

        } catch (Throwable ex) {
            Log.d("OrderActivity: updateTotal", "OMGZ WTF!! " + ex.getMessage());
        }
    }

    /**
     * Sets only the three labels back to zero. TOTAL, SUBTOTAL and TAX_AMOUNT keep their values.
     * The labels exist only while the order layout is shown.
     */
    public void resetTotal() {
        ((TextView) findViewById(R.id.subtotal1)).setText("Subtotal: $0.00");
        ((TextView) findViewById(R.id.taxtotal1)).setText("Tax: $0.00");
        ((TextView) findViewById(R.id.total1)).setText("Total: $0.00");
    }

    /*
	Popup for adding options to a menu item
	 */
    private void KioskOptions(int item, HashMap<String, String> item_hash) {
        // The popup is given the item id, the kiosk and options loaders, and the item's row. Its
        // callback passes the chosen option pairs, and add tells whether to keep them.
        pko = new PopupKioskOptions(new RelativeLayout(context), item, kiosk, menu_options, item_hash, this, new PopupKioskOptions.OptionEventListener() {

            public void OptionEvent(ArrayList<Integer[]> options, boolean add) {
                // Only an add stores the chosen options and adds the item. Either way the popup
                // closes and item taps are allowed again.
                if (add) {
                    OPTION_IDS = options;
                    addItem();
                }
                pko.dismiss();
                KIOSK_ITEM_LISTENER.on();
            }
        });
        // Centered over the main layout.
        pko.showAtLocation((View) findViewById(R.id.kiosk_main), Gravity.CENTER, 0, 0);
    }

    private final OnClickListener EXTRA_LISTENER = new OnClickListener() {

        public void onClick(View v) {
            resetTimeout();
            // The tapped view's id chooses the action. The same listener serves the attract layer
            // and the top and checkout buttons.
            int kiosk_id = v.getId();
            switch (kiosk_id) {
                case R.id.kiosk_menucats:
                    StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
                    // On the menu screen the button toggles the drawer and brings it to the front
                    // so it draws above the item list. On the order screen it goes back to the
                    // last category.
                    if(!checkout){
                        if(mods.isOpened()){
                            mods.animateClose();
                        }else{
                            mods.animateOpen();
                        }
                        mods.bringToFront();
                    }else{
                        KioskUpdate(LAST_CAT_ID);
                    }
                    break;
                // A tap on the attract screen's transparent layer opens the menu.
                case R.id.kiosk_filter:
                    KioskMode();
                    break;
                case R.id.kiosk_checkout:
                    // Starts listening on the card reader. The outcome is handled in
                    // mMessageReceiver, which listens for "card response" broadcasts.
                    credit.startShuttleSwipe();
                    break;
                case R.id.kiosk_myorder:
                    // My order shows the order the first time it is tapped. Once the order is on
                    // screen, the same button starts checkout.
                    if(checkout){
                        credit.startShuttleSwipe();
                    }else{
                        currentOrder(true);
                    }
                    break;
                case R.id.kiosk_main:
                    KioskMode();
                    break;

            }
        }

    };
    private void CreditCardPopup(double total) {
        // The popup is toPx(64) by toPx(80) and receives the reader type, the credit service, the
        // amount and the kiosk loader. Its callback parses value with readEntry and passes value2
        // as the cardholder name.
        ps = new PopupSwipe(this, toPx(64), toPx(80), new RelativeLayout(context), new PopupSwipe.CardEventListener() {

            public void CardEvent(String value, String value2) {
                ps.dismiss();
                payment_credit_response(mercuryXmlHandler.readEntry(value), value2);
            }
        }, OC_PREFS.getCardReader(), credit, total, kiosk);
        ps.showAtLocation((View) findViewById(R.id.kiosk_main), Gravity.CENTER, 0, 0);
    }

    private void DemoMode() {
        // The flag is set in memory and saved in preferences, so it also holds for later starts.
        DEMO_MODE = true;
        OC_PREFS.saveDemoMode(true);
    }

    private final OnClickListener ITEM_DELETE_LISTENER = new OnClickListener() {
        public void onClick(View v) {
            resetTimeout();
            // The view id is the order line id from currentOrder. It is copied to a final local so
            // the dialog callback can use it.
            final int i = v.getId();
            new AlertDialog.Builder(context)
                    .setTitle("Delete Item")
                    .setMessage("Are you sure you want to delete this item?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only "Yes" deletes. "No" just lets the dialog close.
                            itemDeletFunction(i);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    };
    /**
     * Deletes the line and then rebuilds the whole order screen, which also recomputes the totals.
     */
    public void itemDeletFunction(int i){
        LPO.deleteCurrentItem(i);
        currentOrder(true);
    }
    private void ExitDemoMode() {
        // The flag is cleared, background work is ended and the order discarded before the
        // connection screen is started, and then the demo tables are removed.
        DEMO_MODE = false;
        OC_PREFS.saveDemoMode(false);
        attemptShutdown();
        LPO.clearCurrentOrder();
        startConnectionActivity();
        settings.removeDummyTables();
    }

    private void creditcardSwipe() {
        // getDefaultAdapter returns null on devices without Bluetooth, which gets a message
        // instead of the device picker.
        BluetoothAdapter test = BluetoothAdapter.getDefaultAdapter();
        if (test != null) {
            Intent serverIntent = new Intent(context, SelectBluetoothDevice.class);
            startActivityForResult(serverIntent, 1);
        } else {
            youCantDoThat("This device does not support Bluetooth", "");
        }
    }

    /*
     * Lowest level add item call, this is called by the option popup
     */
    public void addItem() {
        checkSubmit();
        int option = -1;
        if (option != -1) {
            youCantDoThat("", "Complete the set");
        } else {
            // The item is stored with its chosen options on seat 1 of the current order. A false
            // return shows an error, and the order is left unchanged by this method.
            if(!LPO.addItem(ITEM_ID, OPTION_IDS,
                    SEAT_NUM, ORDER_ID)
                    ) {
                youCantDoThat("Problem Adding Item", "Invalid Item");
            }

            // Cleared whether or not the add worked, so the next tap starts with no item and no
            // options.
            OPTIONSET_ID = 0;
            ITEM_ID = 0;
            OPTION_IDS = new ArrayList<Integer[]>();
        }
    }

    /**
     * Returns the id of the first required option set, other than type "O", whose chosen count is
     * below its needed number, or -1 when every such set is filled. For example, a required set 12
     * that allows multiples up to 3, with options 40 and 41 each chosen once, gives 2 < 3, so 12
     * is returned.
     */
    public int checkSubmit() {
        int[] ids = menu_options.getOptionsetIds(ITEM_ID, "online");
        int param = -1;
        for (int i = 0; i < ids.length; i++) {
            if (menu_options.getRequired(ids[i]) && !menu_options.getType(ids[i]).equalsIgnoreCase("O")) {
                // A set without multiples needs exactly one choice. With multiples it needs its
                // maximum.
                int max = 1;
                if (menu_options.getMultiples(ids[i]))
                    max = menu_options.getMaxMultiples(ids[i]);

                int current = 0;
                int[] option_ids = menu_options.getOptionsBySet(ids[i]);
                for (int j = 0; j < option_ids.length; j++)
                    current += numOptions(option_ids[j]);
                if (current < max) {
                    param = ids[i];
                    break;
                }
            }
        }
        return param;
    }

    private void clearOrder() {
        // The pending order is deleted only when ORDER_ID equals the id LPO.quickQueue returns.
        if(ORDER_ID == LPO.quickQueue()){
            LPO.clearCurrentOrderById(ORDER_ID);
        }
        // A new order id is taken and the item state cleared, so the next customer starts empty.
        ORDER_ID = LPO.getNextOrderId();
        OPTION_IDS = new ArrayList<Integer[]>();
        ITEM_ID = 0;
        TOTAL = 0;
    }

    public void noInternet() {
        // Both buttons only close the dialog.
        new AlertDialog.Builder(this).setTitle("You are not connected to a network")
                .setMessage("Are you sure you want to continue?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void close() {
        // Each popup is dismissed in its own try, so a missing or unshown swipe popup does not
        // stop the options popup from closing.
        try {
            ps.dismiss();
        } catch (Throwable ex) {};
        try{
            pko.dismiss();
            // The options popup's callback will not run after this dismiss, so item taps are
            // allowed again here.
            KIOSK_ITEM_LISTENER.on();
        } catch (Throwable ex) {};
    }
    /**
     * Commits result of credit card to database.
     * @param entry Contains verification and all receipt info.
     * @param ccname Cardholder name.
     */
    private void payment_credit_response(mercuryXmlHandler.Entry entry, String ccname) {

        // If successful
        if ("approved".equalsIgnoreCase (entry.STATUS)) {
            // The approved purchase total is parsed from text and held only until the invoice and
            // headers are written.
            CREDIT_PAID = Double.parseDouble(entry.PURCHASE_TOTAL);
            // The local transaction is saved first. Its row id goes into the headers as
            // local_credit_id.
            long local_id = LPO.createCreditTransaction(ORDER_ID, entry.INVOICE_ID,
                    entry.ATHORIZE_TOTAL, ccname, entry.CARD_TYPE, "A", "", null, entry.AUTH_CODE,
                    0, "Y", 0, MAC_ADDRESS, "TMP", entry.RECORD_NUMBER, entry.AQUISITION_REFERENCE_DATA);

            // Headers are "key:value" strings, apart from the first, which uses "mac-".
            ArrayList<String> HEADERS = new ArrayList<>();
            HEADERS.add("mac-"+MAC_ADDRESS);
            HEADERS.add("employee:" + Integer.toString(EMPLOYEE_ID));
            HEADERS.add("method:" + ORDER_TYPE);
            HEADERS.add("test_id:" + Integer.toString(ORDER_ID));
            HEADERS.add("ticket_id:" + Integer.toString(TICKET_ID));
            HEADERS.add("name:N/A");

            // Table and guest count headers are added only when the table string resource is
            // "kiosk".
            if(getString(R.string.table).equals("kiosk")) {
                HEADERS.add("table:" + Integer.toString(TABLE_ID));
                HEADERS.add("num_guests:" + Integer.toString(table_info.getNumGuests(TABLE_ID)));
            }

            // The invoice id depends on the order and ticket. It goes into both the header and the
            // saved invoice.
            int invoice_id = LPO.getNextTabletInvoiceID(ORDER_ID, TICKET_ID);

            HEADERS.add("invoice_id:" + Integer.toString(invoice_id));
            // Subtotal, tax and total come from the last updateTotal call on the order screen,
            // printed with two decimals.
            HEADERS.add("subtotal:" + String.format("%.2f", SUBTOTAL));
            HEADERS.add("tax_amount:" + String.format("%.2f", TAX_AMOUNT));
            HEADERS.add("discount:" + String.format("%.2f", DISCOUNT));
            HEADERS.add("total:" + String.format("%.2f", TOTAL));
            HEADERS.add("change:" + String.format("%.2f", CHANGE));
            HEADERS.add("gratuity:" + String.format("%.2f", GRAT_AMOUNT));

            Date rawdate = new Date();
            // The timestamp is 14 digits, from year down to seconds, and is used for both the
            // header and the invoice.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = format.format(rawdate);
            HEADERS.add("date:" + date);

            LPO.createInvoice(ORDER_ID, invoice_id, 0, 0, CASH_PAID, CREDIT_PAID, CHECK_PAID, GIFTCARD_PAID,
                    ORDER_TYPE, "Mobi 0001", SEAT_NUM, TABLE_ID, TICKET_ID, 0, GRAT_AMOUNT, SUBTOTAL, TAX_AMOUNT,
                    TOTAL, CHANGE, DISCOUNT, date, "kiosk");

            int cash_tip = 0;
            int credit_tip = 0;
            int giftcard_tip = 0;
            int check_tip = 0;
            // Gratuity goes to the first method that covers it, checked in the order cash, credit,
            // gift card, check. With a gratuity of 0 the cash branch is taken, every tip stays 0,
            // and payments_tips is not sent.
            if (CASH_PAID >= GRAT_AMOUNT) {
                cash_tip += GRAT_AMOUNT;
            } else if (CREDIT_PAID >= GRAT_AMOUNT) {
                credit_tip += GRAT_AMOUNT;
            } else if (GIFTCARD_PAID >= GRAT_AMOUNT) {
                giftcard_tip += GRAT_AMOUNT;
            } else if (CHECK_PAID >= GRAT_AMOUNT) {
                check_tip += GRAT_AMOUNT;
            }
            String grat = "N";
            if (GRAT_AMOUNT > 0)
                grat = "Y";

            // Till and payment headers are sent only when settings reports no till.
            if (!settings.hasTill()) {
                HEADERS.add("till:" + Integer.toString(TILL_ID));

                // The four amounts are joined by colons in the order cash, credit, gift card,
                // check. A 12.5 card payment gives "0.0:12.5:0.0:0.0".
                HEADERS.add("payments:" + Double.toString(CASH_PAID) + ":" + Double.toString(CREDIT_PAID) + ":"
                    + Double.toString(GIFTCARD_PAID) + ":" + Double.toString(CHECK_PAID));

                if (cash_tip > 0 || credit_tip > 0 || giftcard_tip > 0 || check_tip > 0) {
                    HEADERS.add("payments_tips:" + grat + ":" + Double.toString(cash_tip) + ":"
                        + Double.toString(credit_tip) + ":" + Double.toString(giftcard_tip) + ":"
                        + Double.toString(check_tip));
                }
            }

            // The order is closed and CREDIT_PAID cleared only after the invoice and headers have
            // the paid amount.
            LPO.closeOrder(ORDER_ID, TICKET_ID);
            CREDIT_PAID = 0;
            HEADERS.add("close:Y");
            settings.resetTable();

            // Logged before the card fields are added, so the logged list has no card name or
            // token.
            Log.d("Here 1", HEADERS.toString());
            // Card fields from the gateway reply and the local transaction id come last.
            HEADERS.add("auth_total:" + entry.ATHORIZE_TOTAL);
            HEADERS.add("card_type:" + entry.CARD_TYPE);
            HEADERS.add("ccname:" + ccname);
            HEADERS.add("proc_type:TMP");
            HEADERS.add("acq_ref:" + entry.AQUISITION_REFERENCE_DATA);
            HEADERS.add("token:" + entry.RECORD_NUMBER);
            HEADERS.add("local_credit_id:" + String.valueOf(local_id));

            String[] headers = HEADERS.toArray(new String[HEADERS.size()]);
            // The header array, the order loader, this activity, the orderkiosk string resource
            // and the order id go to a new koiskConnecter. The object is not kept.
            new koiskConnecter(LPO, headers, this,
                    getString(R.string.orderkiosk), ORDER_ID);
        } else if ("declined".equalsIgnoreCase(entry.STATUS)) {
            youCantDoThat("Unsuccessful Transaction", "Declined");
        } else if ("error".equalsIgnoreCase(entry.STATUS)) {
            youCantDoThat("Unsuccessful Transaction", "Error: " + entry.RESPONSE);
        }

    }
    private final SlidingDrawer.OnDrawerScrollListener DRAWER_OPEN_LISTENER = new SlidingDrawer.OnDrawerScrollListener() {
        public void onDrawerOpened() {
            StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
            mods.bringToFront();
        }
        @Override
        public void onScrollEnded() {

        }
        @Override
        public void onScrollStarted() {

            StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
            mods.bringToFront();
            // Each scroll start posts another close five seconds later. onDrawerClosed removes
            // every pending one, so closing early cancels them all.
            CAT_TIMEOUT_HANDLER.postDelayed(CatTimoutTask,CAT_TIMEOUT_INTERVAL);
        }
    };
    private final SlidingDrawer.OnDrawerCloseListener DRAWER_CLOSED_LISTENER = new SlidingDrawer.OnDrawerCloseListener() {
        @Override
        public void onDrawerClosed() {

            // A null token removes all callbacks and messages on this handler, not only the last
            // close.
            CAT_TIMEOUT_HANDLER.removeCallbacksAndMessages(null);
        }
    };
    private Runnable CatTimoutTask = new Runnable() {
        @Override
        public void run() {
            StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
            // The animated close ends in onDrawerClosed, which clears any other pending closes.
            mods.animateClose();
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // start_menu is inflated here, and onPrepareOptionsMenu rebuilds the menu each time it
        // opens.
        getMenuInflater().inflate(R.layout.start_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for the ids handled below. Other ids return false.
        boolean success = true;
        switch (item.getItemId()) {
            case R.id.exit_demo_menu:
                ExitDemoMode();
                endThreads();
                break;
            case R.id.exit_app:
                attemptShutdown();
                startConnectionActivity();
                break;
            case R.id.demo_mode:
                DemoMode();
                break;
            case R.id.settings:
                break;
            case R.id.mac_address_menu:
                youCantDoThat("MAC Address: ", "" + MAC_ADDRESS);
                break;
            case R.id.bluetooth_menu:
                creditcardSwipe();
                break;
            case R.id.idtech_shuttle_menu:
                // The three reader entries store 2, 1 or 0. onCreate stores 2 again the next time
                // the activity is created, and onPause stops the swipe only for type 2.
                OC_PREFS.saveCardReader(2);
                break;
            case R.id.magtech_bullet_menu:
                OC_PREFS.saveCardReader(1);
                break;
            case R.id.no_reader_menu:
                OC_PREFS.saveCardReader(0);
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    public void attemptShutdown() {
        // Any throwable from endThreads is ignored, so shutdown always goes on to the next step.
        try {
            endThreads();
        } catch (Throwable ex) {
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // The menu is cleared first so the inflate below does not add items twice. Case 3 leaves
        // it empty.
        menu.clear();
        switch (MENU) {
            case 0:
                inflater.inflate(R.layout.start_menu, menu);
                break;
            case 1:
                inflater.inflate(R.layout.tablet_menu1, menu);
                break;
            case 2:
                inflater.inflate(R.layout.demo_menu, menu);
                break;
            case 3:
                break;
            case 4:
                inflater.inflate(R.layout.hostess_menu, menu);
                break;
            default:
                inflater.inflate(R.layout.start_menu, menu);
                break;
        }
        return true;
    }

    /**
     * Thread.destroy is not supported on Android (it throws UnsupportedOperationException), so
     * each thread only logs that, and the list is cleared.
     */
    public void endThreads() {
        for (int i = 0; i < threads.size(); i++) {
            Log.d("Threads", "No Threads to Destroy: " + UnsupportedOperationException.class.getName());
        }
        threads.clear();
    }

    /**
     * The connection screen is started without finishing this activity, which stays in the back
     * stack.
     */
    private void startConnectionActivity() {
        Intent intent = new Intent(this, ConnectionActivity.class);
        startActivity(intent);
    }
    /**
     * One runnable is shared by startTimeoutTask, stopTimeoutTask and the handler, so
     * removeCallbacks can find the queued post.
     */
    TimeoutRunnable TimeoutTask = new TimeoutRunnable();

    private class TimeoutRunnable implements Runnable {
        /**
         * While loop is false, run neither counts nor posts again, so the chain of posts ends at
         * the next run.
         */
        private boolean loop = true;
        @Override
        public void run() {
            if(loop) {
                TIMEOUT_EMP++;
                // Past the limit, any open popup is closed and this activity is started again with
                // the timeout extra, which onResume turns into the attract screen.
                if(TIMEOUT_EMP > TIMEOUT_FINAL){
                    close();
                    Intent intent = new Intent(KioskActivity.this, KioskActivity.class);
                    intent.putExtra("timeout", true);
                    // REORDER_TO_FRONT brings the running instance forward instead of creating
                    // another one, and onNewIntent passes it the new intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    KioskActivity.this. startActivity(intent);
                    // loop is cleared, so the post below schedules one more run, which does
                    // nothing.
                    loop = false;
                }
                TIMEOUT_HANDLER.postDelayed(this, TIMEOUT_INTERVAL);
            }
        }
        public void turnOn() {
            loop = true;
        }
        public void turnOff() {
            loop = false;
        }
    }
    public void startTimeoutTask(){
        // The count starts at 0 and the task runs at once: that first run counts 1 and posts the
        // next tick a minute later.
        resetTimeout();
        TimeoutTask.turnOn();
        TimeoutTask.run();
    }

    /**
     * The queued callback is removed as well, so a later startTimeoutTask runs a single cycle.
     */
    public void stopTimeoutTask(){
        TimeoutTask.turnOff();
        TIMEOUT_HANDLER.removeCallbacks(TimeoutTask);
    }
    public void resetTimeout(){
        // Only the count is zeroed. The schedule of ticks is unchanged.
        TIMEOUT_EMP = 0;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        // Back moves the whole task behind others instead of finishing, so the kiosk screen is not
        // closed from the keypad. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String ksn = intent.getStringExtra("ksn");
            String track2 = intent.getStringExtra("track2");
            String ccname = intent.getStringExtra("ccname");
            // A popup request opens the swipe popup for TOTAL. A ksn means a swipe was read.
            // Anything else is treated as a read error.
            Boolean popup = intent.getBooleanExtra("popup", false);
            String error = intent.getStringExtra("error");
            if(popup) {
                CreditCardPopup(TOTAL);
            } else if(ksn != null) {
                // The request carries the track data, ksn, TOTAL and the device's MAC address. The
                // other fixed arguments are passed unchanged to mercurySwipeXMLBuilder.
                String xml = mercuryXmlHandler.mercurySwipeXMLBuilder(0, true, 1, 1, track2, ksn, TOTAL, ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
                // The request waits for the gateway on its own thread, and the reply is handed to
                // the payment handler on the UI thread.
                final String request = xml;
                // Final copies are needed for use inside the inner runnables.
                final String name = ccname;
                new Thread(new Runnable() {
                    public void run() {
                        // Blocks this worker thread until the gateway answers.
                        final String response = xmlConnecter.XmlConnecter("https://w1.mercurydev.net/ws/ws.asmx", request);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                payment_credit_response(mercuryXmlHandler.readEntry(response), name);
                            }
                        });
                    }
                }).start();
            } else {
                // The error is shown with a trailing space, so a missing error extra prints "null
                // ".
                ps.dismiss();
                KioskActivity.this.youCantDoThat("Card Read Error", error + " ");
            }
        }
    };
}
