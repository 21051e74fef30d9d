/*
 * Starts the app by checking the saved server address and then filling the local database before
 * the ordering screens open. The first button starts ConnectionThread, which sends a verification
 * request and passes the reply to showReply. If the reply is rejected, a manual-connection popup
 * asks for an address instead. A good reply or popup result runs a SyncMenu task, which calls
 * LoadMenus on a background thread and retries the loaders until all of them report success. It
 * then opens the kiosk, hostess or order activity, depending on the loaded settings. The second
 * button opens an options menu for the MAC address, demo mode and card reader choice.
 */
package oc.pos.pad;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import oc.pos.pad.popups.PopupManualConn;
import oc.pos.pad.services.ButtonDataHandler;
import oc.pos.pad.services.loadCoupons;
import oc.pos.pad.services.loadEmployee;
import oc.pos.pad.services.loadKiosk;
import oc.pos.pad.services.loadMenu_category;
import oc.pos.pad.services.loadMenu_items;
import oc.pos.pad.services.loadMenu_menus;
import oc.pos.pad.services.loadMenu_options;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadSettings;
import oc.pos.pad.services.loadTable_info;
import oc.pos.pad.services.ocdbQuery;

import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionActivity extends OrderCounterActivitys {
	/**
	 * Kept so the worker thread and the popup's listener can reach this activity's context.
	 */
	private Context context = this;
    /**
     * Set from the loaded settings at the end of LoadMenus and read in onPostExecute to pick the
     * next activity.
     */
    private boolean HOSTESS_MODE = false;
    private boolean KIOSK_MODE = false;
    /**
     * TRUE and FALSE are view ids, not booleans: CONNECTION_LISTENER matches them against the ids
     * 1 and 2 given to the two buttons in ConnectionView.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 2;
    /**
     * Created by LoadingView when a sync starts and dismissed in SyncMenu.onPostExecute.
     */
    public ProgressDialog pd;
    private PopupManualConn mcp;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionView();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
	}
	
	/**
	 * Reads the Wi-Fi MAC into MAC_ADDRESS, which is later used in the verification URL, the popup
	 * and freshStart, then rebuilds the buttons.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		WifiManager MAC        = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo MACWifi       = MAC.getConnectionInfo();
		MAC_ADDRESS            = MACWifi.getMacAddress();
		ConnectionView();
		super.onRestoreInstanceState(savedInstanceState);
		}


    /**
     * Stores the new intent so that later getIntent calls return it rather than the one that first
     * started the activity.
     */
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        }


    /** Sets up the main menu layout */
	private void ConnectionView(){
        // Demo mode is switched off each time the buttons are rebuilt; only DemoMode switches it
        // back on.
        OC_PREFS.saveDemoMode(false);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate( getColorScheme(102), null));
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rel_conn);
		rl.setPadding(0, toPx(60), 0, toPx(30));
        Button b = new Button(this);
        // Id 1 equals TRUE, so a tap on this button starts the server check.
        b.setId(1);
       	b.setWidth(toPx(80));
       	b.setHeight(toPx(30));
       	b.setPadding(0, 0, 0, 0);
       	b.setOnClickListener(CONNECTION_LISTENER);
       	b.setBackgroundDrawable(getColorSchemeDrawable(15, toPx(80), toPx(30)));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
       		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
       		rl.addView(b, rlp);       	
        Button b1 = new Button(this);
        // Id 2 equals FALSE, so a tap on this button opens the options menu.
        b1.setId(2);
       	b1.setWidth(toPx(80));
       	b1.setHeight(toPx(30));
       	b1.setPadding(0, 0, 0, 0);
       	b1.setOnClickListener(CONNECTION_LISTENER);
       	b1.setBackgroundDrawable(getColorSchemeDrawable(16, toPx(80), toPx(30)));
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       		rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
       		rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
       		rl.addView(b1, rlp1);
	}


    /** Check to see if previous IP is an actual existing location then start Main menu or ask for location */
	private void ManualConnectionView(){
		
		String InStartStringIP = OC_PREFS.getIp();
		
		try {
			InStartStringIP = InStartStringIP.substring(7);
			ConnectionThread inThroughTheOutDoor = new ConnectionThread(InStartStringIP);
			inThroughTheOutDoor.start();
			}
		catch (Throwable e) {
			Log.d("Manual Conn", "Invalid Start IP: !"+InStartStringIP);
			ManualConnectionPopup();
			}
		}


    private void  ManualConnectionPopup() {
        // The listener gets an address, a change counter and a menu name. If the stored counter
        // for that menu is at least the new one and the menu matches the last one used, sync runs
        // with override. Otherwise the newer counter and menu are saved, for example stored 5 and
        // received 7 saves 7, and a normal sync runs.
        mcp = new PopupManualConn(context, MAC_ADDRESS, toPx(64), toPx(58),false, true, new PopupManualConn.ConnEventListener() {
            public void ConnEvent(String ip, int Something, String menu_name) {
                ErrorReporter.getInstance().putCustomData("Database Name", menu_name);
                OC_PREFS.saveIp("http://"+ip);
                if(OC_PREFS.getLastMenuChange(menu_name) >= Something && OC_PREFS.getLastMenu().equals(menu_name)){
                    runOnUiThread(SyncRunnableOverride);
                } else {
                    if(!OC_PREFS.getLastMenu().equals(menu_name)) {
                        OC_PREFS.saveLastMenu(menu_name);
                        OC_PREFS.saveResyncKiosk(true);
                    }
                    if(OC_PREFS.getLastMenuChange(menu_name) < Something) {
                        OC_PREFS.saveLastMenuChange(menu_name,Something);
                    }
                    runOnUiThread(SyncRunnable);
                }
            }
        });
        mcp.showAtLocation((View) findViewById(R.id.rel_conn), Gravity.CENTER, 0, 0);
        // Turns the listener's flag back on, because each tap on button 1 turns it off. Without
        // this, the button could not start another check.
        CONNECTION_LISTENER.on();
    }


    /** Loading Screen */
    private View LoadingView()
    {
        LinearLayout lo = new LinearLayout(this);
        // Shows a cancelable spinner dialog while the loaders run on the background thread.
        pd = ProgressDialog.show(this, null, "Updating Menu", true, true);
        pd.setIndeterminateDrawable(getResources().getDrawable(R.anim.spinner));
        lo.setBackgroundDrawable(getResources().getDrawable(getColorScheme(99)));
        return lo;
    }
	

	/** Demo Button Listener */
	private void DemoMode(){
        // Sets the flag in memory and in preferences, then always syncs with override.
        DEMO_MODE = true;
        OC_PREFS.saveDemoMode(true);
        runOnUiThread(SyncRunnableOverride);
	}
	
	/** go to Main Menu on xml button clik */
    public ToggleClickListener CONNECTION_LISTENER = new ToggleClickListener(){

		@Override
		public void onClick (View view) {
			switch (view.getId())
				{  
	            case TRUE:
	            	// The check starts only while the flag is on. The flag is then turned off, so
	            	// more taps do nothing until the popup turns it on again.
	            	if(onOff) {ManualConnectionView();}
                    off();
	            	break;
	            case FALSE:
	        		openOptionsMenu();
	        		break; 
	            case 3:
	            	DemoMode();
	            	break;
	            default:
	            	break;         
	            }
		}	
    };
    
    private Runnable SyncRunnable = new Runnable() { 
    	public void run() {
            // A normal sync, without override.
            new SyncMenu(false).execute("basic");
    	}
    };
    
    private Runnable SyncRunnableOverride = new Runnable() { 
    	public void run() {
            // An override sync, which makes LoadMenus pass false to the data loaders.
            new SyncMenu(true).execute("basic");
    	}
    };
    
    @SuppressWarnings("static-access")
    public void noInternet(){
        new AlertDialog.Builder(ConnectionActivity.this)
        .setTitle("You are not connected to a network")
        .setMessage("Are you sure you want to continue?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
        })
        .show();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, around a background LoadMenus call that
     * blocks until every loader succeeds.
     */
    private final class SyncMenu extends AsyncTask<String, Integer, String> {
        boolean override;

        public SyncMenu(boolean b){
            override = b;
        }

        @Override
        protected void onPreExecute() {
            setContentView(LoadingView());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected String doInBackground(String... args){
            // Demo mode always forces override, whichever runnable started the task.
            if(DEMO_MODE){override = true;}
            LoadMenus(override);
            return null;
        }

        @Override
        protected void onPostExecute(String me) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            pd.dismiss();

            // Kiosk mode takes precedence over hostess mode, and the order screen is the fallback.
            if (KIOSK_MODE){
                startKioskActivity();
            } else if(HOSTESS_MODE){
                startHostessActivity();
            } else{
                startOrderActivity();
            }
        }
    }


    /**
     * The flag passed to the loaders starts as the connection state. Override sets it to false,
     * and a stored database version other than 9 outside demo mode sets it back to true. For
     * example, with override on and version 8 outside demo mode, it ends up true.
     */
    private boolean LoadMenus(boolean override){
            boolean test = isConnected();
            if (override){
                test = false;
            }
			int dbv = OC_PREFS.getDatabaseVersion();
			if (dbv != 9 && !DEMO_MODE) {test = true;}

            // Holds one success flag for each of the seven retried loaders. The pending-order,
            // button-data and employee loaders are not tracked here.
            boolean[] looper = new boolean[7];
            boolean total = false;

            loadMenu_options menu_options;
            loadMenu_items menu_items;
            loadMenu_category menu_category;
            loadMenu_menus menu_menus;
            loadPending_order pendingOrders;
            loadTable_info table_info = null;
            loadCoupons coupons;

            // The settings loader ignores the flag and gets true outside demo mode.
            loadSettings settings = new loadSettings(OC_DB,  this, !DEMO_MODE);
            looper[0] = settings.success();

            menu_options = new loadMenu_options(OC_DB,  this, test);
            looper[1] = menu_options.success();

            menu_items   = new loadMenu_items(OC_DB,  this, test);
            looper[2] = menu_items.success();

            menu_category = new loadMenu_category(OC_DB,  this, test);
            looper[3] = menu_category.success();

            menu_menus   = new loadMenu_menus(OC_DB,  this, test);
            looper[4] = menu_menus.success();

            pendingOrders = new loadPending_order(OC_DB,  this, test);

            new ButtonDataHandler(OC_DB, this, test);

            new loadEmployee(OC_DB, this, true);

            if(OC_PREFS.getFirstStart() && DEMO_MODE){
                settings.defaultSettings();
            }

            if(DEMO_MODE){
                settings.runDemoMode();
            }

            // Tables load only when table service is on. Otherwise their slot is marked done, so
            // the retry loop never calls the null table_info.
            if (settings.table_service()){
                table_info = new loadTable_info(OC_DB,  this, test);
                looper[5] = table_info.success();
                if(OC_PREFS.getFirstStart() && DEMO_MODE){
                    ocdbQuery OC_Data = new ocdbQuery(OC_DB, this);
                    OC_Data.startingTables();
                }
                if(DEMO_MODE){
                    table_info.createDummyTables();
                }
            } else {
                looper[5] = true;
            }
            coupons = new loadCoupons(OC_DB, this, test);
            looper[6] = coupons.success();
				
			// Each pass retries only the loaders that have not succeeded yet. There is no attempt
			// limit, so the loop ends only when all seven flags are true.
			while (!total) {
				if(!looper[0]) {
                    settings.retrySync();
                    looper[0] = settings.success();
                    Log.d("LoadMenus","settings");
                }
				if(!looper[1]) {
                    menu_options.retrySync();
                    looper[1] = menu_options.success();
                    Log.d("LoadMenus","menu_options");
                }
				if(!looper[2]) {
                    menu_items.retrySync();
                    looper[2] = menu_items.success();
                    Log.d("LoadMenus","menu_items");
                }
				if(!looper[3]) {
                    menu_category.retrySync();
                    looper[3] = menu_category.success();
                    Log.d("LoadMenus","menu_category");
                }
				if(!looper[4]) {
                    menu_menus.retrySync();
                    looper[4] = menu_menus.success();
                    Log.d("LoadMenus","menu_menus");
                }
				if(!looper[5]) {
                    table_info.retrySync();
                    looper[5] = table_info.success();
                }
				if(!looper[6]) {
                    coupons.retrySync();
                    looper[6] = coupons.success();
                }
				
				// total is worked out again from scratch on every pass, so a single false flag
				// keeps the loop running.
				total = true;
				
				for (int i = 0; i < looper.length; i++) {
					if(!looper[i]) {
                        total = false;
                    }
					}
				// a failed round waits a second before the loaders are retried
				if (!total) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				}
			
			// First-start setup runs only after every loader has succeeded, and clearing the flag
			// keeps it from running again.
			if (OC_PREFS.getFirstStart()){
				pendingOrders.freshStart(MAC_ADDRESS);
				if(DEMO_MODE){               
                    ocdbQuery OC_Data = new ocdbQuery(OC_DB, this);
                    OC_Data.startingData();
				}
				OC_PREFS.saveFirstStart(false);
				}
			
			// Saving version 9 means a later run no longer forces the loader flag to true.
			if (dbv != 9 && !DEMO_MODE) { 
				OC_PREFS.saveDatabaseVersion(9); 
			}

            // The modes are read only after the settings loader has succeeded; onPostExecute then
            // uses them.
            HOSTESS_MODE = settings.hostess_app();
            KIOSK_MODE = settings.kiosk_mode();
            if (KIOSK_MODE){
                new loadKiosk(OC_DB,  this, test);
            }

            // Always returns true, and doInBackground ignores the result.
            return true;
        }

     
     
     @Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 	    getMenuInflater().inflate(R.layout.start_menu, menu);
 	    return true;
 	}
     
     /* Handles item selections */
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		boolean retValue;
 		switch (item.getItemId())
 		{		
 		
 		// Adding an empty string makes a null MAC show as the text "null".
 		case R.id.mac_address_menu:
 			youCantDoThat("MAC Address: ", MAC_ADDRESS+"");
 			retValue = true;
 			break; 
 		case R.id.settings:                   
 			retValue = true;
 			break;			 		
 		case R.id.demo_mode:
 			DemoMode();
 			retValue = true;
 			break;
 		case R.id.idtech_shuttle_menu:
 			OC_PREFS.saveCardReader(2);
 			retValue = true;
 			break; 
 		case R.id.magtech_bullet_menu:
 			OC_PREFS.saveCardReader(1);
 			retValue = true;
 			break; 
 		case R.id.no_reader_menu:
 			OC_PREFS.saveCardReader(0);
 			retValue = true;
 			break;			
 		default:
 			retValue = false;
 			break;
 		}
 		return retValue;
 	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.layout.start_menu, menu);
        return true;
	}
	
	
	/**
	 * Makes the verification request off the UI thread and hands the parsed reply to showReply.
	 */
	private class ConnectionThread extends Thread {
		String IP;
		public ConnectionThread (String ip) {
			this.IP=ip;
		
		}
					public void run(){
						
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						// Turns Wi-Fi on before the request, which goes to the given address.
						wifiManager.setWifiEnabled(true);	
						InputStream is = null;
					
						try{
							// The URL combines the verification path resource, the security key, a
							// test query and this device's MAC.
							URL url = new URL("http://"+IP+getString(R.string.verifications)+Security.getKey()+"&qxd=test&mac="+MAC_ADDRESS);
							HttpURLConnection conn = (HttpURLConnection)url.openConnection();
							// Allows only 200 ms to connect. On failure the error is logged and is
							// stays null.
							conn.setConnectTimeout(200);
							conn.setRequestMethod("GET");
							is = conn.getInputStream();
						}catch(Exception err){
							Log.e("PMC ConnectionThread","Error in http connection "+err.toString());
						}
						//convert response to string
						String tempString = "";
						try{
							// If is is null, the reader throws, tempString stays empty, the JSON
							// parse fails and jArray stays null. The loop below then throws,
							// responce stays empty, and showReply opens the popup.
							BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),32);
							String line = null;
							StringBuilder sb = new StringBuilder();
							while ((line = reader.readLine()) != null) {
							   sb.append(line + "\n");
							}
							is.close();
							tempString = sb.toString();
						}catch(Exception err){
							Log.e("PMC ConnectionThread","Error converting result "+err.toString());
						}
						//parse json data
						JSONArray jArray = null;
						try{
							jArray = new JSONArray(tempString);
						} catch (JSONException e) {
							Log.d("Here ", tempString);
						} catch (Throwable e) {
							Log.d("Here ", tempString);
						}
						String responce = "";
						try{
							// Reads "test" from every element, so the last element's value is
							// kept. If an element has no "test", the code tries "badkey" instead.
							for(int i=0;i<jArray.length();i++){
								JSONObject json_data = jArray.getJSONObject(i);
								responce = json_data.getString("test");
							}
						} catch(JSONException e){
							Log.e("PMC ConnectionThread","Error parsing data "+e.toString());
							try{
								for(int i=0;i<jArray.length();i++){
									JSONObject json_data = jArray.getJSONObject(i);
									responce = json_data.getString("badkey");
								}
							} catch(JSONException f){
								Log.e("PMC ConnectionThread","Error parsing bad key data "+f.toString());
							}
						} catch (Throwable e) {  }
						// Gives this worker thread a Looper so that showReply, which can build a
						// popup, can run here. loop() then processes messages on this thread.
						Looper.prepare();
						showReply(responce);
						Looper.loop();
						Looper.myLooper().quit();

						
					}

	}
	
	/**
	 * Expects a reply like "success:12:Lunch", which gives a counter of 12 and the menu "Lunch",
	 * and compares them with the stored values just as the popup listener does. Any reply without
	 * "success:" opens the popup.
	 */
	public void showReply(String temp){
            if(temp.contains("success:")){
                String timer[] = temp.split(":");
                String menu_name = timer[2];
                int timer1 = Integer.parseInt(timer[1]);
                if(OC_PREFS.getLastMenuChange(menu_name) >= timer1 && OC_PREFS.getLastMenu().equals(menu_name)){
                    runOnUiThread(SyncRunnableOverride);
                } else {
                    if(!OC_PREFS.getLastMenu().equals(menu_name)) {
                        OC_PREFS.saveLastMenu(menu_name);
                        OC_PREFS.saveResyncKiosk(true);
                    }
                    if(OC_PREFS.getLastMenuChange(menu_name) < timer1) {
                        OC_PREFS.saveLastMenuChange(menu_name,timer1);
                    }
                    runOnUiThread(SyncRunnable);
               }
            } else {
                ManualConnectionPopup();
            }
	}
	
	private void startOrderActivity(){
		Intent i = new Intent(this, OrderActivity.class);
		startActivity(i);
	}

    private void startHostessActivity(){
        Intent i = new Intent(this, HostessActivity.class);
        startActivity(i);
    }

    private void startKioskActivity(){
        Intent i = new Intent(this, KioskActivity.class);
        startActivity(i);
    }

    /**
     * Back sends the task to the background instead of finishing this activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
        }
	

}
