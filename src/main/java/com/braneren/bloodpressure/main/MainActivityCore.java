/*
 * Base for the main screen activity. It tracks two date strings: currentDate, meaning today, and
 * selectedDate, meaning the day shown. It handles launch extras from a notification or the splash
 * screen, which may show an entry and the rate-me prompt. On resume it moves the display forward
 * when the calendar day has changed. It saves and restores the selected date and chart state
 * across recreation, and finalizes the database on destroy only after navigateBack has set
 * exiting.
 */
package com.braneren.bloodpressure.main;

import android.content.Intent;
import android.os.Bundle;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.dialogs.RateMeDialog;
import com.braneren.bloodpressure.main.subviews.MainBars;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Date;

public abstract class MainActivityCore extends MainBars
{	
	//-----------------------------VARIABLES
	public boolean exiting = false;
	
	//---------------------------FINAL VARIABLES
	public static Class<?> getTargetClass()
	{
		return Toolkit.getExtendedClass(MainActivityCore.class, "MainActivity");
	}

	//---------------------------VIEW
	@Override
	public int getContentViewId()
	{
		return R.layout.main;
	}
	
	//---------------------------LAUNCHER
	@Override
	protected void parseIntentData()
	{
		super.parseIntentData();
		loadMissingData();
	}

	private void loadMissingData()
	{
		Intent intent = getIntent();

		// A notification launch shows the entry and may prompt for a rating; a splash launch only
		// checks the rating prompt; any other launch does neither.
		if (intent.getBooleanExtra("fromNotification", false 	))
		{
			displayEntryFromNotification(intent);
			displayRateMeDialog(intent);
		}
		else if (intent.getBooleanExtra("fromSplash", false))
		{
			displayRateMeDialog(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// When the activity is reused for a new intent, only the entry is shown; the rate-me check
		// is not repeated here.
		if (intent.getBooleanExtra("fromNotification", false))
		{
			displayEntryFromNotification(intent);
		}
	}
	
	@Override
	public void initializeApplication()
	{
		AlertScheduler.rescheduleAllAlerts(this);
		// Dates are set before super.initializeApplication so currentDate and selectedDate are
		// filled before it runs.
		prepareDates();
		super.initializeApplication();
	}

	private void displayRateMeDialog(Intent intent)
	{
		if (RateMeDialog.willDisplayRateMeDialog(this))
		{
			RateMeDialog.showNewInstance(this);
		}
	}

	private void prepareDates()
	{
		currentDate = DateToolkit.getCurrentDate();
		// The selection starts on today.
		selectedDate = currentDate;
	}

	
	//---------------------------EDIT
	@Override
	protected void onResume()
	{
		super.onResume();
		checkIfCurrentDayHasChanged();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (exiting)
		{
			// A destroy without navigateBack, such as a configuration change, leaves the database
			// open.
			Database.finalizeDatabase();
		}
	}
	
	//---------------------------MEMORY STATE HOLDER
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("selectedDate", selectedDate);
		
		// chartsFragment may be null, in which case no chart state is saved and the restore path
		// skips it.
		if (chartsFragment != null)
		{
			outState.putBoolean("chartsDisplayed", chartsFragment.isDisplayed());
			chartsFragment.saveFilterState(outState);
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		String previouslySelectedDate = savedInstanceState.getString("selectedDate");
		changeDisplayedDateTo(previouslySelectedDate);
		
		if (chartsFragment != null)
		{
			chartsFragment.restoreFilterState(savedInstanceState);
			
			// Defaults to false, so charts reopen only if they were visible when state was saved.
			if (savedInstanceState.getBoolean("chartsDisplayed", false))
			{
				chartsFragment.show();
			}
		}
	}

	private void checkIfCurrentDayHasChanged()
	{
		String properCurrentDate = DateToolkit.getDateStringFromDate(new Date());

		if (!properCurrentDate.equalsIgnoreCase(currentDate))
		{
			// This must be computed before currentDate is overwritten. Example: currentDate and
			// selectedDate are both yesterday and the app resumes after midnight, so the display
			// moves to today. If an older day was selected, only currentDate advances.
			boolean presentDaySelected = selectedDate.equalsIgnoreCase(currentDate);
			currentDate = properCurrentDate;

			if (presentDaySelected)
			{
				changeDisplayedDateTo(properCurrentDate);
			}
		}
	}

	//---------------------------RELOADERS
	@Override
	protected void reportEntriesChanged()
	{
		// Changed entries need both the entry list and the charts refreshed; a day change reloads
		// the day display and entries only.
		reloadEntries();
		refreshCharts();
	}

	@Override
	protected void reloadDailyData()
	{
		updateDayDisplay();
		reloadEntries();
	}

	@Override
	protected void navigateBack()
	{
		// Only marks the activity for exit; the database is finalized later, in onDestroy.
		exiting = true;
	}

}
