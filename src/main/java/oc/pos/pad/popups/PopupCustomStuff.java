/*
 * Builds one of four forms inside a caller-supplied RelativeLayout and hands what the user submits
 * to a callback: a custom item (name, price, two printers, tax code), a custom option (name,
 * price), a single name, or a printer picked from a list. Each form constructor sizes the popup to
 * the full display and calls one builder, which attaches a centered w-by-h panel with id
 * R.id.stuffpad to the holder. The constructor then gives that panel a scheme background and
 * stores the listener. While the user picks, one shared selection listener writes spinner choices
 * into the fields PRINTER1, PRINTER2 and TAXCODE. The submit button runs the matching submit
 * method, which reads inputs back from the holder by the numeric ids the builder set, checks them,
 * calls the listener, and then the popup closes.
 */
package oc.pos.pad.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import oc.pos.pad.ColorSchemes;
import oc.pos.pad.OCpreferences;
import oc.pos.pad.R;

/**
 * Each form constructor sets only the listener field its own submit method calls, so the other
 * listener fields stay null for that instance.
 */
public class PopupCustomStuff extends OrderCounterPopup {
	private CustomItemEventListener 	onCustomItemEventListener;
	private CustomOptionEventListener 	onCustomOptionEventListener;
	private NameSmallEventListener 		onNameSmallEventListener;
	/**
	 * Background the panel gets when it is built; each form constructor replaces it with a scheme
	 * drawable right after building.
	 */
	private int FG_COLOR 				= 0x00000000; //transparent
	/**
	 * Printer choices stored as spinner positions; -1 covers both position 0 and the time before
	 * the spinner reports any selection.
	 */
	private int PRINTER1 				= -1;
	private int PRINTER2 				= -1;
	/**
	 * Tax code parsed from TAX_ARRAY at the selected position; stays -1 until the tax spinner
	 * reports a selection.
	 */
	private int TAXCODE 				= -1;
	/**
	 * Codes that run parallel to the tax labels shown in the spinner, so a position in one indexes
	 * the other; replaced by customItem.
	 */
	private ArrayList<String> TAX_ARRAY = new ArrayList<String>();
	/**
	 * Caller's layout that each builder attaches its panel to; the submit methods look their
	 * inputs up in it by the ids the builder set.
	 */
	private RelativeLayout stuffHolder;
	
    /**
     * One listener shared by every spinner, which tells them apart only by view id, so each
     * spinner's setId has to stay in step with the branches below.
     */
    private AdapterView.OnItemSelectedListener ITEM_LISTENER = new AdapterView.OnItemSelectedListener(){
		@Override
	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg0 is the Spinner that fired (arg1, its selected view, may be null when the
			// selection is made before layout). 3 and 4 are the printer spinners and 5 is the tax
			// code spinner. The spinner with id 1 in Dropdown matches no branch, so it changes no
			// field here.
			int temp_id = arg0.getId();
        	// Position 0 of the printer list maps to -1 and any other position is stored as is:
        	// with printers {"None","Kitchen","Bar"}, picking Bar sets PRINTER1 to 2.
        	if(temp_id == 3){
        		if(arg2 != 0){
        			PRINTER1 = arg2;
        		}else{
        			PRINTER1 = -1;
        		}
        	}else if (temp_id == 4){
        		if(arg2 != 0){
        			PRINTER2 = arg2;
        		}else{
        			PRINTER2 = -1;
        		}
        	}else if (temp_id == 5){
        		// Turns the position back into a code through the parallel TAX_ARRAY: with codes
        		// {"3","8"} and labels {"A","B"}, picking B sets TAXCODE to 8. A code that is not
        		// an integer throws NumberFormatException here, and a codes array shorter than the
        		// labels throws IndexOutOfBoundsException.
        		TAXCODE = Integer.parseInt(TAX_ARRAY.get(arg2));
        	}
		}
    };
    
    /**
     * Each submit listener runs its submit method and then close(), whether or not that method
     * showed an alert, so an invalid entry still dismisses the form.
     */
    private View.OnClickListener SUBMIT_ITEM_LISTENER = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			submitCustomItem();
			close();
		}
    };
    
	private View.OnClickListener SUBMIT_OPTION_LISTENER = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			submitCustomOption();
			close();
		}
	};
	
	private View.OnClickListener SUBMIT_NAME_LISTENER = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			submitNameSmall();
			close();
		}
	};
	
	private View.OnClickListener SUBMIT_DROPDOWN_LISTENER = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			submitDropdown();
			close();
		}
	};
	
	 /**
	  * Rejects a whole insertion if any character in it is not a letter or digit. Returning ""
	  * replaces the inserted range with nothing, and returning null keeps the input unchanged.
	  * Typing "a" is accepted, but pasting "Ab 1" inserts nothing because of the space. Only the
	  * custom item name field uses this filter.
	  */
	 InputFilter filter = new InputFilter() {
         public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i))) {
                                    return "";
                            }
                    }
                    return null;
            }
	 };
	
	
	
	/**
	 * Builds no form and leaves stuffHolder null, so no submit path is wired up for this instance.
	 */
	public PopupCustomStuff(Context cntxt) {
		super(cntxt);
	}
	
	/**
	 * Custom option form, answered through the option listener.
	 */
	public PopupCustomStuff(Context cntxt, int width, int height, RelativeLayout rl, CustomOptionEventListener numpadEventListener){
		super(rl, width, height, true, cntxt);
		stuffHolder = rl;
		// The popup covers the whole display, while the form panel itself stays w by h and
		// centered in it.
		this.setWidth(context.getResources().getDisplayMetrics().widthPixels);
		this.setHeight(context.getResources().getDisplayMetrics().heightPixels);
		// The builder returns the holder itself, with the new panel already inside it.
		this.setContentView(customOption(width, height));
		// Assigned only after the builder has run, which is why each builder loads COLOR_SCHEME on
		// its own first.
		COLOR_SCHEME = (new OCpreferences(context)).getColorScheme();
		// Must follow setContentView because the builder creates the panel this lookup finds. The
		// panel is found only if the builder got as far as attaching it.
		stuffHolder.findViewById(R.id.stuffpad).setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME, 100)));
		onCustomOptionEventListener = numpadEventListener;
	}

	/**
	 * Single-name form, answered through the name listener.
	 */
	public PopupCustomStuff(Context cntxt, int width, int height, RelativeLayout rl, NameSmallEventListener numpadEventListener){
		super(rl, width, height, true, cntxt);
		stuffHolder = rl;
		this.setWidth(context.getResources().getDisplayMetrics().widthPixels);
		this.setHeight(context.getResources().getDisplayMetrics().heightPixels);
		this.setContentView(nameSmall(width, height));
		COLOR_SCHEME = (new OCpreferences(context)).getColorScheme();
		stuffHolder.findViewById(R.id.stuffpad).setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME, 100)));
		onNameSmallEventListener = numpadEventListener;
	}
	
	/**
	 * Printer picker; reuses the name listener and passes the label of the chosen printer as the
	 * name.
	 */
	public PopupCustomStuff(Context cntxt, int width, int height, RelativeLayout rl, NameSmallEventListener numpadEventListener, String [] printers){
		super(rl, width, height, true, cntxt);
		stuffHolder = rl;
		this.setWidth(context.getResources().getDisplayMetrics().widthPixels);
		this.setHeight(context.getResources().getDisplayMetrics().heightPixels);
		this.setContentView(Dropdown(width, height, printers));
		COLOR_SCHEME = (new OCpreferences(context)).getColorScheme();
		stuffHolder.findViewById(R.id.stuffpad).setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME, 100)));
		onNameSmallEventListener = numpadEventListener;
	}
	
	/**
	 * Custom item form. taxcodes[0] holds the codes and taxcodes[1] the labels shown, position for
	 * position.
	 */
	public PopupCustomStuff(Context cntxt, int width, int height, String [] printers, String [][] taxcodes, RelativeLayout rl, CustomItemEventListener numpadEventListener){
		super(rl, width, height, true, cntxt);
		stuffHolder = rl;
		this.setWidth(context.getResources().getDisplayMetrics().widthPixels);
		this.setHeight(context.getResources().getDisplayMetrics().heightPixels);
		this.setContentView(customItem(width, height, printers, taxcodes));
		COLOR_SCHEME = (new OCpreferences(context)).getColorScheme();
		stuffHolder.findViewById(R.id.stuffpad).setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME, 100)));
		onCustomItemEventListener = numpadEventListener;
	}
	
	/**
	 * Passes straight through to the superclass and builds no form.
	 */
	public PopupCustomStuff(View v, int w, int h, boolean t, Context c) {
		super(v, w, h, t, c);
	}
	
	/**
	 * Lays out a header on top, with a table of name, price, two printer spinners and a tax
	 * spinner below it on the left, and the submit button on the right. Any Throwable while
	 * building is logged under "CSP 88", and stuffHolder is still returned holding whatever was
	 * attached before the failure.
	 */
	private RelativeLayout customItem(int w, int h, String [] printers, String [][] taxcodes){
		// Read here because the constructor assigns COLOR_SCHEME only after this builder returns.
		COLOR_SCHEME = (new OCpreferences(context)).getColorScheme();
		try{
			RelativeLayout stuffpad = new RelativeLayout(context);
			stuffpad.setId(R.id.stuffpad);
			stuffpad.setBackgroundColor(FG_COLOR);
			
			TextView header = new TextView(context);
			header.setText("Custom Item");
			// Id 1000 is the anchor that the BELOW rules for the table and the button refer to.
			header.setId(1000);
			header.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1)); 
			header.setTextSize(toPx(4));
			RelativeLayout.LayoutParams rlp0=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			stuffpad.addView(header, rlp0);
			
			TableLayout nums = new TableLayout(context);
			
			TableRow numHolder = new TableRow(context);
			 numHolder.setBaselineAligned(false);
			 
			 TextView name = new TextView(context);
			 name.setText("Custom Item");
			 name.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1)); 
			 name.setTextSize(toPx(2.5f));
			 numHolder.addView(name);
			 
			 EditText text = new EditText(context);
			 // Id 1 is how submitCustomItem finds the name; the option and name forms reuse the
			 // same id for their name field.
			 text.setId(1);
			 text.setHeight(toPx(5f));
			 text.setTextSize(toPx(2f));
			 text.setWidth(toPx(30f)); 
			 text.setFilters(new InputFilter[] {filter}); 
			 numHolder.addView(text);
			nums.addView(numHolder);
			 
			 TableRow tr = new TableRow(context);
			 tr.setBaselineAligned(false);
			 
			 TextView name1 = new TextView(context);
			 name1.setText("Item Price"); 
			 name1.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1)); 
			 name1.setTextSize(toPx(2.5f));
			 tr.addView(name1);
			 
			 EditText text1 = new EditText(context);
			 // Id 2 is the field read back as the price.
			 text1.setId(2);
			 text1.setHeight(toPx(5f));
			 text1.setTextSize(toPx(2f));
			 text1.setWidth(toPx(30f));
			 // Numeric keyboard with a decimal point and no sign flag. Text such as "." can still
			 // get through and is rejected later by Double.parseDouble.
			 text1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			 tr.addView(text1);
			nums.addView(tr);
			 
			 TableRow tr2 = new TableRow(context);
			 tr2.setBaselineAligned(false);
			 
			 TextView name2 = new TextView(context);
			 name2.setText("Printer 1");
			 name2.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1));  
			 name2.setTextSize(toPx(2.5f));
			 tr2.addView(name2); 
			 
			 // Each spinner gets its own list copy of printers, and ITEM_LISTENER stores the
			 // position in that list.
			 ArrayList<String> headersArray2 = new ArrayList<String>(Arrays.asList(printers));
		     ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, headersArray2);
		     Spinner text2 = new Spinner(context);
		     text2.setAdapter(spinnerArrayAdapter2); 
		     // Printer 1 starts on position 1, so once the selection is reported PRINTER1 is 1.
		     // Printer 2 is left on position 0 and so reports -1.
		     text2.setSelection(1);
		     text2.setOnItemSelectedListener(ITEM_LISTENER);
		     text2.setId(3);
			  tr2.addView(text2);
			nums.addView(tr2);
			 
			 TableRow tr3 = new TableRow(context);
			 tr3.setBaselineAligned(false);
			 
			 TextView name3 = new TextView(context);
			 name3.setText("Printer 2");
			 name3.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1));  
			 name3.setTextSize(toPx(2.5f));
			 tr3.addView(name3);
			 
			 ArrayList<String> headersArray3 = new ArrayList<String>(Arrays.asList(printers));
		     ArrayAdapter<String> spinnerArrayAdapter3 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, headersArray3);
		     Spinner text3 = new Spinner(context);
			  text3.setAdapter(spinnerArrayAdapter3); 
			  text3.setOnItemSelectedListener(ITEM_LISTENER);
			  text3.setId(4);
			  tr3.addView(text3);
			nums.addView(tr3);
			
			 TableRow tr4 = new TableRow(context);
			 tr4.setBaselineAligned(false);
			 
			 TextView name4 = new TextView(context);
			 name4.setText("Taxcode");
			 name4.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1));  
			 name4.setTextSize(toPx(2.5f));
			 tr4.addView(name4);
			 
			 // taxcodes[0] is kept for the code lookup in ITEM_LISTENER, and taxcodes[1] is what
			 // the user sees.
			 TAX_ARRAY = new ArrayList<String>(Arrays.asList(taxcodes[0]));
			 ArrayList<String> headersArray = new ArrayList<String>(Arrays.asList(taxcodes[1]));
		     ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, headersArray);
		     Spinner text4 = new Spinner(context);
			  text4.setAdapter(spinnerArrayAdapter); 
			  text4.setOnItemSelectedListener(ITEM_LISTENER);
			  text4.setId(5);
			  tr4.addView(text4);
			nums.addView(tr4);
			
			Button submit = new Button(context);
			submit.setWidth(toPx(20));
			// Width and height match the size the background bitmap is scaled to below.
			submit.setHeight(toPx(50));
			submit.setId(12);
			// The scheme value goes to decodeResource, so it has to be a drawable resource id. The
			// decoded bitmap is scaled with filtering to the button size.
			submit.setBackgroundDrawable(new BitmapDrawable(context.getResources(), 
					 Bitmap.createScaledBitmap(
							 BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 14)), 
							 toPx(20), toPx(50), true)));
			// These Gallery params are replaced by the RelativeLayout params passed to addView
			// below.
			submit.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			submit.setOnClickListener(SUBMIT_ITEM_LISTENER);
			
			RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rlp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The panel takes the caller's w and h and is centered in the full-screen holder.
			RelativeLayout.LayoutParams rlp3=new RelativeLayout.LayoutParams(w,h);
			
			 rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 rlp.addRule(RelativeLayout.BELOW, 1000);
			 
			 rlp2.addRule(RelativeLayout.BELOW, 1000);
			 rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 
			 rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);
			 
			 stuffpad.addView(nums, rlp);
			 stuffpad.addView(submit, rlp2);
			 
			 // Attached to the holder, which is also what the method returns for setContentView.
			 stuffHolder.addView(stuffpad, rlp3);
		}catch(Throwable e){
			Log.d("CSP 88", e.toString()+"     "+e.getMessage());
		}
		return stuffHolder;
	}
	
	/**
	 * Same layout as customItem without the spinners or the name filter, so an option name may
	 * hold any characters. The name is at id 1 and the price at id 2.
	 */
	private RelativeLayout customOption(int w, int h){
		COLOR_SCHEME = (new OCpreferences(context)).getColorScheme();
		try{
			RelativeLayout stuffpad = new RelativeLayout(context);
			stuffpad.setId(R.id.stuffpad);
			stuffpad.setBackgroundColor(FG_COLOR);
			
			TextView header = new TextView(context);
			header.setText("Custom Option");
			header.setId(1000);
			header.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1)); 
			header.setTextSize(toPx(4));
			RelativeLayout.LayoutParams rlp0=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			stuffpad.addView(header, rlp0);
			
			TableLayout nums = new TableLayout(context);
			
			TableRow numHolder = new TableRow(context);
			 numHolder.setBaselineAligned(false);
			 
			 TextView name = new TextView(context);
			 name.setText("Option Name");
			 name.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1)); 
			 name.setTextSize(toPx(2.5f));
			 numHolder.addView(name);
			 
			 EditText text = new EditText(context);
			 text.setId(1);
			 text.setHeight(toPx(5f));
			 text.setTextSize(toPx(2f));
			 text.setWidth(toPx(30f));
			 numHolder.addView(text);
			nums.addView(numHolder);
			 
			 TableRow tr = new TableRow(context);
			 tr.setBaselineAligned(false);
			 
			 TextView name1 = new TextView(context);
			 name1.setText("Option Price"); 
			 name1.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1)); 
			 name1.setTextSize(toPx(2.5f));
			 tr.addView(name1);
			 
			 EditText text1 = new EditText(context);
			 text1.setId(2);
			 text1.setHeight(toPx(5f));
			 text1.setTextSize(toPx(2f));
			 text1.setWidth(toPx(30f));
			 text1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			 tr.addView(text1);
			nums.addView(tr);
			
			Button submit = new Button(context);
			submit.setWidth(toPx(20));
			submit.setHeight(toPx(50));
			submit.setId(12);
			submit.setBackgroundDrawable(new BitmapDrawable(context.getResources(), 
					 Bitmap.createScaledBitmap(
							 BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 14)), 
							 toPx(20), toPx(50), true)));
			submit.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			// Wired to the option submit, which calls onCustomOptionEventListener.
			submit.setOnClickListener(SUBMIT_OPTION_LISTENER);
			
			RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rlp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rlp3=new RelativeLayout.LayoutParams(w,h);
			
			 rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 rlp.addRule(RelativeLayout.BELOW, 1000);
			 
			 rlp2.addRule(RelativeLayout.BELOW, 1000);
			 rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 
			 rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);
			 
			 stuffpad.addView(nums, rlp);
			 stuffpad.addView(submit, rlp2);
			 
			 stuffHolder.addView(stuffpad, rlp3);
		}catch(Throwable e){
			Log.d("CSP 88", e.toString()+"     "+e.getMessage());
		}
		return stuffHolder;
	}
	
	/**
	 * Same layout with one unlabeled name field at id 1 under the "Name" header.
	 */
	private RelativeLayout nameSmall(int w, int h){
		COLOR_SCHEME = (new OCpreferences(context)).getColorScheme();
		try{
			RelativeLayout stuffpad = new RelativeLayout(context);
			stuffpad.setId(R.id.stuffpad);
			stuffpad.setBackgroundColor(FG_COLOR);
			
			TextView header = new TextView(context);
			header.setText("Name");
			header.setId(1000);
			header.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1)); 
			header.setTextSize(toPx(4));
			RelativeLayout.LayoutParams rlp0=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			stuffpad.addView(header, rlp0);
			
			TableLayout nums = new TableLayout(context);
			
			TableRow numHolder = new TableRow(context);
			 numHolder.setBaselineAligned(false);
			 
			 EditText text = new EditText(context);
			 text.setId(1);
			 text.setHeight(toPx(5f));
			 text.setTextSize(toPx(2f));
			 text.setWidth(toPx(30f));
			 numHolder.addView(text);
			nums.addView(numHolder);
			
			Button submit = new Button(context);
			submit.setWidth(toPx(20));
			submit.setHeight(toPx(50));
			submit.setId(12);
			submit.setBackgroundDrawable(new BitmapDrawable(context.getResources(), 
					 Bitmap.createScaledBitmap(
							 BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 14)), 
							 toPx(20), toPx(50), true)));
			submit.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			submit.setOnClickListener(SUBMIT_NAME_LISTENER);
			
			RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rlp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rlp3=new RelativeLayout.LayoutParams(w,h);
			
			 rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 rlp.addRule(RelativeLayout.BELOW, 1000);
			 
			 rlp2.addRule(RelativeLayout.BELOW, 1000);
			 rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 
			 rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);
			 
			 stuffpad.addView(nums, rlp);
			 stuffpad.addView(submit, rlp2);
			 
			 stuffHolder.addView(stuffpad, rlp3);
		}catch(Throwable e){
			Log.d("CSP 88", e.toString()+"     "+e.getMessage());
		}
		return stuffHolder;
	}
	
	/**
	 * Printer picker with one spinner at id 1 holding printers. The choice is read back from the
	 * spinner itself at submit time rather than from a field.
	 */
	private RelativeLayout Dropdown(int w, int h, String [] printers){
		COLOR_SCHEME = (new OCpreferences(context)).getColorScheme();
		try{
			RelativeLayout stuffpad = new RelativeLayout(context);
			stuffpad.setId(R.id.stuffpad);
			stuffpad.setBackgroundColor(FG_COLOR);
			
			TextView header = new TextView(context);
			header.setText("Please Choose A Printer");
			header.setId(1000);
			header.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1)); 
			header.setTextSize(toPx(4));
			RelativeLayout.LayoutParams rlp0=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			stuffpad.addView(header, rlp0);
			
			TableLayout nums = new TableLayout(context);
			
			TableRow numHolder = new TableRow(context);
			 numHolder.setBaselineAligned(false);
			 
			 ArrayList<String> headersArray2 = new ArrayList<String>(Arrays.asList(printers));
		     ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, headersArray2);
		     Spinner text = new Spinner(context);
			  text.setAdapter(spinnerArrayAdapter2); 
			  text.setOnItemSelectedListener(ITEM_LISTENER);
			  text.setId(1);
			  numHolder.addView(text);
			nums.addView(numHolder);
			
			Button submit = new Button(context);
			submit.setWidth(toPx(20));
			submit.setHeight(toPx(50));
			submit.setId(12);
			submit.setBackgroundDrawable(new BitmapDrawable(context.getResources(), 
					 Bitmap.createScaledBitmap(
							 BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 14)), 
							 toPx(20), toPx(50), true)));
			submit.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			submit.setOnClickListener(SUBMIT_DROPDOWN_LISTENER);
			
			RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rlp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rlp3=new RelativeLayout.LayoutParams(w,h);
			
			 rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 rlp.addRule(RelativeLayout.BELOW, 1000);
			 
			 rlp2.addRule(RelativeLayout.BELOW, 1000);
			 rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 
			 rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);
			 
			 stuffpad.addView(nums, rlp);
			 stuffpad.addView(submit, rlp2);
			 
			 stuffHolder.addView(stuffpad, rlp3);
		}catch(Throwable e){
			Log.d("CSP 88", e.toString()+"     "+e.getMessage());
		}
		return stuffHolder;
	}
	
	/**
	 * Reads the name (id 1) and price (id 2) from the holder. When the name is empty or the price
	 * fails to parse, it shows an alert and calls no listener. Otherwise it passes both, with the
	 * current printer and tax fields, to the item listener.
	 */
	private void submitCustomItem(){
		double price = 0;
        String tempPrice = "";
        String name = ((EditText)stuffHolder.findViewById(1)).getText().toString();
        if("".equals(name)){
        	new AlertDialog.Builder(context)
        	.setTitle("The name you entered is invalid")
        	.setMessage("Please try again.")
        	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      		  public void onClick(DialogInterface dialog, int which) {
      		  }
      		}).show();
        }else{
	        try{
	        	// An empty price counts as 0. If this lookup throws, tempPrice stays "", the parse
	        	// below fails, and the user sees the invalid price alert.
	        	tempPrice = ((EditText)stuffHolder.findViewById(2)).getText().toString();
	        	if("".equals(tempPrice)){
	        		tempPrice = "0";
	        	}
	        }catch(Throwable e){
	
	        }
	        try{
				// Double.parseDouble trims surrounding whitespace, so "12.50" gives 12.5, while ""
				// or "." throws and takes the alert path.
				price = Double.parseDouble(tempPrice);
			}catch(Throwable e){
				new AlertDialog.Builder(context)
				.setTitle("The price you entered is invalid")
				.setMessage("Please try again.")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
					  }
				}).show();
				// Returns before the listener, so no item is reported with an unparsed price.
				return;
			}
			// PRINTER1, PRINTER2 and TAXCODE hold whatever the spinners last reported, or -1 for
			// any that never reported.
			onCustomItemEventListener.CustomItemEvent(name, price, PRINTER1, PRINTER2, TAXCODE);
        }
	}
	
	/**
	 * Same checks as submitCustomItem, but passes only name and price to the option listener.
	 */
	private void submitCustomOption(){
		double price = 0;
        String tempPrice = "";
		String name = ((EditText)stuffHolder.findViewById(1)).getText().toString();
        if("".equals(name)){
        	new AlertDialog.Builder(context)
        	.setTitle("The name you entered is invalid")
        	.setMessage("Please try again.")
        	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      		  public void onClick(DialogInterface dialog, int which) {
      		  }
      		}).show();
        }else{
	        try{
	        	tempPrice = ((EditText)stuffHolder.findViewById(2)).getText().toString();
	        	if("".equals(tempPrice)){
	        		tempPrice = "0";
	        	}
	        }catch(Throwable e){
	
	        }
	        try{
				price = Double.parseDouble(tempPrice);
			}catch(Throwable e){
				new AlertDialog.Builder(context)
				.setTitle("The price you entered is invalid")
				.setMessage("Please try again.")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
					  }
				}).show();
				return;
			}
			onCustomOptionEventListener.CustomOptionEvent(name, price);
        }
	}
	
	/**
	 * Only rejects an exactly empty name. There is no trimming, so a name made only of spaces is
	 * passed on.
	 */
	private void submitNameSmall(){
		String name = ((EditText)stuffHolder.findViewById(1)).getText().toString();
        if("".equals(name)){
        	new AlertDialog.Builder(context)
        	.setTitle("The name you entered is invalid")
        	.setMessage("Please try again.")
        	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      		  public void onClick(DialogInterface dialog, int which) {
      		  }
      		}).show();
        }else{
        	onNameSmallEventListener.NameSmallEvent(name);
        }
	}
	
	/**
	 * Takes the label text of the selected row rather than its position; the cast holds because
	 * simple_spinner_item rows are TextViews. There is no empty-name check, and a selected row is
	 * needed, so printers must not be empty.
	 */
	private void submitDropdown(){
		String name = ((TextView)((Spinner)stuffHolder.findViewById(1)).getSelectedView()).getText().toString();
		onNameSmallEventListener.NameSmallEvent(name);
	}
	
	/**
	 * Receives a submitted custom item. printer1 and printer2 are spinner positions, where -1
	 * means position 0 or no selection, and taxcode is the parsed code or -1.
	 */
	public interface CustomItemEventListener {
		public void CustomItemEvent(String name, double price, int printer1, int printer2, int taxcode);
	}

	/**
	 * Receives a custom option's name and price; price is 0 when the field was left blank.
	 */
	public interface CustomOptionEventListener {
		public void CustomOptionEvent(String name, double price);
	}
	
	/**
	 * Receives a single name, either typed in the name form or the printer label chosen in the
	 * dropdown form.
	 */
	public interface NameSmallEventListener {
		public void NameSmallEvent(String name);
	}
	
}
