// Stand-in for Crittercism crash reporting (a service that can't be had here): logs its start.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {
    private Crittercism() {}

    public static void initialize(Context context, String appId) {
        Log.i("Crittercism", "initialize " + appId);
    }
}
