/*
 * Sets a contact's custom ringtone in two steps. The ring's media URI arrives as this activity's
 * data, and the system contact picker is then opened. When the picker returns OK, the contact's
 * custom-ringtone column is updated to that URI.
 */
package com.zenralor.vvlinpp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

/**
 * Started with a ring's media URI as its data: lets the user pick a contact, makes that URI the
 * contact's custom ringtone and says so.
 */
public class ChooseContactActivity extends Activity {

	private static final int PICK_CONTACT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh start opens the picker, so recreating the activity does not open a second
		// one.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri ringUri = getIntent().getData();
			// The picked contact's URI ends in its id, which selects the row to update.
			String strContactId = data.getData().getLastPathSegment();
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringUri.toString());
			int iRows = getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
					ContactsContract.Contacts._ID + "=?", new String[] { strContactId });
			// A count of zero updated rows shows the failure message.
			Toast.makeText(this, iRows > 0 ? R.string.contact_set : R.string.contact_failed,
					Toast.LENGTH_LONG).show();
		}
		// Runs for every result, cancel included, so the activity never stays open on its own.
		finish();
	}
}
