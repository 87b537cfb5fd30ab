/*
 * A compound LinearLayout that inflates one hour of forecast into itself and fills the time,
 * temperature, icon and two further text fields through a single setter.
 */
package com.evlemex.parades;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HourlyForecastLayout extends LinearLayout {

    private TextView time;
    private TextView temperature;
    private ImageView icon;
    private TextView humidity;
    private TextView windspeed;

    /**
     * All three constructors call initialize, so the child views exist whether the layout is built
     * in code or inflated from XML.
     */
    public HourlyForecastLayout(Context context) {
        super(context);
        initialize(context);
    }

    public HourlyForecastLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initialize(context);
    }

    public HourlyForecastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated views as children, which is why the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.hourly_forecast, this, true);

        time = (TextView) findViewById(R.id.hourly_forecast_TextView_time);
        temperature = (TextView) findViewById(R.id.hourly_forecast_TextView_temp);
        icon = (ImageView) findViewById(R.id.hourly_forecast_ImageView);
        // The field named humidity is bound to the precpt view id, and setParameters fills it with
        // precpt_value.
        humidity = (TextView) findViewById(R.id.hourly_forecast_TextView_precpt);
        windspeed = (TextView) findViewById(R.id.hourly_forecast_TextView_wind_speed);
    }

    /**
     * Each value is shown exactly as given, with no formatting here, so any units or symbols must
     * already be in the strings; argument order matters because all four text values are plain
     * Strings.
     */
    public void setParameters(String time_value, String temp_value, Drawable src, String precpt_value, String wind_speed_value){
        time.setText(time_value);
        temperature.setText(temp_value);
        icon.setImageDrawable(src);
        humidity.setText(precpt_value);
        windspeed.setText(wind_speed_value);
    }
}
