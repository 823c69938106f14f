/*
 * Robolectric tests of the statistics screen and the database queries behind it: the table of
 * values per measure, the range chart, the time-of-day and date filters, and how readings at the
 * range limits are counted. Entries are written straight to the database through helpers shared
 * with ChartsTest, dated a number of days back from today.
 */
package com.braneren.bloodpressure;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static com.braneren.bloodpressure.ChartsTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.braneren.bloodpressure.database.sub.DatabaseStatistics;
import com.braneren.bloodpressure.dialogs.LimitedDateDialog;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.main.entries.templates.EntryCholesterol;
import com.braneren.bloodpressure.main.entries.templates.EntryWeight;
import com.braneren.bloodpressure.statistics.Statistics;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;

import org.achartengine.GraphicalView;
import org.achartengine.model.MultipleCategorySeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest
{
	//texts of a table row: name, unit, min, max, average, count
	static String row(TableLayout table, int index)
	{
		View row = table.getChildAt(index);
		return text(row, R.id.stats_row_name) + text(row, R.id.stats_row_unit) + ": " + text(row, R.id.stats_row_0) + " "
				+ text(row, R.id.stats_row_1) + " " + text(row, R.id.stats_row_2) + " " + text(row, R.id.stats_row_3);
	}

	//rows after the header
	static String rows(TableLayout table, int from, int to)
	{
		StringBuilder result = new StringBuilder();
		// Both ends are inclusive: rows(table, 1, 4) returns four rows.
		for (int i = from; i <= to; i++)
			result.append(row(table, i)).append("\n");
		return result.toString();
	}

	static String chart(View screen)
	{
		GraphicalView chart = (GraphicalView) ((ViewGroup) screen.findViewById(R.id.graph_root)).getChildAt(0);
		MultipleCategorySeries data = (MultipleCategorySeries) chart.getDataset();
		// Reads the first series of the chart's dataset: the range titles, their counts, then the
		// chart's colors.
		return Arrays.toString(data.getTitles(0)) + Arrays.toString(data.getValues(0)) + " " + colors(chart);
	}

	@Test
	public void statisticsScreenSumsUpTheEntriesOfThePeriod()
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		pressure(2, "08:00", 120, 80, 60, -1, -1, 0);
		pressure(4, "20:00", 140, 90, 80, -1, -1, 0);
		pressure(60, "08:00", 200, 120, 100, -1, -1, 0);
		insert(new EntryWeight(), 3, "07:00", new float[] { 80 });
		insert(new EntryWeight(), 5, "07:00", new float[] { 82 });
		//total, LDL, HDL, triglycerides; modifier 1 = mg/dL, 0 = mmol/L
		insert(new EntryCholesterol(), 2, "09:00", new float[] { 5, 100, -1, 1 }, 0, 1, 0, 0);
		insert(new EntryCholesterol(), 6, "09:00", new float[] { 200, -1, 50, 100 }, 1, 0, 1, 1);

		tap(main, R.id.menu_statistics);
		Statistics statistics = nextScreen(main, Statistics.class);
		waitUntil(() -> true);
		View screen = statistics.getWindow().getDecorView();
		TableLayout table = (TableLayout) screen.findViewById(R.id.stats_table);
		// The reading 60 days back falls outside the default period, so systolic averages 120 and
		// 140 to 130 over 2 readings.
		assertEquals("Systolic: 120 140 130 2\nDiastolic: 80 90 85 2\nPulse: 60 80 70 2\nWeight (kg): 80 82 81 2\n", rows(table, 1, 4));
		// The mmol/L values are shown converted to mg/dL, with a decimal comma: total 5 becomes
		// 193,35 and averages with 200 to about 196,67, and triglycerides 1 becomes 88,57.
		assertEquals("Total(mg/dL): 193,35 200 196,67 2\nLDL(mg/dL): 100 100 100 1\nHDL(mg/dL): 50 50 50 1\n"
				+ "Triglycerides(mg/dL): 88,57 100 94,29 2\n", rows(table, 6, 9));
		// 120/80 counts once as Normal and 140/90 once as Prehypertension.
		assertEquals("[Normal, Prehypertension][1.0, 1.0] FF66BB6A FFD4E157", chart(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.graph_center).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.graph_empty).getVisibility());

		//the unit of a cholesterol row toggles on tap
		table.getChildAt(6).findViewById(R.id.stats_row_unit).performClick();
		table.getChildAt(9).findViewById(R.id.stats_row_unit).performClick();
		// Tapping the unit converts the same values back: 200 mg/dL is about 5,17 mmol/L, and the
		// minimum is the stored 5.
		assertEquals("Total(mmol/L): 5 5,17 5,09 2\n", rows(table, 6, 6));
		assertEquals("Triglycerides(mmol/L): 1 1,13 1,06 2\n", rows(table, 9, 9));

		// Spinner position 1 keeps the readings of one time of day: of the two in the period, only
		// the 08:00 one, 120.
		select(screen, R.id.stats_time_of_day, 1);
		assertEquals("Systolic: 120 120 120 1\n", rows(table, 1, 1));
		assertEquals("[Normal][1.0] FF66BB6A", chart(screen));
		// Position 4 has no readings, so the chart center is hidden and the empty text is shown
		// instead.
		select(screen, R.id.stats_time_of_day, 4);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.graph_center).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.graph_empty).getVisibility());
		select(screen, R.id.stats_time_of_day, 0);

		tap(statistics, R.id.stats_date_from);
		// The start date picked here leaves out days 4 and 6, so only the day-2 pressure and
		// cholesterol entries count.
		pickDate(waitForDialog(statistics, LimitedDateDialog.class), 3);
		assertEquals("Systolic: 120 120 120 1\n", rows(table, 1, 1));
		assertEquals("Total(mmol/L): 5 5 5 1\n", rows(table, 6, 6));
	}

	static final String YESTERDAY = day(1);

	static int count(int timeOfDay)
	{
		// Element 3 of the pressure stats is read as the number of yesterday's readings within the
		// given time of day.
		return (int) DatabaseStatistics.getPressureStats(YESTERDAY, YESTERDAY, timeOfDay)[3];
	}

	@Test
	public void timeOfDayRangesSplitTheDayIncludingARangeOverMidnight()
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		for (String time : new String[] { "00:00", "04:00", "05:00", "05:01", "12:00", "15:00", "18:30", "22:00", "22:30", "23:59" })
			pressure(1, time, 120, 80, 70, -1, -1, 0);
		//defaults: morning 06-12, day 12-18, evening 18-24, night 00-06 (each from after its start to its end)
		assertEquals("1 1 4 4", count(0) + " " + count(1) + " " + count(2) + " " + count(3));
		UserManager.getPreferences(main).edit().putString(TimeOfDayRanges.PREFERENCE_TIME_OF_DAY, "05:00;12:00;18:00;22:00").commit();
		try
		{
			// With the new times, 05:01 and 12:00 are morning, 18:30 and 22:00 evening, and night
			// takes 00:00, 04:00, 05:00, 22:30 and 23:59.
			UserManager.loadValues(main);
			//night from 22:00 to 05:00
			assertEquals("2 1 2 5", count(0) + " " + count(1) + " " + count(2) + " " + count(3));
		}
		finally
		{
			// The ranges are static, so the defaults are restored even when an assertion fails.
			TimeOfDayRanges.updateRanges(new String[] { "06:00", "12:00", "18:00", "00:00" }, new int[] { 360, 720, 1080, 0 });
		}
	}

	@Test
	public void eachReadingCountsInTheRangeOfGetRangeAtTheLimits()
	{
		startToMainScreen(MainActivity.class);
		float[] systolic = new float[6], diastolic = new float[6];
		PressureRanges.getValuesCopy(systolic, diastolic);
		int daysBack = 1;
		// For each of the six limits, a reading at it, one above in either value and one below in
		// both probe both sides of the boundary; each goes on its own day, so a one-day query
		// counts only that reading.
		for (int limit = 0; limit < 6; limit++)
			for (float[] reading : new float[][] { { systolic[limit], diastolic[limit] }, { systolic[limit] + 1, diastolic[limit] },
					{ systolic[limit], diastolic[limit] + 1 }, { systolic[limit] - 1, diastolic[limit] - 1 } })
			{
				pressure(daysBack, "08:00", reading[0], reading[1], 70, -1, -1, 0);
				double[] counts = new double[7];
				// The expected array has seven slots, one per range, with 1 where getRange puts
				// the reading, so the chart query must agree with getRange at every boundary.
				counts[PressureRanges.getRange(reading[0], reading[1])] = 1;
				String date = day(daysBack++);
				assertEquals(reading[0] + "/" + reading[1], Arrays.toString(counts), Arrays.toString(DatabaseStatistics.getStatsChartValues(date, date, -1)));
			}
	}
}
