/*
 * Builds and reads the medication part of an entry dialog, and converts between the stored
 * medication string and names or values. The stored form is a run of ';id:value;' blocks, each
 * with its own separators. The constructor parses it into selectedMeds and medValues, optionally
 * replaces values with those from the latest entry per medication, and fetches the medications to
 * list. initializeViews adds one row per medication sorted by name, each with an id-tagged
 * checkbox and a value field enabled only while checked, and getSelectedMeds writes the checked
 * rows back into the stored form.
 */
package com.braneren.bloodpressure.main.entries.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserMeds;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntryMedsManager {

  //--------------------------------------------------------------------------------
  //                                          Instance Variables
  //--------------------------------------------------------------------------------

  private Vector<CheckBox> checkboxes = new Vector<>();
  /**
   * Ids parsed from the incoming string in stored order; checkbox state is initialised and reset
   * from this.
   */
  private Vector<String> selectedMeds = new Vector<>();
  /**
   * Id to value as parsed, which is an empty string when the block had no value.
   */
  private HashMap<String, String> medValues = new HashMap<>();
  /**
   * One value field per listed medication id, filled while rows are built and read by the checkbox
   * listener and getSelectedMeds.
   */
  private HashMap<String, EditText> medValueFields = new HashMap<>();
  /**
   * Id to display name for every medication offered in the dialog; keys become checkbox tags and
   * values become row labels.
   */
  private LinkedHashMap<String, String> meds = new LinkedHashMap<>();


  //--------------------------------------------------------------------------------
  //                                          Class Variables
  //--------------------------------------------------------------------------------

  private static final String ID_SEPARATOR = ";";
  private static final String VALUE_SEPARATOR = ":";

  /**
   * Group 1 is the id, digits with an optional decimal part, and group 2 is the value, which may
   * be empty. For example, ';3:10;;7:;' yields 3 with '10' and 7 with ''.
   */
  private static final String MED_ID_PATTERN = ID_SEPARATOR + "(\\d+\\.?\\d*)" + VALUE_SEPARATOR + "(\\d*\\.?\\d*)" + ID_SEPARATOR;
  /**
   * Same shape with a given id substituted for %s, so group 1 is that id's value.
   */
  private static final String MED_ID_TEMPLATE = ID_SEPARATOR + "%s" + VALUE_SEPARATOR + "(\\d*\\.?\\d*)" + ID_SEPARATOR;


  //--------------------------------------------------------------------------------
  //                                          Constructor
  //--------------------------------------------------------------------------------

  public EntryMedsManager(String selectedMedIds, boolean forTemplate) {
    parseSelectedMeds(selectedMedIds, selectedMeds, medValues);

    UserMeds userMeds = UserManager.getUserMeds();
    meds = userMeds.getMedsListForEntry(selectedMeds);

    if (forTemplate)
      updateMostRecentValues();
  }

  public static void parseSelectedMeds(String selectedMedIds, Vector<String> target, HashMap<String, String> values) {
    if (Toolkit.valueNotEmpty(selectedMedIds)) {
      Pattern p = Pattern.compile(MED_ID_PATTERN);
      Matcher m = p.matcher(selectedMedIds);

      // Each match consumes its leading and trailing separator, so blocks must not share one.
      // ';3:10;7:;' yields only 3, while ';3:10;;7:;' yields both.
      while (m.find()) {
        String id = m.group(1);
        String value = m.group(2);

        target.add(id);
        values.put(id, value);
      }
    }
  }

  /**
   * Replaces each selected id's value with the one found in the most recent stored entry using
   * that id; ids with no such entry or no match keep their parsed value.
   */
  private void updateMostRecentValues() {
    for (String id : selectedMeds) {
      String entry = DatabaseEntries.getMostRecentEntryForMedId(id);

      if (Toolkit.valueNotEmpty(entry)) {
        String pattern = String.format(MED_ID_TEMPLATE, id);
        Pattern p = Pattern.compile(pattern);

        Matcher m = p.matcher(entry);

        if (m.find()) {
          String value = m.group(1);
          medValues.put(id, value);
        }
      }
    }
  }


  //--------------------------------------------------------------------------------
  //                                          Setup Methods
  //--------------------------------------------------------------------------------

  public void initializeViews(View dialog, LinearLayout container) {
    LayoutInflater layoutInflater = getLayoutInflater(dialog);
    addViews(container, layoutInflater);
  }

  private LayoutInflater getLayoutInflater(View dialog) {
    Context context = dialog.getContext();
    return LayoutInflater.from(context);
  }

  private void addViews(LinearLayout container, LayoutInflater layoutInflater) {
    List<Map.Entry<String, String>> entryList = getSortedMedEntries();

    for (Map.Entry<String, String> entry : entryList) {
      View view = getView(layoutInflater, entry);
      container.addView(view);
    }
  }

  private List<Map.Entry<String, String>> getSortedMedEntries() {
    Set<Map.Entry<String, String>> entrySet = meds.entrySet();
    List<Map.Entry<String, String>> entryList = new ArrayList<>(entrySet);

    // Rows are ordered by name ignoring case, regardless of the map's insertion order, and this is
    // also the order in which getSelectedMeds writes ids.
    Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
      @Override
      public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
        return entry1.getValue().compareToIgnoreCase(entry2.getValue());
      }
    });

    return entryList;
  }

  private View getView(LayoutInflater layoutInflater, Map.Entry<String, String> entry) {
    View view = layoutInflater.inflate(R.layout.entry_dialog_meds_row, null);

    setViewName(view, entry);
    setViewCheckbox(view, entry);

    return view;
  }

  private void setViewName(View view, Map.Entry<String, String> entry) {
    String name = entry.getValue();
    UIToolkit.setText(view, R.id.entry_med_name, name);
  }

  private void setViewCheckbox(View view, Map.Entry<String, String> entry) {
    CheckBox checkbox = view.findViewById(R.id.entry_med_checkbox);

    String id = entry.getKey();
    boolean isSelected = (selectedMeds.indexOf(id) != -1);

    // Checked state is set before the listener is attached, so building rows does not trigger it.
    checkbox.setChecked(isSelected);
    checkbox.setTag(id);

    // Registers the value field before the listener exists, because the listener looks the field
    // up by id in medValueFields.
    setViewInputField(view, id, isSelected);

    checkbox.setOnCheckedChangeListener(checkboxChangeListener);
    checkboxes.add(checkbox);
  }

  private CompoundButton.OnCheckedChangeListener checkboxChangeListener = new CompoundButton.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // The tag holds the id set when the row was built. Checking enables its value field, and
      // unchecking disables it without clearing the text.
      String id = (String) buttonView.getTag();
      setMedValueFieldState(id, isChecked);
    }
  };

  private void setMedValueFieldState(String id, boolean enabled) {
    EditText valueField = medValueFields.get(id);
    valueField.setEnabled(enabled);
  }

  private void setViewInputField(View view, String id, boolean medIsSelected) {
    EditText valueField = view.findViewById(R.id.entry_med_value);

    medValueFields.put(id, valueField);
    valueField.setEnabled(medIsSelected);

    // Only selected medications get their stored value; an empty value leaves the field's text as
    // inflated.
    if (medIsSelected) {
      String value = medValues.get(id);

      if (Toolkit.valueNotEmpty(value))
        valueField.setText(value);
    }
  }


  //--------------------------------------------------------------------------------
  //                                          Fetching Methods
  //--------------------------------------------------------------------------------

  public String getSelectedMeds() {
    StringBuilder buffer = new StringBuilder("");

    // Walks rows in display order, so checked ids come out sorted by name. An empty value still
    // yields a block such as ';7:;', and no checked rows gives an empty string.
    for (CheckBox checkbox : checkboxes) {
      if (checkbox.isChecked()) {
        String id = (String) checkbox.getTag();
        String value = getMedValue(id);

        appendEncapsulatedId(buffer, id, value);
      }
    }

    return buffer.toString();
  }

  private String getMedValue(String id) {
    EditText valueField = medValueFields.get(id);
    return UIToolkit.getText(valueField);
  }

  public static void appendEncapsulatedId(StringBuilder buffer, String medId, String value) {
    // Each block carries both separators, matching what parseSelectedMeds expects.
    buffer.append(ID_SEPARATOR).append(medId).append(VALUE_SEPARATOR).append(value).append(ID_SEPARATOR);
  }


  public static String getEntryCondition(String medId) {
    // Builds a SQL LIKE clause on the medids column. For id 5 it is medids LIKE '%;5:%;%', which
    // matches any value containing ';5:' followed later by a ';'.
    return "medids LIKE '%" + ID_SEPARATOR + medId + VALUE_SEPARATOR + "%" + ID_SEPARATOR + "%'";
  }

  public static LinkedHashMap<String, String> getMedsAndValuesForIds(String selectedMedIds) {
    Vector<String> medIds = new Vector<>();
    HashMap<String, String> medValues = new HashMap<>();

    parseSelectedMeds(selectedMedIds, medIds, medValues);
    return getMedNameValuePairs(medIds, medValues);
  }

  /**
   * Keyed by medication name, so two ids with the same name collapse into one entry. When
   * medValues is null nothing is added and the map stays empty.
   */
  public static LinkedHashMap<String, String> getMedNameValuePairs(Vector<String> medIds, HashMap<String, String> medValues) {
    LinkedHashMap<String, String> result = new LinkedHashMap<>();
    UserMeds userMeds = UserManager.getUserMeds();

    for (String id : medIds) {
      String name = userMeds.getNameForId(id);

      if (medValues != null) {
        String value = medValues.get(id);
        result.put(name, value);
      }
    }

    return result;
  }

  public static String getNamesForIds(String selectedMedIds) {
    Vector<String> medIds = new Vector<>();
    HashMap<String, String> medValues = new HashMap<>();

    parseSelectedMeds(selectedMedIds, medIds, medValues);

    Vector<String> medNames = getMedNames(medIds, medValues);
    // Names are joined with a comma and a space, for example 'A (10), B'.
    return TextUtils.join(", ", medNames);
  }

  /**
   * Appends the value in brackets when present: name 'A' with value '10' becomes 'A (10)', while
   * with '' it stays 'A'.
   */
  public static Vector<String> getMedNames(Vector<String> medIds, HashMap<String, String> medValues) {
    Vector<String> medNames = new Vector<>();
    UserMeds userMeds = UserManager.getUserMeds();

    for (String id : medIds) {
      String name = userMeds.getNameForId(id);

      if (medValues != null) {
        String value = medValues.get(id);

        if (Toolkit.valueNotEmpty(value))
          name += " (" + value + ")";
      }

      medNames.add(name);
    }

    return medNames;
  }


  /**
   * Treats the map's keys as ids and writes each with an empty value, so keys 3 and 7 give
   * ';3:;;7:;'.
   */
  public static String getSerializedIds(LinkedHashMap<String, String> source) {
    StringBuilder buffer = new StringBuilder("");
    Set<String> idSet = source.keySet();
    String value = "";

    for (String id : idSet)
      appendEncapsulatedId(buffer, id, value);

    return buffer.toString();
  }


  /**
   * Restores every checkbox to the selection parsed in the constructor. The listener is attached
   * by then, so any checkbox that changes state also enables or disables its value field.
   */
  public void updateCheckboxes() {
    for (CheckBox checkbox : checkboxes) {
      String id = (String) checkbox.getTag();

      boolean isSelected = (selectedMeds.indexOf(id) != -1);
      checkbox.setChecked(isSelected);
    }
  }

  public static String removeMedFromMedIds(String medIds, String id) {
    // Deletes every block for the id, whatever its value: removing 3 from ';3:10;;7:;' leaves
    // ';7:;'.
    String pattern = String.format(MED_ID_TEMPLATE, id);
    return medIds.replaceAll(pattern, "");
  }
}
