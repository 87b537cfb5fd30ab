// Stand-in for Google Play services (a program on the device that these machines lack).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    public boolean hasResolution() {
        return false;
    }
}
