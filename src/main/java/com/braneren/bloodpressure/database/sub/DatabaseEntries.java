/*
 * Handles the entries table: export cursors, lists of distinct dates for paging, entries for one
 * date, insert, update and delete, and medication bookkeeping. Date and entry queries take an
 * optional filter string, wrap it in parentheses and AND it with their own condition.
 * getFilterCondition builds such a string by OR-joining one test per selected tag. Removing a
 * medication reads every entry that refers to it. Entries left without any medication are deleted
 * at once, and the rewritten medids values are applied afterwards as UPDATE statements.
 */
package com.braneren.bloodpressure.database.sub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.DatabaseCore;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.bloodpressure.main.entries.adapters.EntryMedsManager;
import com.braneren.toolkit.Toolkit;

import java.util.Vector;

/**
 * Queries on the entries table, including date lists, filtering and medication references.
 */
public class DatabaseEntries extends Database {

    public static Cursor getEntryExportCursor(final String condition, final boolean reverse) {
        String order;
        if (reverse) {
            // _id is the last sort key, so rows with the same date and time keep a fixed order.
            order = "date DESC, time DESC, " + BaseColumns._ID + " DESC";
        }
        else {
            order = "date, time, " + BaseColumns._ID;
        }
        
        SQLiteDatabase db = getDatabase();
        return db.query(DatabaseCore.TABLE_ENTRIES, null, condition, null, null, null, order);
    }
    
    public static String[] getDatesCursorStartingFromStrings(final String date, 
    		                                                 final String filterCondition,
    		                                                 final int count) {
        return getDatesCursorStartingFromStrings(date, filterCondition, count, true);
    }

    public static String[] getDatesCursorStartingFromStrings(final String date, 
    		                                                 final String filterCondition,
    		                                                 final int count,
    		                                                 final boolean equal) {
        // With equal true this builds "date(date) <= date('X')". Combined with the descending
        // order and limit below, it yields the count most recent dates on or before X.
        String filter = String.format("date(%s) %s date('%s')", "date", equal ? "<=" : "<", date);

        return getDatesCursorForCondition(filter, filterCondition, count);
    }
    
    public static String[] getDatesCursorBetweenDates(final String startDate,
                                                      final String endDate,
                                                      final String filterCondition) {
        // A row matches when its date lies between endDate and startDate inclusive, so startDate
        // is the later bound.
        String startFilter = String.format("date(%2$s) <= date('%1$s')", startDate, "date");
        String endFilter   = String.format("date(%2$s) >= date('%1$s')", endDate, "date");
        
        String filter = "(" + startFilter + ") AND (" + endFilter + ")";
        
        // -1 turns into no LIMIT in getDatesCursorForCondition, so every date in the range is
        // returned.
        return getDatesCursorForCondition(filter, filterCondition, -1);
    }
    
    private static String[] getDatesCursorForCondition(final String dateFilter,
    		                                           final String filterCondition,
    		                                           final int count) {
    	String[] dates;
        String count_string = null;
        // A count of 0 or below leaves the limit null, meaning all matching dates.
        if (count > 0) {
            count_string = Integer.toString(count);
        }

        SQLiteDatabase db = getDatabase();
        String condition;
        if (Toolkit.valueNotEmpty(filterCondition)) {
            condition = dateFilter + " AND ( " + filterCondition + " )";
        }
        else {
            condition = dateFilter;
        }
        
        // distinct together with GROUP BY date gives one row per calendar date, newest first, cut
        // to count_string when that is set.
        Cursor d_cursor = db.query(true, DatabaseCore.TABLE_ENTRIES, new String[] { "date" }, 
                                         condition,
                                         null, "date", null, "date DESC", count_string);
        // An empty result gives a zero-length array, not null.
        int d_length = d_cursor.getCount();
        dates = new String[d_length];
        for (int i = 0; i < d_length; i++) {
            d_cursor.moveToPosition(i);
            dates[i] = d_cursor.getString(0);
        }

        d_cursor.close();

        return dates;
    }
    
    public static Entry[] getEntriesForDate(final String date,
    		                                final String filter,
    		                                final boolean sortReverse) {
    	Entry[] entries;
    	
    	// Plain text equality on the stored date string, unlike the date() comparisons used for
    	// the date lists.
    	String d_condition = String.format("%s = '%s'", "date", date);
        if (Toolkit.valueNotEmpty(filter)) {
        	d_condition += " AND ( " + filter + " )";
        }
        
        String order;
        if (sortReverse) {
        	order = "time DESC, " + BaseColumns._ID + " DESC";
        }
        else {
        	order = "time, " + BaseColumns._ID;
        }
    	
        SQLiteDatabase db = getDatabase();
        Cursor e_cursor = db.query(DatabaseCore.TABLE_ENTRIES, null, d_condition, null, null, null, order);
        int e_length = e_cursor.getCount();
        entries = new Entry[e_length];
        for (int i = 0; i < e_length; i++) {
            e_cursor.moveToPosition(i);
            Entry entry = Entry.getEntry(e_cursor);
            entries[i] = entry;
        }
        
        e_cursor.close();
        
        return entries;
    }
    
    public static void insertEvent(final ContentValues eventData) throws SQLException {
        SQLiteDatabase db = getDatabase();
        // Times are padded before storage so ordering by the "time" text matches clock order.
        adjustTimeString(eventData);
        db.insertOrThrow(DatabaseCore.TABLE_ENTRIES, null, eventData);
    }
    
    public static void updateEvent(final ContentValues eventData) {
    	// Matches the row by the _id inside eventData. Without that key the condition reads "_id =
    	// null", which SQL never matches, so nothing is updated.
    	String condition = BaseColumns._ID + " = " + eventData.getAsString(BaseColumns._ID);
        
        SQLiteDatabase db = getDatabase();
        adjustTimeString(eventData);
        db.update(DatabaseCore.TABLE_ENTRIES, eventData, condition, null);
    }

    public static void deleteEntry(final int id) {
        deleteEntry(Integer.toString(id));
    }
    
    public static void deleteEntry(final String id) {
        SQLiteDatabase db = getDatabase();
        // The id is placed into the SQL text as given, with no quotes or arguments.
        String filter = String.format("%s = %s", BaseColumns._ID, id);
        db.delete(DatabaseCore.TABLE_ENTRIES, filter, null);
    }

    public static boolean medEntriesExist(final String medId) {
        Cursor cursor = getEntriesWithMedCursor(medId);
        boolean entriesExist = cursor.getCount() > 0;
        cursor.close();
        return entriesExist;
    }
    
    private static Cursor getEntriesWithMedCursor(final String medId) {
        String condition = EntryMedsManager.getEntryCondition(medId);

        SQLiteDatabase db = getDatabase();
        // Column 0 is the id and column 1 is medids; getMedUpdateQueries and
        // getMedEntryUpdateQuery read them by these positions.
        return db.query(DatabaseCore.TABLE_ENTRIES, new String[] { BaseColumns._ID, "medids" }, condition, null, null, null, null);
    }
    
    public static void removeMedFromEntries(final String medId) {
        Cursor cursor = getEntriesWithMedCursor(medId);
        int rowCount = cursor.getCount();
        if (rowCount > 0) {
            // Deletions happen while the cursor is read. The collected UPDATE statements run only
            // afterwards.
            Vector<String> queries = getMedUpdateQueries(cursor, medId);
            executeMedUpdateQueries(queries);
            
        }
        cursor.close();
    }
    
    // Entries left without any medication are deleted, the others get an update query
    private static Vector<String> getMedUpdateQueries(final Cursor cursor, final String medId) {
        // The row count sets the initial capacity as an upper bound, since deleted entries add no
        // query.
        Vector<String> queries = new Vector<String>(cursor.getCount());
        
        String entryId, query;
        while (cursor.moveToNext()) {
            entryId = cursor.getString(0);
            
            query = getMedEntryUpdateQuery(entryId, cursor, medId);
            if (Toolkit.valueNotEmpty(query)) {
                queries.add(query);
            }
            else {
                deleteEntry(entryId);
            }
        }
        
        return queries;
    }
    
    private static String getMedEntryUpdateQuery(final String entryId, final Cursor c, final String medId) {
        String currentMedIds = c.getString(1);
        // An empty result means the entry had only this medication, so a null query is returned
        // and the caller deletes the entry.
        String medIds = EntryMedsManager.removeMedFromMedIds(currentMedIds, medId);
        
        String query;
        if (Toolkit.valueNotEmpty(medIds)) {
            // Yields, for example, "UPDATE entries SET medids = '<remaining ids>' WHERE _id = 7".
            query = String.format("UPDATE %s SET %s = '%s' WHERE %s = %s", DatabaseCore.TABLE_ENTRIES, "medids", medIds, BaseColumns._ID, entryId);
        }
        else {
            query = null;
        }
        
        return query;
    }
    
    private static void executeMedUpdateQueries(final Vector<String> queries) {
        SQLiteDatabase db = getDatabase();
        for (String query : queries) {
            db.execSQL(query);
        }
    }
    
    public static String getMostRecentEntryForMedId(final String medId) {
        String condition = EntryMedsManager.getEntryCondition(medId);
        
        SQLiteDatabase db = getDatabase();
        // Newest date, then newest time, limited to 1 row. When no entry uses the medication, ""
        // is returned.
        Cursor cursor = db.query(DatabaseCore.TABLE_ENTRIES, new String[] { "medids" }, condition, null, null, null, "date DESC, time DESC", "1");
        String medIds = "";
        if (cursor.moveToNext()) {
            medIds = cursor.getString(0);
        }
        cursor.close();
        
        return medIds;
    }
    
    public static String getFilterCondition(final String column, 
                                            final int[] tagList, 
                                            final boolean[] filterList, 
                                            final boolean notes) {
        // When filtering is off (a null or all-true list) this returns null instead of a
        // condition.
        if (filteringEnabled(filterList)) {
            Vector<String> conditions = new Vector<String>();
            
            String condition;
            // tagList and filterList are parallel, and filterList must be at least as long. With
            // column "type", tags {1, 3} and flags {true, false}, only "type = 1" is added.
            for (int i = 0, len = tagList.length; i < len; i++) {
                if (filterList[i]) {
                    condition = column + " = " + tagList[i];
                    conditions.add(condition);
                }
            }
            
            if (notes) {
                // The note test reuses the flag at the note type's position, so a selected note
                // tag also matches any entry with non-empty note text.
                int tagPosition = EntryTypeAdapter.getPositionFromId(Entry.ID_NOTE);
                if (filterList[tagPosition]) {
                    condition = "(note IS NOT NULL AND note <> '')";
                    conditions.add(condition);
                }
            }
            
            if (conditions.isEmpty()) {
                conditions.add("0"); // nothing selected: no entry matches
            }
            
            // Gives, for example, "(type = 1 OR (note IS NOT NULL AND note <> ''))". A lone "0"
            // becomes "(0)", which SQL treats as false.
            return "(" + TextUtils.join(" OR ", conditions) + ")";
        }
        else {
            return null;
        }
    }
    
    // Filtering is active as soon as at least one element is deselected
    private static boolean filteringEnabled(final boolean[] filter) {
        // {true, false, true} returns true at the second element. All-true lists and null return
        // false.
        if (filter != null) {
            for (boolean element : filter) {
                if (!element) {
                    return true;
                }
            }
            return false;
        }
        else {
            return false;
        }
    }
}
