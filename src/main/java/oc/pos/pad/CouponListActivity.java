/*
 * Shows a searchable list of the coupons valid today, read from the local "ocpos" SQLite database,
 * and hands the tapped coupon's id to PaymentActivity. setList loads parallel name and id lists
 * sorted by title, and the text watcher rebuilds the filtered "sort" lists on each keystroke.
 * sendData looks up ids by the clicked position in those filtered lists, so names and ids must
 * stay index-aligned.
 */
package oc.pos.pad;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponListActivity extends Activity {
	private ListView lv;
	private EditText et;
	private SQLiteDatabase OC_DB;
	private ArrayList<String> coupon_names_array = new ArrayList<String>();
	private ArrayList<String> coupon_ids_array = new ArrayList<String>();
	private ArrayList<String> coupon_names_sort = new ArrayList<String>();
	private ArrayList<String> coupon_ids_sort = new ArrayList<String>();
	private int textlength = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The database stays open for the activity's life and is closed only in sendData or
        // onBackPressed.
        OC_DB = this.openOrCreateDatabase("ocpos", SQLiteDatabase.CREATE_IF_NECESSARY , null);
        // Runs before the adapter is set so the list starts filled; it needs OC_DB already open.
        setList();
        setContentView(R.layout.list_item);
        lv    = (ListView) findViewById(R.id.ListView01);
        et    = (EditText) findViewById(R.id.EditText01);
        et.requestFocus();
        lv.setOnItemClickListener(COUPON_LISTENER);        
        lv.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, coupon_names_array));
        et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textlength = et.getText().length();
				coupon_names_sort.clear();
				coupon_ids_sort.clear();
				for (int i=0; i < coupon_names_array.size(); i++){
					// Names shorter than the input cannot contain it and are dropped; empty input
					// keeps every name.
					if(textlength <= coupon_names_array.get(i).length()){
						if(textlength > 0){
							String user_input = et.getText().toString().toUpperCase();
							String items = coupon_names_array.get(i).toUpperCase();
							int results = 0;
							int looper = items.indexOf(user_input);
							// Stops after the first hit, so this is a case-insensitive contains
							// check: input "sa" matches "Summer Sale" at index 7.
							while(looper != -1 && results == 0){
								results++;
								looper = items.indexOf(user_input, textlength+looper);
							}
							if(results > 0) {
								coupon_names_sort.add(coupon_names_array.get(i));
                                // Adding the id alongside the name keeps both filtered lists on
                                // the same positions.
                                coupon_ids_sort.add(coupon_ids_array.get(i));
                            }
						} else {
							coupon_names_sort.add(coupon_names_array.get(i));
	    					coupon_ids_sort.add(coupon_ids_array.get(i));
						}
					}
				}
				lv.setAdapter(new ArrayAdapter<String>(CouponListActivity.this,android.R.layout.simple_list_item_1, coupon_names_sort));
			}
		}); 
    }
    
    public void setList(){
    	String[] columns = { "coupon_id", "title"};

    	Date rawdate = new Date();
    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    	String date = format.format(rawdate);

    	// Today is formatted as eight digits and compared numerically, so the date columns must
    	// hold the same yyyyMMdd form; both bounds are inclusive.
    	String where = date+" <= expiration_date AND "+date+" >= start_date";
    	String order = "title COLLATE NOCASE";




		Cursor TempCursor= OC_DB.query("coupons_advanced",
	            columns,
	            where,
	            null,
	            null,
	            null,
	            order);
            // On an empty result isAfterLast is already true and the loop is skipped.
            TempCursor.moveToFirst();
            while (TempCursor.isAfterLast() == false) {
            	coupon_ids_array.add(TempCursor.getString(0));
            	// Seeds the filtered ids so a tap before any typing maps positions onto the full
            	// list.
            	coupon_ids_sort.add(TempCursor.getString(0));
            	coupon_names_array.add(TempCursor.getString(1));
                TempCursor.moveToNext();
                }
            TempCursor.close();
    }
    
    public void sendData(int position) {
    	OC_DB.close();
		Intent i = new Intent(this, PaymentActivity.class);
		// Position indexes the filtered ids, matching what the list currently shows; a non-numeric
		// id throws here.
		i.putExtra("coupon_id", Integer.parseInt(coupon_ids_sort.get(position)));
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		finish();
	}
    
    public OnItemClickListener COUPON_LISTENER = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			sendData(position);
		}    	
    };
     
    @Override
    public void onBackPressed() {
    	// Closes the database before leaving, as no other lifecycle method does.
    	OC_DB.close();
    	super.onBackPressed();
    }
}
