/*
 * Builds a banner ad inside a caller-supplied layout and reloads it on demand, attaching the
 * device's latest known location to each ad request when there is one. The constructor connects a
 * location client only when Play services are available. Once the client connects, onConnected
 * subscribes this object to fused location updates, and onLocationChanged stores each fix in
 * currentLocation for refreshAd to read. The two-argument refreshAd must run first, because it
 * stores the layout and ad unit id that the no-argument overload reuses. stop disconnects the
 * client.
 */
package com.evlemex.parades;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class AdManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Worked values: UPDATE_INTERVAL is 1000 × 1800 = 1,800,000 ms (30 minutes), and
     * FASTEST_INTERVAL is 1000 × 1200 = 1,200,000 ms (20 minutes). Both products fit in an int
     * before being widened to long.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 1800;
    // Update frequency in milliseconds
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1200;
    // A fast frequency ceiling in milliseconds
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    /**
     * Stays null until the first update arrives, and refreshAd then sends the request without a
     * location.
     */
    Location currentLocation = null;
    String adURL;

    private Activity activity;
    private Context appContext;

    /**
     * Stays null when Play services are unavailable, which is why stop checks for null.
     */
    GoogleApiClient mLocationClient = null;
    LocationRequest mLocationRequest = null;
    /**
     * Both are stored by the two-argument refreshAd and reused by refreshAd(). Before that first
     * call they are null, so refreshAd() fails inside its try block and only logs an error.
     */
    private ViewGroup adLayout;
    private String dfpAdUnitId;

    public AdManager(Activity callingActivity) {
        activity = callingActivity;
        appContext = activity.getApplicationContext();

        // Location updates are only requested when Google Play services are available
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
            // connect() does not wait for the connection; its outcome arrives later through
            // onConnected or onConnectionFailed, which this object handles because it is
            // registered as both listeners.
            mLocationClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mLocationClient.connect();

            // This balanced-power request is replaced by a high-accuracy one in onConnected before
            // any updates are requested.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationRequest.setInterval(UPDATE_INTERVAL); // refresh every 30 min
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL); // accept fastest refresh of 20 minutes
        }
    }

    public void refreshAd() {
        refreshAd(adLayout, dfpAdUnitId);
    }

    public void refreshAd(ViewGroup layout, String adUnitId) {
        adLayout = layout;
        dfpAdUnitId = adUnitId;
        try {
            // The banners of earlier refreshes are destroyed as well as removed.
            for (int i = 0; i < adLayout.getChildCount(); i++) {
                if (adLayout.getChildAt(i) instanceof PublisherAdView)
                    ((PublisherAdView) adLayout.getChildAt(i)).destroy();
            }
            adLayout.removeAllViews();
            adLayout.refreshDrawableState();
            // invalidate may only be called on the UI thread, so calls made from any other thread
            // go through postInvalidate, which queues the redraw.
            if (Looper.myLooper() == Looper.getMainLooper())
                adLayout.invalidate();
            else
                adLayout.postInvalidate();

            // The view is offered two banner sizes, 300×50 and 320×50, and the loaded ad may use
            // either one.
            AdSize[] sizes = new AdSize[2];
            sizes[0] = new AdSize(300, 50);
            sizes[1] = new AdSize(320, 50);

            // A new view is created on every refresh, which is why the earlier ones are destroyed
            // above.
            PublisherAdView adView = new PublisherAdView(activity);
            // Set the ad unit ID and size for the publisher view.
            adView.setAdUnitId(dfpAdUnitId);
            adView.setAdSizes(sizes);
            // Add the ad created at runtime to the adLayout.
            adLayout.addView(adView);

            // The key "kw" with value "top_banner" travels to the ad network as extras on the
            // request.
            Bundle kw = new Bundle();
            kw.putString("kw", "top_banner");

            PublisherAdRequest adRequest = null;
            // Without a fix, the request carries no location.
            Location adLocation = new Location("");

            // Only latitude, longitude and accuracy are copied, so the location sent has an empty
            // provider name.
            if (currentLocation != null) {
                adLocation.setLatitude(currentLocation.getLatitude());
                adLocation.setLongitude(currentLocation.getLongitude());
                adLocation.setAccuracy(currentLocation.getAccuracy());
                Log.i("hearstAd", "Got location with lat = " + currentLocation.getLatitude()
                        + " and long = " + currentLocation.getLongitude());
            }
            else {
                Log.w("hearstAd", "No location yet");
            }

            adRequest = new PublisherAdRequest.Builder().setLocation(currentLocation != null ? adLocation : null).addNetworkExtras(new AdMobExtras(kw)).build();

            // Load the publisher view with an AdRequest
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            // Any failure, including a missing layout or ad unit id, is logged and swallowed. The
            // layout may already have been emptied by then.
            Log.e("hearstAd", "error refreshing ad: " + ex.getMessage());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("hearstAd", "onConnectionFailed");
        if (result.hasResolution()) {
            Log.i("hearstAd", "onConnectionFailed hasResolution");
            try {
                mLocationClient = new GoogleApiClient.Builder(activity)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                mLocationClient.connect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.i("hearstAd", "onConnectionFailed no Resolution");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i("hearstAd", "onConnected");
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL); // refresh every 30 min
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    public void stop() {
        // A client that is still connecting is disconnected too, so it never requests updates.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i("hearstAd", "onLocationChanged");
        currentLocation = location;
    }
}
