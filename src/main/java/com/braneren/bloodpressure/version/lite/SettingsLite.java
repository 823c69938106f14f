/*
 * Lite-edition settings screen. The range and time-of-day entries open viewer activities. The
 * export, backup, restore and transfer handlers all show the get-pro dialog instead of doing their
 * work. The SD warning update is a no-op, and the backup transfer row and its separator are
 * hidden.
 */
package com.braneren.bloodpressure.version.lite;

import android.content.Intent;
import android.view.View;

import com.braneren.bloodpressure.settings.SettingsCore;
import com.braneren.bloodpressure.version.lite.ranges.PressureRangeViewer;
import com.braneren.bloodpressure.version.lite.ranges.TimeOfDayViewer;
import com.braneren.toolkit.MarketToolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.bloodpressure.R;

public abstract class SettingsLite extends SettingsCore 
{
	@Override
	protected void updateSDWarning()
	{}
		
	/**
	 * Each public handler takes a View, the signature that android:onClick requires.
	 */
	public void pressureRangeClicked(View view)
	{		
		Intent pressureRangeEditorIntent = new Intent(SettingsLite.this, PressureRangeViewer.class);
		startActivity(pressureRangeEditorIntent);
	}
	
	public void timeOfDayClicked(View view)
	{
		Intent timeOfDayEditorIntent = new Intent(SettingsLite.this, TimeOfDayViewer.class);
		startActivity(timeOfDayEditorIntent);
	}
		
	@Override
	protected void updateBackupButtons()
	{
		UIToolkit.setNotGone(this, R.id.settings_backup_transfer, false);
		UIToolkit.setNotGone(this, R.id.settings_backup_transfer_separator, false);
	}
	
	public void exportClicked(View view)
	{
		displayGetProDialog();
	}
	
	public void backupClicked(View view)
	{
		displayGetProDialog();
	}
	
	public void restoreClicked(View view)
	{
		displayGetProDialog();
	}
	
	public void transferClicked(View view)
	{
		displayGetProDialog();
	}	
	
	/**
	 * When hideProFeatures returns true, the export, backup, restore and transfer buttons do
	 * nothing at all.
	 */
	private void displayGetProDialog()
	{
		if(!MarketToolkit.hideProFeatures())
		{
			GetProDialog.showNewInstance(this);
		}
	}
}
