/*
 * Caches enabled and disabled medications as id-to-name maps read from the database and derives
 * the default selection string from the enabled ones. Both maps and the selection stay empty until
 * updateMeds runs. getMedsListForEntry returns all enabled meds in stored order, followed by any
 * selected ids that are not enabled.
 */
package com.braneren.bloodpressure.user;

import com.braneren.bloodpressure.database.sub.DatabaseMeds;
import com.braneren.bloodpressure.main.entries.adapters.EntryMedsManager;

import java.util.LinkedHashMap;
import java.util.Vector;

public class UserMeds 
{
	public void updateMeds()
    {
    	this.enabledMeds = DatabaseMeds.getUserMeds(DatabaseMeds.MED_ENABLED); //load the list of active med names
    	this.disabledMeds = DatabaseMeds.getUserMeds(DatabaseMeds.MED_DISABLED); //load the list of disabled med names
    	
    	updateDefaultMedsSelection();
    }
    
    private void updateDefaultMedsSelection()
	{
		// Recomputed on every reload, so the default selection follows the current enabled list.
		this.defaultMedsSelection = EntryMedsManager.getSerializedIds(this.enabledMeds);
	}
    
    public boolean activeMedsPresent()
    {
    	return this.enabledMeds.size() > 0;
    }
    
    public LinkedHashMap<String, String> getMedsListForEntry(Vector<String> selectedMeds)
    {
    	@SuppressWarnings("unchecked")
		LinkedHashMap<String, String> result = (LinkedHashMap<String, String>)this.enabledMeds.clone();
		addDisabledMeds(result, selectedMeds);
		
		return result;
    }
    
    private void addDisabledMeds(LinkedHashMap<String, String> result, Vector<String> selectedMeds)
	{
		// Appended ids keep the selection's order, a repeated id is added once, and an id found in
		// neither map gets an empty name.
		for (String key : selectedMeds)
			if (!result.containsKey(key))
			{
				String name = getNameForId(key);
				result.put(key, name);
			}
	}

    public String getNameForId(String key)
    {
		String name = this.enabledMeds.get(key);
		
		if (name == null)
			name = this.disabledMeds.get(key);
		
		if (name == null)
			name = "";
		
		return name;
	}
    
    private LinkedHashMap<String, String> enabledMeds = new LinkedHashMap<String, String>(); //list of active meds
    private LinkedHashMap<String, String> disabledMeds = new LinkedHashMap<String, String>(); //list of disabled meds
    protected String defaultMedsSelection = "";
}
