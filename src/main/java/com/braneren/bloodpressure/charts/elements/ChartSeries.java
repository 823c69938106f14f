/*
 * A time series for the pressure, pulse and weight charts that fills itself from a database cursor
 * and builds its own renderer. update clears the points and asks getDataCursor for the rows that
 * match a SQL condition. It then passes each row through addDataPoint; subclasses override these
 * hooks to change the query or how a row becomes a point. parameterOffset picks both the value
 * column (offset + 1, after the date column) and the series color. secondaryParameter switches
 * pressure and pulse to the arrhythmia query and, for pulse, to a red color.
 */
package com.braneren.bloodpressure.charts.elements;

import android.content.res.Resources;
import android.database.Cursor;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.charts.filters.ChartsFilters;
import com.braneren.bloodpressure.database.sub.DatabaseCharts;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Date;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartSeries extends TimeSeries {

    private static final long serialVersionUID = 1204799730536136783L;

    /**
     * getSeriesRenderer indexes this array by parameterOffset, so the offset must be between 0 and
     * 2.
     */
    private static final int[] COLORS = new int[] {R.color.chart_blue, R.color.chart_orange, R.color.chart_green};

    private int chartType = -1;
    /**
     * Offset 0 plots cursor column 1 and offset 1 plots column 2, because column 0 holds the date.
     */
    private int parameterOffset = 0;
    private boolean secondaryParameter = false;

    public ChartSeries(int chartType, int parameterOffset) {
        super("");
        this.chartType = chartType;
        this.parameterOffset = parameterOffset;
    }

    public ChartSeries(int chartType) {
        this(chartType, 0);
    }

    public ChartSeries(int chartType, int parameterOffset, boolean secondaryParameter) {
        this(chartType, parameterOffset);
        this.secondaryParameter = secondaryParameter;
    }

    //update with new queried data
    public void update(String condition) {
        // Clearing first means a failed query leaves an empty series rather than stale points.
        clear();
        Cursor dataCursor = null;
        // Any exception while querying or reading rows ends the load quietly and keeps the points
        // already added. A null cursor from an unhandled chart type also ends here, at getCount.
        try {
            dataCursor = getDataCursor(condition);
            addDataPointsFromCursor(dataCursor);
        } catch(Exception e) {
            //ending
        }

        // The cursor is closed whether or not loading threw, provided the query returned one.
        if(dataCursor != null) {
            dataCursor.close();
        }
    }

    //get database query cursor based on chart type and condition
    protected Cursor getDataCursor(String condition) {
        Cursor cursor;
        // Pressure and pulse share the same queries. CHART_RANGE falls to the default here, and
        // ChartRangeSeries supplies its own query.
        switch(chartType) {
            case ChartsFilters.CHART_PRESSURE:
            case ChartsFilters.CHART_PULSE:
                if(secondaryParameter) {
                    cursor = DatabaseCharts.getPressureArrhythmiaDataCursor(condition);
                } else {
                    cursor = DatabaseCharts.getPressureDataCursor(condition);
                }
                break;
            case ChartsFilters.CHART_WEIGHT:
                cursor = DatabaseCharts.getWeightDataCursor(condition);
                break;
            default:
                cursor = null;
        }

        return cursor;
    }

    //add points to graph
    protected void addDataPointsFromCursor(Cursor dataCursor) {
        int entryCount = dataCursor.getCount();
        // Rows are visited by absolute position from 0 to count - 1, so the cursor's starting
        // position does not matter.
        for(int i = 0; i < entryCount; i++) {
            dataCursor.moveToPosition(i);
            addDataPoint(dataCursor);
        }
    }

    protected void addDataPoint(Cursor dataCursor) {
        String date = dataCursor.getString(0);
        int parameterPosition = parameterOffset + 1; //first parameter is at index 1 (at index 0 is date)
        double value = dataCursor.getDouble(parameterPosition);
        // Zero or negative values are skipped, so they leave no point at all rather than one drawn
        // at zero.
        if(value > 0) {
            Date dateObject = DateToolkit.getDatetimeFromString(date);
            add(dateObject, value);
        }
    }

    //customize series look
    public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent) {
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setFillPoints(true);
        seriesRenderer.setDisplayChartValues(true);
        Resources resources = parent.getResources();
        int fontSize = resources.getDimensionPixelSize(R.dimen.chart_point_label_size);
        seriesRenderer.setChartValuesTextSize(fontSize);
        setSeriesSize(parent, seriesRenderer);
        seriesRenderer.setPointStyle(PointStyle.CIRCLE);

        //get color resource
        int colorRes = COLORS[parameterOffset];
        if(chartType == ChartsFilters.CHART_RANGE) {
            colorRes = R.color.black;
        } else if(chartType == ChartsFilters.CHART_PULSE && secondaryParameter) {
            colorRes = R.color.red;
        }

        //get color
        int color = parent.getResColor(colorRes);
        seriesRenderer.setColor(color);
        return seriesRenderer;
    }

    //set series elements sizes
    private void setSeriesSize(DefaultActivity parent, XYSeriesRenderer seriesRenderer) {
        Resources resources = parent.getResources();

        //line width
        int lineWidth = resources.getDimensionPixelSize(R.dimen.chart_line_width);
        seriesRenderer.setLineWidth(lineWidth);

        //point size
        int pointSize = resources.getDimensionPixelSize(R.dimen.chart_point_size);
        seriesRenderer.setPointSize(pointSize);

        //update
        seriesRenderer.updateRendererForDPI(parent);
    }

    //custom label considering chart type
    public String getValueCustomLabel(double label) {
        // Weight values go through the weight formatter and all other types use the short decimal
        // format; both cast the value to float first.
        return (chartType == ChartsFilters.CHART_WEIGHT) ? Toolkit.getFormattedWeight((float) label) : UIToolkit.getShortFormattedDecimal((float) label);
    }
}
