/*
 * Adds the date bar, the activity-type filter and the chart fragment to the main entry screen. The
 * filter keeps one flag per activity type, all true by default. FilterDialog hands back a new
 * array through updateFilterState, which rebuilds filterCondition, reloads the entries and swaps
 * the filter button image. Date changes from the date dialog or the return button go through
 * changeDisplayedDateTo, which switches which of the two date buttons is visible. The filter flags
 * survive recreation through the saved instance state bundle.
 */
package com.braneren.bloodpressure.main.subviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.charts.ChartFragment;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.DateDialog;
import com.braneren.bloodpressure.main.dialogs.FilterDialog;
import com.braneren.bloodpressure.main.dialogs.FilterDialogInterface;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Arrays;

public abstract class MainBars extends MainEntries implements FilterDialogInterface
{
	protected ChartFragment chartsFragment;
	private ImageView dayReturnButton, daySelectionButton;
	private ImageView filterButton;
	private boolean[] filterState;
	
	/**
	 * Bar views, filter and chart fragment are set up before MainEntries.initializeUI runs, which
	 * in turn builds the new-entry bar after its own parent.
	 */
	@Override
	public void initializeUI()
	{
		loadBarViews();
		
		initFilter();
		addChartFragment();
		
		super.initializeUI();
	}

	private void loadBarViews()
	{
		this.dayReturnButton = (ImageView) findViewById(R.id.date_return_button);
		this.daySelectionButton = (ImageView) findViewById(R.id.date_selection_button);
	}	
	
	private void initFilter()
	{
		initFilterState();

		this.filterButton = (ImageView) findViewById(R.id.filter_button);
		updateFilterImage();
	}

	private void initFilterState()
	{
		// The all-true default is created only when no array exists yet, so an array that is
		// already set is kept.
		if (filterState == null)
		{
			int count = EntryTypeAdapter.getActivityTypeCount();
			this.filterState = new boolean[count];
			Arrays.fill(filterState, true);
		}
	}

	private void updateFilterImage()
	{
		// The "on" image shows whenever filterCondition is non-empty.
		boolean filterEnabled = Toolkit.valueNotEmpty(filterCondition);
		int imageRes = filterEnabled ? R.drawable.button_filter_on : R.drawable.button_filter_off;

		this.filterButton.setImageResource(imageRes);
	}

	/**
	 * The filter button works as a toggle. With no active condition it opens the type dialog over
	 * the current flags; with one active it clears the filter by setting every type back to true.
	 */
	public void displayFilterSelection(View view)
	{
		if (Toolkit.valueIsEmpty(filterCondition)) FilterDialog.newInstance(this, FilterDialog.MODE_ACTIVITY_TYPES, filterState);
		else resetFilterState();
	}

	public void updateFilterState(int mode, boolean[] newFilterState)
	{
		// Results from other dialog modes are ignored here.
		if (mode == FilterDialog.MODE_ACTIVITY_TYPES)
		{
			this.filterState = newFilterState;
			updateFilterSelection();
		}
	}

	private void updateFilterSelection()
	{
		// Rebuilds the condition on the "type" column from the activity types and their flags. The
		// entries are reloaded so the list matches, and then the button image is refreshed.
		this.filterCondition = DatabaseEntries.getFilterCondition("type", EntryTypeAdapter.getActivityTypes(),
				filterState, true);

		reloadEntries();
		updateFilterImage();
	}

	private void resetFilterState()
	{
		Arrays.fill(filterState, true);
		updateFilterSelection();
	}
	
	/**
	 * A fragment still registered under the same tag is removed in the same transaction before the
	 * new one is added, so only one chart fragment occupies the container.
	 */
	private void addChartFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment previousFragment = fragmentManager.findFragmentByTag("ChartFragment");
		
		chartsFragment=new ChartFragment();
		FragmentTransaction chartFragmentTransaction=fragmentManager.beginTransaction();		

		if (previousFragment!=null) chartFragmentTransaction.remove(previousFragment);
		chartFragmentTransaction.add(R.id.main_fragment_container, chartsFragment, "ChartFragment");
		
		chartFragmentTransaction.commit();
	}
	
	public void displayDaySelection(View view)
	{
		DateDialog.showNewInstance(selectedDate, this);
	}

	public void navigateBackToPresentDate(View view)
	{
		changeDisplayedDateTo(currentDate);
	}
	
	protected void changeDisplayedDateTo(String date)
	{	
		// Nothing happens when the requested day is already shown. Otherwise, on today's date only
		// the selection button is visible and on any other day only the return button, so picking
		// yesterday reveals the return button.
		if (!selectedDate.equalsIgnoreCase(date))
		{
			boolean currentDaySelected = currentDate.equalsIgnoreCase(date);
			
			dayReturnButton.setVisibility(currentDaySelected ? View.GONE : View.VISIBLE);
			daySelectionButton.setVisibility(currentDaySelected ? View.VISIBLE : View.GONE);
				
			selectedDate = date;
			reloadDailyData();
		}
	}
	
	@Override
	protected void prepareListView()
	{
		super.prepareListView();
		updateDayDisplay();
	}

	protected void updateDayDisplay()
	{
		String formattedDate = DateToolkit.getFormattedDate(selectedDate, this);
		formattedDate.toUpperCase(Toolkit.getLocale());
	}
	
	/**
	 * Routes dialog results by tag: "dateDialog" changes the displayed day and "filterDate" goes
	 * to the charts. Any other tag is ignored.
	 */
	public void updateInput(String tag, String value)
	{
		if ("dateDialog".equalsIgnoreCase(tag)) changeDisplayedDateTo(value);
		else if ("filterDate".equalsIgnoreCase(tag)) chartsFragment.updateFilterDate(value);
	}
	
	public void switchToList(View view) 
	{
		chartsFragment.hide();
	}
	
	public void switchToCharts(View view)
	{
		chartsFragment.show();
	}
	
	@Override
	protected void refreshCharts()
	{
		chartsFragment.refreshCharts();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The flags are saved so the filter can be rebuilt after the activity is recreated.
		outState.putBooleanArray("filterState", filterState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// The restored flags go back through updateFilterState, which regenerates the condition
		// and reloads the entries.
		filterState=savedInstanceState.getBooleanArray("filterState");
		updateFilterState(FilterDialog.MODE_ACTIVITY_TYPES, filterState);
	}
}
