/*
 * Supplies each range's icon, color and short and long labels, indexed by the range numbers
 * PressureRanges returns. Colors and labels load lazily from resources. clearLanguageData drops
 * only the labels, so the next loadResources rereads them in the current language. The color and
 * label getters need loadResources to have run first.
 */
package com.braneren.bloodpressure.user.ranges;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.braneren.bloodpressure.R;

public abstract class PressureRangesResources
{
	/**
	 * Seven icons, one for each range 0 to 6.
	 */
	private static final int[] ICONS = {
		R.drawable.pressure_icon_tl, R.drawable.pressure_icon_ln, R.drawable.pressure_icon_n,
		R.drawable.pressure_icon_ph, R.drawable.pressure_icon_h1, R.drawable.pressure_icon_h2,
		R.drawable.pressure_icon_h3
	};
	
	private static String[] LABELS = null;
	private static String[] LABELS_LONG = null;
	private static int[] COLORS = null;
	
	public static void loadResources(Context context)
	{
		Resources resources = context.getResources();
		
		if (COLORS == null) loadColors(resources);
		if (LABELS == null) LABELS = resources.getStringArray(R.array.pressure_ranges);
		if (LABELS_LONG == null) LABELS_LONG = resources.getStringArray(R.array.pressure_ranges_full);
	}
	
	public static void clearLanguageData()
	{
		LABELS = null;
		LABELS_LONG = null;
		
		//do not clear COLORS!!!
	}
	
	private static void loadColors(Resources resources)
	{
		TypedArray colors = resources.obtainTypedArray(R.array.pressure_range_colors);
		
		int count = colors.length();
		COLORS = new int[count];
		
		for (int i = 0; i < count; i++)
			COLORS[i] = colors.getColor(i, 0);
		
		// A TypedArray has to be recycled after use, so every value is copied out before this
		// call.
		colors.recycle();
	}

	public static int getColorForRange(int range)
	{
		return COLORS[range];
	}
	
	public static String getLabelForRange(int range)
	{
		return LABELS[range];
	}
	
	public static int getIconForRange(int range)
	{
		return ICONS[range];
	}
	
	public static String getLongLabelForRange(int range)
	{
		return LABELS_LONG[range];
	}
}
