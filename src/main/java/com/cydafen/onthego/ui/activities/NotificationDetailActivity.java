package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one stored push message: its text ("TITLE"), date ("DATE") and time ("TIME").
 */
public class NotificationDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        ((TextView) findViewById(R.id.notification_detail_message)).setText(getIntent().getStringExtra("TITLE"));
        ((TextView) findViewById(R.id.notification_detail_date)).setText(getIntent().getStringExtra("DATE"));
        ((TextView) findViewById(R.id.notification_detail_time)).setText(getIntent().getStringExtra("TIME"));
        String title = getResources().getString(R.string.NOTIFICATIONS);
        try {
            JSONObject response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
            if (response.has("NOTIFICATIONS")) {
                title = response.getString("NOTIFICATIONS");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTitle(title);
    }
}
