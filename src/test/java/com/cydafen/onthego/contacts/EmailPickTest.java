package com.cydafen.onthego.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cydafen.onthego.StartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.cydafen.onthego.ui.activities.FastForwardEntryActivity;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;


/**
 * The device's contacts reach the e-mail picker, which returns the picked address.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailPickTest {

    /**
     * The device's contacts: five people, one with two addresses, one with none.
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
                people.addRow(new Object[]{"4", "Maria"});
                people.addRow(new Object[]{"5", "Lee"});
                return people;
            }
            MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            if ("1".equals(args[0])) {
                emails.addRow(new Object[]{"zoe@example.com"});
            } else if ("2".equals(args[0])) {
                emails.addRow(new Object[]{"dan@example.com"});
                emails.addRow(new Object[]{"daniel@work.example"});
            } else if ("4".equals(args[0])) {
                emails.addRow(new Object[]{"maria@example.com"});
            } else if ("5".equals(args[0])) {
                emails.addRow(new Object[]{"lee@example.com"});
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
    public void theSignedInHubFetchesTheContactsForThePickersFirstOpening() throws Exception {
        for (String key : new String[]{"LANGUAGE_SELECTED", "user_taken_tour", "IS_LOGIN"}) {
            CydafenAppController.getPreferenceInstance().saveToPreference(key, "true");
        }
        CydafenAppController.getPreferenceInstance().saveToPreference("EMAIL_PIN", "GotoWebpage");
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        List<Intent> started = shadowOf(home).getAllStartedServices();
        Intent fetch = started.get(started.size() - 1);
        assertEquals(ContactFetchIntentService.class.getName(), fetch.getComponent().getClassName());
        Robolectric.buildIntentService(ContactFetchIntentService.class, fetch).create().startCommand(0, 1);
        waitFor(() -> storedContacts() == 5);

        FastForwardEntryActivity form = Robolectric.buildActivity(FastForwardEntryActivity.class).setup().get();
        form.findViewById(R.id.img_search_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        EmailPickActivity picker = Robolectric.buildActivity(EmailPickActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.list_emails);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("Daniel", ((com.cydafen.onthego.dto.ContactDto) list.getAdapter().getItem(0)).getName());
        assertEquals("Zoe", ((com.cydafen.onthego.dto.ContactDto) list.getAdapter().getItem(4)).getName());

        ((EditText) picker.findViewById(R.id.edit_email_search)).setText("zO");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("zoe@example.com", ((EditText) form.findViewById(R.id.et_ff_forward_to)).getText().toString());
    }

    @Test
    public void aContactGoneFromTheDeviceLeavesThePicker() throws Exception {
        DataBaseUtils db = new DataBaseUtils(ApplicationProvider.getApplicationContext());
        db.open("CydafenDataBase.sqlite");
        db.execSQL("INSERT INTO ContactList_Data VALUES ('Gone', '', 'gone@example.com', 1)");
        db.close();
        Intent fetch = new Intent(ApplicationProvider.getApplicationContext(), ContactFetchIntentService.class);
        Robolectric.buildIntentService(ContactFetchIntentService.class, fetch).create().startCommand(0, 1);
        waitFor(() -> storedContacts() == 5);
    }
}
