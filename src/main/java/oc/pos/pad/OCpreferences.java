/*
 * Wraps one private SharedPreferences file with typed getters and setters for the app's settings,
 * with one Editor made in the constructor and reused by every setter. Each setter commits at once,
 * so the value is written to disk before it returns. Unset values fall back to defaults: empty
 * string for text, 1 for the color scheme, 0 for the other ints, true for first start and false
 * for the other flags.
 */
package oc.pos.pad;

import android.content.Context;
import android.content.SharedPreferences;

public class OCpreferences {
  private SharedPreferences appSharedPrefs;
  private SharedPreferences.Editor prefsEditor;
  private static final String APP_SHARED_PREFS = "com.info.OCPrefs";
  
  public OCpreferences(Context context){
     this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
     // Because every setter commits right after its put, normally only that one change is pending
     // when commit runs.
     this.prefsEditor = appSharedPrefs.edit();
  }
  
  public String getIp() {
     return appSharedPrefs.getString("ordercounter_ip", "");
  }
  
  public void saveIp(String ip) {
    prefsEditor.putString("ordercounter_ip", ip);
    prefsEditor.commit();
  }

  public String getItem() {
    return appSharedPrefs.getString("ordercounter_item", "");
  }
  
  public void saveItem(String item) {
    prefsEditor.putString("ordercounter_item", item);
    prefsEditor.commit();
  }

  /**
   * The key is built from the item, so "12" reads "12_last_menu_change"; items with no saved value
   * give 0.
   */
  public int getLastMenuChange(String item) {
    return appSharedPrefs.getInt(item+"_last_menu_change", 0);
  }
  
  public void saveLastMenuChange(String item, int last) {
    prefsEditor.putInt(item+"_last_menu_change", last);
    prefsEditor.commit();
  }

  public int getColorScheme() {
    // Defaults to scheme 1, not 0, when none has been saved.
    return appSharedPrefs.getInt("ordercounter_color_scheme", 1);
  }
  
  public void saveColorScheme(int scheme) {
    prefsEditor.putInt("ordercounter_color_scheme", scheme);
    prefsEditor.commit();
  }

  public String getLastMenu() {
     return appSharedPrefs.getString("ordercounter_last_menu", "");
  }
  
  public void saveLastMenu(String menu_id) {
    prefsEditor.putString("ordercounter_last_menu", menu_id);
    prefsEditor.commit();
  }

  public String getLastPending() {
     return appSharedPrefs.getString("ordercounter_last_pending", "");
  }
  
  public void saveLastPending(String pending) {
    prefsEditor.putString("ordercounter_last_pending", pending);
    prefsEditor.commit();
  }

  public int getDatabaseVersion() {
     return appSharedPrefs.getInt("ordercounter_database", 0);
  }
  
  public void saveDatabaseVersion(int db_version) {
    prefsEditor.putInt("ordercounter_database", db_version);
    prefsEditor.commit();
  }

  public boolean getDemoMode() {
     return appSharedPrefs.getBoolean("ordercounter_demo_mode", false);
  }
  
  public void saveDemoMode(boolean demo_mode) {
    prefsEditor.putBoolean("ordercounter_demo_mode", demo_mode);
    prefsEditor.commit();
  }

  public boolean getFirstStart() {
    // Defaults to true, so a fresh install reports a first start until saveFirstStart(false) is
    // called.
    return appSharedPrefs.getBoolean("ordercounter_start", true);
  }
 
  public void saveFirstStart(boolean item) {
    prefsEditor.putBoolean("ordercounter_start", item);
    prefsEditor.commit();
  }
  
  public int getCardReader() {
    // Returns 0 when no reader has been chosen.
    return appSharedPrefs.getInt("ordercounter_cardreader", 0);
  }
  
  public void saveCardReader(int card_reader) {
    prefsEditor.putInt("ordercounter_cardreader", card_reader);
    prefsEditor.commit();
  }

  public boolean getHostessMode() {
     return appSharedPrefs.getBoolean("ordercounter_hostess", false);
  }
  
  public void saveHostessMode(boolean hostess_mode) {
    prefsEditor.putBoolean("ordercounter_hostess", hostess_mode);
    prefsEditor.commit();
  }

  public boolean getResyncKiosk() {
     return appSharedPrefs.getBoolean("ordercounter_kiosk", false);
  }
  
  public void saveResyncKiosk(boolean kiosk_resync) {
    prefsEditor.putBoolean("ordercounter_kiosk", kiosk_resync);
    prefsEditor.commit();
  }
}
