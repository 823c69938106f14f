/*
 * Robolectric tests of the settings screen and the stores behind it: weight unit conversion, alert
 * switches and ringtone choice, the about and store rows, the range viewers, the pro-only rows,
 * logout, and the parsing of stored ranges. Most tests reach the screen through openSettings,
 * which drives the app's start and its menu, and then act through tapRow as a user would. The app
 * keeps its database, preferences, alert settings and pressure and time-of-day limits in static
 * state, so endProcess resets each of them after every test; without it a test would see the data
 * the previous one left behind.
 */
package com.braneren.bloodpressure;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneren.bloodpressure.alerts.AlertPreferences;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.DatabaseUnitConversion;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.AboutDialog;
import com.braneren.bloodpressure.dialogs.UnitsDialog;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.settings.Settings;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.bloodpressure.version.lite.GetProDialog;
import com.braneren.bloodpressure.version.lite.ranges.PressureRangeViewer;
import com.braneren.bloodpressure.version.lite.ranges.TimeOfDayViewer;
import com.braneren.ui.ConfirmationDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.security.Permission;

//The settings screen, reached through the main screen's menu
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	//A new install answers the first-run questions (kg, no medication); a returning user goes straight to the main screen
	private static Settings openSettings(boolean returning)
	{
		// A returning user needs stored user values in the preferences already, as
		// rangeViewersShowTheStoredRanges saves before calling; without them the splash asks the
		// first-run questions instead of moving on.
		Activity main = !returning ? startToMainScreen(MainActivity.class)
			: nextScreen(Robolectric.buildActivity(BloodPressure.class).setup().get(), MainActivity.class);
		tap(main, R.id.menu_settings);
		return nextScreen(main, Settings.class);
	}

	//Taps the row that carries the label, as a user does
	private static void tapRow(Activity activity, int labelRes)
	{
		// find returns the first TextView, depth first, whose whole text equals the label; the
		// parents are then climbed to the first clickable one, because the label itself need not
		// be the click target. A label that is not on screen leaves row null and the test stops
		// with an exception.
		View row = find(activity.getWindow().getDecorView(), activity.getString(labelRes));
		while (!row.isClickable())
			row = (View) row.getParent();
		// Asserting isShown keeps a test from clicking a row that a user could not reach, such as
		// one hidden with View.GONE.
		assertTrue(row.isShown());
		row.performClick();
		waitUntil(() -> true);
	}

	private static View find(View view, String label)
	{
		// The text must match exactly, so a label that only shares a prefix or differs in case is
		// not found.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString()))
			return view;
		// The loop condition doubles as the ViewGroup check, so a leaf view ends the search of its
		// branch without a cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	private static boolean checked(Activity activity, int id)
	{
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	/**
	 * Counts the alarms in Robolectric's shadow AlarmManager; cancelled alarms leave that list, so
	 * this is the number still pending.
	 */
	private static int alarms(Context context)
	{
		return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
	}

	/**
	 * Writes one entry dated day(0) at 08:00 straight to the database, past the screens; type 3 is
	 * the weight type that storedWeight queries, and weightUnitId may be null, as for the pressure
	 * entry in unitConversionRecalculatesWeightEntriesOnly.
	 */
	private static void addEntry(int type, float value, Integer weightUnitId)
	{
		ContentValues entry = new ContentValues();
		entry.put("type", type);
		entry.put("date", day(0));
		entry.put("time", "08:00");
		entry.put("parameter1", value);
		entry.put("weightunit", weightUnitId);
		DatabaseEntries.insertEvent(entry);
	}

	private static float storedWeight()
	{
		// Only the first weight row is read, so each test using it keeps exactly one weight entry;
		// the cursor closes with the try block.
		try (Cursor cursor = Database.getDatabase().rawQuery("SELECT parameter1 FROM entries WHERE type = 3", null))
		{
			cursor.moveToFirst();
			return cursor.getFloat(0);
		}
	}

	//In the app these live as long as the process, which logout ends: start the next test as a new process would
	@After
	public void endProcess()
	{
		Context context = RuntimeEnvironment.getApplication();
		Database.finalizeDatabase();
		UserManager.getPreferences(context).edit().clear().commit();
		AlertPreferences.resetInstance(context);
		// The limits are static and some tests load others, so the defaults are set back by hand;
		// with these, 128/80 falls in range 2, as storedRangesReplaceTheDefaults expects before it
		// loads its own.
		PressureRanges.updateRanges(new float[] {90, 110, 130, 140, 160, 180}, new float[] {60, 75, 85, 90, 100, 110});
		// Each time string is paired with its minute of the day: 06:00 with 360, 12:00 with 720,
		// 18:00 with 1080 and 00:00 with 0.
		TimeOfDayRanges.updateRanges(new String[] {"06:00", "12:00", "18:00", "00:00"}, new int[] {360, 720, 1080, 0});
	}

	@Test
	public void unitDialogConvertsEveryWeight()
	{
		Settings settings = openSettings(false);
		addEntry(3, 80, UserValues.UNIT_KG);
		TextView unit = (TextView) settings.findViewById(R.id.settings_main_units);
		assertEquals("kg", unit.getText().toString());

		tap(settings, R.id.settings_main_units);
		// Button no on the units dialog picks pounds, as in the first-run dialog, and the
		// conversion multiplies the stored 80 kg by about 2.2046 to give 176.37 lb.
		tap(waitForDialog(settings, UnitsDialog.class), R.id.button_no);
		waitUntil(() -> "lb".equals(unit.getText().toString()));
		assertEquals(176.37, storedWeight(), 0.01);
		assertFalse(UserManager.unitIsKg());

		//Back makes the main screen anew, with the converted weight; its menu makes settings anew too
		settings.onBackPressed();
		MainActivity main = nextScreen(settings, MainActivity.class);
		assertNotNull(find(main.getWindow().getDecorView(), "176 lb")); //pounds are shown whole
		tap(main, R.id.menu_settings);
		settings = nextScreen(main, Settings.class);
		// FLAG_ACTIVITY_CLEAR_TOP is the flag MenuActivity.startAnew adds, so an open settings
		// instance is finished and made again rather than brought to the front.
		assertTrue((settings.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		TextView unitAgain = (TextView) settings.findViewById(R.id.settings_main_units);
		// This time the row is tapped through its label, where the first conversion tapped the
		// value view, so both click targets are covered.
		tapRow(settings, R.string.settings_main_units);
		tap(waitForDialog(settings, UnitsDialog.class), R.id.button_yes);
		waitUntil(() -> "kg".equals(unitAgain.getText().toString()));
		// Yes picks kilograms and converts back: 176.37 / 2.2046 gives 80 within the 0.01
		// tolerance.
		assertEquals(80, storedWeight(), 0.01);
	}

	@Test
	public void alertRowsToggleStoredPreferencesAndPickTheRingtone()
	{
		Settings settings = openSettings(false);
		int scheduled = alarms(settings);
		assertTrue(scheduled > 0); //the 09:00 reminder of a new install
		// Turning the master switch off cancels every alarm, and turning it on again schedules the
		// same number as before.
		tapRow(settings, R.string.settings_alerts_toggle_sub); //its title is the section's too
		assertFalse(checked(settings, R.id.settings_alerts_toggle));
		assertEquals(0, alarms(settings));
		tapRow(settings, R.string.settings_alerts_toggle_sub);
		assertEquals(scheduled, alarms(settings));

		// Each of these rows flips its own switch; from a new install's on state, one tap leaves
		// each of them off.
		tapRow(settings, R.string.settings_alerts_ringtone);
		tapRow(settings, R.string.settings_alerts_vibration);
		tapRow(settings, R.string.settings_alerts_lights);
		AlertPreferences.resetInstance(settings); //a restart reads them back
		// A new Settings built directly shows what the stored preferences hold, not what the old
		// instance's views showed.
		Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(checked(again, R.id.settings_alerts_toggle));
		assertFalse(checked(again, R.id.settings_alerts_ringtone_toggle));
		assertFalse(checked(again, R.id.settings_alerts_vibration_toggle));
		assertFalse(checked(again, R.id.settings_alerts_lights_toggle));

		//the system picker answers with a tone of the media store
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// The provider answers the title lookup for the media store authority, so the picked URI
		// resolves to the name Chime.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new TonesProvider());
		// Robolectric's ShadowMediaPlayer needs media info registered for a data source before a
		// player can take it, so a preview of this tone can proceed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(again, tone), new ShadowMediaPlayer.MediaInfo());
		assertEquals("Default ringtone", text(again.getWindow().getDecorView(), R.id.settings_alerts_ringtone_path));
		tap(again, R.id.settings_alerts_ringtone_path);
		// The ringtone row starts the system picker for a result instead of choosing a tone
		// itself.
		Intent picker = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// receiveResult hands the picked URI back as the picker would on OK, which updates the row
		// and the stored path.
		shadowOf(again).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals("Chime", text(again.getWindow().getDecorView(), R.id.settings_alerts_ringtone_path));
		assertEquals(tone.toString(), AlertPreferences.getInstance(again).ringtonePath);
	}

	/**
	 * Answers every query, whatever its URI, selection or order, with one row whose _id is 7, like
	 * the tone URI's last segment, and whose title is Chime; the other operations do nothing.
	 */
	private static class TonesProvider extends ContentProvider
	{
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order)
		{
			MatrixCursor tones = new MatrixCursor(new String[] {"_id", "title"});
			tones.addRow(new Object[] {7, "Chime"});
			return tones;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void aboutDialogsShowTheVersionAndTheDeveloper()
	{
		Settings settings = openSettings(false);
		tapRow(settings, R.string.settings_about_app);
		DialogFragment about = waitForDialog(settings, AboutDialog.class);
		assertTrue(text(about.getView(), R.id.dialog_text).contains("version 1.0 ")); //versionName of the manifest
		tap(about, R.id.button_yes);

		tapRow(settings, R.string.settings_about_developer);
		about = waitForDialog(settings, AboutDialog.class);
		// The developer dialog reuses AboutDialog, so the text, not the class, tells the two
		// dialogs apart.
		assertEquals(settings.getString(R.string.about_developer_message), text(about.getView(), R.id.dialog_text));
	}

	@Test
	public void rateRowNamesTheStoreAndOpensIt()
	{
		Settings settings = openSettings(false);
		assertEquals("Rate the app on Google Play", text(settings.getWindow().getDecorView(), R.id.category_row_subtitle_rateme));
		tapRow(settings, R.string.settings_about_rateme);
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The rate row opens the store listing of this app's own package through a market URI.
		assertEquals("market://details?id=com.braneren.bloodpressure", store.getDataString());
	}

	@Test
	public void rangeViewersShowTheStoredRanges()
	{
		Context context = RuntimeEnvironment.getApplication();
		// The 24-hour setting fixes how the viewers print times, so 05:30 is not shown in 12-hour
		// form.
		android.provider.Settings.System.putString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
		// Saved user values make the preferences defined, so openSettings(true) goes past the
		// splash without the first-run questions.
		UserManager.saveUserValues(context, new UserValues());
		UserManager.getPreferences(context).edit()
			.putString(PressureRanges.PREFERENCE_RANGES_SYSTOLIC, "95;115;125;135;150;170")
			.putString(PressureRanges.PREFERENCE_RANGES_DIASTOLIC, "65;72;82;88;95;105")
			.putString(TimeOfDayRanges.PREFERENCE_TIME_OF_DAY, "05:30;11:00;17:00;22:00").commit();
		Settings settings = openSettings(true);

		tapRow(settings, R.string.settings_main_pressure_range);
		PressureRangeViewer ranges = nextScreen(settings, PressureRangeViewer.class);
		ViewGroup rows = (ViewGroup) ranges.findViewById(R.id.pressure_range_rows);
		assertEquals(13, rows.getChildCount()); //7 ranges, 6 separators
		// Each range row shows its upper limits: the first row shows the first stored pair 95/65,
		// child 4 (the third range, after two separators) the third pair 125/82, and the last row
		// everything above the sixth pair, as > 170 and > 105.
		assertEquals("Too low|95|65", row(rows.getChildAt(0), R.id.editor_row_sys, R.id.editor_row_dia));
		assertEquals("Normal|125|82", row(rows.getChildAt(4), R.id.editor_row_sys, R.id.editor_row_dia));
		assertEquals("Hypertension stage 3|> 170|> 105", row(rows.getChildAt(12), R.id.editor_row_sys, R.id.editor_row_dia));
		assertEquals(R.drawable.pressure_icon_h3,
			shadowOf(((ImageView) rows.getChildAt(12).findViewById(R.id.editor_row_image)).getDrawable()).getCreatedFromResId());

		tapRow(settings, R.string.settings_main_time_of_day);
		TimeOfDayViewer times = nextScreen(settings, TimeOfDayViewer.class);
		rows = (ViewGroup) times.findViewById(R.id.time_of_day_range_rows);
		// Four ranges with three separators between them; night runs from the fourth stored time
		// across midnight to the first, 22:00 - 05:30.
		assertEquals(7, rows.getChildCount());
		assertEquals("Morning|05:30 - 11:00", row(rows.getChildAt(0), R.id.editor_row_time_of_day));
		assertEquals("Night|22:00 - 05:30", row(rows.getChildAt(6), R.id.editor_row_time_of_day));
	}

	/**
	 * Joins the label with the texts of the given views using |, so one string compares a whole
	 * row.
	 */
	private static String row(View row, int... ids)
	{
		String s = text(row, R.id.editor_row_label);
		for (int id : ids)
			s += "|" + text(row, id);
		return s;
	}

	@Test
	public void proFeaturesOfferTheProAppAndExportNothing()
	{
		Settings settings = openSettings(false);
		// The transfer row and its separator are hidden entirely, not only disabled.
		assertEquals(View.GONE, settings.findViewById(R.id.settings_backup_transfer).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_backup_transfer_separator).getVisibility());
		int[] rows = {R.string.settings_export, R.string.settings_backup_store, R.string.settings_backup_restore};
		for (int label : rows)
		{
			tapRow(settings, label);
			DialogFragment getPro = waitForDialog(settings, GetProDialog.class);
			assertEquals(settings.getString(R.string.get_pro_message), text(getPro.getView(), R.id.dialog_text));
			// Nothing is started while the dialog is open; on the next pass this also shows that
			// the previous no answer started nothing.
			assertNull(shadowOf(settings).getNextStartedActivity());
			// Only the restore dialog is answered yes, so exactly one store intent should follow
			// the loop.
			tap(getPro, label == R.string.settings_backup_restore ? R.id.button_yes : R.id.button_no);
		}
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The yes answer opens the store listing of the pro package, not this app's own.
		assertEquals("market://details?id=com.braneren.bloodpressurepro", store.getDataString());
	}

	/**
	 * Turns System.exit into a SecurityException that carries the status, so the test sees the app
	 * exit without the JVM ending; checkPermission is empty so every other check passes while this
	 * manager is installed.
	 */
	private static class ExitTrap extends SecurityManager
	{
		@Override
		public void checkPermission(Permission permission)
		{
		}

		@Override
		public void checkExit(int status)
		{
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void logoutErasesEverythingAndExits()
	{
		Settings settings = openSettings(false);
		addEntry(3, 80, UserValues.UNIT_KG);
		assertTrue(alarms(settings) > 0);
		tapRow(settings, R.string.settings_logout);
		DialogFragment confirm = waitForDialog(settings, ConfirmationDialog.class);
		assertEquals(settings.getString(R.string.settings_logout_text), text(confirm.getView(), R.id.dialog_text));

		String exit = null;
		System.setSecurityManager(new ExitTrap());
		try
		{
			confirm.getView().findViewById(R.id.button_yes).performClick();
		}
		catch (SecurityException e)
		{
			exit = e.getMessage();
		}
		finally
		{
			// Removing the manager in finally matters: left installed, it would make every later
			// System.exit in the test run throw.
			System.setSecurityManager(null);
		}
		// The message carries the status, so this shows the app asked to exit with 0.
		assertEquals("exit 0", exit);
		// The database file, the user preferences and every alarm are gone by the time logout
		// reaches the exit.
		assertFalse(settings.getDatabasePath("database").exists());
		assertTrue(UserManager.getPreferences(settings).getAll().isEmpty());
		assertEquals(0, alarms(settings));
	}

	private static String storedEntries()
	{
		String rows = "";
		// Lists the rows in insert order as type, value and unit; Locale.US fixes the decimal
		// point, and %s prints a null unit as null.
		try (Cursor cursor = Database.getDatabase().rawQuery("SELECT type, parameter1, weightunit FROM entries ORDER BY _id", null))
		{
			while (cursor.moveToNext())
				rows += String.format(java.util.Locale.US, "%d %.2f %s, ", cursor.getInt(0), cursor.getFloat(1), cursor.getString(2));
		}
		return rows;
	}

	@Test
	public void unitConversionRecalculatesWeightEntriesOnly()
	{
		Database.initializeDatabase(RuntimeEnvironment.getApplication());
		addEntry(3, 80, UserValues.UNIT_KG);
		addEntry(3, 150, UserValues.UNIT_POUND);
		addEntry(1, 120, null); //a pressure entry
		// false converts to pounds: the kg row becomes 80 × 2.2046 ≈ 176.37 with unit 2, the pound
		// row keeps 150, and the pressure row is untouched.
		DatabaseUnitConversion.recalculateUnits(false);
		assertEquals("3 176.37 2, 3 150.00 2, 1 120.00 null, ", storedEntries());
		// true converts back: 176.37 returns to 80, and 150 lb becomes 150 / 2.2046 ≈ 68.04, both
		// with unit 1, while the pressure row again keeps its null unit.
		DatabaseUnitConversion.recalculateUnits(true);
		assertEquals("3 80.00 1, 3 68.04 1, 1 120.00 null, ", storedEntries());
	}

	@Test
	public void storedRangesReplaceTheDefaults()
	{
		SharedPreferences preferences = UserManager.getPreferences(RuntimeEnvironment.getApplication());
		assertEquals(2, PressureRanges.getRange(128, 80)); //normal by the default limits
		preferences.edit().putString(PressureRanges.PREFERENCE_RANGES_SYSTOLIC, "").putString(TimeOfDayRanges.PREFERENCE_TIME_OF_DAY, "").commit();
		PressureRanges.deserializeRanges(preferences); //empty or missing: the limits stay
		TimeOfDayRanges.deserializeTimeOfDay(preferences);
		assertEquals(2, PressureRanges.getRange(128, 80));
		// Night still ends at the default 06:00, which shows the empty time string left the times
		// alone as well.
		assertEquals("(time(time) <= time('06:00'))", TimeOfDayRanges.getTimeOfDayCondition(TimeOfDayRanges.NIGHT));

		preferences.edit()
			.putString(PressureRanges.PREFERENCE_RANGES_SYSTOLIC, "95;115;125;135;150;170")
			.putString(PressureRanges.PREFERENCE_RANGES_DIASTOLIC, "65;72;82;88;95;105")
			.putString(TimeOfDayRanges.PREFERENCE_TIME_OF_DAY, "05:30;11:00;17:00;00:00").commit();
		PressureRanges.deserializeRanges(preferences);
		TimeOfDayRanges.deserializeTimeOfDay(preferences);
		assertEquals(3, PressureRanges.getRange(128, 80)); //prehypertension by the stored ones
		// As with 128/80, where systolic 128 gives 3 and diastolic 80 (between 72 and 82) only 2,
		// the higher range is returned; 171 is above the last limit 170, so 6.
		assertEquals(6, PressureRanges.getRange(171, 80));
		assertEquals("(time(time) <= time('05:30'))", TimeOfDayRanges.getTimeOfDayCondition(TimeOfDayRanges.NIGHT));
		// Day runs from just after the second stored time to the third: after 11:00, up to and
		// including 17:00.
		assertEquals("(time('11:00') < time(time) AND time(time) <= time('17:00'))", TimeOfDayRanges.getTimeOfDayCondition(TimeOfDayRanges.DAY));
	}
}
