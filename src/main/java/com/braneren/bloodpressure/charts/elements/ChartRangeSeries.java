/*
 * Plots range-chart readings as unconnected dots and counts how many readings land on the same
 * rounded spot, so that stacked points can carry a count label. Each load clears the counts, then
 * every row adds its first column as x and its second as y and tallies that pair. The two-argument
 * label lookup returns a count only when more than one reading shares a spot.
 */
package com.braneren.bloodpressure.charts.elements;

import android.database.Cursor;

import com.braneren.bloodpressure.charts.filters.ChartsFilters;
import com.braneren.bloodpressure.database.sub.DatabaseCharts;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.Toolkit;

import java.util.HashMap;

import org.achartengine.renderer.XYSeriesRenderer;

public class ChartRangeSeries extends ChartSeries {

    private static final long serialVersionUID = -3585244577489034094L;

    /**
     * Maps a rounded "x" + "y" key to the number of readings at that spot; it is rebuilt on every
     * load.
     */
    private HashMap<String, Integer> pointCounts = new HashMap<>();

    public ChartRangeSeries() {
        super(ChartsFilters.CHART_RANGE);
    }

    //observed data query
    protected Cursor getDataCursor(String condition) {
        return DatabaseCharts.getRangeDataCursor(condition);
    }

    //add points to graph
    protected void addDataPointsFromCursor(Cursor dataCursor) {
        // Counts are cleared before the parent loop so that repeated updates don't add onto the
        // previous query's tallies.
        clearPointCount();
        super.addDataPointsFromCursor(dataCursor);
    }

    protected void addDataPoint(Cursor dataCursor) {
        // Unlike the parent, this reads raw numbers from columns 0 and 1, with no date parsing and
        // no skipping of non-positive values.
        double position = dataCursor.getDouble(0);
        double value = dataCursor.getDouble(1);
        addRaw(position, value);
        updatePointCount(position, value);
    }

    //customize series look
    public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent) {
        XYSeriesRenderer seriesRenderer = super.getSeriesRenderer(parent);
        seriesRenderer.setDrawLines(false);
        return seriesRenderer;
    }

    @Override
    public String getValueCustomLabel(double valueX, double valueY) {
        // If three readings share 80 x 120, this returns "3"; a single reading gives "".
        return getPointCountLabel(valueX, valueY);
    }

    @Override
    public String getValueCustomLabel(double label) {
        // Hides the single-value label that the parent would format.
        return "";
    }

    private void clearPointCount() {
        pointCounts.clear();
    }

    private void updatePointCount(double valueX, double valueY) {
        String key = getSerializedKey(valueX, valueY);

        if(pointCounts.containsKey(key)) {
            Integer value = pointCounts.get(key);
            value++;
            pointCounts.put(key, value);
        } else {
            Integer value = 1;
            pointCounts.put(key, value);
        }
    }

    private String getPointCountLabel(double valueX, double valueY) {
        String key = getSerializedKey(valueX, valueY);
        Integer value = pointCounts.get(key);
        // A spot that was never counted (null) or that holds one reading gets no label.
        return value != null && value > 1 ? value.toString() : "";
    }

    private String getSerializedKey(double valueX, double valueY) {
        // Update and lookup share this format, so values that round to the same tenth share a
        // count: 80.04 and 80.0 both map to "80.0". The decimal separator follows Toolkit's
        // locale.
        return String.format(Toolkit.getLocale(), "%1.1fx%1.1f", valueX, valueY);
    }
}
