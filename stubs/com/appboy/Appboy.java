// Stand-in for Appboy, now Braze (a service that can't be had here): logs the sessions it is told of.
package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class Appboy {
    private static Appboy instance;

    private Appboy() {}

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public boolean openSession(Activity activity) {
        Log.i("Appboy", "openSession " + activity.getLocalClassName());
        return true;
    }

    public boolean closeSession(Activity activity) {
        Log.i("Appboy", "closeSession " + activity.getLocalClassName());
        return true;
    }
}
