/*
 * Downloads a JSON config through the JSONLoader base and copies the first object of its top-level
 * array into public fields. When that load succeeds, it starts a second background fetch of
 * threatUrl that yields the two integers temp and precip. When that fetch finishes, it sets loaded
 * and calls the activity's onDataLoaded; a failed config load calls onDataFailure instead. The
 * activity is held by a weak reference, and each callback checks it for null before use.
 */
package com.evlemex.parades;

import android.os.AsyncTask;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager extends JSONLoader {
	
	private WeakReference<MainActivity> activityRef;
	public String station;
	public String googleAnalyticsNewAppId;
	public String googleAnalyticsCorpId;
	public String dfpAdUnitIdPrefix;
	public String crittercismId;
	public String threatUrl;
	public String paradesImagesUrl;
	public String articlesUrl;
	public String videosUrl;
	public String photosUrl;
	public String trafficUrl;
	public String ulocalEmail;
	public String liveUrl;
	public String prerollVideo;
	public int temp;
	public int precip;
	/**
	 * Set once the config and the threat are in, or restored from a saved state.
	 */
	public boolean loaded;
	
	public DataManager(MainActivity activity) {
		super();
		this.activityRef = new WeakReference<MainActivity>(activity);
	}
	
	@Override
	public void parseResponse(String json) throws JSONException {
		// Only element 0 is read. getString throws JSONException for any missing key, which the
		// base class turns into FAILURE.
		JSONObject parades_object = new JSONArray(json).getJSONObject(0);
		
		this.station = parades_object.getString("station");
		this.googleAnalyticsNewAppId = parades_object.getString("googleAnalyticsNewAppID");
		this.googleAnalyticsCorpId = parades_object.getString("googleAnalyticsCorpID");
		this.dfpAdUnitIdPrefix = parades_object.getString("dfpAdUnitIdPrefix");
		this.crittercismId = parades_object.getString("crittercism_droid");
		this.threatUrl = parades_object.getString("threat");
		this.paradesImagesUrl = parades_object.getString("parades_images");
		this.articlesUrl = parades_object.getString("articles");
		this.videosUrl = parades_object.getString("videos_new2015");
		this.photosUrl = parades_object.getString("photos");
		this.trafficUrl = parades_object.getString("traffic");
		this.ulocalEmail = parades_object.getString("ulocal");
		this.liveUrl = parades_object.getString("live");
		this.prerollVideo = parades_object.getString("preroll_video");
	}
	
	@Override
	public void onPostExecute(Integer result) {
    	// If the activity has been collected, the result is dropped and neither callback runs.
    	if (activityRef.get() == null) return; 
		
		// On success the threat values are fetched before the activity is told anything, and
		// ThreatTask reads the threatUrl that parseResponse just set.
		if (result == JSONLoader.SUCCESS) {
			new ThreatTask().execute();
		} else {
			activityRef.get().onDataFailure();
		}
	}
	
	public class ThreatTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... paramsArray) {
			try {
				URL t = new URL(threatUrl);
				InputStream stream = t.openStream();
				// Reads at most 100 bytes in one call. The body must be two integers split by a
				// pipe, so "72|40" gives temp 72 and precip 40. Any exception here (bad URL, an
				// empty stream making numRead -1, a non-numeric part, a missing pipe) is caught
				// and leaves temp and precip unchanged.
				byte[] bytes = new byte[100];
				int numRead = stream.read(bytes);
				stream.close();
				String threatString = new String(bytes, 0, numRead);
				
				String[] threatArray = threatString.trim().split("\\|");
				temp = Integer.parseInt(threatArray[0]);
				precip = Integer.parseInt(threatArray[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void nullArg) {
			// loaded is set and onDataLoaded is called even when the threat fetch above failed.
			loaded = true;
			if (activityRef.get() != null) activityRef.get().onDataLoaded();
		}
	}
}
