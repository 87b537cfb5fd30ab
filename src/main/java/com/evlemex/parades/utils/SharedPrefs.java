/*
 * Typed wrapper over Android SharedPreferences. The base class keeps a Context and has get and set
 * helpers for strings, booleans, ints and longs, each taking a preferences file name and a key.
 * AppPrefs fixes the file to its PREF_ID and offers one getter and setter per app setting. Getters
 * return null, false or 0 when a key is absent, so callers cannot tell a stored zero or false from
 * a missing value without isSaved. The setters write synchronously with commit, while deletePref
 * uses apply, which writes in the background.
 */
package com.evlemex.parades.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs
{
	/**
	 * Every instance helper opens its preferences file through this Context; the static helpers
	 * take their own Context instead.
	 */
	protected Context				mContext			= null;

	public SharedPrefs(Context context)
	{
		mContext = context;
	}

	public static class AppPrefs extends SharedPrefs
	{
		/**
		 * All AppPrefs settings live in this one file, so clearAllPrefs called with this ID wipes
		 * them together.
		 */
		public static final String	PREF_ID	= "PARADE_APP_PREFS";

		public AppPrefs(Context context)
		{
			super(context);
		}

		public void setWeatherURL(String iWeatherURL)
		{
			setString(PREF_ID, "weather_url", iWeatherURL);
		}

		public String getWeatherURL()
		{
			return getString(PREF_ID, "weather_url");
		}

		/**
		 * The zip code is stored as an int, so leading zeros are not kept; a zip parsed from 02134
		 * is stored as 2134, and getWeatherData would then request the weather URL followed by
		 * /2134.
		 */
		public void setZipCode(int iZipCode)
		{
			setInt(PREF_ID, "zipcode", iZipCode);
		}

		public int getZipCode()
		{
			return getInt(PREF_ID, "zipcode");
		}

		public void setBannerAd(String iBannerAd)
		{
			setString(PREF_ID, "banner_ad", iBannerAd);
		}

		public String getBannerAd()
		{
			return getString(PREF_ID, "banner_ad");
		}

		public void setGoogleAnalyticsID(String iGoogleAnalyticsID)
		{
			setString(PREF_ID, "googleAnalyticsNewApID", iGoogleAnalyticsID);
		}

		/**
		 * Returns null until a value is saved; GAnalytics passes this value to newTracker when it
		 * creates the tracker.
		 */
		public String getGoogleAnalyticsID()
		{
			return getString(PREF_ID, "googleAnalyticsNewApID");
		}

		public void setAboutText(String iAboutText)
		{
			setString(PREF_ID, "about_text", iAboutText);
		}

		public String getAboutText()
		{
			return getString(PREF_ID, "about_text");
		}

		public void setParadeInterval(int iInterval)
		{
			setInt(PREF_ID, "paradecurrentlocation_interval", iInterval);
		}

		public int getParadeInterval()
		{
			return getInt(PREF_ID, "paradecurrentlocation_interval");
		}

		public void setParadeLocationURL(String iParadeLocationURL)
		{
			setString(PREF_ID, "paradecurrentlocation_url", iParadeLocationURL);
		}

		/**
		 * Network appends a parade ID directly to this value, so any separator must already be
		 * part of the stored URL.
		 */
		public String getParadeLocationURL()
		{
			return getString(PREF_ID, "paradecurrentlocation_url");
		}

		public void setHomeScreenAd(String _iAd)
		{
			setString(PREF_ID, "home_screen_ad", _iAd);
		}

		public String getHomeScreenAd()
		{
			return getString(PREF_ID, "home_screen_ad");
		}

		public void setScheduleScreenAd(String _iAd)
		{
			setString(PREF_ID, "schedule_screen_ad", _iAd);
		}

		public String getScheduleScreenAd()
		{
			return getString(PREF_ID, "schedule_screen_ad");
		}

		public void setSponsorAd(String _iAd)
		{
			setString(PREF_ID, "sponsor_ad", _iAd);
		}

		public String getSponsorAd()
		{
			return getString(PREF_ID, "sponsor_ad");
		}

		public void setInterstitialAd(String _iAd)
		{
			setString(PREF_ID, "interstitial_ad", _iAd);
		}

		public String getInterstitialAd()
		{
			return getString(PREF_ID, "interstitial_ad");
		}

		public void setContactEmail(String _iEmail)
		{
			setString(PREF_ID, "contact_email", _iEmail);
		}

		public String getContactEmail()
		{
			return getString(PREF_ID, "contact_email");
		}

		public void setWeather(String _iWeather)
		{
			setString(PREF_ID, "weather", _iWeather);
		}

		public String getWeather()
		{
			return getString(PREF_ID, "weather");
		}

		public void setOfflineParadeDataSavedFlag(boolean _iFlag)
		{
			setBoolean(PREF_ID, "offline_parade_data", _iFlag);
		}

		/**
		 * Returns false both when the flag was never saved and when it was saved as false.
		 */
		public boolean getOfflineParadeDataSavedFlag()
		{
			return getBoolean(PREF_ID, "offline_parade_data");
		}

		public void setOfflineWeatherDataSavedFlag(boolean _iFlag)
		{
			setBoolean(PREF_ID, "offline_weather_data", _iFlag);
		}

		public boolean getOfflineWeatherDataSavedFlag()
		{
			return getBoolean(PREF_ID, "offline_weather_data");
		}
	}

	public static class UserPrefs extends SharedPrefs
	{
		/**
		 * UserPrefs adds no accessors; it supplies only a separate file name that callers can pass
		 * to the inherited helpers.
		 */
		public static final String	PREF_ID	= "WHIZ_USER_PREFS";

		public UserPrefs(Context context)
		{
			super(context);
		}
	}

	public static boolean clearAllPrefs(String iId, Context context)
	{
		// Mode 0 is the same value as Context.MODE_PRIVATE; because the method is static, it needs
		// no instance.
		SharedPreferences.Editor prefsEditor = context.getSharedPreferences(iId, 0).edit();

		prefsEditor.clear();

		// commit writes synchronously and returns whether the cleared state was saved.
		return prefsEditor.commit();
	}

	public static void deletePref(String iId, String iKey, Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(iId, 0);
		// An absent key is skipped. apply reports no result, unlike the commit used by the
		// setters.
		if (appSharedPrefs.contains(iKey))
		{
			SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
			prefsEditor.remove(iKey);
			prefsEditor.apply();
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//
	// TYPE STRING
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////

	public boolean setString(String iId, String iKey, String iValue)
	{
		// commit blocks until the write finishes and returns whether it succeeded. setString and
		// setInt are public, while the other typed helpers are protected.
		SharedPreferences.Editor prefsEditor = mContext.getSharedPreferences(iId, Context.MODE_PRIVATE).edit();

		prefsEditor.putString(iKey, iValue);

		return prefsEditor.commit();
	}

	protected String getString(String iId, String iKey)
	{
		String returnVal = null;

		SharedPreferences appSharedPrefs = mContext.getSharedPreferences(iId, Context.MODE_PRIVATE);

		// A key stored under a different type makes SharedPreferences.getString throw
		// ClassCastException, for example when an int-stored key is read here.
		if (appSharedPrefs.contains(iKey))
		{
			returnVal = appSharedPrefs.getString(iKey, null);
		}

		return returnVal;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//
	// TYPE BOOLEAN
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////

	protected boolean setBoolean(String iId, String iKey, boolean iValue)
	{
		SharedPreferences.Editor prefsEditor = mContext.getSharedPreferences(iId, Context.MODE_PRIVATE).edit();

		prefsEditor.putBoolean(iKey, iValue);

		return prefsEditor.commit();
	}

	protected boolean getBoolean(String iId, String iKey)
	{
		boolean returnVal = false;

		SharedPreferences appSharedPrefs = mContext.getSharedPreferences(iId, Context.MODE_PRIVATE);

		if (appSharedPrefs.contains(iKey))
		{
			returnVal = appSharedPrefs.getBoolean(iKey, false);
		}

		return returnVal;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//
	// TYPE INT
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////

	public boolean setInt(String iId, String iKey, int iValue)
	{
		SharedPreferences.Editor prefsEditor = mContext.getSharedPreferences(iId, Context.MODE_PRIVATE).edit();

		prefsEditor.putInt(iKey, iValue);

		return prefsEditor.commit();
	}

	protected int getInt(String iId, String iKey)
	{
		// 0 is also what this returns when the key is missing, as with the zip code and the parade
		// interval.
		int returnVal = 0;
		SharedPreferences appSharedPrefs = mContext.getSharedPreferences(iId, Context.MODE_PRIVATE);

		if (appSharedPrefs.contains(iKey))
		{
			returnVal = appSharedPrefs.getInt(iKey, 0);
		}

		return returnVal;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//
	// TYPE LONG
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////

	protected boolean setLong(String iId, String iKey, long iValue)
	{
		// No AppPrefs accessor in this file uses the long helpers; only subclasses can call them.
		SharedPreferences.Editor prefsEditor = mContext.getSharedPreferences(iId, Context.MODE_PRIVATE).edit();

		prefsEditor.putLong(iKey, iValue);

		return prefsEditor.commit();
	}

	protected long getLong(String iId, String iKey)
	{
		long returnVal = 0;
		SharedPreferences appSharedPrefs = mContext.getSharedPreferences(iId, Context.MODE_PRIVATE);

		if (appSharedPrefs.contains(iKey))
		{
			returnVal = appSharedPrefs.getLong(iKey, 0);
		}

		return returnVal;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	//
	// GENERAL
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////

	protected boolean isSaved(String iId, String iKey)
	{
		// Lets a subclass tell a missing key from a stored default such as 0 or false, which the
		// typed getters cannot do.
		SharedPreferences appSharedPrefs = mContext.getSharedPreferences(iId, Context.MODE_PRIVATE);
		return appSharedPrefs.contains(iKey);
	}
}
