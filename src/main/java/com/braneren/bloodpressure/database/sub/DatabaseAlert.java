/*
 * Reads and writes the alerts table through the shared database. Every insert or update passes its
 * values through adjustTimeString first, so times sort correctly as text. Deleting loads the alert
 * first, cancels its scheduled notification through AlertScheduler and only then removes the row.
 * An unknown id causes no change.
 */
package com.braneren.bloodpressure.database.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.braneren.bloodpressure.alerts.elements.Alert;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.DatabaseCore;

public class DatabaseAlert extends Database {
    
    public static Cursor getAlertsCursor() {
        // "time" is text, so ordering is by string. Zero-padding puts "09:00" before "10:00",
        // whereas an unpadded "9:00" would sort after it.
        String order = "time";
        
        SQLiteDatabase db = getDatabase();
        return db.query(DatabaseCore.TABLE_ALERTS, null, null, null, null, null, order);
    }
    
    public static Cursor getEnabledAlertsCursor() {
        String order = "time";
        // Matches the 1 that Android stores for a true boolean, as written by updateAlertState.
        String query = "enabled" + " = 1";
        
        SQLiteDatabase db = getDatabase();
        return db.query(DatabaseCore.TABLE_ALERTS, null, query, null, null, null, order);
    }

    public static void insertAlert(final ContentValues alertData) throws SQLException {
        SQLiteDatabase db = getDatabase();
        adjustTimeString(alertData);
        // insertOrThrow raises SQLException on failure instead of returning -1, as the method
        // signature declares.
        db.insertOrThrow(DatabaseCore.TABLE_ALERTS, null, alertData);
    }
    
    public static void deleteAlert(final Context context, 
    		                       final String alertId) {
    	// A null result, meaning no row with this id, skips both the cancel and the delete.
    	Alert alert = getAlertForId(alertId);
    	if (alert != null) {
            // Uses the Alert loaded from the row, so the scheduled notification can be matched
            // before its data is deleted.
            AlertScheduler.cancelAlert(context, null, alert);
            
            SQLiteDatabase db = getDatabase();
            String query = String.format("%s = ?", BaseColumns._ID);
            db.delete(DatabaseCore.TABLE_ALERTS, query, new String[] { alertId });
    	}
    }
    
    private static Alert getAlertForId(final String alertId) {
    	String query = String.format("%s = ?", BaseColumns._ID);
    	
    	SQLiteDatabase db = getDatabase();
    	Cursor cursor = db.query(DatabaseCore.TABLE_ALERTS, 
    			                 null, 
    			                 query, 
    			                 new String[] { alertId }, 
    			                 null, null, null);
    	Alert result = null;
    	// _id is the primary key, so at most one row comes back.
    	if (cursor.getCount() > 0) {
    		cursor.moveToFirst();
    		// Built while the cursor is still open and positioned on the row.
    		result = new Alert(cursor);
    	}
    	cursor.close();
    	
    	return result;
    }

    public static void updateAlert(final String id, final ContentValues alertCV) {
        SQLiteDatabase db = getDatabase();
        String query = String.format("%s = ?", BaseColumns._ID);
        adjustTimeString(alertCV);
        db.update(DatabaseCore.TABLE_ALERTS, alertCV, query, new String[] { id });
    }
    
    public static void updateAlertState(final String id, 
    		                            final boolean enabled) {
    	SQLiteDatabase db = getDatabase();
        ContentValues alarmUpdate = new ContentValues();
        String query = String.format("%s = ?", BaseColumns._ID);
        // A Boolean value is stored by SQLite as 1 or 0, which is what getEnabledAlertsCursor
        // filters on.
        alarmUpdate.put("enabled", enabled);
        // alarmUpdate has no "time" key, so this call leaves it unchanged.
        adjustTimeString(alarmUpdate);
        db.update(DatabaseCore.TABLE_ALERTS, alarmUpdate, query, new String[] { id });
    }
}
