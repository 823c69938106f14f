/*
 * Robolectric tests of reminders: the alerts screen's list and edit dialog, the alarms scheduled
 * for each enabled reminder, the notification an alarm posts according to the alert preferences,
 * what tapping it opens, and rescheduling after boot. The database and AlertPreferences are
 * static, so freshInstall ends the database and resets the preferences before each test, and every
 * test starts from a new install's single 09:00 pressure reminder with id 1. Alarms are read from
 * Robolectric's shadow AlarmManager and fired by broadcasting the intent saved in each alarm's
 * PendingIntent.
 */
package com.braneren.bloodpressure.alerts;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.elements.Alert;
import com.braneren.bloodpressure.alerts.elements.AlertEditDialog;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseAlert;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.main.dialogs.EntryDialog;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.toolkit.DateToolkit;
import com.braneren.ui.ConfirmationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest
{
	private Application app;

	//A fresh install: the app's static database and alert settings do not outlive a test
	@Before
	public void freshInstall()
	{
		app = RuntimeEnvironment.getApplication();
		Database.finalizeDatabase();
		AlertPreferences.resetInstance(app);
	}

	private Alerts openAlertsScreen()
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		tap(main, R.id.menu_alerts);
		return nextScreen(main, Alerts.class);
	}

	private static List<Alert> storedAlerts()
	{
		List<Alert> alerts = new ArrayList<>();
		// Reads every stored alert in the cursor's order; the indexes 0 and 1 below rely on that
		// order, in which the new 07:30 reminder comes before the 09:00 one.
		Cursor cursor = DatabaseAlert.getAlertsCursor();
		while (cursor.moveToNext())
			alerts.add(new Alert(cursor));
		cursor.close();
		return alerts;
	}

	private List<ScheduledAlarm> alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static View row(Alerts alerts, int position)
	{
		ListView list = (ListView) alerts.findViewById(android.R.id.list);
		// populateItems lays out the list's rows so that getChildAt returns a view for the
		// position.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void click(View view)
	{
		view.performClick();
		// Idling the main looper runs the work the click posted before the test looks at the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmDeletion(Alerts alerts, View row)
	{
		// A long press on a row asks for confirmation before deleting.
		row.performLongClick();
		DialogFragment confirmation = waitForDialog(alerts, ConfirmationDialog.class);
		assertEquals("Do you want to delete this reminder?", text(confirmation.getView(), R.id.dialog_text));
		tap(confirmation, R.id.button_yes);
	}

	//Rings one of the alert's alarms: the notification it posts
	private Notification ring(String alertId)
	{
		// Actions of an alert's alarms begin with its id and an underscore; matching the
		// underscore keeps alert 1 from matching alert 12's alarms.
		for (ScheduledAlarm alarm : alarms())
			if (shadowOf(alarm.operation).getSavedIntent().getAction().startsWith(alertId + "_"))
				app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is 1021 plus the alert id, so alert 1 posts as 1022.
		return shadowOf(manager).getNotification(1021 + Integer.parseInt(alertId));
	}

	private static View addButton(Alerts alerts)
	{
		// The add button is the last child of the view that holds the list.
		ViewGroup content = (ViewGroup) alerts.findViewById(android.R.id.list).getParent();
		return content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void alertsScreenListsAddsEditsTogglesAndDeletesReminders()
	{
		Alerts alerts = openAlertsScreen();

		//a new install: 09:00 blood pressure, every day
		View defaultRow = row(alerts, 0);
		// Shown here in 12-hour form, while the stored time below is 24-hour text such as 07:30.
		assertEquals("9:00 AM", text(defaultRow, R.id.alert_time));
		ImageView icon = (ImageView) defaultRow.findViewById(R.id.alert_icon);
		assertEquals(R.drawable.act_blood_alarms, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// WEEKDAY_FIELDS lists the weekday views Monday first, in the order of the labels.
		int[] days = AlertEditDialog.WEEKDAY_FIELDS;
		String[] labels = { "Mo", "Tu", "We", "Th", "Fr", "Sa", "Su" };
		for (int d = 0; d < 7; d++)
			assertEquals(labels[d], text(defaultRow, days[d]));
		assertTrue(((CheckBox) defaultRow.findViewById(R.id.alert_enabled)).isChecked());

		//add: 7:30, weekdays only, weight
		click(addButton(alerts));
		DialogFragment dialog = waitForDialog(alerts, AlertEditDialog.class);
		TimePicker time = (TimePicker) dialog.getView().findViewById(R.id.dialog_time);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		// Unchecking Saturday and Sunday leaves the five weekdays on, since a new reminder in this
		// dialog starts with all seven days checked.
		click(dialog.getView().findViewById(R.id.weekday_sat));
		click(dialog.getView().findViewById(R.id.weekday_sun));
		Spinner type = (Spinner) dialog.getView().findViewById(R.id.alert_activity_type);
		assertEquals("Pressure", type.getSelectedItem());
		// Spinner position 2 is stored as activity type 3: the type is the position plus one, as
		// position 4 later gives 5.
		type.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Save", text(dialog.getView(), R.id.button_yes));
		tap(dialog, R.id.button_yes);

		List<Alert> stored = storedAlerts();
		assertEquals(2, stored.size());
		Alert added = stored.get(0);
		assertEquals("07:30", added.time);
		assertEquals(3, added.activityType);
		assertTrue(added.enabled);
		View addedRow = row(alerts, 0);
		assertEquals("7:30 AM", text(addedRow, R.id.alert_time));
		assertEquals("Fr", text(addedRow, R.id.weekday_fri));
		// An unchecked day shows an empty label in the row.
		assertEquals("", text(addedRow, R.id.weekday_sat));
		assertEquals("", text(addedRow, R.id.weekday_sun));

		//tap on the row: the dialog shows it, saving updates it
		click(addedRow);
		dialog = waitForDialog(alerts, AlertEditDialog.class);
		time = (TimePicker) dialog.getView().findViewById(R.id.dialog_time);
		assertEquals(7, (int) time.getCurrentHour());
		assertEquals(30, (int) time.getCurrentMinute());
		assertFalse(((CheckBox) dialog.getView().findViewById(R.id.weekday_sat)).isChecked());
		type = (Spinner) dialog.getView().findViewById(R.id.alert_activity_type);
		assertEquals("Weight", type.getSelectedItem());
		// Ringing the alarms before saving shows the notification still follows the stored type,
		// Weight.
		assertEquals("Weight", shadowOf(ring(added.id)).getContentText().toString());
		time.setCurrentMinute(45);
		type.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		tap(dialog, R.id.button_yes);
		stored = storedAlerts();
		assertEquals(2, stored.size());
		// Saving an edit updates the same alert: the id is kept and no alert is added.
		assertEquals(added.id, stored.get(0).id);
		assertEquals("07:45", stored.get(0).time);
		//its alarms and their notification's tap carry the new type
		Notification notification = ring(added.id);
		assertEquals("Exercise", shadowOf(notification).getContentText().toString());
		// The tap intent carries the activity type as an extra, 5 for Exercise at position 4.
		assertEquals(5, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("activitytype", -1));

		//another type picked, then cancelled: the reminder keeps its own
		click(row(alerts, 0));
		dialog = waitForDialog(alerts, AlertEditDialog.class);
		((Spinner) dialog.getView().findViewById(R.id.alert_activity_type)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling with button no stores nothing, so the reopened dialog shows Exercise again.
		tap(dialog, R.id.button_no);
		click(row(alerts, 0));
		dialog = waitForDialog(alerts, AlertEditDialog.class);
		assertEquals("Exercise", ((Spinner) dialog.getView().findViewById(R.id.alert_activity_type)).getSelectedItem());
		tap(dialog, R.id.button_no);

		//the row's box disables it
		click(row(alerts, 1).findViewById(R.id.alert_enabled));
		assertFalse(storedAlerts().get(1).enabled);

		//long press, confirmed: deleted; the empty list shows its text
		confirmDeletion(alerts, row(alerts, 0));
		confirmDeletion(alerts, row(alerts, 0));
		assertTrue(storedAlerts().isEmpty());
		TextView empty = (TextView) alerts.findViewById(R.id.list_view_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("The list is empty.", empty.getText().toString());
	}

	@Test
	public void changesScheduleEnabledAlertsAndCancelTheOthers()
	{
		Alerts alerts = openAlertsScreen();
		Calendar nine = DateToolkit.getAlertCalendar("09:00");
		// Alarms cover seven days starting today, one per day; if 09:00 has already passed today,
		// today's is left out, giving 6.
		int daily = nine.getTimeInMillis() > System.currentTimeMillis() ? 7 : 6;
		assertEquals(daily, alarms().size());
		for (ScheduledAlarm alarm : alarms())
		{
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			// Each alarm wakes the device on the real-time clock at exactly 09:00.
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(0, at.get(Calendar.MINUTE));
		}

		//disabled: cancelled; enabled again: scheduled
		click(row(alerts, 0).findViewById(R.id.alert_enabled));
		assertEquals(0, alarms().size());
		click(row(alerts, 0).findViewById(R.id.alert_enabled));
		assertEquals(daily, alarms().size());

		//deleted: cancelled
		confirmDeletion(alerts, row(alerts, 0));
		assertEquals(0, alarms().size());

		//alerts turned off in the settings: a new reminder schedules nothing
		AlertPreferences preferences = AlertPreferences.getInstance(alerts);
		// Turning alerts off is saved to the stored preferences before the new reminder is added,
		// so its scheduling sees the off state.
		preferences.alertsEnabled = false;
		preferences.saveValues(alerts);
		click(addButton(alerts));
		tap(waitForDialog(alerts, AlertEditDialog.class), R.id.button_yes);
		// A reminder saved without changes takes type 1, pressure.
		assertEquals(1, storedAlerts().get(0).activityType);
		assertEquals(0, alarms().size());
	}

	@Test
	public void alarmPostsTheReminderNotificationPerThePreferences()
	{
		MainActivity main = startToMainScreen(MainActivity.class);
		String ringtone = "content://media/internal/audio/media/12";
		AlertPreferences preferences = AlertPreferences.getInstance(main);
		// A picked ringtone, vibration off, and lights left at their default, on.
		preferences.ringtonePath = ringtone;
		preferences.vibrationEnabled = false;
		preferences.saveValues(main);

		Intent alarm = shadowOf(alarms().get(0).operation).getSavedIntent();
		app.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Time for your entry", shadowOf(notification).getContentTitle().toString());
		assertEquals("Pressure", shadowOf(notification).getContentText().toString());
		// A picked tone goes into sound and DEFAULT_SOUND stays off; with vibration off, neither
		// default bit is set.
		assertEquals(Uri.parse(ringtone), notification.sound);
		assertEquals(0, notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		assertEquals(Notification.FLAG_SHOW_LIGHTS, notification.flags & Notification.FLAG_SHOW_LIGHTS);

		//no ringtone picked, vibration on, lights off
		preferences.ringtonePath = null;
		preferences.vibrationEnabled = true;
		preferences.lightsEnabled = false;
		preferences.saveValues(main);
		app.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// The second alarm replaces the first notification under the same id, so there is still
		// one.
		assertEquals(1, shadowOf(manager).size());
		notification = shadowOf(manager).getAllNotifications().get(0);
		// With no tone picked, the system defaults are used: sound stays null and defaults holds
		// exactly DEFAULT_SOUND and DEFAULT_VIBRATE.
		assertNull(notification.sound);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
		assertEquals(0, notification.flags & Notification.FLAG_SHOW_LIGHTS);
	}

	@Test
	public void notificationTapOpensTheNewEntryDialogOfItsType()
	{
		startToMainScreen(MainActivity.class);
		app.sendBroadcast(shadowOf(alarms().get(0).operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);

		//the app is no longer running when the user taps it
		Database.finalizeDatabase();
		// Drains every start recorded so far, so the next one read is the start the notification
		// tap causes.
		while (shadowOf(app).getNextStartedActivity() != null) { }
		// send is wrapped so that its checked exception fails the test as an assertion error.
		try { notification.contentIntent.send(); } catch (Exception e) { throw new AssertionError(e); }
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

		//onCreate opens the database and shows the new entry dialog of the alert's type
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		EntryDialog dialog = (EntryDialog) waitForDialog(main, EntryDialog.class);
		assertEquals("Pressure", ((TextView) dialog.getView().findViewById(R.id.entry_title)).getText().toString());
		// entry is a private field of the dialog, read by reflection.
		Entry entry = ReflectionHelpers.getField(dialog, "entry");
		assertEquals(1, entry.type);
		assertTrue(entry.isTemplate);
		assertEquals(DateToolkit.getCurrentDate(), entry.date);
	}

	@Test
	public void bootCompletedReschedulesTheEnabledAlerts()
	{
		startToMainScreen(MainActivity.class);
		Alert disabled = new Alert();
		disabled.time = "10:00";
		// The second alert gets id 2 and is disabled, so it must stay unscheduled after the
		// reboot.
		DatabaseAlert.insertAlert(disabled.getInsertCV());
		DatabaseAlert.updateAlertState("2", false);
		// Every alarm here belongs to alert 1, so this is its count for the week.
		int daily = alarms().size();

		//reboot: alarms wiped, no process
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The list is copied first because cancelling removes entries from the shadow's list while
		// it is walked.
		for (ScheduledAlarm alarm : new ArrayList<>(alarms()))
			alarmManager.cancel(alarm.operation);
		Database.finalizeDatabase();
		assertEquals(0, alarms().size());
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The manifest must route BOOT_COMPLETED to AlertBroadcastReceiver, or nothing would
		// reschedule after a real reboot.
		assertEquals(AlertBroadcastReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(daily, alarms().size());
		for (ScheduledAlarm alarm : alarms())
			assertTrue(shadowOf(alarm.operation).getSavedIntent().getAction().startsWith("1_"));
	}

	@Test
	public void weekdaysAreStoredAndScheduledMondayFirst()
	{
		// Only the database is opened, without the app's screens, so scheduling runs only when
		// this test calls it.
		Database.openDatabase(app);
		Alert alert = new Alert();
		alert.time = "00:00";
		alert.activityType = 1;
		alert.weekdays = new boolean[] { true, false, true, false, false, true, true };
		DatabaseAlert.insertAlert(alert.getInsertCV());
		// Deleting the new install's alert 1 leaves the inserted one first in the list.
		DatabaseAlert.deleteAlert(app, "1");
		Alert stored = storedAlerts().get(0);
		assertArrayEquals(alert.weekdays, stored.weekdays);
		// Weekdays are stored as a string of seven 1s and 0s, Monday first: Monday, Wednesday,
		// Saturday and Sunday give 1010011.
		assertEquals("1010011", stored.getUpdateCV().getAsString("weekdays"));

		//a reminder on tomorrow's weekday only (index 0 = Monday) rings tomorrow
		int[] mondayFirst = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
				Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
		Calendar tomorrow = DateToolkit.getAlertCalendar("00:00");
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Turns on only the day whose Calendar constant matches tomorrow's DAY_OF_WEEK, with index
		// 0 as Monday.
		for (int d = 0; d < 7; d++)
			stored.weekdays[d] = mondayFirst[d] == tomorrow.get(Calendar.DAY_OF_WEEK);
		DatabaseAlert.updateAlert(stored.id, stored.getUpdateCV());
		AlertScheduler.rescheduleAllAlerts(app);
		assertEquals(1, alarms().size());
		// Times are compared in whole seconds, which ignores any milliseconds in the two values.
		assertEquals(tomorrow.getTimeInMillis() / 1000, alarms().get(0).getTriggerAtMs() / 1000);
	}

	@Test
	public void onlyFutureTimesAreScheduled()
	{
		Database.openDatabase(app);
		Alert alert = storedAlerts().get(0);
		alert.time = "00:00";
		DatabaseAlert.updateAlert(alert.id, alert.getUpdateCV());
		AlertScheduler.rescheduleAllAlerts(app);

		//today's midnight has passed: the next six days ring
		Calendar day = DateToolkit.getAlertCalendar("00:00");
		assertEquals(6, alarms().size());
		for (ScheduledAlarm alarm : alarms())
		{
			day.add(Calendar.DAY_OF_MONTH, 1);
			assertEquals(day.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
		}
	}

	@Test
	public void notificationIdIsTheAlertIdPlus1021()
	{
		Database.openDatabase(app);
		Alert weight = new Alert();
		weight.time = "10:00";
		weight.activityType = 3;
		DatabaseAlert.insertAlert(weight.getInsertCV());
		AlertScheduler.rescheduleAllAlerts(app);
		// Calling onReceive directly posts the notification at once; the repeated alarms of one
		// alert all post under the same id.
		for (ScheduledAlarm alarm : alarms())
			new AlertBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notifications, one per alert: alert 1 at 1022 and the new alert 2 at 1023.
		assertEquals(2, shadowOf(manager).size());
		assertEquals("Pressure", shadowOf(shadowOf(manager).getNotification(1022)).getContentText().toString());
		assertEquals("Weight", shadowOf(shadowOf(manager).getNotification(1023)).getContentText().toString());
		// The tap intent's request code is also 1021 plus the id, which keeps the two alerts'
		// PendingIntents apart.
		assertEquals(1023, shadowOf(shadowOf(manager).getNotification(1023).contentIntent).getRequestCode());
	}
}
