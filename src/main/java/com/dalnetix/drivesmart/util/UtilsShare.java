package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dalnetix.drivesmart.security.Debugger;

public class UtilsShare {

	
	/**
	 * Returns null when the intent, its URI or the cursor is null, because the resulting exception
	 * is caught. Also returns null when the cursor has no rows.
	 */
	public static String getNumberFromIntent(Context ctx,
			Intent data) {

		String number = null;
		Cursor cursor = null;

		try {

			// Debugging
			Debugger.debug("contacts", "HEMOS SELECCIONADO UN CONTACTO!");

			// The response from the contacts picker is a URI that we can use to request the name
			// and phone number of the contact
			Uri response = data.getData();

			cursor = ctx.getContentResolver().query(response,
					null, null, null, null);

			// The last row read holds the returned number
			while (cursor.moveToNext()) {
				
				String contactName = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME));
				number = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA));
				
				Debugger.debug("contacts", "CONTACTO --> **" + contactName + "--> "  + number + "**");
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			Debugger.debug("contacts", "ERROR GETTING THE CONTACT PHONE NUMBER");
			number = null;
			if (cursor != null) {
				cursor.close();
			}
		}

		return number;
	}
	
}
