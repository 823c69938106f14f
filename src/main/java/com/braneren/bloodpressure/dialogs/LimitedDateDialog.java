/*
 * Date dialog for one end of a from/to range. Besides refusing future dates, it refuses a start
 * date after the end and an end date before the start. Both bounds are stored in the arguments,
 * and the tag decides which one fills the picker and which one acts as the limit. When the dialog
 * is opened from a fragment, that fragment becomes the target, so CoreDateDialog delivers the
 * result to it rather than to the activity.
 */
package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;

import com.braneren.bloodpressure.R;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Date;

public class LimitedDateDialog extends DateDialog {

/*  -----------------------------------------------------------------------------------------------
        CONSTANTS
    ----------------------------------------------------------------------------------------------- */

    public static final String TAG_DATE_FROM = "dateFrom";
    public static final String TAG_DATE_TO = "dateTo";

/*  -----------------------------------------------------------------------------------------------
        CREATION
    ----------------------------------------------------------------------------------------------- */

    public static LimitedDateDialog showNewInstance(String tag, String dateFrom, String dateTo,
                                                    Fragment fragment) {

        FragmentActivity parent = fragment.getActivity();
        LimitedDateDialog dialog = showNewInstance(tag, dateFrom, dateTo, parent);
        // The target is set after the dialog is shown, and getTarget reads it only when the select
        // button is pressed.
        dialog.setTargetFragment(fragment, 0);

        return dialog;
    }


    public static LimitedDateDialog showNewInstance(String tag, String dateFrom, String dateTo, FragmentActivity parent) {

        LimitedDateDialog dateDialog = new LimitedDateDialog();
        // A tag equal to TAG_DATE_TO, ignoring case, edits dateTo; any other tag, including null,
        // edits dateFrom.
        dateDialog.storedDate = TAG_DATE_TO.equalsIgnoreCase(tag) ? dateTo : dateFrom;

        Bundle params = new Bundle();
        params.putString("tag", tag == null ? TAG : tag);
        params.putString(TAG_DATE_FROM, dateFrom);
        params.putString(TAG_DATE_TO, dateTo);
        dateDialog.setArguments(params);

        dateDialog.show(parent);

        return dateDialog;
    }


/*  -----------------------------------------------------------------------------------------------
        DATE STRING VALIDATION
    ----------------------------------------------------------------------------------------------- */

    @Override
    protected boolean resultDateIsCorrect(String returnDate) {
        // Bounds are checked first; when they fail, the future check is skipped, so the picker is
        // reset to the limit rather than to today.
        return !dateIsOutOfBounds(returnDate) && super.resultDateIsCorrect(returnDate);
    }

    /*
     * Checks whether the selected date is outside of a valid time interval. Performs depending on the
     * nature of the limiter date:
     * -- TAG_DATE_FROM: gives error if the selected date is before the limiter date
     * -- TAG_DATE_TO: gives error if the selected date is after the limiter date
     */

    private boolean dateIsOutOfBounds (String date) {

        Date selectedDate = DateToolkit.getDateFromString(date);
        resetNonDateFields(selectedDate);

        Bundle params = getArguments();
        String tag = params.getString("tag");

        // Editing the end date makes the start date the limit (limitFrom true), and vice versa;
        // e.g. with tag "dateTo", a selection before dateFrom fails.
        boolean limitFrom = TAG_DATE_TO.equalsIgnoreCase(tag),
                isOutOfBounds = false;
        String limit = params.getString(limitFrom ? TAG_DATE_FROM : TAG_DATE_TO);

        // An empty limit leaves that side of the range open, so the selection passes.
        if (Toolkit.valueNotEmpty(limit)) {
            Date limitDate = DateToolkit.getDateFromString(limit);
            resetNonDateFields(limitDate);

            // before and after are strict, so a selection equal to the limit passes.
            if (limitFrom) isOutOfBounds = selectedDate.before(limitDate);
            else isOutOfBounds = selectedDate.after(limitDate);

            if (isOutOfBounds) setDateToLimit (limitDate);
        }

        return isOutOfBounds;
    }


    /**
     * A private copy of DateDialog's helper, which is private there and so cannot be called from
     * this subclass.
     */
    private void resetNonDateFields (Date date) {
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
    }


    @SuppressWarnings("deprecation")
    private void setDateToLimit (Date limitDate) {

        View dialog = getView();
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.dialog_date);

        // The picker moves to the limit that was crossed, so the user sees the nearest allowed
        // date.
        datePicker.init(limitDate.getYear() + 1900, limitDate.getMonth(), limitDate.getDate(), null);
    }

    
}
