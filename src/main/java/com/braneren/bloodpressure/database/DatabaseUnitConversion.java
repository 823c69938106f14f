/*
 * Converts every stored weight entry to the chosen unit with a single UPDATE on the entries table.
 * It multiplies parameter1 by the factor from UnitToolkit and stamps weightunit with the target
 * unit id. Rows that already carry the target unit are skipped, so a repeated call does not
 * multiply twice.
 */
package com.braneren.bloodpressure.database;

import android.database.sqlite.SQLiteDatabase;

import com.braneren.bloodpressure.main.entries.EntryToolkit;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.toolkit.UnitToolkit;

public class DatabaseUnitConversion extends Database {
    
	public static void recalculateUnits(final boolean toMetric) {
        recalculateWeightEntries(toMetric);
	}
	
	private static void recalculateWeightEntries(final boolean toMetric) {
		String multiplier = UnitToolkit.getWeightMultiplier(toMetric);
		// Target unit id, used both as the new weightunit value and in the WHERE guard.
		String unitToID = Integer.toString(toMetric ? UserValues.UNIT_KG : UserValues.UNIT_POUND);
		
		// Expands to "UPDATE entries SET `parameter1` = `parameter1` * m, `weightunit` = u WHERE
		// `weightunit` <> u AND `type` = w;", where m is the multiplier text, u the unit id and w
		// the weight type id.
		String script = String.format("UPDATE %1$s SET `%2$s` = `%2$s` * %3$s, `%4$s` = %5$s WHERE `%4$s` <> %5$s AND `%6$s` = %7$s;", DatabaseCore.TABLE_ENTRIES, 
				                                                                                                                        "parameter1", 
				                                                                                                                        multiplier, 
				                                                                                                                        "weightunit", 
				                                                                                                                        unitToID, 
				                                                                                                                        "type", 
				                                                                                                                        EntryToolkit.ID_WEIGHT);
		SQLiteDatabase db = getDatabase();
		db.execSQL(script);
	}
}
