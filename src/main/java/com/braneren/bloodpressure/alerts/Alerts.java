/*
 * Lists the stored alerts and lets the user add, edit, toggle and delete them, while keeping the
 * scheduled alarms in step with the database. A cursor from DatabaseAlert feeds the list through
 * AlertAdapter. Tapping a row or the add action opens AlertEditDialog, and its result comes back
 * through updateElementViaDialog. Insert, update and delete each end in reloadAlerts, which swaps
 * in a fresh cursor and reschedules every alert. That way the shown list and the pending alarms
 * follow the latest data.
 */
package com.braneren.bloodpressure.alerts;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.elements.Alert;
import com.braneren.bloodpressure.alerts.elements.AlertAdapter;
import com.braneren.bloodpressure.alerts.elements.AlertEditDialog;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.sub.DatabaseAlert;
import com.braneren.templates.MenuListActivity;

public class Alerts extends MenuListActivity
{
	//////////////////////////////////////////////////////////////////////////////
	//private
	//////////////////////////////////////////////////////////////////////////////
	private AlertAdapter alertAdapter;
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//lifecycle
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public int getContentViewId()
	{
		return R.layout.alerts;
	}
	
	
	@Override
	public void initializeUI()
	{
		super.initializeUI();
		prepareListView();
	}
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//listview
	//////////////////////////////////////////////////////////////////////////////
	@Override
	protected void prepareListView()
	{
		loadAlerts();
	}
	
	
	private void loadAlerts()
	{
		ListView alertsListView	= getListView();
		Cursor alertsCursor		= DatabaseAlert.getAlertsCursor();
	     
	    // The activity now owns the cursor's lifecycle, so the cursor is released along with the
	    // activity.
	    startManagingCursor(alertsCursor);
	    
	    alertAdapter = new AlertAdapter(this,  alertsCursor);
		alertsListView.setAdapter(alertAdapter);

		AdapterView.OnItemClickListener entryClickListener = getAlertListClickListener();
		alertsListView.setOnItemClickListener(entryClickListener);
	}
	
	
	private void reloadAlerts()
	{
	    Cursor alertsCursor = DatabaseAlert.getAlertsCursor();
	     
	    startManagingCursor(alertsCursor);
	    
	    // changeCursor closes the previous cursor. The swap also triggers notifyDataSetChanged,
	    // which clears the adapter's Alert cache so rows are rebuilt from the new data.
	    alertAdapter.changeCursor(alertsCursor);
	    // Rescheduling after every change keeps the pending alarms matching the edited rows.
	    AlertScheduler.rescheduleAllAlerts(this);
	}
	
	
	private AdapterView.OnItemClickListener getAlertListClickListener()
	{
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The cast holds because AlertAdapter.getItem returns an Alert built from the row,
				// not the raw cursor.
				Alert alert = (Alert) parent.getItemAtPosition(position);
				editAlert(alert);
			}
		};
	}
	

	
	
	//////////////////////////////////////////////////////////////////////////////
	//dialog
	//////////////////////////////////////////////////////////////////////////////
	public void displayNewAlertDialog(View view)
	{
		// A null alert opens the dialog empty, for creating a new alert.
		displayAlertDialog(null);
	}

	
	private void editAlert(Alert alert)
	{
		displayAlertDialog(alert);
	}

	
	private void displayAlertDialog(Alert alert)
	{
		AlertEditDialog alertDialog = AlertEditDialog.newInstance(alert, this);
		alertDialog.show(this);
	}
	
	
	@Override
	public void updateElementViaDialog(Object object)
	{
		Alert alert = (Alert) object;
		// A null id marks an alert that never came from the database, because only the cursor
		// constructor of Alert sets id.
		if(alert.id == null)
		{
			insertAlert(alert);
		}
		else
		{
			updateAlert(alert);
		}
	}
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//storage
	//////////////////////////////////////////////////////////////////////////////
	public void insertAlert(Alert alert)
	{
		// Insert values also set enabled to true, while updates leave the stored enabled flag
		// untouched.
		ContentValues alertCV = alert.getInsertCV();
	    
		DatabaseAlert.insertAlert(alertCV);
	    reloadAlerts();
	}
	
	
	private void updateAlert(Alert alert)
	{
		ContentValues alertCV = alert.getUpdateCV();
	    
		DatabaseAlert.updateAlert(alert.id, alertCV);
		reloadAlerts();
	}

	
	
	
	//////////////////////////////////////////////////////////////////////////////
	//confirmations
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public void confirmationReceived(String attachment)
	{
		// The attachment is the alert id that the adapter's long-press handler passed to the
		// confirmation dialog.
		DatabaseAlert.deleteAlert(this, attachment);
		reloadAlerts();
	}
}
