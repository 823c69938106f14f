package com.braneren.bloodpressure;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.database.sub.DatabaseMeds;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.main.dialogs.DateTimeDialog;
import com.braneren.bloodpressure.main.dialogs.EntryDialog;
import com.braneren.bloodpressure.main.dialogs.NoteDialog;
import com.braneren.bloodpressure.main.entries.templates.EntryCholesterol;
import com.braneren.bloodpressure.main.entries.templates.EntryExercise;
import com.braneren.bloodpressure.main.entries.templates.EntryMedication;
import com.braneren.bloodpressure.main.entries.templates.EntryPressure;
import com.braneren.bloodpressure.main.entries.templates.EntryWeight;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.toolkit.DateToolkit;
import com.braneren.ui.ConfirmationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//A tall screen: the whole day list in view
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainEntriesTest
{
	private MainActivity main;

	@Before
	public void start()
	{
		main = startToMainScreen(MainActivity.class);
		//a new process starts with no medicine loaded (the splash loads them only for a known user)
		UserManager.updateUserMeds();
	}

	//Taps the entry type in the new-entry bar
	private void tapNew(Class<?> type)
	{
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.new_entries);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (type.isInstance(bar.getChildAt(i).getTag()))
				bar.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DialogFragment openNew(Class<?> type)
	{
		tapNew(type);
		return waitForDialog(main, EntryDialog.class);
	}

	private static View view(DialogFragment dialog, int id)
	{
		return dialog.getView().findViewById(id);
	}

	private static void type(DialogFragment dialog, int id, String text)
	{
		((TextView) view(dialog, id)).setText(text);
	}

	private static String text(DialogFragment dialog, int id)
	{
		return ((TextView) view(dialog, id)).getText().toString();
	}

	private ExpandableListView list()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return (ExpandableListView) main.findViewById(android.R.id.list);
	}

	//What a row of the day list shows (a date, or an entry without its time)
	private static String rowText(View row)
	{
		List<String> texts = new ArrayList<>();
		collect(row, texts);
		return String.join(" | ", texts);
	}

	private static void collect(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.entry_time)
			return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private List<String> dayList()
	{
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list().getChildCount(); i++)
			if (!rowText(list().getChildAt(i)).isEmpty())
				rows.add(rowText(list().getChildAt(i)));
		return rows;
	}

	private View row(String text)
	{
		for (int i = 0; i < list().getChildCount(); i++)
			if (rowText(list().getChildAt(i)).contains(text))
				return list().getChildAt(i);
		throw new AssertionError("no row " + text + " in " + dayList());
	}

	private void tapRow(String text)
	{
		View row = row(text);
		int position = list().getPositionForView(row);
		list().performItemClick(row, position, list().getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Cursor entries()
	{
		Cursor cursor = Database.getDatabase().query("entries", null, null, null, null, null, "_id");
		cursor.moveToFirst();
		return cursor;
	}

	private static long count()
	{
		return DatabaseUtils.queryNumEntries(Database.getDatabase(), "entries");
	}

	private void addMeds(String... names)
	{
		for (String name : names)
			DatabaseMeds.insertMed(name);
		UserManager.updateUserMeds();
	}

	private static TextView med(ViewGroup meds, int row, int id)
	{
		return (TextView) meds.getChildAt(row).findViewById(id);
	}

	private static void setPickers(DialogFragment dialog, int year, int month, int day, int hour, int minute)
	{
		((DatePicker) view(dialog, R.id.dialog_date)).updateDate(year, month, day);
		((TimePicker) view(dialog, R.id.dialog_time)).setHour(hour);
		((TimePicker) view(dialog, R.id.dialog_time)).setMinute(minute);
	}

	@Test
	public void addsAnEntryOfEachTypeFromTheNewEntryBar()
	{
		DialogFragment entry = openNew(EntryPressure.class);
		assertEquals(View.GONE, view(entry, R.id.button_delete).getVisibility());
		type(entry, R.id.entry_systolic, "120");
		type(entry, R.id.entry_diastolic, "80");
		type(entry, R.id.entry_pulse, "70");
		((Spinner) view(entry, R.id.entry_location)).setSelection(1);
		((Spinner) view(entry, R.id.entry_position)).setSelection(2);
		tap(entry, R.id.entry_arrhythmia);

		//date and time: "now" resets the pickers, "select" hands them to the entry
		tap(entry, R.id.entry_datetime);
		DialogFragment datetime = waitForDialog(main, DateTimeDialog.class);
		setPickers(datetime, 2024, 2, 15, 9, 5);
		tap(datetime, R.id.button_now);
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR), ((DatePicker) view(datetime, R.id.dialog_date)).getYear());
		assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) ((TimePicker) view(datetime, R.id.dialog_time)).getHour());
		setPickers(datetime, 2024, 2, 15, 9, 5);
		tap(datetime, R.id.button_yes);
		assertSame(entry, waitForDialog(main, EntryDialog.class));
		assertEquals("9:05 AM", text(entry, R.id.entry_time));
		assertEquals(DateToolkit.getFormattedDate("2024-03-15", main), text(entry, R.id.entry_date));

		tap(entry, R.id.entry_note_button);
		DialogFragment note = waitForDialog(main, NoteDialog.class);
		type(note, R.id.entry_note, "after a walk");
		tap(note, R.id.button_save);
		assertEquals("after a walk", text(entry, R.id.entry_note));
		assertTrue(view(entry, R.id.entry_note).isShown());
		tap(entry, R.id.button_save);

		entry = openNew(EntryWeight.class);
		assertEquals("kg", text(entry, R.id.entry_weight_unit));
		type(entry, R.id.entry_weight, "72.5");
		tap(entry, R.id.button_save);

		entry = openNew(EntryCholesterol.class);
		type(entry, R.id.entry_cholesterol_tc, "200");
		type(entry, R.id.entry_cholesterol_ldl, "3");
		tap(entry, R.id.entry_cholesterol_ldl_unit);
		type(entry, R.id.entry_cholesterol_hdl, "50");
		type(entry, R.id.entry_cholesterol_tri, "150");
		tap(entry, R.id.button_save);

		entry = openNew(EntryExercise.class);
		type(entry, R.id.entry_duration, "30");
		((Spinner) view(entry, R.id.entry_type)).setSelection(1);
		((Spinner) view(entry, R.id.entry_intensity)).setSelection(2);
		tap(entry, R.id.button_save);

		//the active medicines, all ticked; the next entry offers their last doses
		addMeds("Lisinopril", "Aspirin");
		entry = openNew(EntryMedication.class);
		ViewGroup meds = (ViewGroup) view(entry, R.id.dialog_content);
		assertEquals(2, meds.getChildCount());
		assertEquals("Aspirin", med(meds, 0, R.id.entry_med_name).getText().toString());
		assertTrue(((CheckBox) med(meds, 1, R.id.entry_med_checkbox)).isChecked());
		med(meds, 0, R.id.entry_med_value).setText("100");
		med(meds, 1, R.id.entry_med_value).setText("10");
		tap(entry, R.id.button_save);
		meds = (ViewGroup) view(openNew(EntryMedication.class), R.id.dialog_content);
		assertEquals("100", med(meds, 0, R.id.entry_med_value).getText().toString());
		assertEquals("10", med(meds, 1, R.id.entry_med_value).getText().toString());
		tap(dialogOf(main), R.id.button_cancel);

		List<String> rows = dayList();
		assertTrue(rows.toString(), rows.contains("72.50 kg"));
		assertTrue(rows.toString(), rows.contains("Total 200 mg/dL, LDL 3 mmol/L | HDL 50 mg/dL, Triglycerides 150 mg/dL"));
		assertTrue(rows.toString(), rows.contains("Running | 30 min | High"));
		assertTrue(rows.toString(), rows.contains("Aspirin | 100 | Lisinopril | 10"));
		assertTrue(rows.toString(), rows.contains(DateToolkit.getFormattedDate("2024-03-15", main)));
		assertTrue(rows.toString(), rows.contains("120/80 P 70 | Right arm, Lying | after a walk"));
		TextView pressure = (TextView) row("120/80").findViewById(R.id.entry_value);
		assertEquals(R.drawable.pressure_icon_n, shadowOf(pressure.getCompoundDrawables()[2]).getCreatedFromResId());

		Cursor saved = entries();
		assertEquals("2024-03-15 09:05 1 120 80 70 1 2 1", saved.getString(1) + " " + saved.getString(2) + " "
				+ saved.getInt(3) + " " + saved.getInt(4) + " " + saved.getInt(5) + " " + saved.getInt(6) + " "
				+ saved.getInt(7) + " " + saved.getInt(8) + " " + saved.getInt(13));
		saved.close();
	}

	@Test
	public void refusesIncompleteEntries()
	{
		//no active medicine: the medication manager opens instead of the dialog
		tapNew(EntryMedication.class);
		assertNull(dialogOf(main));
		nextScreen(main, MedsManager.class);

		DialogFragment entry = openNew(EntryPressure.class);
		type(entry, R.id.entry_systolic, "120");
		tap(entry, R.id.button_save);
		assertEquals(main.getString(R.string.entry_error_pressure_empty), ShadowToast.getTextOfLatestToast());
		type(entry, R.id.entry_diastolic, "130");
		tap(entry, R.id.button_save);
		assertEquals(main.getString(R.string.entry_error_pressure_incorrect), ShadowToast.getTextOfLatestToast());
		assertSame(entry, dialogOf(main));
		tap(entry, R.id.button_cancel);

		addMeds("Aspirin");
		entry = openNew(EntryMedication.class);
		tap(entry, R.id.entry_med_checkbox);
		assertFalse(view(entry, R.id.entry_med_value).isEnabled());
		tap(entry, R.id.button_save);
		assertEquals(main.getString(R.string.entry_error_meds_empty), ShadowToast.getTextOfLatestToast());
		assertSame(entry, dialogOf(main));
		assertEquals(0, count());
	}

	@Test
	public void editsAndDeletesAnEntry()
	{
		DialogFragment entry = openNew(EntryPressure.class);
		type(entry, R.id.entry_systolic, "120");
		type(entry, R.id.entry_diastolic, "80");
		tap(entry, R.id.button_save);

		//tapped: the values prefilled, saved in place
		tapRow("120/80");
		entry = waitForDialog(main, EntryDialog.class);
		assertEquals("120", text(entry, R.id.entry_systolic));
		assertEquals("80", text(entry, R.id.entry_diastolic));
		assertTrue(view(entry, R.id.button_delete).isShown());
		type(entry, R.id.entry_systolic, "135");
		tap(entry, R.id.button_save);
		row("135/80");
		Cursor saved = entries();
		assertEquals(1, saved.getCount());
		assertEquals(135, saved.getInt(4));
		saved.close();

		//deleted from the edit dialog, after the confirmation
		tapRow("135/80");
		tap(waitForDialog(main, EntryDialog.class), R.id.button_delete);
		DialogFragment confirm = waitForDialog(main, ConfirmationDialog.class);
		assertEquals(main.getString(R.string.event_remove_text), text(confirm, R.id.dialog_text));
		tap(confirm, R.id.button_yes);
		assertEquals(0, count());
		assertTrue(dayList().isEmpty());

		//deleted from the long-press menu
		entry = openNew(EntryWeight.class);
		type(entry, R.id.entry_weight, "70");
		tap(entry, R.id.button_save);
		row("70.00 kg").performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete", menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		tap(waitForDialog(main, ConfirmationDialog.class), R.id.button_yes);
		assertEquals(0, count());
	}

	@Test
	public void pressureRangeAtTheLimits()
	{
		//strict below "normal", inclusive from "normal" on; the higher of the two values decides
		assertEquals(0, PressureRanges.getRange(89, 59));
		assertEquals(1, PressureRanges.getRange(90, 59));
		assertEquals(1, PressureRanges.getRange(89, 60));
		assertEquals(2, PressureRanges.getRange(110, 60));
		assertEquals(2, PressureRanges.getRange(130, 85));
		assertEquals(3, PressureRanges.getRange(131, 85));
		assertEquals(3, PressureRanges.getRange(130, 86));
		assertEquals(4, PressureRanges.getRange(160, 100));
		assertEquals(5, PressureRanges.getRange(180, 110));
		assertEquals(6, PressureRanges.getRange(181, 110));
		assertEquals(6, PressureRanges.getRange(120, 111));
	}

	@Test
	public void singleDigitHoursArePadded()
	{
		ContentValues values = new ContentValues();
		values.put("type", 4);
		values.put("date", "2024-03-15");
		values.put("time", "9:05");
		values.put("note", "n");
		DatabaseEntries.insertEvent(values);
		Cursor saved = entries();
		assertEquals("09:05", saved.getString(2));
		saved.close();
	}
}
