/*
 * Hosts a ViewPager with one page that carries the internet-mode home URL from AccessCode, built
 * by CydafenPagerAdapter. onCreate records the instance in a static field and creates the URL list
 * and a new fragment list; onCreateView passes both to the adapter. mListFragment is static, so it
 * is shared across instances and replaced with an empty list on every onCreate.
 */
package com.cydafen.onthego.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.adapters.CydafenPagerAdapter;
import com.cydafen.onthego.util.AccessCode;

import java.util.ArrayList;
import java.util.List;

public class InternetModePagingFragment extends Fragment {
    private ViewGroup view;
    /**
     * Static and public, and passed to the pager adapter in onCreateView; it is recreated in each
     * onCreate.
     */
    public static List<Fragment> mListFragment;
    private static InternetModePagingFragment mInternetMode;

    public List<String> mWebViewUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInternetMode = this;
        mWebViewUrl = new ArrayList<>();
        mWebViewUrl.add(AccessCode.getInternetModeHomeUrl(getActivity()));
        mListFragment = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }

        view = (ViewGroup) inflater.inflate(R.layout.fragment_paging, container, false);
        // One page: the company home page at the internet-mode URL.
        ArrayList<PageDescriptor> pages = new ArrayList<>();
        // The descriptor uses the tag "0" and the single stored URL; the adapter is then given
        // this list, the shared fragment list and the value 1.
        pages.add(new SimplePageDescriptor("0", mWebViewUrl.get(0)));
        ((ViewPager) view.findViewById(R.id.pager)).setAdapter(new CydafenPagerAdapter(getChildFragmentManager(), pages, mListFragment, 1));

        return view;
    }
}
