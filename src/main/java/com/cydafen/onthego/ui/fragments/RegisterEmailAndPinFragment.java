/*
 * Collects an email and a mobile PIN and checks both on the device. It then hands a
 * credential-check URL, built from the email, PIN and stored push token, to JsonRequest, along
 * with the fragment's one ProgressDialog. An underlined link asks the server to resend the PIN by
 * email, or also by text when the "pinbysms" argument is "true". Every visible string comes from
 * the LANGUAGE JSON preference, loaded in onCreate, and falls back to a string resource key by
 * key. So onCreate must run before initView labels the views, and the fragment needs arguments
 * holding "email" and "pinbysms". A phone-state permission path, through the request result or the
 * app settings screen, also ends in doSubmit once the permission is granted.
 */
package com.cydafen.onthego.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.network.JsonRequest;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.util.Utils;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the submit button and the retrieve link are wired to this one listener, and onClick tells
 * them apart by view id.
 */
public class RegisterEmailAndPinFragment extends Fragment implements View.OnClickListener {
	
	private TextInputLayout emailWrapper;
	private TextInputLayout pinWrapper;

	private EditText editTextEmail;
	private AppCompatEditText editPin;

	private AppCompatButton btnSubmit;

	private TextView tvSendPin;
	private TextView tvRetrievePin;
	private AppCompatTextView pinHints;

	private ProgressDialog progressDialog;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the phone-state permission
	 * request.
	 */
	private static final int PERMISSION_REQUEST_CODE = 200;
	/**
	 * Copied from the "pinbysms" argument in initView; sendPin compares it to the literal "true"
	 * to choose which resend dialog to show.
	 */
	private String pinBySms;
	/**
	 * Refreshed from the "PUSHTOKEN" preference on each submit, with an empty default, and sent
	 * encoded in the verify URL.
	 */
	private String token;
	private CydafenSharedPreferences cydafenPreferences;
	/**
	 * Localized label map; when it is empty, every lookup below falls through to the matching
	 * string resource.
	 */
	private JSONObject response;
	/**
	 * Set to true just before the app details settings screen is opened.
	 */
	private boolean sentToSettings = false;
	/**
	 * Private preferences file holding one boolean, keyed by the permission name, that records
	 * whether requestPermission has run before.
	 */
	private SharedPreferences permissionStatus;
	/**
	 * Request code that onActivityResult matches when the user comes back from the app settings
	 * screen.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;

	/**
	 * Needed when the framework recreates the fragment; cydafenPreferences then stays null until
	 * doSubmit fetches the shared instance.
	 */
	public RegisterEmailAndPinFragment() {
	}

	/**
	 * Injects the preferences used by doSubmit, so it doesn't need to look up the app-wide
	 * instance.
	 */
	public RegisterEmailAndPinFragment(CydafenSharedPreferences cydafenPreferences) {
		this.cydafenPreferences = cydafenPreferences;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getActivity(), so this must run while the fragment is attached, which onCreate
		// guarantees.
		permissionStatus = getActivity().getSharedPreferences("permissionStatus", getActivity().MODE_PRIVATE);
		// When the stored LANGUAGE value is not valid JSON, the catch swaps in an empty object so
		// later has() checks still work.
		try {
			response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE",
					""));
		} catch (JSONException e) {
			e.printStackTrace();
			response = new JSONObject();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// One dialog per view, passed to every JsonRequest call so that the submit and resend
		// requests share the same loader.
		progressDialog = new ProgressDialog(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_register_email_and_pin,
				container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before either action, so error messages and dialogs are not
		// covered by it.
		Utils.hideSoftInput(getActivity());
		switch (v.getId()) {
		case R.id.btn_submit:
			// The email is checked first. A PIN error only appears once the email is valid, and an
			// invalid email shows only the email error.
			if (Utils.validateEmail(editTextEmail.getText().toString())) {
				// The PIN is trimmed first, so a PIN made only of spaces counts as empty.
				if (TextUtils.isEmpty(editPin.getText().toString().trim())) {
					try {
						String message = "";
						if(response.has("ENTER_PIN"))
							message = response.getString("ENTER_PIN");
						else
							message = getResources().getString(R.string.ENTER_PIN);
						pinWrapper.setError(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Clears any earlier error from either field before the request starts, so old
					// messages do not stay on screen.
					emailWrapper.setErrorEnabled(false);
					pinWrapper.setErrorEnabled(false);
					doSubmit();
				}
			} else {
				try {
					String message = "";
					if(response.has("VALID_EMAIL"))
						message = response.getString("VALID_EMAIL");
					else
						message = getResources().getString(R.string.VALID_EMAIL);
					emailWrapper.setError(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// Resending needs only a valid email; whatever is in the PIN field is ignored.
		case R.id.tv_retrieve_mobile_pin:
			if (Utils.validateEmail(editTextEmail.getText().toString())) {
				emailWrapper.setErrorEnabled(false);
				sendPin();
			} else {
				try {
					String message = "";
					if(response.has("VALID_EMAIL"))
						message = response.getString("VALID_EMAIL");
					else
						message = getResources().getString(R.string.VALID_EMAIL);
					emailWrapper.setError(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	private void initView(View view) {
		emailWrapper  = view.findViewById(R.id.register_email_pin_wrapper);
		pinWrapper = view.findViewById(R.id.register_email_mobile_pin_wrapper);

		editTextEmail = view.findViewById(R.id.et_email_pin);
		editPin = view.findViewById(R.id.et_mobile_pin);
		btnSubmit = view.findViewById(R.id.btn_submit);
		tvSendPin = view.findViewById(R.id.tv_send_mobile_pin);
		tvRetrievePin = view.findViewById(R.id.tv_retrieve_mobile_pin);
		pinHints = view.findViewById(R.id.pin_hints);

		// The underline bit is ORed into the existing flags, so the other paint flags on the view
		// are kept.
		tvRetrievePin.setPaintFlags(tvRetrievePin.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		btnSubmit.setOnClickListener(this);
		tvRetrievePin.setOnClickListener(this);

		// Throws if the fragment was added without arguments; a missing "email" key leaves the
		// field empty.
		editTextEmail.setText(getArguments().getString("email"));

		editPin.setEnabled(true);

		pinBySms = getArguments().getString("pinbysms");
		editPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 2 is EditorInfo.IME_ACTION_GO
				if (actionId == 2) {
					btnSubmit.performClick();
					return true;
				}
				return false;
			}

		});
		// Called after every view above is found, because it sets text on each of them.
		setLanguageForLabels();
	}

	private void doSubmit() {
		// Both messages are looked up before the connectivity check. If a lookup throws, the value
		// stays null and is passed on as null.
		String message = null, loaderMessage = null;
		try {
			if(response.has("NO_INTERNET"))
				message = response.getString("NO_INTERNET");
			else
				message = getResources().getString(R.string.NO_INTERNET);

			if(response.has("LOADING"))
				loaderMessage = response.getString("LOADING");
			else
				loaderMessage = getResources().getString(R.string.LOADING);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!Utils.isInternetConnected(getActivity())) {
			Utils.showToast(CydafenAppController.getInstance(), message);
		} else {
			// Happens when the fragment was built with the no-arg constructor.
			if (cydafenPreferences == null) {
				cydafenPreferences = CydafenAppController.getPreferenceInstance();
			}
			// The EMAIL flag is stored as "true" before the request is sent, whatever the server
			// answers.
			cydafenPreferences.saveToPreference("EMAIL", "true");
			token = cydafenPreferences.readFromPreference("PUSHTOKEN", "");
			String url = "https://tools.vendor.example/mobile/onthego.cfc?method=verifyCredentials&email="
					+ Uri.encode(editTextEmail.getText().toString().trim()) + "&pin="
					+ Uri.encode(editPin.getText().toString().trim()) + "&token=" + Uri.encode(token);
			System.out.println("Check Verify Credentials method--");
			// The trimmed email, PIN and token are also passed raw. JsonRequest owns the network
			// call and showing or hiding the loader.
			new JsonRequest().makeJsonObjReqForLoginWithEmailAndPinNew(getActivity(), cydafenPreferences, url, editTextEmail.getText().toString().trim(), editPin.getText().toString().trim(), token, loaderMessage, progressDialog);
		}
	}

	/**
	 * With no connection, only a toast is shown; otherwise the resend options open in a dialog.
	 */
	private void sendPin() {
		if (!Utils.isInternetConnected(getActivity())) {
			String message = null;
			try {
				if(response.has("NO_INTERNET"))
					message = response.getString("NO_INTERNET");
				else
					message = getResources().getString(R.string.NO_INTERNET);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Utils.showToast(CydafenAppController.getInstance(), message);
		} else {
			// Any value other than exactly "true" gets the email-only dialog.
			if (pinBySms.equals("true")) {
				showDialogWithThreeButtons();
			} else {
				showDialogWithTwoButtons();
			}
		}
	}

	/**
	 * Two-button prompt: confirming sends the resend-by-email request, and cancelling only closes
	 * the prompt.
	 */
	public void showDialogWithTwoButtons() {
		String title = null, message = null, positiveButton = null, negativeButton = null, loaderMessage = null;
		try {
			if(response.has("SEND_PIN"))
				title = response.getString("SEND_PIN");
			else
				title = getResources().getString(R.string.SEND_PIN);
			if(response.has("SEND_PIN_ALERT_TIPS_ONE"))
				message = response.getString("SEND_PIN_ALERT_TIPS_ONE");
			else
				message = getResources().getString(R.string.SEND_PIN_ALERT_TIPS_ONE);
			if(response.has("CONFIRM"))
				positiveButton = response.getString("CONFIRM");
			else
				positiveButton = getResources().getString(R.string.CONFIRM);
			if(response.has("CANCEL"))
				negativeButton = response.getString("CANCEL");
			else
				negativeButton = getResources().getString(R.string.CANCEL);
			if(response.has("LOADING"))
				loaderMessage = response.getString("LOADING");
			else
				loaderMessage = getResources().getString(R.string.LOADING);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(title);
		alert.setMessage(message);
		// Java lets an anonymous class capture only effectively final locals, and loaderMessage is
		// assigned more than once, so it is copied here.
		String finalLoading = loaderMessage;
		alert.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The email is read when the button is clicked, not when the dialog is built, so
				// the request uses whatever the field holds at that moment.
				new JsonRequest().makeJsonObjReqForSendPin(getActivity(), "https://tools.vendor.example/mobile/onthego.cfc?method=resendMobilePin&email=" + Uri.encode(editTextEmail.getText().toString().trim()), finalLoading, progressDialog);
			}
		});

		alert.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.create().show();
	}

	/**
	 * Three-button prompt: email resend on the positive button, text resend on the negative one,
	 * and cancel on the neutral one.
	 */
	public void showDialogWithThreeButtons() {
		String title = null, message = null, positiveButton = null, negativeButton = null, neutralButton = null,
				finalLoading = null;
		try {
			if(response.has("SEND_PIN"))
				title = response.getString("SEND_PIN");
			else
				title = getResources().getString(R.string.SEND_PIN);
			if(response.has("SEND_PIN_ALERT_TIPS_TWO"))
				message = response.getString("SEND_PIN_ALERT_TIPS_TWO");
			else
				message = getResources().getString(R.string.SEND_PIN_ALERT_TIPS_TWO);
			if(response.has("BY_EMAIL"))
				positiveButton = response.getString("BY_EMAIL");
			else
				positiveButton = getResources().getString(R.string.BY_EMAIL);
			if(response.has("BY_TEXT"))
				negativeButton = response.getString("BY_TEXT");
			else
				negativeButton = getResources().getString(R.string.BY_TEXT);
			if(response.has("CANCEL"))
				neutralButton = response.getString("CANCEL");
			else
				neutralButton = getResources().getString(R.string.CANCEL);
			if(response.has("LOADING"))
				finalLoading = response.getString("LOADING");
			else
				finalLoading = getResources().getString(R.string.LOADING);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(title);
		alert.setMessage(message);
		// Final copy for the listeners below, for the same capture rule as in the two-button
		// dialog.
		String finalLoading1 = finalLoading;
		alert.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new JsonRequest().makeJsonObjReqForSendPin(getActivity(), "https://tools.vendor.example/mobile/onthego.cfc?method=resendMobilePin&email=" + Uri.encode(editTextEmail.getText().toString().trim()), finalLoading1, progressDialog);
			}
		});

		alert.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Same email argument as the email path, but a different server method and
				// JsonRequest entry point.
				new JsonRequest().makeJsonObjReqForSendPinText(getActivity(), "https://tools.vendor.example/mobile/onthego.cfc?method=resendMobilePinByText&email=" + Uri.encode(editTextEmail.getText().toString().trim()), finalLoading1, progressDialog);
				dialog.cancel();
			}
		});
		alert.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.create().show();
	}

	/**
	 * The local names do not follow the keys. The submit button shows NEXT, tvSendPin shows
	 * RETRIEVE_PIN, the link shows RETRIEVE_IT_NOW and the hint line shows ENTER_MOBILE_PIN. The
	 * two hints use MOBILE_PIN and EMAIL_ADDRESS.
	 */
	private void setLanguageForLabels() {
		try {
			String mobilePin, labelEmail;
			if(response.has("NEXT"))
				mobilePin = response.getString("NEXT");
			else
				mobilePin = getResources().getString(R.string.NEXT);
			if(response.has("RETRIEVE_PIN"))
				labelEmail = response.getString("RETRIEVE_PIN");
			else
				labelEmail = getResources().getString(R.string.RETRIEVE_PIN);
			String mobileSign, signIn;
			if(response.has("RETRIEVE_IT_NOW"))
				mobileSign = response.getString("RETRIEVE_IT_NOW");
			else
				mobileSign = getResources().getString(R.string.RETRIEVE_IT_NOW);
			if(response.has("ENTER_MOBILE_PIN"))
				signIn = response.getString("ENTER_MOBILE_PIN");
			else
				signIn = getResources().getString(R.string.ENTER_MOBILE_PIN);
			String password, email;
			if(response.has("MOBILE_PIN"))
				password = response.getString("MOBILE_PIN");
			else
				password = getResources().getString(R.string.MOBILE_PIN);
			if(response.has("EMAIL_ADDRESS"))
				email = response.getString("EMAIL_ADDRESS");
			else
				email = getResources().getString(R.string.EMAIL_ADDRESS);
			btnSubmit.setText(mobilePin);
			// A trailing space is added after this label.
			tvSendPin.setText(labelEmail + " ");
			tvRetrievePin.setText(mobileSign);
			pinHints.setText(signIn);
			editPin.setHint(password);
			editTextEmail.setHint(email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when READ_PHONE_STATE is currently granted to the app.
	 */
	private boolean checkPermission() {
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	private void requestPermission() {

		// First branch: the system says a rationale should be shown, so an explanation is shown
		// before the permission is asked for again.
		if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
			alertBuilder.setTitle("Allow Permission");
			alertBuilder.setMessage("The permission requested is required in order to use Acme Mobile App.");
			alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
				}
			});
			alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertBuilder.show();
		} else if (permissionStatus.getBoolean(Manifest.permission.READ_PHONE_STATE, false)) {
			//Previously Permission Request was cancelled with 'Dont Ask Again',
			// Redirect to Settings after showing Information about why you need the permission
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Allow Permission");
			builder.setMessage(Html.fromHtml("The <b>Phone</b> permission requested is required in order to use Acme Mobile App. Access App Info and Permissions to update if needed."));
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					sentToSettings = true;
					// Opens this app's details page, named by package, and asks for a result so
					// onActivityResult can check the permission again.
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING);

				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
		} else {
			//just request the permission
			requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
		}

		// The flag is written after every branch. commit() writes it synchronously, so the next
		// call sees it.
		SharedPreferences.Editor editor = permissionStatus.edit();
		editor.putBoolean(Manifest.permission.READ_PHONE_STATE, true);
		editor.commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// An empty result array leaves the screen unchanged.
				if (grantResults.length > 0) {
					// Only the first result is checked, since each request asks for this one
					// permission.
					boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					if (cameraAccepted) {
						// Once the permission is granted, the submit that was waiting on it runs
						// at once.
						doSubmit();
					} else {
						// After a denial, a true rationale means the user can still be asked, so
						// the explanation and the request are offered again.
						if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {

							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
							alertBuilder.setTitle("Allow Permission");
							alertBuilder.setMessage("The permission requested is required in order to use Acme Mobile App.");
							alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
								}
							});
							alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							alertBuilder.show();
						} else {
							// Otherwise the system will not show the prompt again, so the user
							// only sees a toast.
							Toast.makeText(getActivity(), "Unable to get Permission", Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored; the permission itself is checked again, so a grant made on the
		// settings screen still leads to a submit.
		if (requestCode == REQUEST_PERMISSION_SETTING) {
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED) {
				doSubmit();
			}
		}
	}
}
