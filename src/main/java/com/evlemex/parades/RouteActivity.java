/*
 * Shows a parade route on a map and, once the start is under an hour away, polls a server every 30
 * seconds for the parade's live position. onCreate reads the route and ad settings from the
 * launching intent and parses the start time. onResume checks Play Services and the Maps app, then
 * sets a one-time camera listener that draws the route and either starts the StatusChecker poller
 * or just refreshes an ad. The poller fetches on a background thread and hands each reply to
 * onProgressUpdate on the UI thread, which parses it and moves the marker through
 * setCurrentParadeLocation. onPause unregisters the update receiver and cancels the poller, and
 * doRefresh restarts it or wakes it early.
 */
package com.evlemex.parades;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The activity displaying a map with the route, with automatic and manual
 * refreshing of the tracker.
 */
public class RouteActivity extends FragmentActivity
{
    /**
     * Comes from the intent's "route" parcelable and supplies the points, bounds, name, marker
     * texts, start time string and paradeId used below.
     */
    private Route route;
    /**
     * Set only when the Maps check in onResume passes, so it can still be null in onPause, which
     * tests for that.
     */
    private GoogleMap map;
    /**
     * The current poller; a new one replaces it on each start, and a cancelled one is never
     * restarted.
     */
    private StatusChecker checker;
    /**
     * Start time of the parade, compared with the current time to decide whether live tracking is
     * turned on.
     */
    private Date date;
    /**
     * A fresh receiver is made in every onResume and unregistered in the matching onPause.
     */
    private UpdateReceiver receiver;
    /**
     * Null until the first tracker reply; after that the same marker is moved instead of adding
     * another.
     */
    private Marker positionMarker;
    private ViewGroup adFrame;
    private String dfpAdUnitIdPrefix;
    private AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.route);
        adManager = new AdManager(this);
        adFrame = (ViewGroup) findViewById(R.id.ad_frame);
        dfpAdUnitIdPrefix = getIntent().getStringExtra("dfpAdUnitIdPrefix");
        route = getIntent().getParcelableExtra("route");

        try
        {
            // Parsed with the device's default time zone; if parsing fails only the stack trace is
            // printed.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse (route.date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // Gradient text coloring for top bar.
        TextView routeName = (TextView) findViewById(R.id.route_name);
        int startColor = Color.rgb(187, 112, 194);
        int endColor = Color.rgb(56, 16, 60);
        // The gradient runs vertically from y 0 to the text size, so each letter fades from light
        // to dark purple, and CLAMP keeps the end colours beyond that range.
        Shader shader = new LinearGradient(0.0f, 0.0f, 0.0f,
                routeName.getTextSize(), startColor, endColor,
                Shader.TileMode.CLAMP);
        routeName.getPaint().setShader(shader);
        // Locale.US keeps the upper-casing the same on every device, whatever its language.
        routeName.setText(route.name.toUpperCase(Locale.US));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // When Play Services is missing, the map is never set up, and the dialogs shown finish the
        // activity on cancel or Ok.
        if (checkGooglePlayServicesAvailability())
        {
            checkGoogleMapsAvailabilityAndSetupMap();
        }

        receiver = new UpdateReceiver(this);
        // Registered regardless of the map checks, so the update prompt still appears on this
        // screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, UpdateReceiver.filter);
    }

    /**
     * Checks Google Play Services availability and takes corrective action if possible.
     *
     * @return Whether Google Play Services is functional.
     */
    private boolean checkGooglePlayServicesAvailability()
    {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean available = false;

        if (status != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(status))
            {
                // Cancelling the Play Services repair dialog closes this screen, because the map
                // cannot work without the service.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 0,
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    });
                dialog.show();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("This device is incompatible with the map feature.");
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        else
        {
           available = true;
        }

        return available;
    }

    /**
     * Checks to make sure the Google Maps application is installed.  If it
     * is not installed, then an alert is shown and the user has the option to
     * install the application from the Play store.
     */
    private void checkGoogleMapsAvailabilityAndSetupMap()
    {
        try
        {
            // Only the lookup's exception matters: if the Maps package is not installed, it jumps
            // straight to the install prompt in the catch block.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            SupportMapFragment fragment =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            map = fragment.getMap();

            // Draw the route on the first camera change, then stop listening.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
            {
                // The first camera change means the map has been laid out, which the bounds-based
                // camera move in drawRoute needs. Clearing the listener afterwards stops
                // drawRoute's own camera move from triggering another drawing.
                public void onCameraChange(CameraPosition pos)
                {
                    drawRoute();
                    map.setOnCameraChangeListener(null);

                    // Only enable automatic updating once the parade starts
                    // less than an hour from now.
                    long seconds = (date.getTime() - new Date().getTime()) / 1000;
                    if (seconds < 60*60)
                    {
                        findViewById(R.id.route_refresh).setVisibility(View.VISIBLE);

                        // Cancel old checker if it's still running.
                        if (checker != null && checker.getStatus() == AsyncTask.Status.RUNNING)
                        {
                            checker.cancel(true);
                        }
                        checker = new StatusChecker();
                        checker.execute();
                    }
                    else
                    {
                        adManager.refreshAd(adFrame, dfpAdUnitIdPrefix);
                        findViewById(R.id.route_refresh).setVisibility(View.GONE);
                    }
                }
            });

            // A non-null view from getInfoWindow replaces the whole bubble, so getInfoContents
            // returning null is never used for these markers.
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
            {
                public View getInfoContents(Marker marker)
                {
                    return null;
                }

                public View getInfoWindow(Marker marker)
                {
                    View view = getLayoutInflater().inflate(R.layout.info_window, null);
                    TextView title = (TextView) view.findViewById(R.id.info_window_title);
                    title.setText(marker.getTitle());
                    TextView snippet = (TextView) view.findViewById(R.id.info_window_snippet);
                    snippet.setText(marker.getSnippet());
                    return view;
                }
            });
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Google maps doesn't seem to be installed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Google Maps is required to use this application.");
            builder.setCancelable(false);
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.apps.maps"));
                    startActivity(intent);
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void drawRoute()
    {
        // The 2 dp line width is converted to pixels; on a 1.5 density screen that gives a width
        // of 3.
        float density = getResources().getDisplayMetrics().density;
        PolylineOptions lineOpts = new PolylineOptions().
                color(Color.argb(255, 19, 255, 252)).width(2 * density);

        for (int i = 0; i < route.points.length; ++i)
        {
            LatLng point = route.points[i];
            lineOpts.add(new LatLng(point.latitude, point.longitude));
        }

        map.addPolyline(lineOpts);

        MarkerOptions m;
        // The first point gets the start marker and the last the stop marker; a one-point route
        // puts both at the same place, and route.points must not be empty or get(0) throws.
        m = new MarkerOptions().position(lineOpts.getPoints().get(0)).title(route.name).
                snippet(route.startText).icon(BitmapDescriptorFactory.
                fromResource(R.drawable.start));
        map.addMarker(m);
        m = new MarkerOptions().
            position(lineOpts.getPoints().get(lineOpts.getPoints().size() - 1)).
                title(route.name).snippet(route.endText).icon(BitmapDescriptorFactory.
                fromResource(R.drawable.stop));
        map.addMarker(m);

        // Center the map around the route.
        LatLng southwest = new LatLng(route.minLat, route.minLon);
        LatLng northeast = new LatLng(route.maxLat, route.maxLon);
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest,
                northeast), 100);
        map.moveCamera(update);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (map != null)
        {
            map.setMyLocationEnabled(false);
        }

        if (checker != null)
        {
            // cancel(true) also interrupts the 30-second sleep, so the background loop ends
            // promptly.
            checker.cancel(true);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Set the current position of the parade.
     *
     * @param latitude The latitude of the position update.
     * @param longitude The longitude of the position update.
     * @param snippet A string describing this location.
     */
    public void setCurrentParadeLocation(double latitude, double longitude, String snippet)
    {
        // Called on the UI thread from onProgressUpdate, since map and marker calls must happen
        // there.
        LatLng pos = new LatLng(latitude, longitude);

        // Add a location marker if we haven't received an update yet.
        if (positionMarker == null)
        {
            // An anchor of (0.5, 0.5) centres the icon on the position instead of standing its
            // bottom edge there.
            MarkerOptions options = new MarkerOptions().
                title("Tracker Update!").position(pos).snippet(snippet).icon(BitmapDescriptorFactory.
                fromResource(R.drawable.location)).anchor(0.5f, 0.5f);
            positionMarker = map.addMarker(options);
        }
        else
        {
            positionMarker.setPosition(pos);
            positionMarker.setSnippet(snippet);
        }
        // Opens the custom info window from the adapter above so the latest snippet is visible at
        // once.
        positionMarker.showInfoWindow();
        // Pans to the new position but keeps the current zoom level.
        map.animateCamera(CameraUpdateFactory.newLatLng(pos));
    }

    /**
     * The View parameter matches Android's layout onClick handler signature. A missing or
     * cancelled poller is replaced by a new one; a running poller is woken to poll at once.
     */
    public void doRefresh(View view)
    {
        if (checker == null || checker.isCancelled())
        {
            checker = new StatusChecker();
            checker.execute();
        }
        else
        {
            checker.updateNow();
        }
    }

    /**
     * Updates the tracker's position every 30 seconds on a background thread.
     */
    private class StatusChecker extends AsyncTask<Void, String, Void>
    {
        /**
         * Recorded at the start of doInBackground so updateNow can interrupt the right thread.
         */
        private Thread thread;

        @Override
        protected Void doInBackground(Void... params)
        {
            thread = Thread.currentThread();
            String urlString = BASE_URL + route.paradeId;

            while (!isCancelled())
            {
                try
                {
                    // Each poll first switches the refresh button to a spinner and refreshes the
                    // ad, both on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            findViewById(R.id.route_refresh).setVisibility(View.INVISIBLE);
                            findViewById(R.id.route_progress).setVisibility(View.VISIBLE);
                            adManager.refreshAd(adFrame, dfpAdUnitIdPrefix);
                        }
                    });
                    URL url = new URL(urlString);
                    InputStream stream = url.openStream();
                    // The reply is taken from a single read of at most 1024 bytes and decoded with
                    // the platform's default charset.
                    byte[] data = new byte[1024];
                    int readCount = stream.read(data);
                    stream.close();
                    publishProgress(new String(data, 0, readCount));
                }
                catch (Exception e)
                {
                    // A failed poll is tried again at the next one.
                    e.printStackTrace();
                }
                // Runs after both success and failure, so the spinner never stays up after a poll.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        findViewById(R.id.route_refresh).setVisibility(View.VISIBLE);
                        findViewById(R.id.route_progress).setVisibility(View.INVISIBLE);
                    }
                });

                try
                {
                    // An interrupt from updateNow or cancel ends the sleep early; the empty catch
                    // lets the loop go on, or exit if cancelled.
                    Thread.sleep(30000); // update every 30 seconds.
                }
                catch (InterruptedException e)
                {

                }
            }
            return null;
        }

        public void updateNow()
        {
            thread.interrupt();
        }

        @Override
        protected void onProgressUpdate(String... entries)
        {
            // Expected form is latitude|longitude|snippet: "29.95|-90.07|near the start" splits at
            // indexes 5 and 12 into 29.95, -90.07 and "near the start".
            String data = entries[0];

            // A reply with only one '|' gives a longitude range whose end comes before its start;
            // this throws like a bad number, is caught, and leaves the marker unchanged.
            try
            {
                int firstDivider = data.indexOf('|');

                // Skip responses that carry no position.
                if (firstDivider != -1)
                {
                    int secondDivider = data.lastIndexOf('|');
                    double latitude = Double.parseDouble(data.substring(0, firstDivider));
                    double longitude = Double.parseDouble(data.substring(firstDivider + 1,
                        secondDivider));
                    String snippet = data.substring(secondDivider + 1);
                    setCurrentParadeLocation(latitude, longitude, snippet);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private final String BASE_URL = "http://www.routefeed.example/location.php?id=";
    }
}
