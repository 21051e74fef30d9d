/*
 * Shows one order's guest checks as side-by-side columns and lets staff move items between them,
 * print them, toggle gratuity and tax per check, and go on to payment or back to the order screen.
 * onResume reads the order from the intent and calls manageTickets, which builds the screen with
 * its footer and then one column per ticket through buildTicket. Item clicks run through
 * highlightClickedViews and highlightViews, which record the selection in ITEM_IDS and its source
 * ticket in DIRECTION. A click on another ticket's bump bar then calls moveViews, which moves the
 * rows on screen and saves the change through a TicketsRunnable. The tips and taxes lists are
 * indexed by ticket number and are read when payment starts.
 */
package oc.pos.pad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import oc.pos.pad.connecters.basicConnecter;
import oc.pos.pad.services.loadEmployee;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadSettings;

public class TicketActivity extends OrderCounterActivitys {

	private loadPending_order LPO;
	private loadSettings settings;
	private loadEmployee employee;
	/**
	 * DIRECTION holds the ticket number the current selection was taken from, and 0 means nothing
	 * is selected; TABLE_ID is read from the intent only for "Table" orders and otherwise stays 0.
	 */
	private int DIRECTION,TABLE_ID;
	private String ORDER_TYPE;
	/**
	 * Ids of the item rows currently highlighted, in click order; moveViews moves each of them and
	 * then empties the list.
	 */
	private ArrayList<Integer> ITEM_IDS = new ArrayList<Integer>();
	/**
	 * TICKET_NUM is the highest ticket number shown, which equals the number of ticket columns,
	 * since tickets are built as 1 to TICKET_NUM.
	 */
	private int METHOD = 1,TICKET_NUM = 0; // 1 - Item, 2 - Seat, 3 - Ticket
	/**
	 * Per-ticket gratuity flags indexed by ticket number; slot 0 is a placeholder added in
	 * onResume so that ticket 1 lands at index 1.
	 */
	private ArrayList<Boolean> tips = new ArrayList<Boolean>();
	/**
	 * Per-ticket tax flags at the same indices as tips; a ticket starts with tax on and gratuity
	 * off.
	 */
	private ArrayList<Boolean> taxes = new ArrayList<Boolean>();

	@Override
	public void onResume() {
		super.onResume();
		// The launching intent has to supply order_id and order_type, and table_id as well for
		// Table orders.
		Bundle bundle = getIntent().getExtras();
		ORDER_ID = bundle.getInt("order_id");
		ORDER_TYPE = bundle.getString("order_type");
		if("Table".equals(ORDER_TYPE))
			TABLE_ID = bundle.getInt("table_id");
		LPO = new loadPending_order(OC_DB,this);
		settings = new loadSettings(OC_DB,this);
		employee = new loadEmployee(OC_DB,this);
		// The configured ping time is multiplied by 1000, so a setting of 5 gives a CON_TIMEOUT of
		// 5000.
		CON_TIMEOUT = settings.ping_time()*1000;
		// The index 0 placeholders must exist before any ticket is built, because buildTicket
		// inserts at index ticket_id and List.add(index, value) throws when the index exceeds the
		// list size.
		tips.add(false);
		taxes.add(true);
		manageTickets();
	}

	private View.OnClickListener PRINT_ALL_TICKETS_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			printAllTickets();
		}
	};

	private View.OnClickListener EDIT_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			orderScreen();
		}
	};

	/**
	 * Each footer button carries a fixed resource id, so one listener serves every ticket and
	 * tells the action apart by id; the handlers then find the ticket through the button's
	 * parents.
	 */
	private View.OnClickListener TICKET_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.img_print:
					printTicket(v);
					break;
				case R.id.img_checkout:
					startPayment(v);
					break;
				case R.id.img_tip:
					toggleTip(v);
					break;
				case R.id.img_tax:
					toggleTax(v);
					break;
				case R.id.img_edit:
					finish();
					break;
			}
		}
	};

	private View.OnClickListener ITEM2COMP_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View arg1) {
			// A click on any cell of an item row whose status column is "O" toggles that item's
			// selection.
			highlightClickedViews(arg1);
		}
	};
	
	private View.OnClickListener OPTION2COMP_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View arg1) {
			// w is the clicked option row and its first cell carries the parent item's id;
			// searching the enclosing table for that id reaches the item row first, since the item
			// row comes before its options and the search goes in child order. The item row's
			// first cell is passed on, so an option click acts exactly like a click on its item.
			TableRow w = (TableRow) arg1.getParent();
			int id = w.getChildAt(0).getId();
			TableRow t = (TableRow)((View) w.getParent()).findViewById(id);
			View v = t.getChildAt(0);
			
			highlightClickedViews(v);
		}
	};
	
	private View.OnClickListener BUMP_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// v is the bump bar, whose parent is the ticket layout, so i is the target ticket
			// number. Items move only when something is selected and the target differs from the
			// ticket the selection came from.
			int i = ((View)v.getParent()).getId();
			if(DIRECTION != 0){
				if(!(DIRECTION == i)){
					moveViews(i);
				}
			}
		}
	};
	
	private View.OnClickListener METHOD_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The three method buttons use the fixed ids 88, 89 and 90; all are reset to the
			// unselected background before the clicked one is marked, so only the clicked one
			// shows as active.
			View x = findViewById(R.id.ticket_footer);
			x.findViewById(88).setBackgroundResource(getColorScheme(100));
			x.findViewById(89).setBackgroundResource(getColorScheme(100));
			x.findViewById(90).setBackgroundResource(getColorScheme(100));
			switch( v.getId() ) {
			case 88:
				v.setBackgroundResource(getColorScheme(97));
				METHOD = 1;
				break;
			case 89:
				v.setBackgroundResource(getColorScheme(97));
				METHOD = 2;
				break;
			case 90:
				v.setBackgroundResource(getColorScheme(97));
				METHOD = 3;
				break;
			}
		}
	};
	
	private View.OnClickListener SPLIT_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch( v.getId() ) {
				default:
					break;
			}
		}
	};
	
	private void manageTickets(){
		setContentView(ticketView());
		// One column more than getPendingTickets returns is shown, with a minimum of three: a
		// result of 4 gives 5 columns, a result of 0 gives 3. Tickets are built in ascending order
		// from 1, which the index-based inserts into tips and taxes require.
		TICKET_NUM = LPO.getPendingTickets(ORDER_ID)+1;
		if(TICKET_NUM < 3)
			TICKET_NUM = 3;
		LinearLayout ticket_holder = (LinearLayout) findViewById(R.id.ticket_holder);
		for(int j = 1; j <= TICKET_NUM; j++){
			ticket_holder.addView(buildTicket(j,true));
		}
	}
	
	/**
	 * Saves a move of items to another ticket through LPO.updateTickets; the loop flag makes one
	 * instance perform the update at most once, even if run again.
	 */
	public class TicketsRunnable implements Runnable{
		private final ArrayList<Integer> ids;
		private final int ticket_id;
		private boolean loop = true;
		public TicketsRunnable(ArrayList<Integer> temp_ids,int temp_ticket){
			// The list is kept as given, not copied, so callers pass their own copy; moveViews
			// passes a copy because it clears ITEM_IDS right after.
			ids = temp_ids;
			ticket_id = temp_ticket;
		}

		@Override
		public void run() {
			if( loop ) {
				LPO.updateTickets(ids,ORDER_ID,ticket_id);
				loop = false;
			}
		}
	}

	Runnable updateTicketsTask = new Runnable() {
		@Override
		public void run() {
			updateTickets();
		}
	};

	private void updateTickets() {
	}

	/**
	 * Called by moveViews when items land on the highest-numbered ticket, so that another ticket
	 * column is appended after it.
	 */
	private void addNewTicket(){
		TICKET_NUM++;
		LinearLayout ticket_holder = (LinearLayout) findViewById(R.id.ticket_holder);
		ticket_holder.addView(buildTicket(TICKET_NUM,true));
	}

	// builds the main ticket screen
	private View ticketView() {
		// The screen is a RelativeLayout with the footer pinned to the bottom and the horizontally
		// scrolling ticket holder filling the space above it.
		RelativeLayout ticket_screen = new RelativeLayout(this),ticket_footer = new RelativeLayout(this),methods = new RelativeLayout(this);
		RelativeLayout method_item = new RelativeLayout(this),method_seat = new RelativeLayout(this),method_ticket = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp1,rlp2,rlp3,rlp4,rlp6,rlp7,rlp8,rlp9;

		ticket_screen.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ticket_screen.setBackgroundColor(getColorScheme(-2));

		// ticket footer
		ticket_footer.setPadding(toPx(3), toPx(3), toPx(3), toPx(3));
		ticket_footer.setId(R.id.ticket_footer);

		{   // Methods
			// Item starts with the selected background, matching METHOD's initial value of 1,
			// while Seat and Ticket start unselected.
			method_item.setBackgroundResource(getColorScheme(97));
			method_item.setPadding(toPx(2),0,toPx(2),0);
			method_item.setId(88);
			method_item.setOnClickListener(METHOD_LISTENER);

			TextView method_item_text = new TextView(this);
			method_item_text.setTextSize(toPx(2.5F));
			method_item_text.setText("Item");
			method_item_text.setTextColor(getColorScheme(-1));
			RelativeLayout.LayoutParams rlp16 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp16.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp16.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			method_item.addView(method_item_text,rlp16);

			ImageView method_item_image = new ImageView(this);
			method_item_image.setImageResource(getColorScheme(98));
			RelativeLayout.LayoutParams rlp17 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp17.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp17.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			method_item.addView(method_item_image,rlp17);

			// The three method buttons share one size and sit left, centre and right along the
			// bottom of the methods row.
			rlp6 = new RelativeLayout.LayoutParams(toPx(30), toPx(8));
			rlp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			methods.addView(method_item,rlp6);


			method_seat.setBackgroundResource(getColorScheme(100));
			method_seat.setPadding(toPx(2),0,toPx(2),0);
			method_seat.setId(89);
			method_seat.setOnClickListener(METHOD_LISTENER);

			TextView method_seat_text = new TextView(this);
			method_seat_text.setTextSize(toPx(2.5F));
			method_seat_text.setText("Seat");
			method_seat_text.setTextColor(getColorScheme(-1));
			RelativeLayout.LayoutParams rlp18 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp18.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp18.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			method_seat.addView(method_seat_text,rlp18);

			ImageView method_seat_image = new ImageView(this);
			method_seat_image.setImageResource(getColorScheme(98));
			RelativeLayout.LayoutParams rlp19 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp19.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp19.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			method_seat.addView(method_seat_image,rlp19);

			rlp7 = new RelativeLayout.LayoutParams(toPx(30), toPx(8));
			rlp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlp7.addRule(RelativeLayout.CENTER_HORIZONTAL);

			methods.addView(method_seat,rlp7);


			method_ticket.setBackgroundResource(getColorScheme(100));
			method_ticket.setPadding(toPx(2),0,toPx(2),0);
			method_ticket.setId(90);
			method_ticket.setOnClickListener(METHOD_LISTENER);

			TextView method_ticket_text = new TextView(this);
			method_ticket_text.setTextSize(toPx(2.5F));
			method_ticket_text.setText("Ticket");
			method_ticket_text.setTextColor(getColorScheme(-1));
			RelativeLayout.LayoutParams rlp20 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp20.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp20.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			method_ticket.addView(method_ticket_text,rlp20);

			ImageView method_ticket_image = new ImageView(this);
			method_ticket_image.setImageResource(getColorScheme(98));
			RelativeLayout.LayoutParams rlp21 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp21.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp21.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			method_ticket.addView(method_ticket_image,rlp21);

			rlp8 = new RelativeLayout.LayoutParams(toPx(30), toPx(8));
			rlp8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlp8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			methods.addView(method_ticket,rlp8);

			rlp9 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlp9.addRule(RelativeLayout.CENTER_HORIZONTAL);

			ticket_footer.addView(methods,rlp9);



		} //end of methods display bits


		{
			// The print-all and edit buttons use scheme images scaled to the same size and sit
			// side by side, edit placed right of print-all through id 101.
			Bitmap print_button = BitmapFactory.decodeResource(getResources(), getColorScheme(50));
			print_button = Bitmap.createScaledBitmap(print_button, toPx(21),toPx(7), true);
			Button print_tickets = new Button(this);
			print_tickets.setBackgroundDrawable(new BitmapDrawable(getResources(), print_button));
			print_tickets.setOnClickListener(PRINT_ALL_TICKETS_LISTENER);
			print_tickets.setId(101);
			rlp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp3.addRule(RelativeLayout.ABOVE,88);
			rlp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ticket_footer.addView(print_tickets,rlp3);

			Bitmap edit_button = BitmapFactory.decodeResource(getResources(), getColorScheme(53));
			edit_button = Bitmap.createScaledBitmap(edit_button, toPx(21),toPx(7), true);

			Button edit_order = new Button(this);
			edit_order.setBackgroundDrawable(new BitmapDrawable(getResources(), edit_button));
			edit_order.setOnClickListener(EDIT_LISTENER);
			edit_order.setId(102);
			rlp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp4.addRule(RelativeLayout.ABOVE,88);
			rlp4.addRule(RelativeLayout.RIGHT_OF,101);
			rlp4.setMargins(toPx(2),0,0,0);
			ticket_footer.addView(edit_order,rlp4);
		}

		// Layout
		rlp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toPx(25));
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ticket_screen.addView(ticket_footer,rlp2);

		//HorizontalScrollView
		HorizontalScrollView ticket_scroller = new HorizontalScrollView(this);
		ticket_scroller.setFillViewport(true);
		ticket_scroller.setId(R.id.ticket_scroller);

		// ticket_holder is the horizontal row that manageTickets and addNewTicket fill with ticket
		// columns; every lookup by ticket number starts from it.
		LinearLayout ticket_holder = new LinearLayout(this);
		ticket_holder.setId(R.id.ticket_holder);
		ticket_holder.setOrientation(LinearLayout.HORIZONTAL);
		ticket_scroller.addView(ticket_holder);
		rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rlp1.addRule(RelativeLayout.ABOVE, R.id.ticket_footer);
		ticket_screen.addView(ticket_scroller,rlp1);

		return ticket_screen;
	}

	/**
	 * Builds or refills the column for one ticket, whose view id is the ticket number that the
	 * click handlers read back through the parent chain. With new_ticket false the existing column
	 * is looked up and new views are added to it; manageTickets and addNewTicket both pass true.
	 */
	private View buildTicket(int ticket_id,boolean new_ticket){
		RelativeLayout ticket,footer = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp1,rlp2;
		// Inserts this ticket's default flags at index ticket_id, shifting any later entries up;
		// with tickets built as 1, 2, 3 after the placeholder, each insert lands at the end of the
		// list.
		taxes.add(ticket_id,true);
		tips.add(ticket_id,false);
		// A paid ticket gets no bump listener and shows a PAID label instead of its action
		// buttons, so it cannot receive moved items and offers no print, checkout, tip or tax
		// button.
		boolean notclickable = LPO.paidTicket(ORDER_ID,ticket_id);
		if(new_ticket){
		// setting the main layout for the tables
		ticket = new RelativeLayout(this);
			ticket.setId(ticket_id);
			ticket.setBackgroundResource(getColorScheme(100));
		}else{
			ticket = (RelativeLayout) findViewById(R.id.ticket_holder).findViewById(ticket_id);
		}

		// setting the bump button
		Bitmap header_button = BitmapFactory.decodeResource(getResources(), getColorScheme(19));
		header_button = Bitmap.createScaledBitmap(header_button, toPx(50),toPx(8), true);
		Button header = new Button(this);
		header.setBackgroundDrawable(new BitmapDrawable(getResources(), header_button));
		header.setId(R.id.ticket_bump_bar);
		if(!notclickable)
			header.setOnClickListener(BUMP_LISTENER);
		rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ticket.addView(header,rlp1);

		// setting the guest check number
		TextView num = new TextView(this);
		num.setText(String.valueOf(ticket_id));
		num.setTextColor(getColorScheme(-2));
		num.setPadding(0,0,toPx(4),0);
		num.setTypeface(WALKWAY);
		num.setTextSize(toPx(3.3F));
		RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp0.setMargins(0,toPx(1),0,0);
		ticket.addView(num,rlp0);

		// create the table for the items
		TableLayout order_table = new TableLayout(this);
		order_table.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		order_table.setId(R.id.ticket_table);
		TableRow tr = new TableRow(this);
		tr.setBaselineAligned(false);
		//Seat Headers
		TextView aa = new TextView(this);
		aa.setWidth(toPx(5));
		aa.setPadding(0,0,0,0);
		aa.setTextSize(toPx(3));
		aa.setText("S");
		aa.setTextColor(getColorScheme(-1));
		tr.addView(aa);
		//Quantity Headers
		TextView a = new TextView(this);
		a.setWidth(toPx(5));
		a.setPadding(0,0,0,0);
		a.setTextSize(toPx(3));
		a.setText("Q");
		a.setTextColor(getColorScheme(-1));
		tr.addView(a);
		//Item Headers
		TextView b = new TextView(this);
		b.setPadding(0,0,0,0);
		b.setWidth(toPx(25));
		b.setTextSize(toPx(3));
		b.setText("Name");
		b.setHorizontallyScrolling(false);
		b.setTextColor(getColorScheme(-1));
		tr.addView(b);
		//Price Headers
		TextView c = new TextView(this);
		c.setWidth(toPx(14));
		c.setPadding(5,0,5,0);
		c.setTextSize(toPx(3));
		c.setText("Price");
		c.setGravity(Gravity.RIGHT);
		c.setTextColor(getColorScheme(-1));
		tr.addView(c);
		order_table.addView(tr);



		// Item rows use these columns: 0 item id, 3 quantity, 4 unit price, 5 name, 6 seat, 7
		// status, and only status "O" makes the cells clickable. i is advanced once per pass, so
		// it always equals x.
		String[][] aExtra = LPO.getItemsPendingByTicket(ORDER_ID,ticket_id);
		int i = 0;
		for (int x = 0; x < aExtra.length; x++) {
			//BUILDS ITEMS
			TableRow tr1 = new TableRow(this);
			tr1.setBaselineAligned(false);
			// The row id is the item id, which findItemRow and highlightClickedViews rely on.
			tr1.setId(Integer.parseInt(aExtra[i][0]));

			//Seat
			TextView aa1 = new TextView(this);
			aa1.setWidth(toPx(5));
			// Item cells get the fixed ids -4, -1, -2 and -3 for seat, quantity, name and price,
			// so the item id sits on the row itself while option rows carry it on their first
			// cell; highlightViews and moveViews find an item's options by that first cell.
			aa1.setId(-4);
			aa1.setPadding(0,0,0,0);
			aa1.setTextSize(toPx(3));
			aa1.setText(aExtra[i][6]);
			aa1.setTextColor(getColorScheme(-1));
			if(aExtra[i][7].equalsIgnoreCase("O"))
				aa1.setOnClickListener(ITEM2COMP_LISTENER);
			tr1.addView(aa1);

			//Quantity
			TextView a1 = new TextView(this);
			a1.setWidth(toPx(5));
			a1.setId(-1);
			a1.setPadding(0,0,0,0);
			a1.setTextSize(toPx(3));
			a1.setText(aExtra[i][3]);
			a1.setTextColor(getColorScheme(-1));
			if(aExtra[i][7].equalsIgnoreCase("O"))
				a1.setOnClickListener(ITEM2COMP_LISTENER);
			tr1.addView(a1);

			//Name
			TextView b1 = new TextView(this);
			b1.setPadding(0,0,0,0);
			b1.setId(-2);
			b1.setWidth(toPx(25));
			b1.setTextSize(toPx(3));
			b1.setText(aExtra[i][5]);
			b1.setHorizontallyScrolling(false);
			b1.setTextColor(getColorScheme(-1));
			if(aExtra[i][7].equalsIgnoreCase("O"))
				b1.setOnClickListener(ITEM2COMP_LISTENER);
			tr1.addView(b1);

			//Price
			TextView c1 = new TextView(this);
			c1.setWidth(toPx(14));
			c1.setPadding(5,0,5,0);
			c1.setId(-3);
			c1.setTextSize(toPx(3));
			// The line price is unit price times quantity to two decimals, so 4.5 and 2 show as
			// "$9.00"; a non-numeric price or quantity makes valueOf or parseInt throw.
			c1.setText("$"+String.format("%.2f",(Double.valueOf(aExtra[i][4])*Integer.parseInt(aExtra[i][3]))));
			c1.setGravity(Gravity.RIGHT);
			c1.setTextColor(getColorScheme(-1));
			if(aExtra[i][7].equalsIgnoreCase("O"))
				c1.setOnClickListener(ITEM2COMP_LISTENER);
			tr1.addView(c1);
			order_table.addView(tr1);

			//BUILDS OPTIONS
			String[][] options = LPO.getOptionsPending(aExtra[i][0]);
			for(int y = 0;y<options.length;y++){
				TableRow tr2 = new TableRow(this);
				tr2.setBaselineAligned(false);

				//Seat
				TextView aa2 = new TextView(this);
				aa2.setWidth(toPx(5));
				// The seat and quantity cells of an option carry the parent item's id;
				// OPTION2COMP_LISTENER reads the seat cell to find the item, and the first-cell
				// scans use it to group options with their item.
				aa2.setId(Integer.parseInt(aExtra[i][0]));
				aa2.setPadding(0,0,0,0);
				aa2.setTextSize(toPx(3));
				aa2.setText(aExtra[i][6]);
				aa2.setTextColor(getColorScheme(-1));
				if(aExtra[i][7].equalsIgnoreCase("O"))
					aa2.setOnClickListener(OPTION2COMP_LISTENER);
				tr2.addView(aa2);

				//Quantity
				TextView a2 = new TextView(this);
				a2.setWidth(toPx(5));
				a2.setId(Integer.parseInt(aExtra[i][0]));
				a2.setPadding(0,0,0,0);
				a2.setTextSize(toPx(3));
				a2.setText(options[y][4]);
				a2.setTextColor(getColorScheme(-1));
				if(aExtra[i][7].equalsIgnoreCase("O"))
					a2.setOnClickListener(OPTION2COMP_LISTENER);
				tr2.addView(a2);

				//Name
				TextView b2 = new TextView(this);
				b2.setPadding(0,0,0,0);
				b2.setId(-2);
				b2.setTextSize(toPx(3));
				b2.setWidth(toPx(25));
				// A non-empty column 3 is shown between dashes before the name, so "ADD" and
				// "Cheese" give "-ADD- Cheese"; an empty one shows the name alone.
				if(options[y][3].equalsIgnoreCase("")){
					b2.setText(options[y][6]);
				}else{
					b2.setText("-"+options[y][3]+"- "+options[y][6]);
				}
				b2.setTextColor(getColorScheme(-3));
				if(aExtra[i][7].equalsIgnoreCase("O"))
					b2.setOnClickListener(OPTION2COMP_LISTENER);
				tr2.addView(b2);

				//Price
				TextView c2 = new TextView(this);
				c2.setWidth(toPx(14));
				c2.setPadding(5,0,0,0);
				c2.setId(-3);
				c2.setTextSize(toPx(3));
				// The option price is column 4 times column 5, where column 4 is also the quantity
				// shown: 2 and 0.75 give "$1.50".
				c2.setText("$"+String.format("%.2f",Double.valueOf(options[y][4])*Double.valueOf(options[y][5])));
				c2.setGravity(Gravity.RIGHT);
				c2.setTextColor(getColorScheme(-3));
				if(aExtra[i][7].equalsIgnoreCase("O"))
					c2.setOnClickListener(OPTION2COMP_LISTENER);
				tr2.addView(c2);
				order_table.addView(tr2);
			}
			i++;
		}
		order_table.invalidate();

		ScrollView order_holder = new ScrollView(this);
		order_holder.setId(R.id.ticket_vertical_scroller);
		order_holder.setFillViewport(true);
		order_holder.addView(order_table);
		rlp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The item list is placed below the bump bar, found by its id within this ticket's layout.
		rlp2.addRule(RelativeLayout.BELOW, R.id.ticket_bump_bar);
		ticket.addView(order_holder,rlp2);

		if(notclickable){
			TextView paid = new TextView(this);
			paid.setText("PAID");
			paid.setTextColor(Color.RED);
			paid.setBackgroundResource(R.drawable.red_border);
			RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp4.addRule(	RelativeLayout.ALIGN_PARENT_LEFT);
			footer.addView(paid,rlp4);
		}else{
		// create the footer containing the individual ticket buttons (print, checkout, gratuity, tax)

		// adding the print button
		Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_print);
		bitMap = Bitmap.createScaledBitmap(bitMap, toPx(12),toPx(12), true);
		// Each footer button sits in footer, which sits in the ticket layout, so the handlers read
		// the ticket number from the button's grandparent; the four buttons form one row, each
		// placed right of the one before by id.
		Button print = new Button(this);
		print.setId(R.id.img_print);
		print.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMap));
		print.setOnClickListener(TICKET_LISTENER);
		RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp4.addRule(	RelativeLayout.ALIGN_PARENT_LEFT);

		footer.addView(print,rlp4);

		// adding the checkout button
		Bitmap bitMapstle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_settle);
		bitMapstle = Bitmap.createScaledBitmap(bitMapstle, toPx(12),toPx(12), true);
		Button cashout = new Button(this);
		cashout.setId(R.id.img_checkout);
		cashout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMapstle));
		cashout.setOnClickListener(TICKET_LISTENER);
		RelativeLayout.LayoutParams rlp5= new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp5.addRule(	RelativeLayout.RIGHT_OF,R.id.img_print);
		footer.addView(cashout,rlp5);

		// adding the gratuity button
		Bitmap bitMapgra = BitmapFactory.decodeResource(getResources(), R.drawable.btn_gratuity);
		bitMapgra = Bitmap.createScaledBitmap(bitMapgra, toPx(12),toPx(12), true);
		Button tip = new Button(this);
		tip.setId(R.id.img_tip);
		tip.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMapgra));
		tip.setOnClickListener(TICKET_LISTENER);
		RelativeLayout.LayoutParams rlp6= new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp6.addRule(	RelativeLayout.RIGHT_OF,R.id.img_checkout);
		footer.addView(tip,rlp6);

		// adding the tax button
		Bitmap bitMaptax = BitmapFactory.decodeResource(getResources(), R.drawable.btn_tax);
		bitMaptax = Bitmap.createScaledBitmap(bitMaptax, toPx(12),toPx(12), true);
		Button tax = new Button(this);
		tax.setId(R.id.img_tax);
		tax.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMaptax));
		tax.setOnClickListener(TICKET_LISTENER);
		RelativeLayout.LayoutParams rlp7= new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp7.addRule(	RelativeLayout.RIGHT_OF,R.id.img_tip);
		footer.addView(tax,rlp7);
		}

		// finishing up the ticket
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(toPx(49), ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		ticket.addView(footer,rlp3);
		return ticket;
	}

	/**
	 * Moves every selected item, with its option rows, to the end of ticket table_id, then saves
	 * the move and clears the selection. Rows are removed from whichever table holds them, not
	 * from order_out, since a seat selection can span tickets; order_out is only redrawn.
	 */
	private void moveViews(int table_id){
		TableLayout order_out = ticketTable(DIRECTION);
		TableLayout order_in = ticketTable(table_id);
		for(int i = 0;i < ITEM_IDS.size();i++){
			TableRow r = findItemRow(ITEM_IDS.get(i));
			TableLayout t = (TableLayout) r.getParent();
			r.setBackgroundColor(0x00FFFFFF);
			ArrayList<TableRow> s = new ArrayList<TableRow>();
			// Option rows are collected before anything is removed, so removals cannot shift the
			// indices this scan walks over.
			for(int j = 0;j<t.getChildCount();j++){
				if(((TableRow)t.getChildAt(j)).getChildAt(0).getId() == ITEM_IDS.get(i)){
					((TableRow)t.getChildAt(j)).setBackgroundColor(0x00FFFFFF);
					s.add((TableRow)t.getChildAt(j));
				}
			}
			((TableLayout) r.getParent()).removeView(r);
			// The item row goes in before its options so they stay grouped under it on the
			// destination ticket.
			order_in.addView(r);
			for(int j = 0;j<s.size();j++){
				((TableLayout) s.get(j).getParent()).removeView(s.get(j));
				order_in.addView(s.get(j));
			}
		}
		// The runnable gets its own copy because ITEM_IDS is emptied right below.
		runThread(new TicketsRunnable(new ArrayList<Integer>(ITEM_IDS),table_id));

		ITEM_IDS.removeAll(ITEM_IDS);
		order_out.invalidate();
		order_in.invalidate();
		// Resetting DIRECTION to 0 marks that nothing is selected, so the next item click starts a
		// fresh selection.
		DIRECTION = 0;
		// When items land on the highest-numbered ticket a new one is appended: moving to ticket 3
		// of 3 adds ticket 4.
		if(TICKET_NUM == table_id){
			addNewTicket();
		}
	}

	private void toggleTax(View v){
		int i = ((View)v.getParent().getParent()).getId();

		// An enabled tax flag pairs with the normal icon and a disabled one with the grey icon;
		// each click flips both.
		if(taxes.get(i)){
			Bitmap bitMaptax = BitmapFactory.decodeResource(getResources(), R.drawable.btn_tax_grey);
			bitMaptax = Bitmap.createScaledBitmap(bitMaptax, toPx(12),toPx(12), true);
			v.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMaptax));
			taxes.set(i,false);
		}else{
			Bitmap bitMaptax = BitmapFactory.decodeResource(getResources(), R.drawable.btn_tax);
			bitMaptax = Bitmap.createScaledBitmap(bitMaptax, toPx(12),toPx(12), true);
			v.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMaptax));
			taxes.set(i,true);
		}
	}

	private void toggleTip(View v){
		int i = ((View)v.getParent().getParent()).getId();

		// For gratuity the pairing is the reverse of tax: the flag becomes true together with the
		// grey icon, and false restores the normal one.
		if(!tips.get(i)){
			Bitmap bitMapgra = BitmapFactory.decodeResource(getResources(), R.drawable.btn_gratuity_grey);
			bitMapgra = Bitmap.createScaledBitmap(bitMapgra, toPx(12),toPx(12), true);
			v.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMapgra));
			tips.set(i,true);
		}else{
			Bitmap bitMapgra = BitmapFactory.decodeResource(getResources(), R.drawable.btn_gratuity);
			bitMapgra = Bitmap.createScaledBitmap(bitMapgra, toPx(12),toPx(12), true);
			v.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMapgra));
			tips.set(i,false);
		}
	}

	/**
	 * arg1 is a clicked cell: its parent row's id is the item id, and the row's table, scroll view
	 * and ticket layout lead up to the ticket number.
	 */
	private void highlightClickedViews(View arg1) {
		View v = (View) arg1.getParent();
		int table_id = ((View) v.getParent().getParent().getParent()).getId();
		int id = v.getId();
		boolean highlight = true;
		// With no selection the click starts one on this ticket; otherwise only clicks on the
		// ticket the selection came from toggle the item, and a click on another ticket leaves the
		// clicked item unchanged.
		switch (DIRECTION) {
		case 0:
			highlightViews(id, highlight);
			DIRECTION = table_id;
			break;
		default:
			if (table_id == DIRECTION) {
				if (ITEM_IDS.contains(id))
				{
					highlight = false;
					highlightViews(id, highlight);
				}else{
					highlightViews(id, highlight);
				}
			}
			break;
		}
		// In Seat mode every id returned by getItemIdsByOrderAndSeat for this order and the
		// clicked id is set to the same state, and in Ticket mode every item of the clicked ticket
		// is; the clicked id and zero entries are skipped so the clicked item is not toggled
		// twice.
		if (METHOD == 2) {
			int []ids = LPO.getItemIdsByOrderAndSeat(ORDER_ID,id);
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] != id && ids[i] != 0) {
					highlightViews(ids[i], highlight);
				}
			}
		}else if( METHOD == 3 ) {
			int []ids = LPO.getItemIdsByOrderAndTicket(ORDER_ID,table_id);
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] != id && ids[i] != 0) {
					highlightViews(ids[i], highlight);
				}
			}
		}
		// Deselecting the last item clears the source ticket, so a selection can start on any
		// ticket again.
		if (ITEM_IDS.size() == 0) {
			DIRECTION = 0;
		}
	}

	private void highlightViews(int id, boolean highlight) {
		View v = findItemRow(id);
		TableLayout tl = (TableLayout) v.getParent();
		int color = 0x00FFFFFF;
		if (highlight) {
			// Selected rows get opaque blue 0xFF2358F5; unselected rows get the fully transparent
			// 0x00FFFFFF.
			color = 0xFF2358F5;
			ITEM_IDS.add(ITEM_IDS.size(), id);
		} else {
			// Deselecting removes the first occurrence of id; for an id not in the list indexOf
			// gives -1, and the exception from remove is swallowed, leaving the list unchanged.
			try {
				ITEM_IDS.remove(ITEM_IDS.indexOf(id));
			} catch(Throwable e) {}
		}
		v.setBackgroundColor(color);
		// The item's option rows are found by their first cell holding the item id and get the
		// same colour.
		for (int j = 0; j < tl.getChildCount(); j++) {
			if (((TableRow) tl.getChildAt(j)).getChildAt(0).getId() == id)
			{
				((TableRow) tl.getChildAt(j)).setBackgroundColor(color);
			}
		}
	}

	/**
	 * Looks the item's row up in the ticket tables, not in the ticket layouts around them, whose
	 * ids are ticket numbers that an item id can equal. A seat's items may lie on several tickets.
	 */
	private TableRow findItemRow(int id) {
		ViewGroup holder = (ViewGroup) findViewById(R.id.ticket_holder);
		View row = null;
		// The loop stops at the first ticket whose table holds the id; null comes back when none
		// does.
		for (int i = 0; row == null && i < holder.getChildCount(); i++) {
			row = holder.getChildAt(i).findViewById(R.id.ticket_table).findViewById(id);
		}
		return (TableRow) row;
	}

	/**
	 * The items table of the ticket with this number, looked up among the ticket layouts alone, as
	 * a search of the whole holder can meet an item row of that id on an earlier ticket first.
	 */
	private TableLayout ticketTable(int ticket_id) {
		ViewGroup holder = (ViewGroup) findViewById(R.id.ticket_holder);
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i).getId() == ticket_id) {
				return (TableLayout) holder.getChildAt(i).findViewById(R.id.ticket_table);
			}
		}
		// Null when no ticket column has that number.
		return null;
	}

	/**
	 * A blank ticket does nothing. With a till on this terminal the employee must be allowed to
	 * use it; without one, personal banks must be allowed for the order's bank type, and an
	 * employee with no open bank is offered to open one before payment starts.
	 */
	private void startPayment(View v){
		final int ticket = ((View)v.getParent().getParent()).getId();
		if(LPO.isTicketBlank(ORDER_ID, ticket)){

		}else{
			if(settings.hasTill()){
				if(employee.canUseTill()){
					payment(ticket);
				}else{
					youCantDoThat("","You are not assigned to this till and personal banks are not allowed on this order type.");
				}
			}else{
				if(settings.personalBanks(orderTypeToBankType(ORDER_TYPE))){
					if(employee.bank_open()){
						payment(ticket);
					}else{
						new AlertDialog.Builder(this)
								.setTitle("No Personal Bank Found")
								.setMessage("Do you want to open one?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										employee.openBank();
										payment(ticket);
									}
								})
								.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {  }
								})
								.show();
					}
				}else{
					youCantDoThat("","Till not configured on this terminal and personal banks are not allowed on this order type.");
				}
			}
		}
	}

	/**
	 * Passes the order, the ticket and that ticket's gratuity and tax flags to PaymentActivity and
	 * closes this screen; the flags are read at the ticket number, the index buildTicket used for
	 * them.
	 */
	private void payment(int ticket){
		Intent i = new Intent(this,PaymentActivity.class);
		i.putExtra("order_id", ORDER_ID);
		i.putExtra("order_type", ORDER_TYPE);
		i.putExtra("ticket_id", ticket);
		i.putExtra("gratuity", tips.get(ticket));
		i.putExtra("tax", taxes.get(ticket));
		if("Table".equals(ORDER_TYPE))
			i.putExtra("table_id", TABLE_ID);
		startActivity(i);
		finish();
	}

	private void orderScreen(){
		Intent i = new Intent(this,OrderActivity.class);
		// Table orders get no order id or type; FLAG_ACTIVITY_REORDER_TO_FRONT brings an
		// OrderActivity already in the task forward instead of starting another one.
		if(!"Table".equals(ORDER_TYPE)){
			i.putExtra("order_id", ORDER_ID);
			i.putExtra("type", ORDER_TYPE);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		finish();
	}

	private void printTicket(View v){
		int ticket = ((View)v.getParent().getParent()).getId();
		// Only a ticket with items is sent; the header strings carry the MAC_ADDRESS value, the
		// order id and this one guest check number.
		if (LPO.ticketHasItems(ORDER_ID, ticket)) {
			String[] headers = { "mac-" + MAC_ADDRESS, "order_id:" + Integer.toString(ORDER_ID), "guest_check:" + Integer.toString(ticket) };
			new basicConnecter(headers,this);
		}
	}

	private void printAllTickets() {
		String tickets = "";
		int j = 0;
		// The highest ticket, number TICKET_NUM, is not checked. Tickets with items are joined by
		// commas, so items on 1 and 3 give "1,3", and j counts the numbers added so the comma goes
		// before every one but the first; with no ticket holding items the headers still go out
		// with an empty list.
		for (int i = 1; i < TICKET_NUM; i++) {
			if (LPO.ticketHasItems(ORDER_ID, i)) {
				if (j != 0) {
					tickets += ",";
				}
				tickets += Integer.toString(i);
				j++;
			}
		}
		String[] headers = { "mac-" + MAC_ADDRESS, "order_id:" + Integer.toString(ORDER_ID), "guest_check:" + tickets };
		new basicConnecter(headers,this);
	}

	private String orderTypeToBankType(String type){
		// The to-go, for-here and drive-thru types and any unmatched type all map to "dinein";
		// some types are compared with string resources and others with fixed English text.
		if(getString(R.string.to_go).equals(type))
			return "dinein";
		if(getString(R.string.for_here).equals(type))
			return "dinein";
		if(getString(R.string.drive_thru).equals(type))
			return "dinein";
		if("Dine In".equals(type))
			return "dinein";
		if("Bar".equals(type))
			return "bar";
		if(getString(R.string.table).equals(type))
			return "table";
		if(getString(R.string.takeout).equals(type))
			return "takeout";
		if("Delivery".equals(type))
			return "delivery";
		return "dinein";
	}
}
