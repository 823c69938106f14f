/*
 * Maps fixed integer indices to the entries table columns, so code can address a column by
 * position or by name. The indices follow the column order of the entries table. PARAMETER_IDS and
 * MODIFIER_IDS list the four parameter and four modifier columns as slots 0 to 3. Static blocks
 * turn those slots into column names by looking them up in COLUMN_NAMES. The getters index
 * straight into these arrays.
 */
package com.braneren.bloodpressure.database;

import android.provider.BaseColumns;

/**
 * This class contains all statically accessed columns.
 * The ID values equal the column position within the whole table and are used in a majority of operations.
 */
public class DbCol {
    //@formatter:off
	public static final int    E_ID         = 0;
    public static final int    E_DATE       = 1;
    public static final int    E_TIME       = 2;
    public static final int    E_TYPE       = 3;
    public static final int    E_PARAM01    = 4;
    public static final int    E_PARAM02    = 5;
    public static final int    E_PARAM03    = 6;
    public static final int    E_MOD1       = 7;
    public static final int    E_MOD2       = 8;
    public static final int    E_MEDID      = 9;
    public static final int    E_NOTE       = 10;
    public static final int    E_WEIGHT_UNIT= 11;
    public static final int    E_PARAM04    = 12;
    public static final int    E_MOD3       = 13;
    public static final int    E_MOD4       = 14;
    
    /**
     * Position i must hold the column whose E_ constant is i, so cursor.getX(E_...) on a full-row
     * query of entries reads the right column.
     */
    public static final String[] COLUMN_NAMES = new String[] { BaseColumns._ID, 
	                                                           "date", 
	                                                           "time", 
	                                                           "type",
	                                                           "parameter1",
	                                                           "parameter2",
	                                                           "parameter3",
	                                                           "modifier1",
	                                                           "modifier2",
	                                                           "medids",
	                                                           "note",
	                                                           "weightunit", 
	                                                           "parameter4",
	                                                           "modifier3",
	                                                           "modifier4"};
    //@formatter:on
    
    public static final int[] PARAMETER_IDS = new int[] { E_PARAM01, E_PARAM02, E_PARAM03, E_PARAM04 };
    /**
     * Filled by the static block below. Slot 3 holds E_PARAM04 = 12, which becomes "parameter4".
     */
    public static final String[] PARAMETER_COLUMNS = new String[PARAMETER_IDS.length];
    static {
        // Static initializers run in textual order, so COLUMN_NAMES is already set when this loop
        // reads it.
        for (int i = 0, len = PARAMETER_IDS.length; i < len; i++) {
            int paramId = PARAMETER_IDS[i];
            PARAMETER_COLUMNS[i] = DbCol.COLUMN_NAMES[paramId];
        }
    }
    
    /**
     * Slot order 0 to 3 maps to column indices 7, 8, 13 and 14, which are not contiguous in the
     * table.
     */
    public static final int[] MODIFIER_IDS = new int[] { E_MOD1, E_MOD2, E_MOD3, E_MOD4 };
    public static String[] MODIFIER_COLUMNS = new String[MODIFIER_IDS.length];
    static {
        for (int i = 0, len = MODIFIER_IDS.length; i < len; i++) {
            int modId = MODIFIER_IDS[i];
            MODIFIER_COLUMNS[i] = DbCol.COLUMN_NAMES[modId];
        }
    }
    
    /**
     * No bounds check: an index outside 0 to 14 throws ArrayIndexOutOfBoundsException.
     */
    public static String getColumn(final int columnId) {
        return COLUMN_NAMES[columnId];
    }
    
    /**
     * Takes a slot 0 to 3, not a column index: slot 1 returns 5 (E_PARAM02).
     */
    public static int getParameterId(final int id) {
        return PARAMETER_IDS[id];
    }
    
    public static String getParameterColumn(final int id) {
        return PARAMETER_COLUMNS[id];
    }
    
    /**
     * Slot 2 returns 13 (E_MOD3), the column added by the version 2 migration.
     */
    public static int getModifierId(final int id) {
        return MODIFIER_IDS[id];
    }
    
    public static String getModifierColumn(final int id) {
        return MODIFIER_COLUMNS[id];
    }
}
