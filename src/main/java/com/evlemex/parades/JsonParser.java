/*
 * Turns JSON text from the app's server into app state. parseResponse reads the "parades" array
 * first and then the "config" object, while parseWeatherData fills the shared Weather instance
 * from a separate weather response. Parsed parades are sorted, published through the static
 * HomeScreenActivity.parades, written to the database and flagged as saved. Config values and the
 * raw weather text go to SharedPrefs, and SplashScreen reads those saved copies back when the
 * network fails.
 */
package com.evlemex.parades;

import android.content.Context;
import android.util.Log;

import com.evlemex.parades.Database.ParadeData;
import com.evlemex.parades.ParsedData.DailyForecast;
import com.evlemex.parades.ParsedData.HourlyForecast;
import com.evlemex.parades.ParsedData.Parades;
import com.evlemex.parades.ParsedData.Weather;
import com.evlemex.parades.utils.SharedPrefs;
import com.evlemex.parades.utils.Utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Every parse method uses this for preferences, database writes and icon lookups.
	 */
	Context mContext = null;

	
	public JsonParser(Context context) {
		mContext = context;
    }
	
	/**
	 * Malformed JSON or a missing "parades" key throws to the caller before anything is stored.
	 * Because parades are handled first, a missing "config" throws only after the parade list is
	 * already published and saved.
	 */
	public void parseResponse(String result) throws JSONException {
		JSONObject jsonRootObject = new JSONObject(result);
		JSONArray jsonParadesData = jsonRootObject.getJSONArray("parades");
		parseParadesData(jsonParadesData);
		JSONObject jsonConfigData = jsonRootObject.getJSONObject("config");
		parseConfig(jsonConfigData);
	}

	/**
	 * Each key is written only when present and non-null, so absent keys keep their previously
	 * stored values. A value of the wrong type, such as a non-numeric zipcode, throws inside the
	 * try and skips every later key, while the earlier ones stay written.
	 */
	private void parseConfig(JSONObject config) {
		SharedPrefs.AppPrefs prefs = new SharedPrefs.AppPrefs(mContext);

		try {
			if(!config.isNull("weather_url"))
				prefs.setWeatherURL(config.getString("weather_url"));
			if(!config.isNull("zipcode"))
				prefs.setZipCode(config.getInt("zipcode"));
			if(!config.isNull("banner_ad"))
				prefs.setBannerAd(config.getString("banner_ad"));
			if(!config.isNull("googleAnalyticsNewApID"))
				prefs.setGoogleAnalyticsID(config.getString("googleAnalyticsNewApID"));
			if(!config.isNull("about_text"))
				prefs.setAboutText(config.getString("about_text"));
			if(!config.isNull("paradecurrentlocation_interval"))
				prefs.setParadeInterval(config.getInt("paradecurrentlocation_interval"));
			if(!config.isNull("paradecurrentlocation_url"))
				prefs.setParadeLocationURL(config.getString("paradecurrentlocation_url"));
			if(!config.isNull("home_screen_ad"))
				prefs.setHomeScreenAd(config.getString("home_screen_ad"));
			if(!config.isNull("schedule_screen_ad"))
				prefs.setScheduleScreenAd(config.getString("schedule_screen_ad"));
			if(!config.isNull("sponsor_ad"))
				prefs.setSponsorAd(config.getString("sponsor_ad"));
			if(!config.isNull("interstitial_ad"))
				prefs.setInterstitialAd(config.getString("interstitial_ad"));
			if(!config.isNull("contact_email"))
				prefs.setContactEmail(config.getString("contact_email"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any missing or mistyped field in any entry jumps to the catch below and drops the whole
	 * batch: nothing is sorted, published, stored or flagged.
	 */
	public void parseParadesData(JSONArray jsonParadesData){
		try {
			Vector<Parades> parades = new Vector<Parades>();
			for (int i = 0; i < jsonParadesData.length(); i++) {
				JSONObject jsonParade = jsonParadesData.getJSONObject(i);
				Parades parade = new Parades();
				parade.setId(jsonParade.getInt("id"));
				parade.setName(jsonParade.getString("name"));
				parade.setArea(jsonParade.getString("area"));

				// Joined as "date start_time" to fit the pattern below: a MM/dd/yyyy date, a
				// space, then a 12-hour time such as "07:30 PM", whose English AM/PM marker is read
				// whatever the device's language. It is parsed in the device's default time zone.
				String paradeStartTime = jsonParade.getString("date") + " " + jsonParade.getString("start_time");
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
				// Starting from the current time means that if the text fails to parse, the parade
				// gets the moment of parsing as its start time rather than a null date.
				Date date = new Date();
				try {
					date = formatter.parse(paradeStartTime);
					Log.w("Date",date.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				parade.setStartTime(new Timestamp(date.getTime()));

				parade.setImage(jsonParade.getString("image"));
				parade.setKml(jsonParade.getString("kml"));
				parade.setFloats(jsonParade.getInt("floats"));
				parade.setBannerAd(jsonParade.getString("banner_ad"));
				parade.setSponsorAd(jsonParade.getString("sponsor_ad"));

				parades.add(parade);

			}
			// Parades' own compareTo sets the order, before both the in-memory copy and the
			// database receive the list.
			Collections.sort(parades);
			HomeScreenActivity.parades = parades;
			ParadeData.insertInDatabase(mContext, parades);
			SharedPrefs.AppPrefs prefs = new SharedPrefs.AppPrefs(mContext);
			// This flag is set only after the database insert. It lets SplashScreen load parades
			// from the database when the network request fails.
			prefs.setOfflineParadeDataSavedFlag(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * optInt and optString give 0 and an empty string for missing fields, so gaps appear as zeros
	 * rather than errors. Only a missing "data", "current", "hourly" or "daily", or a non-object
	 * array entry, throws. The singleton is overwritten in place, so a throw partway leaves some
	 * values updated while the ready flag and saved copy keep their earlier state.
	 */
	public void parseWeatherData(String response){
		try {
			JSONObject jsonRootObject = new JSONObject(response);

			JSONObject jsonWeather = jsonRootObject.getJSONObject("data").getJSONObject("current");
			Weather weather = Weather.getInstance(mContext);
			weather.setCurrentTemp(jsonWeather.optInt("temp_f"));
			weather.setIconName(jsonWeather.optString("icon_name"));
			// The icon lookup reads the name set just above, so that line must come first.
			weather.setIcon(Utils.getImageDrawable(mContext, weather.getIconName()));
			weather.setCondition(jsonWeather.optString("sky"));
			weather.setMaxTemp(jsonWeather.optInt("six_hour_max"));
			weather.setMinTemp(jsonWeather.optInt("six_hour_min"));
			weather.setFeelsLike(jsonWeather.optInt("feels_like_f"));
			weather.setHumidity(jsonWeather.optInt("rel_humidity"));
			weather.setWindSpeed(jsonWeather.optInt("wind_speed_mph"));
			// Pressure falls back to 0 when it is absent or not numeric.
			weather.setPressure(jsonWeather.optDouble("pressure", 0));

			JSONArray jsonHourlyWeather = jsonRootObject.getJSONObject("data").getJSONArray("hourly");
			Vector<HourlyForecast> hourlyForecastVector = new Vector<HourlyForecast>();

			for(int i = 0; i<jsonHourlyWeather.length(); i++){

				JSONObject hourly = jsonHourlyWeather.getJSONObject(i);
				HourlyForecast hourlyForecast = new HourlyForecast(mContext);
				hourlyForecast.setTime(hourly.optString("hour_display"));
				hourlyForecast.setTemp(hourly.optInt("temp_f"));
				hourlyForecast.setIconName(hourly.optString("icon_name"));
				hourlyForecast.setIcon(Utils.getImageDrawable(mContext, hourlyForecast.getIconName()));
				hourlyForecast.setHumidity(hourly.optInt("rel_humidity"));
				hourlyForecast.setWindSpeed(hourly.optInt("wind_speed_mph"));

				hourlyForecastVector.add(hourlyForecast);
			}

			weather.setHourlyForecasts(hourlyForecastVector);


			JSONArray jsonDailyForecast = jsonRootObject.getJSONObject("data").getJSONArray("daily");
			Vector<DailyForecast> dailyForecastVector = new Vector<DailyForecast>();

			for(int i = 0; i<jsonDailyForecast.length(); i++){
				JSONObject daily = jsonDailyForecast.getJSONObject(i);

				DailyForecast dailyForecast = new DailyForecast();
				dailyForecast.setDay(daily.optString("day"));
				dailyForecast.setIconName(daily.optString("icon_name"));
				dailyForecast.setIcon(Utils.getImageDrawable(mContext, dailyForecast.getIconName()));
				dailyForecast.setMinTemp(daily.optInt("low_f"));
				dailyForecast.setMaxTemp(daily.optInt("high_f"));
				dailyForecast.setPrecipitation(daily.optInt("precip_chance"));

				dailyForecastVector.add(dailyForecast);
			}

			weather.setDailyForecasts(dailyForecastVector);
			// once all data from weather api is parsed, set this flag to true
			weather.setIsWeatherReady(true);

			SharedPrefs.AppPrefs prefs = new SharedPrefs.AppPrefs(mContext);
			// The raw text is kept so SplashScreen can rebuild the weather offline by passing it
			// back into this method.
			prefs.setWeather(response);
			prefs.setOfflineWeatherDataSavedFlag(true);

		} catch (JSONException e) {	
			e.printStackTrace();
		}		
	}


}
