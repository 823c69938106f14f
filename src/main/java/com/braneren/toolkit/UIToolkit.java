/*
 * Static helpers for Android views: inflating stubs on demand, applying Roboto faces across a view
 * tree, writing formatted numbers and text into TextViews, switching visibility, and reflective
 * tweaks to over-scroll and NumberPicker dividers. The id-based overloads find the target with
 * findViewById on an Activity or a parent View, then delegate to the single-view overload, so both
 * kinds behave the same. The recursive walkers, setFont and setPickerDividerColor, descend through
 * ViewGroup children depth-first. Decimal formatting goes through one shared static DecimalFormat.
 */
package com.braneren.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braneren.bloodpressure.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class UIToolkit
{
    /**
     * "#.##" keeps at most two fraction digits and drops trailing zeros, so 72.5f gives "72.5",
     * 3.0f gives "3" and 72.456f gives "72.46". The decimal separator follows the default locale.
     */
    private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    /**
     * Returns the view already in the hierarchy if viewId is found, and inflates the stub only
     * otherwise. Later calls then find viewId and skip inflation, provided the stub's inflated
     * layout carries that id.
     */
    public static View inflateStub(Activity parent, int viewId, int stubId)
    {
        View resultView = parent.findViewById(viewId);

        if (resultView == null)
        {
            ViewStub viewStub = (ViewStub) parent.findViewById(stubId);
            // A ViewStub removes itself from its parent when inflated, so a second lookup of
            // stubId returns null; checking viewId first keeps repeat calls from failing here.
            resultView = viewStub.inflate();
        }

        return resultView;
    }

    /**
     * Calls setOverScrollMode through reflection with the constant read at run time. Any lookup or
     * invocation exception is swallowed, and the view is left as it was.
     */
    public static void disableOverScroll(View view)
    {
        try
        {
            Class viewClass = view.getClass();
            Method setOverScroll = viewClass.getMethod("setOverScrollMode", int.class);

            if (setOverScroll != null)
            {
                int OVER_SCROLL_NEVER = (Integer) viewClass.getField("OVER_SCROLL_NEVER").get(view);
                setOverScroll.invoke(view, OVER_SCROLL_NEVER);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Loads new regular and bold Typeface objects from the assets folder on each call, then
     * applies them to the whole tree under view.
     */
    public static void setFont(View view, Context context)
    {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

        setFont(view, typeface, typefaceBold);
    }

    /**
     * TextViews, including subclasses such as Button, are given the bold face if their current
     * face is bold and the regular face otherwise. ViewGroups recurse into each child. Any other
     * view is left alone.
     */
    private static void setFont(View view, Typeface typeface, Typeface typefaceBold)
    {
        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            Typeface previousTypeface = textView.getTypeface();

            // A null typeface, meaning the default, counts as not bold and gets the regular face.
            if (previousTypeface != null  &&  previousTypeface.isBold())
                textView.setTypeface(typefaceBold);
            else
                textView.setTypeface(typeface);
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();

            for (int i = 0; i < childCount; i++)
            {
                View child = group.getChildAt(i);
                setFont(child, typeface, typefaceBold);
            }
        }
    }

    public static String getShortFormattedDecimal(float value)
    {
        return DECIMAL_FORMAT.format(value);
    }

    /**
     * Negative values leave the current text untouched instead of clearing it.
     */
    public static void setFormattedFloat(TextView textView, float value)
    {
        if (value >= 0)
        {
            String formattedValue = UIToolkit.getShortFormattedDecimal(value);
            textView.setText(formattedValue);
        }
    }

    /**
     * Uses the same negative guard; the formatting itself is done by Toolkit.getFormattedWeight.
     */
    public static void setFormattedWeight(TextView textView, float value)
    {
        if (value >= 0)
        {
            String formattedValue = Toolkit.getFormattedWeight(value);
            textView.setText(formattedValue);
        }
    }

    public static void setFormattedWeight(TextView textView, float value, boolean kg)
    {
        if (value >=  0)
        {
            String formattedValue = Toolkit.getFormattedWeight(value, kg);
            textView.setText(formattedValue);
        }
    }

    /**
     * GONE frees the view's layout space. The setNotInvisible overloads use INVISIBLE, which keeps
     * the space. A missing id yields a null target, and setVisibility then throws
     * NullPointerException.
     */
    public static void setNotGone(View source, int viewId, boolean visible)
    {
        View target = source.findViewById(viewId);
        setNotGone(target, visible);
    }

    public static void setNotGone(View view, boolean visible)
    {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setNotGone(Activity parent, int viewId, boolean visible)
    {
        View target = parent.findViewById(viewId);
        setNotGone(target, visible);
    }

    public static void setNotInvisible(View source, int viewId, boolean visible)
    {
        View target = source.findViewById(viewId);
        setNotInvisible(target, visible);
    }

    public static void setNotInvisible(View view, boolean visible)
    {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setNotInvisible(Activity parent, int viewId, boolean visible)
    {
        View target = parent.findViewById(viewId);
        setNotInvisible(target, visible);
    }

    /**
     * toString drops any spans from the CharSequence. The id overloads cast the lookup result, so
     * an id that names a non-TextView throws ClassCastException.
     */
    public static String getText(TextView textView)
    {
        CharSequence text = textView.getText();
        return text.toString();
    }

    public static String getText(View view, int targetId)
    {
        TextView textView = (TextView) view.findViewById(targetId);
        return getText(textView);
    }

    public static String getText(Activity parent, int targetId)
    {
        TextView textView = (TextView) parent.findViewById(targetId);
        return getText(textView);
    }

    public static float getFloat(View view, int targetId)
    {
        TextView textView = (TextView)view.findViewById(targetId);
        return Toolkit.safeFloatParse(textView);
    }

    /**
     * -1 or lower is the "no value" marker that clears the field. For example, 0 writes "0" and -1
     * writes "". Unlike the String overloads, this one does not check for a missing view.
     */
    public static void setText(View view, int targetId, float value)
    {
        TextView textView = (TextView)view.findViewById(targetId);

        if (value > -1)
            setFormattedFloat(textView, value);
        else
            textView.setText("");
    }

    public static void setText(View view, int targetId, String value)
    {
        TextView textView = (TextView)view.findViewById(targetId);

        if (textView != null)
            textView.setText(value);
    }

    public static void setText(Activity parent, int targetId, String value)
    {
        TextView textView = (TextView)parent.findViewById(targetId);

        if (textView != null)
            textView.setText(value);
    }

    public static void setTextRes(View view, int targetId, int textResource)
    {
        TextView textView = (TextView)view.findViewById(targetId);

        if (textView != null)
            textView.setText(textResource);
    }

    /**
     * mutate gives this drawable its own state, so the REPEAT tile mode does not carry over to
     * other drawables loaded from the same resource.
     */
    public static void fixBackgroundRepeat(View newEntriesBar)
    {
        Drawable background = newEntriesBar.getBackground();

        if (background != null  &&  background instanceof BitmapDrawable)
        {
            BitmapDrawable bitmap = (BitmapDrawable)background;

            bitmap.mutate();
            bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public static boolean isLDPI(Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // True only for DENSITY_LOW (120 dpi), not for any other low-density bucket.
        return (metrics.densityDpi == DisplayMetrics.DENSITY_LOW);
    }

    /**
     * Searches depth-first for NumberPickers, such as those inside a TimePicker, and swaps each
     * one's selection divider. A NumberPicker is itself a ViewGroup, but it is tested first, so
     * its own children are not searched. An exception stops the walk silently, and later pickers
     * stay unchanged.
     */
    public static void setPickerDividerColor(DialogFragment context, ViewGroup view)
    {
        try
        {
            int childCount = view.getChildCount();

            for (int i = 0;  i < childCount;  i++)
            {
                View subview = view.getChildAt(i);

                if (subview instanceof NumberPicker)
                    adjustNumberPicker(context, (NumberPicker)subview);
                else if (subview instanceof ViewGroup)
                    setPickerDividerColor(context, (ViewGroup) subview);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Scans NumberPicker's declared fields for "mSelectionDivider" and stops at the first match.
     * If no field has that name, nothing changes. Failures while fetching the drawable or writing
     * the field are caught here, so the caller moves on to the next picker.
     */
    private static void adjustNumberPicker(DialogFragment context, NumberPicker picker)
    {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields)
        {
            if (pf.getName().equals("mSelectionDivider"))
            {
                // Lifts the access check so a non-public field can be written.
                pf.setAccessible(true);
                try
                {
                    pf.set(picker, context.getResources().getDrawable(R.drawable.header_blue_line));
                }
                catch (Exception e) {}
                break;
            }
        }
    }
}
