package com.braneren.bloodpressure;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.DateDialog;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.toolkit.DateToolkit;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest
{
	//an entry stored as the entry dialog stores it: columns of Entry.getEntryCV
	static void insert(int type, int daysBack, String time, float p1, float p2, float p3, int m1, int m2, int m3)
	{
		ContentValues entry = new ContentValues();
		entry.put("type", type);
		entry.put("date", DateToolkit.getPastDatetime(daysBack, 0).substring(0, 10));
		entry.put("time", time);
		entry.put("note", "");
		entry.put("parameter1", p1);
		entry.put("parameter2", p2);
		entry.put("parameter3", p3);
		entry.put("modifier1", m1);
		entry.put("modifier2", m2);
		entry.put("modifier3", m3);
		DatabaseEntries.insertEvent(entry);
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

	static void pickDate(DialogFragment dialog, int daysBack)
	{
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysBack);
		((DatePicker) dialog.getView().findViewById(R.id.dialog_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		tap(dialog, R.id.button_yes);
	}

	@Test
	public void mainScreenChartShowsPressureOfTheChosenPeriod()
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		insert(1, 3, "08:00", 120, 80, 70, -1, -1, 0);
		insert(1, 10, "08:00", 130, 85, 72, -1, -1, 0);
		insert(1, 40, "08:00", 140, 90, 74, -1, -1, 0);

		View bar = (View) main.findViewById(R.id.filter_button).getParent();
		withText(bar, main.getString(R.string.charts_title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
		waitUntil(() -> true);
		View fragment = main.getSupportFragmentManager().findFragmentByTag("ChartFragment").getView();
		assertEquals(View.VISIBLE, fragment.getVisibility());
		GraphicalView chart = chartIn(fragment);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.GONE, fragment.findViewById(R.id.graph_empty).getVisibility());
		assertEquals("[120][80]", points(chart));

		Spinner filter = (Spinner) fragment.findViewById(R.id.graph_filter_selection);
		filter.setSelection(1);
		waitUntil(() -> true);
		assertEquals("[130 120][85 80]", points(chart));

		filter.setSelection(4);
		pickDate(waitForDialog(main, DateDialog.class), 45);
		assertEquals("[140 130 120][90 85 80]", points(chart));

		filter.setSelection(0);
		waitUntil(() -> true);
		filter.setSelection(4);
		pickDate(waitForDialog(main, DateDialog.class), 0);
		assertEquals("[][]", points(chart));
		assertEquals(View.GONE, chart.getVisibility());
		assertEquals(View.VISIBLE, fragment.findViewById(R.id.graph_empty).getVisibility());

		withText(fragment, main.getString(R.string.charts_main), View.FIND_VIEWS_WITH_TEXT).performClick();
		assertEquals(View.GONE, fragment.getVisibility());
	}
}
