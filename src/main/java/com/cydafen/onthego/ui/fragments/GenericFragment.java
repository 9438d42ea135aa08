package com.cydafen.onthego.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cydafen.onthego.ui.ICallBackObject;

/**
 * One web page of a paged window (EnterprisePagingFragment): the company page's template, whose
 * page callbacks (addTab, remove) go to the window's pager instead of the home screen.
 */
public class GenericFragment extends EnterpriseFragment {

    public static GenericFragment newInstance(String url, String from) {
        GenericFragment fragment = new GenericFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mUrl", url);
        bundle.putString("page", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The home page's static members stay the home page's; this page reports to its pager.
     */
    @Override
    protected void setCurrentObject() {
        final EnterprisePagingFragment pager = EnterprisePagingFragment.getMainContext();
        mCallObject = new ICallBackObject() {
            public void remove() {
                pager.remove();
            }

            public int getPageCount() {
                return pager.getPageCount();
            }

            public void openNewPage(boolean isNewPage, String mURL) {
                pager.add(isNewPage, mURL);
            }

            public void openNewFragmentWindow(Fragment fragment) {
                pager.openNewFragmentWindow(fragment);
            }
        };
    }
}
