/*
 * Holds up to four cholesterol readings, each a float plus a boolean unit choice, kept in parallel
 * arrays indexed 0 to 3, where -1 marks a reading the user left out. Values come in from a
 * database cursor or from the dialog's text fields and toggle buttons. They are shown as two list
 * rows of two readings each, and are clamped before being written to the parameter and modifier
 * columns. The unit toggles are also kept in user preferences so a new entry can start with the
 * last choices. The index order must agree across the label, view id, preference key and column
 * arrays.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryCholesterol extends Entry {
	private static final long serialVersionUID = -5126066400356016674L;
	
	/**
	 * Index of the reading that gets its own unit label and the lower 999 cap when saved.
	 */
	public static final int TRIGLYCERIDE_POSITION = 3;
	/**
	 * One preference key per field index; the order must match values and units so
	 * storeCachedTemplate and getMostRecentCholesterolUnits map each toggle to the same key.
	 */
	private static final String[] DEFAULT_STATE_KEYS = {"defaultCholesterolUnitTC","defaultCholesterolUnitLDL","defaultCholesterolUnitHDL","defaultCholesterolUnitTRI"}; //used for getMostRecentCholesterolUnits()
	public static final int FIELD_COUNT = 4;
	
	private int[] valueLabelIds = {R.string.entry_cholesterol_tc,R.string.entry_cholesterol_ldl,R.string.entry_cholesterol_hdl,R.string.entry_cholesterol_tri};
	private int[] valueFieldIds = {R.id.entry_cholesterol_tc,R.id.entry_cholesterol_ldl,R.id.entry_cholesterol_hdl,R.id.entry_cholesterol_tri};
	private int[]  unitFieldIds = {R.id.entry_cholesterol_tc_unit,R.id.entry_cholesterol_ldl_unit,R.id.entry_cholesterol_hdl_unit,R.id.entry_cholesterol_tri_unit};
	
	/**
	 * -1 means no reading was entered; the display, dialog and save paths all check for it before
	 * using a value.
	 */
	private float[] values = {-1, -1, -1, -1};
	/**
	 * Unit choice per field as read from the toggle buttons; all false until loaded from a cursor,
	 * read from the dialog or restored from preferences.
	 */
	private boolean[] units = new boolean[FIELD_COUNT];
	
	//constructors
	public EntryCholesterol() {}
	public EntryCholesterol(Cursor entryData)
	{
		super(entryData);
		loadAdditionalValues(entryData);
	}
	
	//load saved values
	private void loadAdditionalValues(Cursor entryData)
	{
		super.loadValuesFromCursor(entryData);
		
		int count = values.length;
		for (int i=0; i<count; i++) {
			// Field i maps to the i-th parameter and modifier column, the same pairing
			// appendEntryCV writes back through putParameters and putModifiers.
			values[i] = getCursorFloat(entryData, DbCol.getParameterId(i));
			units[i] = getCursorBoolean(entryData, DbCol.getModifierId(i));
		}
	}
	
	//defined abstract methods
	@Override
	public int getEntryType() { return ID_CHOLESTEROL; }
	@Override
	public int getDrawable(boolean isList) { return isList ? R.drawable.act_cholesterol_list : R.drawable.act_cholesterol; }
	@Override
	public int getEntryNameRes(boolean shorten) { return R.string.entry_cholesterol; }
	@Override
	public int getDialogLayoutResource() { return R.layout.entry_dialog_cholesterol; }
	
	@Override
	protected void setRowValues(LinearLayout entryRows, Context context)
	{
		int rowsNeeded = 2;
		adjustEntryRowsCount(entryRows, context, rowsNeeded);
		
		// Row one shows readings 0 and 1, row two shows readings 2 and 3.
		String rowOne = getRowText(context,0);
		String rowTwo = getRowText(context,2);
		
		fillRow(entryRows, 0, rowOne);
		fillRow(entryRows, 1, rowTwo);
	}
	
	private String getRowText(Context context, int start)
	{
		String formattedString = "";
		
		int position = start+0;
		if (values[position] != -1) {
			formattedString = getValueDescription(context, position);
		}
		
		position = start+1;
		if (values[position] != -1) {
			// The separator is added only when the first reading produced text, so values {5.2,
			// -1} give one description and {-1, 1.3} give one with no leading comma.
			if (Toolkit.valueNotEmpty(formattedString)) {
				formattedString += ", ";
			}
			
			formattedString += getValueDescription(context, position);
		}
		
		return formattedString;
	}
	
	private String getValueDescription(Context context, int position)
	{
		String valueLabel = context.getString(valueLabelIds[position]);
		String valueString  = Toolkit.getShortFormattedFloat(values[position]);
		// The unit label depends on both the toggle state and whether this is the triglyceride
		// field.
		String unitString = UserManager.getCholesterolUnitLabel(units[position],(position == TRIGLYCERIDE_POSITION));
		return String.format("%s %s %s", valueLabel, valueString, unitString);
	}
	
	@Override
	public void adjustDialogViews(View dialogView)
	{
		int count = values.length;
		for (int i=0; i<count; i++) {
			// An unset reading leaves the text field as the layout provides it, while the unit
			// toggle is always set.
			if (values[i] != -1) {
				UIToolkit.setText(dialogView,valueFieldIds[i],values[i]);
			}
			
			ToggleButton unitSelector = (ToggleButton) dialogView.findViewById(unitFieldIds[i]);
			unitSelector.setChecked(units[i]);
		}
	}
	
	@Override
	public void updateEntryValues(View dialogView)
	{
		int count = values.length;
		for (int i=0; i<count; i++) {
			TextView valueField = (TextView) dialogView.findViewById(valueFieldIds[i]);
			String inputString = valueField.getText().toString();
			// -1 is passed as the fallback, matching the empty marker checked elsewhere.
			values[i] = Toolkit.safeFloatParse(inputString, -1);
			
			ToggleButton unitSelector = (ToggleButton) dialogView.findViewById(unitFieldIds[i]);
			units[i] = unitSelector.isChecked();
		}
	}
	
	@Override
	protected void appendEntryCV(ContentValues entryCV)
	{
		int count = values.length;
		for (int i=0; i<count; i++) {
			// Clamps in place, so after saving, the entry itself holds the stored numbers: 12000
			// becomes 9999, 0.4 becomes 1, and a triglyceride reading of 1500 becomes 999. A value
			// of -1 is skipped and stays unset.
			if (values[i] != -1) {
				float maxValue = (i == TRIGLYCERIDE_POSITION) ? 999 : 9999;
				values[i] = Math.min(values[i], maxValue);
				values[i] = Math.max(values[i], 1);
			}
		}
		
		putParameters(entryCV, values);
		putModifiers(entryCV, units);
	}
	
	//cached template public static utility methods
	@Override
	public void storeCachedTemplate(Context context)
	{
		SharedPreferences prefs = UserManager.getPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		int count = DEFAULT_STATE_KEYS.length;
		for (int i=0; i<count; i++) {
			//store user's last choices
			prefsEditor.putBoolean(DEFAULT_STATE_KEYS[i], units[i]);
		}
		// commit writes synchronously, so the keys are stored before this method returns.
		prefsEditor.commit();
	}
	
	@Override
	public void restoreCachedTemplate(Context context)
	{
		units = getMostRecentCholesterolUnits(context);
	}
	
	/**
	 * Static so callers can read the last unit choices without an entry instance.
	 */
	public static boolean[] getMostRecentCholesterolUnits(Context context)
	{
		//only get the most recent unit usages from user-specific preferences
		SharedPreferences prefs = UserManager.getPreferences(context);
		
		int count = DEFAULT_STATE_KEYS.length;
		// A key that was never stored falls back to the user's weight unit setting, the same
		// default for all four fields.
		boolean defaultValue = UserManager.unitIsKg();
		boolean[] usages = new boolean[count];
		for (int i=0; i<count; i++) {
			usages[i] = prefs.getBoolean(DEFAULT_STATE_KEYS[i], defaultValue);
		}
		
		return usages;
	}
	
}
