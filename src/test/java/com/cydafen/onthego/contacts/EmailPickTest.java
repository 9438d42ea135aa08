package com.cydafen.onthego.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cydafen.onthego.StartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.service.ContactFetchIntentService;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.EmailPickActivity;
import com.cydafen.onthego.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * J29: the device's contacts reach the e-mail picker, which returns the picked address.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailPickTest {

    /**
     * The device's contacts: three people, one with two addresses, one with none.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                people.addRow(new Object[]{"1", "Zoe"});
                people.addRow(new Object[]{"2", "Daniel"});
                people.addRow(new Object[]{"3", "Ann"});
                return people;
            }
            MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            if ("1".equals(args[0])) {
                emails.addRow(new Object[]{"zoe@example.com"});
            } else if ("2".equals(args[0])) {
                emails.addRow(new Object[]{"dan@example.com"});
                emails.addRow(new Object[]{"daniel@work.example"});
            }
            return emails;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void deviceHasContacts() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE",
                Utils.loadLanguageData(ApplicationProvider.getApplicationContext(), "english.txt"));
    }

    static int storedContacts() {
        DataBaseUtils db = new DataBaseUtils(ApplicationProvider.getApplicationContext());
        try {
            db.open("CydafenDataBase.sqlite");
            Cursor cursor = db.rawQuery("ContactList_Data", "SELECT * FROM ContactList_Data", null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            return -1;
        } finally {
            db.close();
        }
    }

    @Test
    public void contactsAreFetchedListedFilteredAndPicked() throws Exception {
        EmailPickActivity first = Robolectric.buildActivity(EmailPickActivity.class).setup().get();
        Intent fetch = shadowOf(first).getNextStartedService();
        assertEquals(ContactFetchIntentService.class.getName(), fetch.getComponent().getClassName());
        Robolectric.buildIntentService(ContactFetchIntentService.class, fetch).create().startCommand(0, 1);
        waitFor(() -> storedContacts() == 3);

        ActivityController<EmailPickActivity> controller = Robolectric.buildActivity(EmailPickActivity.class).setup();
        EmailPickActivity picker = controller.get();
        ListView list = picker.findViewById(R.id.list_emails);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Daniel", ((com.cydafen.onthego.dto.ContactDto) list.getAdapter().getItem(0)).getName());
        assertEquals("Zoe", ((com.cydafen.onthego.dto.ContactDto) list.getAdapter().getItem(2)).getName());

        ((EditText) picker.findViewById(R.id.edit_email_search)).setText("zO");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("zoe@example.com", shadowOf(picker).getResultIntent().getStringExtra("email"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aContactGoneFromTheDeviceLeavesThePicker() throws Exception {
        DataBaseUtils db = new DataBaseUtils(ApplicationProvider.getApplicationContext());
        db.open("CydafenDataBase.sqlite");
        db.execSQL("INSERT INTO ContactList_Data VALUES ('Gone', '', 'gone@example.com', 1)");
        db.close();
        Intent fetch = new Intent(ApplicationProvider.getApplicationContext(), ContactFetchIntentService.class);
        Robolectric.buildIntentService(ContactFetchIntentService.class, fetch).create().startCommand(0, 1);
        waitFor(() -> storedContacts() == 3);
    }
}
