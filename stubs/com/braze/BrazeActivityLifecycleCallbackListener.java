// Stand-in for Braze (a service that can't be had here): logs the activity lifecycle it is given.
package com.braze;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * This stub only logs. Braze's own listener opens and closes sessions and manages in-app messages,
 * including unregistering them on pause, where this stub does nothing.
 */
public class BrazeActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "Braze";
    private final boolean sessionHandling;
    private final boolean inAppMessaging;

    public BrazeActivityLifecycleCallbackListener(boolean sessionHandling, boolean inAppMessaging) {
        this.sessionHandling = sessionHandling;
        this.inAppMessaging = inAppMessaging;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        if (sessionHandling) {
            Log.i(TAG, "openSession " + activity.getLocalClassName());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (inAppMessaging) {
            Log.i(TAG, "registerInAppMessageManager " + activity.getLocalClassName());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        if (sessionHandling) {
            Log.i(TAG, "closeSession " + activity.getLocalClassName());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
