// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.renderer;

import java.io.Serializable;

public class SimpleSeriesRenderer implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 here; AChartEngine starts at blue.
	 */
	private int color;

	public void setColor(int color)
	{
		this.color = color;
	}

	public int getColor()
	{
		return color;
	}
}
