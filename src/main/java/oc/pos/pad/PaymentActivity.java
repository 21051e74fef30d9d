/*
 * Runs the checkout screen for one ticket of a pending order. It reads the order, ticket, type,
 * tax and gratuity flags from the launching intent and computes subtotal, discount, tax, gratuity,
 * total and balance from the local order and coupon stores. It then builds the whole layout in
 * code. Amounts tapped or typed on the numpad land in ENTERED_AMOUNT, and each tender button adds
 * that amount to one of four paid totals, redraws the subtotal panel and calls payment(), which
 * finalises the sale once the balance reaches zero. Finalising appends invoice, total, tip, till
 * and close fields to the shared HEADERS list, writes the invoice locally and posts the list
 * through paymentConnecter. Card swipes arrive through a popup callback or a local broadcast and
 * are settled in payment_credit_response.
 */
package oc.pos.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import oc.pos.pad.addons.SelectBluetoothDevice;
import oc.pos.pad.connecters.creditTransactionConnecter;
import oc.pos.pad.connecters.giftcardConnecter;
import oc.pos.pad.connecters.paymentConnecter;
import oc.pos.pad.connecters.queryConnecter;
import oc.pos.pad.connecters.soap.mercuryXmlHandler;
import oc.pos.pad.connecters.soap.mercuryXmlHandler.Entry;
import oc.pos.pad.connecters.soap.xmlConnecter;
import oc.pos.pad.popups.PopupCustomStuff;
import oc.pos.pad.popups.PopupCustomStuff.NameSmallEventListener;
import oc.pos.pad.popups.PopupSwipe;
import oc.pos.pad.popups.PopupSwipe.CardEventListener;
import oc.pos.pad.services.CreditService;
import oc.pos.pad.services.loadCoupons;
import oc.pos.pad.services.loadEmployee;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadSettings;
import oc.pos.pad.services.loadTable_info;

public class PaymentActivity extends OrderCounterActivitys {
	/**
	 * Swipe popup shared by the credit and gift card flows; the broadcast receiver dismisses it
	 * when a card read arrives, so it must already be shown by then.
	 */
	private PopupSwipe						sp;

	/**
	 * Printer chooser, shown only when more than one printer is configured.
	 */
	private PopupCustomStuff					csp;
	private loadEmployee					employee;
	private loadPending_order			pendingOrders;
	private loadSettings					settings;
	private loadCoupons						coupons;
	private loadTable_info				table_info;
	/**
	 * Amount entry field created in numpadView; updateRemainingBalanceKey searches upward from it
	 * to find the balance button, so it must stay inside the inflated entry bar.
	 */
	private EditText							text;

	/**
	 * Application-wide credit service, fetched in onCreate and pointed at this activity as its
	 * context.
	 */
	private CreditService					credit;
	public Context							context	= this;
	/**
	 * Static, so its value is shared by every instance of this screen; NUMPAD_LISTENER sets it to
	 * false for a click on a view with id 12.
	 */
	private static boolean					toggle = true;

	/**
	 * Both flags come from the intent extras and decide whether setTotals charges tax and gratuity
	 * at all.
	 */
	private boolean							TAX = true;
	private boolean							GRATUITY = false;
	/**
	 * Result of closing the order in paid(): true means other tickets are still open, and the
	 * closing dialogs then return to the ticket screen instead of the order screen.
	 */
	private boolean							openTickets;

	/**
	 * Recomputed by setTotals; BALANCE is also lowered directly by each tender method between
	 * recomputations.
	 */
	private double							TOTAL = 0.0;
	private double							SUBTOTAL = 0.0;
	private double							TAX_AMOUNT = 0.0;
	private double							DISCOUNT = 0.0;
	private double							BALANCE = 0.0;
	private double							GRAT_AMOUNT = 0.0;

	/**
	 * Running tender totals for this screen instance. onResume never zeroes them, so a resumed
	 * screen keeps earlier payments and setTotals subtracts them from the new total.
	 */
	private double							CASH_PAID = 0.0;
	private double							CREDIT_PAID = 0.0;
	private double							GIFTCARD_PAID = 0.0;
	private double							CHECK_PAID = 0.0;

	/**
	 * Signed: paid() stores total minus paid, so an overpayment is negative, e.g. total 16.50 with
	 * cash 20.00 gives -3.50, which the change dialog shows as $3.50.
	 */
	private double							CHANGE = 0.0;
	/**
	 * Sent as the till header when the till is not used.
	 */
	private final int						TILL_ID	= -1;
	/**
	 * Last amount parsed from the entry field or a preset button; 0 when the text is not a number.
	 */
	private double							ENTERED_AMOUNT;

	private String							ORDER_TYPE;
	private int								TICKET_ID;
	private int								TABLE_ID = 0;
	/**
	 * Text last placed in the entry field by addToString.
	 */
	private String							total = "";
	/**
	 * Progress dialog owned by checkGiftcardBalance, shown before the lookup and dismissed after
	 * it.
	 */
	private ProgressDialog		pd;

	/**
	 * Ordered "key:value" strings sent to the server. onResume rebuilds the base set, paid()
	 * appends the invoice fields, and a credit response posts a copy with card fields added.
	 */
	private ArrayList<String>	HEADERS = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The card reader setting decides the path: setting 2 needs its reader initialised here,
		// and onPause stops its swipe for the same setting.
		credit = ((OrderCounterApplication) getApplicationContext()).getCreditService();
		credit.setContext(this);

		if (OC_PREFS.getCardReader() == 2) {
			credit.InitializeReader();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Keeps the soft keyboard hidden so the numpad drives input until Key In forces it open.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Store helpers are recreated on every resume so they use the current database and
		// activity.
		pendingOrders = new loadPending_order(OC_DB, this);
		settings = new loadSettings(OC_DB, this);
		employee = new loadEmployee(OC_DB, this);
		coupons = new loadCoupons(OC_DB, this);
		table_info = new loadTable_info(OC_DB, this);

		Bundle bundle = this.getIntent().getExtras();

		// Populate values from bundle
		int temp_id = bundle.getInt("order_id", 0);
		// Only a nonzero order id replaces the order fields; otherwise the inherited ORDER_ID and
		// earlier values stay as they were.
		if (temp_id != 0) {
			ORDER_ID = bundle.getInt("order_id");
			TICKET_ID = bundle.getInt("ticket_id");
			ORDER_TYPE = bundle.getString("order_type");
			TAX = bundle.getBoolean("tax");
			GRATUITY = bundle.getBoolean("gratuity");

			if ("Table".equals(ORDER_TYPE)) {
				TABLE_ID = bundle.getInt("table_id");
			}

			// Send queries
			String[] headers = { "mac-" + MAC_ADDRESS, "queries" };
			// Posts the pending order queries with the device MAC header as soon as the order is
			// known.
			new queryConnecter(pendingOrders, headers, this);

			// Cleared first so a repeated resume does not duplicate headers; paid() and the credit
			// path append to this base list.
			HEADERS.clear();
			HEADERS.add("mac-" + MAC_ADDRESS);
			HEADERS.add("employee:"+Integer.toString(employee.getEmployeeId()));
			HEADERS.add("method:" + ORDER_TYPE);
			HEADERS.add("order_id:" + Integer.toString(ORDER_ID));
			HEADERS.add("ticket_id:" + Integer.toString(TICKET_ID));

			// Table and guest-count headers are added only when the order type equals the table
			// string resource.
			if (getString(R.string.table).equals(ORDER_TYPE)) {
				HEADERS.add("table:" + Integer.toString(TABLE_ID));
				HEADERS.add("num_guests:" + Integer.toString(table_info.getNumGuests(TABLE_ID)));
			}
		}

		// Totals are set before the coupon check, so its conditions see the current subtotal, and
		// again after it, so its discount is part of the first totals shown.
		setTotals();
		if (bundle != null) {
			int l = bundle.getInt("coupon_id", 0);
			if (l != 0) {
				checkCoupon(l);
			}
		}

		setTotals();
		startPaymentViews();

		// Listens for "card response" broadcasts while visible; onPause unregisters the same
		// receiver, so every resume pairs with one pause.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mMessageReceiver, new IntentFilter("card response"));
	}

	@Override
	public void onPause() {
		// Unregistered before the pause so card responses are not delivered to a screen in the
		// background.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				mMessageReceiver);

		if (OC_PREFS.getCardReader() == 2) {
			credit.stopShuttleSwipe();
		}

		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so the next onResume reads the new extras, for example a
		// coupon_id coming back from the coupon list.
		setIntent(intent);
	}

	// Start setting any relavant views
	public void startPaymentViews() {
		// Replaces the whole content tree. The skeleton must exist before the find calls below,
		// and the totals must already be set because the subtotal panel and numpad labels read
		// them.
		setContentView(paymentView());

		ScrollView order = (ScrollView) findViewById(R.id.payment_order);
		order.addView(orderView());
		order.invalidate();

		RelativeLayout subtotal = (RelativeLayout) findViewById(R.id.payment_subtotal);
		subtotal.addView(subtotalView());
		subtotal.invalidate();

		extras();
		numpadView();
	}

	////////////////////////////////////////////////////////////////////////////
	//////////////////////////// Start Layouts /////////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	// The Payment Layout
	public View paymentView() {
		// Builds only the empty containers and their ids: processing text, order list, subtotal
		// panel and footer stack down the right side, the keypad is pinned bottom right and the
		// extras column bottom left.
		RelativeLayout payment_screen = new RelativeLayout(this);
		payment_screen.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		payment_screen.setBackgroundColor(getColorScheme(-2));
		// The resource background set here replaces the color set on the line before.
		payment_screen.setBackgroundResource(getColorScheme(95));
		payment_screen.setId(R.id.payment_main);

		RelativeLayout payment_processing = new RelativeLayout(this);
		payment_processing.setPadding(toPx(2.9f), toPx(2.9f), toPx(2.9f),
				toPx(2.9f));
		payment_processing.setId(R.id.payment_processing);

		TextView processing_text = new TextView(this);
		processing_text.setId(R.id.processing_text);
		payment_processing.addView(processing_text);

		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				toPx(80), toPxVertical(7));
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		payment_screen.addView(payment_processing, rlp1);

		ScrollView payment_order = new ScrollView(this);
		payment_order.setPadding(toPx(2.9f), toPx(2.9f), toPx(2.9f), toPx(2.9f));
		payment_order.setId(R.id.payment_order);
		payment_order.setBackgroundResource(getColorScheme(100));

		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				toPx(80), toPxVertical(20));
		// The BELOW rules chain through the ids set above, so each container's id must be assigned
		// before a later rule names it.
		rlp2.addRule(RelativeLayout.BELOW, R.id.payment_processing);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		payment_screen.addView(payment_order, rlp2);

		RelativeLayout payment_prices = new RelativeLayout(this);
		payment_prices.setPadding(toPx(2.9f), toPx(2.9f), toPx(2.9f), toPx(2.9f));
		payment_prices.setId(R.id.payment_subtotal);
		payment_prices.setGravity(Gravity.FILL_VERTICAL);

		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
				toPx(80), LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.BELOW, R.id.payment_order);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		payment_screen.addView(payment_prices, rlp3);

		RelativeLayout payment_numpad = new RelativeLayout(this);
		payment_numpad.setPadding(0, 0, 0, 0);
		payment_numpad.setId(R.id.payment_keypad);

		RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(
				toPx(80), toPx(76));
		rlp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		payment_screen.addView(payment_numpad, rlp4);

		RelativeLayout payment_footer = new RelativeLayout(this);
		payment_footer.setId(R.id.payment_total);
		payment_footer.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(
				toPx(75), toPxVertical(6));
		rlp5.addRule(RelativeLayout.BELOW, R.id.payment_subtotal);
		rlp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		payment_screen.addView(payment_footer, rlp5);

		RelativeLayout payment_extras = new RelativeLayout(this);
		payment_extras.setId(R.id.payment_extras);
		payment_extras.setPadding(0, 0, 0, 0);
		payment_extras.setBackgroundColor(0x44FF8888);
		RelativeLayout.LayoutParams rlp7 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		payment_screen.addView(payment_extras, rlp7);

		return payment_screen;
	}

	// The View Showing the Ticket's Items
	public View orderView() {
		// One row per ticket item, each followed by one row per option of that item, all in a
		// single table.
		TableLayout order_table = new TableLayout(this);
		order_table.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		order_table.setId(R.id.ticket_table);

		// Column 0 is the item id (used as the row id and to load options), 3 is parsed as an
		// integer and shown first, 5 is the text, and 4 is a decimal price.
		String[][] aExtra = pendingOrders.getItemsPendingByTicket(ORDER_ID, TICKET_ID);

		int i = 0;
		// The row index i advances in step with x, so both always point at the same item.
		for (int x = 0; x < aExtra.length; x++) {
			TableRow tr = new TableRow(this);
			tr.setBaselineAligned(false);
			tr.setId(Integer.parseInt(aExtra[i][0]));

			TextView a = new TextView(this);
			a.setWidth(toPx(6));
			a.setId(-1);
			a.setPadding(toPx(2.9f), 0, 0, 0);
			a.setTextSize(toPx(2.9f));
			a.setText(aExtra[i][3]);
			a.setTextColor(getColorScheme(-1));
			tr.addView(a);

			TextView b = new TextView(this);
			b.setPadding(0, 0, 0, 0);
			b.setId(-2);
			b.setWidth(toPx(40));
			b.setTextSize(toPx(2.9f));
			b.setText(aExtra[i][5]);
			b.setTextColor(getColorScheme(-1));
			tr.addView(b);

			TextView c = new TextView(this);
			c.setWidth(toPx(14));
			c.setPadding(5, 0, 5, 0);
			c.setId(-3);
			c.setTextSize(toPx(2.9f));
			// Line amount is column 4 times the integer in column 3, e.g. 2.50 × 3 shows $7.50; a
			// non-numeric value throws here.
			c.setText("$"
					+ String.format(
							"%.2f",
							new Double(new Double(aExtra[i][4]).doubleValue()
									* Integer.parseInt(aExtra[i][3]))));
			c.setGravity(Gravity.RIGHT);
			c.setTextColor(getColorScheme(-1));
			tr.addView(c);

			order_table.addView(tr);

			String[][] options = pendingOrders.getOptionsPending(aExtra[i][0]);

			for (int y = 0; y < options.length; y++) {
				TableRow tr2 = new TableRow(this);
				tr2.setBaselineAligned(false);

				TextView a1 = new TextView(this);
				a1.setWidth(toPx(6));
				a1.setId(Integer.parseInt(aExtra[i][0]));
				a1.setPadding(toPx(2.9f), 0, 0, 0);
				a1.setTextSize(toPx(2.9f));
				a1.setText(options[y][4]);
				a1.setTextColor(getColorScheme(-1));
				tr2.addView(a1);

				TextView b1 = new TextView(this);
				b1.setPadding(50, 0, 0, 0);
				b1.setId(-2);
				b1.setTextSize(toPx(2.9f));
				// An empty option column 3 shows only column 6; otherwise it is wrapped as a
				// prefix, e.g. "-A- B".
				if (options[y][3].equalsIgnoreCase("")) {
					b1.setText(options[y][6]);
				} else {
					b1.setText("-" + options[y][3] + "- " + options[y][6]);
				}
				b1.setTextColor(getColorScheme(-1));
				tr2.addView(b1);

				TextView c1 = new TextView(this);
				c1.setWidth(toPx(14));
				c1.setPadding(5, 0, 0, 0);
				c1.setId(-3);
				c1.setTextSize(toPx(2.9f));
				// Option amount is column 4 times column 5, both parsed as decimals.
				c1.setText("$"
						+ String.format(
								"%.2f",
								new Double(new Double(options[y][4]).doubleValue()
										* new Double(options[y][5]).doubleValue())));
				c1.setGravity(Gravity.RIGHT);
				c1.setTextColor(getColorScheme(-1));

				tr2.addView(c1);
				order_table.addView(tr2);
			}
			i++;
		}
		return order_table;
	}

	// The Subtotal View
	public View subtotalView() {
		TableLayout subtotalHolder = new TableLayout(this);
		// Paid is the sum of the four tenders and Balance Due is the total less that sum, e.g.
		// total 16.50 and cash 10.00 give paid 10.00 and balance 6.50.
		double[] subtotalArray = {
				SUBTOTAL,
				DISCOUNT,
				TAX_AMOUNT,
				GRAT_AMOUNT,
				TOTAL,
				CASH_PAID + CREDIT_PAID + GIFTCARD_PAID + CHECK_PAID,
				TOTAL - CASH_PAID - CREDIT_PAID - GIFTCARD_PAID - CHECK_PAID
		};
		String[] titles = { "Subtotal:", "Discount:", "Tax:", "Gratuity:",
				"Total:", "Paid:", "Balance Due:" };

		for (int i = 0; i < subtotalArray.length; i++) {
			TableRow tr2 = new TableRow(this);
			tr2.setBaselineAligned(false);

			TextView a = new TextView(this);
			a.setWidth(toPx(35));
			a.setPadding(toPx(2.9f), 0, 0, 0);
			a.setTextSize(toPx(2.9f));
			a.setText(titles[i]);

			// Rows 0 to 4 use the scheme color; Paid is bold green and Balance Due bold red, for
			// both the label and the amount.
			if (i < 5) {
				a.setTextColor(getColorScheme(-1));
			} else if (i == 5) {
				a.setTextColor(0xff009933);
				a.setTypeface(null, Typeface.BOLD);
			} else if (i == 6) {
				a.setTextColor(0xffff0000);
				a.setTypeface(null, Typeface.BOLD);
			}

			tr2.addView(a);

			TextView c = new TextView(this);
			c.setWidth(toPx(35));
			c.setPadding(5, 0, 0, 0);
			c.setId(-3);
			c.setTextSize(toPx(2.9f));
			c.setText("$" + String.format("%.2f", new Double(subtotalArray[i])));
			c.setGravity(Gravity.RIGHT);

			if (i < 5) {
				c.setTextColor(getColorScheme(-1));
			} else if (i == 5) {
				c.setTextColor(0xff009933);
				c.setTypeface(null, Typeface.BOLD);
			} else if (i == 6) {
				c.setTextColor(0xffff0000);
				c.setTypeface(null, Typeface.BOLD);
			}

			tr2.addView(c);

			subtotalHolder.addView(tr2);
		}
		// Wrapped in a scroll view; updateSubtotals discards and rebuilds this whole view after
		// each payment.
		ScrollView subtotalScroller = new ScrollView(this);
		subtotalScroller.addView(subtotalHolder);
		return subtotalScroller;
	}

	// The NumPad
	private void numpadView() {
		// Preset amounts from settings; indices 0 to 11 are read, so the array needs at least
		// twelve entries.
		double[] btn_text = settings.getCheckOouButtons();

		RelativeLayout numpadHolder = (RelativeLayout) findViewById(R.id.payment_keypad);

		RelativeLayout numpad = new RelativeLayout(this);
		numpad.setId(R.id.numpad);

		TableLayout nums = new TableLayout(this);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View numHolder = inflater.inflate(R.layout.three_colspan_textbar, null);
		text = (EditText) numHolder.findViewById(R.id.entry);
		text.setHeight(toPx(5));
		text.setTextSize(toPx(2));
		text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		text.addTextChangedListener(TEXT_LISTENER);
		nums.addView(numHolder);

		View col = inflater.inflate(R.layout.three_colspan_bar, null);
		RelativeLayout rl = (RelativeLayout) col.findViewById(R.id.col3);

		// Balance button, id 18, labelled with the current balance; tapping it takes the default
		// numpad branch and enters that balance as the amount. updateRemainingBalanceKey finds it
		// by this id.
		Button btotal = new Button(this);
		btotal.setWidth(toPx(24));
		btotal.setHeight(toPx(11));
		btotal.setId(18);
		btotal.setText("$" + (String.format("%.2f", new Double(BALANCE))));
		btotal.setTextColor(getColorScheme(-3));
		btotal.setTextSize(toPx(2.9f));
		btotal.setTypeface(WALKWAY);
		btotal.setBackgroundResource(getColorScheme(100));
		btotal.setOnClickListener(NUMPAD_LISTENER);
		btotal.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addView(btotal, rlp5);

		// Id 19 makes NUMPAD_LISTENER open the keyboard instead of parsing a label.
		Button bkeyin = new Button(this);
		bkeyin.setWidth(toPx(24));
		bkeyin.setHeight(toPx(11));
		bkeyin.setId(19);
		bkeyin.setText("Key In");
		bkeyin.setTextColor(getColorScheme(-3));
		bkeyin.setTextSize(toPx(2.9f));
		bkeyin.setTypeface(WALKWAY);
		bkeyin.setBackgroundResource(getColorScheme(100));
		bkeyin.setOnClickListener(NUMPAD_LISTENER);
		bkeyin.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams rlp6 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(bkeyin, rlp6);

		nums.addView(col);

		TableRow tr = new TableRow(this);
		tr.setBaselineAligned(false);

		// The three preset rows read the settings array down columns: the first row uses 0, 3, 6,
		// the second 1, 4, 7 and the third 2, 5, 8.
		Button b1 = new Button(this);
		b1.setWidth(toPx(16));
		b1.setHeight(toPx(11));
		b1.setId(1);
		b1.setText("$" + String.format("%.2f", new Double(btn_text[0])));
		b1.setTextColor(getColorScheme(-3));
		b1.setTextSize(toPx(2.9f));
		b1.setTypeface(WALKWAY);
		b1.setPadding(0, 0, 0, 0);
		b1.setBackgroundResource(getColorScheme(100));
		b1.setOnClickListener(NUMPAD_LISTENER);
		tr.addView(b1);

		Button b2 = new Button(this);
		b2.setWidth(toPx(16));
		b2.setHeight(toPx(11));
		b2.setId(2);
		b2.setText("$" + String.format("%.2f", new Double(btn_text[3])));
		b2.setTextColor(getColorScheme(-3));
		b2.setTextSize(toPx(2.9f));
		b2.setTypeface(WALKWAY);
		b2.setPadding(0, 0, 0, 0);
		b2.setBackgroundResource(getColorScheme(100));
		b2.setOnClickListener(NUMPAD_LISTENER);
		tr.addView(b2);

		Button b3 = new Button(this);
		b3.setWidth(toPx(16));
		b3.setHeight(toPx(11));
		b3.setId(3);
		b3.setText("$" + String.format("%.2f", new Double(btn_text[6])));
		b3.setTextColor(getColorScheme(-3));
		b3.setTextSize(toPx(2.9f));
		b3.setTypeface(WALKWAY);
		b3.setPadding(0, 0, 0, 0);
		b3.setBackgroundResource(getColorScheme(100));
		b3.setOnClickListener(NUMPAD_LISTENER);
		tr.addView(b3);

		nums.addView(tr);

		TableRow tr1 = new TableRow(this);
		tr1.setBaselineAligned(false);

		Button b4 = new Button(this);
		b4.setWidth(toPx(16));
		b4.setHeight(toPx(11));
		b4.setId(4);
		b4.setText("$" + String.format("%.2f", new Double(btn_text[1])));
		b4.setTextColor(getColorScheme(-3));
		b4.setTextSize(toPx(2.9f));
		b4.setTypeface(WALKWAY);
		b4.setPadding(0, 0, 0, 0);
		b4.setBackgroundResource(getColorScheme(100));
		b4.setOnClickListener(NUMPAD_LISTENER);
		tr1.addView(b4);

		Button b5 = new Button(this);
		b5.setWidth(toPx(16));
		b5.setHeight(toPx(11));
		b5.setId(5);
		b5.setText("$" + String.format("%.2f", new Double(btn_text[4])));
		b5.setTextColor(getColorScheme(-3));
		b5.setTextSize(toPx(2.9f));
		b5.setTypeface(WALKWAY);
		b5.setPadding(0, 0, 0, 0);
		b5.setBackgroundResource(getColorScheme(100));
		b5.setOnClickListener(NUMPAD_LISTENER);
		tr1.addView(b5);

		Button b6 = new Button(this);
		b6.setWidth(toPx(16));
		b6.setHeight(toPx(11));
		b6.setId(6);
		b6.setText("$" + String.format("%.2f", new Double(btn_text[7])));
		b6.setTextColor(getColorScheme(-3));
		b6.setTextSize(toPx(2.9f));
		b6.setTypeface(WALKWAY);
		b6.setPadding(0, 0, 0, 0);
		b6.setBackgroundResource(getColorScheme(100));
		b6.setOnClickListener(NUMPAD_LISTENER);
		tr1.addView(b6);

		nums.addView(tr1);

		TableRow tr3 = new TableRow(this);
		tr3.setBaselineAligned(false);

		Button b7 = new Button(this);
		b7.setWidth(toPx(16));
		b7.setHeight(toPx(11));
		b7.setId(7);
		b7.setText("$" + String.format("%.2f", new Double(btn_text[2])));
		b7.setTextColor(getColorScheme(-3));
		b7.setTextSize(toPx(2.9f));
		b7.setTypeface(WALKWAY);
		b7.setPadding(0, 0, 0, 0);
		b7.setBackgroundResource(getColorScheme(100));
		b7.setOnClickListener(NUMPAD_LISTENER);
		tr3.addView(b7);

		Button b8 = new Button(this);
		b8.setWidth(toPx(16));
		b8.setHeight(toPx(11));
		b8.setId(8);
		b8.setText("$" + String.format("%.2f", new Double(btn_text[5])));
		b8.setTextColor(getColorScheme(-3));
		b8.setTextSize(toPx(2.9f));
		b8.setTypeface(WALKWAY);
		b8.setPadding(0, 0, 0, 0);
		b8.setBackgroundResource(getColorScheme(100));
		b8.setOnClickListener(NUMPAD_LISTENER);
		tr3.addView(b8);

		Button b9 = new Button(this);
		b9.setWidth(toPx(16));
		b9.setHeight(toPx(11));
		b9.setId(9);
		b9.setText("$" + String.format("%.2f", new Double(btn_text[8])));
		b9.setTextColor(getColorScheme(-3));
		b9.setTextSize(toPx(2.9f));
		b9.setTypeface(WALKWAY);
		b9.setPadding(0, 0, 0, 0);
		b9.setBackgroundResource(getColorScheme(100));
		b9.setOnClickListener(NUMPAD_LISTENER);
		tr3.addView(b9);

		nums.addView(tr3);

		TableRow tr4 = new TableRow(this);
		tr4.setBaselineAligned(false);

		Button bclear = new Button(this);
		bclear.setWidth(toPx(16));
		bclear.setHeight(toPx(11));
		bclear.setId(10);

		// A zero setting in the bottom row falls back to a share of the total: 9 gives a quarter,
		// 10 a third and 11 a half, e.g. total 30.00 gives 7.50, 10.00 and 15.00.
		if (btn_text[9] == 0.0) {
			bclear.setText("$" + String.format("%.2f", new Double(TOTAL / 4)));
		} else {
			bclear.setText("$" + String.format("%.2f", new Double(btn_text[9])));
		}
		bclear.setBackgroundResource(getColorScheme(100));
		bclear.setTextColor(getColorScheme(-3));
		bclear.setTextSize(toPx(2.9f));
		bclear.setTypeface(WALKWAY);
		bclear.setPadding(0, 0, 0, 0);
		bclear.setOnClickListener(NUMPAD_LISTENER);
		tr4.addView(bclear);

		Button b0 = new Button(this);
		b0.setWidth(toPx(16));
		b0.setHeight(toPx(11));
		b0.setId(0);
		
		if (btn_text[10] == 0.0) {
			b0.setText("$" + String.format("%.2f", new Double(TOTAL / 3)));
		} else {
			b0.setText("$" + String.format("%.2f", new Double(btn_text[10])));
		}
		
		b0.setBackgroundResource(getColorScheme(100));
		b0.setTextColor(getColorScheme(-3));
		b0.setTextSize(toPx(2.9f));
		b0.setTypeface(WALKWAY);
		b0.setPadding(0, 0, 0, 0);
		b0.setOnClickListener(NUMPAD_LISTENER);
		tr4.addView(b0);

		Button bclose = new Button(this);
		bclose.setWidth(toPx(16));
		bclose.setHeight(toPx(11));
		bclose.setId(11);
		if (btn_text[11] == 0.0) {
			bclose.setText("$" + String.format("%.2f", new Double(TOTAL / 2)));
		} else {
			bclose.setText("$" + String.format("%.2f", new Double(btn_text[11])));
		}
		bclose.setBackgroundResource(getColorScheme(100));
		bclose.setTextColor(getColorScheme(-3));
		bclose.setTextSize(toPx(2.9f));
		bclose.setTypeface(WALKWAY);
		bclose.setPadding(0, 0, 0, 0);
		bclose.setOnClickListener(NUMPAD_LISTENER);
		tr4.addView(bclose);

		nums.addView(tr4);

		RelativeLayout payment_methods = new RelativeLayout(this);
		// Id 12 lets the header below be placed with an ABOVE rule naming this container.
		payment_methods.setId(12);
		payment_methods.setLayoutParams(new Gallery.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Entries 0 to 3 enable cash, credit, gift card and check; a disabled method gets a
		// transparent background and no listener, so tapping it does nothing.
		boolean[] methods = settings.paymentMethods();

		Button cash = new Button(this);
		cash.setId(R.id.payment_cash);
		if (methods[0]) {
			cash.setBackgroundDrawable(new BitmapDrawable(
					this.getResources(), Bitmap.createScaledBitmap(BitmapFactory
							.decodeResource(this.getResources(),
									R.drawable.cs_cash), toPx(19), toPx(14), true)));
			cash.setOnClickListener(NUMPAD_LISTENER);
		} else {
			cash.setBackgroundColor(0x00ffffff);
		}
		RelativeLayout.LayoutParams rlp10 = new RelativeLayout.LayoutParams(
				toPx(19), toPx(14));
		rlp10.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp10.setMargins(0, 0, toPx(1), toPx(2));
		payment_methods.addView(cash, rlp10);

		Button credit = new Button(this);
		credit.setId(R.id.payment_credit);
		if (methods[1]) {
			credit.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
					Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.cs_credit), toPx(19),
							toPx(14), true)));
			credit.setOnClickListener(NUMPAD_LISTENER);
		} else {
			credit.setBackgroundColor(0x00ffffff);
		}

		RelativeLayout.LayoutParams rlp11 = new RelativeLayout.LayoutParams(
				toPx(19), toPx(14));
		rlp11.addRule(RelativeLayout.BELOW, R.id.payment_cash);
		rlp11.setMargins(0, 0, toPx(1), toPx(2));
		payment_methods.addView(credit, rlp11);

		Button giftcard = new Button(this);
		giftcard.setId(R.id.payment_giftcard);
		if (methods[2]) {
			giftcard.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
					Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.cs_giftcard), toPx(19),
							toPx(14), true)));
			giftcard.setOnClickListener(NUMPAD_LISTENER);
		} else {
			giftcard.setBackgroundColor(0x00ffffff);
		}

		RelativeLayout.LayoutParams rlp12 = new RelativeLayout.LayoutParams(
				toPx(19), toPx(14));
		rlp12.addRule(RelativeLayout.BELOW, R.id.payment_credit);
		rlp12.setMargins(0, 0, toPx(1), toPx(2));
		payment_methods.addView(giftcard, rlp12);

		Button check = new Button(this);
		check.setId(R.id.payment_check);
		if (methods[3]) {
			check.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
					Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.cs_check), toPx(19), toPx(14),
							true)));
			check.setOnClickListener(NUMPAD_LISTENER);
		} else {
			check.setBackgroundColor(0x00ffffff);
		}

		RelativeLayout.LayoutParams rlp13 = new RelativeLayout.LayoutParams(
				toPx(19), toPx(14));
		rlp13.addRule(RelativeLayout.BELOW, R.id.payment_giftcard);
		rlp13.setMargins(0, 0, toPx(1), 0);
		payment_methods.addView(check, rlp13);

		// Layout additions
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp3.setMargins(toPx(7), 0, 0, 0);

		// Inside the numpad the number table sits bottom left and the payment methods bottom
		// right.
		numpad.addView(nums, rlp);
		numpad.addView(payment_methods, rlp2);

		TextView header = new TextView(this);
		header.setText("Enter Amount");
		header.setId(1000);
		header.setTextColor(0xff000000);
		header.setTextSize(toPx(3f));
		RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp0.addRule(RelativeLayout.ABOVE, 12);
		numpad.addView(header, rlp0);

		// The whole numpad is right-aligned in the keypad container with a left margin.
		numpadHolder.addView(numpad, rlp3);
		numpadHolder.invalidate();
	}

	// The Extra Buttons
	private void extras() {
		// Cleared first so a rebuild never stacks a second set of buttons.
		RelativeLayout extras = (RelativeLayout) findViewById(R.id.payment_extras);

		extras.removeAllViews();
		Button coupons = new Button(this);
		coupons.setId(R.id.coupons);
		coupons.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
				Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.cs_coupons), toPx(19), toPx(14),
						true)));
		// The coupon button opens the coupon list; a coupon chosen there comes back through
		// onNewIntent and onResume as a coupon_id extra.
		coupons.setOnClickListener(BUTTON_LISTENER);

		RelativeLayout.LayoutParams rlp10 = new RelativeLayout.LayoutParams(
				toPx(19), toPx(14));
		rlp10.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp10.setMargins(toPx(1), 0, toPx(1), toPx(2));

		extras.addView(coupons, rlp10);

		Button extra1 = new Button(this);
		// Ids 1 to 3 only need to be unique inside this container, where the BELOW rules chain
		// each button under the previous one.
		extra1.setId(1);
		extra1.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
				Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.cs_extras), toPx(19), toPx(14),
						true)));

		RelativeLayout.LayoutParams rlp11 = new RelativeLayout.LayoutParams(
				toPx(19), toPx(14));
		rlp11.addRule(RelativeLayout.BELOW, R.id.coupons);
		rlp11.setMargins(toPx(1), 0, toPx(1), toPx(2));

		extras.addView(extra1, rlp11);

		Button extra2 = new Button(this);
		extra2.setId(2);
		extra2.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
				Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.cs_extras), toPx(19), toPx(14),
						true)));

		RelativeLayout.LayoutParams rlp12 = new RelativeLayout.LayoutParams(
				toPx(19), toPx(14));
		rlp12.addRule(RelativeLayout.BELOW, 1);
		rlp12.setMargins(toPx(1), 0, toPx(1), toPx(2));

		extras.addView(extra2, rlp12);

		Button extra3 = new Button(this);
		extra3.setId(3);
		extra3.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
				Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
						this.getResources(), R.drawable.cs_extras), toPx(19), toPx(14),
						true)));

		RelativeLayout.LayoutParams rlp13 = new RelativeLayout.LayoutParams(
				toPx(19), toPx(14));
		rlp13.addRule(RelativeLayout.BELOW, 2);
		rlp13.setMargins(toPx(1), 0, toPx(1), 0);

		extras.addView(extra3, rlp13);

		extras.invalidate();
	}

	/////////////////////////// End Layouts ////////////////////////////
	
	private boolean payment() {
		Log.d("Here 1", Double.toString(TOTAL)+" "+Double.toString(CASH_PAID)+" "+Double.toString(CREDIT_PAID)+" "+Double.toString(GIFTCARD_PAID)+" "+Double.toString(CHECK_PAID));
		// Make sure the payment is correct
		if (((TOTAL - CASH_PAID - CREDIT_PAID - GIFTCARD_PAID - CHECK_PAID) < .001)) {
			String[] printers = settings.getPrinters();

			// With no printer an empty printer header is sent, with one it is used directly, and
			// with several the choice comes from a popup whose callback calls paid().
			if (printers.length == 0) {
				HEADERS.add("printer: ");
				paid();
			} else if (printers.length == 1) {
				HEADERS.add("printer:" + printers[0]);
				paid();
			} else {
				printerPopup(printers);
			}
		}
		return false;
	}

	private boolean paid() {
		// Taken before any header is added, so the change header and dialog use the final tender
		// totals.
		CHANGE = TOTAL - CASH_PAID - CREDIT_PAID - GIFTCARD_PAID - CHECK_PAID;

		// Get an invoice ID
		int invoice_id = pendingOrders.getNextTabletInvoiceID(ORDER_ID, TICKET_ID);
		HEADERS.add("invoice_id:" + Integer.toString(invoice_id));
		HEADERS.add("subtotal:" + String.format("%.2f", SUBTOTAL));
		HEADERS.add("tax_amount:" + String.format("%.2f", TAX_AMOUNT));
		HEADERS.add("discount:" + String.format("%.2f", DISCOUNT));
		HEADERS.add("total:" + String.format("%.2f", TOTAL));
		HEADERS.add("change:" + String.format("%.2f", CHANGE));
		HEADERS.add("gratuity:" + String.format("%.2f", GRAT_AMOUNT));

		// Do some local stuff
		int server_id = 0;
		int num_guests = 0;
		if ("Table".equals(ORDER_TYPE)) {
			server_id = table_info.getOwner(TABLE_ID);
			num_guests = table_info.getNumGuests(TABLE_ID);
		}

		// Date
		Date rawdate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = format.format(rawdate);
		HEADERS.add("date:" + date);

		// Writes the invoice to the local store before the server post, using the same date string
		// as the date header.
		pendingOrders.createInvoice(ORDER_ID, invoice_id,
				employee.getEmployeeId(), 0, // TILL ID
				CASH_PAID, CREDIT_PAID, CHECK_PAID, GIFTCARD_PAID, ORDER_TYPE,
				"Mobi " + "0001",
				TICKET_ID, server_id, num_guests, TABLE_ID, GRAT_AMOUNT, SUBTOTAL, TAX_AMOUNT,
				TOTAL, CHANGE, DISCOUNT, date, ORDER_TYPE);

		// Compute Tips
		double cash_tip = 0;
		double credit_tip = 0;
		double giftcard_tip = 0;
		double check_tip = 0;

		// The whole gratuity goes to the first tender, in cash, credit, gift card, check order,
		// whose paid amount covers it, e.g. gratuity 3.60 with cash 2.00 and credit 20.00 puts
		// 3.60 on credit. If none covers it every tip stays 0, and a zero gratuity adds 0.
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
		if (GRAT_AMOUNT > 0.0) {
			grat = "Y";
		}

		// Till and payment headers are sent only when the till is off or the employee may not use
		// it; the tips header also needs a positive tip.
		if ((settings.hasTill() == false) || (employee.canUseTill() == false)) {
			HEADERS.add("till:" + Integer.toString(TILL_ID));
			HEADERS.add("payments:"
					+ Double.toString(CASH_PAID) + ":"
					+ Double.toString(CREDIT_PAID) + ":"
					+ Double.toString(GIFTCARD_PAID) + ":"
					+ Double.toString(CHECK_PAID));

			if (cash_tip > 0 || credit_tip > 0 || giftcard_tip > 0 || check_tip > 0) {
				HEADERS.add("payments_tips:" + grat + ":"
						+ Double.toString(cash_tip) + ":"
						+ Double.toString(credit_tip) + ":"
						+ Double.toString(giftcard_tip) + ":"
						+ Double.toString(check_tip));
			}
		}

		// Close the order
		openTickets = pendingOrders.closeOrder(ORDER_ID, TICKET_ID);
		if (openTickets) {
			HEADERS.add("close:N");
		} else {
			HEADERS.add("close:Y");
		}

		// Remove customer
		if (settings.resetTable()) {
			table_info.resetTable(TABLE_ID, employee.getEmployeeId());
		}

		Log.d("Here 1", HEADERS.toString());
		// post
		String[] headers = HEADERS.toArray(new String[HEADERS.size()]);
		// The final header list is copied to an array and posted with the pending order store.
		new paymentConnecter(pendingOrders, headers, this);

		return true;
	}

	////////////////////////////////////////////////////////////////////////////
	/////////////////////// Start Helper * Handler Methods ////////////////////
	////////////////////////////////////////////////////////////////////////////

	private void setTotals() {
		// Calculate the subtotals
		double[] temp = pendingOrders.getSubtotals(ORDER_ID, TICKET_ID);
		SUBTOTAL = temp[0];

		DISCOUNT = coupons.getDiscount(ORDER_ID, TICKET_ID, SUBTOTAL);

		if (TAX) {
			TAX_AMOUNT = temp[1];

			double nontax;

			// With a positive non-taxable discount, tax shrinks by the share the whole discount
			// takes of the subtotal, e.g. subtotal 20.00, discount 5.00 and tax 1.60 give a ratio
			// of 0.25 and tax 1.20. A ratio above 1 removes nothing, and a zero subtotal skips the
			// step.
			if (coupons.getNonTaxableDiscount(ORDER_ID, TICKET_ID, SUBTOTAL) > 0.0) {
				if (SUBTOTAL > 0.0) {
					nontax = DISCOUNT / SUBTOTAL;
					if (nontax > 1.0) {
						nontax = 0.0;
					}

					TAX_AMOUNT = TAX_AMOUNT - (TAX_AMOUNT * nontax);
				}
			}
			
			// Tax is always rounded up to the next whole cent, from its decimal value. For example,
			// 1.231 becomes 1.24 and 1.24 stays 1.24.
			TAX_AMOUNT = BigDecimal.valueOf(TAX_AMOUNT).setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		} else {
			TAX_AMOUNT = 0.0;
		}

		// The gratuity is worked out once tax and discount are known: a taxed gratuity is the rate
		// on the taxed, discounted amount, otherwise on the subtotal. For example, 20.00 × 0.18 =
		// 3.60.
		if (GRATUITY) {
			if (settings.gratuityTax()) {
				GRAT_AMOUNT = (SUBTOTAL + TAX_AMOUNT - DISCOUNT) * settings.gratuity_amt();
			} else {
				GRAT_AMOUNT = SUBTOTAL * settings.gratuity_amt();
			}
		} else {
			GRAT_AMOUNT = 0.0;
		}

		// For example, a subtotal of 20.00 with tax 1.50, gratuity 0 and discount 5.00 gives a
		// total of 16.50. The balance is the total less any amounts already paid.
		TOTAL = SUBTOTAL + TAX_AMOUNT + GRAT_AMOUNT - DISCOUNT;
		BALANCE = TOTAL - CASH_PAID - CREDIT_PAID - GIFTCARD_PAID - CHECK_PAID;
	}

	public void change(String order, String tii, String ii) {
		// Marks the order paid in the local store, passing whether tickets remain open, before
		// showing the change dialog.
		pendingOrders.setOrderPaid(order, tii, ii, openTickets);
		// The dialog is built through runOnUiThread so this method can be called from any thread.
		runOnUiThread(changeRunnable);
	}

	private Runnable	changeRunnable = new Runnable() {
		public void run() {
			// Shows the change as a positive amount; OK returns to the ticket screen while tickets
			// stay open, otherwise to the order screen with "paid".
			new AlertDialog.Builder(PaymentActivity.this)
					.setTitle("Change")
					.setMessage("$" + String.format("%.2f", new Double(Math.abs(CHANGE))))
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (openTickets) {
								ticketScreen();
							} else {
								orderScreen("paid");
							}
						}
					}).show();
		}
	};

	public void alreadyPaid(String order, final String tii, String ii, final String mac) {
		// Records the order as paid locally as well, then reports which device had already taken
		// payment and leaves the screen the same way as the change dialog.
		pendingOrders.setOrderPaid(order, tii, ii, openTickets);
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(PaymentActivity.this)
						.setTitle("Order Already Paid")
						.setMessage("This order was paid for on " + mac)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (openTickets) {
									ticketScreen();
								} else {
									orderScreen("paid");
								}
							}
						}).show();
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////
	/////////////////////// Start Popups /////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	private void CreditCardPopup() {
		// The popup gets the reader setting, the credit service and the amount to charge; its
		// callback parses the first value as a processor response and passes the second as the
		// card holder name.
		sp = new PopupSwipe(this, toPx(64), toPx(55), new RelativeLayout(context),
				new CardEventListener() {
					@Override
					public void CardEvent(String value, String value2) {
						sp.dismiss();
						payment_credit_response(mercuryXmlHandler.readEntry(value), value2);
						Log.d("Blah 11", " " + value);

					}
				}, OC_PREFS.getCardReader(), credit, ENTERED_AMOUNT);

		// Every popup is centered on the payment_main root built by paymentView.
		sp.showAtLocation((View) findViewById(R.id.payment_main), Gravity.CENTER, 0, 0);
	}

	private void GiftCardPopup(String i) {
		// The gift card swipe only looks up a balance: the read value goes to the balance task and
		// nothing is added to the gift card total.
		sp = new PopupSwipe(this, toPx(64), toPx(55), new RelativeLayout(context),
				new CardEventListener() {
					@Override
					public void CardEvent(String value, String value2) {
						onGiftcardManual(value);
						sp.dismiss();
					}
				}, ENTERED_AMOUNT);

		sp.showAtLocation((View) findViewById(R.id.payment_main), Gravity.CENTER, 0, 0);
	}

	private void printerPopup(String[] printers) {
		csp = new PopupCustomStuff(this, toPx(64), toPx(50), new RelativeLayout(
				context), new NameSmallEventListener() {
			@Override
			public void NameSmallEvent(String name) {
				HEADERS.add("printer:" + name);
				paid();
				csp.dismiss();
			}
		}, printers);

		csp.showAtLocation((View) findViewById(R.id.payment_main), Gravity.CENTER, 0, 0);
		// Focus is turned off only after the popup is shown.
		csp.setFocusable(false);
	}

	////////////////////////////////////////////////////////////////////////////
	/////////////////////// Start Payment Options ///////////////////////////
	////////////////////////////////////////////////////////////////////////////

	private void payment_cash() {
		// Cash has no upper bound, so paying more than due drives the balance negative and paid()
		// later reports the difference as change.
		CASH_PAID += ENTERED_AMOUNT;
		BALANCE -= ENTERED_AMOUNT;
		updateSubtotals();
		// Redraws the panel first, then lets payment() finalise if the balance is now settled.
		updateRemainingBalanceKey();		
	}

	private void payment_credit() {
		// The amount must be positive and at most the remaining balance, within a tenth of a cent,
		// e.g. balance 10.00 accepts 10.00 and rejects 10.01.
		if (((TOTAL - CASH_PAID - CREDIT_PAID - GIFTCARD_PAID - CHECK_PAID - ENTERED_AMOUNT) > -0.001)
				&& (ENTERED_AMOUNT > 0)) {
			// With card processing off, the amount is recorded as paid directly with no card read.
			if (settings.credit() && settings.active_credit_cards()) {
				if (OC_PREFS.getCardReader() == 1) {
					// Reader setting 1 needs a connected Bluetooth device; without one a device
					// picker opens with request code 1, which onActivityResult forwards to the
					// base class.
					if (credit != null && credit.isBluetoothDeviceConnected()) {
						CreditCardPopup();
					} else {					
						BluetoothAdapter test = BluetoothAdapter.getDefaultAdapter();
						
						if (test != null) {
							Intent serverIntent = new Intent(context,
							SelectBluetoothDevice.class);
							startActivityForResult(serverIntent, 1);
						} else {
							youCantDoThat("This device does not support Bluetooth", "");
						}
					}
				} else if (OC_PREFS.getCardReader() == 2) {
					// Reader setting 2 starts the swipe on the credit service, and its result
					// returns through the card response broadcast.
					credit.startShuttleSwipe();
				} else {
					youCantDoThat("No Device Selected", "You havent selected a card reader. Please do so in the settings."); 	
				}

			} else {
				CREDIT_PAID += ENTERED_AMOUNT;
				BALANCE -= ENTERED_AMOUNT;
				updateSubtotals();
				updateRemainingBalanceKey();
			}
		} else if (ENTERED_AMOUNT <= 0) {
			youCantDoThat("Invalid Amount", "A credit card charge can not be made for $0.00");
		} else {
			youCantDoThat("Invalid Amount", "A credit card charge can not be made for more than the amount due");
		}
	}

	private void payment_giftcard() {
		// Processing types "I" and "L" open the swipe popup; any other value records the amount as
		// gift card payment directly, without a bounds check.
		String type = settings.giftcard_proc();

		if ("I".equalsIgnoreCase(type)) {
			GiftCardPopup("I");
		} else if ("L".equalsIgnoreCase(type)) {
			GiftCardPopup("L");
		} else {
			BALANCE -= ENTERED_AMOUNT;
			GIFTCARD_PAID += ENTERED_AMOUNT;
			updateSubtotals();
			updateRemainingBalanceKey();
		}
	}

	private void payment_check() {
		boolean over_allow = settings.check_over_allow();
		double over_amount = settings.check_over();
		
		// When overpaying by check is not allowed the allowance is zero, so the check may not
		// exceed the balance.
		if (over_allow == false) {
			over_amount = 0.0;
		}
		
		// A check may exceed the balance by up to the allowance, e.g. balance 20.00 with an
		// allowance of 5.00 accepts up to 25.00.
		if (((TOTAL - CASH_PAID - CREDIT_PAID - GIFTCARD_PAID - CHECK_PAID - ENTERED_AMOUNT) > -over_amount - 0.001)
				&& (ENTERED_AMOUNT > 0)) {
			CHECK_PAID += ENTERED_AMOUNT;
			BALANCE -= ENTERED_AMOUNT;
			updateSubtotals();
			updateRemainingBalanceKey();
		} else if (ENTERED_AMOUNT <= 0) {
			youCantDoThat("Invalid Amount", "A check can not be made out for $0.00");
		} else {
			youCantDoThat("Invalid Amount", "A check can not be made out for more than the amount due + $"
									+ String.format("%.2f", new Double(over_amount)));
		}
	}

	private void payment_credit_response(Entry e, String ccname) {
		Log.d("Here 6", " OMG ");
		// Only "approved" changes totals; "declined" and "error" show a message, and any other
		// status is ignored.
		if ("approved".equalsIgnoreCase(e.STATUS)) {
			// The authorised total comes from the response text and is parsed here, so a
			// non-numeric value throws.
			CREDIT_PAID += Double.parseDouble(e.ATHORIZE_TOTAL);
			BALANCE -= ENTERED_AMOUNT;

			// Create a transaction in our database
			long local_id = pendingOrders.createCreditTransaction(ORDER_ID, e.INVOICE_ID,
					e.ATHORIZE_TOTAL, ccname, e.CARD_TYPE, "A", "", null, e.AUTH_CODE,
					employee.getEmployeeId(), "Y",
					0, MAC_ADDRESS, "TMP", e.RECORD_NUMBER,
					e.AQUISITION_REFERENCE_DATA);

			// Post the transaction to the server
			ArrayList<String> TEMP_HEADERS = (ArrayList<String>) HEADERS.clone();
			TEMP_HEADERS.add("auth_total:" + e.ATHORIZE_TOTAL);
			TEMP_HEADERS.add("card_type:" + e.CARD_TYPE);
			TEMP_HEADERS.add("ccname:" + ccname);
			TEMP_HEADERS.add("proc_type:TMP");
			TEMP_HEADERS.add("acq_ref:" + e.AQUISITION_REFERENCE_DATA);
			TEMP_HEADERS.add("token:" + e.RECORD_NUMBER);
			TEMP_HEADERS.add("local_credit_id:" + String.valueOf(local_id));

			String[] headers = TEMP_HEADERS.toArray(new String[TEMP_HEADERS.size()]);

			new creditTransactionConnecter(pendingOrders, headers, this);
			
			updateSubtotals();
			updateRemainingBalanceKey();
		} else if ("declined".equalsIgnoreCase(e.STATUS)) {
			youCantDoThat("Unsuccessful Transaction", "Declined");
		} else if ("error".equalsIgnoreCase(e.STATUS)) {
			youCantDoThat("Unsuccessful Transaction", "Error: " + e.RESPONSE);
		}
	}

	private void updateRemainingBalanceKey() {
		// Runs the settle check before relabelling, so a payment that clears the balance finalises
		// the sale right here.
		payment();
		
		// The balance button is looked up from the entry field's grandparent by its id of 18.
		View numPadHolder = (View) text.getParent().getParent();
		Button btotal = (Button) numPadHolder.findViewById(18);
		btotal.setText("$" + (String.format("%.2f", new Double(BALANCE))));
	}

	private void updateSubtotals() {
		RelativeLayout subtotal = (RelativeLayout) findViewById(R.id.payment_subtotal);
		// Removes the old panel before adding the new one, otherwise the panels would stack.
		subtotal.removeAllViews();
		subtotal.addView(subtotalView());
		subtotal.invalidate();
	}

	////////////////////////////////////////////////////////////////////////////
	/////////////////////// Start Listeners ///////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	// Allow Keyboard input
	private void keyed_in() {
		// Selecting the text means the first key typed replaces the current amount.
		text.selectAll();
		text.setFocusable(true);
		text.requestFocus();
		InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forced because onResume keeps the window's keyboard hidden.
		input.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	// Keeps the entered amount in sync with the text field
	public TextWatcher	TEXT_LISTENER	= new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
			// Text that does not parse leaves the amount at 0, e.g. an empty field or a lone ".";
			// "12." parses as 12.0.
			Double temp = 0.0;

			try {
				temp = Double.parseDouble(arg0.toString());
			} catch (Throwable e) {
			}
			ENTERED_AMOUNT = temp;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	// Key-In text
	private void addToString(String string) {
		String temp = "";

		try {
			// Takes the text after the first "$", e.g. "$7.50" gives "7.50"; a label without "$"
			// throws out of bounds and falls back to the label itself, or to 0.00 for the header
			// text.
			temp = string.split("\\$")[1];
		} catch (Throwable e) {
			if ("Enter Amount".equals(string)) {
				temp = "0.00";
			} else {
				temp = string;
			}
		}

		try {
			ENTERED_AMOUNT = Double.parseDouble(temp);
			total = temp;
			// Setting the field also fires TEXT_LISTENER, which parses the same text into
			// ENTERED_AMOUNT again.
			text.setText(total);
		} catch (NumberFormatException e) {
			ENTERED_AMOUNT = 0;
			total = "0.00";
			text.setText(total);
			youCantDoThat("Invalid Number", "The value you entered isn't a number.");
		}
	}

	// The NumPad Buttons
	public OnClickListener	NUMPAD_LISTENER	= new OnClickListener() {
		@Override
		public void onClick(View arg1) {
			// Ids 19 and the four method ids have their own branches; every other registered view,
			// the presets 0 to 11 and the balance button 18, falls through to parse its label.
			final int id = arg1.getId();

			switch (id) {
			case 12:
				toggle = false;
				break;
			case 19:
				keyed_in();
				break;
			case R.id.payment_cash:
				payment_cash();
				break;
			case R.id.payment_credit:
				payment_credit();
				break;
			case R.id.payment_giftcard:
				payment_giftcard();
				break;
			case R.id.payment_check:
				payment_check();
				break;
			default:
				// The cast holds because every view given this listener is a Button, which is a
				// TextView.
				addToString((String) ((TextView) arg1).getText());
			}
		}
	};

	private OnClickListener	BUTTON_LISTENER	= new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Opens the coupon list; the chosen coupon returns as an intent extra and is applied
			// on the next resume.
			startActivity(new Intent(PaymentActivity.this, CouponListActivity.class));
		}
	};

	// Coupon Methods!
	private void checkCoupon(int i) {
		// checkConditions returns "true" when the coupon applies, or a reason string when it does
		// not.
		String test = coupons.checkConditions(ORDER_ID, TICKET_ID, i, SUBTOTAL);
		// A coupon flagged for override is refused outright for employees without coupon rights,
		// whatever its conditions.
		if (coupons.override(i) && !employee.coupon()) {
			youCantDoThat("Manager Required", "You do not have this privilege");
		} else if ("true".equals(test)) {
			// A coupon already on the ticket prompts whether to add it again or remove it;
			// otherwise it is added at once.
			if (coupons.checkDiscount(i, ORDER_ID)) {
				new AlertDialog.Builder(this)
						.setTitle("Coupon Already On Ticket")
						.setMessage("Do you want to add it again or remove it?")
						.setPositiveButton("Add", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int which) {
								addCoupon(i);
							}
						})
						.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteCoupon(i);
							}
						}).show();
			} else {
				addCoupon(i);
			}
		} else {
			// Only the three known reasons produce a message; any other reason string is ignored.
			if ("spend more".equals(test)) {
				youCantDoThat("Does Not Qualify",
						"The customer did not spend enough to qualify for that coupon");
			} else if ("short item".equals(test)) {
				youCantDoThat("Does Not Qualify",
						"The customer did not get enough required items for that coupon");
			} else if ("missing item".equals(test)) {
				youCantDoThat("Does Not Qualify",
						"The customer did not get all required items for that coupon");
			}
		}
	}

	private void addCoupon(int i) {
		coupons.addDiscount(ORDER_ID, TICKET_ID, employee.getEmployeeId(), i);
		// Only DISCOUNT and TOTAL are recomputed, from the tax and gratuity already held, before
		// the panel is redrawn.
		DISCOUNT = coupons.getDiscount(ORDER_ID, TICKET_ID, SUBTOTAL);
		TOTAL = SUBTOTAL + TAX_AMOUNT + GRAT_AMOUNT - DISCOUNT;
		updateSubtotals();
	}

	private void deleteCoupon(int i) {
		coupons.removeDiscount(ORDER_ID, TICKET_ID, i);
		// Same recalculation as addCoupon, after the discount has been removed from the store.
		DISCOUNT = coupons.getDiscount(ORDER_ID, TICKET_ID, SUBTOTAL);
		TOTAL = SUBTOTAL + TAX_AMOUNT + GRAT_AMOUNT - DISCOUNT;
		updateSubtotals();
	}

	////////////////////////////////////////////////////////////////////////////
	/////////////////////// Credit Transactions ///////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	private BroadcastReceiver	mMessageReceiver	= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String ksn = intent.getStringExtra("ksn");
			String track2 = intent.getStringExtra("track2");
			String ccname = intent.getStringExtra("ccname");
			Boolean popup = intent.getBooleanExtra("popup", false);
			String error = intent.getStringExtra("error");

			// The popup extra only opens the swipe popup; card data is handled on a later
			// broadcast.
			if (popup) {
				CreditCardPopup();
			} else {
				// A KSN means a card was read: the popup is closed and the track data, KSN,
				// entered amount and Wi-Fi MAC address are built into the processor request.
				if (ksn != null) {
					sp.dismiss();
					// Build the xml string for posting to the processor.
					String xml;

					xml = mercuryXmlHandler.mercurySwipeXMLBuilder(0, true, 1, 1, track2,
							ksn, ENTERED_AMOUNT, ((WifiManager) context
									.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
									.getMacAddress());

					final String request = xml;
					final String name = ccname;
					// The processor call is a network request, so it runs on its own thread, and
					// its response is applied back on the UI thread.
					new Thread(new Runnable() {
						public void run() {
							final String response = xmlConnecter.XmlConnecter("https://w1.mercurydev.net/ws/ws.asmx", request);

							runOnUiThread(new Runnable() {
								public void run() {
									payment_credit_response(mercuryXmlHandler.readEntry(response), name);
								}
							});
						}
					}).start();
				} else {
					// Without a KSN the broadcast's error text is shown.
					youCantDoThat("Card Read Error", error + " ");
				}
			}
		}

	};

	/**
	 * Looks up a gift card balance off the UI thread and shows it in a dialog, with a progress
	 * dialog shown during the lookup.
	 */
	final private class checkGiftcardBalance extends AsyncTask<String, Integer, String> {

		private String	giftcard;
		private String	balance;
		private long	timer	= 0;

		public checkGiftcardBalance(String card) {
			giftcard = card;
		}

		@Override
		protected void onPreExecute() {
			timer = System.nanoTime();

			// The progress dialog cannot be cancelled, so it stays until onPostExecute dismisses
			// it.
			pd = ProgressDialog.show(context, null, "Updating Pending Orders", true, false);
			pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.spinner));
		}

		@Override
		protected String doInBackground(String... params) {
			giftcardConnecter cardCheck = new giftcardConnecter(context, MAC_ADDRESS, giftcard);
			// The balance is kept in a field rather than returned, and onPostExecute reads it from
			// there.
			balance = cardCheck.postSingleOrderData();
			return null;
		}

		@Override
		protected void onPostExecute(String me) {
			long clock = System.nanoTime() - timer;
			clock -= 2000000000;
			if (clock > 0) {
				try {
					wait(clock);
				} catch (Throwable e) {
				}
			}

			// The balance dialog is shown before the progress dialog is closed.
			youCantDoThat("Gift Card Balance", " " + balance);
			pd.dismiss();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	/////////////////////// Return Actions ///////////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		// Results with this request code are parsed by IntentIntegrator, and a non-null result
		// starts a balance check on the scanned contents.
		case 49374:
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,
					resultCode, data);
			if (scanResult != null) {
				onGiftcardScan(scanResult);
			}
			break;
		default:
		}
	}

	private void onGiftcardScan(IntentResult r) {
		new checkGiftcardBalance(r.getContents()).execute("basic");
	}

	private void onGiftcardManual(String r) {
		new checkGiftcardBalance(r).execute("basic");
	}

	// Go to Ticket Details if Closing a Tab
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back leads counter order types to the order screen and every other type to the ticket
		// screen, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("Drive Thru".equals(ORDER_TYPE) || "To Go".equals(ORDER_TYPE)
					|| "For Here".equals(ORDER_TYPE)) {
				orderScreen("back");
			} else {
				ticketScreen();
			}

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void ticketScreen() {
		Intent i = new Intent(PaymentActivity.this, TicketActivity.class);
		// The ticket screen gets the order id and type, plus the table id for table orders, and
		// this screen finishes.
		i.putExtra("order_id", ORDER_ID);
		i.putExtra("order_type", ORDER_TYPE);
		if ("Table".equals(ORDER_TYPE)) {
			i.putExtra("table_id", TABLE_ID);
		}
		startActivity(i);
		finish();
	}

	private void orderScreen(String intent) {
		Intent i = new Intent(PaymentActivity.this, OrderActivity.class);

		// "paid" passes the table id for table orders and -1 otherwise; a back press passes the
		// order id and type except for table orders.
		if ("paid".equals(intent)) {
			if ("Table".equals(ORDER_TYPE)) {
				i.putExtra("paid", TABLE_ID);
			} else {
				i.putExtra("paid", -1);
			}
		} else if ("Table".equals(ORDER_TYPE)) {
			// Do nothing
		} else {
			i.putExtra("order_id", ORDER_ID);
			i.putExtra("type", ORDER_TYPE);
		}

		// REORDER_TO_FRONT brings an existing order screen forward instead of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		finish();
	}
}
