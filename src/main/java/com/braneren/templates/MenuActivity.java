package com.braneren.templates;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.Alerts;
import com.braneren.bloodpressure.charts.Charts;
import com.braneren.bloodpressure.main.MainActivityCore;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.settings.SettingsCore;
import com.braneren.bloodpressure.statistics.Statistics;

public abstract class MenuActivity extends DefaultActivity
{
	//Menu item click handler (layout menu)
	public void onMenuClick(View view)
	{
		navigateFromMenu(this, view);
	}

	static void navigateFromMenu(Activity activity, View view)
	{
		Class<?> target = getMenuTarget(view.getId());
		if (target == null || target == activity.getClass())
			return;

		//Bring the screen to the front if it is already open
		Intent intent = new Intent(activity, target);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}

	private static Class<?> getMenuTarget(int menuId)
	{
		switch (menuId)
		{
			case R.id.menu_main:		return MainActivityCore.getTargetClass();
			case R.id.menu_charts:		return Charts.class;
			case R.id.menu_statistics:	return Statistics.class;
			case R.id.menu_alerts:		return Alerts.class;
			case R.id.menu_meds:		return MedsManager.class;
			case R.id.menu_settings:	return SettingsCore.getTargetClass();
			default:					return null;
		}
	}
}
