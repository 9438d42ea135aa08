/*
 * Declares callbacks for removing, counting and opening pages, and showing a fragment window.
 */
package com.cydafen.onthego.ui;

import androidx.fragment.app.Fragment;

public interface ICallBackObject {
  void remove();

  int getPageCount();

  void openNewPage(boolean isNewPage, String mURL);

  void openNewFragmentWindow(Fragment fragment);
}
