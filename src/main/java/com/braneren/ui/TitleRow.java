/*
 * Compound view that inflates R.layout.title_row into itself and shows its title in the child
 * TextView title_row_text. When built from XML, the titleText and titleTextColor attributes are
 * applied after inflation. setText also toggles that TextView between VISIBLE and INVISIBLE, so
 * its space is kept when it is hidden.
 */
package com.braneren.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class TitleRow extends RelativeLayout
{
    public TitleRow(Context context)
    {
        super(context);
        // There are no attributes here, so the text and colour stay as the layout defines them
        // until setText or setColor is called.
        initLayout(context);
    }

    public TitleRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout(context);
        // Must follow initLayout, because it looks up title_row_text inside the inflated layout.
        setText(context, attrs);
    }

    public TitleRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initLayout(context);
        setText(context, attrs);
    }

    private void initLayout(Context context)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.title_row, this, true);
    }

    private void setText(Context context, AttributeSet attrs)
    {
        // The TypedArray is recycled once both attributes have been read.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TitleRow);

        String text = styledAttributes.getString(R.styleable.TitleRow_titleText);
        setText(text);

        int textColor = styledAttributes.getColor(R.styleable.TitleRow_titleTextColor, -1);

        if (styledAttributes.hasValue(R.styleable.TitleRow_titleTextColor)) // opaque white is -1 too
            setColor(textColor);

        styledAttributes.recycle();
    }

    public void setText(String text)
    {
        UIToolkit.setText(this, R.id.title_row_text, text);
        // The text view is hidden with INVISIBLE whenever Toolkit.valueNotEmpty rejects the text.
        UIToolkit.setNotInvisible(this, R.id.title_row_text, Toolkit.valueNotEmpty(text));
    }

    public void setColor(int color)
    {
        TextView textView = (TextView) findViewById(R.id.title_row_text);
        textView.setTextColor(color);
    }
}
