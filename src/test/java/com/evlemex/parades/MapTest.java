/*
 * Opens the home screen with one parade, Beta with id 2, taps it and reads the shapes that the map
 * fragment draws into the map returned by getMapAsync. The route comes from /kml/2.kml and the
 * live position from the location path for id 2. The test server counts requests, so polls,
 * refreshes and restarts show up as counts. The interval in the served config sets the timed
 * polling, and HostGeocoder supplies or withholds the street names for the route ends. Lifecycle
 * tests drive the activity controller to check downloads and timers across stop and restart.
 */
package com.evlemex.parades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.parades.Fragments.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tap on a parade opens its map with the route, its ends and its live position. */
@Config(shadows = HostGeocoder.class)
public class MapTest extends AppTestCase {
    /**
     * The suffix matches Beta's parade id, so this is the only location path these tests serve.
     */
    private static final String LOCATION = Feeds.LOCATION + "2";
    /**
     * This is set from the getMapAsync callback, and its polylines, markers and infoWindow are
     * read directly.
     */
    private GoogleMap map;

    @Before
    public void serveTheRoute() {
        server.serve("/kml/2.kml", Feeds.KML);
        // The flag is static and persists across tests, so each test starts with the geocoder
        // answering again.
        HostGeocoder.none = false;
    }

    private HomeScreenActivity openHomeWithBeta(int interval) {
        String today = today("MM/dd/yyyy");
        // The interval of 30 in the default config is replaced, so a test can ask for 1 to see
        // timed updates within a short idle.
        return openHome(Feeds.appData(
                Feeds.config("").replace("\"paradecurrentlocation_interval\":30", "\"paradecurrentlocation_interval\":" + interval),
                Feeds.parade(2, "Krewe of Beta", today, "10:00 AM", 15)), "interneton");
    }

    private static void tapBeta(HomeScreenActivity activity) {
        ListView list = activity.findViewById(R.id.parade_list);
        // Beta is the only parade, so row 0 is its row.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    private HomeScreenActivity openMap(int interval) {
        HomeScreenActivity activity = openHomeWithBeta(interval);
        tapBeta(activity);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG) != null);
        MapView mapView = activity.findViewById(R.id.mapView);
        mapView.getMapAsync(m -> map = m);
        // The map counts as ready once the route polyline is drawn, since markers and camera
        // follow from the same load.
        idleUntil(() -> map != null && map.polylines.size() == 1);
        return activity;
    }

    private Marker marker(String title) {
        for (Marker m : map.markers) {
            if (title.equals(m.getTitle())) return m;
        }
        return null;
    }

    @Test
    public void tapOpensTheRouteWithItsEndsAndTheActiveHead() {
        server.serve(LOCATION, Feeds.location("active", 29.933, -90.088, "Napoleon Ave"));
        HomeScreenActivity activity = openMap(30);
        // Opening the map fetches the position exactly once.
        assertEquals(1, server.count(LOCATION));
        assertEquals("Krewe of Beta", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(4, map.polylines.get(0).getPoints().size());
        // An active parade has four markers: the two route ends plus the head and the tail.
        assertEquals(4, map.markers.size());
        assertEquals(new LatLng(29.926, -90.099), map.markers.get(0).getPosition());
        // The route ends take their snippet from the geocoder, which here always answers with
        // STREET.
        assertEquals(HostGeocoder.STREET, map.markers.get(0).getSnippet());
        assertEquals(new LatLng(29.951, -90.070), map.markers.get(1).getPosition());
        Marker head = marker("Parade Head");
        assertEquals("Napoleon Ave", head.getSnippet());
        assertEquals("Jefferson Ave", marker("Parade Tail").getSnippet());
        assertTrue(head.isInfoWindowShown());
        // For an active parade the camera centres on the head, whose info window is open.
        assertEquals(head.getPosition(), map.getCameraPosition().target);
        assertEquals(13.8f, map.getCameraPosition().zoom, 0.001);
        // The spinner is hidden once loading completes.
        idleUntil(() -> activity.spinner.getVisibility() == View.GONE);
    }

    @Test
    public void anInactiveParadeFitsTheWholeRoute() {
        server.serve(LOCATION, Feeds.location("inactive", 29.933, -90.088, "Napoleon Ave"));
        openMap(30);
        // An inactive parade gets only the two route end markers, with no head or tail.
        assertEquals(2, map.markers.size());
        // 29.9385 and -90.0845 lie midway between the ends 29.926/-90.099 and 29.951/-90.070, so
        // the camera centres on the whole route.
        assertEquals(29.9385, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-90.0845, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void theInfoWindowRefreshButtonFetchesAndToasts() {
        server.serve(LOCATION, Feeds.location("active", 29.933, -90.088, "Napoleon Ave"));
        HomeScreenActivity activity = openMap(30);
        // The new position is served before the tap, so the refresh must fetch it rather than
        // reuse the first answer.
        server.serve(LOCATION, Feeds.location("active", 29.940, -90.080, "Louisiana Ave"));
        Marker head = marker("Parade Head");
        Point point = map.getProjection().toScreenLocation(head.getPosition());
        View mapWrapper = activity.findViewById(R.id.mapWrapper);
        // The info window stands centred above the head marker, 59 dp over it.
        View window = map.infoWindow;
        View refresh = window.findViewById(R.id.refresh);
        // Marker x, less half the window width, plus the button's left edge and half its width,
        // gives the centre of the refresh button on screen; y is worked out the same way from the
        // window's height and the 59 dp offset.
        float x = point.x - window.getWidth() / 2f + refresh.getLeft() + refresh.getWidth() / 2f;
        float y = point.y - MapFragment.getPixelsFromDp(activity, 59) - window.getHeight() + refresh.getTop()
                + refresh.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The touch is delivered through mapWrapper at that screen point, as a down and then an up
        // 50 ms later.
        mapWrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapWrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> "Parade Location Updated!".equals(ShadowToast.getTextOfLatestToast()));
        // The two requests are the one from opening and the one from the refresh.
        assertEquals(2, server.count(LOCATION));
        assertEquals(new LatLng(29.940, -90.080), head.getPosition());
        assertEquals("Louisiana Ave", head.getSnippet());
    }

    @Test
    public void aTimedUpdateMovesTheMarkers() {
        server.serve(LOCATION, Feeds.location("active", 29.933, -90.088, "Napoleon Ave"));
        // An interval of 1 lets the timer fetch again within the wait below.
        openMap(1);
        server.serve(LOCATION, Feeds.location("active", 29.940, -90.080, "Louisiana Ave"));
        idleUntil(() -> "Louisiana Ave".equals(marker("Parade Head").getSnippet()));
        assertEquals(new LatLng(29.940, -90.080), marker("Parade Head").getPosition());
        // Timed updates move the marker silently, unlike the refresh button, which toasts.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPositionWithoutItsTailAndEndsWithoutAnAddressStillOpenTheMap() {
        // The geocoder now finds no address, and the served position lacks the tail fields.
        HostGeocoder.none = true;
        server.serve(LOCATION, "{\"lat\":\"29.933\",\"lon\":\"-90.088\",\"label\":\"Napoleon Ave\","
                + "\"parade_id\":\"2\",\"route_id\":\"1\",\"status\":\"inactive\"}");
        openMap(30);
        assertEquals(2, map.markers.size());
        // A route end without an address gets an empty snippet rather than blocking the map.
        assertEquals("", map.markers.get(0).getSnippet());
    }

    @Test
    public void aKmlThatCannotBeReadToastsTheErrorAndUnlocksTheLists() {
        server.serve(LOCATION, Feeds.location("active", 29.933, -90.088, "Napoleon Ave"));
        // The coordinates are not numbers, so reading the route fails after the position has been
        // fetched.
        server.serve("/kml/2.kml", "<kml><LineString><coordinates>not numbers</coordinates></LineString></kml>");
        HomeScreenActivity activity = openHomeWithBeta(30);
        // Opened from the schedule, then the schedule again from the header, which opens it again.
        for (int opened = 1; opened <= 2; opened++) {
            activity.findViewById(R.id.schedule).performClick();
            idleFor(300);
            ((RecyclerView) activity.findViewById(R.id.paradeView)).getChildAt(0).performClick();
            // The loop counter is copied into an effectively final local so the lambda can capture
            // it.
            int count = opened;
            idleUntil(() -> server.count(LOCATION) == count);
            idleUntil(() -> "Something went wrong please try again!".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toast makes the next pass wait for a fresh one.
            ShadowToast.reset();
        }
    }

    @Test
    public void aPositionThatFailsHidesTheSpinnerAndUnlocksTheList() {
        // A 500 response makes the position fetch fail.
        server.serve(LOCATION, new MockResponse().setResponseCode(500).setBody("Server error"));
        HomeScreenActivity activity = openHomeWithBeta(30);
        tapBeta(activity);
        idleUntil(() -> server.count(LOCATION) == 1 && activity.spinner.getVisibility() == View.GONE);
        server.serve(LOCATION, Feeds.location("inactive", 29.933, -90.088, "Napoleon Ave"));
        // A second tap still opens the map, so the failure did not leave the list locked.
        tapBeta(activity);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG) != null);
    }

    @Test
    public void aRouteDownloadCutShortByAStopStartsAgain() {
        server.serve(LOCATION, Feeds.location("inactive", 29.933, -90.088, "Napoleon Ave"));
        // The route body is delayed by one second so that the stop below lands mid-download.
        server.serve("/kml/2.kml", new MockResponse().setBody(Feeds.KML).setBodyDelay(1, TimeUnit.SECONDS));
        HomeScreenActivity activity = openHomeWithBeta(30);
        tapBeta(activity);
        idleUntil(() -> server.count("/kml/2.kml") == 1);
        controller(activity).pause().stop();
        // Idling past the delay lets the cut-short download settle before the screen returns.
        idleFor(1500);
        controller(activity).restart().start().resume();
        // A second request shows that the route download started again on return.
        idleUntil(() -> server.count("/kml/2.kml") == 2);
        activity.<MapView>findViewById(R.id.mapView).getMapAsync(m -> map = m);
        idleUntil(() -> map != null && map.polylines.size() == 1);
    }

    @Test
    public void aReturnAfterHomeLeavesOneTimerWhichStopsWithTheScreen() {
        // The location permission is granted, so the return path runs with it in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.serve(LOCATION, Feeds.location("active", 29.933, -90.088, "Napoleon Ave"));
        HomeScreenActivity activity = openMap(1);
        controller(activity).pause().stop();
        controller(activity).restart().start().resume();
        // With a 1-second interval, 1500 ms lets the restarted timer poll.
        idleFor(1500);
        controller(activity).pause().stop();
        idleFor(500);
        int polls = server.count(LOCATION);
        idleFor(2500);
        // Over 2500 ms a surviving 1-second timer would poll at least twice, so an unchanged count
        // means polling stopped with the screen.
        assertEquals(polls, server.count(LOCATION));
    }
}
