/*
 * Shows the weather screen from the shared Weather instance: current conditions, a horizontal
 * strip of hourly forecasts and a list of daily forecasts. The view is inflated only once and
 * returned again on later onCreateView calls. initUI fills every widget, or hides the whole
 * refresh layout while weather data is not ready. A pull to refresh first checks the network, then
 * asks Network for weather data with this fragment as the callback. onDataRecievedCompete then
 * reruns initUI on the main thread and stops the spinner. Helper methods add the degree sign, turn
 * 12 PM and 12 AM into words, shrink the L and H labels and pad day names.
 */
package com.evlemex.parades.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlemex.parades.DailyForecastLayout;
import com.evlemex.parades.HourlyForecastLayout;
import com.evlemex.parades.Interfaces.OnWeatherDataReceived;
import com.evlemex.parades.ParsedData.DailyForecast;
import com.evlemex.parades.ParsedData.HourlyForecast;
import com.evlemex.parades.ParsedData.Weather;
import com.evlemex.parades.R;
import com.evlemex.parades.utils.GAnalytics;
import com.evlemex.parades.utils.Network;
import com.evlemex.parades.utils.UIUtils;

import java.util.List;
import java.util.Vector;

public class WeatherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnWeatherDataReceived {


    public static String TAG = WeatherFragment.class.getSimpleName();
    /**
     * Set in onCreate. initUI reads every displayed value from this field, but checks readiness
     * through Weather.getInstance.
     */
    Weather weather;
    View root_view = null;
    LinearLayout hourlyForecast_layout = null;
    SwipeRefreshLayout mSwipeRefreshLayout = null;
    ListView dailyForecast = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WeatherFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weather = Weather.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Returning the view built earlier keeps its filled-in widgets and refresh listener
            // when the fragment's view is requested again.
            if (root_view != null) {
                return root_view;
            }
            root_view = inflater.inflate(R.layout.fragment_weather, container, false);
            mSwipeRefreshLayout = (SwipeRefreshLayout) root_view.findViewById(R.id.swipe_refresh_layout);
            mSwipeRefreshLayout.setOnRefreshListener(this);

            initUI();

            if (!Network.getInstance(getActivity()).isNetworkConnected(getActivity())) {
                UIUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.network_error_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root_view;
    }


    private void initUI() {

        try {
            if (!Weather.getInstance(getActivity()).isWeatherReady()) {
                // The whole refresh layout is hidden, so nothing is shown until initUI runs again
                // with weather data ready.
                root_view.findViewById(R.id.swipe_refresh_layout).setVisibility(View.GONE);
                return;
            }
            root_view.findViewById(R.id.swipe_refresh_layout).setVisibility(View.VISIBLE);
            ((TextView) root_view.findViewById(R.id.current_temp)).setText(formatTemperatureString(weather.getCurrentTemp() + ""));
            ((ImageView) root_view.findViewById(R.id.icon)).setImageDrawable(weather.getIcon());
            ((TextView) root_view.findViewById(R.id.condition)).setText(weather.getCondition() + "");

            ((TextView) root_view.findViewById(R.id.min_max)).setText(
                    formatTemperatureString(weather.getDailyForecasts().get(0).getMinTemp() + "") +
                            "/" +
                            formatTemperatureString(weather.getDailyForecasts().get(0).getMaxTemp() + "")
            );
            ((TextView) root_view.findViewById(R.id.feels_like_value)).setText(formatTemperatureString(weather.getFeelsLike() + ""));
            ((TextView) root_view.findViewById(R.id.humidity_value)).setText(weather.getHumidity() + "%");
            ((TextView) root_view.findViewById(R.id.wind_speed_value)).setText(weather.getWindSpeed() + " MPH");
            ((TextView) root_view.findViewById(R.id.pressure_value)).setText(Math.abs(weather.getPressure()) + " Hg");
            hourlyForecast_layout = (LinearLayout) root_view.findViewById(R.id.forecast_LinearLayout_hourly);
            // A refresh rebuilds the rows rather than adding a second set.
            hourlyForecast_layout.removeAllViews();
            Vector<HourlyForecast> hourlyForecasts = weather.getHourlyForecasts();
            for (int i = 0; i < hourlyForecasts.size(); i++) {
                HourlyForecastLayout hourlyForecastLayout = new HourlyForecastLayout(getActivity());
                HourlyForecast hForecast = hourlyForecasts.get(i);
                // Each hour gets its own freshly built row view. The time passes through
                // formatTime, so a "12 PM" entry reads "Noon".
                hourlyForecastLayout.setParameters(formatTime(hForecast.getTime()), formatTemperatureString(hForecast.getTemp() + ""), hForecast.getIcon(), hForecast.getHumidity() + "%", hForecast.getWindSpeed() + "MPH");
                hourlyForecast_layout.addView(hourlyForecastLayout);

            }
            dailyForecast = (ListView) root_view.findViewById(R.id.dailyForecast);
            Vector<DailyForecast> dailyForecasts = weather.getDailyForecasts();
            // A new adapter is built over the Vector each time initUI runs, so a refresh shows the
            // current daily forecasts.
            DailyForecastsAdapter adapter = new DailyForecastsAdapter(getActivity(), dailyForecasts);
            dailyForecast.setAdapter(adapter);
            UIUtils.adjustListViewHeight(getActivity(), dailyForecast, 0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a degree sign, so "72" becomes "72°".
     */
    private String formatTemperatureString(String temp) {
        try {
            return temp + "°";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    private String formatTime(String time) {
        try {
            // The comparison trims and ignores case, so " 12 pm " becomes "Noon". Any other time
            // is returned unchanged and untrimmed, and a null time is logged and returned as "".
            if (time.trim().equalsIgnoreCase("12 PM")) {
                return "Noon";
            } else if (time.trim().equalsIgnoreCase("12 AM")) {
                return "Midnight";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return time;
    }

    @Override
    public void onRefresh() {
        try {
            if (!Network.getInstance(getActivity()).isNetworkConnected(getActivity())) {
                UIUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.network_error_message));
                // Offline, no callback will come, so the spinner is stopped here.
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            Network.getInstance(getActivity()).getWeatherData(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GAnalytics.getInstance(getActivity()).sendScreenLog(getActivity(), "Weather");
    }

    @Override
    public void onDataRecievedCompete() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initUI();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are DailyForecastLayout views built in code. The layout resource given to super is not
     * used, because getView is overridden.
     */
    class DailyForecastsAdapter extends ArrayAdapter<DailyForecast> {
        private final Context context;

        public DailyForecastsAdapter(Context context, List<DailyForecast> dailyForecasts) {
            super(context, R.layout.daily_forecast, dailyForecasts);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DailyForecast dailyForecast = getItem(position);
            if (dailyForecast != null) {
                // A recycled convertView can be cast safely, because this adapter creates only
                // DailyForecastLayout rows.
                if (convertView == null) {
                    convertView = new DailyForecastLayout(context);
                }
                ((DailyForecastLayout) convertView).setParameters(
                        dailyForecast.getIcon(),
                        adjustStringLength(dailyForecast.getDay()),
                        formatMinMax(dailyForecast.getMinTemp(), dailyForecast.getMaxTemp()),
                        dailyForecast.getPrecipitation() + "%");
            }

            return convertView;
        }

    }

    private SpannableString formatMinMax(int minTemp, int maxTemp) {
        SpannableString finalString = null;
        try {
            // For min 54 and max 72 this gives "L54° H72°". " H" is found at index 4, so hIndex is
            // 5, and the spans shrink characters 0 and 5 to 80 percent. Searching for " H" works
            // for any number of digits or a minus sign.
            String minMax = "L" + formatTemperatureString(minTemp + "") + " H" + formatTemperatureString(maxTemp + "");
            finalString = new SpannableString(minMax);
            // Shrink the "L" and "H" labels
            int hIndex = minMax.indexOf(" H") + 1;
            finalString.setSpan(new RelativeSizeSpan(0.8f), 0, 1, 0);
            finalString.setSpan(new RelativeSizeSpan(0.8f), hIndex, hIndex + 1, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if building the string failed.
        return finalString;
    }


    // Pads the day name with trailing spaces to 12 characters
    private String adjustStringLength(String day) {
        String finalString;
        try {
            int stringLength = day.length();
            // "Monday" has 6 characters and gets 6 spaces. A name of 12 or more characters makes
            // this zero or negative, so the loop adds nothing. A null day is caught and returned
            // as null.
            int extraCharacters = 12 - stringLength;
            for (int i = 0; i < extraCharacters; i++) {
                day += " ";
            }
            finalString = day;


        } catch (Exception e) {
            e.printStackTrace();
            finalString = day;
        }
        return finalString;
    }
}
