package com.braneren.bloodpressure.database;

import android.database.sqlite.SQLiteDatabase;

import com.braneren.toolkit.UnitToolkit;

public class DatabaseUnitConversion extends Database {
    
	public static void recalculateUnits(final boolean toMetric) {
        recalculateWeightEntries(toMetric);
	}
	
	private static void recalculateWeightEntries(final boolean toMetric) {
		String multiplier = UnitToolkit.getWeightMultiplier(toMetric);
		String unitToID = Integer.toString(toMetric ? 1 : 2);
		
		String script = String.format("UPDATE %1$s SET `%2$s` = `%2$s` * %3$s, `%4$s` = %5$s WHERE `%4$s` <> %5$s AND `%6$s` = %7$s;", DatabaseCore.TABLE_ENTRIES, 
				                                                                                                                        "parameter1", 
				                                                                                                                        multiplier, 
				                                                                                                                        "weightunit", 
				                                                                                                                        unitToID, 
				                                                                                                                        "type", 
				                                                                                                                        Integer.valueOf(3));
		SQLiteDatabase db = getDatabase();
		db.execSQL(script);
	}
}
