/*
 * A passcode screen with one input field, whose behaviour is set by intent extras. SHOWSCREEN
 * chooses login ("ENTERPASS") or setting ("SETPASS"), CLEAR chooses clear (1) or change (2), and
 * PASSCODEVALIDATION supplies a regex that a new passcode must match in full. onClick routes each
 * press by comparing the button label and heading text with string resources, then calls
 * loginUser, enterCurrentPassCode or setPassCode. Those methods relabel the button so that the
 * next press takes a different path; change mode, for example, goes from next to change_passcode
 * and then saves. The passcode is stored under the "PASSCODE" preference, and onBackPressed reads
 * it together with "FORCEPASSCODE" to decide whether the user may leave.
 */
package com.cydafen.onthego.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetPassCodeNormalActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,TextWatcher{

    private TextView txtSetPasscode,txtPasscodeHints,txtSetPasscodeError;
    private EditText editPasscodeNormal;
    private int changePassCode,passCodeLength;
    private AppCompatButton btnSet;
    /**
     * passCodeValidation holds the regex that isPassCodeValid applies, and passCodeValidationText
     * is the message shown when input is empty or fails that regex. fromScreen holds the
     * SHOWSCREEN extra, which initView and onBackPressed both call equals on, so callers must
     * supply it.
     */
    private String passCodeInput,passCodeValidation,passCodeValidationText,savedPasscode,fromScreen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CydafenAppController)getApplication()).inject(this);
        setContentView(R.layout.activity_set_pass_code_normal);
        // Taken once at creation. onClick's current-passcode check and the clear comparisons in
        // enterCurrentPassCode and setPassCode use this copy.
        savedPasscode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
        initView();

        Utils.sendAffectedUserDetailsToRaygun();
    }
    private void initView() {
        txtSetPasscode=(TextView)findViewById(R.id.tv_set_passcode_normal);
        editPasscodeNormal=(EditText)findViewById(R.id.edit_pass_normal);
        txtSetPasscodeError=(TextView)findViewById(R.id.text_set_passcode_error_normal);
        txtPasscodeHints=(TextView)findViewById(R.id.tv_passcode_hints_normal);
        btnSet=(AppCompatButton)findViewById(R.id.btn_set_normal);

        changePassCode = getIntent().getIntExtra("CLEAR", 0);
        passCodeInput = getIntent().getStringExtra("PASSCODEINPUT");
        // Defaults to 4 when the caller leaves the extra out.
        passCodeLength = getIntent().getIntExtra("PASSCODELENGTH", 4);
        passCodeValidation = getIntent().getStringExtra("PASSCODEVALIDATION");
        passCodeValidationText = getIntent().getStringExtra("PASSCODEVALIDATIONTEXT");
        fromScreen = getIntent().getStringExtra("SHOWSCREEN");
        editPasscodeNormal.addTextChangedListener(this);
        // Login mode labels the button with the done string, which is what sends onClick to
        // loginUser.
        if (fromScreen.equals("ENTERPASS")) {
            txtSetPasscode.setText(getResources().getString(R.string.enter_passcode));
            txtPasscodeHints.setVisibility(View.GONE);
            btnSet.setText(getResources().getString(R.string.done));
            // In login mode the static HomeBaseActivity flag is set as soon as the screen is
            // built, not when a passcode is accepted.
            HomeBaseActivity.activityResultCalled = true;
        }
        else if (fromScreen.equals("SETPASS")) {
            txtSetPasscode.setText(getResources().getString(R.string.set_passcode));
            btnSet.setText(getResources().getString(R.string.set));
        }
        // Runs after the SHOWSCREEN block, so a CLEAR value of 1 or 2 replaces the heading and
        // button text chosen there.
        if (changePassCode==1) {
            btnSet.setText(getResources().getString(R.string.clear_passcode));
            txtSetPasscode.setText(getResources().getString(R.string.enter_new_passcode));
            txtPasscodeHints.setText(getResources().getString(R.string.clear_passcode_hint));
        } else if (changePassCode==2) {
            btnSet.setText(getResources().getString(R.string.next));
            txtSetPasscode.setText(getResources().getString(R.string.enter_current_passcode));
            txtPasscodeHints.setText(getResources().getString(R.string.enter_current_passcode_hint));
            InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        btnSet.setOnClickListener(this);

        // Show the keyboard unless fingerprint login is enabled
        if (!CydafenAppController.getPreferenceInstance().readFromPreference("FINGERPRINTSET","false").equals("true")){
            InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The button turns on when the length reaches 1 and off when it falls to 0. Longer input
        // leaves it as it was, so it stays on while the user keeps typing.
        if (s == editPasscodeNormal.getEditableText()) {
            if (s.toString().length() == 1) {
                txtSetPasscodeError.setVisibility(View.GONE);
                btnSet.setEnabled(true);
            } else if (s.toString().length() == 0) {

                btnSet.setEnabled(false);

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Login mode is detected by the done label and bypasses every other check.
        if (btnSet.getText().toString().equalsIgnoreCase(getResources().getString(R.string.done))) {
            loginUser();
        } else {
            // Empty input is rejected with a field error. The message depends on whether the
            // heading asks for the current passcode.
            if (editPasscodeNormal.getText().toString().equals("")) {
                if (txtSetPasscode.getText().toString().equals(getResources().getString(R.string.enter_current_passcode))) {
                    editPasscodeNormal.requestFocus();
                    editPasscodeNormal.setError(getResources().getString(R.string.enter_current_passcode_error));
                } else {
                    editPasscodeNormal.requestFocus();
                    editPasscodeNormal.setError(passCodeValidationText);
                }
            } else if (txtSetPasscode.getText().toString().equals(getResources().getString(R.string.enter_current_passcode)) && !editPasscodeNormal.getText().toString().equals(savedPasscode)) {
                    editPasscodeNormal.requestFocus();
                    txtSetPasscodeError.setVisibility(View.VISIBLE);
                    txtSetPasscodeError.setText(getResources().getString(R.string.enter_current_passcode_error));
                    editPasscodeNormal.setText("");
            } else {
                    // Reached only after the check above passed, so with the next label
                    // enterCurrentPassCode accepts the input and moves to the new-passcode step.
                    if (txtSetPasscode.getText().toString().equals(getResources().getString(R.string.enter_current_passcode))) {
                        enterCurrentPassCode();
                    } else {
                        // Clear mode goes to enterCurrentPassCode, which checks the input and
                        // erases the stored passcode. The set and change_passcode labels go to
                        // setPassCode, which checks the regex first.
                        if (btnSet.getText().toString().equalsIgnoreCase(getResources().getString(R.string.clear_passcode))) {
                            enterCurrentPassCode();
                        } else {
                            setPassCode();
                        }
                    }
                }
            }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the checked state as the string "true" or "false", the form initView reads when
        // deciding about the keyboard.
        if (isChecked) {
            CydafenAppController.getPreferenceInstance().saveToPreference("FINGERPRINTSET", "true");
        }else{
            CydafenAppController.getPreferenceInstance().saveToPreference("FINGERPRINTSET", "false");
        }
    }
    @Override
    public void onBackPressed() {
        // In login mode, result code 1 is set before leaving so that the caller can tell a back
        // press apart from RESULT_OK (-1) from loginUser.
        if (fromScreen.equals("ENTERPASS")) {
            setResult(1);
            super.onBackPressed();
        } else {
            String mPasscode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
            // FORCEPASSCODE is read as text and parsed, defaulting to "0". A stored value that is
            // not numeric would make parseInt throw.
            int mForcePasscode = Integer.parseInt(CydafenAppController.getPreferenceInstance().readFromPreference("FORCEPASSCODE", "0"));
            int size = mPasscode.length();
            // With no passcode stored, the screen can be left freely unless a passcode is forced.
            // In the forced case, leaving is allowed only while the heading reads one of these
            // English literals; otherwise a toast asks the user to set a passcode.
            if (size == 0) {
                if (mForcePasscode != 1) {
                    super.onBackPressed();
                } else if (txtSetPasscode.getText().toString().equals("Enter Current Passcode") || txtSetPasscode.getText().toString().equals("Enter New Passcode")) {
                    HomeBaseActivity.activityResultCalled = true;
                    finish();
                    super.onBackPressed();
                } else {
                    Toast.makeText(this, "Please set Passcode", Toast.LENGTH_SHORT).show();
                }
            } else {
               // Once a passcode exists, back always closes the screen.
               super.onBackPressed();
            }
        }
    }
    /**
     * Branches on the button label, compared with English literals. Clear checks the input and
     * erases the stored passcode, Next checks it and moves to the new-passcode step, and any other
     * label saves the input.
     */
    private void enterCurrentPassCode() {
        String mEnterPasscode= "" + editPasscodeNormal.getText();
        if (btnSet.getText().toString().equalsIgnoreCase("Clear Passcode")) {
            // Trimmed and compared without regard to case. For example, a stored "abcd" matches an
            // entered " ABCD".
            if (mEnterPasscode.trim().equalsIgnoreCase(savedPasscode.trim())) {
                CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", "");
                Toast.makeText(getApplicationContext(), "Passcode remove successfully", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A wrong passcode in clear mode shows a dialog but keeps the text, whereas the
                // Next branch below also empties the field.
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
                alertDialogBuilder2.setMessage("The passcode entered is incorrect");
                alertDialogBuilder2.setNegativeButton("OK", null);
                alertDialogBuilder2.show();

            }
        } else if (btnSet.getText().toString().equalsIgnoreCase("Next")) {
            // Reads the preference again rather than using savedPasscode.
            String mPasscode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
            if (mEnterPasscode.trim().equalsIgnoreCase(mPasscode.trim())) {
                editPasscodeNormal.setText("");
                editPasscodeNormal.requestFocus();
                // The change_passcode label matches neither literal above, so the next press,
                // routed through setPassCode, saves the new passcode.
                btnSet.setText(getResources().getString(R.string.change_passcode));
                InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editPasscodeNormal, InputMethodManager.SHOW_IMPLICIT);

                txtSetPasscode.setText(getResources().getString(R.string.enter_new_passcode));
                txtPasscodeHints.setText(getResources().getString(R.string.set_passcode_hint));
            } else {
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
                alertDialogBuilder2.setMessage(getResources().getString(R.string.incorrect_passcode));
                alertDialogBuilder2.setNegativeButton(getResources().getString(R.string.OK), null);
                alertDialogBuilder2.show();
                editPasscodeNormal.setText("");
                editPasscodeNormal.requestFocus();
            }
        } else {
            // Stores the entered text untrimmed and reports RESULT_OK to the caller.
            CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", mEnterPasscode);
            HomeBaseActivity.activityResultCalled = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.passcode_set), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }
    /**
     * Login check, called by onClick in done mode. A match returns RESULT_OK, hides the keyboard
     * and closes the screen. A mismatch empties the field, shows enter_correct_passcode and asks
     * for the keyboard again.
     */
    protected void loginUser() {
        String mEnterPasscode= "" + editPasscodeNormal.getText();
        // Read from the preference at click time, so a passcode saved elsewhere after creation
        // still counts.
        String mPasscode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
        if (mEnterPasscode.trim().equalsIgnoreCase(mPasscode.trim())) {
            setResult(RESULT_OK);
            InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(editPasscodeNormal.getWindowToken(), 0);
            finish();
        } else {
            editPasscodeNormal.setText("");
            editPasscodeNormal.requestFocus();
            txtSetPasscodeError.setVisibility(View.VISIBLE);
            txtSetPasscodeError.setText(getResources().getString(R.string.enter_correct_passcode));
            InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(editPasscodeNormal, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    /**
     * Every input is checked against the regex before any branch runs; a failure empties the field
     * and shows passCodeValidationText. Past that check, the same label-based branching as
     * enterCurrentPassCode follows, compared with string resources rather than literals.
     */
    private void setPassCode() {
        if (!isPassCodeValid(editPasscodeNormal.getText().toString())) {
            editPasscodeNormal.setText("");
            editPasscodeNormal.requestFocus();
            txtSetPasscodeError.setVisibility(View.VISIBLE);
            txtSetPasscodeError.setText(passCodeValidationText);
        } else {
            String mEnterPasscode= "" + editPasscodeNormal.getText();
            if (btnSet.getText().toString().equalsIgnoreCase(getResources().getString(R.string.clear_passcode))) {
                if (mEnterPasscode.trim().equalsIgnoreCase(savedPasscode.trim())) {
                    Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.passcode_removed), Toast.LENGTH_SHORT);
                    // Places the toast at the top centre, offset 100 pixels down.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
                    finish();
                } else {
                    AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
                    alertDialogBuilder2.setMessage(getResources().getString(R.string.incorrect_passcode));
                    alertDialogBuilder2.setNegativeButton(getResources().getString(R.string.OK), null);
                    alertDialogBuilder2.show();
                }
            } else if (btnSet.getText().toString().equalsIgnoreCase(getResources().getString(R.string.next))) {
                String mPasscode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
                if (mEnterPasscode.trim().equalsIgnoreCase(mPasscode.trim())) {
                    editPasscodeNormal.setText("");
                    editPasscodeNormal.requestFocus();
                    // From here the change_passcode label sends the next press back into this
                    // method, where it falls to the save branch below.
                    btnSet.setText(getResources().getString(R.string.change_passcode));
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(editPasscodeNormal, InputMethodManager.SHOW_IMPLICIT);
                    txtSetPasscode.setText(getResources().getString(R.string.enter_new_passcode));
                    txtPasscodeHints.setText(getResources().getString(R.string.set_passcode_hint));
                } else {
                    AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
                    alertDialogBuilder2.setMessage(getResources().getString(R.string.incorrect_passcode));
                    alertDialogBuilder2.setNegativeButton(getResources().getString(R.string.OK), null);
                    alertDialogBuilder2.show();
                    editPasscodeNormal.setText("");
                    editPasscodeNormal.requestFocus();
                }
            } else {
                // The final step of both set and change mode: stores the passcode, sets the static
                // flag and returns RESULT_OK.
                CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", mEnterPasscode);
                HomeBaseActivity.activityResultCalled = true;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.passcode_set), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        }
    }
    private boolean isPassCodeValid(String mPass) {
        Matcher matcher;
        // The caller's pattern is compiled on every call, so PASSCODEVALIDATION must be present on
        // any path that reaches here. matches() requires the whole input to fit. For example, the
        // pattern "\\d{4}" accepts "1234" but rejects "12345" and "12a4".
        Pattern pattern = Pattern.compile(passCodeValidation);
        matcher = pattern.matcher(mPass);
        return matcher.matches();

    }

}
