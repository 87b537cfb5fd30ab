package com.evlemex.parades;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlemex.parades.Fragments.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 5: a tap on a parade opens its map with the route, its ends and its live position. */
@Config(shadows = HostGeocoder.class)
public class MapTest extends AppTestCase {
    private static final String LOCATION = Feeds.LOCATION + "2";
    private GoogleMap map;

    @Before
    public void serveTheRoute() {
        server.serve("/kml/2.kml", Feeds.KML);
    }

    private HomeScreenActivity openMap(int interval) {
        String today = today("MM/dd/yyyy");
        HomeScreenActivity activity = openHome(Feeds.appData(
                Feeds.config("").replace("\"paradecurrentlocation_interval\":30", "\"paradecurrentlocation_interval\":" + interval),
                Feeds.parade(2, "Krewe of Beta", today, "10:00 AM", 15)), "interneton");
        ListView list = activity.findViewById(R.id.parade_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG) != null);
        MapView mapView = activity.findViewById(R.id.mapView);
        mapView.getMapAsync(m -> map = m);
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
        assertEquals(1, server.count(LOCATION));
        assertEquals("Krewe of Beta", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(4, map.polylines.get(0).getPoints().size());
        assertEquals(4, map.markers.size());
        assertEquals(new LatLng(29.926, -90.099), map.markers.get(0).getPosition());
        assertEquals(HostGeocoder.STREET, map.markers.get(0).getSnippet());
        assertEquals(new LatLng(29.951, -90.070), map.markers.get(1).getPosition());
        Marker head = marker("Parade Head");
        assertEquals("Napoleon Ave", head.getSnippet());
        assertEquals("Jefferson Ave", marker("Parade Tail").getSnippet());
        assertTrue(head.isInfoWindowShown());
        assertEquals(head.getPosition(), map.getCameraPosition().target);
        assertEquals(13.8f, map.getCameraPosition().zoom, 0.001);
        idleUntil(() -> activity.spinner.getVisibility() == View.GONE);
    }

    @Test
    public void anInactiveParadeFitsTheWholeRoute() {
        server.serve(LOCATION, Feeds.location("inactive", 29.933, -90.088, "Napoleon Ave"));
        openMap(30);
        assertEquals(2, map.markers.size());
        assertEquals(29.9385, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-90.0845, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void theInfoWindowRefreshButtonFetchesAndToasts() {
        server.serve(LOCATION, Feeds.location("active", 29.933, -90.088, "Napoleon Ave"));
        HomeScreenActivity activity = openMap(30);
        server.serve(LOCATION, Feeds.location("active", 29.940, -90.080, "Louisiana Ave"));
        Marker head = marker("Parade Head");
        Point point = map.getProjection().toScreenLocation(head.getPosition());
        View mapWrapper = activity.findViewById(R.id.mapWrapper);
        // The info window stands centred above the head marker, 59 dp over it.
        View window = map.infoWindow;
        View refresh = window.findViewById(R.id.refresh);
        float x = point.x - window.getWidth() / 2f + refresh.getLeft() + refresh.getWidth() / 2f;
        float y = point.y - MapFragment.getPixelsFromDp(activity, 59) - window.getHeight() + refresh.getTop()
                + refresh.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        mapWrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapWrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> "Parade Location Updated!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.count(LOCATION));
        assertEquals(new LatLng(29.940, -90.080), head.getPosition());
        assertEquals("Louisiana Ave", head.getSnippet());
    }

    @Test
    public void aTimedUpdateMovesTheMarkers() {
        server.serve(LOCATION, Feeds.location("active", 29.933, -90.088, "Napoleon Ave"));
        openMap(1);
        server.serve(LOCATION, Feeds.location("active", 29.940, -90.080, "Louisiana Ave"));
        idleUntil(() -> "Louisiana Ave".equals(marker("Parade Head").getSnippet()));
        assertEquals(new LatLng(29.940, -90.080), marker("Parade Head").getPosition());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKmlThatCannotBeReadToastsTheError() {
        server.serve(LOCATION, Feeds.location("active", 29.933, -90.088, "Napoleon Ave"));
        server.serve("/kml/2.kml", "<kml><LineString><coordinates>not numbers</coordinates></LineString></kml>");
        String today = today("MM/dd/yyyy");
        HomeScreenActivity activity = openHome(Feeds.appData(Feeds.config(""),
                Feeds.parade(2, "Krewe of Beta", today, "10:00 AM", 15)), "interneton");
        ListView list = activity.findViewById(R.id.parade_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> "Something went wrong please try again!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
