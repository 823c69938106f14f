// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String chartTitle;
	private int axesColor;
	private int labelsColor;
	private int xLabelsColor;
	private final Map<Integer, Integer> yLabelsColors = new HashMap<Integer, Integer>();
	private int gridColor;
	private int backgroundColor;
	private int marginsColor;
	private boolean applyBackgroundColor;
	private float labelsTextSize;
	private float axisTitleTextSize;
	private float chartTitleTextSize;
	private float legendTextSize;
	private int xLabels;
	private int yLabels;
	private Paint.Align yLabelsAlign;
	private float yLabelsVerticalPadding;
	private float yLabelsHorizontalPadding;
	// top, left, bottom, right
	private int[] margins = new int[4];
	private boolean showLabels = true;
	private boolean showLegend = true;
	private boolean showGrid;
	private boolean zoomEnabled;
	private boolean zoomXEnabled;
	private boolean zoomYEnabled;
	private boolean panEnabled;
	private boolean panXEnabled;
	private boolean panYEnabled;
	private boolean inScroll;
	// min x, max x, min y, max y
	private final double[] range = new double[4];
	private double[] panLimits;
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();

	public void setChartTitle(String chartTitle)
	{
		this.chartTitle = chartTitle;
	}

	public void setAxesColor(int axesColor)
	{
		this.axesColor = axesColor;
	}

	public void setLabelsColor(int labelsColor)
	{
		this.labelsColor = labelsColor;
	}

	public void setXLabelsColor(int xLabelsColor)
	{
		this.xLabelsColor = xLabelsColor;
	}

	public void setYLabelsColor(int scale, int color)
	{
		yLabelsColors.put(scale, color);
	}

	public void setGridColor(int gridColor)
	{
		this.gridColor = gridColor;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setMarginsColor(int marginsColor)
	{
		this.marginsColor = marginsColor;
	}

	public void setApplyBackgroundColor(boolean applyBackgroundColor)
	{
		this.applyBackgroundColor = applyBackgroundColor;
	}

	public void setLabelsTextSize(float labelsTextSize)
	{
		this.labelsTextSize = labelsTextSize;
	}

	public void setAxisTitleTextSize(float axisTitleTextSize)
	{
		this.axisTitleTextSize = axisTitleTextSize;
	}

	public void setChartTitleTextSize(float chartTitleTextSize)
	{
		this.chartTitleTextSize = chartTitleTextSize;
	}

	public void setLegendTextSize(float legendTextSize)
	{
		this.legendTextSize = legendTextSize;
	}

	public void setXLabels(int xLabels)
	{
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels)
	{
		this.yLabels = yLabels;
	}

	public void setYLabelsAlign(Paint.Align yLabelsAlign)
	{
		this.yLabelsAlign = yLabelsAlign;
	}

	public void setYLabelsVerticalPadding(float yLabelsVerticalPadding)
	{
		this.yLabelsVerticalPadding = yLabelsVerticalPadding;
	}

	public void setYLabelsHorizontalPadding(float yLabelsHorizontalPadding)
	{
		this.yLabelsHorizontalPadding = yLabelsHorizontalPadding;
	}

	public int[] getMargins()
	{
		return margins;
	}

	public void setMargins(int[] margins)
	{
		this.margins = margins;
	}

	public void setShowLabels(boolean showLabels)
	{
		this.showLabels = showLabels;
	}

	public void setShowLegend(boolean showLegend)
	{
		this.showLegend = showLegend;
	}

	public void setShowGrid(boolean showGrid)
	{
		this.showGrid = showGrid;
	}

	public void setZoomEnabled(boolean zoomEnabled)
	{
		this.zoomEnabled = zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomXEnabled, boolean zoomYEnabled)
	{
		this.zoomXEnabled = zoomXEnabled;
		this.zoomYEnabled = zoomYEnabled;
	}

	public void setPanEnabled(boolean panEnabled)
	{
		this.panEnabled = panEnabled;
	}

	public void setPanEnabled(boolean panXEnabled, boolean panYEnabled)
	{
		this.panXEnabled = panXEnabled;
		this.panYEnabled = panYEnabled;
	}

	public void setInScroll(boolean inScroll)
	{
		this.inScroll = inScroll;
	}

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
