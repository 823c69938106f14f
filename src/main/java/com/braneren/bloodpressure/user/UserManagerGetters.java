/*
 * Holds the static user state (current UserValues, cached meds and localized unit labels) and
 * reads from it. USER_VALUES and USER_MEDS start as defaults, so their getters work before
 * loading. USER_UNITS stays null until UserManager fills it, so both label getters need that to
 * happen first.
 */
package com.braneren.bloodpressure.user;

public class UserManagerGetters 
{
	public static void clearLanguageData()
	{
		USER_UNITS = null;
	}
	
	public static UserValues getUserValues()
	{
		return USER_VALUES;
	}
	
	public static boolean unitIsKg()
	{
		return USER_VALUES.unitIsKg;
	}
	
	public static int getWeightUnitID()
	{
		return USER_VALUES.getWeightUnitID();
	}
	
	public static String getWeightUnitLabel()
	{
		int unitId = getWeightUnitID();
		
		return USER_UNITS[unitId];
	}
	
	public static UserMeds getUserMeds()
	{
		return USER_MEDS;
	}
	
	public static boolean activeMedsPresent()
	{
		return USER_MEDS.activeMedsPresent();
	}
	
	public static String getDefaultMedsSelection()
	{
		return USER_MEDS.defaultMedsSelection;
	}
	
	public static String getCholesterolUnitLabel(boolean mg, boolean forTri)
	{
		int i;
		
		// Triglycerides use their own labels; for example, mg false with forTri true picks
		// UNIT_MMOL_TRI, index 6.
		if (forTri)
			i = mg ? UserValues.UNIT_MG_TRI : UserValues.UNIT_MMOL_TRI;
		else
			i = mg ? UserValues.UNIT_MG : UserValues.UNIT_MMOL;
			
		return USER_UNITS[i];
	}
	
	protected static UserValues USER_VALUES = new UserValues();
	protected static UserMeds USER_MEDS = new UserMeds();
	
	public static String[] USER_UNITS = null;
}
