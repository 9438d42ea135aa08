/*
 * Supplies fragments to a descriptor-based ViewPager adapter. When a fragment list is given, that
 * list is used; otherwise page 1 builds a new EnterpriseFragment from the descriptor title, and
 * any other page value yields null.
 */
package com.cydafen.onthego.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.v4.ArrayPagerAdapter;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.fragments.EnterprisePagingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *  Along with PageDescriptors we can add the list of Fragments in ViewPager
 */
public class CydafenPagerAdapter extends ArrayPagerAdapter<Fragment> {

    private List<Fragment> mListFragment;
    private int mPage;
    public CydafenPagerAdapter(FragmentManager fm, ArrayList<PageDescriptor> descriptors
            , List<Fragment> fragments, int page) {
        super(fm, descriptors);
        this.mListFragment = fragments;
        this.mPage = page;
    }

    @Override
    protected Fragment createFragment(PageDescriptor descriptor) {

        // With a non-empty list the descriptor is ignored and the result does not depend on the
        // paging adapter's count.
        if (mListFragment.size() > 0) {
            int position = 0, previousFragmentSize, fragmentSize;
            if (mPage == 1) {
                position = EnterprisePagingFragment.mEnterprisePagingFragment.adapter.getCount();
            }
            fragmentSize = position - mListFragment.size();
            // The arithmetic reduces to size minus one, so the last fragment is always returned;
            // for a count of 5 and 3 fragments, fragmentSize is 2 and the index is 5 - 2 - 1 = 2.
            previousFragmentSize = position - fragmentSize - 1;
            return mListFragment.get(previousFragmentSize);
        } else {
            Fragment fragment = null;
            if (mPage == 1) {
                fragment = EnterpriseFragment.newInstance(descriptor.getTitle(), "");
            }
            return fragment;
        }
    }
}
