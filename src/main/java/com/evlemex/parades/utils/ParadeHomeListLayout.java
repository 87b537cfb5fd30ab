/*
 * Compound row view that inflates parade_home_list_item into itself and fills its two text views.
 * Each of the three standard view constructors calls initialize, so the child views exist whether
 * the row is built in code or inflated from XML. setParameters then sets the name and schedule
 * text.
 */
package com.evlemex.parades.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.parades.R;

public class ParadeHomeListLayout extends LinearLayout
{
    private TextView name;
    private TextView schedule;

    public ParadeHomeListLayout(Context context)
    {
        super(context);
        initialize(context);
    }

    public ParadeHomeListLayout(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        initialize(context);
    }

    public ParadeHomeListLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing attachToRoot as true makes this LinearLayout the parent, so the findViewById
        // calls below find the inflated children.
        inflater.inflate(R.layout.parade_home_list_item, this, true);

        name = (TextView) findViewById(R.id.parade_name);
        schedule = (TextView) findViewById(R.id.parade_schedule);
    }

    public void setParameters(String _name, String _schedule)
    {
        name.setText(_name);
        schedule.setText(_schedule);
    }
}
