/*
 * Shows the offline forms stored in the OFFLINE_FORM table for one application as a list, and lets
 * the user open, multi-select and delete them. Arguments read in onAttach pick the rows that
 * setDataInForm loads into an OfflineFormsAdapter. A tap opens the stored page in
 * OfflineFormsWebPageFragment, and a long press starts a support ActionMode whose callbacks switch
 * the adapter between single (1) and multiple (2) selection. Every visible label comes from the
 * LANGUAGE JSON preference loaded in onCreate, falling back to string resources when a key is
 * absent. updateOfflineForm posts to a server and reports success through a dialog whose button
 * answers a script call in EnterpriseFragment's web view.
 */
package com.cydafen.onthego.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.OfflineFormsDto;
import com.cydafen.onthego.network.ConnectToServer;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.OfflineFormsActivity;
import com.cydafen.onthego.ui.adapters.OfflineFormsAdapter;
import com.cydafen.onthego.ui.widget.SimpleDividerItemDecoration;
import com.cydafen.onthego.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineFormsListFragment extends Fragment implements OfflineFormsAdapter.OnItemClickListener,
		ActionMode.Callback {

	public static final String TAG = OfflineFormsListFragment.class
			.getSimpleName();

	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	/**
	 * Marks "no activated row"; onSaveInstanceState skips saving the activated position while it
	 * holds this value.
	 */
	private static final int INVALID_POSITION = -1;

	private RecyclerView mRecyclerView;
	private OfflineFormsAdapter mAdapter;
	private ArrayList<OfflineFormsDto> mListForm;
	private ActionMode mActionMode;
	/**
	 * Set only by setActivatedPosition, from a tap or from a restored state; it is not cleared
	 * when items are deleted.
	 */
	private int mActivatedPosition = INVALID_POSITION;

	/**
	 * mAppName is the value matched against the column named by mColumnName in the list query;
	 * both are filled in onAttach, before onCreateView runs the query.
	 */
	private String mAppName, mColumnName;
	private ViewGroup viewGroup;

	/**
	 * Localised labels keyed by names such as "DELETE"; an empty object when the preference does
	 * not parse, so every lookup then uses the string resource.
	 */
	private JSONObject response;

	// getter for object
	private static OfflineFormsListFragment offlineFormsObj;

	public static OfflineFormsListFragment getNewObject() {
		return offlineFormsObj;
	}

	public OfflineFormsListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try { 
			// Text that is not a JSON object throws here, and the catch swaps in an empty object
			// so later has() checks never fail on a null response.
			response = new JSONObject(
					CydafenAppController.getPreferenceInstance()
							.readFromPreference("LANGUAGE", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			response = new JSONObject();
		}

		setHasOptionsMenu(true);

		offlineFormsObj = this;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "onSaveInstanceState start!");

		// The adapter writes its own selection state first; onCreateView hands the same bundle
		// back to it on restore.
		mAdapter.onSaveInstanceState(outState);

		if (mActivatedPosition != INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
			Log.d(TAG, "activated_position=" + mActivatedPosition);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getArguments() must have been set before the fragment is attached, otherwise these calls
		// fail on a null bundle.
		mAppName = getArguments().getString("APPLICATION_TAG");
		mColumnName = getArguments().getString("COLUMN_NAME");
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			String asset_management = response.has("OFFLINE_FORMS") ? response
					.getString("OFFLINE_FORMS") : getResources().getString(R.string.OFFLINE_FORMS);

			((OfflineFormsActivity) getActivity())
					.setActionBarTitle(asset_management);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflates through the activity's inflater; the item action_saved_data must exist in this
		// menu or setTitle below fails.
		getActivity().getMenuInflater().inflate(R.menu.menu_offline_forms, menu);
		try {

			String saved_offline = response.has("SAVED_OFFLINE_DATA") ? response
					.getString("SAVED_OFFLINE_DATA") : getResources().getString(R.string.SAVED_OFFLINE_DATA);

			MenuItem save_btn = menu.findItem(R.id.action_saved_data);

			save_btn.setTitle(saved_offline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_offline_forms_list, container, false);
		// initView always creates mAdapter through setDataInForm, so the mAdapter check below only
		// guards the restore path.
		initView(viewGroup);

		if (savedInstanceState != null && mAdapter != null) {
			mAdapter.onRestoreInstanceState(savedInstanceState);

			// Selected items surviving a rotation restart the action mode so the selection stays
			// visible with its count in the title.
			if (mAdapter.getSelectedItemCount() > 0) {
				mActionMode = OfflineFormsActivity.getInstance()
						.startSupportActionMode(this);
				setContextTitle(mAdapter.getSelectedItemCount());

			}

			// Restore activated item position
			if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
				int position = savedInstanceState
						.getInt(STATE_ACTIVATED_POSITION);
				// Restores the activated row and scrolls back to it after a delay.
				setSelection(position);
			}
		}
		return viewGroup;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_saved_data) {
			loadOfflinePendingForms();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initView(ViewGroup viewGroup) {

		mListForm = new ArrayList<>();
		mRecyclerView = (RecyclerView) viewGroup
				.findViewById(R.id.offline_forms_recycler_view);
		// The layout manager is set before setDataInForm attaches the adapter, so the list can lay
		// out as soon as it has data.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
				false));

		setDataInForm();

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(
				ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));
	}

	/**
	 * Removes every OFFLINE_FORM row whose FILE_NAME equals formName; errors are only logged, and
	 * the database is closed in every case.
	 */
	protected void deleteForm(int position, String formName) {
		DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
		try {
			dataBaseUtils.open("CydafenDataBase.sqlite");
			dataBaseUtils.delete("OFFLINE_FORM", "FILE_NAME=?",
					new String[] { formName });
			// The stored page goes with its rows.
			new File(Uri.parse(formName).getPath()).delete();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			dataBaseUtils.close();
		}
	}

	/** start fragment where data are going to save **/
	private void loadOfflinePendingForms() {
		Bundle bundle = new Bundle();
		bundle.putString("page", "pending_fragment");
		Fragment fragment = new OfflinePendingFormFragment();
		fragment.setArguments(bundle);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Replaces the current list in the shared container and adds to the back stack, so Back
		// returns to this list.
		ft.replace(R.id.container_offline_forms, fragment).addToBackStack(null)
				.commit();
	}

	/** fetching data from OFFLINE_FORM table **/
	private void setDataInForm() {
		Cursor formDetailsCursor = null;
		DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());

		try {
			dataBaseUtils.open("CydafenDataBase.sqlite");
			// The column name cannot be bound as a parameter, so it is quoted into the SQL text
			// while both values stay bound as ? arguments.
			String offlineFormQuery = "SELECT * FROM OFFLINE_FORM WHERE APPLICATION=?"
					+ " AND "
					+ quoteIdentifier(mColumnName) + "=?";
			formDetailsCursor = dataBaseUtils.rawQuery("OFFLINE_FORM",
					offlineFormQuery, new String[] {
							Utils.getApplication(getActivity()), mAppName });

			// Cleared so a repeat call does not append to rows already shown.
			mListForm.clear(); 
			for (int i = 0; i < formDetailsCursor.getCount(); i++) {
				// A fresh cursor sits before the first row, so the first moveToNext lands on row 0
				// and count calls visit every row once.
				formDetailsCursor.moveToNext();

				OfflineFormsDto offlineFormsDto = new OfflineFormsDto(
						formDetailsCursor
								.getString(formDetailsCursor
										.getColumnIndex("ORGANIZATION")),
						formDetailsCursor
								.getString(formDetailsCursor
										.getColumnIndex("APPLICATION")),
						formDetailsCursor
								.getString(formDetailsCursor
										.getColumnIndex("LOCATION")),
						formDetailsCursor
								.getString(formDetailsCursor
										.getColumnIndex("BUSINESS")),
						formDetailsCursor
								.getString(formDetailsCursor
										.getColumnIndex("FILE_NAME")),
						formDetailsCursor
								.getString(formDetailsCursor
										.getColumnIndex("FORM")),
						formDetailsCursor
								.getString(formDetailsCursor
										.getColumnIndex("URL")),
						formDetailsCursor.getString(formDetailsCursor
								.getColumnIndex("DATE_TIME")));

				mListForm.add(offlineFormsDto);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (formDetailsCursor != null && !formDetailsCursor.isClosed())
				formDetailsCursor.close();
			dataBaseUtils.close();
		}

		// Built even when the query failed, in which case the list shows no rows.
		mAdapter = new OfflineFormsAdapter(getActivity(), this, mListForm,
				"OFFLINE_MODE");
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Wraps the name in double quotes and doubles any inner quote, for example my"col becomes
	 * "my""col"; a null name turns into "null" in quotes.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	@Override
	public boolean onListItemClick(int position) {

		// While the action mode is active, a tap only adds or removes the row from the selection
		// and reports the click as handled.
		if (mActionMode != null && position != INVALID_POSITION) {
			toggleSelection(position);
			return true;
		} else if (mAdapter.getItemCount() > 0) {

			if (position != mActivatedPosition) {
				setActivatedPosition(position);
			}

			// Opens the chosen form in a web page fragment, passing each stored field after UTF-8
			// decoding, with FILE_NAME sent as form_path.
			OfflineFormsDto item = mAdapter.getItem(position);
			Fragment offlineFormsWebPageFragment = new OfflineFormsWebPageFragment();
			Bundle args = new Bundle();
			args.putString("business",
					Utils.decodeUTF8(mListForm.get(position).getmBusiness()));
			args.putString("organization",
					Utils.decodeUTF8(mListForm.get(position)
							.getmOrganization()));
			args.putString("location",
					Utils.decodeUTF8(mListForm.get(position).getmLocation()));
			args.putString("application",
					Utils.decodeUTF8(mListForm.get(position).getmApplication()));
			args.putString("form",
					Utils.decodeUTF8(mListForm.get(position).getmForm()));
			args.putString("form_path",
					Utils.decodeUTF8(mListForm.get(position).getmFileName()));
			offlineFormsWebPageFragment.setArguments(args);
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container_offline_forms,
					offlineFormsWebPageFragment)
					.addToBackStack(null).commit();

		}

		// Reached both after opening a form and when the list is empty outside action mode.
		return false;

	}

	@Override
	public void onListItemLongClick(int position) {
		Log.d(TAG, "onListItemLongClick on position " + position);

		// Starts the action mode only once, since later long presses just toggle rows inside the
		// running mode.
		if (mActionMode == null) {
			Log.d(TAG, "onListItemLongClick actionMode activated!");

			mActionMode = OfflineFormsActivity.getInstance()
					.startSupportActionMode(this);
		}

		toggleSelection(position);
	}

	private void setContextTitle(int selected) {
		String title = null;

		try {

			title = response.has("SELECTED") ? response
					.getString("SELECTED") : getResources().getString(R.string.SELECTED);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Produces titles like "3 Selected"; mActionMode must already be running when this is
		// called.
		mActionMode.setTitle(String.valueOf(selected) + " " + title);
	}

	/**
	 * Toggle the selection state of an item.
	 * <p/>
	 * If the item was the last one in the selection and is unselected, the
	 * selection is cleared.
	 */
	private void toggleSelection(int position) {
		// The adapter flips the row; its selected count then decides whether the mode ends or just
		// retitles.
		mAdapter.toggleSelection(position, false);
		int count = mAdapter.getSelectedItemCount();

		if (count == 0) {
			Log.d(TAG, "toggleSelection finish the actionMode");

			// Finishing triggers onDestroyActionMode, which puts the adapter back in single mode
			// and clears mActionMode.
			mActionMode.finish();
		} else {
			Log.d(TAG, "toggleSelection update title after selection count="
					+ count);

			setContextTitle(count);
			// Asks the mode to re-run onPrepareActionMode for the new selection.
			mActionMode.invalidate();
		}
	}

	public void setSelection(int position) {
		setActivatedPosition(position);

		final int smoothScrollPosition = position;
		// Scrolls about one second after the call, by which time the rows restored in onCreateView
		// have been laid out.
		mRecyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRecyclerView.smoothScrollToPosition(smoothScrollPosition);
			}
		}, 1000);
	}

	private void setActivatedPosition(int position) {
		mActivatedPosition = position;
	}

	// ***************************ACTION MODE********************************//

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_item_list_context, menu);
		try {

			MenuItem checkBox = menu.findItem(R.id.action_select_all);
			MenuItem delete_btn = menu.findItem(R.id.action_delete);
			String select_all = null, delete = null;


			select_all = response.has("SELECT_ALL") ? response
					.getString("SELECT_ALL") : getResources().getString(R.string.SELECT_ALL);

			delete = response
					.has("DELETE") ? response.getString("DELETE")
					: getResources().getString(R.string.DELETE);

			checkBox.setTitle(select_all);
			delete_btn.setTitle(delete);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 2 = multiple selection mode
		mAdapter.setMode(2);

		// Colours the status bar with the accent while selecting; onDestroyActionMode sets the
		// primary dark colour back.
		if (Utils.hasLollipop())
			getActivity().getWindow().setStatusBarColor(
					getResources().getColor(R.color.colorAccent));

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu set up in onCreateActionMode never changes, so returning false tells the mode
		// nothing was updated.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_delete:
				String deleted = null;
				// Database rows go first, looked up by adapter position, while the adapter still
				// holds the selected items.
				for (int position : mAdapter.getSelectedItems()) {
					deleteForm(position,
							mAdapter.getItem(position).getmFileName());

				}
				// Must run before mActionMode.finish(), because finishing clears the adapter's
				// selection and the removal would then find nothing to remove.
				mAdapter.removeItems(mAdapter.getSelectedItems());

				try {
					deleted = response.has("DELETED") ? response
							.getString("DELETED") : getResources().getString(R.string.DELETED);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Snackbar.make(
						getActivity().findViewById(R.id.offline_forms_items_view), deleted,
						Snackbar.LENGTH_SHORT).show();
				mActionMode.finish();

				// With the last form deleted there is nothing left to show, so the previous screen
				// on the back stack is brought back.
				if (mAdapter.getItemCount() == 0) {
					getFragmentManager().popBackStackImmediate();
				}

				return true;

			case R.id.action_select_all:
				mAdapter.selectAll();
				// The title is refreshed with the new count, for example 5 after selecting all
				// five rows.
				setContextTitle(mAdapter.getSelectedItemCount());
				return true;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Log.v(TAG, "onDestroyActionMode called!");

		// 1 = single selection mode
		mAdapter.setMode(1);
		// Clearing the selection together with the mode change keeps a new long press from
		// starting with old rows marked.
		mAdapter.clearSelection();
		// Nulled so onListItemClick goes back to opening forms and the next long press starts a
		// fresh mode.
		mActionMode = null;

		if (Utils.hasLollipop())
			getActivity().getWindow().setStatusBarColor(
					getResources().getColor(R.color.colorPrimaryDark));
	}

	// check for server connection and update offline form
	public void updateOfflineForm(final String url) {
		try {
			// The request body sent to the server is the JSON object {"body":""}.
			JSONObject params = new JSONObject();
			params.put("body", "");
			String message = null, no_connection = null;

			// message and the URL are handed to ConnectToServer together with the callback; failed
			// label lookups stop the request, because the outer catch only logs.
			message = response.has("UPDATING_OFFLINE_FORM") ? response
					.getString("UPDATING_OFFLINE_FORM") : getResources().getString(R.string.UPDATING_OFFLINE_FORM);

			no_connection = response.has("INTERNET_ERROR") ? response
					.getString("INTERNET_ERROR") : getResources().getString(R.string.INTERNET_ERROR);


			boolean isInternetOn = Utils.isInternetConnected(getActivity());
			// With no connection the request is skipped and the user only sees a toast.
			if (isInternetOn == false) {
				Utils.showToast(getActivity(), no_connection);
			} else {
				ConnectToServer connectToServer = new ConnectToServer();
				connectToServer.extConnectToServer(getActivity(),
						new ConnectToServer.Callback() {
							/**
							 * The Callback function that gets async results.
							 *
							 * @param result async result
							 */
							@Override
							public void callFinished(String result) {

								try {
									httpResult(result);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							// **** http result ****//
							private void httpResult(String result) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									// The reply must be JSON with SUCCESS and TEXT; a missing key
									// throws and is logged, and only a SUCCESS of "true" in any
									// letter case shows the alert.
									String value = jsonObject.getString("SUCCESS");
									String alertMsg = jsonObject.getString("TEXT");
									if (value.equalsIgnoreCase("true")) {
										// The empty title means the Go To Form button in showAlert
										// is never added on this path.
										showAlert("", alertMsg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, url, params, "POST", message, null);

				connectToServer.execute();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// alert for notify download and add to mobile and go to form
	private void showAlert(final String title, final String text) {


		String ok_btn = null, go_to_form_btn = null;

		try {
			ok_btn = response.has("OK") ? response
					.getString("OK") : getResources().getString(R.string.OK);

			go_to_form_btn = response.has("GO_TO_FORM") ? response
					.getString("GO_TO_FORM") : getResources().getString(R.string.GO_TO_FORM);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String finalOk = ok_btn;
		final String finalGoToForm = go_to_form_btn;
		// Posting to a Handler on the calling thread's looper runs the dialog there, after the
		// current work finishes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

				alert.setTitle(title);
				alert.setMessage(text);

				// The OK button reports back to the web view through
				// DialogInterfaceButtonClickLisner with the value "(null)".
				alert.setPositiveButton(finalOk,
						new DialogInterfaceButtonClickLisner("alert", "(null)"));


				// A second button is added only for the exact title "Download Form".
				if (title.equals("Download Form")) {

					alert.setNegativeButton(finalGoToForm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
								                     int which) {

									Fragment fragment = new EnterpriseFragment();
									Bundle bundle = new Bundle();
									bundle.putString("mUrl",
											CydafenAppController.getPreferenceInstance().readFromPreference("SAVEDOFFLINELOCATION", ""));
									bundle.putString("FORM_NAME", CydafenAppController.getPreferenceInstance().readFromPreference("OFFLINEFORMNAME", ""));
									fragment.setArguments(bundle);
								}
							});
				}
				alert.show();
			}
		});
	}

	private void updateForm() {

	}

	/**
	 * Turns a dialog button press into a script call on EnterpriseFragment's child web view; type
	 * is stored but onClick never reads it.
	 */
	class DialogInterfaceButtonClickLisner implements DialogInterface.OnClickListener {

		String type;
		String mValue;

		public DialogInterfaceButtonClickLisner(String type, String value) {
			this.type = type;
			this.mValue = value;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			int pressedButtonValue = 0;

			// -1 is DialogInterface.BUTTON_POSITIVE, so the positive button reports 0 and any
			// other button reports 1.
			if (which == -1) {
				pressedButtonValue = 0;
			} else {
				pressedButtonValue = 1;
			}

			// For example the positive button with value "(null)" yields
			// iOSMessageBoxCallback(0,'(null)').
			String callMessageBoxCallBackFunc = "iOSMessageBoxCallback(" + pressedButtonValue + ",'" + mValue + "')";
			// EnterpriseFragment.getNewObject() must already hold an instance with its
			// childWebView set, or this call fails before the dialog is dismissed.
			Utils.callJavaScriptFunction(getActivity(), EnterpriseFragment.getNewObject().childWebView, callMessageBoxCallBackFunc);
			dialog.dismiss();

		}
	}
}
