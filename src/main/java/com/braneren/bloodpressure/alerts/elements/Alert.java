/*
 * Represents one alert as a serializable value that moves between database rows, list cells and
 * the edit dialog. The cursor constructor reads columns by position. getUpdateCV and getInsertCV
 * turn the object back into ContentValues for DatabaseAlert. Weekdays are held as seven booleans,
 * Monday first, and stored as a seven-character string of '1' and '0'.
 */
package com.braneren.bloodpressure.alerts.elements;

import android.content.ContentValues;
import android.database.Cursor;

import com.braneren.bloodpressure.R;

import java.io.Serializable;

public class Alert implements Serializable
{
	//////////////////////////////////////////////////////////////////////////////
	//serialization
	//////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 7082894696996674397L;
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//public
	//////////////////////////////////////////////////////////////////////////////
	public final static String TAG_ID		= "id";
	public final static String TAG_TYPE		= "activitytype";
	
	
	/**
	 * Indexed Monday through Sunday, in the same order as weekdays[].
	 */
	public final static int[] WEEKDAY_NAMES_SHORT =
	{
		R.string.weekday_short_mon,
		R.string.weekday_short_tue,
		R.string.weekday_short_wed,
		R.string.weekday_short_thu,
		R.string.weekday_short_fri,
		R.string.weekday_short_sat,
		R.string.weekday_short_sun
	};
	
	
	public String	id			= null,
					time		= null,
					extra;
	
	/**
	 * A new alert starts enabled and repeats every day.
	 */
	public boolean	enabled		= true,
					weekdays[]	= new boolean[] {true, true, true, true, true, true, true};
	
	public int		activityType= -1;
	

	
	
	//////////////////////////////////////////////////////////////////////////////
	//constructors
	//////////////////////////////////////////////////////////////////////////////
	public Alert()
	{
		extra = null;
	}
	
	
	/**
	 * Expects the column order id, time, enabled, weekdays, type, extra. enabled is true only when
	 * the stored integer is exactly 1.
	 */
	public Alert(Cursor cursor)
	{
		id					= cursor.getString(0);
		time 				= cursor.getString(1);
		enabled				= cursor.getInt(2) == 1;
		String weekdays		= cursor.getString(3);
		activityType		= cursor.getInt(4);
		extra				= cursor.getString(5);
		
		deserializeWeekdays(weekdays);
	}
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//implementation
	//////////////////////////////////////////////////////////////////////////////
	private void deserializeWeekdays(String weekdays)
	{
		this.weekdays = new boolean[7];
		// A null string leaves all seven days false. Otherwise the string needs at least seven
		// characters; for example, "1111100" selects Monday to Friday.
		if(weekdays != null)
		{
			for(int d = 0; d < 7; d++)
			{
				this.weekdays[d] = weekdays.charAt(d) == '1';
			}
		}
	}
	
	
	private String serializeWeekdays()
	{
		StringBuilder weekdayString = new StringBuilder();
		// This writes one character per day in Monday-first order, so every day on gives
		// "1111111".
		for(int d = 0; d < 7; d++)
		{
			char weekday = weekdays[d] ? '1' : '0';
			weekdayString.append(weekday);
		}
		
		return weekdayString.toString();
	}


	/**
	 * Only time, weekdays and type are written here; the enabled state changes through
	 * DatabaseAlert.updateAlertState instead.
	 */
	public ContentValues getUpdateCV()
	{
		ContentValues alertCV = new ContentValues();
		alertCV.put("time", time);
		String weekdays = serializeWeekdays();
		alertCV.put("weekdays", weekdays);
		alertCV.put("type", activityType);
		return alertCV;
	}
	

	public ContentValues getInsertCV()
	{
		ContentValues alertCV = getUpdateCV();
		alertCV.put("enabled", true);
		return alertCV;
	}
}
