package com.braneren.bloodpressure.version.lite.ads;

//Stand-in for the AdMob layer: AdMob (Google's ad service) is not rebuilt here.
//It shows nothing for the "admob" ad and passes on to the next ad of the order,
//as the AdMob view did when it received no ad.

import android.os.Handler;
import android.os.Looper;

public abstract class AdMobActivity extends AdManagerActivity
{
	private static final String ORDER_TAG = "admob";
	
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	protected void displayAd(String adId, boolean adNotClicked)
	{
		super.displayAd(adId, adNotClicked);
		
		if(ORDER_TAG.equalsIgnoreCase(adId))
		{
			skipAd();
		}
	}
	
	//Posted, not called: the subclass's displayAd goes on after this one returns
	//(it hides its own banner), so the next ad is displayed only after that
	private void skipAd()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				displayNextAd();
			}
		});
	}
}
