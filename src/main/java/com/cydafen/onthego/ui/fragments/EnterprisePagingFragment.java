/*
 * Hosts a ViewPager whose pages are either web pages (GenericFragment) or fragments pushed through
 * openNewFragmentWindow. mWebViewUrl is kept in step with the pager, so each index has an entry
 * that becomes the action bar title when that page is selected. add and remove change both lists
 * together at the current pager position, and remove closes the activity when only one page is
 * left. The static instance and the static listFragment let the pager adapter reach this fragment;
 * a non-empty listFragment is what turns swiping off.
 */
package com.cydafen.onthego.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;
import com.commonsware.cwac.pager.v4.ArrayPagerAdapter;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.IGenericCallBackObject;
import com.cydafen.onthego.ui.activities.OpenPageActivity;
import com.cydafen.onthego.ui.widget.CustomViewPager;
import com.cydafen.onthego.util.AccessCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EnterprisePagingFragment extends Fragment implements IGenericCallBackObject {
    private static final String TAG = "EnterprisePagingFragment";
    /**
     * Set to the latest instance in onCreate; getMainContext and the adapter read it.
     */
    public static EnterprisePagingFragment mEnterprisePagingFragment;
    /**
     * Pushed fragments in the order they were opened; onCreate resets it, and remove drops the
     * last one.
     */
    public static List<Fragment> listFragment;
    public ArrayPagerAdapter<Fragment> adapter;
    int page = 0;
    ImageView[] indicators;
    ImageView zero;
    private String pageUrl;
    private CustomViewPager pager;
    private ViewGroup view;
    private TextView pageCountIndicator;
    /**
     * One entry per pager page at the same index: a URL, or a "newFragment" marker for a pushed
     * fragment. The first entry is the home URL.
     */
    private List<String> mWebViewUrl;

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        mEnterprisePagingFragment = this;
        mWebViewUrl = new ArrayList<>();
        listFragment = new ArrayList<>();
        mWebViewUrl.add(AccessCode.getHomeUrl(getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // With no container there is no view, so the arguments, pager and adapter are not set up.
        if (container == null) {
            return null;
        }
        // The page argument is required. It is the URL the first page loads when createFragment
        // builds it, while that page's title is the home URL added in onCreate.
        pageUrl = getArguments().getString("page");

        view = (ViewGroup) inflater.inflate(R.layout.fragment_paging, container, false);
        pager = (CustomViewPager) view.findViewById(R.id.pager);
        pageCountIndicator = (TextView) view.findViewById(R.id.page_count_indicator);

        // Keeps up to 15 pages on each side of the current one alive. A page that was destroyed
        // and rebuilt would load the latest pageUrl in createFragment, not its own.
        pager.setOffscreenPageLimit(15);

        adapter = buildAdapter();

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }
        });

        return view;
    }

    /**
     * Starts with a single descriptor, with tag "0" and the home URL as its title.
     */
    private ArrayPagerAdapter<Fragment> buildAdapter() {
        ArrayList<PageDescriptor> pages = new ArrayList<PageDescriptor>();

        for (int i = 0; i < 1; i++) /*starts with the home page only*/ {
            pages.add(new SimplePageDescriptor(buildTag(i), buildTitle(i)));
        }

        return (new SamplePagerAdapter(getChildFragmentManager(), pages));
    }

    private String buildTag(int position) {
        return (String.valueOf(position));
    }

    private String buildTitle(int position) {
        return mWebViewUrl.get(position);
    }

    public static EnterprisePagingFragment getMainContext() {
        return mEnterprisePagingFragment;
    }

    @Override
    public void add(boolean appendatend, String url) {
        if (appendatend) mWebViewUrl.add(url);
        else mWebViewUrl.add(pager.getCurrentItem(), url);
        pageUrl = url;
        this.pageUrl = url;
        int currentLocation = pager.getCurrentItem();/*What's the current position/FragmentId?*/
        // The tag is a random number from 0 to 9999. The title is the URL just added: when
        // appending with 1 page, mWebViewUrl has 2 entries and buildTitle(1) returns url.
        SimplePageDescriptor simplePageDescriptor = new SimplePageDescriptor(buildTag(new Random().nextInt(10000)), buildTitle(appendatend ? adapter.getCount() : currentLocation));
        if (!appendatend) {/*Insert before existing item*/
            adapter.insert(simplePageDescriptor, currentLocation);
            /*To maintain the sequence on tap on Back button once we insert a new item at Current location.
            * Move the current position to one step back*/
            pager.setCurrentItem(currentLocation - 1);
        } else {
            if (currentLocation < (adapter.getCount() - 1))/*check if current position already not the last one*/
                adapter.insert(simplePageDescriptor, adapter.getCount());/*Insert as the last Descriptor*/
            else adapter.add(simplePageDescriptor);
            // Index getCount()+1 is past the last page; ViewPager clamps it, so the pager lands on
            // the new last page.
            pager.setCurrentItem(adapter.getCount() + 1);
        }
        // Swiping stays off while any pushed fragment is open and is turned back on otherwise.
        if (listFragment.size() > 0) {
            disableSwiping(true);
        } else {
            disableSwiping(false);
        }
    }

    @Override
    public void remove() {
        if (adapter.getCount() > 1) {
            if (listFragment.size() > 0) {
                listFragment.remove(listFragment.size() - 1);
            }
            mWebViewUrl.remove(pager.getCurrentItem());
            adapter.remove(pager.getCurrentItem());
        } else if (adapter.getCount() == 1) {
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (listFragment.size() > 0) {
            disableSwiping(true);
        } else {
            disableSwiping(false);
        }

    }

    @Override
    public void disableSwiping(boolean _isEnable) {
        pager.setPagingEnabled(!_isEnable);
    }

    @Override
    public boolean isPageCountGreaterThenOne() {
        // True only when there is more than one page and the pager is not on the first; for
        // example, 3 URLs with page 0 showing gives false.
        if (mWebViewUrl.size() > 1 && getMainContext().pager.getCurrentItem() != 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getPageCount() {
        return mWebViewUrl.size();
    }

    @Override
    public int getCurrentItemOfPager() {
        return pager.getCurrentItem();
    }

    @Override
    public void openNewFragmentWindow(Fragment f) {
        listFragment.add(f);
        add(true, "newFragment" + new Random().nextInt(1000));
        disableSwiping(true);
    }

    @Override
    public void goBackFragment() {
        if (!(pager.getPagingEnabled())) {
            remove();
        } else {
            if (getActivity() != null)
                getActivity().finish();
        }
    }


    @Override
    public String getHomeUrl() {
        return AccessCode.getHomeUrl(getActivity());
    }

    /**
     * Titles the action bar with the URL or marker at the selected index; the host must be an
     * OpenPageActivity.
     */
    void updateIndicators(int position) {
        ((OpenPageActivity) getActivity()).setActionBarTitle(mWebViewUrl.get(position));
    }

    class SamplePagerAdapter extends ArrayPagerAdapter<Fragment> {
        public SamplePagerAdapter(FragmentManager mgr,
                                  ArrayList<PageDescriptor> descriptors) {
            super(mgr, descriptors);
        }

        @Override
        protected Fragment createFragment(PageDescriptor sfrag) {
            // A page whose title starts with newFragment gets the newest pushed fragment, because
            // the index count - (count - size) - 1 reduces to size - 1. For example, 3 pages and 2
            // pushed fragments give index 1.
            if (listFragment.size() > 0 && sfrag.getTitle().startsWith("newFragment")) {
                return listFragment.get(getMainContext().adapter.getCount() - (getMainContext().adapter.getCount() - listFragment.size()) - 1);
            } else {
                // Every other page is a web page for the most recent pageUrl.
                GenericFragment frag = GenericFragment.newInstance(pageUrl, "home_base");
                return (frag);
            }
        }
    }
}
