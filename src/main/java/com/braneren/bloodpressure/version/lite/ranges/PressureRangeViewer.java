/*
 * Lists the user's blood pressure ranges without editing. After the base setup it loads the range
 * resources and copies the systolic and diastolic limits. It then inflates one row per range with
 * an icon, a label and two limit texts, and puts separator views between the rows. With N limits
 * it shows N+1 rows; the extra last row reuses the final limit with a "> " prefix.
 */
package com.braneren.bloodpressure.version.lite.ranges;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;

//Lite edition: shows the user's pressure ranges without editing them
public class PressureRangeViewer extends DefaultActivity
{
	@Override
	public int getContentViewId()
	{
		return R.layout.pressure_range;
	}

	@Override
	protected void initializeUI()
	{
		super.initializeUI();
		PressureRanges.loadResources(this);

		int limitCount = PressureRanges.getRangeCount();
		// Both arrays are sized to the range count before getValuesCopy writes into them.
		float[] systolic = new float[limitCount];
		float[] diastolic = new float[limitCount];
		PressureRanges.getValuesCopy(systolic, diastolic);

		LinearLayout rows = (LinearLayout) findViewById(R.id.pressure_range_rows);
		LayoutInflater inflater = getLayoutInflater();

		//the last range has no upper limit: it starts above the one before it
		for (int range = 0; range <= limitCount; range++)
		{
			if (range > 0)
				rows.addView(inflater.inflate(R.layout.pressure_range_row_separator, null));

			View row = inflater.inflate(R.layout.pressure_range_row, null);
			((ImageView) row.findViewById(R.id.editor_row_image)).setImageResource(PressureRanges.getIconForRange(range));
			UIToolkit.setText(row, R.id.editor_row_label, PressureRanges.getLongLabelForRange(range));

			boolean openEnded = range == limitCount;
			// With 3 limits, rows 0 to 2 show limits 0 to 2. Row 3 is open-ended and shows limit 2
			// again as "> value", which keeps the index inside the arrays.
			int limit = openEnded ? range - 1 : range;
			UIToolkit.setText(row, R.id.editor_row_sys, getLimitText(systolic[limit], openEnded));
			UIToolkit.setText(row, R.id.editor_row_dia, getLimitText(diastolic[limit], openEnded));
			rows.addView(row);
		}
	}

	private String getLimitText(float limit, boolean openEnded)
	{
		return (openEnded ? "> " : "") + UIToolkit.getShortFormattedDecimal(limit);
	}
}
