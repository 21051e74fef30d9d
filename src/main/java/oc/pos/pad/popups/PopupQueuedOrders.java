/*
 * Shows a full-screen popup that lists queued orders in a scrollable table and lets the user pick
 * one, go back, or submit them all. The constructor builds the view with numberPad from the rows
 * that the loadPending_order object supplies, then applies the colour-scheme background. One
 * shared click listener routes taps by view id. A tap on a cell passes the id of its row to the
 * QueueEventListener and dismisses the popup, while the two bottom buttons close the popup or hand
 * off to OrderActivity. isConnected separately makes a blocking HTTP GET and reports whether the
 * JSON reply's "test" field reads success.
 */
package oc.pos.pad.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import oc.pos.pad.ColorSchemes;
import oc.pos.pad.OCpreferences;
import oc.pos.pad.OrderActivity;
import oc.pos.pad.R;
import oc.pos.pad.Security;
import oc.pos.pad.services.loadPending_order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupQueuedOrders extends OrderCounterPopup {
	private String ip = "";
	private String urlstr = "";
	/**
	 * Holds the response stream between the connect step and the read step of isConnected.
	 */
	InputStream is; 
	/**
	 * JSON key read from each object in the reply that isConnected parses.
	 */
	private static final String urlHolder = "test";
	private QueueEventListener onQueueEventListener;
	private loadPending_order pendingOrders;
	/**
	 * Connect timeout in milliseconds, so a connection attempt gives up after ten seconds.
	 */
	private static final int TIMEOUT = 10000;
	
	/**
	 * Callback that receives the integer id of the queued-order row the user tapped.
	 */
	public interface QueueEventListener { 
		public void QueueEvent(int id);
	}


    public PopupQueuedOrders(Context cntxt, int w, int h, boolean useBGcolor, loadPending_order lpo, QueueEventListener QueueEventListener) {
		super(cntxt);

    	context = cntxt;
		// The string resource becomes the middle of the request URL, placed between the host and
		// the key.
		urlstr = String.valueOf(context.getString(R.string.verifications));
		pendingOrders = lpo;
        // The popup covers the whole display, while the w by h size is given only to the centred
        // table area inside numberPad.
        setWidth(context.getResources().getDisplayMetrics().widthPixels);
        setHeight(context.getResources().getDisplayMetrics().heightPixels);
        this.setContentView(numberPad(w,h));

        COLOR_SCHEME = new OCpreferences(context).getColorScheme();
        // With useBGcolor true, the existing background is tinted with scheme entry -2. Otherwise
        // the background is replaced by the drawable at scheme entry 99.
        if (useBGcolor) {
        	getBackground().setColorFilter(ColorSchemes.getColorScheme(COLOR_SCHEME, -2), PorterDuff.Mode.SRC);
        } else {
        	setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME, 99)));
        }
 
        // This is set after the content is built, which is in time because clicks can only arrive
        // once the popup is shown.
        onQueueEventListener = QueueEventListener;
    }

	public PopupQueuedOrders(View v, int w, int h, boolean b, Context c) {
        	super(v, w, h, b, c);
	}

    public View.OnClickListener NUMPAD_LISTENER = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		// Button ids double as commands. Headers are 0, data cells are 1 to 3, Back is -1 and
    		// Submit is -2. The parent's id is the order id only for data cells and is ignored
    		// otherwise.
    		int btn = v.getId();
        	int queueID = ((View) v.getParent()).getId();
			switch(btn) {
				case -1:/*BACK*/
					close();
					break;
				// This cast requires the popup to be created with an OrderActivity context, or it
				// throws ClassCastException.
				case -2:/*SUBMIT ORDERS*/
					((OrderActivity)context).submitQueuedOrders();
					break;
				// All three data columns act the same, so a tap anywhere on a row selects that
				// row's order.
				case 1: /*WAIT TIME COLUMN*/
					submit(queueID);
					break;
				case 2: /*EMPLOYEE COLUMN*/
					submit(queueID);
					break;
				case 3: /*GRAND TOTAL COLUMN*/
					submit(queueID);
					break;				
				// Header cells carry id 0 and end here, so tapping a column title does nothing.
				default:
					break;
			}
    	}
    };
    
    /**
     * Selects the whole contents of an EditText when it gains focus, so typing replaces the old
     * value.
     */
    public View.OnFocusChangeListener TEXT_BOX_LISTENER = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if(hasFocus) {
				((EditText) view).selectAll();
			}			
		}    	
    };
    
    private RelativeLayout numberPad(int w, int h) {
        TableLayout table = new TableLayout(context);
        
        // The header row comes first, with three fixed titles in the highlight colour.
        TableRow tr  = new TableRow(context);
        tr.setBaselineAligned(false);
   
        TextView rb1 = new TextView(context);
        rb1.setWidth(toPx((float) 32));
        rb1.setHeight(toPx((float) 11));
        // Header cells share id 0 so the click listener falls through to its default case.
        rb1.setId(0);
        rb1.setGravity(Gravity.CENTER_VERTICAL);
        rb1.setText("Wait Time");
        rb1.setTextSize(toPx((float) 3.1));
        rb1.setBackgroundColor(0xff94dbff);
        rb1.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1));
        rb1.setOnClickListener(NUMPAD_LISTENER);
        tr.addView(rb1);
        
        TextView rb2 = new TextView(context);
        rb2.setWidth(toPx((float) 32));
        rb2.setHeight(toPx((float) 11));
        rb2.setId(0);
        rb2.setGravity(Gravity.CENTER_VERTICAL);
        rb2.setText("Employee");
        rb2.setTextSize(toPx((float) 3.1));
        rb2.setBackgroundColor(0xff94dbff);
        rb2.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1));
        rb2.setOnClickListener(NUMPAD_LISTENER);
        tr.addView(rb2);
        
        TextView rb3 = new TextView(context);
        rb3.setWidth(toPx((float) 32));
        rb3.setHeight(toPx((float) 11));
        rb3.setId(0);
        rb3.setGravity(Gravity.CENTER_VERTICAL);
        rb3.setText("Grand Total");
        rb3.setTextSize(toPx((float) 3.1));
        rb3.setBackgroundColor(0xff94dbff);
        rb3.setTextColor(ColorSchemes.getColorScheme(COLOR_SCHEME, -1));
        rb3.setOnClickListener(NUMPAD_LISTENER);
        tr.addView(rb3);
    	
        table.addView(tr);
        
        // Each queue entry is expected to hold wait time, employee and grand total text at indexes
        // 0 to 2, and the order id at index 3.
        String[][] info = pendingOrders.getQueue();
        for(int i=0; i<info.length; i++) {
        	TableRow tr2  = new TableRow(context);
        	tr2.setBaselineAligned(false);
        	// The row id carries the order id back through the click listener. A non-numeric value
        	// at index 3 throws NumberFormatException and stops the build.
        	tr2.setId(Integer.parseInt(info[i][3]));
	        
	        TextView rb4 = new TextView(context);
	        rb4.setWidth(toPx((float) 32));
	        rb4.setHeight(toPx((float) 11));
	        // The ids 1, 2 and 3 mark the column and are repeated on every row, so the row's own
	        // id, not the cell's, identifies the order.
	        rb4.setId(1);
	        rb4.setText(info[i][0]);
	        rb4.setTextSize(toPx((float) 3.1));
	        rb4.setOnClickListener(NUMPAD_LISTENER);
	        tr2.addView(rb4);
	        
	        TextView rb5 = new TextView(context);
	        rb5.setWidth(toPx((float) 32));
	        rb5.setHeight(toPx((float) 11));
	        rb5.setId(2);
	        rb5.setText(info[i][1]);
	        rb5.setTextSize(toPx((float) 3.1));
	        rb5.setOnClickListener(NUMPAD_LISTENER);
	        tr2.addView(rb5);
	        
	        TextView rb6 = new TextView(context);
	        rb6.setWidth(toPx((float) 32));
	        rb6.setHeight(toPx((float) 11));
	        rb6.setId(3);
	        rb6.setText(info[i][2]);
	        rb6.setTextSize(toPx((float) 3.1));
	        rb6.setOnClickListener(NUMPAD_LISTENER);
	        tr2.addView(rb6);
	    	
	        table.addView(tr2);
        }
        
        // Back sits at the bottom left and Submit Orders at the bottom right, under rlp2 and rlp1
        // below.
        Button b = new Button(context);
        b.setId(-1);
        b.setWidth(toPx((float) 13.8));
        b.setHeight(toPx((float) 10));
        b.setPadding(0, 0, 0, 0);
        b.setTextSize(toPx((float) 2.0));
        b.setOnClickListener(NUMPAD_LISTENER);
        b.setText("Back");
        b.setTextColor(Color.WHITE);
        b.setBackgroundResource(R.layout.rounded_button);
        b.getBackground().setColorFilter(0xff94dbff, PorterDuff.Mode.MULTIPLY);

        Button c = new Button(context);
        c.setId(-2);
        c.setWidth(toPx((float) 13.8));
        c.setHeight(toPx((float) 10));
        c.setPadding(0, 0, 0, 0);
        c.setTextSize(toPx((float) 2.0));
        c.setOnClickListener(NUMPAD_LISTENER);
        c.setText("Submit Orders");
        c.setTextColor(Color.WHITE);
        c.setBackgroundResource(R.layout.rounded_button);
        c.getBackground().setColorFilter(0xff94dbff, PorterDuff.Mode.MULTIPLY);

        RelativeLayout numpadHolder = new RelativeLayout(context);
        RelativeLayout numpad = new RelativeLayout(context);
        
        ScrollView table_holder = new ScrollView(context);
        table_holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the table area takes the caller's w by h size and is centred, leaving the buttons
        // free at the bottom corners.
        RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(w, h);
        RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            
        table_holder.addView(table, rlp4);
        numpad.addView(table_holder);
        numpadHolder.addView(b, rlp2);
        numpadHolder.addView(c, rlp1);
        numpadHolder.addView(numpad, rlp3);
        
        return numpadHolder;
    }
	
	/**
	 * The listener is notified before the popup is dismissed, so it gets the id while the popup
	 * still exists.
	 */
	private void submit(int id) {
		onQueueEventListener.QueueEvent(id);
		this.dismiss();
	}	
	
	public boolean isConnected() {
		try { 
			URL url = new URL("http://"+ip+urlstr+Security.getKey()+"&type=test");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			is = conn.getInputStream();
		} catch(Exception err) {
			Log.e("log_tag", "Error in http connection "+err.toString());
		}

		// Stays empty if the read fails, which makes the JSON parse fail and the method return
		// false.
		String tempString = "";
		//convert response to string
		try {
			// Decodes the reply as ISO-8859-1 through a 32-character buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),32);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null) {
				// readLine removes line breaks, so each one is added back to keep the text as
				// sent.
				sb.append(line+"\n");
			}
			is.close();
			tempString = sb.toString();
		} catch(Exception err) {
			Log.e("log_tag", "Error converting result "+err.toString());
		}
		// Only the value from the last object in the array is kept. For
		// [{"test":"fail"},{"test":"SUCCESS"}] it ends as "SUCCESS".
		String save = "";
		JSONArray jArray = null;
		try {
			jArray = new JSONArray(tempString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// If the parse failed, jArray is still null here. The resulting exception is caught by
			// the Throwable handler, and save stays empty.
			for(int i=0; i<jArray.length(); i++) { 
				JSONObject json_data = jArray.getJSONObject(i); 
				save = json_data.getString(urlHolder);
			}
		} catch(JSONException e) {
			Log.e("log_tag", "Error parsing data "+e.toString());
		} catch (Throwable e) {
			Log.e("log_tag", "Other Error parsing data "+e.toString());
		}
		// The check ignores case, so "Success" also passes, and any failure above leaves save
		// empty and gives false.
		if("success".equalsIgnoreCase(save)) {
			return true;
		} else {
			return false;
		}
	}
}
