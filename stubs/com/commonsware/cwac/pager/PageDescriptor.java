/*
 * Stand-in for com.commonsware.cwac.pager.PageDescriptor (cwac-pager is served by no reachable
 * registry): what a pager page is known by, its fragment tag and its title.
 */
package com.commonsware.cwac.pager;

import android.os.Parcelable;

public interface PageDescriptor extends Parcelable {
    String getFragmentTag();

    String getTitle();
}
