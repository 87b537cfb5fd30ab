/*
 * Creates a banner ad view that starts loading as soon as it is built, and reads a PNG from the
 * app's assets into a Drawable.
 */
package com.evlemex.parades.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
	
	public static PublisherAdView getDFPBannerAd(final Context context, String adId, AdSize size){
		PublisherAdView bAdView = new PublisherAdView(context);
		// Setup failures are only printed, so the returned view may have no unit, size or pending
		// request.
		try{
		    bAdView.setAdUnitId(adId);
		    bAdView.setAdSizes(size);
		    // Create an ad request.
		    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		    // Start loading the ad in the background.
		    bAdView.loadAd(adRequest);
		    
		    // Returning false leaves each touch unconsumed, so the view's normal touch handling
		    // still runs.
		    bAdView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
				
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bAdView;
	}
	
	public static Drawable getImageDrawable(Context context, String name) {
	    Drawable d = null;
	    try {
	        try {
	        	// get input stream
	        	InputStream ims = context.getAssets().open(name + ".png");
	        	d = Drawable.createFromStream(ims, null);
	        	ims.close();
	        } catch(IOException e) {
	        	Log.w("Icon name: ", name + ".png");
	        	e.printStackTrace();
	        }
	    } catch (Exception e) {
			e.printStackTrace();
		}
	    // This is null when the asset cannot be opened or decoded.
	    return d;
	}
}
