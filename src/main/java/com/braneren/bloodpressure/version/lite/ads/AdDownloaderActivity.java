/*
 * Fetches ad data in the background on every resume and hands it to subclasses. An AsyncTask sends
 * a request string built from this activity, downloads the ad image only when the ad is available,
 * and then, on the UI thread, stores the display order. It passes the ad to updateCustomAd, resets
 * the position and calls displayNextAd. Subclasses walk adDisplayOrder using adDisplayPosition.
 */
package com.braneren.bloodpressure.version.lite.ads;

import android.os.AsyncTask;

import com.braneren.bloodpressure.main.MainActivityCore;
import com.braneren.bloodpressure.version.lite.ads.download.AdDownloader;
import com.braneren.bloodpressure.version.lite.ads.download.AdImageDownloader;
import com.braneren.bloodpressure.version.lite.ads.download.CustomAd;
import com.braneren.bloodpressure.version.lite.ads.download.CustomAdRequest;

public abstract class AdDownloaderActivity extends MainActivityCore
{
	private static final String[] DEFAULT_AD_DISPLAY_ORDER = new String[] {
			"admob" 
	};
	
	protected String[] adDisplayOrder = DEFAULT_AD_DISPLAY_ORDER;
	/**
	 * The value -1 means nothing has been shown yet; displayNextAd increments before indexing, so
	 * its first call uses index 0.
	 */
	protected int adDisplayPosition = -1;	
		
	@Override
	protected void onResume()
	{
		super.onResume();
		// Because this runs on each resume, every return to the activity starts a new request and
		// restarts the ad order.
		downloadAdData();		 
	}

	private void downloadAdData()
	{
		String request = CustomAdRequest.getAdRequest(this);
		
		AdDownloadTask adDownloadTask = new AdDownloadTask();
		adDownloadTask.execute(request);					
	}

	private class AdDownloadTask extends AsyncTask<String, Void, CustomAd>
    {			
        @Override
        protected void onPreExecute()
        {
            			
		}

		@Override
		protected CustomAd doInBackground(String... params)
		{
			CustomAd ad;
			
			try
			{
				String requestString = params[0];
				ad = AdDownloader.requestAd(requestString);
				
				if(ad.isAvailable())
				{
					AdImageDownloader.downloadImage(ad);
				}
			}
			catch(Exception e)
			{
				// Any failure, including a null ad or an image error, yields a fresh CustomAd, so
				// onPostExecute always receives a non-null ad.
				ad = new CustomAd();
			} 
			
			return ad;
		}
					
		@Override
		protected void onPostExecute(CustomAd customAd)
		{	
			parseAdData(customAd);
		}        
		
	}
	
	private void parseAdData(CustomAd customAd)
	{
		// A missing or empty order in the downloaded ad falls back to the single default entry.
		if(customAd.adDisplayOrder != null && customAd.adDisplayOrder.length > 0)
		{
			adDisplayOrder = customAd.adDisplayOrder;			
		}
		else
		{
			adDisplayOrder = DEFAULT_AD_DISPLAY_ORDER;
		}
		
		updateCustomAd(customAd);
		
		// The reset comes after updateCustomAd, so displayNextAd starts at the first entry of the
		// new order with the new ad already stored.
		adDisplayPosition = -1;
		displayNextAd();	
	}
	
	protected abstract void displayNextAd();
	protected abstract void updateCustomAd(CustomAd customAd);	
}
