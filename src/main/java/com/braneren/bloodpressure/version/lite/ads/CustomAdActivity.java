/*
 * Adds the app's own banner to the ad rotation. The latest downloaded CustomAd is kept. When the
 * current id matches braneren (ignoring case), its bitmap is shown if the ad is ready; otherwise
 * the rotation moves on. A click opens the ad URL in an internal webview or a web page and tracks
 * the ad's tag.
 */
package com.braneren.bloodpressure.version.lite.ads;

import android.view.View;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.version.lite.ads.download.CustomAd;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.InternalWebview;

public abstract class CustomAdActivity extends AdMobActivity
{	
	private static final String ORDER_TAG = "braneren";
	
	private BannerView customAdView;	
	/**
	 * Starts as an empty CustomAd, so display and click handling before the first download have an
	 * object to read.
	 */
	private CustomAd customAd = new CustomAd();	
	
	@Override
	protected void loadAdViews()
	{	
		super.loadAdViews();		
		customAdView = (BannerView)findViewById(R.id.adCustomView);		
	}

	@Override
	protected void updateCustomAd(CustomAd customAd)
	{
		this.customAd = customAd;
	}
	
	@Override
	protected void displayAd(String adId, boolean adNotClicked)
	{
		super.displayAd(adId, adNotClicked);
		
		// Hidden for every id first, so the custom banner only shows when this id selects it.
		showCustomAd(false);
		
		if(ORDER_TAG.equalsIgnoreCase(adId))
		{	
			if(customAd.readyForDisplay())
			{
				displayCustomAd();
			}
			else
			{
				// Moving on calls displayNextAd, which may call displayAd again for the next id or
				// hide all ads.
				displayNextAd(); 
			}
		}
		
		
	}

	private void displayCustomAd()
	{
		showCustomAd(true);				
		customAdView.setImageBitmap(customAd.bitmap);
	}
			
	public void onCustomAdClick(View v)
	{		
		String targetUrl = customAd.adUrl;
		
		if(Toolkit.valueNotEmpty(targetUrl))
		{
			if(customAd.showInWebview)
			{
				InternalWebview.display(this, targetUrl);
			}
			else
			{
				navigateToWebpage(targetUrl);
			}
		}
					
		// Tracking runs even when the target URL is empty.
		trackButton(customAd.trackingTag);
	}	
	
	protected void showCustomAd(boolean displayAd)
	{
		UIToolkit.setNotGone(customAdView, displayAd);
		adDisplayed();
	}	
}
