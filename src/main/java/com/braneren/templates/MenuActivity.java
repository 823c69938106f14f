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

	//Back leads to the main screen (which overrides this to close the app)
	@Override
	protected void navigateBack()
	{
		navigateToMain(this);
	}

	static void navigateToMain(Activity activity)
	{
		startAnew(activity, MainActivityCore.getTargetClass());
	}

	static void navigateFromMenu(Activity activity, View view)
	{
		Class<?> target = getMenuTarget(view.getId());
		if (target == null || target == activity.getClass())
			return;
		startAnew(activity, target);
	}

	//No screen reloads on resume: an open instance is finished with the screens above it and made again
	private static void startAnew(Activity activity, Class<?> target)
	{
		Intent intent = new Intent(activity, target);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
