package com.evlemex.parades;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Test helper: starts the feed server and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected final FeedServer server = new FeedServer();

    @Before
    public void startServer() throws Exception {
        // The host's clock: Robolectric's starts in 1970, the app's own code reads the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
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
