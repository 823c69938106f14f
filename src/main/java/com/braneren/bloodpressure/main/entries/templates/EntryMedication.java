/*
 * Holds a medication entry as one string of selected medication ids, read from and written to the
 * medids column. For the list rows, EntryMedsManager turns those ids into ordered name and dose
 * pairs, one row per pair. In the dialog, an EntryMedsManager is built from the ids and stored as
 * the tag of the dialog_content layout. updateEntryValues and updateCheckboxes fetch it from
 * there, so adjustDialogViews must run first. Saving refuses an empty selection.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.adapters.EntryMedsManager;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.Toolkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EntryMedication extends Entry {
	private static final long serialVersionUID = -5126066400356016674L;
	
	private String selectedMedIds = "";
	
	//constructors
	public EntryMedication() {}
	public EntryMedication(Cursor entryData)
	{
		super(entryData);
		loadAdditionalValues(entryData);
	}
	
	//load saved values
	private void loadAdditionalValues(Cursor entryData)
	{
		super.loadValuesFromCursor(entryData);
		selectedMedIds = entryData.getString(DbCol.E_MEDID);
	}
	
	//defined abstract methods
	@Override
	public int getEntryType() { return ID_MEDS; }
	@Override
	public int getDrawable(boolean isList) { return isList ? R.drawable.act_pills_list : R.drawable.act_pills; }
	@Override
	public int getEntryNameRes(boolean shorten) { return R.string.entry_meds; }
	@Override
	public int getDialogLayoutResource() { return R.layout.entry_dialog_meds; }
	
	@Override
	protected void setRowValues(LinearLayout entryRows, Context context)
	{
		// An empty id string leaves the row container untouched.
		if (Toolkit.valueNotEmpty(selectedMedIds)) {
			// LinkedHashMap iteration keeps the order in which the manager inserted pairs, so rows
			// appear in that order.
			LinkedHashMap<String,String> rowValues = EntryMedsManager.getMedsAndValuesForIds(selectedMedIds);
			int rowsNeeded = rowValues.size();
			adjustEntryRowsCount(entryRows, context, rowsNeeded);
			
			int i=0;
			Set<Map.Entry<String, String>> rowEntries = rowValues.entrySet();
			for (Map.Entry<String, String> rowEntry:rowEntries) {
				String name = rowEntry.getKey();
				String dose = rowEntry.getValue();
				fillRow(entryRows,i++,name,dose);
			}
		}
	}
	
	@Override
	public void adjustDialogStub(View dialogView, ViewStub dialogStub)
	{
		// setPadding takes pixels, so this adds 8 pixels of top padding whatever the screen
		// density.
		dialogView.findViewById(R.id.entry_image).setPadding(0, 8, 0, 0);
		
		TableRow contentRow = (TableRow) dialogView.findViewById(R.id.entry_content_row);
		View imageArrowView = contentRow.findViewById(R.id.entry_image_arrow);
		contentRow.removeView(imageArrowView);
		
		// The content is placed from column 1 and spans 3 columns at full width, with the arrow
		// view removed from the row.
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.column = 1;
		params.span = 3;
		
		LinearLayout dialogContent = (LinearLayout) dialogView.findViewById(R.id.entry_dialog_content);
		dialogContent.setLayoutParams(params);
	}
	
	@Override
	public void adjustDialogViews(View dialogView)
	{
		EntryMedsManager medsManager = new EntryMedsManager(selectedMedIds, isTemplate);
		LinearLayout rootView = (LinearLayout) dialogView.findViewById(R.id.dialog_content);
		medsManager.initializeViews(dialogView,rootView);
		// The tag carries this manager to the later calls that read or refresh the selection.
		rootView.setTag(medsManager);
	}
	
	@Override
	public void updateEntryValues(View dialogView)
	{
		LinearLayout rootView = (LinearLayout) dialogView.findViewById(R.id.dialog_content);
		// Requires adjustDialogViews to have set the tag on this same view.
		EntryMedsManager medsManager = (EntryMedsManager) rootView.getTag();
		selectedMedIds = medsManager.getSelectedMeds();
	}
	
	@Override
	protected void appendEntryCV(ContentValues entryCV) throws EntryException
	{
		if (Toolkit.valueIsEmpty(selectedMedIds)) {
			// Raises an error carrying a string resource for the caller to show, so nothing is put
			// into the values when no medication is selected.
			throw new EntryException(R.string.entry_error_meds_empty);
		}
		entryCV.put("medids", selectedMedIds);
	}
	
	//cached template public static utility methods
	@Override
	public void restoreCachedTemplate(Context context)
	{
		// A new entry starts from the user's default medication selection.
		selectedMedIds = UserManager.getDefaultMedsSelection();
	}
	
	@Override
	public void updateCheckboxes(View dialogView)
	{
		// Any failure here, including a missing view or tag, is caught and ignored, so the call
		// then does nothing.
		try {
			LinearLayout rootView = (LinearLayout) dialogView.findViewById(R.id.dialog_content);
			EntryMedsManager medsManager = (EntryMedsManager) rootView.getTag();
			medsManager.updateCheckboxes();
		} catch(Exception e) { }
	}
	
}
