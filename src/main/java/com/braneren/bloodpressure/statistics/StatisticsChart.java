/*
 * Holds the date and time-of-day filter shared with subclasses and draws a doughnut chart of
 * per-range values from DatabaseStatistics.getStatsChartValues. initializeUI builds a fixed
 * renderer and inserts the chart view into graph_root. reloadGraphData then rebuilds the dataset
 * and one colored series renderer for each non-empty range, and shows an empty-state view when no
 * range has a value. reloadGraphData needs initializeUI to have run, since it uses the graph view
 * and the renderer created there.
 */
package com.braneren.bloodpressure.statistics;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseStatistics;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.UIToolkit;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class StatisticsChart extends MenuActivity
{

  /**************
   ** VARIABLES **
   **************/
  
  protected String dateFrom;
  protected String dateTo;
  /**
   * Filters that the subclass sets and that every chart and stats query reads; timeOfDay starts as
   * TimeOfDayRanges.UNDEFINED.
   */
  protected int timeOfDay = TimeOfDayRanges.UNDEFINED;
  
  private GraphicalView graph = null;
  /**
   * The chart view keeps this dataset and chartRenderer, so reloadGraphData refills both in place
   * and repaints rather than building a new view.
   */
  private MultipleCategorySeries dataset = new MultipleCategorySeries("");
  private XYMultipleSeriesRenderer chartRenderer;
  
  /****************
   ** MAIN LOGIC **
   ****************/
  
  @Override
  protected void initializeUI()
  {
    super.initializeUI();
    loadCharts();
  }
  
  /************
   ** CHARTS **
   ************/
  
  private void loadCharts()
  {
    createRenderer();
    createGraphs();
  }
  
  private void createRenderer()
  {
    chartRenderer = new XYMultipleSeriesRenderer();
    
    int labelColor = getResColor(R.color.black);
    chartRenderer.setLabelsColor(labelColor);
    chartRenderer.setShowLabels(false);

    chartRenderer.setPanEnabled(false);
    chartRenderer.setPanEnabled(false, false);
    chartRenderer.setZoomEnabled(false);
    chartRenderer.setZoomEnabled(false, false);
    
    // Four zero margins; labels, legend, pan and zoom are all turned off.
    chartRenderer.setMargins(new int[4]);
    chartRenderer.setShowLegend(false);
    
    // setInScroll(true) tells AChartEngine that the chart sits inside a scrolling layout.
    chartRenderer.setInScroll(true);
  }
  
  private void createGraphs()
  {
    ViewGroup root = ((ViewGroup) findViewById(R.id.graph_root));
    
    graph = ChartFactory.getDoughnutChartView(this, dataset, chartRenderer);
    graph.setFocusable(false);
    graph.setClickable(false);
    
    int minHeight = getMinChartHeight();
    graph.setMinimumHeight(minHeight);
    
    // Index 0 puts the chart before the other children of graph_root.
    root.addView(graph, 0);
  }
  
  private int getMinChartHeight()
  {
    Resources resources = getResources();
    return (resources.getDimensionPixelSize(R.dimen.min_summary_chart_height));
  }

  protected void reloadGraphData()
  {
    // Old slices and series renderers are cleared first, or each reload would add to them.
    clearData();
    
    double[] results = DatabaseStatistics.getStatsChartValues(dateFrom, dateTo, timeOfDay);
    SparseArray<String> nonEmptyValues = getNonEmptyValues(results);
    
    int count = nonEmptyValues.size();
    double[] values = new double[count];
    String[] labels = new String[count];
    
    for (int i = 0; i < count; i++)
    {
      // SparseArray keys come back in ascending order, so labels, values and renderers line up;
      // e.g. results with positive values only at 1 and 3 give two slices, range 1 then range 3,
      // each in the color for its range.
      int id = nonEmptyValues.keyAt(i);
      
      labels[i] = nonEmptyValues.get(id);
      values[i] = results[id];
      
      SimpleSeriesRenderer renderer = getSeriesRenderer(id);
      chartRenderer.addSeriesRenderer(renderer);
    }
    
    dataset.add(labels, values);
    graph.repaint();
    
    updateGraphVisibility(count);
  }
  
  private void updateGraphVisibility(int count)
  {
    // An empty chart hides the graph and its center view and shows graph_empty instead.
    boolean chartNotEmpty = ((count > 0) ? (true) : (false));
    
    UIToolkit.setNotInvisible(graph, chartNotEmpty);
    UIToolkit.setNotInvisible(this, R.id.graph_center, chartNotEmpty);
    UIToolkit.setNotInvisible(this, R.id.graph_empty, !(chartNotEmpty));
  }
  
  private SparseArray<String> getNonEmptyValues(double[] results)
  {
    // Checks the range count plus one entries, so results must be at least that long; only values
    // above zero get a slice.
    int count = (PressureRanges.getRangeCount() + 1);
    SparseArray<String> nonEmptyValues  = new SparseArray<String>();
    
    for (int i = 0; i < count; i++)
    {
      if (results[i] > 0)
      {
        String label = PressureRanges.getLabelForRange(i);
        nonEmptyValues.put(i, label);
      }
    }
    
    return (nonEmptyValues);
  }
  
  private void clearData()
  {
    dataset.clear();
    chartRenderer.removeAllRenderers();
  }
  
  private SimpleSeriesRenderer getSeriesRenderer(int id)
  {
    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
    
    int color = PressureRanges.getColorForRange(id);
    renderer.setColor(color);
    
    return (renderer);
  }
   
}
