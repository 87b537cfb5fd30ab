/*
 * Hosts the app's screens as fragments in one container and swaps them in response to header
 * clicks, network callbacks and the back button, while showing the current temperature and weather
 * icon from the Weather singleton in the header. The methods that leave the screen on purpose
 * (startActivity, startActivityForResult, onBackPressed, finish) set the static leaveCalled flag;
 * onStop turns a stop without that flag into isHomeButtonPressed, and the next onResume uses it to
 * show an interstitial from ForegroundAd and reload data. Network results come in through the
 * listener interfaces: parade data opens a MapFragment, load completion rebuilds HomeFragment, and
 * failure rebuilds HomeFragment with an error type argument.
 */
package com.evlemex.parades;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.evlemex.parades.Fragments.AboutFragment;
import com.evlemex.parades.Fragments.HomeFragment;
import com.evlemex.parades.Fragments.MapFragment;
import com.evlemex.parades.Fragments.MyParadeListRecyclerViewAdapter;
import com.evlemex.parades.Fragments.ParadeListFragment;
import com.evlemex.parades.Fragments.WeatherFragment;
import com.evlemex.parades.Interfaces.OnNetworkFailure;
import com.evlemex.parades.Interfaces.OnParadeDataReceived;
import com.evlemex.parades.Interfaces.OnParadeListItemClicked;
import com.evlemex.parades.Interfaces.OnWeatherDataReceived;
import com.evlemex.parades.ParsedData.ParadeData;
import com.evlemex.parades.ParsedData.Parades;
import com.evlemex.parades.ParsedData.Weather;
import com.evlemex.parades.utils.GAnalytics;
import com.evlemex.parades.utils.Network;
import com.evlemex.parades.utils.UIUtils;
import com.evlemex.parades.utils.Utils;

import java.util.Vector;

public class HomeScreenActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener,View.OnClickListener,OnParadeListItemClicked,OnParadeDataReceived,OnNetworkFailure,OnWeatherDataReceived {

    /**
     * Static, so it outlives any single instance; set by onStop when the screen stopped without an
     * in-app navigation call, and consumed and reset by the next onResume.
     */
    public static boolean isHomeButtonPressed = false;
    /**
     * Marks that the coming onStop comes from in-app navigation; onStop clears it after reading
     * it, and ForegroundAd's listener clears it when an ad closes.
     */
    public static boolean leaveCalled = false;
    HomeFragment homeFragment = null;
    private TextView temp = null;
    private ImageView icon = null;
    private PublisherAdView adView;
    LinearLayout backContainer = null;
    /**
     * While visible, onBackPressed and the temperature/icon click return early, so the pending
     * request is not interrupted by navigation.
     */
    public ProgressBar spinner;
    private final int locationPermissionRequestCode = 2023;
    ImageView header_logo = null;
    public static Vector<Parades> parades = new Vector<>();

    /**
     * isPause is set in onPause and cleared in onResume; onDataRecievedCompete checks it to drop
     * results that arrive while the activity is paused.
     */
    private boolean isResume = false;
    private boolean isPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup, super.onCreate included, runs inside one try, so an exception stops setup at
        // the failing step and is only printed.
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home_screen);
            spinner = (ProgressBar)findViewById(R.id.progressBar);
            temp = (TextView)findViewById(R.id.temp);
            header_logo = (ImageView)findViewById(R.id.header_logo);
            icon = (ImageView)findViewById(R.id.weather_icon);
            backContainer = (LinearLayout)findViewById(R.id.back);

            homeFragment = new HomeFragment();
            // The error type from the launching intent, which may be absent and so null, is passed
            // on to the first HomeFragment under the same key.
            String networkErrorType = getIntent().getStringExtra("network_error_type");
            Bundle bundle = new Bundle();
            bundle.putString("network_error_type",networkErrorType);
            homeFragment.setArguments(bundle);
            // The home fragment is not added to the back stack and carries HomeFragment.TAG, so
            // refreshUI, onAPIFailure and onDataRecievedCompete can find it, and an empty back
            // stack means home is showing.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, homeFragment, HomeFragment.TAG).commit();
            // The returned flag is ignored here; the call only matters for possibly opening the
            // system permission dialog.
            checkLocationPermission();
            updateUI();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached Weather singleton and appends a degree sign to the raw temperature, so 72
     * is shown as "72°"; an exception stops at the failing step, leaving the rest of the header as
     * it was.
     */
    private void updateUI() {
        try{
            Weather weatherData = Weather.getInstance(this);
            temp.setText(weatherData.getCurrentTemp()+"\u00B0");
            Drawable drawable = Utils.getImageDrawable(HomeScreenActivity.this,weatherData.getIconName());
            icon.setImageDrawable(drawable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when fine location is already granted. When it is not granted, both fine
     * and coarse location are requested unless a rationale should be shown, in which case nothing
     * happens; either way false is returned, and the user's answer arrives later in
     * onRequestPermissionsResult rather than in this return value.
     */
    public boolean checkLocationPermission() {
        boolean hasLocationPermission = false;
        try{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request only when no rationale has to be shown
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, locationPermissionRequestCode);
                }
            } else {
                hasLocationPermission = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return hasLocationPermission;
    }

    @Override
    protected void onResume() {
        try{
            super.onResume();
            /* Checking home is pressed or not */
            if(isHomeButtonPressed){
                // Cleared before anything else so a later onResume without a new stop does not
                // show the ad again.
                isHomeButtonPressed = false;
                /* Checking network is connected or not */
                if(Network.getInstance(HomeScreenActivity.this).isNetworkConnected(HomeScreenActivity.this)){
                    /* Showing foreground ad when home button is pressed */
                    ForegroundAd.getInstance(this).showForegroundAd(this,true);
                    // After the ad call, a visible MapFragment is asked to refresh location and a
                    // visible HomeFragment triggers a full data reload; offline, only a toast is
                    // shown.
                    updateCurrentLocation();
                    refreshUI();
                }
                else{
                    UIUtils.showToast(HomeScreenActivity.this,getResources().getString(R.string.network_error_message));
                }
            }
            else {
                Log.d("Foreground Ad", "Home is not pressed.");
            }
            // The screen log is sent on every resume, whether or not home was pressed.
            GAnalytics.getInstance(HomeScreenActivity.this).sendScreenLog(HomeScreenActivity.this,"HomeScreenActivity");
            isResume = true;
            isPause = false;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try{
            super.onPause();
            isResume = false;
            isPause = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try{
    /* Setting this variable to false so that foreground ad will not show
		when user is navigating to other activities within the application */
            isHomeButtonPressed = false;
            leaveCalled = true;
            Log.d("Foreground Ad", "Leave called true startActivity.");
            super.startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    /* Setting this variable to false so that foreground ad will not show
		when user is navigating to other activities within the application */
        isHomeButtonPressed = false;
        leaveCalled = true;
        Log.d("Foreground Ad", "Leave called true startActivityForResult.");
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        try{
            // A visible spinner means a request is in flight; back is ignored until it hides.
            if(spinner.getVisibility() == View.VISIBLE){
                return;
            }
            // Restores temperature and icon, which the weather screens hide.
            setTemperatureAndIconVisibility(View.VISIBLE);
            /* Setting this variable to false so that foreground ad will not show
                when user is navigating back to previous fragment within the application */
            isHomeButtonPressed = false;
            leaveCalled = true;
            Log.d("Foreground Ad", "Leave called true onBackPressed.");
            super.onBackPressed();
            // The back container is hidden once the stack returns to the home screen.
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                setHeaderMargins(View.INVISIBLE);
            }
            // Resets the list click guards so the parade list accepts a new tap after going back,
            // and hides the spinner.
            HomeFragment.isListItemClicked = false;
            MyParadeListRecyclerViewAdapter.isClickable = true;
            setProgressStatus(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        try{
            /* Setting this variable to false so that foreground ad will not show
            when the activity is finished */
            isHomeButtonPressed = false;
            leaveCalled = true;
            Log.d("Foreground Ad", "Leave called true finish.");
            super.finish();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try{
            super.onStop();
            /* Setting the isHomeButtonPressed variable to true if home is pressed or else to false */
            if(!leaveCalled){
                // Any stop not preceded by one of the leave calls, such as pressing home or
                // switching to another app, counts as a home press.
                isHomeButtonPressed = true;
                Log.d("Foreground Ad", "Home is pressed.");
            }
            // Reset on every stop, so each leaveCalled covers only the stop that follows it.
            leaveCalled = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentInteraction() {

    }

    @Override
    public void onClick(View v) {
        try{
            // The about, weather and schedule views, like the temperature and icon, each push a
            // new fragment onto the back stack with the same four animations and show the back
            // container; only the weather screen hides the temperature and icon.
            if (v.getId() == R.id.about){
                AboutFragment aboutFragment = new AboutFragment();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .addToBackStack(AboutFragment.TAG)
                        .replace(R.id.fragment_container, aboutFragment, AboutFragment.TAG)
                        .commit();
                setTemperatureAndIconVisibility(View.VISIBLE);
                setHeaderMargins(View.VISIBLE);
            }
            else if (v.getId() == R.id.weather){
                WeatherFragment weatherFragment = new WeatherFragment();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .addToBackStack(WeatherFragment.TAG)
                        .replace(R.id.fragment_container, weatherFragment, WeatherFragment.TAG)
                        .commit();
                setTemperatureAndIconVisibility(View.GONE);
                setHeaderMargins(View.VISIBLE);
            }
            else if (v.getId() == R.id.schedule){
                ParadeListFragment paradeListFragment = new ParadeListFragment();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .addToBackStack(ParadeListFragment.TAG)
                        .replace(R.id.fragment_container, paradeListFragment, ParadeListFragment.TAG)
                        .commit();
                setTemperatureAndIconVisibility(View.VISIBLE);
                setHeaderMargins(View.VISIBLE);
            }
            else if(v.getId() == R.id.refreshicon){
                // Starts a full data reload; the refresh icon is looked up by id again rather than
                // taken from v, and then spins.
                Network.getInstance(HomeScreenActivity.this).getAppData(HomeScreenActivity.this);
                ImageView refresh = (ImageView)findViewById(R.id.refreshicon);
                startRotateAnimation(refresh);
            }
            else if(v.getId() == R.id.temp || v.getId() == R.id.weather_icon){
                // The same spinner guard as onBackPressed, so the weather screen is not opened
                // while a request is in flight.
                if(spinner.getVisibility() == View.VISIBLE){
                    return;
                }
                WeatherFragment weatherFragment = new WeatherFragment();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                        .addToBackStack(WeatherFragment.TAG)
                        .replace(R.id.fragment_container, weatherFragment, WeatherFragment.TAG)
                        .commit();
                setTemperatureAndIconVisibility(View.GONE);
                setHeaderMargins(View.VISIBLE);
            }
            else if(v.getId() == R.id.back){
                // Delegating to onBackPressed applies the same spinner guard and flag handling as
                // the system back button.
                onBackPressed();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setTemperatureAndIconVisibility(int visibility) {
        try{
            TextView temperature = (TextView)findViewById(R.id.temp);
            temperature.setVisibility(visibility);
            ImageView icon = (ImageView)findViewById(R.id.weather_icon);
            icon.setVisibility(visibility);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onParadeListItemClicked(final Parades parades) {
        try{
            // Offline, setProgressStatus leaves the spinner as it is, and the adapter's click
            // guard is reopened at once because no request follows.
            setProgressStatus(View.VISIBLE);
            if(!Network.getInstance(HomeScreenActivity.this).isNetworkConnected(HomeScreenActivity.this)){
                UIUtils.showToast(HomeScreenActivity.this,getResources().getString(R.string.network_error_message));
                MyParadeListRecyclerViewAdapter.isClickable = true;
                return;
            }
            isParadeActive(parades);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void isParadeActive(Parades parades) {
        try {
            // Hands the chosen parade, this activity and false to the network layer, which loads
            // that parade's data.
            Network.getInstance(HomeScreenActivity.this).getParadeData(parades,HomeScreenActivity.this,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onParadeDataReceived(final Parades parades, final ParadeData paradeData, boolean showToast) {
        try{
            // Posted to the UI thread because the callback may arrive on a worker thread, and
            // fragment transactions and view changes belong on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {

                        MapFragment mapFragment = new MapFragment();
                        Bundle b = new Bundle();
                        // Both objects go in through putSerializable, so Parades and ParadeData
                        // must be Serializable.
                        b.putSerializable("parade",parades);
                        b.putSerializable("paradeData",paradeData);
                        mapFragment.setArguments(b);
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).addToBackStack(MapFragment.TAG)
                                .replace(R.id.fragment_container, mapFragment, MapFragment.TAG).commit();
                        setHeaderMargins(View.VISIBLE);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAPIFailure(Network.NetworkResponseType networkResponseType) {
        try{
            // Reopens list clicks and hides the spinner, then maps the response type: APIFAILURE
            // becomes "apifailure" and every other type "nointernet".
            MyParadeListRecyclerViewAdapter.isClickable = true;
            setProgressStatus(View.GONE);
            String networkErrorType = networkResponseType == Network.NetworkResponseType.APIFAILURE ? "apifailure" : "nointernet";
            Bundle bundle = new Bundle();
            bundle.putString("network_error_type",networkErrorType);
            Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(homeFragment);
            HomeFragment fragment = new HomeFragment();
            fragment.setArguments(bundle);
            // replace swaps out whatever fragment is in the container for a fresh HomeFragment
            // carrying the error type, under the same tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,fragment,HomeFragment.TAG).commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDataRecievedCompete() {
        try{
            // Results that arrive while paused are dropped, so the header and home fragment are
            // not rebuilt until a later load completes.
            if(isPause){
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressStatus(View.GONE);
                    updateUI();
                    Bundle bundle = new Bundle();
                    bundle.putString("network_error_type","interneton");
                    Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.detach(homeFragment);
                    // The new HomeFragment is also stored in the homeFragment field and gets
                    // "interneton" as its error type before replacing the container's content.
                    homeFragment = new HomeFragment();
                    HomeScreenActivity.this.homeFragment = (HomeFragment)homeFragment;
                    HomeScreenActivity.this.homeFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,HomeScreenActivity.this.homeFragment,HomeFragment.TAG).commit();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startRotateAnimation(ImageView refresh) {
        try{
            // Pivots at the view's centre (0.5 of its own width and height) and turns 0 to 360
            // degrees every 800 ms, repeating without end at constant speed.
            RotateAnimation rotateAnimation = new RotateAnimation(0,360, RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            refresh.startAnimation(rotateAnimation);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stopRotateAnimation(ImageView refresh) {
        try{
            refresh.clearAnimation();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,grantResults);
    }

    private void updateCurrentLocation() {
        try{
            Fragment mapFragment = getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
            // Only a MapFragment that is currently visible is told to refresh; one sitting in the
            // back stack is left alone.
            if(mapFragment != null && mapFragment.isVisible()){
                ((MapFragment)mapFragment).onMapFragmentResumed();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setProgressStatus(final int visibility) {
        try{
            // The spinner is shown only while the network is connected; offline calls to show it
            // leave it as it is. It is always hidden when asked.
            if(visibility != View.VISIBLE || Network.getInstance(this).isNetworkConnected(this)){
                // The change is posted from a new thread back to the UI thread, so it is applied
                // asynchronously, not before this method returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setVisibility(visibility);
                            }
                        });
                    }
                }).start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void refreshUI() {
        try{
            Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
            // Reloads data only when the fragment under the home tag is a HomeFragment and is
            // visible, so a resume on another screen does not reload.
            if(homeFragment != null && homeFragment instanceof HomeFragment && homeFragment.isVisible()){
                Network.getInstance(this).getAppData(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The argument is used directly as a View visibility value, whichever branch runs.
     */
    private void setHeaderMargins(int visibility) {
        try{
            if(visibility == View.VISIBLE){
                backContainer.setVisibility(visibility);
            }
            else{
                backContainer.setVisibility(visibility);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int convertDpToPixels(int sizeInDp) {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, truncated to
        // 15; at density 2.625 it gives 26.25 + 0.5 = 26.75, truncated to 26.
        int sizeInPixels = (int) (sizeInDp * scale + 0.5f);
        return sizeInPixels;
    }
}
