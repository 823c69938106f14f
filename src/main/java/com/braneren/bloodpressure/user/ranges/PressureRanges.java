/*
 * Sorts a systolic and diastolic pair into one of seven ranges, 0 to 6, against two arrays of six
 * thresholds, and builds query conditions that select readings per range. Thresholds start at
 * built-in defaults, may be replaced from preferences as semicolon-separated lists, and can be
 * read or overwritten in memory through getValuesCopy and updateRanges. Ranges below NORMAL
 * compare strictly and the rest compare inclusively, and getRangeCondition applies the same split.
 */
package com.braneren.bloodpressure.user.ranges;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braneren.toolkit.Toolkit;

public class PressureRanges extends PressureRangesResources
{
	private static final int NORMAL = 2;
	private static final int LOWER_INCLUSION_LIMIT = NORMAL;
	
	private static final int TOO_LOW = 0;
	private static final int LOW_NORMAL = TOO_LOW + 1;
	private static final int PREHYPERTENSION = NORMAL + 1;
	private static final int HYPERTENSION_STAGE_1 = PREHYPERTENSION + 1;
	private static final int HYPERTENSION_STAGE_2 = HYPERTENSION_STAGE_1 + 1;
	private static final int HYPERTENSION_STAGE_3 = HYPERTENSION_STAGE_2 + 1;
	/**
	 * MAX_RANGE is both the index of the top range and the number of thresholds, six.
	 */
	private static final int MAX_RANGE = HYPERTENSION_STAGE_3;
	
	private static final int[] RANGES = {TOO_LOW, LOW_NORMAL, NORMAL, PREHYPERTENSION, HYPERTENSION_STAGE_1, HYPERTENSION_STAGE_2};
	
	private static float[] SYSTOLIC = {90, 110, 130, 140, 160, 180};
	private static float[] DIASTOLIC = {60, 75, 85, 90, 100, 110};

	public static void deserializeRanges(SharedPreferences preferences)
	{
		float[] tempSystolic = getDeserializedRange(preferences, PREFERENCE_RANGES_SYSTOLIC);
		// Each array is replaced on its own; a missing or empty key keeps the current values.
		if (tempSystolic != null)
			SYSTOLIC = tempSystolic;
		
		float[] tempDiastolic = getDeserializedRange(preferences, PREFERENCE_RANGES_DIASTOLIC);
		if (tempDiastolic != null)
			DIASTOLIC = tempDiastolic;
	}
	
	private static float[] getDeserializedRange(SharedPreferences preferences, String key)
	{
		float[] range = null;

		if (preferences.contains(key))
		{
			String rangeSet = preferences.getString(key, null);
			
			if (Toolkit.valueNotEmpty(rangeSet))
				range = parseRangeArray(rangeSet);
		}
		
		return range;
	}

	private static float[] parseRangeArray(String rangeSet)
	{
		String[] ranges = TextUtils.split(rangeSet, ";");
		// The stored list needs at least six fields; extra fields are ignored and an unparsable
		// field becomes 0. A shorter list throws, and loadValues catches that.
		float[] result = new float[MAX_RANGE];
		
		for (int i = 0; i < result.length; i++)
			result[i] = Toolkit.safeFloatParse(ranges[i], 0f);
		
		return result;
	}
	
	public static int getRange(float systolic, float diastolic) 
	{	
		for (int range : RANGES) 
		{
			float sRange = SYSTOLIC[range];
			float dRange = DIASTOLIC[range];
			
			// Both values must pass, so the higher one decides. 135/80 fails ranges 0 to 2 and
			// passes 140/90, giving PREHYPERTENSION (3). 90/50 fails the strict 90 test and lands
			// in LOW_NORMAL (1).
			if (range < LOWER_INCLUSION_LIMIT ?
				systolic < sRange && diastolic < dRange : //detect only strict matches
				systolic <= sRange && diastolic <= dRange) //detect inclusive matches
				return range; //if values are under limit, return range
		}								
									
		return MAX_RANGE; //values are above highest limit	
	}
	
	public static int getRangeCount()
	{
		return MAX_RANGE;
	}
	
	public static double getSystolicForRange(int range)
	{
		return SYSTOLIC[range];
	}
	
	public static double getDiastolicForRange(int range)
	{
		return DIASTOLIC[range];
	}
	
	public static String getRangeCondition(int range)
	{
		String areaCondition;
		
		if (range == TOO_LOW)
			areaCondition = getAreaCondition(range, false);
		else if (range == MAX_RANGE)
		{
			// The top range is everything outside the inclusive area of threshold 5; with
			// defaults, that means systolic over 180 or diastolic over 110.
			int limitPosition = range - 1;
			areaCondition = "NOT " + getAreaCondition(limitPosition, true);
		}
		else
		{
			boolean exteriorInclusive = range >= LOWER_INCLUSION_LIMIT;
			
			String exteriorCondition = getAreaCondition(range, exteriorInclusive);
			
			int interiorLimit = range - 1;
			boolean interiorInclusive = range <= LOWER_INCLUSION_LIMIT;
			
			// The inner area uses the strictness getRange applied to the range below. For range 2
			// it is strict (under 110 and 75); for range 3 it is inclusive (up to 130 and 85).
			String interiorCondition = getAreaCondition(interiorLimit, !interiorInclusive);
			
			areaCondition = String.format("%s AND NOT %s", exteriorCondition, interiorCondition);
		}
		
		return areaCondition;
	}

	private static String getAreaCondition(int range, boolean inclusive)
	{
		float sysLimit = SYSTOLIC[range];
		float diaLimit = DIASTOLIC[range];
		
		String operator = inclusive ? "<=" : "<";
		
		// parameter1 takes the systolic limit and parameter2 the diastolic one, each written with
		// two decimals.
		return String.format(Toolkit.getLocale(), "(parameter1 %s %1.2f AND parameter2 %s %1.2f)", operator, sysLimit, operator, diaLimit);
	}

	public static void getValuesCopy(float[] systolic, float[] diastolic)
	{
		// The destination arrays need at least six slots.
		System.arraycopy(SYSTOLIC, 0, systolic, 0, SYSTOLIC.length);
		System.arraycopy(DIASTOLIC, 0, diastolic, 0, DIASTOLIC.length);
	}
	
	public static void updateRanges(float[] systolic, float[] diastolic)
	{
		// Copies into the existing arrays in place, so the new limits take effect at once but are
		// not written to preferences here.
		System.arraycopy(systolic, 0, SYSTOLIC, 0, SYSTOLIC.length);
		System.arraycopy(diastolic, 0, DIASTOLIC, 0, DIASTOLIC.length);
	}
	
	public static final String PREFERENCE_RANGES_SYSTOLIC = "rangessystolic";
	public static final String PREFERENCE_RANGES_DIASTOLIC = "rangesdiastolic";
}
