/*
 * Holds a free-text note, using the note field from the base class, loaded from and saved to the
 * note column. The list shows the note text in its first row and keeps the separate note view
 * hidden. The dialog edits the note through a single text field in the legacy note layout.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryNote extends Entry {
	private static final long serialVersionUID = -5126066400356016674L;
	
	//constructors
	public EntryNote() {}
	public EntryNote(Cursor entryData)
	{
		super(entryData);
		loadAdditionalValues(entryData);
	}
	
	//load saved values
	private void loadAdditionalValues(Cursor entryData)
	{
		note = entryData.getString(DbCol.E_NOTE);
	}
	
	//defined abstract methods
	@Override
	public int getEntryType() { return ID_NOTE; }
	@Override
	public int getDrawable(boolean isList) { return isList ? R.drawable.act_note_list : R.drawable.act_note; }
	@Override
	public int getEntryNameRes(boolean shorten) { return R.string.entry_note; }
	@Override
	public int getDialogLayoutResource() {
		return R.layout.entry_dialog_note_legacy;
	}
	
	@Override
	protected void setRowValues(LinearLayout entryRows, Context context)
	{
		// The base class prepares the rows first, then the note fills row 0.
		super.setRowValues(entryRows, context);
		fillRow(entryRows, 0, note);
	}
	
	@Override
	protected void setRowNote(View rowView)
	{
		// Passes false so the separate note view stays hidden, since row 0 already shows the note.
		UIToolkit.setNotGone(rowView, R.id.entry_row_note, false);
	}
	
	@Override
	public void adjustDialogViews(View dialogView)
	{
		// An empty note leaves the text field as the layout provides it.
		if (Toolkit.valueNotEmpty(note)) {
			UIToolkit.setText(dialogView, R.id.entry_note, note);
		}
	}
	
	@Override
	public void updateEntryValues(View dialogView)
	{
		note = UIToolkit.getText(dialogView,R.id.entry_note);
	}
	
	@Override
	protected void appendEntryCV(ContentValues entryCV)
	{
		// Stored as read from the dialog, with no length limit or emptiness check.
		entryCV.put("note", note);
	}
	
}
