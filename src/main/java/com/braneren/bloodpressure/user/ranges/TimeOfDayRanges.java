/*
 * Splits the day into four periods by boundary times kept twice, as "HH:mm" strings and as minutes
 * since midnight, and builds SQLite time conditions that select the readings of a period. Period n
 * runs from boundary n, exclusive, to boundary n+1, inclusive, and the last period wraps to the
 * first. LIMITS and MINUTE_LIMITS must stay parallel; loading from preferences and updateRanges
 * replace both. Labels load lazily, and clearLanguageData forces a reload.
 */
package com.braneren.bloodpressure.user.ranges;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.braneren.bloodpressure.R;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Date;

public class TimeOfDayRanges 
{
	public static final int MORNING = 0;
	public static final int DAY = 1;
	public static final int EVENING = 2;
	public static final int NIGHT = 3;
	public static final int UNDEFINED = -1;
	private static String[] TIME_OF_DAY_LABELS = null;
	
	private static String[] LIMITS = {"06:00", "12:00", "18:00", "00:00"};
	/**
	 * Minutes since midnight; 0 marks midnight, which the conditions treat specially.
	 */
	private static int[] MINUTE_LIMITS = {6 * 60, 12 * 60, 18 * 60, 0};
	
	public static void clearLanguageData()
	{
		TIME_OF_DAY_LABELS = null;
	}
	
	public static void deserializeTimeOfDay(SharedPreferences preferences)
    {
    		if (preferences.contains(PREFERENCE_TIME_OF_DAY))
            { 
    			String rangeSet = preferences.getString(PREFERENCE_TIME_OF_DAY, null);
    			
    			if (Toolkit.valueNotEmpty(rangeSet))
    			{
    				LIMITS = TextUtils.split(rangeSet, ";");
    				// MINUTE_LIMITS keeps its four slots, so the stored list must have four
    				// entries to stay parallel with LIMITS.
    				recalculateMinutes();
    			}
            }
    }
	
	private static void recalculateMinutes()
	{
		for (int i = 0, count = LIMITS.length; i < count; i++)
		{
			String time = LIMITS[i];
			
			Date timeDate = DateToolkit.getTimeFromString(time);
			MINUTE_LIMITS[i] = getMinutesFromDate(timeDate);
		}
	}
	   
    public static void loadResources(Context context)
    {
    	if (TIME_OF_DAY_LABELS == null)
    	{
	    	Resources resources = context.getResources();
	    	TIME_OF_DAY_LABELS = resources.getStringArray(R.array.time_of_day);
    	}
    }
	
	public static String getTimeOfDayCondition(int range)
	{
		String condition;
		
		// UNDEFINED applies no time filter.
		if (range == UNDEFINED)
			condition = "(1 = 1)";
		else
		{
			int nextRange = (range + 1) % LIMITS.length;
			int from = MINUTE_LIMITS[range];
			int to = MINUTE_LIMITS[nextRange];
			
			// Equal boundaries leave an empty period, which matches no reading.
			if (from == to)
				condition = "(1 = 0)";
			else if (from == 0 || to == 0 || from < to)
				condition = getCondition(range, nextRange); //range does not cross midnight
			else
			{
				// Reached when the period crosses midnight; for example, 22:00 to 06:00 matches
				// times after 22:00 or up to 06:00.
				String beforeMidnight = String.format("(time('%s') < time(time))", LIMITS[range]);
				String afterMidnight = String.format("(time(time) <= time('%s'))", LIMITS[nextRange]);
				
				condition = String.format("(%s OR %s)", beforeMidnight, afterMidnight);
			}
		}
		
		return condition;
	}

	private static String getCondition(int rangeFrom, int rangeTo)
	{
		// With the default limits, EVENING (18:00 to 00:00) gets only the after-18:00 test, NIGHT
		// (00:00 to 06:00) only the up-to-06:00 test, and DAY both the 12:00 and 18:00 tests.
		return MINUTE_LIMITS[rangeTo] == 0 ? //if range has to be till midnight
			String.format("(time('%s') < time(time))", LIMITS[rangeFrom]) : //"from" condition only
			MINUTE_LIMITS[rangeFrom] == 0 ? //if range starts from midnight
				String.format("(time(time) <= time('%s'))", LIMITS[rangeTo]) : //"to" condition only
				String.format("(time('%s') < time(time) AND time(time) <= time('%s'))", LIMITS[rangeFrom], LIMITS[rangeTo]); //both
	}
	
	public static ArrayAdapter<String> getTimeOfDayAdapter(Activity parent)
	{
		ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(parent, R.layout.spinner_element);
		filterAdapter.setDropDownViewResource(R.layout.spinner_choice);
		
		for (String label : TIME_OF_DAY_LABELS)
			filterAdapter.add(label);
				
		return filterAdapter;
	}
	
	public static int getRangeCount()
	{
		return LIMITS.length;
	}
	
	public static void getValuesCopy(Date[] timeText, int[] timeMinutes)
	{
		for (int i = 0, count = LIMITS.length; i < count; i++)
		{
			String time = LIMITS[i];
			
			// The callers' arrays need LIMITS.length slots; each string is parsed again into a
			// Date.
			timeText[i] = DateToolkit.getTimeFromString(time);
			timeMinutes[i] = MINUTE_LIMITS[i];
		}
	}
	
	public static void updateRanges(String[] limits, int[] minutes)
	{
		// Copies into the existing arrays, so their lengths stay the same and nothing is saved to
		// preferences here.
		System.arraycopy(limits, 0, LIMITS, 0, LIMITS.length);
		System.arraycopy(minutes, 0, MINUTE_LIMITS, 0, MINUTE_LIMITS.length);
	}
	
	public static String getLabelForRange(int range, boolean includingUndefined)
	{
		// Without the undefined entry, period n reads label n+1; for example, MORNING reads
		// TIME_OF_DAY_LABELS[1]. Index 0 is reached only when includingUndefined is true.
		int i = includingUndefined ? range : range + 1;
		
		return TIME_OF_DAY_LABELS[i];
	}
	
	public static int getMinutesFromDate(Date timeDate)
	{
		// For example, 18:30 gives 18 * 60 + 30 = 1110.
		return (timeDate.getHours() * 60) + timeDate.getMinutes();
	}
	
	public static final String PREFERENCE_TIME_OF_DAY = "timeofday";
}
