/*
 * Sends a credit transaction's header strings to the server and remembers the local credit id
 * found among them. When the reply carries a return id, it passes both ids to the pending-order
 * store.
 */
package oc.pos.pad.connecters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import oc.pos.pad.services.loadPending_order;

import org.apache.http.message.BasicNameValuePair;

public class creditTransactionConnecter extends MSSQLPOSTConnecter {
	private String LOCAL_ID;

	public creditTransactionConnecter(loadPending_order lpo, String[] hdrs, Context cTemp) {
		super(lpo, hdrs, cTemp);
		new submitTask().execute("basic");
	}

	protected String postData() {

		nameValuePairs = new ArrayList<>();

		int x = 0;
		// build header strings for the order
		for (int i = 0; i < headers.length; i++) {
			nameValuePairs.add(new BasicNameValuePair("type[" + Integer.toString(x) + "]", "header"));
			nameValuePairs.add(new BasicNameValuePair("headers[" + Integer.toString(x) + "]", headers[i]));
			x++;
			// A header such as local_credit_id:42 sets LOCAL_ID to 42, the text between the first
			// and second colon; if several match, the last one wins.
			if (headers[i].contains("local_credit_id:")) {
				String[] parts = headers[i].split(":");
				LOCAL_ID = parts[1];
			}
		}

		return postingData(nameValuePairs);
	}

	@Override
	protected boolean showReply(String temp) {
		boolean not_in_super = true;
		if (!super.showReply(temp)) {
			// A reply like return_id:17 links server id 17 to LOCAL_ID, which postData must have
			// set first; no dialog is shown.
			if (temp.contains("return_id:")) {
				String[] temps = temp.split(":");
				LPO.setReturnedCreditId(temps[1], LOCAL_ID);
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
