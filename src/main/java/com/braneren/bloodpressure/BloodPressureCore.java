package com.braneren.bloodpressure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.dialogs.DatabaseUpdateDialog;
import com.braneren.bloodpressure.dialogs.MedsDialog;
import com.braneren.bloodpressure.dialogs.UnitsDialog;
import com.braneren.bloodpressure.main.MainActivityCore;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserManagerGetters;
import com.braneren.bloodpressure.user.ranges.PressureRangesResources;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.templates.DefaultActivity;

public class BloodPressureCore extends DefaultActivity
{
	//////////////////////////////////////////////////////////////////////////////
	//private
	//////////////////////////////////////////////////////////////////////////////
	private static final long	SPLASH_DURATION	= 1500;
	




	//////////////////////////////////////////////////////////////////////////////
	//lifecycle
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public int getContentViewId()
	{
		return R.layout.splash;
	}


	@Override
	protected void initializeApplication()
	{
		// Static language data can outlive the activity, so it is cleared before the database and
		// user values are loaded.
		clearStaticData();
		
		Context context = getApplicationContext();
		//Open database for usage
		Database.initializeDatabase(context);
		// User values are loaded after the database is opened and before the parent initialization
		// runs.
		loadUserData();
		super.initializeApplication();
		
		//Check database version for a possible update
		if(Database.updateIsCritical(context))
		{
			//A critical update was found. Show the update dialog.
			DatabaseUpdateDialog.showNewInstance(this);
		}
		else
		{
			//Start up screen sequence
			waitForSplash();
		}
	}


	private void clearStaticData()
	{
		//Reset local user values
		UserManagerGetters.clearLanguageData();
		PressureRangesResources.clearLanguageData();
		TimeOfDayRanges.clearLanguageData();
	}
	
	
	private void loadUserData()
	{
		//Load universal user data
		UserManager.loadValues(this);
	}
	

	/**
	 * The wait runs on a background thread so the splash layout stays on screen while the UI
	 * thread is free; displayNextScreen therefore runs off the UI thread.
	 */
	private void waitForSplash()
	{
		//Create a runnable that waits for the duration of SPLASH_DURATION until it displays the next screen
		Runnable bootRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				//Splash screen delay
				try
				{
					// An interrupt is swallowed and only shortens the delay; the next screen is
					// still shown.
					Thread.sleep(SPLASH_DURATION);
				}
				catch(Exception e) {}
	
				//Display the next screen
				displayNextScreen();
			}
		};

		//Run the splash screen in a new background thread
		Thread bootThread = new Thread(bootRunnable);
		bootThread.start();
	}
	
	
	private void displayNextScreen()
	{
		//Display the next screen after the splash screen
		SharedPreferences preferences = UserManager.getPreferences(this);
		// Preferences that were never defined mark a first launch. That path goes through the
		// units dialog, then the meds dialog, and only then navigates.
		boolean firstTimeLaunch = UserManager.preferencesAreUndefined(preferences);
		if(firstTimeLaunch)
		{
			//Let subclasses handle the first launch
			handleFirstTimeLaunch();
		}
		else
		{
			//Display the next screen
			navigateToNextScreen(false);
		}
	}
	

	/**
	 * Protected so subclasses can replace the first-launch flow.
	 */
	protected void handleFirstTimeLaunch()
	{
		//First time launch: display the welcome screen
		displayLaunchDialog();
	}
	
	
	private void displayLaunchDialog()
	{
		//Show the welcome dialog
		UnitsDialog.showNewInstance(this, false);
	}
	
	


	
	//////////////////////////////////////////////////////////////////////////////
	//confirmation hooks
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public void confirmationReceived(String sourceId)
	{
		// Source ids are matched case-insensitively; unknown ids fall through to the parent
		// handler.
		if("unitsDialog".equalsIgnoreCase(sourceId))
		{
			//Launch the meds selection dialog when coming out of welcome dialog
			MedsDialog.showNewInstance(this, false);
		}
		else if("databaseUpdateDialog".equalsIgnoreCase(sourceId))
		{
			//Close the app on confirmation of a required critical database update
			finish();
		}
		else
		{
			super.confirmationReceived(sourceId);
		}
	}
	

	@Override
	public void confirmationReceived(int confirmation, String sourceId)
	{
		if("medsDialog".equalsIgnoreCase(sourceId))
		{
			//Launch the next activity when coming out of the meds dialog
			boolean enableMedsTab = confirmation == MedsDialog.MODE_YES;
			// Only an explicit MODE_YES opens the meds screen; any other answer goes to the main
			// screen.
			navigateToNextScreen(enableMedsTab);
		}
		else
		{
			super.confirmationReceived(confirmation, sourceId);
		}
	}


	private void navigateToNextScreen(boolean enableMedsTab)
	{
		//Navigate to activity of choice
		navigateTo(enableMedsTab ? MedsManager.class : MainActivityCore.getTargetClass());
	}
	
	
	protected void navigateTo(Class<?> target)
	{
		//Go to selected activity
		Intent intent = new Intent(this, target);
		// Tells the target activity it was opened from the splash screen.
		intent.putExtra("fromSplash", true);
		// The splash activity is finished after starting the target, so Back does not return to
		// it.
		startActivity(intent);

		//Kill splash activity
		finish();
	}
}
