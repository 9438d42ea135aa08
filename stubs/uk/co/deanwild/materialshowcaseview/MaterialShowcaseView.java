package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the one-time hint library (uk.co.deanwild:materialshowcaseview, not served by any
 * reachable registry), written from the app's calls: a dimmed overlay on the activity's window with
 * the hint text beside its target and a dismiss text. With singleUse(id) it is shown once per id
 * (remembered in shared preferences); dismissing it tells the listener.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS = "material_showcaseview_prefs";

    private View mTarget;
    private String mSingleUseId;
    private int mDelay;
    private boolean mRectangle;
    private IShowcaseListener mListener;
    private final TextView mContentText;
    private final TextView mDismissText;
    private boolean mDismissed;

    public MaterialShowcaseView(Context context) {
        super(context);
        setBackgroundColor(0xDD000000);
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        mContentText = new TextView(context);
        mContentText.setTextColor(Color.WHITE);
        mDismissText = new TextView(context);
        mDismissText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        box.addView(mContentText);
        box.addView(mDismissText);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hide() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mListener != null) {
            mListener.onShowcaseDismissed(this);
        }
    }

    private boolean show(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (mSingleUseId != null && preferences.getBoolean(mSingleUseId, false)) {
            return false;
        }
        postDelayedOn(activity, new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || mDismissed) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                if (mTarget != null) {
                    Rect rect = new Rect();
                    mTarget.getGlobalVisibleRect(rect);
                    setPadding(0, rect.bottom, 0, 0);
                }
                if (mSingleUseId != null) {
                    preferences.edit().putBoolean(mSingleUseId, true).apply();
                }
                decor.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mListener != null) {
                    mListener.onShowcaseDisplayed(MaterialShowcaseView.this);
                }
            }
        });
        return true;
    }

    private void postDelayedOn(Activity activity, Runnable runnable) {
        activity.getWindow().getDecorView().postDelayed(runnable, mDelay);
    }

    public static class Builder {
        private final Activity mActivity;
        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mActivity = activity;
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            mView.mDismissText.setText(text);
            return this;
        }

        public Builder setDismissTextColor(int color) {
            mView.mDismissText.setTextColor(color);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mContentText.setText(text);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            mView.mDelay = delayMillis;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            mView.mSingleUseId = showcaseId;
            return this;
        }

        public Builder withRectangleShape(boolean fullWidth) {
            mView.mRectangle = true;
            return this;
        }

        public Builder withCircleShape() {
            mView.mRectangle = false;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            mView.mListener = listener;
            return this;
        }

        public MaterialShowcaseView show() {
            mView.show(mActivity);
            return mView;
        }
    }
}
