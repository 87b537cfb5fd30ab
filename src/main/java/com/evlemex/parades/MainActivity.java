/*
 * Hosts eight fragments declared in the main layout and switches among them by hiding all but one,
 * while holding the app's configuration and a bundled database. On resume it fetches the
 * configuration JSON through DataManager unless a copy under a day old is held, showing a splash
 * until onDataLoaded or onDataFailure is called; onDataLoaded then sets up analytics trackers, the
 * home threat display and the ad. Separately, at most once an hour it runs UpdateTask, which
 * compares a remote version number with the database version and sends a local broadcast to
 * UpdateReceiver when the remote one is newer. Fragments call back in through the show methods,
 * trackPageView, loadAd and the back interceptor.
 */
package com.evlemex.parades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.appboy.Appboy;
import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class MainActivity extends FragmentActivity {

	/**
	 * Indexes into fragments; each must stay below the array length of 8, and showFragment takes
	 * these values.
	 */
	public static final int FRAGMENT_HOME = 0;
	public static final int FRAGMENT_NEWS = 1;
	public static final int FRAGMENT_LIVE = 2;
	public static final int FRAGMENT_SLIDESHOW = 3;
	public static final int FRAGMENT_ARTICLE = 4;
	public static final int FRAGMENT_ULOCAL = 5;
	public static final int FRAGMENT_PARADES = 6;
	public static final int FRAGMENT_ABOUT = 7;

	private static String DB_PATH = "/data/data/com.evlemex.parades/databases/";
	private DBHelper dbHelper;
	private DataManager data;
	/**
	 * Set only when an hourly check starts; onPause cancels it.
	 */
	private UpdateTask updateTask;
	private UpdateReceiver receiver;
	/**
	 * Guards the one-time initialize call in onDataLoaded within this activity instance, since
	 * onDataLoaded can run on every resume.
	 */
	private boolean crittercismLoaded = false;
	
	private ViewGroup adFrame;
	private AdManager adManager;

	/**
	 * When set, gets first refusal of the back key; see onBackPressed.
	 */
	private WebViewFragment backInterceptor;

	/**
	 * Null until onDataLoaded builds it from the configuration, so trackPageView does nothing
	 * before the data arrives.
	 */
	private Tracker[] trackers;

	private Fragment[] fragments = new Fragment[8];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		adManager = new AdManager(this);
		adFrame = (ViewGroup)findViewById(R.id.ad_frame);

		fragments[FRAGMENT_HOME] = getSupportFragmentManager().findFragmentById(R.id.home_frag);
		fragments[FRAGMENT_NEWS] = getSupportFragmentManager().findFragmentById(R.id.news_frag);
		fragments[FRAGMENT_ABOUT] = getSupportFragmentManager().findFragmentById(R.id.about_frag);
		fragments[FRAGMENT_LIVE] = getSupportFragmentManager().findFragmentById(R.id.live_frag);
		fragments[FRAGMENT_SLIDESHOW] = getSupportFragmentManager().findFragmentById(R.id.slideshow_frag);
		fragments[FRAGMENT_ARTICLE] = getSupportFragmentManager().findFragmentById(R.id.article_frag);
		fragments[FRAGMENT_ULOCAL] = getSupportFragmentManager().findFragmentById(R.id.ulocal_frag);
		fragments[FRAGMENT_PARADES] = getSupportFragmentManager().findFragmentById(R.id.parades_frag);

		// Only the live page counts hits; the cast requires the live_frag entry to be a
		// WebViewFragment.
		WebViewFragment liveFragment = (WebViewFragment)getSupportFragmentManager().findFragmentById(R.id.live_frag);
		liveFragment.setTrackHits(true);
		
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		// All eight start hidden in one transaction, so showFragment only has to reveal the home
		// page.
		for (int i=0;i<fragments.length;++i) {
			transaction.hide(fragments[i]);
		}

		transaction.commit();
		
		// Home is shown without a back-stack entry, so back from it leaves the activity instead of
		// popping to a state with every page hidden.
		showFragment(FRAGMENT_HOME, false);

		// Removes any database file of this name from the app's database directory before the
		// helper is opened.
		deleteDatabase("tracker2014.sqlite");
		
		dbHelper = new DBHelper(this);
		// If reading the version fails, the bundled database is copied over from the assets and
		// opened afresh; a second failure is not caught and ends onCreate with the exception.
		try {
			currentVersion = dbHelper.getVersion();
		}
		catch (Exception e) {
			e.printStackTrace();
			dbHelper.close();
			copyDatabase();
			dbHelper = new DBHelper(this);
			currentVersion = dbHelper.getVersion();
		}

		/**
		 * Restore the config data from the saved state, if possible.
		 */
		if (savedInstanceState != null) {
			// The saved JSON is parsed again to rebuild the config, with temp and precip restored
			// from their own ints. A parse failure leaves data null, so onResume fetches anew.
			String json = savedInstanceState.getString("json");
			if (json != null) {
				data = new DataManager(this);
				data.json = json;
				try {
					data.parseResponse(json);
					data.temp = savedInstanceState.getInt("temp");
					data.precip = savedInstanceState.getInt("precip");
					data.loaded = true;
				} catch (JSONException e) {
					data = null;
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		/**
		 * Save the config data, if we have it.
		 */
		if ((data != null) && (data.json != null)) {
			out.putString("json", data.json);
			out.putInt("precip", data.precip);
			out.putInt("temp", data.temp);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so the two calls pair up for each visible
		// period.
		Appboy.getInstance(getApplicationContext()).openSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(getApplicationContext()).closeSession(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		TextView tvDate = (TextView)findViewById(R.id.date);
		// Refreshed on each resume: full weekday, month name, two-digit day and year in US
		// English.
		String strDate = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(new Date());
		tvDate.setText(strDate);
		
		// A new receiver is registered on each resume and unregistered in onPause, so at most one
		// is active while the activity is in front.
		receiver = new UpdateReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, UpdateReceiver.filter);
		
		long now = (new Date()).getTime();
		
		// Runs the version check only when the last recorded check is over an hour (3,600,000 ms)
		// old: with the last check at 1,000,000 and now 3,000,000, 3,000,000 − 3,600,000 is not
		// later, so it is skipped. The stored default of 0 makes the first run always check.
		if ((now - 60*60*1000) > getLastDBCheckTime()) {
			updateTask = new UpdateTask();
			updateTask.execute();
		}
		
		// Reuses the config only if an object is held and its fetch started within the last 24
		// hours (86,400,000 ms); a null data, as after a fresh start without saved state, always
		// refetches even when the timestamp is recent.
		if ((data != null) && ((now - 24*60*60*1000) <= getLastJSONCheckTime())) {
			// Cached data skips the home animation. A fresh fetch sets shouldAnimate to true. A
			// fetch still running calls onDataLoaded itself once the config and threat are in.
			if (data.loaded) {
				shouldAnimate = false;
				onDataLoaded();
			}
		}
		else {
			// The splash covers the main view until onDataLoaded swaps them back.
			findViewById(R.id.main).setVisibility(View.GONE);
			findViewById(R.id.splash).setVisibility(View.VISIBLE);

			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();

			if (ni != null && ni.isConnectedOrConnecting()) {
				shouldAnimate = true;
			    data = new DataManager(this);
			    data.execute(getResources().getString(R.string.json_url));
				// The time is stored when the fetch starts, not when it succeeds.
				setLastJSONCheckTime((new Date()).getTime());
			}
			else {
				// With no network, the dialog's button ends the activity.
				alert("You must be online to use this application.", true);
			}
		}
	}

	@Override
	protected void onPause() {
		// Cancels with interruption; doInBackground checks isCancelled before broadcasting, so a
		// cancelled check sends nothing.
		if (updateTask != null)
			updateTask.cancel(true);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }
	
	/**
	 * Copies the database bundled in the assets, named by R.string.db_name, to the app's database
	 * path in 1 KB chunks, overwriting the file there. Any IOException is rethrown unchecked, so
	 * onCreate fails instead of carrying on without a database.
	 */
	private void copyDatabase() {
		try {
			InputStream myInput = getAssets().open(getResources().getString(R.string.db_name));
			String outFileName = getDatabasePath(getResources().getString(R.string.db_name)).getPath();
			OutputStream myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Set by onResume: true for a fresh fetch, false when cached data is shown; passed on to the
	 * home fragment's setThreat.
	 */
	private boolean shouldAnimate;
	
	/**
	 * Reached from onResume for cached data or once a running fetch completes. Each call rebuilds
	 * the trackers, updates the home threat display, requests an ad and reveals the main view over
	 * the splash.
	 */
	public void onDataLoaded() {
		GoogleAnalytics gat = GoogleAnalytics.getInstance(this);
		trackers = new Tracker[] {
				gat.getTracker(data.googleAnalyticsNewAppId),
		        gat.getTracker(data.googleAnalyticsCorpId),
		};

		// Analytics hits queued locally are dispatched every 15 seconds.
		GAServiceManager.getInstance().setLocalDispatchPeriod(15);
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		
		trackPageView("Home");
        HomeFragment homeFragment = (HomeFragment)fragments[FRAGMENT_HOME];
        homeFragment.setThreat(data.temp, data.precip, shouldAnimate);

		loadAd();

		findViewById(R.id.main).setVisibility(View.VISIBLE);
		findViewById(R.id.splash).setVisibility(View.GONE);
		
		if (!crittercismLoaded) {
			Crittercism.initialize(getApplicationContext(), data.crittercismId);
			crittercismLoaded = true;
		}
	}
	
	/**
	 * Failure counterpart of onDataLoaded; the dialog's button ends the activity.
	 */
	public void onDataFailure() {
		alert("Unable to retrieve data.  Please try again later.", true);
	}
	
	/**
	 * The database version read in onCreate; UpdateTask compares the remote number against it.
	 */
	private int currentVersion;

	/**
	 * Fetches a plain-text version number and, when it exceeds currentVersion, sends the local
	 * broadcast named by R.string.broadcast_name.
	 */
	public class UpdateTask extends AsyncTask<Void, Void, Void> {
		private static final String CHECK_URL = "http://updates.example/5/version.txt";

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url = new URL(CHECK_URL);
				InputStream stream = url.openStream();
				// A single read of up to 100 bytes is taken as the whole file, so " 7\n" trims to
				// "7". An empty response gives length −1, new String then throws, and the catch
				// leaves the check time unrecorded, so the next resume retries.
				byte[] buffer = new byte[100];
				int length = stream.read(buffer);
				stream.close();
				String text = new String(buffer, 0, length).trim();
				int availableVersion = Integer.parseInt(text);
				if (availableVersion > currentVersion) {
					if (!isCancelled()) {
						Intent intent = new Intent(getResources().getString(R.string.broadcast_name));
						LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
					}
				}
				// Recorded after any successful parse, whether or not a newer version was found.
				setLastDBCheckTime((new Date()).getTime());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
    /**
     * Returns true once for each new app versionCode: it stores the current code under
     * "appVersion", so with a stored 0 on first run and code 12 it returns true and saves 12, and
     * the next call returns false. A failed package lookup returns false. The local currentVersion
     * shadows the field holding the database version.
     */
    protected boolean checkForVersionUpgrade() {
        int currentVersion;
        boolean retVal = false;
        
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return retVal;
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        int storedVersion = prefs.getInt("appVersion", 0);

        if (currentVersion > storedVersion) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("appVersion", currentVersion);
            editor.commit();
            retVal = true;
        }

        return retVal;
    }

	/**
	 * With finish true the button reads "Close" and ends the activity; otherwise it reads "Ok" and
	 * only dismisses.
	 */
	public void alert(String text, final boolean finish) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(text);
	    builder.setNeutralButton(finish ? "Close" : "Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finish) {
					finish();
				}
				else {
					dialog.dismiss();
				}
			}
		});
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	public DBHelper getDBHelper() {
		return dbHelper;
	}
	
	public DataManager getConfigData() {
		return data;
	}

	/**
	 * The fragment stays registered until clearBackInterceptor is called.
	 */
	public void setBackInterceptor(WebViewFragment fragment) {
		backInterceptor = fragment;
	}

	public void clearBackInterceptor() {
		backInterceptor = null;
	}

	@Override
	public void onBackPressed() {
		// The interceptor handles back when its onBackPressed returns true; otherwise the default
		// runs, popping the fragment back stack or ending the activity.
		if ((backInterceptor == null) || (!backInterceptor.onBackPressed())) {
			super.onBackPressed();
		}
	}
	
	public void loadAd() {
		// Before the config is loaded there is no ad unit prefix, so nothing is requested.
		if (data != null) {
			adManager.refreshAd(adFrame, data.dfpAdUnitIdPrefix);
		}
	}
	
	/**
	 * Sends one screen view to each tracker with the name prefixed, so "News/Videos" is sent as
	 * "Android/Parade/News/Videos".
	 */
	public void trackPageView(String page) {
		if (trackers != null) {
			for (int i=0;i<trackers.length;++i) {
				Tracker tracker = trackers[i];
				tracker.send(MapBuilder
			    	.createAppView()
			    	.set("&cd", "Android/Parade/"+page)
			    	.build()
			    );
			}
		}
	}

	/**
	 * Shows one fragment and hides only those currently visible. With addToBackStack the
	 * transaction is recorded so back reverses it, and the custom animations slide the new page in
	 * from the right and the reverse on pop.
	 */
	private void showFragment(int fragmentIndex, boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		if (addToBackStack) {
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		
		for (int i=0;i<fragments.length;++i) {
			if (i==fragmentIndex) {
				transaction.show(fragments[i]);
			}
			else if (fragments[i].isVisible()) {
				transaction.hide(fragments[i]);
			}
		}
		
		 if (addToBackStack) {
			 transaction.addToBackStack(null);
		 }

		transaction.commit();
	}

	/**
	 * The URL is loaded before the page is shown; data must be non-null here.
	 */
	public void showLive() {
		WebViewFragment liveFragment = (WebViewFragment)fragments[FRAGMENT_LIVE];
		liveFragment.loadUrl(data.liveUrl);
		showFragment(FRAGMENT_LIVE, true);
	}

	public void showAbout() {
		showFragment(FRAGMENT_ABOUT, true);
	}
	
	/**
	 * The page is shown first and then reset to its headlines tab, which reloads that list.
	 */
	public void showNews() {
		showFragment(FRAGMENT_NEWS, true);
		NewsFragment news = (NewsFragment)fragments[FRAGMENT_NEWS];
		news.reset();
	}

	public void showParades() {
		showFragment(FRAGMENT_PARADES, true);
	}

	/**
	 * The email address comes from the config and is set before the page is shown.
	 */
	public void showULocal() {
		ULocalFragment ulocal = (ULocalFragment)fragments[FRAGMENT_ULOCAL];
		ulocal.setEmail(data.ulocalEmail);
		showFragment(FRAGMENT_ULOCAL, true);
	}

	/**
	 * The item goes to the single shared article fragment, so each call replaces the previous
	 * article.
	 */
	public void showArticle(RSSItem article) {
		NewsArticleFragment frag = (NewsArticleFragment)fragments[FRAGMENT_ARTICLE];
		frag.setRSSItem(article);
		showFragment(FRAGMENT_ARTICLE, true);
	}
	
	public void showSlideshow(RSSItem show) {
		SlideshowFragment frag = (SlideshowFragment)fragments[FRAGMENT_SLIDESHOW];
		frag.setRSSItem(show);
		showFragment(FRAGMENT_SLIDESHOW, true);
	}
	
	/**
	 * Both timestamps live in this activity's private preferences; a missing key reads as 0, which
	 * always counts as stale.
	 */
	private long getLastDBCheckTime() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		return prefs.getLong("last_update", 0);
	}
	
	private long getLastJSONCheckTime() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		return prefs.getLong("last_json_check", 0);
	}

	private void setLastDBCheckTime(long t) {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_update", t);
		editor.commit();
	}
	
	private void setLastJSONCheckTime(long t) {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_json_check", t);
		editor.commit();
	}
}
