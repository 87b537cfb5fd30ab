/*
 * Wraps one Google Analytics tracker for screen-view logging. The first getInstance call creates
 * the GoogleAnalytics object and a tracker from the ID stored in SharedPrefs.AppPrefs.
 * sendScreenLog then names the screen on that tracker and sends a view hit. Instance methods can
 * only be reached through getInstance, so sAnalytics is set before getDefaultTracker uses it.
 */
package com.evlemex.parades.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAnalytics
{
    private static final GAnalytics gAnalytics = new GAnalytics();
    private static GoogleAnalytics sAnalytics = null;
    private static Tracker sTracker = null;

    /**
     * The tracking ID is read only while sAnalytics is null, so an ID saved to preferences after
     * the first call is not picked up unless the tracker is later rebuilt.
     */
    public static GAnalytics getInstance(Context context)
    {
        if (sAnalytics == null)
        {
            sAnalytics = GoogleAnalytics.getInstance(context);
            SharedPrefs.AppPrefs appPrefs = new SharedPrefs.AppPrefs(context);
            sTracker = sAnalytics.newTracker(appPrefs.getGoogleAnalyticsID());
        }

        return gAnalytics;
    }

    /**
     * Empty constructor
     */
    private GAnalytics()
    {

    }

    private GoogleAnalytics getGoogleAnalytics()
    {
        return sAnalytics;
    }

    /**
     * Rebuilds the tracker from the stored ID only if sTracker is null; otherwise it returns the
     * tracker made in getInstance.
     */
    private synchronized Tracker getDefaultTracker(Context context)
    {
        if (sTracker == null)
        {
            SharedPrefs.AppPrefs appPrefs = new SharedPrefs.AppPrefs(context);
            sTracker = sAnalytics.newTracker(appPrefs.getGoogleAnalyticsID());
        }

        return sTracker;
    }

    /**
     * The name is set first so the hit sent next carries it; for example, item Map gives the
     * screen name Screen: Map.
     */
    public void sendScreenLog(Context context, String item)
    {
        getDefaultTracker(context).setScreenName("Screen: " + item);
        getDefaultTracker(context).send(new HitBuilders.ScreenViewBuilder().build());
    }
}
