/*
 * Computes summary statistics over the entries table for a date range: min, max, avg and count per
 * column for pressure, weight and cholesterol entries, plus per-range counts for a pressure chart.
 * Each public method builds a WHERE clause with a getCondition overload, builds the select list,
 * and runs the query through getResults or getStatsChartValue. The clause holds the entry type and
 * inclusive date bounds, and for pressure and weight an optional time-of-day clause. getResults
 * flattens the single aggregate row into a float array with four slots per column, in the order
 * min, max, avg, count.
 */
package com.braneren.bloodpressure.database.sub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.main.entries.EntryToolkit;
import com.braneren.bloodpressure.main.entries.templates.EntryCholesterol;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;

public class DatabaseStatistics extends Database {

    /**
     * Indexed by the cholesterol position given to getCholesterolStats; slot i pairs a value
     * column with the column getCholesterolFields reads as its unit marker.
     */
    private static String[] PARAMETER_COLUMNS = new String[]{"parameter1", "parameter2",
            "parameter3", "parameter4"};
    private static String[] MODIFIER_COLUMNS = new String[]{"modifier1", "modifier2",
            "modifier3", "modifier4"};


    public static float[] getPressureStats (final String dateFrom, final String dateTo, final int timeOfDay) {
        String condition = getCondition(EntryToolkit.ID_PRESSURE, dateFrom, dateTo, timeOfDay);
        // Three columns yield 12 values: result[0..3] are min, max, avg and count of parameter1,
        // result[4..7] of parameter2, result[8..11] of parameter3.
        String fields = getFields("parameter1", "parameter2",
                "parameter3");
        String query = String.format("SELECT %s FROM entries WHERE %s", fields, condition);
        return getResults(query);
    }


    public static float[] getWeightStats (final String dateFrom, final String dateTo, final int timeOfDay) {
        String condition = getCondition(EntryToolkit.ID_WEIGHT, dateFrom, dateTo, timeOfDay);
        String fields = getFields("parameter1");
        String query = String.format("SELECT %s FROM entries WHERE %s", fields, condition);
        return getResults(query);
    }


    private static String getCondition (final int activityType, final String dateFrom, final String dateTo,
                                        final int timeOfDay) {

        StringBuilder condition = new StringBuilder();
        // Both bounds are inclusive and compared through SQLite date(), so a time part stored in
        // the date column doesn't exclude an entry on the dateTo day; the date strings are placed
        // inside the quotes unchanged.
        condition.append("type").append(" = ").append(activityType).append(" AND date(date) >= date('")
                .append(dateFrom).append("') AND date(date) <= date('").append(dateTo).append("')");

        // UNDEFINED skips the time-of-day filter and leaves only the type and the date range.
        if (timeOfDay != TimeOfDayRanges.UNDEFINED) {
            String timeOfDayCondition = TimeOfDayRanges.getTimeOfDayCondition(timeOfDay);
            condition.append(" AND ").append(timeOfDayCondition);
        }

        return condition.toString();
    }


    private static String getFields (final String... fieldnames) {
        StringBuilder fields = new StringBuilder();
        for (String fieldname : fieldnames) {
            // The separator goes before every group but the first, so getFields("a", "b") gives
            // "min(a), max(a), avg(a), count(a), min(b), max(b), avg(b), count(b)".
            if (fields.length() > 0) fields.append(", ");
            fields.append("min(").append(fieldname).append("), ").
                    append("max(").append(fieldname).append("), ").
                    append("avg(").append(fieldname).append("), ").
                    append("count(").append(fieldname).append(")");
        }
        return fields.toString();
    }


    private static float[] getResults (final String query) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // An aggregate query without GROUP BY returns exactly one row even when nothing matches,
        // so moveToFirst lands on a row; on an empty range min, max and avg are NULL and become 0
        // below, while count is 0.
        cursor.moveToFirst();
        int columnCount = cursor.getColumnCount();
        float[] result = new float[columnCount];
        for (int i = 0; i < columnCount; i++) {
            result[i] = (cursor.isNull(i)) ? 0 : cursor.getFloat(i);
        }
        cursor.close();
        return result;
    }


    public static double[] getStatsChartValues (final String dateFrom, final String dateTo, final int timeOfDay) {
        // One slot more than getRangeCount(), so ids 0 through getRangeCount() are each queried;
        // slot i holds the number of matching pressure entries that also satisfy
        // getRangeCondition(i).
        int count = PressureRanges.getRangeCount() + 1;
        double result[] = new double[count];
        String baseCondition = getCondition(EntryToolkit.ID_PRESSURE, dateFrom, dateTo, timeOfDay);
        for (int i = 0; i < count; i++) {
            // Each id runs its own count(*) query, so filling the chart takes getRangeCount() + 1
            // database queries.
            result[i] = getStatsChartValue(i, baseCondition);
        }
        return result;
    }


    private static float getStatsChartValue (final int id, final String baseCondition) {
        float result = 0;
        String query = getStatsChartQuery(id, baseCondition);
        Cursor cursor = getDatabase().rawQuery(query, null);
        if (cursor.moveToNext()) {
            result = cursor.getFloat(0);
        }
        cursor.close();
        return result;
    }


    private static String getStatsChartQuery (final int id, final String baseCondition) {
        String zoneCondition = PressureRanges.getRangeCondition(id);
        String condition = baseCondition + "AND " + zoneCondition;
        return String.format("SELECT count(*) FROM entries WHERE %s", condition);
    }


    public static float[] getCholesterolStats (final String dateFrom, final String dateTo, final int position, final boolean unitIsMg) {
        // The three-argument getCondition is used, so cholesterol statistics take no time-of-day
        // filter.
        String condition = getCondition(EntryToolkit.ID_CHOLESTEROL, dateFrom, dateTo);
        String fields = getCholesterolFields(position, unitIsMg);
        String query = String.format("SELECT %s FROM entries WHERE %s", fields, condition);
        // Yields four values: min, max and avg of the unit-adjusted value, then the count of
        // non-null values in the raw column.
        return getResults(query);
    }


    private static String getCondition (final int activityType, final String dateFrom, final String dateTo) {
        StringBuilder condition = new StringBuilder();
        condition.append("type").append(" = ").append(activityType).append(" AND date(date) >= date('")
                .append(dateFrom).append("') AND date(date) <= date('").append(dateTo).append("')");
        return condition.toString();
    }


    private static String getCholesterolFields (final int position, final boolean unitIsMg) {
        // position must be 0 to 3, the length of both column arrays; any other value throws
        // ArrayIndexOutOfBoundsException.
        String parameterColumn = PARAMETER_COLUMNS[position];
        String unitColumn = MODIFIER_COLUMNS[position];

        StringBuilder buffer = new StringBuilder();

        // position 3 holds triglycerides, which use their own conversion factors
        boolean forTri = (position == EntryCholesterol.TRIGLYCERIDE_POSITION);

        String mgValue = parameterColumn;
        String mmolValue = parameterColumn;

        // With unitIsMg, rows whose unit column is 1 pass through and all other rows are
        // multiplied by the factor; without it, rows with 1 are multiplied and the rest pass
        // through.
        if (forTri) {
            if (unitIsMg)
                mmolValue += " * 88.57396";
            else
                mgValue += " * 0.01129";
        } else {
            if (unitIsMg)
                mmolValue += " * 38.66976";
            else
                mgValue += " * 0.02586";
        }

        // Example for position 0, not triglycerides, with unitIsMg true: CASE modifier1 WHEN 1
        // THEN (parameter1) ELSE (parameter1 * 38.66976) END.
        buffer.append("CASE ").append(unitColumn).append(" WHEN 1 THEN (").append(mgValue).append(") ELSE (").
                append(mmolValue).append(") END");
        String fieldname = buffer.toString();

        StringBuilder fields = new StringBuilder();
        // count takes the plain column, but the CASE expression is NULL exactly when that column
        // is, so the count would be the same either way.
        fields.append("min(").append(fieldname).append("), ").
                append("max(").append(fieldname).append("), ").
                append("avg(").append(fieldname).append("), ").
                append("count(").append(parameterColumn).append(")");

        return fields.toString();
    }
}
