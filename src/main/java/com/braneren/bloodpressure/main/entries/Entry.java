/*
 * Holds one journal record (id, type, date, time and note) and renders it into Android views. An
 * entry is either a blank template, whose type comes from the subclass, or a stored row loaded
 * from a cursor. getEntryCV turns the record into ContentValues for storage, and subclasses add
 * their own columns through appendEntryCV. fillEntryRow draws a list row in a set order: it loads
 * text styles, sets the image and time, resizes and fills the sub-rows, then shows the note.
 * Subclasses supply type-specific resources and may override the protected row and cursor hooks.
 */
package com.braneren.bloodpressure.main.entries;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.io.Serializable;

public abstract class Entry extends EntryToolkit implements Serializable, Cloneable {

  private static final long serialVersionUID = -5618339389439640511L;

  /**
   * Read by position in updateRowTextStyle: index 0 is the primary label size, 1 the secondary
   * label size and 2 the secondary label color. An override of getEntryRowTextStyleRes must keep
   * this order and have at least three items.
   */
  private static final int[] TEXT_STYLE_RES = { R.dimen.entry_row_normal, R.dimen.entry_row_normal, R.color.gray_dark };
  private static final int[] SPINNER_IDS = new int[] {};

  public int entryId = UNDEFINED;
  public int type = ID_NOTE;
  public String date = "";
  public String time = "";
  public String note = "";

  /**
   * -1 (UNDEFINED) means not loaded yet, and adjustLabelTextSize then leaves the layout's own size
   * or color in place; updateRowTextStyle refreshes all three on each fillEntryRow.
   */
  public float rowTextSize = UNDEFINED;
  public float rowSecondaryTextSize = UNDEFINED;
  public int rowSecondaryTextColor = UNDEFINED;

  /**
   * Stays true until the cursor constructor clears it; getEntryCV writes "_id" only when it is
   * false.
   */
  public boolean isTemplate = true;

  public Entry() {
    // The subclass reports its own type, so a new template carries the right type id.
    type = getEntryType();
  } /* end Entry() */

  public Entry(Cursor fromCursor) {
    // The type here comes from the stored row, not from getEntryType.
    loadValuesFromCursor(fromCursor);
    // Marks the entry as stored, so a later getEntryCV includes its "_id".
    isTemplate = false;
  } /* end Entry(.) */

  /**
   * Reads by the fixed DbCol column indexes, so the cursor must already be positioned on a row;
   * being protected, subclasses can override it to read their extra columns.
   */
  protected void loadValuesFromCursor(Cursor fromCursor) {
    entryId = fromCursor.getInt(DbCol.E_ID);
    date = fromCursor.getString(DbCol.E_DATE);
    time = fromCursor.getString(DbCol.E_TIME);
    type = fromCursor.getInt(DbCol.E_TYPE);
    note = fromCursor.getString(DbCol.E_NOTE);
  } /* end method loadValuesFromCursor(.) */

  public int getId() {
    return entryId;
  } /* end method getId(.) */

  /**
   * With a null view only the field changes; otherwise the note widgets are refreshed at once.
   */
  public void setNote(String note, View activityView) {
    this.note = note;
    if (activityView != null) {
      updateNoteField(activityView);
    }
  } /* end method setNote(.) */

  public void updateNoteField(View activityView) {
    // An empty note hides both the label and the note text, while the text itself is still set.
    boolean shouldSet = Toolkit.valueNotEmpty(this.note);
    UIToolkit.setNotGone(activityView, R.id.entry_note_label, shouldSet);
    UIToolkit.setNotGone(activityView, R.id.entry_note, shouldSet);
    UIToolkit.setText(activityView, R.id.entry_note, this.note);
  } /* end method updateNoteField(.) */

  /**
   * The base columns go in first and appendEntryCV runs last, so a subclass can add to them; if it
   * throws EntryException, no ContentValues is returned.
   */
  public ContentValues getEntryCV() throws EntryException {
    ContentValues entryCV = new ContentValues();
    if (!isTemplate) {
      entryCV.put("_id", entryId);
    }
    entryCV.put("type", type);
    entryCV.put("date", date);
    entryCV.put("time", time);
    entryCV.put("note", note);
    appendEntryCV(entryCV);
    return entryCV;
  } /* end method getEntryCV(.) */

  public void fillNewEntryView(View rowView) {
    setImage(rowView, false);
    setTemplateTitle(rowView);
  } /* end method fillNewEntryView(.) */

  public void fillEntryRow(View rowView, Context appContext) {
    // Must run before setRowValues, because fillRow reads the loaded sizes and color when it
    // styles labels.
    updateRowTextStyle(appContext);

    setImage(rowView, true);
    setRowTime(rowView, appContext);

    // Sub-rows are resized in setRowValues before any fillRow, since fillRow looks children up by
    // index.
    LinearLayout subRows = (LinearLayout) rowView.findViewById(R.id.entry_subrows);
    setRowValues(subRows, appContext);

    setRowNote(rowView);
  } /* end method fillEntryRow(.) */

  private void updateRowTextStyle(Context appContext) {
    Resources res = appContext.getResources();
    int[] textStyleRes = getEntryRowTextStyleRes();
    rowTextSize = res.getDimension(textStyleRes[0]);
    rowSecondaryTextSize = res.getDimension(textStyleRes[1]);
    rowSecondaryTextColor = res.getColor(textStyleRes[2]);
  } /* end method updateRowTextStyle(.) */

  protected int[] getEntryRowTextStyleRes() {
    return TEXT_STYLE_RES;
  } /* end method getEntryRowTextStyleRes(.) */

  protected void setRowNote(View rowView) {
    UIToolkit.setNotGone(rowView, R.id.entry_row_note, Toolkit.valueNotEmpty(note));
    UIToolkit.setText(rowView, R.id.entry_row_note, note);
  } /* end method setRowNote(.) */

  /**
   * isRow picks the drawable variant: fillNewEntryView passes false and fillEntryRow passes true.
   */
  public void setImage(View rowView, boolean isRow) {
    ImageView entryVM = (ImageView) rowView.findViewById(R.id.entry_image);
    int resource = getDrawable(isRow);
    entryVM.setImageResource(resource);
  } /* end method setImage(.) */

  /**
   * Dialogs use the non-template name; the new-entry list uses the template name through
   * setTemplateTitle.
   */
  public void setTitle(View dialogView) {
    int resource = getEntryNameRes(false);
    UIToolkit.setTextRes(dialogView, R.id.entry_title, resource);
  } /* end method setTitle(.) */

  private void setTemplateTitle(View rowView) {
    int resource = getEntryNameRes(true);
    UIToolkit.setTextRes(rowView, R.id.entry_title, resource);
  } /* end method setTemplateTitle(.) */

  private void setRowTime(View rowView, Context appContext) {
    String timeValue = DateToolkit.getFormattedTime(this.time, appContext);
    UIToolkit.setText(rowView, R.id.entry_time, timeValue);
  } /* end method setRowTime(.) */

  /**
   * By default the list keeps exactly one sub-row and fills nothing; subclasses override this to
   * size and fill their rows.
   */
  protected void setRowValues(LinearLayout subRows, Context appContext) {
    adjustEntryRowsCount(subRows, appContext, 1);
  } /* end method setRowValues(.) */

  /**
   * Grows or shrinks subRows to exactly desiredRowCount children. For example, 3 children with 1
   * desired calls removeViews(1, 2), which keeps child 0; 0 children with 2 desired inflates two
   * sub-rows.
   */
  protected void adjustEntryRowsCount(LinearLayout subRows, Context appContext, int desiredRowCount) {
    int currentRowCount = subRows.getChildCount();

    if (currentRowCount < desiredRowCount) {
      int missingRowCount = desiredRowCount - currentRowCount;
      for (int i = 0; i < missingRowCount; i++) {
        LayoutInflater inflater = LayoutInflater.from(appContext);
        // Inflating with subRows as the root attaches each new sub-row to it.
        inflater.inflate(R.layout.main_entry_subrow, subRows);
      }
    } else if (currentRowCount > desiredRowCount) {
      int excessiveRowCount = currentRowCount - desiredRowCount;
      subRows.removeViews(desiredRowCount, excessiveRowCount);
    }
  } /* end method adjustEntryRowsCount(.) */

  /**
   * These overloads default the value to "" and the drawable to null.
   */
  protected void fillRow(LinearLayout subRows, int index, String label) {
    fillRow(subRows, index, label, "", null);
  } /* end method fillRow(.) */

  protected void fillRow(LinearLayout subRows, int index, String label, Drawable drawable) {
    fillRow(subRows, index, label, "", drawable);
  } /* end method fillRow(.) */

  protected void fillRow(LinearLayout subRows, int index, String label, String value) {
    fillRow(subRows, index, label, value, null);
  } /* end method fillRow(.) */

  private void fillRow(LinearLayout subRows, int index, String label, String value, Drawable drawable) {
    View rowView = subRows.getChildAt(index);
    UIToolkit.setText(rowView, R.id.entry_label, label);
    UIToolkit.setText(rowView, R.id.entry_value, value);

    TextView valueVM = (TextView) rowView.findViewById(R.id.entry_value);
    // A null drawable clears any right-hand icon left from earlier use of this row view.
    valueVM.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

    adjustLabelTextSize(rowView, index);
  } /* end method fillRow(.) */

  /**
   * Index 0 gets the primary size, and index 1 gets the secondary size and color; other indexes
   * keep the layout style.
   */
  private void adjustLabelTextSize(View rowView, int index) {
    TextView labelVM = (TextView) rowView.findViewById(R.id.entry_label);

    if (index == 0 && rowTextSize != UNDEFINED) {
      labelVM.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowTextSize);
    } else if (index == 1) {
      if (rowSecondaryTextSize != UNDEFINED) {
        labelVM.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowSecondaryTextSize);
      }
      if (rowSecondaryTextColor != UNDEFINED) {
        labelVM.setTextColor(rowSecondaryTextColor);
      }
    }
  } /* end method adjustLabelTextSize(.) */

  /**
   * Returns the id of the selection (i.e unit, conc.) found at a Spinner object.
   */
  public int getSelection(View activityView, int spinnerRes) {
    // Stays UNDEFINED if the view is missing, is not a Spinner or the lookup throws.
    int selection = UNDEFINED;
    try {
      Spinner spinner = (Spinner) activityView.findViewById(spinnerRes);
      selection = (int) spinner.getSelectedItemId();
    } catch (Exception e) {
    } // end try
    return selection;
  } /* end method getSelection(.) */

  /**
   * The base class has no cached template, dialog checkboxes or stub to adjust, so these hooks do
   * nothing until a subclass overrides them.
   */
  public void storeCachedTemplate(Context appContext) {
    return;
  } /* end method storeCachedTemplate(.) */

  public void restoreCachedTemplate(Context appContext) {
    return;
  } /* end method restoreCachedTemplate(.) */

  public void updateCheckboxes(View dialogView) {
    return;
  } /* end method updateCheckboxes(.) */

  public void adjustDialogStub(View dialogView, ViewStub dialogStub) {
    return;
  } /* end method adjustDialogStub(.) */

  /**
   * Empty for entries with no spinners.
   */
  public int[] getSpinnerIds() {
    return SPINNER_IDS;
  } /* end method getSpinnerIds(.) */

} /* end class Entry */
