/*
 * Builds the statistics table by inflating rows into the activity's stats_table and hands the
 * value cells of each row to other code through public fields. The constructor finds the table and
 * the inflater and formats the weight label, which needs UserManager's unit labels loaded first.
 * load() then appends the three pressure rows, one weight row, a separator and one row per
 * cholesterol name, in that order. Pressure and weight cells land in flat vectors, four per row,
 * while cholesterol cells go into a row-by-column array with one unit cell per row.
 */
package com.braneren.bloodpressure.statistics;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.entries.templates.EntryCholesterol;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public class StatisticsInflater
{
	private TableLayout table;
    private LayoutInflater layoutInflater;

    public StatisticsInflater(Activity parent)
    {
    	this.table = (TableLayout)parent.findViewById(R.id.stats_table);
        this.layoutInflater = parent.getLayoutInflater();
        
        loadWeightLabel(parent);
    }

    private void loadWeightLabel(Activity parent)
    {
		String unitLabel = UserManager.getWeightUnitLabel();
		
		// The unit label is passed as a format argument of stats_weight, so the resource string
		// decides where it appears in the text.
		this.weightLabel = parent.getString(R.string.stats_weight, unitLabel);
	}

    public void load()
    {
        loadPressureRows();
        loadWeightRows();
        addSeparator();
        loadCholesterolRows();
    }

    private void loadPressureRows()
    {
        for (int nameRes : PRESSURE_ROW_NAMES)
        {
            // Each row appends its four cells, so row n's cells sit at indices 4n to 4n+3; the
            // diastolic row's third cell, for instance, is pressureFields index 6.
            TableRow row = addStatsRow(pressureFields);
            UIToolkit.setTextRes(row, R.id.stats_row_name, nameRes);
        }
    }

    private void loadWeightRows()
    {
    	TableRow row = addStatsRow(weightFields);
		UIToolkit.setText(row, R.id.stats_row_name, weightLabel);
    }

    private TableRow addStatsRow(Vector<TextView> container)
    {
    	TableRow row = (TableRow)this.layoutInflater.inflate(R.layout.statistics_row, null);
        // The row joins the table as soon as it is inflated, so the table's row order follows the
        // order of these calls.
        this.table.addView(row);

        for (int column : ROW_COLUMNS)
        {
            TextView textView = (TextView)row.findViewById(column);
            container.add(textView);
        }
        
        return row;
    }

    private void addSeparator()
    {
    	TableRow separatorRow = (TableRow)this.layoutInflater.inflate(R.layout.statistics_separator_row, null);
    	this.table.addView(separatorRow);
    }

    private void loadCholesterolRows()
    {
    	int rowPosition = 0;
    	
    	for (int nameRes : CHOLESTEROL_ROW_NAMES)
        {
            // rowPosition indexes the first dimension of cholesterolFields, so there can be no
            // more names than EntryCholesterol.FIELD_COUNT.
            TableRow row = addCholesterolRow(rowPosition);            
            UIToolkit.setTextRes(row, R.id.stats_row_name, nameRes);
            
            rowPosition++;
        }
    }

    private TableRow addCholesterolRow(int rowPosition)
    {
		TableRow row = (TableRow)this.layoutInflater.inflate(R.layout.statistics_row, null);
		this.table.addView(row);
		
		int columnPosition = 0;

        for (int column : ROW_COLUMNS)
        {
            TextView textView = (TextView)row.findViewById(column);
            this.cholesterolFields[rowPosition][columnPosition++] = textView;
        }
        
        // Only cholesterol rows record a unit cell; pressure and weight rows leave theirs
        // unreferenced.
        this.cholesterolUnitFields[rowPosition] = (TextView)row.findViewById(R.id.stats_row_unit);
        
        return row;
    }
    
    private static final int[] PRESSURE_ROW_NAMES = {
            R.string.stats_pressure_systolic, R.string.stats_pressure_diastolic, R.string.stats_pressure_pulse
    };

    private static final int[] CHOLESTEROL_ROW_NAMES = {
        R.string.stats_cholesterol_tc, R.string.stats_cholesterol_ldl, R.string.stats_cholesterol_hdl, R.string.stats_cholesterol_tri
    };

    /**
     * The four value cell ids of statistics_row; the second dimension of cholesterolFields is
     * sized to match this length.
     */
    private static final int[] ROW_COLUMNS = {
            R.id.stats_row_0, R.id.stats_row_1, R.id.stats_row_2, R.id.stats_row_3
    };

    public Vector<TextView> pressureFields = new Vector<TextView>();
    public Vector<TextView> weightFields = new Vector<TextView>();
    public TextView[][] cholesterolFields = new TextView[EntryCholesterol.FIELD_COUNT][4];
    public TextView[] cholesterolUnitFields = new TextView[EntryCholesterol.FIELD_COUNT];
    
    /**
     * Field initializers run before the constructor body, so loadWeightLabel overwrites this empty
     * value during construction.
     */
    private String weightLabel = "";
}
