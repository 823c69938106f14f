/*
 * Draws colored pressure-range zones on the range chart, each zone a two-point horizontal series
 * whose area the renderer fills with BOUNDS_ALL. getPressureZoneSeries builds one zone per
 * pressure range plus a final ChartRangeSeries for the measured points. Each zone's update ignores
 * the query condition and takes its diastolic and systolic limits from PressureRanges.
 */
package com.braneren.bloodpressure.charts.elements;

import com.braneren.bloodpressure.charts.filters.ChartsFilters;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.templates.DefaultActivity;

import org.achartengine.renderer.XYSeriesRenderer;

public class ChartZoneSeries extends ChartSeries {

    private static final long serialVersionUID = -3585244577489034094L;

    private int zoneId = -1;

    public ChartZoneSeries(int zoneId) {
        super(ChartsFilters.CHART_RANGE);
        this.zoneId = zoneId;
    }

    //get individual series objects for each range and a general range series
    public static ChartSeries[] getPressureZoneSeries() {
        int count = PressureRanges.getRangeCount();
        ChartSeries[] result = new ChartSeries[count + 1];
        for(int i = 0; i < count; i++) {
            // Zones are stored in reverse: with 3 ranges, range 0 goes to index 2 and range 2 to
            // index 0, and index 3 holds the measurement series.
            result[count - i - 1] = new ChartZoneSeries(i);
        }

        result[count] = new ChartRangeSeries();
        return result;
    }

    //update with range data
    public void update(String condition) {
        clear();
        // With diastolic 80 and systolic 120, the points are (-20, 120) and (80, 120), a flat
        // segment at the systolic limit that ends at the diastolic limit.
        double x = PressureRanges.getDiastolicForRange(zoneId);
        double y = PressureRanges.getSystolicForRange(zoneId);

        addRaw(x - 100, y);
        addRaw(x, y);
    }

    //customize series look
    public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent) {
        XYSeriesRenderer seriesRenderer = super.getSeriesRenderer(parent);
        seriesRenderer.setDrawLines(false);
        seriesRenderer.setInfinity(1);
        int color = PressureRanges.getColorForRange(zoneId);
        seriesRenderer.setColor(color);

        // The zone is shown only through its fill: lines are off and points are unfilled with size
        // 0.
        seriesRenderer.addFillOutsideLine(XYSeriesRenderer.FillOutsideLine.BOUNDS_ALL);
        seriesRenderer.setFillPoints(false);
        seriesRenderer.setPointSize(0);

        return seriesRenderer;
    }

    //hide label
    public String getValueCustomLabel(double label) {
        // Zone points carry no value text.
        return "";
    }
}
