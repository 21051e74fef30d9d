/*
 * Shows a list of tables with a column of section filters on the left and one row per table on the
 * right, each row holding Available, Hold and Unavailable buttons and a check mark beside the
 * current state. onResume and onRestoreInstanceState rebuild everything through createLoaders,
 * which makes a fresh loadTable_info over OC_DB, then HostessMode builds both columns and fills
 * the table list. Section buttons re-query that list with a filter, and Update Tables runs
 * SyncTables, which fetches through MSSQLconnecter off the UI thread and then redraws. State
 * buttons move the check mark and pass the new state to tableHoldConnecter; table_info, pd and
 * context are shared by the listeners, the task and the menu handlers.
 */
package oc.pos.pad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import oc.pos.pad.connecters.MSSQLconnecter;
import oc.pos.pad.connecters.tableHoldConnecter;
import oc.pos.pad.popups.PopupNumpad;
import oc.pos.pad.services.loadTable_info;

public class HostessActivity extends OrderCounterActivitys {
	public ProgressDialog pd;
	/**
	 * Lets the anonymous listeners and the SyncTables task reach the activity as a Context.
	 */
	public Context context = this;
	/**
	 * Chooses which menu layout onPrepareOptionsMenu inflates; 0 gives start_menu.
	 */
	private static int MENU = 0;
	public loadTable_info table_info;
  public PopupNumpad np;
	private ArrayList<Thread> threads = new ArrayList<Thread>();
	/**
	 * Query key handed to MSSQLconnecter by updateHostessTableOrders.
	 */
	private static final String MSSQL_Hostess_table_update = "qpx";
	
	/**
	 * Re-enables every button in the section column, then disables the pressed one so it shows as
	 * the chosen filter. Id -1 lists all tables, and -2 starts a sync and stays enabled. Any other
	 * id is a section id from getSections and becomes a clause for getTablesScrollable; for id 3
	 * that is " AND section='3'".
	 */
	private View.OnClickListener  TABLE_SECTION_LISTENER = new View.OnClickListener() {
		public void onClick(View view) {
			LinearLayout ll = (LinearLayout) view.getParent();
			for(int i = 0; i < ll.getChildCount(); i++) {
				View v = ll.getChildAt(i);
				v.setEnabled(true);
			}
			switch(view.getId()) {
		    case -1:
		    	TableScrollableUpdate("");
		    	view.setEnabled(false);
		    	break;
		    case -2:
		    	// A new task is made per click because an AsyncTask instance can be executed only
		    	// once.
		    	new SyncTables().execute(new String[] {"basic"});
		    	break;
		    default:
		    	TableScrollableUpdate(" AND section='" + Integer.toString(view.getId()) + "'");
		    	view.setEnabled(false);
		    	break;
	    }
		}
	};
	
	private View.OnClickListener  NUM_GUESTS_LISTENER = new View.OnClickListener() {
		public void onClick(View view) {

		}
		
	};
	
	/**
	 * The row id is the table number. The check mark (id -6) is detached and re-added with new
	 * layout rules so it sits beside the chosen state button. Ids 7, 8 and 9 must match the
	 * buttons built in TableScrollableUpdate.
	 */
	private View.OnClickListener  TABLE_HOLD_LISTENER = new View.OnClickListener() {
		public void onClick(View view) {
			RelativeLayout rl = (RelativeLayout) view.getParent();
			int table = rl.getId();
			ImageView iv = (ImageView)rl.findViewById(-6);
			rl.removeView(iv);
			// Fresh params are built so the rule from the mark's previous position is not carried
			// over.
			RelativeLayout.LayoutParams rlp9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    rlp9.addRule(RelativeLayout.CENTER_VERTICAL);
			switch(view.getId()) {
			  case 7:
			  	rlp9.addRule(RelativeLayout.LEFT_OF,8);
		      rl.addView(iv,rlp9);
		      // The connecter is constructed with the row's table number and the device MAC
		      // address, and the reference is not kept.
		      new tableHoldConnecter(table_info,context,MAC_ADDRESS,"Open",table);
					break;
			  case 8:
			  	rlp9.addRule(RelativeLayout.LEFT_OF,9);
		      rl.addView(iv,rlp9);
		      new tableHoldConnecter(table_info,context,MAC_ADDRESS,"Hold",table);
				  break;
			  case 9:
			  	rlp9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		      rl.addView(iv,rlp9);
		      new tableHoldConnecter(table_info,context,MAC_ADDRESS,"Closed",table);
					break;
			}
		}
	};

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
    // The layout must exist before onResume, because createLoaders looks up relative_table_holder,
    // and the views built from it, by id.
    setContentView(R.layout.tables_scrollable);
  }
  
	@Override
	public void onResume() {
		super.onResume();
		createLoaders();
	}

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // OC_DB and MAC_ADDRESS are set again before createLoaders, since loadTable_info is built over
    // OC_DB and the hold listener sends MAC_ADDRESS.
    OC_DB = openOrCreateDatabase("ocpos", SQLiteDatabase.CREATE_IF_NECESSARY, null);
    MAC_ADDRESS = ((WifiManager)(this.getSystemService(Context.WIFI_SERVICE))).getConnectionInfo().getMacAddress();
		createLoaders();
    super.onRestoreInstanceState(savedInstanceState);
  }
  
	/**
	 * Each call replaces table_info and rebuilds the whole screen, so the lists always come from
	 * the current OC_DB.
	 */
	private void createLoaders() {
		table_info = new loadTable_info(OC_DB,this);
		HostessMode();
	}

	private void HostessMode() {
		RelativeLayout table_holder = (RelativeLayout) findViewById(R.id.relative_table_holder);
		table_holder.setBackgroundResource(getColorScheme(100));
		// Must run first: it creates linear_tables_holder, which TableScrollableUpdate finds by id
		// and would otherwise get as null.
		TableScrollable();
		TableScrollableUpdate("");
	}

  
  /**
   * Adds both scroll columns to relative_table_holder, first removing any pair added by an
   * earlier call.
   */
  private void TableScrollable() {
	  RelativeLayout table_holder = (RelativeLayout) findViewById(R.id.relative_table_holder);
	  removeScrollColumn(table_holder, R.id.table_choices_holder);
	  removeScrollColumn(table_holder, R.id.linear_tables_holder);
	  
    LinearLayout choices = new LinearLayout(this);
    choices.setOrientation(LinearLayout.VERTICAL);
    choices.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    choices.setId(R.id.table_choices_holder);
    
    Button d = new Button(this);
    d.setText("All Tables");
    d.setTextSize(toPx(3f));
    d.setId(-1);
    d.setBackgroundResource(R.layout.table_section_buttons);
    d.setWidth(toPx(20f));
    d.setHeight(toPx(16f));
    d.setPadding(0,0,0,0);
    d.setOnClickListener(TABLE_SECTION_LISTENER);
    // Starts disabled because the first list HostessMode shows is unfiltered.
    d.setEnabled(false);
    choices.addView(d);
    
		// Each entry is read as [id, label]; the id is parsed into the button id, which the
		// section listener turns back into the filter, so a non-numeric id throws
		// NumberFormatException.
		String[][] sections = table_info.getSections();
    for (int i = 0; i < sections.length; i++) {
      Button d1 = new Button(this);
      d1.setText(sections[i][1]);
      d1.setTextSize(toPx(3f));
      d1.setId(Integer.parseInt(sections[i][0]));
      d1.setBackgroundResource(R.layout.table_section_buttons);
      d1.setWidth(toPx(20f));
      d1.setHeight(toPx(16f));
      d1.setPadding(0,0,0,0);
      d1.setOnClickListener(TABLE_SECTION_LISTENER);
      choices.addView(d1);
    }
    
    Button d1 = new Button(this);
    d1.setText("Update Tables");
    d1.setTextSize(toPx(3f));
    d1.setId(-2);
    d1.setBackgroundResource(R.layout.table_section_buttons);
    d1.setWidth(toPx(20f));
    d1.setHeight(toPx(16f));
    d1.setPadding(0,0,0,0);
    d1.setOnClickListener(TABLE_SECTION_LISTENER);
    choices.addView(d1);

    ScrollView scrollChoices = new ScrollView(this);
    scrollChoices.setLayoutParams(new LayoutParams(toPx(20f), LayoutParams.FILL_PARENT));
    scrollChoices.addView(choices);
    table_holder.addView(scrollChoices);

    LinearLayout tables = new LinearLayout(this);
    tables.setId(R.id.linear_tables_holder);
    tables.setOrientation(LinearLayout.VERTICAL);
    tables.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		ScrollView scrolltables = new ScrollView(this);
		scrolltables.setLayoutParams(new LayoutParams(toPx(79f), LayoutParams.FILL_PARENT));
		scrolltables.addView(tables);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The table column is pinned to the right edge, with the section column at the left.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    table_holder.addView(scrolltables,rlp);
    table_holder.invalidate();
  }
  
  /**
   * The id belongs to the inner LinearLayout, so its parent ScrollView is what gets removed; on
   * the first build nothing matches and nothing is removed.
   */
  private void removeScrollColumn(RelativeLayout table_holder, int id) {
    View v = table_holder.findViewById(id);
    if (v != null) {
      table_holder.removeView((View) v.getParent());
    }
  }

  /**
   * Clears and rebuilds every row. The section text is passed straight to getTablesScrollable, and
   * "" lists all tables. Row fields used: [0] table number as the row id, [1] name, [3] guest
   * count, [4] label over the table image, [5] state.
   */
  public void TableScrollableUpdate(String section) {
  	LinearLayout table_holder = (LinearLayout) findViewById(R.id.linear_tables_holder);
  	table_holder.removeAllViews();
  	String[][] table_list = table_info.getTablesScrollable(section);
  	// Both bitmaps are scaled once per refresh and shared by every row.
  	BitmapDrawable bd = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.table),toPx(19f),toPx(14f),true));
  	BitmapDrawable check = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.check),toPx(14f),toPx(14f),true));
  	for(int i = 0; i < table_list.length; i++) {
  		RelativeLayout tbl = new RelativeLayout(this);
  		tbl.setId(Integer.parseInt(table_list[i][0]));
  		tbl.setBackgroundResource(R.layout.table_buttons);
  		tbl.setMinimumWidth(toPx(79f));
  		tbl.setMinimumHeight(toPx(16f));
  		tbl.setPadding(0,0,0,0);
  		
      TextView txt = new TextView(this);
      // Ids 1, 2, -6, 7, 8 and 9 only need to be unique within one row. LEFT_OF rules and
      // findViewById(-6) depend on them; -6 is negative so it never matches the row's table id.
      txt.setId(2);
      txt.setText(table_list[i][1]);
      txt.setTextSize(toPx(5f));
      txt.setTextColor(0xffdddddd);
      txt.setPadding(toPx(2.5f),0,0,0);
      
      TextView btn = new TextView(this);
      btn.setText(table_list[i][3] + " Guests");
      btn.setTextSize(toPx(1.9f));
      btn.setTextColor(getColorScheme(-1));
      btn.setId(1);
      btn.setPadding(0,0,0,0);
      btn.setOnClickListener(NUM_GUESTS_LISTENER);

      TextView txt2 = new TextView(this);
      txt2.setText(table_list[i][4]);
      txt2.setTextSize(toPx(3f));
      txt2.setTypeface(null, Typeface.BOLD);
      txt2.setTextColor(Color.BLACK);
      txt2.setPadding(0,0,0,0);
      
      RelativeLayout img = new RelativeLayout(this);
      img.setBackgroundDrawable(bd);
  		img.setOnClickListener(NUM_GUESTS_LISTENER);
  		
  		RelativeLayout.LayoutParams rlpt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      rlpt.addRule(RelativeLayout.CENTER_HORIZONTAL);
      rlpt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      rlpt.setMargins(0,0,0,0);
      
      RelativeLayout.LayoutParams rlpu = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      rlpu.addRule(RelativeLayout.CENTER_HORIZONTAL);
      rlpu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      rlpu.setMargins(0,0,0,0);

      img.addView(btn,rlpu);
      img.addView(txt2,rlpt);
      
      RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      rlp2.addRule(RelativeLayout.CENTER_VERTICAL);

      RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      rlp4.addRule(RelativeLayout.CENTER_VERTICAL);
      rlp4.setMargins(toPx(5f),0,0,0);

      // Fixed row size of 79 by 16 in toPx units, the same width as the table column.
      LinearLayout.LayoutParams rlp5 = new LinearLayout.LayoutParams(toPx(79f), toPx(16f));
      rlp5.setMargins(0,5,0,2);
      
      // Keeps the table image to the left of the Available button.
      rlp4.addRule(RelativeLayout.LEFT_OF,7);
      
      // The state buttons are laid out right to left: Unavailable (9) at the right edge, Hold (8)
      // left of it, Available (7) left of Hold.
      RelativeLayout.LayoutParams rlp8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      rlp8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      rlp8.addRule(RelativeLayout.CENTER_VERTICAL);

      RelativeLayout.LayoutParams rlp6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      rlp6.addRule(RelativeLayout.LEFT_OF,9);
      rlp6.addRule(RelativeLayout.CENTER_VERTICAL);

      RelativeLayout.LayoutParams rlp7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      rlp7.addRule(RelativeLayout.LEFT_OF,8);
      rlp7.addRule(RelativeLayout.CENTER_VERTICAL);
      
      Button btn1 = new Button(this);
      btn1.setText("Available");
      btn1.setTextSize(toPx(2f));
      btn1.setTypeface(WALKWAY);
      btn1.setTextColor(0xffffffff);
      btn1.setId(7);
      btn1.setBackgroundResource(R.layout.table_guests_buttons);
      // MULTIPLY tints the shared background resource green here, yellow for Hold and red for
      // Unavailable.
      btn1.getBackground().setColorFilter(0xff33CC00, PorterDuff.Mode.MULTIPLY);
      btn1.setWidth(toPx(14f));
      btn1.setHeight(toPx(14f));
      btn1.setPadding(0,0,0,0);
      btn1.setOnClickListener(TABLE_HOLD_LISTENER);
      
      Button btn2 = new Button(this);
      btn2.setText("Hold");
      btn2.setTextSize(toPx(2f));
      btn2.setTypeface(WALKWAY);
      btn2.setTextColor(0xffffffff);
      btn2.setId(8);
      btn2.setBackgroundResource(R.layout.table_guests_buttons);
      btn2.getBackground().setColorFilter(0xffFFDD00, PorterDuff.Mode.MULTIPLY);
      btn2.setWidth(toPx(14f));
      btn2.setHeight(toPx(14f));
      btn2.setPadding(0,0,0,0);
      btn2.setOnClickListener(TABLE_HOLD_LISTENER);

      Button btn3 = new Button(this);
      btn3.setText("Unavailable");
      btn3.setTextSize(toPx(2f));
      btn3.setTypeface(WALKWAY);
      btn3.setTextColor(0xffffffff);
      btn3.setId(9);
      btn3.setBackgroundResource(R.layout.table_guests_buttons);
      btn3.getBackground().setColorFilter(0xffC00000, PorterDuff.Mode.MULTIPLY);
      btn3.setWidth(toPx(14f));
      btn3.setHeight(toPx(14f));
      btn3.setPadding(0,0,0,0);
      btn3.setOnClickListener(TABLE_HOLD_LISTENER);
      
      ImageView iv = new ImageView(this);
      iv.setImageDrawable(check);
      iv.setId(-6);
      RelativeLayout.LayoutParams rlp9 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      rlp9.addRule(RelativeLayout.CENTER_VERTICAL);
      // Uses the same placement rules as TABLE_HOLD_LISTENER: Open goes left of Hold, Hold left of
      // Unavailable, and Closed at the right edge. Any other value gets only CENTER_VERTICAL, so
      // the mark falls to the row's left side.
      if (table_list[i][5].equals("Open")) {
      	rlp9.addRule(RelativeLayout.LEFT_OF,8);
      } else if (table_list[i][5].equals("Closed")) {
      	rlp9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      } else if (table_list[i][5].equals("Hold")) {
      	rlp9.addRule(RelativeLayout.LEFT_OF,9);
      }
      
      tbl.addView(btn3,rlp8);
      tbl.addView(btn2,rlp6);
      tbl.addView(btn1,rlp7);
      tbl.addView(iv,rlp9);
			tbl.addView(txt,rlp2);
			tbl.addView(img,rlp4);
      table_holder.addView(tbl,rlp5);
  	}
  	table_holder.invalidate();
  }
  
  private void TableCanvas() {
	  SurfaceView tables = (SurfaceView)findViewById(R.id.tables);
	  tables.setBackgroundColor(Color.WHITE);
	  Bitmap bit = ((BitmapDrawable)getResources().getDrawable(R.drawable.add)).getBitmap().copy(Bitmap.Config.RGB_565, true);
	  Canvas can = new Canvas(bit);
	  tables.draw(can);
	  tables.invalidate();
  }

  /**
   * Runs on the SyncTables background thread and hands the connecter's result array, along with
   * this activity, to table_info.
   */
  private void updateHostessTableOrders() {
  	MSSQLconnecter conn = new MSSQLconnecter(MSSQL_Hostess_table_update, context);
  	table_info.updateHostessThread(conn.getResultArray(),this);
  }
  
	@Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.layout.start_menu, menu);
    return true;
  }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	    case R.id.exit_app:
        // Shutdown runs before ConnectionActivity opens, and this activity is not finished.
        attemptShutdown();
	      startConnectionActivity();
	      return true;
      case R.id.settings:
	      return true;
	    case R.id.mac_address_menu:
	      youCantDoThat("MAC Address: ", ""+MAC_ADDRESS);
	      return true;
	    case R.id.no_reader_menu:
	    	// Card reader choices are stored as 0, 1 and 2; 0 is also what getCardReader returns
	    	// when nothing is saved.
	    	OC_PREFS.saveCardReader(0);
	    	return true;
	    case R.id.magtech_bullet_menu:
	    	OC_PREFS.saveCardReader(1);
	    	return true;
	    case R.id.idtech_shuttle_menu:
	    	OC_PREFS.saveCardReader(2);
	    	return true;
	    default:
	      return false;
	  }
	}

	/**
	 * Each step has its own try so that one failure does not stop the rest; for example, pd stays
	 * null until a sync has shown it.
	 */
	public void attemptShutdown() {
		try {endThreads();}catch (Throwable e) {};
		try {np.toggleOn();}catch (Throwable e) {};
		try {pd.dismiss();}catch (Throwable e) {};
		try {np.dismiss();}catch (Throwable e) {};
	}

	@Override
  public boolean onPrepareOptionsMenu(Menu menu) {
  	MenuInflater inflater = getMenuInflater();
  	// The menu is cleared and re-inflated on every open, so it follows MENU; case 3 leaves it
  	// empty.
  	menu.clear();
		switch(MENU){
			case 0:
		    inflater.inflate(R.layout.start_menu, menu);
				break;
			case 1:
		    inflater.inflate(R.layout.tablet_menu1, menu);
				break;
			case 2:
		    inflater.inflate(R.layout.demo_menu, menu);
				break;
			case 3:
				break;
			case 4:
				inflater.inflate(R.layout.hostess_menu, menu);
				break;
			default:
		    inflater.inflate(R.layout.start_menu, menu);
				break;
		}
    return true;
  }

	/**
	 * onPreExecute shows pd on the UI thread. doInBackground sets check when it connects and
	 * updates, or straight away in DEMO_MODE without any network call. onPostExecute then redraws
	 * the unfiltered list or shows a not-connected message, and closes pd in either case.
	 */
	private final class SyncTables extends AsyncTask<String, Integer, String> {
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
      	pd.dismiss();
      }
    };
    public SyncTables(){}
		protected void onPreExecute() {
			pd = ProgressDialog.show(context, null, "Updating Tables", true, false);
			pd.setIndeterminateDrawable(HostessActivity.this.context.getResources().getDrawable(R.anim.spinner));
			// Cancelling only closes the dialog through cancelListener; the task keeps running and
			// onPostExecute still follows.
			pd.setCancelable(true);
			pd.setOnCancelListener(cancelListener);
		}
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the UI thread.
		 */
		boolean check = false;
		protected String doInBackground(String... arg0) {
			if (!DEMO_MODE) {
				if (isConnected()) {
					updateHostessTableOrders();
					check = true;
				}
			} else {
				check = true;
			}
			return null;
		}
		protected void onPostExecute(final String result) {
			if (check) {
				TableScrollableUpdate("");
			} else {
				youCantDoThat("Not Connected", "You must be connected to the network to update tables");
			}
			pd.dismiss();
		}
	}

	public void endThreads() {
		// Thread.destroy is not supported on Android (it throws UnsupportedOperationException), so
		// each thread only logs that.
		for(int i = 0; i < threads.size(); i++) {Log.d("Threads","No Threads to Destroy: " + UnsupportedOperationException.class.getName());}
		threads.clear();
	}
	
  private void startConnectionActivity() {
    Intent i = new Intent(this, ConnectionActivity.class); 
    startActivity(i);
  }

  @Override
  public boolean onKeyDown(int KeyCode, KeyEvent event) 
  { 
    boolean result = true; 
    switch (KeyCode) 
    { 
      case KeyEvent.KEYCODE_BACK: 
        // Back sends the task to the background instead of finishing the activity, and the key
        // counts as handled.
        moveTaskToBack(true);  
        break; 
      default: 
        result = super.onKeyDown(KeyCode, event); 
      break; 
    } 
    return result; 
  }
}
