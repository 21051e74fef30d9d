/*
 * Posts void headers through submitTask and reports the result. On a "voided" reply, postData
 * calls oldOrder(true) on the OrderActivity before returning, and showReply shows "Order Voided";
 * any other reply shows a connection error.
 */
package oc.pos.pad.connecters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import oc.pos.pad.OrderActivity;

import org.apache.http.message.BasicNameValuePair;

public class voidConnecter extends MSSQLPOSTConnecter {

	public voidConnecter(String[] hdrs, Context cTemp) {
		// This superclass constructor takes only the headers and context, with no
		// loadPending_order.
		super(hdrs, cTemp);

		new submitTask().execute("basic");
	}

	@Override
	protected String postData() {
		nameValuePairs = new ArrayList<>();
		int x = 0;
		for (int i = 0; i < headers.length; i++) {
			nameValuePairs
					.add(new BasicNameValuePair("type[" + Integer.toString(x) + "]", "header"));
			nameValuePairs.add(new BasicNameValuePair("headers[" + Integer.toString(x) + "]",
					headers[i]));
			x++;
		}
		String k = postingData(nameValuePairs);
		// Only an exact "voided" reply marks the order old, and the context must be an
		// OrderActivity for this cast to succeed.
		if ("voided".equals(k)) {
			((OrderActivity) context).oldOrder(true);
		}
		return k;
	}

	@Override
	protected boolean showReply(String temp) {
		if (!super.showReply(temp)) {
			if ("voided".equals(temp)) {
				new AlertDialog.Builder(context).setMessage("Order Voided")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// dismiss is wrapped so that a failure closing the progress
									// dialog does not break the Ok handler.
									pd.dismiss();
								} catch (Throwable e) {
								}
							}
						}).show();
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
