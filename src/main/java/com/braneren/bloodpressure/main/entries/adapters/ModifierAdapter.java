/*
 * Spinner adapter that pairs a string-array resource of labels with an int-array resource of ids,
 * showing the labels, reporting the id at each position as its item id, and mapping ids back to
 * positions or labels.
 */
package com.braneren.bloodpressure.main.entries.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import com.braneren.bloodpressure.R;

public class ModifierAdapter extends ArrayAdapter<String> {

  //--------------------------------------------------------------------------------
  //                                        Instance Variables
  //--------------------------------------------------------------------------------

  private int[] ids = new int[0];


  //--------------------------------------------------------------------------------
  //                                        Constructor
  //--------------------------------------------------------------------------------

  public ModifierAdapter(int labelsRes, int idsRes, Context context) {
    super(context, R.layout.spinner_element);
    setDropDownViewResource(R.layout.spinner_choice);

    loadValues(context, labelsRes, idsRes);
  }

  private void loadValues(Context context, int labelsRes, int idsRes) {
    Resources resources = context.getResources();
    String[] labels = resources.getStringArray(labelsRes);

    for (String label : labels)
      add(label);

    // Labels and ids are matched by index, so both arrays must have the same length and order.
    ids = resources.getIntArray(idsRes);
  }


  //--------------------------------------------------------------------------------
  //                                        Utility Methods
  //--------------------------------------------------------------------------------

  @Override
  public long getItemId(int position) {
    return ids[position];
  }

  public int getPositionFromId(int selectionId) {
    return getPositionFromId(selectionId, ids);
  }

  /**
   * Returns the first position holding the id, or 0 when it is absent, so an unknown id falls back
   * to the first entry. With ids {5, 9}, id 9 gives 1 and id 7 gives 0.
   */
  public static int getPositionFromId(int id, int[] array) {
    for (int count = array.length, i = 0; i < count; i++)
      if (array[i] == id) return i;

    return 0;
  }


  /**
   * Resolves a label straight from resources without building an adapter, with the same fallback
   * to the first label for unknown ids.
   */
  public static String getStringLabel(Context context, int id, int labelsRes, int idsRes) {
    Resources resources = context.getResources();

    int[] ids = resources.getIntArray(idsRes);
    int position = getPositionFromId(id, ids);

    String[] labels = resources.getStringArray(labelsRes);
    return labels[position];
  }
}
