// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory
{
	private ChartFactory()
	{
	}

	// the date format of the x labels is not kept: nothing is drawn
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format)
	{
		return new GraphicalView(context, dataset, renderer);
	}

	public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries dataset,
			XYMultipleSeriesRenderer renderer)
	{
		return new GraphicalView(context, dataset, renderer);
	}
}
