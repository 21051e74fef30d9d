/*
 * Verifies an employee against a remote server and keeps that employee's permission flags as one
 * row of a local SQLite employees table, which the boolean getters then read. verifyEmployee
 * checks connectivity, sends the password in a GET request through postingData, and passes the
 * parsed JSON array to setEmployees, which deletes the stored rows and writes the first returned
 * object under _ID 1. dummyEmployee writes a row with its flags set to Y instead. Both writers
 * also record an id and a display name in static fields shared by every instance. getTables
 * separately reads layout rows from tables_info.
 */
package oc.pos.pad.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;

import oc.pos.pad.R;
import oc.pos.pad.Security;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class loadEmployee extends ocdbQuery {
    /**
     * Sent as the qxd query parameter of every verification request.
     */
    private static final String MSSQL_EMPLOYEES= "tyt";
    /**
     * Static, so the value is shared by all instances and outlives any single loader; it is set
     * only by setEmployees on success or by dummyEmployee.
     */
    private static int employee_id;
    /**
     * Also static: "fname lname" from the server response, or the fixed demo name written by
     * dummyEmployee.
     */
    private static String employee_name;
    /**
     * Held as a field and filled by postingData, which reads and closes it within the same call.
     */
    InputStream inputStream = null;
    HttpClient httpclient = new DefaultHttpClient();
    /**
     * Base URL for the verification request: the stored IP followed by the verifications string
     * resource; the key and query parameters are appended per request.
     */
    private String urlstr;

    public loadEmployee(SQLiteDatabase t, Context c){
        super(t, c);
        urlstr = PREFS.getIp() + c.getString(R.string.verifications);
    }

    /**
     * Same as the two-argument constructor, but passing true also runs createTables. That creates
     * the employees table only if it is absent, so existing rows survive.
     */
    public loadEmployee(SQLiteDatabase t, Context c, Boolean v){
        super(t, c);
        urlstr = PREFS.getIp() + c.getString(R.string.verifications);
        if(v){
            clearEmployee();
        }
    }

    /**
     * Returns "success", the server's "invalid" text, "BADKEY:" plus the server's badkey text,
     * null, or the string "null" as produced by setEmployees. Without an active network it returns
     * "no connection" and makes no request and no database change.
     */
    public String verifyEmployee(String password){
        String returnMe;

        if(isConnected()){
            // setEmployees deletes the stored row before it parses anything, so a failed or
            // rejected verification also leaves the table empty.
            returnMe = setEmployees(postingData(password));
            Log.d("Employees",String.valueOf(returnMe));
        }else{
            returnMe = "no connection";
        }
        return returnMe;
    }

    /**
     * Delegates to createTables, which uses CREATE TABLE IF NOT EXISTS.
     */
    public void clearEmployee(){
        createTables();
    }

    /**
     * Returns the server's JSON array, or null when the request, the read or the parse fails.
     * Failures are only logged, so the caller must handle null.
     */
    private JSONArray postingData(String pass) {

        try {
            // The URL is the base string, then the value of Security.getKey(), then qxd with the
            // fixed table code and mlu with the password. The password is appended as given,
            // without URL encoding.
            URL url = new URL(urlstr + Security.getKey() + "&qxd=" + MSSQL_EMPLOYEES  + "&mlu=" + pass);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // If opening the connection throws, this line is never reached and the read below
            // fails in its own catch, leaving result empty.
            inputStream = conn.getInputStream();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }


        String result = "";
        try {
            // The response is decoded as ISO-8859-1. Each line gets a newline appended, which
            // JSONArray parsing treats as whitespace.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream, "iso-8859-1"), 32);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)

                sb.append(line + "\n");

            inputStream.close();
            result = sb.toString();

        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }


        JSONArray jArray = null;
        try{
            // Anything other than a JSON array, including empty text after a failed request, makes
            // this throw, and null is returned.
            jArray = new JSONArray(result);
        }
        catch(Throwable t){
            // an unparseable response leaves the result null
        }

        return jArray;
    }

    /**
     * Only the first object in the array is read; i stays 0, so the if runs at most once. An empty
     * array gives null. A null array throws NullPointerException on result.length(), which the
     * Throwable catch turns into the string "null".
     */
    public String setEmployees(JSONArray result){

        String s;

        // Clears the table before the new row is written, so at most this one employee is stored
        // afterwards.
        nrq("DELETE FROM employees");
        int i = 0;

        try{
            if(i<result.length()){
                JSONObject json_data = result.getJSONObject(i);

                // The 79 is only the initial capacity of the map; it does not limit the number of
                // keys.
                ContentValues cv = new ContentValues(79);

                // Read before the other fields, but it is stored like them. Any getString on a
                // missing key throws JSONException and skips the insert; the catch then tries to
                // read an error field.
                String remove_item = json_data.getString("remove_item");

                // Fixed _ID 1, and the table declares UNIQUE(_ID) ON CONFLICT REPLACE, so a new
                // insert replaces any earlier row with that id rather than adding a second one.
                cv.put("_ID", 1);
                cv.put("employee_id", json_data.getString("employee_id"));
                cv.put("fname", json_data.getString("fname"));
                cv.put("lname", json_data.getString("lname"));
                cv.put("scheduling", json_data.getString("scheduling"));
                cv.put("refunds", json_data.getString("refunds"));
                cv.put("voids", json_data.getString("voids"));
                cv.put("clock", json_data.getString("clock"));
                cv.put("all_tables", json_data.getString("all_tables"));
                cv.put("orders", json_data.getString("orders"));
                cv.put("clocked_in", json_data.getString("clocked_in"));
                cv.put("terminal_clock", json_data.getString("terminal_clock"));
                cv.put("reports_sales", json_data.getString("reports_sales"));
                cv.put("reports_labor", json_data.getString("reports_labor"));
                cv.put("employees_edit", json_data.getString("employees_edit"));
                cv.put("employees_privaledges", json_data.getString("employees_privaledges"));
                cv.put("cash_drawer", json_data.getString("cash_drawer"));
                cv.put("batch", json_data.getString("batch"));
                cv.put("end_of_day", json_data.getString("end_of_day"));
                cv.put("menu", json_data.getString("menu"));
                cv.put("petty", json_data.getString("petty"));
                cv.put("delivery_address", json_data.getString("delivery_address"));
                cv.put("gratuity", json_data.getString("gratuity"));
                cv.put("depleted", json_data.getString("depleted"));
                cv.put("takeout_cancel", json_data.getString("takeout_cancel"));
                cv.put("delivery_cancel", json_data.getString("delivery_cancel"));
                cv.put("server_report", json_data.getString("server_report"));
                cv.put("credit_reprint", json_data.getString("credit_reprint"));
                cv.put("add_fingerprint", json_data.getString("add_fingerprint"));
                cv.put("comps", json_data.getString("comps"));
                cv.put("credit_void", json_data.getString("credit_void"));
                cv.put("customers", json_data.getString("customers"));
                cv.put("custom_item", json_data.getString("custom_item"));
                cv.put("custom_option", json_data.getString("custom_option"));
                cv.put("delivery_fail", json_data.getString("delivery_fail"));
                cv.put("no_sale", json_data.getString("no_sale"));
                cv.put("price", json_data.getString("price"));
                cv.put("remove_item", remove_item);
                cv.put("view_trans", json_data.getString("view_trans"));
                // The times column is filled from the close_till value.
                cv.put("times", json_data.getString("close_till"));
                cv.put("close_till", json_data.getString("close_till"));
                cv.put("complete_delivery", json_data.getString("complete_delivery"));
                cv.put("settings", json_data.getString("settings"));
                cv.put("till_open", json_data.getString("till_open"));
                cv.put("exit", json_data.getString("exit"));
                cv.put("till_amount", json_data.getString("till_amount"));
                cv.put("coupon", json_data.getString("coupon"));
                cv.put("printer_error", json_data.getString("printer_error"));
                cv.put("notifications", json_data.getString("notifications"));
                cv.put("override_auth", json_data.getString("override_auth"));
                cv.put("transfer", json_data.getString("transfer"));
                cv.put("till_users", json_data.getString("till_users"));
                cv.put("all_tips", json_data.getString("all_tips"));
                cv.put("credit_unapplied", json_data.getString("credit_unapplied"));
                cv.put("activate_giftcard", json_data.getString("activate_giftcard"));
                cv.put("drinkPerGuest", json_data.getString("drinkPerGuest"));
                cv.put("override_custom_option_price", json_data.getString("override_custom_option_price"));
                cv.put("override_custom_item_price", json_data.getString("override_custom_item_price"));
                cv.put("delivery_out", json_data.getString("delivery_out"));
                cv.put("all_tabs", json_data.getString("all_tabs"));
                cv.put("till_bank_view_all", json_data.getString("till_bank_view_all"));
                cv.put("till_bank_view_own", json_data.getString("till_bank_view_own"));
                cv.put("till_close_own", json_data.getString("till_close_own"));
                cv.put("till_bank_close_all", json_data.getString("till_bank_close_all"));
                cv.put("bank_close_own", json_data.getString("bank_close_own"));
                cv.put("bank_open_own", json_data.getString("bank_open_own"));
                cv.put("bank_open_all", json_data.getString("bank_open_all"));
                cv.put("till_open_own", json_data.getString("till_open_own"));
                cv.put("till_bank_open_all", json_data.getString("till_bank_open_all"));
                cv.put("tax_exempt", json_data.getString("tax_exempt"));
                cv.put("showall_items", json_data.getString("showall_items"));
                cv.put("bank_close_table_open", json_data.getString("bank_close_table_open"));
                cv.put("offline", json_data.getString("offline"));
                cv.put("vip_percent", json_data.getString("vip_percent"));
                cv.put("add_tips", json_data.getString("add_tips"));
                cv.put("transfer_own", json_data.getString("transfer_own"));
                cv.put("pay_check", json_data.getString("pay_check"));
                cv.put("scale", json_data.getString("scale"));
                cv.put("no_sale_assigned", json_data.getString("no_sale_assigned"));
                cv.put("transfer_inventory", json_data.getString("transfer_inventory"));
                cv.put("reprint_kitchen", json_data.getString("reprint_kitchen"));
                cv.put("bank_open", json_data.getString("bank_open"));

                OC_DB.insert("employees", null, cv);

                // Reads employee_id as an int even though the row stored its string form. A
                // non-numeric value throws JSONException here, after the insert has already
                // happened.
                employee_id = json_data.getInt("employee_id");
                employee_name = json_data.getString("fname")+" "+json_data.getString("lname");

                s = "success";
            } else {
                s = null;
            }

        } catch(final JSONException e) {
            Log.e("Employee JSONData", "Error parsing data " + e.toString());
            JSONObject json_data = null;
            try {
                json_data = result.getJSONObject(0);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String check = null;

            try {
                check = json_data.getString("invalid");
                s = check;
            } catch (JSONException e2) {
                try {
                    String check2 = json_data.getString("badkey");
                    s = "BADKEY:" + check2;
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    s = null;
                }
            }
        }
        catch(final Throwable error) {
            Log.e("Employee JSONData", "Error with data " + error.toString());
            s = "null";
        }

        return s;
    }


    /**
     * Declares employee_id as int and most permission flags as char(1), with "Y" meaning granted
     * in the getters below. The table also has a trans_assign column that neither writer fills.
     */
    private void createTables() {
        String createTable = "CREATE TABLE IF NOT EXISTS employees(_ID INTEGER PRIMARY KEY AUTOINCREMENT, employee_id int, fname varchar(255), lname varchar(255)," +
                " scheduling char(1), refunds char(1), voids char(1), clock char(1), all_tables char(1), orders char(1), clocked_in char(1)," +
                " terminal_clock char(1), reports_sales char(1), reports_labor char(1), employees_edit char(1), employees_privaledges char(1)," +
                " cash_drawer char(1), batch char(1), end_of_day char(1), menu char(1), petty char(1), delivery_address char(1), gratuity char(1)," +
                " depleted char(1), takeout_cancel char(1), delivery_cancel char(1), server_report char(1), credit_reprint char(1)," +
                " add_fingerprint char(1), comps char(1), credit_void char(1), customers char(1), custom_item char(1), custom_option char(1)," +
                " delivery_fail char(1), no_sale char(1), price char(1), remove_item char(1), view_trans char(1), times char(1), close_till char(1)," +
                " complete_delivery char(1), settings char(1), till_open char(1), exit char(1), till_amount char(1), coupon char(1), printer_error char(1)," +
                " notifications char(1), override_auth char(1), transfer char(1), till_users char(1), all_tips char(1), credit_unapplied char(1)," +
                " activate_giftcard char(1), drinkPerGuest char(1), tax_exempt char(1), override_custom_option_price char(1), override_custom_item_price char(1)," +
                " delivery_out char(1), all_tabs char(1), till_bank_view_all char(1), till_bank_view_own char(1), till_close_own char(1), till_bank_close_all char(1)," +
                " bank_close_own char(1), bank_open_own char(1), bank_open_all char(1), till_open_own char(1), till_bank_open_all char(1)," +
                " showall_items char(1), bank_close_table_open char(1), trans_assign char(1), offline char(1), vip_percent char(1), add_tips char(1)," +
                " transfer_own char(1), pay_check char(1), scale char(1), no_sale_assigned char(1), transfer_inventory char(1), reprint_kitchen char(1)," +
                " bank_open char(1), UNIQUE (_ID) ON CONFLICT REPLACE);";

        nrq(createTable);
    }



    /**
     * Returns one row per tables_info entry whose section_id equals s. Each row holds table_id, x,
     * y, table_number and type at indexes 0 to 4, all as strings. For no match, it returns an
     * array with zero rows.
     */
    public String[][] getTables(String s) {
        int[] dims = new int[2];
        String ss = "section_id=?";
        String[] ssArgs = {s};

        String[] col = {"table_id","x","y","type","table_number"};

        // The section id is bound as a selection argument, not concatenated into the SQL text.
        Cursor TempCursor = OC_DB.query("tables_info", col, ss, ssArgs, null, null, null);

        dims[0]=TempCursor.getCount();
        dims[1]=5;

        String[][] objectArray = (String[][]) Array.newInstance(String.class, dims);

        int j =0;
        TempCursor.moveToFirst();
        while (!TempCursor.isAfterLast()) {
            // Cursor index 4 is table_number, per the column list above. It is stored at output
            // index 3, and the type at index 4 swaps with it.
            String TempName = TempCursor.getString(4);
            int TempID = TempCursor.getInt(0);
            String TempX = TempCursor.getString(1);
            String TempY = TempCursor.getString(2);
            String TempType = TempCursor.getString(3);

            objectArray[j][0]=Integer.toString(TempID);

            objectArray[j][1]=TempX;
            objectArray[j][2]=TempY;
            objectArray[j][3]=TempName;
            objectArray[j][4]=TempType;

            j++;
            TempCursor.moveToNext();
        }
        TempCursor.close();
        return objectArray;
    }

    /**
     * Writes a demo row with employee_id -1 and every listed flag set to "Y". Because _ID is 1,
     * this replaces any stored employee. It always returns "success".
     */
    public String dummyEmployee(){
        ContentValues cv = new ContentValues(79);

        cv.put("_ID", 1);
        cv.put("employee_id", "-1");
        cv.put("fname", "Demo");
        cv.put("lname", "Mode");
        cv.put("scheduling", "Y");
        cv.put("refunds", "Y");
        cv.put("voids", "Y");
        cv.put("clock", "Y");
        cv.put("all_tables", "Y");
        cv.put("orders", "Y");
        cv.put("clocked_in", "Y");
        cv.put("terminal_clock", "Y");
        cv.put("reports_sales", "Y");
        cv.put("reports_labor", "Y");
        cv.put("employees_edit", "Y");
        cv.put("employees_privaledges", "Y");
        cv.put("cash_drawer", "Y");
        cv.put("batch", "Y");
        cv.put("end_of_day", "Y");
        cv.put("menu", "Y");
        cv.put("petty", "Y");
        cv.put("delivery_address", "Y");
        cv.put("gratuity", "Y");
        cv.put("depleted", "Y");
        cv.put("takeout_cancel", "Y");
        cv.put("delivery_cancel", "Y");
        cv.put("server_report", "Y");
        cv.put("credit_reprint", "Y");
        cv.put("add_fingerprint", "Y");
        cv.put("comps", "Y");
        cv.put("credit_void", "Y");
        cv.put("customers", "Y");
        cv.put("custom_item", "Y");
        cv.put("custom_option", "Y");
        cv.put("delivery_fail", "Y");
        cv.put("no_sale", "Y");
        cv.put("price", "Y");
        cv.put("remove_item", "Y");
        cv.put("view_trans", "Y");
        cv.put("times", "Y");
        cv.put("close_till", "Y");
        cv.put("complete_delivery", "Y");
        cv.put("settings", "Y");
        cv.put("till_open", "Y");
        cv.put("exit", "Y");
        cv.put("till_amount", "Y");
        cv.put("coupon", "Y");
        cv.put("printer_error", "Y");
        cv.put("notifications", "Y");
        cv.put("override_auth", "Y");
        cv.put("transfer", "Y");
        cv.put("till_users", "Y");
        cv.put("all_tips", "Y");
        cv.put("credit_unapplied", "Y");
        cv.put("activate_giftcard", "Y");
        cv.put("drinkPerGuest", "Y");
        cv.put("override_custom_option_price", "Y");
        cv.put("override_custom_item_price", "Y");
        cv.put("delivery_out", "Y");
        cv.put("all_tabs", "Y");
        cv.put("till_bank_view_all", "Y");
        cv.put("till_bank_view_own", "Y");
        cv.put("till_close_own", "Y");
        cv.put("till_bank_close_all", "Y");
        cv.put("bank_close_own", "Y");
        cv.put("bank_open_own", "Y");
        cv.put("bank_open_all", "Y");
        cv.put("till_open_own", "Y");
        cv.put("till_bank_open_all", "Y");
        cv.put("tax_exempt", "Y");
        cv.put("showall_items", "Y");
        cv.put("bank_close_table_open", "Y");
        cv.put("offline", "Y");
        cv.put("vip_percent", "Y");
        cv.put("add_tips", "Y");
        cv.put("transfer_own", "Y");
        cv.put("pay_check", "Y");
        cv.put("scale", "Y");
        cv.put("no_sale_assigned", "Y");
        cv.put("transfer_inventory", "Y");
        cv.put("reprint_kitchen", "Y");

        // With the conflict rule on _ID, this insert overwrites a previously verified employee.
        OC_DB.insert("employees", null, cv);

        employee_id = -1;
        // The static name becomes "Demo Order", while the stored row holds fname "Demo" and lname
        // "Mode".
        employee_name = "Demo Order";

        return "success";
    }

    /**
     * True only when an active network exists and reports both available and connected. A missing
     * active network gives false rather than an exception.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }


    public int getEmployeeId(){
        return employee_id;
    }

    public String getEmployeeName(){
        return employee_name;
    }

    /**
     * Reads the all_tables flag from the first row of employees. Any case of "Y" counts as
     * granted; null or any other value gives false.
     */
    public boolean allTableAccess(){
        boolean temp = false;

        String[] col = {"all_tables"};

        Cursor TempCursor = OC_DB.query("employees", col, null, null, null, null, null);

        TempCursor.moveToFirst();
        if ("Y".equalsIgnoreCase(TempCursor.getString(0))) {
            temp = true;
        }

        TempCursor.close();

        return temp;
    }

    /**
     * Same pattern as allTableAccess, for the comps flag.
     */
    public boolean comps(){
        boolean temp = false;

        String[] col = {"comps"};

        Cursor TempCursor = OC_DB.query("employees", col, null, null, null, null, null);

        TempCursor.moveToFirst();
        if ("Y".equalsIgnoreCase(TempCursor.getString(0))) {
            temp = true;
        }

        TempCursor.close();

        return temp;
    }

    /**
     * Reads the bank_open flag, which openBank can set to Y locally.
     */
    public boolean bank_open(){

        boolean temp = false;

        String[] col = {"bank_open"};

        Cursor TempCursor = OC_DB.query("employees", col, null, null, null, null, null);

        TempCursor.moveToFirst();
        if ("Y".equalsIgnoreCase(TempCursor.getString(0))) {
            temp = true;
        }

        TempCursor.close();
        return temp;
    }

    public boolean canUseTill(){
        return false;
    }

    /**
     * Same first-row "Y" check, for the coupon flag.
     */
    public boolean coupon(){
        boolean temp = false;

        String[] col = {"coupon"};

        Cursor TempCursor = OC_DB.query("employees", col, null, null, null, null, null);

        TempCursor.moveToFirst();
        if ("Y".equalsIgnoreCase(TempCursor.getString(0))) {
            temp = true;
        }

        TempCursor.close();
        return temp;
    }

    /**
     * Unlike the getters above, this checks isAfterLast first, so an empty employees table returns
     * false.
     */
    public boolean remove_item(){
        boolean temp = false;

        String[] col = {"remove_item"};

        Cursor TempCursor = OC_DB.query("employees", col, null, null, null, null, null);

        TempCursor.moveToFirst();
        if (!TempCursor.isAfterLast() && "Y".equalsIgnoreCase(TempCursor.getString(0))) {
            temp = true;
        }

        TempCursor.close();
        return temp;
    }

    /**
     * Updates every row with no WHERE clause. In practice that is the single stored employee, and
     * nothing is sent to the server.
     */
    public void openBank(){
        nrq("UPDATE employees SET bank_open='Y';");

    }
}
