// Stand-in for the Google Maps Android API (a renderer that can't be had here): camera moves. The
// zoom that fits a rectangle follows the renderer's scale of 256 pixels for 360 degrees at zoom 0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((from, width, height) -> new CameraPosition(target, from.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((from, width, height) -> new CameraPosition(target, zoom));
    }

    /**
     * Unlike the real SDK, which throws IllegalStateException before the map is laid out, this
     * fits to whatever size the view has when the update is applied.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, -1, -1, padding);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate((from, mapWidth, mapHeight) -> {
            int w = (width < 0 ? mapWidth : width) - 2 * padding;
            int h = (height < 0 ? mapHeight : height) - 2 * padding;
            double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
            double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
            double pixelsPerDegree = Math.min(Math.max(w, 1) / lngSpan, Math.max(h, 1) / latSpan);
            float zoom = (float) Math.min(21, Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }
}
