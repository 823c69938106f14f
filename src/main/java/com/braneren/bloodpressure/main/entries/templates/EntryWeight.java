/*
 * Models a weight entry with a single value, -1 when unset, shown as one row with its unit. It is
 * edited in a dialog whose unit label follows the user's current weight unit. On save the value is
 * capped at 300 kg, or the pound equivalent, and written together with the unit id in use.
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
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.toolkit.UnitToolkit;

public class EntryWeight extends Entry
{
	private static final long serialVersionUID = -5126066400356016674L;
	private static final float MAX_WEIGHT_IN_KG = 300;
	private float weight=-1;

	public EntryWeight()
	{
		super();
	}

	public EntryWeight(Cursor cursor)
	{
		super(cursor);
		loadAdditionalValues(cursor);
	}
	
	private void loadAdditionalValues(Cursor cursor)
	{
		super.loadValuesFromCursor(cursor);
		this.weight=getCursorFloat(cursor, DbCol.E_PARAM01);
	}

	@Override
	public int getEntryType()
	{
		return ID_WEIGHT;
	}	
	
	@Override
	public int getDrawable(boolean forList)
	{
		return forList ? R.drawable.act_weight_list : R.drawable.act_weight;
	}

	@Override
	public int getEntryNameRes(boolean shortTitle)
	{
		return R.string.entry_weight;
	}
	
	@Override
	public int getDialogLayoutResource()
	{
		return R.layout.entry_dialog_weight;
	}
	
	@Override
	protected void setRowValues(LinearLayout entryRows, Context context)
	{
		super.setRowValues(entryRows, context);
		
		String label = "-";
		if (weight != -1) label = Toolkit.getFormattedWeightWithUnit(weight);

		fillRow(entryRows, 0, label);
	}

	@Override
	public void adjustDialogViews(View dialog)
	{
		String unitLabel = UserManager.getWeightUnitLabel();
		UIToolkit.setText(dialog, R.id.entry_weight_unit, unitLabel);

		// Leaves the field empty for a new entry instead of showing -1.
		if (weight != -1)
		{
			UIToolkit.setText(dialog, R.id.entry_weight, weight);
		}
	}

	@Override
	public void updateEntryValues(View dialog)
	{
		this.weight = UIToolkit.getFloat(dialog, R.id.entry_weight);
	}

	@Override
	protected void appendEntryCV(ContentValues entryValues)
	{
		// The cap is in the user's current unit: with kilograms, 350 is stored as 300. The unit id
		// goes in alongside, because the stored number is in whichever unit was active.
		float maxWeight=getMaxWeight();
		this.weight=Math.min(weight, maxWeight);

		putFloat(entryValues, "parameter1", weight);
		entryValues.put("weightunit", Integer.valueOf(UserManager.getWeightUnitID()));
	}

	/**
	 * Returns 300 for kilograms, or that amount run through kgToPound when the user's unit is
	 * pounds.
	 */
	private float getMaxWeight()
	{
		int weightId=UserManager.getWeightUnitID();
		float maxWeight=EntryWeight.MAX_WEIGHT_IN_KG;
		
		// unit id 2 stores weight in pounds
		if (weightId==UserValues.UNIT_POUND) maxWeight=UnitToolkit.kgToPound(maxWeight);
		
		return maxWeight;
	}
}
