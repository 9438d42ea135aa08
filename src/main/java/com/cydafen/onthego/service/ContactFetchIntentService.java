/*
 * Rebuilds the ContactList_Data table from the device contacts provider, writing one row per
 * contact email address. Each intent runs on the IntentService worker thread, which opens the
 * database, empties the table, then walks every contact and its emails. saveFormDataIntoDB writes
 * through the db field, so readContacts works only after onHandleIntent has opened it.
 */
package com.cydafen.onthego.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.cydafen.onthego.storage.DataBaseUtils;

public class ContactFetchIntentService extends IntentService {

    private DataBaseUtils db;

    public ContactFetchIntentService() {
        super("ContactFetchIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            db = new DataBaseUtils(this);
            db.open("CydafenDataBase.sqlite");
            // Clearing the table first keeps repeated runs from duplicating rows.
            db.execSQL("DELETE  FROM ContactList_Data");
            readContacts();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void readContacts() {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        try {
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // A contact with no email adds no row, and one with three emails adds three rows
                // under the same name.
                Cursor curEmails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                while (curEmails.moveToNext()) {
                    String email = curEmails.getString(curEmails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    saveFormDataIntoDB(name, email);
                }
                curEmails.close();
            }
        }
        } finally {
            cur.close();
        }
    }

    private void saveFormDataIntoDB(String name, String emailId) {
        try {
            ContentValues cValues = new ContentValues();
            cValues.put("contactName", name);
            // Phone numbers are not read, so contactNumber is stored as an empty string.
            cValues.put("contactNumber", "");
            cValues.put("contactEmail", emailId);
            cValues.put("isUpdated", 1);
            db.insert("ContactList_Data", null, cValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
