// Stand-in for Google Play services (a program on the device that these machines lack): an API
// that a client connects to.
package com.google.android.gms.common.api;

public final class Api {
    public Api() {}
}
