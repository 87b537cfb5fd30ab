/*
 * Shows the home screen: a list of today's parades and two bars for temperature and precipitation
 * threat. The list is filled from the activity's DB helper through a CursorLoader. Each time the
 * fragment is shown, it tracks a page view, loads an ad and restarts that loader; onLoadFinished
 * swaps the cursor in and toggles the ornaments for an empty or non-empty day. Tapping a row
 * builds a Route from the parade row and that route's points and starts RouteActivity. setThreat
 * uses the bar views and scale, so it only works after onCreateView; the two animation classes
 * read temp, precip and scale from this fragment.
 */
package com.evlemex.parades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeFragment extends ListFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Set in onAttach and used for the DB helper, tracking, ads and navigation.
	 */
	private MainActivity activity;
	private View tempBar;
	private View tempThreat;
	private View precipBar;
	private TextView precipNumber;
	private View precipThreat;
	private Animation precipAnimation;
	private Animation tempAnimation;
	private Adapter adapter;
	/**
	 * temp and precip hold the last values passed to setThreat and start at 0, so a first call
	 * with 0 and 0 starts no animation.
	 */
	private int temp;
	private int precip;
	/**
	 * Set in onCreateView and read by both animations; it converts dp widths to pixels.
	 */
	private float scale;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_frag, container, false);
		
		// Display density, used to convert the bar widths to pixels
		scale = getResources().getDisplayMetrics().density;
		
		this.tempBar = v.findViewById(R.id.temp_bar);
		this.tempThreat = v.findViewById(R.id.temp_threat);
		this.precipBar = v.findViewById(R.id.precip_bar);
		this.precipNumber = (TextView)v.findViewById(R.id.precip_number);
		this.precipThreat = v.findViewById(R.id.precip_threat);

		int from = Color.rgb(255, 216, 194);
		int to = Color.rgb(255, 123, 2);
		// Vertical gradient over 24 px, clamped past its ends, painted into the precipitation
		// digits so they shade from light to orange top to bottom.
		Shader shader = new LinearGradient(0, 0, 0, 24,
				from, to, Shader.TileMode.CLAMP);
		this.precipNumber.getPaint().setShader(shader);
		
		v.findViewById(R.id.about_button).setOnClickListener(this);
		v.findViewById(R.id.schedule_button).setOnClickListener(this);
		v.findViewById(R.id.news_button).setOnClickListener(this);
		v.findViewById(R.id.live_button).setOnClickListener(this);
		v.findViewById(R.id.ulocal_button).setOnClickListener(this);

		// Starts without a cursor; rows appear only after onLoadFinished.
		this.adapter = new Adapter(this.activity, null);
		setListAdapter(this.adapter);
		
		return v;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops any bar animation still running when the fragment leaves the screen.
		this.tempThreat.clearAnimation();
		this.precipThreat.clearAnimation();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Runs only when the fragment becomes visible. restartLoader drops any earlier load and
		// queries again, so the list follows the current day.
		if (hidden == false) {
			activity.trackPageView("Home");
			activity.loadAd();
			getLoaderManager().restartLoader(0, null, this);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor)getListAdapter().getItem(position);
		Intent intent = new Intent(this.activity.getApplicationContext(), RouteActivity.class);
		Route route = new Route();
		route.paradeId = c.getInt(c.getColumnIndex("id"));
		route.name = c.getString(c.getColumnIndex("name"));
		activity.trackPageView("Map/" + route.name);
		// The date column is read as a blob and decoded with the platform default charset.
		route.date = new String(c.getBlob(c.getColumnIndex("date")));
		
		// c is reassigned to a second query for the route's points. The list cursor stays owned by
		// the adapter, while the route cursor is closed below.
		int routeId = c.getInt(c.getColumnIndex("route"));
		c = activity.getDBHelper().getRoute(routeId);
		int latCol = c.getColumnIndex("latitude");
		int lonCol = c.getColumnIndex("longitude");
		int intCol = c.getColumnIndex("intersection");
		
		// The array is sized by the row count, and moveToNext walks every row from before the
		// first. With a single row, both startText and endText come from it.
		int i = 0;
		route.points = new LatLng[c.getCount()];
		while (c.moveToNext()) {
			if (c.isFirst()) route.startText = c.getString(intCol);
			if (c.isLast()) route.endText = c.getString(intCol);
			route.points[i++] = new LatLng(c.getDouble(latCol), c.getDouble(lonCol));
		}
		
		c.close();
	
		intent.putExtra("route", route);
		intent.putExtra("dfpAdUnitIdPrefix", activity.getConfigData().dfpAdUnitIdPrefix);
		startActivity(intent);
	}
	
	/**
	 * Binds each parade row to its name, location and formatted start time.
	 */
	public class Adapter extends CursorAdapter {

		public Adapter(Context context, Cursor c) {
			super(context, c, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = (TextView)view.findViewById(R.id.home_list_name);
			TextView place = (TextView)view.findViewById(R.id.home_list_place);
			TextView time = (TextView)view.findViewById(R.id.home_list_time);

			name.setText(cursor.getString(cursor.getColumnIndex("name")));
			
			// Formats the string date+time in the database
			String dateString = new String(cursor.getBlob(cursor.getColumnIndex("date")));
			// If the stored date fails to parse, bindView returns before place and time are set
			// for this row.
			SimpleDateFormat format_in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Date date;
			try {
				date = format_in.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}

			// Build our string
			place.setText(cursor.getString(cursor.getColumnIndex("location")));
			// A stored time of 18:30:00 gives "<b>6:30</b> PM". The AM/PM part uses the default
			// locale, unlike the hour format.
			String timeString = "<b>" + new SimpleDateFormat("h:mm", Locale.US).format(date) + "</b> " + new SimpleDateFormat("a").format(date);
			time.setText(Html.fromHtml(timeString));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return activity.getLayoutInflater().inflate(R.layout.home_list_item, parent, false);
		}
		
	}
	
	public void setThreat(int t, int p, boolean animate) {
		// Both animations restart only when either value changed. A duration of 0 jumps straight
		// to the final widths.
		if (t != this.temp || p != this.precip) {
			// Temperature threat
			this.temp = t;
			tempAnimation = new TempAnimation();
			tempAnimation.setDuration(animate ? 1500 : 0);
			tempThreat.startAnimation(tempAnimation);

			// Precipitation threat
			this.precip = p;
			precipAnimation = new PrecipAnimation();
			precipAnimation.setDuration(animate ? 1500 : 0);
			precipThreat.startAnimation(precipAnimation);
		}
	}
	
	private class TempAnimation extends Animation {
		/**
		 * dp per degree above 20, converted to pixels with scale.
		 */
		int PIXELS_PER_DEGREE = 4;
		
		public TempAnimation() {
			setInterpolator(new LinearInterpolator());
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The bar measures degrees above 20. For example, temp 70 at density 2 ends at 50 * 4
			// * 2 = 400 px. At 20 degrees or below the bar is empty.
			float p = Math.max(0, temp - 20) * interpolatedTime;
			int width = (int)(scale * p * PIXELS_PER_DEGREE);
			tempBar.getLayoutParams().width = width;
			tempBar.requestLayout();
		}
		
		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}
	
	private class PrecipAnimation extends Animation {
		/**
		 * dp per percent, so 100 percent gives 245 dp, which is 490 px at density 2.
		 */
		float PIXELS_PER_PERCENT = 2.45f;
		
		public PrecipAnimation() {
			setInterpolator(new LinearInterpolator());
			
			setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The number is blanked only for an animated run. With duration 0 the old
					// number stays until onAnimationEnd writes the new one.
					if (animation.getDuration() != 0) {
						precipNumber.setText("");
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					precipNumber.setText(Integer.toString(precip));
				}
			});
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The width grows linearly from 0 to precip percent; precip is not clamped, so values
			// above 100 draw past 245 dp.
			float p = precip * interpolatedTime;
			int width = (int)(scale * p * PIXELS_PER_PERCENT);
			precipBar.getLayoutParams().width = width;
			precipBar.requestLayout();
		}
		
		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity()) {
			@Override
			public Cursor loadInBackground() {
				// Supplies the cursor from getTodayParades on the loader's background thread
				// instead of querying a content URI.
				return activity.getDBHelper().getTodayParades();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor closes the previous cursor.
		adapter.changeCursor(cursor);
		// An empty result shows the no-parade ornaments and hides the parade ones; otherwise the
		// reverse.
		if (cursor.getCount() > 0) {
			getView().findViewById(R.id.no_parade_ornaments).setVisibility(View.GONE);
			getView().findViewById(R.id.parade_ornaments).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.no_parade_ornaments).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.parade_ornaments).setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		adapter.changeCursor(null);		
	}

	@Override
	public void onClick(View v) {
		// Each button records its page name first and then opens that section in the activity.
		switch(v.getId()) {
		case R.id.about_button:
			activity.trackPageView("About");
			activity.showAbout();
			break;
		case R.id.schedule_button:
			activity.trackPageView("Schedule");
			activity.showParades();
			break;
		case R.id.news_button:
			activity.trackPageView("News/Headlines");
			activity.showNews();
			break;
		case R.id.live_button:
			activity.trackPageView("Live");
			activity.showLive();
			break;
		case R.id.ulocal_button:
			activity.trackPageView("uLocal");
			activity.showULocal();
			break;
		}
	}

}
