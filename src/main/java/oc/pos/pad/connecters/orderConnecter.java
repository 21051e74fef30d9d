/*
 * Submits an order to the server as indexed form fields: headers first, then each item and its
 * options, all numbered by one shared counter. The constructor picks the order id, then starts
 * submitTask, queues the order locally when there is no network, or runs postTask on a thread.
 * postData checks table ownership when a "method:Table" header is present and posts at once only
 * for "submit". For "open" and "override" it saves the next index in y, and showReply later calls
 * finishPosting(y) to send the items. showReply turns each reply into a dialog, most of whose Ok
 * buttons clear the order.
 */
package oc.pos.pad.connecters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import oc.pos.pad.OCpreferences;
import oc.pos.pad.OrderActivity;
import oc.pos.pad.services.loadEmployee;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadTable_info;

import org.apache.http.message.BasicNameValuePair;

public class orderConnecter extends MSSQLPOSTConnecter {

	private loadEmployee employee;
	private loadTable_info table_info;
	
	/**
	 * Local order id used to read items from LPO; after a successful post it is passed to
	 * updateCurrentOrderId together with the server's id.
	 */
	private int order_id;

	public orderConnecter(loadPending_order lpo, String[] hdrs, Context cTemp, String total, int order, boolean live_orders) {
		super(lpo, hdrs, cTemp);

		employee = new loadEmployee(lpo.getDB(), cTemp);
		table_info = new loadTable_info(lpo.getDB(), cTemp);
		
		// The id is assigned before incrementLastQueue is called, so this order keeps the value
		// the caller matched.
		if (order == LPO.quickQueue()){
			order_id = LPO.quickQueue();
			LPO.incrementLastQueue();
		} else {
			order_id = order;
		}
		
		// With live_orders the connectivity check is skipped and the order always goes through
		// submitTask.
		if (live_orders){
			new submitTask().execute("basic");
		}
		else if (!isConnected()) {
			// Offline: store the headers joined by "<>" so the order can be sent later
			String temp = "";
			// Example: headers {"a","b"} build "a<>b<>", and trimming the last two characters
			// leaves "a<>b".
			for (int i = 0; i < hdrs.length; i++) {
				temp += hdrs[i] + "<>";
			}
			if (!temp.equals("")) {
				temp = temp.substring(0, temp.length() - 2);
			}
			// The stored total is the text after the first ": ", so "Total: 12.50" stores "12.50".
			LPO.addToQueue(order_id, temp, total.split(": ")[1]);
			// The queued case reports through the same showReply, which shows the "Order was
			// queued" dialog.
			showReply("Queued");
		} else {
			postDataThread(postTask);
		}
	}

	@Override
	protected String postData() {
		// The list is rebuilt on each call and kept in the inherited field, because finishPosting
		// appends items to it after the headers.
		nameValuePairs = new ArrayList<>();
		String table_check = "submit";
		int x = 0;
		for (int i = 0; i < headers.length; i++) {
			nameValuePairs
					.add(new BasicNameValuePair("type[" + Integer.toString(x) + "]", "header"));
			nameValuePairs.add(new BasicNameValuePair("headers[" + Integer.toString(x) + "]",
					headers[i]));
			// Only an exact "method:Table" header triggers the ownership check, and if several
			// headers match, the last result wins.
			if ("method:Table".equals(headers[i])){
				int k = LPO.verifyTables(headers);
				if (k == 0){
					table_check = "submit";
				}
				else if (k == employee.getEmployeeId())
					table_check = "open";
				else if (table_info.allTableAccess())
					table_check = "override";
				else
					table_check = "no";
			}
			x++;
		}
		// For "open" and "override" nothing is posted here; the header count is saved in y so
		// showReply can continue numbering items from it. A "no" result is returned without
		// posting and produces the "does not belong to you" dialog.
		if ("open".equals(table_check)){
			y = x;
		}
		else if ("override".equals(table_check)){
			y = x;
		}
		else if ("submit".equals(table_check)){
			table_check = finishPosting(x);
		}
		return table_check;
	}
	
	/**
	 * x is the first free index, so with three headers the items start at 3.
	 */
	protected String finishPosting(int x){
		String[][] items = LPO.getCurrentItemsByOrder(order_id);
		if (items.length != 0) {
			// Worked numbering: an item at index 3 with two options uses 3, its options take 4 and
			// 5, and the next item takes 6. An item marked "D" uses one index and sends no
			// options.
			for (int i = 0; i < items.length; i++) {
				nameValuePairs.add(new BasicNameValuePair("type[" + Integer.toString(x) + "]",
						"item"));
				nameValuePairs.add(new BasicNameValuePair("id[" + Integer.toString(x) + "]",
						items[i][0]));
				nameValuePairs.add(new BasicNameValuePair("timestamp[" + Integer.toString(x) + "]",
						items[i][1]));
				nameValuePairs.add(new BasicNameValuePair("itemID[" + Integer.toString(x) + "]",
						items[i][2]));
				nameValuePairs.add(new BasicNameValuePair("qty[" + Integer.toString(x) + "]",
						items[i][3]));
				nameValuePairs.add(new BasicNameValuePair("price[" + Integer.toString(x) + "]",
						items[i][4]));
				nameValuePairs.add(new BasicNameValuePair("seat[" + Integer.toString(x) + "]",
						items[i][6]));

				// An itemID of "-1" marks a custom item; its name, both printers and tax code are
				// sent only when getCustomItem returns a non-empty name.
				if ("-1".equals(items[i][2])){
					String[] custom = LPO.getCustomItem(items[i][0]);
					if (!"".equals(custom[0])){
						nameValuePairs.add(new BasicNameValuePair("itemName[" + Integer.toString(x) + "]",
								custom[0]));
						nameValuePairs.add(new BasicNameValuePair("printer1[" + Integer.toString(x) + "]",
								custom[1]));
						nameValuePairs.add(new BasicNameValuePair("printer2[" + Integer.toString(x) + "]",
								custom[2]));
						nameValuePairs.add(new BasicNameValuePair("taxcode[" + Integer.toString(x) + "]",
								custom[3]));
					}
				}

				// Column 8 holds the deletion flag; a "D" row is sent with deleteItem and its
				// options are skipped.
				if ("D".equals(items[i][8])) {
					nameValuePairs.add(new BasicNameValuePair("deleteItem["
							+ Integer.toString(x) + "]", items[i][8]));
					x++;
				} else {
					x++;
					String[][] options = LPO.getCurrentOptions(items[i][0]);
					for (int j = 0; j < options.length; j++) {
						nameValuePairs.add(new BasicNameValuePair("type[" + Integer.toString(x)
								+ "]", "option"));
						nameValuePairs.add(new BasicNameValuePair("id[" + Integer.toString(x) + "]",
								options[j][2]));
						nameValuePairs.add(new BasicNameValuePair("timestamp["
								+ Integer.toString(x) + "]", options[j][1]));
						nameValuePairs.add(new BasicNameValuePair("optionID["
								+ Integer.toString(x) + "]", options[j][0]));
						nameValuePairs.add(new BasicNameValuePair("mod[" + Integer.toString(x)
								+ "]", options[j][3]));
						nameValuePairs.add(new BasicNameValuePair("mod_id[" + Integer.toString(x)
								+ "]", options[j][7]));
						nameValuePairs.add(new BasicNameValuePair("qty[" + Integer.toString(x)
								+ "]", options[j][4]));
						nameValuePairs.add(new BasicNameValuePair("price[" + Integer.toString(x)
								+ "]", options[j][5]));
						// Each option repeats its parent's itemID so it can be matched to that
						// item.
						nameValuePairs.add(new BasicNameValuePair("itemID[" + Integer.toString(x)
								+ "]", items[i][2]));
						
						// An optionID of "-1" also sends the option's free-text name from column
						// 6.
						if ("-1".equals(options[j][0])){
							nameValuePairs.add(new BasicNameValuePair("optionName[" + Integer.toString(x)
									+ "]", options[j][6]));
						}
						x++;
					}
				}
			}
			String k = postingData(nameValuePairs);
			// The new order id is the text between the first and second colon, so "added:57" gives
			// 57. The three reply kinds are handled alike here and differ only in the dialog
			// shown.
			if (k.contains("added:") || k.contains("updated:") || k.contains("delayed:")) {
				int i = Integer.parseInt(k.split(":")[1]);
				LPO.updateCurrentOrderId(order_id, i);
				((OrderActivity)context).updateOrderId(order_id);
				
				((OrderActivity)context).oldOrder(false);
				// The queued notifier is cleared only when LPO reports no queued orders left.
				if (!LPO.checkForQueue()){
					((OrderActivity)context).unsetQueuedNotifier();
				}
				
				// After a success, the pending-order list is refreshed with a query built from the
				// last pending value stored in preferences.
				OCpreferences ocprefs = new OCpreferences(context);
				String lli = ocprefs.getLastPending();
				MSSQLconnecter conn = new MSSQLconnecter("qpw&lli=" + lli, context);
				LPO.updatePendingThread(conn.getResultArray());
			}
			return k;
		} else {
			((OrderActivity)context).setAlterPendingOrderFalse();
			return "empty";
		}
	}

	@Override
	protected boolean showReply(String temp) {
		// Replies are handled here only when the superclass showReply returns false; this override
		// always returns true.
		if (!super.showReply(temp)){
			if (temp.contains("added:")) {
				new AlertDialog.Builder(context).setMessage("Order Successfully Added")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((OrderActivity)context).clearOrderOnSubmit();
								// dismiss is wrapped so that a failure closing the progress dialog
								// does not break the Ok handler.
								try {
									pd.dismiss();
								} catch (Throwable e) {
								}
							}
						}).show();
			} else if (temp.contains("updated:")) {
				new AlertDialog.Builder(context).setMessage("Order Successfully Updated")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((OrderActivity)context).clearOrderOnSubmit();
								try {
									pd.dismiss();
								} catch (Throwable e) {
								}
							}
						}).show();
			} else if (temp.contains("delayed:")) {
				new AlertDialog.Builder(context).setMessage("Order Already Submitted")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((OrderActivity)context).clearOrderOnSubmit();
								try {
									pd.dismiss();
								} catch (Throwable e) {
								}
							}
						}).show();
			} else if ("Queued".equals(temp)) {
				new AlertDialog.Builder(context).setTitle("Not Connected to the Network")
						.setMessage("Order was queued.")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((OrderActivity)context).clearOrderOnSubmit();
								try {
									pd.dismiss();
								} catch (Throwable e) {
								}
							}
						}).show();
			} else if ("no".equals(temp)) {
				new AlertDialog.Builder(context).setTitle("Can't Submit Order")
				.setMessage("Table does not belong to you.")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							pd.dismiss();
						} catch (Throwable e) {}
					}
				}).show();
			} else if ("open".equals(temp)) {
				// This is the second stage for an owned or overridden table: the items are posted
				// now, starting at the index saved in y, and the resulting reply is shown by
				// calling showReply again. Any exception is passed on as its text.
				try {
					showReply(finishPosting(y));
				} catch (Throwable e) {
					showReply(String.valueOf(e));
				}
				try {
					pd.dismiss();
				} catch (Throwable e) {}
			} else if ("override".equals(temp)) {
				try {
					showReply(finishPosting(y));
				} catch (Throwable e) {
					showReply(String.valueOf(e));
				}
				try {
					pd.dismiss();
				} catch (Throwable e) {}
			} else {
				Log.d("MSSQLPOST", "CooCooCachoo temp = " + temp);
				new AlertDialog.Builder(context).setTitle("Connection Error")
						.setMessage("Cannot connect.")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									pd.dismiss();
								} catch (Throwable e) {
								}
							}
						}).show();
			}
		}
		return true;
	}
}
