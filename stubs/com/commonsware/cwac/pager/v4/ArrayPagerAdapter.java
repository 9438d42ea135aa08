/*
 * Stand-in for com.commonsware.cwac.pager.v4.ArrayPagerAdapter (cwac-pager is served by no
 * reachable registry), on androidx: a fragment pager adapter over a list of page descriptors
 * that adds, inserts and removes pages. Each page's fragment is kept in the fragment manager
 * under its descriptor's tag and attached while it is a page; a duplicate tag is refused.
 */
package com.commonsware.cwac.pager.v4;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.commonsware.cwac.pager.PageDescriptor;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayPagerAdapter<T extends Fragment> extends PagerAdapter {
    private final FragmentManager fm;
    private final List<PageDescriptor> entries = new ArrayList<>();
    private FragmentTransaction transaction;

    public ArrayPagerAdapter(FragmentManager fm, List<PageDescriptor> descriptors) {
        this.fm = fm;
        entries.addAll(descriptors);
    }

    protected abstract T createFragment(PageDescriptor desc);

    @Override
    public int getCount() {
        return entries.size();
    }

    public void add(PageDescriptor desc) {
        insert(desc, entries.size());
    }

    public void insert(PageDescriptor desc, int position) {
        for (PageDescriptor entry : entries) {
            if (entry.getFragmentTag().equals(desc.getFragmentTag())) {
                throw new IllegalArgumentException("Page tag already in use: " + desc.getFragmentTag());
            }
        }
        entries.add(Math.max(0, Math.min(position, entries.size())), desc);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        PageDescriptor desc = entries.remove(position);
        Fragment fragment = fm.findFragmentByTag(desc.getFragmentTag());
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        String tag = entries.get(position).getFragmentTag();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = createFragment(entries.get(position));
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        String tag = ((Fragment) object).getTag();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getFragmentTag().equals(tag)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return entries.get(position).getTitle();
    }
}
