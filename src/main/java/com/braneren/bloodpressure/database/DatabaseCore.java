/*
 * Opens the application database through SQLiteOpenHelper and keeps the schema current on its own.
 * The SQLite version passed to the helper stays fixed at 1, so onUpgrade never runs. The real
 * schema version is instead kept as rows in the databaseversion table, and the highest value
 * counts. The constructor opens the database at once. For a new file this calls onCreate, which
 * builds every table in its current form and records CURRENT_VERSION. checkForUpdates then reads
 * that version and applies only the migrations still missing.
 */
package com.braneren.bloodpressure.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.braneren.toolkit.DateToolkit;

/**
 * Creates the database tables and applies schema updates tracked in the database version table.
 */
public class DatabaseCore extends SQLiteOpenHelper {

    /**
     * Schema version recorded by onCreate. It is separate from SQLITE_VERSION and is compared
     * against the databaseversion rows.
     */
    protected static final int    CURRENT_VERSION   = 2;
    /**
     * The aggregate returns the highest recorded version as column 0.
     */
    private static final String[] DATABASE_VERSION_COLUMNS = new String[] { "MAX(version)" };

    public static final String    FILENAME          = "database";
    /**
     * Kept constant so the helper's own upgrade path never triggers. Schema changes go through
     * checkForUpdates instead.
     */
    private static final int      SQLITE_VERSION    = 1;

    public DatabaseCore(final Context context) {
        super(context, FILENAME, null, SQLITE_VERSION);
        // Runs on every construction. The first getWritableDatabase inside it creates a missing
        // file through onCreate, so a fresh database is already at version 2 here.
        checkForUpdates();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        initMeds(db);
        initEntries(db);
        initAlerts(db);
        initUpdateRules(db);
        
        // The version table comes last, and CURRENT_VERSION is recorded, so checkForUpdates finds
        // nothing to migrate on a new file.
        initDatabaseVersioning(db);
        addDatabaseVersion(db, CURRENT_VERSION);
    }
    
    private void checkForUpdates() {
        SQLiteDatabase db = getWritableDatabase();
        // For a database without a version table, this call creates the table and records version
        // 1 before the transaction begins.
        int currentVersion = DatabaseCore.getCurrentDatabaseVersion(db);
        
        // one transaction: a migration cut off halfway leaves the old schema, to run again
        db.beginTransaction();
        try {
            // Version 1 tables lack these three columns. ALTER TABLE appends them at the end, so
            // their order matches initEntries and DbCol.
            if (currentVersion < 2) {
                db.execSQL("ALTER TABLE entries ADD Column parameter4 real");
                db.execSQL("ALTER TABLE entries ADD Column modifier3 integer");
                db.execSQL("ALTER TABLE entries ADD Column modifier4 integer");
            
                // Existing rows get -1, so they never match the "`modifier3` = 1" condition used
                // for arrhythmia charts.
                db.execSQL("UPDATE entries SET modifier3 = -1");
            
                // Version 1 had no updaterules table, so it is created here alongside the new
                // columns.
                initUpdateRules(db);
            }
        
            if (currentVersion < 2) {
                // The version row is written inside the same transaction, so it commits together
                // with the schema change or not at all.
                addDatabaseVersion(db, 2);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Starts from 1 and replaces it with MAX(version) when the query returns a row. Any failure
     * during the query leaves 1.
     */
    protected static int getCurrentDatabaseVersion(final SQLiteDatabase db) {
        checkDatabaseVersionTable(db);
    	int currentVersion = 1;
    	try {
            Cursor cursor = db.query(DatabaseCore.TABLE_DATABASE_VERSION,
            		                 DATABASE_VERSION_COLUMNS,
            		                 null, null, null, null, null);
            
            if (cursor.moveToNext()) {
            	currentVersion = cursor.getInt(0);
            }
            
            cursor.close();
        }
        catch (Exception e) {}
    	
        return currentVersion;
    }
    
    /**
     * A database without a databaseversion table is treated as schema version 1: the table is
     * created and 1 is recorded. Exceptions are ignored.
     */
    private static void checkDatabaseVersionTable(final SQLiteDatabase db) {
        try {
        	String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='databaseversion'";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.getCount() == 0) {
                initDatabaseVersioning(db);
                addDatabaseVersion(db, 1);
            }
            cursor.close();
        }
        catch (Exception e) {}
    }
    
    /**
     * Appends a row and never updates one, so versions pile up as history and only the maximum is
     * read. _id is left out, and SQLite assigns it because _id is an integer primary key.
     */
    private static void addDatabaseVersion(final SQLiteDatabase db, final int version) {
        ContentValues databaseVersionCV = new ContentValues();
        databaseVersionCV.put("version", version);
        databaseVersionCV.put("datetime", DateToolkit.getCurrentDatetime());
        db.insert(DatabaseCore.TABLE_DATABASE_VERSION, null, databaseVersionCV);
    }

    /**
     * Left empty because SQLITE_VERSION never changes. Migrations live in checkForUpdates.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }

    // ----------------------------------------------------------------------------------------------------
    // CREATE TABLES
    // ----------------------------------------------------------------------------------------------------

    public static final String TABLE_MEDS           = "meds";
    public static final String TABLE_ENTRIES        = "entries";
    public static final String TABLE_ALERTS         = "alerts";
    public static final String TABLE_DATABASE_VERSION = "databaseversion";
    public static final String TABLE_UPDATE_RULES   = "updaterules";

    /**
     * ON CONFLICT REPLACE, used by every table here, makes an insert with an existing _id replace
     * that row instead of failing.
     */
    private static void initMeds(final SQLiteDatabase db) {
        // @formatter:off
        final String medsTableCreation = "create table " + TABLE_MEDS + " (" + 
                                                           BaseColumns._ID + " integer, " + 
                                                           "name" + " text, " + 
                                                           "enabled" + " integer, " + 
                                                           "PRIMARY KEY (_id) ON CONFLICT REPLACE" + ");";
        // @formatter:on
        db.execSQL(medsTableCreation);
    }

    /**
     * Column order equals the DbCol indices (E_ID 0 through E_MOD4 14). The last three columns are
     * the ones the version 2 migration appends, so new and migrated tables end in the same order.
     */
    private static void initEntries(final SQLiteDatabase db) {
        // @formatter:off
        final String entriesTableCreation = "create table " + TABLE_ENTRIES + " (" + 
                                                              BaseColumns._ID + " integer, " + 
                                                              "date" + " text, " + 
                                                              "time" + " text, " + 
                                                              "type" + " integer, " + 
                                                              "parameter1" + " real, " + 
                                                              "parameter2" + " real, " + 
                                                              "parameter3" + " real, " + 
                                                              "modifier1" + " integer, " + 
                                                              "modifier2" + " integer, " + 
                                                              "medids" + " text, " + 
                                                              "note" + " text, " + 
                                                              "weightunit" + " integer, " + 
                                                              "parameter4" + " real, " + 
                                                              "modifier3" + " integer, " + 
                                                              "modifier4" + " integer, " + 
                                                              "PRIMARY KEY (_id) ON CONFLICT REPLACE" + ");";
        // @formatter:on
        db.execSQL(entriesTableCreation);
    }

    private static void initAlerts(final SQLiteDatabase db) {
        // @formatter:off
        final String alertsTableCreation = "create table " + TABLE_ALERTS + " (" + 
                                                             BaseColumns._ID + " integer, " + 
                                                             "time" + " text, " + 
                                                             "enabled" + " integer, " + 
                                                             "weekdays" + " text, " + 
                                                             "type" + " integer, " + 
                                                             "extra" + " text, " + 
                                                             "PRIMARY KEY (_id) ON CONFLICT REPLACE" + ");";
        // @formatter:on
        db.execSQL(alertsTableCreation);

        // The default alert is inserted only when the table is first created.
        insertInitialAlerts(db);
    }

    /**
     * Seeds one enabled alert at "09:00" with seven "1" characters in weekdays and type 1. The
     * time is already zero-padded.
     */
    private static void insertInitialAlerts(final SQLiteDatabase db) {
        ContentValues alertCV = new ContentValues();
        alertCV.put("time", "09:00");
        alertCV.put("enabled", 1);
        alertCV.put("weekdays", "1111111");
        alertCV.put("type", 1);

        db.insert(TABLE_ALERTS, null, alertCV);
    }
    
    private static void initDatabaseVersioning(final SQLiteDatabase db) {
        // @formatter:off
        final String databaseVersionTableCreation = "create table " + TABLE_DATABASE_VERSION + " (" + 
    			                                                  BaseColumns._ID + " integer, " + 
    			                                                  "version" + " integer, " + 
    			                                                  "datetime" + " text, " + 
                                                                  "PRIMARY KEY (_id) ON CONFLICT REPLACE" + ");";
        // @formatter:on
    	db.execSQL(databaseVersionTableCreation);
    }

    /**
     * Created both by onCreate and by the version 2 migration, which is why it stays a separate
     * method.
     */
    private static void initUpdateRules(final SQLiteDatabase db) {
        // @formatter:off
        final String updateRulesTableCreation = "create table " + TABLE_UPDATE_RULES + " (" + 
    			                                                  BaseColumns._ID + " integer, " + 
    			                                                  "target" + " integer, " + 
    			                                                  "state" + " integer, " + 
    			                                                  "message" + " text, " + 
                                                                  "PRIMARY KEY (_id) ON CONFLICT REPLACE" + ");";
        // @formatter:on
    	db.execSQL(updateRulesTableCreation);
    }
}
