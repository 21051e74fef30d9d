/*
 * Shows a full-screen popup with a sortable list of pending orders, the items and options of the
 * chosen order below it, five service-method toggle buttons above, and Back and Manage Tickets
 * buttons at the bottom. The constructor builds every view once through mainView, which calls
 * pendingOrdersView and singleOrderView. Later clicks rebuild just one of the two scrolling tables
 * through updatePendingOrders or updateSingleOrder. The data comes from the loadPending_order
 * object, queried with the filter string, sort column, direction and selected order id held in
 * fields. Picking a row sets ORDER_ID and ORDER_TYPE, which Manage Tickets then hands to
 * PaymentActivity or TicketActivity as intent extras.
 */
package oc.pos.pad.popups;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import oc.pos.pad.PaymentActivity;
import oc.pos.pad.R;
import oc.pos.pad.TicketActivity;
import oc.pos.pad.services.loadPending_order;

public class PopupPendingOrders extends OrderCounterPopup {

	/**
	 * Toggle state for each service method, indexed the same as METHOD_STRINGS and the five method
	 * buttons. It is static, so a change made in one popup carries over to every later popup in
	 * the same process, and new buttons start with the background that matches it.
	 */
	private static boolean[] METHODS = {true,true,true,true,true}; // {'D','T','U','F','G'}
	/**
	 * Quoted letters that buildMethod joins into the filter string for the enabled methods.
	 */
	private static final String[] METHOD_STRINGS = {"'D'","'T'","'U'","'F'","'G'"};
	private loadPending_order LPO;
	private RelativeLayout numpadHolder;
	/**
	 * Starts as the constructor argument and is replaced by LPO.getOrderType when a pending row is
	 * clicked; it chooses between the payment and ticket screens and is sent as an intent extra.
	 */
	private String ORDER_TYPE;
	/**
	 * Id of the chosen order; 0 means none is chosen yet, which is the value singleOrderView
	 * queries with when the popup is first built and the value startTicketActivity checks.
	 */
	private int ORDER_ID = 0;
	private int TABLE_ID;
	
	/**
	 * The width and height arguments are not used: the popup is sized to the full display. LPO and
	 * the order fields are set before setContentView(mainView()), since building the tables
	 * already queries LPO with ORDER_ID, SORT, DESC and METHOD.
	 */
	public PopupPendingOrders(Context cntxt, int width, int height, boolean bgcolor, loadPending_order lpo, String order_type, int table) {
		super(cntxt);
		context = cntxt;
		LPO = lpo;
		ORDER_TYPE = order_type;
		TABLE_ID = table;
		setWidth(context.getResources().getDisplayMetrics().widthPixels);
		setHeight(context.getResources().getDisplayMetrics().heightPixels);
		setContentView(mainView());
		// True tints the existing background with scheme colour -2 in SRC mode, which replaces its
		// pixels with that colour; false swaps in the drawable resource returned for 99.
		if (bgcolor)
			getBackground().setColorFilter(getColorScheme(-2), PorterDuff.Mode.SRC);
		else	
			setBackgroundDrawable(context.getResources().getDrawable(getColorScheme(99)));
		
		
		
	}
	
	/**
	 * Passes straight to the superclass and builds no content, leaving LPO and numpadHolder unset,
	 * so the listeners and update methods here depend on the other constructor.
	 */
	public PopupPendingOrders(View view, int width, int height,
			boolean focusable, Context ctx) {
		super(view, width, height, focusable, ctx);
	}

	/**
	 * Builds the root layout and stores it in numpadHolder, which the update and toggle methods
	 * later search by id.
	 */
	private RelativeLayout mainView() {
        Button b_btnBack = new Button(context);
        // BUTTON_LISTENER switches on the ids -1 and -2 to tell Back from Manage Tickets.
        b_btnBack.setId(-1);
        b_btnBack.setWidth(toPx(13.8f));
        b_btnBack.setHeight(toPx(10.0f));
        b_btnBack.setPadding(0, 0,0,0);
        b_btnBack.setTextSize(toPx(2));
        b_btnBack.setOnClickListener(BUTTON_LISTENER);
        b_btnBack.setText("Back");
        b_btnBack.setTextColor(getColorScheme(-3));
        b_btnBack.setBackgroundResource(getColorScheme(100));
        
        
        Button b_btnTicketization = new Button(context);
        b_btnTicketization.setId(-2);
        b_btnTicketization.setWidth(toPx(13.8f));
        b_btnTicketization.setHeight(toPx(10.0f));
        b_btnTicketization.setPadding(0, 0,0,0);
        b_btnTicketization.setTextSize(toPx(2));
        b_btnTicketization.setOnClickListener(BUTTON_LISTENER);
        b_btnTicketization.setText("Manage Tickets");
        b_btnTicketization.setTextColor(getColorScheme(-3));
        b_btnTicketization.setBackgroundResource(getColorScheme(100));
        
        
        Button b_btnDI = new Button(context);
        b_btnDI.setId(R.id.popup_btn1);
        b_btnDI.setWidth(toPx(13.8f));
        b_btnDI.setHeight(toPx(10.0f));
        b_btnDI.setPadding(0, 0,0,0);
        b_btnDI.setTextSize(toPx(2));
        b_btnDI.setOnClickListener(BUTTON_LISTENER);
        b_btnDI.setText("Dine In");
        b_btnDI.setTextColor(getColorScheme(-3));
        // Background 97 marks an enabled method and 100 a disabled one, taken from the current
        // METHODS entry.
        b_btnDI.setBackgroundResource(getColorScheme(METHODS[0] ? 97 : 100));
        
        Button b_btnTake = new Button(context);
        b_btnTake.setId(R.id.popup_btn2);
        b_btnTake.setWidth(toPx(13.8f));
        b_btnTake.setHeight(toPx(10.0f));
        b_btnTake.setPadding(0, 0,0,0);
        b_btnTake.setTextSize(toPx(2));
        b_btnTake.setOnClickListener(BUTTON_LISTENER);
        b_btnTake.setText("Takeout");
        b_btnTake.setTextColor(getColorScheme(-3));
        b_btnTake.setBackgroundResource(getColorScheme(METHODS[1] ? 97 : 100));
        
        Button b_btnDrive = new Button(context);
        b_btnDrive.setId(R.id.popup_btn3);
        b_btnDrive.setWidth(toPx(13.8f));
        b_btnDrive.setHeight(toPx(10.0f));
        b_btnDrive.setPadding(0, 0,0,0);
        b_btnDrive.setTextSize(toPx(2));
        b_btnDrive.setOnClickListener(BUTTON_LISTENER);
        b_btnDrive.setText("Drive Thru");
        b_btnDrive.setTextColor(getColorScheme(-3));
        b_btnDrive.setBackgroundResource(getColorScheme(METHODS[2] ? 97 : 100));
        
        Button b_btnHere = new Button(context);
        b_btnHere.setId(R.id.popup_btn4);
        b_btnHere.setWidth(toPx(13.8f));
        b_btnHere.setHeight(toPx(10.0f));
        b_btnHere.setPadding(0, 0,0,0);
        b_btnHere.setTextSize(toPx(2));
        b_btnHere.setOnClickListener(BUTTON_LISTENER);
        b_btnHere.setText("For Here");
        b_btnHere.setTextColor(getColorScheme(-3));
        b_btnHere.setBackgroundResource(getColorScheme(METHODS[3] ? 97 : 100));
        
        Button b_btnGo = new Button(context);
        b_btnGo.setId(R.id.popup_btn5);
        b_btnGo.setWidth(toPx(13.8f));
        b_btnGo.setHeight(toPx(10.0f));
        b_btnGo.setPadding(0, 0,0,0);
        b_btnGo.setTextSize(toPx(2));
        b_btnGo.setOnClickListener(BUTTON_LISTENER);
        b_btnGo.setText("To Go");
        b_btnGo.setTextColor(getColorScheme(-3));
        b_btnGo.setBackgroundResource(getColorScheme(METHODS[4] ? 97 : 100));
        
        numpadHolder = new RelativeLayout(context);
    	numpadHolder.setPadding(toPx(3.0f), toPx(3.0f), toPx(3.0f), toPx(3.0f));
    	
    	ScrollView table_holder = new ScrollView(context);
        table_holder.setFillViewport(true);
        table_holder.setPadding(toPx(1.0f), toPx(1.0f), toPx(1.0f), toPx(1.0f));
        // The ids on both holders let updatePendingOrders and updateSingleOrder find them again
        // and let the layout rules place one below the other.
        table_holder.setId(R.id.popup_pending_holder);
        table_holder.setBackgroundResource(getColorScheme(100));
    	
        ScrollView table2_holder = new ScrollView(context);
        table2_holder.setFillViewport(true);
        table2_holder.setPadding(toPx(1.0f), toPx(1.0f), toPx(1.0f), toPx(1.0f));
        table2_holder.setId(R.id.popup_order_holder);
        table2_holder.setBackgroundResource(getColorScheme(100));
        
        RelativeLayout.LayoutParams rlp1   = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlp2   = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        // Both tables fill the width at a fixed height of toPxVertical(38), so long lists scroll
        // inside their holder.
        RelativeLayout.LayoutParams rlp3   = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  toPxVertical(38));
        RelativeLayout.LayoutParams rlp5   = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  toPxVertical(38));
        RelativeLayout.LayoutParams rlp6   = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlp7   = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlp8   = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlp9   = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlp10  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        
        // The five method buttons form a row along the top: the first is pinned top-left and each
        // next one sits RIGHT_OF the previous by id, with a margin after each but the last.
        rlp6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp6.setMargins(0, 0, toPx(6.0f), 0);
        
        rlp7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp7.addRule(RelativeLayout.RIGHT_OF, R.id.popup_btn1);
        rlp7.setMargins(0, 0, toPx(6.0f), 0);
        
        rlp8.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp8.addRule(RelativeLayout.RIGHT_OF, R.id.popup_btn2);
        rlp8.setMargins(0, 0, toPx(6.0f), 0);
        
        rlp9.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp9.addRule(RelativeLayout.RIGHT_OF, R.id.popup_btn3);
        rlp9.setMargins(0, 0, toPx(6.0f), 0);
        
        rlp10.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp10.addRule(RelativeLayout.RIGHT_OF, R.id.popup_btn4);
        
        // The order detail holder goes below the pending list, which itself goes below the first
        // method button.
        rlp5.addRule(RelativeLayout.BELOW, R.id.popup_pending_holder);
        
        rlp3.addRule(RelativeLayout.BELOW, R.id.popup_btn1);
        rlp3.setMargins(0, toPx(3.0f), 0, toPx(3.0f));
        
        // Back is pinned bottom-left and Manage Tickets bottom-right.
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        View table = pendingOrdersView();
        View table2 = singleOrderView();
        
        table_holder.addView(table);
        table2_holder.addView(table2);
        
        // RIGHT_OF and BELOW rules resolve against sibling ids, so each referenced view was given
        // its id above before being added here.
        numpadHolder.addView(b_btnBack, rlp2);
        numpadHolder.addView(b_btnTicketization, rlp1);
        numpadHolder.addView(b_btnDI, rlp6);
        numpadHolder.addView(b_btnTake, rlp7);
        numpadHolder.addView(b_btnDrive, rlp8);
        numpadHolder.addView(b_btnHere, rlp9);
        numpadHolder.addView(b_btnGo, rlp10);
        numpadHolder.addView(table_holder, rlp3);
        numpadHolder.addView(table2_holder, rlp5);
        
        return numpadHolder;
	}
	//----------------------------------------------------------------------------------------------------------------- TABLES ----------------------------------------------------------------------------- 	
	private int SORT = 0;
	/**
	 * SORT is the column index 0 to 2 and DESC the direction given to CustomComparator; both
	 * change only through toggleSort.
	 */
	private boolean DESC = false;
	/**
	 * Filter passed to LPO.getPendingOrders; it keeps this initial text until buildMethod rewrites
	 * it from METHODS on the first toggle.
	 */
	private String METHOD = "null";
	
	// Items and options of the selected order
	public View singleOrderView() {
		// Builds one row per item of ORDER_ID, each followed by one row per option of that item;
		// an empty item array gives an empty table.
		TableLayout order_table = new TableLayout(context);
		order_table.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// Each item row is read by column: 0 is the item id, 3 the quantity, 4 the unit price and
		// 5 the name.
		String[][] aExtra = LPO.getItemsPending(ORDER_ID,0);
		int i=0;
		// i is incremented once per pass, so it always equals x.
		for (int x=0; x<aExtra.length; x++) {
			TableRow tr = new TableRow(context);
			tr.setBaselineAligned(false);
			// Both the row id and the option lookup use the item id; a non-numeric id makes
			// Integer.parseInt throw NumberFormatException.
			tr.setId(Integer.parseInt(aExtra[i][0]));
			TextView qtyView = new TextView(context);
			qtyView.setWidth(toPx(6));
			qtyView.setId(-1);
			qtyView.setPadding(toPx(2.9f), 0,0,0);
			qtyView.setTextSize(toPx(2.9f));
			qtyView.setText(aExtra[i][3]);
			qtyView.setTextColor(getColorScheme(-1));
	        tr.addView(qtyView);
			TextView nameView = new TextView(context);
			nameView.setPadding(0, 0,0,0);
			nameView.setId(-2);
			nameView.setWidth(toPx(40));
			nameView.setTextSize(toPx(2.9f));
			nameView.setText(aExtra[i][5]);
			nameView.setTextColor(getColorScheme(-1));
	        tr.addView(nameView);
	        TextView priceView = new TextView(context);
			priceView.setWidth(toPx(14));
			priceView.setPadding(5,0,5,0);
			priceView.setId(-3);
			priceView.setTextSize(toPx(2.9f));
			// Line price is unit price times integer quantity, for example 2.50 and 3 giving
			// $7.50. String.format uses the default locale, so the decimal separator follows
			// device settings.
			priceView.setText(("$"+String.format("%.2f",Double.valueOf(aExtra[i][4])*(Integer.parseInt(aExtra[i][3])))));
			priceView.setGravity(Gravity.RIGHT);
			priceView.setTextColor(getColorScheme(-1));
	        tr.addView(priceView);
	        order_table.addView(tr);
			
			//Options
			String[][] options = LPO.getOptionsPending(aExtra[i][0]);
			// Options use column 3 as an optional prefix, 4 as the shown quantity, 5 as the second
			// factor of the price and 6 as the name.
			for (int y=0; y<options.length; y++) {
				TableRow tr2 = new TableRow(context);
				tr2.setBaselineAligned(false);
				TextView optionQtyView = new TextView(context);
				optionQtyView.setWidth(toPx(6));
				// Option rows carry no row id; the item id goes on the quantity cell instead.
				optionQtyView.setId(Integer.parseInt(aExtra[i][0]));
				optionQtyView.setPadding(toPx(2.9f), 0,0,0);
				optionQtyView.setTextSize(toPx(2.9f));
				optionQtyView.setText(options[y][4]);
				optionQtyView.setTextColor(getColorScheme(-1));
		        tr2.addView(optionQtyView);
		        TextView optionNameView = new TextView(context);
				optionNameView.setPadding(50, 0,0,0);
				optionNameView.setId(-2);
				optionNameView.setTextSize(toPx(2.9f));
				// An empty prefix shows the name alone; otherwise a prefix X is shown as -X-
				// followed by the name.
				if (options[y][3].equalsIgnoreCase("")) 
					optionNameView.setText(options[y][6]);
				else 
					optionNameView.setText("-"+options[y][3]+"- "+options[y][6]);
				optionNameView.setTextColor(getColorScheme(-1));
		        tr2.addView(optionNameView);
		        TextView optionPriceView = new TextView(context);
				optionPriceView.setWidth(toPx(14));
				optionPriceView.setPadding(5,0,0,0);
				optionPriceView.setId(-3);
				optionPriceView.setTextSize(toPx(2.9f));
				// Price is column 4 times column 5, both parsed as doubles, for example 0.50 and 2
				// giving $1.00.
				optionPriceView.setText(("$"+String.format("%.2f",Double.valueOf(options[y][4])*Double.valueOf(options[y][5]))));
				optionPriceView.setGravity(Gravity.RIGHT);
				optionPriceView.setTextColor(getColorScheme(-1));
		        tr2.addView(optionPriceView);
		        order_table.addView(tr2);
			}
			i++;
		}
		
		return order_table;
	}
	
	public View.OnClickListener PENDING_ORDER_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The clicked cell's parent is its TableRow, whose id is the order number set in
			// pendingOrdersView.
			ORDER_ID = ((View) view.getParent()).getId();
			ORDER_TYPE = LPO.getOrderType(ORDER_ID);
			// The row's parent is the pending TableLayout; every row, header included, gets
			// 0xFFFFFF, which has zero alpha and so clears any earlier highlight before the
			// clicked row is coloured opaque light blue.
			TableLayout temp = (TableLayout) view.getParent().getParent();
			for(int i=0;i<temp.getChildCount();i++){
				temp.getChildAt(i).setBackgroundColor(0xFFFFFF);
			}
			((View) view.getParent()).setBackgroundColor(0xFF94DBFF);
			// Only the detail table is rebuilt. The highlight is lost whenever the pending list is
			// rebuilt, but ORDER_ID stays set.
			updateSingleOrder();
		}
	};

	/**
	 * Header cells use ids 1 to 3, which SORT_LISTENER maps to sort columns 0 to 2.
	 */
	public View pendingOrdersView() {
		TableLayout table = new TableLayout(context);
		TableRow tr = new TableRow(context);
		tr.setBaselineAligned(false);
		TextView orderHeader = new TextView(context);
		orderHeader.setWidth(toPx(30));
		orderHeader.setHeight(toPx(11.0f));
		orderHeader.setId(1);
		orderHeader.setGravity(Gravity.CENTER_VERTICAL);
		orderHeader.setText("Order");
		orderHeader.setTextSize(toPx(3.1f));
		orderHeader.setTextColor(getColorScheme(-1));
		orderHeader.setOnClickListener(SORT_LISTENER);
        tr.addView(orderHeader);
        TextView terminalHeader = new TextView(context);
        terminalHeader.setWidth(toPx(30));
        terminalHeader.setHeight(toPx(11.0f));
        terminalHeader.setId(2);
        terminalHeader.setGravity(Gravity.CENTER_VERTICAL);
        terminalHeader.setText("Terminal");
        terminalHeader.setTextSize(toPx(3.1f));
        terminalHeader.setTextColor(getColorScheme(-1));
        terminalHeader.setOnClickListener(SORT_LISTENER);
        tr.addView(terminalHeader);
        TextView totalHeader = new TextView(context);
        totalHeader.setWidth(toPx(30));
        totalHeader.setHeight(toPx(11.0f));
        totalHeader.setId(3);
        totalHeader.setGravity(Gravity.CENTER_VERTICAL);
        totalHeader.setText("Total Due");
        totalHeader.setTextSize(toPx(3.1f));
        totalHeader.setTextColor(getColorScheme(-1));
        totalHeader.setOnClickListener(SORT_LISTENER);
        tr.addView(totalHeader);
        table.addView(tr);
        
        
        // Each entry is read as 0 order number, 1 terminal and 2 total due; the list is sorted in
        // place before any rows are made, so row order follows SORT and DESC.
        ArrayList<String[]> info = LPO.getPendingOrders(METHOD);
        Collections.sort(info, new CustomComparator(SORT,DESC));
        for (int i =0; i<info.size(); i++) {
        	TableRow tr2 = new TableRow(context);
        	tr2.setBaselineAligned(false);
        	// The row id is the parsed order number, which PENDING_ORDER_LISTENER reads back as
        	// ORDER_ID; all three cells share that listener, so a click anywhere on the row
        	// selects it.
        	tr2.setId(Integer.parseInt(info.get(i)[0]));
        	TextView rb1 = new TextView(context);
        	rb1.setWidth(toPx(30));
        	rb1.setHeight(toPx(11.0f));
        	rb1.setId(1);
        	rb1.setText(info.get(i)[0]);
        	rb1.setTextSize(toPx(3.1f));
        	rb1.setTextColor(getColorScheme(-1));
        	rb1.setOnClickListener(PENDING_ORDER_LISTENER);
    		tr2.addView(rb1);
           	TextView rb2 = new TextView(context);
           	rb2.setWidth(toPx(30));
           	rb2.setHeight(toPx(11.0f));
           	rb2.setId(2);
           	rb2.setText(info.get(i)[1]);
           	rb2.setTextSize(toPx(3.1f));
           	rb2.setTextColor(getColorScheme(-1));
           	rb2.setOnClickListener(PENDING_ORDER_LISTENER);
    		tr2.addView(rb2);
    		TextView rb3 = new TextView(context);
    		rb3.setWidth(toPx(30));
    		rb3.setHeight(toPx(11.0f));
    		rb3.setId(3);
    		rb3.setText(("$"+String.format("%.2f",Double.parseDouble(info.get(i)[2]))));
    		rb3.setTextSize(toPx(3.1f));
    		rb3.setTextColor(getColorScheme(-1));
    		rb3.setOnClickListener(PENDING_ORDER_LISTENER);
    		tr2.addView(rb3);
    		table.addView(tr2);
        }
        return table;
	}
	
	/**
	 * Orders pending-order entries by one column, with the result negated when descending.
	 */
	private class CustomComparator implements Comparator<String[]> {
		private int Col;
		private int DESC_INT = 1;
		private CustomComparator(int sortCol, boolean desc){
			Col = sortCol;
			if (desc) DESC_INT = -1;
		}
		@Override
		public int compare(String[] o1, String[] o2) {
			
			// The total column is compared as a number using the text before the first dollar
			// sign, so 9.5 sorts before 12.0; other columns compare as strings, where 10 sorts
			// before 9.
			if (Col == 2){
				Double temp1 =  Double.parseDouble(o1[Col].split("\\$")[0]);
				Double temp2 = Double.parseDouble(o2[Col].split("\\$")[0]);
				return DESC_INT*(temp1.compareTo(temp2));
			} else {
				return DESC_INT*(o1[Col].compareTo(o2[Col]));
			}
			
		}
	}
	
	public View.OnClickListener SORT_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Maps the header id to a column index and then rebuilds the pending list; an id
			// outside 1 to 3 still triggers the rebuild with the sort unchanged.
			switch (view.getId()){
	        case 1:
	        	toggleSort(0);
	            break;
	        case 2:
	        	toggleSort(1);
	        	break;
	        case 3:
	        	toggleSort(2);
	        	break;
	        }
			updatePendingOrders();
		}
	};
	
	/**
	 * Clicking the current column flips the direction; clicking another column only moves SORT and
	 * keeps DESC as it is. Example: from column 0 ascending, Terminal gives column 1 ascending,
	 * Terminal again gives descending, then Total gives column 2 still descending.
	 */
	private void toggleSort(int i){
		if (SORT == i){
		   if (DESC){ DESC = false; }
		   else { DESC = true; }
		} else SORT = i;	
	}
	
	public View.OnClickListener BUTTON_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
	        switch (view.getId()) {
	        case -1: // Back
	            close();
	            break;
	        case -2: // Ticketization
	        	// Counter orders go straight to payment, others to ticket management
	        	if ("Drive Thru".equals(ORDER_TYPE) || "To Go".equals(ORDER_TYPE) || "For Here".equals(ORDER_TYPE)){
	        		startPaymentActivity();
	        	} else {
	        		startTicketActivity();
	        	}
	            break;
	        case R.id.popup_btn1:
	        	toggleMethods(0, R.id.popup_btn1);
	        	break;
	        case R.id.popup_btn2:
	        	toggleMethods(1,R.id.popup_btn2);
	        	break;
	        case R.id.popup_btn3:
	        	toggleMethods(2,R.id.popup_btn3);
	        	break;
	        case R.id.popup_btn4:
	        	toggleMethods(3,R.id.popup_btn4);
	        	break;
	        case R.id.popup_btn5:
	        	toggleMethods(4,R.id.popup_btn5);
	        	break;
	        }
		}
	};
	
	private void startTicketActivity(){
		// The ticket screen opens only once an order has been chosen, but the popup closes in
		// either case.
		if (ORDER_ID != 0){
			Intent i = new Intent(context, TicketActivity.class);
			i.putExtra("order_id", ORDER_ID);
	    	i.putExtra("order_type", ORDER_TYPE);
	    	context.startActivity(i);
		}
		close();
	}
	
	private void startPaymentActivity(){
		// This path launches with whatever ORDER_ID holds, including 0; ticket 1, no gratuity and
		// tax applied are fixed extras.
		Intent i = new Intent(context, PaymentActivity.class);
		i.putExtra("order_id", ORDER_ID);
    	i.putExtra("order_type", ORDER_TYPE);
    	i.putExtra("ticket_id", 1);
    	i.putExtra("gratuity", false);
    	i.putExtra("tax", true);
    	if ("Table".equals(ORDER_TYPE)) i.putExtra("table_id", TABLE_ID);
    	context.startActivity(i);
    	close();
	}
	
	private void updatePendingOrders() {
		ScrollView pendingHolder = (ScrollView) numpadHolder.findViewById(R.id.popup_pending_holder);
		// A ScrollView takes only one direct child, so the old table is removed before the rebuilt
		// one is added; the rebuild reads the current METHOD, SORT and DESC.
		pendingHolder.removeAllViews();
	    pendingHolder.addView(pendingOrdersView());
	    pendingHolder.invalidate();
	}
	
	private void updateSingleOrder() {
		ScrollView orderHolder = (ScrollView) numpadHolder.findViewById(R.id.popup_order_holder);
		// Same single-child replacement, rebuilt for the current ORDER_ID.
		orderHolder.removeAllViews();
		orderHolder.addView(singleOrderView());
		orderHolder.invalidate();
	}
	
	/**
	 * Joins the quoted letters of the enabled methods with commas; for example, with D and U
	 * enabled METHOD becomes 'D', 'U', and with none enabled it becomes empty.
	 */
	private void buildMethod() {
		String temp = "";
		int j =0;
		for (int i=0; i<METHODS.length; i++) {
			if (METHODS[i]) { 
				// j counts the letters already added, so the separator goes only between entries.
				if (j != 0) temp +=", ";
				temp += METHOD_STRINGS[i];
				j++;
			}
		}
		METHOD = temp;
		// Only the pending list is refreshed; the detail table keeps showing the previously chosen
		// order.
		updatePendingOrders();
	}
	
	/**
	 * i indexes METHODS and j is the id of the matching button, whose background shows the new
	 * state: 100 for off, 97 for on, the same resources the buttons start with.
	 */
	private void toggleMethods(int i, int j){
		// Flips the static entry, so the new state also applies to popups opened later, then
		// rebuilds the filter and the list.
		boolean temp = METHODS[i];
		if (temp) {
			METHODS[i] = false;
			numpadHolder.findViewById(j).setBackgroundResource(getColorScheme(100));
		} 
		else {
			METHODS[i] = true;
			numpadHolder.findViewById(j).setBackgroundResource(getColorScheme(97));
		}
		  buildMethod();
	}
}
