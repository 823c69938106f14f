/*
 * Drives the settings screen: on startup it loads alert preferences, fills each settings row from
 * UserManager, MarketToolkit and AlertPreferences, and wires the alert checkboxes to listeners
 * that write changes straight back. Each alert checkbox saves through AlertPreferences.saveValues
 * as soon as it changes, and the master alerts toggle also reschedules all alerts through
 * AlertScheduler. The ringtone row opens the system ringtone picker and stores the picked URI
 * string when the picker returns. Logout and the units dialog report back through
 * confirmationReceived, keyed by a string id. Subclasses fill the backup and SD-card rows through
 * two abstract hooks.
 */
package com.braneren.bloodpressure.settings;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.AlertPreferences;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.dialogs.AboutDialog;
import com.braneren.bloodpressure.dialogs.RateMeDialog;
import com.braneren.bloodpressure.dialogs.UnitsDialog;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.MarketToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;

public abstract class SettingsCore extends MenuActivity
{
  
  /****************/
  /** CONSTANTS **
   ****************/
  
  private static final String LOGOUT = "LOGOUT";
  
  /**************
   ** VARIABLES **
   **************/
  
  private CheckBox alertsToggle;
  private CheckBox ringtoneToggle;
  private CheckBox vibrationToggle;
  private CheckBox lightsToggle;
  private Button ringtonePath;
  /**
   * Loaded in initializeApplication and read or written by every alert method below, so it must be
   * set before updateAlertsViews runs.
   */
  private AlertPreferences alertPreferences;
  
  /**********************
   ** GETTERS & SETTERS **
   **********************/
  
  public static Class<?> getTargetClass()
  {
    // Hands Toolkit this class and the name Settings; the Settings class in this package extends
    // SettingsCore through SettingsLite.
    return Toolkit.getExtendedClass(SettingsCore.class, "Settings");
  }
  
  @Override
  public int getContentViewId()
  {
    return R.layout.settings;
  }
  
  /****************
   ** MAIN LOGIC **
   ****************/
  
  @Override
  protected void initializeApplication()
  {
    // updateAlertsViews, run from initializeUI, reads this field, so it has to be loaded before
    // the UI is filled in.
    alertPreferences = AlertPreferences.getInstance(this);
    
    super.initializeApplication();
  }
  
  @Override
  protected void initializeUI()
  {
    super.initializeUI();
    
    // The two abstract hooks run first, then the rows this class fills itself; updateAlertsViews
    // also stores the checkbox and ringtone button fields that the toggle and picker handlers use
    // later.
    updateSDWarning();
    updateUnitDisplay();
    updateBackupButtons();
    updateAlertsViews();
    updateRateMeLabel();
    updateProFeaturesVisibility();
  }
  
  /****************
   ** UPDATE APP **
   ****************/
  
  private void updateRateMeLabel()
  {
    TextView labelView = ((TextView) findViewById(R.id.category_row_subtitle_rateme));
    String rateMeText = MarketToolkit.getFullRateMeText(this, R.string.settings_about_rateme_sub);
    labelView.setText(rateMeText);
  }
  
  /***************
   ** UNIT LOGIC **
   ***************/
  
  public void showUnitSelection(View view)
  {
    // When a confirmation with the id unitsDialog arrives, confirmationReceived calls
    // updateUnitDisplay to refresh the unit row.
    UnitsDialog.showNewInstance(this, true);
  }
  
  public void updateUnitDisplay()
  {
    TextView unitView = ((TextView) findViewById(R.id.settings_main_units));
    
    // The background drawable and the label are both chosen from UserManager, so after a units
    // change both have to be refreshed together.
    boolean isKg = UserManager.unitIsKg();
    int buttonResId = ((isKg) ?
      (R.drawable.button_kg) : (R.drawable.button_lb));
    
    unitView.setBackgroundResource(buttonResId);
    
    String label = UserManager.getWeightUnitLabel();
    unitView.setText(label);
  }
  
  /****************
   ** ALERT LOGIC **
   ****************/
  
  private void updateAlertsViews()
  {
    alertsToggle = ((CheckBox) findViewById(R.id.settings_alerts_toggle));
    // Checked state is set before the listener is attached, so filling in the row does not trigger
    // a save or a reschedule.
    alertsToggle.setChecked(alertPreferences.alertsEnabled);
    alertsToggle.setOnCheckedChangeListener(alertChangeListener);
    
    ringtoneToggle = ((CheckBox) findViewById(R.id.settings_alerts_ringtone_toggle));
    ringtoneToggle.setChecked(alertPreferences.ringtoneEnabled);
    // This tag picks the preference field in the switch of preferenceChangeListener; changing a
    // tag here needs the matching case changed there.
    ringtoneToggle.setTag(0);
    ringtoneToggle.setOnCheckedChangeListener(preferenceChangeListener);
    
    vibrationToggle = ((CheckBox) findViewById(R.id.settings_alerts_vibration_toggle));
    vibrationToggle.setChecked(alertPreferences.vibrationEnabled);
    vibrationToggle.setTag(1);
    vibrationToggle.setOnCheckedChangeListener(preferenceChangeListener);
    
    lightsToggle = ((CheckBox) findViewById(R.id.settings_alerts_lights_toggle));
    lightsToggle.setChecked(alertPreferences.lightsEnabled);
    lightsToggle.setTag(2);
    lightsToggle.setOnCheckedChangeListener(preferenceChangeListener);
    
    ringtonePath = ((Button) findViewById(R.id.settings_alerts_ringtone_path));
    // Shows the stored ringtone's title, or the default label when no ringtone is stored or it
    // cannot be resolved.
    updateRingtoneName();
  }
  
  public void toggleAlertView(View view)
  {
    // setChecked fires the checkbox listener when the state changes, so tapping the row saves the
    // preference the same way tapping the box does.
    toggleCheckbox(alertsToggle);
  }
  
  public void toggleRingtoneView(View view)
  {
    toggleCheckbox(ringtoneToggle);
  }
  
  public void toggleVibrationView(View view)
  {
    toggleCheckbox(vibrationToggle);
  }
  
  public void toggleLightsView(View view)
  {
    toggleCheckbox(lightsToggle);
  }
  
  private void toggleCheckbox(CheckBox checkbox)
  {
    checkbox.setChecked(!(checkbox.isChecked()));
  }
  
  private final OnCheckedChangeListener alertChangeListener =
    new OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // Saves first and then has AlertScheduler reschedule every alert; the ringtone, vibration
        // and lights toggles only save.
        alertPreferences.alertsEnabled = isChecked;
        
        Context context = getApplicationContext();
        alertPreferences.saveValues(context);
        AlertScheduler.rescheduleAllAlerts(context);
      }
    };
    
  private final OnCheckedChangeListener preferenceChangeListener =
    new OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // The tags come from updateAlertsViews; a view without a tag fails here when the tag is
        // unboxed for the switch, and a tag outside 0 to 2 changes no field but still saves.
        Integer tag = ((Integer) buttonView.getTag());
        
        // tag values: 0 = ringtone, 1 = vibration, 2 = lights
        switch (tag)
        {
          case 0:
          alertPreferences.ringtoneEnabled = isChecked;
          break;
          case 1:
          alertPreferences.vibrationEnabled = isChecked;
          break;
          case 2:
          alertPreferences.lightsEnabled = isChecked;
          break;
        }
        
        Context context = getApplicationContext();
        alertPreferences.saveValues(context);
      }
    };
    
  private void updateRingtoneName()
  {
    String ringtoneName = getRingtoneName(alertPreferences.ringtonePath);
    ringtonePath.setText(ringtoneName);
  }
  
  private String getRingtoneName(String ringtonePath)
  {
    if (ringtonePath != null)
    {
      // A null path skips the lookup; a path RingtoneManager cannot resolve also falls through to
      // the default label.
      Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtonePath));
      
      if (ringtone != null)
      {
        return (ringtone.getTitle(this));
      }
    }
    
    return (getString(R.string.settings_alerts_ringtone_default));
  }
  
  /** Called when the user clicks the ringtone button. */
  public void ringtoneSelectionClick(View view)
  {
    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
    
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
      getString(R.string.settings_alerts_ringtone_select_title));

    // The current choice is passed so the picker opens with it selected; when no path is stored
    // the extra is null.
    String previousPref = alertPreferences.ringtonePath;
    Uri previousUri = ((previousPref != null) ? (Uri.parse(previousPref)) : (null));
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, previousUri);
    
    startActivityForResult(intent, 7859);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A cancelled picker or a missing result leaves the stored path as it was, and so does a null
    // picked URI.
    if ((resultCode == RESULT_OK) && (data != null))
    {
      Uri uri = ((Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
      
      if (uri != null)
      {
        String newRingtonePath = uri.toString(); 
        
        // Stored as the URI string, the same form that getRingtoneName and ringtoneSelectionClick
        // parse back into a Uri.
        alertPreferences.ringtonePath = newRingtonePath;
        alertPreferences.saveValues(this);
        updateRingtoneName();
      }
    }
  }
  
  /*******************
   ** LOGOUT CLICKS **
   *******************/
  
  protected abstract void updateSDWarning();
  protected abstract void updateBackupButtons();
    
  public void logoutClicked(View view)
  {
    // LOGOUT is the confirmation id, matched ignoring case in confirmationReceived.
    ConfirmationDialog.showNewInstance(this,
                         R.string.settings_logout, R.string.settings_logout_text, LOGOUT);
  }
  
  @Override
  public void confirmationReceived(String id)
  {
    // Ids are compared ignoring case; any id this screen does not handle goes on to the
    // superclass.
    if (LOGOUT.equalsIgnoreCase(id))
    {
      logout();
    }
    else if ("unitsDialog".equalsIgnoreCase(id))
    {
      updateUnitDisplay();
    }
    else
    {
      super.confirmationReceived(id);
    }
  }
  
  private void logout()
  {
    // Alerts are switched off and rescheduled before the user data is removed; System.exit then
    // ends the process, so nothing after it runs.
    cancelAllAlerts();
    
    UserManager.removeAllData(this);
    System.exit(0);
  }
  
  private void cancelAllAlerts()
  {
    AlertPreferences preferences = AlertPreferences.getInstance(this);
    preferences.alertsEnabled = false;
    
    AlertScheduler.rescheduleAllAlerts(this);
  }
  
  /*******************
   ** ABOUT CLICKS **
   *******************/
  
  public void aboutAppClicked(View view)
  {
    String applicationVersion = Toolkit.getApplicationVersion(this);
    
    // Joins the two message parts around the version with single spaces, e.g. first part Intro,
    // version V and second part End give Intro V End.
    String message = String.format("%s %s %s",
      getString(R.string.about_app_message_1), applicationVersion, getString(R.string.about_app_message_2));
    
    AboutDialog.showNewInstance(this, message);
  }
  
  public void aboutDeveloperClicked(View view)
  {
    String message = getString(R.string.about_developer_message);
    AboutDialog.showNewInstance(this, message);
  }
  
  public void aboutRateMeClicked(View view)
  {
    RateMeDialog.navigateToMarket(this);
  }
  
  private void updateProFeaturesVisibility()
  {
    // When MarketToolkit reports that pro features are hidden, each listed row and separator goes
    // to setNotGone with false: export, the three backup rows, the logout separator and the
    // rate-me row.
    if (MarketToolkit.hideProFeatures())
    {
      int[] proFeaturesRows = new int[]
      {
        R.id.settings_export,
        R.id.settings_backup_store_separator,
        R.id.settings_backup_store,
        R.id.settings_backup_restore_separator,
        R.id.settings_backup_restore,
        R.id.settings_backup_transfer_separator,
        R.id.settings_backup_transfer,
        R.id.settings_logout_separator,
        R.id.settings_about_rateme_row,
        R.id.settings_about_rateme_separator
      };
      
      for (int resId : proFeaturesRows)
      {
        UIToolkit.setNotGone(this, resId, false);
      }
    }
  }
  
}
