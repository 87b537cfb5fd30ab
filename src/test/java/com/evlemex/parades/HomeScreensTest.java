/*
 * Drives HomeScreenActivity through the base class's openHome, using two parades dated today. Each
 * test then clicks header buttons and inspects views and the FeedServer request counts. Each test
 * starts from the launch error type it passes: apifailure, nointernet or interneton. It waits with
 * idleFor when only time matters, or with idleUntil when a condition marks the end of background
 * work.
 */
package com.evlemex.parades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlemex.parades.Fragments.ParadeListFragment;
import com.evlemex.parades.Fragments.WeatherFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home, schedule, weather, about, back and the header. */
public class HomeScreensTest extends AppTestCase {

    private HomeScreenActivity openHome(String errorType) {
        return openHome(Feeds.appData(), errorType);
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView paradeList(HomeScreenActivity activity) {
        return activity.findViewById(R.id.parade_list);
    }

    @Test
    public void apiFailureShowsTheTextAndTheRefreshIconReloads() {
        HomeScreenActivity activity = openHome("apifailure");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_parade_txt).getVisibility());
        assertEquals(activity.getString(R.string.no_parade_downloaded), text(activity.getWindow().getDecorView(), R.id.no_parade_txt));
        assertEquals(View.GONE, paradeList(activity).getVisibility());

        activity.findViewById(R.id.refreshicon).performClick();
        idleUntil(() -> paradeList(activity) != null && paradeList(activity).getVisibility() == View.VISIBLE
                && paradeList(activity).getAdapter() != null);
        // Two requests: one at launch and one from the refresh.
        assertEquals(2, server.count(Feeds.APP_DATA));
        // Both of today's parades from the default app data are listed.
        assertEquals(2, paradeList(activity).getAdapter().getCount());
    }

    @Test
    public void aRefreshThatFindsNoNetworkHidesTheSpinnerOfALoad() {
        HomeScreenActivity activity = openHome("apifailure");
        // A parade load is showing the spinner when the network goes.
        activity.spinner.setVisibility(View.VISIBLE);
        // With the network gone the refresh can't load, yet it must still clear the spinner.
        // idleUntil fails after thirty seconds if it never does.
        LaunchTest.goOffline();
        activity.findViewById(R.id.refreshicon).performClick();
        idleUntil(() -> activity.spinner.getVisibility() == View.GONE);
    }

    @Test
    public void noInternetShowsRetryWhichFetchesAgain() {
        HomeScreenActivity activity = openHome("nointernet");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.network_error_message), shadowOf(dialog).getMessage().toString());
        // The positive button is the retry. It must fetch the app data a second time and fill the
        // list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.count(Feeds.APP_DATA) == 2 && paradeList(activity).getAdapter() != null
                && paradeList(activity).getAdapter().getCount() == 2);
    }

    @Test
    public void scheduleGroupsRowsByDateAndPullToRefreshReloads() {
        HomeScreenActivity activity = openHome("interneton");
        activity.findViewById(R.id.schedule).performClick();
        idleFor(300);
        RecyclerView rows = activity.findViewById(R.id.paradeView);
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0), second = rows.getChildAt(1);
        // The date header shows only on the first row of each date. Both rows are today, so the
        // second row hides it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.schedule).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.schedule).getVisibility());
        // Beta at 10:00 AM comes before Alpha at 06:30 PM, though the feed lists Alpha first.
        assertEquals("Krewe of Beta", text(first, R.id.name));
        assertEquals("15", text(first, R.id.floats_number));
        assertEquals("Uptown", text(first, R.id.area));
        // The time prints in lower case after " at ", and only the end of the text is checked.
        assertTrue(text(first, R.id.start_time).endsWith(" at 10:00 am"));
        // A row bound again keeps its header as the row above decides.
        rows.getAdapter().notifyItemChanged(0);
        idleFor(100);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.schedule).getVisibility());

        // Tomorrow is now plus 86,400,000 ms, which is 24 hours, formatted like the feed's dates.
        String tomorrow = new java.text.SimpleDateFormat("MM/dd/yyyy").format(
                new java.util.Date(System.currentTimeMillis() + 86400000L));
        server.serve(Feeds.APP_DATA, Feeds.appData(Feeds.config(""),
                Feeds.parade(1, "Krewe of Alpha", today("MM/dd/yyyy"), "06:30 PM", 20),
                Feeds.parade(3, "Krewe of Gamma", tomorrow, "07:00 PM", 30)));
        Fragment schedule = activity.getSupportFragmentManager().findFragmentByTag(ParadeListFragment.TAG);
        ((SwipeRefreshLayout.OnRefreshListener) schedule).onRefresh();
        // Waits until the second row shows Gamma; until then the rows may still hold the old data.
        idleUntil(() -> "Krewe of Gamma".equals(rows.getChildCount() == 2 ? text(rows.getChildAt(1), R.id.name) : ""));
        // Gamma's date differs from Alpha's date in the row above, so its row gets a header.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.schedule).getVisibility());
        // The refresh spinner must be off once the reload is done.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void weatherShowsCurrentHourlyAndDailyAndRefreshes() {
        HomeScreenActivity activity = openHome("interneton");
        activity.findViewById(R.id.weather).performClick();
        idleFor(300);
        View root = activity.getWindow().getDecorView();
        assertEquals("72\u00B0", text(root, R.id.current_temp));
        assertEquals("Sunny", text(root, R.id.condition));
        // The min and max come from the first daily entry, Monday's low 58 and high 76, not from
        // the current block's six-hour 60 and 75.
        assertEquals("58\u00B0/76\u00B0", text(root, R.id.min_max));
        assertEquals("74\u00B0", text(root, R.id.feels_like_value));
        assertEquals("55%", text(root, R.id.humidity_value));
        assertEquals("8 MPH", text(root, R.id.wind_speed_value));
        assertEquals("30.1 Hg", text(root, R.id.pressure_value));
        LinearLayout hourly = activity.findViewById(R.id.forecast_LinearLayout_hourly);
        assertEquals(2, hourly.getChildCount());
        // The feed's 12 PM shows as Noon.
        assertEquals("Noon", text(hourly.getChildAt(0), R.id.hourly_forecast_TextView_time));
        ListView daily = activity.findViewById(R.id.dailyForecast);
        assertEquals(2, daily.getAdapter().getCount());
        View monday = daily.getAdapter().getView(0, null, daily);
        assertTrue(text(monday, R.id.day).startsWith("Monday"));
        assertEquals("L58\u00B0 H76\u00B0", text(monday, R.id.min_max));
        assertNotNull(((android.widget.ImageView) monday.findViewById(R.id.daily_forecast_ImageView)).getDrawable());
        View tuesday = daily.getAdapter().getView(1, null, daily);
        // Tuesday's icon name, none, gives no image.
        assertNull(((android.widget.ImageView) tuesday.findViewById(R.id.daily_forecast_ImageView)).getDrawable());
        // The header's temperature view hides while the weather screen shows.
        assertEquals(View.GONE, activity.findViewById(R.id.temp).getVisibility());

        Fragment weather = activity.getSupportFragmentManager().findFragmentByTag(WeatherFragment.TAG);
        ((SwipeRefreshLayout.OnRefreshListener) weather).onRefresh();
        idleUntil(() -> server.count(Feeds.WEATHER) == 2);
        idleFor(300);
        // Still two hourly rows after the second weather fetch, so the refresh replaces the rows
        // rather than adding to them.
        assertEquals(2, hourly.getChildCount());
    }

    @Test
    public void aboutShowsVersionTextAndEmail() {
        HomeScreenActivity activity = openHome("interneton");
        activity.findViewById(R.id.about).performClick();
        idleFor(300);
        View root = activity.getWindow().getDecorView();
        // The next two values are the config's about_text and contact_email as Feeds.config writes
        // them.
        assertEquals("Version 1.0", text(root, R.id.version));
        assertEquals("About the parades", text(root, R.id.url));
        assertEquals("parades@routefeed.example", text(root, R.id.email));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void backReturnsHomeAndIsIgnoredWhileTheSpinnerShows() {
        HomeScreenActivity activity = openHome("interneton");
        activity.findViewById(R.id.weather).performClick();
        idleFor(300);
        activity.spinner.setVisibility(View.VISIBLE);
        // While the spinner shows, back is ignored and the weather fragment stays.
        activity.findViewById(R.id.back).performClick();
        idleFor(300);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(WeatherFragment.TAG));

        activity.spinner.setVisibility(View.GONE);
        activity.findViewById(R.id.back).performClick();
        idleFor(300);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(WeatherFragment.TAG));
        // Back on home, the temperature shows again and the back button turns invisible but keeps
        // its space. The two parades are still listed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.temp).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back).getVisibility());
        assertEquals(2, paradeList(activity).getAdapter().getCount());
    }
}
