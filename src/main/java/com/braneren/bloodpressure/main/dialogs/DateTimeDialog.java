/*
 * Shows a date picker and a time picker over an entry dialog and hands the chosen values back to
 * it. showNewInstance fills storedDate and storedTime and makes the calling dialog the target
 * fragment. onCreateView then builds the pickers and buttons from those values. Select reads both
 * pickers and passes the strings to the target's updateDateTime when the target is an EntryDialog,
 * then closes. Now resets both pickers and leaves the dialog open, and Cancel uses the inherited
 * negative listener.
 */
package com.braneren.bloodpressure.main.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.dialogs.DateDialog;
import com.braneren.bloodpressure.exceptions.DatetimeException;

/****************************************************************
 * DateTimeDialog.java
 * Dialog used to select exact date and time of an event.
 ****************************************************************/
public class DateTimeDialog extends DateDialog
{
	public static final String TAG = "datetimeDialog";

	/******************************************************************************************************************
	/* SHOW INSTANCE
	 ******************************************************************************************************************/
	
	public static DateTimeDialog showNewInstance(String date_string, String time_string, DialogFragment dialog)
	{
		FragmentActivity parent = dialog.getActivity();
		DateTimeDialog timeDialog = new DateTimeDialog();
		// Links back to the calling dialog so that returnTime can reach it later through
		// getTargetFragment; the request code -1 is not read anywhere in this file.
		timeDialog.setTargetFragment(dialog, -1);
		// The seed values are plain fields set before show(); they are read when onCreateView
		// builds the pickers.
		timeDialog.storedDate = date_string;
		timeDialog.storedTime = time_string;
		timeDialog.show(parent);
		return timeDialog;
	}
	
	/**
	 * Supplies this dialog's tag to the inherited DateDialog code in place of the parent's own.
	 */
	@Override
	protected String getTargetTag()
	{ return TAG; }

	/******************************************************************************************************************
	/* RETAINED DATA
	 ******************************************************************************************************************/
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Runs before any picker is built, so whatever it restores from the saved bundle is
		// already in place when the pickers read the stored values.
		restoreTimeFromBundle(savedInstanceState);
		View dialog = inflater.inflate(R.layout.entry_datetime_dialog, container, false);
		initDatePicker(dialog);
		initTimePicker(dialog);
		initDialogButtons(dialog);
		return dialog;
	}

	/******************************************************************************************************************
	/* WIDGETS INIT
	 ******************************************************************************************************************/
	
	private void initTimePicker(View dialog)
	{
		TimePicker timePicker = (TimePicker)dialog.findViewById(R.id.dialog_time);
		setTimePicker(timePicker, storedTime);
		
		// On platforms older than Honeycomb (API 11), the picker's child views are blocked from
		// taking focus.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
		{ timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS); }
	}
	
	private void initDialogButtons(View dialog)
	{
		Button saveButton = (Button)dialog.findViewById(R.id.button_yes);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { returnDatetime(); }
		});
		// The shared yes-button layout is relabelled as a select action.
		saveButton.setText(R.string.button_select);

		Button resetButton = (Button)dialog.findViewById(R.id.button_now);
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { resetDatetime(); }
		});
		
		Button cancelButton = (Button)dialog.findViewById(R.id.button_no);
		cancelButton.setOnClickListener(getNegativeOnClickListener());
		cancelButton.setText(R.string.button_cancel);
	}

	/******************************************************************************************************************
	/* DATE AND TIME RESET
	 ******************************************************************************************************************/
	
	private void returnDatetime()
	{
		// If reading either picker throws DatetimeException, nothing is returned and the dialog
		// stays open for another try.
		try
		{
			View dialog = getView();
			String date_string = getDateInput(dialog);
			String time_string = readTime(dialog);
			returnTime(date_string, time_string);
		}
		catch (DatetimeException exception) { /* Ignore */ }
	}
	
	private void returnTime(String date_string, String time_string)
	{
		Fragment targetFragment = getTargetFragment();
		// Only an EntryDialog target receives the values; for any other target the values are
		// dropped, but the dialog still closes.
		if (targetFragment instanceof EntryDialog)
		{ ((EntryDialog)targetFragment).updateDateTime(date_string, time_string); }
		dismissDialog();
	}
	
	/**
	 * Unlike Select, this only changes the pickers and never closes the dialog or notifies the
	 * target.
	 */
	private void resetDatetime()
	{
		setDateToToday();
		setTimeToNow();
	}
	
	private void setTimeToNow()
	{
		View dialog = getView();
		TimePicker timePicker = (TimePicker)dialog.findViewById(R.id.dialog_time);
		// Passes null instead of a stored time string, which leaves the time that is shown up to
		// setTimePicker.
		setTimePicker(timePicker, null);
	}
}
