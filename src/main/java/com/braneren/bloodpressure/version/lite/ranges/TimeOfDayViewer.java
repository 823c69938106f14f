/*
 * Lists the user's parts of the day without editing. Each part gets one inflated row with its
 * label and a "from - to" time span, with separators between rows. The start times are copied from
 * TimeOfDayRanges, and the int array passed alongside them is never read here.
 */
package com.braneren.bloodpressure.version.lite.ranges;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Date;

//Lite edition: shows the user's parts of the day without editing them
public class TimeOfDayViewer extends DefaultActivity
{
	@Override
	public int getContentViewId()
	{
		return R.layout.time_of_day;
	}

	@Override
	protected void initializeUI()
	{
		super.initializeUI();
		TimeOfDayRanges.loadResources(this);

		int count = TimeOfDayRanges.getRangeCount();
		Date[] limits = new Date[count];
		TimeOfDayRanges.getValuesCopy(limits, new int[count]);

		LinearLayout rows = (LinearLayout) findViewById(R.id.time_of_day_range_rows);
		LayoutInflater inflater = getLayoutInflater();

		//each part of the day lasts until the next one starts
		for (int range = 0; range < count; range++)
		{
			if (range > 0)
				rows.addView(inflater.inflate(R.layout.time_of_day_separator, null));

			View row = inflater.inflate(R.layout.time_of_day_row, null);
			UIToolkit.setText(row, R.id.editor_row_label, TimeOfDayRanges.getLabelForRange(range, false));

			String from = DateToolkit.getFormattedTime(limits[range], this);
			// The modulo wraps the last part around to the first start time. With 3 parts, the
			// third row shows limits[2] - limits[0]. With a single part, both ends show the same
			// time.
			String to = DateToolkit.getFormattedTime(limits[(range + 1) % count], this);
			UIToolkit.setText(row, R.id.editor_row_time_of_day, from + " - " + to);
			rows.addView(row);
		}
	}
}
