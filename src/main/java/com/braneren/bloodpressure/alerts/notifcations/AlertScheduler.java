/*
 * Keeps the system alarm manager in line with the alerts stored in the database. Each alert owns
 * seven broadcast pending intents, one per day offset, told apart by an action of the form
 * id_index. Every update cancels all seven. When alerts are globally on and the alert itself is
 * enabled, it then sets a wake-up alarm for each chosen weekday within the next seven days.
 * Cancelling everything reuses the same path with scheduling forced off.
 */
package com.braneren.bloodpressure.alerts.notifcations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.braneren.bloodpressure.alerts.AlertBroadcastReceiver;
import com.braneren.bloodpressure.alerts.AlertPreferences;
import com.braneren.bloodpressure.alerts.elements.Alert;
import com.braneren.bloodpressure.database.sub.DatabaseAlert;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Calendar;
import java.util.Vector;

public class AlertScheduler {

	public static void rescheduleAllAlerts(Context context) {
		updateAllAlerts(context, false);
	}

	public static void cancelAllAlerts(Context context) {
		updateAllAlerts(context, true);
	}

	private static void updateAllAlerts(Context context, boolean forceCancel) {
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Vector<Alert> alertVector = getAlertsVector();
		// forceCancel overrides the preference, so cancelAllAlerts never schedules anything.
		boolean alertsEnabled = (!forceCancel && getAlertsEnabled(context));
		for(Alert alert : alertVector) {
			// Cancels first, so alarms for days that were unticked or alerts that were disabled do
			// not remain.
			cancelAlert(context, alarmManager, alert);
			if(alertsEnabled && alert.enabled) {
				scheduleAlerts(context, alarmManager, alert);
			}
		}
	}

	private static boolean getAlertsEnabled(Context context) {
		AlertPreferences alertPreferences = AlertPreferences.getInstance(context);
		return alertPreferences.alertsEnabled;
	}

	private static Vector<Alert> getAlertsVector() {
		Vector<Alert> alertVector = new Vector<Alert>();
		Cursor alertCursor = DatabaseAlert.getAlertsCursor();
		while(alertCursor.moveToNext()) {
			Alert alert = new Alert(alertCursor);
			alertVector.add(alert);
		}
		alertCursor.close();
		return alertVector;
	}

	public static void cancelAlert(Context context, AlarmManager alarmManager, Alert alert) {
		// A null manager is allowed, so outside callers can cancel one alert without fetching the
		// service themselves.
		if(alarmManager == null) {
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		}
		for(int i = 0; i < 7; i++) {
			PendingIntent alarmIntent = getAlarmIntent(context, alert, i);
			alarmManager.cancel(alarmIntent);
		}
	}

	private static void scheduleAlerts(Context context, AlarmManager alarmManager, Alert alert) {
		Calendar calendar = DateToolkit.getAlertCalendar(alert.time);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; adding 5 modulo 7 turns Monday = 2
		// into 0 and Sunday = 1 into 6, matching the weekdays array.
		int currentDayOfTheWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7; // +5 => Monday first
		boolean[] weekdays = alert.weekdays;
		for(int i = 0; i < 7; i++) {
			// Step i looks at the date i days after the calendar's starting date: starting on a
			// Friday (index 4), i = 3 gives (4 + 3) % 7 = 0, Monday.
			int weekday = (currentDayOfTheWeek + i) % 7;
			boolean enabled = weekdays[weekday];
			if(enabled) {
				long alarmTime = calendar.getTimeInMillis();
				if(alarmTime > System.currentTimeMillis()) { // set alarm only if it is in the future
					// The intent index is the day offset i, not the weekday, which is why
					// cancelAlert's loop over 0 to 6 reaches every alarm set here.
					PendingIntent alarmIntent = getAlarmIntent(context, alert, i);
					alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
				}
			}
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private static PendingIntent getAlarmIntent(Context context, Alert alert, int weekday) {
		Context applicationContext = context.getApplicationContext();
		applicationContext = (applicationContext == null) ? context : applicationContext;
		Intent alertNotificationIntent = new Intent(applicationContext,  AlertBroadcastReceiver.class);
		// The action differs for each alert and index, which makes each pending intent distinct
		// even though the request code is always 0; the extras alone would not, since intent
		// matching ignores them.
		String properId = String.format(Toolkit.getLocale(), "%s_%d", alert.id, weekday);
		alertNotificationIntent.setAction(properId);
		alertNotificationIntent.putExtra("id", alert.id);
		alertNotificationIntent.putExtra("activitytype", alert.activityType);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		return PendingIntent.getBroadcast(context, 0, alertNotificationIntent, flags);
	}

}
