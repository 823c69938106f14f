/*
 * Public constants named SHARED_CONTEXT_ONLY and USER_PREFERENCE_FILE, which
 * SharedContextManagerCore looks up by field name.
 */
package com.braneren.bloodpressure.version;

public class SharedContextManager extends SharedContextManagerCore
{		
	public static final boolean SHARED_CONTEXT_ONLY = true;
	public static final String USER_PREFERENCE_FILE = "preferenceslite";
}
