/*
 * Base dialog fragment that shows a date picker set from storedDate and, on the select button,
 * hands the picked date on as a yyyy-MM-dd string. storedDate must be set by the creator before
 * the view is built; onSaveInstanceState and onCreate carry it across re-creation. On select,
 * returnDate reads the date through getDateInput, which subclasses override to validate it and to
 * throw DatetimeException when the dialog should stay open. The result goes under the tag from the
 * arguments to the target fragment if it implements DateDialogInterface, otherwise to the hosting
 * activity.
 */
package com.braneren.bloodpressure.dialogs;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.exceptions.DatetimeException;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;

import java.util.Date;

public abstract class CoreDateDialog extends FormDialog {

/*  -----------------------------------------------------------------------------------------------
        CONSTANTS
    ----------------------------------------------------------------------------------------------- */

    public static final String TAG = "dateDialog";

/*  -----------------------------------------------------------------------------------------------
        ATTRIBUTES
    ----------------------------------------------------------------------------------------------- */

    protected String storedDate;

/*  -----------------------------------------------------------------------------------------------
        INTERFACE
    ----------------------------------------------------------------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE,R.style.dialogTheme);
        // Restoring here, before onCreateView, lets initDatePicker see the saved date after
        // re-creation instead of a null field.
        if (savedInstanceState != null) storedDate = savedInstanceState.getString("date");
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString("date", storedDate);
        super.onSaveInstanceState(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialog = inflater.inflate(R.layout.main_date_dialog, container, false);
        initDatePicker(dialog);
        initDialogButtons(dialog);

        return dialog;
    }


/*  -----------------------------------------------------------------------------------------------
        DATEPICKER
    ----------------------------------------------------------------------------------------------- */

    @SuppressWarnings("deprecation")
    protected void initDatePicker(View dialog) {
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.dialog_date);

        Date rawDate = DateToolkit.getDateFromString(storedDate);

        // getYear() counts years from 1900 and getMonth() is zero-based like DatePicker's month,
        // so only the year needs an offset; getDate() is the day of month.
        datePicker.init(rawDate.getYear() + 1900, rawDate.getMonth(), rawDate.getDate(), null);

        // From API 11 the calendar view beside the spinners is hidden and the divider recoloured;
        // older pickers instead stop their child fields from taking focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
            UIToolkit.setPickerDividerColor(this, datePicker);
        }
        else {
            datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        }
    }


/*  -----------------------------------------------------------------------------------------------
        BUTTONS
    ----------------------------------------------------------------------------------------------- */

    private void initDialogButtons(View dialog) {
        Button saveButton = (Button) dialog.findViewById(R.id.button_yes);
        // Select runs validation and delivery; cancel uses the negative listener from the base
        // class.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {   returnDate(); }
        });
        saveButton.setText(R.string.button_select);

        Button cancelButton = (Button) dialog.findViewById(R.id.button_no);
        cancelButton.setOnClickListener(getNegativeOnClickListener());
        cancelButton.setText(R.string.button_cancel);
    }


/*  -----------------------------------------------------------------------------------------------
        DATE STRING RETURN
    ----------------------------------------------------------------------------------------------- */

    private void returnDate() {
        // dismissDialog runs only after delivery; a DatetimeException from getDateInput skips both
        // and leaves the dialog open for another pick.
        try {
            View dialog = getView();
            String returnDate = getDateInput(dialog);
            String tag = getTargetTag();
            DateDialogInterface target = getTarget();
            returnResultToTarget(target, tag, returnDate);
            dismissDialog();
        } catch (DatetimeException exception) {
            // do nothing, error already handled
        }
    }


    private DateDialogInterface getTarget() {
        DateDialogInterface ddi;

        Fragment targetFragment = getTargetFragment();
        // The target fragment wins over the activity, so a dialog opened for a fragment answers
        // that fragment; when neither implements DateDialogInterface the result is null and
        // returnResultToTarget drops the date.
        if (targetFragment != null && targetFragment instanceof DateDialogInterface)
            ddi = (DateDialogInterface) targetFragment;
        else {
            Activity parent = getActivity();
            ddi = (parent != null && parent instanceof DateDialogInterface) ? (DateDialogInterface) parent : null;
        }

        return ddi;
    }


    private void returnResultToTarget(DateDialogInterface target, String tag, String returnDate) {
        if (target != null)
            target.updateInput(tag, returnDate);
    }


    protected String getTargetTag() {
        // With no arguments the tag is TAG; when arguments exist but lack "tag", getString returns
        // null rather than TAG.
        String result = TAG;
        Bundle params = getArguments();
        if (params != null) result = params.getString("tag");
        return result;
    }

    /**
     * Hook for subclasses: this version returns the picked date unchecked and never throws.
     */
    protected String getDateInput(View dialog) throws DatetimeException {
        return readDate(dialog);
    }

    protected String readDate(View dialog) {
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.dialog_date);

        int year = datePicker.getYear(),
                month = datePicker.getMonth(),
                day = datePicker.getDayOfMonth();

        // DatePicker months are zero-based, hence month + 1; the padding gives fixed widths, so
        // year 987, month index 0 and day 5 give "0987-01-05".
        return String.format(Toolkit.getLocale(), "%04d-%02d-%02d", year, month + 1, day);
    }

    
}
