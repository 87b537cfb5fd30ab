/*
 * Keeps one process-wide interstitial ad whose ad unit id is read from app preferences when the
 * singleton is first built. initForegroundAd creates the ad and its listener on first use and
 * starts a load whenever none is running. showForegroundAd shows the ad if it is loaded, and
 * otherwise waits on a running load or starts a new one. After the ad closes, the listener clears
 * HomeScreenActivity.leaveCalled and loads the next ad, so one can be ready for a later resume.
 * With an empty or null id, neither public method creates, loads or shows anything.
 */
package com.evlemex.parades;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.evlemex.parades.utils.SharedPrefs;

public class ForegroundAd {

    /**
     * Built on the first getInstance call; the context given then is the one used to read the ad
     * unit id, and contexts passed on later calls are ignored.
     */
    private static ForegroundAd foregroundAd;
    private PublisherInterstitialAd interstitialAd = null;
    private String ad_unit_id = null;
    private ForegroundAd(Context context){
        SharedPrefs.AppPrefs appPrefs = new SharedPrefs.AppPrefs(context);
        ad_unit_id = appPrefs.getInterstitialAd();
    }

    public static ForegroundAd getInstance(Context context){
        if (foregroundAd == null){
            foregroundAd = new ForegroundAd(context);
        }
        return foregroundAd;
    }

    private PublisherAdRequest buildRequest() {
        return new PublisherAdRequest.Builder().build();
    }

    /* Show interstitial ad */
    public void showForegroundAd(Context context,boolean load){
        try {
            // An empty or null ad unit id turns showing off altogether.
            if (!TextUtils.isEmpty(ad_unit_id)) {
                // Ad loads run asynchronously, so an ad created here has only just started loading
                // and is not shown on this same call.
                if (interstitialAd == null)
                    initForegroundAd(context);
                //Showing ad when the interstitial ad is in loaded state
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    Log.d("Foreground Ad", "Ad displayed.");
                }
                //Ad loading is in progress
                else if (interstitialAd.isLoading()) {
                    // While a load is running nothing new is started; if the ad is neither loaded
                    // nor loading, for example after a failed load, initForegroundAd starts a new
                    // load on the existing ad.
                    Log.d("Foreground Ad", "Ad is still loading.");
                }
                //Loading Ad if not loaded already
                else if (!interstitialAd.isLoaded()) {
                    //Load new ad
                    initForegroundAd(context);
                    Log.d("Foreground Ad", "Ad is not loaded.");
                }
                else {
                    Log.d("Foreground Ad", "Ad is not ready.");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /* Initializing interstitial ad */
    public void initForegroundAd(Context context){
        try {
            //Creating new ad if ad is already not created
            if (interstitialAd == null && !TextUtils.isEmpty(ad_unit_id)) {
                // The ad and its listener are built only once; later calls reuse them and only
                // start new loads.
                interstitialAd = new PublisherInterstitialAd(context);
                interstitialAd.setAdUnitId(ad_unit_id);
                InterstitialAdListener listener = new InterstitialAdListener(context);
                interstitialAd.setAdListener(listener);
            }
            // A load is skipped while one is already in flight, so requests do not overlap.
            if (interstitialAd != null && !interstitialAd.isLoading()) {
                interstitialAd.loadAd(buildRequest());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the context it was built with so onAdClosed can start the next load without a caller
     * passing one in.
     */
    private class InterstitialAdListener extends AdListener {

        Context context = null;
        public InterstitialAdListener(Context context) {
            this.context = context;
        }

        @Override
        public void onAdLoaded() {
            Log.d("DfpInterstitial", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

            // Produces a log line such as "onAdFailedToLoad (No fill)".
            String errorMessage = String.format("onAdFailedToLoad (%s)",
                    getErrorReason(errorCode));
            Log.d("DfpInterstitial", errorMessage);
        }

        @Override
        public void onAdOpened() {
            Log.d("DfpInterstitial", "onAdOpened");
        }

        @Override
        public void onAdClosed() {
            Log.d("DfpInterstitial", "onAdClosed");
            //Setting this flag to show an ad next time when user presses home button
            HomeScreenActivity.leaveCalled = false;
            // Starts loading the next ad right away, using the context captured when the listener
            // was created.
            initForegroundAd(context);
        }

        @Override
        public void onAdLeftApplication() {
            Log.d("DfpInterstitial", "onAdLeftApplication");
        }
        /**
         * Maps the four known request error codes to text; any other code yields "Unknown error".
         */
        private String getErrorReason(int errorCode) {
            switch (errorCode) {
                case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                    return "Internal error";
                case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                    return "Invalid request";
                case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                    return "Network Error";
                case PublisherAdRequest.ERROR_CODE_NO_FILL:
                    return "No fill";
            }
            return "Unknown error";
        }
    }
}
