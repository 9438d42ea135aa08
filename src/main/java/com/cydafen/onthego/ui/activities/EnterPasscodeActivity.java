/*
 * Collects a four-character passcode in four one-character fields and checks it against the
 * PASSCODE preference. The activity itself is the TextWatcher for all four fields.
 * afterTextChanged moves focus forward when a field gets a character and back when a field is
 * emptied. Filling the fourth field hides the keyboard and calls loginUser, which finishes with
 * RESULT_OK on a match or else clears the fields and shows the error.
 */
package com.cydafen.onthego.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.util.Utils;

public class EnterPasscodeActivity extends AppCompatActivity implements TextWatcher {
    private EditText editEnterPassOne, editEnterPassTwo, editEnterPassThree, editEnterPassFour;
    private TextView txtEnterPasscodeError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_passcode);

        initView();
        Utils.sendAffectedUserDetailsToRaygun();
    }

    private void initView() {
        editEnterPassOne = findViewById(R.id.edit_enter_pass_1);
        editEnterPassTwo = findViewById(R.id.edit_enter_pass_2);
        editEnterPassThree = findViewById(R.id.edit_enter_pass_3);
        editEnterPassFour = findViewById(R.id.edit_enter_pass_4);

        txtEnterPasscodeError = findViewById(R.id.text_enter_passcode_error);

        editEnterPassOne.addTextChangedListener(this);
        editEnterPassTwo.addTextChangedListener(this);
        editEnterPassThree.addTextChangedListener(this);
        editEnterPassFour.addTextChangedListener(this);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Opens the keyboard as soon as the screen is built.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Fields are told apart by their Editable instance, not by content, so one watcher serves
        // all four; lengths other than 0 and 1 do nothing.
        if (editable == editEnterPassOne.getEditableText()) {
            // The first field has no empty branch, since there is no earlier field to go back to.
            // A new character there also hides the error left by a failed attempt.
            if (editable.toString().length() == 1) {
                editEnterPassOne.setBackgroundResource(R.drawable.image_round_selected);
                editEnterPassTwo.requestFocus();
                txtEnterPasscodeError.setVisibility(View.INVISIBLE);
            }
        } else if (editable == editEnterPassTwo.getEditableText()) {
            if (editable.toString().length() == 1) {
                editEnterPassTwo.setBackgroundResource(R.drawable.image_round_selected);
                editEnterPassThree.requestFocus();
            } else if (editable.toString().length() == 0) {
                editEnterPassOne.requestFocus();
            }
        } else if (editable == editEnterPassThree.getEditableText()) {
            if (editable.toString().length() == 1) {
                editEnterPassThree.setBackgroundResource(R.drawable.image_round_selected);
                editEnterPassFour.requestFocus();
            } else if (editable.toString().length() == 0) {
                editEnterPassTwo.requestFocus();
            }
        } else if (editable == editEnterPassFour.getEditableText()) {
            if (editable.toString().length() == 1) {
                editEnterPassFour.setBackgroundResource(R.drawable.image_round_selected);
                // Completing the fourth field hides the keyboard and checks the passcode at once.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editEnterPassFour.getWindowToken(), 0);
                loginUser();
            } else if (editable.toString().length() == 0) {
                editEnterPassThree.requestFocus();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    private void loginUser() {
        // Joins the fields in order, e.g. 1, 2, 3, 4 gives "1234".
        String enteredPasscode = "" + editEnterPassOne.getText() + editEnterPassTwo.getText()
                + editEnterPassThree.getText() + editEnterPassFour.getText();
        String prefPasscode = CydafenAppController.getPreferenceInstance()
                .readFromPreference("PASSCODE", "");

        // Both sides are trimmed and compared ignoring case, so a stored "ab12 " matches a typed
        // "AB12".
        if (enteredPasscode.trim().equalsIgnoreCase(prefPasscode.trim())) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Each clear fires afterTextChanged: emptying fields two, three and four moves focus
            // to fields one, two and three in turn, so focus is moved back to field one
            // afterwards.
            editEnterPassOne.setText("");
            editEnterPassTwo.setText("");
            editEnterPassThree.setText("");
            editEnterPassFour.setText("");
            editEnterPassOne.requestFocus();
            editEnterPassOne.setFocusable(true);
            txtEnterPasscodeError.setVisibility(View.VISIBLE);

            // Backgrounds go back to the unfilled style to match the emptied fields.
            editEnterPassOne.setBackgroundResource(R.drawable.holo_circle);
            editEnterPassTwo.setBackgroundResource(R.drawable.holo_circle);
            editEnterPassThree.setBackgroundResource(R.drawable.holo_circle);
            editEnterPassFour.setBackgroundResource(R.drawable.holo_circle);
        }
    }
}
