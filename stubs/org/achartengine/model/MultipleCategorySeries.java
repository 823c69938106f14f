// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultipleCategorySeries implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<String[]> labels = new ArrayList<String[]>();
	private final List<double[]> values = new ArrayList<double[]>();

	/**
	 * The title is dropped; AChartEngine keeps it.
	 */
	public MultipleCategorySeries(String title)
	{}

	// one category: a label for each value
	public void add(String[] categoryLabels, double[] categoryValues)
	{
		labels.add(categoryLabels);
		values.add(categoryValues);
	}

	public void clear()
	{
		labels.clear();
		values.clear();
	}

	public int getCategoriesCount()
	{
		return labels.size();
	}

	public String[] getTitles(int index)
	{
		return labels.get(index);
	}

	public double[] getValues(int index)
	{
		return values.get(index);
	}
}
