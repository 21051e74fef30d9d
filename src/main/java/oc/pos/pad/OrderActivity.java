package oc.pos.pad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import java.util.ArrayList;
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

public class OrderActivity extends OrderCounterActivitys {

	private static int CHECK_CON;

	private static final String MSSQL_Pending_table_update = "qpv";

	private static final String MSSQL_Pending_update = "qpu";

	/**
	 * 1800000 ms is 30 minutes.
	 */
	private static final int QUEUE_WAIT = 1800000;

	private static int TIMEOUT_EMP = 0;

	private int ITEM_ID;

	private int LAST_CAT_PAGE;

	public Context context = this;

	public loadMenu_menus menu_menus;

	public loadMenu_category menu_category;

	public loadMenu_items menu_items;

	public loadMenu_options menu_options;

	public loadPending_order LPO;

	public loadSettings settings;

	public loadTable_info table_info;

	public loadCoupons coupons;

	public loadEmployee employee;

	public ButtonDataHandler main_buttons;

	public String ORDER_TYPE;
	public String ORDER_FILLER = "";

	public int OPTIONSET_ID;

	private ArrayList<Integer[]> OPTION_IDS = new ArrayList<Integer[]>();

	private int LAST_CAT_ID = 0;

	private int FIRST_SEAT = 1;

	private int SEAT_NUM = 1;
	private int SEAT_VIEW = 0;

	private int MODIFIER = 0;

	private int QUANTITY = 0;

	private int TABLE_ID = 0;

	private int NUM_GUESTS = 0;

	private boolean ALTER_PENDING_ORDER = false;

	private boolean NEW_ORDER = true;

	private static int MENU = 0;

	private ArrayList<Thread> threads = new ArrayList<Thread>();

	private Handler TIMEOUT_HANDLER = new Handler();

	public PopupPendingOrders pop;

	public PopupQueuedOrders qop;

	public PopupComps cip;

	public PopupCustomStuff csp;

	private static final int TIMEOUT_FINAL = 30;
	/**
	 * 60000 ms is one minute per timeout tick.
	 */
	public static final long TIMEOUT_INTERVAL = 60000;

	// ///////////////////////for number spinners//////////////////////

	public PopupNumpad np;

	// /////////////////////////////////////////////////////////////////////

	public ProgressDialog pd;

	/** Opens the selected menu category **/
	private View.OnClickListener MENU_CAT_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any user action resets the inactivity counter used by the employee timeout.
			TIMEOUT_EMP = 0;
			// Choosing a new category drops the option choices made for the previous item.
			OPTION_IDS = new ArrayList<Integer[]>();
			resetMod();
			StandardView(v.getId(), 10);
		}

	};

	/** Opens the selected menu, a table must be picked first for table orders **/
	private View.OnClickListener MENU_MENU_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// Table orders need a table first; the constant-first equals also handles a null
			// ORDER_TYPE.
			if ("Table".equals(ORDER_TYPE) && TABLE_ID == 0) {
				youCantDoThat("No Table Selected",
						"You must first pick a table.");
			} else {
				OPTION_IDS = new ArrayList<Integer[]>();
				resetMod();
				StandardView(v.getId(), 30);
			}
		}

	};

	private View.OnClickListener MENU_OPTION_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			singlebuttonInflator(v.getId(), 50);
		}

	};

	private View.OnClickListener MENU_INGREDIENT_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			singlebuttonInflator(v.getId(), 51);
		}

	};

	private View.OnClickListener MENU_OPTIONSET_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			resetMod();
			optionsetInflator(v.getId(), 60);
		}

	};

	private View.OnClickListener MENU_ITEM_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			setITEM_ID(v.getId());
			resetMod();
			optionsetInflator(v.getId(), 20);
		}

	};

	/** Only acts when the current order is not blank **/
	private View.OnClickListener MENU_SAO_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// Nothing is sent for a blank order; after sending, the current order state is reset.
			if (!LPO.isOrderBlank(ORDER_ID)) {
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

			// At most three steps are tried, one per page, so the loop ends even when no page has
			// items; it then stops on the page it reached last.
			for (int i = 0; i < 3; i++) {
				// Pages run 1 to 3: from 3 the page wraps to 1, otherwise it moves forward by one.
				if (LAST_CAT_PAGE != 3) {
					LAST_CAT_PAGE += 1;
				} else if (LAST_CAT_PAGE == 3) {
					LAST_CAT_PAGE = 1;
				}
				if (menu_category.hasItems(LAST_CAT_PAGE)) {
					break;
				}
			}
			// The category buttons are rebuilt before the first category of the new page is
			// opened.
			changeMenuCat();
			StandardView(menu_category.getFirstCat(LAST_CAT_PAGE), 10);
		}

	};

	private View.OnClickListener MENU_CAT_UP_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (LAST_CAT_PAGE != 1) {
				LAST_CAT_PAGE -= 1;
				StandardView(menu_category.getFirstCat(LAST_CAT_PAGE), 10);
			}
		}

	};

	private View.OnClickListener MENU_CAT_DOWN_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (LAST_CAT_PAGE != 3) {
				LAST_CAT_PAGE += 1;
				StandardView(menu_category.getFirstCat(LAST_CAT_PAGE), 10);
			}
		}

	};

	private View.OnClickListener SIGN_OFF_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The timeout task is stopped before sign-off, so it cannot fire on a screen that is
			// already logged out.
			stopTimeoutTask();

			clearOrder();

			toggleTableOrderButtonsOn();

			employee.clearEmployee();

			LoginView();
 			
		}

	};

	/***Calls CustomItemView***/
	private View.OnClickListener CUSTOM_ITEM_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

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

			new SyncPendingOrders().execute("basic");
		}

	};

	private View.OnClickListener CHECKOUT_ORDER_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			// An id of 0 means the order has no pending record yet and cannot go to payment.
			int id = LPO.returnedId(ORDER_ID);

			// Only an order that has already been sent and is being changed can be paid. Counter
			// order types go straight to payment; table orders go to the ticket first.
			if (!NEW_ORDER && ALTER_PENDING_ORDER && id != 0) {
				if (getString(R.string.to_go).equals(ORDER_TYPE)
						|| getString(R.string.for_here).equals(ORDER_TYPE)
						|| getString(R.string.drive_thru).equals(ORDER_TYPE)) {

					startPaymentActivity(id, 1);

				} else {
					startTicketActivity(id);
				}

			} else if (NEW_ORDER) {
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
			new SyncMenu(false, true, false).execute("basic");

		}

	};
	
	private View.OnClickListener ADD_ITEM_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			addItem();
		}

	};

	private View.OnClickListener SUBMIT_ORDER_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TIMEOUT_EMP = 0;

			final int option = checkSubmit();

			// checkSubmit gives -1 when every option set is complete; otherwise it gives the open
			// set, which is shown again before the warning.
			if (option != -1) {
				optionsetInflator(option, 60);

				youCantDoThat("Can Not Submit", "Complete the set");
			} else if (ITEM_ID != 0) {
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

			int temp = v.getId();
			// 1000000: next page of seats
			if (temp == 1000000 && FIRST_SEAT < 999988) {
				FIRST_SEAT += 8;
			}
			// 1000001: clear the seat view
			else if (temp == 1000001) {
				SEAT_VIEW = 0;
			}
			// 1000002: previous page of seats
			else if (temp == 1000002) {
				// Paging back has no lower bound here, so FIRST_SEAT can drop below 1.
				FIRST_SEAT -= 8;
			} else if (FIRST_SEAT < 999988) {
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

			final int i = v.getId();
			// Clicking the active modifier again turns it off. Clicking another one first repaints
			// the old button, found through the grandparent table, back to the idle colour.
			if (MODIFIER == i) {
				v.getBackground().setColorFilter(0xFFFEB62B, PorterDuff.Mode.SRC);
				MODIFIER = 0;
			} else {
				if (MODIFIER != 0) {
					// The modifier buttons are expected to sit two levels below a TableLayout; any
					// other layout makes this cast throw.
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

			LinearLayout li = (LinearLayout) v.getParent();

			// All section buttons are enabled again first, so only the clicked filter is left
			// disabled after the switch.
			for (int i = 0; i < li.getChildCount(); i++) {
				View view1 = li.getChildAt(i);
				view1.setEnabled(true);
			}
			switch (v.getId()) {
			// The ids -1 for all tables, 0 for this server's tables and -2 for a table resync are
			// fixed; any other id is taken as a section number.
			case -1:
				TableScrollableUpdate("");
				v.setEnabled(false);
				break;
			case -2:
				// The sync button itself stays enabled, so it can be pressed again.
				new SyncTables().execute("basic");

				break;
			case 0:

				// The filter is appended to a query as a quoted string; only integers are placed
				// into it.
				TableScrollableUpdate(" AND server_id='"
						+ Integer.toString(employee.getEmployeeId()) + "'");
				v.setEnabled(false);
				break;
			default:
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

			// The toggle drops every click after the first until it is turned on again, so a table
			// cannot be opened twice.
			if (onOff) {
				// Opening a table marks the order as an existing pending order rather than a new
				// one.
				ALTER_PENDING_ORDER = true;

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

			// The item and option state is cleared before search opens, so a result is not merged
			// into a half-built item.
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
		long timer = 0;

		protected void onPreExecute() {
			timer = System.nanoTime();
			pd = ProgressDialog.show(context, null, "Updating Pending Orders",
					true, false);
			pd.setIndeterminateDrawable(context.getResources().getDrawable(
					R.anim.spinner));

		}

		protected String doInBackground(String... urls) {
			updatePendingOrders();
			return null;

		}

		protected void onPostExecute(String result) {

			// The elapsed time is in nanoseconds, less two seconds; the dialog stays up until the
			// pending-order sync finishes and the popup is built.
			final long clock = (System.nanoTime() - timer) - 2000000000L;
			if (clock > 0) {
				try {
					// Object.wait needs the monitor of the task, which is not held here, so this
					// throws and the catch swallows it; the dialog is dismissed straight away.
					wait(clock);
				} catch (Throwable t) {
				}
			}
			PendingOrdersView();

			pd.dismiss();
		}
	}

	private DialogInterface.OnClickListener CANCEL_SYNC_LISTENER = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			startConnectionActivity();

		}
	};

}
