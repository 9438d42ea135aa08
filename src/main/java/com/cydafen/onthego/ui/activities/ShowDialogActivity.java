/*
 * Shows a push message, taken from the msg intent extra, on a screen with a single OK button. The
 * public static mShowDialogActivity is true while the screen is open and is cleared on OK or back.
 * On OK, the tab number in the stored PUSH_DATA JSON routes the push to a fragment's
 * handlePushData, or queues it when the selected tab is 3. The interface IPushDataHandle declares
 * a method with that same signature.
 */
package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.fragments.ExchangeFragment;
import com.cydafen.onthego.ui.fragments.HelpFragment;
import com.cydafen.onthego.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowDialogActivity extends AppCompatActivity {

    /**
     * Readable without an instance; it is set in onCreate and cleared on OK or back.
     */
    public static boolean mShowDialogActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_dialog);
        mShowDialogActivity = true;
        AppCompatButton btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowDialogActivity = false;
                // finish only schedules the close, so the rest of this handler still runs.
                finish();
                Utils.isInternetModeEnable(getApplicationContext());
                String mCurrentNotification = CydafenAppController.getPreferenceInstance().
                        readFromPreference("PUSH_DATA", "");
                // The value stays -1 when there is no push data or when T is missing or not
                // numeric, and then no fragment is called.
                int mtab = -1;
                if (!mCurrentNotification.equalsIgnoreCase("")) {
                    try {
                        JSONObject response = new JSONObject(mCurrentNotification);
                        // T is parsed as a double and truncated, so "1.0" and "1" both give tab 1.
                        mtab = (int)Double.parseDouble((response.getString("T")));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("mtab value:::"+mtab);
                // Routing happens only when the current screen is 3; on any other screen the push
                // is neither queued nor handed to a fragment.
                if (Utils.getCurrentScreen(getApplicationContext()) == 3) {
                    Bundle mBundle = getIntent().getExtras();
                    System.out.println("bundle in show activity::"+mBundle);
                    String mTab = CydafenAppController.getPreferenceInstance().
                            readFromPreference("SELECTED_TAB", "");
                    System.out.println("current tab::"+mTab);
                    // With tab "3" selected, the push is queued through addPushCommandsToStack
                    // instead of being handed to a fragment.
                    if (mTab.equals("3")) {
                        Utils.addPushCommandsToStack(true);
                    } else {
                        // Tabs 0 and 1 both go to EnterpriseFragment, 3 goes to ExchangeFragment
                        // and 4 to HelpFragment. A value of 2 or any other number is dropped, as
                        // is a null currentObject. The pushBundle extra defaults to false.
                        if (mtab == 0) {
                            if (EnterpriseFragment.currentObject != null) {
                                EnterpriseFragment.currentObject.handlePushData(getIntent().getBooleanExtra("pushBundle",false));
                            }
                        } else if (mtab == 1) {
                            if (EnterpriseFragment.currentObject != null) {
                                EnterpriseFragment.currentObject.handlePushData(getIntent().getBooleanExtra("pushBundle",false));
                            }
                        } else if (mtab == 3) {
                            if (ExchangeFragment.currentObject != null) {
                                ExchangeFragment.currentObject.handlePushData(getIntent().getBooleanExtra("pushBundle",false));
                            }
                        } else if (mtab == 4) {
                            if (HelpFragment.currentObject != null) {
                                HelpFragment.currentObject.handlePushData(getIntent().getBooleanExtra("pushBundle",false));
                            }
                        }
                    }
                }
                HomeBaseActivity.activityResultCalled = true;
            }
        });
        TextView tvNotification = findViewById(R.id.text_notification);
        tvNotification.setText(getIntent().getStringExtra("msg"));
        Utils.sendAffectedUserDetailsToRaygun();

    }

    @Override
    public void onBackPressed() {
        // Back clears the flag as OK does, but skips the push routing.
        mShowDialogActivity = false;
        super.onBackPressed();
    }

    /**
     * A single callback taking the pushBundle flag, matching the handlePushData calls made on the
     * fragments above.
     */
    public interface IPushDataHandle {
        void handlePushData(boolean bundleStatus);
    }
}
