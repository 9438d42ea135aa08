/*
 * Runs a two-page introductory tour: a ViewPager shows one fragment per page, two indicator images
 * mark the current page, and Next, Skip and Finish buttons drive navigation. The activity's page
 * field is shared by the Next button, which increments it, and the page-change listener, which
 * resets it to the page actually selected, so taps and swipes stay in step. Skip and Finish both
 * open HomeBaseActivity, store "true" under "user_taken_tour" in the app preferences and close the
 * tour. Button and page texts come from a JSON object stored under "LANGUAGE" in preferences, with
 * a string resource used for each key the JSON lacks.
 */
package com.cydafen.onthego.ui.activities;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.widget.IntroPageTransformer;
import com.cydafen.onthego.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the pager and its controls. All wiring happens in onCreate, which must assign indicators
 * before updateIndicators is first called, since that method reads the array without a null check.
 */
public class TourActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Button mSkipBtn;
    private ImageButton mNextBtn;
    private Button mFinishBtn;
    /**
     * The two page-indicator images, gathered in page order into indicators during onCreate.
     */
    ImageView zero, one;
    /**
     * Index of the page on screen. It starts at 0, Next increments it, and onPageSelected
     * overwrites it with the page the pager settled on.
     */
    int page = 0;

    /**
     * Indicator views indexed by page, so entry i is highlighted when page i is shown.
     */
    ImageView[] indicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop on, so both window changes are skipped on
        // older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lay the content out behind the status bar and tint the status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        }
        setContentView(R.layout.activity_tour);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mNextBtn = (ImageButton) findViewById(R.id.intro_btn_next);
        // On Lollipop and earlier, the chevron is supplied through VectorDrawableCompat instead of
        // being left to the layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            mNextBtn.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_chevron_right_24dp, null));

        }
        mSkipBtn = (Button) findViewById(R.id.intro_btn_skip);
        // Both buttons must be found before setLanguageForLabels runs below, because it writes
        // their text.
        mFinishBtn = (Button) findViewById(R.id.intro_btn_finish);

        //initializing language for buttons
        setLanguageForLabels();

        zero = (ImageView) findViewById(R.id.intro_indicator_0);
        one = (ImageView) findViewById(R.id.intro_indicator_1);

        // The array order must match page order, because updateIndicators compares each array
        // index with a page position.
        indicators = new ImageView[]{zero, one};


        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The listener is attached only further down, so onPageSelected cannot fire for this
        // initial item. updateIndicators is therefore called by hand to highlight page 0.
        mViewPager.setCurrentItem(page);
        mViewPager.setPageTransformer(false, new IntroPageTransformer());
        updateIndicators(page);

        final int color1 = ContextCompat.getColor(this, R.color.colorAccentPressed);
        final int color2 = ContextCompat.getColor(this, R.color.colorAccentPressed);

        // One colour per page, indexed by page position, for the blend in onPageScrolled.
        final int[] colorList = new int[]{color1, color2};

        final ArgbEvaluator evaluator = new ArgbEvaluator();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left of the drag and positionOffset runs from 0 to
                // 1. For example, position 0 at offset 0.5 gives the midpoint between colorList[0]
                // and colorList[1]. On the last page, position 1, both ends use index 1, so the
                // lookup never reaches past the two-entry array.
                int colorUpdate = (Integer) evaluator.evaluate(positionOffset, colorList[position], colorList[position == 1 ? position : position + 1]);
                mViewPager.setBackgroundColor(colorUpdate);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared page field in step with swipes, so a later Next tap advances
                // from the page actually shown.
                page = position;
                updateIndicators(page);

                // When a page settles, the background snaps to that page's colour, replacing any
                // partial blend left by onPageScrolled.
                switch (position) {

                    case 0:
                        mViewPager.setBackgroundColor(color1);
                        break;

                    case 1:
                        mViewPager.setBackgroundColor(color2);
                        break;

                }

                // Page 1 is the last page: there Next and Skip are hidden and Finish is shown. On
                // page 0 it is the reverse.
                mNextBtn.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
                mFinishBtn.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                mSkipBtn.setVisibility(position == 1 ? View.GONE : View.VISIBLE);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From page 0 this sets page to 1 and smooth-scrolls. onPageSelected then stores 1
                // again and swaps the buttons, so Next is hidden on the last page.
                page += 1;
                mViewPager.setCurrentItem(page, true);
            }
        });


        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Started homebase activity
                Intent mIntent = new Intent(TourActivity.this, HomeBaseActivity.class);
                // The home screen is started before the preference is written and the activity
                // finishes. Both steps run in the same click.
                startActivity(mIntent);

                //saved "true" for tour taken by this user in preferences
                CydafenAppController.getPreferenceInstance().saveToPreference("user_taken_tour", "true");
                // finish removes the tour from the back stack, so Back on the home screen does not
                // return here.
                finish();
            }
        });

        // Behaves exactly like Skip: open HomeBaseActivity, record that the tour was taken, and
        // close.
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Started homebase activity
                Intent mIntent = new Intent(TourActivity.this, HomeBaseActivity.class);
                startActivity(mIntent);

                //saved "true" for tour taken by this user in preferences
                CydafenAppController.getPreferenceInstance().saveToPreference("user_taken_tour", "true");
                finish();
            }
        });

        //Raygun user details handling
        Utils.sendAffectedUserDetailsToRaygun();
    }

    /**
     * Initializing language labels from preferences
     * and setting to screen labels
     */
    private void setLanguageForLabels() {
        try {
            // With no stored value, the default "" does not parse as a JSON object. The
            // constructor throws, the catch below logs it, and both buttons keep whatever text the
            // layout gave them.
            JSONObject mLabelObj = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
            // Each label falls back to its own string resource when its key is absent, so a
            // partial JSON object still fills both buttons.
            String mSkip = mLabelObj.has("SKIP") ? mLabelObj.getString("SKIP") : getResources().getString(R.string.SKIP);
            String mLogin = mLabelObj.has("LOG_IN") ? mLabelObj.getString("LOG_IN") : getResources().getString(R.string.LOG_IN);

            mSkipBtn.setText(mSkip);
            mFinishBtn.setText(mLogin);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Highlights exactly one indicator. For position 1, indicator 0 gets indicator_unselected and
     * indicator 1 gets indicator_selected. A position outside 0 to 1 leaves every indicator
     * unselected.
     */
    void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager does not already hold a
         * fragment for that position. Otherwise the existing fragment is reused, so page content
         * is built once per fragment.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist only for positions 0 and 1. Any other position falls through to null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
            }
            return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Page index read from the arguments in onCreate. It picks the layout and is stored as the
         * root view's tag.
         */
        private int mPage;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The index is passed through an arguments Bundle rather than a field, because the
            // framework keeps arguments when it recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This relies on newInstance having set arguments. A fragment built any other way has
            // null arguments, and this line throws.
            mPage = getArguments().getInt(ARG_SECTION_NUMBER);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Page 0 inflates fragment_tour_two and page 1 inflates fragment_tour_three.
            int layout = 0;
            switch (mPage) {
                case 0:
                    layout = R.layout.fragment_tour_two;
                    break;
                case 1:
                    layout = R.layout.fragment_tour_three;
                    break;
            }
            // attachToRoot is false because the ViewPager adds the returned view to its container
            // itself.
            android.view.View rootView = getActivity().getLayoutInflater().inflate(layout, container, false);
            // Storing the page index as the tag makes it available to anything that holds only the
            // view, such as a page transformer, which receives just the page view.
            rootView.setTag(mPage);

            // findViewById returns null for ids the inflated layout does not contain, so views
            // belonging only to the other page's layout stay null here.
            TextView tv_mobile_access = (TextView) rootView.findViewById(R.id.tv_mobile_access);
            TextView tv_actions = (TextView) rootView.findViewById(R.id.tv_actions);
            TextView tv_quick_notes = (TextView) rootView.findViewById(R.id.tv_quick_notes);
            TextView tv_follow_up = (TextView) rootView.findViewById(R.id.tv_follow_up);
            TextView tv_scan_qr_codes_tour = (TextView) rootView.findViewById(R.id.tv_scan_qr_codes);
            TextView tv_no_internet = (TextView) rootView.findViewById(R.id.tv_no_internet);
            TextView tv_no_problem = (TextView) rootView.findViewById(R.id.tv_no_problem);
            TextView tv_go_offline = (TextView) rootView.findViewById(R.id.tv_go_offline);
            TextView tv_go_there_with = (TextView) rootView.findViewById(R.id.tv_go_there);
            TextView tv_gprs_beacons = (TextView) rootView.findViewById(R.id.tv_gps);
            TextView tv_voice_to_n = (TextView) rootView.findViewById(R.id.tv_voice_to);
            TextView tv_text_input = (TextView) rootView.findViewById(R.id.tv_text_input);
            TextView tv_virtual_assistant = (TextView) rootView.findViewById(R.id.tv_virtual_assistant);
            TextView tv_on_command = (TextView) rootView.findViewById(R.id.tv_on_command);

            TextView tv_ehs_and = (TextView) rootView.findViewById(R.id.tv_ehs);
            TextView tv_sustainability = (TextView) rootView.findViewById(R.id.tv_sustain);
            TextView tv_quality = (TextView) rootView.findViewById(R.id.tv_quality);
            TextView tv_security = (TextView) rootView.findViewById(R.id.tv_security);
            TextView tv_responsible = (TextView) rootView.findViewById(R.id.tv_responsible);
            TextView mSourcing = (TextView) rootView.findViewById(R.id.tv_sourcing);
            TextView mProduct = (TextView) rootView.findViewById(R.id.tv_product);
            TextView mStewardship = (TextView) rootView.findViewById(R.id.tv_stewardship);
            TextView mAsset = (TextView) rootView.findViewById(R.id.tv_asset);
            TextView mManagement = (TextView) rootView.findViewById(R.id.tv_management);


            // All values start as null and are filled in the try block. If getString throws
            // partway, values not yet reached stay null when they are set on the views below.
            String mobileAccessTextValue = null;
            String actionsTextValue = null;
            String quickNotesTextValue = null;
            String followUpTextValue = null;
            String scanQrCodesTextValue = null;
            String noInternetTextValue = null;
            String noProblemTextValue = null;
            String goOfflineTextValue = null;
            String goThereWithTextValue = null;
            String gprsBeaconsTextValue = null;
            String voiceToTextValue = null;
            String textInputTextValue = null;
            String virtualAssistanceTextValue = null;
            String onCommandTextValue = null;

            String ehsAndTextValue = null;
            String sustainabilityValue = null;
            String qualityTextValue = null;
            String responsibleTextValue = null;
            String securityTextValue = null;
            String sourcing= null;
            String product= null;
            String stewardship= null;
            String asset= null;
            String managementTextValue= null;

            try {
                // The same per-key fallback as setLanguageForLabels applies. If the stored string
                // does not parse as a JSON object, it is treated as empty, so every value falls
                // back on its string resource.
                JSONObject mLabelObj = parseLabels(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
                // For example, if the stored JSON is {"ACTIONS":"X"}, actionsTextValue becomes
                // "X", while MOBILE_ACCESS, being absent, comes from R.string.MOBILE_ACCESS. Every
                // block below follows the same pattern.
                if (mLabelObj.has("MOBILE_ACCESS")) {
                    mobileAccessTextValue = mLabelObj.getString("MOBILE_ACCESS");
                } else {
                    mobileAccessTextValue = getResources().getString(R.string.MOBILE_ACCESS);
                }
                if (mLabelObj.has("ACTIONS")) {
                    actionsTextValue = mLabelObj.getString("ACTIONS");
                } else {
                    actionsTextValue = getResources().getString(R.string.ACTIONS);
                }
                if (mLabelObj.has("NOTES_QUICK")) {
                    quickNotesTextValue = mLabelObj.getString("NOTES_QUICK");
                } else {
                    quickNotesTextValue = getResources().getString(R.string.NOTES_QUICK);
                }
                if (mLabelObj.has("FALLOW_UP")) {
                    followUpTextValue = mLabelObj.getString("FALLOW_UP");
                } else {
                    followUpTextValue = getResources().getString(R.string.FALLOW_UP);
                }
                if (mLabelObj.has("SCAN_QR_CODES")) {
                    scanQrCodesTextValue = mLabelObj.getString("SCAN_QR_CODES");
                } else {
                    scanQrCodesTextValue = getResources().getString(R.string.SCAN_QR_CODES);
                }
                if (mLabelObj.has("NO_INTERNET_TOUR")) {
                    noInternetTextValue = mLabelObj.getString("NO_INTERNET_TOUR");
                } else {
                    noInternetTextValue = getResources().getString(R.string.NO_INTERNET_TOUR);
                }
                if (mLabelObj.has("NO_PROBLEM_GO_OFFLINE")) {
                    noProblemTextValue = mLabelObj.getString("NO_PROBLEM_GO_OFFLINE");
                } else {
                    noProblemTextValue = getResources().getString(R.string.NO_PROBLEM_GO_OFFLINE);
                }
                if (mLabelObj.has("GO_OFFLINE")) {
                    goOfflineTextValue = mLabelObj.getString("GO_OFFLINE");
                } else {
                    goOfflineTextValue = getResources().getString(R.string.GO_OFFLINE);
                }
                if (mLabelObj.has("GO_THERE_WITH")) {
                    goThereWithTextValue = mLabelObj.getString("GO_THERE_WITH");
                } else {
                    goThereWithTextValue = getResources().getString(R.string.GO_THERE_WITH);
                }
                if (mLabelObj.has("GPRS_BEACONS")) {
                    gprsBeaconsTextValue = mLabelObj.getString("GPRS_BEACONS");
                } else {
                    gprsBeaconsTextValue = getResources().getString(R.string.GPRS_BEACONS);
                }
                if (mLabelObj.has("VOICE_TO")) {
                    voiceToTextValue = mLabelObj.getString("VOICE_TO");
                } else {
                    voiceToTextValue = getResources().getString(R.string.VOICE_TO);
                }
                if (mLabelObj.has("TEXT_INPUT")) {
                    textInputTextValue = mLabelObj.getString("TEXT_INPUT");
                } else {
                    textInputTextValue = getResources().getString(R.string.TEXT_INPUT);
                }
                if (mLabelObj.has("VIRTUAL_ASSISTANT")) {
                    virtualAssistanceTextValue = mLabelObj.getString("VIRTUAL_ASSISTANT");
                } else {
                    virtualAssistanceTextValue = getResources().getString(R.string.VIRTUAL_ASSISTANT);
                }
                if (mLabelObj.has("ON_COMMAND")) {
                    onCommandTextValue = mLabelObj.getString("ON_COMMAND");
                } else {
                    onCommandTextValue = getResources().getString(R.string.ON_COMMAND);
                }

                if (mLabelObj.has("EHS_AND")) {
                    ehsAndTextValue = mLabelObj.getString("EHS_AND");
                } else {
                    ehsAndTextValue = getResources().getString(R.string.EHS_AND);
                }
                if (mLabelObj.has("SUSTAINABILITY")) {
                    sustainabilityValue = mLabelObj.getString("SUSTAINABILITY");
                } else {
                    sustainabilityValue = getResources().getString(R.string.SUSTAINABILITY);
                }
                if (mLabelObj.has("QUALITY")) {
                    qualityTextValue = mLabelObj.getString("QUALITY");
                } else {
                    qualityTextValue = getResources().getString(R.string.QUALITY);
                }
                if (mLabelObj.has("SECURITY")) {
                    securityTextValue = mLabelObj.getString("SECURITY");
                } else {
                    securityTextValue = getResources().getString(R.string.SECURITY);
                }
                if (mLabelObj.has("RESPONSIBLE")) {
                    responsibleTextValue = mLabelObj.getString("RESPONSIBLE");
                } else {
                    responsibleTextValue = getResources().getString(R.string.RESPONSIBLE);
                }
                if (mLabelObj.has("SOURCING")) {
                    sourcing = mLabelObj.getString("SOURCING");
                } else {
                    sourcing = getResources().getString(R.string.SOURCING);
                }
                if (mLabelObj.has("PRODUCT")) {
                    product = mLabelObj.getString("PRODUCT");
                } else {
                    product = getResources().getString(R.string.PRODUCT);
                }
                if (mLabelObj.has("STEWARDSHIP")) {
                    stewardship = mLabelObj.getString("STEWARDSHIP");
                } else {
                    stewardship = getResources().getString(R.string.STEWARDSHIP);
                }
                if (mLabelObj.has("ASSET")) {
                    asset = mLabelObj.getString("ASSET");
                } else {
                    asset = getResources().getString(R.string.ASSET);
                }
                if (mLabelObj.has("MANAGEMENT")) {
                    managementTextValue = mLabelObj.getString("MANAGEMENT");
                } else {
                    managementTextValue = getResources().getString(R.string.MANAGEMENT);
                }

                if (mLabelObj.has("CYDAFEN_MOBILE")) {
                    mLabelObj.getString("CYDAFEN_MOBILE");
                } else {
                    getResources().getString(R.string.CYDAFEN_MOBILE);
                }
                if (mLabelObj.has("ANYTIME_ANYWHERE")) {
                    mLabelObj.getString("ANYTIME_ANYWHERE");
                } else {
                    getResources().getString(R.string.ANYTIME_ANYWHERE);
                }
                if (mLabelObj.has("WELCOME_TO_APP")) {
                    mLabelObj.getString("WELCOME_TO_APP");
                } else {
                    getResources().getString(R.string.WELCOME_TO_APP);
                }
                if (mLabelObj.has("DESIGNED_FOR_MOBILE")) {
                    mLabelObj.getString("DESIGNED_FOR_MOBILE");
                } else {
                    getResources().getString(R.string.DESIGNED_FOR_MOBILE);
                }

            } catch (JSONException e) {
                // Only getString can throw here, since parseLabels already handles parse failures.
                // The exception is logged, and the views are still filled with whatever values
                // were read.
                e.printStackTrace();
            }

            // Only the first view of this group is checked. The other thirteen views are assumed
            // to exist in the same layout whenever tv_mobile_access does, otherwise a missing one
            // throws a NullPointerException.
            if (tv_mobile_access != null) {
                tv_mobile_access.setText(mobileAccessTextValue);
                tv_actions.setText(actionsTextValue);
                tv_quick_notes.setText(quickNotesTextValue);
                tv_follow_up.setText(followUpTextValue);
                tv_scan_qr_codes_tour.setText(scanQrCodesTextValue);
                tv_no_internet.setText(noInternetTextValue);
                tv_no_problem.setText(noProblemTextValue);
                tv_go_offline.setText(goOfflineTextValue);
                tv_go_there_with.setText(goThereWithTextValue);
                tv_gprs_beacons.setText(gprsBeaconsTextValue);
                tv_voice_to_n.setText(voiceToTextValue);
                tv_text_input.setText(textInputTextValue);
                tv_virtual_assistant.setText(virtualAssistanceTextValue);
                tv_on_command.setText(onCommandTextValue);
            }

            // Same rule for the second group: tv_ehs_and decides whether all ten of these views
            // are present in the inflated layout.
            if (tv_ehs_and != null) {
                tv_ehs_and.setText(ehsAndTextValue);
                tv_sustainability.setText(sustainabilityValue);
                tv_quality.setText(qualityTextValue);
                tv_security.setText(securityTextValue);
                tv_responsible.setText(responsibleTextValue);
                mSourcing.setText(sourcing);
                mProduct.setText(product);
                mStewardship.setText(stewardship);
                mAsset.setText(asset);
                mManagement.setText(managementTextValue);
            }

            // The root is returned whichever groups were filled, so a layout with neither group
            // still shows its static content.
            return rootView;
        }

        /**
         * Turns the stored preference string into a JSONObject. On a parse failure, including the
         * "" default, it logs the error and returns an empty object, so every has() check in
         * onCreateView is false and each text falls back to its resource.
         */
        private static JSONObject parseLabels(String json) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }

    }
}
