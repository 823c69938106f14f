/*
 * Holds one exercise record: a duration plus two ids, one for exercise type and one for intensity,
 * each -1 while unset. The ids come from parallel label and id array resources, which map a stored
 * id to a label for the list rows and to a spinner position in the dialog. The dialog shows a
 * duration field and two spinners, and selecting an item writes its id straight into the matching
 * field. updateEntryValues reads all three values again before appendEntryCV caps the duration and
 * writes the record.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.adapters.ModifierAdapter;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryExercise extends Entry {
	private static final long serialVersionUID = -5126066400356016674L;
	
	/**
	 * Row text style resources handed to the base class in place of its defaults.
	 */
	private static final int[] EXERCISE_TEXT_STYLE_RES = {R.dimen.entry_row_normal,R.dimen.entry_row_small,R.color.gray_medium};
	private static final int[] SPINNER_IDS = {R.id.entry_type,R.id.entry_intensity};
	
	private int exerciseType = -1;
	private int intensity = -1;
	private float duration = -1;
	
	//constructors
	public EntryExercise() {}
	public EntryExercise(Cursor entryData)
	{
		super(entryData);
		loadAdditionalValues(entryData);
	}
	
	//load saved values
	private void loadAdditionalValues(Cursor entryData)
	{
		super.loadValuesFromCursor(entryData);
		// The column pairing here must match appendEntryCV: duration in parameter1, intensity in
		// modifier1, type in modifier2.
		duration = getCursorFloat(entryData, DbCol.E_PARAM01);
		intensity = getCursorInt(entryData, DbCol.E_MOD1);
		exerciseType = getCursorInt(entryData, DbCol.E_MOD2);
	}
	
	//defined abstract methods
	@Override
	public int getEntryType() { return ID_EXERCISE; }
	@Override
	public int getDrawable(boolean isList) { return isList ? R.drawable.act_phy_act_list : R.drawable.act_phy_act; }
	@Override
	public int getEntryNameRes(boolean shorten) {
		return shorten ? R.string.entry_exercise_short : R.string.entry_exercise;
	}
	@Override
	public int getDialogLayoutResource() { return R.layout.entry_dialog_exercise; }
	@Override
	public int[] getSpinnerIds() { return SPINNER_IDS; }
	@Override
	protected int[] getEntryRowTextStyleRes() { return EXERCISE_TEXT_STYLE_RES; }
	
	@Override
	protected void setRowValues(LinearLayout entryRows, Context context)
	{
		int rowsNeeded = 2;
		adjustEntryRowsCount(entryRows, context, rowsNeeded);
		String value;
		
		String exerciseName = "";
		if (exerciseType != -1) {
			exerciseName = getExerciseName(context);
		}
		String durationValue = "";
		if (duration != -1) {
			String durationPattern = context.getString(R.string.entry_physical_duration_unit);
			// Rounds to whole units with no decimals, so 45.6 shows as 46 followed by the unit
			// string.
			durationValue = String.format(Toolkit.getLocale(), "%1.0f %s", duration, durationPattern);
		}
		// Row one holds name and duration; a missing part leaves that cell empty rather than
		// dropping the row.
		fillRow(entryRows, 0, exerciseName, durationValue);
		
		value = "";
		if (intensity != -1) {
			value = getExerciseIntensity(context);
		}
		fillRow(entryRows, 1, value, "");
	}
	
	private String getExerciseName(Context context)
	{
		// Finds the label in exercise_type whose matching entry in exercise_type_ids equals the
		// stored id.
		return ModifierAdapter.getStringLabel(context, exerciseType, R.array.exercise_type, R.array.exercise_type_ids);
	}
	
	private String getExerciseIntensity(Context context)
	{
		return ModifierAdapter.getStringLabel(context, intensity, R.array.exercise_intensity, R.array.exercise_intensity_ids);
	}
	
	@Override
	public void adjustDialogViews(View dialogView)
	{
		if (duration != -1) {
			UIToolkit.setText(dialogView, R.id.entry_duration, duration);
		}
		initializeSpinners(dialogView);
	}
	
	private void initializeSpinners(View dialogView)
	{
		initializeSelection(dialogView,true);
		initializeSelection(dialogView,false);
	}
	
	private void initializeSelection(View dialogView, final boolean isExerciseType)
	{
		Spinner itemSelector = (Spinner) dialogView.findViewById(isExerciseType ? R.id.entry_type : R.id.entry_intensity);
		final ModifierAdapter adapter = getModifierAdapter(dialogView, isExerciseType);
		itemSelector.setAdapter(adapter);
		// The stored id, not a list position, is turned into a spinner position through the
		// adapter.
		setSpinnerSelection(itemSelector, adapter, isExerciseType ? exerciseType : intensity);
		setOnClickUpdate(itemSelector,isExerciseType);
	}
	
	private ModifierAdapter getModifierAdapter(View dialogView, boolean isExerciseType)
	{
		Context context = dialogView.getContext();
		int arrayId = isExerciseType ? R.array.exercise_type : R.array.exercise_intensity;
		int idsArrayId = isExerciseType ? R.array.exercise_type_ids : R.array.exercise_intensity_ids;
		return new ModifierAdapter(arrayId, idsArrayId, context);
	}
	
	private void setSpinnerSelection(Spinner itemSelector, ModifierAdapter adapter, int selectedId)
	{
		int position = adapter.getPositionFromId(selectedId);
		itemSelector.setSelection(position);
	}
	
	private void setOnClickUpdate(Spinner itemSelector, final boolean isExerciseType)
	{
		itemSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (isExerciseType) {
					// Keeps the field in step with the spinner as soon as the user picks an item,
					// narrowing the id from long to int.
					exerciseType = (int) id;
				} else {
					intensity = (int) id;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}
		});
	}
	
	@Override
	public void updateEntryValues(View dialogView)
	{
		duration = UIToolkit.getFloat(dialogView, R.id.entry_duration);
		
		// Reads both spinners again, overwriting whatever the listeners stored.
		intensity = getSelection(dialogView, R.id.entry_intensity);
		exerciseType = getSelection(dialogView, R.id.entry_type);
	}
	
	@Override
	protected void appendEntryCV(ContentValues entryCV) throws EntryException
	{
		// Only an upper cap applies: 900 becomes 600, while -1 stays -1 because min keeps the
		// smaller value.
		duration = Math.min(duration, 600);
		
		putFloat(entryCV, "parameter1", duration);
		// The int ids are written through putFloat into the modifier columns.
		putFloat(entryCV, "modifier1", intensity);
		putFloat(entryCV, "modifier2", exerciseType);
	}
	
}
