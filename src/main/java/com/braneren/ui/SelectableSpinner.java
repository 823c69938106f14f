/*
 * Spinner that can report re-selecting its current item, which Spinner by itself does not pass to
 * onItemSelected. Before each setSelection reaches super, reportSameSelection calls the listener
 * directly when the requested position equals both the current selection and multiSelectPosition.
 */
package com.braneren.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SelectableSpinner extends Spinner
{
    /**
     * -1 matches no item position, so re-selection reporting is off until setMultiSelectPosition
     * is called.
     */
    private int multiSelectPosition = -1;

    public SelectableSpinner(Context context)
    {
        super(context);
    }

    public SelectableSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setSelection (int position)
    {
        reportSameSelection(position);
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate)
    {
        reportSameSelection(position);
        super.setSelection(position, animate);
    }

    private void reportSameSelection(int position)
    {
        int previousSelection = getSelectedItemPosition();

        if ((previousSelection == position)  &&  (previousSelection == multiSelectPosition))
        {
            AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
            // The listener receives null for both parent and view, and the position also as the
            // id. A listener must be set, or this throws NullPointerException.
            listener.onItemSelected(null, null, position, position);
        }
    }

    public void setMultiSelectPosition(int position)
    {
        multiSelectPosition = position;
    }
}
