package oc.pos.pad.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import oc.pos.pad.OCpreferences;

public class ocdbQuery extends Service{
	
	public static final int DATABASE_VERSION = 9;
	protected static boolean OVER9000=true;
	
	protected SQLiteDatabase OC_DB;
	protected Context CONTEXT;
	protected OCpreferences PREFS;
	protected boolean DEMO_MODE;
	
	
	/**
	 * This constructor also creates sync_table if absent; the two-argument form assumes it already
	 * exists.
	 */
	public ocdbQuery(SQLiteDatabase dbHolder, boolean sync, Context context) {
		OC_DB = dbHolder;
		CONTEXT = context;
		PREFS = new OCpreferences(CONTEXT);
		DEMO_MODE = PREFS.getDemoMode();
		this.syncTable();
	}
	
	public ocdbQuery(SQLiteDatabase dbHolder, Context context){
		OC_DB = dbHolder;
		CONTEXT = context;
		PREFS = new OCpreferences(CONTEXT);
		DEMO_MODE = PREFS.getDemoMode();
	}

	/**
	 * Splits up input string into individual queries and 
	 * executes.
	 * 
	 * @param sql should be SQL statements separated by
	 * double semicolon ";;". 
	 */
	protected void nrq(String sql){
		String query="";
		
		// Splitting on ";;" lets single semicolons stay inside one statement; each piece gets ";"
		// re-appended before execSQL. A trailing ";;" yields no empty piece, since split drops
		// trailing empty strings.
		String[] sqlArray = sql.split(";;");
		
		for(int i=0;i<sqlArray.length;i++){
			query=sqlArray[i]+";";
			OC_DB.execSQL(query);
		}
		
	}/***END nrq***/
	
	protected Cursor query(String sql){
		Cursor Temp = OC_DB.rawQuery(sql, null);
		
		return Temp;
	}/***END query***/
	
	public String getPage(){
		String[] strName = {"page"};
	    Cursor TempCursor = OC_DB.query(
	    		"buttons",
	    		strName,
	    		null,
	    		null,
	    		null,
	    		null,
	    		null);
	    // Returns the page column of the first buttons row only; an empty table leaves the cursor
	    // with no row, so getString fails.
	    TempCursor.moveToFirst();
	    String TempString=TempCursor.getString(0);
	    TempCursor.close();
	    return TempString;
	}/***END getPage***/
	
	public String[][] getButton(int pgNum, String amount){
		Cursor TempCursor = OC_DB.query("buttons", null, null, null, null, null, null);
		String[][] objectArray;
		// One row per button: name (column 7), background colour (column 4), font colour (column
		// 5). Column positions depend on the table's declared order. The pgNum and amount
		// parameters are not read.
		objectArray = new String[TempCursor.getCount()][3];
		
		int i=0;
		TempCursor.moveToFirst();
		while(!TempCursor.isAfterLast()){
			String TempString=TempCursor.getString(7);//gets button names
			String TempBGColor=TempCursor.getString(4);
			String TempFColor=TempCursor.getString(5);
			
			objectArray[i][0]=TempString;
			objectArray[i][1]=TempBGColor;
			objectArray[i][2]=TempFColor;
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}/***END getButton***/
	
	public SQLiteDatabase getDB(){
		return OC_DB;
	}
	
	public void setDB(SQLiteDatabase dbHolder){
		OC_DB = dbHolder;
	}
	
	public String stringToColor(String color) {
		// Values are signed 32-bit ARGB ints as strings; unknown names and null-safe matches fall
		// back to the first value. A null color throws on equals.
		String temp="-16776054";
		if(color.equals("Orange"))
			temp="-35071";
		else if(color.equals("Pink"))
			temp="-514635";
		else if(color.equals("Red"))
			temp="-3407871";
		else if(color.equals("Green"))
			temp="-16194047";
		else if(color.equals("Brown"))
			temp="-5024237";
		else if(color.equals("Blue"))
			temp="-16539664";
		return temp;
	}	

	@Override
	public IBinder onBind(Intent arg0) { return null; }
	public boolean success(){
		return OVER9000;
	}
	
	private void syncTable(){
		String createTable =
			"CREATE TABLE IF NOT EXISTS sync_table("
			+"query_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+"query_text text"
			+");";
		
		nrq(createTable);
	}
	
	protected void addQuery(String query){
		ContentValues temp = new ContentValues();
		temp.put("query_text", query);
		OC_DB.insert("sync_table", null, temp);
	}
	
	public void freshStart(String mac){
		// escape quotes so the address cannot break out of the SQL literal
		String safeMac = mac == null ? null : mac.replace("'", "''");
		// The FRESHSTART marker is queued before the deletes, so a reader of sync_table sees it
		// first in query_id order.
		addQuery("FRESHSTART");
		addQuery("DELETE FROM tablet_invoices WHERE mac_address='"+safeMac+"';");
		addQuery("DELETE FROM tablet_received_orders WHERE mac_address='"+safeMac+"';");
	}
	
	public String[][] getQueries(){
		Cursor TempCursor = OC_DB.query("sync_table", null, null, null, null, null, null);
		String[][] objectArray;
		// Each row holds query_id and query_text as strings, in cursor order.
		objectArray = new String[TempCursor.getCount()][2];
		
		int i=0;
		TempCursor.moveToFirst();
		while(!TempCursor.isAfterLast()){
			String TempNum=TempCursor.getString(0);
			String TempQuery=TempCursor.getString(1);
			
			objectArray[i][0]=TempNum;
			objectArray[i][1]=TempQuery;
			i++;
			TempCursor.moveToNext();
		}
		TempCursor.close();
		return objectArray;
	}/***END getQueries***/
	
	public void clearQueries(){
		// Empties the queue; AUTOINCREMENT keeps later query_id values from reusing cleared ones.
		nrq("DELETE FROM sync_table");
	}/***END clearQueries***/
	
	
}/***END ocdbQuery***/
