/*
 * Builds the cursors on the entries table that feed the charts. Each public method picks a fixed
 * projection and an entry-type condition and passes an optional caller condition to
 * getJoinedDataCursor. That method joins the two with AND when the caller part is not empty.
 * getSeriesDataCursor then runs the query, by default ordered by date and time. The caller closes
 * the returned cursor.
 */
package com.braneren.bloodpressure.database.sub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.DatabaseCore;
import com.braneren.toolkit.Toolkit;

/**
 * Provides the entry cursors used to build the charts.
 */
public class DatabaseCharts extends Database {
    
    /**
     * Both conditions select rows by their integer type code. Every chart query starts from one of
     * them.
     */
    private static final String   BASE_WEIGHT_CONDITION   = "`type` = 3";
    private static final String   BASE_PRESSURE_CONDITION = "`type` = 1";
    
    /**
     * Column 0 joins date and time into one text with a space between them. Column 1 is the weight
     * value.
     */
    private static final String[] WEIGHT_CHART            = new String[] { "date||' '||time", "parameter1" };
    private static final String[] PRESSURE_CHART          = new String[] { "date||' '||time", "parameter1", "parameter2", "parameter3" };
    /**
     * Not a time series: two value columns, ordered by parameter2 and then parameter1 (see
     * getRangeDataCursor).
     */
    private static final String[] RANGE_CHART             = new String[] { "parameter2", "parameter1" };
    
    public static Cursor getPressureDataCursor() {
        return getPressureDataCursor(null);
    }
    
    public static Cursor getPressureDataCursor(final String condition) {
        return getJoinedDataCursor(PRESSURE_CHART, BASE_PRESSURE_CONDITION, condition);
    }
    
    public static Cursor getPressureArrhythmiaDataCursor(final String condition) {
        String extendedCondition;
        if (Toolkit.valueNotEmpty(condition)) {
        	// The arrhythmia flag is added after the caller's condition. The base type condition
        	// is prefixed later, giving "`type` = 1 AND cond AND (`modifier3` = 1)".
        	extendedCondition = condition + " AND (`modifier3` = 1)";
        }
        else {
        	extendedCondition = "(`modifier3` = 1)";
        }
        
        return getJoinedDataCursor(PRESSURE_CHART, BASE_PRESSURE_CONDITION, extendedCondition);
    }
    
    public static Cursor getRangeDataCursor(final String condition) {
        return getJoinedDataCursor(RANGE_CHART, BASE_PRESSURE_CONDITION, condition, "parameter2, parameter1");
    }
    
    public static Cursor getWeightDataCursor(final String condition) {
        return getJoinedDataCursor(WEIGHT_CHART, BASE_WEIGHT_CONDITION, condition);
    }
    
    public static Cursor getJoinedDataCursor(final String[] columns, 
										     final String condition_base, 
										     final String condition_append) {
        // Default order is chronological, with date first and time second.
        return getJoinedDataCursor(columns, condition_base, condition_append, "date, time");
    }
    
    public static Cursor getJoinedDataCursor(final String[] columns,
                                             final String condition_base,
                                             final String condition_append,
                                             final String order) {
        String condition;
        // With base "`type` = 3" and append "date > '...'", the result is "`type` = 3 AND date >
        // '...'". An empty append keeps only the base.
        if (Toolkit.valueNotEmpty(condition_append)) {
            condition = condition_base + " AND " + condition_append;
        }
        else {
            condition = condition_base;
        }
        
        return getSeriesDataCursor(columns, condition, order);
    }
    
    private static Cursor getSeriesDataCursor(final String[] columns, 
    		                                  final String condition, 
    		                                  final String order) {
    	SQLiteDatabase db = getDatabase();
        // No selection arguments are used: the condition text goes into the query exactly as
        // built.
        return db.query(DatabaseCore.TABLE_ENTRIES, columns, condition, null, null, null, order);
    }
}
