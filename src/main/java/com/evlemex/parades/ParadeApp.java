/*
 * Application entry point that registers Braze activity-lifecycle callbacks and initializes the
 * ForegroundAd singleton once per process.
 */
package com.evlemex.parades;

import androidx.multidex.MultiDexApplication;

import com.braze.BrazeActivityLifecycleCallbackListener;

public class ParadeApp extends MultiDexApplication {

    
	@Override
	public void onCreate() {
		super.onCreate();

		// An exception from either setup step is only printed, so app startup continues.
		try {
				registerActivityLifecycleCallbacks(
						new BrazeActivityLifecycleCallbackListener(true,
								true));

			// Init ForegroundAd singleton in onCreate().
			ForegroundAd.getInstance(this).initForegroundAd(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
