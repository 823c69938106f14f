/*
 * Builds the bar of new-entry buttons, one per entry template, and opens an entry dialog when one
 * is tapped. Each button carries its template as the view tag, which the shared click listener
 * reads back. A medication tap opens the medication manager instead when there is no active
 * medication. Notification intents open a dialog for today's date, using the entry type the intent
 * carries.
 */
package com.braneren.bloodpressure.main.subviews;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.dialogs.EntryDialog;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.templates.EntryCholesterol;
import com.braneren.bloodpressure.main.entries.templates.EntryExercise;
import com.braneren.bloodpressure.main.entries.templates.EntryMedication;
import com.braneren.bloodpressure.main.entries.templates.EntryPressure;
import com.braneren.bloodpressure.main.entries.templates.EntryWeight;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public abstract class MainEntries extends MainList
{
	private LinearLayout newEntriesBar;
	/**
	 * The array order sets the button order in the bar. These instances are also the templates
	 * handed to EntryDialog when a button is tapped.
	 */
	private Entry[] entryTemplates = new Entry[] { new EntryPressure(), new EntryMedication(), new EntryWeight(),
			new EntryCholesterol(), new EntryExercise() };

	@Override
	public void initializeUI()
	{
		super.initializeUI();
		displayEntryChoices();
	}

	private void displayEntryChoices()
	{
		LayoutInflater layoutInflater = getLayoutInflater();

		this.newEntriesBar = (LinearLayout) findViewById(R.id.new_entries);
		
		LinearLayout.LayoutParams layoutParams;
		
		// Weight spreads along the dimension set to 0: height in landscape, width in portrait.
		// Each button gets the same weight of 100, so all buttons share the bar equally.
		if (Toolkit.isLandscape(this))
		{
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
		}
		else
		{
			layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.CENTER_VERTICAL;
		}
		
		layoutParams.weight=100;
		
		// With the five templates here, four separators are added.
		int count=entryTemplates.length;
		
		for (Entry entryTemplate : entryTemplates)
		{
			View view = getNewEntry(layoutInflater, entryTemplate);
			
			view.setLayoutParams(layoutParams);
			newEntriesBar.addView(view);
			
			// separators only between entries, not after the last one
			if ((--count)>0)
			{
				View separatorView=layoutInflater.inflate(R.layout.main_separator, null);
				newEntriesBar.addView(separatorView);
			}
		}

		UIToolkit.fixBackgroundRepeat(newEntriesBar);
	}

	/**
	 * Every button is inflated from the same layout and filled in by its entry. Tagging the view
	 * with the template lets one listener serve all the buttons.
	 */
	private View getNewEntry(LayoutInflater layoutInflater, Entry entryTemplate)
	{
		View view = layoutInflater.inflate(R.layout.main_entry_template, null);

		entryTemplate.fillNewEntryView(view);
		view.setTag(entryTemplate);
		view.setOnClickListener(newEntryClickListener);
		UIToolkit.setFont(view, this);

		return view;
	}

	private View.OnClickListener newEntryClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Entry entryTemplate = (Entry) view.getTag();
			
			// Creating a medication entry needs at least one active medication, so without one the
			// user is sent to choose medications first.
			if (entryTemplate instanceof EntryMedication && !UserManager.activeMedsPresent())
			{
				navigateToMedsSelectionScreen();
			}
			else
			{
				// New entries are created for the day currently selected, not necessarily today.
				newEntry(entryTemplate, selectedDate);
			}
			
		}
	};
	
	private void navigateToMedsSelectionScreen()
	{
		Intent navigationIntent = new Intent(this, MedsManager.class);
		startActivity(navigationIntent);
	}

	private void newEntry(Entry entryTemplate, String date)
	{
		EntryDialog entryDialog = EntryDialog.newInstance(entryTemplate, date, this);
		entryDialog.show(this);
	}

	/**
	 * The "activitytype" extra chooses the entry type, and if it is absent (-1) nothing opens.
	 * Unlike a button tap, this dialog always uses today's date.
	 */
	protected void displayEntryFromNotification(Intent intent)
	{
		int activityType = intent.getIntExtra("activitytype", -1);

		if (activityType != -1)
		{
			Entry entry = Entry.getEntry(activityType);
			String currentDate = DateToolkit.getCurrentDate();

			newEntry(entry, currentDate);
		}
	}

	/**
	 * Implemented by MainBars, where it redraws the chart fragment.
	 */
	protected abstract void refreshCharts();
}
