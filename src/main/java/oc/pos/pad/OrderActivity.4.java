package oc.pos.pad;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import oc.pos.pad.addons.SelectBluetoothDevice;
import oc.pos.pad.addons.StickyDrawer;
import oc.pos.pad.addons.SwipeView;
import oc.pos.pad.services.ButtonDataHandler;
import oc.pos.pad.services.loadMenu_category;
import oc.pos.pad.services.loadMenu_items;
import oc.pos.pad.services.loadMenu_menus;
import oc.pos.pad.services.loadMenu_options;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadSettings;

public class OrderActivity extends OrderCounterActivitys {
	public Context context    = this;
	public String ORDER_FILLER = "";

	private static int MENU = 0;
	private ArrayList<Integer[]> OPTION_IDS = new ArrayList<Integer[]>();
	private int ITEM_ID;
	private int LAST_CAT_ID = 0;
	private int FIRST_SEAT = 1;
	private int SEAT_NUM = 1;
	private int SEAT_VIEW = 0;
	private int LAST_CAT_PAGE;
	
	// DB
	public loadMenu_category menu_category;
	public loadMenu_menus menu_menus;
	public loadMenu_items menu_items;
	public loadMenu_options menu_options;
	public loadSettings settings;
	public loadPending_order LPO;
	public String ORDER_TYPE;

	public ButtonDataHandler main_buttons;

	//Listeners
	
	
	private View.OnClickListener QUEUED_ORDERS_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View arg1) {
			TIMEOUT_EMP = 0; // reset
			queuedOrdersView();
		}
	};

	private void creditcardSwipe(){
		// getDefaultAdapter returns null when the device has no Bluetooth hardware. In that case
		// the device picker is never started.
		BluetoothAdapter test = BluetoothAdapter.getDefaultAdapter();
		if(test!=null){
			Intent serverIntent = new Intent(context, SelectBluetoothDevice.class);
			startActivityForResult(serverIntent, 1);
		}else{
			youCantDoThat("This device does not support Bluetooth","");
		}
	}
	
	private void setSwipeViewPage(int i){
		SwipeView main_view = (SwipeView) this.findViewById(R.id.swipe_view);
			// A failure to scroll, for example when the swipe view has not been inflated yet, is
			// ignored.
			try {
				main_view.scrollToPage(i);
			}catch (Throwable t){
			}
	}
	
	
	
	// VIEWS
	public void seatsView(){
		//Create the number pad
		Button b;
		RelativeLayout seats = (RelativeLayout) findViewById(R.id.seats);
		RelativeLayout.LayoutParams rlp;
		// j is the seat number shown on the next seat button, starting at FIRST_SEAT, and it is
		// also used as that button's view id, so RIGHT_OF and BELOW can point back at j-1 (the
		// button to the left) and j-4 or j-5 (the button above).
		int j = FIRST_SEAT;
		seats.removeAllViews();
		// Twelve cells: 1 is Change Category, 2 is Queued Orders or a blank, 3-6 are seats, 7 is
		// ">", 8 is "All" or "<", and 9-12 are seats. Each page therefore shows eight seats, from
		// FIRST_SEAT to FIRST_SEAT+7.
		for(int i=1;i<=12;i++){
			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			b  = new Button(this);
			b.setWidth(toPx(13.8F));
			b.setHeight(toPx(5));
			b.setPadding(0, 0, 0, 0);
			b.setTextSize(toPx(2));
			
			
			b.setTextColor(Integer.parseInt("-1"));
			b.setBackgroundResource(R.layout.rounded_button);
			// Buttons 7 and 8 are the page arrows and the "All" button, so they are never shown as
			// the selected seat, even when their position matches SEAT_NUM.
			if(SEAT_NUM==j && i!=7 && i!=8 && SEAT_VIEW!=0){
				b.getBackground().setColorFilter(Integer.parseInt("-16539664"),PorterDuff.Mode.MULTIPLY);
			}else if(i==8 && SEAT_VIEW==0 && FIRST_SEAT==1){
				b.getBackground().setColorFilter(Integer.parseInt("-16539664"),PorterDuff.Mode.MULTIPLY);
			}else{
				b.getBackground().setColorFilter(-17596,PorterDuff.Mode.SRC);
			}
			
			
			
			b.setOnClickListener(this.SEAT_LISTENER);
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
				  // The fixed ids 1000000 to 1000002 are kept well above the seat numbers, so the
				  // arrow and "All" buttons never share an id with a seat button used as a layout
				  // anchor.
				  rlp.addRule(RelativeLayout.RIGHT_OF,j-1);
				  b.setId(1000000);
				  b.setText(">");
			}else if(i==8){
				  // At i==8, j has already reached FIRST_SEAT+4, so j-4 is the first seat in the
				  // top row and this button sits below it.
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
				  // In the lower row, j-5 is the seat above the next column over, because the
				  // arrow button takes up the extra cell in that row.
				  rlp.addRule(RelativeLayout.BELOW,j-5);
				  rlp.addRule(RelativeLayout.RIGHT_OF,j-1);
				  b.setId(j);
				  b.setText(Integer.toString(j));
				  j=j+1;
			}else if(i==12){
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
		// Redrawing the seat buttons changes which seat is selected, so the current-order list is
		// rebuilt to match.
		this.resetCurrentOrders();
	}


	private void setHandle(){
		RelativeLayout handle = (RelativeLayout) findViewById(R.id.handle);
		RelativeLayout.LayoutParams rlp;
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ImageView img = new ImageView(this);
		handle.addView(img,rlp);
		handle.invalidate();	
	}
	
	
	private void reloadExtras(){
		TableLayout extras = (TableLayout) findViewById(R.id.extra1);
		
		if(extras!=null){
		extras.removeAllViews();
		String[][] aExtra = main_buttons.getButton(0,null);
		int i=0;
		// Row count is length/7 plus one, so 14 entries give three rows with the last one empty,
		// and 0 entries still give one row of seven transparent spacers.
		for(int f=0;f<Math.floor(aExtra.length/7)+1;f++){
			Button b;
			TableRow tr = new TableRow(this);
			tr.setBaselineAligned(false);
			for(int c=0;c<7;c++){
				// Cells are filled left to right, row by row, and column 6 holds each button's
				// grid slot, so rows must come in ascending slot order; a row whose slot is
				// skipped or out of order is never placed, and every button after it is dropped as
				// well.
				if(i<aExtra.length && f*7+c==Integer.parseInt(aExtra[i][6])){
					b  = new Button(this);
					b.setWidth(toPx(13.8F));
					b.setHeight(toPx(10));
					b.setPadding(0, 0, 0, 0);
					b.setTextSize(toPx(2));
					b.setText(aExtra[i][4]);
					b.setTextColor(-1);
					b.setBackgroundResource(R.layout.rounded_button);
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
		
		String[][] aExtra2 = main_buttons.getButton(0, null);
		
		i=0;
		for(int f=0;f<Math.floor(aExtra2.length/7)+1;f++){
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
					b.setTextColor(-1);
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
	

	private void StandardView(int the_id, int marker) {
		boolean new_view = false;
		int page = 0;
		// MENU is static, so this value is shared by every instance of the activity.
		if(DEMO_MODE==true){
			MENU = 2;
		}else{
			MENU = 1;	
		} 

		SwipeView swipe = (SwipeView) findViewById(R.id.swipe_view);
		// isEnabled() on a view that was not found throws on null. The catch block is what detects
		// a missing view and inflates it, so these calls must stay.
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
			
			// A table order with no filler yet opens on the table page (page 0). Any other order
			// opens on the menu page (page 1).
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

		// Categories and extras are built only when a page was inflated in this call. Otherwise
		// the rows built the first time stay in place, and cats is never cleared.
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
			// With no category chosen, the first category on LAST_CAT_PAGE is selected and its
			// menus are shown straight away by forcing marker 10.
			if(the_id==0 && aCat.length>0){
				marker=10;
				LAST_CAT_ID = Integer.parseInt(aCat[0][3]);
				the_id= Integer.parseInt(aCat[0][3]);
			}
			for(int f=0;f<7;f++){
				Button b;
				TableRow tr = new TableRow(this);
				tr.setBaselineAligned(false);
				for(int c=0;c<2;c++){
					// i counts grid cells in a 7x2 category grid. A category is placed only when
					// column 4 equals the current cell number, and the rows must be in ascending
					// cell order.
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
			menus.removeAllViews();
			// Changing category drops any item still being built: its last line is taken off both
			// current-order views and its chosen options are cleared.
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
						if(aMenu[j][6].equalsIgnoreCase("Y")){
							b.setText("-UNAVAIL- "+aMenu[j][0]);
						}else{
							b.setText(aMenu[j][0]);
							// When column 5 is non-zero, the button's id is that value and the
							// button opens it through the SAO listener. Otherwise the button's id
							// is the menu's own id.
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
			// A menu with exactly one item skips the item grid and goes straight to that item's
			// option sets.
			if(aMenu.length==1){
				this.setITEM_ID(Integer.parseInt(aMenu[i][3]));
				this.optionsetInflator(Integer.parseInt(aMenu[i][3]),marker);
			}else{
				menus.removeAllViews();
				// The item grid is capped at 7x5 cells, so any items past the 35th are not shown.
				for(int f=0;f<7;f++){
					Button b;
					TableRow tr = new TableRow(this);
					tr.setBaselineAligned(false);

					for(int c=0;c<5;c++){
						if(i<aMenu.length){
							b  = new Button(this);
							b.setId(Integer.parseInt(aMenu[i][3]));
							b.setWidth(toPx(13.8F));
							b.setHeight(toPx(10));
							b.setPadding(0, 0, 0, 0);
							b.setTextSize(toPx(2));
							if(aMenu[i][4].equalsIgnoreCase("Y")){
								b.setText("-UNAVAIL- "+aMenu[i][0]);
							}else{
								b.setText(aMenu[i][0]);
								b.setOnClickListener(this.MENU_ITEM_LISTENER);
							}
							b.setTextColor(-1);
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

			// Rows are length/5 plus one, so 10 options give three rows. Empty cells are not
			// filled with spacers here, so the last row can be shorter.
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
		
		if(new_view == true){
			this.reloadExtras();
		}
		
		// Indices 0, 1 and 2 are used as subtotal, tax and total. Values are formatted to two
		// decimals, so 3.456 is shown as "3.46".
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

}
