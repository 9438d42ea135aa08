/*
 * Hosts AwaitingConnectionItemsActivityFragment in a container under a toolbar whose navigation
 * icon acts as back. The most recently created instance is kept in a static field so other code
 * can reach it through getInstance, for example to retitle the toolbar with setActionBarTitle.
 */
package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.AwaitingConnectionItemsActivityFragment;
import com.cydafen.onthego.util.Utils;

public class AwaitingConnectionItemsActivity extends AppCompatActivity {
  /**
   * Holds the most recently created instance; cleared when that instance is destroyed.
   */
  private static AwaitingConnectionItemsActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    HomeBaseActivity.activityResultCalled = true;
    setContentView(R.layout.activity_awaiting_connection_items);
    // Set before initView so the instance is already reachable while the fragment is being
    // attached.
    instance = this;
    initView();
    Utils.sendAffectedUserDetailsToRaygun();
  }

  /**
   * Sets up the toolbar with back navigation and loads the screen content.
   */
  private void initView() {
    Toolbar toolbar = findViewById(R.id.toolbar_awaiting_connection_items);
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
    AwaitingConnectionItemsActivityFragment fragment = new AwaitingConnectionItemsActivityFragment();
    // replace rather than add, so only one content fragment occupies the container.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container_awaiting_connection, fragment)
        .commit();
  }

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

  /**
   * Returns null before any instance is created and after the latest one is destroyed, so callers
   * must check for null.
   */
  public static AwaitingConnectionItemsActivity getInstance() {
    return instance;
  }
}
