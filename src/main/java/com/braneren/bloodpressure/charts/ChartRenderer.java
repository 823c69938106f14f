/*
 * Configures an AChartEngine multi-series renderer from app resources: axis and grid colors,
 * background, label sizes, margins, and zoom and pan limited to the x axis. prepare() must run
 * before the renderer is handed to a chart. The resource background color is remembered so that
 * restoreDefaultBackgroundColor() can undo a color set by a caller.
 */
package com.braneren.bloodpressure.charts;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

import com.braneren.bloodpressure.R;
import com.braneren.templates.DefaultActivity;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartRenderer extends XYMultipleSeriesRenderer {

	private static final long serialVersionUID = 5639977770147155581L;
	
	@SuppressWarnings("deprecation")
	@Override
	public void setChartTitle( String chartTitle ) {
		super.setChartTitle( chartTitle );
	}
	
	private int defaultBackgroundColor = Color.WHITE;
	
	public void prepare( DefaultActivity parent ) {
		setChartColors( parent );
		setChartSizes( parent );
		setChartLegend( parent );
		setChartInteraction();
	}
	
	private void setChartColors( DefaultActivity parent ) {
		int axesColor = parent.getResColor( R.color.chart_axis );
		setAxesColor( axesColor );
		setLabelsColor( axesColor );
		setXLabelsColor( axesColor );
		setYLabelsColor( 0, axesColor );
		setGridColor( parent.getResColor( R.color.chart_grid ) );
		defaultBackgroundColor = parent.getResColor( R.color.background );
		setBackgroundColor( defaultBackgroundColor );
		setMarginsColor( defaultBackgroundColor );
		// Without this flag the background color set above is not painted.
		setApplyBackgroundColor( true );
	}
	
	private void setChartSizes( DefaultActivity parent ) {
		Resources resources = parent.getResources();
		int fontSize = resources.getDimensionPixelSize( R.dimen.chart_label_size );
		setLabelsTextSize( fontSize );
		setAxisTitleTextSize( fontSize );
		setChartTitleTextSize( fontSize );
		setLegendTextSize( fontSize );
		setXLabels( 10 );
		setYLabels( 10 );
		setYLabelsAlign( Paint.Align.RIGHT );
		setYLabelsAlign( Paint.Align.RIGHT );
		// Shifts the y labels up by a third of the font size. This is integer division, so a 20 px
		// font gives -6.
		setYLabelsVerticalPadding( - ( fontSize / 3 ) );
		setYLabelsHorizontalPadding( 5 );
		int[] margins = getMargins();
		margins[0] = 0;
		// Margins are ordered top, left, bottom, right. The left margin grows by 1.25 font sizes,
		// truncated to int, so a 20 px font adds 25.
		margins[1] += fontSize * 1.25;
		margins[2] = 0;
		setMargins( margins );
	}
	
	private void setChartLegend( DefaultActivity parent ) {
		setShowLabels( true );
		setShowLegend( false );
		setShowGrid( true );
	}
	
	private void setChartInteraction() {
		setZoomEnabled( true );
		// The two-argument forms limit zoom and pan to the x axis.
		setZoomEnabled( true, false );
		setPanEnabled( true );
		setPanEnabled( true, false );
	}
	
	public void restoreDefaultBackgroundColor() {
		setBackgroundColor( defaultBackgroundColor );
	}
	
}
