/*
 * A compound LinearLayout that inflates one day's forecast row into itself and fills that row's
 * day label, weather icon, min/max text and precipitation text through a single setter.
 */
package com.evlemex.parades;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DailyForecastLayout extends LinearLayout {

    private TextView day;
    private TextView min_max;
    private TextView precpt;
    private ImageView icon;

    /**
     * All three constructors call initialize, so the child views exist whether the row is built in
     * code or inflated from XML.
     */
    public DailyForecastLayout(Context context) {
        super(context);
        initialize(context);
    }

    public DailyForecastLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initialize(context);
    }

    public DailyForecastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated views as children, which is why the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.daily_forecast, this, true);

        day = (TextView) findViewById(R.id.day);
        icon = (ImageView)findViewById(R.id.daily_forecast_ImageView);
        min_max = (TextView) findViewById(R.id.min_max);
        precpt = (TextView) findViewById(R.id.precpt);
    }

    /**
     * The min/max value is a SpannableString, so any spans the caller set on it stay when it is
     * shown.
     */
    public void setParameters(Drawable src,String day_value, SpannableString min_max_value, String precpt_value){
        day.setText(day_value);
        icon.setImageDrawable(src);
        min_max.setText(min_max_value);
        precpt.setText(precpt_value);
    }
}
