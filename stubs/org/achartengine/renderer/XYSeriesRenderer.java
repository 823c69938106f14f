// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.renderer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer
{
	private static final long serialVersionUID = 1L;

	// area filled outside the series line
	public enum FillOutsideLine
	{
		BOUNDS_ALL
	}

	private boolean fillPoints;
	private boolean displayChartValues;
	private float chartValuesTextSize;
	private PointStyle pointStyle;
	private float lineWidth;
	private float pointSize;
	private boolean drawLines = true;
	private double infinity;
	private float density = 1;
	private final List<FillOutsideLine> fillOutsideLines = new ArrayList<FillOutsideLine>();

	public void setFillPoints(boolean fillPoints)
	{
		this.fillPoints = fillPoints;
	}

	public void setDisplayChartValues(boolean displayChartValues)
	{
		this.displayChartValues = displayChartValues;
	}

	public void setChartValuesTextSize(float chartValuesTextSize)
	{
		this.chartValuesTextSize = chartValuesTextSize;
	}

	public void setPointStyle(PointStyle pointStyle)
	{
		this.pointStyle = pointStyle;
	}

	public void setLineWidth(float lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public void setPointSize(float pointSize)
	{
		this.pointSize = pointSize;
	}

	public void setDrawLines(boolean drawLines)
	{
		this.drawLines = drawLines;
	}

	public void setInfinity(double infinity)
	{
		this.infinity = infinity;
	}

	public void addFillOutsideLine(FillOutsideLine fill)
	{
		fillOutsideLines.add(fill);
	}

	// keeps the screen density of the context
	public void updateRendererForDPI(Context context)
	{
		density = context.getResources().getDisplayMetrics().density;
	}
}
