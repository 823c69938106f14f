/*
 * Edits the note text of an entry and passes it back to the EntryDialog that opened it.
 * showNewInstance fills note and makes the calling fragment the target. onCreateView puts note
 * into the text field. Save reads the field, passes it to updateEntryNote when the target is an
 * EntryDialog, then closes, while Cancel uses the inherited negative listener.
 */
package com.braneren.bloodpressure.main.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braneren.bloodpressure.R;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;

/****************************************************************
 *	NoteDialog.java
 *  Dialog used to edit the entry note.
 ****************************************************************/
public class NoteDialog extends FormDialog
{
	public static final String TAG = "noteDialog";
	
	/**
	 * Only the starting text for the field; Save reads the edited text from the view, not from
	 * this field.
	 */
	public String note;

	/******************************************************************************************************************
	/* SHOW NEW INSTANCE
	 ******************************************************************************************************************/

	public static void showNewInstance(DialogFragment fragment, String note)
	{
		FragmentActivity parent = fragment.getActivity();
		NoteDialog noteDialog = new NoteDialog();
		noteDialog.note = note;
		noteDialog.show(parent);
		// The target is set after show() is called; it is only read when Save is clicked.
		noteDialog.setTargetFragment(fragment, 0);
	}
	
	/******************************************************************************************************************
	/* OPEN DIALOG
	 ******************************************************************************************************************/
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View dialog = inflater.inflate(R.layout.note_dialog, container, false);
		UIToolkit.setText(dialog, R.id.entry_note, note);
		initDialogButtons(dialog);
		return dialog;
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
			{ saveNoteInput(); dismissDialog(); }
		});
		
		Button cancelButton = (Button)dialog.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(getNegativeOnClickListener());
	}

	/******************************************************************************************************************
	/* SAVE NOTE
	 ******************************************************************************************************************/
	
	private void saveNoteInput()
	{
		Fragment fragment = getTargetFragment();
		// For any target other than an EntryDialog, the typed note is dropped, but the dialog
		// still closes.
		if (fragment instanceof EntryDialog)
		{
			View dialog = getView();
			String note = UIToolkit.getText(dialog, R.id.entry_note);
			EntryDialog entryDialog = (EntryDialog)fragment;
			entryDialog.updateEntryNote(note);
		}
	}
}
