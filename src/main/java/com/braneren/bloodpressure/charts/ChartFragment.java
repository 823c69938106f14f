/*
 * Shows the systolic and diastolic pressure series as a time chart inside a fragment whose view
 * starts hidden. No chart objects exist until the first show(). That call creates the renderer,
 * the graph view, the series and the filters once, then refreshes. Every later show() or
 * refreshCharts() only reloads the two series with the inherited filterCondition, recomputes
 * ranges through ChartRangeCalculator, and swaps between the graph and the empty placeholder.
 */
package com.braneren.bloodpressure.charts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.charts.elements.ChartSeries;
import com.braneren.bloodpressure.charts.filters.ChartFragmentFilters;
import com.braneren.bloodpressure.charts.filters.ChartsFilters;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartFragment extends ChartFragmentFilters {
	
	public final static String TAG = "ChartFragment";
	
	protected View view;
	private View emptyView;
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private ChartRenderer chartRenderer;
	private ChartRangeCalculator rangeCalculator;
	/**
	 * Both series use the pressure chart type, with indexes 0 and 1. The same instances are added
	 * to the dataset once and are updated in place on every refresh.
	 */
	private ChartSeries[] pressureSeries = new ChartSeries[]{ new ChartSeries( ChartsFilters.CHART_PRESSURE, 0 ), new ChartSeries( ChartsFilters.CHART_PRESSURE, 1 ) };
	private GraphicalView graph = null;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.main_fragment_chart, container, false );
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
	    this.view = view;
	    // Callers reveal the view with show(), which also builds the chart lazily. isDisplayed()
	    // and hide() need this field set, so they only work after this method has run.
	    view.setVisibility(View.GONE);
	    emptyView = view.findViewById( R.id.graph_empty );
	}
	
	public boolean isDisplayed() {
		return ( view.getVisibility() == View.VISIBLE );
	}
	
	public void hide() {
		view.setVisibility( View.GONE );
	}
	
	public void show() {
		view.setVisibility(View.VISIBLE);
		// graph doubles as the initialized flag, so the renderer, series and filters are set up
		// only once.
		if ( graph == null ) initializeCharts();
		refreshCharts();
	}
	
	protected void initializeCharts() {
		// The host activity must be a DefaultActivity, because the renderer and series read colors
		// and resources from it. The renderer is created before the graph view because
		// getTimeChartView binds to it.
		DefaultActivity parent = (DefaultActivity)getActivity();
		createRenderer( parent );
		createGraphs( parent );
		addSeries( parent );
		setupFilters();
	}
	
	private void createRenderer( DefaultActivity parent ) {
		chartRenderer = new ChartRenderer();
		chartRenderer.prepare( parent );
		rangeCalculator = new ChartRangeCalculator( chartRenderer );
	}
	
	private void createGraphs( DefaultActivity parent ) {
		View view = getView();
		LinearLayout root = (LinearLayout)view.findViewById( R.id.graph_root );
		graph = ChartFactory.getTimeChartView( parent, dataset, chartRenderer, "MM.dd" );
		root.addView( graph );
	}
	
	private void addSeries( DefaultActivity parent ) {
		for ( ChartSeries series : pressureSeries ) {
			dataset.addSeries( series );
			XYSeriesRenderer seriesRenderer = series.getSeriesRenderer( parent );
			chartRenderer.addSeriesRenderer( seriesRenderer );
		}
	}
	
	@Override
	public void refreshCharts() {
		// Before the first show() there is no graph or range calculator yet, so refreshes from
		// filter changes are ignored.
		if ( graph == null ) return;
		updateSeries();
		updateChartRanges();
		updateGraphDisplay();
	}
	
	private void updateSeries() {
		for ( ChartSeries series : pressureSeries ) {
			series.update( filterCondition );
		}
	}
	
	private void updateChartRanges() {
		rangeCalculator.updateChartRanges( pressureSeries );
	}
	
	private void updateGraphDisplay() {
		graph.repaint();
		boolean datasetIsEmpty = pressureSeriesIsEmpty();
		UIToolkit.setNotGone( emptyView, datasetIsEmpty );
		UIToolkit.setNotGone( graph, !datasetIsEmpty );
	}
	
	/**
	 * True only when every series has zero items. A single non-empty series keeps the graph
	 * visible.
	 */
	private boolean pressureSeriesIsEmpty() {
		boolean empty = true;
		for ( ChartSeries series : pressureSeries ) {
			empty &= ( series.getItemCount() == 0 );
		}
		return empty;
	}
	
}
