/*
 * Picks the Context whose package data the app uses: either the caller's own, or one created for
 * the package named by the shared user id or a fixed trial package. getContext makes the decision,
 * and the other getters only fix its shared and trial flags. The two settings come from public
 * static fields looked up by name on the class returned by Toolkit.getExtendedClass, with defaults
 * used when that lookup fails.
 */
package com.braneren.bloodpressure.version;

import java.lang.reflect.Field;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.braneren.toolkit.Toolkit;

public class SharedContextManagerCore 
{
	protected static final String DEFAULT_PREFERENCE_FILE = "preferences";
	protected static final String TRIAL_PACKAGENAME = "com.braneren.bloodpressuretrial";	
		
	public static Context getMainContext(Context context)
	{
		return getContext(context, false, false);
	}
	
	public static Context getSharedContext(Context context)
	{
		return getContext(context, true, false);
	}
	
	public static Context getSharedContext(Context context, boolean trial)
	{
		return getContext(context, true, trial);
	}	

	/**
	 * Any failure, including a failed flag lookup or an unknown package name, leaves the caller's
	 * own context as the result.
	 */
	public static Context getContext(Context context, boolean shared, boolean trial)
	{			
		Context sharedContext = context;
		
		try
		{
			// The flag lookup runs first, so if it throws, the shared argument is never checked
			// and the original context is returned even when shared is true.
			if(sharedContextOnly() || shared)
			{
				String sharedUserId = getSharedUserId(context, trial);
				if(Toolkit.valueNotEmpty(sharedUserId))
				{
				  // The shared user id string is used as a package name here; in trial mode it is
				  // the fixed trial package.
				  sharedContext = context.createPackageContext(sharedUserId, Context.CONTEXT_RESTRICTED);
				}				
			}
		} 
		catch(Exception e)
		{

		}

		return sharedContext;
	}	

	/**
	 * Returns null when the package is not found or declares no shared user id, and getContext
	 * then keeps the original context.
	 */
	private static String getSharedUserId(Context context, boolean trial)
	{
		String sharedUserId = null;
		
		if(trial)
		{
			sharedUserId = TRIAL_PACKAGENAME;
		}
		else
		{
			try
			{
				String packageName = Toolkit.getPackageName(context);
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				sharedUserId = packageInfo.sharedUserId;
			} 
			catch(PackageManager.NameNotFoundException e)
			{

			}
		}
		
		return sharedUserId;
	}

	/**
	 * Throws if the class lookup or the field read fails, so callers must catch it.
	 */
	public static boolean sharedContextOnly() throws Exception	
	{
		Class<?> src = Toolkit.getExtendedClass(SharedContextManagerCore.class, "SharedContextManager");
		Field f = src.getField("SHARED_CONTEXT_ONLY");
		return f.getBoolean(null);
	}

	/**
	 * Falls back to DEFAULT_PREFERENCE_FILE on any reflection failure.
	 */
	public static String getPreferencesFile()	
	{
		String preferenceFile = DEFAULT_PREFERENCE_FILE;
		
		try
		{
			Class<?> src = Toolkit.getExtendedClass(SharedContextManagerCore.class, "SharedContextManager");		
			Field f = src.getField("USER_PREFERENCE_FILE");
			preferenceFile = (String)(f.get(null));
		}
		catch(Exception e)
		{
			
		}
		
		return preferenceFile;
	}	
}
