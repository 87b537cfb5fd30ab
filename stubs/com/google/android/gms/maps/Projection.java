// Stand-in for the Google Maps Android API (a renderer that can't be had here): map points to
// screen pixels around the camera target, at 256 pixels for 360 degrees at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
        return new Point((int) Math.round(width / 2.0 + (point.longitude - camera.target.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (point.latitude - camera.target.latitude) * pixelsPerDegree));
    }
}
