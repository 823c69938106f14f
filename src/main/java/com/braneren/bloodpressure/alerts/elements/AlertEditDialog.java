/*
 * Edits a single alert in a dialog. It works on a copy of the alert and fills a time picker, seven
 * weekday checkboxes and an entry-type spinner from that copy. The spinner writes its choice into
 * the copy as soon as it changes, while time and weekdays are read back only in getAlertData, on
 * save or when instance state is saved. Save hands the copy to the hosting DefaultActivity through
 * updateElementViaDialog, and cancel only dismisses, so the stored alert is untouched. Across
 * recreation the copy travels as a serialized string under the "alert" key.
 */
package com.braneren.bloodpressure.alerts.elements;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.Toolkit;
import com.braneren.ui.FormDialog;

public class AlertEditDialog extends FormDialog {

	public static final String TAG = "alertDialog";
	/**
	 * Checkbox ids in Monday-to-Sunday order: index i here is index i of the alert's weekdays
	 * array, the same Monday-first order the scheduler uses.
	 */
	public static final int[] WEEKDAY_FIELDS = {R.id.weekday_mon,R.id.weekday_tue,R.id.weekday_wed,R.id.weekday_thu,R.id.weekday_fri,R.id.weekday_sat,R.id.weekday_sun};
	private Alert targetAlert;

	// ----------------------------------------------------------------------------------------------------

	public static AlertEditDialog newInstance(Alert alert, Context context) {
		AlertEditDialog alertDialog = new AlertEditDialog();
		alertDialog.targetAlert = (alert != null) ? (Alert)Toolkit.deserialize(Toolkit.serialize(alert)) : new Alert(); // a copy: the list's alert changes only when saved
		return alertDialog;
	}

	// ----------------------------------------------------------------------------------------------------
	// LIFECYCLE METHODS FOR SURVIVING ORIENTATION CHANGE
	// ----------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.dialogTheme);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Pulls the current time and weekday widgets into targetAlert first, so the saved string
		// carries unsaved edits; deserializeAlert reads it back under the same "alert" key.
		Alert result = getAlertData();
		String serializedAlert = Toolkit.serialize(result);
		bundle.putString("alert", serializedAlert);
		super.onSaveInstanceState(bundle);
	}

	// ----------------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before the init calls below, since each of them reads targetAlert.
		deserializeAlert(savedInstanceState);
		View dialog = inflater.inflate(R.layout.alerts_dialog, container, false);
		initTimePicker(dialog);
		initWeekdayCheckboxes(dialog);
		initEntryTypeSelection(dialog);
		initDialogButtons(dialog);
		return dialog;
	}

	private void deserializeAlert(Bundle savedInstanceState) {
		// Restores only when the field is empty, as when the dialog is recreated without going
		// through newInstance; a dialog built by newInstance keeps its copy, and an empty or
		// missing string leaves targetAlert null.
		if((targetAlert == null) && (savedInstanceState != null)) {
			String serializedAlert = savedInstanceState.getString("alert");
			if(Toolkit.valueIsEmpty(serializedAlert) == false) {
				targetAlert = (Alert)Toolkit.deserialize(serializedAlert);
			}
			restoreTimeFromBundle(savedInstanceState);
		}
	}

	private void initTimePicker(View dialog) {
		TimePicker tp = (TimePicker)dialog.findViewById(R.id.dialog_time);
		// Only an alert that already has an id passes its time; a new alert hands null to
		// setTimePicker.
		String time = ((targetAlert != null) && (targetAlert.id != null)) ? targetAlert.time : null;
		setTimePicker(tp, time);
		if(Build.VERSION.SDK_INT < 11) { // keep the picker's inner fields from taking focus on old devices
			tp.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		}
	}

	private void initWeekdayCheckboxes(View dialog) {
		for(int i = 0; i < 7; i++) {
			CheckBox weekdayCheckbox = (CheckBox)dialog.findViewById(WEEKDAY_FIELDS[i]);
			// Boxes start from the alert's flags, so an existing alert shows its saved days.
			weekdayCheckbox.setChecked(targetAlert.weekdays[i]);
			fixCheckboxPadding(weekdayCheckbox);
		}
	}

	// widen the checkbox's left padding by the label padding
	private void fixCheckboxPadding(CheckBox checkbox) {
		Resources resources = getResources();
		float additionalPadding = resources.getDimension(R.dimen.alert_label_padding);
		additionalPadding *= resources.getDisplayMetrics().density;
		// Adding 0.5 makes the int cast below round to nearest: for a dimension of 10.4 and a
		// density of 2, 20.8 + 0.5 = 21.3 becomes 21.
		additionalPadding += 0.5f;
		
		// Below API 17 the extra is added to the checkbox's current left padding; from 17 on it
		// replaces it, so the left padding equals the extra alone.
		if(Build.VERSION.SDK_INT < 17) {
			int increasedLeftPadding = checkbox.getPaddingLeft() + (int)additionalPadding;
			checkbox.setPadding(increasedLeftPadding, checkbox.getPaddingTop(), checkbox.getPaddingRight(), checkbox.getPaddingBottom());
		}
		else {
			checkbox.setPadding((int)additionalPadding, checkbox.getPaddingTop(), checkbox.getPaddingRight(), checkbox.getPaddingBottom());
		}
	}

	private void initEntryTypeSelection(View dialog) {
		Spinner spinner = (Spinner)dialog.findViewById(R.id.alert_activity_type);
		Context parent = getActivity();
		EntryTypeAdapter adapter = new EntryTypeAdapter(parent);
		spinner.setAdapter(adapter);
		setSpinnerSelection(spinner);
		setOnClickUpdate(spinner);
	}

	private void setSpinnerSelection(Spinner spinner) {
		// Maps the stored type id to its adapter position, so the spinner opens on the alert's
		// current type.
		int selectionPosition = EntryTypeAdapter.getPositionFromId(targetAlert.activityType);
		spinner.setSelection(selectionPosition);
	}

	private void setOnClickUpdate(Spinner spinner) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// Stores the adapter's row id rather than the position, so activityType holds the
				// same kind of id that getPositionFromId turns back into a position.
				targetAlert.activityType = (int)id;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
	}

	private void initDialogButtons(View dialog) {
		Button saveButton = (Button)dialog.findViewById(R.id.button_yes);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves before dismissing, so getAlertData still reads the dialog's widgets.
				saveAlert();
				dismissDialog();
			}
		});
		saveButton.setText(R.string.button_save);
		Button cancelButton = (Button)dialog.findViewById(R.id.button_no);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog();
			}
		});
		cancelButton.setText(R.string.button_cancel);
	}

	// ----------------------------------------------------------------------------------------------------

	private void saveAlert() {
		Alert result = getAlertData();
		// The host must be a DefaultActivity, otherwise this cast throws.
		DefaultActivity activity = (DefaultActivity)getActivity();
		activity.updateElementViaDialog(result);
	}

	private Alert getAlertData() {
		View dialog = getView();
		// The spinner is not read here because its listener already keeps activityType current.
		targetAlert.time = readTime(dialog);
		readWeekdayCheckboxes(dialog);
		return targetAlert;
	}

	private void readWeekdayCheckboxes(View dialog) {
		for(int i = 0; i < 7; i++) {
			CheckBox weekdayCheckbox = (CheckBox)dialog.findViewById(WEEKDAY_FIELDS[i]);
			targetAlert.weekdays[i] = weekdayCheckbox.isChecked();
		}
	}

	// ----------------------------------------------------------------------------------------------------

}
