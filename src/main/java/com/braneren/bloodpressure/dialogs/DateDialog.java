/*
 * Date picker dialog that refuses dates later than today. showNewInstance sets storedDate and the
 * result tag, using TAG when none is given, then shows the dialog. On select, getDateInput runs
 * resultDateIsCorrect; on failure it resets the picker to today, shows a toast and throws
 * DatetimeException, so CoreDateDialog keeps the dialog open. Subclasses add checks by overriding
 * resultDateIsCorrect.
 */
package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.exceptions.DatetimeException;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.ui.Notifier;

import java.util.Date;

public class DateDialog extends CoreDateDialog {

/*  -----------------------------------------------------------------------------------------------
        CREATION
    ----------------------------------------------------------------------------------------------- */

    public static void showNewInstance(String date, FragmentActivity parent) {
        // The short form falls back to TAG and discards the created dialog.
        showNewInstance(date, null, parent);
    }


    public static DateDialog showNewInstance(String date, String tag, FragmentActivity parent) {

        DateDialog dateDialog = new DateDialog();
        dateDialog.storedDate = date;

        Bundle params = new Bundle();
        params.putString("tag", tag == null ? TAG : tag);
        dateDialog.setArguments(params);

        dateDialog.show(parent);

        return dateDialog;
    }


/*  -----------------------------------------------------------------------------------------------
        DATE STRING VALIDATION
    ----------------------------------------------------------------------------------------------- */

    @Override
    protected String getDateInput(View dialog) throws DatetimeException {
        String returnDate = readDate(dialog);

        // The error toast is shown here before the throw, because CoreDateDialog catches the
        // exception without reporting anything.
        if (!resultDateIsCorrect(returnDate)) {
            handleDateError();
            throw new DatetimeException();
        }

        return returnDate;
    }


    private void handleDateError() {
        DefaultActivity parent = (DefaultActivity) getActivity();
        Notifier.showToast(parent, R.string.date_error);
    }


    protected boolean resultDateIsCorrect(String returnDate) {
        return !dateIsFuture(returnDate);
    }


    private boolean dateIsFuture (String date) {

        Date selectedDate = DateToolkit.getDateFromString(date);
        // Zeroing hours, minutes and seconds on both dates means that picking today is not judged
        // later than the current moment.
        resetNonDateFields(selectedDate);

        Date currentDate = new Date();
        resetNonDateFields(currentDate);

        boolean isFuture = selectedDate.after(currentDate);
        // A future pick moves the picker back to today before the caller shows the error toast.
        if (isFuture) setDateToToday();

        return isFuture;
    }


    private void resetNonDateFields (Date date) {
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
    }


    @SuppressWarnings("deprecation")
    protected void setDateToToday () {

        View dialog = getView();
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.dialog_date);

        Date rawDate = new Date();
        datePicker.init(rawDate.getYear() + 1900, rawDate.getMonth(), rawDate.getDate(), null);
    }

    
}
