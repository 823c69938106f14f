/*
 * Shows long toasts from a string resource or a literal string; the third overload uses
 * LENGTH_SHORT when lengthShort is true.
 */
package com.braneren.ui;

import android.content.Context;
import android.widget.Toast;

public class Notifier
{
    public static void showToast(Context context, int textRes)
    {
        String text = context.getString(textRes);
        showToast(context, text);
    }

    public static void showToast(Context context, String text)
    {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast(Context context, int textRes, boolean lengthShort)
    {
        String text = context.getString(textRes);
        Toast toast = Toast.makeText(context, text, lengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }
}
