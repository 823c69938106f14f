// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.renderer;

import android.content.Context;

import org.achartengine.chart.PointStyle;

// the drawing settings are taken and dropped: nothing is drawn
public class XYSeriesRenderer extends SimpleSeriesRenderer
{
	private static final long serialVersionUID = 1L;

	// area filled outside the series line
	public enum FillOutsideLine
	{
		BOUNDS_ALL
	}

	public void setFillPoints(boolean fillPoints)
	{}

	public void setDisplayChartValues(boolean displayChartValues)
	{}

	public void setChartValuesTextSize(float chartValuesTextSize)
	{}

	public void setPointStyle(PointStyle pointStyle)
	{}

	public void setLineWidth(float lineWidth)
	{}

	public void setPointSize(float pointSize)
	{}

	public void setDrawLines(boolean drawLines)
	{}

	public void setInfinity(double infinity)
	{}

	public void addFillOutsideLine(FillOutsideLine fill)
	{}

	public void updateRendererForDPI(Context context)
	{}
}
