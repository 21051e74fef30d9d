/*
 * Builds a popup where a kiosk customer picks the options for one menu item, and reports the picks
 * to a listener. The constructor stores the item id, the data sources and a map of display
 * settings. It then lays out a header, one section for each online option set, and add and cancel
 * buttons inside the supplied layout. Plus and minus taps on an option cell change the count in
 * that cell's box and adjust OPTION_IDS, a list of {option id, quantity, modifier} triples.
 * Spinner sections store their selectable ids in SPINNER_IDS, and submit maps each spinner's
 * position back through that list before handing OPTION_IDS to the listener with true. Cancel and
 * close hand over the same list with false.
 */
package oc.pos.pad.popups;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import oc.pos.pad.R;
import oc.pos.pad.services.loadKiosk;
import oc.pos.pad.services.loadMenu_options;

/**
 * Every section builder reads sizes and colours from ITEM_INFO. A missing key, or a value that is
 * not a hex colour or an integer, makes Color.parseColor or Integer.parseInt throw while the popup
 * is being built.
 */
public class PopupKioskOptions extends OrderCounterPopup {
	/**
	 * The layout the popup draws into. submit later searches it by id for the column of option
	 * sets.
	 */
	private RelativeLayout backing;
	/**
	 * Numpad opened by QuantityTypesets. It is kept in a field so that its own callback can
	 * dismiss it.
	 */
	public PopupNumpad np;
	private  int ITEM_ID = 0;
	/**
	 * Each entry is {option id, quantity, modifier}. One option id can appear in several entries
	 * when their modifiers differ; the add and minus helpers only touch the entry whose modifier
	 * equals MODIFIER.
	 */
	private ArrayList<Integer[]> OPTION_IDS = new ArrayList<Integer[]>();
	/**
	 * Modifier stamped on new OPTION_IDS entries, and used to choose which entry the plus, minus,
	 * set and search helpers act on. It starts at 0.
	 */
	private  int MODIFIER = 0;
	/**
	 * Holds one array per spinner, in creation order. Element p is the option id shown at spinner
	 * position p, with 0 at position 0 for the placeholder.
	 */
	private ArrayList<Integer[]> SPINNER_IDS = new ArrayList<Integer[]>();
	private loadMenu_options menu_options;
	private loadKiosk kiosk;
	private OptionEventListener onOptionEventListener;
	/**
	 * Display settings for the item keyed by name, such as item_name, option_name_size and
	 * option_title_color. Colour values are hex without the leading hash, because the code
	 * prepends "#".
	 */
	private  HashMap<String,String> ITEM_INFO;
	
	
	/**
	 * Receives the OPTION_IDS list itself, not a copy. submitted is true from the add button and
	 * false from close.
	 */
	public interface OptionEventListener {
		public void OptionEvent(ArrayList<Integer[]> optionIds, boolean submitted);
	}
	
	/**
	 * The fields are assigned before optionsetInflator runs, because building the view reads
	 * ITEM_INFO, kiosk and menu_options. The superclass gets the full screen width and height in
	 * pixels from the display metrics.
	 */
	public PopupKioskOptions(RelativeLayout rl, int item, loadKiosk ki, loadMenu_options options,HashMap<String,String> item_info, Context cntxt,OptionEventListener oel) {
		super(rl, cntxt.getResources().getDisplayMetrics().widthPixels,
				cntxt.getResources().getDisplayMetrics().heightPixels, true, cntxt);
		backing = rl;
		ITEM_ID = item;
		menu_options = options;
		kiosk = ki;
		ITEM_INFO = item_info;
		onOptionEventListener = oel;
		
		optionsetInflator();
	}
	
	
	/**
	 * Builds the whole popup: a tinted holder with a header (name, price and optional
	 * description), a scrolling column of option sections, and the add and cancel buttons. The
	 * holder is then centred in backing. The column gets the id kiosk_optionsets, which submit
	 * uses to find the sections again.
	 */
	private void optionsetInflator() {
		RelativeLayout stuffHolder = new RelativeLayout(context);//center and add to backing
		// The drawable from getColorScheme(100) is then tinted with option_background_color;
		// PorterDuff SRC makes the filter colour replace the drawable's own colours.
		stuffHolder.setBackgroundResource(super.getColorScheme(100));
		stuffHolder.getBackground().setColorFilter(Color.parseColor("#"+ITEM_INFO.get("option_background_color")), PorterDuff.Mode.SRC);
		RelativeLayout InfoHolder = new RelativeLayout(context);// add to stuffholder top
		// A fixed id lets the scroll area be placed below the header.
		InfoHolder.setId(R.id.kiosk_top);
		/*fill info holder with item name, description, and price*/
		TextView item_name = new TextView(context);
		item_name.setText(ITEM_INFO.get("item_name"));
		item_name.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_name_size")))));
		item_name.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_name_color")));
		RelativeLayout.LayoutParams rlpn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlpn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlpn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		InfoHolder.addView(item_name,rlpn);
		
		TextView item_price = new TextView(context);
		item_price.setText(ITEM_INFO.get("item_price"));
		// Id -2 is the anchor the description is placed below.
		item_price.setId(-2);
		item_price.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_price_size")))));
		item_price.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_price_color")));
		RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlpp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		InfoHolder.addView(item_price,rlpp);
		
		// Only the exact string "Y" shows the description. Any other value, or a missing key,
		// leaves it out.
		if("Y".equals(ITEM_INFO.get("option_item_desc"))){
			TextView item_desc = new TextView(context);
			item_desc.setText("Description: "+ITEM_INFO.get("item_desc"));
			item_desc.setTextSize(toPx(loadKiosk.kioskTextSze(1,Integer.parseInt(ITEM_INFO.get("desc_text_size")))));
			item_desc.setTextColor(Color.parseColor("#"+ITEM_INFO.get("desc_text_color")));
			item_desc.setId(-3);
			RelativeLayout.LayoutParams rlpd = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlpd.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlpd.addRule(RelativeLayout.BELOW,-2);
			InfoHolder.addView(item_desc,rlpd);
		}
		
		stuffHolder.addView(InfoHolder);
		
		
		
		
		LinearLayout optionHolder = new LinearLayout(context);//add to scrollholder as COLUMN
		optionHolder.setOrientation(LinearLayout.VERTICAL);
		optionHolder.setId(R.id.kiosk_optionsets);
		/*
		 * Check for recommended items then check for the option sets
		 */
		if("Y".equals(ITEM_INFO.get("option_recommended_items"))){
			optionHolder.addView(recommendedItems());
		}
		
		// Builds the where-clause fragment for getOptionsets: this item's sets that are online and
		// whose type is not 'I'. For example, item 12 gives item_id=12 AND type != 'I' AND
		// online='Y'.
		String s = "item_id="+Integer.toString(ITEM_ID)+" AND type != 'I' AND online='Y'";
		String[][] aMenu = kiosk.getOptionsets(s);
		Log.d("Optionsets","# of sets"+String.valueOf(aMenu.length));
		// Each row is one option set. Column 0 is the name, 1 the optionset id, 2 the type, 4 and
		// 5 the spinner-count flag and count, and 7 the multi flag. Types W, S and O each add a
		// section; a row of any other type adds nothing.
		for(int f = 0; f< aMenu.length ; f++){//run through optionsets
			
			
			if("W".equalsIgnoreCase(aMenu[f][2])){// "w" set
					
				// A W set with N in column 7 becomes a flat grid. Any other value, including an
				// empty one, gets the grouped multiset layout.
				if("N".equalsIgnoreCase(aMenu[f][7])){//not a multi set
					optionHolder.addView(wSetSpeedTest(aMenu[f]));
				}else{//multi set
					optionHolder.addView(wMultiSetSpeedTest(aMenu[f]));
				}
				
				
			}else if ("S".equalsIgnoreCase(aMenu[f][2])) {//s set
				optionHolder.addView(sSet(aMenu[f]));
			}else if ("O".equalsIgnoreCase(aMenu[f][2])) {//"O" set
				optionHolder.addView(oSetSpeedTest(aMenu[f]));
			}
			
			
		}
		
		// rlp1 places the scroll area below the header, and rlp2 pins the add button to the bottom
		// right of the holder.
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp1.addRule(RelativeLayout.BELOW,R.id.kiosk_top);
		rlp1.addRule(RelativeLayout.ABOVE,-2);
		
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		//add item button
		Button b = new Button(context);
		b.setWidth(toPx(13.8f));
		b.setHeight(toPx(10));
		b.setPadding(0, 0,0,0);
		// The add button uses the kiosk's image file, scaled to toPx(20) by toPx(16). If the file
		// cannot be decoded, decodeFile returns null and the scaling call throws
		// NullPointerException, so the button falls back to a text label on the rounded
		// background.
		try {
			b.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(context.getFilesDir()+"/"+kiosk.getAddItemButton()), toPx(20), toPx(16), true)));
		} catch (NullPointerException ex) {
			b.setText("Add Item");
			b.setBackgroundResource(R.layout.rounded_button);
		}
		// OPTIONS_LISTENER treats id -2 as the add action, so this value must stay in step with
		// its switch.
		b.setId(-2);
		b.setOnClickListener(OPTIONS_LISTENER);
		stuffHolder.addView(b,rlp2);
		
		ScrollView scrollHolder = new ScrollView(context);
		// setFillViewport stretches the option column to at least the height of the scroll area.
		scrollHolder.setFillViewport(true);
		scrollHolder.setPadding(toPx(1),toPx(1),toPx(1), toPx(1));
		scrollHolder.addView(optionHolder);
		stuffHolder.addView(scrollHolder,rlp1);
		//cancel button
		 b = new Button(context);
		b.setWidth(toPx(13.8f));
		b.setHeight(toPx(10));
		b.setPadding(0, 0,0,0);
		// Uses the same image-or-text fallback as the add button, with the cancel image.
		try {
			b.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(context.getFilesDir()+"/"+kiosk.getCancelButton()), toPx(20), toPx(16), true)));
		} catch (NullPointerException ex) {
			b.setText("Cancel");
			b.setBackgroundResource(R.layout.rounded_button);
		}
		// Id -4 is the value OPTIONS_LISTENER maps to close.
		b.setId(-4);
		b.setOnClickListener(OPTIONS_LISTENER);
		RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stuffHolder.addView(b,rlp4);
		
		
		// The holder is toPx(85) wide and toPxVertical(85) high, centred in backing.
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(toPx(85), toPxVertical(85));
		rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		backing.addView(stuffHolder, rlp3);
		backing.invalidate();
	}
	
	
	/**
	 * Builds an S set as drop-down spinners, each listing the set's options after a placeholder.
	 * There is one spinner unless column 4 is Y, in which case column 5 gives the count. Each
	 * spinner appends its id array to SPINNER_IDS, so submit must meet the spinners in this same
	 * order.
	 */
	private View sSet(String[] aMenu){
		RelativeLayout tempView = new RelativeLayout(context);
		
		TextView b = new TextView(context);
		// The title's id 1 is the anchor the spinner block is placed below; it only needs to be
		// unique inside tempView.
		b.setId(1);
		b.setPadding(0, 0,0,0);
		b.setText(aMenu[0]);
		b.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_title_size")))));
		b.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_title_color")));
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempView.addView(b, rlp1);
		
		String aT = "optionset_id="+aMenu[1];
		// Rows from getButton hold the option name at index 0 and its id at index 3.
		String[][] aOptions = menu_options.getButton(0, aT);
		int i = 1;
		if("Y".equalsIgnoreCase(aMenu[4])){//number of spinners comes from the set
			
			// For example, Y with 3 in column 5 builds three identical spinners. A value that is
			// not a number throws NumberFormatException.
			i = Integer.parseInt(aMenu[5]);
		}
		
		// Position 0 is the placeholder mapped to id 0, so every real option moves up one place.
		// With options A and B, options is [--Choose One--, A, B] and ids is [0, idA, idB].
		String[] options = new String[aOptions.length+1];
		Integer[] ids = new Integer[aOptions.length+1];
		options[0] = "--Choose One--";
		ids[0] = 0;
		for(int j = 1; j<=aOptions.length; j++){
			options[j]=aOptions[j-1][0];
			ids[j] = Integer.parseInt(aOptions[j-1][3]);
		}
		
		RelativeLayout r = new RelativeLayout(context);
		// This holder must be the second child of tempView, because submit looks for spinners only
		// in child 1 of each section.
		r.setId(Integer.parseInt(aMenu[1]));
		r.setOnClickListener(OPTIONS_LISTENER);
		for(int g = 0; g < i ; g++){
			
			Spinner spinner = new Spinner(context);
			// Spinner ids start at 2 so that spinner g can sit below spinner g-1, whose id is g+1.
			// The first spinner goes to the top instead.
			spinner.setId(g+2);
			spinner.setPadding(0, 0,0,0);
			spinner.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_list_item_2, options));
			RelativeLayout.LayoutParams rlpspin = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			if(g==0){
				rlpspin.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				rlpspin.addRule(RelativeLayout.BELOW,g+1);
			}
			// The same ids array is added once per spinner, so index k of SPINNER_IDS always
			// matches the k-th spinner that submit meets.
			SPINNER_IDS.add(ids);
			r.addView(spinner,rlpspin);
		}
		
		
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.BELOW,1);
		
		
		tempView.addView(r,rlp2);
		
		return tempView;
	}
	
	
	/**
	 * Builds a W set as a two-column table of option cells built in code, each with minus, count
	 * box, plus, name and price. The title takes the optionset id so that the table can be placed
	 * below it.
	 */
	private View wSet(String[] aMenu){
		RelativeLayout tempView = new RelativeLayout(context);
			TextView b = new TextView(context);
			b.setId(Integer.parseInt(aMenu[1]));
			b.setPadding(0, 0,0,0);
			b.setText(aMenu[0]);
			b.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_title_size")))));
			b.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_title_color")));
			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tempView.addView(b, rlp1);
		
		String aT = "optionset_id="+aMenu[1];
		int j = 0;
		// Each option row gives the name at index 0, the option id at 1 and the price at 3.
		String[][] aOptions = menu_options.getOptions(aT);
		TableLayout menus = new TableLayout(context);
		// The row count is ceil(count / 2). Five options give three rows, and the check on j
		// leaves the last row with a single cell.
		for(int g=0; g < Math.ceil(aOptions.length/2.0); g++){
			TableRow tr2 = new TableRow(context);
			tr2.setBaselineAligned(false);
			tr2.setPadding(0, 0, toPx(1), 0);
			for(int d=0; d<2; d++){
				if(j<aOptions.length){
					RelativeLayout r = new RelativeLayout(context);
					// The cell's id is the option id, which PLUS_MINUS_LISTENER reads from the
					// parent of the tapped sign.
					r.setId(Integer.parseInt(aOptions[j][1]));
					r.setOnClickListener(OPTIONS_LISTENER);
					
				
					TextView minus = new TextView(context);
					// minus, box and plus reuse the same resource ids in every cell. Lookups start
					// from the enclosing cell, so each tap finds its own box.
					minus.setId(R.id.minus);
					minus.setPadding(0, 0,0,0);
					minus.setTextSize(toPx(5));
					minus.setText("-");
					minus.setTextColor(Color.BLACK);
					minus.setOnClickListener(PLUS_MINUS_LISTENER);
					RelativeLayout.LayoutParams rlpminus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rlpminus.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rlpminus.addRule(RelativeLayout.CENTER_VERTICAL);
					r.addView(minus,rlpminus);
						
						
					TextView num = new TextView(context);
					num.setId(R.id.box);
					num.setWidth(toPx(7));
					num.setHeight(toPx(5));
					num.setPadding(0, 0,0,0);
					num.setTextSize(toPx(2.5f));
					// The box text is the visible count, and it is parsed back as an integer on
					// every plus or minus tap.
					num.setText("0");
					num.setTextColor(Color.BLACK);
					num.setBackgroundResource(R.drawable.box);
					num.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					RelativeLayout.LayoutParams rlpnum = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rlpnum.addRule(RelativeLayout.RIGHT_OF,R.id.minus);
					rlpnum.addRule(RelativeLayout.CENTER_VERTICAL);
					rlpnum.setMargins(0, 1, 0, 1);
					r.addView(num,rlpnum);
						
					TextView plus = new TextView(context);
					plus.setId(R.id.plus);
					plus.setPadding(0, 0,0,0);
					plus.setTextSize(toPx(5));
					plus.setText("+");
					plus.setTextColor(Color.BLACK);
					plus.setOnClickListener(PLUS_MINUS_LISTENER);
					RelativeLayout.LayoutParams rlpplus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rlpplus.addRule(RelativeLayout.RIGHT_OF,R.id.box);
					rlpplus.addRule(RelativeLayout.CENTER_VERTICAL);
					r.addView(plus,rlpplus);
		
					TextView t = new TextView(context);
					t.setWidth(toPx(15));
					t.setHeight(toPx(10));
					t.setPadding(0, 0,0,0);
					t.setTextSize(toPx(2));
					t.setText(aOptions[j][0]);
					t.setTextColor(Color.BLACK);
					// Id 4 only needs to be unique inside the cell, so that the price can be
					// placed to the right of the name.
					t.setId(4);
					t.setGravity(Gravity.CENTER_VERTICAL);
					RelativeLayout.LayoutParams rlpt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rlpt.addRule(RelativeLayout.RIGHT_OF,R.id.plus);
					rlpt.addRule(RelativeLayout.CENTER_VERTICAL);
					r.addView(t,rlpt);
				
					TextView t2 = new TextView(context);
					t2.setPadding(0, 0,0,0);
					t2.setTextSize(toPx(2));
					// The price is formatted to two decimals, so 1.5 becomes $1.50. A non-numeric
					// value throws NumberFormatException.
					t2.setText("$"+String.format("%.2f", Double.valueOf(aOptions[j][3])));
					t2.setTextColor(Color.BLACK);
					RelativeLayout.LayoutParams rlpt2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rlpt2.addRule(RelativeLayout.RIGHT_OF,4);
					rlpt2.addRule(RelativeLayout.CENTER_VERTICAL);
					
					r.addView(t2,rlpt2);
					
					
					tr2.addView(r);
					j++;
				}
			}
		
			menus.addView(tr2);
		}
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.BELOW,Integer.parseInt(aMenu[1]));
		tempView.addView(menus,rlp2);
		
		return tempView;
	}
	
/**
 * Lays out a W set whose options are split into multisets, two groups per table row. Each group
 * shows its name on top and a vertical list of option cells built in code below it.
 */
private View wMultiSet(String[] aMenu){
	RelativeLayout tempView = new RelativeLayout(context);
		TextView b = new TextView(context);
		b.setId(Integer.parseInt(aMenu[1]));
		b.setPadding(0, 0,0,0);
		b.setText(aMenu[0]);
		b.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_title_size")))));
		b.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_title_color")));
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempView.addView(b, rlp1);
		
	TableLayout table = new TableLayout(context);
	// Multiset rows give the multiset id at index 0 and its name at index 1.
	String[][] multisets = menu_options.getMultisets(aMenu[1]);
	int d = 0;//counter for multisets
	// Three multisets give two rows. In the second row the second holder stays empty because d has
	// run out, but the empty holder is still added to the row.
	for(int f=0; f< Math.ceil(multisets.length/2.0); f++){
		TableRow tr = new TableRow(context);
		tr.setBaselineAligned(false);
		tr.setPadding(0, 0, toPx(1), 0);
		
		for(int e=0; e<2; e++){
			RelativeLayout multisetHolder = new RelativeLayout(context);
			if(d< multisets.length){
				TextView multisetName = new TextView(context);
				multisetName.setText(multisets[d][1]);
				multisetName.setId(1);
				RelativeLayout.LayoutParams rlpm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlpm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlpm.addRule(RelativeLayout.CENTER_HORIZONTAL);
				multisetHolder.addView(multisetName,rlpm);
			
					// Options for a group are filtered by both ids. For example, optionset 7 and
					// multiset 3 give optionset_id=7 AND multiset_id=3.
					String aT = "optionset_id="+aMenu[1]+" AND multiset_id="+multisets[d][0];
					
					String[][] aOptions = menu_options.getOptions(aT);
					LinearLayout menus = new LinearLayout(context);
					menus.setOrientation(LinearLayout.VERTICAL);
					for(int g=0; g < aOptions.length; g++){
							RelativeLayout r = new RelativeLayout(context);
							// The cell carries the option id for PLUS_MINUS_LISTENER, as in the
							// flat grid.
							r.setId(Integer.parseInt(aOptions[g][1]));
							r.setOnClickListener(OPTIONS_LISTENER);
							
							TextView minus = new TextView(context);
							minus.setId(R.id.minus);
							minus.setPadding(0, 0,0,0);
							minus.setTextSize(toPx(5));
							minus.setText("-");
							minus.setTextColor(Color.BLACK);
							minus.setOnClickListener(PLUS_MINUS_LISTENER);
							RelativeLayout.LayoutParams rlpminus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpminus.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							rlpminus.addRule(RelativeLayout.CENTER_VERTICAL);
							r.addView(minus,rlpminus);
							
							
							TextView num = new TextView(context);
							num.setId(R.id.box);
							num.setWidth(toPx(7));
							num.setHeight(toPx(5));
							num.setPadding(0, 0,0,0);
							num.setTextSize(toPx(2.5f));
							num.setText("0");
							num.setTextColor(Color.BLACK);
							num.setBackgroundResource(R.drawable.box);
							num.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							RelativeLayout.LayoutParams rlpnum = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpnum.addRule(RelativeLayout.RIGHT_OF,R.id.minus);
							rlpnum.addRule(RelativeLayout.CENTER_VERTICAL);
							rlpnum.setMargins(0, 1, 0, 1);
							r.addView(num,rlpnum);
							
							TextView plus = new TextView(context);
							plus.setId(R.id.plus);
							plus.setPadding(0, 0,0,0);
							plus.setTextSize(toPx(5));
							plus.setText("+");
							plus.setTextColor(Color.BLACK);
							plus.setOnClickListener(PLUS_MINUS_LISTENER);
							RelativeLayout.LayoutParams rlpplus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpplus.addRule(RelativeLayout.RIGHT_OF,R.id.box);
							rlpplus.addRule(RelativeLayout.CENTER_VERTICAL);
							r.addView(plus,rlpplus);
				
							TextView t = new TextView(context);
							t.setWidth(toPx(15));
							t.setHeight(toPx(10));
							t.setPadding(0, 0,0,0);
							t.setTextSize(toPx(2));
							t.setText(aOptions[g][0]);
							t.setTextColor(Color.BLACK);
							t.setId(4);
							t.setGravity(Gravity.CENTER_VERTICAL);
							RelativeLayout.LayoutParams rlpt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpt.addRule(RelativeLayout.RIGHT_OF,R.id.plus);
							rlpt.addRule(RelativeLayout.CENTER_VERTICAL);
							r.addView(t,rlpt);
							
							TextView t2 = new TextView(context);
							t2.setPadding(0, 0,0,0);
							t2.setTextSize(toPx(2));
							t2.setText("$"+String.format("%.2f", Double.valueOf(aOptions[g][3])));
							t2.setTextColor(Color.BLACK);
							RelativeLayout.LayoutParams rlpt2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpt2.addRule(RelativeLayout.RIGHT_OF,4);
							rlpt2.addRule(RelativeLayout.CENTER_VERTICAL);
							
							r.addView(t2,rlpt2);
							
							menus.addView(r);
					}
					
					RelativeLayout.LayoutParams rlpo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rlpo.addRule(RelativeLayout.BELOW,1);
					rlpo.addRule(RelativeLayout.CENTER_HORIZONTAL);
					multisetHolder.addView(menus,rlpo);
					// d moves forward only when a holder is filled, so it indexes multisets across
					// all rows rather than within one row.
					d++;//moves us on to the next multiset
					
			}
		
			tr.addView(multisetHolder);
		}
		
		table.addView(tr);
	
	}
	RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	rlp2.addRule(RelativeLayout.BELOW,Integer.parseInt(aMenu[1]));
	
	
	tempView.addView(table,rlp2);
	return tempView;
}
	
/**
 * Builds the same grouped two-per-row layout as wMultiSet. This is the builder optionsetInflator
 * calls for W sets whose column 7 is not N.
 */
private View wMultiSetSpeedTest(String[] aMenu){
	RelativeLayout tempView = new RelativeLayout(context);
		TextView b = new TextView(context);
		b.setId(Integer.parseInt(aMenu[1]));
		b.setPadding(0, 0,0,0);
		b.setText(aMenu[0]);
		b.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_title_size")))));
		b.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_title_color")));
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempView.addView(b, rlp1);
		
	TableLayout table = new TableLayout(context);
	// Multiset rows give the multiset id at index 0 and the name at index 1.
	String[][] multisets = menu_options.getMultisets(aMenu[1]);
	int d = 0;//counter for multisets
	
	
	// For example, five multisets give three rows, and the last row holds one filled holder and
	// one empty one.
	for(int f=0; f< Math.ceil(multisets.length/2.0); f++){
		TableRow tr = new TableRow(context);
		tr.setBaselineAligned(false);
		tr.setPadding(0, 0, toPx(1), 0);
		for(int e=0; e<2; e++){
			RelativeLayout multisetHolder = new RelativeLayout(context);
			if(d< multisets.length){
				TextView multisetName = new TextView(context);
				multisetName.setText(multisets[d][1]);
				multisetName.setId(1);
				RelativeLayout.LayoutParams rlpm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlpm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlpm.addRule(RelativeLayout.CENTER_HORIZONTAL);
				multisetHolder.addView(multisetName,rlpm);
			
					// Restricts the options to this group by adding multiset_id to the optionset
					// filter.
					String aT = "optionset_id="+aMenu[1]+" AND multiset_id="+multisets[d][0];
					
					String[][] aOptions = menu_options.getOptions(aT);
					LinearLayout menus = new LinearLayout(context);
					menus.setOrientation(LinearLayout.VERTICAL);
					
					for(int g=0; g < aOptions.length; g++){
							
							RelativeLayout r = new RelativeLayout(context);
							// The option id from the database becomes the cell id, which the plus
							// and minus handler reads back.
							r.setId(Integer.parseInt(aOptions[g][1]));
							r.setOnClickListener(OPTIONS_LISTENER);
							
						
							TextView minus = new TextView(context);
							minus.setId(R.id.minus);
							minus.setPadding(0, 0,0,0);
							minus.setTextSize(toPx(5));
							minus.setText("-");
							minus.setTextColor(Color.BLACK);
							minus.setOnClickListener(PLUS_MINUS_LISTENER);
							RelativeLayout.LayoutParams rlpminus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpminus.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							rlpminus.addRule(RelativeLayout.CENTER_VERTICAL);
							r.addView(minus,rlpminus);
							
							
							TextView num = new TextView(context);
							num.setId(R.id.box);
							num.setWidth(toPx(7));
							num.setHeight(toPx(5));
							num.setPadding(0, 0,0,0);
							num.setTextSize(toPx(2.5f));
							num.setText("0");
							num.setTextColor(Color.BLACK);
							num.setBackgroundResource(R.drawable.box);
							num.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
							RelativeLayout.LayoutParams rlpnum = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpnum.addRule(RelativeLayout.RIGHT_OF,R.id.minus);
							rlpnum.addRule(RelativeLayout.CENTER_VERTICAL);
							rlpnum.setMargins(0, 1, 0, 1);
							r.addView(num,rlpnum);
							
							TextView plus = new TextView(context);
							plus.setId(R.id.plus);
							plus.setPadding(0, 0,0,0);
							plus.setTextSize(toPx(5));
							plus.setText("+");
							plus.setTextColor(Color.BLACK);
							plus.setOnClickListener(PLUS_MINUS_LISTENER);
							RelativeLayout.LayoutParams rlpplus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpplus.addRule(RelativeLayout.RIGHT_OF,R.id.box);
							rlpplus.addRule(RelativeLayout.CENTER_VERTICAL);
							r.addView(plus,rlpplus);
				
							TextView t = new TextView(context);
							t.setWidth(toPx(15));
							t.setHeight(toPx(10));
							t.setPadding(0, 0,0,0);
							t.setTextSize(toPx(2));
							t.setText(aOptions[g][0]);
							t.setTextColor(Color.BLACK);
							t.setId(4);
							t.setGravity(Gravity.CENTER_VERTICAL);
							RelativeLayout.LayoutParams rlpt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpt.addRule(RelativeLayout.RIGHT_OF,R.id.plus);
							rlpt.addRule(RelativeLayout.CENTER_VERTICAL);
							r.addView(t,rlpt);
							
							TextView t2 = new TextView(context);
							t2.setPadding(0, 0,0,0);
							t2.setTextSize(toPx(2));
							t2.setText("$"+String.format("%.2f", Double.valueOf(aOptions[g][3])));
							t2.setTextColor(Color.BLACK);
							RelativeLayout.LayoutParams rlpt2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							rlpt2.addRule(RelativeLayout.RIGHT_OF,4);
							rlpt2.addRule(RelativeLayout.CENTER_VERTICAL);
							
							r.addView(t2,rlpt2);
							
							menus.addView(r);
					}
					
					RelativeLayout.LayoutParams rlpo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rlpo.addRule(RelativeLayout.BELOW,1);
					rlpo.addRule(RelativeLayout.CENTER_HORIZONTAL);
					multisetHolder.addView(menus,rlpo);
					// d is shared across rows, so the next holder takes the next multiset whatever
					// row it lands in.
					d++;//moves us on to the next multiset
					
			}
		
			tr.addView(multisetHolder);
		}
		
		table.addView(tr);
	
	}
	RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	rlp2.addRule(RelativeLayout.BELOW,Integer.parseInt(aMenu[1]));
	
	tempView.addView(table,rlp2);
	return tempView;
}
	
/**
 * Builds the same two-column grid of code-built option cells as wSet, with the title id taken from
 * the optionset id so the grid can be placed below it.
 */
private View oSet(String[] aMenu){
	RelativeLayout tempView = new RelativeLayout(context);
		TextView b = new TextView(context);
		b.setId(Integer.parseInt(aMenu[1]));
		b.setPadding(0, 0,0,0);
		b.setText(aMenu[0]);
		b.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_title_size")))));
		b.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_title_color")));
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempView.addView(b, rlp1);
	
	String aT = "optionset_id="+aMenu[1];
	int j = 0;
	String[][] aOptions = menu_options.getOptions(aT);
	TableLayout menus = new TableLayout(context);
	// Example: four options give two full rows; one option gives a single row with one cell.
	for(int g=0; g < Math.ceil(aOptions.length/2.0); g++){
		TableRow tr2 = new TableRow(context);
		tr2.setBaselineAligned(false);
		tr2.setPadding(0, 0, toPx(1), 0);
		for(int d=0; d<2; d++){
			if(j<aOptions.length){
				
				RelativeLayout r = new RelativeLayout(context);
				r.setId(Integer.parseInt(aOptions[j][1]));//id fetched from database and assigned
				r.setOnClickListener(OPTIONS_LISTENER);
				
				
				TextView minus = new TextView(context);
				minus.setId(R.id.minus);
				minus.setPadding(0, 0,0,0);
				minus.setTextSize(toPx(5));
				minus.setText("-");
				minus.setTextColor(Color.BLACK);
				minus.setOnClickListener(PLUS_MINUS_LISTENER);
				RelativeLayout.LayoutParams rlpminus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlpminus.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rlpminus.addRule(RelativeLayout.CENTER_VERTICAL);
				r.addView(minus,rlpminus);
					
					
				TextView num = new TextView(context);
				num.setId(R.id.box);
				num.setWidth(toPx(7));
				num.setHeight(toPx(5));
				num.setPadding(0, 0,0,0);
				num.setTextSize(toPx(2.5f));
				num.setText("0");
				num.setTextColor(Color.BLACK);
				num.setBackgroundResource(R.drawable.box);
				num.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams rlpnum = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlpnum.addRule(RelativeLayout.RIGHT_OF,R.id.minus);
				rlpnum.addRule(RelativeLayout.CENTER_VERTICAL);
				rlpnum.setMargins(0, 1, 0, 1);
				r.addView(num,rlpnum);
					
				TextView plus = new TextView(context);
				plus.setId(R.id.plus);
				plus.setPadding(0, 0,0,0);
				plus.setTextSize(toPx(5));
				plus.setText("+");
				plus.setTextColor(Color.BLACK);
				plus.setOnClickListener(PLUS_MINUS_LISTENER);
				RelativeLayout.LayoutParams rlpplus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlpplus.addRule(RelativeLayout.RIGHT_OF,R.id.box);
				rlpplus.addRule(RelativeLayout.CENTER_VERTICAL);
				r.addView(plus,rlpplus);
	
				TextView t = new TextView(context);
				t.setWidth(toPx(15));
				t.setHeight(toPx(10));
				t.setPadding(0, 0,0,0);
				t.setTextSize(toPx(2));
				t.setText(aOptions[j][0]);
				t.setTextColor(Color.BLACK);
				t.setId(4);
				t.setGravity(Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams rlpt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlpt.addRule(RelativeLayout.RIGHT_OF,R.id.plus);
				rlpt.addRule(RelativeLayout.CENTER_VERTICAL);
				r.addView(t,rlpt);
			
				TextView t2 = new TextView(context);
				t2.setPadding(0, 0,0,0);
				t2.setTextSize(toPx(2));
				t2.setText("$"+String.format("%.2f", Double.valueOf(aOptions[j][3])));
				t2.setTextColor(Color.BLACK);
				RelativeLayout.LayoutParams rlpt2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlpt2.addRule(RelativeLayout.RIGHT_OF,4);
				rlpt2.addRule(RelativeLayout.CENTER_VERTICAL);
				
				r.addView(t2,rlpt2);
				
				
				tr2.addView(r);
				j++;
			}
		}
	
		menus.addView(tr2);
	}
	RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	rlp2.addRule(RelativeLayout.BELOW,Integer.parseInt(aMenu[1]));
	
	tempView.addView(menus,rlp2);
	
	return tempView;
}

/**
 * Builds flat W sets by inflating kiosk_option_view for each cell instead of creating the views in
 * code. That layout must have a RelativeLayout root and children with ids minus, box, plus, option
 * and price; otherwise the cast or the setter calls that follow fail.
 */
private View wSetSpeedTest(String[] aMenu){
	RelativeLayout tempView = new RelativeLayout(context);
		TextView b = new TextView(context);
		b.setId(Integer.parseInt(aMenu[1]));
		b.setPadding(0, 0,0,0);
		b.setText(aMenu[0]);
		b.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_title_size")))));
		b.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_title_color")));
		
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempView.addView(b, rlp1);
	String aT = "optionset_id="+aMenu[1];
	int j = 0;
	
	String[][] aOptions = menu_options.getOptions(aT);
	TableLayout menus = new TableLayout(context);
	// The inflater is fetched once and reused for every cell.
	LayoutInflater inflater1=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// The row count is ceil(count / 2). Three options give two rows, and the second row holds one
	// cell.
	for(int g=0; g < Math.ceil(aOptions.length/2.0); g++){
		TableRow tr2 = new TableRow(context);
		tr2.setBaselineAligned(false);
		tr2.setPadding(0, 0, toPx(1), 0);
		for(int d=0; d<2; d++){
			if(j<aOptions.length){	
				
				
				// Inflating with a null parent drops the root's layout_ attributes from the XML;
				// the table row applies its own default parameters when the cell is added.
				RelativeLayout r = (RelativeLayout) inflater1.inflate(R.layout.kiosk_option_view, null);
				r.setId(Integer.parseInt(aOptions[j][1]));//id fetched from database and assigned
				r.setOnClickListener(OPTIONS_LISTENER);
				
				TextView minus = (TextView) r.findViewById(R.id.minus);
				minus.setPadding(0, 0,0,0);
				minus.setTextSize(toPx(5));
				minus.setTextColor(Color.BLACK);
				minus.setOnClickListener(PLUS_MINUS_LISTENER);
				
					
					
				TextView num = (TextView) r.findViewById(R.id.box);
				num.setWidth(toPx(7));
				num.setHeight(toPx(5));
				num.setTextSize(toPx(2.5f));
				// The count starts at 0. PLUS_MINUS_LISTENER parses this text on each tap, so it
				// must stay a plain integer.
				num.setText("0");
				num.setTextColor(Color.BLACK);
				
					
				TextView plus = (TextView) r.findViewById(R.id.plus);
				plus.setTextSize(toPx(5));
				plus.setTextColor(Color.BLACK);
				plus.setOnClickListener(PLUS_MINUS_LISTENER);

				
				TextView t = (TextView) r.findViewById(R.id.option);
				t.setWidth(toPx(15));
				t.setHeight(toPx(10));
				t.setPadding(0, 0,0,0);
				t.setTextSize(toPx(2));
				t.setText(aOptions[j][0]);
				t.setTextColor(Color.BLACK);
				
				
				TextView t2 = (TextView) r.findViewById(R.id.price);
				t2.setTextSize(toPx(2));
				// The price is shown with two decimals; for example, 2 becomes $2.00.
				t2.setText("$"+String.format("%.2f", Double.valueOf(aOptions[j][3])));
				t2.setTextColor(Color.BLACK);
				
				
				tr2.addView(r);
				j++;
			}
		}
	
		menus.addView(tr2);
	}
	RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	rlp2.addRule(RelativeLayout.BELOW,Integer.parseInt(aMenu[1]));
	
	tempView.addView(menus,rlp2);
	return tempView;
}

/**
 * Builds O sets from the inflated cell layout, the same way as wSetSpeedTest. It also sets minimum
 * widths of toPx(80) for each row and toPx(40) for each cell.
 */
private View oSetSpeedTest(String[] aMenu){
	RelativeLayout tempView = new RelativeLayout(context);
	
		TextView b = new TextView(context);
		b.setId(Integer.parseInt(aMenu[1]));
		b.setPadding(0, 0,0,0);
		b.setText(aMenu[0]);
		b.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_title_size")))));
		b.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_title_color")));
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempView.addView(b, rlp1);
		
	
	String aT = "optionset_id="+aMenu[1];
	int j = 0;
	String[][] aOptions = menu_options.getOptions(aT);
	TableLayout menus = new TableLayout(context);
	
	LayoutInflater inflater1=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// The row count is ceil(count / 2). Seven options give four rows, and the last row holds one
	// cell.
	for(int g=0; g < Math.ceil(aOptions.length/2.0); g++){
		TableRow tr2 = new TableRow(context);
		tr2.setBaselineAligned(false);
		
		tr2.setPadding(0, 0, toPx(1), 0);
		tr2.setMinimumWidth(toPx(80));
		for(int d=0; d<2; d++){
			if(j<aOptions.length){
				
				RelativeLayout r = (RelativeLayout) inflater1.inflate(R.layout.kiosk_option_view, null);
				// The cell id is the option id that the plus and minus handler passes to
				// addToOption and minusOption.
				r.setId(Integer.parseInt(aOptions[j][1]));//id fetched from database and assigned
				r.setOnClickListener(OPTIONS_LISTENER);
				r.setMinimumWidth(toPx(40));
				
				TextView minus = (TextView) r.findViewById(R.id.minus);
				minus.setPadding(0, 0,0,0);
				minus.setTextSize(toPx(5));
				minus.setTextColor(Color.BLACK);
				minus.setOnClickListener(PLUS_MINUS_LISTENER);
				
					
					
				TextView num = (TextView) r.findViewById(R.id.box);
				num.setWidth(toPx(7));
				num.setHeight(toPx(5));
				num.setTextSize(toPx(2.5f));
				num.setText("0");
				num.setTextColor(Color.BLACK);
				
					
				TextView plus = (TextView) r.findViewById(R.id.plus);
				plus.setTextSize(toPx(5));
				plus.setTextColor(Color.BLACK);
				plus.setOnClickListener(PLUS_MINUS_LISTENER);

				
				TextView t = (TextView) r.findViewById(R.id.option);
				t.setWidth(toPx(15));
				t.setHeight(toPx(10));
				t.setPadding(0, 0,0,0);
				t.setTextSize(toPx(2));
				t.setText(aOptions[j][0]);
				t.setTextColor(Color.BLACK);
				
				
				TextView t2 = (TextView) r.findViewById(R.id.price);
				t2.setTextSize(toPx(2));
				t2.setText("$"+String.format("%.2f", Double.valueOf(aOptions[j][3])));
				t2.setTextColor(Color.BLACK);
				
				tr2.addView(r);
				j++;
			}
		}
	
		menus.addView(tr2);
	}
	RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	rlp2.addRule(RelativeLayout.BELOW,Integer.parseInt(aMenu[1]));
	
	tempView.addView(menus,rlp2);
	
	return tempView;
}


	
	/**
	 * Builds one block for each recommended-items set of this item. Each block is a titled table
	 * of rows, and each row holds a checkbox, a name and a price. All the blocks are stacked in
	 * one RelativeLayout.
	 */
	private View recommendedItems(){
		 RelativeLayout tempViewHolder = new RelativeLayout(context);
		  
		 // Set rows give the set id at index 0 and its name at index 1. Item rows give the name at
		 // index 1 and the price at index 2.
		 String[][] recom_sets = menu_options.getRecommendedItemsSets(ITEM_ID);
		 
		 RelativeLayout tempView;
		 
		 
		 
		 for(int h=0; h<recom_sets.length; h++){
		
			 tempView = new RelativeLayout(context);
				// Block h gets id h+2 so that block h can be placed below block h-1, whose id is
				// h+1.
				tempView.setId(h+2);
				TextView b = new TextView(context);
				b.setId(1);
				b.setPadding(0, 0,0,0);
				b.setText("Recommended Items - "+recom_sets[h][1]);
				b.setTextSize(toPx(loadKiosk.kioskTextSze(2,Integer.parseInt(ITEM_INFO.get("option_title_size")))));
				b.setTextColor(Color.parseColor("#"+ITEM_INFO.get("option_title_color")));
				RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				tempView.addView(b, rlp1);
						
				
			
			
				String [][] aOptions = menu_options.getRecommendedItems(recom_sets[h][0]);
			
				TableLayout menus = new TableLayout(context);
				for(int j=0; j<aOptions.length; j++){
					TableRow tr2 = new TableRow(context);
					tr2.setBaselineAligned(false);
					CheckBox check = new CheckBox(context);
					tr2.addView(check);
				
				
					TextView t = new TextView(context);
					t.setWidth(toPx(13.8f));
					t.setHeight(toPx(10));
					t.setPadding(0, 0,0,0);
					t.setTextSize(toPx(1.5f));
					t.setText(aOptions[j][1]);
					t.setTextColor(Color.BLACK);
					
					tr2.addView(t);
		
					TextView t2 = new TextView(context);
					t2.setWidth(toPx(13.8f));
					t2.setHeight(toPx(10));
					t2.setPadding(0, 0,0,0);
					t2.setTextSize(toPx(1.5f));
					// parseDouble and %.2f turn a price like 3 into $3.00. A non-numeric value
					// throws NumberFormatException.
					t2.setText("$"+String.format("%.2f", Double.parseDouble(aOptions[j][2])));
					t2.setTextColor(Color.BLACK);
					
					
					tr2.addView(t2);
			
					
					menus.addView(tr2);
				}
				RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlp2.addRule(RelativeLayout.BELOW,1);
				tempView.addView(menus,rlp2);
					RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// The first block keeps default parameters and so sits at the top-left of the
					// holder. Each later block goes below the one before it.
					if(h>0){
						rlp3.addRule(RelativeLayout.BELOW,h+1);
					}
					tempViewHolder.addView(tempView,rlp3);
		 
		 }
		
		return tempViewHolder;
	}
	
	/**
	 * Handles clicks on the add and cancel buttons and on option cells by switching on the clicked
	 * view's id. Only -4 and -2 trigger an action; cell ids are option ids and fall through to
	 * default.
	 */
	private OnClickListener OPTIONS_LISTENER = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int i = v.getId();//get who called me
			switch (i) {
			case -4://cancel
				close();
				break;
			case -2://add item
				submit();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens a PopupNumpad centred over backing and passes k through as its text. The callback
	 * dismisses the numpad once a value is entered.
	 */
	private void QuantityTypesets(int j, String k){
		np = new PopupNumpad(context, toPx(64), toPx(55), false, true,
				0xFFFFFF, 0xFFFFFF, k,
				new PopupNumpad.NumpadEventListener() {
					@Override
					public void NumpadEvent(String value) {
						np.dismiss();
					}
				});
		np.showAtLocation(backing, Gravity.CENTER, 0, 0);
	}
	
	
	/**
	 * Handles taps on the plus and minus signs inside an option cell. The count lives in the
	 * cell's box, and the option id is the id of the cell that holds the sign.
	 */
	private OnClickListener PLUS_MINUS_LISTENER = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int i = v.getId();
			// Assumes the tapped sign's parent is the cell RelativeLayout. Searching from there
			// returns this cell's box, not the box of another cell.
			TextView et = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.box);
			int j = Integer.parseInt(et.getText().toString());
			int option_id = ((View) v.getParent()).getId();
			
			switch (i) {
			case R.id.minus:
				// Minus does nothing at zero, so the box never goes negative. For example, 2
				// becomes 1, and minusOption lowers the matching entry's quantity from 2 to 1.
				if (j > 0) {
					j -= 1;
					et.setText(String.valueOf(j));
					minusOption(option_id);
				}
				
				break;
			case R.id.plus:
				// Plus always adds one. On the first tap, addToOption creates a {id, 1, MODIFIER}
				// entry.
				addToOption(option_id);
				j += 1;
				et.setText(String.valueOf(j));
				
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * removes 1 from the OPTION_IDS arraylist & removes the entry when the last one is taken away
	 * @param id option id
	 */
	private void minusOption(int id){
		// Only entries with the current MODIFIER are touched. An entry whose quantity is 1 is
		// removed rather than set to 0.
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0].intValue() == id && OPTION_IDS.get(i)[2] == MODIFIER) {
				if(OPTION_IDS.get(i)[1] > 1){
					OPTION_IDS.get(i)[1] = (Integer) OPTION_IDS.get(i)[1] - 1;
				}else{
					OPTION_IDS.remove(i);
				}
			}
		}
		
	}
	
	/**
	 * adds 1 to the OPTION_IDS arraylist & adds a new entry if the id is not there yet
	 * @param id option id
	 */
	private void addToOption(int id){
		// Stops at the first entry matching both the id and MODIFIER, and only appends a new entry
		// when none matches.
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0].intValue() == id && OPTION_IDS.get(i)[2] == MODIFIER) {
				OPTION_IDS.get(i)[1] = (Integer) OPTION_IDS.get(i)[1] + 1;
				return;
			}
		}
		Integer[] temp = { id, 1 ,MODIFIER};
		OPTION_IDS.add(temp);
		
	}
	
	/**
	 * method to set quantity of said ID 
	 * @param id option id
	 * @param total quantity
	 */
	private void setOption(int id, int total){
		// Updates only existing entries. If no entry matches the id and MODIFIER, nothing is added
		// and total is not stored.
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0].intValue() == id && OPTION_IDS.get(i)[2] == MODIFIER) {
				OPTION_IDS.get(i)[1] = total;
			}
		}
		
	}
	
	/**
	 * removes the key & value pairs set by ID
	 * @param id options id
	 */
	private void removeOption(int id){
		// Matches on the id alone, so entries for that id are removed whatever their modifier.
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0].intValue() == id) {
				OPTION_IDS.remove(i);
			}
		}
		 
	}
	
	/**
	 * searches the OPTION_IDS for an id
	 * @param id
	 * @return the modifier of the last entry with said id, 0 if none
	 */
	private int modOption(int id){
		// Matches on the id alone. Each later match overwrites temp, so the result comes from the
		// last matching entry.
		int temp = 0;
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0].intValue() == id) {
				temp = OPTION_IDS.get(i)[2];
			}
		}
		return temp;
	}
	
	/**
	 * searches OPTION_IDS for an id passed and sums its quantities
	 * @param id passing the key
	 * @return the total quantity of said key
	 */
	private int numOptions(int id){
		int temp = 0;
		// Sums across all modifiers. For example, entries {5,2,0} and {5,1,3} give 3 for id 5.
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0].intValue() == id) {
				temp += (Integer) OPTION_IDS.get(i)[1];
			}
		}
		return temp;
	}
	
	/**
	 * Returns the quantity of the first entry that matches both the id and MODIFIER, or 0 when
	 * none does.
	 */
	private int searchOptions(int id) {
		int temp = 0;
		for (int i = 0; i < OPTION_IDS.size(); i++) {
			if (OPTION_IDS.get(i)[0].intValue() == id && OPTION_IDS.get(i)[2] == MODIFIER) {
				temp = (Integer) OPTION_IDS.get(i)[1];
				break;
			}
		}
		return temp;
	}
	
	/**
	 * Adds each chosen spinner option to OPTION_IDS through addToOption, then sends the list to
	 * the listener with submitted set to true.
	 */
	private void submit(){
		/*
		 * for each spinner in the option sets, add the selected option
		 * unless the "--Choose One--" entry is selected
		 */
		LinearLayout ll = (LinearLayout) backing.findViewById(R.id.kiosk_optionsets);
		int count = ll.getChildCount();
		// k counts spinners across all sections in the order sSet created them, so
		// SPINNER_IDS.get(k) belongs to the spinner being read.
		int k = 0;
		for(int i=0; i< count; i++){
			try{
			
			// Child 1 of a section is the spinner holder only for S sets. In other sections it is
			// a table or another view, or missing, and the failure is caught below so that section
			// is skipped.
			RelativeLayout r = ((RelativeLayout)((RelativeLayout) ll.getChildAt(i)).getChildAt(1));
			int count2 = r.getChildCount();
			for(int j =0; j< count2;j++){
				View v = r.getChildAt(j);
				if(v instanceof Spinner){
					Spinner s = (Spinner)v;
					// With ids [0, 11, 12] and position 2 selected, option 12 is added. Position 0
					// gives 0, so nothing is added.
					int option_id = SPINNER_IDS.get(k)[s.getSelectedItemPosition()];
					if(option_id!=0){//check if option selected
						addToOption(option_id);
					}
					k++;
				}
				
			}
			}catch (Throwable e) {
				Log.d("Kiosk Options Popup: Submit","Error: "+e.getMessage());
			}
			
			
		}
		// Passes the OPTION_IDS list itself, so the listener sees every plus, minus and spinner
		// choice made so far.
		onOptionEventListener.OptionEvent(OPTION_IDS, true);
		
	}
	
	/**
	 * Reports the current OPTION_IDS with submitted set to false. The cancel button reaches this
	 * method through OPTIONS_LISTENER.
	 */
	@Override
	protected void close() {
		
		onOptionEventListener.OptionEvent(OPTION_IDS, false);
	}

}
