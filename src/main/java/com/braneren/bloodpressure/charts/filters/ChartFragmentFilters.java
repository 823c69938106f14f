/*
 * A fragment base that limits charts to the last 7, 14, 30 or 60 days, or to entries on or after a
 * chosen date, expressed as a SQLite condition in filterCondition. setupFilters must run once the
 * fragment's view exists; it builds the spinner options, clamps the stored selection and installs
 * the listener. Picking a day count rebuilds the condition and calls refreshCharts, while picking
 * the last, by-date option opens a date dialog instead. updateFilterDate stores a date and
 * refreshes in the same way. The selection and the date survive recreation through saveFilterState
 * and restoreFilterState.
 */
package com.braneren.bloodpressure.charts.filters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.dialogs.DateDialog;
import com.braneren.toolkit.Toolkit;
import com.braneren.ui.SelectableSpinner;

public abstract class ChartFragmentFilters extends Fragment {

    public static final String FILTER_DATE_TAG = "filterDate";

    public static final int FILTER_UNDEFINED = -1;
    /**
     * A spinner position below this array's length indexes it directly, and position 4 (the
     * length) is the by-date option.
     */
    private static final int[] FILTER_VALUES = new int[] {7, 14, 30, 60};

    /**
     * An empty string means no date restriction.
     */
    protected String filterCondition = "";
    private String filterDate = "";
    private int filterSelection = FILTER_UNDEFINED;

    protected void setupFilters() {
        // The condition is built from a restored selection before the spinner exists, so the first
        // refresh already uses it.
        updateFilterCondition();
        View view = getView();

        //selection
        SelectableSpinner filterSpinner = (SelectableSpinner) view.findViewById(R.id.graph_filter_selection);
        ArrayAdapter<String> filterAdapter = getFilterAdapter();
        filterSpinner.setAdapter(filterAdapter);
        updateSelection(filterAdapter);
        filterSpinner.setSelection(filterSelection);

        //listener
        OnItemSelectedListener filterSelectionListener = getFilterSelectionListener();
        filterSpinner.setOnItemSelectedListener(filterSelectionListener);

        //mark "by-date-option"
        int datePosition = filterAdapter.getCount() - 1;
        filterSpinner.setMultiSelectPosition(datePosition);
    }

    private ArrayAdapter<String> getFilterAdapter() {
        //options array
        Activity parent = getActivity();
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<>(parent, R.layout.spinner_element);
        filterAdapter.setDropDownViewResource(R.layout.spinner_choice);

        //individual options
        for(int filterOption : FILTER_VALUES) {
            String label = getString(R.string.chart_filter_template, filterOption);
            filterAdapter.add(label);
        }

        //by-date-option
        String label = getString(R.string.chart_filter_date);
        filterAdapter.add(label);
        return filterAdapter;
    }

    private void updateSelection(ArrayAdapter<String> filterAdapter) {
        int maxIndex = filterAdapter.getCount() - 1;

        // An unset selection falls back to the first option (7 days), and any out-of-range index
        // clamps to the by-date option.
        if(filterSelection == FILTER_UNDEFINED) {
            filterSelection = 0;
        } else if(filterSelection > maxIndex) {
            filterSelection = maxIndex;
        }
    }

    private OnItemSelectedListener getFilterSelectionListener() {
        return new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> filterSelection, View view, int position, long id) {
                ChartFragmentFilters.this.filterSelection = position;

                // The by-date choice does not change the condition here; the dialog opens with the
                // current date as its starting value.
                if(filterByDateSelected()) {
                    FragmentActivity parent = getActivity();
                    DateDialog.showNewInstance(filterDate, FILTER_DATE_TAG, parent);
                } else {
                    updateFilters();
                }
            }

            public void onNothingSelected(AdapterView<?> filterSelection) {
                //ending
            }
        };
    }

    public abstract void refreshCharts();

    private boolean filterByDateSelected() {
        return filterSelection >= FILTER_VALUES.length;
    }

    private void updateFilters() {
        updateFilterCondition();
        refreshCharts();
    }

    private void updateFilterCondition() {
        // Reset first, so the by-date option without a date yields an empty condition.
        filterCondition = "";

        if(filterByDateSelected()) {
            if(Toolkit.valueNotEmpty(filterDate)) {
                // The stored date string is placed directly inside the SQL literal.
                filterCondition = "date(date) >= date('" + filterDate + "')";
            }
        } else if(filterSelection != FILTER_UNDEFINED) {
            int filterDays = FILTER_VALUES[filterSelection];
            // For example, position 2 gives "date(date) >= date('now','-30 day')".
            filterCondition = "date(date) >= date('now','-" + filterDays + " day')";
        }
    }


    public void updateFilterDate(String value) {
        filterDate = value;
        updateFilters();
    }

    public void saveFilterState(Bundle outState) {
        outState.putInt("filterSelection", filterSelection);
        outState.putString(FILTER_DATE_TAG, filterDate);
    }

    /**
     * A null bundle keeps the defaults, and each value is restored only when its key is present.
     */
    public void restoreFilterState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(FILTER_DATE_TAG)) {
                filterDate = savedInstanceState.getString(FILTER_DATE_TAG);
            }

            if(savedInstanceState.containsKey("filterSelection")) {
                filterSelection = savedInstanceState.getInt("filterSelection");
            }
        }
    }
}
