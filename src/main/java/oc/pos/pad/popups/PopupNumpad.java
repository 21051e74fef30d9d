/*
 * Builds a full-screen popup holding a digit keypad: an entry field, keys 0 to 9, two extra keys
 * and a tall submit key, with key images taken from the color scheme stored in preferences. Each
 * building constructor sets the mode fields and then calls numberPad, which reads them to build
 * the view tree into numpadHolder. Digit presses append to total and mirror it into the entry
 * field. closeBtn turns the entry into one string, passes it to the NumpadEventListener and then
 * resets both. The static toggle lets submit fire only once until a constructor or toggleOn
 * re-arms it, and every instance shares it.
 */
package oc.pos.pad.popups;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import oc.pos.pad.ColorSchemes;
import oc.pos.pad.OCpreferences;
import oc.pos.pad.R;

public class PopupNumpad  extends OrderCounterPopup{
	
	
	
	
	/**
	 * Only passes the context up; builds no keypad and sets no listener or entry field.
	 */
	public PopupNumpad(Context cntxt) {
		super(cntxt);
	}
	/**
	 * Receives the string from closeBtn; each building constructor assigns it after numberPad,
	 * which is enough because it is read only on clicks.
	 */
	private NumpadEventListener onNumpadEventListener;
	/**
	 * Static, so one flag is shared by every PopupNumpad: constructing any instance, or calling
	 * toggleOn on any, re-arms submit for all of them.
	 */
	private static boolean toggle = true;
	/**
	 * Digits entered through the keypad keys; addToString and clearString keep the entry field in
	 * step with it, and closeBtn compares the two to detect edits made another way.
	 */
	private String total = "";
	private EditText text;
	
	
	private RelativeLayout numpadHolder;
	/**
	 * When true the entry field gets input type 129, so entered digits are masked.
	 */
	protected boolean ANON = false;
	/**
	 * Set only by the constructor that takes a RelativeLayout, and before numberPad runs, since
	 * numberPad reads it to attach LONG_CLICK.
	 */
	private boolean KEYBOARD = false;
	/**
	 * Numpad background color; constructors that take no fgcolor leave it at 0, a fully
	 * transparent ARGB color.
	 */
	private int FG_COLOR = 0;
	/**
	 * The literal string "null" means no header; any other value is shown above the keys. It must
	 * not be null, because numberPad calls equals on it.
	 */
	private String EXTRA_TEXT = "null";
	
	/**
	 * The popup spans the whole display while the keypad itself is width by height and centered;
	 * bgcolor tints the popup background in SRC mode, replacing its pixels with that color.
	 */
	public PopupNumpad(Context cntxt, int width, int height, boolean anon, boolean connected, int bgcolor, int fgcolor, NumpadEventListener numpadEventListener){
		super(cntxt);
		context = cntxt;
		ANON = anon;
		// Re-arms submit for every instance, since toggle is static.
		toggle = true;
		// Must be set before numberPad, which paints the numpad with it.
		FG_COLOR = fgcolor;
		numpadHolder = new RelativeLayout(context);
		
		setWidth(context.getResources().getDisplayMetrics().widthPixels);
		setHeight(context.getResources().getDisplayMetrics().heightPixels); 
		setContentView(numberPad(width,height));
		getBackground().setColorFilter(bgcolor, PorterDuff.Mode.SRC);
		
		onNumpadEventListener = numpadEventListener;
	}
	
	/**
	 * Same as the fgcolor variant but adds a header text, and the numpad's fgcolor fill is then
	 * replaced by a scheme drawable.
	 */
	public PopupNumpad(Context cntxt, int width, int height, boolean anon, boolean connected, int bgcolor, int fgcolor, String txt, NumpadEventListener numpadEventListener){
		super(cntxt);
		context = cntxt;
		ANON = anon;
		toggle = true;
		FG_COLOR = fgcolor;
		// Set before numberPad, which adds the header and moves the keys below it when this is not
		// "null".
		EXTRA_TEXT = txt;
		numpadHolder = new RelativeLayout(context);
		
		setWidth(context.getResources().getDisplayMetrics().widthPixels);
		setHeight(context.getResources().getDisplayMetrics().heightPixels); 
		
		// This local shadows the field, but numberPad returns the field itself, so both name the
		// same layout.
		RelativeLayout numpadHolder = numberPad(width,height);
		setContentView(numpadHolder);
		getBackground().setColorFilter(bgcolor, PorterDuff.Mode.SRC);
		
		COLOR_SCHEME = new OCpreferences(cntxt).getColorScheme();
		// Replaces the FG_COLOR background set in numberPad with the scheme's drawable for key
		// 100.
		numpadHolder.findViewById(R.id.numpad).setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME, 100)));
		onNumpadEventListener = numpadEventListener;
	}
	
	/**
	 * No fgcolor is taken, so the numpad background stays transparent with FG_COLOR at 0.
	 */
	public PopupNumpad(Context cntxt, int width, int height, boolean anon, boolean connected, int bgcolor, NumpadEventListener numpadEventListener){
		super(cntxt);
		context = cntxt;
		ANON = anon;
		toggle = true;
		
		numpadHolder = new RelativeLayout(context);
		
		setWidth(context.getResources().getDisplayMetrics().widthPixels);
		setHeight(context.getResources().getDisplayMetrics().heightPixels); 
		setContentView(numberPad(width,height));
		getBackground().setColorFilter(bgcolor, PorterDuff.Mode.SRC);
		
		onNumpadEventListener = numpadEventListener;
	}
	
	/**
	 * With background true the popup gets the scheme's drawable for key 99; otherwise its existing
	 * background is made fully transparent with alpha 0.
	 */
	public PopupNumpad(Context cntxt, int width, int height, boolean anon, boolean connected, boolean background, NumpadEventListener numpadEventListener){
		super(cntxt);
		context = cntxt;
		ANON = anon;
		toggle = true;
		
		numpadHolder = new RelativeLayout(context);
		
		setWidth(context.getResources().getDisplayMetrics().widthPixels);
		setHeight(context.getResources().getDisplayMetrics().heightPixels); 
		setContentView(numberPad(width,height));
		if (background){
			COLOR_SCHEME = new OCpreferences(cntxt).getColorScheme();
			setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME,99)));
		}
		else getBackground().setAlpha(0);
		
		onNumpadEventListener = numpadEventListener;
	}
	
	/**
	 * Builds the keypad into the caller's layout rl rather than a new one, and enables the
	 * long-press keyboard hook. context is not assigned here, so the calls below use the value the
	 * superclass constructor leaves in it.
	 */
	public PopupNumpad(Context cntxt, int width, int height, boolean anon, boolean connected, boolean background, RelativeLayout rl, NumpadEventListener numpadEventListener){
		super(rl,width,height,false,cntxt);
		ANON = anon;
		toggle = true;
		// Must precede numberPad, which attaches LONG_CLICK only when this is true.
		KEYBOARD = true;
		
		// numberPad adds the keypad to this layout and returns it, and showKeyboard later finds
		// the entry field through it.
		numpadHolder = rl;
		
		setWidth(context.getResources().getDisplayMetrics().widthPixels);
		setHeight(context.getResources().getDisplayMetrics().heightPixels); 
		setContentView(numberPad(width,height));
		
		if (background){
			COLOR_SCHEME = new OCpreferences(cntxt).getColorScheme();
			setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME,99)));
		}
		else getBackground().setAlpha(0);
		onNumpadEventListener = numpadEventListener;
	}
	
	
	/**
	 * Passes straight to the superclass and builds no keypad.
	 */
	public PopupNumpad(View v, int w, int h, boolean t, Context c) {
		super(v,w,h,t,c);
	}




	/**
	 * Builds a numpad layout holding an optional header, a table with the entry field and four
	 * rows of three keys, and a submit key on the right. numpad is then added to numpadHolder,
	 * sized w by h and centered, and numpadHolder is returned. View ids carry meaning:
	 * NUMPAD_LISTENER dispatches on them, and id 1000 anchors the header.
	 */
	private RelativeLayout numberPad(int w, int h){
		
		// Reread on each build, so key images follow the current preference.
		COLOR_SCHEME = new OCpreferences(context).getColorScheme();
		
		RelativeLayout numpad = new RelativeLayout(context);
		numpad.setId(R.id.numpad);
		numpad.setBackgroundColor(FG_COLOR);
		if (!EXTRA_TEXT.equals("null")) {
			TextView header = new TextView(context);
			header.setText(EXTRA_TEXT);
			header.setId(1000);
			header.setTextColor(Color.BLACK);
			header.setTextSize(this.toPx(3));
			
			RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			numpad.addView(header, rlp0);
		}
		TableLayout nums = new TableLayout(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View numHolder = inflater.inflate(R.layout.three_colspan_textbar, null);
		// Kept in a field because addToString, clearString, closeBtn and LONG_CLICK all work with
		// it.
		text = (EditText) numHolder.findViewById(R.id.entry);
		text.setHeight(this.toPx(5));
		text.setTextSize(this.toPx(2));
		if (KEYBOARD)
		text.setOnLongClickListener(LONG_CLICK);
		
		if (ANON) text.setInputType(129);// text password
		
		
		nums.addView(numHolder);
		
		
		TableRow tr = new TableRow(context);
		tr.setBaselineAligned(false);
		
		
		// Each digit key's id is its digit, which NUMPAD_LISTENER maps back to the digit appended.
		// Its image is scheme resource n, decoded and scaled with filtering to toPx(14) by
		// toPx(11), the same as the button size.
		Button b1 = new Button(context);
		b1.setWidth(this.toPx(14));
		b1.setHeight(this.toPx(11));
		b1.setId(1);
		b1.performHapticFeedback(2);
		b1.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,1)), this.toPx(14),this.toPx(11), true)));
		b1.setOnClickListener(NUMPAD_LISTENER);
		tr.addView(b1);

		Button b2 = new Button(context);
		b2.setWidth(this.toPx(14));
		b2.setHeight(this.toPx(11));
		b2.setId(2);
		b2.performHapticFeedback(2);
		b2.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,2)), this.toPx(14),this.toPx(11), true)));
		b2.setOnClickListener(NUMPAD_LISTENER);
		tr.addView(b2);
		
		Button b3 = new Button(context);
		b3.setWidth(this.toPx(14));
		b3.setHeight(this.toPx(11));
		b3.setId(3);
		b3.performHapticFeedback(2);
		b3.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,3)), this.toPx(14),this.toPx(11), true)));
		b3.setOnClickListener(NUMPAD_LISTENER);
		tr.addView(b3);
		
		nums.addView(tr);
		
		
		TableRow tr1 = new TableRow(context);
		tr1.setBaselineAligned(false);
		
		Button b4 = new Button(context);
		b4.setWidth(this.toPx(14));
		b4.setHeight(this.toPx(11));
		b4.setId(4);
		b4.performHapticFeedback(2);
		b4.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,4)), this.toPx(14),this.toPx(11), true)));
		b4.setOnClickListener(NUMPAD_LISTENER);
		tr1.addView(b4);

		Button b5 = new Button(context);
		b5.setWidth(this.toPx(14));
		b5.setHeight(this.toPx(11));
		b5.setId(5);
		b5.performHapticFeedback(2);
		b5.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,5)), this.toPx(14),this.toPx(11), true)));
		b5.setOnClickListener(NUMPAD_LISTENER);
		tr1.addView(b5);
		
		Button b6 = new Button(context);
		b6.setWidth(this.toPx(14));
		b6.setHeight(this.toPx(11));
		b6.setId(6);
		b6.performHapticFeedback(2);
		b6.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,6)), this.toPx(14),this.toPx(11), true)));
		b6.setOnClickListener(NUMPAD_LISTENER);
		tr1.addView(b6);
		
		nums.addView(tr1);
		
		TableRow tr3 = new TableRow(context);
		tr3.setBaselineAligned(false);
		
		Button b7 = new Button(context);
		b7.setWidth(this.toPx(14));
		b7.setHeight(this.toPx(11));
		b7.setId(7);
		b7.performHapticFeedback(2);
		b7.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,7)), this.toPx(14),this.toPx(11), true)));
		b7.setOnClickListener(NUMPAD_LISTENER);
		tr3.addView(b7);
		
		Button b8 = new Button(context);
		b8.setWidth(this.toPx(14));
		b8.setHeight(this.toPx(11));
		b8.setId(8);
		b8.performHapticFeedback(2);
		b8.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,8)), this.toPx(14),this.toPx(11), true)));
		b8.setOnClickListener(NUMPAD_LISTENER);
		tr3.addView(b8);
		
		Button b9 = new Button(context);
		b9.setWidth(this.toPx(14));
		b9.setHeight(this.toPx(11));
		b9.setId(9);
		b9.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		b9.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,9)), this.toPx(14),this.toPx(11), true)));
		b9.setOnClickListener(NUMPAD_LISTENER);
		tr3.addView(b9);
		
		nums.addView(tr3);
		
		TableRow tr4 = new TableRow(context);
		tr4.setBaselineAligned(false);
		
		// Id 10: NUMPAD_LISTENER clears and then submits, so this key always reports "-1".
		Button bclear = new Button(context);
		bclear.setWidth(this.toPx(14));
		bclear.setHeight(this.toPx(11));
		bclear.setId(10);
		bclear.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		bclear.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,10)), this.toPx(14),this.toPx(11), true)));
		bclear.setOnClickListener(NUMPAD_LISTENER);
		tr4.addView(bclear);
		
		Button b0 = new Button(context);
		b0.setWidth(this.toPx(14));
		b0.setHeight(this.toPx(11));
		b0.setId(0);
		b0.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		b0.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,0)), this.toPx(14),this.toPx(11), true)));
		b0.setOnClickListener(NUMPAD_LISTENER);
		tr4.addView(b0);
		
		// Id 11 only clears the entry and total; it sends nothing.
		Button bclose = new Button(context);
		bclose.setWidth(this.toPx(14));
		bclose.setHeight(this.toPx(11));
		bclose.setId(11);
		bclose.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		bclose.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,11)), this.toPx(14),this.toPx(11), true)));
		bclose.setOnClickListener(NUMPAD_LISTENER);
		tr4.addView(bclose);
		
		nums.addView(tr4);
		
		// Id 12 submits through closeBtn once per arming of toggle; its image is scheme key 14,
		// scaled to toPx(20) by toPx(50).
		Button submit = new Button(context);
		submit.setWidth(this.toPx(20));
		submit.setHeight(this.toPx(50));
		submit.setId(12);
		submit.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME,14)), this.toPx(20),this.toPx(50), true)));
		submit.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		submit.setOnClickListener(NUMPAD_LISTENER);
		
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		

		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(w, h);

		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		
		// When the header exists, both columns go below it so it does not overlap them.
		if (!EXTRA_TEXT.equals("null")) {
			rlp.addRule(RelativeLayout.BELOW, 1000);
			rlp2.addRule(RelativeLayout.BELOW, 1000);
		}
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);

		
		numpad.addView(nums,rlp);
		numpad.addView(submit,rlp2);
		// Only rlp3 uses the caller's w and h; the inner parts wrap their content.
		numpadHolder.addView(numpad,rlp3);
		
		return numpadHolder;
	}
	
	/**
	 * Appends a digit and overwrites the entry field with total, so any text typed there by other
	 * means is discarded; for example, total "12" plus "3" shows "123".
	 */
	private void addToString(String string){
		total += ""+string;
		
		text.setText(""+total);
	}
	/**
	 * Resets both total and the field to empty.
	 */
	private void clearString(){
		total = "";
		text.setText(""+total);
	}

	
	/**
	 * If the field still matches total, total is sent, and an empty total is sent as "-1". If the
	 * field was changed another way, such as the soft keyboard, its text is sent instead: total
	 * "12" with an empty field sends "". Afterwards both are cleared for the next entry.
	 */
	private void closeBtn() {
		String temp = text.getText().toString();
		if (temp.equals(total)){
			if (total.equalsIgnoreCase("")) total = "-1"; 
		} else total = temp;
		onNumpadEventListener.NumpadEvent(total+"");
		total = "";
		text.setText(""+total);
	}
	
	
	
	
	/**
	 * Implemented by the caller to receive the entered string or "-1".
	 */
	public interface NumpadEventListener{
		public void NumpadEvent(String value);
	}
	
	
	/**
	 * Routes each key press by view id; ids outside 0 to 12 do nothing.
	 */
	public View.OnClickListener NUMPAD_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			
			
			
			switch (id){
			case 1:
				addToString("1");
				break;
			case 2:
				addToString("2");
				break;
			case 3:
				addToString("3");
				break;
			case 4:
				addToString("4");
				break;
			case 5:
				addToString("5");
				break;
			case 6:
				addToString("6");
				break;
			case 7:
				addToString("7");
				break;
			case 8:
				addToString("8");
				break;
			case 9:
				addToString("9");
				break;
			case 0:
				addToString("0");
				break;
			case 10:
				clearString();
				closeBtn();
				break;
			case 11:
				clearString();
				break;
			// Submits only while toggle is true and then disarms it, so repeated taps send one
			// value until toggleOn or a new instance re-arms it.
			case 12:
				if (toggle) closeBtn();
				toggle = false;
				break;
			}
		}
	};
	
	/**
	 * Attached only in KEYBOARD mode. Opens the soft keyboard only when the digits entered through
	 * the keys are exactly 0000; returning false leaves the long press unconsumed.
	 */
	private View.OnLongClickListener LONG_CLICK = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View v) {
			
			if (total.equals("0000")) showKeyboard();
		
			return false;
		}	
	};

	/**
	 * Needs numberPad to have run, so that numpadHolder contains the entry field. Makes the popup
	 * and the field focusable, forces the soft keyboard open, asks it to show for the field and
	 * then moves focus there. Text typed this way no longer matches total, so closeBtn sends it.
	 */
	public void showKeyboard() {
		
		this.setFocusable(true);
    	
    	View temp = (View) numpadHolder.findViewById(R.id.entry);
		temp.setFocusable(true);
        InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        inputMgr.showSoftInput(temp, InputMethodManager.SHOW_IMPLICIT);
        
        numpadHolder.findViewById(R.id.entry).requestFocus();
	}
	
	/**
	 * Re-arms submit after it has fired; because toggle is static, this affects every instance.
	 */
	public void toggleOn(){
			toggle = true;
	}
	
	
}
