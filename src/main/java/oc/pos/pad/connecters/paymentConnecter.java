/*
 * Posts payment headers through submitTask and reports the server's reply to PaymentActivity.
 * postData also records the order id and tablet invoice id from the headers so that showReply can
 * pass them on.
 */
package oc.pos.pad.connecters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import oc.pos.pad.PaymentActivity;
import oc.pos.pad.services.loadPending_order;

import org.apache.http.message.BasicNameValuePair;

public class paymentConnecter extends MSSQLPOSTConnecter {

	private String ORDER_ID;
	private String TABLET_INVOICE_ID;

	public paymentConnecter(loadPending_order lpo, String[] hdrs, Context cTemp) {
		super(lpo, hdrs, cTemp);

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
			// The value is the text after the first colon, so "invoice_id:12" stores "12".
			if (headers[i].contains("invoice_id:")) {
				TABLET_INVOICE_ID = headers[i].split(":")[1];
			}
			if (headers[i].contains("order_id:")) {
				ORDER_ID = headers[i].split(":")[1];
			}
		}
		return postingData(nameValuePairs);
	}

	@Override
	protected boolean showReply(String temp) {
		if (!super.showReply(temp)){
			// "repaid:" must be tested first because it also contains "paid:". Its reply carries
			// two fields, so "repaid:A:B" passes A and B to alreadyPaid.
			if (temp.contains("repaid:")) {
				String[] temps = temp.split(":");
				((PaymentActivity)context).alreadyPaid(ORDER_ID, TABLET_INVOICE_ID, temps[1], temps[2]);
			} else if (temp.contains("paid:")) {
				((PaymentActivity)context).change(ORDER_ID, TABLET_INVOICE_ID, temp.split(":")[1]);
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
