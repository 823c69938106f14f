/*
 * Chooses store-specific links, labels and codes from a single deployment target.
 * getDeploymentTarget returns TARGET_GOOGLE, so each switch below currently takes its Google
 * branch.
 */
package com.braneren.toolkit;

import android.app.Activity;

import com.braneren.bloodpressure.R;

public class MarketToolkit
{
	public static final int DEPLOYMENT_TARGET = 0;

	public static final int TARGET_GOOGLE = 0;
	public static final int TARGET_AMAZON = 1;
	public static final int TARGET_SAMSUNG = 2;
	public static final int TARGET_XIAOMI = 3;

	private static int getDeploymentTarget()
	{
		return TARGET_GOOGLE;
	}

	public static boolean hideProFeatures()
	{
		// False with the current target.
		return getDeploymentTarget() == TARGET_XIAOMI;
	}

	public static String getMarketLink(String packageName)
	{
		String link;
		// Xiaomi has no case here and gets the Google market link.
		switch(getDeploymentTarget()) {
		case TARGET_AMAZON:
			link = "http://www.amazon.com/gp/mas/dl/android/" + packageName;
			break;

		case TARGET_SAMSUNG:
			link = "samsungapps://ProductDetail/" + packageName;
			break;

		case TARGET_GOOGLE:
		default:
			link = "market://details?id=" + packageName;
			break;
		}
		return link;
	}

	public static String getFullRateMeText(Activity activity, int resource)
	{
		int marketNameRes = getMarketName();
		String format = activity.getString(resource);
		String marketName = activity.getString(marketNameRes);
		// The resource string must hold one format specifier that takes the market name, such as
		// %s.
		return String.format(format, marketName);
	}

	public static int getMarketName()
	{
		int marketNameRes;
		// Xiaomi falls to the Google label here too.
		switch(getDeploymentTarget()) {
		case TARGET_AMAZON:
			marketNameRes = R.string.rateme_amazon;
			break;

		case TARGET_SAMSUNG:
			marketNameRes = R.string.rateme_samsung;
			break;

		case TARGET_GOOGLE:
		default:
			marketNameRes = R.string.rateme_google;
		}
		return marketNameRes;
	}

	public static String getMarketCode()
	{
		String marketName;
		switch(getDeploymentTarget()){
		case TARGET_AMAZON:
			marketName = "amazon";
			break;

		case TARGET_SAMSUNG:
			marketName = "samsung";
			break;

		case TARGET_XIAOMI:
			marketName = "xiaomi";
			break;

		case TARGET_GOOGLE:
		default:
			// Also the result for any unknown target value.
			marketName = "google";
			break;
		}
		return marketName;
	}
}
