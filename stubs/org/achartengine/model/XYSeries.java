// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYSeries implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<Double> xValues = new ArrayList<Double>();
	private final List<Double> yValues = new ArrayList<Double>();

	/**
	 * The title is dropped here; AChartEngine's XYSeries keeps it for getTitle.
	 */
	public XYSeries(String title)
	{}

	// appends the point as given
	public void addRaw(double x, double y)
	{
		xValues.add(x);
		yValues.add(y);
	}

	public void clear()
	{
		xValues.clear();
		yValues.clear();
	}

	public int getItemCount()
	{
		return xValues.size();
	}

	// an empty series gives MAX_VALUE as minimum and -MAX_VALUE as maximum,
	// so it does not change limits merged over several series
	public double getMinX()
	{
		return min(xValues);
	}

	public double getMaxX()
	{
		return max(xValues);
	}

	public double getMinY()
	{
		return min(yValues);
	}

	public double getMaxY()
	{
		return max(yValues);
	}

	// label of a point; null means no custom label
	public String getValueCustomLabel(double valueX, double valueY)
	{
		return null;
	}

	private static double min(List<Double> values)
	{
		double result = Double.MAX_VALUE;
		for (double value : values)
		{
			result = Math.min(result, value);
		}
		return result;
	}

	private static double max(List<Double> values)
	{
		double result = -Double.MAX_VALUE;
		for (double value : values)
		{
			result = Math.max(result, value);
		}
		return result;
	}

	public double getX(int index)
	{
		return xValues.get(index);
	}

	public double getY(int index)
	{
		return yValues.get(index);
	}
}
