/*
 * Sends every query stored in LPO to the server in one post, on a background thread started by the
 * constructor. The stored queries are cleared once the server answers "ran"; any other reply shows
 * a connection error dialog.
 */
package oc.pos.pad.connecters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import oc.pos.pad.services.loadPending_order;

import org.apache.http.message.BasicNameValuePair;

public class queryConnecter extends MSSQLPOSTConnecter {

	public queryConnecter(loadPending_order lpo, String[] hdrs, Context cTemp) {
		super(lpo, hdrs, cTemp);

		postDataThread(postTask);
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
		// Query fields are numbered from 0 on their own, separate from the header indices.
		String[][] queries = LPO.getQueries();
		String k = "empty";
		// With no stored queries nothing is posted and "empty" is returned.
		if (queries.length != 0) {
			for (int i = 0; i < queries.length; i++) {
				nameValuePairs.add(new BasicNameValuePair("id[" + Integer.toString(i) + "]",
						queries[i][0]));
				nameValuePairs.add(new BasicNameValuePair("queries[" + Integer.toString(i) + "]",
						queries[i][1]));
			}
			k = postingData(nameValuePairs);
		}
		// Queries are cleared only on "ran", so after a failed post they stay stored.
		if ("ran".equals(k)){
			LPO.clearQueries();
		}
		return k;
	}

	@Override
	protected boolean showReply(String temp) {
		if (!super.showReply(temp)){
			if ("ran".equals(temp)) {
				// Queries were run; nothing to report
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
