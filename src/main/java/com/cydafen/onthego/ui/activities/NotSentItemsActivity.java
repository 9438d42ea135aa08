package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.NotSentItemsActivityFragment;
import com.cydafen.onthego.util.Utils;

/**
 * Drafts: the fast forwards saved but not sent, listed by NotSentItemsActivityFragment.
 */
public class NotSentItemsActivity extends AppCompatActivity {
  /**
   * Holds the most recently created instance; cleared when that instance is destroyed.
   */
  private static NotSentItemsActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    HomeBaseActivity.activityResultCalled = true;
    setContentView(R.layout.activity_not_sent_items);
    instance = this;
    initView();
    Utils.sendAffectedUserDetailsToRaygun();
  }

  /**
   * Sets up the toolbar with back navigation and loads the screen content.
   */
  private void initView() {
    Toolbar toolbar = findViewById(R.id.toolbar_not_sent_items);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    loadScreen();
  }

  private void loadScreen() {
    NotSentItemsActivityFragment fragment = new NotSentItemsActivityFragment();
    // replace rather than add, so recreating the activity leaves one fragment in the container.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container_not_sent, fragment)
        .commit();
  }

  /**
   * Needs the action bar installed in initView.
   */
  public void setActionBarTitle(String title) {
    getSupportActionBar().setTitle(title);
  }

  @Override
  protected void onDestroy() {
    if (instance == this) {
      instance = null;
    }
    super.onDestroy();
  }

  public static NotSentItemsActivity getInstance() {
    return instance;
  }
}
