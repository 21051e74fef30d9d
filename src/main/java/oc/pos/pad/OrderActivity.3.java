package oc.pos.pad;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import oc.pos.pad.popups.PopupComps;
import oc.pos.pad.popups.PopupCustomStuff;
import oc.pos.pad.popups.PopupNumpad;
import oc.pos.pad.popups.PopupPendingOrders;
import oc.pos.pad.popups.PopupQueuedOrders;
import oc.pos.pad.services.loadMenu_options;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadSettings;
import oc.pos.pad.services.loadTable_info;

public class OrderActivity extends OrderCounterActivitys {
	public loadPending_order LPO;
	public String ORDER_TYPE;
	public PopupComps cip;
	public PopupCustomStuff csp;
	public loadMenu_options menu_options;
	public PopupNumpad np;
	public ProgressDialog pd;
	public PopupPendingOrders pop;
	public PopupQueuedOrders qop;
	public loadSettings settings;
	public loadTable_info table_info;
	public Context context = this;
	private int SEAT_NUM = 1;
	private int QUANTITY = 0;
	private int TABLE_ID = 0;
	private int NUM_GUESTS = 0;
	private ArrayList<Thread> threads = new ArrayList<>();
	private View.OnClickListener PENDING_ORDER_LISTENER = new View.OnClickListener() {
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			new SyncPendingOrders().execute("basic");
		}
	};
	private View.OnClickListener NUM_GUESTS_LISTENER = new View.OnClickListener() {
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			numGuestsUpdate(((View) v.getParent()).getId());
		}
	};

	/**
	 * Values 0 and 1 both map to check0, and anything outside 0..10 falls back to check11, which
	 * is the initial value.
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
	 * Only tracker 1 with mod 0 gives check11; every other combination gives check0.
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
	 * Matches the button label case-insensitively against resource strings. Labels that match
	 * nothing return null, so the button gets no click listener.
	 */
	private View.OnClickListener ButtonListeners(String btn) {
		View.OnClickListener temp = null;
		// This check is not part of the else-if chain below. A later match overwrites temp, so
		// submit_order and send both end up on SUBMIT_ORDER_LISTENER.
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
	 * Maps an order-type label to the name of its settings flag, for example "To Go" gives
	 * "has_togo". Unknown labels give null.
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
	 * Bad input sets QUANTITY to -1 instead of keeping the old value. The option button is redrawn
	 * with 50 in either case.
	 */
	private void setQuantity(String value, int option_id) {
		try {
			QUANTITY = Integer.parseInt(value);
		} catch (NumberFormatException E) {
			Log.e("Numpad", "Invalid Number Exception");
			youCantDoThat("Invalid Input", "This is not an acceptable number");
			QUANTITY = -1;
		}
		singlebuttonInflator(option_id, 50);
	}

	/**
	 * The started thread is kept in threads so that endThreads can stop it later.
	 */
	public void setQueuedNotifierNoUpdate() {
		threads.add(runThread(noticeTask));
	}

	/**
	 * Posted to the UI thread because seatsView rebuilds views, and this may be called from a
	 * worker thread.
	 */
	public void unsetQueuedNotifier() {
		runOnUiThread(new Runnable() {
			public void run() {
				seatsView();
				endThreads();
			}   // end run
		}); // end runOnUiThread
	}

	public void updateOrderId(int id) {
		ORDER_ID = id;
	}

	public void queuedOrdersNotifyOff() {
		Button test = (Button) OrderActivity.this.findViewById(R.id.queued_orders);
		test.setText("Queued Orders");
		test.setBackgroundResource(R.layout.rounded_button);
		// The colour is parsed from a decimal string of a signed ARGB int, then multiplied over
		// the rounded button background.
		test.getBackground().setColorFilter(Integer.parseInt("-16776054"), PorterDuff.Mode.MULTIPLY);

		test.invalidate();
	}

	/**
	 * Lays out a fixed grid of 2 rows by 6 columns, so slot ids run 1..12. Each modifier is placed
	 * in the slot equal to its id. Rows must be sorted by ascending id, because only the next
	 * unplaced row is checked.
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
				// When the next modifier's id is not this slot, a transparent placeholder keeps
				// the grid positions. For ids 1, 2 and 5, slots 3 and 4 are blank. Ids above 12,
				// or rows after an out-of-order id, are never shown.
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
					// SRC replaces the drawable's colour entirely with this fixed colour, instead
					// of tinting it.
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
	 * Builds a left column of section buttons and a right scrolling list of tables, which
	 * TableScrollableUpdate fills later.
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
		// The reserved ids -1 ("All Tables") and -2 ("Update Tables") let TABLE_SECTION_LISTENER
		// tell these buttons apart from section ids taken from the data. "All Tables" starts
		// disabled, marking it as the selected section.
		d.setId(-1);
		d.setBackgroundResource(R.layout.table_section_buttons);
		d.setWidth(toPx(20f));
		d.setHeight(toPx(16f));
		d.setPadding(0, 0, 0, 0);
		d.setOnClickListener(TABLE_SECTION_LISTENER);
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
	 * Each row of table_list is read as: [0] table id, [1] name, [2] state (0, 1 or 2; anything
	 * else is styled like 0 for the background), [3] guest count, [4] label text. A non-numeric id
	 * or state throws NumberFormatException.
	 */
	public void TableScrollableUpdate(String s) {
		LinearLayout table_holder = (LinearLayout) findViewById(R.id.linear_tables_holder);
		table_holder.removeAllViews();

		String[][] table_list = table_info.getTablesScrollable(s);
		// The scaled table image is decoded once and the same drawable is shared by every row.
		BitmapDrawable bd = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.table), toPx(19f), toPx(14f), true));

		for (int i = 0; i < table_list.length; i++) {
			RelativeLayout tbl = new RelativeLayout(this);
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
			// The ids 1 and 2 are only unique within one table row. The row itself carries the
			// table id.
			txt.setId(2);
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
			btn.setId(1);
			btn.setPadding(0, 0, 0, 0);
			// NUM_GUESTS_LISTENER passes the id of the clicked view's parent as the table. For
			// img, that parent is the row whose id is the table id.
			btn.setOnClickListener(NUM_GUESTS_LISTENER);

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
			// These margins are raw pixels, not values converted with toPx.
			rlp5.setMargins(0, 5, 0, 2);

			tbl.addView(txt, rlp2);
			tbl.addView(img, rlp4);

			table_holder.addView(tbl, rlp5);

		}

		table_holder.invalidate();
	}

	private void unselectTable() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.linear_tables_holder);

		// Re-enables every table row so that no row stays marked as selected.
		for (int i = 0; i < ll.getChildCount(); i++) {
			ll.getChildAt(i).setEnabled(true);
		}
	}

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
		np = new PopupNumpad(this, toPx(64f), toPx(55f), false, true, 16777215, 16777215, title, new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				setQuantity(value, option_id);
				np.dismiss();
			}
		});
		np.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	private void ForHereOrderNumber(final ArrayList<String> headers) {
		np = new PopupNumpad(this, toPx(64f), toPx(55f), false, true, 16777215, 16777215, "Enter Order Number:", new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				// The header is appended as "CustomerNumber:<value>" before submitting. headers is
				// changed in place.
				headers.add("CustomerNumber:" + value);
				submitOrder(headers);
				np.dismiss();
			}
		});
		np.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	/**
	 * NUM_GUESTS is changed only when the edited table is the one currently open. The count is
	 * always submitted for the given table. Non-numeric input throws from parseInt.
	 */
	private void numGuestsUpdate(final int table) {
		np = new PopupNumpad(this, toPx(64f), toPx(55f), false, true, 0, -1, new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				if (table == TABLE_ID) {
					NUM_GUESTS = Integer.parseInt(value);
				}
				submitNumGuests(Integer.parseInt(value), table);
				np.dismiss();
			}
		});
		np.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	/**
	 * Same as numGuestsUpdate, but submitNumGuestsOnOpen also receives the anchor view and whether
	 * the order is empty.
	 */
	private void numGuestsUpdateOnOpen(final int table, final View anchor, final boolean emptyOrder) {
		np = new PopupNumpad(this, toPx(64f), toPx(55f), false, true, 0, -1, "Select Number of Guests:", new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				if (table == TABLE_ID) {
					NUM_GUESTS = Integer.parseInt(value);
				}
				submitNumGuestsOnOpen(Integer.parseInt(value), table, anchor, emptyOrder);
				np.dismiss();
			}
		});
		np.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	private void LoginView() {
		// Any earlier numpad is closed first. np may be null or already dismissed, so any failure
		// here is ignored.
		try {
			np.dismiss();
		} catch (Throwable e) {
		}
		// This popup is not dismissed in its listener, so it stays open while Login runs.
		np = new PopupNumpad(this, toPx(64f), toPx(55f), true, true, true, new RelativeLayout(context), new PopupNumpad.NumpadEventListener() {
			public void NumpadEvent(String value) {
				new Login(value).execute("basic");
			}
		});
		np.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		np.setFocusable(false);
	}

	private void CustomItemView() {
		csp = new PopupCustomStuff(this, toPx(70f), toPx(50f), settings.stations(), settings.taxcodes(), new RelativeLayout(context),
				new PopupCustomStuff.CustomItemEventListener() {
					public void CustomItemEvent(String name, double price, int printer1, int printer2, int taxcode) {
						// The custom item is added to the current seat and order.
						// resetCurrentOrders then redraws the order list.
						LPO.addCustomItem(name, price, printer1, printer2, taxcode, SEAT_NUM, ORDER_ID);
						resetCurrentOrders();
					}
				});
		csp.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		csp.setFocusable(false);
	}

	private void CustomOptionView() {
		csp = new PopupCustomStuff(this, toPx(70f), toPx(50f), new RelativeLayout(context), new PopupCustomStuff.CustomOptionEventListener() {
			public void CustomOptionEvent(String name, double price) {
				LPO.addCustomOption(name, price);
				resetCurrentOrders();
			}
		});
		csp.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		csp.setFocusable(false);
	}

	private void OrderName(final ArrayList<String> headers) {
		csp = new PopupCustomStuff(this, toPx(64f), toPx(50f), new RelativeLayout(context), new PopupCustomStuff.NameSmallEventListener() {
			public void NameSmallEvent(String name) {
				// The header is appended as "CustomerName:<name>", the same way as the order
				// number.
				headers.add("CustomerName:" + name);
				submitOrder(headers);
				csp.dismiss();
			}
		});
		csp.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		csp.setFocusable(false);
	}

	private void CompItemsView() {
		cip = new PopupComps(this, ORDER_ID, toPx(64f), toPx(50f), false, new RelativeLayout(context), LPO, new PopupComps.CompEventListener() {
			public void CompEvent(double amount, int count, String note, ArrayList<Integer> ids) {
			}
		});
		cip.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
		cip.setFocusable(false);
	}

	private void PendingOrdersView() {
		pop = new PopupPendingOrders(this, toPx(64f), toPx(50f), false, LPO, ORDER_TYPE, TABLE_ID);
		pop.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	private View LoadingView() {
		LinearLayout lo = new LinearLayout(this);
		// The dialog is indeterminate and can be cancelled. It is stored in pd so it can be
		// dismissed from elsewhere.
		pd = ProgressDialog.show(this, null, "Updating Menu", true, true);
		pd.setIndeterminateDrawable(getResources().getDrawable(R.anim.spinner));
		lo.setBackgroundDrawable(getResources().getDrawable(getColorScheme(99)));
		return lo;
	}

	private void queuedOrdersView() {
		qop = new PopupQueuedOrders(context, toPx(96f), toPx(58f), false, LPO, new PopupQueuedOrders.QueueEventListener() {
			public void QueueEvent(int value) {
				// Choosing a queued order makes it the current order.
				setORDER_ID(value);
			}
		});
		qop.showAtLocation(findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

}
