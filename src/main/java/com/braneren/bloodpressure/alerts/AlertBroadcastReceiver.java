/*
 * Handles system broadcasts for alert reminders. After the device boots it restores the scheduled
 * alarms, and otherwise it posts a notification for one alert. onReceive branches on the intent
 * action: boot completion goes to reinitializeAllActiveAlarms, and every other action is treated
 * as an alert firing and goes to displayNotification. The notification id comes from the alert id
 * carried in the intent, so each alert keeps its own notification slot.
 */
package com.braneren.bloodpressure.alerts;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braneren.bloodpressure.alerts.elements.Alert;
import com.braneren.bloodpressure.alerts.notifcations.AlertNotification;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.toolkit.Toolkit;

public class AlertBroadcastReceiver extends BroadcastReceiver
{
	//////////////////////////////////////////////////////////////////////////////
	//private
	//////////////////////////////////////////////////////////////////////////////
	private static final int	NOTIF_ID	= 1021;
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//implementation
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// The action is compared case-insensitively. Any action other than boot completion is
			// assumed to carry alert extras.
			if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
			{
				reinitializeAllActiveAlarms(context);
			}
			else
			{
				//Represents a notification alarm
				displayNotification(context, intent);
			}	
		}
		catch(Exception e)
		{
		}
	}
	

	private void reinitializeAllActiveAlarms(Context context)
	{
		//Returned after a reboot of the device. Reschedule all alarms since they get wiped on restart
		boolean databaseWasOpen = Database.openDatabase(context);
		AlertScheduler.rescheduleAllAlerts(context);
		// The database is closed only when openDatabase returned false, so a database that was
		// already open stays open for its other users.
		if(!databaseWasOpen) Database.closeDatabase();
	}
	
	
	private void displayNotification(Context context, Intent intent) 
	{
		//Create the notification
		int notificationId = getNotificationId(intent);
		AlertNotification alertNotification = new AlertNotification(context);
		alertNotification.fillWithData(context, intent, notificationId);
            
		//Get the notification manager service
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the visible notification for that alert instead
		// of adding a second one.
		notificationManager.notify(notificationId, alertNotification); //Invoke the configured notification
	}


	private int getNotificationId(Intent intent)
	{
		// Alert ids travel as strings, and 0 is passed as the parse fallback.
		int alertId = Toolkit.safeIntParse(intent.getStringExtra(Alert.TAG_ID), 0);
		// For example, an alert id of "5" gives 5 + 1021 = 1026, and a fallback of 0 gives 1021.
		int notificationId = alertId + NOTIF_ID;
		return notificationId;
	}
}
