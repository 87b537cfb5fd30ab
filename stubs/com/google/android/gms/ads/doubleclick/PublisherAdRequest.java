// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): an ad request,
// keeping the location and extras it is built with.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final Location location;
    final AdMobExtras extras;

    private PublisherAdRequest(Builder builder) {
        location = builder.location;
        extras = builder.extras;
    }

    public static final class Builder {
        private Location location;
        private AdMobExtras extras;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras extras) {
            this.extras = extras;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
