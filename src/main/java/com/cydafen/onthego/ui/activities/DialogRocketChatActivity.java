package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.util.Utils;

/**
 * Dialog activity to show a Rocket.chat notification at top of the screen. USER can Accept or Decline the Rocket chat.
 */
public class DialogRocketChatActivity extends AppCompatActivity {

  private TextView txtRcNotification;
  private AppCompatButton btnAccept;
  private AppCompatButton btnDecline;
  /**
   * True while this dialog is open; cleared on Accept, Decline and back press.
   */
  public static boolean mShowDialogActivity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialog_rocket_chat);
    mShowDialogActivity = true;

    txtRcNotification = (TextView) findViewById(R.id.text_rc_notification);
    btnAccept = (AppCompatButton) findViewById(R.id.btn_accept);
    btnDecline = (AppCompatButton) findViewById(R.id.btn_decline);

    /* A Click listener on Accept Button, which hands the push data to the
       current EnterpriseFragment and closes the dialog.
    */
    btnAccept.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        System.out.println("Accept");
        // The "args" extra is passed as the handler's messageTitle argument.
        EnterpriseFragment.currentObject.handleRcPushData(getIntent().getStringExtra("msg"), getIntent().getStringExtra("args"));
        mShowDialogActivity = false;
        finish();
        // Still runs after finish(), which only schedules the close and does not leave this
        // method.
        HomeBaseActivity.activityResultCalled = true;
      }
    });

    /* A click listener on Decline Button, which closes the dialog.
    */
    btnDecline.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        System.out.println("Decline");
        mShowDialogActivity = false;
        finish();
        HomeBaseActivity.activityResultCalled = true;
      }
    });

    //Set the Push Notification message
    txtRcNotification.setText(getIntent().getStringExtra("msg"));
    Utils.sendAffectedUserDetailsToRaygun();
  }

  @Override
  public void onBackPressed() {
    // Cleared before super, which finishes the activity.
    mShowDialogActivity = false;
    super.onBackPressed();
  }

  /**
   * An interface to handle rocket Chat Push Data.
   */
  public interface IRCPushDataHandle {
    /**
     * Handle Push Data
     *
     * @param pushData     Push message
     * @param messageTitle Arguments sent with the push
     */
    void handleRcPushData(String pushData, String messageTitle);
  }
}
