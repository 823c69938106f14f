/*
 * Loads, saves and wipes the user's settings held in SharedPreferences and fills the static state
 * kept in UserManagerGetters. loadValues reads unit labels first, then meds, pressure ranges,
 * time-of-day ranges and the serialized UserValues. A failure anywhere in that chain leaves
 * default UserValues, and range resources are loaded either way. A null USER_UNITS is the signal
 * that loading is due, so clearing language data makes the next verifyUserValues reload
 * everything. Preferences are opened through the main context that SharedContextManagerCore
 * supplies.
 */
package com.braneren.bloodpressure.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.bloodpressure.version.SharedContextManagerCore;
import com.braneren.toolkit.Toolkit;

import java.io.File;

public class UserManager extends UserManagerGetters
{
	/**
	 * Order matches the UserValues unit constants, so USER_UNITS[UserValues.UNIT_POUND] is the
	 * pound label and index 0 pairs with UNIT_NONE.
	 */
	private static final int[] UNITS_IDS = {
		R.string.wizard_unit_filler, R.string.wizard_unit_weight_kg, R.string.wizard_unit_weight_pound, R.string.unit_cholesterol_mg,
		R.string.unit_cholesterol_mmol, R.string.unit_cholesterol_mg_tri, R.string.unit_cholesterol_mmol_tri
	};
    
	public static void verifyUserValues(Context context)
    {
    	if (USER_UNITS == null) //if lists are null
    		loadValues(context); //load resources
    }
	
	public static void loadValues(Context context)
    {
    	loadCapacityUnits(context); 

        SharedPreferences preferences = getPreferences(context); //get user preferences
        
        try
        {
        	// If this step or a later one throws, the remaining steps are skipped, so ranges may
        	// keep their current values while user values reset.
        	USER_MEDS.updateMeds(); //load list of meds
        	
            //load pressure ranges
            PressureRanges.deserializeRanges(preferences); 
            
            //load time of day ranges
            TimeOfDayRanges.deserializeTimeOfDay(preferences);
            
        	USER_VALUES = getDeserializedUserValues(preferences); //load user values (last: absent values skip nothing else)
        }
        catch (Exception e) 
        {	
        	// Defaults mean kilograms and meds disabled.
        	USER_VALUES = new UserValues();
		} 
        
        //load static resources
        PressureRanges.loadResources(context);
        TimeOfDayRanges.loadResources(context);
    }
	
	private static UserValues getDeserializedUserValues(SharedPreferences preferences) throws Exception
	{
		String serializedUserValues = getSerializedUserValues(preferences);
		
		// An empty stored string is treated like a missing one, so it also reaches the fallback in
		// loadValues.
		if (!Toolkit.valueNotEmpty(serializedUserValues))
    		throw new NullPointerException();
    	
    	UserValues userValues = UserValues.deserializeUserValues(serializedUserValues);
		
		return userValues;
	}
	
	private static String getSerializedUserValues(SharedPreferences preferences)
	{
		// A missing key becomes an exception rather than a default, so callers always see absence
		// as a failure.
		if (!preferences.contains(USER_PREFERENCE_KEY))
    		throw new NullPointerException();
		
		String serializedUserValues = preferences.getString(USER_PREFERENCE_KEY, "");
    	
    	return serializedUserValues;
	}

    private static void loadCapacityUnits(Context context)
    {
    	// Labels already loaded are kept; only clearLanguageData sets them back to null.
    	if (USER_UNITS != null) return;
    	
    	int count = UNITS_IDS.length;
    	
    	USER_UNITS = new String[count];
    	
    	for (int i = 0; i < count; i++)
    		USER_UNITS[i] = context.getString(UNITS_IDS[i]);
    }
    

    public static void saveUserValues(Context context, UserValues userValues)
    {
    	SharedPreferences preferences = getPreferences(context); //get the preferences object
        
    	String serializedUserValues = userValues.serialize();
    	
        SharedPreferences.Editor editor = preferences.edit(); //create editor
        
        editor.putString(USER_PREFERENCE_KEY, serializedUserValues); //save data
        
        editor.commit(); //write to storage
        
        // The in-memory copy is replaced after the write, so getters return the saved values from
        // now on.
        USER_VALUES = userValues;
    }
    
    public static boolean preferencesAreUndefined(SharedPreferences preferences)
    {
    	// Starts true so that a missing key, which throws, also reports undefined, just as an
    	// empty stored string does.
    	boolean result = true;
    	
    	try
    	{
    		String serializedUserValues = getSerializedUserValues(preferences);
    		result = Toolkit.valueIsEmpty(serializedUserValues);
    	}
    	catch (Exception e) { }
    	
    	return result;
    }
    
    public static SharedPreferences getPreferences(Context context)
	{
		Context sharedContext = SharedContextManagerCore.getMainContext(context);
		String preferencesFile = SharedContextManagerCore.getPreferencesFile();
		
		return sharedContext.getSharedPreferences(preferencesFile, Context.MODE_MULTI_PROCESS);
	}
    
    public static void removeAllData(Context context)
	{
		// The connection is closed before its file is deleted.
		Database.finalizeDatabase(); //close database connection
		
		try
		{
			File databaseFile = SharedContextManagerCore.getMainContext(context).getDatabasePath("database");
			databaseFile.delete(); //delete db file
			
			SharedPreferences preferences = getPreferences(context); //get user preferences
			SharedPreferences.Editor editor = preferences.edit(); //get preferences editor 
			// This removes every key in the file, including the range and time-of-day keys, but
			// static values already in memory are left as they are.
			editor.clear(); //delete all preferences data
			editor.commit(); //delete from storage
		}
		catch (Exception e) {	}		
	}
    
    public static void updateUserMeds()
    {
    	USER_MEDS.updateMeds();
    }
    
    public static final String USER_PREFERENCE_FILE = "preferenceslite";
    public static final String USER_PREFERENCE_KEY = "uservalues";
}
