/*
 * Base dialog fragment that shows itself through the support FragmentManager and keeps the time of
 * an optional TimePicker (id dialog_time) across re-creation. onSaveInstanceState stores the
 * picker's time as "HH:mm". A subclass passes the saved state to restoreTimeFromBundle to fill
 * storedTime. onResume then writes storedTime back into the picker once the view exists and clears
 * it. readTime falls back to the current clock time when the picker can't be read, and
 * setTimePicker falls back to it when the time string is empty.
 */
package com.braneren.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import com.braneren.bloodpressure.R;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Date;

public abstract class FormDialog extends DialogFragment
{
    public static final String TAG = "dialog";
    protected String storedTime;

    /**
     * Exceptions from show, such as IllegalStateException after the activity has saved its state,
     * are swallowed, and the dialog simply isn't shown.
     */
    public void show(FragmentActivity parent)
    {
        try
        {
            FragmentManager fragmentManager = parent.getSupportFragmentManager();
            show(fragmentManager, TAG);
        }
        catch (Exception e) {}
    }

    protected void dismissDialog()
    {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogTheme);
    }

    protected View.OnClickListener getNegativeOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissDialog();
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        String time = readTime(null);
        bundle.putString("time", time);

        super.onSaveInstanceState(bundle);
    }

    /**
     * Only a non-empty string replaces storedTime, so a missing "time" key leaves it unchanged.
     */
    protected void restoreTimeFromBundle(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            String time = savedInstanceState.getString("time");

            if (Toolkit.valueNotEmpty(time))
                storedTime = time;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clearing storedTime means only the first resume after a restore sets the picker, so
        // later resumes don't overwrite the user's edits.
        if (storedTime != null)
        {
            setTimePicker(null, storedTime);
            storedTime = null;
        }
    }

    protected void setTimePicker(TimePicker timePicker, String time)
    {
        try
        {
            // A null picker means look it up in this fragment's view. Before the view exists,
            // getView returns null and the resulting exception is caught below, leaving everything
            // unchanged.
            if (timePicker == null)
            {
                View dialog = getView();
                timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time);
            }

            if (timePicker != null)
            {
                // The dividers are recoloured only on Honeycomb (API 11) and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    UIToolkit.setPickerDividerColor(this, timePicker);

                Activity parent = getActivity();
                boolean is24h = DateFormat.is24HourFormat(parent);
                timePicker.setIs24HourView(is24h);

                Date rawDate;

                if (Toolkit.valueNotEmpty(time))
                    rawDate = DateToolkit.getTimeFromString(time);
                else
                    rawDate = new Date();

                // Sets the next hour first and then the real one, so the real hour is always a
                // change from the picker's value. For example, hour 23 first sets 0 and then 23.
                int fakeHour = (rawDate.getHours() + 1) % 24;
                timePicker.setCurrentHour(fakeHour);
                timePicker.setCurrentHour(rawDate.getHours());
                timePicker.setCurrentMinute(rawDate.getMinutes());
            }
        }
        catch (Exception e) {}
    }

    protected String readTime(View dialog)
    {
        View view = (dialog == null) ? getView() : dialog;
        String time;

        try
        {
            TimePicker timePicker = (TimePicker) view.findViewById(R.id.dialog_time);

            // Zero-pads both parts, so hour 9 and minute 5 give "09:05". getCurrentHour is 0–23
            // whether or not the picker shows 24-hour time.
            time = String.format(Toolkit.getLocale(), "%02d:%02d",
                    timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());
        }
        catch (Exception e)
        {
            // A missing view or picker ends up here, so a time string is always returned, using
            // the current clock time.
            Date date = new Date();
            time = String.format(Toolkit.getLocale(), "%02d:%02d",
                    date.getHours(),
                    date.getMinutes());
        }

        return time;
    }
}
