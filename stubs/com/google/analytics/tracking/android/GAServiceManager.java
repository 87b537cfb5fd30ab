// Stand-in for Google Analytics v3 (a service that can't be had here): the dispatch period.
package com.google.analytics.tracking.android;

public final class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();
    private int dispatchPeriod = 1800;

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }
}
