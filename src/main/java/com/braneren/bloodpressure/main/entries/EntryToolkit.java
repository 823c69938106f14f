/*
 * Shared base for entries, with a factory that picks the concrete subclass from a type id or from
 * a cursor row. It also maps between nullable database numbers and the -1 sentinel: NULL is read
 * as -1, and -1 is written as NULL. putParameters and putModifiers write varargs values into
 * numbered columns. The abstract methods are the resources and hooks that each entry type must
 * provide.
 */
package com.braneren.bloodpressure.main.entries;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.bloodpressure.main.entries.templates.EntryCholesterol;
import com.braneren.bloodpressure.main.entries.templates.EntryExercise;
import com.braneren.bloodpressure.main.entries.templates.EntryMedication;
import com.braneren.bloodpressure.main.entries.templates.EntryNote;
import com.braneren.bloodpressure.main.entries.templates.EntryPressure;
import com.braneren.bloodpressure.main.entries.templates.EntryWeight;

public abstract class EntryToolkit {

  /**
   * Sentinel used for missing ids, NULL numeric columns and unloaded row styles.
   */
  public static final int UNDEFINED = -1;

  /**
   * Type ids stored in the "type" column; getEntry maps each one to its subclass.
   */
  public static final int ID_PRESSURE = 1;
  public static final int ID_MEDS = 2;
  public static final int ID_WEIGHT = 3;
  public static final int ID_NOTE = 4;
  public static final int ID_EXERCISE = 5;
  public static final int ID_CHOLESTEROL = 6;

  /**
   * Returns a new Entry object of predetermined type identified by typeId.
   */
  public static Entry getEntry(int typeId) {
    Entry entry = null;
    // Any unknown id, including UNDEFINED, falls through to the default and yields a pressure
    // entry.
    switch (typeId) {
    case ID_MEDS:
      entry = new EntryMedication();
      break;
    case ID_WEIGHT:
      entry = new EntryWeight();
      break;
    case ID_NOTE:
      entry = new EntryNote();
      break;
    case ID_EXERCISE:
      entry = new EntryExercise();
      break;
    case ID_CHOLESTEROL:
      entry = new EntryCholesterol();
      break;
    case ID_PRESSURE:
    default:
      entry = new EntryPressure();
      break;
    } // end switch
    return entry;
  } /* end method getEntry(.) */

  /**
   * Returns a new Entry object based on values of current position from a cursor (based on activity type).
   */
  public static Entry getEntry(Cursor fromCursor) {
    Entry entry = null;

    // The type is read from column index 3 of the current row, so the cursor must already be
    // positioned.
    int typeId = fromCursor.getInt(3);

    switch (typeId) {
    case ID_MEDS:
      entry = new EntryMedication(fromCursor);
      break;
    case ID_WEIGHT:
      entry = new EntryWeight(fromCursor);
      break;
    case ID_NOTE:
      entry = new EntryNote(fromCursor);
      break;
    case ID_EXERCISE:
      entry = new EntryExercise(fromCursor);
      break;
    case ID_CHOLESTEROL:
      entry = new EntryCholesterol(fromCursor);
      break;
    case ID_PRESSURE:
    default:
      entry = new EntryPressure(fromCursor);
      break;
    } // end switch

    return entry;
  } /* end method getEntry(.) */

  protected float getCursorFloat(Cursor fromCursor, int index) {
    // A NULL column becomes -1, which putFloat turns back into NULL on save.
    return (fromCursor.isNull(index)) ? UNDEFINED : fromCursor.getFloat(index);
  } /* end method getCursorFloat(.) */

  protected boolean getCursorBoolean(Cursor fromCursor, int index) {
    int value = getCursorInt(fromCursor, index);
    // Only 1 is true; 0, a NULL column (read as -1) and any other number are false.
    return (value == 1);
  } /* end method getCursorBoolean(.) */

  protected int getCursorInt(Cursor fromCursor, int index) {
    return (fromCursor.isNull(index)) ? UNDEFINED : fromCursor.getInt(index);
  } /* end method getCursorInt(.) */

  protected void putFloat(ContentValues entryCV, String key, float value) {
    // -1 is stored as NULL, so a real value of -1 cannot be kept.
    if (value == UNDEFINED) {
      entryCV.putNull(key);
    } else {
      entryCV.put(key, value);
    }
  } /* end method putFloat(.) */

  /**
   * The column index follows argument order: putParameters(cv, 120f, 80f) writes 120 to parameter
   * column 0 and 80 to column 1, and -1 values become NULL.
   */
  public void putParameters(ContentValues entryCV, float... parameters) {
    int parameterCounter = 0;
    for (float parameter : parameters) {
      String parameterColumn = DbCol.getParameterColumn(parameterCounter++);
      putFloat(entryCV, parameterColumn, parameter);
    }
  } /* end method putParameters(.) */

  /**
   * Each int is widened to float and passed through putFloat, so -1 is stored as NULL.
   */
  public void putModifiers(ContentValues entryCV, int... modifiers) {
    int modifierCounter = 0;
    for (float modifier : modifiers) {
      String modifierColumn = DbCol.getModifierColumn(modifierCounter++);
      putFloat(entryCV, modifierColumn, modifier);
    }
  } /* end method putModifiers(.) */

  public void putModifiers(ContentValues entryCV, boolean... modifiers) {
    int modifierCounter = 0;
    for (boolean modifier : modifiers) {
      String modifierColumn = DbCol.getModifierColumn(modifierCounter++);
      // true is stored as 1 and false as 0, which getCursorBoolean reads back the same way.
      putFloat(entryCV, modifierColumn, (modifier) ? 1 : 0);
    }
  } /* end method putModifiers(.) */

  /**
   * Called by getEntryCV after the base columns are set, to add the subclass's own columns.
   */
  protected abstract void appendEntryCV(ContentValues entryCV) throws EntryException;

  /**
   * Called from the Entry() constructor to set the type of a new template.
   */
  public abstract int getEntryType();

  /**
   * isTemplate selects the new-entry list name or the dialog name.
   */
  public abstract int getEntryNameRes(boolean isTemplate);

  public abstract int getDialogLayoutResource();

  public abstract void updateEntryValues(View activityView);

  public abstract void adjustDialogViews(View dialogView);

  public abstract int getDrawable(boolean isRow);

} /* end class EntryToolkit */
