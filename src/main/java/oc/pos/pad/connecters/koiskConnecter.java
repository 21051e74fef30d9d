/*
 * Sends a kiosk order to the server: its header strings, then each current item of the order and,
 * for items not marked deleted, their options, all numbered with one running index. postData adds
 * the headers; finishPosting adds items and options, posts the request and reads the reply. When
 * the reply is added:, updated: or delayed: followed by a number, the local order id is replaced
 * by that number in the pending-order store.
 */
package oc.pos.pad.connecters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import oc.pos.pad.services.loadPending_order;

import org.apache.http.message.BasicNameValuePair;

public class koiskConnecter extends MSSQLPOSTConnecter {
	private int order_id;

	public koiskConnecter(loadPending_order lpo, String[] hdrs, Context cTemp, String address, int order) {
		super(lpo, hdrs, cTemp, address);
		// Set before the task starts, since finishPosting reads it to fetch the order's items.
		order_id = order;
		new submitTask().execute("basic");
	}

	protected String finishPosting(int x) {

		// Item columns sent: 0 id, 1 timestamp, 2 itemID, 3 qty, 4 price, 6 seat; column 8 holds
		// the delete flag.
		String[][] items = LPO.getCurrentItemsByOrder(order_id);
		// An order with no items sends nothing and returns "empty".
		if (items.length != 0) {
			for (int i = 0; i < items.length; i++) {
				nameValuePairs.add(new BasicNameValuePair("type[" + Integer.toString(x) + "]", "item"));
				nameValuePairs.add(new BasicNameValuePair("id[" + Integer.toString(x) + "]", items[i][0]));
				nameValuePairs.add(new BasicNameValuePair("timestamp[" + Integer.toString(x) + "]", items[i][1]));
				nameValuePairs.add(new BasicNameValuePair("itemID[" + Integer.toString(x) + "]", items[i][2]));
				nameValuePairs.add(new BasicNameValuePair("qty[" + Integer.toString(x) + "]", items[i][3]));
				nameValuePairs.add(new BasicNameValuePair("price[" + Integer.toString(x) + "]", items[i][4]));
				nameValuePairs.add(new BasicNameValuePair("seat[" + Integer.toString(x) + "]", items[i][6]));
				// itemID -1 marks a custom item; its name, two printers and tax code are sent only
				// when the stored name is non-empty.
				if ("-1".equals(items[i][2])) {
					String[] custom = LPO.getCustomItem(items[i][0]);
					if (!"".equals(custom[0])) {
						nameValuePairs.add(new BasicNameValuePair("itemName[" + Integer.toString(x) + "]", custom[0]));
						nameValuePairs.add(new BasicNameValuePair("printer1[" + Integer.toString(x) + "]", custom[1]));
						nameValuePairs.add(new BasicNameValuePair("printer2[" + Integer.toString(x) + "]", custom[2]));
						nameValuePairs.add(new BasicNameValuePair("taxcode[" + Integer.toString(x) + "]", custom[3]));
					}
				}
				// A deleted item sends deleteItem=D and no options, using one index.
				if ("D".equals(items[i][8])) {
					nameValuePairs.add(new BasicNameValuePair("deleteItem[" + Integer.toString(x) + "]", items[i][8]));
					x++;
				} else {
					x++;
					String[][] options = LPO.getCurrentOptions(items[i][0]);
					// Option columns: 2 id, 1 timestamp, 0 optionID, 3 mod, 7 mod_id, 4 qty, 5
					// price; the parent's itemID is repeated on each option.
					for (int j = 0; j < options.length; j++) {
						nameValuePairs.add(new BasicNameValuePair("type[" + Integer.toString(x) + "]", "option"));
						nameValuePairs.add(new BasicNameValuePair("id[" + Integer.toString(x) + "]", options[j][2]));
						nameValuePairs.add(new BasicNameValuePair("timestamp[" + Integer.toString(x) + "]", options[j][1]));
						nameValuePairs.add(new BasicNameValuePair("optionID[" + Integer.toString(x) + "]", options[j][0]));
						nameValuePairs.add(new BasicNameValuePair("mod[" + Integer.toString(x) + "]", options[j][3]));
						nameValuePairs.add(new BasicNameValuePair("mod_id[" + Integer.toString(x) + "]", options[j][7]));
						nameValuePairs.add(new BasicNameValuePair("qty[" + Integer.toString(x) + "]", options[j][4]));
						nameValuePairs.add(new BasicNameValuePair("price[" + Integer.toString(x) + "]", options[j][5]));
						nameValuePairs.add(new BasicNameValuePair("itemID[" + Integer.toString(x) + "]", items[i][2]));
						// optionID -1 marks a custom option, whose name comes from column 6.
						if ("-1".equals(options[j][0]))
							nameValuePairs.add(new BasicNameValuePair("optionName[" + Integer.toString(x) + "]", options[j][6]));
						x++;
					}
				}
			}
			// With 2 headers, an item with 2 options takes index 2, its options take 3 and 4, and
			// the next item starts at 5.
			String k = postingData(nameValuePairs);
			if (k.contains("added:") || k.contains("updated:") || k.contains("delayed:")) {
				String[] parts = k.split(":");
				// For added:57, 57 replaces the old id held in this.order_id; the text after the
				// first colon must parse as an integer.
				int order_id = Integer.parseInt(parts[1]);
				LPO.updateCurrentOrderId(this.order_id, order_id);
			}
			return k;
		}
		// An order with no items is never posted.
		return "empty";
	}

	protected String postData() {

		nameValuePairs = new ArrayList<>();

		int x = 0;
		// build header strings for the order
		for (int i = 0; i < headers.length; i++) {
			nameValuePairs.add(new BasicNameValuePair("type[" + Integer.toString(x) + "]", "header"));
			nameValuePairs.add(new BasicNameValuePair("headers[" + Integer.toString(x) + "]", headers[i]));
			x++;
		}

		return finishPosting(x);
	}

	@Override
	protected boolean showReply(String temp) {
		Log.d("Kiosk Conn", temp + " . ");
		boolean not_in_super = true;
		if (!super.showReply(temp)) {
			// return_id: replies show no dialog here.
			if (temp.contains("return_id:")) {
				String[] temps = temp.split(":");
			} else {
				not_in_super = true;
				Log.d("MSSQLPOST", "CooCooCachoo temp = " + temp);
				new AlertDialog.Builder(context).setTitle("Connection Error").setMessage("Cannot connect.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							pd.dismiss();
						} catch (Throwable e) {
						}
					}
				}).show();
			}
		}
		// Every path leaves this true, so the method always returns true.
		return not_in_super;
	}
}
