package com.cydafen.onthego.ui.widget.fingerprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.activities.SetPassCodeConditionActivity;

/**
 * Asks for the fingerprint that unlocks the passcode screen's key (Stage.FINGERPRINT); when no
 * fingerprint can be used (Stage.PASSWORD) or a new one was enrolled and the key is no longer
 * valid (Stage.NEW_FINGERPRINT_ENROLLED), the app's passcode is asked for instead. Either way the
 * host SetPassCodeConditionActivity is told through onPurchased(withFingerprint).
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }

    private FingerprintManager.CryptoObject mCryptoObject;
    private Stage mStage = Stage.FINGERPRINT;
    private CancellationSignal mCancellationSignal;
    private AlertDialog mDialog;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.ENTER_PASSCODE))
                .setNegativeButton(getString(R.string.CANCEL), null);
        if (mStage == Stage.FINGERPRINT) {
            builder.setMessage("Touch the fingerprint sensor");
        } else {
            final EditText passCode = new EditText(getActivity());
            passCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setMessage(mStage == Stage.NEW_FINGERPRINT_ENROLLED
                    ? "A new fingerprint was added to this device; enter your passcode" : "Enter your passcode")
                    .setView(passCode)
                    .setPositiveButton(getString(R.string.OK), null);
            mDialog = builder.create();
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String saved = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
                            if (passCode.getText().toString().trim().equalsIgnoreCase(saved.trim())) {
                                SetPassCodeConditionActivity activity = (SetPassCodeConditionActivity) getActivity();
                                dismiss();
                                activity.onPurchased(false);
                            } else {
                                passCode.setText("");
                                passCode.setError(getString(R.string.INCORRECT_PASSCODE));
                            }
                        }
                    });
                }
            });
            return mDialog;
        }
        mDialog = builder.create();
        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStage == Stage.FINGERPRINT) {
            FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
            mCancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(mCryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    SetPassCodeConditionActivity activity = (SetPassCodeConditionActivity) getActivity();
                    dismiss();
                    activity.onPurchased(true);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    mDialog.setMessage(errString);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    mDialog.setMessage(helpString);
                }

                @Override
                public void onAuthenticationFailed() {
                    mDialog.setMessage("Fingerprint not recognized, try again");
                }
            }, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
