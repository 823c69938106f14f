/*
 * Keeps one shared DatabaseCore helper in a static field and hands out its writable database to
 * the subclasses that work on single tables. initializeDatabase always replaces the helper.
 * openDatabase builds one only when none exists. closeDatabase closes the helper but keeps it,
 * while finalizeDatabase closes it and drops it. Building a helper runs the schema check in
 * DatabaseCore's constructor, so one of the first two methods must run before getDatabase or
 * updateIsCritical.
 */
package com.braneren.bloodpressure.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braneren.toolkit.Toolkit;

/**
 * Central access point to the application database.
 * Subclasses offer access to parts of the database.
 */
public class Database {
    
    /**
     * Projection with only "state", so column 0 of each row read in updateIsCritical is that
     * value.
     */
    private static final String[] DATABASE_UPDATE_COLUMNS = new String[] { "state" };
    
    /**
     * Null until initializeDatabase or openDatabase runs; getDatabase dereferences it without a
     * check.
     */
    private static DatabaseCore CORE;
    
    public static String  INIT_DATE     = "1970-01-01";

    /**
     * Value in the updaterules "state" column that makes updateIsCritical return true.
     */
    public static final int UPDATE_CRITICAL = 1;
    
    public static void initializeDatabase(final Context context) {
        // Closes and clears any earlier helper before a new one replaces it.
        finalizeDatabase();
        // The application context is stored, since the helper outlives any single component
        // through the static field.
        Context applicationContext = context.getApplicationContext();
        CORE = new DatabaseCore(applicationContext);
    }
    
    /**
     * Returns true if the database was already open, false if it had to be created.
     */
    public static boolean openDatabase(final Context context) {
        final boolean wasAlreadyOpen;
        if (CORE == null) {
            Context applicationContext = context.getApplicationContext();
            CORE = new DatabaseCore(applicationContext);
            wasAlreadyOpen = false;
        }
        else {
        	wasAlreadyOpen = true;
        }
        return wasAlreadyOpen;
    }
    
    public static SQLiteDatabase getDatabase() {
        return CORE.getWritableDatabase();
    }

    /**
     * The helper is kept, so a later getDatabase call reopens it through
     * SQLiteOpenHelper.getWritableDatabase.
     */
    public static void closeDatabase() {
        if (CORE != null) {
            CORE.close();
        }
    }
    
    public static void finalizeDatabase() {
        if (CORE != null) {
            CORE.close();
            CORE = null;
        }
    }

    // Pads single-digit hours with a leading zero ("9:00" -> "09:00")
    protected static void adjustTimeString(final ContentValues eventData) {
        if (eventData.containsKey("time")) {
            String time = eventData.getAsString("time");
            // Only a colon at index 1 adds the zero: "10:30" has it at index 2 and is written back
            // unchanged.
            if (Toolkit.valueNotEmpty(time) && time.indexOf(":") == 1) {
                time = "0" + time;
            }
            eventData.put("time", time);
        }
    }

	/**
	 * Returns true as soon as one update rule in the version range has state UPDATE_CRITICAL. An
	 * empty range, no matching row or any exception gives false.
	 */
	public static boolean updateIsCritical(final Context context) {
        try {
	        SQLiteDatabase db = getDatabase();
	        int currentVersion = DatabaseCore.getCurrentDatabaseVersion(db);
	        // Selects rules whose target lies above 2 and up to the current schema version: with
	        // version 4, targets 3 and 4 are checked.
	        String query = "(target > 2 AND target <= " + currentVersion + ")";
	        
	        Cursor cursor = db.query(DatabaseCore.TABLE_UPDATE_RULES,
	        		                 DATABASE_UPDATE_COLUMNS,
	        		                 query,
	        		                 null, null, null, null);
	        if (cursor != null) {
	        	while (cursor.moveToNext()) {
	        		int state = cursor.getInt(0);
	        		if (state == UPDATE_CRITICAL) {
	    	        	// The cursor is closed before the early return, because the close after
	    	        	// the loop is skipped.
	    	        	cursor.close();
	    	        	return true;
	        		}
	        	}
	        	
	        	cursor.close();
	        }
        }
        catch (Exception e) {}
        
        return false;
	}
}
