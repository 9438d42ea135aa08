/*
 * Lists the applications that have forms stored in the local SQLite table OFFLINE_FORM, and opens
 * the one the user picks. initView reads one row per application into mListForm, and showForm
 * either hands that list to an OfflineModeAdapter or shows the empty view. A tap comes back
 * through onListItemClick as a position into that same list. showOfflineForms then drills down
 * through business, organization and location while each level has a single value, and replaces
 * this fragment with an OfflineFormsListFragment filtered at the first level that has more than
 * one.
 */
package com.cydafen.onthego.ui.activities;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.OfflineFormsDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.adapters.OfflineModeAdapter;
import com.cydafen.onthego.ui.fragments.OfflineFormsListFragment;
import com.cydafen.onthego.ui.fragments.OfflinePendingFormFragment;
import com.cydafen.onthego.ui.widget.SimpleDividerItemDecoration;
import com.cydafen.onthego.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineFormsActivityFragment extends Fragment implements OfflineModeAdapter.OnItemClickListener {

    /*Create a view group to inflate the inner views*/
    private ViewGroup viewGroup;

    private TextView emptyOfflineForms, emptyStateContent;
    private ArrayList<OfflineFormsDto> mListForm;
    private RecyclerView mRecyclerView;
    private RelativeLayout emptyOfflineView;
    private OfflineModeAdapter mAdapter;
    /**
     * Translated labels keyed by names such as MY_OFFLINE_FORMS. Each lookup checks has() first
     * and otherwise uses the string resource of the same name.
     */
    private JSONObject response;

    public OfflineFormsActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the stored text does not parse, an empty object is used instead, so every label
            // falls back to its resource and the fragment still opens.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        // Without this, onCreateOptionsMenu is never called and the saved data item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_offline_forms, container, false);
        initView(viewGroup);

        // To set language for labels
        setLanguageForLabels();

        return viewGroup;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The title is set on every resume, so it comes back when Back pops a child fragment
            // and this list shows again. The cast requires OfflineFormsActivity as the host.
            String title = response.has("MY_OFFLINE_FORMS") ? response.getString("MY_OFFLINE_FORMS") :
                    getResources().getString(R.string.MY_OFFLINE_FORMS);
            ((OfflineFormsActivity) getActivity()).setActionBarTitle(title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.menu_offline_forms, menu);
        try {
            // The menu resource must contain action_saved_data; only its title is replaced here.
            MenuItem savedData = menu.findItem(R.id.action_saved_data);
            String printTitle = response.has("SAVED_OFFLINE_DATA") ? response.getString("SAVED_OFFLINE_DATA") : getResources().getString(R.string.SAVED_OFFLINE_DATA);
            savedData.setTitle(printTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the click as handled; any other item goes to the default handling.
        if (item.getItemId() == R.id.action_saved_data) {
            loadOfflinePendingForms();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // To initialize the views
    public void initView(ViewGroup viewGroup) {
        // A fresh list each time the view is built. setDataInForm fills it, and adapter positions
        // index into it.
        mListForm = new ArrayList<>();
        emptyOfflineForms = viewGroup.findViewById(R.id.empty_text);
        emptyStateContent = viewGroup.findViewById(R.id.empty_state_content_first);

        mRecyclerView = viewGroup.findViewById(R.id.offline_recycler_view);
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayout);
        emptyOfflineView = viewGroup.findViewById(R.id.empty_offline_view);

        //To load the offline forms from the database
        setDataInForm();

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));

    }

    /**
     * Position indexes mListForm, the same list given to the adapter, so the list must not change
     * without rebuilding the adapter. Returns false.
     */
    @Override
    public boolean onListItemClick(int position) {
        //to display the appName of the particular Applications.
        showOfflineForms(mListForm.get(position).getmApplication());
        return false;
    }

    // To load offline pending forms
    private void loadOfflinePendingForms() {
        // The same fragment gets "pending_activity" when OfflinePendingFormActivity hosts it. The
        // back stack entry lets Back return to this list.
        Bundle bundle = new Bundle();
        bundle.putString("page", "pending_fragment");
        OfflinePendingFormFragment offlinePendingFormFragment = new OfflinePendingFormFragment();
        offlinePendingFormFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.container_offline_forms, offlinePendingFormFragment)
                .addToBackStack(null)
                .commit();
    }

    //add data from the database to the offlineMode Model Class and list the applications from the database.
    private void setDataInForm() {
        Cursor cursor = null;
        DataBaseUtils databaseUtils = new DataBaseUtils(getActivity());
        try {
            databaseUtils.open("CydafenDataBase.sqlite");
            // GROUP BY APPLICATION returns one row per distinct application, with the other
            // columns taken from one of its rows, so the list has one entry per application.
            String query = "SELECT * FROM OFFLINE_FORM GROUP BY APPLICATION ";
            cursor = databaseUtils.rawQuery("OFFLINE_FORM", query, null);
            mListForm.clear();
            // The loop runs getCount times and moves before reading, so the first pass reads the
            // first row. Zero rows leave the list empty.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                OfflineFormsDto data = new OfflineFormsDto(
                        cursor.getString(cursor.getColumnIndex("ORGANIZATION")), cursor.getString(cursor.getColumnIndex("APPLICATION")),
                        cursor.getString(cursor.getColumnIndex("LOCATION")), cursor.getString(cursor.getColumnIndex("BUSINESS")),
                        cursor.getString(cursor.getColumnIndex("FILE_NAME")), cursor.getString(cursor.getColumnIndex("FORM")),
                        cursor.getString(cursor.getColumnIndex("URL")), cursor.getString(cursor.getColumnIndex("DATE_TIME")));
                mListForm.add(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Cursor and database are closed on every path, before showForm touches the views.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            databaseUtils.close();
        }
        showForm(mListForm);
    }

    //Shows the list of forms, or the empty view when there are none.
    private void showForm(ArrayList<OfflineFormsDto> forms) {
        // With zero forms the list is hidden and the empty state shown. Otherwise a new adapter is
        // built on the same list object.
        if (forms.size() > 0) {
            emptyOfflineView.setVisibility(View.GONE);
            mAdapter = new OfflineModeAdapter(getActivity(), this, forms, "APPLICATION");
            mRecyclerView.setAdapter(mAdapter);
        } else {
            emptyOfflineView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    //To view the details of The particular Application.
    private void showOfflineForms(String application) {
        DataBaseUtils mDataBaseUtils = new DataBaseUtils(getActivity());
        Cursor cursor = null;
        try {
            mDataBaseUtils.open("CydafenDataBase.sqlite");
            Utils.setApplication(getActivity(), application);
            // Groups the application's rows by business. The first row's BUSINESS is read before
            // the count is checked; with no rows that read throws, the catch below prints it and
            // no screen opens.
            String query = "SELECT * FROM OFFLINE_FORM WHERE APPLICATION=" + quote(application)
                    + " GROUP BY BUSINESS ";
            cursor = mDataBaseUtils.rawQuery("OFFLINE_FORM", query, null);
            cursor.moveToNext();
            String businessName = cursor.getString(cursor.getColumnIndex("BUSINESS"));
            // Example: one business with two organizations gives a business count of 1 and an
            // organization count of 2, so the list opens with COLUMN_NAME BUSINESS and that
            // business name.
            if (cursor.getCount() == 1) {
                String modOrgQuery = "SELECT * FROM OFFLINE_FORM WHERE APPLICATION=" + quote(application)
                        + " AND BUSINESS=" + quote(businessName)
                        + " GROUP BY ORGANIZATION ";
                cursor.close();
                cursor = mDataBaseUtils.rawQuery("OFFLINE_FORM", modOrgQuery, null);
                cursor.moveToNext();
                String orgName = cursor.getString(cursor.getColumnIndex("ORGANIZATION"));
                if (cursor.getCount() == 1) {
                    // This level filters on application and organization only.
                    String orgLocationQuery = "SELECT * FROM OFFLINE_FORM WHERE APPLICATION=" + quote(application)
                            + " AND ORGANIZATION=" + quote(orgName)
                            + " GROUP BY LOCATION ";
                    cursor.close();
                    cursor = mDataBaseUtils.rawQuery("OFFLINE_FORM", orgLocationQuery, null);
                    cursor.moveToNext();
                    String locationName = cursor.getString(cursor.getColumnIndex("LOCATION"));
                    if (cursor.getCount() == 1) {
                        // Every level had a single value, so the list opens filtered by location.
                        // This last cursor is only closed in the finally block.
                        String locationQuery = "SELECT * FROM OFFLINE_FORM WHERE APPLICATION=" + quote(application)
                                + " AND LOCATION=" + quote(locationName)
                                + " GROUP BY FORM";
                        cursor.close();
                        cursor = mDataBaseUtils.rawQuery("OFFLINE_FORM", locationQuery, null);
                        cursor.moveToNext();
                        loadOfflineForms("LOCATION", locationName, new OfflineFormsListFragment());
                    } else {
                        loadOfflineForms("ORGANIZATION", orgName, new OfflineFormsListFragment());
                    }
                } else {
                    loadOfflineForms("BUSINESS", businessName, new OfflineFormsListFragment());
                }
            } else {
                // More than one business, so the list opens for the whole application.
                loadOfflineForms("APPLICATION", application, new OfflineFormsListFragment());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mDataBaseUtils.close();
        }

    }

    // Quotes a value as an SQL string literal, doubling any single quotes in it.
    private static String quote(String value) {
        // Example: Bob's Shop becomes 'Bob''s Shop'. A null value becomes the literal 'null'
        // through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    //Load up the application details to the fragment.
    private void loadOfflineForms(String organization, String dateOfModification, Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("APPLICATION_TAG", dateOfModification);
        bundle.putString("COLUMN_NAME", organization);
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.container_offline_forms, fragment).addToBackStack(null).commit();
    }

    /**
     * Called from onCreateView after initView, because the TextViews must already be found.
     */
    private void setLanguageForLabels() {
        try {
            String emptyOfflineContent = response.has("NO_OFFLINE_FORMS") ? response.getString("NO_OFFLINE_FORMS") : getResources().getString(R.string.NO_OFFLINE_FORMS);
            String emptyOfflineContentSub = response.has("EMPTY_OFFLINE_CONTENT") ? response.getString("EMPTY_OFFLINE_CONTENT") : getResources().getString(R.string.EMPTY_OFFLINE_CONTENT);
            emptyOfflineForms.setText(emptyOfflineContent);
            emptyStateContent.setText(emptyOfflineContentSub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
