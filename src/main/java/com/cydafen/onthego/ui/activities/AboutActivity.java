/*
 * Shows an About screen with app, device, registration and usage details plus links to rate, give
 * feedback and visit a website. onCreate parses the LANGUAGE preference into a JSON object,
 * initView binds the views, fills values and hides entries by preference, and setLanguageForLabels
 * then overwrites label texts with translations or string resources. The parse must come before
 * setLanguageForLabels, and so must initView, since it installs the action bar whose title is set
 * there. Taps reach onClick, which dispatches on view id to the store link, the website or the
 * feedback helper.
 */
package com.cydafen.onthego.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * About Screen.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Set to this instance on every resume; cleared when this instance is destroyed.
   */
  public static Activity ReachableActivity;
  /**
   * Value views are filled once by setDataOnView; the label views are retitled afterwards by
   * setLanguageForLabels.
   */
  private TextView textAppVersion;
  private TextView textDeviceModel;
  private TextView textOsVersion;
  private TextView textRegistrationValue;
  private TextView textActionCountValue;
  private TextView textFastForwardCountValue;
  private TextView textRateUs;
  private TextView textFeedBack;
  private TextView textVisitUs;
  private TextView textAppName;
  private TextView textDeviceLabel;
  private TextView textOsVersionLabel;
  private TextView textRegistrationLabel;
  private TextView textQuickNotesLabel;
  private TextView textOfflineFormsLabel;
  private TextView textOfflineFormsValue;
  private CardView cvAboutDetails;
  private RelativeLayout aboutItems;
  private TextView textVersionValue;
  /**
   * Translation table from the LANGUAGE preference; never null after onCreate, because a parse
   * failure falls back to an empty object, which makes every label use its string resource.
   */
  private JSONObject response;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Raises the static HomeBaseActivity.activityResultCalled flag first; the other screens here
    // set it the same way in onCreate.
    HomeBaseActivity.activityResultCalled = true;
    setContentView(R.layout.activity_about);
    try {
      // An empty or non-JSON LANGUAGE preference throws here, and response becomes an empty
      // object.
      response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
    } catch (JSONException e) {
      e.printStackTrace();
      response = new JSONObject();
    }
    // Must run before setLanguageForLabels, which writes into the views bound here and calls
    // getSupportActionBar, which has no toolbar behind it until initView calls
    // setSupportActionBar.
    initView();
    setLanguageForLabels();
    Utils.sendAffectedUserDetailsToRaygun();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Utils.setCurrentView("AboutActivity");
    ReachableActivity = this;
  }

  @Override
  protected void onDestroy() {
    // Clears the static reference only if it still points at this instance, so a newer
    // AboutActivity that has already resumed keeps its reference.
    if (ReachableActivity == this) {
      ReachableActivity = null;
    }
    super.onDestroy();
  }

  /**
   * Initialize the Toolbar and it's views,
   * ActionBar,
   * set up Version of App,OS version & Device
   * according to App
   */
  private void initView() {
    Toolbar dashToolbar = findViewById(R.id.toolbar_about);
    textAppName = findViewById(R.id.tv_app_name);
    textAppVersion = findViewById(R.id.tv_version_label);
    textDeviceLabel = findViewById(R.id.tv_device_label);
    textOsVersionLabel = findViewById(R.id.tv_os_version);
    textRegistrationLabel = findViewById(R.id.tv_registration_label);
    textQuickNotesLabel = findViewById(R.id.tv_fast_forward_label);
    textOfflineFormsLabel = findViewById(R.id.tv_offline_forms_label);
    textVersionValue = findViewById(R.id.tv_version_value);
    textRegistrationValue = findViewById(R.id.tv_registration_value);
    textActionCountValue = findViewById(R.id.tv_action_value);
    textFastForwardCountValue = findViewById(R.id.tv_fast_forward_value);
    textOfflineFormsValue = findViewById(R.id.tv_offline_forms_value);
    textRateUs = findViewById(R.id.tv_rate_us);
    textFeedBack = findViewById(R.id.tv_feedback);
    textVisitUs = findViewById(R.id.tv_visit_us);
    textDeviceModel = findViewById(R.id.tv_device_value);
    textOsVersion = findViewById(R.id.tv_os_version_value);
    cvAboutDetails = findViewById(R.id.cv_about_details);
    aboutItems = findViewById(R.id.about_items);

    // The details card shows only when IS_LOGIN reads "true" in any letter case; a missing value
    // defaults to "false" and hides it.
    if (CydafenAppController.getPreferenceInstance().readFromPreference("IS_LOGIN", "false").equalsIgnoreCase("true")) {
      cvAboutDetails.setVisibility(View.VISIBLE);
    } else {
      cvAboutDetails.setVisibility(View.GONE);
    }
    textRateUs.setOnClickListener(this);
    textFeedBack.setOnClickListener(this);
    textVisitUs.setOnClickListener(this);
    setSupportActionBar(dashToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    dashToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    // Both run before setLanguageForLabels, so hideMenuItems compares preference entries with the
    // texts these views hold from the layout, not with translated labels.
    setDataOnView();
    hideMenuItems();
  }

  /**
   * hide menu items according to preferences
   */
  private void hideMenuItems() {
    // An empty or missing HIDEMENUITEMS leaves single items alone and switches the whole
    // aboutItems group instead: COMPANY_SELECTED of 0, also the default, hides it, and any other
    // value shows it.
    if (CydafenAppController.getPreferenceInstance().readFromPreference("HIDEMENUITEMS", "").equals("")) {
      if (CydafenAppController.getPreferenceInstance().readFromPreferenceInt("COMPANY_SELECTED", 0) == 0)
        aboutItems.setVisibility(View.GONE);
      else
        aboutItems.setVisibility(View.VISIBLE);
    } else {
      // Entries are split on '|', escaped because split takes a regex; for example "Rate
      // Us|Feedback" gives two entries, and each view whose current text equals one of them,
      // ignoring case, is hidden. Only the rate and feedback views are checked, so the visit link
      // stays visible, and aboutItems keeps its layout visibility on this branch.
      String[] str = CydafenAppController.getPreferenceInstance().readFromPreference("HIDEMENUITEMS", "").split("\\|");
      TextView[] textViews = {textRateUs, textFeedBack};
      for (int i = 0; i < str.length; i++) {
        for (int j = 0; j < textViews.length; j++)
          if (str[i].equalsIgnoreCase(textViews[j].getText().toString())) {
            Log.i("HomeBaseActivity", "Hide Menu Items : " + textViews[j].getText().toString());
            textViews[j].setVisibility(View.GONE);
          }
      }
      Log.i("HomeBaseActivity", "Hide Menu Items : " + CydafenAppController.getPreferenceInstance().readFromPreference("HIDEMENUITEMS", ""));
    }
  }

  /**
   * Set up the information on views like Version Name of the App,
   * Device model,
   * OS Version ,
   * Registration information etc.
   *
   * @see :- Called from initView to set value.
   */
  private void setDataOnView() {
    // Each value is prefixed with " : " so it reads after its label; a missing EMAIL preference
    // shows " : false", and the device line joins manufacturer and model with a hyphen.
    textVersionValue.setText(" : " + Utils.getAppVersion(AboutActivity.this));
    textRegistrationValue.setText(" : " + CydafenAppController.getPreferenceInstance().readFromPreference("EMAIL", "false"));
    textActionCountValue.setText(" : " + Utils.getActionLogCount());
    textFastForwardCountValue.setText(" : " + Utils.getFastForwardCount());
    textOfflineFormsValue.setText(" : " + Utils.getOfflineFormsCount());
    textDeviceModel.setText(" : " + Build.MANUFACTURER + "-" + Build.MODEL);
    textOsVersion.setText(" : " + Build.VERSION.RELEASE);
  }

  @Override
  public void onClick(View view) {
    // Ids other than the three views registered in initView fall through with no action.
    switch (view.getId()) {
      case R.id.tv_rate_us:
        showRateUs();
        break;
      case R.id.tv_visit_us:
        showVisitUs();
        break;
      case R.id.tv_feedback:
        Utils.showFeedback(AboutActivity.this);
        break;
    }

  }

  /**
   * for rating the Applications
   */
  private void showRateUs() {
    // Picks the Amazon Appstore link on Kindle devices and the Google Play listing elsewhere;
    // startActivity throws ActivityNotFoundException if no installed app can view the URI.
    Uri uri = Utils.isKindle() ? Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.cydafen.onthego")
        : Uri.parse("https://play.google.com/store/apps/details?id=com.cydafen.onthego");
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);
  }

  //Visit Us open our web site "Cydafen.com"
  private void showVisitUs() {
    Uri uri = Uri.parse("http://www.cydafen.com/");
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);
  }

  /**
   * Show all data in selected language on views
   */
  private void setLanguageForLabels() {
    try {
      // Each label takes its translation when the key exists in response and otherwise falls back
      // to the string resource; with an empty response every label comes from resources.
      String title = response.has("ABOUT") ? response.getString("ABOUT") : getResources().getString(R.string.ABOUT);
      String appName = response.has("CYDAFEN_MOBILE") ? response.getString("CYDAFEN_MOBILE") : getResources().getString(R.string.CYDAFEN_MOBILE);
      String version = response.has("APP_VERSION") ? response.getString("APP_VERSION") : getResources().getString(R.string.APP_VERSION);
      String deviceModel = response.has("DEVICE_MODEL") ? response.getString("DEVICE_MODEL") : getResources().getString(R.string.DEVICE_MODEL);
      String osVersionLabel = response.has("ANDROID_VERSION") ? response.getString("ANDROID_VERSION") : getResources().getString(R.string.ANDROID_VERSION);
      String registrationLabel = response.has("REGISTRATION") ? response.getString("REGISTRATION") : getResources().getString(R.string.REGISTRATION);
      String quickNotes = response.has("QUICK_NOTES") ? response.getString("QUICK_NOTES") : getResources().getString(R.string.QUICK_NOTES);
      String offlineForms = response.has("OFFLINE_FORMS") ? response.getString("OFFLINE_FORMS") : getResources().getString(R.string.OFFLINE_FORMS);
      String rate = response.has("RATE") ? response.getString("RATE") : getResources().getString(R.string.RATE);
      String feedback = response.has("FEEDBACK") ? response.getString("FEEDBACK") : getResources().getString(R.string.FEEDBACK);
      String visit = response.has("VISIT") ? response.getString("VISIT") : getResources().getString(R.string.VISIT);

      // All lookups finish before any view changes, so a JSONException from getString skips every
      // setText below and leaves the layout's texts, title included, in place.
      getSupportActionBar().setTitle(title);
      textAppName.setText(appName);
      textAppVersion.setText(version);
      textDeviceLabel.setText(deviceModel);
      textOsVersionLabel.setText(osVersionLabel);
      textRegistrationLabel.setText(registrationLabel);
      textQuickNotesLabel.setText(quickNotes);
      textOfflineFormsLabel.setText(offlineForms);
      textRateUs.setText(rate);
      textFeedBack.setText(feedback);
      textVisitUs.setText(visit);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
