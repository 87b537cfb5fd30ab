/*
 * Sends the app's HTTP requests with OkHttp and turns their outcomes into callbacks. getAppData
 * fetches the base URL and hands the body to JsonParser. It then either reports INTERNETON to a
 * ParadeListFragment caller or starts getWeatherData, with the stored Context cast to
 * OnWeatherDataReceived. getWeatherData and getParadeData build their URLs from values in
 * SharedPrefs.AppPrefs, so those values must be saved before either runs. All requests read the
 * static Context last passed to getInstance, and their callbacks run on an OkHttp worker thread,
 * not the main thread.
 */
package com.evlemex.parades.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.evlemex.parades.Fragments.HomeFragment;
import com.evlemex.parades.Fragments.MyParadeListRecyclerViewAdapter;
import com.evlemex.parades.Fragments.ParadeListFragment;
import com.evlemex.parades.HomeScreenActivity;
import com.evlemex.parades.Interfaces.OnNetworkFailure;
import com.evlemex.parades.Interfaces.OnParadeDataReceived;
import com.evlemex.parades.Interfaces.OnWeatherDataReceived;
import com.evlemex.parades.JsonParser;
import com.evlemex.parades.ParsedData.ParadeData;
import com.evlemex.parades.ParsedData.Parades;
import com.evlemex.parades.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Network
{
    /**
     * One shared instance; mContext is static and is overwritten on every getInstance call.
     */
    private static final Network networkInstance = new Network();
    /**
     * Callbacks read this at the moment they run, so a response to an earlier request uses the
     * Context from the latest getInstance call.
     */
    private static Context mContext = null;

    public static Network getInstance(Context context)
    {
        mContext = context;
        return networkInstance;
    }

    private Network()
    {

    }

    /**
     * With no connection it reports NOINTERNET at once and sends no request. The outer catch
     * covers only building and queueing the request; exceptions thrown later inside the callbacks
     * do not reach it.
     */
    public void getAppData(final OnNetworkFailure onNetworkFailure)
    {
        try
        {
            if (!isNetworkConnected(mContext))
            {
                onNetworkFailure.onAPIFailure(NetworkResponseType.NOINTERNET);
                return;
            }

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder().url(mContext.getString(R.string.base_url)).build();

            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, final IOException e)
                {
                    // Transport failures such as timeouts or unreachable hosts are also reported
                    // as NOINTERNET, not APIFAILURE.
                    call.cancel();
                    onNetworkFailure.onAPIFailure(NetworkResponseType.NOINTERNET);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException
                {
                    // Read data in the worker thread
                    String data = null;
                    try
                    {
                        // OkHttp lets a response body be read only once, so the text is kept in
                        // data and passed on.
                        data = response.body().string();
                        JsonParser p = new JsonParser(mContext);
                        p.parseResponse(data);

                        // A ParadeListFragment caller receives INTERNETON through its failure
                        // callback as its success signal. Any other caller starts the weather
                        // request instead, which needs mContext to implement
                        // OnWeatherDataReceived; otherwise the cast throws ClassCastException.
                        if(onNetworkFailure instanceof ParadeListFragment)
                        {
                            onNetworkFailure.onAPIFailure(NetworkResponseType.INTERNETON);
                        }
                        else
                        {
                            getWeatherData(((OnWeatherDataReceived)mContext));
                        }
                    }
                    catch (JSONException e)
                    {
                        // Only a JSONException ends up here, reported as APIFAILURE; in that case
                        // the weather request is not started.
                        e.printStackTrace();
                        onNetworkFailure.onAPIFailure(NetworkResponseType.APIFAILURE);
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently when offline, with no callback to the listener. The URL is the stored
     * weather URL, a slash, then the stored zip code; for example, a URL of w and zip 12345 give
     * w/12345.
     */
    public void getWeatherData(final OnWeatherDataReceived onWeatherDataReceived)
    {
        try
        {
            if (!isNetworkConnected(mContext))
            {
                return;
            }

            OkHttpClient client = new OkHttpClient();

            SharedPrefs.AppPrefs appPrefs = new SharedPrefs.AppPrefs(mContext);
            String base_url = appPrefs.getWeatherURL() + "/";
            // getZipCode returns 0 when no zip was saved, which would make the URL end in /0.
            int zipcode = appPrefs.getZipCode();
            String url = base_url + zipcode;
            Request request = new Request.Builder().url(url).build();

            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, final IOException e)
                {
                    // Failures produce no callback, so onDataRecievedCompete fires only after a
                    // response has been parsed.
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException
                {
                    // Read data in the worker thread
                    String data = response.body().string();
                    JsonParser p = new JsonParser(mContext);
                    // Parsing finishes before the listener is notified, so the listener can read
                    // the parsed result as soon as it is called.
                    p.parseWeatherData(data);

                    // A null listener is accepted; the data is still parsed, just without a
                    // notification.
                    if(onWeatherDataReceived != null)
                    {
                        onWeatherDataReceived.onDataRecievedCompete();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one parade's current position. The parade ID is appended directly to the stored
     * location URL with no separator added; for example, u/ and ID 7 give u/7. When offline it
     * returns without a toast or callback.
     */
    public void getParadeData(final Parades p, final OnParadeDataReceived onParadeDataReceived, final boolean show_toast)
    {
        try
        {
            if (!isNetworkConnected(mContext))
            {
               return;
            }

            OkHttpClient client = new OkHttpClient();

            SharedPrefs.AppPrefs appPrefs = new SharedPrefs.AppPrefs(mContext);
            String base_url = appPrefs.getParadeLocationURL();
            String url = base_url + p.getId();
            Request request = new Request.Builder().url(url).build();

            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, final IOException e)
                {
                    call.cancel();
                    // Transport failures always show the network error toast, whatever show_toast
                    // says, and then reset list state through onParadeDataFailure.
                    UIUtils.showToast(mContext, mContext.getResources().getString(R.string.network_error_message));
                    onParadeDataFailure(onParadeDataReceived);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException
                {
                    // Read data in the worker thread
                    try
                    {
                        String data = response.body().string();

                        final ParadeData paradeData = new ParadeData();

                        JSONObject jObject = new JSONObject(data);
                        // getString throws JSONException when a key is absent, so each of these
                        // six keys must be present. A JSON null reads as the text null in any
                        // letter case, and that field is left unset on ParadeData.
                        String lat = jObject.getString("lat");
                        if (!lat.equalsIgnoreCase("null"))
                            paradeData.setLatitude(Double.parseDouble(lat));

                        String lng = jObject.getString("lon");
                        if (!lng.equalsIgnoreCase("null"))
                            paradeData.setLongitude(Double.parseDouble(lng));

                        String label = jObject.getString("label");
                        if (!label.equalsIgnoreCase("null"))
                            paradeData.setLabel(label);

                        String parade_id = jObject.getString("parade_id");
                        if (!parade_id.equalsIgnoreCase("null"))
                            paradeData.setParadeId(Integer.parseInt(parade_id));

                        String route_id = jObject.getString("route_id");
                        if (!route_id.equalsIgnoreCase("null"))
                            paradeData.setRouteId(Integer.parseInt(route_id));

                        String status = jObject.getString("status");
                        if (!status.equalsIgnoreCase("null"))
                            paradeData.setStatus(status);

                        // Tail keys use optString, which does not throw when the key is absent:
                        // an absent latitude or longitude reads as "null" and is left unset, an
                        // absent label as "".
                        String tailLatitude = jObject.optString("tail-lat", "null");
                        if (!tailLatitude.equalsIgnoreCase("null"))
                            paradeData.setTailLatitude(Double.parseDouble(tailLatitude));

                        String tailLongitude = jObject.optString("tail-lon", "null");
                        if (!tailLongitude.equalsIgnoreCase("null"))
                            paradeData.setTailLongitude(Double.parseDouble(tailLongitude));

                        String tailLabel = jObject.optString("tail-label");
                        if (!tailLabel.equalsIgnoreCase("null"))
                            paradeData.setTailLabel(tailLabel);

                        // A null listener means the parsed data is dropped. Otherwise the listener
                        // gets the original Parades object and the toast flag as passed in.
                        if(onParadeDataReceived != null)
                        {
                            onParadeDataReceived.onParadeDataReceived(p, paradeData, show_toast);
                        }
                    }
                    catch (JSONException e)
                    {
                        // A missing required key or a body that is not JSON resets list state the
                        // same way a transport failure does, but shows no toast.
                        e.printStackTrace();
                        onParadeDataFailure(onParadeDataReceived);
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A parade that could not be opened from a list unlocks the lists and hides the spinner, as
     * back does.
     */
    private void onParadeDataFailure(OnParadeDataReceived onParadeDataReceived)
    {
        // Only a HomeScreenActivity listener triggers the reset. For any other listener, or null,
        // nothing happens, because instanceof is false for null.
        if (onParadeDataReceived instanceof HomeScreenActivity)
        {
            // Both flags are static, so this reset affects every instance of those classes.
            HomeFragment.isListItemClicked = false;
            MyParadeListRecyclerViewAdapter.isClickable = true;
            ((HomeScreenActivity) onParadeDataReceived).setProgressStatus(View.GONE);
        }
    }

    /**
     * Checks the active network first, then scans every known network for one that is connected.
     * Any exception, such as a null ConnectivityManager, makes it return false.
     */
    public boolean isNetworkConnected(Context context)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
            {
                return true;
            }

            NetworkInfo[] nwInfo = cm.getAllNetworkInfo();

            for (NetworkInfo ni : nwInfo)
            {
                if (ni.isConnected())
                {
                    return true;
                }
            }

            return false;
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }

        return false;
    }

    /**
     * INTERNETON is also used as a success value: getAppData sends it to a ParadeListFragment
     * after a response has been parsed.
     */
    public enum NetworkResponseType
    {
        APIFAILURE, NOINTERNET, INTERNETON
    }
}
