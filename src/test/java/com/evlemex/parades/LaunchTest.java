/*
 * Runs SplashScreen against the test server and inspects the home intent it fires, the extra that
 * names the network state, the saved preferences and the parade database. A first launch stores
 * everything, and later launches that fail must rebuild the in-memory parades and weather from
 * that store. With nothing stored and no network, no home intent is fired and a toast is shown
 * instead. launch and goOffline are static so other tests can reuse them.
 */
package com.evlemex.parades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evlemex.parades.Database.ParadeData;
import com.evlemex.parades.ParsedData.Weather;
import com.evlemex.parades.utils.ParadeHomeListLayout;
import com.evlemex.parades.utils.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The launch, online and offline. */
public class LaunchTest extends AppTestCase {

    /** Starts SplashScreen and returns the intent it opens home with, or null once it finishes. */
    static Intent launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash either starts home or finishes, so the wait ends on whichever happens first.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
        // A short idle lets any work queued after that moment run before the intent is taken.
        idleFor(100);
        return shadowOf(splash).getNextStartedActivity();
    }

    static void goOffline() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // Removing every network and the active network info leaves the app seeing no connection
        // at all.
        cm.clearAllNetworks();
        cm.setActiveNetworkInfo(null);
    }

    @Test
    public void launchFetchesStoresAndOpensHome() {
        server.serve(Feeds.APP_DATA, Feeds.appData());
        server.serve(Feeds.WEATHER, Feeds.weather(true));
        Intent home = launch();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("interneton", home.getStringExtra("network_error_type"));
        SharedPrefs.AppPrefs prefs = new SharedPrefs.AppPrefs(RuntimeEnvironment.getApplication());
        assertEquals("parades@routefeed.example", prefs.getContactEmail());
        assertTrue(prefs.getOfflineWeatherDataSavedFlag());
        // The parades are written to the database asynchronously, so the test waits for both rows.
        idleUntil(() -> ParadeData.retrieveFromDatabase(RuntimeEnvironment.getApplication()).size() == 2);

        HomeScreenActivity activity = start(HomeScreenActivity.class, home);
        // The adapter is set only once the parade data has been applied, so the test waits for it
        // before reading the temperature.
        idleUntil(() -> ((ListView) activity.findViewById(R.id.parade_list)).getAdapter() != null);
        assertEquals("72\u00B0", ((TextView) activity.findViewById(R.id.temp)).getText().toString());
        ListView list = activity.findViewById(R.id.parade_list);
        assertEquals(2, list.getAdapter().getCount());
        ParadeHomeListLayout first = (ParadeHomeListLayout) list.getAdapter().getView(0, null, list);
        // The row for Beta comes first, and its schedule text combines the area with a lower-case
        // time.
        assertEquals("Krewe of Beta", ((TextView) first.findViewById(R.id.parade_name)).getText().toString());
        assertEquals("Uptown 10:00 am", ((TextView) first.findViewById(R.id.parade_schedule)).getText().toString());
    }

    @Test
    public void failedLaunchReopensStoredData() {
        server.serve(Feeds.APP_DATA, Feeds.appData());
        server.serve(Feeds.WEATHER, Feeds.weather(true));
        launch();
        idleUntil(() -> ParadeData.retrieveFromDatabase(RuntimeEnvironment.getApplication()).size() == 2);
        // The in-memory parades and temperature are wiped so that the assertions below can pass
        // only if the stored data is reloaded.
        HomeScreenActivity.parades.clear();
        Weather.getInstance(null).setCurrentTemp(0);

        // A response that is not the app data: the stored parades and weather are reopened.
        server.serve(Feeds.APP_DATA, "<html>maintenance</html>");
        Intent home = launch();
        assertEquals("apifailure", home.getStringExtra("network_error_type"));
        assertEquals(2, HomeScreenActivity.parades.size());
        assertEquals("Krewe of Beta", HomeScreenActivity.parades.get(0).getName());
        assertEquals(72, Weather.getInstance(null).getCurrentTemp());

        // With stored data but no network, home still opens, now marked nointernet.
        goOffline();
        assertEquals("nointernet", launch().getStringExtra("network_error_type"));
    }

    @Test
    public void failedFirstLaunchToastsAndFinishes() {
        // This test stores nothing first, so an offline launch has nothing to fall back on.
        goOffline();
        // With no home intent the splash has finished, and the network error toast explains why.
        assertNull(launch());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_message),
                ShadowToast.getTextOfLatestToast());
    }
}
