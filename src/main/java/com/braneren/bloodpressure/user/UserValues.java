/*
 * Holds the user's weight unit choice and meds toggle, serialized through SerializableData so
 * UserManager can store them as a string.
 */
package com.braneren.bloodpressure.user;

import com.braneren.toolkit.SerializableData;

public class UserValues extends SerializableData
{
	/**
	 * These values index UserManager's unit label array, so their order must match UNITS_IDS
	 * there.
	 */
	public static final int UNIT_NONE = 0;
	public static final int UNIT_KG = 1;
	public static final int UNIT_POUND = 2;
	public static final int UNIT_MG = 3;
	public static final int UNIT_MMOL = 4;
	public static final int UNIT_MG_TRI = 5;
	public static final int UNIT_MMOL_TRI = 6;
	
	public static Object deserialize(String source) throws Exception
    {
        return deserializeUserValues(source);
    }
	
	/**
	 * Returns only kilograms or pounds, never UNIT_NONE.
	 */
	public int getWeightUnitID()
	{
		return this.unitIsKg ? UNIT_KG : UNIT_POUND;
	}
	
	public boolean unitIsKg = true;
	public boolean medsAreEnabled = false;
	
	public static UserValues deserializeUserValues(String source) throws Exception 
	{
		// A stored object of another type fails this cast; loadValues catches that and falls back
		// to defaults.
		return (UserValues)SerializableData.deserialize(source);
	}
	
	private static final long serialVersionUID = 7554560169101901022L;
}
