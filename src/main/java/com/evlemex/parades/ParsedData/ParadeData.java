/*
 * Holds one parade's live head and tail positions, their labels, the parade and route ids and a
 * status, as plain fields with getters and setters. The setters check nothing. Values come in only
 * through the setters and go out through the getters; the two ids can be set but not read back
 * here.
 */
package com.evlemex.parades.ParsedData;

import java.io.Serializable;

/**
 * The live position of a parade: its head, its tail and its status. Serializable, since it goes
 * into Bundles. Numbers read 0 and strings empty until set.
 */
public class ParadeData implements Serializable
{
    /**
     * A fixed version id, so objects written to a Bundle read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The head position, then the tail position.
     */
    double mLatitude = 0, mLongitude = 0, mTailLatitude = 0, mTailLongitude = 0;
    int mParadeId = 0, mRouteId = 0;
    /**
     * The setters store whatever they are given, null included, so these can become null later.
     */
    String mLabel = "", mStatus = "", mTailLabel = "";

    public double getLatitude()
    {
        return mLatitude;
    }

    public void setLatitude(double latitude)
    {
        mLatitude = latitude;
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    public void setLongitude(double longitude)
    {
        mLongitude = longitude;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public void setLabel(String label)
    {
        mLabel = label;
    }

    public void setParadeId(int paradeId)
    {
        mParadeId = paradeId;
    }

    public void setRouteId(int routeId)
    {
        mRouteId = routeId;
    }

    public String getStatus()
    {
        return mStatus;
    }

    public void setStatus(String status)
    {
        mStatus = status;
    }

    public double getTailLatitude()
    {
        return mTailLatitude;
    }

    public void setTailLatitude(double tailLatitude)
    {
        mTailLatitude = tailLatitude;
    }

    public double getTailLongitude()
    {
        return mTailLongitude;
    }

    public void setTailLongitude(double tailLongitude)
    {
        mTailLongitude = tailLongitude;
    }

    public String getTailLabel()
    {
        return mTailLabel;
    }

    public void setTailLabel(String tailLabel)
    {
        mTailLabel = tailLabel;
    }
}
