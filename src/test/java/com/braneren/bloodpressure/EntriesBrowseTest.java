package com.braneren.bloodpressure;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.DateDialog;
import com.braneren.bloodpressure.dialogs.RateMeDialog;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.main.dialogs.FilterDialog;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.bloodpressure.main.entries.templates.EntryNote;
import com.braneren.bloodpressure.main.entries.templates.EntryWeight;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.DateToolkit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

//The main screen's list of entries: days, type filter, and the rate-me reminder shown on it
@RunWith(RobolectricTestRunner.class)
public class EntriesBrowseTest
{
	//The database handle is static and outlives a test: close it so that each install starts empty, as a new process does
	@Before
	@After
	public void closeDatabase()
	{
		Database.finalizeDatabase();
	}

	//Stores an entry the way the entry dialogs do: a template's values through DatabaseEntries
	private static void addEntry(Entry template, int daysAgo, String time, String note) throws Exception
	{
		template.date = day(daysAgo);
		template.time = time;
		template.note = note;
		DatabaseEntries.insertEvent(template.getEntryCV());
	}

	//The main screen opened again from the splash (same intent), showing what the database now holds
	private static MainActivity reopen(MainActivity main)
	{
		return Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
	}

	private static ExpandableListView list(MainActivity main)
	{
		return (ExpandableListView) main.findViewById(android.R.id.list);
	}

	//Scrolls down as a finger does, until the list's end comes into view or more days arrive
	private static void scrollToEnd(MainActivity main)
	{
		ExpandableListView list = list(main);
		int groups = list.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1
				&& list.getExpandableListAdapter().getGroupCount() == groups; i++)
		{
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	//First date of each day group, top to bottom
	private static String groupDates(MainActivity main)
	{
		ExpandableListAdapter adapter = list(main).getExpandableListAdapter();
		StringBuilder dates = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			dates.append(((Entry) adapter.getChild(g, 0)).date).append(' ');
		return dates.toString().trim();
	}

	private static String shownDays(int from, int to)
	{
		StringBuilder dates = new StringBuilder();
		for (int d = from; d <= to; d++)
			dates.append(day(d)).append(' ');
		return dates.toString().trim();
	}

	//Notes of the shown entries, in list order
	private static String shownNotes(MainActivity main)
	{
		ExpandableListAdapter adapter = list(main).getExpandableListAdapter();
		StringBuilder notes = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				notes.append(((Entry) adapter.getChild(g, c)).note).append(',');
		return notes.toString();
	}

	@Test
	public void daysAreListedNewestFirstLoadedOnScrollAndPickedInTheCalendar() throws Exception
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		for (int d = 0; d < 10; d++)
			addEntry(new EntryWeight(), d, "08:00", "day " + d);
		main = reopen(main);

		ExpandableListView list = list(main);
		assertEquals(shownDays(0, 6), groupDates(main));
		View title = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals(DateToolkit.getFormattedDate(day(0), main),
				((TextView) title.findViewById(R.id.title_row_text)).getText().toString());
		scrollToEnd(main);
		assertEquals(shownDays(0, 9), groupDates(main));

		//a future day is refused and the picker goes back to today
		tap(main, R.id.date_selection_button);
		DialogFragment dialog = waitForDialog(main, DateDialog.class);
		pickDate(dialog, -1);
		assertEquals(main.getString(R.string.date_error), ShadowToast.getTextOfLatestToast());
		DatePicker picker = (DatePicker) dialog.getView().findViewById(R.id.dialog_date);
		assertEquals(day(0), String.format("%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
		assertSame(dialog, dialogOf(main));

		pickDate(dialog, 8);
		assertNull(dialogOf(main));
		assertEquals(shownDays(8, 9), groupDates(main));
		assertEquals(View.GONE, main.findViewById(R.id.date_selection_button).getVisibility());

		tap(main, R.id.date_return_button);
		assertEquals(shownDays(0, 6), groupDates(main));
		assertEquals(View.GONE, main.findViewById(R.id.date_return_button).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.date_selection_button).getVisibility());
	}

	@Test
	public void scrollingStopsAddingDaysAtOneHundredEntries() throws Exception
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		for (int d = 0; d < 15; d++)
			for (int i = 0; i < (d < 7 ? 14 : 1); i++)
				addEntry(new EntryWeight(), d, String.format("%02d:00", i), "");
		main = reopen(main);
		assertEquals(shownDays(0, 6), groupDates(main));

		//98 entries shown: the next 7 days come (105 entries), then no more though a day is left
		scrollToEnd(main);
		assertEquals(shownDays(0, 13), groupDates(main));
		scrollToEnd(main);
		assertEquals(shownDays(0, 13), groupDates(main));
	}

	private static void tickTypes(DialogFragment filter, boolean... ticked)
	{
		ViewGroup rows = (ViewGroup) filter.getView().findViewById(R.id.dialog_content);
		assertEquals(ticked.length, rows.getChildCount());
		for (int i = 0; i < ticked.length; i++)
			((CheckBox) rows.getChildAt(i).findViewById(R.id.activity_type_checkbox)).setChecked(ticked[i]);
		tap(filter, R.id.button_save);
	}

	@Test
	public void filterShowsTheTickedTypesAndTheLitButtonClearsIt() throws Exception
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		addEntry(new EntryWeight(), 0, "08:00", "");
		addEntry(new EntryWeight(), 0, "09:00", "weighed after a run");
		addEntry(new EntryNote(), 0, "10:00", "a note");
		main = reopen(main);
		assertEquals("a note,weighed after a run,,", shownNotes(main));

		//types in the dialog: pressure, meds, weight, note, exercise, cholesterol; notes = entries with a note
		tap(main, R.id.filter_button);
		tickTypes(waitForDialog(main, FilterDialog.class), false, false, false, true, false, false);
		assertNull(dialogOf(main));
		assertEquals("a note,weighed after a run,", shownNotes(main));

		//the lit button clears the filter without a dialog
		tap(main, R.id.filter_button);
		assertNull(dialogOf(main));
		assertEquals("a note,weighed after a run,,", shownNotes(main));

		tap(main, R.id.filter_button);
		DialogFragment filter = waitForDialog(main, FilterDialog.class);
		tickTypes(filter, false, false, false, false, false, false);
		assertEquals(main.getString(R.string.empty_filter_error), ShadowToast.getTextOfLatestToast());
		assertSame(filter, dialogOf(main));
		assertEquals("a note,weighed after a run,,", shownNotes(main));
	}

	@Test
	public void filterConditionAddsEntriesWithANoteWhenNotesAreTicked()
	{
		int[] types = EntryTypeAdapter.getActivityTypes();
		assertNull(DatabaseEntries.getFilterCondition("type", types, new boolean[] { true, true, true, true, true, true }, true));
		assertEquals("(type = 1 OR type = 3)",
				DatabaseEntries.getFilterCondition("type", types, new boolean[] { true, false, true, false, false, false }, true));
		assertEquals("(type = 4 OR (note IS NOT NULL AND note <> ''))",
				DatabaseEntries.getFilterCondition("type", types, new boolean[] { false, false, false, true, false, false }, true));
		assertEquals("(type = 4)",
				DatabaseEntries.getFilterCondition("type", types, new boolean[] { false, false, false, true, false, false }, false));
		//none ticked: a condition that no entry meets
		Database.openDatabase(RuntimeEnvironment.getApplication());
		assertEquals(0, DatabaseEntries.getEntriesForDate(day(0),
				DatabaseEntries.getFilterCondition("type", types, new boolean[6], false), true).length);
	}

	//Time passing: a reminder date stored by the app moves 3 days back (a "never" stays as it is)
	private static void threeDaysPass(MainActivity main)
	{
		SharedPreferences preferences = UserManager.getPreferences(main);
		String date = preferences.getString("rateme_reminder", "");
		if (date.matches("\\d{4}-\\d{2}-\\d{2}"))
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(DateToolkit.getDateFromString(date));
			calendar.add(Calendar.DAY_OF_MONTH, -3);
			preferences.edit().putString("rateme_reminder", DateToolkit.getDateStringFromDate(calendar.getTime())).commit();
		}
	}

	private static boolean rateMeShown(MainActivity main)
	{
		shadowOf(Looper.getMainLooper()).idle();
		return dialogOf(main) instanceof RateMeDialog;
	}

	@Test
	public void rateMeReminderShowsThreeDaysAfterTheFirstRun()
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		assertFalse(rateMeShown(main));

		threeDaysPass(main);
		main = reopen(main);
		DialogFragment rateMe = waitForDialog(main, RateMeDialog.class);
		assertEquals("Do you like the app? Please rate it on Google Play.",
				((TextView) rateMe.getView().findViewById(R.id.dialog_text)).getText().toString());
		tap(rateMe, R.id.rateme_later);
		assertFalse(rateMeShown(main));
		assertFalse(rateMeShown(reopen(main)));

		threeDaysPass(main);
		main = reopen(main);
		tap(waitForDialog(main, RateMeDialog.class), R.id.rateme_never);
		threeDaysPass(main);
		assertFalse(rateMeShown(reopen(main)));

		//a new reminder (as on a fresh install): "now" opens the store's page of the app and stops it
		UserManager.getPreferences(main).edit().remove("rateme_reminder").commit();
		assertFalse(rateMeShown(reopen(main)));
		threeDaysPass(main);
		main = reopen(main);
		tap(waitForDialog(main, RateMeDialog.class), R.id.rateme_now);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.braneren.bloodpressure", store.getDataString());
		threeDaysPass(main);
		assertFalse(rateMeShown(reopen(main)));
	}
}
