// Stand-in for the Google Maps Android API (a renderer that can't be had here): the map's controls.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compassEnabled, myLocationButtonEnabled, rotateGesturesEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
