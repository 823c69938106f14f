// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// keeps what the project reads back (background, margins, range, pan limits, series renderers);
// the drawing settings are taken and dropped: nothing is drawn
public class XYMultipleSeriesRenderer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int backgroundColor;
	// top, left, bottom, right
	private int[] margins = new int[4];
	// min x, max x, min y, max y
	private final double[] range = new double[4];
	private double[] panLimits;
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();

	public void setChartTitle(String chartTitle)
	{}

	public void setAxesColor(int axesColor)
	{}

	public void setLabelsColor(int labelsColor)
	{}

	public void setXLabelsColor(int xLabelsColor)
	{}

	public void setYLabelsColor(int scale, int color)
	{}

	public void setGridColor(int gridColor)
	{}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setMarginsColor(int marginsColor)
	{}

	public void setApplyBackgroundColor(boolean applyBackgroundColor)
	{}

	public void setLabelsTextSize(float labelsTextSize)
	{}

	public void setAxisTitleTextSize(float axisTitleTextSize)
	{}

	public void setChartTitleTextSize(float chartTitleTextSize)
	{}

	public void setLegendTextSize(float legendTextSize)
	{}

	public void setXLabels(int xLabels)
	{}

	public void setYLabels(int yLabels)
	{}

	public void setYLabelsAlign(Paint.Align yLabelsAlign)
	{}

	public void setYLabelsVerticalPadding(float yLabelsVerticalPadding)
	{}

	public void setYLabelsHorizontalPadding(float yLabelsHorizontalPadding)
	{}

	public int[] getMargins()
	{
		return margins;
	}

	public void setMargins(int[] margins)
	{
		this.margins = margins;
	}

	public void setShowLabels(boolean showLabels)
	{}

	public void setShowLegend(boolean showLegend)
	{}

	public void setShowGrid(boolean showGrid)
	{}

	public void setZoomEnabled(boolean zoomEnabled)
	{}

	public void setZoomEnabled(boolean zoomXEnabled, boolean zoomYEnabled)
	{}

	public void setPanEnabled(boolean panEnabled)
	{}

	public void setPanEnabled(boolean panXEnabled, boolean panYEnabled)
	{}

	public void setInScroll(boolean inScroll)
	{}

	// the range shown: min x, max x, min y, max y
	public void setRange(double[] range)
	{
		System.arraycopy(range, 0, this.range, 0, this.range.length);
	}

	// no pan or zoom in this stand-in: the range set last
	public double[] getInitialRange()
	{
		return range;
	}

	public void setPanLimits(double[] panLimits)
	{
		this.panLimits = panLimits;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer)
	{
		seriesRenderers.add(renderer);
	}

	public void removeAllRenderers()
	{
		seriesRenderers.clear();
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public double[] getPanLimits()
	{
		return panLimits;
	}

	public int getSeriesRendererCount()
	{
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index)
	{
		return seriesRenderers.get(index);
	}
}
