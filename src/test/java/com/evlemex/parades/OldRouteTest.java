/*
 * Robolectric tests of the older schedule list and of RouteActivity, which draws a parade's route
 * and, for a parade starting soon, polls a tracker for its position. Each test gets the host from
 * the @Before method: the Maps app installed, the old config served and one parade half an hour
 * ahead. tapRow drives the route screen through MainActivity's schedule, as a user would.
 * GoogleMap's polylines and markers lists are read directly to check what was drawn.
 */
package com.evlemex.parades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The older schedule, and a parade's route with the tracker. */
public class OldRouteTest extends AppTestCase {

    @Before
    public void hostHasGoogleMaps() throws Exception {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // RouteActivity's behaviour can depend on the Maps app being present, so it is installed
        // in every test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        OldMainTest.serveOldConfig(server);
        // A parade starting in half an hour.
        OldMainTest.installDatabase(7, "Krewe of Soon",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1800000)));
    }

    /** Opens the older schedule from MainActivity, taps the row and starts the route it asks for. */
    private RouteActivity tapRow(int position) {
        MainActivity main = start(MainActivity.class, null);
        OldMainTest.waitForMain(main);
        main.findViewById(R.id.schedule_button).performClick();
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.parades_frag).getView()
                .findViewById(android.R.id.list);
        // Four rows means the bundled upcoming parades plus the inserted one.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), intent.getComponent().getClassName());
        // The host hands the intent over parcelled.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RouteActivity route = start(RouteActivity.class, Intent.CREATOR.createFromParcel(parcel));
        // The route line is drawn asynchronously. A single polyline marks the screen as ready.
        idleUntil(() -> map(route).polylines.size() == 1);
        return route;
    }

    private static GoogleMap map(RouteActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void scheduleListsUpcomingParadesAndATapDrawsTheRoute() {
        RouteActivity activity = tapRow(1);
        assertEquals("KREWE OF ALPHA", ((TextView) activity.findViewById(R.id.route_name)).getText().toString());
        GoogleMap map = map(activity);
        // Row 1's route is drawn as four points, with start and end markers taken from the route
        // data.
        assertEquals(4, map.polylines.get(0).getPoints().size());
        Marker start = map.markers.get(0), stop = map.markers.get(1);
        assertEquals(new LatLng(29.926, -90.099), start.getPosition());
        assertEquals("Napoleon Ave", start.getSnippet());
        assertEquals(new LatLng(29.951, -90.070), stop.getPosition());
        assertEquals("Canal St", stop.getSnippet());
        // A parade far ahead: no tracker, the ad instead.
        assertEquals(View.GONE, activity.findViewById(R.id.route_refresh).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_frame)).getChildAt(0) instanceof PublisherAdView);
        // No tracker request is made for a parade that is not within the hour.
        assertEquals(0, server.count("/location.php?id=1"));
    }

    @Test
    public void aParadeWithinTheHourPollsTheTrackerAndRefreshFetchesAtOnce() {
        // A body without the three pipe-separated fields yields no tracker marker.
        server.serve("/location.php?id=7", "no position yet");
        RouteActivity activity = tapRow(0);
        idleUntil(() -> server.count("/location.php?id=7") == 1);
        idleFor(300);
        // Only the start and stop markers exist, so the unparsable reply added nothing.
        assertEquals(2, map(activity).markers.size());

        // The three fields are the latitude, the longitude and the snippet shown on the tracker
        // marker.
        server.serve("/location.php?id=7", "29.95|-90.07|Near Canal St");
        activity.findViewById(R.id.route_refresh).performClick();
        idleUntil(() -> map(activity).markers.size() == 3);
        Marker tracker = map(activity).markers.get(2);
        assertEquals(new LatLng(29.95, -90.07), tracker.getPosition());
        assertEquals("Near Canal St", tracker.getSnippet());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.route_refresh).getVisibility());
        // The second request comes from the click, not from waiting for the next poll.
        assertEquals(2, server.count("/location.php?id=7"));
    }

    @Test
    public void aFailedPollLeavesTheRefreshButtonWhichFetchesAgain() {
        // The tracker answers 404 at first.
        RouteActivity activity = tapRow(0);
        // Nothing is served for id 7 here, so the first poll fails.
        idleUntil(() -> server.count("/location.php?id=7") == 1);
        idleFor(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.route_refresh).getVisibility());
        // After a failure the spinner is hidden and the refresh button stays, so the user can
        // retry.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.route_progress).getVisibility());

        server.serve("/location.php?id=7", "29.95|-90.07|Near Canal St");
        activity.findViewById(R.id.route_refresh).performClick();
        idleUntil(() -> map(activity).markers.size() == 3);
    }
}
