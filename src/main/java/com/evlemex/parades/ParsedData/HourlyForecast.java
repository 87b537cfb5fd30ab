/*
 * Mutable holder for one hour's forecast: time, icon name, temperature, humidity, wind speed and
 * an icon Drawable, each behind a plain getter and setter. The only constructor takes a Context
 * and stores it, so an instance cannot be built without one.
 */
package com.evlemex.parades.ParsedData;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class HourlyForecast
{
    /**
     * mTime starts as null, not as an empty string, so getTime returns null until setTime is
     * called; the icon name starts empty.
     */
    String mTime = null, mIconName = "";
    int mTemp = 0, mHumidity = 0, mWindSpeed = 0;
    Context mContext = null;
    Drawable mIcon = null;

    public HourlyForecast(Context context)
    {
        mContext = context;
    }

    public String getTime()
    {
        return mTime;
    }

    public void setTime(String time)
    {
        mTime = time;
    }

    public int getTemp()
    {
        return mTemp;
    }

    public void setTemp(int temp)
    {
        mTemp = temp;
    }

    public String getIconName()
    {
        return mIconName;
    }

    public void setIconName(String iconName)
    {
        mIconName = iconName;
    }

    public int getHumidity()
    {
        return mHumidity;
    }

    public void setHumidity(int humidity)
    {
        mHumidity = humidity;
    }

    public int getWindSpeed()
    {
        return mWindSpeed;
    }

    public void setWindSpeed(int windSpeed)
    {
        mWindSpeed = windSpeed;
    }

    public Drawable getIcon()
    {
        return mIcon;
    }

    public void setIcon(Drawable icon)
    {
        mIcon = icon;
    }
}
