/*
 * An activity that shows one of four charts picked from a spinner: pressure, pressure zones,
 * weight or pulse. Each pick runs switchChartTo, which empties the shared dataset and renderer,
 * attaches the series for that type and reloads them with the current filter. It then recalculates
 * the ranges and background, toggles the empty placeholder, and updates the filter controls and
 * the two-entry legend. Series arrays are created lazily per type and cached for the life of the
 * activity. The spinner opens itself once, shortly after the first resume, and the chosen type and
 * that flag are kept across recreation through the saved instance state.
 */
package com.braneren.bloodpressure.charts;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.charts.elements.ChartSeries;
import com.braneren.bloodpressure.charts.elements.ChartZoneSeries;
import com.braneren.bloodpressure.charts.filters.ChartsFilters;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.toolkit.UIToolkit;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class Charts extends ChartsFilters {
	
	@Override
	public int getContentViewId() {
		return R.layout.charts;
	}
	
	private View emptyView;
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private ChartRenderer chartRenderer;
	private ChartRangeCalculator rangeCalculator;
	
	private ChartSeries[] pressureSeries;
	private ChartSeries[] rangeSeries;
	private ChartSeries[] weightSeries;
	private ChartSeries[] pulseSeries;
	/**
	 * The named array fields are still null when this initializer runs, so all four slots start
	 * null. loadSeries fills the slot at index selectedType, and later calls reuse it.
	 */
	private ChartSeries[][] chartTypeSeries = new ChartSeries[][]{
			pressureSeries, rangeSeries, weightSeries, pulseSeries
			};
	
	private GraphicalView graph = null;
	private ChartSeries[] selectedSeries = null;
	private boolean chartSelectionHasBeenDisplayed = false;
	
	private final static int[] DEFAULT_LEGEND_COLORS = new int[] { R.color.chart_blue, R.color.chart_orange };
	private final static int[] PULSE_LEGEND_COLORS = new int[] { R.color.chart_green, R.color.red };
	private final static int[] PRESSURE_LEGEND_LABELS = { R.string.export_pressure_sys, R.string.export_pressure_dia };
	private final static int[] PULSE_LEGEND_LABELS = { R.string.export_pressure_pulse, R.string.export_pressure_arrhythmia };
	
	/**
	 * The spinner position is used directly as the chart type and as the index into
	 * chartTypeSeries, so this order must match the type constants.
	 */
	private final static int[] CHART_LABELS = (
			new int[] {
				R.string.chart_title_pressure,
				R.string.chart_title_pressure_zones,
				R.string.chart_title_weight,
				R.string.chart_title_pulse,
			} );
	
	@Override
	protected void initializeUI() {
		super.initializeUI();
		createRenderer();
		createGraphs();
		prepareSelection();
		// The renderer and the graph must exist before the first switch, because it repaints and
		// reconfigures them.
		switchChartTo( selectedType );
	}
	
	private void prepareSelection() {
		Spinner selectionSpinner = (Spinner)findViewById( R.id.graph_selection );
		ArrayAdapter<String> selectionAdapter = getSelectionAdapter();
		selectionSpinner.setAdapter( selectionAdapter );
		selectionSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
				switchChartTo( position );
			}
			public void onNothingSelected( AdapterView<?> parent ) { }
		} );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opens the selection only on first display. The flag is set only when the delayed click
		// actually runs.
		if ( !chartSelectionHasBeenDisplayed ) displayDelayedChartSelection();
	}
	
	private void displayDelayedChartSelection() {
		Handler handler = new Handler();
		handler.postDelayed( new Runnable() {
			public void run() {
				Spinner selectionSpinner = (Spinner)findViewById( R.id.graph_selection );
				selectionSpinner.performClick();
				chartSelectionHasBeenDisplayed = true;
			}
		}, 500 );
	}
	
	private ArrayAdapter<String> getSelectionAdapter() {
		// The closed spinner uses spinner_element and the drop-down rows use spinner_choice.
		// Labels are added in CHART_LABELS order, so each position lines up with its chart type.
		ArrayAdapter<String> selectionAdapter = new ArrayAdapter<String>( this, R.layout.spinner_element );
		selectionAdapter.setDropDownViewResource( R.layout.spinner_choice );
		for ( int labelRes : CHART_LABELS ) {
			String label = getString( labelRes );
			selectionAdapter.add( label );
		}
		return selectionAdapter;
	}
	
	private void createRenderer() {
		chartRenderer = new ChartRenderer();
		chartRenderer.prepare( this );
		rangeCalculator = new ChartRangeCalculator( chartRenderer );
	}
	
	private void createGraphs() {
		LinearLayout root = (LinearLayout)findViewById( R.id.graph_root );
		graph = ChartFactory.getTimeChartView( this, dataset, chartRenderer, "MM.dd" );
		root.addView( graph );
		emptyView = findViewById( R.id.graph_empty );
	}
	
	private void switchChartTo( int type ) {
		selectedType = type;
		// Only the pressure zone chart is drawn with the line chart override.
		boolean lineChartOverride = type == CHART_RANGE;
		graph.setLineChartOverride( lineChartOverride );
		clearSeries();
		addSeries();
		updateChartRanges();
		updateChartBackground();
		updateGraphDisplay();
		updateFilterVisibility();
		updateLegend();
	}
	
	private void clearSeries() {
		// Removal iterates the array returned by getSeries rather than the dataset itself. The
		// renderers are cleared too, so that series and renderers stay paired by index.
		XYSeries[] seriesArray = dataset.getSeries();
		for ( XYSeries series : seriesArray ) {
			dataset.removeSeries( series );
		}
		chartRenderer.removeAllRenderers();
	}
	
	private void addSeries() {
		selectedSeries = getSeries();
		// A freshly loaded array was already updated in loadSeries, so a newly selected type is
		// queried twice. Cached arrays pick up the current filter here.
		refreshChartData();
		for ( ChartSeries series : selectedSeries ) {
			addSeries( series );
		}
	}
	
	private void refreshChartData() {
		String condition = getFilterCondition();
		for ( ChartSeries series : selectedSeries ) {
			series.update( condition );
		}
	}
	
	private ChartSeries[] getSeries() {
		if ( chartTypeSeries[selectedType] == null ) loadSeries();
		return chartTypeSeries[selectedType]; 
	}
	
	private void loadSeries() {
		ChartSeries[] result = new ChartSeries[0];
		switch ( selectedType ) {
			// Pressure uses two series with indexes 0 and 1, and weight uses one. Pulse uses two
			// series on index 2 that differ only by the extra flag. Any other type leaves an empty
			// array.
			case CHART_PRESSURE : result = new ChartSeries[] { new ChartSeries( selectedType, 0 ), new ChartSeries( selectedType, 1 ) }; break;
			case CHART_RANGE : result = ChartZoneSeries.getPressureZoneSeries(); break;
			case CHART_WEIGHT : result = new ChartSeries[] { new ChartSeries( selectedType ) }; break;
			case CHART_PULSE : result = new ChartSeries[] { new ChartSeries( selectedType, 2 ), new ChartSeries( selectedType, 2, true ) }; break;
		}
		String condition = getFilterCondition();
		for ( ChartSeries series : result ) {
			series.update( condition );
		}
		chartTypeSeries[selectedType] = result;
	}
	
	private void addSeries( ChartSeries series ) {
		dataset.addSeries( series );
		XYSeriesRenderer seriesRenderer = series.getSeriesRenderer( this );
		chartRenderer.addSeriesRenderer( seriesRenderer );
	}
	
	@Override
	public void updateAfterFilterChange() {
		// A filter change rebuilds the current chart in full, including reloading its series.
		switchChartTo( selectedType );
	}
	
	private void updateGraphDisplay() {
		graph.repaint();
		boolean datasetIsEmpty = selectedSeriesIsEmpty();
		UIToolkit.setNotGone( emptyView, datasetIsEmpty );
		UIToolkit.setNotGone( graph, !datasetIsEmpty );
	}
	
	private boolean selectedSeriesIsEmpty() {
		// With no selected series the result stays false, so the graph view stays visible. For the
		// zone chart only the last series decides, and the earlier ones are ignored.
		boolean empty = false;
		if ( selectedSeries == null || selectedSeries.length == 0 ) {
			empty = false;
		} else if ( selectedType != CHART_RANGE ) {
			empty = true;
			for ( ChartSeries series : selectedSeries ) {
				empty &= ( series.getItemCount() == 0 );
			}
		} else {
			int datasetPosition = selectedSeries.length - 1;
			ChartSeries dataSeries = selectedSeries[datasetPosition];
			if ( dataSeries.getItemCount() == 0 )  empty = true;
		}
		return empty;
	}
	
	private void updateChartRanges() {
		// The zone chart uses proportional x padding taken from its last series. The other charts
		// use time-based padding over all their series.
		if ( selectedType == CHART_RANGE ) {
			rangeCalculator.updateNonTimeChartRanges( selectedSeries );
		} else {
			rangeCalculator.updateChartRanges( selectedSeries );
		}
	}
	
	private void updateChartBackground() {
		if ( selectedType == CHART_RANGE ) {
			// The zone chart background takes the color that PressureRanges returns for the index
			// equal to the range count.
			int rangeCount = PressureRanges.getRangeCount();
			int color = PressureRanges.getColorForRange( rangeCount );
			chartRenderer.setBackgroundColor( color );
		} else {
			chartRenderer.restoreDefaultBackgroundColor();
		}
	}
	
	protected void updateLegend() {
		boolean legendIsVisible = legendIsVisible();
		UIToolkit.setNotGone( this, R.id.graph_legend, legendIsVisible );
		if ( legendIsVisible ) {
			int[] legendColors = getLegendColors();
			String[] legendLabels = getLegendLabels();
			// Both arrays hold two entries: index 0 fills the left legend slot and index 1 the
			// right one.
			setLegendData( legendColors[0], legendLabels[0], R.id.graph_legend_left_color, R.id.graph_legend_left_label );
			setLegendData( legendColors[1], legendLabels[1], R.id.graph_legend_right_color, R.id.graph_legend_right_label );
		}
	}
	
	protected boolean legendIsVisible() {
		return selectedType == CHART_PRESSURE || selectedType == CHART_PULSE;
	}
	
	private int[] getLegendColors() {
		int[] colors;
		switch ( selectedType ) {
			case CHART_PULSE  : colors = PULSE_LEGEND_COLORS; break;
			default : colors = DEFAULT_LEGEND_COLORS; 
		}
		return colors;
	}
	
	protected String[] getLegendLabels() {
		int[] legendLabelIds = getLegendLabelIds();
		String[] labels;
		// Types without labels get two empty strings. updateLegend only asks for labels for
		// pressure and pulse, and both of them have labels.
		if ( legendLabelIds == null ) {
			labels = new String[]{ "", "" };
		} else {
			labels = new String[]{ getString( legendLabelIds[0] ), getString( legendLabelIds[1] ) };
		}
		return labels;
	}
	
	protected int[] getLegendLabelIds() {
		int[] ids;
		switch ( selectedType ) {
			case CHART_PRESSURE  : ids = PRESSURE_LEGEND_LABELS; break;
			case CHART_PULSE  : ids = PULSE_LEGEND_LABELS; break;
			default : ids = null;
		}
		return ids;
	}
	
	private void setLegendData( int colorRes, String label, int iconFieldId, int labelFieldId ) {
		int color = getResColor( colorRes );
		ImageView colorView = (ImageView)findViewById( iconFieldId );
		colorView.setBackgroundColor( color );
		TextView labelView = (TextView)findViewById( labelFieldId );
		labelView.setText( label );
		labelView.setTextColor( color );
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		outState.putBoolean( "chartSelectionHasBeenDisplayed", chartSelectionHasBeenDisplayed );
		outState.putInt( "selectedType", selectedType );
		super.onSaveInstanceState( outState );
	}
	
	@Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		chartSelectionHasBeenDisplayed = savedInstanceState.getBoolean( "chartSelectionHasBeenDisplayed" );
		// The restored type is applied through the spinner selection rather than directly. A
		// missing key gives 0.
		int previouslySelectedType = savedInstanceState.getInt( "selectedType", 0 );
		Spinner selectionSpinner = (Spinner)findViewById( R.id.graph_selection );
		selectionSpinner.setSelection( previouslySelectedType );
	}
	
}
