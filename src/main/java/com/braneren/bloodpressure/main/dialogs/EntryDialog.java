/*
 * Builds the form for adding or editing one Entry and writes the result to the hosting
 * DefaultActivity. newInstance either keeps a passed entry for editing, or for a template builds a
 * fresh entry of that type from the cached template values and the current time. onCreateView
 * builds the title, the date/time row, a type-specific content stub and the note row, which is
 * left out for note entries, and hands most of the work to the Entry. DateTimeDialog and
 * NoteDialog report back through updateDateTime and updateEntryNote. The entry is serialized into
 * the saved-state bundle and rebuilt from it when the fragment is recreated.
 */
package com.braneren.bloodpressure.main.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;
import com.braneren.ui.Notifier;

/****************************************************************
 * EntryDialog.java
 * Dialog used to add or edit an entry.
 ****************************************************************/
public class EntryDialog extends FormDialog
{
	public static final String TAG = "entryDialog";

	/******************************************************************************************************************
	/* STORED VALUES
	 ******************************************************************************************************************/
	private Entry entry;
	/**
	 * True when the entry passed in is not a template; it decides whether Save updates or inserts
	 * and whether Delete is shown.
	 */
	private boolean isEdit = false;

	/******************************************************************************************************************
	/* SHOW NEW INSTANCE
	 ******************************************************************************************************************/

	public static EntryDialog newInstance(Entry entry, Context context)
	{ return newInstance(entry, entry.date, context); }

	/**
	 * The date argument overwrites entry.date in both modes; when editing, getProperEntry returns
	 * the caller's own object, so that object's date is changed in place.
	 */
	public static EntryDialog newInstance(Entry entry, String date, Context context)
	{
		EntryDialog entryDialog = new EntryDialog();
		entryDialog.entry = getProperEntry(entry, context);
		entryDialog.entry.date = date;
		// Read from the original argument, because the entry built for a template has its own
		// isTemplate value.
		entryDialog.isEdit = !entry.isTemplate;
		return entryDialog;
	}

	/**
	 * A template never reaches the form itself: a new Entry of the same type is created and filled
	 * from the cache, and its time is set to the moment the dialog opens.
	 */
	private static Entry getProperEntry(Entry entry, Context context)
	{
		Entry entryToUpdate;
		if (entry.isTemplate)
		{
			entryToUpdate = Entry.getEntry(entry.type);
			entryToUpdate.restoreCachedTemplate(context);
			entryToUpdate.time = DateToolkit.getCurrentTime();
		}
		else
		{ entryToUpdate = entry; }
		return entryToUpdate;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The soft keyboard is kept visible and the window resizes around it; alignDialog then
		// pins the dialog to the top before the base class handles the view.
		Window window = getDialog().getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alignDialog(window);
		super.onViewCreated(view, savedInstanceState);
	}

	private void alignDialog(Window window)
	{
		// The combination of FILL_HORIZONTAL and TOP gravity with y set to 0 stretches the dialog
		// across the screen width at the top edge.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP;
		lp.y = 0;
		window.setAttributes(lp);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		View dialog = getView();
		// Checkboxes are refreshed from the entry each time the dialog resumes; the null checks
		// skip this when either the entry or the view is missing.
		if (entry != null && dialog != null)
		{ entry.updateCheckboxes(dialog); }
	}

	/******************************************************************************************************************
	/* RETAINED DATA
	 ******************************************************************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Must run first: after recreation, entry is null until it is rebuilt from the bundle, and
		// every init step below dereferences it.
		deserializeEvent(savedInstanceState);
		View dialog = inflater.inflate(R.layout.entry_dialog, container, false);
		initDialogTitle(dialog);
		initDialogTimeFields(dialog);
		initDialogContents(dialog, inflater);
		initDialogButtons(dialog);
		return dialog;
	}

	private void deserializeEvent(Bundle savedInstanceState)
	{
		// Does nothing when newInstance already set the entry, so the bundle is only used when the
		// fragment was recreated without its fields.
		if (entry == null && savedInstanceState != null)
		{
			String serializedEntry = savedInstanceState.getString("entry");
			if (!Toolkit.valueIsEmpty(serializedEntry))
			{ entry = (Entry)Toolkit.deserialize(serializedEntry); }
			// Edit mode is derived again from the restored entry, because isEdit itself is not
			// saved.
			isEdit = !entry.isTemplate;
		}
	}

	/******************************************************************************************************************
	/* INIT WIDGETS
	 ******************************************************************************************************************/

	private void initDialogTitle(View dialog)
	{
		entry.setTitle(dialog);
		entry.setImage(dialog, true);
	}

	/******************************************************************************************************************
	/* DATE AND TIME FIELDS
	 ******************************************************************************************************************/

	private void initDialogTimeFields(View dialog)
	{ initDateTimePicker(dialog); }

	/******************************************************************************************************************
	/* PREPARE CUSTOM CONTENT
	 ******************************************************************************************************************/

	protected void initDialogContents(View dialog, LayoutInflater inflater)
	{
		// The stub's layout comes from the entry; adjustDialogStub runs before inflate and
		// adjustDialogViews after, so the entry can change both the stub and the views it
		// produces.
		ViewStub dialogStub = (ViewStub)dialog.findViewById(R.id.dialog_stub);
		int layoutResource = entry.getDialogLayoutResource();
		dialogStub.setLayoutResource(layoutResource);
		entry.adjustDialogStub(dialog, dialogStub);
		dialogStub.inflate();
		entry.adjustDialogViews(dialog);
		// entries of type 4 have no note row
		if (entry.type != Entry.ID_NOTE)
		{ inflateNoteRow(dialog, inflater); }
	}

	/******************************************************************************************************************
	/* NOTE ROW
	 ******************************************************************************************************************/

	private void inflateNoteRow(View dialog, LayoutInflater inflater)
	{
		LinearLayout entryContent = (LinearLayout)dialog.findViewById(R.id.entry_dialog_content);
		// With attachToRoot set to true, the note row is added to the end of the content
		// LinearLayout, below the type-specific views.
		inflater.inflate(R.layout.entry_dialog_note, entryContent, true);
		entry.updateNoteField(dialog);
		// One listener serves both the note text and its button, so a tap on either opens the same
		// NoteDialog.
		View.OnClickListener noteClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ displayNoteDialog(); }
		};
		View noteField = dialog.findViewById(R.id.entry_note);
		noteField.setOnClickListener(noteClickListener);
		View noteButton = dialog.findViewById(R.id.entry_note_button);
		noteButton.setOnClickListener(noteClickListener);
	}

	/**
	 * Passing this fragment makes it the NoteDialog's target, which is how the edited note returns
	 * through updateEntryNote.
	 */
	private void displayNoteDialog()
	{ NoteDialog.showNewInstance(this, entry.note); }

	/******************************************************************************************************************
	/* DATE AND TIME PICKER
	 ******************************************************************************************************************/

	private void initDateTimePicker(View dialog)
	{
		// The row shows formatted values, but a tap seeds DateTimeDialog with the entry's raw date
		// and time strings, and this fragment becomes its target.
		View datetimeRow = updateDateTimePicker(dialog);
		datetimeRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DateTimeDialog.showNewInstance(entry.date, entry.time, EntryDialog.this);
			}
		});
	}

	private View updateDateTimePicker(View dialog)
	{
		View datetimeRow = dialog.findViewById(R.id.entry_datetime);
		Context context = getActivity();
		String formattedTime = DateToolkit.getFormattedTime(entry.time, context);
		UIToolkit.setText(datetimeRow, R.id.entry_time, formattedTime);
		String formattedDate = DateToolkit.getFormattedDate(entry.date, context);
		UIToolkit.setText(datetimeRow, R.id.entry_date, formattedDate);
		return datetimeRow;
	}

	/**
	 * Stores the raw strings first, so that the row is reformatted from the new values.
	 */
	public void updateDateTime(String date, String time) // called by DateTimeDialog
	{
		entry.date = date;
		entry.time = time;
		View dialog = getView();
		updateDateTimePicker(dialog);
	}

	/******************************************************************************************************************
	/* INIT BUTTONS
	 ******************************************************************************************************************/

	private void initDialogButtons(View dialog)
	{
		Button saveButton = (Button)dialog.findViewById(R.id.button_save);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{ saveEntry(); }
		});

		Button deleteButton = (Button)dialog.findViewById(R.id.button_delete);
		// Delete exists only in edit mode; a new entry gets no delete button at all.
		if (isEdit)
		{
			deleteButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Deletion goes through the activity, and the dialog closes right after it.
					deleteEntry();
					dismissDialog();
				}
			});
		}
		else
		{ deleteButton.setVisibility(View.GONE); }
		Button cancelButton = (Button)dialog.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(getNegativeOnClickListener());
	}

	/******************************************************************************************************************
	/* ENTRY MANAGEMENT
	 ******************************************************************************************************************/

	private void deleteEntry()
	{
		// Assumes the host activity is a DefaultActivity.
		DefaultActivity activity = (DefaultActivity)getActivity();
		activity.deleteElementViaDialog(entry);
	}

	/**
	 * Copies the widget values into the entry, builds ContentValues, then inserts or updates
	 * through the activity. An EntryException from either step keeps the dialog open and shows the
	 * exception's message resource in a toast. A null activity skips saving but still closes the
	 * dialog. New entries are also passed to storeCachedTemplate.
	 */
	private void saveEntry()
	{
		DefaultActivity activity = (DefaultActivity)getActivity();
		try
		{
			updateEntryValues();
			ContentValues result = entry.getEntryCV();
			if (activity != null)
			{
				if (isEdit)
				{ activity.updateElementViaDialog(result); }
				else
				{
					activity.insertElementViaDialog(result);
					entry.storeCachedTemplate(activity);
				}
			}
			dismissDialog();
		}
		catch (EntryException exception)
		{
			int message = exception.getExceptionMessage();
			Notifier.showToast(activity, message);
		}
	}

	/******************************************************************************************************************
	/* UPDATE ENTRY
	 ******************************************************************************************************************/

	private void updateEntryValues()
	{
		View dialog = getView();
		entry.updateEntryValues(dialog);
	}

	protected void updateEntryNote(String note) // called by NoteDialog
	{
		View dialog = getView();
		entry.setNote(note, dialog);
	}

	/******************************************************************************************************************
	/* SAVING STATE
	 ******************************************************************************************************************/

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// Widget values are pulled into the entry before serializing, so unsaved edits survive
		// recreation; deserializeEvent reads them back under the same "entry" key.
		View dialog = getView();
		entry.updateEntryValues(dialog);
		String serializedEntry = Toolkit.serialize(entry);
		bundle.putString("entry", serializedEntry);
		super.onSaveInstanceState(bundle);
	}

	/******************************************************************************************************************
	/* REMOVE SPINNER
	 ******************************************************************************************************************/

	@Override
	public void onDestroy()
	{
		// Each spinner id listed by the entry is removed from its parent view before the fragment
		// is destroyed; a missing view or entry just lands in the catch.
		try
		{
			View dialog = getView();
			int[] spinners = entry.getSpinnerIds();
			for (int spinnerId : spinners)
			{ removeSpinner(dialog, spinnerId); }
		}
		catch (Exception exception)
		{ /* Prevent possible (illogical) crash if View has been already destroyed */ }
		super.onDestroy();
	}

	private void removeSpinner(View dialog, int spinnerId)
	{
		try
		{
			// A listed id may be absent from this layout, hence the null checks before detaching.
			Spinner spinnerView = (Spinner)dialog.findViewById(spinnerId);
			if (spinnerView != null)
			{
				ViewGroup parent = (ViewGroup)spinnerView.getParent();
				if (parent != null)
				{ parent.removeView(spinnerView); }
			}
		}
		catch (Exception exception)
		{ /* Prevent possible (illogical) crash if View has been already destroyed */ }
	}
}
