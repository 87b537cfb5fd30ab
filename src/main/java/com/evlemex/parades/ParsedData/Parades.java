/*
 * Holds one parade's id, name, area, start time, float count, image, route KML and two ad values.
 * They are set field by field and read back through getters. Sorting a list of these orders it by
 * start time, earliest first.
 */
package com.evlemex.parades.ParsedData;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One parade of the app data. Serializable, since it goes into Bundles; parades sort by start
 * time.
 */
public class Parades implements Serializable, Comparable<Parades>
{
    private static final long serialVersionUID = 1L;
    int mId = 0, mFloats = 0;
    /**
     * Each string starts empty rather than null.
     */
    String mName = "", mArea = "", mImage = "", mKml = "", mBannerAd = "", mSponsorAd = "";
    /**
     * The only field that starts null, and it stays null until setStartTime.
     */
    Timestamp mStartTime = null;

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getArea()
    {
        return mArea;
    }

    public void setArea(String area)
    {
        mArea = area;
    }

    public Timestamp getStartTime()
    {
        return mStartTime;
    }

    public void setStartTime(Timestamp startTime)
    {
        mStartTime = startTime;
    }

    public String getImage()
    {
        return mImage;
    }

    public void setImage(String image)
    {
        mImage = image;
    }

    public String getKml()
    {
        return mKml;
    }

    public void setKml(String kml)
    {
        mKml = kml;
    }

    public int getFloats()
    {
        return mFloats;
    }

    public void setFloats(int floats)
    {
        mFloats = floats;
    }

    public String getBannerAd()
    {
        return mBannerAd;
    }

    public void setBannerAd(String bannerAd)
    {
        mBannerAd = bannerAd;
    }

    public String getSponsorAd()
    {
        return mSponsorAd;
    }

    public void setSponsorAd(String sponsorAd)
    {
        mSponsorAd = sponsorAd;
    }

    @Override
    public int compareTo(Parades other)
    {
        // Both parades need a start time: a null on either side throws NullPointerException.
        // Timestamp also compares nanoseconds, so two times in the same second can still differ.
        return mStartTime.compareTo(other.mStartTime);
    }
}
