package com.evlemex.parades;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.evlemex.parades.Fragments.HomeFragment;
import com.evlemex.parades.Fragments.MyParadeListRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the feed server and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected final FeedServer server = new FeedServer();

    @Before
    public void startServer() throws Exception {
        // The host's clock: Robolectric's starts in 1970, the app's own code reads the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The app's static state starts as in a new process.
        HomeFragment.isListItemClicked = false;
        MyParadeListRecyclerViewAdapter.isClickable = true;
        HomeScreenActivity.isHomeButtonPressed = false;
        HomeScreenActivity.leaveCalled = false;
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        // The activities stop as a finished process would, ending their timers and tasks.
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        server.stop();
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** The controller that started the activity, to take it through the host's lifecycle. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) return (ActivityController<T>) controller;
        }
        throw new AssertionError("not started here");
    }

    /** Launches the app with the given app data, then opens home as the launch asked. */
    protected HomeScreenActivity openHome(String appData, String errorType) {
        server.serve(Feeds.APP_DATA, appData);
        server.serve(Feeds.WEATHER, Feeds.weather(true));
        Intent intent = LaunchTest.launch();
        intent.putExtra("network_error_type", errorType);
        HomeScreenActivity activity = start(HomeScreenActivity.class, intent);
        idleFor(200);
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds, for a cold start. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for work that should not happen. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
