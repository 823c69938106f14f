/*
 * Shows pressure, weight and cholesterol statistics, plus the inherited chart, for a chosen date
 * range and time of day. Views are found first, then the dates default to one month back through
 * today, the time-of-day spinner and cholesterol units are set, and reloadData queries
 * DatabaseStatistics for every section. Changing a date, the time of day or a cholesterol unit
 * queries the affected sections again. dateFrom, dateTo and timeOfDay are fields of
 * StatisticsChart, so both classes read the same filter.
 */
package com.braneren.bloodpressure.statistics;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseStatistics;
import com.braneren.bloodpressure.dialogs.LimitedDateDialog;
import com.braneren.bloodpressure.main.entries.templates.EntryCholesterol;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public class Statistics extends StatisticsChart
{

  /****************
   ** CONSTANTS **
   ****************/
  
  private static final int DEFAULT_DAYS_BACK = 0;
  /**
   * With these defaults the range starts one month and zero days before the current date and ends
   * today.
   */
  private static final int DEFAULT_MONTHS_BACK = 1;
  
  /**************
   ** VARIABLES **
   **************/
  
  private Vector<TextView> pressureFields = new Vector<TextView>();
  private Vector<TextView> weightFields = new Vector<TextView>();
  /**
   * One row of value views per cholesterol field, built by StatisticsInflater;
   * cholesterolUnitFields holds the matching unit label for each row.
   */
  private TextView[][] cholesterolFields;
  private TextView[] cholesterolUnitFields;
  
  /**
   * One unit flag per cholesterol row, passed to the database query and to the unit label; this
   * default array is replaced by initCholesterolUnits and by restored state.
   */
  private boolean[] cholesterolUnits = new boolean[EntryCholesterol.FIELD_COUNT];
  
  private Button dateFromButton;
  private Button dateToButton;
  
  private Spinner timeOfDaySelection;

  /**********************
   ** GETTERS & SETTERS **
   **********************/

  @Override
  public int getContentViewId()
  {
    return R.layout.statistics;
  }
  
  /****************
   ** MAIN LOGIC **
   ****************/
  
  @Override
  protected void initializeUI()
  {
    super.initializeUI();
    
    // The views must be found here before the init steps in initializeApplication, which write to
    // the date buttons and the spinner.
    loadViews();
  }
  
  @Override
  protected void initializeApplication()
  {
    super.initializeApplication();
    
    // Dates, time of day and units are all set before reloadData, which reads each of them.
    initDates();
    initTimeOfDay();
    initCholesterolUnits();
    
    reloadData();
  }
  
  /***********************
   ** UI DISPLAY VIEWS **
   ***********************/
  
  private void loadViews()
  {
    dateFromButton = ((Button) findViewById(R.id.stats_date_from));
    dateToButton = ((Button) findViewById(R.id.stats_date_to));

    timeOfDaySelection = ((Spinner) findViewById(R.id.stats_time_of_day));
    
    loadStatsRows();
  }
  
  private void loadStatsRows()
  {
    StatisticsInflater inflater = new StatisticsInflater(this);
    inflater.load();
    
    // Replaces the empty default vectors with the views the inflater created.
    pressureFields = inflater.pressureFields;
    weightFields = inflater.weightFields;
    cholesterolFields = inflater.cholesterolFields;
    cholesterolUnitFields = inflater.cholesterolUnitFields;
    
    initCholesterolFields();
  }
  
  private void initCholesterolFields()
  {
    OnClickListener unitToggleListener = new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        toggleCholesterolUnit(v);
      }
    };
    
    int blueTextColor = getResColor(R.color.blue_text);
    
    int row = 0;
    for (TextView unitView : cholesterolUnitFields)
    {
      unitView.setOnClickListener(unitToggleListener);
      // The row index tag is read back by toggleCholesterolUnit to pick the flag and the row, in
      // the same order as cholesterolUnitFields.
      unitView.setTag(row++);
      unitView.setClickable(true);
      unitView.setTextColor(blueTextColor);
    };
  }
  
  private void toggleCholesterolUnit(View v)
  {
    Integer position = ((Integer) v.getTag());
    
    // Flips one row's unit and queries only that row again, e.g. tapping the third unit label
    // flips cholesterolUnits[2] and reloads row 2.
    cholesterolUnits[position] = !(cholesterolUnits[position]);
    updateCholesterolRow(position);
  }
  
  /******************
   ** STATS CLICKS **
   ******************/
  
  private void initDates()
  {
    dateTo = DateToolkit.getCurrentDate();
    dateFrom = DateToolkit.getPastDatetime(DEFAULT_DAYS_BACK, DEFAULT_MONTHS_BACK);
    
    updateDateButtons();
  }
  
  private void initCholesterolUnits()
  {
    cholesterolUnits = EntryCholesterol.getMostRecentCholesterolUnits(this);
  }
  
  private void initTimeOfDay()
  {
    ArrayAdapter<String> timeOfDayAdapter = TimeOfDayRanges.getTimeOfDayAdapter(this);
    timeOfDaySelection.setAdapter(timeOfDayAdapter);
    
    timeOfDaySelection.setOnItemSelectedListener(new OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
      {
        // Spinner positions are shifted down by one, e.g. position 0 gives -1 and position 3 gives
        // 2, and the new filter reloads every section.
        timeOfDay = (position - 1);
        
        reloadData();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });
    
    
  }
  
  public void displayDateSelection(View view)
  {
    String tag = ((String) view.getTag());
    
    // The clicked button's tag becomes the dialog tag, which updateInput later uses to decide
    // which end of the range to set.
    LimitedDateDialog.showNewInstance(tag, dateFrom, dateTo, this);
  }
  
  @Override
  public void updateInput(String tag, String value)
  {
    super.updateInput(tag, value);
    
    // Only the tag dateFrom, in any letter case, sets the start date; every other tag sets the end
    // date.
    if (("dateFrom").equalsIgnoreCase(tag))
    {
      dateFrom = value;
    }
    else
    {
      dateTo = value;
    }
    
    updateDateButtons();
    reloadData();
  }
  
  private void updateDateButtons()
  {
    String formattedDateFrom = DateToolkit.getFormattedDate(dateFrom, this);
    dateFromButton.setText(formattedDateFrom);
    
    String formattedDateTo = DateToolkit.getFormattedDate(dateTo, this);
    dateToButton.setText(formattedDateTo);
  }

  /**************
   ** LOAD ALL **
   **************/
  
  private void reloadData()
  {
    //Pressure
    float[] pressureStats = DatabaseStatistics.getPressureStats(dateFrom, dateTo, timeOfDay);
    displayData(pressureStats, pressureFields);
    
    //Weight
    float[] weightStats = DatabaseStatistics.getWeightStats(dateFrom, dateTo, timeOfDay);
    displayData(weightStats, weightFields);
    
    //Chart
    reloadGraphData();
    
    //Cholesterol
    for (int i = 0; i < cholesterolUnits.length; i++)
    {
      // Every cholesterol row is reloaded with its own unit flag.
      updateCholesterolRow(i);
    }
  }
  
  private void updateCholesterolRow(int position)
  {
    // position indexes cholesterolUnits, cholesterolFields and cholesterolUnitFields, so all three
    // need the same row count.
    float[] cholesterolStats = DatabaseStatistics.getCholesterolStats(dateFrom, dateTo, position, cholesterolUnits[position]);
    displayCholesterolData(cholesterolStats, cholesterolFields[position]);
    
    TextView unitView = cholesterolUnitFields[position];
    // Triglyceride gets its own unit label, and the label is wrapped in parentheses before it is
    // shown.
    boolean isTriglyceride = (position == EntryCholesterol.TRIGLYCERIDE_POSITION);
    
    String unitLabel = UserManager.getCholesterolUnitLabel(cholesterolUnits[position], isTriglyceride);
    unitLabel = "(" + unitLabel + ")";
    
    unitView.setText(unitLabel);
  }
  
  private void displayData(float[] data, Vector<TextView> views)
  {
    // Loops over the length of data, so views needs at least that many entries or Vector.get
    // throws.
    int count = data.length;
    
    for (int i = 0; i < count; i++)
    {
      float value = data[i];
      TextView view = views.get(i);
      UIToolkit.setFormattedFloat(view, value);
    }
  }
  
  private void displayCholesterolData(float[] data, Object views)
  {
    String[] labels = getLabelsFromData(data);
    int count = data.length;
    
    for (int i = 0; i < count; i++)
    {
      TextView view;
      
      // Accepts either a Vector or an array of views; updateCholesterolRow passes one TextView
      // array row.
      if (views instanceof Vector)
      {
        view = ((Vector<TextView>) views).get(i);
      }
      else
      {
        view = ((TextView[]) views)[i];
      }
      
      view.setText(labels[i]);
    }
  }
  
  private String[] getLabelsFromData(float[] data)
  {
    int count = data.length;
    String[] labels = new String[count];
    
    boolean rowEmpty = false;
    for (int i = 0; i < count; i++)
    {
      // Values come in groups of four; at the start of each group, the group's fourth value
      // decides whether the group counts as empty.
      if ((i % 4) == 0)
      {
        if (data[i + 3] == 0.0f)
        {
          rowEmpty = true;
        }
        else
        {
          rowEmpty = false;
        }
      }
      
      // In an empty group the first three labels become a dash and the fourth is still formatted,
      // e.g. {2.5, 3.1, 4.0, 0} gives three dashes and the formatted 0, while {1, 2, 3, 4} formats
      // all four. The data length must be a multiple of four, or data[i + 3] runs past the end.
      if (rowEmpty && ((i % 4) != 3))
      {
        labels[i] = "-";
      }
      else
      {
        float value = data[i];
        labels[i] = Toolkit.getShortFormattedFloat(value);
      }
    }
    
    return (labels);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // These keys must match the ones read in onRestoreInstanceState.
    outState.putString("dateFrom", dateFrom);
    outState.putString("dateTo", dateTo);
    outState.putInt("timeOfDay", timeOfDay);
    
    outState.putBooleanArray("cholesterolUnits", cholesterolUnits);

    super.onSaveInstanceState(outState);
  }
  

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    
    dateFrom = savedInstanceState.getString("dateFrom");
    dateTo = savedInstanceState.getString("dateTo");
    timeOfDay = savedInstanceState.getInt("timeOfDay");
    
    updateDateButtons();
    
    // Restored units replace the array chosen by initCholesterolUnits.
    cholesterolUnits = savedInstanceState.getBooleanArray("cholesterolUnits");
  }

}
