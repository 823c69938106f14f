// Plain stand-in for the AChartEngine chart library (not served by Maven Central),
// with only the members this project calls.
package org.achartengine.chart;

/**
 * Only CIRCLE; AChartEngine has more styles.
 */
public enum PointStyle
{
	CIRCLE
}
