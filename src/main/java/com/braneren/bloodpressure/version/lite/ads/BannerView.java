/*
 * An ImageView subclass with no added behaviour, offering both the code-only and the
 * layout-inflation constructors.
 */
package com.braneren.bloodpressure.version.lite.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BannerView extends ImageView
{
	public BannerView(Context context)
	{
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
