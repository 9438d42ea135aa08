/*
 * Collects a passcode one character per field across four inputs and, depending on the "CLEAR"
 * intent extra, sets a new passcode (0), clears the stored one (1), or checks the current one
 * before accepting a new one (2). A single TextWatcher handles all four fields: it moves focus
 * forward as each field fills and back as it empties, and it enables the button only when every
 * field holds one character. onClick joins the four fields and branches on the button's current
 * label, so the label itself carries the screen's mode between clicks. The passcode is kept under
 * the "PASSCODE" preference key, and an empty string there means none is set.
 */
package com.cydafen.onthego.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.util.Utils;

public class SetPassCodeActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener{
    private TextView txtSetPasscode, txtPasscodeHints, txtSetPasscodeError;
    private EditText editPassOne, editPassTwo, editPassThree, editPassFour;
    /**
     * Read once in onCreate. The clear branch of onClick compares against this copy, while the
     * "Next" branch reads the preference again.
     */
    private String savedPasscode;
    private AppCompatButton  btnSet;
    /**
     * Mode taken from the "CLEAR" extra. It only picks the starting labels; after that, onClick
     * goes by the button text.
     */
    private int mChangePass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_code);
        savedPasscode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
        initView();

        Utils.sendAffectedUserDetailsToRaygun();
    }

    private void initView() {
        txtSetPasscode = (TextView)findViewById(R.id.tv_set_passcode);
        txtPasscodeHints = (TextView)findViewById(R.id.tv_passcode_hints);
        txtSetPasscodeError = (TextView)findViewById(R.id.text_set_passcode_error);

        editPassOne = (EditText)findViewById(R.id.edit_pass_1);
        editPassTwo = (EditText)findViewById(R.id.edit_pass_2);
        editPassThree = (EditText)findViewById(R.id.edit_pass_3);
        editPassFour = (EditText)findViewById(R.id.edit_pass_4);

        btnSet = (AppCompatButton)findViewById(R.id.btn_set);
        // Stays disabled until checkAllFilled reports all four fields filled, so onClick never
        // sees a partly entered code.
        btnSet.setEnabled(false);

        editPassOne.addTextChangedListener(this);
        editPassTwo.addTextChangedListener(this);
        editPassThree.addTextChangedListener(this);
        editPassFour.addTextChangedListener(this);
        btnSet.setOnClickListener(this);

        // A missing extra defaults to 0, which is set mode. A value other than 0, 1 or 2 leaves
        // the layout's own texts in place.
        mChangePass = getIntent().getIntExtra("CLEAR", 0);

        if (mChangePass == 1) {
            btnSet.setText(getResources().getString(R.string.clear_passcode));
            txtSetPasscode.setText(getResources().getString(R.string.enter_passcode));
            txtPasscodeHints.setText(getResources().getString(R.string.clear_passcode_hint));
        } else if (mChangePass == 2) {
            btnSet.setText(getResources().getString(R.string.next));
            txtSetPasscode.setText(getResources().getString(R.string.enter_current_passcode));
            txtPasscodeHints.setText(getResources().getString(R.string.enter_current_passcode_hint));
        } else if (mChangePass == 0) {
            btnSet.setText(getResources().getString(R.string.set));
            txtSetPasscode.setText(getResources().getString(R.string.set_passcode));
            txtPasscodeHints.setText(getResources().getString(R.string.set_passcode_hint));
        }

        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so that typing can start straight away in the focused
        // field.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All four fields share this watcher, so the source is found by comparing the Editable's
        // identity with each field's. A length of 1 marks the field filled and moves focus on; a
        // length of 0 restores the empty background and moves focus back one field (the first
        // field keeps focus). Other lengths change nothing.
        if (s == editPassOne.getEditableText()) {
            if (s.toString().length() == 1) {
                editPassOne.setBackgroundResource(R.drawable.image_round_normal);
                editPassTwo.requestFocus();
                // Only typing into the first field hides the error text. A failed check clears
                // every field, so the next attempt always starts here.
                txtSetPasscodeError.setVisibility(View.GONE);
                if (checkAllFilled()) {
                    btnSet.setEnabled(true);
                } else {
                    btnSet.setEnabled(false);
                }
            } else if (s.toString().length() == 0) {
                editPassOne.setBackgroundResource(R.drawable.holo_circle);
                editPassOne.requestFocus();
                btnSet.setEnabled(false);
            }

        } else if (s == editPassTwo.getEditableText()) {
            if (s.toString().length() == 1) {
                editPassTwo.setBackgroundResource(R.drawable.image_round_normal);
                editPassThree.requestFocus();
                if (checkAllFilled()) {
                    btnSet.setEnabled(true);
                } else {
                    btnSet.setEnabled(false);
                }
            } else if (s.toString().length() == 0) {
                editPassTwo.setBackgroundResource(R.drawable.holo_circle);
                editPassOne.requestFocus();
                btnSet.setEnabled(false);
            }
        } else if (s == editPassThree.getEditableText()) {
            // For the third and fourth fields the filled background is set before the length
            // check; on an empty field the holo_circle line below then replaces it.
            editPassThree.setBackgroundResource(R.drawable.image_round_normal);
            if (s.toString().length() == 1) {
                editPassFour.requestFocus();
                if (checkAllFilled()) {
                    btnSet.setEnabled(true);
                } else {
                    btnSet.setEnabled(false);
                }
            } else if (s.toString().length() == 0) {
                editPassThree.setBackgroundResource(R.drawable.holo_circle);
                editPassTwo.requestFocus();
                btnSet.setEnabled(false);
            }
        } else if (s == editPassFour.getEditableText()) {
            editPassFour.setBackgroundResource(R.drawable.image_round_normal);
            if (s.toString().length() == 1) {
                // The last field has no field after it, so it hides the keyboard instead of moving
                // focus.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editPassFour.getWindowToken(), 0);
                if (checkAllFilled()) {
                    btnSet.setEnabled(true);
                } else {
                    btnSet.setEnabled(false);
                }
            } else if (s.toString().length() == 0) {
                editPassFour.setBackgroundResource(R.drawable.holo_circle);
                editPassThree.requestFocus();
                btnSet.setEnabled(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The leading "" makes + join the four fields as strings. For example, fields holding 1,
        // 2, 3 and 4 give "1234".
        String text = ""  + editPassOne.getText() + editPassTwo.getText() + editPassThree.getText() + editPassFour.getText();
        // The mode comes from the button label, matched without regard to case against the English
        // literal. This literal has to agree with the clear_passcode string set in initView.
        if (btnSet.getText().toString().equalsIgnoreCase("Clear Passcode")) {
            // Both sides are trimmed and compared without regard to case before the stored
            // passcode is erased.
            if (text.trim().equalsIgnoreCase(savedPasscode.trim())) {
                // Saving an empty string is how the passcode is marked as not set.
                CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", "");
                Toast.makeText(this, "Passcode remove successfully", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // On a mismatch the error shows and all fields are emptied. Their watchers then
                // disable the button and move the background and focus back to the first field.
                txtSetPasscodeError.setVisibility(View.VISIBLE);
                editPassOne.setText("");
                editPassTwo.setText("");
                editPassThree.setText("");
                editPassFour.setText("");
                editPassOne.requestFocus();
            }
        } else if (btnSet.getText().toString().equalsIgnoreCase("Next")) {
            // Reads the stored passcode fresh here instead of using savedPasscode.
            String mPasscode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
            if (text.trim().equalsIgnoreCase(mPasscode.trim())) {
                editPassOne.setText("");
                editPassTwo.setText("");
                editPassThree.setText("");
                editPassFour.setText("");
                editPassOne.requestFocus();
                // The new label matches neither "Clear Passcode" nor "Next", so the next click
                // reaches the final branch and saves what was entered as the new passcode.
                btnSet.setText(getResources().getString(R.string.change_passcode));
                InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editPassOne, InputMethodManager.SHOW_IMPLICIT);
                txtSetPasscode.setText(getResources().getString(R.string.enter_new_passcode));
                txtPasscodeHints.setText(getResources().getString(R.string.set_passcode_hint));
            } else {
                txtSetPasscodeError.setVisibility(View.VISIBLE);
                editPassOne.setText("");
                editPassTwo.setText("");
                editPassThree.setText("");
                editPassFour.setText("");
                editPassOne.requestFocus();
            }
        } else {
            // Covers both set mode and the second step of change mode. The joined text is stored
            // as it stands, without trimming.
            CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", text);
            // Sets HomeBaseActivity's static activityResultCalled flag before the screen closes.
            HomeBaseActivity.activityResultCalled = true;
            Toast.makeText(this, "Your passcode has been set", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * True only when each of the four fields holds exactly one character.
     */
    public boolean checkAllFilled() {
        if (editPassOne.getEditableText().length() == 1 && editPassTwo.getEditableText().length() == 1 && editPassThree.getEditableText().length() == 1 &&
                editPassFour.getEditableText().length() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
