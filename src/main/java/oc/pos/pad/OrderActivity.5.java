package oc.pos.pad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import oc.pos.pad.connecters.MSSQLconnecter;
import oc.pos.pad.services.loadMenu_category;
import oc.pos.pad.services.loadPending_order;

/**
 * Screen that lays out the menu category grid and the running list of items and options for the
 * order identified by ORDER_ID, drawn as rows of a TableLayout.
 */
public class OrderActivity extends OrderCounterActivitys {
	public Context context = this;
	private int LAST_CAT_PAGE;
	public String ORDER_TYPE;
	public String ORDER_FILLER = "";
	private int SEAT_VIEW = 0;
	private int MODIFIER = 0;
	private boolean ALTER_PENDING_ORDER = false;
	public loadMenu_category menu_category;
	public loadPending_order LPO;
	
	private void changeMenuCat(){
		
		TableLayout cats = (TableLayout) findViewById(R.id.categoryHolder2);
		
		cats.removeAllViews();
		
		// Only categories whose page field equals LAST_CAT_PAGE are fetched, so changing that
		// field and calling this again swaps the visible page.
		String[][] aCat = menu_category.getButton(0,"page='"+Integer.toString(LAST_CAT_PAGE)+"'");
		int i = 0;
		int j = 0;
		// The grid is a fixed 7 rows by 2 columns, so each page has 14 slots numbered 0 to 13 in
		// row-major order. Column 4 of a category row is read as that slot number, so a category
		// with value 5 lands in row 2, column 1.
		for(int f = 0; f<7; f++){
			
			TableRow tr = new TableRow(this);
			tr.setBaselineAligned(false);
			
			// The slot walk only moves forward through aCat, so categories must come back sorted
			// by slot. A category whose slot was already passed, or whose slot is 14 or more, is
			// never drawn, and every later category stays hidden with it.
			for(int c = 0; c<2; c++,i++){
				
				// place the next category only in the grid slot its position value names
				if(j < aCat.length && i == Integer.parseInt(aCat[j][4])){
		
					Button b = new Button(this);
					// The view id is taken from column 3 of the category row, so MENU_CAT_LISTENER
					// can tell from the id which category was pressed.
					b.setId(Integer.parseInt(aCat[j][3]));
					b.setWidth(toPx(13.80f));
					b.setHeight(toPx(10.00f));
					b.setPadding(0, 0, 0, 0);
					b.setTextSize(toPx(2.00f));
					b.setText(aCat[j][0]);
					// Text and tint colors are stored as decimal integers in columns 2 and 1. A
					// non-numeric value throws NumberFormatException and stops the whole page from
					// drawing.
					b.setTextColor(Integer.parseInt(aCat[j][2]));
					b.setBackgroundResource(R.layout.rounded_button);
					// MULTIPLY tints the rounded background shape with the category color instead
					// of replacing the drawable.
					b.getBackground().setColorFilter(Integer.parseInt(aCat[j][1]), PorterDuff.Mode.MULTIPLY);
					b.setOnClickListener(MENU_CAT_LISTENER);
					
					tr.addView(b);
					j++;
				}else{
					
					// An empty slot still gets a transparent button of the same size, so the
					// columns keep their widths and the categories stay in their positions.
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
	 * Rebuilds the item list for the current order and the current seat: a title row, a header
	 * row, then each item row followed by its option rows. The scroll to the bottom is posted only
	 * when headers is false.
	 */
	private void currentOrder(TableLayout order, Boolean headers){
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
		
		// i and x always step together, so one counter decides when to stop and the other picks
		// the row. An empty result leaves just the title and header rows.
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
	        // The line total is unit price (column 4) times quantity (column 3). For example, 3.50
	        // times 2 is shown as $7.00. A quantity that is not an integer throws
	        // NumberFormatException.
	        c1.setText("$"+String.format("%.2f", Double.valueOf(aExtra[i][4])*Integer.parseInt(aExtra[i][3])));
	        c1.setGravity(Gravity.RIGHT);
	        c1.setTextColor(getColorScheme(Color.WHITE));
	        tr1.addView(c1);
	        
	        Button d = new Button(this);
	        d.setWidth(toPx(6.00f));
  	        d.setHeight(toPx(6.00f));
  	        // The delete button's id is the item's row id from column 0, and that is how
  	        // ITEM_DELETE_LISTENER knows which item to remove. It must fit in an int.
  	        d.setId(Integer.parseInt(aExtra[i][0]));
  	        d.setGravity(Gravity.CENTER_VERTICAL);
  	        d.setPadding(0,0,0,0);
  	        
  	        // The close icon is decoded and scaled again for every row, so a long order does this
  	        // work once per item.
  	        d.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.closex),toPx(6.00f), toPx(6.00f), true)));
  	        d.setOnClickListener(ITEM_DELETE_LISTENER);
  	        
	        tr1.addView(d);
	        
	        order.addView(tr1);
	        
	        // Options are looked up by the item's id string and drawn right under their item, so
	        // the order of the rows shows which item each option belongs to.
	        String [][] options = LPO.getCurrentOptions(aExtra[i][0]);
	        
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
		        // When column 3 is an empty string, only the option name is shown. Otherwise it is
		        // prefixed as -value- name.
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
		        // The option total is column 4 times column 5, both parsed as doubles. Column 4 is
		        // also what is shown in the quantity cell.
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
			// The scroll is posted so it runs after layout has measured the rows just added.
			// Called straight away, fullScroll would see the old height.
			scroll.post(new Runnable() {        
			    public void run() {
			        scroll.fullScroll(View.FOCUS_DOWN);              
			    }
			});
		}	
		
	}
	/**
	 * Adds one row for the item returned by getNewestItem. Its columns are id, price, quantity,
	 * name, which is not the same layout as the full-order query.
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
	 * An item_id of 0 is treated as an undo. Instead of adding a row, it removes the last row in
	 * the table, which may be an option row or a header.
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
	        // The price comes from item_name_price column 1, times the quantity passed in. Nothing
	        // is written to storage here; only the view changes.
	        c.setText("$"+String.format("%.2f", Double.valueOf(aExtra[1])*qty));
	        c.setGravity(Gravity.RIGHT);
	        c.setTextColor(getColorScheme(Color.WHITE));
	        tr.addView(c);
	        
	        Button d = new Button(this);
	        d.setWidth(toPx(6.00f));
		        d.setHeight(toPx(6.00f));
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
	 * A row is added only when marker is 50. For any other marker, this only invalidates the table
	 * and may scroll.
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
	        // Column 0 of option_name_price fills both the quantity cell and the name cell. The
	        // price uses column 1 times qty.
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
	 * Removes the newest row of the table. On an empty table the index is -1, which throws
	 * IndexOutOfBoundsException. That exception is not the one caught here.
	 */
	private void removeLastFromCurrentOrderView(TableLayout co){
		try{
			co.removeViewAt(co.getChildCount()-1);
		}catch(NullPointerException e){
			Log.e("Null Pointer","Function: removeLastFromCurrentOrderView");
		}
	}
	/**
	 * Array slots 0, 1 and 2 hold subtotal, tax and total. Any failure, such as a short array or a
	 * missing view, is logged and leaves the old figures on screen.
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
	public void resetTotal(){
		TextView subtotal=(TextView)findViewById(R.id.subtotal1);
		subtotal.setText("Subtotal: $0.00");
		TextView taxtotal=(TextView)findViewById(R.id.taxtotal1);
		taxtotal.setText("Tax: $0.00");
		TextView total=(TextView)findViewById(R.id.total1);
		total.setText("Total: $0.00");
		
	}
	
	/**
	 * Same layout as currentOrder, but it reads the pending-order tables for order_id. If any
	 * pending item exists, it sets ALTER_PENDING_ORDER, and nothing here ever clears it back to
	 * false.
	 */
	private void showPendingOrder(TableLayout order, Boolean headers, int order_id)
	{
		
		String[][] aExtra = LPO.getItemsPending(order_id,SEAT_VIEW);
		int i = 0,x = 0;
		OC_PREFS.getColorScheme();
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
	private void resetMod(){
		try {
			// Tints the previously selected modifier button back to the base color. If no button
			// has id MODIFIER, for example when it is 0, the lookup throws and the error is
			// ignored.
			findViewById(R.id.content).findViewById(MODIFIER).getBackground().setColorFilter(0xfffeb62b, PorterDuff.Mode.SRC);
		} catch (Throwable e) {
			
		}
		
		// Cleared even when the recolor failed, so the next selection always starts from no
		// modifier.
		MODIFIER = 0;
	}
	private void updatePendingOrders(){
		
		
		// Runs the query named qpu and passes its rows straight to LPO. This makes a database
		// round trip on whichever thread calls it.
		MSSQLconnecter conn = new MSSQLconnecter("qpu",context);
		String [][] data = conn.getResultArray();
		
		LPO.updatePendingThread(data);
	}
	
	
}
