/*
 * Shows one checkbox row per filter option and returns the ticked set to the hosting activity.
 * filterMode picks the source: entry-type labels with icons, or the position or location string
 * arrays without icons. filterState, labels and selectedCheckboxes are index-aligned, one slot per
 * row. onCreateView restores saved state, loads icons and labels, sizes the storage from the label
 * count, and inflates the rows. Save copies the checkbox states into filterState and reports them
 * only if at least one box is ticked.
 */
package com.braneren.bloodpressure.main.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;
import com.braneren.ui.Notifier;

import java.util.Arrays;

/****************************************************************
 * FilterDialog.java
 * Dialog used to filter displayed entries.
 ****************************************************************/
public class FilterDialog extends FormDialog
{
	public static final String TAG = "filterDialog";

	/******************************************************************************************************************
	 /* TYPE SWITCH
	 ******************************************************************************************************************/

	public final static int MODE_ACTIVITY_TYPES = 0;
	public final static int MODE_PRESSURE_POSITION = 1;
	/**
	 * Any filterMode other than the first two constants falls through to the location labels in
	 * loadLabels.
	 */
	public final static int MODE_PRESSURE_LOCATION = 2;

	/******************************************************************************************************************
	/* STORED VALUES
	 ******************************************************************************************************************/
	
	protected boolean[] filterState = null;
	/**
	 * Read by loadIcons and loadLabels, so it must be final by the time onCreateView runs.
	 */
	protected int filterMode = MODE_ACTIVITY_TYPES;
	/**
	 * Filled row by row in setActivityCheckbox; updateFilterState and updateFilterCheckboxes read
	 * it by the same index as filterState.
	 */
	protected CheckBox[] selectedCheckboxes;
	
	/******************************************************************************************************************
	/* SHOW NEW INSTANCE
	 ******************************************************************************************************************/

	public static void newInstance(FragmentActivity parent, int filterMode, boolean[] filterState)
	{
		FilterDialog filterDialog = new FilterDialog();
		// Cloned so that ticking boxes, which writes into filterState, leaves the caller's array
		// unchanged until Save reports the result.
		if (filterState != null)
		{ filterDialog.filterState = filterState.clone(); }
		filterDialog.filterMode = filterMode;
		filterDialog.show(parent);
	}
	
	/******************************************************************************************************************
	/* RETAINED DATA
	 ******************************************************************************************************************/
	
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// Captures the current ticks, even unsaved ones, so recreation shows the boxes as the user
		// left them; this relies on the checkboxes having been built.
		updateFilterState();
		bundle.putBooleanArray("filterState", filterState);
		bundle.putInt("filterMode", filterMode);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onResume()
	{
		// Pushes filterState back onto every checkbox when the dialog resumes, so the boxes match
		// the stored flags.
		super.onResume();
		int count = selectedCheckboxes.length;
		for (int i = 0; i < count; i++)
		{ updateFilterCheckboxes(); }
	}
	
	/******************************************************************************************************************
	/* CREATE DIALOG
	 ******************************************************************************************************************/
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Runs before initResources, so resetStorage sees a restored array and keeps it instead of
		// defaulting to all checked.
		restoreFilterState(savedInstanceState);
		View dialog = inflater.inflate(R.layout.main_activity_filter, container, false);
		initFilterDialog(dialog);
		return dialog;
	}
	
	protected void initFilterDialog(View dialog)
	{
		initResources();
		initDialogContents(dialog);
		initDialogButtons(dialog);
	}

	/******************************************************************************************************************
	/* INIT RESOURCES
	 ******************************************************************************************************************/

	private String[] labels;
	private int[] icons;

	private void initResources()
	{
		loadIcons();
		loadLabels();
		// Must follow loadLabels, because the row count comes from labels.length; for example,
		// three labels give three empty checkbox slots and, when no state was passed, {true, true,
		// true}.
		resetStorage();
	}

	/**
	 * Only entry types have icons; a null array makes setActivityIcon hide the icon views.
	 */
	private void loadIcons()
	{ icons = (filterMode == MODE_ACTIVITY_TYPES) ? EntryTypeAdapter.ACTIVITY_TYPE_ICONS : null; }

	private void loadLabels()
	{
		if (filterMode == MODE_ACTIVITY_TYPES)
		{
			Activity parent = getActivity();
			labels = EntryTypeAdapter.getLoadedLabels(parent);
		}
		else
		{
			Resources resources = getResources();
			// Position mode uses the measure_position array, and every other non-type mode uses
			// measure_location.
			labels = resources.getStringArray(filterMode == MODE_PRESSURE_POSITION ? R.array.measure_position : R.array.measure_location);
		}
	}

	private void resetStorage()
	{
		int count = getTypeCount();
		if (selectedCheckboxes == null)
		{ selectedCheckboxes = new CheckBox[count]; }
		if (filterState == null)
		{
			filterState = new boolean[count];
			Arrays.fill(filterState, true);
		}
	}

	protected void restoreFilterState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			boolean[] storedFilterState = savedInstanceState.getBooleanArray("filterState");
			// A bundle without the array keeps the value that was already set.
			if (storedFilterState != null)
			{ filterState = storedFilterState; }
			if (savedInstanceState.containsKey("filterMode"))
			{ filterMode = savedInstanceState.getInt("filterMode"); }
		}
	}

	/******************************************************************************************************************
	/* ADD VIEWS
	 ******************************************************************************************************************/
	
	private void initDialogContents(View dialog)
	{
		LayoutInflater layoutInflater = getLayoutInflater(dialog);
		addViews(dialog, layoutInflater);
	}
	
	private LayoutInflater getLayoutInflater(View dialog)
	{
		Context context = dialog.getContext();
		return LayoutInflater.from(context);	
	}
	
	private void addViews(View dialog, LayoutInflater layoutInflater)
	{
		LinearLayout container = (LinearLayout)dialog.findViewById(R.id.dialog_content);
		int count = getTypeCount();
		for (int i = 0; i < count; i++)
		{
			View view = getView(layoutInflater, i);
			container.addView(view);
		}
	}

	private int getTypeCount()
	{ return labels.length; }

	private View getView(LayoutInflater layoutInflater, int position)
	{
		View view = layoutInflater.inflate(R.layout.main_activity_filter_row, null);
		setActivityIcon(view, position);
		setActivityText(view, position);
		setActivityCheckbox(view, position);
		return view;
	}

	private void setActivityIcon(View view, int position)
	{
		ImageView icon = (ImageView)view.findViewById(R.id.activity_type_image);
		boolean hasIcons = (icons != null);
		// The icon view is hidden rather than left empty when the mode has no icons.
		UIToolkit.setNotGone(icon, hasIcons);
		if (hasIcons)
		{
			int iconResource = icons[position];
			icon.setImageResource(iconResource);
		}
	}
	
	private void setActivityText(View view, int position)
	{
		String name = labels[position];
		UIToolkit.setText(view, R.id.activity_type_name, name);
	}
	
	private void setActivityCheckbox(View view, int position)
	{
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.activity_type_checkbox);
		boolean checked = filterState[position];
		checkbox.setChecked(checked);
		// The reference is kept so that later reads and writes of the state never have to search
		// the layout again.
		selectedCheckboxes[position] = checkbox;
	}
	
	/******************************************************************************************************************
	/* DIALOG BUTTONS
	 ******************************************************************************************************************/
	
	private void initDialogButtons(View dialog)
	{
		Button saveButton = (Button)dialog.findViewById(R.id.button_save);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{ updateFilterSelection(); }
		});
		Button cancelButton = (Button)dialog.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(getNegativeOnClickListener());
	}
	
	/******************************************************************************************************************
	/* INIT FILTER SELECTION
	 ******************************************************************************************************************/
	
	private void updateFilterSelection()
	{
		// For example, {false, true, false} returns the state to the activity, while all unchecked
		// shows the error and keeps the dialog open; filterState is overwritten in both cases.
		boolean filterIsNotEmpty = updateFilterState();
		if (filterIsNotEmpty)
		{ returnNewFilterState(); }
		else
		{ displayEmptyFilterError(); }
	}
	
	private boolean updateFilterState()
	{
		int count = getTypeCount();
		boolean filterIsNotEmpty = false;
		for (int i = 0; i < count; i++)
		{
			CheckBox checkbox = selectedCheckboxes[i];
			boolean isChecked = checkbox.isChecked();
			filterState[i] = isChecked;
			// OR-accumulates, so a single ticked row makes the result true.
			filterIsNotEmpty |= isChecked;
		}
		return filterIsNotEmpty;
	}
	
	protected void returnNewFilterState()
	{
		Activity parent = getActivity();
		// Only an activity that implements the interface receives the state; the dialog closes
		// either way.
		if (parent instanceof FilterDialogInterface)
		{
			FilterDialogInterface targetActivity = (FilterDialogInterface)parent;
			targetActivity.updateFilterState(filterMode, filterState);
		}
		dismissDialog();
	}
	
	private void displayEmptyFilterError()
	{
		DefaultActivity parent = (DefaultActivity)getActivity();
		// Assumes the host activity is a DefaultActivity.
		Notifier.showToast(parent, R.string.empty_filter_error);
	}
	
	/******************************************************************************************************************
	/* INIT FILTER STATE
	 ******************************************************************************************************************/
	
	private void updateFilterCheckboxes()
	{
		int count = getTypeCount();
		for (int i = 0; i < count; i++)
		{
			CheckBox checkbox = selectedCheckboxes[i];
			boolean checked = filterState[i];
			checkbox.setChecked(checked);
		}		
	}
}
