// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

// a plain view holding the chart's data and renderer; it draws nothing
public class GraphicalView extends View
{
	private final Object dataset;
	private final XYMultipleSeriesRenderer renderer;

	public GraphicalView(Context context, Object dataset, XYMultipleSeriesRenderer renderer)
	{
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void setLineChartOverride(boolean lineChartOverride)
	{}

	public void repaint()
	{
		postInvalidate();
	}

	// read access (the tests look at what the chart would draw)
	public Object getDataset()
	{
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer()
	{
		return renderer;
	}
}
