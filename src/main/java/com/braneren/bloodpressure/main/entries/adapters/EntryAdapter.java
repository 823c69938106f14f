/*
 * Backs an expandable list where each group is a day and each child is an entry recorded on that
 * day, keeping two index-aligned vectors of formatted day titles and the entry arrays fetched for
 * those days. loadEntries rebuilds both from a start date and a filter, and loadFollowingDates
 * appends further days after the last one loaded. mostRecentDate carries the position between the
 * two calls. Group rows show the title, and child rows are filled by the entry itself.
 */
package com.braneren.bloodpressure.main.entries.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.subviews.MainList;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.TitleRow;

import java.util.Vector;

public class EntryAdapter extends BaseAdapter implements ExpandableListAdapter {

  //---------------------------------------------------------------------------
  //      Instance Variables
  //---------------------------------------------------------------------------

  private LayoutInflater layoutInflater;
  private Context context;

  /**
   * Formatted titles, index-aligned with entryDataset, so position i in both refers to the same
   * day.
   */
  private Vector<String> dates = new Vector<>();
  private Vector<Entry[]> entryDataset = new Vector<>();

  /**
   * Start date of the last loadEntries call, compared against the next call's date to decide
   * whether to reload the range already held.
   */
  private String previouslySelectedDate = "";
  /**
   * Raw date of the last day loaded so far; loadFollowingDates continues from here, and a repeated
   * loadEntries reloads up to it.
   */
  private String mostRecentDate = "";
  /**
   * Sum of entries across all loaded days, checked against MainList.MAXIMUM_ENTRY_COUNT before
   * more days are appended.
   */
  private int totalEntryCount = 0;

  //---------------------------------------------------------------------------
  //      Constructor
  //---------------------------------------------------------------------------

  public EntryAdapter(DefaultActivity parent) {
    context = parent;
    layoutInflater = parent.getLayoutInflater();
  }

  //---------------------------------------------------------------------------
  //      Loading Methods
  //---------------------------------------------------------------------------

  public void loadEntries(String selectedDate, String filterCondition) {
    totalEntryCount = 0;

    // Must run before mostRecentDate is overwritten on the next line, because it reads the old
    // value.
    String overrideDate = getOverrideDate(selectedDate);
    mostRecentDate = selectedDate;

    String[] rawDates = getDatesCursor(selectedDate, filterCondition, overrideDate);
    int datesCount = rawDates.length;

    // Fresh vectors replace the old ones, so a reload drops all earlier groups instead of
    // appending to them.
    entryDataset = new Vector<>(datesCount);
    dates = new Vector<>(datesCount);

    for (String date : rawDates)
      loadEntriesForDate(date, filterCondition);

    previouslySelectedDate = selectedDate;
    notifyDataSetChanged();
  }

  private String getOverrideDate(String selectedDate) {
    // Only a repeat of the previous start date keeps the loaded range. For example, loading from
    // D, appending days up to E, then calling again with D returns E. A different date, or the
    // first call while previouslySelectedDate is still empty, returns an empty string.
    if (Toolkit.valueNotEmpty(previouslySelectedDate) && previouslySelectedDate.equalsIgnoreCase(selectedDate))
      return mostRecentDate;

    return "";
  }

  private String[] getDatesCursor(String selectedDate, String filterCondition, String overrideDate) {
    String[] datesCursor;

    // With an end date, every day between the start and that end is fetched and used whole if it
    // reaches DAYS_DISPLAYED days; otherwise, or without an end date, one page of DAYS_DISPLAYED
    // days from the start is fetched.
    if (!Toolkit.valueIsEmpty(overrideDate)) {
      datesCursor = DatabaseEntries.getDatesCursorBetweenDates(selectedDate, overrideDate, filterCondition);

      if (datesCursor.length >= MainList.DAYS_DISPLAYED)
        return datesCursor;
    }

    datesCursor = DatabaseEntries.getDatesCursorStartingFromStrings(selectedDate, filterCondition, MainList.DAYS_DISPLAYED);
    return datesCursor;
  }

  private void loadEntriesForDate(String date, String filterCondition) {
    String formattedDate = DateToolkit.getFormattedDate(date, context);
    dates.add(formattedDate);

    Entry[] entries = DatabaseEntries.getEntriesForDate(date, filterCondition, true);
    entryDataset.add(entries);

    totalEntryCount += entries.length;
    // Dates arrive in list order, so after a load this holds the last day added.
    mostRecentDate = date;
  }

  //---------------------------------------------------------------------------
  //      ExpandableListAdapter Methods
  //---------------------------------------------------------------------------

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    Entry[] entries = entryDataset.get(groupPosition);
    // Null arrays count as empty groups here and in getChildrenCount.
    return (entries != null) ? entries[childPosition] : null;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    Entry entry = (Entry) getChild(groupPosition, childPosition);
    return entry.entryId;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    Entry[] entries = entryDataset.get(groupPosition);
    return (entries != null) ? entries.length : 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return entryDataset.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return entryDataset.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    View groupView = getView(convertView, R.layout.main_date_row);
    prepareGroupView(groupView, groupPosition);

    return groupView;
  }

  private View getView(View convertView, int resourceId) {
    // Reuses a recycled row when the list offers one; a new row is inflated without a parent.
    return (convertView == null) ? layoutInflater.inflate(resourceId, null) : convertView;
  }

  private void prepareGroupView(View view, int groupPosition) {
    // The root of main_date_row must be a TitleRow, or this cast throws.
    TitleRow titleRow = (TitleRow) view;

    String groupTitle = dates.get(groupPosition);
    titleRow.setText(groupTitle);
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    View childView = getView(convertView, R.layout.main_entry_row);
    Entry entry = (Entry) getChild(groupPosition, childPosition);
    entry.fillEntryRow(childView, context);

    // Hides the separator under the last child of every group except the final one. With three
    // groups, the last child of group 0 or 1 has none, while the last child of group 2 keeps it.
    boolean showSeparator = (groupPosition == getGroupCount() - 1 || !isLastChild);
    UIToolkit.setNotGone(childView, R.id.entry_row_separator, showSeparator);

    return childView;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  public boolean loadFollowingDates(String filterCondition) {
    // The limit is checked before loading, so one call can push the total past it by up to a page
    // of days.
    if (totalEntryCount < MainList.MAXIMUM_ENTRY_COUNT) {
      String[] rawDates = DatabaseEntries.getDatesCursorStartingFromStrings(mostRecentDate, filterCondition, MainList.DAYS_DISPLAYED, false);

      for (String newDate : rawDates)
        loadEntriesForDate(newDate, filterCondition);

      notifyDataSetChanged();
      // False when no further days were found or the entry limit was already reached.
      return rawDates.length > 0;
    }

    return false;
  }

  @Override
  public void onGroupCollapsed(int groupId) {}

  @Override
  public void onGroupExpanded(int groupId) {}

  @Override
  public long getCombinedChildId(long groupId, long childId) {
    return 0;
  }

  @Override
  public long getCombinedGroupId(long groupId) {
    return 0;
  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return null;
  }
}
