/*
 * Shows two tabbed pages, personal actions and fast-forward, in a ViewPager tied to a TabLayout,
 * and reopens the page stored in a preference. onCreateView inflates the layout, stores this
 * instance in a static field, builds the pager and tabs, then shows a hint over the tabs.
 * Dismissing the hint opens FastForwardEntryActivity. The current page index is written back to
 * the preference when the view is destroyed, so the next view build reopens that page.
 */
package com.cydafen.onthego.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.activities.FastForwardEntryActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class ActionLogFragment extends Fragment {
    private static final String SHOWCASE_ID = "action_log";
    /**
     * Holds the instance whose view was created last. It is set in onCreateView, is never cleared
     * here, and is returned by getActionLogFragmentObject.
     */
    private static ActionLogFragment mActionLogScreen;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    public ActionLogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_action_log, container, false);

        mActionLogScreen = this;

        initView(rootView);
        // Must run after initView, because the hint targets tabLayout, and tabLayout is only
        // assigned in initView.
        presentShowcase();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stores "3" under SELECTED_TAB each time this screen resumes.
        CydafenAppController.getPreferenceInstance().saveToPreference("SELECTED_TAB", "3");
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
        // Saves the visible page index for initView to restore. viewPager is assigned in initView,
        // so this relies on onCreateView having run.
        CydafenAppController.getPreferenceInstance().saveToPreference("SELECTED_TAB_POSITION", String.valueOf(viewPager.getCurrentItem()));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static ActionLogFragment getActionLogFragmentObject() {
        return mActionLogScreen;
    }

    private void initView(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        setupViewPager(viewPager);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The default "3" marks that no position was saved, since the two pages only have indices
        // 0 and 1. On first launch "3" is read, so the pager opens on page 1, the fast-forward
        // tab. A saved "0" reopens the personal page.
        int selectedTabPosition = Integer.parseInt(CydafenAppController.getPreferenceInstance().readFromPreference("SELECTED_TAB_POSITION", "3"));
        if (selectedTabPosition != 3) {
            viewPager.setCurrentItem(selectedTabPosition);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // The order of addFragment calls sets the page indices: 0 is personal actions and 1 is
        // fast forward.
        adapter.addFragment(new PersonalActionFragment(), getString(R.string.personal_action_tab));
        adapter.addFragment(new FastForwardFragment(), getString(R.string.fast_forward_tab));
        viewPager.setAdapter(adapter);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists are parallel and addFragment keeps them the same length, so index i in
         * each refers to the same page.
         */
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
    }


    private void presentShowcase() {


        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(tabLayout)
                .setDismissText("GOT IT")
                .setDismissTextColor(getResources().getColor(R.color.colorAccent))
                .setContentText(getResources().getString(R.string.action_log_hints))
                .setDelay(200)
                .singleUse(SHOWCASE_ID)
                .withRectangleShape(true)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                        // Once the hint is dismissed, the user is taken straight to
                        // FastForwardEntryActivity.
                        Intent fastForwardActivityIntent = new Intent(getActivity(), FastForwardEntryActivity.class);
                        startActivity(fastForwardActivityIntent);
                    }

                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

                    }
                })
                .show();

    }

}
