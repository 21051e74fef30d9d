/*
 * Shows a full-screen popup for comping items of one order, collecting a percentage, a reason and
 * a note. The upper table lists the order's item rows, each followed by its option rows, and the
 * user moves rows into a lower comp table. Taps on item cells build a selection in ORDER2COMP_IDS
 * and set DIRECTION; a tap in the other table then makes moveViews carry the selected rows and
 * their options across and update COMP_IDS. The Comp Items button runs submit, which checks all
 * inputs and, only if they pass, hands them to the CompEventListener and dismisses the popup.
 */
package oc.pos.pad.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import oc.pos.pad.ColorSchemes;
import oc.pos.pad.OCpreferences;
import oc.pos.pad.OrderActivity;
import oc.pos.pad.R;
import oc.pos.pad.services.loadPending_order;

public class PopupComps extends OrderCounterPopup {

	/**
	 * Set from the percentage spinner as (position + 1) * 10, so it is 10 to 100; 0 means nothing
	 * selected and blocks submit.
	 */
	private double COMP_PERCENT=0;
	/**
	 * Position chosen in the reasons spinner; submit treats position 0 as no choice.
	 */
	private int COMP_REASON=0;
	private String COMP_NOTES="";
	/**
	 * Ids of item rows now in the comp table; moveViews adds and removes them, and submit passes
	 * this list to the listener.
	 */
	private ArrayList<Integer> COMP_IDS =new ArrayList<Integer>();
	/**
	 * Ids of highlighted rows waiting to be moved, all taken from the table that DIRECTION moves
	 * away from.
	 */
	private ArrayList<Integer> ORDER2COMP_IDS =new ArrayList<Integer>();
	private int DIRECTION=0;//1 moves order to comps, -1 moves comps to order, 0 is idle
	/**
	 * Gate for COMP_LISTENER: false while a submit or its alert is in progress.
	 */
	private boolean toggle=true;
	private CompEventListener onCompEventListener;

	private RelativeLayout MAIN_LAYOUT;
	private loadPending_order pendingOrders;
	private int ORDER_ID;
	private EditText NOTES_FIELD;

	public PopupComps(Context cntxt, int order, int width, int height, boolean bgcolor, RelativeLayout rl, loadPending_order lpo, CompEventListener compEventListener){
		super(rl, width, height, true,cntxt);

		// pendingOrders and ORDER_ID must be set before numberPad runs, since it reads the order's
		// items and the reasons through them.
		pendingOrders=lpo;
		MAIN_LAYOUT=rl;
		ORDER_ID=order;

		// The popup covers the whole display, whatever width and height were passed to the
		// superclass.
		this.setWidth(context.getResources().getDisplayMetrics().widthPixels);
		this.setHeight(context.getResources().getDisplayMetrics().heightPixels);
		this.setContentView(numberPad(width,height));
		// Read after numberPad has built the views, so those views used the initial value 1 left
		// by the superclass constructor; from here on it selects the background below.
		COLOR_SCHEME = new OCpreferences(context).getColorScheme();

		// With bgcolor the current background is recolored in SRC mode, which replaces its pixels
		// with the scheme color; otherwise a scheme drawable replaces the background.
		if(bgcolor){
			this.getBackground().setColorFilter(ColorSchemes.getColorScheme(COLOR_SCHEME,-2), PorterDuff.Mode.SRC);
		} else{
			this.setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME, 99)));
		}

		onCompEventListener = compEventListener;

	}

	public PopupComps(View v, int w, int h, boolean focusable, Context cntxt) {
		super(v, w, h, focusable,cntxt);
	}

	/**
	 * Builds the whole layout; rows are found later by id within their table, as an item id may
	 * also be the id of a view of the layout (5, 6, 8, 9).
	 */
	private RelativeLayout numberPad(int w, int h){

		// Replaces the layout given to the constructor; moveViews later looks up both tables in
		// this one.
		MAIN_LAYOUT= new RelativeLayout(context);

		ArrayAdapter<String> percentages =setPercentages();
		ArrayAdapter<String> reasons =setReasons();

		TextView b1= new TextView(context);
		b1.setWidth(toPx(18)); b1.setHeight(toPx(11));
		b1.setId(R.id.popup_comp_comp_text);
		b1.setText("Comp %"); b1.setTextSize(toPx((float) 3.1));
		b1.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1));
		b1.setOnClickListener(COMP_LISTENER);

		RelativeLayout.LayoutParams rlp1= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp1.setMargins(toPx((float) 1), toPx((float) 1), toPx((float) 1), toPx((float) 1));
		MAIN_LAYOUT.addView(b1,rlp1);

		Spinner b2 = new Spinner(context);
		b2.setAdapter(percentages);
		b2.setId(R.id.popup_comp_comp_spinner);
		b2.setOnItemSelectedListener(COMP_SPINNER_LISTENER);

		RelativeLayout.LayoutParams rlp2= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp2.addRule(RelativeLayout.RIGHT_OF,R.id.popup_comp_comp_text);
		rlp2.setMargins(toPx((float) 1), toPx((float) 1), toPx((float) 1), toPx((float) 1));
		MAIN_LAYOUT.addView(b2,rlp2);

		Spinner b3 = new Spinner(context);
		b3.setAdapter(reasons);
		b3.setId(R.id.popup_comp_reason_spinner); b3.setOnItemSelectedListener(REASON_SPINNER_LISTENER);
		RelativeLayout.LayoutParams rlp3= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp3.setMargins(toPx((float) 1), toPx((float) 1), toPx((float) 1), toPx((float) 1));
		MAIN_LAYOUT.addView(b3,rlp3);

		TextView b4= new TextView(context);
		b4.setWidth(toPx(20)); b4.setHeight(toPx(11));
		b4.setId(R.id.popup_comp_reason_text);
		b4.setText("Reason"); b4.setTextSize(toPx((float) 3.1));
		b4.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1));
		b4.setOnClickListener(COMP_LISTENER);

		RelativeLayout.LayoutParams rlp4= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp4.addRule(RelativeLayout.LEFT_OF,R.id.popup_comp_reason_spinner);
		rlp4.setMargins(toPx((float) 1), toPx((float) 1), toPx((float) 1), toPx((float) 1));
		MAIN_LAYOUT.addView(b4,rlp4);

		//CURRENT ORDER ITEMS
		ScrollView order_holder=new ScrollView(context);
		order_holder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		order_holder.setBackgroundResource(ColorSchemes.getColorScheme(COLOR_SCHEME, 18));
		order_holder.setFillViewport(true);
		order_holder.setPadding(1, 5, 1, 5);

		TableLayout order_table = new TableLayout(context);
		order_table.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		order_table.setId(R.id.popup_order_holder);
		order_table.setOnClickListener(SCROLLVIEW_LISTENER);

		// Each row's column 0 is the item id; column 3 is shown and parsed as an int, column 4 is
		// parsed as a double, and column 5 is shown as the label.
		String [][] aExtra=pendingOrders.getCurrentItemsByOrderAndSeat(ORDER_ID,0);

		// i advances with x, so both index the same row.
		int i=0;
		for(int x = 0; x < aExtra.length;x++){
			TableRow tr = new TableRow(context);
			// The row takes the item id so moveViews can find it; its cells get ids -1, -2 and -3,
			// which keeps them apart from that id.
			tr.setBaselineAligned(false); tr.setId(Integer.parseInt(aExtra[i][0]));
			TextView a= new TextView(context); a.setWidth(toPx((float) 6)); a.setId(-1);
			a.setPadding(toPx((float) 3), 0, 0, 0); a.setTextSize(toPx((float) 3)); a.setText(aExtra[i][3]);
			a.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1)); a.setOnClickListener(ITEM2COMP_LISTENER);
			tr.addView(a);

			TextView b= new TextView(context);
			b.setPadding(0, 0, 0, 0); b.setId(-2); b.setWidth(toPx((float) 70));
			b.setTextSize(toPx((float) 3)); b.setText(aExtra[i][5]); b.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1));
			b.setOnClickListener(ITEM2COMP_LISTENER); 
			tr.addView(b);

			TextView c= new TextView(context); c.setWidth(toPx((float)(14)));
			c.setPadding(5, 0, 5, 0); c.setId(-3); c.setTextSize(toPx((float) 3));
			// The amount is column 4 times column 3, so "2.50" and "3" give $7.50.
			c.setText("$"+String.format("%.2f",Double.valueOf(aExtra[i][4])*Integer.parseInt(aExtra[i][3])));
			c.setGravity(Gravity.RIGHT); c.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1)); c.setOnClickListener(ITEM2COMP_LISTENER);
			tr.addView(c);

			order_table.addView(tr);

			// Option rows follow their item row; they get no row id and no click listener, so they
			// cannot be selected on their own.
			String [][] options=pendingOrders.getCurrentOptions(aExtra[i][0]);
			for(int y=0; y<options.length;y++){
				TableRow tr2 = new TableRow(context);
				tr2.setBaselineAligned(false);

				TextView a1= new TextView(context); a1.setWidth(toPx((float) 6));
				// The option row's first cell takes the item id, and this is how moveViews finds
				// the option rows that travel with an item; an item row's own first cell has id -1
				// and so never matches.
				a1.setId(Integer.parseInt(aExtra[i][0])); a1.setPadding(toPx((float) 3), 0, 0, 0);
				a1.setTextSize(toPx((float) 3)); 
				a1.setText(options[y][4]);
				a1.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1));
				tr2.addView(a1);

				TextView b5= new TextView(context);
				b5.setPadding(50, 0, 0, 0);
				b5.setId(-2);
				b5.setTextSize(toPx((float) 3));

				// An empty column 3 shows only column 6; otherwise column 3 is wrapped in dashes,
				// so "No" and "Onions" give "-No- Onions".
				if(options[y][3].equalsIgnoreCase("")){
					b5.setText(options[y][6]);
				} else {
					b5.setText("-"+options[y][3]+"- "+ options[y][6]);
				}
				b5.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1));
				tr2.addView(b5);

				TextView c1= new TextView(context); c1.setWidth(toPx((float)(14)));
				c1.setPadding(5, 0, 0, 0);
				c1.setId(-3);
				c1.setTextSize(toPx((float) 3));
				// The option amount is column 4 times column 5, both parsed as doubles.
				c1.setText("$"+String.format("%.2f",Double.valueOf(options[y][4])*Double.valueOf(options[y][5])));
				c1.setGravity(Gravity.RIGHT);
				c1.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1));
				tr2.addView(c1);

				order_table.addView(tr2);
			}
			i++;
		}

		order_table.invalidate();
		order_holder.addView(order_table);

		RelativeLayout oh_holder=new RelativeLayout(context);
		oh_holder.setId(5);
		oh_holder.setGravity(Gravity.TOP);
		oh_holder.addView(order_holder);

		RelativeLayout.LayoutParams rlp5= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				toPx((float) 70));
		rlp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp5.addRule(RelativeLayout.BELOW,R.id.popup_comp_reason_spinner);
		rlp5.setMargins(toPx((float) 1), toPx((float) 1), toPx((float) 1), toPx((float) 1));
		MAIN_LAYOUT.addView(oh_holder,rlp5);

		//COMP NOTES
		TextView b7= new TextView(context); b7.setWidth(toPx((float) 32)); 
		b7.setHeight(toPx((float) 11)); b7.setId(R.id.popup_comp_notes_text);
		b7.setGravity(Gravity.CENTER_VERTICAL);
		b7.setText("Notes"); b7.setTextSize(toPx((float) 3.1));
		b7.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1));
		b7.setOnClickListener(COMP_LISTENER);

		RelativeLayout.LayoutParams rlp7= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp7.setMargins(toPx((float) 1), toPx((float) 1), toPx((float) 1), toPx((float) 1));
		MAIN_LAYOUT.addView(b7,rlp7);

		EditText b8= new EditText(context); b8.setWidth(toPx((float) 32)); 
		b8.setHeight(toPx((float) 11)); b8.setId(8); b8.setGravity(Gravity.CENTER_VERTICAL);
		NOTES_FIELD=b8;
		b8.setTextSize(toPx((float) 3.1)); 
		b8.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME,-1));

		RelativeLayout.LayoutParams rlp8= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp8.addRule(RelativeLayout.RIGHT_OF,R.id.popup_comp_notes_text);
		rlp8.setMargins(toPx((float) 1), toPx((float) 1), toPx((float) 1), toPx((float) 1));
		MAIN_LAYOUT.addView(b8,rlp8);

		//COMP ITEMS
		TableLayout comp_table = new TableLayout(context);
		comp_table.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		comp_table.setId(R.id.popup_comp_holder);
		// Both tables use SCROLLVIEW_LISTENER, so a tap on a table's empty area can also finish a
		// pending move into it.
		comp_table.setOnClickListener(SCROLLVIEW_LISTENER);

		ScrollView comp_holder = new ScrollView(context);
		comp_holder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		comp_holder.setBackgroundResource(ColorSchemes.getColorScheme(COLOR_SCHEME, 18));
		comp_holder.setFillViewport(true);
		comp_holder.setPadding(1, 5, 1, 5);
		comp_holder.addView(comp_table);

		RelativeLayout ch_holder= new RelativeLayout(context); 
		ch_holder.setGravity(Gravity.BOTTOM); ch_holder.setId(6); ch_holder.addView(comp_holder);

		RelativeLayout.LayoutParams rlp6= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toPx((float) 70));
		rlp6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Ids 8 and 5 are the notes field and the order holder, which pin the comp holder between
		// them.
		rlp6.addRule(RelativeLayout.ABOVE,8);
		rlp6.addRule(RelativeLayout.BELOW,5);
		rlp6.setMargins(toPx((float) 1), toPx((float) 1), toPx((float) 1), toPx((float) 1));
		MAIN_LAYOUT.addView(ch_holder,rlp6);

		Button c= new Button(context); c.setId(9);
		c.setWidth(toPx((float) 13.8)); c.setHeight(toPx(10));//set button size
		c.setPadding(0, 0, 0, 0); c.setTextSize(toPx((float) 2));
		c.setOnClickListener(COMP_LISTENER); c.setText("Comp Items"); c.setTextColor(Color.WHITE);
		c.setBackgroundResource(R.layout.rounded_button);
		c.getBackground().setColorFilter(0xFF94DBFF, PorterDuff.Mode.MULTIPLY);
		RelativeLayout.LayoutParams rlp9= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp9.setMargins(toPx((float) 1), toPx((float) 1), toPx((float) 1), toPx((float) 1));
		MAIN_LAYOUT.addView(c,rlp9);

		return MAIN_LAYOUT;
	}

	/**
	 * toggle blocks repeated clicks until submit or the alert's Ok resets it; ids that reach no
	 * case reset toggle at once.
	 */
	private View.OnClickListener COMP_LISTENER = new View.OnClickListener(){
		public void onClick(View arg1) {
			if(toggle){toggle=false;

			// Id 9 is the Comp Items button built in numberPad.
			switch(arg1.getId()){
				case(1):
					submit();
					break;
				case(2):
					submit();
					break;
				case(9):
					submit();
					break;
				case(-1):
					close();
					break;
				case(-2):
					((OrderActivity) context).submitQueuedOrders();
					break;
				default:
					toggle=true;
			}
			}
		}
	};

	/**
	 * Checks percent, reason, note and then items in that order; the first check that fails shows
	 * a single alert and reopens the gate. On success the listener gets the COMP_IDS list object
	 * itself, then the gate reopens and the popup is dismissed.
	 */
	private void submit(){

		// Reads the notes field kept when the layout was built.
		COMP_NOTES= NOTES_FIELD.getText().toString();

		if(COMP_PERCENT==0) {
			showMessage("Invalid Entry","Please Select A Comp Percentage");
			toggle=true;
		}
		else if(COMP_REASON==0){
			showMessage("Invalid Entry","Please Select A Reason");
			toggle=true;
		}
		else if("".equals(COMP_NOTES)){
			showMessage("Invalid Entry","Please Enter A Note");
			toggle=true;
		}
		else if(COMP_IDS.size()==0) {
			showMessage("Invalid Entry","Please Select An Item To Comp");
			toggle=true;
		}

		else {onCompEventListener.CompEvent(COMP_PERCENT, COMP_REASON, COMP_NOTES, COMP_IDS); toggle=true; dismiss();}

	}

	private void showMessage(String header, String message){
		new AlertDialog.Builder(context)
		.setTitle(header)
		.setMessage(message)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				toggle=true;
			}

		})
		.show();
	}

	/**
	 * Works upward from the tapped cell: its parent is the row, whose id is the item id, and the
	 * row's parent is the table, which tells which side was tapped. Example: while idle, tapping
	 * item 12 in the order table highlights it and sets DIRECTION to 1; tapping item 15 there adds
	 * it; tapping 12 again unselects it; tapping any item in the comp table then makes moveViews
	 * carry 15 across.
	 */
	private View.OnClickListener ITEM2COMP_LISTENER = new View.OnClickListener(){
		public void onClick(View arg1) {

			View tr = (View) arg1.getParent(); 
			View t= (View) tr.getParent();
			int table_id=t.getId();
			int id=tr.getId();

			switch (DIRECTION) { //0 is idle, 1 is moving order to comp, -1 is moving comp to order
			case (-1):
				// While moving comp to order, a tap on an order row completes the move instead of
				// selecting that row.
				if (table_id == R.id.popup_order_holder) {
					moveViews();
				} else if (table_id == R.id.popup_comp_holder) {
					if (ORDER2COMP_IDS.contains(id)) { //already selected
						tr.setBackgroundColor(Color.WHITE); //update background color to white
						// indexOf turns the id into a position first; remove with the bare int
						// would treat the id itself as a position.
						ORDER2COMP_IDS.remove(ORDER2COMP_IDS.indexOf(id)); //remove id from list
						if (ORDER2COMP_IDS.size() == 0) {
							DIRECTION = 0;
						} //if no items left, reset direction to idle
					} else {
						tr.setBackgroundColor(0xFF2358F5); //highlight selected row
						ORDER2COMP_IDS.add(ORDER2COMP_IDS.size(), id); //add id to list
					}
				}

				break;
			// While idle, the first tap starts a selection and fixes its direction from the tapped
			// table.
			case (0):
				tr.setBackgroundColor(0xFF2358F5); //highlight selected row
				ORDER2COMP_IDS.add(ORDER2COMP_IDS.size(),id); //add id to list
				if (table_id==R.id.popup_comp_holder){DIRECTION=-1;} //item was in comp, going back to order
				else if (table_id==R.id.popup_order_holder){DIRECTION=1;}//going from order to comp
				break;
			case(1):
				// Mirrors case -1 for moves out of the order table.
				if (table_id==R.id.popup_comp_holder){
					moveViews();
				}
				else if (table_id==R.id.popup_order_holder){
					if (ORDER2COMP_IDS.contains(id)){ //already selected
						tr.setBackgroundColor(Color.WHITE); //update background color to white
						ORDER2COMP_IDS.remove(ORDER2COMP_IDS.indexOf(id)); //remove id from list 
						if (ORDER2COMP_IDS.size()==0){DIRECTION=0;} //if no items left, reset direction to idle
					} else {
						tr.setBackgroundColor(0xFF2358F5); //highlight selected row
						ORDER2COMP_IDS.add(ORDER2COMP_IDS.size(),id); //add id to list
					}
				}

				break;
			}
		}
	};

	private View.OnClickListener SCROLLVIEW_LISTENER = new View.OnClickListener(){
		public void onClick(View v) {
			// A tap on a table's empty area finishes the move only when that table is the
			// destination for the current DIRECTION; any other tap does nothing.
			if((DIRECTION==-1 && v.getId()==R.id.popup_order_holder) || (DIRECTION==1 && v.getId()==R.id.popup_comp_holder)){moveViews();}
		}
	};

	private AdapterView.OnItemSelectedListener REASON_SPINNER_LISTENER = new AdapterView.OnItemSelectedListener(){

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The position is stored as is, and submit rejects 0.
			COMP_REASON=position;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			COMP_REASON=0;
		}
	};

	/**
	 * Positions 0 to 9 are the entries 10 % to 100 %.
	 */
	private AdapterView.OnItemSelectedListener COMP_SPINNER_LISTENER =new AdapterView.OnItemSelectedListener(){

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			COMP_PERCENT=(position+1)*10;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			COMP_PERCENT=0;
		}
	};

	/**
	 * Moves every selected row from the source table to the end of the other table, each followed
	 * by its option rows, then clears the selection and returns to idle. Example with DIRECTION 1,
	 * selection [12] and order rows item 12, option of 12, item 15: the comp table gains item 12
	 * and then its option row, and the order table keeps item 15.
	 */
	private void moveViews(){
		TableLayout oh =(TableLayout) MAIN_LAYOUT.findViewById(R.id.popup_order_holder);
		TableLayout ch =(TableLayout) MAIN_LAYOUT.findViewById(R.id.popup_comp_holder);

		for (int i=0; i<ORDER2COMP_IDS.size(); i++){ //loop through tr ids to be moved
			TableRow r=(TableRow) (DIRECTION==1 ? oh : ch).findViewById(ORDER2COMP_IDS.get(i));
			r.setBackgroundColor(0x00FFFFFF); //clear highlight

			if (DIRECTION==1){ //move from order to comp
				ArrayList<TableRow> s = new ArrayList<TableRow>();
				// Option rows are collected in a first pass and moved afterwards, so removing rows
				// does not shift the indexes being scanned; they are re-added in the order found,
				// after the item row.
				for (int j=0; j<oh.getChildCount(); j++){ //loop through to find trs associated with option item
					if (((TableRow) oh.getChildAt(j)).getChildAt(0).getId()==ORDER2COMP_IDS.get(i)){
						s.add((TableRow) oh.getChildAt(j)); //add tr to list of trs associated with option item to keep order
					}
				}

				oh.removeView(r); 
				ch.addView(r); //move item to comp table
				COMP_IDS.add(ORDER2COMP_IDS.get(i));
				for (int j = 0; j<s.size(); j++){ //loop through list of trs associated with option to move with option
					oh.removeView((View) s.get(j));
					ch.addView((View) s.get(j)); //move option items to comp table in original order
				}
			} else if (DIRECTION==-1){ //move from comp to order
				ArrayList<TableRow> s = new ArrayList<TableRow>();
				for (int j=0; j<ch.getChildCount(); j++){ //loop through to find trs associated with option item
					if (((TableRow) ch.getChildAt(j)).getChildAt(0).getId()==ORDER2COMP_IDS.get(i)){
						s.add((TableRow) ch.getChildAt(j)); //add tr to list of trs associated with option item to keep order
					}
				}

				ch.removeView(r); //remove item from comp table
				oh.addView(r); //add item back to order table
				// get returns an Integer, so this calls remove(Object) and removes that id by
				// value, not by position.
				COMP_IDS.remove(ORDER2COMP_IDS.get(i));
				for (int j = 0; j<s.size(); j++){ //loop through list of trs associated with option to move with option
					ch.removeView((View) s.get(j));
					oh.addView((View) s.get(j)); //move option items to order table in original order
				}
			}
		}
		// Calling removeAll with the list itself removes every element.
		ORDER2COMP_IDS.removeAll(ORDER2COMP_IDS); //clear all items from move id list
		oh.invalidate(); //recalculate view layouts
		ch.invalidate();
		DIRECTION=0; //return motion to idle
	}

	/**
	 * Order matters: COMP_SPINNER_LISTENER derives the percent from the position, not from the
	 * text.
	 */
	private ArrayAdapter<String> setPercentages(){
		ArrayAdapter<String> temp = new ArrayAdapter<String>(context,R.layout.simple_list_item_1);
		temp.add("10 %");temp.add("20 %");temp.add("30 %");temp.add("40 %");temp.add("50 %");
		temp.add("60 %");temp.add("70 %");temp.add("80 %");temp.add("90 %");temp.add("100 %");
		return temp;
	}

	/**
	 * Reasons keep the order that getReasons returns, so COMP_REASON is an index into that array.
	 */
	private ArrayAdapter<String> setReasons(){
		ArrayAdapter<String> temp = new ArrayAdapter<String>(context,R.layout.simple_list_item_1);
		String[] reasons=pendingOrders.getReasons();
		for (int i=0; i<reasons.length; i++){
			temp.add(reasons[i]);
		}
		return temp;
	}

	/**
	 * Receives the checked inputs from submit: a percent of 10 to 100, a reason position above 0,
	 * a non-empty note and the ids of the item rows in the comp table.
	 */
	public interface CompEventListener{
		void CompEvent(double percent,int reason, String notes, ArrayList<Integer> ids);
	}
}
