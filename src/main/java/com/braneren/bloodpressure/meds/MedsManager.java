package com.braneren.bloodpressure.meds;

import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.database.sub.DatabaseMeds;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.templates.MenuActivity;

import java.util.Vector;

public class MedsManager extends MenuActivity
{
    private ExpandableListView listView;
    private MedsManagerAdapter medsSelectionAdapter;
    private boolean isFirstLaunch = false;

    /**
     * Returns the id of the layout to be set.
     * @return
     */
    @Override
    public int getContentViewId()
    {
        return R.layout.meds_manager;
    }

    /**
     * Assigns the passed intent data to member variables.
     */
    @Override
    protected void parseIntentData()
    {
        super.parseIntentData();
        // The "fromSplash" extra controls the back button. It defaults to false when the extra is
        // absent.
        isFirstLaunch = getIntent().getBooleanExtra("fromSplash", false);
    }

    /**
     * Initializes the activity UI.
     */
    @Override
    protected void initializeApplication()
    {
        super.initializeApplication();
        // Pruning runs before the list is built, so the adapter's cursors never contain the
        // deleted meds.
        removeObsoleteMeds();
        prepareListView();
        prepareBackButton();
    }

    /**
     * Deletes disabled meds with no related entries.
     */
    private void removeObsoleteMeds()
    {
        // Ids are collected first and deleted only after the loop, so no rows are removed from the
        // table while its cursor is still being walked.
        Vector<String> obsoleteMeds = new Vector<String>();
        Cursor disabledMeds = DatabaseMeds.getUserMedsCursor(DatabaseMeds.MED_DISABLED);

        while (disabledMeds.moveToNext()) {
            // Column 0 holds the med id and column 1 the name, as the click listener also reads
            // them.
            String id = disabledMeds.getString(0);
            boolean hasEntries = DatabaseEntries.medEntriesExist(id);

            if (!hasEntries) {
                obsoleteMeds.add(id);
            }
        }

        for (String medId : obsoleteMeds) {
            DatabaseMeds.deleteMed(medId);
        }

        disabledMeds.close();
    }

    /**
     * Prepares the and populates the list view.
     */
    private void prepareListView()
    {
        listView = (ExpandableListView) findViewById(android.R.id.list);
        medsSelectionAdapter = new MedsManagerAdapter(this);
        listView.setAdapter((ExpandableListAdapter) medsSelectionAdapter);
        listView.setOnChildClickListener(onMedClickListener);
        expandAllGroups();
    }

    /**
     * Expands all groups in the list view.
     */
    private void expandAllGroups()
    {
        int count = medsSelectionAdapter.getGroupCount();

        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Displays the dialog enabling the user to add a med.
     */
    public void addNewMed(View view)
    {
        MedsManagerDialog.showNewInstance(this);
    }

    /**
     * Updates the variable DB list adapters.
     */
    public void updateLists()
    {
        // User meds are refreshed before the adapter requeries. Groups are then expanded again so
        // that new rows are visible.
        UserManager.updateUserMeds();
        medsSelectionAdapter.update();
        expandAllGroups();
    }

    /**
     * On click listener that displays a dialog for managing a medicine row.
     */
    private ExpandableListView.OnChildClickListener onMedClickListener = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView listView, View view, int group, int position, long id)
        {
            Cursor cursor;
            String medId;
            String medName;
            boolean medIsEnabled = false;

            cursor = medsSelectionAdapter.getChildCursor(group, position);
            medId = cursor.getString(0);
            medName = cursor.getString(1);
            // Group 0 lists enabled meds. The dialog offers delete for these and restore for all
            // others.
            if (group == MedsManagerAdapter.ACTIVE_GROUP_ID) {
                medIsEnabled = true;
            }
            MedsManagerDialog.showNewInstance(MedsManager.this, medId, medName, medIsEnabled);

            return true;
        }
    };

    public void doNothing(View view)
    {
        // Intentionally left empty.
    }

    /**
     * Prepares the back button
     */
    private void prepareBackButton()
    {
        if (isFirstLaunch) {
            Button backButton = (Button)findViewById(R.id.button_back);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On back button click handler.
     * @param view
     */
    public void onBackClick(View view)
    {
        super.onBackPressed();
    }
}
