/*
 * Walks the ad display order and remembers when the user last clicked an ad. On initialization it
 * reads the stored click time and finds the ad container. displayNextAd advances the shared
 * position and either shows the ad id at that position, passing whether the dismissal interval has
 * passed, or hides the container once the order is used up. Clicks are saved to the user
 * preferences with the current time.
 */
package com.braneren.bloodpressure.version.lite.ads;

import android.content.SharedPreferences;
import android.view.View;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.UIToolkit;

public abstract class AdManagerActivity extends AdDownloaderActivity
{
	private static final String AD_CLICK_PREFERENCE = "ad_click_time";	
	/**
	 * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
	 */
	private static final long AD_DISMISS_INTERVAL = 43200000l;
	
	private boolean adNotClicked = true;
	private View adContainer;
	
	@Override
	public void initializeApplication()
	{
		super.initializeApplication();
		
		updateAdClickStatus();
		loadAdViews();
	}
	
	protected void loadAdViews()
	{
		adContainer = findViewById(R.id.ad_container);
	}
	
	@Override
	protected void displayNextAd()
	{
		adDisplayPosition++;
		
		// Example: with the order {admob}, the first call shows index 0; a later call that reaches
		// 1 hides the container.
		if(adDisplayPosition >= adDisplayOrder.length)
		{
			hideAds();
		}
		else
		{
			String currentAdId = adDisplayOrder[adDisplayPosition];
			displayAd(currentAdId, adNotClicked);
		}		
	}
	
	/**
	 * Empty hook that subclasses override to show the ad for adId.
	 */
	protected void displayAd(String adId, boolean adNotClicked)	
	{}
	
	protected void hideAds()
	{
		UIToolkit.setNotGone(adContainer, false);
	}

	protected void adDisplayed()	
	{}
	
	private void updateAdClickStatus()
	{					
		long currentTime = System.currentTimeMillis();		
		long lastClickTime = getLastAdClickDate();		
			
		// With no stored click, lastClickTime is 0, so the check passes. Example: a click 13 hours
		// ago gives 46,800,000 > 43,200,000, which is true.
		adNotClicked = (currentTime - lastClickTime) > AD_DISMISS_INTERVAL; 
	}
	
	private long getLastAdClickDate()
	{
		long date = 0;
		
		SharedPreferences preferences = UserManager.getPreferences(this);
		
		if(preferences.contains(AD_CLICK_PREFERENCE))
		{
			date = preferences.getLong(AD_CLICK_PREFERENCE, 0);
		}
		
		return date;
	}

	/**
	 * Sets the flag at once so later displays in this session see it, then saves the time so the
	 * next initialization also sees it.
	 */
	protected void reportAdClicked(String trackingName)
	{
		adNotClicked = false;
		storeAdClick();
		trackButton(trackingName);
	}
	
	private void storeAdClick()
	{	
		long currentTime = System.currentTimeMillis();
		SharedPreferences preferences = UserManager.getPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putLong(AD_CLICK_PREFERENCE, currentTime);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		editor.commit();
	}
}
