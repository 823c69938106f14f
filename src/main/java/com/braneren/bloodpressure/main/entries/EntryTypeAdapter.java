package com.braneren.bloodpressure.main.entries;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.braneren.bloodpressure.R;

/**
 * Spinner adapter for entry types. A spinner position maps to a type id through the parallel
 * arrays below.
 */
public class EntryTypeAdapter extends ArrayAdapter<String> {

      /**
       * All four arrays are parallel: one index is one type. Their order is the spinner order and
       * the position map, so they must be reordered together.
       */
      private static final int[] ACTIVITY_TYPE_IDS    = new int[] { EntryToolkit.ID_PRESSURE, EntryToolkit.ID_MEDS,
                                                                    EntryToolkit.ID_WEIGHT, EntryToolkit.ID_NOTE,
                                                                    EntryToolkit.ID_EXERCISE, EntryToolkit.ID_CHOLESTEROL };
      private static final int[] ACTIVITY_TYPE_LABELS = new int[] { R.string.entry_pressure, R.string.entry_meds,
                                                                    R.string.entry_weight, R.string.entry_note,
                                                                    R.string.entry_exercise, R.string.entry_cholesterol };

      public static final int[] ACTIVITY_TYPE_ICONS    = new int[] { R.drawable.act_blood, R.drawable.act_pills,
                                                                     R.drawable.act_weight, R.drawable.act_note,
                                                                     R.drawable.act_phy_act, R.drawable.act_cholesterol };

      public static final int[] ACTIVITY_ALERT_TYPE_ICONS =
                                                                new int[] { R.drawable.act_blood_alarms,
                                                                            R.drawable.act_pills_alarms,
                                                                            R.drawable.act_weight_alarms, R.drawable.act_note_alarms,
                                                                            R.drawable.act_phy_act_alarms, R.drawable.act_cholesterol_alarms };

      /**
       * Static caches filled on first use and never reset. Labels therefore keep the strings from
       * the first context that loaded them.
       */
      private static String[] LOADED_LABELS = null;
      private static SparseIntArray ACTIVITY_ID_TO_POSITION = null;


      public EntryTypeAdapter(Context appContext) {
            // spinner_element is the closed view and spinner_choice the dropdown rows.
            super(appContext, R.layout.spinner_element);
            this.setDropDownViewResource(R.layout.spinner_choice);
            loadValues(appContext);
      } /* end constructor EntryTypeAdapter(.) */


      private void loadValues(Context appContext) {
            for (int resource : ACTIVITY_TYPE_LABELS) {
                  String label = appContext.getString(resource);
                  this.add(label);
            } // end for
      } /* end method loadValues(.) */


      @Override
      public long getItemId(int position) {
            // The item id is the type id, not the position. Example: position 5 gives
            // ID_CHOLESTEROL, 6.
            return ACTIVITY_TYPE_IDS[position];
      } /* end method getItemId(.) */


      /**
       * Returns the position of the entry type (activity) as used in adapter from a matching entry type id (activity) previously
       * set.
       * If no position is found, 0 is assigned.
       */
      public static int getPositionFromId(int activityId) {
            // Unknown ids give position 0, the pressure type, as getEntry does.
            int position = 0;
            SparseIntArray positionsMap = getActivityToIdPositionMap();
            position = positionsMap.get(activityId, 0);
            return position;
      } /* end method getPositionFromId(.) */


      /**
       * Returns a string label of the appropriate global resource for given activity id. Returns empty string for an undefined
       * id or on failure.
       */
      public static String getResourceForId(int selectedTypeId, Context appContext) {
            String resource = "";
            // Only UNDEFINED yields "". Any other unknown id yields the label at position 0.
            if (selectedTypeId != EntryToolkit.UNDEFINED) {
                  try {
                        String[] labels = getLoadedLabels(appContext);
                        int index = getPositionFromId(selectedTypeId);
                        resource = labels[index];
                  } catch (Exception e) {
                  } // end try
            } // end if
            return resource;
      } /* end method getResourceForId(.) */


      /**
       * Returns the entry type labels, loading them from string resources on first use.
       */
      public static String[] getLoadedLabels(Context appContext) {
            if (LOADED_LABELS == null) {
                  int arrayCount = ACTIVITY_TYPE_LABELS.length;
                  LOADED_LABELS = new String[arrayCount];
                  for (int index = 0; index < arrayCount; index++) {
                        int resource = ACTIVITY_TYPE_LABELS[index];
                        LOADED_LABELS[index] = appContext.getString(resource);
                  } // end for
            } // end if

            return LOADED_LABELS;
      } /* end method getLoadedLabels(.) */


      /**
       * Returns an int[] of all possible activity types.
       */
      public static int[] getActivityTypes() {
            // The array itself is returned; changing it changes the id mapping for every adapter.
            return ACTIVITY_TYPE_IDS;
      } /* end method getActivityTypes(.) */


      /**
       * Returns a number (int) representing total number of possible activity types (entries).
       */
      public static int getActivityTypeCount() {
            return ACTIVITY_TYPE_IDS.length;
      } /* end method getActivityTypeCount(.) */


      /**
       * Returns an fast-search associative SparseIntArray in which the key is the activity type id (non sequential) and the
       * returned value is
       * the position (0-n based) within the adapter. Creates an instance if necessary.
       */
      private static SparseIntArray getActivityToIdPositionMap() {
            // Built once from the id array. Example: ID_PRESSURE 1 maps to 0, ID_CHOLESTEROL 6
            // maps to 5.
            if (ACTIVITY_ID_TO_POSITION == null) {
                  ACTIVITY_ID_TO_POSITION = new SparseIntArray();
                  int numPositions = ACTIVITY_TYPE_IDS.length;
                  for (int position = 0; position < numPositions; position++) {
                        int activityId = ACTIVITY_TYPE_IDS[position];
                        ACTIVITY_ID_TO_POSITION.put(activityId, position);
                  } // end for
            } // end if
            return ACTIVITY_ID_TO_POSITION;
      } /* end method getActivityToIdPositionMap(.) */

} /* end class EntryTypeAdapter */
