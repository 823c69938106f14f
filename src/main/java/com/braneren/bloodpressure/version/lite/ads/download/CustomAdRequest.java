/*
 * Builds the JSON body of an ad request describing the device and app: a screen density bucket,
 * the default locale, the market code from MarketToolkit and the package version code. Each add
 * method writes one key onto the shared JSONObject. If an exception escapes any of them,
 * getAdRequest returns an empty string instead of partial JSON.
 */
package com.braneren.bloodpressure.version.lite.ads.download;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.braneren.toolkit.MarketToolkit;

import java.util.Locale;

import net.minidev.json.JSONObject;

public class CustomAdRequest
{
	private static final String TAG_APP_VERSION = "version";
	private static final String TAG_MARKET = "market";
	private static final String TAG_LANGUAGE = "language";
	private static final String TAG_DPI = "dpi";
	
	private static final int DENSITY_XHIGH = 320;
	/**
	 * Raw value of the xlarge screen size, used in the mask test in isScreenLarge.
	 */
	private static final int SCREENLAYOUT_SIZE_XLARGE = 4;

	public static String getAdRequest(Activity activity)
	{
		String requestString = "";
		
		try {
			JSONObject requestRoot = new JSONObject();
			addDpiNode(requestRoot, activity);
			addLanguageNode(requestRoot);
			addMarketNode(requestRoot);
			addAppVersion(requestRoot, activity);
			requestString = requestRoot.toString();
		} catch (Exception e) {
		}

		return requestString;
	}

	@SuppressWarnings("unchecked")
	private static void addDpiNode(JSONObject requestRoot, Activity activity)
	{
		String dpiValue = getScreenDensity(activity);
		requestRoot.put(TAG_DPI, dpiValue);
	}

	private static String getScreenDensity(Activity activity)
	{
		// Stays mdpi if reading the window or configuration throws.
		String dpiString = "mdpi";

		try {
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();

			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			boolean screenLarge = isScreenLarge(activity);
			// Large and xlarge screens report xhdpi whatever their real density.
			if(screenLarge == true)
				dpiString = "xhdpi";
			else {
				int densityDpi = metrics.densityDpi;
				dpiString = getStringForDpi(densityDpi);
			}
		} catch (Exception e) {
		}

		return dpiString;
	}

	private static boolean isScreenLarge(Activity activity)
	{
		boolean result = false;
		
		Resources resources = activity.getResources();
		Configuration config = resources.getConfiguration();
		int screenLayout = config.screenLayout;
		// Size values are small 1, normal 2, large 3 and xlarge 4, tested by masking: normal gives
		// 2 & 3 = 2, not 3, and 2 & 4 = 0, so it is false; large gives 3 & 3 = 3; xlarge gives 4 &
		// 4 = 4.
		boolean isLarge = (screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		boolean isXLarge = (screenLayout & SCREENLAYOUT_SIZE_XLARGE) == SCREENLAYOUT_SIZE_XLARGE;
		if(isLarge || isXLarge)
			result = true;
		
		return result;
	}

	private static String getStringForDpi(int densityDpi)
	{
		String dpi;
		// Only the exact densities 320, 240 and 120 get their own bucket; any other value, such as
		// 480 or 213, falls to mdpi.
		switch (densityDpi) {
			case DENSITY_XHIGH:
				dpi = "xhdpi";
				break;
				
			case DisplayMetrics.DENSITY_HIGH:
				dpi = "hdpi";
				break;
				
			case DisplayMetrics.DENSITY_LOW:
				dpi = "ldpi";
				break;
				
			case DisplayMetrics.DENSITY_MEDIUM:
			default:
				dpi = "mdpi";
		}
		
		return dpi;
	}

	@SuppressWarnings("unchecked")
	private static void addLanguageNode(JSONObject requestRoot)
	{
		String languageCode = getLanguageCode();
		requestRoot.put(TAG_LANGUAGE, languageCode);
	}

	private static String getLanguageCode()
	{
		Locale locale = Locale.getDefault();
		// Yields language plus country, such as en_US, or only the language when no country is
		// set.
		return locale.toString();
	}

	@SuppressWarnings("unchecked")
	private static void addMarketNode(JSONObject requestRoot)
	{
		String marketName = MarketToolkit.getMarketCode();
		requestRoot.put(TAG_MARKET, marketName);
	}

	@SuppressWarnings("unchecked")
	private static void addAppVersion(JSONObject requestRoot, Activity activity)
	{
		int version = 0;
		try {
			PackageManager manager = activity.getPackageManager();
			String packageName = activity.getPackageName();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			version = info.versionCode;
		} catch (Exception e) {
		}
		// Written as a number, and 0 when the package lookup fails.
		requestRoot.put(TAG_APP_VERSION, version);
	}
}
