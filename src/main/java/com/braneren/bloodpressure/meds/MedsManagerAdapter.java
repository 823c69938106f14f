/*
 * Feeds a medicine list with two fixed groups, enabled meds then disabled meds, each backed by its
 * own DatabaseMeds cursor. A child row is read by moving its group's cursor to the child position
 * and taking column 0 as the id and column 1 as the name, so that cursor position is shared state
 * changed by every child lookup. notifyDataSetChanged queries both cursors again, closing the old
 * ones and handing the new ones to the activity for managing. The disabled group's header and the
 * separators depend on how many disabled meds there are.
 */
package com.braneren.bloodpressure.meds;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseMeds;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.TitleRow;

public class MedsManagerAdapter extends BaseAdapter implements ExpandableListAdapter
{
    /**
     * Group positions, used both as indices into groupTitles and to choose the cursor in getGroup.
     */
    public static final int ACTIVE_GROUP_ID = 0;
    public static final int PASSIVE_GROUP_ID = 1;

    private LayoutInflater layoutInflater;
    private DefaultActivity parent;
    /**
     * Two slots fix getGroupCount at 2; the titles themselves are filled in from string resources
     * in the constructor.
     */
    private String[] groupTitles = {"", ""};
    private int enabledColor;
    private int disabledColor;
    /**
     * Null only before the first refreshCursors call, which uses it to tell whether old cursors
     * need closing.
     */
    private Cursor enabledMeds;
    private Cursor disabledMeds;

    /**
     * Sets up the layout inflater to be used when preparing list row views.
     * Grabs an instance of the parent UI.
     * Initializes medicine colors and group titles.
     * @param parent
     */
    public MedsManagerAdapter(DefaultActivity parent)
    {
        this.parent = parent;
        this.layoutInflater = parent.getLayoutInflater();
        loadGroupTitles(parent);
        loadColors(parent);
        // The cursors are queried here so child counts are available as soon as the adapter is set
        // on a list.
        refreshCursors();
    }

    /**
     * Loads the group title values.
     * @param parent
     */
    private void loadGroupTitles(DefaultActivity parent)
    {
        groupTitles[ACTIVE_GROUP_ID] = parent.getString(R.string.settings_main_meds_active);
        groupTitles[PASSIVE_GROUP_ID] = parent.getString(R.string.settings_main_meds_passive);
    }

    /**
     * Assigns color codes to medicine colors.
     * @param parent
     */
    private void loadColors(DefaultActivity parent)
    {
        enabledColor = parent.getResColor(R.color.orange_text);
        disabledColor = parent.getResColor(R.color.gray_medium);
    }

    /**
     * Queries the database for enabled and disabled meds as two separate cursors.
     */
    private void refreshCursors()
    {
        // Only enabledMeds is checked because both cursors are always assigned together.
        if (enabledMeds != null) {
            // The activity stops managing each cursor before it is closed, so it no longer handles
            // a cursor that is already closed.
            parent.stopManagingCursor(enabledMeds);
            enabledMeds.close();
            parent.stopManagingCursor(disabledMeds);
            disabledMeds.close();
        }
        enabledMeds = DatabaseMeds.getUserMedsCursor(DatabaseMeds.MED_ENABLED);
        // Managed cursors are handled by the activity along its own lifecycle.
        parent.startManagingCursor(enabledMeds);
        disabledMeds = DatabaseMeds.getUserMedsCursor(DatabaseMeds.MED_DISABLED);
        parent.startManagingCursor(disabledMeds);
    }

    /**
     * Notifies the UI that the data structure's data has been refreshed.
     */
    public void update()
    {
        notifyDataSetChanged();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Cursors are replaced before observers are notified, so the views they rebuild read the
        // new data.
        refreshCursors();
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount()
    {
        return groupTitles.length;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Positions other than 0 and 1 give null, which getChildrenCount turns into 0.
        Object group = null;

        if (groupPosition == ACTIVE_GROUP_ID) {
            group = enabledMeds;
        } else if (groupPosition == PASSIVE_GROUP_ID) {
            group = disabledMeds;
        }

        return group;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Always null; child data is read through getChildCursor, as MedsManager's click listener
        // does.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        Cursor cursor = (Cursor) getGroup(groupPosition);
        return (cursor != null) ? cursor.getCount() : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Group headers reuse main_date_row, whose root must be a TitleRow for the cast in
        // prepareGroupView.
        View view = getView(convertView, R.layout.main_date_row);
        prepareGroupView(view, groupPosition);
        return view;
    }

    /**
     * Prepares the group view for the current group position.
     * @param groupPosition
     */
    private void prepareGroupView(View view, int groupPosition)
    {
        updateVisibility(view, groupPosition);
        String groupTitle = groupTitles[groupPosition];
        TitleRow titleRow = (TitleRow)view;
        titleRow.setText(groupTitle);
    }

    /**
     * Displays medicine titles only if actually needed.
     * @param view
     * @param groupPosition
     */
    private void updateVisibility(View view, int groupPosition)
    {
        boolean visible = true;

        // The active header is always shown; the passive header is hidden when there are no
        // disabled meds.
        if (groupPosition == PASSIVE_GROUP_ID) {
            boolean medsAvailable = (getChildrenCount(PASSIVE_GROUP_ID) > 0);
            visible = medsAvailable;
        }

        UIToolkit.setNotGone(view, visible);
    }

    /**
     * Returns a view based on the type passed.
     * @return
     */
    private View getView(View convertView, int resourceId)
    {
        return (convertView == null) ? layoutInflater.inflate(resourceId, null) : convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View view = getView(convertView, R.layout.medicine_row);
        prepareChildView(view, childPosition, groupPosition);

        // Example: 3 enabled and 2 disabled meds give separators on enabled rows 0 and 1 and on
        // both disabled rows; only the last enabled row lacks one, and only because a disabled
        // group follows it.
        boolean showSeparator = (groupPosition == PASSIVE_GROUP_ID) || (getChildrenCount(PASSIVE_GROUP_ID) == 0);
        showSeparator = showSeparator || !isLastChild;
        UIToolkit.setNotGone(view, R.id.entry_row_separator, showSeparator);

        return view;
    }

    /**
     * Prepares a view using the set criteria
     * @param view
     * @param childPosition
     * @param groupPosition
     */
    private void prepareChildView(View view, int childPosition, int groupPosition)
    {
        TextView textView = (TextView) view.findViewById(R.id.medicine_name);
        Cursor cursor = getChildCursor(groupPosition, childPosition);

        // The med id from column 0 is stored as the row tag, and column 1 holds the name shown.
        String tag = cursor.getString(0);
        view.setTag(tag);
        String childTitle = cursor.getString(1);
        textView.setText(childTitle);
        textView.setTextColor((groupPosition == ACTIVE_GROUP_ID) ? enabledColor : disabledColor);
    }

    /**
     * Returns the group's cursor moved to the given child position.
     * @param group
     * @param position
     * @return
     */
    public Cursor getChildCursor(int group, int position)
    {
        Cursor cursor = (Cursor) getGroup(group);
        // The result of moveToPosition is not checked, and callers must read columns before
        // another child lookup moves the same cursor.
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId)
    {
        // Every group, child and combined id is 0.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId)
    {
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children must be selectable for the list's child click listener to fire.
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition)
    {

    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {

    }

    @Override
    public int getCount()
    {
        // ExpandableListView reads data through the ExpandableListAdapter methods, and these flat
        // BaseAdapter methods return empty values.
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }
}
