/*
 * Shows one parade on a map: its route, its start and stop points and, while the parade is active,
 * live head and tail markers that refresh on a timer. onCreateView reads the parade and its latest
 * data from the arguments, fills the header text and ads, and asks the MapView for its map.
 * onMapReady then builds the shared info window and starts DownloadKmlFile, which fetches the
 * route KML off the main thread, draws it in onPostExecute and only then schedules the refresh
 * timer. Each timer tick goes through updateParadeCurrentLocation to Network with this fragment as
 * the OnParadeDataReceived callback, and onParadeDataReceived moves the markers on the UI thread.
 * onStop cancels the timer and any unfinished download, and onStart rebuilds them.
 */
package com.evlemex.parades.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evlemex.parades.HomeScreenActivity;
import com.evlemex.parades.Interfaces.OnMapFragmentResumed;
import com.evlemex.parades.Interfaces.OnParadeDataReceived;
import com.evlemex.parades.MapWrapperLayout;
import com.evlemex.parades.OnInfoWindowElemTouchListener;
import com.evlemex.parades.ParsedData.ParadeData;
import com.evlemex.parades.ParsedData.Parades;
import com.evlemex.parades.R;
import com.evlemex.parades.utils.GAnalytics;
import com.evlemex.parades.utils.Network;
import com.evlemex.parades.utils.SharedPrefs;
import com.evlemex.parades.utils.UIUtils;
import com.evlemex.parades.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements three callbacks: OnMapReadyCallback for the asynchronous map, OnParadeDataReceived
 * for location results, and OnMapFragmentResumed for an outside request to refresh and restart the
 * timer.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, OnParadeDataReceived, OnMapFragmentResumed {

    public static String TAG = "MapFragment";
    MapView mMapView;
    private GoogleMap googleMap;
    View root_view = null;

    /**
     * Latest data for the parade. It is replaced only by data whose status is active, and both the
     * info window adapter and the route drawing read it to decide whether head and tail markers
     * apply.
     */
    ParadeData paradeData;
    Parades parades;
    ParadeInfoWindowAdapter paradeInfoWindowAdapter = null;

    /**
     * Head and tail markers. They stay null until first created, either by onPostExecute for an
     * active parade or by the first active result in onParadeDataReceived, and are moved in place
     * after that.
     */
    Marker currentLocation = null;
    Marker tailLocation = null;

    /**
     * Refresh timer and its task. A cancelled Timer cannot be scheduled again, so each restart
     * builds a new pair; both are null after onStop.
     */
    Timer timer = null;
    TimerTask timerTask = null;
    /**
     * Route download started by onMapReady; onStop and onStart check its status to decide whether
     * it must run again.
     */
    DownloadKmlFile downloadKmlFile = null;

    PublisherAdView adViewBanner = null;
    PublisherAdView adViewSponsor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            root_view = inflater.inflate(R.layout.fragment_map, container, false);

            // The bundle must hold a Parades under "parade" and a ParadeData under "paradeData";
            // onParadeDataReceived later replaces these arguments with the newest values.
            parades = (Parades) getArguments().get("parade");
            paradeData = (ParadeData) getArguments().get("paradeData");

            mMapView = root_view.findViewById(R.id.mapView);

            mapWrapperLayout = root_view.findViewById(R.id.mapWrapper);

            // The timer is created but not scheduled here; onPostExecute schedules it once the
            // route is drawn, so regular updates start after the route is on the map.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.w("Current Location", "Updating current location.");
                    updateParadeCurrentLocation(parades, MapFragment.this,false);
                }
            };

            // MapView needs the fragment's lifecycle calls forwarded to it; calling onResume here
            // lets it display right away.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();

            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Asynchronous; onMapReady runs later on the main thread with the map.
            mMapView.getMapAsync(this);

            paradeInfoWindowAdapter = new ParadeInfoWindowAdapter();

            ((TextView) root_view.findViewById(R.id.floats_number)).setText("" + parades.getFloats());
            ((TextView) root_view.findViewById(R.id.name)).setText(parades.getName());

            // Example: a start time of 18:05 formats as "6:05 PM" and is shown as "6:05 pm".
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            String time = sdf.format(parades.getStartTime().getTime()).replace("AM", "am").replace("PM", "pm");
            ((TextView) root_view.findViewById(R.id.time)).setText(time);

            SharedPrefs.AppPrefs appPrefs = new SharedPrefs.AppPrefs(getActivity());
            // The banner ad unit comes from app preferences. Both ad views are kept in fields so
            // the lifecycle methods can pause, resume and destroy them.
            adViewBanner = Utils.getDFPBannerAd(getActivity(), appPrefs.getBannerAd(), AdSize.BANNER);
            FrameLayout adHolder = (FrameLayout) root_view.findViewById(R.id.ad_container);
            adHolder.addView(adViewBanner);

            FrameLayout sponsorHolder = (FrameLayout) root_view.findViewById(R.id.sponsor_ad_container);
            // The sponsor slot uses a 50 by 50 ad unit named by the parade. The sponsor label
            // stays hidden until that ad has loaded, so an empty slot shows no label.
            adViewSponsor = Utils.getDFPBannerAd(getActivity(), parades.getSponsorAd(), new AdSize(50,50));
            adViewSponsor.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    root_view.findViewById(R.id.sponsor_txt).setVisibility(View.VISIBLE);
                }
            });
            sponsorHolder.addView(adViewSponsor);

        } catch (Exception e) {
            // Any failure during setup is only logged; root_view is still returned, possibly with
            // some parts not filled in.
            e.printStackTrace();
        }
        return root_view;
    }



    /**
     * Views of the single shared info window. They are built in onMapReady and reused for every
     * marker by ParadeInfoWindowAdapter.
     */
    private MapWrapperLayout mapWrapperLayout;
    private ViewGroup infoWindow;
    private TextView infoTitle;
    private TextView infoSnippet;
    private ImageView infoIcon;
    private ImageView infoButton;
    private OnInfoWindowElemTouchListener infoButtonListener;
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            this.googleMap = googleMap;

            // The 39 + 20 dp offset is converted for the screen density; at density 2.0, for
            // example, it becomes 118 px.
            this.mapWrapperLayout.init(this.googleMap, getPixelsFromDp(getActivity(), 39 + 20));

            // Inflated without a parent because the adapter hands it to the map as info window
            // content.
            infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.marker_dialog, null);
            infoTitle = (TextView) infoWindow.findViewById(R.id.title);
            infoSnippet = (TextView)infoWindow.findViewById(R.id.address);
            infoButton = (ImageView)infoWindow.findViewById(R.id.refresh);
            infoIcon = (ImageView)infoWindow.findViewById(R.id.cap_icon);

            // Tapping the refresh image in an info window requests a fresh location with showToast
            // true, so the user sees a toast when an active update arrives.
            this.infoButtonListener = new OnInfoWindowElemTouchListener(infoButton)
            {
                @Override
                protected void onClickConfirmed(View v, Marker marker)
                {
                    Log.w("OnClick", "onClickConfirmed");
                    updateParadeCurrentLocation(parades, MapFragment.this,true);
                }
            };
            infoButton.setOnTouchListener(infoButtonListener);

            // Show the user's own location when the permission is granted
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.googleMap.setMyLocationEnabled(true);
            }

            this.googleMap.getUiSettings().setCompassEnabled(true);

            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            this.googleMap.getUiSettings().setRotateGesturesEnabled(true);
            this.googleMap.setInfoWindowAdapter(paradeInfoWindowAdapter);

            // Route drawing starts only once the map exists, because onPostExecute adds the
            // polyline and markers to googleMap.
            plotTheRouteFromUrl();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new AsyncTask, because an AsyncTask can be executed only once.
     */
    private void plotTheRouteFromUrl() {
        try {
            downloadKmlFile = new DownloadKmlFile(parades.getKml());
            downloadKmlFile.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // On the first start the timer from onCreateView is still set, so nothing happens
            // here. Only after onStop has cleared it are a new timer and task built.
            if (timer == null) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.w("Current Location", "Updating current location.");
                        updateParadeCurrentLocation(parades, MapFragment.this,false);
                    }
                };
                SharedPrefs.AppPrefs prefs = new SharedPrefs.AppPrefs(getActivity());
                int interval = prefs.getParadeInterval();

                // scheduling the task at interval. A route download that onStop cut short starts
                // again instead, and schedules the timer once the route is drawn.
                if (downloadKmlFile != null && downloadKmlFile.isCancelled())
                    plotTheRouteFromUrl();
                else
                    timer.scheduleAtFixedRate(timerTask, 0, interval * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Forwards resume to the MapView and both ads, and logs a screen view under the
            // parade's name.
            mMapView.onResume();

            GAnalytics.getInstance(getActivity()).sendScreenLog(getActivity(), "map/" + parades.getName());

            if (adViewBanner != null) {
                adViewBanner.resume();
            }

            if (adViewSponsor != null) {
                adViewSponsor.resume();
            }
            // onParadeDataReceived checks isPause and drops results that arrive while paused.
            isResume = true;
            isPause = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Pauses the MapView and the ads, mirroring onResume.
            mMapView.onPause();

            if (adViewBanner != null) {
                adViewBanner.pause();
            }
            if (adViewSponsor != null) {
                adViewSponsor.pause();
            }
            isResume = false;
            isPause = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Releases the MapView and both ad views; the timer was already cancelled in onStop.
            mMapView.onDestroy();

            if (adViewBanner != null) {
                adViewBanner.destroy();
            }
            if (adViewSponsor != null) {
                adViewSponsor.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
            mMapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Setting timer to null is what lets onStart create and schedule a new one. Cancelling
            // a download still running makes onCancelled run instead of onPostExecute, and onStart
            // starts it again.
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;

            // Only a download that has not finished is cancelled. A finished one is left as it is,
            // so onStart sees isCancelled as false and schedules the timer directly.
            if (downloadKmlFile.getStatus() != AsyncTask.Status.FINISHED)
                downloadKmlFile.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reverse-geocodes the point to the first address line of the first result. Returns "" when
     * the geocoder throws IOException or finds no address.
     */
    private String getAddress(LatLng latLng)
    {
        String addressString = "";
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses =
                    geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            // With maxResults of 1 the list holds at most one address; an empty list ends up in
            // the IndexOutOfBoundsException catch.
            Address address = addresses.get(0);

            addressString = address.getAddressLine(0);
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return addressString;
    }


    /**
     * Fills the single shared infoWindow view for whichever marker is tapped.
     */
    private class ParadeInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and makes the map ask
            // getInfoContents for the body.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            try {
                ParadeData data = (ParadeData) marker.getTag();
                infoTitle.setText(marker.getTitle());
                infoSnippet.setText(marker.getSnippet());
                // The touch listener needs the current marker so that a confirmed click applies to
                // that marker.
                infoButtonListener.setMarker(marker);

                // The refresh button appears only for a tagged marker (head or tail) while the
                // stored paradeData is active. Start and stop markers carry no tag, so they get
                // the icon instead.
                if (data != null && paradeData.getStatus().equalsIgnoreCase("active")) {
                    infoSnippet.setText(marker.getSnippet());
                    infoButton.setVisibility(View.VISIBLE);
                    infoIcon.setVisibility(View.GONE);
                } else {
                    infoButton.setVisibility(View.GONE);
                    infoIcon.setVisibility(View.VISIBLE);
                }

                // The wrapper receives the marker and the view each time the window is built.
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                return infoWindow;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return infoWindow;
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 + 0.5, which truncates to 15.
     * Returns 0 if the metrics cannot be read.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) (dp * metrics.density + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    private boolean isPause = false;
    private boolean isResume = false;
    @Override
    public void onParadeDataReceived(final Parades p, final ParadeData newParadeData, final boolean showToast) {
        try {


            // While paused, results are dropped. The timer keeps ticking, so a later result after
            // resume brings the markers up to date.
            if (isPause) return;

            // Results for a parade that is not active are ignored, so the markers and paradeData
            // keep their last values.
            if (newParadeData.getStatus().equalsIgnoreCase("active")) {

                paradeData = newParadeData;
                final LatLng currentLoc = new LatLng(paradeData.getLatitude(), paradeData.getLongitude());
                final LatLng tailLoc = new LatLng(paradeData.getTailLatitude(), paradeData.getTailLongitude());

                // Timer ticks run on the Timer's own thread, so results may arrive off the main
                // thread, and markers and the camera must be changed on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the first active result, if onPostExecute did not create the markers
                        // (because the parade was not active when the route was drawn), they are
                        // created here.
                        if (currentLocation == null) {
                            MarkerOptions headOptions = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.current_location))
                                    .title(getActivity().getResources().getString(R.string.head_location_marker))
                                    .snippet(paradeData.getLabel())
                                    .position(currentLoc)
                                    .flat(true)
                                    .anchor(0.5f, 0.5f)
                                    .rotation(0);

                            MarkerOptions tailOptions = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_location))
                                    .title(getActivity().getResources().getString(R.string.tail_location_marker))
                                    .snippet(paradeData.getTailLabel())
                                    .position(tailLoc)
                                    .flat(true)
                                    .anchor(0.5f, 0.5f)
                                    .rotation(0);

                            currentLocation = googleMap.addMarker(headOptions);
                            tailLocation = googleMap.addMarker(tailOptions);

                            currentLocation.setTag(paradeData);
                            tailLocation.setTag(paradeData);

                            // Rewrites the arguments so that a recreated fragment starts from the
                            // newest parade data.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("parade", p);
                            bundle.putSerializable("paradeData", paradeData);
                            setArguments(bundle);

                            currentLocation.showInfoWindow();

                            // Each update recentres on the head at zoom 13.8 and opens its info
                            // window.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation.getPosition(), 13.8f));


                        } else {
                            // Later results move the existing markers and update their labels
                            // instead of adding new markers.
                            currentLocation.setPosition(currentLoc);
                            currentLocation.setSnippet(newParadeData.getLabel());

                            tailLocation.setPosition(tailLoc);
                            tailLocation.setSnippet(newParadeData.getTailLabel());

                            currentLocation.setTag(paradeData);
                            tailLocation.setTag(paradeData);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("parade", p);
                            bundle.putSerializable("paradeData", paradeData);
                            setArguments(bundle);

                            currentLocation.showInfoWindow();

                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation.getPosition(), 13.8f));


                        }

                        if (showToast) {
                            Toast.makeText(getActivity(), "Parade Location Updated!", Toast.LENGTH_LONG).show();
                        }
                    }
                });


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Network for fresh parade data only when connected, passing the callback and showToast
     * through. When offline it shows a network error toast and fetches nothing.
     */
    private void updateParadeCurrentLocation(Parades p, OnParadeDataReceived onParadeDataReceived,boolean showToast) {
        try {
            if (Network.getInstance(getActivity()).isNetworkConnected(getActivity())) {
                Network.getInstance(getActivity()).getParadeData(p, onParadeDataReceived,showToast);
            } else {
                UIUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.network_error_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapFragmentResumed() {
        try {
            updateParadeCurrentLocation(parades, MapFragment.this,false);
            // Fetches once immediately, then starts a fresh timer whose first run is also
            // immediate. The timer running until now is cancelled first.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.w("Current Location", "Updating current location.");
                    updateParadeCurrentLocation(parades, MapFragment.this,false);
                }
            };
            // The interval preference is in seconds, so 15 gives a 15000 ms period. A period of
            // zero or less makes scheduleAtFixedRate throw IllegalArgumentException, which the
            // catch logs.
            SharedPrefs.AppPrefs prefs = new SharedPrefs.AppPrefs(getActivity());
            int interval = prefs.getParadeInterval();

            // scheduling the task at interval
            timer.scheduleAtFixedRate(timerTask, 0, interval * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the route KML and parses its LineString coordinates into map points in the
     * background, then draws the route and markers on the main thread.
     */
    private class DownloadKmlFile extends AsyncTask<String, Void, ArrayList<LatLng>> {
        private final String mUrl;

        public DownloadKmlFile(String url) {
            mUrl = url;
        }

        @Override
        protected ArrayList<LatLng> doInBackground(String... params) {
            // Returns early if cancelled before starting; onCancelled then runs instead of
            // onPostExecute.
            if (isCancelled()) return null;
            try {
                Document document = Jsoup.connect(parades.getKml()).get();
                Elements lineStrings = document.select("LineString");
                Elements coordinateElements = lineStrings.select("coordinates");

                // Only the text of the last coordinates element is kept, since each pass
                // overwrites it. Jsoup's text() collapses whitespace, so the tuples end up
                // separated by single spaces.
                String text = "";
                for (Element coordinates : coordinateElements) {
                    text = coordinates.text();
                }
                String[] sets = text.split(" ");

                ArrayList<LatLng> list = new ArrayList<>();
                for (int i = 0; i < sets.length; i++) {
                    // Each tuple is in KML order longitude,latitude,altitude, so "-90.07,29.95,0"
                    // becomes LatLng(29.95, -90.07). A tuple with fewer than three values, or
                    // empty text from a KML with no coordinates, throws, and the method then
                    // returns null.
                    String[] latlng = sets[i].split(",");
                    double lng = Double.parseDouble(latlng[0]);
                    double lat = Double.parseDouble(latlng[1]);
                    double alt = Double.parseDouble(latlng[2]);

                    LatLng position = new LatLng(lat, lng);
                    list.add(position);
                }

                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<LatLng> latLngArrayList) {
            try {
                // A null result means the download or parse failed. The list is unlocked here, and
                // the finally block still hides the progress indicator.
                if (latLngArrayList == null || latLngArrayList.size() <= 0) {
                    UIUtils.showToast(getActivity(), "Something went wrong please try again!");
                    HomeFragment.isListItemClicked = false;
                    MyParadeListRecyclerViewAdapter.isClickable = true;
                    return;
                }

                // The start and stop markers below use the first and last route points, and their
                // snippets come from getAddress, which falls back to "" when no address is found.
                PolylineOptions option = new PolylineOptions();
                option.addAll(latLngArrayList);
                option.width(10);
                option.color(Color.rgb(207,105,224));
                googleMap.addPolyline(option);

                MarkerOptions startOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.start))
                        .title(parades.getName())
                        .snippet(getAddress(latLngArrayList.get(0)))
                        .position(latLngArrayList.get(0))
                        .anchor(0.5f, 0.5f)
                        .rotation(0);

                MarkerOptions stopOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.stop))
                        .title(parades.getName())
                        .snippet(getAddress(latLngArrayList.get(latLngArrayList.size() - 1)))
                        .position(latLngArrayList.get(latLngArrayList.size() - 1))
                        .anchor(0.5f, 0.5f)
                        .rotation(0);


                MarkerOptions headOptions = null;
                MarkerOptions tailOptions = null;

                // Head and tail markers are only added for an active parade. Otherwise headOptions
                // stays null and the camera fits the whole route.
                if (paradeData.getStatus().equalsIgnoreCase("active")) {
                    LatLng currentLoc = new LatLng(paradeData.getLatitude(), paradeData.getLongitude());

                    headOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.current_location))
                            .title(getActivity().getResources().getString(R.string.head_location_marker))
                            .snippet(paradeData.getLabel())
                            .position(currentLoc)
                            .flat(true)
                            .anchor(0.5f, 0.5f)
                            .rotation(0);

                    LatLng tailLoc = new LatLng(paradeData.getTailLatitude(), paradeData.getTailLongitude());

                    tailOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_location))
                            .title(getActivity().getResources().getString(R.string.tail_location_marker))
                            .snippet(paradeData.getTailLabel())
                            .position(tailLoc)
                            .flat(true)
                            .anchor(0.5f, 0.5f)
                            .rotation(0);
                }

                googleMap.addMarker(startOptions);
                googleMap.addMarker(stopOptions);

                // Setting currentLocation and tailLocation here means later updates move these
                // markers instead of creating new ones.
                if (headOptions != null) {
                    currentLocation = googleMap.addMarker(headOptions);

                    if (tailOptions != null) {
                        tailLocation = googleMap.addMarker(tailOptions);
                    }

                    currentLocation.setTag(paradeData);
                    tailLocation.setTag(paradeData);
                }


                // Bounds covering the whole route
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < latLngArrayList.size(); i++) {
                    builder.include(latLngArrayList.get(i));
                }
                LatLngBounds bounds = builder.build();


                CameraUpdate cu;
                // The height left for the map is the screen height minus the ad strip, the detail
                // panel and the activity header. Padding is 15% of the width, so a screen 1080 px
                // wide gives 162 px.
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels
                        - root_view.findViewById(R.id.ad_container).getHeight()
                        - root_view.findViewById(R.id.parade_detail).getHeight()
                        - getActivity().findViewById(R.id.header).getHeight();
                int padding = (int) (width * 0.15);

                // An active parade centres on the head at zoom 13.8 with its info window open;
                // otherwise the camera fits the whole route.
                if (headOptions != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(headOptions.getPosition(), 13.8f));
                    currentLocation.showInfoWindow();
                } else {
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    googleMap.animateCamera(cu);
                }


                // With an interval of 30, the first tick waits 30000 ms and later ticks repeat
                // every 30000 ms.
                SharedPrefs.AppPrefs prefs = new SharedPrefs.AppPrefs(getActivity());
                int interval = prefs.getParadeInterval();
                // First update after one full interval, then repeat at that interval
                timer.scheduleAtFixedRate(timerTask, interval * 1000, interval * 1000);

                // Resets the static list flags in the same way as the failure path and
                // onCancelled.
                HomeFragment.isListItemClicked = false;
                MyParadeListRecyclerViewAdapter.isClickable = true;
                ((HomeScreenActivity) getActivity()).setProgressStatus(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ((HomeScreenActivity) getActivity()).setProgressStatus(View.GONE);
            }
        }

        /**
         * Runs instead of onPostExecute after a cancel. It resets the same list flags and hides
         * the progress indicator, and the timer stays unscheduled until onStart starts the
         * download again.
         */
        @Override
        protected void onCancelled() {
            try {
                HomeFragment.isListItemClicked = false;
                MyParadeListRecyclerViewAdapter.isClickable = true;
                ((HomeScreenActivity) getActivity()).setProgressStatus(View.GONE);
                super.onCancelled();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
