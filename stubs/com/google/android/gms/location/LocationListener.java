// Stand-in for Google Play services' location API (a program on the device that these machines lack).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
