/*
 * Shows the user's entries in an expandable list whose groups and child entries come from
 * EntryAdapter, filtered by selectedDate and filterCondition. initializeUI builds the list once:
 * it adds a footer, creates and loads the adapter, wires child clicks and a context menu, and
 * expands every group. When the list is scrolled to its end, the adapter is asked for following
 * dates until it reports there are no more; reloadEntries allows loading again. Edits, inserts and
 * confirmed removals coming back from dialogs write through DatabaseEntries, then call the
 * abstract reportEntriesChanged so the subclass can refresh.
 */
package com.braneren.bloodpressure.main.subviews;

import android.content.ContentValues;
import android.database.SQLException;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.main.dialogs.EntryDialog;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.adapters.EntryAdapter;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;

/**
 * Abstract class providing a blueprint for the Main activity.
 */
public abstract class MainList extends MenuActivity
{
    /**
     * Menu item ids added in onCreateContextMenu and matched again in onContextItemSelected, so
     * the two values must stay distinct.
     */
    private static final int CONTEXT_EDIT = 0;
    private static final int CONTEXT_REMOVE = 1;
    public static final int MAXIMUM_ENTRY_COUNT = 100;
    public static final int DAYS_DISPLAYED = 7;

    protected String currentDate;
    protected String selectedDate;
    protected float dailyTotal = -1;
    protected float dailyTarget = -1;
    protected String filterCondition = null;

    protected EntryAdapter entryAdapter;

    private ExpandableListView listView;

    /**
     * True while more dates may exist; once loadFollowingDates returns false it stays false and
     * scrolling stops loading until reloadEntries sets it back.
     */
    private boolean entriesLoaded = true;

    /**
     * Initializes the main list user interface.
     */
    @Override
    public void initializeUI()
    {
        super.initializeUI();
        prepareListView();
    }

    /**
     * Loads/prepares the list view.
     */
    protected void prepareListView()
    {
            // A subclass that overrides this method replaces the whole list setup done in
            // loadDailyEntries.
            loadDailyEntries();
    }

    /**
     * Prepares the list view and loads the first display data.
     */
    private void loadDailyEntries()
    {
        listView = (ExpandableListView) findViewById(android.R.id.list);
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once an adapter is set.
        setListFooterView();
        entryAdapter = new EntryAdapter(this);
        // Data is loaded before the adapter is attached, so the list's first layout already shows
        // the selected date's entries.
        entryAdapter.loadEntries(selectedDate, filterCondition);
        listView.setAdapter((ExpandableListAdapter) entryAdapter);
        ExpandableListView.OnChildClickListener entryClickListener = getEntryListClickListener();
        listView.setOnChildClickListener(entryClickListener);
        // A long press on a row calls onCreateContextMenu with an ExpandableListContextMenuInfo
        // describing the pressed row.
        registerForContextMenu(listView);
        UIToolkit.disableOverScroll(listView);
        enablePullToRefresh();
        // Groups are expanded only after setAdapter, because expandGroup works on the groups the
        // attached adapter reports.
        expandEntries();
    }

    /**
     * Loads more entries.
     */
    private void loadFollowingEntries(boolean ignoreDialog)
    {
        if (entriesLoaded) {
            // The adapter's return value decides whether later scroll-to-end events try to load
            // again.
            entriesLoaded = entryAdapter.loadFollowingDates(filterCondition);
            expandEntries();
        }
    }

    /**
     * Sets up the footer for the list view.
     */
    private void setListFooterView()
    {
        LayoutInflater layoutInflater = getLayoutInflater();
        // The cast requires the root of main_listview_footer to be an ImageView, otherwise it
        // throws ClassCastException.
        ImageView footerView = (ImageView) layoutInflater.inflate(R.layout.main_listview_footer, null);
        listView.addFooterView(footerView);
    }

    public void doNothing(View view)
    {
        // Intentionally left empty.
    }

    /**
     * Reloads the current daily entries.
     */
    protected void reloadEntries()
    {
        // Reset first so that, after a reload, reaching the end of the list can fetch following
        // dates again.
        entriesLoaded = true;
        entryAdapter.loadEntries(selectedDate, filterCondition);
        // Groups from the fresh load are collapsed by default, so they must be expanded again.
        expandEntries();
    }

    /**
     * Expands all displayed entries.
     */
    private void expandEntries()
    {
        int groupCount = entryAdapter.getGroupCount();

        for (int i = 0; i < groupCount; i ++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Returns a click listener for the list view.
     * @return
     */
    protected ExpandableListView.OnChildClickListener getEntryListClickListener()
    {
        ExpandableListView.OnChildClickListener listener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Child rows are Entry objects; returning true marks the click as handled.
                Entry entry = (Entry) entryAdapter.getChild(groupPosition, childPosition);
                editEntry(entry);
                return true;
            }
        };

        return listener;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (view.getId() == android.R.id.list) {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            // Only child rows (entries) get Edit and Remove; group header rows get no menu items.
            int type = ExpandableListView.getPackedPositionType(info.packedPosition);

            if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                // Order values 0 and 1 place Edit above Remove.
                menu.add(0, CONTEXT_EDIT, 0, getString(R.string.context_edit));
                menu.add(0, CONTEXT_REMOVE, 1, getString(R.string.context_remove));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Decodes the same packed position as onCreateContextMenu, so the entry found here is the
        // row that was long-pressed.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            Entry entry = (Entry) entryAdapter.getChild(groupPosition, childPosition);
            int menuItemId = item.getItemId();

            if (menuItemId == CONTEXT_EDIT) {
                editEntry(entry);
            } else if (menuItemId == CONTEXT_REMOVE) {
                removeEntry(entry);
            }
        }

        // Returns true for every item, so the selection is treated as handled even when no action
        // ran.
        return true;
    }

    /**
     * Enables editing an existing entry.
     * @param entry
     */
    private void editEntry(Entry entry)
    {
        EntryDialog entryDialog = EntryDialog.newInstance(entry, this);
        entryDialog.show(this);
    }

    /**
     * Launches the event removal dialog.
     * @param entry
     */
    private void removeEntry(Entry entry)
    {
        // The id travels through ConfirmationDialog as a String and comes back to
        // confirmationReceived only if the user confirms.
        String id = Integer.toString(entry.entryId);
        ConfirmationDialog.showNewInstance(this, R.string.event_remove_title, R.string.event_remove_text, id);
    }

    /**
     * Handles user confirmation of whether to remove an entry.
     */
    @Override
    public void confirmationReceived(String id)
    {
        DatabaseEntries.deleteEntry(id);
        reportEntriesChanged();
    }

    /**
     * Inserts entry data into the database.
     * @param object
     */
    @Override
    public void insertElementViaDialog(Object object)
    {
        ContentValues entryCV = (ContentValues)object;
        // reportEntriesChanged runs even if the insert failed and a toast was shown.
        safeEventInsert(entryCV);
        reportEntriesChanged();
    }

    /**
     * Safely inserts the events into the database.
     * @param entryValues
     */
    protected void safeEventInsert(ContentValues entryValues)
    {
        try {
            DatabaseEntries.insertEvent(entryValues);
        } catch (SQLException e) {
            // A failed insert is reported to the user and not rethrown.
            Toast.makeText(this, getString(R.string.error_entry), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Updates entry data in the database.
     * @param object
     */
    @Override
    public void updateElementViaDialog(Object object)
    {
        ContentValues entryCV = (ContentValues)object;
        // Unlike inserts, update errors are not caught here and reach the caller.
        DatabaseEntries.updateEvent(entryCV);
        reportEntriesChanged();
    }

    /**
     * Triggers the removal of an entry.
     * @param object
     */
    @Override
    public void deleteElementViaDialog(Object object)
    {
        Entry entry = (Entry) object;
        // Removal requested from the dialog still goes through the confirmation step instead of
        // deleting at once.
        removeEntry(entry);
    }

    private void enablePullToRefresh()
    {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Example: first visible 10, 5 visible, 15 in total gives 15, which equals the
                // total, so the last row (the footer counts) is on screen and following entries
                // are loaded.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // An empty list (total 0) never triggers loading.
                if ((totalItemCount != 0) && (lastInScreen == totalItemCount)) {
                    // True when the top row is visible as well as the last, meaning the whole list
                    // is on screen.
                    boolean ignoreDialog = (firstVisibleItem == 0);
                    loadFollowingEntries(ignoreDialog);
                }
            }
        });
    }

    /**
     * Loads the data from the database using the set reloading criteria.
     */
    abstract protected void reloadDailyData();

    /**
     * Notifies parental objects that the entries have been changed.
     */
    abstract protected void reportEntriesChanged();
}
