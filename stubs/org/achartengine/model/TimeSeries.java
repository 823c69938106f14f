// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries
{
	private static final long serialVersionUID = 1L;

	public TimeSeries(String title)
	{
		super(title);
	}

	// x is the date in milliseconds
	public void add(Date date, double value)
	{
		addRaw(date.getTime(), value);
	}
}
