/*
 * Holds the user's alert settings as one process-wide instance backed by the shared preferences
 * from UserManager. The settings are the master switch, ringtone, vibration, lights and ringtone
 * path. The first getInstance call loads the stored values, and later calls return the same
 * object. Callers change its public fields and then call saveValues to persist them. resetInstance
 * rebuilds the object from storage, which drops any field changes that were not saved.
 */
package com.braneren.bloodpressure.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.bloodpressure.user.UserManager;

public class AlertPreferences
{
	//////////////////////////////////////////////////////////////////////////////
	//public
	//////////////////////////////////////////////////////////////////////////////
	public boolean		alertsEnabled		= true;
	
	/**
	 * These field defaults match the fallbacks in loadValues, so on a fresh install every switch
	 * reads as on.
	 */
	public boolean		ringtoneEnabled		= true,
						vibrationEnabled	= true,
						lightsEnabled		= true;
	
	/**
	 * Null means no ringtone has been chosen, and saveValues stores that by removing the key.
	 */
	public String		ringtonePath		= null;
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//singleton
	//////////////////////////////////////////////////////////////////////////////
	private static AlertPreferences SELF = null;
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//constructor
	//////////////////////////////////////////////////////////////////////////////
	private AlertPreferences(Context context)
	{
		loadValues(context);
	}
	
	
	public static AlertPreferences getInstance(Context context)
	{
		// The context is read only on the first call; later calls ignore it and return the cached
		// values.
		if(SELF == null)
		{
			SELF = new AlertPreferences(context);
		}
		
		return SELF;
	}
	
	
	public static void resetInstance(Context context)
	{
		// This replaces the shared instance, so holders of the old object keep the stale copy.
		SELF = new AlertPreferences(context);
	}
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//implementation
	//////////////////////////////////////////////////////////////////////////////
	private void loadValues(Context context)
	{
		SharedPreferences preferences	= UserManager.getPreferences(context);
		alertsEnabled					= preferences.getBoolean("alertsEnabled", true);
		ringtoneEnabled					= preferences.getBoolean("ringtoneEnabled", true);
		vibrationEnabled				= preferences.getBoolean("vibrationEnabled", true);
		lightsEnabled					= preferences.getBoolean("lightsEnabled", true);
		ringtonePath					= preferences.getString("ringtonePath", null);
	}
	
	
	public void saveValues(Context context)
	{
		SharedPreferences preferences	= UserManager.getPreferences(context);
		SharedPreferences.Editor editor	= preferences.edit();
		
		editor.putBoolean("alertsEnabled", alertsEnabled);
		editor.putBoolean("ringtoneEnabled", ringtoneEnabled);
		editor.putBoolean("vibrationEnabled", vibrationEnabled);
		editor.putBoolean("lightsEnabled", lightsEnabled);
		
		// Removing the key instead of writing null makes the next loadValues fall back to null.
		if(ringtonePath != null)
		{
			editor.putString("ringtonePath", ringtonePath);
		}
		else
		{
			editor.remove("ringtonePath");
		}
		
		// commit writes synchronously, so the values are stored before saveValues returns.
		editor.commit();
	}
}
