package com.evlemex.parades;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host state for tests and the start: the device's geocoder, which under Robolectric has no
 * addresses for the Geocoder instances that the app makes, answers every point with one street.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    public static final String STREET = "St. Charles Ave";
    /** When set, the geocoder finds no address for any point. */
    public static boolean none;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (none) return Collections.emptyList();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, STREET);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
