/*
 * Holds the current weather: temperatures, feels-like value, humidity, wind, pressure, condition
 * text, an icon, and daily and hourly forecast lists. Every field is static, so all callers share
 * one set of values. getInstance always returns the same object, and that object's getters and
 * setters read and write the static fields. Because static fields are not part of Java
 * serialization, serializing a Weather writes none of this data; the values last only as long as
 * the loaded class. isWeatherReady is a shared flag that callers set and read to tell whether the
 * values have been filled.
 */
package com.evlemex.parades.ParsedData;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Vector;

public class Weather implements Serializable
{
    private static final long serialVersionUID = 5230549922091722630L;
    private static Context mContext = null;
    /**
     * These are static, so a write through any reference is visible to every caller; the zero and
     * empty defaults are what the getters return before any data is set.
     */
    private static int mCurrentTemp = 0, mMinTemp = 0, mMaxTemp = 0, mFeelsLike = 0, mHumidity = 0, mWindSpeed = 0;
    private static double mPressure = 0;
    private static String mIconName = "", mCondition = "";
    private static boolean isWeatherReady = false;
    /**
     * Both lists start as empty vectors, so their getters return null only if a setter was given
     * null.
     */
    private static Vector<DailyForecast> dailyForecasts = new Vector<>();
    private static Vector<HourlyForecast> hourlyForecasts = new Vector<>();
    private static Drawable mIcon = null;


    /**
     * Created lazily by getInstance and then reused for the life of the class.
     */
    private static Weather weather = null;

    private Weather(Context context)
    {
        mContext = context;
    }

    /**
     * Only the first call builds the instance and stores its Context; later calls return the same
     * object and ignore their Context argument.
     */
    public static Weather getInstance(Context context)
    {
        if(weather == null)
            weather = new Weather(context);

        return weather;
    }

    //Getters and Setters
    public int getCurrentTemp()
    {
        return mCurrentTemp;
    }

    public void setCurrentTemp(int currentTemp)
    {
        mCurrentTemp = currentTemp;
    }

    public String getIconName()
    {
        return mIconName;
    }

    public void setIconName(String iconName)
    {
        mIconName = iconName;
    }

    public String getCondition()
    {
        return mCondition;
    }

    public void setCondition(String condition)
    {
        mCondition = condition;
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

    public int getFeelsLike()
    {
        return mFeelsLike;
    }

    public void setFeelsLike(int feelsLike)
    {
        mFeelsLike = feelsLike;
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

    public double getPressure()
    {
        return mPressure;
    }

    public void setPressure(double pressure)
    {
        mPressure = pressure;
    }

    public Vector<DailyForecast> getDailyForecasts()
    {
        return dailyForecasts;
    }

    /**
     * Replaces the shared list reference instead of copying elements, so the caller's vector
     * becomes the one every later getDailyForecasts call returns; the same holds for
     * setHourlyForecasts.
     */
    public void setDailyForecasts(Vector<DailyForecast> itemList)
    {
        dailyForecasts = itemList;
    }

    public Vector<HourlyForecast> getHourlyForecasts()
    {
        return hourlyForecasts;
    }

    public void setHourlyForecasts(Vector<HourlyForecast> itemList)
    {
        hourlyForecasts = itemList;
    }

    public Drawable getIcon()
    {
        return mIcon;
    }

    public void setIcon(Drawable icon)
    {
        mIcon = icon;
    }

    public boolean isWeatherReady()
    {
        return isWeatherReady;
    }

    /**
     * The parameter shadows the static field of the same name, so the field is written through the
     * class name.
     */
    public void setIsWeatherReady(boolean isWeatherReady)
    {
        Weather.isWeatherReady = isWeatherReady;
    }
}
