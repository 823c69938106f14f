/*
 * Downloads the image named by a CustomAd's imageUrl through AdDownloader's GET helper, decodes it
 * into a Bitmap and stores it on the ad, storing null when fetching or decoding fails.
 */
package com.braneren.bloodpressure.version.lite.ads.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class AdImageDownloader
{
	public static void downloadImage(CustomAd customAd)
	{
		// Locking on the ad makes concurrent downloads for the same ad run one after another.
		synchronized(customAd) {
			String imageUrl = customAd.imageUrl;
			Bitmap bitmap = downloadImageBitmap(imageUrl);
			customAd.setBitmap(bitmap);
		}
	}

	private static Bitmap downloadImageBitmap(String imageUrl)
	{
		InputStream inputStream = null;
		Bitmap bitmap = null;

		try	{
			inputStream = openImageStream(imageUrl);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch(Exception e) {
		} finally {
			// Runs whether decoding succeeded or threw, and tolerates the null stream left when
			// opening failed.
			safelyCloseStream(inputStream);
		}
		
		return bitmap;
	}

	private static InputStream openImageStream(String imageUrl) throws Exception
	{
		HttpEntity entity = AdDownloader.downloadEntityFromFeed(imageUrl);
		InputStream inputStream = entity.getContent();
		return inputStream;
	}

	private static void safelyCloseStream(Closeable stream)
	{
		if(stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}
}
