/*
 * Mutable holder for one day's forecast: icon name, day label, minimum and maximum temperature,
 * precipitation and an icon Drawable, each with a plain getter and setter. Until a setter runs,
 * the getters return empty strings, zeros and a null Drawable. The precipitation accessors read
 * and write the field named mPrecept.
 */
package com.evlemex.parades.ParsedData;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DailyForecast
{
    String mIconName = "", mDay = "";
    int mMinTemp = 0, mMaxTemp = 0, mPrecept = 0;
    Context mContext = null;
    Drawable mIcon = null;

    public String getIconName()
    {
        return mIconName;
    }

    public void setIconName(String iconName)
    {
        mIconName = iconName;
    }

    public String getDay()
    {
        return mDay;
    }

    public void setDay(String day)
    {
        mDay = day;
    }

    public int getMinTemp()
    {
        return mMinTemp;
    }

    public void setMinTemp(int minTemp)
    {
        mMinTemp = minTemp;
    }

    public int getMaxTemp()
    {
        return mMaxTemp;
    }

    public void setMaxTemp(int maxTemp)
    {
        mMaxTemp = maxTemp;
    }

    public int getPrecipitation()
    {
        return mPrecept;
    }

    public void setPrecipitation(int precept)
    {
        mPrecept = precept;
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
