/*
 * Hosts the navigation drawer's list, filled from the HomeBaseActivity's drawer items, and
 * connects the drawer to the toolbar through an ActionBarDrawerToggle. The host calls setUp once
 * the fragment's view exists. Until the "user_learned_drawer" preference reads true, setUp opens
 * the drawer on a fresh start, and the first open stores the flag. Every open or close invalidates
 * the options menu.
 */
package com.cydafen.onthego.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.adapters.DrawerAdapter;

public class NavigationDrawerFragment extends Fragment {

    private DrawerAdapter adapter;
    private RecyclerView recyclerView;
    private View mContainerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private CydafenSharedPreferences mCydafenPreferences;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCydafenPreferences = new CydafenSharedPreferences(getActivity());
        // Boolean.valueOf yields true only for the text "true", ignoring case, so a missing
        // preference reads as false.
        mUserLearnedDrawer = Boolean.valueOf(mCydafenPreferences.readFromPreference("user_learned_drawer", "false"));

        // A recreated fragment is marked so that setUp does not reopen the drawer after a rotation
        // or restore.
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawer_list);
        // The cast requires the host activity to be a HomeBaseActivity.
        adapter = new DrawerAdapter(getActivity(), ((HomeBaseActivity) getActivity()).getDrawerItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return layout;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId names the drawer container view in the activity layout. That view is what
        // openDrawer opens.
        mContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // The flag is written only on the first open and is stored as the string "true".
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    mCydafenPreferences.saveToPreference("user_learned_drawer", mUserLearnedDrawer+"");
                }
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                getActivity().invalidateOptionsMenu();
            }
        };

        // The drawer opens only when the user has never opened it and the fragment is not being
        // restored.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mContainerView);
        }

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted to the drawer's queue, so the toggle icon syncs with the drawer
        // state after pending layout work.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }



}
