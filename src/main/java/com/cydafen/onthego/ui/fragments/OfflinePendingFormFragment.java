/*
 * Shows the filled forms saved offline in a local SQLite table, lets the user select several of
 * them, and then uploads or deletes that selection. onCreate parses a language JSON from
 * preferences into response, and every label lookup checks it before falling back to string
 * resources. onCreateView builds the list through initView, setDataInForm and showForm. The send
 * button runs sendOfflineItems, which re-reads each selected row's FORMDATA, joins the rows into
 * JSON array text and passes it to sendDataToServerApiCall. The fragment is its own ActionMode
 * callback, so starting and ending the action mode switches the adapter between selection modes 2
 * and 1.
 */
package com.cydafen.onthego.ui.fragments;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.OfflineFilledFormsDto;
import com.cydafen.onthego.network.ConnectToServer;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.OfflineFormsActivity;
import com.cydafen.onthego.ui.activities.OfflinePendingFormActivity;
import com.cydafen.onthego.ui.adapters.OfflineFilledFormsAdapter;
import com.cydafen.onthego.ui.widget.SimpleDividerItemDecoration;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's click listener and as the contextual action mode callback, so selection
 * state and action mode lifetime are handled in one place.
 */
public class OfflinePendingFormFragment extends Fragment implements OfflineFilledFormsAdapter.OnItemClickListener, ActionMode.Callback {

    public static final String TAG = OfflinePendingFormFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private ViewGroup viewGroup;
    private RelativeLayout noPendingForm;
    private TextView emptyPendingText, emptyStateContent;
    /**
     * Holds one entry per stored row, filled by setDataInForm; it is cleared when an upload leaves
     * the adapter empty, so showForm then shows the empty state.
     */
    private ArrayList<OfflineFilledFormsDto> mListForm;
    private OfflineFilledFormsAdapter mAdapter;
    private FloatingActionButton btnSendOfflineData;
    /**
     * Holds -1 until setSelection records a position, and it is saved with the instance state only
     * when it differs from -1.
     */
    private int mActivatedPosition = INVALID_POSITION;
    private static final int INVALID_POSITION = -1;
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Maps label keys to localized texts. If the stored preference text does not parse, it becomes
     * an empty object, so every later has() check falls back to the string resources.
     */
    private JSONObject response;
    /**
     * Is non-null only while the contextual selection bar is active; onDestroyActionMode resets it
     * to null, which is how onListItemLongClick knows to start a new one.
     */
    private ActionMode mActionMode;
    /**
     * Holds the "page" argument, which decides which host activity class the fragment casts to
     * when it sets the title.
     */
    private String fragmentName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = null;
        try {
            // Reads the "LANGUAGE" preference as a JSON object; on a parse failure the catch
            // installs an empty object and title stays null.
            this.response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
            if (response.has("SAVED_OFFLINE_DATA")) {
                title = response.getString("SAVED_OFFLINE_DATA");
            } else {
                title = getResources().getString(R.string.SAVED_OFFLINE_DATA);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        setHasOptionsMenu(true);
        // Requires arguments with a "page" string. The value "pending_activity" casts the host to
        // OfflinePendingFormActivity and any other value casts it to OfflineFormsActivity, so the
        // fragment must be attached to the matching activity type.
        this.fragmentName = getArguments().getString("page");
        if (this.fragmentName.equals("pending_activity")) {
            ((OfflinePendingFormActivity) getActivity()).setActionBarTitle(title);
        } else {
            ((OfflineFormsActivity) getActivity()).setActionBarTitle(title);
        }
    }
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Log.v(TAG, "onSaveInstanceState start!");
        // Lets the adapter store its own selection state in the same bundle before the activated
        // position is added.
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(outState);
        }
        if (mActivatedPosition != INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
            Log.d(TAG, "activated_position="+mActivatedPosition);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_offline_pending_form, container, false);
        // initView creates mAdapter synchronously through setDataInForm and showForm, so the
        // restore below can use it. When the table has no rows, mAdapter stays null and nothing is
        // restored.
        initView(viewGroup);
        setLanguageForLabels();
        if (savedInstanceState != null && mAdapter != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {
                // Reopens the action mode for a restored selection so its count title appears
                // again after recreation.
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
                setContextTitle(mAdapter.getSelectedItemCount());
            }
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                // Scrolls back to the saved activated position through setSelection.
                setSelection(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
            }
        }
        return viewGroup;
    }

    private void initView(ViewGroup viewGroup) {
        // Starts with a new list each time the view is built, so rows are loaded fresh rather than
        // appended to an earlier list.
        this.mListForm = new ArrayList<>();
        mRecyclerView = (RecyclerView) viewGroup.findViewById(R.id.offline_pending_forms_recycler_view);
        noPendingForm = (RelativeLayout) viewGroup.findViewById(R.id.rel_no_pending);
        emptyPendingText = (TextView) viewGroup.findViewById(R.id.empty_text);
        emptyStateContent = (TextView) viewGroup.findViewById(R.id.empty_state_content);
        btnSendOfflineData = (FloatingActionButton) viewGroup.findViewById(R.id.btn_send_offline_data);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Runs after the layout manager is set; it loads the rows and attaches the adapter when at
        // least one row exists.
        setDataInForm();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));
        btnSendOfflineData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOfflineItems();
            }
        });
    }

    /**
     * Reads every row of OFFLINE_FILLED_FORM_DATA into mListForm. Each row becomes a DTO built
     * from its DATE, FORM and FORMDATA columns, in query order. SQL and NameNotFound errors are
     * only logged, and any rows read before the error are still shown. The finally block closes
     * the cursor and the database on every path.
     */
    private void setDataInForm() {
        Cursor cursor = null;
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            cursor = dataBaseUtils.query("OFFLINE_FILLED_FORM_DATA",
                    null,
                    null,
                    null,
                    null);
            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // the loop visits exactly getCount rows.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                mListForm.add(
                        new OfflineFilledFormsDto(
                                cursor.getString(cursor.getColumnIndex("DATE")),
                                cursor.getString(cursor.getColumnIndex("FORM")),
                                cursor.getString(cursor.getColumnIndex("FORMDATA"))
                        )
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dataBaseUtils.close();
        }
        // Runs on both success and failure, so a failed or empty read still ends in the
        // empty-state layout.
        showForm(mListForm);
    }

    // Show form in the list if form is available
    private void showForm(ArrayList<OfflineFilledFormsDto> formList) {
        // A non-empty list gets a new adapter on each call, tagged "OFFLINE_MODE". An empty list
        // hides the list and the send button and shows the placeholder, and mAdapter is left
        // unchanged.
        if (formList.size() > 0) {
            btnSendOfflineData.setVisibility(View.VISIBLE);
            noPendingForm.setVisibility(View.GONE);
            mAdapter = new OfflineFilledFormsAdapter(getActivity(), this, formList, "OFFLINE_MODE");
            mRecyclerView.setAdapter(mAdapter);
        } else {
            noPendingForm.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            btnSendOfflineData.setVisibility(View.GONE);
        }
    }


    private void sendOfflineFormDataToServer1() {
        Cursor cursor = null;
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        String queryString = null;
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            cursor = dataBaseUtils.query("OFFLINE_FILLED_FORM_DATA",
                    null,
                    null,
                    null,
                    null);
            for (int k = 0; k < cursor.getCount(); k++) {
                cursor.moveToNext();
                if (queryString != null) {
                    queryString = queryString + "," + cursor.getString(cursor.getColumnIndex("FORMDATA"));
                } else {
                    queryString = cursor.getString(cursor.getColumnIndex("FORMDATA"));
                }
            }
            if (queryString != null) {
                sendDataToServerApiCall("[" + queryString + "]");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dataBaseUtils.close();
        }
    }

    // Read the stored form data matching the given value
    private String sendOfflineFormDataToServer(String formDataString) {
        Cursor cursor = null;
        String dataListStr = null;
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            // The value is bound to the "?" placeholder, so the form text is passed as a query
            // parameter instead of being spliced into the SQL.
            String dataArr[] = {formDataString};
            cursor = dataBaseUtils.query("OFFLINE_FILLED_FORM_DATA",
                    null,
                    "FORMDATA=?",
                    dataArr,
                    null);
            // The query matches only rows whose FORMDATA equals the argument, so the result is
            // either the same text when such a row is still stored, or null when none is. With
            // duplicate rows, the last one read wins, and it holds the same text.
            for (int k = 0; k < cursor.getCount(); k++) {
                cursor.moveToNext();
                dataListStr = cursor.getString(cursor.getColumnIndex("FORMDATA"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dataBaseUtils.close();
        }
        return dataListStr;
    }

    // Send data to server and handle its response
    private void sendDataToServerApiCall(String dataListStr) {
        JSONArray jsonDataArray;
        String INTERNET_ERROR = null, SUBMIT_DATA = null, OFFLINE_SAVED_FORMS = null, SUBMITTED_SUCCESSFULLY = null;
        try {
            // Parses the whole payload first; if the text is not a JSON array, or a label lookup
            // throws, an alert is shown and nothing is sent.
            jsonDataArray = new JSONArray(dataListStr);
            INTERNET_ERROR = response.has("INTERNET_ERROR") ? response.getString("INTERNET_ERROR") : getResources().getString(R.string.INTERNET_ERROR);
            SUBMIT_DATA = response.has("SUBMIT_DATA") ? response.getString("SUBMIT_DATA") : getResources().getString(R.string.SUBMIT_DATA);
            OFFLINE_SAVED_FORMS = response.has("OFFLINE_SAVED_FORMS") ? response.getString("OFFLINE_SAVED_FORMS") : getResources().getString(R.string.OFFLINE_SAVED_FORMS);
            SUBMITTED_SUCCESSFULLY = response.has("SUBMITTED_SUCCESSFULLY") ? response.getString("SUBMITTED_SUCCESSFULLY") : getResources().getString(R.string.SUBMITTED_SUCCESSFULLY);
        } catch (JSONException e) {
            e.printStackTrace();
            showAlert("", "Offline Forms are not submitted since they exceed the file size limit for one-time upload.  Please select fewer Offline Forms and try again or Data is corrupted");
            return;
        }

        // With no connection, only the localized internet error toast is shown and no request is
        // made.
        if (Utils.isInternetConnected(getActivity())) {
            ConnectToServer connectToServer = new ConnectToServer();
            // These values are copied into final locals so the anonymous callback below can
            // capture them.
            final String finalOffline_saved_forms = OFFLINE_SAVED_FORMS;
            final String finalSubmitted_successfully = SUBMITTED_SUCCESSFULLY;
            // Posts jsonDataArray with method POST, the localized SUBMIT_DATA text and a
            // form-urlencoded content type; the callback runs when the request completes.
            connectToServer.extConnectToServer(getActivity(), new ConnectToServer.Callback() {
                        @Override
                        public void callFinished(String result) {
                            try {
                                // Any response with an "error" key is reported as the size-limit
                                // message. A reply that is not a JSON object is reported by the
                                // catch.
                                if (new JSONObject(result).has("error")) {
                                    showAlert("", "Sorry, the Offline Forms are not submitted since they exceed the file size limit for one-time upload. Please select fewer Offline Forms and try again.");
                                } else {
                                    httpResult(result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showAlert("", "Offline Forms could not be submitted. Please try again.");
                            }
                        }

                        // Treats the upload as accepted only when SUCCESS equals "true", ignoring
                        // case. A missing SUCCESS key makes getString throw, which is only logged.
                        // Any other SUCCESS value shows the server's TEXT field in a toast.
                        private void httpResult(String result) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                                if (jsonObject.getString("SUCCESS") != null && jsonObject.getString("SUCCESS").equalsIgnoreCase("true")) {
                                    // Rows are deleted from the table while the adapter still
                                    // holds them, because getItem(i) must resolve the selected
                                    // positions before removeItems changes the list.
                                    for (int i : mAdapter.getSelectedItems()) {
                                        deleteForm(i, mAdapter.getItem(i).getFormData());
                                    }
                                    mAdapter.removeItems(mAdapter.getSelectedItems());
                                    // Finishing the action mode triggers onDestroyActionMode,
                                    // which clears the selection and returns the adapter to
                                    // single-selection mode.
                                    mActionMode.finish();
                                    // When no items remain, the backing list is cleared and showForm
                                    // is called again, so the empty state is shown.
                                    if (mAdapter.getItemCount() == 0) {
                                        mListForm.clear();
                                        showForm(mListForm);
                                    }
                                    showAlert(finalOffline_saved_forms, finalSubmitted_successfully);
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.getString("TEXT"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, "https://tools.example/mobile/onthego.cfc?method=submitOfflineData", jsonDataArray, "POST", SUBMIT_DATA,
                    "application/x-www-form-urlencoded");
            // Starts the request; callFinished and httpResult run only after it completes.
            connectToServer.execute();
        } else {
            Utils.showToast(getActivity(), INTERNET_ERROR);
        }
    }

    /**
     * Deletes every row whose FORMDATA equals formData, so rows with identical form text are
     * removed together. SQLite compares column names case-insensitively, so "formdata" refers to
     * the same column as "FORMDATA".
     */
    protected void deleteForm(int index, String formData) {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            dataBaseUtils.delete("OFFLINE_FILLED_FORM_DATA", "formdata=?", new String[]{formData});
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            dataBaseUtils.close();
        }
    }

    /**
     * Resolves the OK button label, then posts the dialog build to a Handler bound to the calling
     * thread's looper, so the dialog is created on a later turn of that message loop.
     */
    private void showAlert(final String title, final String message) {
        String ok = null;
        try {
            ok = response.has("OK") ? response.getString("OK") : getResources().getString(R.string.OK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String finalOk = ok;
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(title).setMessage(message).setPositiveButton(finalOk, null);
                builder.show();
            }
        });
    }

    /**
     * Sets the empty-state title and body from the language map, falling back to resources; a JSON
     * error leaves the layout's own texts in place.
     */
    private void setLanguageForLabels() {
        try {
            String content = response.has("NO_PENDING_SUBMISSION") ? response.getString("NO_PENDING_SUBMISSION") : getResources().getString(R.string.NO_PENDING_SUBMISSION);
            String emptyPendingContent = response.has("EMPTY_PENDING_CONTENT") ? response.getString("EMPTY_PENDING_CONTENT") : getResources().getString(R.string.EMPTY_PENDING_CONTENT);
            emptyPendingText.setText(content);
            emptyStateContent.setText(emptyPendingContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onListItemClick(int position) {
        Log.d("OfflinePendingForm", "onListItemClick " + position);
        return false;
    }

    @Override
    public void onListItemLongClick(int position) {
        Log.d(TAG, "onListItemLongClick on position " + position);
        if (mActionMode == null) { // start Action Mode
            Log.d(TAG, "onListItemLongClick actionMode activated!");
            if(OfflineFormsActivity.getInstance() == null) {
                mActionMode = OfflinePendingFormActivity.getInstance().startSupportActionMode(this);
            } else {
            mActionMode = OfflineFormsActivity.getInstance().startSupportActionMode(this);
        }
        }
        toggleSelection(position);
    }

    /**
     * Toggles one item, then either ends the action mode when the selection becomes empty or
     * updates the count title and invalidates the menu.
     */
    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position, false);
        int size = mAdapter.getSelectedItemCount();
        if (size == 0) { // end action mode
            Log.d(TAG, "toggleSelection finish the actionMode");
            mActionMode.finish();
        } else {
            Log.d(TAG, "toggleSelection update title after selection count=" + size);
            setContextTitle(size);
            mActionMode.invalidate();
        }
    }

    /**
     * Builds the upload payload from the selected items. For example, two selected rows whose
     * FORMDATA are {"a":1} and {"b":2} give "[{"a":1},{"b":2}]". Each part is re-read through
     * sendOfflineFormDataToServer rather than taken from the adapter. When offline, this branch
     * does nothing further.
     */
    private void sendOfflineItems() {
        if (mAdapter.getSelectedItems().size() > 0) {
            if (Utils.isInternetConnected(getActivity())) {
                String data = null;
                for (int i : mAdapter.getSelectedItems()) {
                    Log.d(TAG, mAdapter.getItem(i).getFormData());
                    if (data != null) {
                        data = data + "," + sendOfflineFormDataToServer(mAdapter.getItem(i).getFormData());
                    } else {
                        data = sendOfflineFormDataToServer(mAdapter.getItem(i).getFormData());
                    }
                }
                if (data != null) {
                    final String dataListStr = "[" + data + "]";
                    Log.d(TAG, dataListStr);
                    sendDataToServerApiCall(dataListStr);
                }
            }
        } else {
            String SELECT_SAVED_OFFLINE_DATA = null;
            try {
                SELECT_SAVED_OFFLINE_DATA = response.has("SELECT_SAVED_OFFLINE_DATA") ? response.getString("SELECT_SAVED_OFFLINE_DATA") : getResources().getString(R.string.SELECT_SAVED_OFFLINE_DATA);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The Snackbar is anchored to a view inside whichever host activity is active, since
            // each activity has its own container id.
            if(OfflineFormsActivity.getInstance() == null) {
                Snackbar.make(getActivity().findViewById(R.id.offline_pending_items_view), SELECT_SAVED_OFFLINE_DATA, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(getActivity().findViewById(R.id.offline_items_view), SELECT_SAVED_OFFLINE_DATA, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records the position, then scrolls to it after a 1000 ms delay.
     */
    public void setSelection(final int position) {
        setActivatedPosition(position);
        // Move selected item into a visible area
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(position);
            }
        }, 1000L);
    }

    private void setActivatedPosition(int position) {
        this.mActivatedPosition = position;
    }

    /**
     * Formats the action mode title as the count, a space, and the SELECTED label; for example,
     * size 2 gives "2 " followed by that label.
     */
    private void setContextTitle(int size) {
        String SELECTED = null;
        try {
            SELECTED = response.has("SELECTED") ? response.getString("SELECTED") : getResources().getString(R.string.SELECTED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mActionMode.setTitle(size + " " + SELECTED);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_item_list_context, menu);
        try {
            MenuItem selectAllMenuItem = menu.findItem(R.id.action_select_all);
            MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
            String selectAll = response.has("SELECT_ALL") ? response.getString("SELECT_ALL") : getResources().getString(R.string.SELECT_ALL);
            String delete = response.has("DELETE") ? response.getString("DELETE") : getResources().getString(R.string.DELETE);
            selectAllMenuItem.setTitle(selectAll);
            deleteMenuItem.setTitle(delete);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // multiple-selection mode
        mAdapter.setMode(2);
        if (Utils.hasLollipop()) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returns false because the menu is not changed when the mode is invalidated.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Delete removes the selected rows from the table first and then from the adapter, in
            // the same order as after an upload. When nothing remains, the back stack is popped
            // immediately.
            case R.id.action_delete:
                for (int i : mAdapter.getSelectedItems()) {
                    deleteForm(i, mAdapter.getItem(i).getFormData());
                }
                mAdapter.removeItems(mAdapter.getSelectedItems());
                String DELETED = null;
                try {
                    DELETED = response.has("DELETED") ? response.getString("DELETED") : getResources().getString(R.string.DELETED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mActionMode.finish();
                if (mAdapter.getItemCount() == 0) {
                    getFragmentManager().popBackStackImmediate();
                }
                return true;
            case R.id.action_select_all:
                // Selects every item and refreshes the count title while the action mode stays
                // open.
                mAdapter.selectAll();
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;
            default:
                break;
        }
        // Returning false leaves unknown menu items for other handlers.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        Log.v(TAG, "onDestroyActionMode called!");
        // single-selection mode
        mAdapter.setMode(1);
        mAdapter.clearSelection();
        mActionMode = null;
        if (Utils.hasLollipop()) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

}
