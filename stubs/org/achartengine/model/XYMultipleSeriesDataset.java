// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries item)
	{
		series.add(item);
	}

	public void removeSeries(XYSeries item)
	{
		series.remove(item);
	}

	// a copy: callers remove series while walking it
	public XYSeries[] getSeries()
	{
		return series.toArray(new XYSeries[series.size()]);
	}
}
