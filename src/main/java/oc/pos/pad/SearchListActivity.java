/*
 * Lets the user pick an active menu item by typing part of its name. Item ids and names are loaded
 * once from the local "ocpos" database into parallel lists. Each keystroke filters them
 * case-insensitively into a second pair of lists. A tap sends the chosen item's id to
 * OrderActivity. item_ids_sort must stay index-aligned with whatever names the ListView currently
 * shows.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class SearchListActivity extends Activity {
	/**
	 * Filled once by setList; the name and id at the same index come from the same database row.
	 */
	private ArrayList<String> item_names_array = new ArrayList<String>();
	private ArrayList<String> item_ids_array = new ArrayList<String>();
	/**
	 * Rows currently shown; the click handler reads ids from here by list position.
	 */
	private ArrayList<String> item_names_sort = new ArrayList<String>();
	private ArrayList<String> item_ids_sort = new ArrayList<String>();
	private ListView lv;
	private EditText et;
	int textlength=0;
	private SQLiteDatabase OC_DB;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The database is open only while setList reads from it, so setList must run before the
		// close.
		OC_DB = this.openOrCreateDatabase("ocpos", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		setList();
		OC_DB.close();
		
        setContentView(R.layout.list_item);
        lv = (ListView)findViewById(R.id.ListView01);
    	et = (EditText)findViewById(R.id.EditText01);
    	et.requestFocus();
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent(SearchListActivity.this,OrderActivity.class);
				// arg2 is the position in the shown list; the "No Item Was Found" row carries id
				// "-1", which parses to -1.
				i.putExtra("item_id",Integer.parseInt(item_ids_sort.get(arg2)));
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();
			}
		});
		// Shows every name at first; setList filled item_ids_sort in the same order, so clicks map
		// to the right id.
		lv.setAdapter(new ArrayAdapter<String>(SearchListActivity.this,android.R.layout.simple_list_item_1, item_names_array));
		et.addTextChangedListener(filterTextWatcher);
    	
	}//end onCreate
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    }
		
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    // Rebuilds the filtered lists from the full lists on every change, so deleting characters
	    // widens the results again.
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        textlength = et.getText().length();
	    	item_names_sort.clear();
	    	item_ids_sort.clear();
	    	for (int i = 0; i < item_names_array.size(); i++){
	    		// A name shorter than the input cannot contain it, so it is skipped.
	    		if (textlength<=item_names_array.get(i).length()){
	    			if (textlength>0){//if string was deleted we should re-populate list as well as provide visable feedback
	    				String user_input = et.getText().toString().toUpperCase();//get user input
	    				String items = item_names_array.get(i).toUpperCase();//get item name
	    				int results = 0;
	    				int looper = items.indexOf(user_input);//looper seves for incremmenting
	    				// The loop stops after the first hit, so results is 1 exactly when the
	    				// input occurs anywhere in the name: "bur" matches "CHEESEBURGER".
	    				while (looper!= -1 && results==0){//while not at end of string and no results yet
	    					results++;
	    					looper = items.indexOf(user_input,looper+=textlength);//adds textlength to looper
	    				}
	    				if (results > 0){
	    					item_names_sort.add(item_names_array.get(i));
	    					item_ids_sort.add(item_ids_array.get(i));
	    				}
	    			}
	    			else{
	    				// Empty input keeps every name.
	    				item_names_sort.add(item_names_array.get(i));
	    				item_ids_sort.add(item_ids_array.get(i));
	    			}
	    		}
	    	}
	    	// The placeholder keeps both lists the same length.
	    	if (item_names_sort.size() == 0){
	    		item_names_sort.add("No Item Was Found");
	    		item_ids_sort.add("-1");
	    	}
	    	lv.setAdapter(new ArrayAdapter<String>(SearchListActivity.this,android.R.layout.simple_list_item_1, item_names_sort));
	    }
	};//end Filter
	
	public void setList(){
		String[] columns = {"item_id","item_name"};
		// Only active items, sorted by name.
		String where = "active = 'Y'";
		String order = "item_name";
		
		Cursor TempCursor = OC_DB.query("menu_items", columns, where, null, null, null, order);
		// For an empty result, isAfterLast is already true, so no rows are added.
		TempCursor.moveToFirst();	
		while(TempCursor.isAfterLast() == false)
		{
			item_ids_array.add(TempCursor.getString(0));
			// Ids also go into item_ids_sort so that clicks on the unfiltered list resolve.
			item_ids_sort.add(TempCursor.getString(0));
			item_names_array.add(TempCursor.getString(1));
			TempCursor.moveToNext();
		}
		TempCursor.close();
	}

}//end SearchListActivity
