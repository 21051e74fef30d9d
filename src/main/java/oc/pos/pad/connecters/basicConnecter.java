/*
 * Sends a list of header strings to the server through the inherited MSSQLPOSTConnecter members
 * and shows a dialog for replies the parent's showReply reports as unhandled.
 */
package oc.pos.pad.connecters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class basicConnecter extends MSSQLPOSTConnecter {
	public basicConnecter(String[] hdrs, Context cTemp) {
		super(hdrs, cTemp);
		// Submission begins as soon as the object is built, with "basic" passed to submitTask.
		new submitTask().execute("basic");
	}

	protected String postData() {

		nameValuePairs = new ArrayList<>();

		int x = 0;
		// build header strings for the order
		for (int i = 0; i < headers.length; i++) {
			// x always equals i, so headers {a, b} become type[0]=header, headers[0]=a,
			// type[1]=header, headers[1]=b.
			nameValuePairs.add(new BasicNameValuePair("type[" + Integer.toString(x) + "]", "header"));
			nameValuePairs.add(new BasicNameValuePair("headers[" + Integer.toString(x) + "]", headers[i]));
			x++;
		}

		return postingData(nameValuePairs);
	}

	@Override
	protected boolean showReply(String temp) {
		boolean not_in_super = true;
		// Only replies the parent leaves unhandled reach these dialogs; both OK buttons try to
		// dismiss pd and ignore any error.
		if (!super.showReply(temp)) {
			if ("printed".equals(temp)) {
				not_in_super = true;
				new AlertDialog.Builder(context).setMessage("Tickets Printed").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							pd.dismiss();
						} catch (Throwable e) {
						}
					}
				}).show();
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
		// not_in_super is true on every path, so this always returns true.
		return not_in_super;
	}
}
