package com.cydafen.onthego.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message shown over a page, inside the page's own layout, until it is hidden.
 */
public class ATMHud {

    private final FrameLayout mHost;
    private final TextView mMessage;

    public ATMHud(FrameLayout host, Activity activity) {
        mHost = host;
        mMessage = new TextView(activity);
        mMessage.setBackgroundColor(0xCC000000);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setPadding(48, 32, 48, 32);
    }

    public void showToast(String message) {
        mMessage.setText(message);
        if (mMessage.getParent() == null) {
            mHost.addView(mMessage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void hideToast() {
        mHost.removeView(mMessage);
    }
}
