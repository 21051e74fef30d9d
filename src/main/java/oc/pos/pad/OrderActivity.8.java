package oc.pos.pad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import oc.pos.pad.connecters.MSSQLconnecter;
import oc.pos.pad.connecters.NumGuestsConnecter;
import oc.pos.pad.popups.PopupComps;
import oc.pos.pad.popups.PopupCustomStuff;
import oc.pos.pad.popups.PopupNumpad;
import oc.pos.pad.popups.PopupPendingOrders;
import oc.pos.pad.services.ButtonDataHandler;
import oc.pos.pad.services.loadEmployee;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadTable_info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends OrderCounterActivitys{
	public Context context = this;
	public PopupNumpad np;
	public ProgressDialog pd;
	public PopupPendingOrders pop;

	public PopupCustomStuff csp;
	public PopupComps cip;

	private static int TIMEOUT_EMP = 0;	

	private int LAST_CAT_ID = 0;

	private int TABLE_ID = 0;	

	private int NUM_GUESTS = 0;
	
	private boolean ALTER_PENDING_ORDER = false;

	public loadEmployee employee;
	public loadPending_order LPO;
	public loadTable_info table_info;
	public ButtonDataHandler main_buttons;

	public String ORDER_TYPE;

	private ArrayList<Thread> threads = new ArrayList<Thread>();

	private Handler TIMEOUT_HANDLER = new Handler();
	TimeoutRunnable TimeoutTask = new TimeoutRunnable();

	public void submitNumGuests(int num, int the_id)
	{		
		if(!DEMO_MODE){
			if(isConnected()){
				// Online, the server update goes through NumGuestsConnecter. In demo mode,
				// table_info is updated locally instead.
				new NumGuestsConnecter(table_info, this, MAC_ADDRESS, num, the_id);
				// Child view id 1 inside the table's view is the guest-count label. A num of -1
				// leaves its text unchanged.
				TextView tv = (TextView) findViewById(R.id.linear_tables_holder).findViewById(the_id).findViewById(1);
				if(num!=-1)tv.setText(Integer.toString(num)+" Guests");
			} else youCantDoThat("No Connection", "You must be connected to the network to update the number of guests");
		}else{
			table_info.updateGuests(num, the_id);
			TextView tv = (TextView) findViewById(R.id.linear_tables_holder).findViewById(the_id).findViewById(1);

			if(num!=-1)tv.setText(Integer.toString(num)+" Guests");
		}
	}

	public void submitNumGuestsOnOpen(int num, int the_id, View v, boolean start)
	{
		// NUM_GUESTS is stored even for -1, but the order only proceeds to phase three for a real
		// count.
		NUM_GUESTS = num;
		TextView tv = (TextView) findViewById(R.id.linear_tables_holder).findViewById(the_id).findViewById(1);
		if(num!=-1){
			tv.setText(Integer.toString(num)+" Guests");
			tableClickPhaseThree(v, start);
		}
	}
	
	public void noInternet () {
		new AlertDialog.Builder(this)
		.setTitle("You are not connected to a network")
		.setMessage("Are you sure you want to continue?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		})
		.show();
	}


	private void startPayment() {
		// Blank orders never open a ticket; the id passed is the one LPO returns for ORDER_ID.
		if(!LPO.isOrderBlank(ORDER_ID)){
			Intent i = new Intent(OrderActivity.this, TicketActivity.class);
			i.putExtra("order_id", LPO.returnedId(ORDER_ID));
			i.putExtra("order_type", ORDER_TYPE);
			// table_id is only meaningful and only sent for table orders.
			if("Table".equals(ORDER_TYPE))
				i.putExtra("table_id", TABLE_ID);
			startActivity(i);		
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.start_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.new_order_menu:
			main_buttons.toggleButton(getString(R.string.new_order));
			reloadExtras();
			break;
		case R.id.continue_menu:
			main_buttons.toggleButton(getString(R.string.continue_i));
			reloadExtras();
			break;
		case R.id.send_menu:
			main_buttons.toggleButton(getString(R.string.send));
			reloadExtras();
			break;
		case R.id.item_menu:		
			main_buttons.toggleButton(getString(R.string.custom_item));
			reloadExtras();
			break;
		case R.id.restart_menu:
			main_buttons.toggleButton(getString(R.string.restart));
			reloadExtras();
			break;
		case R.id.submit_menu:			
			main_buttons.toggleButton(getString(R.string.submit_order));
			reloadExtras();
			break;
		case R.id.end_menu:
			main_buttons.toggleButton(getString(R.string.end));
			reloadExtras();
			break;
		case R.id.sign_off_menu:
			main_buttons.toggleButton(getString(R.string.sign_off));
			reloadExtras();
			break;
		case R.id.option_menu:
			main_buttons.toggleButton(getString(R.string.custom_option));
			reloadExtras();
			break;			
		case R.id.mac_address_menu:
			youCantDoThat("MAC Address: ", MAC_ADDRESS+"");
			break;
		case R.id.sync_menu_menu:						
			// Sessions and popups are cleared before a manual sync. SyncMenu then reshows login
			// and skips tables.
			attemptShutdown();
			new SyncMenu(false, true, false).execute("basic");
			break;
		case R.id.demo_mode:
			DemoMode();
			break;
		
		case R.id.idtech_shuttle_menu:
			// Card reader codes: 2 for IDTech Shuttle, 1 for MagTek Bullet, 0 for none.
			OC_PREFS.saveCardReader(2);
			break;
		case R.id.magtech_bullet_menu:
			OC_PREFS.saveCardReader(1);
			break;
		case R.id.no_reader_menu:
			OC_PREFS.saveCardReader(0);
			break;
		case R.id.exit_demo_menu:
			// Leaving demo also stops any tracked threads.
			ExitDemoMode();
			endThreads();
			break;
		case R.id.queued_orders_menu:
			queuedOrdersView();
			break;
		case R.id.bluetooth_menu:
			creditcardSwipe();
			break;
		case R.id.exit_app:
			attemptShutdown();
			startConnectionActivity();
			break;
		case R.id.drive_thru_menu:
			setORDER_TYPE(getString(R.string.drive_thru));			
			toggleTableOrderButtonsOn();
			break;
		case R.id.for_here_menu:
			setORDER_TYPE(getString(R.string.for_here));			
			toggleTableOrderButtonsOn();
			break;
		case R.id.to_go_menu:
			setORDER_TYPE(getString(R.string.to_go));			
			toggleTableOrderButtonsOn();
			break;
		case R.id.takeout_menu:
			setORDER_TYPE(getString(R.string.takeout));			
			toggleTableOrderButtonsOn();
			break;

		case R.id.settings:
			break;
		default:
			result = false;
		}
		return result;
	}

	public void attemptShutdown(){
		// Each step has its own guard so a null or already-dismissed popup, or a failing call,
		// doesn't stop the remaining cleanup.
		try {employee.clearEmployee();}catch(Throwable T){}
		try {endThreads();}catch(Throwable T){}
		try {np.toggleOn();}catch(Throwable T){}
		try {pd.dismiss();}catch(Throwable T){}
		try {np.dismiss();}catch(Throwable T){}
		try {csp.dismiss();}catch(Throwable T){}
		try {cip.dismiss();}catch(Throwable T){}
		try {pop.dismiss();}catch(Throwable T){}
		try {TimeoutTask.turnOff();}catch(Throwable T){}
	}

	private static int MENU = 0;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Clearing first keeps the items from piling up each time the menu is prepared.
		menu.clear();
		// MENU selects the options menu: 0 start, 1 tablet, 2 demo, 3 empty, 4 hostess. Any other
		// value falls back to start.
		switch(MENU){
		case 0:
			inflater.inflate(R.layout.start_menu, menu);
			return true;
		case 1:
			inflater.inflate(R.layout.tablet_menu1, menu);
			return true;
		case 2:
			inflater.inflate(R.layout.demo_menu, menu);
			return true;
		case 3:		
			// no menu in this state
			return true;
		case 4:
			inflater.inflate(R.layout.hostess_menu, menu);
			return true;

		}
		inflater.inflate(R.layout.start_menu, menu);
		return true;
	}

	void startTimeoutTask(){
		// turnOn must come first; run() does nothing and schedules nothing while loop is false.
		TimeoutTask.turnOn();
		TimeoutTask.run();
	}

	void stopTimeoutTask(){
		TIMEOUT_HANDLER.removeCallbacksAndMessages(TimeoutTask);
	}

	// Counts idle minutes; after 30 it brings this activity back with the "timeout" extra
	public class TimeoutRunnable implements Runnable {
		private boolean loop = true; 
		public void run() {
			if(loop){
				TIMEOUT_EMP++;			
				// After firing, loop goes false but one more post is still queued. That post's run
				// does nothing and stops the chain.
				if(TIMEOUT_EMP>30){
					Intent i = new Intent(OrderActivity.this, OrderActivity.class);
					i.putExtra("timeout", true);
					// REORDER_TO_FRONT brings an existing instance forward instead of stacking a
					// new one. The "timeout" extra tells it why.
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
					loop = false;
				}
				TIMEOUT_HANDLER.postDelayed(this, 60000L);
			}
		}
		public void turnOn(){
			loop = true;
		}
		public void turnOff(){
			loop = false;
		}
	}

	public void endThreads(){
		for(int i = 0;i<threads.size();i++){
			// Failures are logged per thread so one bad entry doesn't stop the loop. The list is
			// cleared afterwards either way.
			try {threads.get(i).destroy();} catch (Throwable t) {Log.d("Threads", "No Threads to Destroy: "+t);}
		}
		threads.clear();
	}

	private final class SyncPendingOrders extends AsyncTask<String, Integer, String>{
		long timer = 0L;
		@Override
		protected void onPreExecute() {				
			timer = System.nanoTime();
			pd = ProgressDialog.show(context, null, "Updating Pending Orders", true, false);
			pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.spinner));
		}

		@Override
		protected String doInBackground(String... params) {
			updatePendingOrders();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			long clock = System.nanoTime()-timer-2000000000L;
			if(clock>0){
				try{
					wait(clock);
				} catch (Throwable t){}
			}
			PendingOrdersView();				
			pd.dismiss();
		}
	}

	private void startTicketActivity(int order_id) {
		// An order_id of 0 means no order, and nothing is started.
		if(order_id!=0){
			Intent i = new Intent(context, TicketActivity.class);
			i.putExtra("order_id", order_id);
			i.putExtra("order_type", ORDER_TYPE);
			if("Table".equals(ORDER_TYPE))
				i.putExtra("table_id", TABLE_ID);
			context.startActivity(i);
		}
	}

	private void startPaymentActivity(int order_id, int ticket_id) {
		Intent i = new Intent(this, PaymentActivity.class);
		i.putExtra("order_id", order_id);
		i.putExtra("order_type", ORDER_TYPE);
		i.putExtra("ticket_id", ticket_id);
		// Payments from here start with gratuity off and tax on.
		i.putExtra("gratuity", false);
		i.putExtra("tax", true);
		if("Table".equals(ORDER_TYPE))
			i.putExtra("table_id", TABLE_ID);
		startActivity(i);
	}

	private void startConnectionActivity() {
		Intent i = new Intent(this, ConnectionActivity.class);	
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing this activity, so a
			// session and its state survive.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class OnTableClickListener implements View.OnClickListener{
		boolean toggle = true;
		public void onClick(View v) {
			TIMEOUT_EMP = 0;
			// Toggle blocks repeat clicks from opening the table twice until toggleOn is called
			// again.
			if(toggle){
				// Marks the order as an edit of a pending order before the table click runs.
				ALTER_PENDING_ORDER = true;
				toggleOff();
				tableClick(v);
			}
		}
		public void toggleOn(){
			toggle = true;
		}
		public void toggleOff(){
			toggle = false;
		}
	}

	private final class Login extends AsyncTask<String, Integer, String>{
		String pass = "0";
		String result = "";
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {			

			public void onCancel(DialogInterface dialog) {
				pd.dismiss();
			}
		};

		public Login(String password){
			pass = password;
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(context, null, "Verifying Login", true, false);
			pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.spinner));
			// Login's dialog is also cancellable, but cancelling only hides the spinner; the
			// verification result is still handled.
			pd.setCancelable(true);
			pd.setOnCancelListener(cancelListener);
		}
		@Override
		protected String doInBackground(String... params) {
			if(DEMO_MODE){
				result = employee.dummyEmployee();
			}else{
				result = employee.verifyEmployee(pass);					
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// The field this.result, set in the background, is compared, not the null
			// onPostExecute parameter. A null verifyEmployee return would throw here.
			if(this.result.equalsIgnoreCase("success")){
				np.dismiss();

				// The idle timer starts only on a successful login. Every failure path re-enables
				// the numpad instead.
				startTimeoutTask();

				boolean synced = true;
				MSSQLconnecter con = new MSSQLconnecter("synced",context);
				JSONArray rec_menu_time = con.getResultArray();
				try {
					JSONObject test_menu_time = rec_menu_time.getJSONObject(0);
					String synced_s = test_menu_time.getString("synced");
					// format is "<change time>:<menu id>"
					String[] timer = synced_s.split(":");
					// Splitting on ":" yields [change time, menu id]. A value without a colon
					// throws ArrayIndexOutOfBounds, and a non-numeric time throws
					// NumberFormatException; the JSONException catch handles neither.
					String id = timer[1]; 
					int cur_time = Integer.parseInt(timer[0]);					
					// A resync is needed when the server's change time for this menu is newer than
					// the stored one, or when the server reports a different menu id. For example,
					// "1500:7" with a stored change of 1200 for menu 7 saves 1500 and clears
					// synced. If the stored menu is 3, it also switches to 7 and flags the kiosk
					// for resync.
					if(OC_PREFS.getLastMenuChange(id)<cur_time || !OC_PREFS.getLastMenu().equals(id)){
						if(!OC_PREFS.getLastMenu().equals(id)){
							OC_PREFS.saveLastMenu(id);
							OC_PREFS.saveResyncKiosk(true);
						}
						if(OC_PREFS.getLastMenuChange(id)<cur_time){
							OC_PREFS.saveLastMenuChange(id, cur_time);
						}synced = false;
					}
				} catch (JSONException e) {}
				// The synced flag becomes SyncMenu's override argument. Demo mode forces override
				// to true regardless. The login view is not reshown, and a table sync always
				// follows.
				new SyncMenu(synced, false, true).execute("basic");
				
			}else if(this.result.equalsIgnoreCase("clock")){
				youCantDoThat("Not Clocked In", "Please clock in to access this device");
				np.toggleOn();
			}else if(this.result.equalsIgnoreCase("password")){
				youCantDoThat("Invalid Password", "Please try again");
				np.toggleOn();
			}else if(this.result.equalsIgnoreCase("no connection")){
				youCantDoThat("Not Connected", "You must be connected to the network to log in");
				np.toggleOn();
			}else if(this.result.equalsIgnoreCase("Bad Key")){
				youCantDoThat("Incorrect Time", "Please make sure your tablet and main terminal are set to the same time.");
				np.toggleOn();
			}else if(this.result.contains("Bad Key:")){
				String[] tmp = this.result.split(":");
				youCantDoThat("Bad Security Key", "Using version " + Security.badKey(tmp[1]) + ", please update tablet");
				np.toggleOn();
			}else {
				youCantDoThat("Connection Error", "Please try again.");
				np.toggleOn();
			}
		}		
	}

	private final class SyncMenu extends AsyncTask<String, Integer, String>{
		boolean override;
		boolean showlogin;
		boolean syncTables;
		
		public SyncMenu(boolean override, boolean showlogin, boolean trueifnotfalse){
			this.override = override;
			this.showlogin = showlogin;
			this.syncTables = trueifnotfalse;
		}
		
		@Override
		protected void onPreExecute() {
			// The loading view replaces the layout during the sync. The screen is kept on until
			// onPostExecute clears the flag.
			setContentView(LoadingView());			
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		@Override
		protected String doInBackground(String... params) {
			if(DEMO_MODE){
				override = true;
			}LoadMenus(override);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// This relies on pd having been created earlier, by the login or another task, since
			// SyncMenu never creates one.
			pd.dismiss();
			if(showlogin){
				setContentView(R.layout.main_page_wo_search);
				LoginView();
				toggleTableOrderButtonsOn();
			}
			if(syncTables){
				// Table sync runs asynchronously, so the category view and table list below are
				// built before it finishes. They are then refreshed by TableScrollableUpdate.
				new SyncTables().execute("basic");
				StandardView(LAST_CAT_ID, 10);
				resetTableScrolable();
				setSwipeViewPage(0);
			}
		}
	}

	private final class SyncTables extends AsyncTask<String, Integer, String>{
		boolean check = false;
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {			

			public void onCancel(DialogInterface dialog) {
				pd.dismiss();
			}
		};
		public SyncTables(){}
		
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(context, null, "Updating Tables", true, false);
			pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.spinner));
			// The dialog may be cancelled by the user; the cancel listener just dismisses it, and
			// the task continues.
			pd.setCancelable(true);
			pd.setOnCancelListener(cancelListener);
		}

		@Override
		protected String doInBackground(String... params) {
			// Demo mode skips server checks and still refreshes the tables. Only a real disconnect
			// leaves check false.
			if(DEMO_MODE){
				check = true;
			}else if(isConnected()){							
				LPO.verifyTables();
				updatePendingTableOrders();
				check = true;
			}return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if(check){
				TableScrollableUpdate("");
			}else youCantDoThat("Not Connected", "You must be connected to the network to update tables");
			pd.dismiss();
		}	
	}
}
