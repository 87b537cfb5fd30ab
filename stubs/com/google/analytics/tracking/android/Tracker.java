// Stand-in for Google Analytics v3 (a service that can't be had here): logs each hit it is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", trackingId + " " + hit);
    }
}
