/*
 * Holds one ad described by a JSON object: a display order, an image address, a target address, a
 * webview flag and a tracking tag, plus a bitmap that package code sets later. The string
 * constructor parses strictly and fills the fields only when the root is an object; any other root
 * leaves every field at its default. isAvailable reports whether an image address is present, and
 * readyForDisplay whether the bitmap has been set.
 */
package com.braneren.bloodpressure.version.lite.ads.download;

import android.graphics.Bitmap;

import com.braneren.toolkit.Toolkit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import net.minidev.json.parser.ParseException;

public class CustomAd
{
	private static final String TAG_ORDER = "order";
	private static final String TAG_IMAGE = "image";
	private static final String TAG_URL = "url";
	private static final String TAG_WEBVIEW = "webview";
	private static final String TAG_TRACKING = "tracking";
	
	public String[] adDisplayOrder = null;
	String imageUrl = null;
	public String adUrl = null;
	public boolean showInWebview = false;
	public String trackingTag = "";
	public Bitmap bitmap = null;
	
	public CustomAd()
	{
	}
	
	public CustomAd(String response) throws ParseException
	{
		Object root = JSONValue.parseStrict(response);
		
		if(root instanceof JSONObject)
		{
			parseResponse((JSONObject)root);
		}
	}

	private void parseResponse(JSONObject root)
	{
		adDisplayOrder = getOrder(root.get(TAG_ORDER));
		imageUrl = getString(root.get(TAG_IMAGE), null);
		adUrl = getString(root.get(TAG_URL), null);
		// Only text equal to "true", in any case, gives true; the JSON number 1 gives false.
		showInWebview = Boolean.parseBoolean(getString(root.get(TAG_WEBVIEW), "false"));
		trackingTag = getString(root.get(TAG_TRACKING), "");
	}

	private static String[] getOrder(Object node)
	{
		if(node instanceof JSONArray)
		{
			JSONArray array = (JSONArray)node;
			String[] order = new String[array.size()];
			
			for(int i = 0; i < order.length; i++)
			{
				// Each element is turned into text, so a JSON null element becomes the string
				// "null".
				order[i] = String.valueOf(array.get(i));
			}
			
			return order;
		}
		
		// A missing order, or one that is not an array, gives null rather than an empty array.
		return null;
	}

	private static String getString(Object node, String defaultValue)
	{
		if(node == null)
			return defaultValue;
		
		return node.toString();
	}

	void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public boolean isAvailable()
	{
		return Toolkit.valueNotEmpty(imageUrl);
	}

	public boolean readyForDisplay()
	{
		return bitmap != null;
	}
}
