/*
 * Reads and writes rows of the meds table through the shared connection from getDatabase(). It
 * offers a list query filtered by enabled state, an insert that marks new rows enabled, a partial
 * update and a delete keyed by _id. getUserMeds builds on getUserMedsCursor and turns its rows
 * into an id-to-name map. updateMed maps its boolean onto the stored flag strings, then delegates
 * to updateMedData.
 */
package com.braneren.bloodpressure.database.sub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.braneren.bloodpressure.database.Database;

import java.util.LinkedHashMap;

public class DatabaseMeds extends Database {

    private static final String[] MED_COLUMNS = new String[]{"_id", "name"};

    /**
     * MED_ALL is a sentinel that tells getUserMedsCursor to skip the enabled filter; the other two
     * are the values written into the enabled column by insertMed and updateMed.
     */
    public static final String MED_ALL = "2";
    public static final String MED_DISABLED = "0";
    public static final String MED_ENABLED = "1";


/*  -----------------------------------------------------------------------------------------------
        SELECT
    ----------------------------------------------------------------------------------------------- */

    public static Cursor getUserMedsCursor(final String onlyEnabled) {
        SQLiteDatabase db = getDatabase();
        String conditions = null;
        // Any value other than MED_ALL is pasted into the clause as is, so "0" gives enabled = 0
        // and "1" gives enabled = 1; MED_ALL leaves conditions null, which returns every row.
        if (!MED_ALL.equals(onlyEnabled)) conditions = "enabled = " + onlyEnabled;
        // Names sort case-insensitively, with the enabled flag as tie-breaker; the leading true
        // makes the query DISTINCT, and a null limit returns all matches.
        String orderByClause = "name COLLATE NOCASE, enabled", limit = null;
        return db.query(true, "meds", MED_COLUMNS, conditions, null, null, null,
                orderByClause, limit);
    }

    public static LinkedHashMap<String, String> getUserMeds(final String onlyEnabled) {
        Cursor cursor = getUserMedsCursor(onlyEnabled);
        int rowCount = cursor.getCount();
        // LinkedHashMap keeps the cursor's sorted order for callers that iterate the result;
        // rowCount only sets the initial capacity.
        LinkedHashMap<String, String> result = new LinkedHashMap<>(rowCount);
        for (int i = 0; i < rowCount; i++) {
            cursor.moveToPosition(i);
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            result.put(id, name);
        }
        cursor.close();
        return result;
    }

/*  -----------------------------------------------------------------------------------------------
        INSERT
    ----------------------------------------------------------------------------------------------- */

    public static void insertMed(String medicineName) throws SQLException {
        ContentValues medData = new ContentValues();
        medData.put("name", medicineName);
        medData.put("enabled", MED_ENABLED);
        // insertOrThrow raises SQLException on a failed insert instead of returning -1, which is
        // why this method declares it.
        getDatabase().insertOrThrow("meds", null, medData);
    }

/*  -----------------------------------------------------------------------------------------------
        UPDATE
    ----------------------------------------------------------------------------------------------- */

    public static void updateMed(String id, String medicineName, boolean enabled) {
        String medStatus = enabled ? MED_ENABLED : MED_DISABLED;
        updateMedData(id, medicineName, medStatus);
    }

    /**
     * A null name or status leaves that column out of the update, so only the supplied fields
     * change; updateMed never passes a null status.
     */
    private static void updateMedData(String id, String name, String medStatus) {
        ContentValues medData = new ContentValues();
        if (name != null) medData.put("name", name);
        if (medStatus != null) medData.put("enabled", medStatus);
        SQLiteDatabase db = getDatabase();
        String conditions = "_id = " + id;
        // The affected-row count is discarded, so an id matching no row changes nothing and
        // reports nothing.
        db.update("meds", medData, conditions, null);
    }

/*  -----------------------------------------------------------------------------------------------
        DELETE
    ----------------------------------------------------------------------------------------------- */

    public static void deleteMed(String id) {
        String conditions = "_id = " + id;
        // As in updateMedData, an id matching no row deletes nothing, silently.
        getDatabase().delete("meds", conditions, null);
    }
}
