/*
 * Shows a searchable list of contacts with email addresses, read from a local SQLite database.
 * onCreate loads a JSON map of label texts from preferences, starts ContactFetchIntentService,
 * binds and labels the views, then runs FetchEmails. FetchEmails fills contactList through
 * readContacts on a background thread. Back on the UI thread it wraps the list in a
 * ContactsAdapter and connects the search box to the adapter's filter.
 */
package com.cydafen.onthego.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ContactDto;
import com.cydafen.onthego.service.ContactFetchIntentService;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.adapters.ContactsAdapter;
import com.cydafen.onthego.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailPickActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private List<ContactDto> contactList;
    private EditText editEmailSearch;
    private ListView listViewEmails;
    private ContactsAdapter mAdapter;
    /**
     * Label texts keyed by name, such as SELECT_EMAIL; empty when the preference holds no valid
     * JSON.
     */
    private JSONObject response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_pick);
        try {
            // The default "" or any malformed value makes the constructor throw, so both labels
            // fall back to string resources.
            response = new JSONObject(CydafenAppController
                    .getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        contactList = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        startService(new Intent(this, ContactFetchIntentService.class));
        // initView must run before setLanguageForLabels, which needs the search box and the action
        // bar that initView installs.
        initView();
        setLanguageForLabels();
        new FetchEmails().execute();
        Utils.sendAffectedUserDetailsToRaygun();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_email_pick);
        editEmailSearch = findViewById(R.id.edit_email_search);
        listViewEmails = findViewById(R.id.list_emails);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * String.compareTo is case-sensitive and compares code points, so "Zoe" sorts before "adam".
     */
    public static Comparator<ContactDto> USER_NAME = new Comparator<ContactDto>() {
        public int compare(ContactDto contact1, ContactDto contact2) {
            String USER1 = contact1.getName();
            String USER2 = contact2.getName();
            return USER1.compareTo(USER2);
        }
    };

    /**
     * Runs on FetchEmails' background thread and appends to contactList. After a caught database
     * error it still sorts whatever rows were already added.
     */
    public void readContacts(){
        DataBaseUtils dbUtils = new DataBaseUtils(getApplicationContext());
        Cursor cursor = null;
        try
        {
            dbUtils.open("CydafenDataBase.sqlite");
            String query = "SELECT distinct c.* FROM ContactList_Data c where contactemail = lower(contactemail)";
            cursor = dbUtils.rawQuery("ContactList_Data",query, null);

            // The cursor starts before the first row, so calling moveToNext before each read
            // covers rows 0 to count-1; with no rows the list stays empty.
            for(int i=0;i<cursor.getCount();i++)
            {
                cursor.moveToNext();
                String Name = cursor.getString(cursor.getColumnIndex("contactName"));
                String val = cursor.getString(cursor.getColumnIndex("contactEmail"));
                contactList.add(new ContactDto(cursor.getString(cursor.getColumnIndex("contactName")),cursor.getString(cursor.getColumnIndex("contactEmail")),false));
            }
        }
        catch (SQLException sqlex)
        {
            sqlex.printStackTrace();
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Closes the cursor and the database on every path, including after a caught
            // exception.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            dbUtils.close();
        }
        Collections.sort(contactList, USER_NAME);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the dialog and
     * views are touched only there.
     */
    private class FetchEmails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            readContacts();
            return "a";
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            mAdapter = new ContactsAdapter(EmailPickActivity.this, contactList);
            listViewEmails.setAdapter(mAdapter);
            // The watcher is attached only after mAdapter exists, so filtering never runs before
            // loading ends.
            editEmailSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lowercases the whole query with the device locale before filtering, e.g.
                    // "Ann" becomes "ann".
                    String text = editEmailSearch.getText().toString().toLowerCase(Locale.getDefault());
                    mAdapter.filter(text);
                }
            });
        }
    }

    /**
     * Each label uses the JSON value when its key is present and the bundled string otherwise; a
     * JSONException skips setting both.
     */
    private void setLanguageForLabels() {
        try {
            String select_Email = (response.has("SELECT_EMAIL") ? response
                    .getString("SELECT_EMAIL") : getResources().getString(R.string.SELECT_EMAIL));
            String search_Contacts = (response.has("SEARCH_CONTACTS") ? response
                    .getString("SEARCH_CONTACTS") : getResources().getString(R.string.SEARCH_CONTACTS));
            editEmailSearch.setHint(search_Contacts);
            getSupportActionBar().setTitle(select_Email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
