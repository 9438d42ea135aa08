/*
 * Hosts a two-tab pager with an inbox page and a saved-messages page, titled from the language
 * JSON in preferences with string-resource fallbacks. onResume re-reads the language and rebuilds
 * the pager adapter each time, keeping the current page index. onDestroyView stores that index in
 * the SELECT_TAB_POSITION preference. A static field exposes the fragment whose view was created
 * last, and only that same fragment clears it in onDestroy. Every page selection calls
 * notifyDataSetChanged, and because the adapter reports POSITION_NONE for each item, the pager
 * drops and re-adds its pages each time.
 */
package com.cydafen.onthego.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.util.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the fragment whose view was created most recently. It is cleared when that fragment is
     * destroyed.
     */
    private static NotificationsFragment mActionLogScreen;
    /**
     * Reloaded on every resume so the tab titles follow the current language preference.
     */
    private JSONObject response;
    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Stored before initView so getActionLogFragmentObject returns this instance as soon as
        // the view exists.
        mActionLogScreen = this;
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setCurrentView("NotificationsFragment");
        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        // Runs on every resume, so the adapter and both page fragments are rebuilt each time;
        // viewPager was assigned in initView during onCreateView.
        setupViewPager(viewPager);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saved as a string; for example, "1" when the second tab is showing.
        CydafenAppController.getPreferenceInstance().saveToPreference("SELECTED_TAB_POSITION", String.valueOf(viewPager.getCurrentItem()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance's destruction from clearing a reference that
        // a newer instance has already taken.
        if (mActionLogScreen == this) {
            mActionLogScreen = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static NotificationsFragment getActionLogFragmentObject() {
        return mActionLogScreen;
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_notification);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_notification);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            float sumPositionAndPositionOffset;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // v + i it's current position
                float currentPositionOffset = v + i;
                // For example, with i=0 and v=0.4 the sum is 0.4; if the previous sum was 0.2, it
                // is larger and the first message is logged.
                if (currentPositionOffset > sumPositionAndPositionOffset) {
                    Log.i("NotificationFragment", "Swipe from left to right");
                } else {
                    Log.i("NotificationFragment", "Swipe from right to left");
                }
                sumPositionAndPositionOffset = currentPositionOffset;
            }

            @Override
            public void onPageSelected(int i) {
                // adapter is assigned in setupViewPager before setAdapter, so it is set by the
                // time a page can be selected.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private ViewPagerAdapter adapter;

    private void setupViewPager(ViewPager viewPager) {
        // The index is read before the new adapter replaces the old one, then restored without
        // animation.
        int currentItem = viewPager.getCurrentItem();
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        String inbox = null;
        String saved = null;
        try {
            inbox = response.has("INBOX") ? response.getString("INBOX") : getResources().getString(R.string.INBOX);
            saved = response.has("SAVED") ? response.getString("SAVED") : getResources().getString(R.string.SAVED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.addFragment(new MessagesFragment(), inbox);
        adapter.addFragment(new SavedMessagesFragment(), saved);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem, false);

    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills in the same order,
     * so index i in both lists refers to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged runs.
            return POSITION_NONE;
        }
    }
}
