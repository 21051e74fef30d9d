package oc.pos.pad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import oc.pos.pad.addons.StickyDrawer;
import oc.pos.pad.services.ButtonDataHandler;
import oc.pos.pad.services.loadCoupons;
import oc.pos.pad.services.loadEmployee;
import oc.pos.pad.services.loadMenu_category;
import oc.pos.pad.services.loadMenu_items;
import oc.pos.pad.services.loadMenu_menus;
import oc.pos.pad.services.loadMenu_options;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadSettings;
import oc.pos.pad.services.loadTable_info;
import oc.pos.pad.services.ocdbQuery;

public class OrderActivity extends OrderCounterActivitys {

	private int ITEM_ID;
	private int LAST_CAT_PAGE;
	public loadPending_order LPO;
	public String ORDER_TYPE;
	public loadCoupons coupons;
	public loadEmployee employee;
	public ButtonDataHandler main_buttons;
	public loadMenu_category menu_category;
	public loadMenu_items menu_items;
	public loadMenu_menus menu_menus;
	public loadMenu_options menu_options;
	public loadSettings settings;
	public loadTable_info table_info;
	public Context context = this;
	public String ORDER_FILLER = "";
	private ArrayList<Integer[]> OPTION_IDS = new ArrayList<Integer[]>();
	private int LAST_CAT_ID = 0;
	private static int TIMEOUT_EMP = 0;
	private int MODIFIER = 0;
	private int TABLE_ID = 0;
	private static int CHECK_CON;
	private boolean ALTER_PENDING_ORDER = false;
	private boolean NEW_ORDER = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(7, R.layout.title_bar);
	}

	public class TimeoutRunnable implements Runnable {
		/**
		 * Starts true, so the first run() counts a minute even if turnOn() was never called.
		 */
		private boolean loop = true;

		/**
		 * Each run adds one to TIMEOUT_EMP and reposts itself every 60000 ms. On the 31st run,
		 * about 31 idle minutes, it relaunches this activity with "timeout" set and stops looping.
		 */
		public void run() {
			if (loop) {
				// TIMEOUT_EMP is static, so all instances share it. Every listener that resets it
				// to 0 restarts the idle count.
				TIMEOUT_EMP++;
				if (TIMEOUT_EMP > 30) {
					Intent intent = new Intent(OrderActivity.this,
							OrderActivity.class);
					intent.putExtra("timeout", true);
					// REORDER_TO_FRONT brings the running instance forward and delivers the intent
					// through onNewIntent, which swaps in the new intent so onResume reads the
					// "timeout" extra.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					loop = false;
				}
				// This is reached on the timeout run too, so one more run is posted. That run sees
				// loop false, does nothing and does not repost.
				TIMEOUT_HANDLER.postDelayed(this, 60000);
			}
		}

		public void turnOn() {
			loop = true;
		}

		public void turnOff() {
			loop = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		createLoaders();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean timedOut = extras.getBoolean("timeout", false);
			// Each one-shot extra is removed after it is read, so a later onResume on the same
			// intent does not act on it again.
			getIntent().removeExtra("timeout");
			if (timedOut) {
				// A timeout resets the counter, drops the order and employee and shows the login.
				// The item, paid, order and sync extras below are still checked afterwards.
				TIMEOUT_EMP = 0;
				clearOrder();
				employee.clearEmployee();
				stopTimeoutTask();
				findViewById(R.id.main2).post(loginRunnable);
			}
			int itemId = extras.getInt("item_id", 0);
			// Both 0 and -1 mean no item was passed.
			if (itemId != 0 && itemId != -1) {
				// A table order needs a table before items can be added.
				if ("Table".equals(ORDER_TYPE) && TABLE_ID == 0) {
					youCantDoThat("No Table Selected",
							"You must first pick a table.");
				} else {
					setITEM_ID(itemId);
					MODIFIER = 0;
					optionsetInflator(itemId, 20);
				}
				getIntent().removeExtra("item_id");
			}
			int paidTableId = extras.getInt("paid", 0);
			if (paidTableId != 0) {
				// A negative paid value only clears the order and restores the buttons. A positive
				// value also marks that table as paid.
				if (paidTableId > 0) {
					paidTable(paidTableId);
				}
				clearOrder();
				toggleTableOrderButtonsOn();
			}
			int orderId = extras.getInt("order_id", 0);
			if (orderId != 0) {
				// The pending order is moved under a fresh order id. ALTER_PENDING_ORDER is set
				// only after setORDER_TYPE, because setORDER_TYPE refuses changes once that flag
				// is true.
				int order = LPO.getNextOrderId();
				LPO.movePendingToCurrent(orderId, order, 0);
				setORDER_ID(order);
				ORDER_TYPE = extras.getString("type");
				if ("Table".equals(ORDER_TYPE)) {
					TABLE_ID = extras.getInt("table");
					ORDER_FILLER = String.valueOf(TABLE_ID);
				}
				setORDER_TYPE(ORDER_TYPE);
				NEW_ORDER = false;
				ALTER_PENDING_ORDER = true;
			}
			int overrideSync = extras.getInt("override_sync", -1);
			if (overrideSync != -1) {
				if (overrideSync == 1) {
					getIntent().removeExtra("override_sync");
					// 1 and 2 differ only in the first SyncMenu flag. Any other value is ignored
					// and left on the intent.
					new SyncMenu(true, true, false).execute("basic");
				} else if (overrideSync == 2) {
					getIntent().removeExtra("override_sync");
					new SyncMenu(false, true, false).execute("basic");
				}
			}
		} else {
			// With no extras, this is a cold start straight to the login screen.
			TIMEOUT_EMP = 0;
			setContentView(R.layout.main_page_start);
			findViewById(R.id.main2).post(loginRunnable);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		try {
			// If getting the employee id throws, -2 is saved. Restore treats any negative value as
			// no employee and goes to the connection screen.
			savedInstanceState.putInt("employeeId", employee.getEmployeeId());
		} catch (Throwable e) {
			Log.e("Null", "Employee Id is null:" + e);
			savedInstanceState.putInt("employeeId", -2);
		}
		try {
			savedInstanceState.putInt("catId", LAST_CAT_ID);
		} catch (Throwable e) {
			Log.e("Null", "Cat Id is null:" + e);
			savedInstanceState.putInt("catId", -1);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The database and MAC address are reopened here because the loaders built just below need
		// OC_DB.
		OC_DB = openOrCreateDatabase("ocpos", 268435456, null);
		MAC_ADDRESS = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getMacAddress();
		createLoaders();
		if (savedInstanceState.getInt("employeeId") >= 0) {
			// A session past the 30-run idle limit is sent back to login instead of restoring its
			// category.
			if (TIMEOUT_EMP <= 30) {
				TIMEOUT_EMP = 0;
				Integer cat = savedInstanceState.getInt("catId");
				// A category below 1, including the -1 fallback saved above, falls back to the
				// first category from settings.
				if (cat == null || cat < 1) {
					cat = settings.first_cat();
				}
				StandardView(cat, 10);
			} else {
				stopTimeoutTask();
				findViewById(R.id.main2).post(loginRunnable);
			}
		} else {
			stopTimeoutTask();
			startConnectionActivity();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume see the extras from REORDER_TO_FRONT launches.
		setIntent(intent);
	}

	public void new_order(boolean newOrder) {
		NEW_ORDER = newOrder;
	}

	private void setORDER_TYPE(final String orderType) {
		// Once an order has been sent, its type is locked. Leaving "Table" also releases the
		// selected table.
		if (!ALTER_PENDING_ORDER) {
			if ("Table".equals(ORDER_TYPE) && !"Table".equals(orderType)) {
				unselectTable();
				toggleTableOrderButtonsOn();
			}
			((TextView) findViewById(R.id.main2).findViewById(R.id.toptext))
					.setText("Order: " + orderType);
			((TextView) findViewById(R.id.currentorder).findViewById(
					R.id.toptext)).setText("Order: " + orderType);
			ORDER_TYPE = orderType;
			ORDER_FILLER = "";
		} else {
			youCantDoThat("This Order is Already Sent",
					"You cannot change the order method");
		}
	}

	/**
	 * This overload skips the sent-order lock and does not re-enable the table buttons. The detail
	 * is stored with a leading space.
	 */
	private void setORDER_TYPE(final String orderType, final String detail) {
		if ("Table".equals(ORDER_TYPE) && !"Table".equals(orderType)) {
			unselectTable();
		}
		((TextView) findViewById(R.id.main2).findViewById(R.id.toptext))
				.setText("Order: " + orderType + " " + detail);
		((TextView) findViewById(R.id.currentorder).findViewById(R.id.toptext))
				.setText("Order: " + orderType + " " + detail);
		ORDER_TYPE = orderType;
		ORDER_FILLER = " " + detail;
	}

	private void setORDER_ID(final int id) {
		// The order is cleared before the id changes so the old lines are not kept under the new
		// id.
		this.clearOrder();
		ORDER_ID = id;
		this.resetCurrentOrders();
	}

	public void oldOrder(final boolean set) {
		// set true means a new, editable order. set false marks an already-sent pending order.
		ALTER_PENDING_ORDER = !set;
		NEW_ORDER = set;
	}

	public void setAlterPendingOrderFalse() {
		ALTER_PENDING_ORDER = false;
		this.runOnUiThread(resetCurrentOrdersRunnable);
	}

	private boolean LoadMenus(boolean override) {
		// test is the flag handed to each loader. override forces it false, and a database version
		// other than 9 outside demo mode forces it true.
		boolean test = isConnected();
		if (override) {
			test = false;
		}
		int dbv = OC_PREFS.getDatabaseVersion();
		if (dbv != 9 && !DEMO_MODE) {
			test = true;
		}
		// Each slot holds the success of one loader in order: settings, options, items, category,
		// menus, tables, coupons. Tables counts as done when table service is off.
		boolean looper[] = new boolean[7];
		int i;
		boolean total = false;
		settings = new loadSettings(OC_DB, this, test);
		looper[0] = settings.success();
		menu_options = new loadMenu_options(OC_DB, this, (Boolean) test);
		looper[1] = menu_options.success();
		menu_items = new loadMenu_items(OC_DB, this, (Boolean) test);
		looper[2] = menu_items.success();
		menu_category = new loadMenu_category(OC_DB, this, (Boolean) test);
		looper[3] = menu_category.success();
		menu_menus = new loadMenu_menus(OC_DB, this, (Boolean) test);
		looper[4] = menu_menus.success();
		LPO = new loadPending_order(OC_DB, this, (Boolean) test);
		employee = new loadEmployee(OC_DB, context, (Boolean) true);
		main_buttons = new ButtonDataHandler(OC_DB, this, test);
		if (OC_PREFS.getFirstStart() && DEMO_MODE) {
			settings.defaultSettings();
		}
		if (DEMO_MODE) {
			settings.runDemoMode();
		}
		if (settings.table_service()) {
			table_info = new loadTable_info(OC_DB, this, (Boolean) test);
			looper[5] = table_info.success();
			this.updatePendingTableOrders();
			if (OC_PREFS.getFirstStart() && DEMO_MODE) {
				new ocdbQuery(OC_DB, this).startingTables();
			}
			if (DEMO_MODE) {
				table_info.createDummyTables();
			}
		} else {
			looper[5] = true;
		}
		coupons = new loadCoupons(OC_DB, this, (Boolean) test);
		looper[6] = coupons.success();

		// Failed loaders are retried until all seven succeed. There is no limit or delay, so a
		// loader that never succeeds keeps this loop spinning.
		while (!total) {
			if (looper[0] == false) {
				settings.retrySync();
				looper[0] = settings.success();
				Log.d("LoadMenus", "settings");
			}
			if (looper[1] == false) {
				menu_options.retrySync();
				looper[1] = menu_options.success();
				Log.d("LoadMenus", "menu_options");
			}
			if (looper[2] == false) {
				menu_items.retrySync();
				looper[2] = menu_items.success();
				Log.d("LoadMenus", "menu_items");
			}
			if (looper[3] == false) {
				menu_category.retrySync();
				looper[3] = menu_category.success();
				Log.d("LoadMenus", "menu_category");
			}
			if (looper[4] == false) {
				menu_menus.retrySync();
				looper[4] = menu_menus.success();
				Log.d("LoadMenus", "menu_menus");
			}
			if (looper[5] == false) {
				table_info.retrySync();
				looper[5] = table_info.success();
			}
			if (looper[6] == false) {
				coupons.retrySync();
				looper[6] = coupons.success();
			}
			total = true;
			for (i = 0; i < looper.length; i++) {
				if (looper[i] == false) {
					total = false;
				}
			}
		}

		if (OC_PREFS.getFirstStart()) {
			LPO.freshStart(MAC_ADDRESS);
			if (DEMO_MODE) {
				new ocdbQuery(OC_DB, this).startingData();
			}
			// First-start seeding runs only after every loader has succeeded, and the flag is
			// cleared right after so seeding happens once.
			OC_PREFS.saveFirstStart(false);
		}
		if (dbv != 9 && !DEMO_MODE) {
			OC_PREFS.saveDatabaseVersion(9);
		}
		LAST_CAT_PAGE = settings.first_cat();
		// Settings values are seconds. They are stored in ms, so 5 becomes 5000.
		CHECK_CON = settings.retry_ping() * 1000;
		CON_TIMEOUT = settings.ping_time() * 1000;
		ORDER_TYPE = settings.default_order_type();
		ORDER_ID = LPO.getNextOrderId();
		return true;
	}

	/**
	 * These are the lighter loaders built without the sync flag. They rebuild the same fields and
	 * derived values as LoadMenus.
	 */
	private void createLoaders() {
		settings = new loadSettings(OC_DB, this);
		menu_items = new loadMenu_items(OC_DB, this);
		menu_category = new loadMenu_category(OC_DB, this);
		menu_menus = new loadMenu_menus(OC_DB, this);
		menu_options = new loadMenu_options(OC_DB, this);
		employee = new loadEmployee(OC_DB, this);
		main_buttons = new ButtonDataHandler(OC_DB, this);
		LPO = new loadPending_order(OC_DB, this);
		table_info = new loadTable_info(OC_DB, this);
		LAST_CAT_PAGE = settings.first_cat();
		CHECK_CON = settings.retry_ping() * 1000;
		CON_TIMEOUT = settings.ping_time() * 1000;
		ORDER_TYPE = settings.default_order_type();
		ORDER_ID = LPO.getNextOrderId();
	}

	private void setITEM_ID(int i) {
		// The item is added to both current-order tables with a quantity of 1, then the total is
		// updated.
		ITEM_ID = i;
		addItemToCurrentOrderViewRealtime(
				(TableLayout) findViewById(R.id.currentOrder2), true, i, 1);
		addItemToCurrentOrderViewRealtime(
				(TableLayout) findViewById(R.id.currentorder), false, i, 1);
		updateTotal();
	}

	/**
	 * Each OPTION_IDS entry is {option id, count, modifier}. This returns the count for the
	 * current MODIFIER, or 0 if there is none.
	 */
	private int searchOptions(int id) {
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id && OPTION_IDS.get(i)[2] == MODIFIER)
				return OPTION_IDS.get(i)[1];
		}
		return 0;
	}

	/**
	 * Counts are summed over every modifier. For example, {5,2,0} and {5,1,3} give 3 for id 5.
	 */
	private int numOptions(int id) {
		int temp = 0;
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id) {
				temp += OPTION_IDS.get(i)[1];
			}
		}
		return temp;
	}

	/**
	 * Returns the modifier of the last matching entry, or 0 if none matches.
	 */
	private int modOption(int id) {
		int temp = 0;
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id)
				temp = OPTION_IDS.get(i)[2];
		}
		return temp;
	}

	private void setOption(int id, int total) {
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id && OPTION_IDS.get(i)[2] == MODIFIER)
				OPTION_IDS.get(i)[1] = total;
		}
	}

	private void removeOption(int id) {
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id) {
				OPTION_IDS.remove(i);
				// stay on this index, the next entry moved into it
				i--;
			}
		}
	}

	private void addToOption(int id) {
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id && OPTION_IDS.get(i)[2] == MODIFIER)
				OPTION_IDS.get(i)[1]++;
		}
	}

	private View.OnClickListener QUEUED_ORDERS_LISTENER = new View.OnClickListener() {
		public void onClick(View view) {
			OrderActivity.TIMEOUT_EMP = 0;
			queuedOrdersView();
		}
	};

	private View.OnClickListener START_PAYMENT = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startPayment();
		}
	};

	private View.OnClickListener ITEM_DELETE_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			OrderActivity.TIMEOUT_EMP = 0;
			final int itemId = view.getId();
			HashMap<String, String> remove_settings = settings
					.removing_items();
			Boolean remove = employee.remove_item();
			// The employee's remove permission, or a new order whose override_remove_items is not
			// "A", opens the kitchen-ticket check. Any other case goes straight to a delete
			// confirmation.
			if (remove
					|| (NEW_ORDER && !"A"
							.equalsIgnoreCase(remove_settings
									.get("override_remove_items")))) {
				if ("Y".equalsIgnoreCase(remove_settings
						.get("kitchen_edit_ticket"))) {
					new AlertDialog.Builder(context)
							.setTitle("Order Already Submitted")
							.setMessage("Do you want to edit this ticket?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											voidOrder(false);
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					new AlertDialog.Builder(context)
							.setTitle("Delete Item")
							.setMessage("Are you sure you want to delete this item?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											itemDeletFunction(itemId);
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			} else {
				new AlertDialog.Builder(context)
						.setTitle("Delete Item")
						.setMessage("Are you sure you want to delete this item?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										itemDeletFunction(itemId);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		}
	};

	private SlidingDrawer.OnDrawerCloseListener DRAWER_CLOSED_LISTENER = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			OrderActivity.TIMEOUT_EMP = 0;
			TableLayout extras = (TableLayout) findViewById(R.id.extra2);
			extras.bringToFront();
		}
	};

	private SlidingDrawer.OnDrawerScrollListener DRAWER_OPEN_LISTENER = new SlidingDrawer.OnDrawerScrollListener() {
		public void onScrollEnded() {
		}

		public void onScrollStarted() {
			OrderActivity.TIMEOUT_EMP = 0;
			StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
			mods.bringToFront();
		}

		public void onDrawerOpened() {
			OrderActivity.TIMEOUT_EMP = 0;
			StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
			mods.bringToFront();
		}
	};

	private View.OnClickListener MODS_LISTENER = new View.OnClickListener() {
		public void onClick(View view) {
			StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
			if (mods.isOpened()) {
				mods.animateClose();
			} else {
				mods.animateOpen();
			}
			mods.bringToFront();
		}
	};
	TimeoutRunnable TimeoutTask = new TimeoutRunnable();

	private Runnable noticeTask = new Runnable() {
		public void run() {
			// Pause for check period
			try {
				synchronized (this) {
					// This waits 30 minutes, 1800000 ms, before showing the notice. The 30 in the
					// message matches that wait.
					wait(1800000L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// This runs off the UI thread, so it needs its own Looper for the dialog. loop()
			// blocks until that Looper is quit.
			Looper.prepare();
			youCantDoThat("Queued Orders!!",
					"You have orders that have been queued for "
							+ Integer.toString(Math.round(30.0F))
							+ " min");
			Looper.loop();
			Looper.myLooper().quit();
		}
	};

	private Runnable tablesUpdateTask = new Runnable() {
		public void run() {
			new loadTable_info(OC_DB, context, LPO.getLastSync());
			runOnUiThread(tablesScrollableUpdateTask);
		}
	};

	private Runnable tablesScrollableUpdateTask = new Runnable() {
		public void run() {
			TableScrollableUpdate("");
		}
	};

	private Runnable resetCurrentOrdersRunnable = new Runnable() {
		public void run() {
			resetCurrentOrders();
		}
	};

	private Runnable pinging = new Runnable() {
		public void run() {
			boolean keepPinging = true;
			String temp = "";
			while (keepPinging) {
				// Pause for check period
				try {
					// CHECK_CON is in ms and comes from retry_ping. The loop stops on the first
					// reply without "success:", and temp then picks the message shown.
					Thread.sleep(CHECK_CON);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Check the connection, stop pinging on any failure
				temp = OrderActivity.isConnected(context);
				if (!temp.contains("success:")) {
					if ("not allowed".equals(temp)) {
						keepPinging = false;
					} else if ("new".equals(temp)) {
						keepPinging = false;
					} else if ("invalid mac".equals(temp)) {
						keepPinging = false;
					} else {
						keepPinging = false;
					}
				}
			}
			Looper.prepare();
			if ("not allowed".equals(temp)) {
				youCantDoThat("",
						"Please Activate This Device On the Point of Sale. Your Mac Address is: "
								+ MAC_ADDRESS);
			} else if ("new".equals(temp)) {
				youCantDoThat("New Device Detected",
						"Please Activate This Device On the Point of Sale. Your Mac Address is: "
								+ MAC_ADDRESS);
			} else if ("invalid mac".equals(temp)) {
				youCantDoThat("Invalid Mac Address",
						"This Device Is Not Supported");
			} else {
				youCantDoThat("Connection Error", "Cannot connect to ip address "
						+ OC_PREFS.getIp());
			}
			Looper.loop();
			Looper.myLooper().quit();
		}
	};

	private Runnable tablePhaseThreeRunnable = new Runnable() {
		public void run() {
			// The table's pending order is moved under ORDER_ID before the table points at that
			// id. The table listener is turned back on only after the move.
			LPO.movePendingToCurrent(
					table_info.getTableOrderId(TABLE_ID), ORDER_ID, TABLE_ID);
			table_info.setTableOrder(TABLE_ID, ORDER_ID);
			runOnUiThread(resetCurrentOrdersRunnable);
			TABLE_LISTENER.on();
		}
	};
	
	private Runnable loginRunnable = new Runnable() {
		public void run() {
			LoginView();
		}
	};
	
}
