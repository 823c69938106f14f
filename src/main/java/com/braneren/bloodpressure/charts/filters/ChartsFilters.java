/*
 * An activity base that holds the chart filter state (date span, time of day, and location and
 * position checkbox sets) and turns it into two SQL conditions. weightCondition uses only the date
 * span, while pressureCondition adds time of day and the modifier1 and modifier2 filters.
 * initializeUI finds the views, sets a span from one month back to today, fills the time-of-day
 * spinner and builds both conditions. Every change from the date dialog, the filter dialog or the
 * spinner runs updateFilterState, which rebuilds the conditions, lets the subclass refresh through
 * updateAfterFilterChange, and updates the summary labels. getFilterCondition picks the condition
 * that matches the selected chart type.
 */
package com.braneren.bloodpressure.charts.filters;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.LimitedDateDialog;
import com.braneren.bloodpressure.main.dialogs.FilterDialog;
import com.braneren.bloodpressure.main.dialogs.FilterDialogInterface;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public abstract class ChartsFilters extends MenuActivity implements FilterDialogInterface {

    /**
     * Chart type codes shared with ChartSeries; CHART_WEIGHT is the only type that uses the
     * date-only condition and hides the pressure filters.
     */
    public static final int CHART_PRESSURE = 0;
    public static final int CHART_RANGE =1;
    public static final int CHART_WEIGHT = 2;
    public static final int CHART_PULSE = 3;

    /**
     * The default span starts 1 month and 0 days before today.
     */
    private static final int DEFAULT_MONTHS_BACK = 1;
    private static final int DEFAULT_DAYS_BACK = 0;

    //selected filters' labels and conditions, used when updating a chart
    private Button dateToButton;
    private Button dateFromButton;
    private TextView locationFilter;
    private TextView positionFilter;
    private Spinner timeOfDaySelection;
    private View pressureFilters;
    protected String dateFrom;
    protected String dateTo;
    /**
     * Null until a filter dialog returns a state; getFilterChoiceLabels then shows the "all"
     * label.
     */
    private boolean[] locationFilterState;
    private boolean[] positionFilterState;
    protected int selectedType = CHART_PRESSURE;
    protected String pressureCondition = "";
    protected String weightCondition = "";
    /**
     * The spinner position is always timeOfDay + 1, so UNDEFINED maps to the position just before
     * the first real range.
     */
    protected int timeOfDay = TimeOfDayRanges.UNDEFINED;

    protected void initializeUI() {
        super.initializeUI();
        // The views must be found before initializeFilters writes to the buttons and labels, and
        // the conditions are built last, once the dates are set.
        setupFilters();
        initializeFilters();
        updateFilterCondition();
    }

    private void setupFilters() {
        pressureFilters = findViewById(R.id.chart_pressure_filters);

        //selectionViews
        dateFromButton = (Button) findViewById(R.id.chart_date_from);
        dateToButton = (Button) findViewById(R.id.chart_date_to);
        timeOfDaySelection = (Spinner) findViewById(R.id.chart_time_of_day);
        locationFilter = (TextView) findViewById(R.id.chart_location);
        positionFilter = (TextView) findViewById(R.id.chart_position);
    }

    private void initializeFilters() {
        //dates
        initDates();

        //time of day
        initTimeOfDay();

        //others filters
        updateFilterLabels();
    }

    private void initDates() {
        dateTo = DateToolkit.getCurrentDate();
        dateFrom = DateToolkit.getPastDatetime(DEFAULT_DAYS_BACK, DEFAULT_MONTHS_BACK);
        updateDateButtons();
    }

    private void updateDateButtons() {
        String formattedDateFrom = DateToolkit.getFormattedDate(dateFrom, this);
        dateFromButton.setText(formattedDateFrom);
        String formattedDateTo = DateToolkit.getFormattedDate(dateTo, this);
        dateToButton.setText(formattedDateTo);
    }

    private void initTimeOfDay() {
        ArrayAdapter<String> timeOfDayAdapter = TimeOfDayRanges.getTimeOfDayAdapter(this);
        timeOfDaySelection.setAdapter(timeOfDayAdapter);
        timeOfDaySelection.setSelection(timeOfDay + 1);

        //listener
        timeOfDaySelection.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> tod, View view, int position, long id) {
                // This reverses the + 1 offset used by setSelection in initTimeOfDay.
                timeOfDay = position - 1;
                updateFilterState();
            }

            public void onNothingSelected(AdapterView<?> tod) {
                //ending
            }
        });
    }

    public void displayLocationFilterSelection(View view) {
        FilterDialog.newInstance(this, FilterDialog.MODE_PRESSURE_LOCATION, locationFilterState);
    }

    public void displayPositionFilterSelection(View view) {
        FilterDialog.newInstance(this, FilterDialog.MODE_PRESSURE_POSITION, positionFilterState);
    }

    /**
     * Callback from FilterDialog; an unknown mode changes no state but still triggers a refresh.
     */
    public void updateFilterState(int mode, boolean[] newFilterState) {
        if(mode == FilterDialog.MODE_PRESSURE_LOCATION) {
            locationFilterState = newFilterState;
        } else if(mode == FilterDialog.MODE_PRESSURE_POSITION) {
            positionFilterState = newFilterState;
        }

        updateFilterState();
    }

    public void displayDateSelection(View view) {
        // The button's tag names the date being edited, and updateInput compares it against
        // "dateFrom".
        String tag = (String) view.getTag();
        LimitedDateDialog.showNewInstance(tag, dateFrom, dateTo, this);
    }

    public void updateInput(String tag, String value) {
        super.updateInput(tag, value);

        // Any other tag, including null, updates dateTo.
        if("dateFrom".equalsIgnoreCase(tag)) {
            dateFrom = value;
        } else {
            dateTo = value;
        }

        updateDateButtons();
        updateFilterState();
    }

    /**
     * The conditions are rebuilt before the subclass refresh so that updateAfterFilterChange sees
     * the new filter.
     */
    private void updateFilterState() {
        updateFilterCondition();
        updateAfterFilterChange();
        updateFilterLabels();
    }

    abstract public void updateAfterFilterChange();

    private void updateFilterCondition() {
        StringBuilder condition = new StringBuilder();
        // Both ends are compared at day granularity and are inclusive, and the weight condition
        // takes a copy of this date-only part before anything else is appended.
        condition.append("date(date) >= date('").append(dateFrom).append("') AND date(date) <= date('").append(dateTo).append("')");
        weightCondition = condition.toString();

        //conditions with time of day selection
        if(timeOfDay != TimeOfDayRanges.UNDEFINED) {
            String timeOfDayCondition = TimeOfDayRanges.getTimeOfDayCondition(timeOfDay);
            condition.append(" AND ").append(timeOfDayCondition);
        }

        //location and position filters
        appendModifierCondition(condition, true);
        appendModifierCondition(condition, false);
        pressureCondition = condition.toString();
    }

    /**
     * Location filters the modifier1 column with measure_location_ids, and position filters
     * modifier2 with measure_position_ids; a clause is added only when DatabaseEntries returns a
     * non-empty one.
     */
    private void appendModifierCondition(StringBuilder condition, boolean location) {
        //find which filter to consider
        String column;
        if(location) {
            column = "modifier1";
        } else {
            column = "modifier2";
        }

        boolean[] filterState;
        if(location) {
            filterState = locationFilterState;
        } else {
            filterState = positionFilterState;
        }

        //append query condition if valid
        Resources resources = getResources();
        int[] ids = resources.getIntArray(location ? R.array.measure_location_ids : R.array.measure_position_ids);
        String modifierCondition = DatabaseEntries.getFilterCondition(column, ids, filterState, false);
        if(Toolkit.valueNotEmpty(modifierCondition)) {
            condition.append(" AND ").append(modifierCondition);
        }
    }

    //update filter recap labels
    private void updateFilterLabels() {
        String locationLabel = getFilterChoiceLabels(true);
        locationFilter.setText(locationLabel);
        String positionLabel = getFilterChoiceLabels(false);
        positionFilter.setText(positionLabel);
    }

    private String getFilterChoiceLabels(boolean filterLocation) {
        //get selection
        boolean[] selections = filterLocation ? locationFilterState : positionFilterState;
        // A missing state, or one with every box checked, is summarized as "all".
        if(selections == null || !filterEnabled(selections)) {
            return getString(R.string.chart_filter_all);
        }

        //get choice labels for location or position based on selected indexes
        String[] labels = getFilterLabels(filterLocation);
        // The loop runs over the label count, so the selection array needs at least as many
        // entries as there are labels.
        int count = labels.length;
        Vector<String> selectedLabels = new Vector<>(count);
        for(int i = 0; i < count; i ++) {
            if(selections[i]) {
                selectedLabels.add(labels[i]);
            }
        }

        // Selected labels are joined in resource order with ", ".
        return TextUtils.join(", ", selectedLabels);
    }

    private String[] getFilterLabels(boolean filterLocation) {
        Resources resources = getResources();
        return resources.getStringArray(filterLocation ? R.array.measure_location : R.array.measure_position);
    }

    //filter has value only when some checkbox were unchecked
    private boolean filterEnabled(boolean[] selections) {
        // Returns true as soon as any box is unchecked; an empty array gives false.
        boolean anyUnselected = false;
        for(boolean selection : selections) {
            if(!selection) {
                anyUnselected = true;
                break;
            }
        }

        return anyUnselected;
    }

    //filters
    protected void updateFilterVisibility() {
        // Uses the same test as pressureIsSelected, so the pressure filters are visible exactly
        // when pressureCondition is used.
        boolean visible = selectedType != CHART_WEIGHT;
        UIToolkit.setNotGone(pressureFilters, visible);
    }

    private boolean pressureIsSelected() {
        return selectedType != CHART_WEIGHT;
    }

    protected String getFilterCondition() {
        return pressureIsSelected() ? pressureCondition : weightCondition;
    }

    protected void onSaveInstanceState(Bundle outState) {
        //filters
        outState.putString("dateFrom", dateFrom);
        outState.putString("dateTo", dateTo);
        outState.putInt("timeOfDay", timeOfDay);
        // Filter arrays that are still null are saved as null.
        outState.putBooleanArray("locationFilterState", locationFilterState);
        outState.putBooleanArray("positionFilterState", positionFilterState);
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //filters
        dateFrom = savedInstanceState.getString("dateFrom");
        dateTo = savedInstanceState.getString("dateTo");
        timeOfDay = savedInstanceState.getInt("timeOfDay");
        locationFilterState = savedInstanceState.getBooleanArray("locationFilterState");
        positionFilterState = savedInstanceState.getBooleanArray("positionFilterState");

        // Rebuilds the date button text and both conditions from the restored values; the subclass
        // is not notified here.
        updateDateButtons();
        updateFilterCondition();
    }
}
