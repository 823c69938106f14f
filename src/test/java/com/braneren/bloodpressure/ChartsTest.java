package com.braneren.bloodpressure;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.charts.ChartRangeCalculator;
import com.braneren.bloodpressure.charts.ChartRenderer;
import com.braneren.bloodpressure.charts.Charts;
import com.braneren.bloodpressure.charts.elements.ChartSeries;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.DateDialog;
import com.braneren.bloodpressure.dialogs.LimitedDateDialog;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.main.dialogs.FilterDialog;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.templates.EntryPressure;
import com.braneren.bloodpressure.main.entries.templates.EntryWeight;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.toolkit.DateToolkit;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest
{
	//an entry stored as its template stores it (Entry.getEntryCV: parameters and modifiers, -1 = none)
	static void insert(Entry entry, int daysBack, String time, float[] parameters, int... modifiers)
	{
		ContentValues values = new ContentValues();
		values.put("type", entry.getEntryType());
		values.put("date", day(daysBack));
		values.put("time", time);
		values.put("note", "");
		entry.putParameters(values, parameters);
		entry.putModifiers(values, modifiers);
		DatabaseEntries.insertEvent(values);
	}

	static void pressure(int daysBack, String time, float systolic, float diastolic, float pulse, int location, int position, int arrhythmia)
	{
		insert(new EntryPressure(), daysBack, time, new float[] { systolic, diastolic, pulse }, location, position, arrhythmia);
	}

	static View withText(View root, String text, int flag)
	{
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, flag);
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	static GraphicalView chartIn(View root)
	{
		return (GraphicalView) ((ViewGroup) root.findViewById(R.id.graph_root)).getChildAt(0);
	}

	//y values of each series of the time chart
	static String points(GraphicalView chart)
	{
		StringBuilder result = new StringBuilder();
		for (XYSeries series : ((XYMultipleSeriesDataset) chart.getDataset()).getSeries())
		{
			result.append("[");
			for (int i = 0; i < series.getItemCount(); i++)
				result.append(i > 0 ? " " : "").append((int) series.getY(i));
			result.append("]");
		}
		return result.toString();
	}

	static void select(View root, int spinnerId, int position)
	{
		((Spinner) root.findViewById(spinnerId)).setSelection(position);
		waitUntil(() -> true);
	}

	//colours of the series renderers
	static String colors(GraphicalView chart)
	{
		XYMultipleSeriesRenderer renderer = chart.getRenderer();
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < renderer.getSeriesRendererCount(); i++)
			result.append(String.format("%08X ", renderer.getSeriesRendererAt(i).getColor()));
		return result.toString().trim();
	}

	static String pickerDate(DialogFragment dialog)
	{
		DatePicker picker = (DatePicker) dialog.getView().findViewById(R.id.dialog_date);
		return String.format("%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
	}

	static void uncheck(Charts charts, int filterId, int row)
	{
		tap(charts, filterId);
		DialogFragment filter = waitForDialog(charts, FilterDialog.class);
		((ViewGroup) filter.getView().findViewById(R.id.dialog_content)).getChildAt(row).findViewById(R.id.activity_type_checkbox).performClick();
		tap(filter, R.id.button_save);
	}

	static ChartSeries series(double... xy)
	{
		ChartSeries series = new ChartSeries(0, 0);
		for (int i = 0; i < xy.length; i += 2)
			series.addRaw(xy[i], xy[i + 1]);
		return series;
	}

	@Test
	public void mainScreenChartShowsPressureOfTheChosenPeriod()
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		pressure(3, "08:00", 120, 80, 70, -1, -1, 0);
		pressure(10, "08:00", 130, 85, 72, -1, -1, 0);
		pressure(40, "08:00", 140, 90, 74, -1, -1, 0);

		View bar = (View) main.findViewById(R.id.filter_button).getParent().getParent();
		withText(bar, main.getString(R.string.charts_title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
		waitUntil(() -> true);
		View fragment = main.getSupportFragmentManager().findFragmentByTag("ChartFragment").getView();
		assertEquals(View.VISIBLE, fragment.getVisibility());
		GraphicalView chart = chartIn(fragment);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.GONE, fragment.findViewById(R.id.graph_empty).getVisibility());
		assertEquals("[120][80]", points(chart));

		select(fragment, R.id.graph_filter_selection, 1);
		assertEquals("[130 120][85 80]", points(chart));

		select(fragment, R.id.graph_filter_selection, 4);
		pickDate(waitForDialog(main, DateDialog.class), 45);
		assertEquals("[140 130 120][90 85 80]", points(chart));

		//"since a date" chosen again asks again
		select(fragment, R.id.graph_filter_selection, 4);
		pickDate(waitForDialog(main, DateDialog.class), 0);
		assertEquals("[][]", points(chart));
		assertEquals(View.GONE, chart.getVisibility());
		assertEquals(View.VISIBLE, fragment.findViewById(R.id.graph_empty).getVisibility());

		withText(fragment, main.getString(R.string.charts_main), View.FIND_VIEWS_WITH_TEXT).performClick();
		assertEquals(View.GONE, fragment.getVisibility());
	}

	@Test
	public void chartsScreenShowsTheChosenChartWithItsLegend()
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		pressure(2, "08:00", 120, 80, 70, 0, 0, 0);
		pressure(5, "20:00", 150, 95, 90, 1, 1, 1);
		pressure(60, "08:00", 170, 100, 80, 0, 0, 0);
		insert(new EntryWeight(), 3, "07:00", new float[] { 80.5f });
		float[] systolic = new float[6], diastolic = new float[6];
		PressureRanges.getValuesCopy(systolic, diastolic);
		UserManager.getPreferences(main).edit().putString(PressureRanges.PREFERENCE_RANGES_SYSTOLIC, "100;115;125;135;150;170")
				.putString(PressureRanges.PREFERENCE_RANGES_DIASTOLIC, "65;70;80;88;95;105").commit();
		try
		{
			UserManager.loadValues(main);
			tap(main, R.id.menu_charts);
			Charts charts = nextScreen(main, Charts.class);
			waitUntil(() -> true);
			View screen = charts.getWindow().getDecorView();
			GraphicalView chart = chartIn(screen);
			assertEquals("[150 120][95 80]", points(chart));
			assertEquals(View.VISIBLE, chart.getVisibility());
			assertEquals("FF1976D2 FFF57C00", colors(chart));
			assertTrue(screen.findViewById(R.id.graph_legend).isShown());
			assertEquals("Systolic Diastolic", text(screen, R.id.graph_legend_left_label) + " " + text(screen, R.id.graph_legend_right_label));

			select(screen, R.id.graph_selection, 3);
			assertEquals("[90 70][90]", points(chart));
			assertEquals("FF388E3C FFD32F2F", colors(chart));
			assertEquals("Pulse Arrhythmia", text(screen, R.id.graph_legend_left_label) + " " + text(screen, R.id.graph_legend_right_label));
			assertEquals(0xFFD32F2F, ((TextView) screen.findViewById(R.id.graph_legend_right_label)).getCurrentTextColor());

			select(screen, R.id.graph_selection, 2);
			assertEquals("[80]", points(chart));
			assertFalse(screen.findViewById(R.id.graph_legend).isShown());
			assertFalse(screen.findViewById(R.id.chart_pressure_filters).isShown());

			//zones: stage 2 .. too low limits (x = diastolic, y = systolic), then the entries
			select(screen, R.id.graph_selection, 1);
			assertEquals("[170 170][150 150][135 135][125 125][115 115][100 100][120 150]", points(chart));
			XYSeries[] series = ((XYMultipleSeriesDataset) chart.getDataset()).getSeries();
			assertEquals(5, series[0].getX(0), 0);
			assertEquals(105, series[0].getX(1), 0);
			assertEquals(80, series[6].getX(0), 0);
			assertEquals("FFFF7043 FFFFCA28 FFD4E157 FF66BB6A FF29B6F6 FF5C6BC0 FF000000", colors(chart));
			assertEquals(0xFFE53935, chart.getRenderer().getBackgroundColor());
			assertFalse(screen.findViewById(R.id.graph_legend).isShown());
			assertTrue(screen.findViewById(R.id.chart_pressure_filters).isShown());

			select(screen, R.id.graph_selection, 0);
			assertEquals(0xFFFFFFFF, chart.getRenderer().getBackgroundColor());
		}
		finally
		{
			PressureRanges.updateRanges(systolic, diastolic);
		}
	}

	@Test
	public void chartsScreenFiltersByDatesTimeOfDayLocationAndPosition()
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		pressure(2, "08:00", 120, 80, 70, 0, 0, 0);
		pressure(5, "20:00", 150, 95, 90, 1, 1, 1);
		pressure(60, "08:00", 170, 100, 80, 0, 0, 0);
		tap(main, R.id.menu_charts);
		Charts charts = nextScreen(main, Charts.class);
		waitUntil(() -> true);
		View screen = charts.getWindow().getDecorView();
		GraphicalView chart = chartIn(screen);
		assertEquals(DateToolkit.getFormattedDate(DateToolkit.getCurrentDate(), charts), text(screen, R.id.chart_date_to));

		tap(charts, R.id.chart_date_to);
		pickDate(waitForDialog(charts, LimitedDateDialog.class), 3);
		assertEquals(DateToolkit.getFormattedDate(day(3), charts), text(screen, R.id.chart_date_to));
		assertEquals("[150][95]", points(chart));

		//a from-date after the to-date: refused, the picker back at the to-date
		tap(charts, R.id.chart_date_from);
		DialogFragment from = waitForDialog(charts, LimitedDateDialog.class);
		pickDate(from, 1);
		assertEquals(charts.getString(R.string.date_error), ShadowToast.getTextOfLatestToast());
		assertEquals(day(3), pickerDate(from));
		tap(from, R.id.button_yes);
		assertEquals("[][]", points(chart));
		assertEquals(View.GONE, chart.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.graph_empty).getVisibility());

		//a future to-date: refused, the picker back at today
		tap(charts, R.id.chart_date_to);
		DialogFragment to = waitForDialog(charts, LimitedDateDialog.class);
		ShadowToast.reset();
		pickDate(to, -1);
		assertEquals(charts.getString(R.string.date_error), ShadowToast.getTextOfLatestToast());
		assertEquals(day(0), pickerDate(to));
		tap(to, R.id.button_yes);
		tap(charts, R.id.chart_date_from);
		pickDate(waitForDialog(charts, LimitedDateDialog.class), 10);
		assertEquals("[150 120][95 80]", points(chart));
		assertEquals(View.VISIBLE, chart.getVisibility());

		select(screen, R.id.chart_time_of_day, 1);
		assertEquals("[120][80]", points(chart));
		select(screen, R.id.chart_time_of_day, 0);

		assertEquals("All", text(screen, R.id.chart_location));
		uncheck(charts, R.id.chart_location, 0);
		assertEquals("Right arm, Left wrist, Right wrist", text(screen, R.id.chart_location));
		assertEquals("[150][95]", points(chart));

		uncheck(charts, R.id.chart_position, 1);
		assertEquals("Sitting, Lying", text(screen, R.id.chart_position));
		assertEquals("[][]", points(chart));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.graph_empty).getVisibility());

		//the open date dialog, recreated with its screen (as on a rotation), still shows its date
		tap(charts, R.id.chart_date_from);
		Bundle state = new Bundle();
		ReflectionHelpers.callInstanceMethod(charts, "onSaveInstanceState", ClassParameter.from(Bundle.class, state));
		charts = Robolectric.buildActivity(Charts.class, charts.getIntent()).setup(state).get();
		assertEquals(day(10), pickerDate(waitForDialog(charts, LimitedDateDialog.class)));
	}

	@Test
	public void chartRangesArePaddedAroundAllSeries()
	{
		long day = 24 * 60 * 60 * 1000L;
		ChartRenderer renderer = new ChartRenderer();
		ChartRangeCalculator calculator = new ChartRangeCalculator(renderer);

		//time charts: 3 days shown and 5 days of panning around the points, a fifth of the values' span (at least 1) above and below
		calculator.updateChartRanges(series(10 * day, 140, 20 * day, 120), series(15 * day, 80), null);
		assertEquals(Arrays.toString(new double[] { 7 * day, 23 * day, 68, 152 }), Arrays.toString(renderer.getInitialRange()));
		assertEquals(Arrays.toString(new double[] { 5 * day, 25 * day, 68, 152 }), Arrays.toString(renderer.getPanLimits()));
		calculator.updateChartRanges(series(10 * day, 120));
		assertEquals(Arrays.toString(new double[] { 7 * day, 13 * day, 119, 121 }), Arrays.toString(renderer.getInitialRange()));

		//the zones chart: only its last (data) series, a fifth of each span, at least 5 on x
		calculator.updateNonTimeChartRanges(series(-35, 100, 65, 100), series(80, 120, 95, 150));
		assertEquals(Arrays.toString(new double[] { 75, 100, 114, 156 }), Arrays.toString(renderer.getInitialRange()));
		calculator.updateNonTimeChartRanges(series(50, 100, 100, 200));
		assertEquals(Arrays.toString(new double[] { 40, 110, 80, 220 }), Arrays.toString(renderer.getPanLimits()));
		//one reading: still at least 1 above and below
		calculator.updateNonTimeChartRanges(series(80, 120));
		assertEquals(Arrays.toString(new double[] { 75, 85, 119, 121 }), Arrays.toString(renderer.getInitialRange()));
	}
}
