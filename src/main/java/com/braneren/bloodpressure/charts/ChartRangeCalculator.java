/*
 * Turns the combined extent of chart series into padded x/y ranges and gives them to a
 * ChartRenderer as both the visible range and the pan limits. seriesLimits is rebuilt from scratch
 * on each update and then padded. The time chart pads x by a fixed number of days in milliseconds,
 * while the non-time chart pads x by 20% of its span with a minimum of 5. Both pad y by 20% of its
 * span with a minimum of 1.
 */
package com.braneren.bloodpressure.charts;

import com.braneren.bloodpressure.charts.elements.ChartSeries;

public class ChartRangeCalculator {
	
	private final static double X_PADDING_MODIFIER = 0.2;
	private final static double X_MIN_PADDING = 5.0;
	private final static double Y_PADDING_MODIFIER = 0.2;
	private final static double Y_MIN_PADDING = 1.0;
	private final static int X_MIN = 0;
	private final static int X_MAX = 1;
	private final static int Y_MIN = 2;
	private final static int Y_MAX = 3;
	/**
	 * Three days in milliseconds is added to each side of the visible range. Pan limits use five
	 * days, so panning can go a little past the shown window.
	 */
	private final static long X_DISPLAY_PADDING = 3 * 24 * 60 * 60 * 1000;
	private final static long X_PAN_PADDING = 5 * 24 * 60 * 60 * 1000 ;
	
	private double[] displayLimits = null;
	private double[] panLimits = null;
	private double[] seriesLimits = null;
	
	private ChartRenderer chartRenderer;
	
	public ChartRangeCalculator( ChartRenderer chartRenderer ) {
		this.chartRenderer = chartRenderer;
	}
	
	public void updateChartRanges( ChartSeries... series ) {
		// Reset so that limits from a previous chart type never widen the new range. At least one
		// non-null series is needed, since getLimits reads seriesLimits.
		seriesLimits = null;
		for ( ChartSeries serie : series ) {
			if ( serie == null ) continue;
			updateChartLimitsWithSeries( serie );
		}
		displayLimits = getLimits( X_DISPLAY_PADDING );
        panLimits = getLimits( X_PAN_PADDING );
		updateRenderer();
	}
	
	private void updateChartLimitsWithSeries( ChartSeries series ) {
		double minX = series.getMinX();
		double maxX = series.getMaxX();
		double minY = series.getMinY();
		double maxY = series.getMaxY();
		if ( seriesLimits == null ) {
			seriesLimits = new double[] { minX, maxX, minY, maxY };
		} else {
			if ( seriesLimits[X_MIN] > minX ) seriesLimits[X_MIN] = minX;
			if ( seriesLimits[X_MAX] < maxX ) seriesLimits[X_MAX] = maxX;
			if ( seriesLimits[Y_MIN] > minY ) seriesLimits[Y_MIN] = minY;
			if ( seriesLimits[Y_MAX] < maxY ) seriesLimits[Y_MAX] = maxY;
		}
	}
	
	private double[] getLimits( float xPadding ) {
		double[] initialRange = chartRenderer.getInitialRange();
		// The array is cloned so that only its first four entries are replaced and the renderer's
		// own initial range array is not written to.
		double[] result = initialRange.clone();
		result[X_MIN] = seriesLimits[X_MIN] - xPadding;
		result[X_MAX] = seriesLimits[X_MAX] + xPadding;
		// Example: y from 70 to 140 gives padding 14 and a range of 56 to 154. A flat series at
		// 120 gives padding max(0, 1) = 1 and a range of 119 to 121.
		double yPadding = Math.max( ( seriesLimits[Y_MAX] - seriesLimits[Y_MIN] ) * Y_PADDING_MODIFIER, Y_MIN_PADDING );
		result[Y_MIN] = seriesLimits[Y_MIN] - yPadding;
		result[Y_MAX] = seriesLimits[Y_MAX] + yPadding;
		return result;
	}
	
	private void updateRenderer()  {
		chartRenderer.setPanLimits( panLimits );
		chartRenderer.setRange( displayLimits );
	}
	
	public void updateNonTimeChartRanges( ChartSeries... series ) {
		// Only the last series is measured, so the other series passed in do not affect the
		// limits. At least one series must be passed.
		int dataPosition = series.length - 1;
		ChartSeries dataSeries = series[dataPosition];
		seriesLimits = null;
		updateChartLimitsWithSeries( dataSeries );
		displayLimits = getNonTimeLimits();
        panLimits = getNonTimeLimits();
		updateRenderer();
	}
	
	private double[] getNonTimeLimits() {
		double[] initialRange = chartRenderer.getInitialRange();
		double[] result = initialRange.clone();
		// Example: x from 10 to 20 gives 2, which is raised to the minimum of 5, so the range is 5
		// to 25.
		double xPadding = ( seriesLimits[X_MAX] - seriesLimits[X_MIN] ) * X_PADDING_MODIFIER;
		if ( xPadding < X_MIN_PADDING ) {
			xPadding = X_MIN_PADDING;
		}
		result[X_MIN] = seriesLimits[X_MIN] - xPadding;
		result[X_MAX] = seriesLimits[X_MAX] + xPadding;
		double yPadding = Math.max( ( seriesLimits[Y_MAX] - seriesLimits[Y_MIN] ) * Y_PADDING_MODIFIER, Y_MIN_PADDING );
		result[Y_MIN] = seriesLimits[Y_MIN] - yPadding;
		result[Y_MAX] = seriesLimits[Y_MAX] + yPadding;
		return result;
	}
	
}
