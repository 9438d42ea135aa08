/*
 * Callbacks for pages and fragments: counting and adding pages, reading the pager's current item
 * and home URL, toggling swiping, and going back.
 */
package com.cydafen.onthego.ui;

import androidx.fragment.app.Fragment;

public interface IGenericCallBackObject {
  void remove();

  int getPageCount();

  void openNewFragmentWindow(Fragment fragment);

  int getCurrentItemOfPager();

  String getHomeUrl();

  void add(boolean isPlus, String source);

  boolean isPageCountGreaterThenOne();

  void disableSwiping(boolean isRestore);

  void goBackFragment();
}
