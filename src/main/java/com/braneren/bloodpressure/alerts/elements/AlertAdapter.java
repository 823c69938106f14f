/*
 * Binds alert rows from a database cursor to list cells. Each row becomes an Alert, and the cell's
 * click, long click and enabled checkbox are wired up. Alerts are cached by id, so getItem and
 * bindView share one object per row until notifyDataSetChanged clears the cache. A click opens
 * AlertEditDialog. A long click asks for removal through ConfirmationDialog with the alert id as
 * attachment. Toggling the checkbox writes the new state and reschedules every alert.
 */
package com.braneren.bloodpressure.alerts.elements;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.sub.DatabaseAlert;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;

import java.util.HashMap;

public class AlertAdapter extends CursorAdapter
{
	/**
	 * Keyed by the id in cursor column 0, and emptied whenever notifyDataSetChanged runs.
	 */
	private HashMap<String, Alert> alertCache = new HashMap<String, Alert>();
	
	
	private FragmentActivity parent;
	
	public AlertAdapter(FragmentActivity context, Cursor c)
	{
		super(context, c);
		parent = context;
	}


	@Override
	public void notifyDataSetChanged()
	{
		// Clearing first means rows bound after a data change rebuild their Alert from the new
		// cursor instead of reusing old values.
		alertCache.clear();
		super.notifyDataSetChanged();
	}
	
	
	@Override
	public Object getItem(int position)
	{
		Cursor cursor	= (Cursor) super.getItem(position);
		Alert alert		= obtainAlertFromCursor(cursor);
		
		return alert;
	}


	@Override
	public void bindView(View cellView, Context context, Cursor cursor)
	{
		Alert alert = obtainAlertFromCursor(cursor);
		// The tag carries the Alert to the row click handlers, which read it back from the view.
		cellView.setTag(alert);
		
        initTimeView(cellView, alert);
        initTypeView(cellView, alert);
		initWeekdays(cellView, alert);
		initCheckbox(cellView, alert);
		cellView.setOnClickListener(onClickRowListener);
		cellView.setOnLongClickListener(onLongClickRowListener);
	}
	
	
	private void initTimeView(View cellView, Alert alert)
	{
		String formattedTime = DateToolkit.getFormattedTime(alert.time, parent);
		UIToolkit.setText(cellView, R.id.alert_time, formattedTime);
	}
	
	
	private void initTypeView(View cellView, Alert alert)
	{
		// activityType is first mapped to an adapter position, and that position indexes the icon
		// array.
		int typePosition		= EntryTypeAdapter.getPositionFromId(alert.activityType);
		int iconId				= EntryTypeAdapter.ACTIVITY_ALERT_TYPE_ICONS[typePosition];
		ImageView alertIcon		= (ImageView) cellView.findViewById(R.id.alert_icon);
		
		alertIcon.setImageResource(iconId);
	}
	
	
	private void initWeekdays(View cellView, Alert alert)
	{
		int[] weekdayIds		= AlertEditDialog.WEEKDAY_FIELDS;
		int[] weekdayLabels		= Alert.WEEKDAY_NAMES_SHORT;
		
		int count = weekdayIds.length;
		// The loop runs over WEEKDAY_FIELDS, so WEEKDAY_NAMES_SHORT and alert.weekdays need at
		// least as many entries.
		for(int w = 0; w < count; w++)
		{
			TextView weekdayView						= (TextView) cellView.findViewById(weekdayIds[w]);
			LinearLayout.LayoutParams layoutParams		= (LinearLayout.LayoutParams) weekdayView.getLayoutParams();
			if(alert.weekdays[w])
			{
				weekdayView.setText(weekdayLabels[w]);
				//Left margin only where the previous day is not shown, so adjacent days join up
				layoutParams.setMargins(1 * (w == 0 || !alert.weekdays[w-1] ? 1 : 0), 1, 1, 1);
			}
			else
			{
				// Unselected days keep their cell but show no text and have no margins.
				weekdayView.setText("");
				layoutParams.setMargins(0, 0, 0, 0);
			}
			weekdayView.setLayoutParams(layoutParams);
		}
	}
	
	
	private void initCheckbox(View cellView, Alert alert)
	{
		CheckBox cellEnabled	= (CheckBox) cellView.findViewById(R.id.alert_enabled);
		// The id tag tells the shared listener which alert was toggled.
		cellEnabled.setTag(alert.id);
		// The listener is detached while the state is set so that binding a reused checkbox does
		// not count as a user toggle. Otherwise every rebind would write to the database and
		// reschedule all alerts.
		cellEnabled.setOnCheckedChangeListener(null);
		cellEnabled.setChecked(alert.enabled);
		cellEnabled.setOnCheckedChangeListener(enabledListener);
	}
	
	
	private void toggleEnabled(String id, boolean enabled)
	{
		DatabaseAlert.updateAlertState(id, enabled);
		// Every alert is rescheduled, not only the one that was toggled.
		AlertScheduler.rescheduleAllAlerts(parent);
	}
	
	

	private Alert obtainAlertFromCursor(Cursor cursor)
	{
		String alertId = cursor.getString(0);
		
		Alert alert;
		// A cached entry wins, so a row whose id was seen before reuses that Alert instead of
		// reading the cursor again.
		if(alertCache.containsKey(alertId))
		{
			alert = alertCache.get(alertId);
		}
		else
		{
			alert = new Alert(cursor);
			alertCache.put(alertId, alert);
		}
		return alert;
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater layoutInflater	= LayoutInflater.from(context);
		View result 					= layoutInflater.inflate(R.layout.alerts_row, null);
		// Each new row gets the app font once here, and bindView only fills in data.
		UIToolkit.setFont(result, context);
		return result;
    }
	
	
	//////////////////////////////////////////////////////////////////////////////
	//listeners
	//////////////////////////////////////////////////////////////////////////////
	private final View.OnClickListener onClickRowListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Alert alert = (Alert) view.getTag();
			AlertEditDialog alertDialog = AlertEditDialog.newInstance(alert, parent);
			alertDialog.show(parent);
		}

	};


	private final View.OnLongClickListener onLongClickRowListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View view)
		{
			Alert alert = (Alert) view.getTag();
			// The alert id travels as the confirmation attachment and returns to the activity's
			// confirmationReceived, which deletes the alert.
			ConfirmationDialog.showNewInstance(parent, R.string.alert_remove_title, R.string.alert_remove_text, alert.id);
			// Returning true consumes the long press, so the short click does not also fire.
			return true;
		}
		
	};
	

	private final CompoundButton.OnCheckedChangeListener enabledListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			String alertId = (String) buttonView.getTag();
			toggleEnabled(alertId, isChecked);
		}
	};
}
