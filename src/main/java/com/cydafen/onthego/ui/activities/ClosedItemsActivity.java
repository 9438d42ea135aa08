package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.ClosedItemsActivityFragment;
import com.cydafen.onthego.util.Utils;

public class ClosedItemsActivity extends AppCompatActivity {
  /**
   * Holds the most recently created instance; cleared when that instance is destroyed.
   */
  private static ClosedItemsActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    HomeBaseActivity.activityResultCalled = true;
    setContentView(R.layout.activity_closed_items);
    instance = this;
    initView();
    Utils.sendAffectedUserDetailsToRaygun();
  }

  @Override
  protected void onDestroy() {
    if (instance == this) {
      instance = null;
    }
    super.onDestroy();
  }

  /**
   * Sets up the toolbar with back navigation and loads the screen content.
   */
  private void initView() {
    Toolbar toolbar = findViewById(R.id.toolbar_closed_items);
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
    ClosedItemsActivityFragment fragment = new ClosedItemsActivityFragment();
    // replace rather than add, so recreating the activity leaves one fragment in the container.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container_closed, fragment)
        .commit();
  }

  /**
   * Changing the title of toolbar when go to another screen
   *
   * @param title the screen title
   */
  public void setActionBarTitle(String title) {
    // Needs the action bar installed in initView.
    getSupportActionBar().setTitle(title);
  }

  public static ClosedItemsActivity getInstance() {
    return instance;
  }
}
