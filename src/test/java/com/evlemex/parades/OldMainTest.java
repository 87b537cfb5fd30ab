/*
 * Robolectric tests of MainActivity's older start path: the served config and threat feeds, the
 * bundled parade database, the home screen they fill, and the dialogs for being offline, a bad
 * config or newer data. The static helpers serveOldConfig, installDatabase and waitForMain are
 * shared with OldRouteTest so both set up the same host. Feeds are served before the activity
 * starts, since it fetches while starting. Tests then wait on visible UI state, and check the
 * server's request counts to show that a fetch happened once or not at all.
 */
package com.evlemex.parades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older main screen and its database update. */
public class OldMainTest extends AppTestCase {

    static void serveOldConfig(FeedServer server) {
        // Both feeds must be served before start() because MainActivity requests them as it comes
        // up. The threat body's second field, 40, is the value the tests later read as the
        // precipitation number.
        server.serve(Feeds.CONFIG, Feeds.oldConfig());
        server.serve(Feeds.THREAT, "72|40");
    }

    /** Host data: the bundled database, installed as a first start copies it, with one more parade. */
    static void installDatabase(int id, String name, String date) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath(app.getString(R.string.db_name));
        // A fresh host may have no databases folder yet, and FileOutputStream would fail without
        // it.
        file.getParentFile().mkdirs();
        // Copies the bundled asset of the same name byte for byte, so the app finds its database
        // already in place and the extra row survives.
        try (InputStream in = app.getAssets().open(app.getString(R.string.db_name));
             FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        // The file is opened directly rather than through DBHelper, so no helper holds it open
        // once the activity starts.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("name", name);
        row.put("date", date);
        row.put("location", "Uptown");
        row.put("route", 1);
        row.put("floats", 12);
        db.insert("Parades", null, row);
        // Closing before any activity starts lets DBHelper open the file afresh and see the
        // inserted row.
        db.close();
    }

    static void waitForMain(MainActivity activity) {
        idleUntil(() -> activity.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        // Visibility turns on first. The extra 300 ms lets the work posted after that, such as
        // list loads and the ad, finish before the test asserts.
        idleFor(300);
    }

    @Test
    public void onlineStartShowsThreatTodaysParadesDateAndAd() throws Exception {
        serveOldConfig(server);
        // The time 19:30:00 today is what the home row must render as "7:30 PM".
        installDatabase(9, "Krewe of Today", today("yyyy-MM-dd") + " 19:30:00");
        MainActivity activity = start(MainActivity.class, null);
        waitForMain(activity);
        // A count of exactly one shows that starting fetched the config once and did not retry.
        assertEquals(1, server.count(Feeds.CONFIG));
        assertEquals("WPAR", activity.getConfigData().station);
        // The precipitation text is filled in asynchronously, so the test polls for it instead of
        // asserting at once.
        idleUntil(() -> "40".equals(((TextView) activity.findViewById(R.id.precip_number)).getText().toString()));
        assertEquals(today("EEEE, MMMM dd, yyyy"), ((TextView) activity.findViewById(R.id.date)).getText().toString());
        ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.home_frag).getView()
                .findViewById(android.R.id.list);
        // Waiting for exactly one row means, among the bundled rows and the inserted one, only the
        // inserted parade falls on today.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Krewe of Today", ((TextView) row.findViewById(R.id.home_list_name)).getText().toString());
        assertEquals("7:30 PM", ((TextView) row.findViewById(R.id.home_list_time)).getText().toString());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_frame)).getChildAt(0) instanceof PublisherAdView);

        activity.findViewById(R.id.ulocal_button).performClick();
        idleFor(200);
        // The ulocal button swaps fragments: the ulocal one becomes visible and home is hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ulocal_frag).isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.home_frag).isVisible());
    }

    @Test
    public void firstStartCopiesTheBundledDatabase() {
        serveOldConfig(server);
        MainActivity activity = start(MainActivity.class, null);
        assertEquals(1, activity.getDBHelper().getVersion());
        // No row is inserted here, so the three rows are the bundled database's, split between
        // what getParades returns and the past ones counted below.
        assertEquals(3, activity.getDBHelper().getParades().getCount() + countPast(activity));
    }

    private static int countPast(MainActivity activity) {
        // date(date) drops the time of day, so a parade counts as past only if it falls on an
        // earlier local calendar day.
        return activity.getDBHelper().getReadableDatabase()
                .rawQuery("SELECT * FROM Parades WHERE date(date) < date('now','localtime')", null).getCount();
    }

    @Test
    public void offlineStartAlerts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity shadow reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(MainActivity.class, null);
        assertEquals("You must be online to use this application.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailingConfigAlertsAndCloses() {
        // The config is a JSON array holding only a station, and the activity must treat that as a
        // failed load.
        server.serve(Feeds.CONFIG, "[{\"station\":\"WPAR\"}]");
        MainActivity activity = start(MainActivity.class, null);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to retrieve data.  Please try again later.", shadowOf(alert).getMessage().toString());
        // The alert's only action is the neutral button, and pressing it finishes the activity.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedStateRestoresTheConfigWithoutFetchingIt() {
        serveOldConfig(server);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForMain(controller.get());
        Bundle state = new Bundle();
        // The state is captured before destroy, just as the system would save it.
        controller.saveInstanceState(state).pause().stop().destroy();

        // setup(state) passes the bundle to onCreate, so this instance starts as a restore.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idleFor(300);
        assertEquals(View.VISIBLE, restored.findViewById(R.id.main).getVisibility());
        assertEquals("WPAR", restored.getConfigData().station);
        assertEquals(40, restored.getConfigData().precip);
        // The count is still one from the first instance, so the restored config came from the
        // bundle and not the network.
        assertEquals(1, server.count(Feeds.CONFIG));
    }

    @Test
    public void aNewerDatabaseVersionOffersTheDownloadThatRestartsTheApp() throws Exception {
        serveOldConfig(server);
        // Version 1 matches the bundled database (see the test above), so this first check must
        // not raise a dialog.
        server.serve("/5/version.txt", "1");
        MainActivity current = start(MainActivity.class, null);
        waitForMain(current);
        idleUntil(() -> server.count("/5/version.txt") == 1);
        idleFor(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        File newer = File.createTempFile("parades", ".sqlite");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("parades.sqlite");
             FileOutputStream out = new FileOutputStream(newer)) {
            in.transferTo(out);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(newer.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The newer file differs from the bundled one only in its version table, which is what
        // getVersion reads.
        db.execSQL("UPDATE version SET current = 2");
        db.close();
        // The version feed now names a newer database than the installed one.
        server.serve("/5/version.txt", "2");
        // The database itself comes over HTTPS, from a server with a certificate for its name.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("www.routefeed.example").build();
        MockWebServer secure = new MockWebServer();
        secure.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        try (InputStream in = new FileInputStream(newer)) {
            Buffer database = new Buffer().readFrom(in);
            // Writing a Buffer as a body drains it, so the first response gets a clone and the
            // second keeps the original bytes. This lets a second request for the file also get
            // the full database.
            secure.enqueue(new MockResponse().setBody(database.clone()));
            secure.enqueue(new MockResponse().setBody(database));
        }
        // Listening on loopback at the default HTTPS port lets a URL without a port reach this
        // server.
        secure.start(InetAddress.getByName("127.0.0.1"), 443);
        SSLSocketFactory deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The process-wide default factory is replaced with one trusting only the held
        // certificate. The finally block must restore it, or later tests in the same JVM inherit
        // it.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        try {
            // An hour later the check runs again.
            current.getPreferences(Context.MODE_PRIVATE).edit().putLong("last_update", 0).commit();
            MainActivity activity = start(MainActivity.class, null);
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("New parade data is available."));
            // The positive button starts the download. The check passes only if the app then asks
            // to start the MAIN activity again.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals("android.intent.action.MAIN", restart.getAction());
            // The activity's helper is closed first so the new DBHelper reads the downloaded file
            // rather than a handle to the old one.
            activity.getDBHelper().close();
            assertEquals(2, new DBHelper(activity).getVersion());
            // takeRequest returns the first request the secure server recorded.
            assertEquals("/5/parades.sqlite", secure.takeRequest().getPath());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
            secure.shutdown();
        }
    }

    @Test
    public void aPauseWhileTheConfigLoadsWaitsForIt() {
        // Delaying the headers one second keeps the config in flight while the activity pauses and
        // resumes.
        server.serve(Feeds.CONFIG, new MockResponse().setBody(Feeds.oldConfig()).setHeadersDelay(1, TimeUnit.SECONDS));
        server.serve(Feeds.THREAT, "72|40");
        MainActivity activity = start(MainActivity.class, null);
        controller(activity).pause().resume();
        idleFor(300);
        // After only 300 ms the config has not arrived, so the main view must still be hidden
        // rather than shown empty.
        assertEquals(View.GONE, activity.findViewById(R.id.main).getVisibility());
        waitForMain(activity);
        assertEquals("WPAR", activity.getConfigData().station);
        assertEquals(40, activity.getConfigData().precip);
    }
}
