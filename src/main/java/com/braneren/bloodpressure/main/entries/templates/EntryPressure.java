/*
 * Models one blood-pressure reading: systolic, diastolic and pulse, plus two modifiers chosen in
 * spinners (measure location and position) and an arrhythmia flag. For each number and modifier,
 * -1 means "not set". A reading is loaded from a cursor row and shown as two list rows. It is
 * edited in a dialog that adjustDialogViews fills and updateEntryValues reads back, then
 * appendEntryCV validates it and writes it to content values. The last-used location and position
 * are kept in the user's shared preferences by storeCachedTemplate and read back by
 * restoreCachedTemplate, so a new entry can start from them.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.adapters.ModifierAdapter;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryPressure extends Entry
{
	private static final long serialVersionUID = -5126066400356016674L;

	private static final String KEY_MEASURE_LOCATION = "defaultMeasureLocation";
	private static final String KEY_MEASURE_POSITION = "defaultMeasurePosition";

	/**
	 * Two dimension resources and one color resource, handed out through getEntryRowTextStyleRes
	 * to style the row text.
	 */
	private static final int[] PRESSURE_TEXT_STYLE_RES=new int[] { R.dimen.entry_row_big, R.dimen.entry_row_small, R.color.gray_medium };
	/**
	 * Ids of the two modifier spinners in the dialog layout: location first, then position, the
	 * same pair initializeModifierSelection looks up.
	 */
	private static final int[] SPINNER_IDS=new int[] { R.id.entry_location, R.id.entry_position };
	
	/**
	 * -1 marks a value not yet entered; the row and dialog code check for it and show "-" or leave
	 * the field out.
	 */
	private float systolic=-1, diastolic=-1, pulse=-1;
	/**
	 * These hold adapter item ids taken from the spinners, not spinner positions; -1 means nothing
	 * was chosen.
	 */
	private int measureLocation=-1, measurePosition=-1;
	private boolean arrhythmia=false;
	
	@Override
	public int[] getSpinnerIds()
	{
		return EntryPressure.SPINNER_IDS;
	}
	
	public EntryPressure()
	{
		super();
	}

	public EntryPressure(Cursor cursor)
	{
		super(cursor);
		loadAdditionalValues(cursor);
	}

	/**
	 * Reads PARAM01..03 into systolic, diastolic and pulse, and MOD1..3 into location, position
	 * and the arrhythmia flag. appendEntryCV writes them back through putParameters and
	 * putModifiers in the same order.
	 */
	private void loadAdditionalValues(Cursor cursor)
	{
		super.loadValuesFromCursor(cursor);
		this.systolic=getCursorFloat(cursor, DbCol.E_PARAM01);
		this.diastolic=getCursorFloat(cursor, DbCol.E_PARAM02);
		this.pulse=getCursorFloat(cursor, DbCol.E_PARAM03);
		this.measureLocation=getCursorInt(cursor, DbCol.E_MOD1);
		this.measurePosition=getCursorInt(cursor, DbCol.E_MOD2);
		this.arrhythmia=getCursorBoolean(cursor, DbCol.E_MOD3);
	}

	@Override
	public int getEntryType()
	{
		return ID_PRESSURE;	
	}
	
	@Override
	public int getDrawable(boolean forList)
	{
		return forList ? R.drawable.act_blood_list : R.drawable.act_blood;
	}

	@Override
	public int getEntryNameRes(boolean shortTitle)
	{
		return R.string.entry_pressure;
	}
	
	@Override
	public int getDialogLayoutResource()
	{
		return R.layout.entry_dialog_pressure;
	}
	
	@Override
	protected int[] getEntryRowTextStyleRes()
	{
		return PRESSURE_TEXT_STYLE_RES;
	}
	
	/**
	 * Fills two rows. The first shows "systolic/diastolic P pulse" with an icon chosen by pressure
	 * range, and the pulse part is dropped when pulse is -1. The second shows the location and
	 * position labels.
	 */
	@Override
	protected void setRowValues(LinearLayout entryRows, Context context)
	{
		adjustEntryRowsCount(entryRows, context, 2);

		String label = getPressureValue();

		if (pulse != -1)
		{
			String pulseValue=UIToolkit.getShortFormattedDecimal(pulse);
			label=String.format(Toolkit.getLocale(), "%s P %s", label, pulseValue);
		}

		Drawable drawable = getPressureDrawable(context);
		fillRow(entryRows, 0, label, drawable);
		
		label="";
		if (measureLocation!=-1) label=getMeasureLocation(context);
		if (measurePosition!=-1) 
		{
			// The comma is added only after a location label, so a position alone appears without
			// a leading separator.
			if (Toolkit.valueNotEmpty(label)) label+=", ";
			label+=getMeasurePosition(context);
		}
		
		fillRow(entryRows, 1, label, "");
	}	
	
	private String getMeasureLocation(Context context)
	{
		return ModifierAdapter.getStringLabel(context, measureLocation, R.array.measure_location, R.array.measure_location_ids);
	}
	
	private String getMeasurePosition(Context context)
	{
		return ModifierAdapter.getStringLabel(context, measurePosition, R.array.measure_position, R.array.measure_position_ids);
	}

	private Drawable getPressureDrawable(Context context)
	{
		// The icon depends on the range class that PressureRanges assigns to the
		// systolic/diastolic pair.
		int pressureRange = PressureRanges.getRange(systolic, diastolic);
		int iconRes = PressureRanges.getIconForRange(pressureRange);

		Resources resources = context.getResources();
		return resources.getDrawable(iconRes);
	}

	/**
	 * Each missing half renders as "-", so a reading with no diastolic shows as the formatted
	 * systolic followed by "/-".
	 */
	private String getPressureValue()
	{
		String systolicValue="-";
		if (systolic!=-1) systolicValue=UIToolkit.getShortFormattedDecimal(systolic);
		
		String diastolicValue="-";
		if (diastolic!=-1) diastolicValue=UIToolkit.getShortFormattedDecimal(diastolic);
		
		return String.format(Toolkit.getLocale(), "%s/%s", systolicValue, diastolicValue);
	}

	/**
	 * Only set values are written into the text fields, so a new entry shows blank fields rather
	 * than -1. Both spinners are then bound before the toggle takes the stored flag.
	 */
	@Override
	public void adjustDialogViews(View dialog)
	{
		if (systolic!=-1) UIToolkit.setText(dialog, R.id.entry_systolic, systolic);
		if (diastolic!=-1) UIToolkit.setText(dialog, R.id.entry_diastolic, diastolic);
		if (pulse!=-1) UIToolkit.setText(dialog, R.id.entry_pulse, pulse);

		initializeModifierSelection(dialog, true);
		initializeModifierSelection(dialog, false);
		initArrhythmiaToggle(dialog);
	}
	
	/**
	 * Binds one spinner to its label and id arrays, selects the stored modifier, and only then
	 * attaches the listener that writes later choices back to the field.
	 */
	private void initializeModifierSelection(View dialog, boolean isLocation)
	{
		Spinner spinner = (Spinner) dialog.findViewById(isLocation ? R.id.entry_location : R.id.entry_position);
		
		ModifierAdapter adapter=getModifierAdapter(dialog, isLocation);
		spinner.setAdapter(adapter);
		
		setSpinnerSelection(spinner, adapter, isLocation);
		setOnClickUpdate(spinner, isLocation);
	}

	private ModifierAdapter getModifierAdapter(View dialog, boolean isLocation)
	{
		Context context=dialog.getContext();
		int labelsArray=isLocation ? R.array.measure_location : R.array.measure_position;
		int idsArray=isLocation ? R.array.measure_location_ids : R.array.measure_position_ids;
		return new ModifierAdapter(labelsArray, idsArray, context);
	}
	
	private void setSpinnerSelection(Spinner spinner, ModifierAdapter adapter, boolean isLocation)
	{
		// Converts the stored id into a spinner position through the adapter, because the ids in
		// the _ids array need not equal list positions.
		int selectionPosition=adapter.getPositionFromId(isLocation ? measureLocation : measurePosition);
		spinner.setSelection(selectionPosition);
	}
	
	private void setOnClickUpdate(Spinner spinner, final boolean isLocation)
	{
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
			{
				// Stores the item id rather than the position, so the fields stay in the same id
				// space that setSpinnerSelection and the database use.
				if (isLocation) measureLocation = (int) id;
				else measurePosition = (int) id;
			}
			
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}
	
	private void initArrhythmiaToggle(View dialog)
	{
		ToggleButton arrhythmiaButton = (ToggleButton) dialog.findViewById(R.id.entry_arrhythmia);
		arrhythmiaButton.setChecked(arrhythmia);
	}

	@Override
	public void updateEntryValues(View dialog)
	{
		// Re-reads every field from the dialog. The modifiers come from the inherited
		// getSelection, so they match the final spinner state whether or not the listener fired.
		this.systolic=UIToolkit.getFloat(dialog, R.id.entry_systolic);
		this.diastolic=UIToolkit.getFloat(dialog, R.id.entry_diastolic);
		this.pulse=UIToolkit.getFloat(dialog, R.id.entry_pulse);

		this.measureLocation=getSelection(dialog, R.id.entry_location);
		this.measurePosition=getSelection(dialog, R.id.entry_position);

		ToggleButton arrhythmiaButton = (ToggleButton) dialog.findViewById(R.id.entry_arrhythmia);
		this.arrhythmia=arrhythmiaButton.isChecked();
	}

	@Override
	protected void appendEntryCV(ContentValues entryValues) throws EntryException
	{
		// Checks run in order. If either pressure is zero or below (including an unset -1), the
		// empty-pressure error is thrown. A diastolic above systolic, e.g. 80 over 120, then gives
		// the incorrect-pressure error, while 120 over 80 passes.
		boolean bothValuesArePositive=systolic>0 && diastolic>0;
		if (!bothValuesArePositive) throw new EntryException(R.string.entry_error_pressure_empty);
		
		if (diastolic>systolic) throw new EntryException(R.string.entry_error_pressure_incorrect);
		
		// Values are capped, not rejected: a systolic of 650 is stored as 500. A pulse is capped
		// at 400, and an unset pulse of -1 stays -1.
		systolic=Math.min(systolic, 500);
		diastolic=Math.min(diastolic, 500);
		pulse=Math.min(pulse, 400);
		
		putParameters(entryValues, systolic, diastolic, pulse);
		// The arrhythmia flag is stored as 1 or 0 in the third modifier column.
		putModifiers(entryValues, measureLocation, measurePosition, arrhythmia ? 1 : 0);
	}
	
	@Override
	public void storeCachedTemplate(Context context)
	{
		// Only the two modifiers are remembered between entries. commit writes the preferences
		// synchronously before returning.
		SharedPreferences preferences = UserManager.getPreferences(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(KEY_MEASURE_LOCATION, measureLocation);
		editor.putInt(KEY_MEASURE_POSITION, measurePosition);
		editor.commit();
	}
	
	@Override
	public void restoreCachedTemplate(Context context)
	{
		SharedPreferences preferences = UserManager.getPreferences(context);
		
		// With nothing stored yet, the -1 default leaves both modifiers unset.
		measureLocation=preferences.getInt(KEY_MEASURE_LOCATION, -1);
		measurePosition=preferences.getInt(KEY_MEASURE_POSITION, -1);		
	}
}
