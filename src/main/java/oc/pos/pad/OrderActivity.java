/*
 * Runs the order-taking screen of a point-of-sale app: after a keypad login, staff pick an order
 * type, table and seat, build items from categories, menus, items, optionsets and options, then
 * send, void, comp or pay orders. Data sits in a local SQLite database behind loader objects that
 * LoadMenus builds in a background task and openLoaders reopens on every resume. Fields such as
 * ORDER_ID, ITEM_ID, OPTION_IDS, MODIFIER and ALTER_PENDING_ORDER carry the order between taps.
 * StandardView builds the swipe pages and menus, and resetCurrentOrders redraws both order lists
 * and totals. Returning activities pass intent extras to onResume, and a handler counter signs out
 * after over 30 idle minutes.
 */
package oc.pos.pad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import oc.pos.pad.addons.SelectBluetoothDevice;
import oc.pos.pad.addons.StickyDrawer;
import oc.pos.pad.addons.SwipeView;
import oc.pos.pad.connecters.MSSQLconnecter;
import oc.pos.pad.connecters.NumGuestsConnecter;
import oc.pos.pad.connecters.orderConnecter;
import oc.pos.pad.connecters.voidConnecter;
import oc.pos.pad.popups.PopupComps;
import oc.pos.pad.popups.PopupCustomStuff;
import oc.pos.pad.popups.PopupNumpad;
import oc.pos.pad.popups.PopupPendingOrders;
import oc.pos.pad.popups.PopupQueuedOrders;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class uses ORDER_ID, OC_DB, OC_PREFS, MAC_ADDRESS, DEMO_MODE, CON_TIMEOUT and helpers such
 * as toPx, youCantDoThat, isConnected and runThread from OrderCounterActivitys. The fields below
 * hold the order being built, and the listeners, views and tasks throughout the class read and
 * write them.
 */
public class OrderActivity extends OrderCounterActivitys {

	/**
	 * Milliseconds that the pinging runnable sleeps between connection checks. openLoaders and
	 * LoadMenus set it to settings.retry_ping() times 1000, so a setting of 5 gives a 5000 ms
	 * sleep.
	 */
	private static int CHECK_CON;

	/**
	 * Request name equal to the literal that updatePendingTableOrders passes to MSSQLconnecter.
	 */
	private static final String MSSQL_Pending_table_update = "qpv";

	/**
	 * Request name equal to the literal that updatePendingOrders passes to MSSQLconnecter.
	 */
	private static final String MSSQL_Pending_update = "qpu";

	/**
	 * 1800000 ms is 30 minutes, the same span that noticeTask waits before its queued-orders
	 * notice.
	 */
	private static final int QUEUE_WAIT = 1800000;

	/**
	 * Idle counter in TimeoutRunnable ticks, one a minute. Nearly every listener resets it to 0,
	 * and a count above 30 relaunches the activity with the timeout extra. It is static, so it is
	 * shared by all instances and outlives a recreated activity, which onRestoreInstanceState
	 * relies on.
	 */
	private static int TIMEOUT_EMP = 0;

	/**
	 * The menu item being built, 0 for none. While it is non-zero, its row is drawn at the end of
	 * both current-order tables and sending the order is refused.
	 */
	private int ITEM_ID;

	/**
	 * Category page, from 1 to 3, shown in the category grid. The cycle, up and down listeners
	 * keep it in that range.
	 */
	private int LAST_CAT_PAGE;

	/**
	 * Activity reference for the dialogs and popups built inside anonymous listeners, where this
	 * would mean the listener.
	 */
	public Context context = this;

	public loadMenu_menus menu_menus;

	public loadMenu_category menu_category;

	public loadMenu_items menu_items;

	public loadMenu_options menu_options;

	/**
	 * Store for current, pending and queued orders. Most order reads and writes go through it.
	 */
	public loadPending_order LPO;

	public loadSettings settings;

	public loadTable_info table_info;

	public loadCoupons coupons;

	public loadEmployee employee;

	/**
	 * Configurable extra buttons, drawn by reloadExtras and toggled by the table-order and
	 * options-menu code.
	 */
	public ButtonDataHandler main_buttons;

	/**
	 * Order method text such as "Table" or "To Go". It picks the optionset column through
	 * optionsetToMethod and decides how checkout and the headers behave.
	 */
	public String ORDER_TYPE;
	/**
	 * Detail added to the order header: " " plus the table label for table orders, and empty
	 * otherwise. StandardView treats an empty filler on a Table order as no table chosen yet.
	 */
	public String ORDER_FILLER = "";

	/**
	 * The optionset whose options are shown. singlebuttonInflator reads its type, limits and
	 * required flag.
	 */
	public int OPTIONSET_ID;

	/**
	 * Options chosen for ITEM_ID, each entry being {option id, count, modifier id}, so one option
	 * may appear once per modifier. A new list replaces it when a category, menu or search starts
	 * over, and after addItem.
	 */
	private ArrayList<Integer[]> OPTION_IDS = new ArrayList<Integer[]>();

	/**
	 * Category whose menus were last shown. It is used to redraw after deletes, voids and new
	 * orders.
	 */
	private int LAST_CAT_ID = 0;

	/**
	 * Seat number on the first seat button of the visible page. Pages move in steps of 8, so it
	 * holds 1, 9, 17 and so on.
	 */
	private int FIRST_SEAT = 1;

	/**
	 * SEAT_NUM is the seat that new items are added to. SEAT_VIEW filters the current-order list
	 * to one seat, and 0 shows all seats.
	 */
	private int SEAT_NUM = 1;
	private int SEAT_VIEW = 0;

	/**
	 * Id of the selected modifier button, 0 for none. It is stored as the third field of each new
	 * OPTION_IDS entry, and resetMod clears it after each option tap.
	 */
	private int MODIFIER = 0;

	/**
	 * Quantity typed for a "W" optionset. 0 means not asked yet and -1 means the input was not a
	 * number; any other value waits to be used by singlebuttonInflator.
	 */
	private int QUANTITY = 0;

	/**
	 * Selected table id, 0 for none. Table orders refuse menus and custom items while it is 0.
	 */
	private int TABLE_ID = 0;

	/**
	 * Guest count sent with a table order in the num_guests header.
	 */
	private int NUM_GUESTS = 0;

	/**
	 * True while the shown order is an already sent order being changed, such as a table order or
	 * a recalled pending order. It blocks the one-argument order-type change and lets stand-alone
	 * options be edited.
	 */
	private boolean ALTER_PENDING_ORDER = false;

	/**
	 * True until the order has been sent. OrderProcessing asks for a name or number only while it
	 * is set.
	 */
	private boolean NEW_ORDER = true;

	/**
	 * Selects the options menu that onPrepareOptionsMenu inflates. StandardView sets it to 1, or
	 * to 2 in demo mode.
	 */
	private static int MENU = 0;

	/**
	 * Threads started through runThread for notices. endThreads empties the list.
	 */
	private ArrayList<Thread> threads = new ArrayList<Thread>();

	/**
	 * Created with the activity on the main thread, so TimeoutRunnable runs on the UI thread,
	 * where it calls startActivity.
	 */
	private Handler TIMEOUT_HANDLER = new Handler();

	public PopupPendingOrders pop;

	public PopupQueuedOrders qop;

	public PopupComps cip;

	public PopupCustomStuff csp;

	/**
	 * Idle limit in minutes and tick length in ms. TimeoutRunnable uses the literals 30 and 60000,
	 * which hold the same values.
	 */
	private static final int TIMEOUT_FINAL = 30;
	public static final long TIMEOUT_INTERVAL = 60000;

	// ///////////////////////for number spinners//////////////////////

	public PopupNumpad np;

	// /////////////////////////////////////////////////////////////////////

	public ProgressDialog pd;

	/** Opens the selected menu category **/
	private View.OnClickListener MENU_CAT_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any tap counts as activity, so the idle counter restarts; the other listeners do the
			// same.
			TIMEOUT_EMP = 0;
			// A new category drops the options chosen so far. When ITEM_ID is set, StandardView
			// with marker 10 also removes the unfinished item row.
			OPTION_IDS = new ArrayList<Integer[]>();
			resetMod();
			// Marker 10 fills the menu grid with the active menus of this category id.
			StandardView(v.getId(), 10);
		}

	};

	/** Opens the selected menu, a table must be picked first for table orders **/
	private View.OnClickListener MENU_MENU_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			if ("Table".equals(ORDER_TYPE) && TABLE_ID == 0) {
				youCantDoThat("No Table Selected",
						"You must first pick a table.");
			} else {
				OPTION_IDS = new ArrayList<Integer[]>();
				resetMod();
				// Marker 30 lists the menu's items. A menu with exactly one item goes straight to
				// that item's optionsets.
				StandardView(v.getId(), 30);
			}
		}

	};

	/**
	 * Handles taps on option buttons that are not ingredients. singlebuttonInflator applies the
	 * tap according to the type of the optionset in OPTIONSET_ID; markers 50 and 51 take the same
	 * path there, since only 70 is handled separately.
	 */
	private View.OnClickListener MENU_OPTION_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			singlebuttonInflator(v.getId(), 50);
		}

	};

	/**
	 * Handles taps on options whose type column is "I". Their handling also depends on the
	 * optionset type in singlebuttonInflator.
	 */
	private View.OnClickListener MENU_INGREDIENT_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			singlebuttonInflator(v.getId(), 51);
		}

	};

	/**
	 * Switches to another optionset of the current item. The modifier is cleared first so it does
	 * not carry over into the new set.
	 */
	private View.OnClickListener MENU_OPTIONSET_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			resetMod();
			// Marker 60 makes optionsetInflator show the options of this set id and store the id
			// in OPTIONSET_ID.
			optionsetInflator(v.getId(), 60);
		}

	};

	/**
	 * Starts building an item from the items grid.
	 */
	private View.OnClickListener MENU_ITEM_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			// setITEM_ID adds a quantity-1 row for the item to both order tables before its
			// options are shown.
			setITEM_ID(v.getId());
			resetMod();
			// Marker 20 opens the item's first optionset, or adds the item at once when it has
			// none.
			optionsetInflator(v.getId(), 20);
		}

	};

	/** Only acts when the current order is not blank **/
	private View.OnClickListener MENU_SAO_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			if (!LPO.isOrderBlank(ORDER_ID)) {
				// Marker 70 handles a stand-alone option, whose button id is the option id. The
				// option is written to the order directly, so the list is redrawn right after.
				singlebuttonInflator(v.getId(), 70);
				resetCurrentOrders();
			}
		}

	};

	/** Moves to the next category page that has items, wrapping from 3 back to 1 **/
	private View.OnClickListener MENU_CAT_CYCLE_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// The loop takes at most three steps, so if no page has items it ends on the page it
			// started from. Example: on page 2, with page 3 empty and page 1 filled, it steps to
			// 3, then wraps to 1 and stops.
			for (int i = 0; i < 3; i++) {
				if (LAST_CAT_PAGE != 3) {
					LAST_CAT_PAGE += 1;
				} else if (LAST_CAT_PAGE == 3) {
					LAST_CAT_PAGE = 1;
				}
				if (menu_category.hasItems(LAST_CAT_PAGE)) {
					break;
				}
			}
			// The category grid is rebuilt before StandardView runs, because StandardView builds
			// it only when its views are new.
			changeMenuCat();
			StandardView(menu_category.getFirstCat(LAST_CAT_PAGE), 10);
		}

	};

	private View.OnClickListener MENU_CAT_UP_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unlike the cycle button, up and down do not skip empty pages and do not wrap.
			if (LAST_CAT_PAGE != 1) {
				LAST_CAT_PAGE -= 1;
				changeMenuCat();
				StandardView(menu_category.getFirstCat(LAST_CAT_PAGE), 10);
			}
		}

	};

	private View.OnClickListener MENU_CAT_DOWN_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (LAST_CAT_PAGE != 3) {
				LAST_CAT_PAGE += 1;
				changeMenuCat();
				StandardView(menu_category.getFirstCat(LAST_CAT_PAGE), 10);
			}
		}

	};

	/**
	 * Signs the employee out and returns to the login keypad.
	 */
	private View.OnClickListener SIGN_OFF_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The timer is stopped first so it cannot relaunch the activity while the login popup
			// is open.
			stopTimeoutTask();

			// Discards the open order and restores the default order type before the table-only
			// buttons are switched back on.
			clearOrder();

			toggleTableOrderButtonsOn();

			employee.clearEmployee();

			// Shows the password keypad. A successful login starts the timer again.
			LoginView();
 			
		}

	};

	/***Calls CustomItemView***/
	private View.OnClickListener CUSTOM_ITEM_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// Same table check as in the menu listener, written with an explicit null test.
			if (ORDER_TYPE != null && ORDER_TYPE.equals("Table")
					&& TABLE_ID == 0) {
				youCantDoThat("No Table Selected",
						"You must first pick a table.");
			} else {
				CustomItemView();
			}

		}

	};

	/** Calls CustomOptionView**/
	private View.OnClickListener CUSTOM_OPTION_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			if ("Table".equals(ORDER_TYPE) && TABLE_ID == 0) {
				youCantDoThat("No Table Selected",
						"You must first pick a table.");
			} else {
				CustomOptionView();
			}

		}

	};

	/** checks if the employee can comp if so calls CompItemsView**/
	private View.OnClickListener COMP_ITEMS_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			// Comping requires the employee's comp privilege.
			if (employee.comps()) {
				CompItemsView();
			} else {
				youCantDoThat("Insufficient Privileges",
						"You Don't Have the Privilege to Do That.");
			}
		}

	};

	private View.OnClickListener PENDING_ORDER_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// Fetches pending orders in the background, then opens the pending-orders popup.
			new SyncPendingOrders().execute("basic");
		}

	};

	private View.OnClickListener CHECKOUT_ORDER_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// Server order id of the local order, 0 when the server has not returned one.
			int id = LPO.returnedId(ORDER_ID);

			// A sent pending order with a server id goes on to payment. The To Go, For Here and
			// Drive Thru types go straight to PaymentActivity on ticket 1; other types, such as
			// Table, go to TicketActivity first.
			if (!NEW_ORDER && ALTER_PENDING_ORDER && id != 0) {
				if (getString(R.string.to_go).equals(ORDER_TYPE)
						|| getString(R.string.for_here).equals(ORDER_TYPE)
						|| getString(R.string.drive_thru).equals(ORDER_TYPE)) {

					startPaymentActivity(id, 1);

				} else {
					startTicketActivity(id);
				}

			} else if (NEW_ORDER) {
				// An unsent order must be sent first. Confirming runs the normal send with no
				// extra headers.
				new AlertDialog.Builder(context)

				.setTitle(
						"You must send this order before taking payment")

						.setMessage("Do you want to send this order?")
						.setPositiveButton("Send",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										OrderProcessing(new ArrayList<String>());
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
			} else if (!ALTER_PENDING_ORDER) {
				// The order was sent but is not marked as a pending order being edited, so it is
				// sent again before payment.
				new AlertDialog.Builder(context)

				.setTitle(
						"You must resend this order before taking payment")

						.setMessage("Do you want to resend this order?")
						.setPositiveButton("Resend",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										OrderProcessing(new ArrayList<String>());
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
			} else {
				// Remaining case, a pending order without a server id yet, which is offered as a
				// send.
				new AlertDialog.Builder(context)

				.setTitle(
						"You must send this order before taking payment")

						.setMessage("Do you want to send this order?")
						.setPositiveButton("Send",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										OrderProcessing(new ArrayList<String>());
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
			}

		}

	};

	/** Starts a menu sync **/
	public View.OnClickListener SYNC = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The arguments are: no override, show the login afterwards, no table sync. The menu
			// loaders run in the background, and the login keypad returns when they finish.
			new SyncMenu(false, true, false).execute("basic");

		}

	};
	
	private View.OnClickListener ADD_ITEM_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// addItem checks the required optionsets first, so DONE does not finish an incomplete
			// item.
			addItem();
		}

	};

	private View.OnClickListener SUBMIT_ORDER_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// checkSubmit returns the first required optionset that is still short of its count,
			// or -1.
			final int option = checkSubmit();

			if (option != -1) {
				// The incomplete set is opened so the missing choice can be made straight away.
				optionsetInflator(option, 60);

				youCantDoThat("Can Not Submit", "Complete the set");
			} else if (ITEM_ID != 0) {
				// Even with all required sets done, the item must still be added with DONE before
				// the order can be sent.
				youCantDoThat("Can Not Submit",
						"Finish this item by clicking 'Done'");
			} else {
				new AlertDialog.Builder(context)

				.setTitle("Submit order: ")

				.setMessage("Do you want to continue?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										OrderProcessing(new ArrayList<String>());
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();

			}
		}

	};

	/***
	 * Continue Listener
	 **/
	private View.OnClickListener CONTINUE_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// using anon inner class with a alert view to prevent accidental
			// order submissions
			new AlertDialog.Builder(context)

			.setTitle("Continue Order: ")

			.setMessage("Do you want to continue?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ArrayList<String> headers = new ArrayList<String>();
									headers.add("continue");
									// The "continue" header comes first in the list;
									// OrderProcessing and submitOrder append the rest.
									OrderProcessing(headers);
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

	};

	private View.OnClickListener END_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// using anon inner class with a alert view to prevent accidental
			// order submissions
			new AlertDialog.Builder(context)

			.setTitle("End Order: ")

			.setMessage("Do you want to continue?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ArrayList<String> headers = new ArrayList<String>();
									headers.add("end");
									// Same as Continue, but with the "end" header.
									OrderProcessing(headers);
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

	};

	///clicking this creates an alert announcing that a new order is being created and asks the user to confirm////
	private View.OnClickListener CLEAR_ORDER_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// using anon inner class with a alert view to prevent accidental
			// order submissions
			new AlertDialog.Builder(context)

			.setTitle("This will start a new order: ")

			.setMessage("Do you want to continue?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Discards the current order (only when it is the quick-queue
									// order), resets seats and table, and starts a fresh order id.
									clearOrder();
									toggleTableOrderButtonsOn();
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

	};

	///clicking this creates an alert announcing that this current order is being voided and asks the user to confirm////
	private View.OnClickListener VOID_ORDER_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			// using anon inner class with a alert view to prevent accidental
			// order submissions
			new AlertDialog.Builder(context)

			.setTitle("This will void your current order: ")

			.setMessage("Do you want to continue?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// true starts a new order after the void. false restarts the
									// same order id, which is what the edit-ticket dialogs use.
									voidOrder(true);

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

	};

	///pages through the seat buttons and selects a seat
	private View.OnClickListener SEAT_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// Seat buttons use the seat number as their id. The three control buttons built by
			// seatsView use 1000000 and above.
			int temp = v.getId();
			// 1000000: next page of seats
			if (temp == 1000000 && FIRST_SEAT < 999988) {
				// Each page shows eight seats, so from page 1 this moves to seats 9 to 16. Paging
				// forward stops once FIRST_SEAT reaches 999988.
				FIRST_SEAT += 8;
			}
			// 1000001: clear the seat view
			else if (temp == 1000001) {
				// Showing all seats keeps SEAT_NUM, so new items still go to the last chosen seat.
				SEAT_VIEW = 0;
			}
			// 1000002: previous page of seats
			else if (temp == 1000002) {
				// seatsView shows the "<" button, id 1000002, only when FIRST_SEAT is not 1, so
				// this never goes below 1.
				FIRST_SEAT -= 8;
			} else if (FIRST_SEAT < 999988) {
				// A seat tap both chooses where new items go and filters the list to that seat.
				SEAT_NUM = temp;
				SEAT_VIEW = temp;
			}

			// update buttons with new seat
			seatsView();
		}

	};

	private View.OnClickListener MODIFIER_LISTENER = new View.OnClickListener() {

		// toggles the clicked modifier and resets the color of the previous one
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// The modifier button id is the modifier id, which becomes the third field of
			// OPTION_IDS entries.
			final int i = v.getId();
			// Tapping the selected modifier again clears it and restores the default color.
			if (MODIFIER == i) {
				// The two color filters are the selected and default shades. The default,
				// 0xFFFEB62B, is the same int as -84437 in modsView and is the value resetMod
				// restores.
				v.getBackground().setColorFilter(0xFFFEB62B, PorterDuff.Mode.SRC);
				MODIFIER = 0;
			} else {
				if (MODIFIER != 0) {
					// The button sits in a TableRow inside the mods TableLayout, so the
					// grandparent is searched for the previously selected modifier.
					View view = (TableLayout) v.getParent().getParent();
					view.findViewById(MODIFIER).getBackground()
							.setColorFilter(0xFFFEB62B, PorterDuff.Mode.SRC);
				}
				v.getBackground().setColorFilter(0xFF7A5229, PorterDuff.Mode.SRC);
				MODIFIER = v.getId();
			}

		}

	};

	///this method listens for changes in the set of table buttons and updates the grid view to meet the criteria////
	private View.OnClickListener TABLE_SECTION_LISTENER = new View.OnClickListener() {

		// re-enables all section buttons and disables the clicked one
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// The section buttons share one LinearLayout. The single disabled button marks the
			// filter in use, which resetTableScrolable reads back.
			LinearLayout li = (LinearLayout) v.getParent();

			for (int i = 0; i < li.getChildCount(); i++) {
				View view1 = li.getChildAt(i);
				view1.setEnabled(true);
			}
			switch (v.getId()) {
			case -1:
				// -1 is All Tables, with no extra filter.
				TableScrollableUpdate("");
				v.setEnabled(false);
				break;
			case -2:
				// -2 is Update Tables. It stays enabled and reloads the table list through
				// SyncTables.
				new SyncTables().execute("basic");

				break;
			case 0:

				// 0 filters to tables whose server is the logged-in employee. The text is appended
				// to the table query.
				TableScrollableUpdate(" AND server_id='"
						+ Integer.toString(employee.getEmployeeId()) + "'");
				v.setEnabled(false);
				break;
			default:
				// Any other id is a section id from table_info.getSections.
				TableScrollableUpdate(" AND section='"
						+ Integer.toString(v.getId()) + "'");
				v.setEnabled(false);
				break;
			}
		}

	};

	///this listens for a click on a table button and passes it on to tableClick
	private ToggleClickListener TABLE_LISTENER = new ToggleClickListener() {
		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// onOff gates taps, so further taps are ignored while a table is opening. Each path
			// through tableClick calls TABLE_LISTENER.on() when it finishes.
			if (onOff) {
				off();
				tableClick(v);

			}
		}

	};

	private View.OnClickListener NUM_GUESTS_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			numGuestsUpdate(((View) v.getParent()).getId());
		}

	};

	private View.OnClickListener SEARCH_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A search abandons any item in progress, so its state is reset before the search
			// activity starts. onResume later handles an item_id extra.
			OPTIONSET_ID = 0;
			ITEM_ID = 0;
			resetMod();
			OPTION_IDS = new ArrayList<Integer[]>();

			startActivity(new Intent(OrderActivity.this,
					SearchListActivity.class));
			v.clearFocus();

		}

	};

	///THREAD FOR SYNCING THE PENDING ORDERS////
	private final class SyncPendingOrders extends
			AsyncTask<String, Integer, String> {
		/**
		 * Start time in nanoseconds, used by the check in onPostExecute.
		 */
		long timer = 0;

		protected void onPreExecute() {
			timer = System.nanoTime();
			// The dialog is not cancelable, so it stays until onPostExecute dismisses it.
			pd = ProgressDialog.show(context, null, "Updating Pending Orders",
					true, false);
			pd.setIndeterminateDrawable(context.getResources().getDrawable(
					R.anim.spinner));

		}

		protected String doInBackground(String... urls) {
			// Runs the network request off the UI thread.
			updatePendingOrders();
			return null;

		}

		protected void onPostExecute(String result) {

			// Nanoseconds elapsed beyond two seconds. The wait call is made only for a positive
			// value, and anything it throws is ignored, so the popup still opens.
			final long clock = (System.nanoTime() - timer) - 2000000000L;
			if (clock > 0) {
				try {
					wait(clock);
				} catch (Throwable t) {
				}
			}
			// The popup reads the updated pending orders from LPO.
			PendingOrdersView();

			pd.dismiss();
		}
	}

	private DialogInterface.OnClickListener CANCEL_SYNC_LISTENER = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Used as a dialog button listener that leaves for the connection screen.
			startConnectionActivity();

		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the custom title layout to the window.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
	}

	/**
	 * Idle timer driven by TIMEOUT_HANDLER. Each run adds one to TIMEOUT_EMP and schedules the
	 * next run a minute later.
	 */
	public class TimeoutRunnable implements Runnable {
		private boolean loop = true;

		public void run() {
			// While loop is set, each run counts one minute. Example: after login TIMEOUT_EMP
			// starts at 1, because startTimeoutTask runs once at once; with no taps, the run that
			// takes it to 31 relaunches the activity.
			if (loop) {
				TIMEOUT_EMP++;
				if (TIMEOUT_EMP > 30) {
					Intent intent = new Intent(OrderActivity.this,
							OrderActivity.class);
					intent.putExtra("timeout", true);
					// REORDER_TO_FRONT brings the running instance forward. onNewIntent stores the
					// intent, and onResume then sees timeout=true and shows the login.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					// The run already posted below finds loop false and ends the chain.
					loop = false;
				}
				TIMEOUT_HANDLER.postDelayed(this, 60000);
			}
		}

		/**
		 * turnOn does not schedule anything by itself; startTimeoutTask calls run right after it.
		 */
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
		// Loaders are reopened on every resume so they see changes made while other activities
		// ran.
		openLoaders();
		// Each extra is removed once handled, so a later resume with the same intent does not
		// repeat it.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean timedOut = extras.getBoolean("timeout", false);
			getIntent().removeExtra("timeout");
			if (timedOut) {
				// A timeout signs the employee out. The order and employee are cleared, and the
				// login keypad is posted to open once main2 is laid out.
				TIMEOUT_EMP = 0;
				clearOrder();
				employee.clearEmployee();
				stopTimeoutTask();
				findViewById(R.id.main2).post(loginRunnable);
			}
			int itemId = extras.getInt("item_id", 0);
			// Both -1 and 0 mean no item was chosen.
			if (itemId != 0 && itemId != -1) {
				if ("Table".equals(ORDER_TYPE) && TABLE_ID == 0) {
					youCantDoThat("No Table Selected",
							"You must first pick a table.");
				} else {
					setITEM_ID(itemId);
					MODIFIER = 0;
					// Marker 20 opens the item's first optionset, as a tap on the item button
					// does.
					optionsetInflator(itemId, 20);
				}
				getIntent().removeExtra("item_id");
			}
			int paidTableId = extras.getInt("paid", 0);
			// Any non-zero paid id clears the order and restores the table-only buttons. Only a
			// positive id is also treated as a table to release.
			if (paidTableId != 0) {
				getIntent().removeExtra("paid");
				if (paidTableId > 0) {
					paidTable(paidTableId);
				}
				clearOrder();
				toggleTableOrderButtonsOn();
			}
			int orderId = extras.getInt("order_id", 0);
			if (orderId != 0) {
				getIntent().removeExtra("order_id");
				// The recalled pending order is copied into a new local order id rather than kept
				// under its own id.
				int order = LPO.getNextOrderId();
				LPO.movePendingToCurrent(orderId, order, 0);
				setORDER_ID(order);
				ORDER_TYPE = extras.getString("type");
				if ("Table".equals(ORDER_TYPE)) {
					// Table orders carry their table id, which also becomes the header detail.
					TABLE_ID = extras.getInt("table");
					ORDER_FILLER = String.valueOf(TABLE_ID);
				}
				// setORDER_ID has just cleared ALTER_PENDING_ORDER through clearOrder, so this
				// type change is accepted. The flag is set again afterwards.
				setORDER_TYPE(ORDER_TYPE);
				// From here on, the order counts as an already sent pending order being edited.
				NEW_ORDER = false;
				ALTER_PENDING_ORDER = true;
			}
			int overrideSync = extras.getInt("override_sync", -1);
			if (overrideSync != -1) {
				// 1 syncs with override set and 2 syncs without it; both show the login
				// afterwards.
				if (overrideSync == 1) {
					getIntent().removeExtra("override_sync");
					new SyncMenu(true, true, false).execute("basic");
				} else if (overrideSync == 2) {
					getIntent().removeExtra("override_sync");
					new SyncMenu(false, true, false).execute("basic");
				}
			}
		} else {
			TIMEOUT_EMP = 0;
			// First launch without extras shows a plain start layout, then the login keypad once
			// the view is laid out.
			setContentView(R.layout.main_page_start);
			findViewById(R.id.main2).post(loginRunnable);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		try {
			// The employee id lets onRestoreInstanceState tell whether someone was logged in. -2
			// marks a failure to read it.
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
		// The restore path reopens the database and reads the MAC address before createLoaders,
		// whose loaders take OC_DB.
		OC_DB = openOrCreateDatabase("ocpos", 268435456, null);
		MAC_ADDRESS = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getMacAddress();
		createLoaders();
		// A saved id of 0 or more means an employee was logged in. The -2 written by
		// onSaveInstanceState sends the app to the connection screen instead.
		if (savedInstanceState.getInt("employeeId") >= 0) {
			// TIMEOUT_EMP is static, so it still holds the idle minutes from before. Past 30, the
			// employee must log in again.
			if (TIMEOUT_EMP <= 30) {
				TIMEOUT_EMP = 0;
				Integer cat = savedInstanceState.getInt("catId");
				// A category id below 1 falls back to the configured first category.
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
		// Replaces the stored intent so that onResume reads the extras of the newest one, such as
		// the timeout flag.
		setIntent(intent);
	}

	/**
	 * Public setter for NEW_ORDER; true makes checkout and OrderProcessing treat the order as
	 * unsent.
	 */
	public void new_order(boolean newOrder) {
		NEW_ORDER = newOrder;
	}

	private void setORDER_TYPE(final String orderType) {
		// Blocked while a sent order is being changed, since its method may not change.
		if (!ALTER_PENDING_ORDER) {
			// Leaving the Table type releases the selected table and switches the table-only
			// buttons back on.
			if ("Table".equals(ORDER_TYPE) && !"Table".equals(orderType)) {
				unselectTable();
				toggleTableOrderButtonsOn();
			}
			((TextView) findViewById(R.id.main2).findViewById(R.id.toptext))
					.setText("Order: " + orderType);
			((TextView) findViewById(R.id.currentorder).findViewById(
					R.id.toptext)).setText("Order: " + orderType);
			ORDER_TYPE = orderType;
			// The filler is cleared, so the header shows the plain type.
			ORDER_FILLER = "";
		} else {
			youCantDoThat("This Order is Already Sent",
					"You cannot change the order method");
		}
	}

	/**
	 * Used for table orders. Unlike the one-argument form it does not check ALTER_PENDING_ORDER,
	 * which tableClickPhaseThree sets just before calling it. Example: a table label "12" gives
	 * the header "Order: Table 12" and the filler " 12".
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
		// clearOrder assigns a fresh id, so the given id is set only after it.
		this.clearOrder();
		ORDER_ID = id;
		this.resetCurrentOrders();
	}

	public void oldOrder(final boolean set) {
		// true marks a new, unsent order. false marks a sent order being edited.
		ALTER_PENDING_ORDER = !set;
		NEW_ORDER = set;
	}

	/**
	 * Clears the editing flag and redraws the order on the UI thread, so it may be called from any
	 * thread.
	 */
	public void setAlterPendingOrderFalse() {
		ALTER_PENDING_ORDER = false;
		this.runOnUiThread(resetCurrentOrdersRunnable);
	}

	private boolean LoadMenus(boolean override) {
		// test is passed to each loader. It follows the connection state unless override forces it
		// to false; outside demo mode, a stored database version other than 9 forces it to true.
		boolean test = isConnected();
		if (override) {
			test = false;
		}
		int dbv = OC_PREFS.getDatabaseVersion();
		if (dbv != 9 && !DEMO_MODE) {
			test = true;
		}
		// One success flag per checked loader: settings, options, items, categories, menus, tables
		// and coupons. LPO, employee and main_buttons are not checked.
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
		// The employee loader always gets true, whatever test is.
		employee = new loadEmployee(OC_DB, context, (Boolean) true);
		main_buttons = new ButtonDataHandler(OC_DB, this, test);
		if (OC_PREFS.getFirstStart() && DEMO_MODE) {
			settings.defaultSettings();
		}
		if (DEMO_MODE) {
			settings.runDemoMode();
		}
		// Table data is loaded only when table service is on; otherwise its flag counts as done so
		// the retry loop can end.
		if (settings.table_service()) {
			table_info = new loadTable_info(OC_DB, this, (Boolean) test);
			looper[5] = table_info.success();
			// Makes a network request. LoadMenus runs from SyncMenu.doInBackground, off the UI
			// thread.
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

		// Failed loaders are retried, a second apart, until all seven succeed.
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
			// total becomes true only when all seven flags are set. The loop has no upper bound,
			// so the background task waits until every checked loader reports success.
			total = true;
			for (i = 0; i < looper.length; i++) {
				if (looper[i] == false) {
					total = false;
				}
			}
			if (!total) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// On first start, the pending-order store is reset with this device's MAC address and demo
		// data is added in demo mode. The flag is then saved so this runs only once.
		if (OC_PREFS.getFirstStart()) {
			LPO.freshStart(MAC_ADDRESS);
			if (DEMO_MODE) {
				new ocdbQuery(OC_DB, this).startingData();
			}
			OC_PREFS.saveFirstStart(false);
		}
		// Saving version 9 makes the forced reload above happen only once.
		if (dbv != 9 && !DEMO_MODE) {
			OC_PREFS.saveDatabaseVersion(9);
		}
		LAST_CAT_PAGE = settings.first_cat();
		// Both settings are multiplied by 1000; CHECK_CON then becomes the sleep in pinging.
		CHECK_CON = settings.retry_ping() * 1000;
		CON_TIMEOUT = settings.ping_time() * 1000;
		ORDER_TYPE = settings.default_order_type();
		ORDER_ID = LPO.getNextOrderId();
		// Always returns true, because the loop above ends only on success.
		return true;
	}

	/**
	 * Restore path. It reopens the loaders without a sync flag and, unlike openLoaders, resets the
	 * category page, the order type and the order id.
	 */
	private void createLoaders() {
		openLoaders();
		LAST_CAT_PAGE = settings.first_cat();
		ORDER_TYPE = settings.default_order_type();
		ORDER_ID = LPO.getNextOrderId();
	}

	/**
	 * The loaders on the database that onResume reopens. The order on the screen (its type, id and
	 * category page) is kept, so an activity brought back to front goes on with it.
	 */
	private void openLoaders() {
		// Two-argument loader constructors, without the sync flag that LoadMenus passes.
		settings = new loadSettings(OC_DB, this);
		menu_items = new loadMenu_items(OC_DB, this);
		menu_category = new loadMenu_category(OC_DB, this);
		menu_menus = new loadMenu_menus(OC_DB, this);
		menu_options = new loadMenu_options(OC_DB, this);
		employee = new loadEmployee(OC_DB, this);
		main_buttons = new ButtonDataHandler(OC_DB, this);
		LPO = new loadPending_order(OC_DB, this);
		table_info = new loadTable_info(OC_DB, this);
		CHECK_CON = settings.retry_ping() * 1000;
		CON_TIMEOUT = settings.ping_time() * 1000;
	}

	/**
	 * Records the item in progress and draws its row. With 0, the row helper removes the last row
	 * of each table instead, which drops the in-progress row.
	 */
	private void setITEM_ID(int i) {
		ITEM_ID = i;
		// currentOrder2 gets true, so it does not scroll. currentorder gets false, which posts a
		// scroll of scroll2 to the bottom.
		addItemToCurrentOrderViewRealtime(
				(TableLayout) findViewById(R.id.currentOrder2), true, i, 1);
		addItemToCurrentOrderViewRealtime(
				(TableLayout) findViewById(R.id.currentorder), false, i, 1);
		updateTotal();
	}

	/**
	 * Count of the option under the current MODIFIER, or 0 if it is absent. Example: with entries
	 * {5,2,0} and {5,1,3} and MODIFIER 3, searchOptions(5) is 1, numOptions(5) is 3 and
	 * modOption(5) is 3.
	 */
	private int searchOptions(int id) {
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id && OPTION_IDS.get(i)[2] == MODIFIER)
				return OPTION_IDS.get(i)[1];
		}
		return 0;
	}

	/**
	 * Total count of the option across all modifiers.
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
	 * Modifier of the last entry for the option, or 0 if there is none.
	 */
	private int modOption(int id) {
		int temp = 0;
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id)
				temp = OPTION_IDS.get(i)[2];
		}
		return temp;
	}

	/**
	 * Sets the count of the option's entry under the current modifier only.
	 */
	private void setOption(int id, int total) {
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id && OPTION_IDS.get(i)[2] == MODIFIER)
				OPTION_IDS.get(i)[1] = total;
		}
	}

	/**
	 * Drops the option under every modifier, not just the current one.
	 */
	private void removeOption(int id) {
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id) {
				OPTION_IDS.remove(i);
				// stay on this index, the next entry moved into it
				i--;
			}
		}
	}

	/**
	 * Adds one to the option's entry under the current modifier; nothing changes if there is no
	 * such entry.
	 */
	private void addToOption(int id) {
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0] == id && OPTION_IDS.get(i)[2] == MODIFIER)
				OPTION_IDS.get(i)[1]++;
		}
	}

	private View.OnClickListener QUEUED_ORDERS_LISTENER = new View.OnClickListener() {
		public void onClick(View view) {
			OrderActivity.TIMEOUT_EMP = 0;
			// Opens the popup of queued orders. Picking one loads it through setORDER_ID.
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
			// The delete button id is the id set by the row builder: a current-order row id, or
			// the menu item id for the in-progress row.
			final int itemId = view.getId();
			HashMap<String, String> remove_settings = settings
					.removing_items();
			Boolean remove = employee.remove_item();
			// The employee's remove permission, or a new order whose override_remove_item is not
			// "A", opens the kitchen-ticket check. Any other case goes straight to a delete
			// confirmation.
			if (remove
					|| (NEW_ORDER && !"A"
							.equalsIgnoreCase(remove_settings
									.get("override_remove_item")))) {
				// With kitchen_edit_ticket set to "Y", the delete becomes an edit of the sent
				// ticket, which voids and restarts the current order.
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
											// false keeps the same order id and restarts it
											// instead of opening a new order.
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
											// Deletes the row from the current order, then redraws
											// the menus of the last category.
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
			// extra2 holds the extra buttons. It is brought to the front on close so its buttons
			// sit above the closed drawer.
			TableLayout extras = (TableLayout) findViewById(R.id.extra2);
			extras.bringToFront();
		}
	};

	private SlidingDrawer.OnDrawerScrollListener DRAWER_OPEN_LISTENER = new SlidingDrawer.OnDrawerScrollListener() {
		public void onScrollEnded() {
		}

		public void onScrollStarted() {
			OrderActivity.TIMEOUT_EMP = 0;
			// The modifier drawer is raised above the extra buttons while it opens.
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
			// Opens or closes the modifier drawer with an animation and keeps it on top.
			StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
			if (mods.isOpened()) {
				mods.animateClose();
			} else {
				mods.animateOpen();
			}
			mods.bringToFront();
		}
	};
	/**
	 * Shared timer instance; startTimeoutTask and stopTimeoutTask both act on this object.
	 */
	TimeoutRunnable TimeoutTask = new TimeoutRunnable();

	private Runnable noticeTask = new Runnable() {
		public void run() {
			// Pause for check period
			try {
				synchronized (this) {
					// Waits 30 minutes on this runnable's own monitor, which wait requires
					// holding.
					wait(1800000L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The notice runs on a background thread, so a Looper is prepared there for the
			// dialog, and loop keeps that thread serving it.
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
			// The loader is built for its effect on the table data, using LPO's last sync time.
			// The table list is then rebuilt on the UI thread.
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
			// Sleeps CHECK_CON ms between checks and stops at the first reply without "success:".
			boolean keepPinging = true;
			String temp = "";
			while (keepPinging) {
				// Pause for check period
				try {
					Thread.sleep(CHECK_CON);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Check the connection, stop pinging on any failure
				temp = OrderActivity.isConnected(context);
				// temp keeps the last reply, which picks the message shown after the loop.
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
			// A Looper is prepared because the message is shown from this background thread.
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
			// Runs on a background thread. The table's stored pending order is moved into the
			// current ORDER_ID and the table is pointed at that id; the list is then redrawn on
			// the UI thread and table taps are accepted again.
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

	/**
	 * Image for an option count: 0 and 1 both give check0, 2 to 10 each have their own image, and
	 * any other value, such as 11, keeps the default check11. singlebuttonInflator uses 11 for an
	 * option that was removed or could not be added.
	 */
	private int getOptionDrawable(int tracker) {
		int draw;
		draw = R.drawable.check11;
		switch (tracker) {
			case (0):
				draw = R.drawable.check0;
				break;
			case (1):
				draw = R.drawable.check0;
				break;
			case (2):
				draw = R.drawable.check2;
				break;
			case (3):
				draw = R.drawable.check3;
				break;
			case (4):
				draw = R.drawable.check4;
				break;
			case (5):
				draw = R.drawable.check5;
				break;
			case (6):
				draw = R.drawable.check6;
				break;
			case (7):
				draw = R.drawable.check7;
				break;
			case (8):
				draw = R.drawable.check8;
				break;
			case (9):
				draw = R.drawable.check9;
				break;
			case (10):
				draw = R.drawable.check10;
				break;
		}
		return draw;
	}

	/**
	 * Ingredient image: check11 only for a count of 1 with no modifier, and check0 otherwise.
	 */
	private int getIngredientDrawable(int tracker, int mod) {
		int draw;
		draw = R.drawable.check0;
		if (tracker == 1) {
			if (mod == 0) {
				draw = R.drawable.check11;
			}
		}
		return draw;
	}

	/**
	 * Maps an extra button's label to its listener. A label matching none gives null, leaving the
	 * button without an action. The submit-order match is checked on its own, and the if-chain
	 * after it starts with send.
	 */
	private View.OnClickListener ButtonListeners(String btn) {
		View.OnClickListener temp = null;
		if (getString(R.string.submit_order).equalsIgnoreCase(btn)) {
			temp = SUBMIT_ORDER_LISTENER;
		}

		if (getString(R.string.send).equalsIgnoreCase(btn)) {
			temp = SUBMIT_ORDER_LISTENER;
		} else if (getString(R.string.continue_i).equalsIgnoreCase(btn)) {
			temp = CONTINUE_LISTENER;
		} else if (getString(R.string.end).equalsIgnoreCase(btn)) {
			temp = END_LISTENER;
		} else if (getString(R.string.new_order).equalsIgnoreCase(btn)) {
			temp = CLEAR_ORDER_LISTENER;
		} else if (getString(R.string.restart).equalsIgnoreCase(btn)) {
			temp = VOID_ORDER_LISTENER;
		} else if (getString(R.string.change_category).equalsIgnoreCase(btn)) {
			temp = MENU_CAT_CYCLE_LISTENER;
		} else if ("Category Up".equalsIgnoreCase(btn)) {
			temp = MENU_CAT_UP_LISTENER;
		} else if ("Category Down".equalsIgnoreCase(btn)) {
			temp = MENU_CAT_DOWN_LISTENER;
		} else if (getString(R.string.sign_off).equalsIgnoreCase(btn)) {
			temp = SIGN_OFF_LISTENER;
		} else if (getString(R.string.custom_item).equalsIgnoreCase(btn)) {
			temp = CUSTOM_ITEM_LISTENER;
		} else if (getString(R.string.custom_option).equalsIgnoreCase(btn)) {
			temp = CUSTOM_OPTION_LISTENER;
		} else if (getString(R.string.comps).equalsIgnoreCase(btn)) {
			temp = COMP_ITEMS_LISTENER;
		} else if (getString(R.string.pending_orders).equalsIgnoreCase(btn)) {
			temp = PENDING_ORDER_LISTENER;
		} else if (getString(R.string.checkout).equalsIgnoreCase(btn)) {
			temp = CHECKOUT_ORDER_LISTENER;
		} else if (getString(R.string.mods).equalsIgnoreCase(btn)) {
			temp = MODS_LISTENER;
		}
		return temp;
	}

	/**
	 * Maps an order type to its optionset column name for the query fragments built in
	 * optionsetInflator, singlebuttonInflator and checkSubmit. Other types give null.
	 */
	private String optionsetToMethod(String btn) {
		String temp = null;
		if ("Drive Thru".equalsIgnoreCase(btn)) {
			temp = "has_drivethru";
		} else if ("Table".equalsIgnoreCase(btn)) {
			temp = "has_table";
		} else if ("For Here".equalsIgnoreCase(btn)) {
			temp = "has_forhere";
		} else if ("To Go".equalsIgnoreCase(btn)) {
			temp = "has_togo";
		} else if ("Dine In".equalsIgnoreCase(btn)) {
			temp = "has_dinein";
		} else if ("Takeout".equalsIgnoreCase(btn)) {
			temp = "has_takeout";
		} else if ("Bar".equalsIgnoreCase(btn)) {
			temp = "has_bar";
		} else if ("Delivery".equalsIgnoreCase(btn)) {
			temp = "has_delivery";
		}
		return temp;
	}

	/**
	 * Called by the quantity keypad. Invalid text stores -1, and the second singlebuttonInflator
	 * pass then removes the option.
	 */
	private void setQuantity(String value, int option_id) {
		try {
			QUANTITY = Integer.parseInt(value);
		} catch (NumberFormatException E) {
			Log.e("Numpad", "Invalid Number Exception");
			youCantDoThat("Invalid Input", "This is not an acceptable number");
			QUANTITY = -1;
		}
		// Re-enters the "W" handler, which now sees QUANTITY set.
		singlebuttonInflator(option_id, 50);
	}

	public void setQueuedNotifierNoUpdate() {
		// Starts the 30-minute queued-orders notice on a new thread and keeps that thread in the
		// list.
		threads.add(runThread(noticeTask));
	}

	public void unsetQueuedNotifier() {
		runOnUiThread(new Runnable() {
			public void run() {
				// On the UI thread, redraws the seats, which repaints the queued button, and then
				// empties the thread list.
				seatsView();
				endThreads();
			}   // end run
		}); // end runOnUiThread
	}

	/**
	 * Sets ORDER_ID without clearing or redrawing, unlike setORDER_ID.
	 */
	public void updateOrderId(int id) {
		ORDER_ID = id;
	}

	public void queuedOrdersNotifyOff() {
		// Restores the plain label and the same color filter that seatsView gives the button when
		// nothing is queued.
		Button test = (Button) OrderActivity.this.findViewById(R.id.queued_orders);
		test.setText("Queued Orders");
		test.setBackgroundResource(R.layout.rounded_button);
		test.getBackground().setColorFilter(Integer.parseInt("-16776054"), PorterDuff.Mode.MULTIPLY);

		test.invalidate();
	}

	/**
	 * Lays the modifiers out in 2 rows of 6, where slot k (counting from 1) holds the modifier
	 * whose id is k. It expects rows ordered by id, and ids above 12 are not shown. Example: ids
	 * 1, 2 and 5 fill slots 1, 2 and 5, and the other nine slots get transparent spacers.
	 */
	private void modsView(TableLayout mods) {
		String[][] categories = menu_options.getModifiers();
		int modId = 1;
		int modIndex = 0;
		TableRow tr;

		for (int row = 0; row < 2; ++row) {
			tr = new TableRow(this);
			tr.setBaselineAligned(false);

			for (int column = 0; column < 6; ++column) {
				// Each column advances modId, so a missing id leaves a gap and the next modifier
				// waits for its own slot.
				if (modIndex < categories.length && modId == Integer.parseInt(categories[modIndex][0])) {
					Button b = new Button(this);
					b.setId(Integer.parseInt(categories[modIndex][0]));
					b.setWidth(toPx(13.8f));
					b.setHeight(toPx(10f));
					b.setPadding(0, 0, 0, 0);
					b.setTextSize(toPx(2f));
					b.setText(categories[modIndex][1]);
					b.setTextColor(Color.WHITE);
					b.setBackgroundResource(R.layout.rounded_button);
					b.getBackground().setColorFilter(-84437, PorterDuff.Mode.SRC);
					b.setOnClickListener(MODIFIER_LISTENER);
					tr.addView(b);
					modIndex++;
				} else {
					Button b = new Button(this);
					b.setWidth(toPx(13.8f));
					b.setHeight(toPx(10f));
					b.setPadding(0, 0, 0, 0);
					b.setBackgroundColor(0);
					tr.addView(b);
				}

				modId++;
			} // for each option possiblity

			mods.addView(tr);
		} // for each 6 spot row
		mods.invalidate();
	}

	/**
	 * Builds the two columns of the tables page once. On the left are the section filter buttons
	 * (All Tables, one per section, Update Tables); on the right is a scroll area holding
	 * linear_tables_holder, which TableScrollableUpdate fills.
	 */
	private void TableScrollable() {
		RelativeLayout table_holder = (RelativeLayout) findViewById(R.id.relative_table_holder);

		LinearLayout choices = new LinearLayout(this);
		choices.setOrientation(LinearLayout.VERTICAL);
		choices.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		choices.setId(R.id.table_choices_holder);

		Button d = new Button(this);
		d.setText("All Tables");
		d.setTextSize(toPx(3f));
		d.setId(-1);
		d.setBackgroundResource(R.layout.table_section_buttons);
		d.setWidth(toPx(20f));
		d.setHeight(toPx(16f));
		d.setPadding(0, 0, 0, 0);
		d.setOnClickListener(TABLE_SECTION_LISTENER);
		// All Tables starts disabled, marking it as the filter in use.
		d.setEnabled(false);
		choices.addView(d);

		String[][] sections = table_info.getSections();
		for (int i = 0; i < sections.length; i++) {
			d = new Button(this);
			d.setText(sections[i][1]);
			d.setTextSize(toPx(3f));
			d.setId(Integer.parseInt(sections[i][0]));
			d.setBackgroundResource(R.layout.table_section_buttons);
			d.setWidth(toPx(20f));
			d.setHeight(toPx(16f));
			d.setPadding(0, 0, 0, 0);
			d.setOnClickListener(TABLE_SECTION_LISTENER);
			choices.addView(d);
		}
		d = new Button(this);
		d.setText("Update Tables");
		d.setTextSize(toPx(3f));
		d.setId(-2);
		d.setBackgroundResource(R.layout.table_section_buttons);
		d.setWidth(toPx(20f));
		d.setHeight(toPx(16f));
		d.setPadding(0, 0, 0, 0);
		d.setOnClickListener(TABLE_SECTION_LISTENER);
		choices.addView(d);


		ScrollView scrollChoices = new ScrollView(this);
		scrollChoices.setLayoutParams(new ViewGroup.LayoutParams(toPx(20f), ViewGroup.LayoutParams.FILL_PARENT));
		scrollChoices.addView(choices);

		table_holder.addView(scrollChoices);

		LinearLayout tables = new LinearLayout(this);
		tables.setId(R.id.linear_tables_holder);
		tables.setOrientation(LinearLayout.VERTICAL);
		tables.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));

		ScrollView scrolltables = new ScrollView(this);
		scrolltables.setLayoutParams(new ViewGroup.LayoutParams(toPx(79f), ViewGroup.LayoutParams.FILL_PARENT));
		scrolltables.addView(tables);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		table_holder.addView(scrolltables, rlp);

		table_holder.invalidate();

	}

	/**
	 * s is an SQL fragment, such as " AND section='3'", appended to the table query, or empty for
	 * all tables. Columns read: [0] table id, [1] label, [2] state 0, 1 or 2 for the background
	 * and text color, [3] guest count, [4] text drawn in bold on the table image.
	 */
	public void TableScrollableUpdate(String s) {
		LinearLayout table_holder = (LinearLayout) findViewById(R.id.linear_tables_holder);
		table_holder.removeAllViews();

		String[][] table_list = table_info.getTablesScrollable(s);
		// One scaled table bitmap is decoded and shared by every row.
		BitmapDrawable bd = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.table), toPx(19f), toPx(14f), true));

		for (int i = 0; i < table_list.length; i++) {
			RelativeLayout tbl = new RelativeLayout(this);
			// The row id is the table id, which tableClickPhaseThree and submitNumGuests read
			// back.
			tbl.setId(Integer.parseInt(table_list[i][0]));

			switch (Integer.parseInt(table_list[i][2])) {
				case (0):
					tbl.setBackgroundResource(R.layout.table_buttons);
					break;
				case (1):
					tbl.setBackgroundResource(R.layout.table_yours_buttons);
					break;
				case (2):
					tbl.setBackgroundResource(R.layout.table_used_buttons);
					break;
				default:
					tbl.setBackgroundResource(R.layout.table_buttons);
					break;
			}

			tbl.setMinimumWidth(toPx(79f));
			tbl.setMinimumHeight(toPx(16f));
			tbl.setPadding(0, 0, 0, 0);
			tbl.setOnClickListener(TABLE_LISTENER);

			TextView txt = new TextView(this);
			// The ids -2 and -3 are only unique within one table row. The row itself carries the
			// table id; being negative, they never match one.
			txt.setId(-2);
			txt.setText(table_list[i][1]);
			txt.setTextSize(toPx(5f));

			switch (Integer.parseInt(table_list[i][2])) {
				case (0):
					txt.setTextColor(-6710887);
					break;
				case (1):
					txt.setTextColor(-5592576);
					break;
				case (2):
					txt.setTextColor(-16777216);
					break;
				default:
					txt.setTextColor(-2236963);
					break;
			}

			txt.setPadding(toPx(2.5f), 0, 0, 0);

			TextView btn = new TextView(this);
			btn.setText(table_list[i][3] + " Guests");
			btn.setTextSize(toPx(1.9f));
			btn.setTextColor(getColorScheme(Color.WHITE));
			btn.setId(-3);
			btn.setPadding(0, 0, 0, 0);
			// NUM_GUESTS_LISTENER passes the id of the clicked view's parent as the table. A tap on
			// this label falls through to img, whose parent is the row whose id is the table id.

			TextView txt2 = new TextView(this);
			txt2.setText(table_list[i][4]);
			txt2.setTextSize(toPx(3f));
			txt2.setTypeface(null, Typeface.BOLD);
			txt2.setTextColor(Color.BLACK);
			txt2.setPadding(0, 0, 0, 0);

			RelativeLayout img = new RelativeLayout(this);
			img.setBackgroundDrawable(bd);
			img.setOnClickListener(NUM_GUESTS_LISTENER);

			RelativeLayout.LayoutParams rlpt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlpt.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlpt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlpt.setMargins(0, 0, 0, 0);

			RelativeLayout.LayoutParams rlpu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlpu.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlpu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlpu.setMargins(0, 0, 0, 0);

			img.addView(btn, rlpu);
			img.addView(txt2, rlpt);

			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp2.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp4.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp4.setMargins(toPx(5f), 0, 0, 0);
			rlp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			LinearLayout.LayoutParams rlp5 = new LinearLayout.LayoutParams(toPx(79f), toPx(16f));
			rlp5.setMargins(0, 5, 0, 2);

			tbl.addView(txt, rlp2);
			tbl.addView(img, rlp4);

			table_holder.addView(tbl, rlp5);

		}

		table_holder.invalidate();
	}

	/**
	 * Re-enables every table row; tableClickPhaseThree disables the chosen one to mark it as
	 * selected.
	 */
	private void unselectTable() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.linear_tables_holder);

		for (int i = 0; i < ll.getChildCount(); i++) {
			ll.getChildAt(i).setEnabled(true);
		}
	}

	/**
	 * Draws the tables SurfaceView onto a mutable RGB_565 copy of the add bitmap.
	 */
	private void TableCanvas() {
		SurfaceView tables = (SurfaceView) findViewById(R.id.tables);
		tables.setBackgroundColor(Color.WHITE);

		Bitmap bit = ((BitmapDrawable) getResources().getDrawable(R.drawable.add)).getBitmap().copy(Bitmap.Config.RGB_565, true);

		Canvas can = new Canvas(bit);
		tables.draw(can);

		tables.invalidate();
	}

	//-----------------------
	// Popup
	//-----------------------

	private void QuantityTypesets(final int option_id, String title) {
		// Keypad titled with the remaining amount. Its result goes to setQuantity for the same
		// option.
		np = new PopupNumpad(this, toPx(64f), toPx(55f), false, true, 16777215, 16777215, title, new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				setQuantity(value, option_id);
				np.dismiss();
			}
		});
		np.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	private void ForHereOrderNumber(final ArrayList<String> headers) {
		np = new PopupNumpad(this, toPx(64f), toPx(55f), false, true, 16777215, 16777215, "Enter Order Number:", new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				// The number is added as a header, and the order is sent from the keypad's
				// callback.
				headers.add("CustomerNumber:" + value);
				submitOrder(headers);
				np.dismiss();
			}
		});
		np.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	/**
	 * NUM_GUESTS is changed only when the edited table is the one currently open. The count is
	 * submitted for the given table, which posts it unless nothing was typed (-1). Non-numeric
	 * input throws from parseInt.
	 */
	private void numGuestsUpdate(final int table) {
		// Same keypad as numGuestsUpdateOnOpen, but without a title.
		np = new PopupNumpad(this, toPx(64f), toPx(55f), false, true, 0, -1, new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				if (table == TABLE_ID) {
					NUM_GUESTS = Integer.parseInt(value);
				}
				submitNumGuests(Integer.parseInt(value), table);
				np.dismiss();
			}
		});
		np.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	private void numGuestsUpdateOnOpen(final int table, final View anchor, final boolean emptyOrder) {
		// Asked before a table opens. submitNumGuestsOnOpen opens the table only when a number was
		// typed.
		np = new PopupNumpad(this, toPx(64f), toPx(55f), false, true, 0, -1, "Select Number of Guests:", new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				if (table == TABLE_ID) {
					NUM_GUESTS = Integer.parseInt(value);
				}
				submitNumGuestsOnOpen(Integer.parseInt(value), table, anchor, emptyOrder);
				np.dismiss();
			}
		});
		np.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	private void LoginView() {
		try {
			// The first call has no keypad yet, so the failure is ignored; later calls close the
			// open one.
			np.dismiss();
		} catch (Throwable e) {
		}
		np = new PopupNumpad(this, toPx(64f), toPx(55f), true, true, true, new RelativeLayout(context), new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				// Each entered password starts a Login task. The keypad stays open until a login
				// succeeds.
				new Login(value).execute("basic");
			}
		});
		np.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		np.setFocusable(false);
	}

	private void CustomItemView() {
		csp = new PopupCustomStuff(this, toPx(70f), toPx(50f), settings.stations(), settings.taxcodes(), new RelativeLayout(context),
				new PopupCustomStuff.CustomItemEventListener() {
					public void CustomItemEvent(String name, double price, int printer1, int printer2, int taxcode) {
						// The custom item is added to the current order, on the seat that new
						// items go to.
						LPO.addCustomItem(name, price, printer1, printer2, taxcode, SEAT_NUM, ORDER_ID);
						resetCurrentOrders();
					}
				});
		csp.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		csp.setFocusable(false);
	}

	private void CustomOptionView() {
		csp = new PopupCustomStuff(this, toPx(70f), toPx(50f), new RelativeLayout(context), new PopupCustomStuff.CustomOptionEventListener() {
			public void CustomOptionEvent(String name, double price) {
				// The custom option is stored with only its name and price.
				LPO.addCustomOption(name, price);
				resetCurrentOrders();
			}
		});
		csp.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		csp.setFocusable(false);
	}

	private void OrderName(final ArrayList<String> headers) {
		csp = new PopupCustomStuff(this, toPx(64f), toPx(50f), new RelativeLayout(context), new PopupCustomStuff.NameSmallEventListener() {
			public void NameSmallEvent(String name) {
				// Adds the customer name header and sends the order from the popup callback.
				headers.add("CustomerName:" + name);
				submitOrder(headers);
				csp.dismiss();
			}
		});
		csp.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		csp.setFocusable(false);
	}

	private void CompItemsView() {
		cip = new PopupComps(this, ORDER_ID, toPx(64f), toPx(50f), false, new RelativeLayout(context), LPO, new PopupComps.CompEventListener() {
			public void CompEvent(double amount, int count, String note, ArrayList<Integer> ids) {
				// The percent comes off each chosen line; a sent line is marked changed ('E'), as an
				// option change marks it. The reason and note go no further than the popup.
				for (int id : ids) {
					// Example: an amount of 15 on a price of 20.00 gives 20.00 × 85 / 100 = 17.00.
					LPO.getDB().execSQL("UPDATE current_order_items SET price = price * (100 - ?) / 100 WHERE _ID = ?", new Object[] {amount, id});
					LPO.getDB().execSQL("UPDATE current_order_items SET sent = 'E' WHERE _ID = ? AND sent = 'Y'", new Object[] {id});
				}
				resetCurrentOrders();
			}
		});
		cip.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		cip.setFocusable(false);
	}

	private void PendingOrdersView() {
		// The popup gets the order type and table, which it uses to list the matching pending
		// orders.
		pop = new PopupPendingOrders(this, toPx(64f), toPx(50f), false, LPO, ORDER_TYPE, TABLE_ID);
		pop.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	private View LoadingView() {
		LinearLayout lo = new LinearLayout(this);
		// Cancelable progress dialog for the menu sync; SyncMenu dismisses it through pd when
		// loading ends.
		pd = ProgressDialog.show(this, null, "Updating Menu", true, true);
		pd.setIndeterminateDrawable(getResources().getDrawable(R.anim.spinner));
		lo.setBackgroundDrawable(getResources().getDrawable(getColorScheme(99)));
		return lo;
	}

	private void queuedOrdersView() {
		qop = new PopupQueuedOrders(context, toPx(96f), toPx(58f), false, LPO, new PopupQueuedOrders.QueueEventListener() {
			public void QueueEvent(int value) {
				// Loading a queued order clears the current one first, inside setORDER_ID.
				setORDER_ID(value);
			}
		});
		qop.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	private void creditcardSwipe(){
		// Without a Bluetooth adapter, the device picker is not opened.
		BluetoothAdapter test = BluetoothAdapter.getDefaultAdapter();
		if(test!=null){
			Intent serverIntent = new Intent(context, SelectBluetoothDevice.class);
			startActivityForResult(serverIntent, 1);
		}else{
			youCantDoThat("This device does not support Bluetooth","");
		}
	}
	
	private void setSwipeViewPage(int i){
		// Failures are ignored, such as when the swipe view has not been built yet.
		SwipeView main_view = (SwipeView) this.findViewById(R.id.swipe_view);
			try {
				main_view.scrollToPage(i);
			}catch (Throwable t){
			}
	}
	
	
	
	// VIEWS
	public void seatsView(){
		//Create the number pad
		Button b;
		// Twelve buttons in a RelativeLayout. Button 1 is Change Category; 2 is Queued Orders,
		// blank and without a listener when orders are sent live; 7 is the next-page ">"; 8 is
		// "All" on the first page or "<" on later ones; 3 to 6 and 9 to 12 are the eight seats
		// FIRST_SEAT to FIRST_SEAT+7. Example: FIRST_SEAT 9 shows seats 9 to 16, with "<" and ">".
		RelativeLayout seats = (RelativeLayout) findViewById(R.id.seats);
		RelativeLayout.LayoutParams rlp;
		int j = FIRST_SEAT;
		seats.removeAllViews();
		for(int i=1;i<=12;i++){
			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			b  = new Button(this);
			b.setWidth(toPx(13.8F));
			b.setHeight(toPx(5));
			b.setPadding(0, 0, 0, 0);
			b.setTextSize(toPx(2));
			
			
			b.setTextColor(Integer.parseInt("-1"));
			b.setBackgroundResource(R.layout.rounded_button);
			// The chosen seat is highlighted only while the list is filtered to a seat. "All" is
			// highlighted on the first page when no seat filter is set.
			if(SEAT_NUM==j && i!=7 && i!=8 && SEAT_VIEW!=0){
				b.getBackground().setColorFilter(Integer.parseInt("-16539664"),PorterDuff.Mode.MULTIPLY);
			}else if(i==8 && SEAT_VIEW==0 && FIRST_SEAT==1){
				b.getBackground().setColorFilter(Integer.parseInt("-16539664"),PorterDuff.Mode.MULTIPLY);
			}else{
				b.getBackground().setColorFilter(-17596,PorterDuff.Mode.SRC);
			}
			
			
			
			b.setOnClickListener(this.SEAT_LISTENER);
			// Buttons 1 and 2 replace the seat listener set above with their own.
			if(i==1){
				  rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				  b.setHeight(toPx(10));
				  b.setId(R.id.change_category);
				  b.setText("Change Category");
				  b.setOnClickListener(this.MENU_CAT_CYCLE_LISTENER);
				  b.getBackground().setColorFilter(Integer.parseInt("-16776054"),PorterDuff.Mode.MULTIPLY);
			}else if(i==2){
				  if(settings.submit_live_orders()==false){
					  rlp.addRule(RelativeLayout.RIGHT_OF,R.id.change_category);
					  rlp.setMargins(0,0,(int)FloatMath.floor(10*getResources().getDisplayMetrics().density),0);
					  b.setId(R.id.queued_orders);
					  b.setText("Queued Orders");
					  b.setOnClickListener(QUEUED_ORDERS_LISTENER);
					  b.setHeight(toPx(10));
					  b.setWidth(toPx(13.8F));
					  // A layered background marks that LPO has queued orders.
					  if(LPO.checkForQueue()==true){
						  b.setBackgroundResource(R.layout.rounded_darkblue_button_layered);
					  }else{
						  b.getBackground().setColorFilter(Integer.parseInt("-16776054"),PorterDuff.Mode.MULTIPLY);
					  }
				  }else{
					  rlp.addRule(RelativeLayout.RIGHT_OF,R.id.change_category);
					  rlp.setMargins(0,0,(int)FloatMath.floor(10*getResources().getDisplayMetrics().density),0);
					  b.setId(R.id.queued_orders);
					  b.setText("");
					  b.getBackground().setColorFilter(Integer.parseInt("-16776054"),PorterDuff.Mode.MULTIPLY);
					  b.setOnClickListener(null);
					  b.setHeight(toPx(10));
					  b.setWidth(toPx(13.8F));
				  }
			}else if(i==7){
				  // j is FIRST_SEAT+4 here, so ">" sits right of the last seat of the top row.
				  rlp.addRule(RelativeLayout.RIGHT_OF,j-1);
				  b.setId(1000000);
				  b.setText(">");
			}else if(i==8){
				  // j-4 is FIRST_SEAT, so the second row starts under the top row's first seat.
				  rlp.addRule(RelativeLayout.BELOW,j-4);
				  rlp.addRule(RelativeLayout.RIGHT_OF,R.id.queued_orders);
				  if(FIRST_SEAT==1){
					  b.setId(1000001);
					  b.setText("All");					  
				  }else{
					  b.setId(1000002);
					  b.setText("<");
				  }
			}else if(i==9){
				  rlp.addRule(RelativeLayout.BELOW,j-4);
				  if(FIRST_SEAT==1){
					  rlp.addRule(RelativeLayout.RIGHT_OF,1000001);
				  }else{
					  rlp.addRule(RelativeLayout.RIGHT_OF,1000002);
				  }
				  b.setId(j);
				  b.setText(Integer.toString(j));
				  j=j+1;
			}else if((i>9) && (i!=12)){
				  // Each second-row seat sits right of the seat before it and under the top-row
				  // seat with id j-5: FIRST_SEAT for button 10 and FIRST_SEAT+1 for button 11.
				  rlp.addRule(RelativeLayout.BELOW,j-5);
				  rlp.addRule(RelativeLayout.RIGHT_OF,j-1);
				  b.setId(j);
				  b.setText(Integer.toString(j));
				  j=j+1;
			}else if(i==12){
				  // The last seat goes under the ">" button.
				  rlp.addRule(RelativeLayout.BELOW,1000000);
				  rlp.addRule(RelativeLayout.RIGHT_OF,j-1);
				  b.setId(j);
				  b.setText(Integer.toString(j));
				  j=j+1;
			}else if(i==3){
				  rlp.addRule(RelativeLayout.RIGHT_OF,R.id.queued_orders);
				  rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				  b.setId(j);
				  b.setText(Integer.toString(j));
				  j=j+1;
			}else if(i<12){
				  rlp.addRule(RelativeLayout.RIGHT_OF,j-1);
				  b.setId(j);
				  b.setText(Integer.toString(j));
				  j=j+1;
			}
			seats.addView(b, rlp);
		}
		seats.invalidate();
		// Redraws the order list so it follows SEAT_VIEW.
		this.resetCurrentOrders();
	}


	/**
	 * Adds an empty image to the drawer handle.
	 */
	private void setHandle(){
		RelativeLayout handle = (RelativeLayout) findViewById(R.id.handle);
		RelativeLayout.LayoutParams rlp;
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ImageView img = new ImageView(this);
		handle.addView(img,rlp);
		handle.invalidate();	
	}
	
	
	/**
	 * Draws the extra buttons into both extra1 and extra2 from the same rows: [4] label, [5] "Y"
	 * for active, [6] grid slot. Rows must be ordered by slot, since each is placed only when the
	 * running slot index reaches it. Nothing happens when extra1 is absent.
	 */
	private void reloadExtras(){
		TableLayout extras = (TableLayout) findViewById(R.id.extra1);
		
		if(extras!=null){
		extras.removeAllViews();
		String[][] aExtra = main_buttons.getButton(0,null);
		int i=0;
		// Row count is the highest slot/7 plus one, so a button in slot 13 gives two rows,
		// and 0 entries still give one row of seven transparent spacers.
		for(int f=0;f<(aExtra.length==0?0:Integer.parseInt(aExtra[aExtra.length-1][6]))/7+1;f++){
			Button b;
			TableRow tr = new TableRow(this);
			tr.setBaselineAligned(false);
			for(int c=0;c<7;c++){
				// Slot f*7+c is filled only by the next row whose slot matches it; other slots get
				// transparent spacers.
				if(i<aExtra.length && f*7+c==Integer.parseInt(aExtra[i][6])){
					b  = new Button(this);
					b.setWidth(toPx(13.8F));
					b.setHeight(toPx(10));
					b.setPadding(0, 0, 0, 0);
					b.setTextSize(toPx(2));
					b.setText(aExtra[i][4]);
					b.setTextColor(Color.WHITE);
					b.setBackgroundResource(R.layout.rounded_button);
					// Only active buttons get a listener. Inactive ones are drawn with a different
					// filter and do nothing.
					if("Y".equals(aExtra[i][5]) ){
						b.setOnClickListener(this.ButtonListeners(aExtra[i][4]));
						b.getBackground().setColorFilter(-290236910,PorterDuff.Mode.MULTIPLY);
					}else{
						b.getBackground().setColorFilter(-295279002,PorterDuff.Mode.MULTIPLY);
					}
					tr.addView(b);
					i=i+1;
				}else{
					b  = new Button(this);
					b.setWidth(toPx(13.8F));
					b.setHeight(toPx(10));
					b.setPadding(0, 0, 0, 0);
					b.setBackgroundColor(Color.TRANSPARENT);
					tr.addView(b);
				}
			}
			extras.addView(tr);
		}
		extras.bringToFront();
		
		
		TableLayout extras2 = (TableLayout) findViewById(R.id.extra2);
		extras2.removeAllViews();
		
		// Same query as for extra1, so both bars show the same buttons.
		String[][] aExtra2 = main_buttons.getButton(0, null);
		
		i=0;
		for(int f=0;f<(aExtra2.length==0?0:Integer.parseInt(aExtra2[aExtra2.length-1][6]))/7+1;f++){
			Button b;
			TableRow tr = new TableRow(this);
			tr.setBaselineAligned(false);
			for(int c=0;c<7;c++){
				if(i<aExtra2.length && f*7+c==Integer.parseInt(aExtra2[i][6])){
					b  = new Button(this);
					b.setWidth(toPx(13.8F));
					b.setHeight(toPx(10));
					b.setPadding(0, 0, 0, 0);
					b.setTextSize(toPx(2));
					b.setText(aExtra2[i][4]);
					b.setTextColor(Color.WHITE);
					b.setBackgroundResource(R.layout.rounded_button);
					if("Y".equals(aExtra2[i][5]) ){
						b.setOnClickListener(this.ButtonListeners(aExtra2[i][4]));
						b.getBackground().setColorFilter(-290236910,PorterDuff.Mode.MULTIPLY);
					}else{
						b.getBackground().setColorFilter(-295279002,PorterDuff.Mode.MULTIPLY);
					}
					tr.addView(b);
					i=i+1;
				}else{
					b  = new Button(this);
					b.setWidth(toPx(13.8F));
					b.setHeight(toPx(10));
					b.setPadding(0, 0, 0, 0);
					b.setBackgroundColor(Color.TRANSPARENT);
					tr.addView(b);
				}
			}
			extras2.addView(tr);
		}
		extras2.bringToFront();
		}
	}
	

	/**
	 * Builds the swipe pages on first use and refreshes the order screen. the_id is a category id
	 * for marker 10 and a menu id for marker 30; marker 20 fills the grid from the options of
	 * optionset_id '23'. It always ends by showing subtotal, tax and total.
	 */
	private void StandardView(int the_id, int marker) {
		boolean new_view = false;
		int page = 0;
		if(DEMO_MODE==true){
			MENU = 2;
		}else{
			MENU = 1;	
		} 

		SwipeView swipe = (SwipeView) findViewById(R.id.swipe_view);
		// When the swipe view is missing, isEnabled throws on null; that is how the first call
		// finds out it must set the layout.
		try {
			swipe.isEnabled();
		}catch (Throwable t){
			Log.d("Swipe", "Does not exist");
			setContentView(getColorScheme(101));
			swipe = (SwipeView) findViewById(R.id.swipe_view);
			if(DEMO_MODE==true){
				swipe.setBackgroundResource(getColorScheme(17));
			}
		}
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		// When table service is on, the tables page is added once, as page 0.
		if(settings.table_service()==true){
			RelativeLayout tables = (RelativeLayout) findViewById(R.id.relative_table_holder);
			try {
				tables.isEnabled();
			}catch (Throwable t){
				Log.d("Tables", "Does not exist");
				View view = inflater.inflate(R.layout.tables_scrollable, null);  
				swipe.addView(view);
				this.TableScrollable();
			}
			
			// A Table order with no table chosen yet opens on the tables page; otherwise the order
			// page, 1, is shown.
			if("Table".equals(ORDER_TYPE) && "".equals(ORDER_FILLER)){
				page = 0;
			}else{
				page = 1;
			}
		}
		RelativeLayout tables;
		if(settings.search_bar()==true){
			tables = (RelativeLayout) findViewById(R.id.main2);
			try {
				tables.isEnabled();
			}catch (Throwable t){
				Log.d("Main2", "Does not exist");
				// new_view marks a freshly inflated page, so the drawer, modifiers, categories and
				// extra buttons are built only once.
				new_view = true;
				View view = inflater.inflate(R.layout.main_page, null);  
				swipe.addView(view);
			}

			TextView entry2 = (TextView) findViewById(R.id.search_entry);
			entry2.setOnClickListener(this.SEARCH_LISTENER);
			entry2.setHeight(toPx(10));
			entry2.setTypeface(WALKWAY);
			entry2.setText("SEARCH");
			entry2.setTextSize(toPx(3));
			entry2.setTextColor(getColorScheme(-3));
		}else{
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.main2);
			try {
				layout.isEnabled();
			}catch (Throwable t){
				Log.d("Main2", "Does not exist");
				new_view = true;
				View view = inflater.inflate(R.layout.main_page_wo_search, null);  
				swipe.addView(view);
			}
		}

		try {
			tables = (RelativeLayout) findViewById(R.id.currentorder_main2);
			tables.isEnabled();
		}catch (Throwable t){
			Log.d("currentorder", "Does not exist");
			new_view = true;
			View view = inflater.inflate(R.layout.current_order, null);  
			swipe.addView(view);
		}
		
		ScrollView curordscrvie = (ScrollView) findViewById(R.id.scroll1);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(curordscrvie.getLayoutParams());
		// Keeps the lowest 41 units of the order page clear of the order list.
		lp.setMargins(0, 0, 0, (int) toPx(41));
		curordscrvie.setLayoutParams(lp);
		swipe.scrollToPage(page);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main2);
		if(settings.seats_active()==true){
			this.seatsView();
		}

		TableLayout cats   = (TableLayout) findViewById(R.id.categoryHolder2);
		TableLayout menus   = (TableLayout) findViewById(R.id.itemsHolder2);
		ScrollView currentOrderScroller = (ScrollView) findViewById(R.id.scroll2);

		if (new_view) {

			StickyDrawer mods = (StickyDrawer) findViewById(R.id.drawer);
			mods.setOnDrawerScrollListener(this.DRAWER_OPEN_LISTENER);
			mods.setOnDrawerCloseListener(this.DRAWER_CLOSED_LISTENER);
			TableLayout modsHolder = (TableLayout) findViewById(R.id.content);

			modsView(modsHolder);
			setHandle();

			menus.setMinimumHeight(toPx(70));
			currentOrderScroller.setMinimumHeight(toPx(30));

			layout.setPadding(1, 1, 1, 1);

			int i=0,j=0;
			String[][] aCat = menu_category.getButton(0,"page='"+Integer.toString(LAST_CAT_PAGE)+"'");
			// With no category given, the first category of the page is used and marker becomes
			// 10.
			if(the_id==0 && aCat.length>0){
				marker=10;
				LAST_CAT_ID = Integer.parseInt(aCat[0][3]);
				the_id= Integer.parseInt(aCat[0][3]);
			}
			// Category grid of 7 rows with 2 slots each. Column [4] of each row is its slot, [3]
			// its id, [0] its label, and [1] and [2] its colors.
			for(int f=0;f<7;f++){
				Button b;
				TableRow tr = new TableRow(this);
				tr.setBaselineAligned(false);
				for(int c=0;c<2;c++){
					if(j<aCat.length && i==Integer.parseInt(aCat[j][4])){
						b  = new Button(this);
						b.setId(Integer.parseInt(aCat[j][3]));
						b.setWidth(toPx(13.8F));
						b.setHeight(toPx(10));
						b.setPadding(0, 0, 0, 0);
						b.setTextSize(toPx(2));
						b.setText(aCat[j][0]);
						b.setTextColor(Integer.parseInt(aCat[j][2]));
						b.setBackgroundResource(R.layout.rounded_button);
						b.getBackground().setColorFilter(Integer.parseInt(aCat[j][1]),PorterDuff.Mode.MULTIPLY);
						b.setOnClickListener(this.MENU_CAT_LISTENER);
						tr.addView(b);
						j=j+1;
					}else{
						b  = new Button(this);
						b.setWidth(toPx(13.8F));
						b.setHeight(toPx(10));
						b.setPadding(0, 0, 0, 0);
						b.setBackgroundColor(Color.TRANSPARENT);
						tr.addView(b);
					}
					i=i+1;
				}
				cats.addView(tr);
			}
		}
		if(marker==10){
			if(the_id != 0){
				LAST_CAT_ID = the_id;
			}
			// Marker 10 rebuilds the 7 × 5 menu grid for the category and clears the optionset
			// area.
			menus.removeAllViews();
			// An unfinished item is dropped: its row is removed from both tables, along with its
			// chosen options.
			if(ITEM_ID != 0){
				removeLastFromCurrentOrderView((TableLayout) findViewById(R.id.currentorder));
				removeLastFromCurrentOrderView((TableLayout) findViewById(R.id.currentOrder2));
				OPTION_IDS = new ArrayList<Integer[]>();
				ITEM_ID = 0;
			}
			RelativeLayout optionsetHolder = (RelativeLayout) findViewById(R.id.optionsetHolder2);
			optionsetHolder.removeAllViews();

			int i=0,j=0;
			String[][] aMenu = menu_menus.getButton(0,"cat_id='"+Integer.toString(the_id)+"' AND active='Y'");
			for(int f=0;f<7;f++){
				Button b;
				TableRow tr = new TableRow(this);
				tr.setBaselineAligned(false);

				for(int c=0;c<5;c++){
					if(j<aMenu.length && i==Integer.parseInt(aMenu[j][4])){
						b  = new Button(this);
						b.setWidth(toPx(13.8F));
						b.setHeight(toPx(10));
						b.setPadding(0, 0, 0, 0);
						b.setTextSize(toPx(2));
						// Column [6] set to "Y" marks a menu as unavailable; its button gets no id
						// and no listener.
						if(aMenu[j][6].equalsIgnoreCase("Y")){
							b.setText("-UNAVAIL- "+aMenu[j][0]);
						}else{
							b.setText(aMenu[j][0]);
							// A non-zero column [5] is a stand-alone option id, which gets the SAO
							// listener instead of opening the menu.
							if(Integer.parseInt(aMenu[j][5])==0){
								b.setId(Integer.parseInt(aMenu[j][3]));
								b.setOnClickListener(this.MENU_MENU_LISTENER);
							}else{
								b.setId(Integer.parseInt(aMenu[j][5]));
								b.setOnClickListener(this.MENU_SAO_LISTENER);
							}
						}
						b.setTextColor(Integer.parseInt(aMenu[j][2]));
						b.setBackgroundResource(R.layout.rounded_button);
						b.getBackground().setColorFilter(Integer.parseInt(aMenu[j][1]),PorterDuff.Mode.MULTIPLY);
						tr.addView(b);
						j=j+1;
					}else{
						b  = new Button(this);
						b.setWidth(toPx(13.8F));
						b.setHeight(toPx(10));
						b.setPadding(0, 0, 0, 0);
						b.setBackgroundColor(Color.TRANSPARENT);
						tr.addView(b);
					}
					i=i+1;
				}
				menus.addView(tr);
			}
		}
		if(marker==30){
			String[][] aMenu = menu_items.getButton(0,"menu_id='"+Integer.toString(the_id)+"'");
			int i=0;
			// A single item skips the grid and goes straight to its optionsets.
			if(aMenu.length==1){
				this.setITEM_ID(Integer.parseInt(aMenu[i][3]));
				this.optionsetInflator(Integer.parseInt(aMenu[i][3]),marker);
			}else{
				menus.removeAllViews();
				for(int f=0;f<7;f++){
					Button b;
					TableRow tr = new TableRow(this);
					tr.setBaselineAligned(false);

					for(int c=0;c<5;c++){
						// Items fill the 35 slots in query order, unlike menus, which use their
						// slot column; items beyond 35 are not shown.
						if(i<aMenu.length){
							b  = new Button(this);
							b.setId(Integer.parseInt(aMenu[i][3]));
							b.setWidth(toPx(13.8F));
							b.setHeight(toPx(10));
							b.setPadding(0, 0, 0, 0);
							b.setTextSize(toPx(2));
							// Column [4] set to "Y" marks an unavailable item, which gets no
							// listener.
							if(aMenu[i][4].equalsIgnoreCase("Y")){
								b.setText("-UNAVAIL- "+aMenu[i][0]);
							}else{
								b.setText(aMenu[i][0]);
								b.setOnClickListener(this.MENU_ITEM_LISTENER);
							}
							b.setTextColor(Color.WHITE);
							b.setBackgroundResource(R.layout.rounded_button);
							b.getBackground().setColorFilter(-33758,PorterDuff.Mode.SRC);
							tr.addView(b);
						}else{
							b  = new Button(this);
							b.setWidth(toPx(13.8F));
							b.setHeight(toPx(10));
							b.setPadding(0, 0, 0, 0);
							b.setBackgroundColor(Color.TRANSPARENT);
							tr.addView(b);
						}
						i=i+1;
					}
					menus.addView(tr);
				}
			}
		}
		if(marker==20){
			String[][] aMenu = menu_options.getButton(0,"optionset_id='23'");
			int i=0;

			// The grid has length/5 + 1 rows, so 5 options give two rows, the second one empty.
			for(int f=0;f<Math.floor(aMenu.length/5)+1;f++){
				Button b;
				TableRow tr = new TableRow(this);
				tr.setBaselineAligned(false);

				for(int c=0;c<5;c++){
					if(i<aMenu.length){
						b  = new Button(this);
						b.setWidth(toPx(13.8F));
						b.setHeight(toPx(10));
						b.setPadding(0, 0, 0, 0);
						b.setTextSize(toPx(2));
						b.setText(aMenu[i][0]);
						b.setTextColor(Integer.parseInt(aMenu[i][2]));
						b.setBackgroundResource(R.layout.rounded_button);
						b.getBackground().setColorFilter(Integer.parseInt(aMenu[i][1]),PorterDuff.Mode.MULTIPLY);
						b.setOnClickListener(this.MENU_ITEM_LISTENER);
						tr.addView(b);
					}
					i=i+1;
				}
				menus.addView(tr);
			}
		}
		
		// The extra buttons are drawn only when a page was freshly built.
		if(new_view == true){
			this.reloadExtras();
		}
		
		// [0] is the subtotal, [1] the tax and [2] the total, each formatted to two decimals.
		double[] temp =  LPO.getSubtotalsByCurrentOrder(ORDER_ID);
		TextView b = (TextView) findViewById(R.id.subtotal1);
		b.setHeight(toPx(6));
		b.setPadding(0, 0, 0, 0);
		b.setGravity(Gravity.RIGHT);
		b.setTextSize(toPx(3.5F));
		b.setTypeface(null, Typeface.BOLD);
		String x = String.format("%.2f",temp[0]);
		b.setText("Subtotal: $"+x);
		b.setTextColor(getColorScheme(-1));
		b.invalidate();

		
		TextView c = (TextView) findViewById(R.id.taxtotal1);
		c.setHeight(toPx(6));
		c.setPadding(0, 0, 0, 0);
		c.setGravity(Gravity.RIGHT);
		c.setTextSize(toPx(3.5F));
		c.setTypeface(null, Typeface.BOLD);
		String z = String.format("%.2f",temp[1]);
		c.setText("Tax: $"+z);
		c.setTextColor(getColorScheme(-1));
		c.invalidate();

		TextView d = (TextView) findViewById(R.id.total1);
		d.setHeight(toPx(6));
		d.setPadding(0, 0, 0, 0);
		d.setGravity(Gravity.RIGHT);
		d.setTextSize(toPx(3.5F));
		d.setTypeface(null, Typeface.BOLD);
		String y = String.format("%.2f",temp[2]);
		d.setText("Total: $"+y);
		d.setTextColor(getColorScheme(-1));
		d.invalidate();


	}
	
	/**
	 * Rebuilds only the category grid for LAST_CAT_PAGE, in the same 7 × 2 slot layout that
	 * StandardView uses.
	 */
	private void changeMenuCat(){
		
		TableLayout cats = (TableLayout) findViewById(R.id.categoryHolder2);
		
		cats.removeAllViews();
		
		String[][] aCat = menu_category.getButton(0,"page='"+Integer.toString(LAST_CAT_PAGE)+"'");
		int i = 0;
		int j = 0;
		for(int f = 0; f<7; f++){
			
			TableRow tr = new TableRow(this);
			tr.setBaselineAligned(false);
			
			for(int c = 0; c<2; c++,i++){
				
				// place the next category only in the grid slot its position value names
				if(j < aCat.length && i == Integer.parseInt(aCat[j][4])){
		
					Button b = new Button(this);
					b.setId(Integer.parseInt(aCat[j][3]));
					b.setWidth(toPx(13.80f));
					b.setHeight(toPx(10.00f));
					b.setPadding(0, 0, 0, 0);
					b.setTextSize(toPx(2.00f));
					b.setText(aCat[j][0]);
					b.setTextColor(Integer.parseInt(aCat[j][2]));
					b.setBackgroundResource(R.layout.rounded_button);
					b.getBackground().setColorFilter(Integer.parseInt(aCat[j][1]), PorterDuff.Mode.MULTIPLY);
					b.setOnClickListener(MENU_CAT_LISTENER);
					
					tr.addView(b);
					j++;
				}else{
					
					Button b = new Button(this);
					b.setWidth(toPx(13.80f));
					b.setHeight(toPx(10.00f));
					b.setPadding(0, 0, 0, 0);
					b.setBackgroundColor(Color.TRANSPARENT);
					
					tr.addView(b);
				}
				
			}
			
			cats.addView(tr);
		}
	}
	
	
	/**
	 * Rebuilds an order table: a header with type and filler, column titles, then one row per item
	 * of ORDER_ID in SEAT_VIEW (0 for all seats), each followed by its option rows.
	 */
	private void currentOrder(TableLayout order, Boolean headers){
		// Item columns: [0] row id, [3] quantity, [4] unit price, [5] name.
		String[][] aExtra = LPO.getCurrentItemsByOrderAndSeat(ORDER_ID,SEAT_VIEW);

		int i = 0;
		int x = 0;
		
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View orderView = inflater.inflate(R.layout.ordercolumnn, null);
		TextView p = (TextView) orderView.findViewById(R.id.toptext);
		p.setText("Order: "+ORDER_TYPE+ORDER_FILLER);
		p.invalidate();
		order.addView(orderView);
		
		TableRow tr = new TableRow(this);
		tr.setBaselineAligned(false);
		
		TextView a = new TextView(this);
        a.setWidth(toPx(13.00f));
        a.setPadding(5, 0,0, 0);
        a.setTextSize(toPx(3.00f));
        a.setText("Qty");
        a.setTextColor(getColorScheme(Color.WHITE));
        a.setTypeface(Typeface.SERIF,Typeface.BOLD);
        tr.addView(a);
        
        TextView b = new TextView(this);
        b.setPadding(0, 0,0, 0);
        b.setWidth(toPx(60.00f));
        
        b.setTextSize(toPx(3.00f));
        b.setText("Item");
        b.setTextColor(getColorScheme(Color.WHITE));
        b.setTypeface(Typeface.SERIF,Typeface.BOLD);
        tr.addView(b);
        
        TextView c = new TextView(this);
        c.setWidth(toPx(18.00f));
        c.setPadding(0, 0,0, 0);
        c.setTextSize(toPx(3.00f));
        c.setGravity(Gravity.RIGHT);
        c.setText("Price");
        c.setTextColor(getColorScheme(Color.WHITE));
        c.setTypeface(Typeface.SERIF,Typeface.BOLD);
        tr.addView(c);
        
        order.addView(tr);
		
		while(true){
		
			if(x >=aExtra.length){
				break;
			}
			TableRow tr1 = new TableRow(this);
			tr1.setBaselineAligned(false);
			
			TextView a1 = new TextView(this);
	        a1.setWidth(toPx(5.00f));
	        a1.setPadding(toPx(3.00f), 0,0, 0);
	        a1.setTextSize(toPx(3.00f));
	        a1.setText(aExtra[i][3]);
	        a1.setTextColor(getColorScheme(Color.WHITE));
	        tr1.addView(a1);
	        
	        TextView b1 = new TextView(this);
	        b1.setWidth(toPx(55.00f));
	        b1.setPadding(0, 0,0, 0);
	        b1.setTextSize(toPx(3.00f));
	        b1.setText(aExtra[i][5]);
	        b1.setTextColor(getColorScheme(Color.WHITE));
	        tr1.addView(b1);
	        
	        TextView c1 = new TextView(this);
	        c1.setWidth(toPx(14.00f));
	        c1.setPadding(5, 0,5, 0);
	        c1.setTextSize(toPx(3.00f));
	        // The line price is the unit price times the quantity; 2 × 4.50 shows "$9.00".
	        c1.setText("$"+String.format("%.2f", Double.valueOf(aExtra[i][4])*Integer.parseInt(aExtra[i][3])));
	        c1.setGravity(Gravity.RIGHT);
	        c1.setTextColor(getColorScheme(Color.WHITE));
	        tr1.addView(c1);
	        
	        Button d = new Button(this);
	        d.setWidth(toPx(6.00f));
  	        d.setHeight(toPx(6.00f));
  	        // The delete button id is the item row id, which ITEM_DELETE_LISTENER passes on.
  	        d.setId(Integer.parseInt(aExtra[i][0]));
  	        d.setGravity(Gravity.CENTER_VERTICAL);
  	        d.setPadding(0,0,0,0);
  	        
  	        d.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.closex),toPx(6.00f), toPx(6.00f), true)));
  	        d.setOnClickListener(ITEM_DELETE_LISTENER);
  	        
	        tr1.addView(d);
	        
	        order.addView(tr1);
	        
	        String [][] options = LPO.getCurrentOptions(aExtra[i][0]);
	        
	        for(int y = 0; y < options.length; y++){
	        	TableRow tr2 = new TableRow(this);
				tr2.setBaselineAligned(false);
	        	
				TextView a2 = new TextView(this);
		        a2.setWidth(toPx(5.00f));
		        a2.setPadding(toPx(3.00f), 0,0, 0);
		        a2.setTextSize(toPx(3.00f));
		        // Option columns: [3] modifier name (blank for none), [4] quantity, [5] price, [6]
		        // name. The price shown is quantity × price.
		        a2.setText(options[y][4]);
		        a2.setTextColor(getColorScheme(Color.WHITE));
		        tr2.addView(a2);
		        
		        TextView b2 = new TextView(this);
		        b2.setPadding(50, 0,0, 0);
		        b2.setTextSize(toPx(3.00f));
		        if(options[y][3].equalsIgnoreCase("")){
		        	b2.setText(options[y][6]);
		        }else{
		        	b2.setText("-"+options[y][3]+"- "+options[y][6]);
		        }
		        b2.setTextColor(getColorScheme(Color.WHITE));
		        tr2.addView(b2);
		        
		        TextView c2 = new TextView(this);
		        c2.setWidth(80);
		        c2.setPadding(5, 0,0, 0);
		        c2.setTextSize(toPx(3.00f));
		        c2.setText("$"+String.format("%.2f", Double.valueOf(options[y][4])*Double.valueOf(options[y][5])));
		        c2.setGravity(Gravity.RIGHT);
		        c2.setTextColor(getColorScheme(Color.WHITE));
		        tr2.addView(c2);
		        
		        order.addView(tr2);
	        }
	        
	        i++; x++;
		}
		order.invalidate();
		// false posts a scroll of scroll2 to the bottom once the rows are laid out.
		if(!headers){
			final ScrollView scroll = (ScrollView) findViewById(R.id.scroll2);
			scroll.post(new Runnable() {        
			    public void run() {
			        scroll.fullScroll(View.FOCUS_DOWN);              
			    }
			});
		}	
		
	}
	/**
	 * Appends LPO's newest item and its options. Its columns differ from currentOrder: [0] id, [1]
	 * price, [2] quantity, [3] name.
	 */
	private void addToCurrentOrderView(TableLayout order, Boolean scrolltobottom){
		String[] aExtra = LPO.getNewestItem();
		
		TableRow tr = new TableRow(this);
		tr.setBaselineAligned(false);
			
		TextView a = new TextView(this);
        a.setWidth(toPx(5.00f));
        a.setPadding(toPx(3.00f), 0,0, 0);
        a.setTextSize(toPx(3.00f));
        a.setText(aExtra[2]);
        a.setTextColor(getColorScheme(Color.WHITE));
        tr.addView(a);
        
        TextView b = new TextView(this);
        b.setPadding(0, 0,0, 0);
        b.setTextSize(toPx(3.00f));
        b.setText(aExtra[3]);
        b.setTextColor(getColorScheme(Color.WHITE));
        tr.addView(b);
        
        TextView c = new TextView(this);
        c.setWidth(80);
        c.setPadding(5, 0,5, 0);
        c.setTextSize(toPx(3.00f));
        c.setText("$"+String.format("%.2f", Double.valueOf(aExtra[1])*Integer.parseInt(aExtra[2])));
        c.setGravity(Gravity.RIGHT);
        c.setTextColor(getColorScheme(Color.WHITE));
        tr.addView(c);
        
        Button d = new Button(this);
        d.setWidth(toPx(6.00f));
	        d.setHeight(toPx(6.00f));
	        d.setId(Integer.parseInt(aExtra[0]));
	        d.setGravity(Gravity.CENTER_VERTICAL);
	        d.setPadding(0,0,0,0);
	        
	        d.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.closex),toPx(6.00f), toPx(6.00f), true)));
	        d.setOnClickListener(ITEM_DELETE_LISTENER);
	        
        tr.addView(d);
        
        order.addView(tr);
        
        String [][] options = LPO.getCurrentOptions(aExtra[0]);
        
        for(int y = 0; y < options.length; y++){
        	TableRow tr2 = new TableRow(this);
			tr2.setBaselineAligned(false);
        	
			TextView a2 = new TextView(this);
	        a2.setWidth(toPx(5.00f));
	        a2.setPadding(toPx(3.00f), 0,0, 0);
	        a2.setTextSize(toPx(3.00f));
	        a2.setText(options[y][4]);
	        a2.setTextColor(getColorScheme(Color.WHITE));
	        tr2.addView(a2);
	        
	        TextView b2 = new TextView(this);
	        b2.setPadding(50, 0,0, 0);
	        b2.setTextSize(toPx(3.00f));
	        if(options[y][3].equalsIgnoreCase("")){
	        	b2.setText(options[y][6]);
	        }else{
	        	b2.setText("-"+options[y][3]+"- "+options[y][6]);
	        }
	        b2.setTextColor(getColorScheme(Color.WHITE));
	        tr2.addView(b2);
	        
	        TextView c2 = new TextView(this);
	        c2.setWidth(80);
	        c2.setPadding(5, 0,0, 0);
	        c2.setTextSize(toPx(3.00f));
	        c2.setText("$"+String.format("%.2f", Double.valueOf(options[y][4])*Double.valueOf(options[y][5])));
	        c2.setGravity(Gravity.RIGHT);
	        c2.setTextColor(getColorScheme(Color.WHITE));
	        tr2.addView(c2);
	        
	        order.addView(tr2);
        }
        order.invalidate();
        if(!scrolltobottom){
        	final ScrollView scroll = (ScrollView) findViewById(R.id.scroll2);
			scroll.post(new Runnable() {        
			    public void run() {
			        scroll.fullScroll(View.FOCUS_DOWN);              
			    }
			});
        }
        
        
	}
	/**
	 * Draws the in-progress item row from LPO.item_name_price, where [0] is the name and [1] the
	 * price. For item_id 0 it removes the last row instead.
	 */
	private void addItemToCurrentOrderViewRealtime(TableLayout order,Boolean scrolltobottom, int item_id,int qty){
		if(item_id !=0){
			
			
			String[] aExtra = LPO.item_name_price(item_id);
			
			TableRow tr = new TableRow(this);
			tr.setBaselineAligned(false);
				
			TextView a = new TextView(this);
	        a.setWidth(toPx(5.00f));
	        a.setPadding(toPx(3.00f), 0,0, 0);
	        a.setTextSize(toPx(3.00f));
	        a.setText(Integer.toString(qty));
	        a.setTextColor(getColorScheme(Color.WHITE));
	        tr.addView(a);
	        
	        TextView b = new TextView(this);
	        b.setPadding(0, 0,0, 0);
	        b.setTextSize(toPx(3.00f));
	        b.setText(aExtra[0]);
	        b.setTextColor(getColorScheme(Color.WHITE));
	        tr.addView(b);
	        
	        TextView c = new TextView(this);
	        c.setWidth(80);
	        c.setPadding(5, 0,5, 0);
	        c.setTextSize(toPx(3.00f));
	        c.setText("$"+String.format("%.2f", Double.valueOf(aExtra[1])*qty));
	        c.setGravity(Gravity.RIGHT);
	        c.setTextColor(getColorScheme(Color.WHITE));
	        tr.addView(c);
	        
	        Button d = new Button(this);
	        d.setWidth(toPx(6.00f));
		        d.setHeight(toPx(6.00f));
		        // This delete button carries the menu item id.
		        d.setId(item_id);
		        d.setGravity(Gravity.CENTER_VERTICAL);
		        d.setPadding(0,0,0,0);
		        
		        d.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.closex),toPx(6.00f), toPx(6.00f), true)));
		        d.setOnClickListener(ITEM_DELETE_LISTENER);
		        
	        tr.addView(d);
	        
	        order.addView(tr);
	        
	        order.invalidate();
	        if(!scrolltobottom){
	        	final ScrollView scroll = (ScrollView) findViewById(R.id.scroll2);
				scroll.post(new Runnable() {        
				    public void run() {
				        scroll.fullScroll(View.FOCUS_DOWN);              
				    }
				});
	        }
		}else{
			removeLastFromCurrentOrderView(order);
		}
	}
	/**
	 * Only marker 50 draws a row; other markers only invalidate and scroll.
	 */
	private void addOptionToCurrentOrderViewRealtime(TableLayout order,Boolean scrolltobottom, int item_id,String mod, int qty,int marker){
		if(marker ==50){
			String [] options = LPO.option_name_price(item_id);
			OC_PREFS.getColorScheme();
			TableRow tr2 = new TableRow(this);
			tr2.setBaselineAligned(false);
	    	
			TextView a2 = new TextView(this);
	        a2.setWidth(toPx(5.00f));
	        a2.setPadding(toPx(3.00f), 0,0, 0);
	        a2.setTextSize(toPx(3.00f));
	        a2.setText(options[0]);
	        a2.setTextColor(getColorScheme(Color.WHITE));
	        tr2.addView(a2);
	        
	        TextView b2 = new TextView(this);
	        b2.setPadding(50, 0,0, 0);
	        b2.setTextSize(toPx(3.00f));
	       
	        if(mod.equalsIgnoreCase("")){
	        	b2.setText(options[0]);
	        }else{
	        	b2.setText("-"+mod+"- "+options[0]);
	        }
	        b2.setTextColor(getColorScheme(Color.WHITE));
	        tr2.addView(b2);
	        
	        TextView c2 = new TextView(this);
	        c2.setWidth(80);
	        c2.setPadding(5, 0,0, 0);
	        c2.setTextSize(toPx(3.00f));
	        // The price shown is options[1] times qty.
	        c2.setText("$"+String.format("%.2f", Double.valueOf(options[1])*qty));
	        c2.setGravity(Gravity.RIGHT);
	        c2.setTextColor(getColorScheme(Color.WHITE));
	        tr2.addView(c2);
	        order.addView(tr2);
		}
		order.invalidate();
		if(!scrolltobottom){
        	final ScrollView scroll = (ScrollView) findViewById(R.id.scroll2);
			scroll.post(new Runnable() {        
			    public void run() {
			        scroll.fullScroll(View.FOCUS_DOWN);              
			    }
			});
        }
	}
	/**
	 * Removes the last row of the table. A null table is logged instead of thrown.
	 */
	private void removeLastFromCurrentOrderView(TableLayout co){
		try{
			co.removeViewAt(co.getChildCount()-1);
		}catch(NullPointerException e){
			Log.e("Null Pointer","Function: removeLastFromCurrentOrderView");
		}
	}
	/**
	 * Refreshes the three total labels from LPO. Any failure, such as a missing view, is logged.
	 */
	private void updateTotal(){
		try {
			double[] temp = LPO.getSubtotalsByCurrentOrder(ORDER_ID);
			TextView subtotal=(TextView)findViewById(R.id.subtotal1);
			subtotal.setText("Subtotal: $"+String.format("%.2f",temp[0]));
			TextView taxtotal=(TextView)findViewById(R.id.taxtotal1);
			taxtotal.setText("Tax: $"+String.format("%.2f",temp[1]));
			TextView total=(TextView)findViewById(R.id.total1);
			total.setText("Total: $"+String.format("%.2f",temp[2]));
		} catch (Throwable e) {
			Log.d("OrderActivity: updateTotal","OMGZ WTF!! "+e.getMessage());
		}
	}
	/**
	 * Shows zero totals without reading LPO.
	 */
	public void resetTotal(){
		TextView subtotal=(TextView)findViewById(R.id.subtotal1);
		subtotal.setText("Subtotal: $0.00");
		TextView taxtotal=(TextView)findViewById(R.id.taxtotal1);
		taxtotal.setText("Tax: $0.00");
		TextView total=(TextView)findViewById(R.id.total1);
		total.setText("Total: $0.00");
		
	}
	
	/**
	 * Like currentOrder, but reads the pending order's items and options. Any items mark the order
	 * as a sent order being edited.
	 */
	private void showPendingOrder(TableLayout order, Boolean headers, int order_id)
	{
		
		String[][] aExtra = LPO.getItemsPending(order_id,SEAT_VIEW);
		int i = 0,x = 0;
		OC_PREFS.getColorScheme();
		// Setting ALTER_PENDING_ORDER here lets stand-alone options be changed and blocks the
		// one-argument order-type change.
		if (aExtra.length>0){ALTER_PENDING_ORDER = true;}
		
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View orderView = inflater.inflate(R.layout.ordercolumnn, null);
		TextView p = (TextView) orderView.findViewById(R.id.toptext);
		p.setText("Order: "+ORDER_TYPE+ORDER_FILLER);
		p.invalidate();
		order.addView(orderView);
		
		TableRow tr = new TableRow(this);
		tr.setBaselineAligned(false);
		
		TextView a = new TextView(this);
        a.setWidth(toPx(13.00f));
        a.setPadding(5, 0,0, 0);
        a.setTextSize(toPx(3.00f));
        a.setText("Qty");
        a.setTextColor(getColorScheme(Color.WHITE));
        a.setTypeface(Typeface.SERIF,Typeface.BOLD);
        tr.addView(a);
        
        TextView b = new TextView(this);
        b.setPadding(0, 0,0, 0);
        b.setWidth(toPx(60.00f));
        
        b.setTextSize(toPx(3.00f));
        b.setText("Item");
        b.setTextColor(getColorScheme(Color.WHITE));
        b.setTypeface(Typeface.SERIF,Typeface.BOLD);
        tr.addView(b);
        
        TextView c = new TextView(this);
        c.setWidth(toPx(18.00f));
        c.setPadding(0, 0,0, 0);
        c.setTextSize(toPx(3.00f));
        c.setGravity(Gravity.RIGHT);
        c.setText("Price");
        c.setTextColor(getColorScheme(Color.WHITE));
        c.setTypeface(Typeface.SERIF,Typeface.BOLD);
        tr.addView(c);
        
        order.addView(tr);
		
		while(true){
		
			if(x >=aExtra.length){
				break;
			}
			
			TableRow tr1 = new TableRow(this);
			tr1.setBaselineAligned(false);
			
			TextView a1 = new TextView(this);
	        a1.setWidth(toPx(5.00f));
	        a1.setPadding(toPx(3.00f), 0,0, 0);
	        a1.setTextSize(toPx(3.00f));
	        a1.setText(aExtra[i][3]);
	        a1.setTextColor(getColorScheme(Color.WHITE));
	        tr1.addView(a1);
	        
	        TextView b1 = new TextView(this);
	        b1.setPadding(0, 0,0, 0);
	        b1.setTextSize(toPx(3.00f));
	        b1.setText(aExtra[i][5]);
	        b1.setTextColor(getColorScheme(Color.WHITE));
	        tr1.addView(b1);
	        
	        TextView c1 = new TextView(this);
	        c1.setWidth(80);
	        c1.setPadding(5, 0,5, 0);
	        c1.setTextSize(toPx(3.00f));
	        c1.setText("$"+String.format("%.2f", Double.valueOf(aExtra[i][4])*Integer.parseInt(aExtra[i][3])));
	        c1.setGravity(Gravity.RIGHT);
	        c1.setTextColor(getColorScheme(Color.WHITE));
	        tr1.addView(c1);
	        
	        Button d = new Button(this);
	        d.setWidth(toPx(6.00f));
  	        d.setHeight(toPx(6.00f));
  	        d.setId(Integer.parseInt(aExtra[i][0]));
  	        d.setGravity(Gravity.CENTER_VERTICAL);
  	        d.setPadding(0,0,0,0);
  	        
  	        d.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.closex),toPx(6.00f), toPx(6.00f), true)));
  	        d.setOnClickListener(ITEM_DELETE_LISTENER);
  	        
	        tr1.addView(d);
	        
	        order.addView(tr1);
	        
	        String [][] options = LPO.getOptionsPending(aExtra[i][0]);
	        
	        for(int y = 0; y < options.length; y++){
	        	TableRow tr2 = new TableRow(this);
				tr2.setBaselineAligned(false);
	        	
				TextView a2 = new TextView(this);
		        a2.setWidth(toPx(5.00f));
		        a2.setPadding(toPx(3.00f), 0,0, 0);
		        a2.setTextSize(toPx(3.00f));
		        a2.setText(options[y][4]);
		        a2.setTextColor(getColorScheme(Color.WHITE));
		        tr2.addView(a2);
		        
		        TextView b2 = new TextView(this);
		        b2.setPadding(50, 0,0, 0);
		        b2.setTextSize(toPx(3.00f));
		        if(options[y][3].equalsIgnoreCase("")){
		        	b2.setText(options[y][6]);
		        }else{
		        	b2.setText("-"+options[y][3]+"- "+options[y][6]);
		        }
		        b2.setTextColor(getColorScheme(Color.WHITE));
		        tr2.addView(b2);
		        
		        TextView c2 = new TextView(this);
		        c2.setWidth(80);
		        c2.setPadding(5, 0,0, 0);
		        c2.setTextSize(toPx(3.00f));
		        c2.setText("$"+String.format("%.2f", Double.valueOf(options[y][4])*Double.valueOf(options[y][5])));
		        c2.setGravity(Gravity.RIGHT);
		        c2.setTextColor(getColorScheme(Color.WHITE));
		        tr2.addView(c2);
		        order.addView(tr2);
	        }
	        i++; x++;
		}
		order.invalidate();
		if(!headers){
			final ScrollView scroll = (ScrollView) findViewById(R.id.scroll2);
			scroll.post(new Runnable() {        
			    public void run() {
			        scroll.fullScroll(View.FOCUS_DOWN);              
			    }
			});
		}
		
	}
	/**
	 * Restores the default color of the selected modifier button and clears MODIFIER. With no
	 * selection the lookup fails, and the failure is ignored.
	 */
	private void resetMod(){
		try {
			findViewById(R.id.content).findViewById(MODIFIER).getBackground().setColorFilter(0xfffeb62b, PorterDuff.Mode.SRC);
		} catch (Throwable e) {
			
		}
		
		MODIFIER = 0;
	}
	/**
	 * Network request, called from SyncPendingOrders.doInBackground off the UI thread.
	 */
	private void updatePendingOrders(){
		
		
		MSSQLconnecter conn = new MSSQLconnecter("qpu",context);
		JSONArray data = conn.getResultArray();
		
		LPO.updatePendingThread(data);
	}

/**
 * Refreshes pending table orders. It is called from LoadMenus and SyncTables, both of which run in
 * background tasks.
 */
private void updatePendingTableOrders(){
    MSSQLconnecter conn = new MSSQLconnecter("qpv", context);
    LPO.updatePendingThread(conn.getResultArray());
}

/**
 * Refuses tables the employee may not open. Opening a table while a non-table order has items asks
 * first, since those changes would be discarded. Each refusal re-enables TABLE_LISTENER.
 */
private void tableClick(final View arg1){
    if(!table_info.canOpen(arg1.getId())){
		youCantDoThat("You Cannot Open This Table","You do not have the privilege");
        TABLE_LISTENER.on();
    }else if(!"Table".equals(ORDER_TYPE) && !LPO.isOrderBlank(ORDER_ID)){
            new AlertDialog.Builder(context)
                .setTitle("Opening a Table Order Will Discard Any Changes On Your Current Order")
                .setMessage("Do you want to Continue?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tableClickPhaseTwo(arg1,false);
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TABLE_LISTENER.on();
                    }
                }).show();
    }else{
        // No discard is needed here: the current order is empty or is already a table order.
        tableClickPhaseTwo(arg1,true);
    }
}


private void tableClickPhaseTwo(View arg1, boolean emptyOrder){     
    // With guest counting on and the table not yet open, the guest keypad comes first; the table
    // opens after a number is entered.
    if(settings.numGuests() && !table_info.isOpen(arg1.getId())){
        numGuestsUpdateOnOpen(arg1.getId(),arg1, emptyOrder);
        TABLE_LISTENER.on();
    }else{
        tableClickPhaseThree(arg1,emptyOrder);
    }
}



private void tableClickPhaseThree(View arg1, boolean emptyOrder){          
    // Any opened table order counts as a sent order being edited.
    ALTER_PENDING_ORDER = true;
    LinearLayout ll = (LinearLayout)arg1.getParent();
    for(int i=0;i<ll.getChildCount();i++){
        View view = ll.getChildAt(i);
        view.setEnabled(true);
    }
    // The chosen row is disabled to mark it; unselectTable enables it again.
    arg1.setEnabled(false);
    TABLE_ID = arg1.getId();
            int table_order = table_info.getTableOrder(TABLE_ID);
    // A table with a non-blank stored order is resumed under that order id, as a sent order.
    if(table_order > 0 && !LPO.isOrderBlank(table_order)){
        NEW_ORDER = false;
        ORDER_ID = table_order;
    }else{
        // Otherwise a new id is taken, unless the current blank non-table order can be reused for
        // the table.
        if(!emptyOrder || "Table".equals(ORDER_TYPE))
		ORDER_ID = LPO.getNextOrderId();
    }
    // Moves the table's pending order into ORDER_ID on a background thread while the UI is updated
    // below.
    runThread(tablePhaseThreeRunnable);
    // Child view with id -2 of the tapped table is taken to hold the table's label text.
    setORDER_TYPE(getString(R.string.table),(String)((TextView)arg1.findViewById(-2)).getText());
    // Restart, Continue and End are switched off for table orders.
    toggleTableOrderButtonsOff();
    // Page 1 is the order page.
    setSwipeViewPage(1);
}

/**
 * Enables the three table-only buttons and redraws the extra bars.
 */
private void toggleTableOrderButtonsOn(){
    main_buttons.toggleButtonActiveOn("Restart Order");
    main_buttons.toggleButtonActiveOn("Continue");
    main_buttons.toggleButtonActiveOn("End");
    reloadExtras();
}

private void toggleTableOrderButtonsOff(){
    main_buttons.toggleButtonActiveOff("Restart Order");
    main_buttons.toggleButtonActiveOff("Continue");
    main_buttons.toggleButtonActiveOff("End");
    reloadExtras();
}

	/**
	 * Turns on demo mode, saves it, and reloads the menus and the login.
	 */
	private void DemoMode(){
	DEMO_MODE = true;
	OC_PREFS.saveDemoMode(true);
	new SyncMenu(false, true, false).execute("basic");
	}

	/**
	 * Deletes a current-order row by id and redraws. Marker 10 also drops any unfinished item.
	 */
	public void itemDeletFunction(int i){
	LPO.deleteCurrentItem(i);
	StandardView(LAST_CAT_ID,10);  
	}

	/**
	 * Leaves demo mode: clears state, empties the current order, goes to the connection screen and
	 * removes the demo tables.
	 */
	private void ExitDemoMode(){
	DEMO_MODE = false;
	OC_PREFS.saveDemoMode(false);
	attemptShutdown();
        LPO.clearCurrentOrder();
	startConnectionActivity();
	settings.removeDummyTables();
}

    /**
     * Rebuilds both order tables from LPO and re-adds the in-progress item row, which is not in
     * LPO yet, then refreshes the totals.
     */
    private void resetCurrentOrders(){

		TableLayout current_order = (TableLayout)findViewById(R.id.currentorder);
		current_order.removeAllViews();
		currentOrder(current_order,false);
		        if(ITEM_ID!=0) {
        addItemToCurrentOrderViewRealtime(current_order,true,ITEM_ID,1);
        } 
		TableLayout current_order2 = (TableLayout)findViewById(R.id.currentOrder2);
		current_order2.removeAllViews();
		currentOrder(current_order2,false);
		        if(ITEM_ID!=0) {
        addItemToCurrentOrderViewRealtime(current_order2,false,ITEM_ID,1);
        } 
		updateTotal();

    	}

    /**
     * Re-applies the table filter in use, taken from the single disabled section button and
     * defaulting to the first button. Any failure, such as a missing tables page, is ignored.
     */
    private void resetTableScrolable(){
    	try{
    	    LinearLayout ll = (LinearLayout)findViewById(R.id.table_choices_holder);
    	    View view =  ll.getChildAt(0);
    	        for(int i=0;i<ll.getChildCount();i++){
                    View temp_view = ll.getChildAt(i);
                    if(!temp_view.isEnabled()){
                        view = temp_view;
                   }             
            	}

    	    switch(view.getId()){
    	      case -1:
    	        TableScrollableUpdate("");
    	      break;
    	        case 0:
    	        TableScrollableUpdate(" AND server_id='"+Integer.toString(employee.getEmployeeId())+"'");
    	        break;
    	      default:
    	        TableScrollableUpdate(" AND section='"+Integer.toString(view.getId())+"'");
    	    }
    	}catch(Throwable t){
    	}
    }


    /**
     * After an item is added, shows the menus of the last category again and clears the optionset
     * area, with the same slot rules as marker 10 in StandardView.
     */
    private void addItemResetViews(){

        int i = 0;    
        String[][] aMenu;
        aMenu = menu_menus.getButton(0,"cat_id='"+Integer.toString(LAST_CAT_ID)+"' AND active='Y'");  

        RelativeLayout optionsets = (RelativeLayout)findViewById(R.id.optionsetHolder2);
		optionsets.removeAllViews();

        TableLayout menus = (TableLayout)findViewById(R.id.itemsHolder2);

        menus.removeAllViews();  

            int j=0;

          for(int f = 0; f < 7; f ++)
          {

            TableRow tr = new TableRow(this);
            tr.setBaselineAligned(false);
              //** SET ITEMS *****************************************************************
              for(int c = 0; c < 5; c++) {        
                if(j<aMenu.length && i==Integer.parseInt(aMenu[j][4])){   
                Button b = new Button(this);
                  if(aMenu[j][6].equalsIgnoreCase("Y")){
                    b.setText("-UNAVAIL- "+aMenu[j][0]); 
                  }else{
                    b.setText(aMenu[j][0]);
                   if(Integer.parseInt(aMenu[j][5])==0){
                    b.setId(Integer.parseInt(aMenu[j][3]));
                    b.setOnClickListener(MENU_MENU_LISTENER); 
                   }else{
                    b.setId(Integer.parseInt(aMenu[j][5]));
                    b.setOnClickListener(MENU_SAO_LISTENER);
                  }
                  }
                  
                  b.setWidth(toPx(13.8f));
                  b.setHeight(toPx(10));
                  b.setPadding(0,0,0,0);
                  b.setTextSize(toPx(2));
                  b.setTextColor(Integer.parseInt(aMenu[j][2]));
                  b.setBackgroundResource(R.layout.rounded_button);
                  b.getBackground().setColorFilter(Integer.parseInt(aMenu[j][1]), PorterDuff.Mode.MULTIPLY);
                  tr.addView(b);

                  j++;
                  
                }else{
                  Button b = new Button(this);
                  b.setWidth(toPx(13.8f));
                  b.setHeight(toPx(10));
                  b.setPadding(0,0,0,0);
                  b.setBackgroundColor(0x00000000);
                  tr.addView(b);
                }
                i++;
              }
              
              menus.addView(tr);
            
          }
        menus.invalidate();
    }
    
    /**
     * Shows the optionsets of ITEM_ID that are enabled for the order type, plus a DONE button,
     * with the options of one set below them. An item with no such set is added at once. the_id is
     * used only with marker 60; markers 20 and 30 open the first set.
     */
    private void optionsetInflator(int the_id, int marker)
    {    
    
         //optionsets of the current item enabled for the current order type
              String s= "item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'";
                   String[][] aMenu;aMenu = menu_options.getOptionsets(s);
              int optionset_tracker = 0;
                   // The side grid has length/4 + 1 rows of 4. Five sets give 2 rows with 3
                   // spacers; four sets give a second row of spacers only.
                   if(aMenu.length != 0) { 

                    RelativeLayout optionsetsHolder = (RelativeLayout)findViewById(R.id.optionsetHolder2);

                    optionsetsHolder.removeAllViews();
                    
                    TableLayout optionsetsTable = new TableLayout(this);

                    optionsetsTable.setId(R.id.optionsetsTable);

                            //** INFLATE OPTION SETS ON SIDE ********************************************************************************************************
                for(int f = 0; f < Math.floor( aMenu.length/4) + 1; f ++){
                    TableRow tr = new TableRow(context);
                    tr.setMinimumWidth(toPx(56));
                    tr.setBaselineAligned(false);
                    for(int c = 0; c < 4; c++) {        
                        // Slots past the last set get invisible spacers.
                        if(optionset_tracker >= aMenu.length)
                        {      
                              Button b = new Button(context);                      
                              b.setWidth(toPx(13.8f));
                              b.setHeight(toPx(5));
                              b.setTextColor(0x00000000);
                              b.setBackgroundColor(0x00000000);
                              b.setPadding(0,0,0,0);
                              tr.addView(b);
                        }
            

                        if(optionset_tracker < aMenu.length)          
                        {   
                        
                              Button b = new Button(context);
                              b.setId(Integer.parseInt(aMenu[optionset_tracker][3]));        
                              b.setWidth(toPx(13.8f));
                              b.setHeight(toPx(5));
                              b.setPadding(0,0,0,0);
                              b.setTextSize(toPx(1.5f));
                              b.setText(aMenu[optionset_tracker][0]);         
                              b.setTextColor(Integer.parseInt(aMenu[optionset_tracker][2]));   
                              
                              b.setBackgroundResource(R.layout.rounded_button);     
                              b.getBackground().setColorFilter(Integer.parseInt(aMenu[optionset_tracker][1]), PorterDuff.Mode.MULTIPLY);  
                              b.setOnClickListener(MENU_OPTIONSET_LISTENER); 
                              tr.addView(b);
                              optionset_tracker ++;
                        }
                    }  
                                      
                    optionsetsTable.addView(tr);
                }
                
                        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        rlp2.addRule(RelativeLayout.RIGHT_OF, R.id.optionsetsTable);
                        
                        Button b = new Button(context);
                        b.setWidth(toPx(13.8f));
                        b.setHeight(toPx(10));
                        b.setPadding(0,0,0,0);
                        b.setTextSize(toPx(1.5f));
                        b.setText("DONE");
                        b.setTextColor(0xFFFFFFFF);
                        b.setBackgroundResource(R.layout.rounded_button);
                        b.getBackground().setColorFilter(0xFFA1EFA4, PorterDuff.Mode.MULTIPLY);
                        // DONE adds the item once addItem has checked the required sets.
                        b.setOnClickListener(ADD_ITEM_LISTENER);

                            
                            optionsetsHolder.addView(optionsetsTable,rlp1);
                            optionsetsHolder.addView(b,rlp2);
           
                optionsetsHolder.invalidate();

    
                  //** INFLATE OPTIONS BELOW ********************************************************************************************************
    
                optionset_tracker=0;
                String aT="";
                
                // The chosen set is stored in OPTIONSET_ID for later taps. With any other marker,
                // aT stays empty.
                if(marker == 30 || marker == 20){
                    aT = "optionset_id='"+Integer.parseInt(aMenu[0][3])+"'";
                    OPTIONSET_ID = Integer.parseInt(aMenu[0][3]);
                }
                
                if(marker == 60)  {
                    aT = "optionset_id='"+the_id+"'";
                    OPTIONSET_ID = the_id;
                }
                
                String[][] aOptions;aOptions = menu_options.getButton(0,aT);
                TableLayout menus = (TableLayout)findViewById(R.id.itemsHolder2);
                menus.setMinimumHeight(toPx(60));
                menus.removeAllViews();
                      

                // Option grid of length/5 + 1 rows with 5 slots each.
                for(int f = 0; f < Math.floor( aOptions.length/5) + 1; f ++){
                
                 
                
                    TableRow tr = new TableRow(context);
                    tr.setBaselineAligned(false);
                    for(int c = 0; c < 5; c++) {    
                       if(optionset_tracker < aOptions.length)     
                       {
                          Button b1 = new Button(context);
                          b1.setId(Integer.parseInt(aOptions[optionset_tracker][3]));        
                          b1.setWidth(toPx(13.8f));
                          b1.setHeight(toPx(10));
                          b1.setPadding(0,0,0,0);
                          b1.setTextSize(toPx(1.5f));
                          b1.setText(aOptions[optionset_tracker][0]);         
                          b1.setTextColor(Integer.parseInt(aOptions[optionset_tracker][2]));    
                          
                          // Type "I" options are ingredients. Their image comes from the option's
                          // total count and its modifier.
                          if("I".equals(aOptions[optionset_tracker][4])) {
                                  b1.setOnClickListener(MENU_INGREDIENT_LISTENER);

                                  Bitmap bmp = BitmapFactory.decodeResource(getResources(), getIngredientDrawable(numOptions(Integer.parseInt(aOptions[optionset_tracker][3])),modOption(Integer.parseInt(aOptions[optionset_tracker][3])))); 
                                  Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, toPx(13.8f), toPx(10), true); 
                                  b1.setBackgroundDrawable(new BitmapDrawable(getResources(), resizedbitmap));

                          } else {
                                  b1.setOnClickListener(MENU_OPTION_LISTENER);  
                                  // Options with a count show its check image; others use the
                                  // option's own color.
                                  if(numOptions(Integer.parseInt(aOptions[optionset_tracker][3])) != 0){

                                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), getOptionDrawable(numOptions(Integer.parseInt(aOptions[optionset_tracker][3])))); 
                                        Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, toPx(13.8f), toPx(10), true); 
                                        b1.setBackgroundDrawable(new BitmapDrawable(getResources(), resizedbitmap));
                                
                                } else {
                                      b1.setBackgroundResource(R.layout.rounded_button);      
                                      b1.getBackground().setColorFilter(Integer.parseInt(aOptions[optionset_tracker][1]), PorterDuff.Mode.MULTIPLY);  
                                }
                          }
                          
                          
                          tr.addView(b1);
                          optionset_tracker++;
                       }
                           
          }menus.addView(tr);
                
          }menus.invalidate();}
          
          else{addItem();}
          
    }
	
	/**
	 * Applies one option tap to OPTION_IDS according to the type of OPTIONSET_ID ("S", "O", "W",
	 * "I"), or with marker 70 to a stand-alone option stored in the order at once. tracker ends as
	 * the count used for the button image, or 11 for a removed option. Filling a required set to
	 * its limit moves on to the next set, or adds the item when none is left.
	 */
	public void singlebuttonInflator(int option_id, final int marker) {
		boolean sao_tester = true;
		int tracker = 0;
		// Type "S" allows one choice per set, or up to the set's maximum when multiples are on.
		if (marker != 70) {
			if (menu_options.getType(OPTIONSET_ID).equalsIgnoreCase("S")) {
				if (searchOptions(option_id) == 0) {
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						// current sums this modifier's counts over the whole set.
						int max = menu_options.getMaxMultiples(OPTIONSET_ID), current = 0;
						int[] option_ids = menu_options.getOptionsBySet(OPTIONSET_ID);
						for (int r=0; r<option_ids.length; r++) {
							current += searchOptions(option_ids[r]);
						}
						if (current < max) {
							Boolean[] B = menu_options.getAllow(option_id);
							// Picks the smallest allowed count that fits. Example: max 3, current
							// 1, allowed counts 2 and 3 (B[1] and B[2]). x=1 fits since 1+2 = 3,
							// so the option is added with count 2, and a required set is now full
							// and moves on.
							for (int x=0; x<=max; x++) {
								if (B.length > x && B[x] == true && current+x+1 <= max) {
									if (menu_options.getRequired(OPTIONSET_ID) && current+x+1 == max) {
										Integer[] temp = {option_id, x+1, MODIFIER};
										OPTION_IDS.add(temp);
										// Next enabled optionset of the item. -1 and 0 mean none,
										// in which case the item is added.
										int test = menu_options.getNextOptionsetId(OPTIONSET_ID,
												"item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'");
										if (test != -1 && test != 0) {
											optionsetInflator(test, 60); return;
										} else {addItem(); return;}
									} else {
										Integer[] temp = {option_id, x+1, MODIFIER};
										OPTION_IDS.add(temp);
										tracker = x+1; break;
									}
								} else if (x == max) {tracker = 11;}
							}
						} else if (current == max) {
							tracker = 11;
						}
					} else if (numOptions(option_id) == 0) {
						// In a single-choice set, a second option is refused (tracker 11) while
						// another one is chosen under this modifier.
						int[] alloptions = menu_options.getOptionsBySet(OPTIONSET_ID); 
						int alltotal = 0;
						for (int r=0; r<alloptions.length; r++) {
							alltotal += searchOptions(alloptions[r]);
						}
						if (alltotal < 1) {
							if (menu_options.getRequired(OPTIONSET_ID)) {
								Integer[] temp = {option_id, 1, MODIFIER};
								OPTION_IDS.add(temp);
								int test = menu_options.getNextOptionsetId(OPTIONSET_ID,
										"item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'");
								if (test != -1 && test != 0) {
									optionsetInflator(test, 60); return;
								} else {addItem(); return;}
							} else {Integer[] temp = {option_id, 1, MODIFIER}; OPTION_IDS.add(temp);}
						} else {tracker = 11;}
					} else {
						// The option is chosen only under another modifier, so this tap removes
						// it.
						removeOption(option_id);
						tracker = 11;
					}
				} else {
					// In a multiples set, tapping a chosen option adds one until the set's total
					// reaches max; at max, the tap removes the option.
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						int max = menu_options.getMaxMultiples(OPTIONSET_ID), current = 0;
						int[] option_ids = menu_options.getOptionsBySet(OPTIONSET_ID);
						for (int r=0; r<option_ids.length; r++) {
							current += searchOptions(option_ids[r]);
						}
						if (current == max) {removeOption(option_id); tracker = 11;}
						if (current < max) {
							if (menu_options.getRequired(OPTIONSET_ID) && current+1 == max) {
								addToOption(option_id);
								int test = menu_options.getNextOptionsetId(OPTIONSET_ID,
										"item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'");
								if (test != -1 && test != 0) {
									optionsetInflator(test, 60); return;
								} else {addItem(); return;}
							}
							addToOption(option_id);
							tracker = numOptions(option_id);
						}
					} else {
						// In a single-choice set, a second tap removes the option.
						removeOption(option_id);
						tracker = 11;
					}
				}
			}
			else if (menu_options.getType(OPTIONSET_ID).equalsIgnoreCase("O")) {
				// Type "O" has no set total. With multiples, an option starts at its first allowed
				// count, and later taps add one up to the set's maximum for that option alone.
				if (searchOptions(option_id) == 0) {
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						Boolean[] B = menu_options.getAllow(option_id);
						for (int x=0; x<=10; x++) {
							if (B.length > x && B[x] == true) {
								Integer[] temp = {option_id, x+1, MODIFIER};
								OPTION_IDS.add(temp);
								tracker = x+1; break;
							} else if (x == 10) {tracker = 11;}
						}
					} else if (numOptions(option_id) == 0) {
						Integer[] temp = {option_id, 1, MODIFIER};
						OPTION_IDS.add(temp);
					} else {
						removeOption(option_id);
						tracker = 11;
					}
				} else {
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						int max = menu_options.getMaxMultiples(OPTIONSET_ID), current = searchOptions(option_id);
						if (current == max) {removeOption(option_id); tracker = 11;}
						if (current < max) {
							addToOption(option_id);
							tracker = numOptions(option_id);
						}
					} else {
						removeOption(option_id);
						tracker = 11;
					}
				}
			}
			// Quantity Option Handler
			else if (menu_options.getType(OPTIONSET_ID).equalsIgnoreCase("W")) {
				// Type "W" works in two passes. The first tap asks for a quantity on the keypad,
				// and setQuantity then calls back here with QUANTITY set.
				if (QUANTITY == 0 && searchOptions(option_id) == 0) {
					int option_value = menu_options.getValue(option_id);
					// The prompt counts in option units. With a quantity of 12 and a value of 2,
					// max is 6; one chosen option with count 2 and multiplier 2 gives current =
					// ceil(4/2) = 2, so the prompt reads "Quantity Left: 4 of 6".
					int max = (int) Math.floor((menu_options.getQuantity(OPTIONSET_ID)/option_value)), 
							current = 0;
					int[][] option_ids = menu_options.getOptionsAndMultiBySet(OPTIONSET_ID);
					for (int r=0; r<option_ids.length; r++) {
						current += (searchOptions(option_ids[r][0]))*option_ids[r][1];
					} current = (int) Math.ceil((double)current/(double)option_value);
					QuantityTypesets(option_id, "Quantity Left: "+Integer.toString(max-current)+" of "+max);
				} else if (QUANTITY != -1) {
					if (searchOptions(option_id) == 0) {
						int option_value = menu_options.getValue(option_id);
						int max = menu_options.getQuantity(OPTIONSET_ID), current = 0;
						int[][] option_ids = menu_options.getOptionsAndMultiBySet(OPTIONSET_ID);
						for (int r=0; r<option_ids.length; r++) {
							current += searchOptions(option_ids[r][0])*option_ids[r][1];
						}
						
						// The second pass compares raw amounts. Continuing the example, typing 3
						// gives 3 × 2 + 4 = 10 < 12, so the option is added and QUANTITY reset;
						// typing 4 reaches exactly 12 and moves on to the next set.
						if ((QUANTITY*option_value+current) < max) {
							Integer[] temp = {option_id, QUANTITY, MODIFIER};
							OPTION_IDS.add(temp);
							QUANTITY = 0;
						} else if ((QUANTITY*option_value+current) == max) {
							Integer[] temp = {option_id, QUANTITY, MODIFIER};
							OPTION_IDS.add(temp); QUANTITY = 0;
							int test = menu_options.getNextOptionsetId(OPTIONSET_ID,
									"item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'");
							if (test != -1 && test != 0) {
								optionsetInflator(test, 60); return;
							} else {addItem(); return;}
						} else {tracker = 11; QUANTITY = 0;}
					} else {
						// An option that is already chosen is removed instead.
						removeOption(option_id); tracker = 11; QUANTITY = 0;
					}
				} else {
					// QUANTITY is -1 after invalid input, so the option is removed and QUANTITY
					// reset.
					removeOption(option_id);
					tracker = 11;
					QUANTITY = 0;
				}
			}
			else if (menu_options.getType(OPTIONSET_ID).equalsIgnoreCase("I")) {
				// Type "I": a first tap adds the ingredient with count 1, and only with no
				// modifier selected does tracker become 11.
				if (searchOptions(option_id) == 0) {
					if (numOptions(option_id) == 0) {
						Integer[] temp = {option_id, 1, MODIFIER};
						OPTION_IDS.add(temp); 
						if (MODIFIER == 0) tracker = 11;
					}  else {
						// The ingredient is chosen under another modifier, so it is removed.
						removeOption(option_id); tracker = 0;
					}
				} else {
					// A second tap under the same modifier removes the ingredient only in a
					// multiples set; otherwise nothing changes.
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						removeOption(option_id); tracker = 0;
					}
				}
			}
		} else {
			// Stand alone option
			if (searchOptions(option_id) == 0) {
				// B[k] true allows a count of k+1. Changes go straight to LPO, and only while the
				// order is new or is a sent order being edited; otherwise the edit-ticket dialog
				// opens and the button image is left as is.
				Boolean[] B = menu_options.getAllow(option_id);
				// Starts from the count already held on other modifiers and takes the first
				// allowed count. If none is allowed up to 10, the option is removed.
				for (int i=numOptions(option_id); i<=10; i++) {
					if (i == 10) {removeOption(option_id);
						if (NEW_ORDER || ALTER_PENDING_ORDER) {
							LPO.deleteSAO(option_id);
						} else {
							new AlertDialog.Builder(context)
								.setTitle("Order Already Submitted")
		            			.setMessage("Edit this ticket?")
		            			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int which) {
		            					voidOrder(false);
		            				}
		            			})
		            			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int which) {
		        					}
		        				})
		            			.show();
							sao_tester = false;
						}
					}
					else if (B[i] == true) {
						if (NEW_ORDER || ALTER_PENDING_ORDER) {
							Integer[] temp = {option_id, i+1-numOptions(option_id), MODIFIER};
							OPTION_IDS.add(temp);
							tracker = i+1-numOptions(option_id);
							LPO.addNewSAO(temp);
						} else {
							new AlertDialog.Builder(context)
								.setTitle("Order Already Submitted")
		            			.setMessage("Edit this ticket?")
		            			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int which) {
		            					voidOrder(false);
		            				}
		            			})
		            			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int which) {
		        					}
		        				})
		            			.show();
							sao_tester = false;
	    				} break;
					}
				}
			} else {
				tracker = 11;
				Boolean[] B = menu_options.getAllow(option_id);
				// Steps to the next allowed count. Example: with allowed counts 1 and 3 (B[0] and
				// B[2]) and count 1 held, j=1 is not allowed but j=2 is, so the count becomes 3;
				// the next tap finds nothing up to 10 and removes the option.
				for (int j=numOptions(option_id); j<=10; j++) {
					if (j == 10) {
						if (NEW_ORDER || ALTER_PENDING_ORDER) {removeOption(option_id); LPO.deleteSAO(option_id);}
						else {
							new AlertDialog.Builder(context)
								.setTitle("Order Already Submitted")
		            			.setMessage("Edit this ticket?")
		            			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int which) {
		            					voidOrder(false);
		            				}
		            			})
		            			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int which) {
		        					}
		        				})
		            			.show();
							sao_tester = false;
						}
					}
					else if (B[j] == true) {
						if (NEW_ORDER || ALTER_PENDING_ORDER) {
							setOption(option_id, j+1-(numOptions(option_id)-searchOptions(option_id)));
							tracker = j+1-(numOptions(option_id)-searchOptions(option_id));
							LPO.updateSAO(option_id, j+1-(numOptions(option_id)-searchOptions(option_id)), MODIFIER);
						} else {
							new AlertDialog.Builder(context)
								.setTitle("Order Already Submitted")
		            			.setMessage("Edit this ticket?")
		            			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int which) {
		            					voidOrder(false);
		            				}
		            			})
		            			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int which) {
		        					}
		        				})
		            			.show();
							sao_tester = false;
	    				} break;
					}
				}
			}
		}
		
		// Redraws the tapped button with the image for tracker. A button that is gone, as after a
		// rebuild, is only logged.
		if (sao_tester == true) {
			Button oldButton = (Button) findViewById(R.id.itemsHolder2).findViewById(option_id);
			int draw = getOptionDrawable(tracker);
			Bitmap bmp=BitmapFactory.decodeResource(getResources(), draw);
    		Bitmap resizedbitmap=Bitmap.createScaledBitmap(bmp, toPx(13.8f), toPx(10.0f), true);
			  try { oldButton.setBackgroundDrawable(new BitmapDrawable(getResources(), resizedbitmap));
			  oldButton.invalidate();}
			  catch (NullPointerException e1) {Log.d("Stand Alone Option", " Pushing buttons too fast! Slow down!");}
		}  
		// A modifier applies to a single tap. The early returns above, which open the next set or
		// add the item, skip this and the image update.
		resetMod();
	}
	
	/**
	 * Adds ITEM_ID with its options to the order at SEAT_NUM, or reopens the first incomplete
	 * required set and keeps the item.
	 */
	public void addItem() {
		
		int option = checkSubmit();
		if (option != -1) { optionsetInflator(option, 60); youCantDoThat("", "Complete the set");}
		else {
			// On success the order tables are rebuilt first, which re-adds the in-progress row
			// because ITEM_ID is still set; setITEM_ID(0) below then removes that last row from
			// both tables. On failure, the same call removes the row.
			if (!LPO.addItem(ITEM_ID, OPTION_IDS, SEAT_NUM, ORDER_ID))
				youCantDoThat("Problem Adding Item", "Invalid Item");
			else {	resetCurrentOrders(); addItemResetViews();}
			OPTIONSET_ID = 0; setITEM_ID(0); resetMod(); OPTION_IDS = new ArrayList<Integer[]>();
		}
	}
	
	/**
	 * Returns the first required set, other than type "O", whose chosen count is below what it
	 * needs: 1, or the set's maximum when multiples are on. Counts include every modifier.
	 * Example: a required multiples set with max 2 whose options total 1 returns that set's id; -1
	 * means all sets are complete.
	 */
	public int checkSubmit() {
		int option = -1;
		int[] ids = menu_options.getOptionsetIds(ITEM_ID, optionsetToMethod(ORDER_TYPE));
		for (int i=0; i<ids.length; i++) {
			if (menu_options.getRequired(ids[i]) && !menu_options.getType(ids[i]).equalsIgnoreCase("O"))
			{
				int current = 0, max = 1;
				if (menu_options.getMultiples(ids[i])) {
					max = menu_options.getMaxMultiples(ids[i]);
				}
				int[] option_ids = menu_options.getOptionsBySet(ids[i]);
				for (int r=0; r<option_ids.length; r++) {
					current += numOptions(option_ids[r]);
				}
				if (current < max) {
					option = ids[i];
					break;
				}
			}
		}
		return option;
	}

	// check to see if order needs to number for here or name
	public void OrderProcessing(ArrayList<String> headers) {
		// A new For Here order asks for a number when that setting is on, and otherwise for a name
		// unless for_here_name is "N". A new To Go order asks for a name unless togo_name is "N".
		// The keypad and name popups call submitOrder themselves.
		if (NEW_ORDER && "For Here".equals(ORDER_TYPE)) {
			if (settings.for_here_number()) {
				ForHereOrderNumber(headers);
			} else if (!"N".equals(settings.for_here_name())){
				OrderName(headers);
			} else submitOrder(headers);
		} else if (NEW_ORDER && "To Go".equals(ORDER_TYPE) && !"N".equals(settings.togo_name())) { // check to go name
			OrderName(headers);
		} else submitOrder(headers);
	}
	
	// send the order to the ticket container.
	public void submitOrder(ArrayList<String> headersArray) {
		// check to see that the order is ready to be submitted
		int option = checkSubmit(); 
		// Same checks as the submit button, so no caller can send an incomplete item.
		if (option != -1) { optionsetInflator(option, 60); youCantDoThat("", "Complete the set"); } 
		else if (ITEM_ID != 0) { youCantDoThat("", "Finish this item"); }
		else {
			// The headers identify device, employee, method, name and local order id; the order
			// lines themselves go through LPO, which is passed to orderConnecter.
			headersArray.add("mac-"+MAC_ADDRESS);
			headersArray.add("employee:"+Integer.toString(employee.getEmployeeId()));
			headersArray.add("method:"+ORDER_TYPE); // returns String for here, to go, bar, etc
			headersArray.add("name:"+employee.getEmployeeName());
			headersArray.add("test_id:"+Integer.toString(ORDER_ID)); // keeps track of order number
			boolean live = settings.submit_live_orders();
			if (getString(R.string.table).equals(ORDER_TYPE)) {
				headersArray.add("table_id:"+Integer.toString(TABLE_ID)); 
				headersArray.add("num_guests:"+Integer.toString(NUM_GUESTS));
			}
			Log.d("Here ", headersArray.toString());
			int returned_id = LPO.returnedId(ORDER_ID);
			// A sent order is resent with its server id as order_id. A new order that already has
			// a server id passes it as returned_id.
			if (!NEW_ORDER) {
				headersArray.add("order_id:"+Integer.toString(returned_id));
			}
			else if (returned_id != 0) {headersArray.add("returned_id:"+Integer.toString(returned_id)); } // server order id
			String[] headers = headersArray.toArray(new String[headersArray.size()]);
			
			// Demo mode only updates local state: the order becomes sent, a table gets the
			// employee, and with new_order_on_submit a fresh order starts on seat 1.
			if (DEMO_MODE == true) { 
				oldOrder(true);
				if ("Table".equals(ORDER_TYPE)) { table_info.setTableEmployee(TABLE_ID, employee.getEmployeeId()); TableScrollableUpdate(""); }
				if (settings.new_order_on_submit()) {
					SEAT_NUM = 1; SEAT_VIEW = 0;
					ORDER_ID = LPO.incrementLastQueue();
					NEW_ORDER = true;
					StandardView(LAST_CAT_ID, 10); resetTotal();
					if ("Table".equals(ORDER_TYPE))  { 
						setORDER_TYPE(settings.default_order_type()); 
					}
				}
				if (!settings.submit_live_orders()) { seatsView(); }
				youCantDoThat("Order Submitted", "Your order was successfully added.");
			} else {
				// A connection is required only when orders are sent live; otherwise
				// orderConnecter is given the order even when offline.
				if (!isConnected(this).contains("success:") && live) {
					youCantDoThat("No Connection", "You must be connected to the network to submit orders");
				} else { new orderConnecter(LPO, headers, this, (String) ((TextView) findViewById(R.id.total1)).getText(), ORDER_ID, live);
					// When orders are not sent live, the seat bar is redrawn, which repaints the
					// queued button from LPO.checkForQueue().
					if (!settings.submit_live_orders()) { seatsView(); }
				}
			}
		}
	}
	
	// void the order.
	public void voidOrder(final boolean reset) {
		// A blank order is refused with a message.
		if (!LPO.isOrderBlank(ORDER_ID)) {
			String[] headers = {"mac-"+MAC_ADDRESS,
					"employee:"+Integer.toString(employee.getEmployeeId()),
					"void_order",
					"order_id:"+Integer.toString(LPO.returnedId(ORDER_ID))};
			
			// Outside demo mode, a void needs a connection and goes to the server through
			// voidConnecter.
			if (!DEMO_MODE) {
				if (isConnected(this).contains("success:")) {
					new voidConnecter(headers, this);
					
					if (reset) {
						// reset starts a fresh order on seat 1; otherwise the same order is
						// restarted.
						ALTER_PENDING_ORDER = false; SEAT_NUM = 1; SEAT_VIEW = 0;
						ORDER_ID = LPO.getNextOrderId(); StandardView(LAST_CAT_ID, 10); resetTotal(); LPO.clearCurrentOrderById(ORDER_ID);
					} else {LPO.restartCurrentOrderById(ORDER_ID);}
					
				} else {youCantDoThat("No Connection", "You must be connected to the network to void this order");}
			}
			else {
				// Demo mode resets locally and advances the queue counter.
				ALTER_PENDING_ORDER = false; LPO.incrementLastQueue();
				SEAT_NUM = 1; SEAT_VIEW = 0;
				ORDER_ID = LPO.getNextOrderId(); StandardView(LAST_CAT_ID, 10); resetTotal(); LPO.clearCurrentOrderById(ORDER_ID);
			}
		} else youCantDoThat("Empty Order", "Nothing to Void");
	}
	
	// send order in the queue to the ticket container.
	public void submitQueuedOrders() {
		// Queued orders are stored with their headers joined by "<>"; [0] is the local id and [2]
		// the total text. In demo mode nothing is sent.
		if (isConnected()) {
			String[][] queue = LPO.getQueueHeaders();
			for (int i=0; i<queue.length; i++) {
				String[] headers = queue[i][1].split("<>");
				int id = Integer.parseInt(queue[i][0]);
				if (DEMO_MODE == false)
					new orderConnecter(LPO, headers, this, queue[i][2], id, settings.submit_live_orders());
			}
		} else youCantDoThat("No Connection", "You must be connected to the network to submit orders");
	}
	
	/**
	 * Starts a new order: the flags are reset, a table order drops its table and returns to the
	 * default type, and the order id advances.
	 */
	public void clearOrder() {
		NEW_ORDER = true; ALTER_PENDING_ORDER = false;
		if ("Table".equals(ORDER_TYPE)) {
			// ALTER_PENDING_ORDER was just cleared, so setORDER_TYPE accepts the change.
			unselectTable();
			setORDER_TYPE(settings.default_order_type());
		} 
		// The current order is cleared from LPO only when it is the quick-queue order.
		if (ORDER_ID == LPO.quickQueue()) {
			LPO.clearCurrentOrderById(ORDER_ID);
		}
		ORDER_ID = LPO.getNextOrderId();
		OPTION_IDS = new ArrayList<Integer[]>(); 
		// setITEM_ID(0) removes the last row of each order table and refreshes the totals.
		SEAT_NUM = 1; SEAT_VIEW = 0; TABLE_ID = 0; setITEM_ID(0);
		StandardView(LAST_CAT_ID, 10);
	}
	
	/**
	 * Runs only when new_order_on_submit is set: a new order, a table reload, the filter in use
	 * re-applied, and the tables page shown.
	 */
	public void clearOrderOnSubmit() {
		if (settings.new_order_on_submit()) {
			clearOrder();
			toggleTableOrderButtonsOn();
			new SyncTables().execute("basic");
			StandardView(LAST_CAT_ID, 10);
			resetTableScrolable();
			setSwipeViewPage(0);
		}
	}
	
	/**
	 * Points the paid table at the next order id and, if the setting is on, resets the table for
	 * this employee.
	 */
	private void paidTable(int table_id) {
		table_info.setTableOrder(table_id, LPO.getNextOrderId());
		if (settings.resetTable()) table_info.resetTable(table_id, employee.getEmployeeId());
		resetTableScrolable();
	}

	/**
	 * Called from numGuestsUpdate with the number typed for a table row's guest label.
	 */
	public void submitNumGuests(int num, int the_id)
	{		
		if(!DEMO_MODE){
			if(isConnected()){
				// Online, the server update goes through NumGuestsConnecter. In demo mode,
				// table_info is updated locally instead. A num of -1 (nothing typed) is not posted.
				if(num!=-1)new NumGuestsConnecter(table_info, this, MAC_ADDRESS, num, the_id);
				// Child view id -3 inside the table's view is the guest-count label. A num of -1
				// leaves its text unchanged.
				TextView tv = (TextView) findViewById(R.id.linear_tables_holder).findViewById(the_id).findViewById(-3);
				if(num!=-1)tv.setText(Integer.toString(num)+" Guests");
			} else youCantDoThat("No Connection", "You must be connected to the network to update the number of guests");
		}else{
			table_info.updateGuests(num, the_id);
			TextView tv = (TextView) findViewById(R.id.linear_tables_holder).findViewById(the_id).findViewById(-3);

			if(num!=-1)tv.setText(Integer.toString(num)+" Guests");
		}
	}

	/**
	 * Called by the guest keypad while a table opens; v is the tapped table row, and start is the
	 * emptyOrder flag for phase three.
	 */
	public void submitNumGuestsOnOpen(int num, int the_id, View v, boolean start)
	{
		// NUM_GUESTS is stored even when the value is -1.
		NUM_GUESTS = num;
		TextView tv = (TextView) findViewById(R.id.linear_tables_holder).findViewById(the_id).findViewById(-3);
		// -1 means nothing was typed, so the table stays unopened; phase two has already
		// re-enabled table taps.
		if(num!=-1){
			tv.setText(Integer.toString(num)+" Guests");
			tableClickPhaseThree(v, start);
		}
	}
	
	/**
	 * Shows a notice whose two buttons only close it.
	 */
	public void noInternet () {
		new AlertDialog.Builder(this)
		.setTitle("You are not connected to a network")
		.setMessage("Are you sure you want to continue?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		})
		.show();
	}


	/**
	 * Opens the ticket screen with the server order id; a blank order does nothing.
	 */
	private void startPayment() {
		if(!LPO.isOrderBlank(ORDER_ID)){
			Intent i = new Intent(OrderActivity.this, TicketActivity.class);
			i.putExtra("order_id", LPO.returnedId(ORDER_ID));
			i.putExtra("order_type", ORDER_TYPE);
			if("Table".equals(ORDER_TYPE))
				i.putExtra("table_id", TABLE_ID);
			startActivity(i);		
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.start_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Most items toggle one extra button's active state and redraw the bars. The order-type
		// items also switch the table-only buttons back on.
		switch (item.getItemId()) {
		case R.id.new_order_menu:
			main_buttons.toggleButton(getString(R.string.new_order));
			reloadExtras();
			break;
		case R.id.continue_menu:
			main_buttons.toggleButton(getString(R.string.continue_i));
			reloadExtras();
			break;
		case R.id.send_menu:
			main_buttons.toggleButton(getString(R.string.send));
			reloadExtras();
			break;
		case R.id.item_menu:		
			main_buttons.toggleButton(getString(R.string.custom_item));
			reloadExtras();
			break;
		case R.id.restart_menu:
			main_buttons.toggleButton(getString(R.string.restart));
			reloadExtras();
			break;
		case R.id.submit_menu:			
			main_buttons.toggleButton(getString(R.string.submit_order));
			reloadExtras();
			break;
		case R.id.end_menu:
			main_buttons.toggleButton(getString(R.string.end));
			reloadExtras();
			break;
		case R.id.sign_off_menu:
			main_buttons.toggleButton(getString(R.string.sign_off));
			reloadExtras();
			break;
		case R.id.option_menu:
			main_buttons.toggleButton(getString(R.string.custom_option));
			reloadExtras();
			break;			
		case R.id.mac_address_menu:
			youCantDoThat("MAC Address: ", MAC_ADDRESS+"");
			break;
		case R.id.sync_menu_menu:						
			// Closes popups and stops the timer, clears the employee, then resyncs the menus and
			// shows the login.
			attemptShutdown();
			new SyncMenu(false, true, false).execute("basic");
			break;
		case R.id.demo_mode:
			DemoMode();
			break;
		
		case R.id.idtech_shuttle_menu:
			// Stores the card reader choice as 2, 1 or 0.
			OC_PREFS.saveCardReader(2);
			break;
		case R.id.magtech_bullet_menu:
			OC_PREFS.saveCardReader(1);
			break;
		case R.id.no_reader_menu:
			OC_PREFS.saveCardReader(0);
			break;
		case R.id.exit_demo_menu:
			ExitDemoMode();
			endThreads();
			break;
		case R.id.queued_orders_menu:
			queuedOrdersView();
			break;
		case R.id.bluetooth_menu:
			creditcardSwipe();
			break;
		case R.id.exit_app:
			attemptShutdown();
			startConnectionActivity();
			break;
		case R.id.drive_thru_menu:
			setORDER_TYPE(getString(R.string.drive_thru));			
			toggleTableOrderButtonsOn();
			break;
		case R.id.for_here_menu:
			setORDER_TYPE(getString(R.string.for_here));			
			toggleTableOrderButtonsOn();
			break;
		case R.id.to_go_menu:
			setORDER_TYPE(getString(R.string.to_go));			
			toggleTableOrderButtonsOn();
			break;
		case R.id.takeout_menu:
			setORDER_TYPE(getString(R.string.takeout));			
			toggleTableOrderButtonsOn();
			break;

		case R.id.settings:
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Each step has its own try, so one failing step, such as a popup that was never opened, does
	 * not stop the rest.
	 */
	public void attemptShutdown(){
		try {employee.clearEmployee();}catch(Throwable T){}
		try {endThreads();}catch(Throwable T){}
		try {np.toggleOn();}catch(Throwable T){}
		try {pd.dismiss();}catch(Throwable T){}
		try {np.dismiss();}catch(Throwable T){}
		try {csp.dismiss();}catch(Throwable T){}
		try {cip.dismiss();}catch(Throwable T){}
		try {pop.dismiss();}catch(Throwable T){}
		try {TimeoutTask.turnOff();}catch(Throwable T){}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu is cleared and rebuilt each time it opens, chosen by MENU. Values outside 0 to
		// 4 get the start menu.
		menu.clear();
		switch(MENU){
		case 0:
			inflater.inflate(R.layout.start_menu, menu);
			return true;
		case 1:
			inflater.inflate(R.layout.tablet_menu1, menu);
			return true;
		case 2:
			inflater.inflate(R.layout.demo_menu, menu);
			return true;
		case 3:		
			// no menu in this state
			return true;
		case 4:
			inflater.inflate(R.layout.hostess_menu, menu);
			return true;

		}
		inflater.inflate(R.layout.start_menu, menu);
		return true;
	}

	/**
	 * run is called directly once, so the first tick counts at once and the next comes a minute
	 * later.
	 */
	void startTimeoutTask(){
		TimeoutTask.turnOn();
		TimeoutTask.run();
	}

	void stopTimeoutTask(){
		// Removes pending runs. loop stays as it was, so startTimeoutTask can start the chain
		// again.
		TIMEOUT_HANDLER.removeCallbacks(TimeoutTask);
	}

	public void endThreads(){
		for(int i = 0;i<threads.size();i++){
			// Thread.destroy is not supported on Android (it throws UnsupportedOperationException),
			// so each thread only logs that. The list is cleared afterwards.
			Log.d("Threads", "No Threads to Destroy: "+UnsupportedOperationException.class.getName());
		}
		threads.clear();
	}

	/**
	 * Opens the ticket screen only for a non-zero server order id, adding the table for table
	 * orders.
	 */
	private void startTicketActivity(int order_id) {
		if(order_id!=0){
			Intent i = new Intent(context, TicketActivity.class);
			i.putExtra("order_id", order_id);
			i.putExtra("order_type", ORDER_TYPE);
			if("Table".equals(ORDER_TYPE))
				i.putExtra("table_id", TABLE_ID);
			context.startActivity(i);
		}
	}

	/**
	 * Opens payment for one ticket, with no gratuity and with tax, plus the table id for table
	 * orders.
	 */
	private void startPaymentActivity(int order_id, int ticket_id) {
		Intent i = new Intent(this, PaymentActivity.class);
		i.putExtra("order_id", order_id);
		i.putExtra("order_type", ORDER_TYPE);
		i.putExtra("ticket_id", ticket_id);
		i.putExtra("gratuity", false);
		i.putExtra("tax", true);
		if("Table".equals(ORDER_TYPE))
			i.putExtra("table_id", TABLE_ID);
		startActivity(i);
	}

	private void startConnectionActivity() {
		Intent i = new Intent(this, ConnectionActivity.class);	
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the task to the background instead of finishing, so the open order and
			// login are kept.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Table tap gate like TABLE_LISTENER; this one also marks the order as a sent order being
	 * edited before opening the table.
	 */
	class OnTableClickListener implements View.OnClickListener{
		boolean toggle = true;
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			if(toggle){
				ALTER_PENDING_ORDER = true;
				toggleOff();
				tableClick(v);
			}
		}
		public void toggleOn(){
			toggle = true;
		}
		public void toggleOff(){
			toggle = false;
		}
	}

	/**
	 * Checks the keypad password off the UI thread and, after a successful login, checks whether
	 * the menus need syncing.
	 */
	private final class Login extends AsyncTask<String, Integer, String>{
		/**
		 * pass is the typed password; result holds the loader's reply and menuTime the server's
		 * synced reply.
		 */
		String pass = "0";
		String result = "";
		JSONArray menuTime = null;
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {			

			public void onCancel(DialogInterface dialog) {
				pd.dismiss();
			}
		};

		public Login(String password){
			pass = password;
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(context, null, "Verifying Login", true, false);
			pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.spinner));
			// Created as not cancelable, then made cancelable with a listener that dismisses the
			// dialog; the task itself keeps running.
			pd.setCancelable(true);
			pd.setOnCancelListener(cancelListener);
		}
		@Override
		protected String doInBackground(String... params) {
			if(DEMO_MODE){
				// Demo mode uses a dummy employee instead of checking the password.
				result = employee.dummyEmployee();
			}else{
				result = employee.verifyEmployee(pass);					
			}
			if("success".equalsIgnoreCase(result)){
				// The menu change time is fetched only after a successful login.
				menuTime = new MSSQLconnecter("synced",context).getResultArray();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(this.result.equalsIgnoreCase("success")){
				np.dismiss();

				// The idle timer starts only after a successful login.
				startTimeoutTask();

				boolean synced = true;
				JSONArray rec_menu_time = menuTime;
				try {
					JSONObject test_menu_time = rec_menu_time.getJSONObject(0);
					String synced_s = test_menu_time.getString("synced");
					// format is "<change time>:<menu id>"
					String[] timer = synced_s.split(":");
					String id = timer[1]; 
					int cur_time = Integer.parseInt(timer[0]);					
					// A menu resync is needed when the server's change time is newer than the one
					// stored for that menu, or when the server reports another menu. Example: a
					// reply of "1500:3" with menu "3" stored at 1400 saves 1500 and sets synced
					// false.
					if(OC_PREFS.getLastMenuChange(id)<cur_time || !OC_PREFS.getLastMenu().equals(id)){
						if(!OC_PREFS.getLastMenu().equals(id)){
							OC_PREFS.saveLastMenu(id);
							OC_PREFS.saveResyncKiosk(true);
						}
						if(OC_PREFS.getLastMenuChange(id)<cur_time){
							OC_PREFS.saveLastMenuChange(id, cur_time);
						}synced = false;
					}
				} catch (JSONException | NullPointerException e) {} // no reply at all (no server, as in demo mode) keeps synced
				// synced becomes SyncMenu's override, and tables are synced afterwards; the login
				// is not shown again.
				new SyncMenu(synced, false, true).execute("basic");
				
			}else if(this.result.equalsIgnoreCase("clock")){
				youCantDoThat("Not Clocked In", "Please clock in to access this device");
				// On failure, the keypad is switched back on for another try.
				np.toggleOn();
			}else if(this.result.equalsIgnoreCase("password")){
				youCantDoThat("Invalid Password", "Please try again");
				np.toggleOn();
			}else if(this.result.equalsIgnoreCase("no connection")){
				youCantDoThat("Not Connected", "You must be connected to the network to log in");
				np.toggleOn();
			}else if(this.result.equalsIgnoreCase("Bad Key")){
				youCantDoThat("Incorrect Time", "Please make sure your tablet and main terminal are set to the same time.");
				np.toggleOn();
			}else if(this.result.contains("Bad Key:")){
				// The exact "Bad Key" reply is matched earlier, so this branch handles only the
				// form with a value after the colon, which is passed to Security.badKey.
				String[] tmp = this.result.split(":");
				youCantDoThat("Bad Security Key", "Using version " + Security.badKey(tmp[1]) + ", please update tablet");
				np.toggleOn();
			}else {
				youCantDoThat("Connection Error", "Please try again.");
				np.toggleOn();
			}
		}		
	}

	/**
	 * Reloads all data through LoadMenus on a background thread behind a progress dialog, keeping
	 * the screen on. override is passed to LoadMenus, showlogin opens the login keypad afterwards,
	 * and the third argument syncs tables afterwards.
	 */
	private final class SyncMenu extends AsyncTask<String, Integer, String>{
		boolean override;
		boolean showlogin;
		boolean syncTables;
		
		public SyncMenu(boolean override, boolean showlogin, boolean trueifnotfalse){
			this.override = override;
			this.showlogin = showlogin;
			this.syncTables = trueifnotfalse;
		}
		
		@Override
		protected void onPreExecute() {
			// LoadingView opens pd, which onPostExecute dismisses.
			setContentView(LoadingView());			
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		@Override
		protected String doInBackground(String... params) {
			if(DEMO_MODE){
				// Because override is forced here and the database version check skips demo mode,
				// the loaders always get test as false in demo mode.
				override = true;
			}LoadMenus(override);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			pd.dismiss();
			if(showlogin){
				// The plain layout replaces the loading view before the login keypad opens.
				setContentView(R.layout.main_page_wo_search);
				LoginView();
				toggleTableOrderButtonsOn();
			}
			if(syncTables){
				new SyncTables().execute("basic");
				StandardView(LAST_CAT_ID, 10);
				resetTableScrolable();
				setSwipeViewPage(0);
			}
		}
	}

	/**
	 * Reloads pending table orders off the UI thread, then redraws the full table list.
	 */
	private final class SyncTables extends AsyncTask<String, Integer, String>{
		/**
		 * Set only when the tables were checked, either in demo mode or with a connection.
		 */
		boolean check = false;
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {			

			public void onCancel(DialogInterface dialog) {
				pd.dismiss();
			}
		};
		public SyncTables(){}
		
		@Override
		protected void onPreExecute() {
			// Created as not cancelable, then made cancelable with a listener that only dismisses
			// the dialog.
			pd = ProgressDialog.show(context, null, "Updating Tables", true, false);
			pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.spinner));
			pd.setCancelable(true);
			pd.setOnCancelListener(cancelListener);
		}

		@Override
		protected String doInBackground(String... params) {
			if(DEMO_MODE){
				// Demo mode redraws the tables without any network request.
				check = true;
			}else if(isConnected()){							
				LPO.verifyTables();
				updatePendingTableOrders();
				check = true;
			}return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if(check){
				// Without a connection, the list is left as it was and a message is shown.
				TableScrollableUpdate("");
			}else youCantDoThat("Not Connected", "You must be connected to the network to update tables");
			pd.dismiss();
		}	
	}

}
