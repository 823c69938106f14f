/*
 * Builds the status-bar notification shown when an alert fires. fillWithData takes the entry type
 * from the firing intent, points the tap action at the main activity, and applies the sound,
 * vibration and light choices from AlertPreferences. It then uses the type's text as the message.
 * Call fillWithData once after constructing and before posting; the order of steps inside it
 * matters, because the tap intent reads activityType and notificationId.
 */
package com.braneren.bloodpressure.alerts.notifcations;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.AlertPreferences;
import com.braneren.bloodpressure.main.MainActivityCore;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.toolkit.Toolkit;

public class AlertNotification extends Notification {

	/**
	 * activityType stays -1 until parseIntentValues runs, and falls back to -1 when the intent
	 * lacks the extra.
	 */
	private int activityType = -1, notificationId;

	// ----------------------------------------------------------------------------------------------------

	public AlertNotification(Context context) {
		super(R.drawable.notification_icon, context.getString(R.string.alert_notif_title), System.currentTimeMillis());
	}

	// ----------------------------------------------------------------------------------------------------

	public void fillWithData(Context context, Intent intent, int notificationId) {
		// Set before setDefaultValues, which uses it as the tap intent's request code and extra.
		this.notificationId = notificationId;
		parseIntentValues(intent);
		setDefaultValues(context);
		setNotificationOptions(context);
		String notificationTitle = context.getString(R.string.alert_notif_title);
		String notificationText = getNotificationText(context);
		setLatestEventInfo(context, notificationTitle, notificationText, contentIntent);
	}

	private void setDefaultValues(Context context) {
		contentIntent = getAlertIntent(context);
		// Removes the notification once it is tapped.
		flags |= Notification.FLAG_AUTO_CANCEL;
		when = System.currentTimeMillis();
	}

	private void parseIntentValues(Intent intent) {
		activityType = intent.getIntExtra("activitytype", -1);
	}

	private PendingIntent getAlertIntent(Context context) {
		Intent alertNotificationIntent = new Intent(context, MainActivityCore.getTargetClass());
		alertNotificationIntent.putExtra("fromNotification", true);
		alertNotificationIntent.putExtra("activitytype", activityType);
		alertNotificationIntent.putExtra("id", notificationId);
		alertNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Using notificationId as the request code keeps one pending intent per notification id;
		// FLAG_UPDATE_CURRENT replaces an existing one's extras with these values.
		return PendingIntent.getActivity(context, notificationId, alertNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void setNotificationOptions(Context context) {
		AlertPreferences alertPreferences = AlertPreferences.getInstance(context);
		if (alertPreferences.ringtoneEnabled == true) {
			setRingtone(alertPreferences);
		}
		if (alertPreferences.vibrationEnabled == true) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (alertPreferences.lightsEnabled == true) {
			setLights();
		}
	}

	private void setLights() {
		flags |= Notification.FLAG_SHOW_LIGHTS;
		// Opaque green, blinking 150 ms on and 500 ms off.
		ledARGB = 0xff00ff00;
		ledOnMS = 150;
		ledOffMS = 500;
	}

	private void setRingtone(AlertPreferences alertPreferences) {
		// An empty stored path falls back to the system default sound.
		boolean ringtonePresent = (Toolkit.valueIsEmpty(alertPreferences.ringtonePath) == false);
		if (ringtonePresent == true) {
			sound = Uri.parse(alertPreferences.ringtonePath);
		}
		else {
			defaults |= Notification.DEFAULT_SOUND;
		}
	}

	private String getNotificationText(Context context) {
		return EntryTypeAdapter.getResourceForId(activityType, context);
	}

	// ----------------------------------------------------------------------------------------------------

}
