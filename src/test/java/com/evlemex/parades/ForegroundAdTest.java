/*
 * Checks three things: the interstitial shown on return from Home, that no interstitial shows when
 * the config lacks one, and that a messaging event reaches MessageReceiver. startApp serves
 * one-parade app data, clears ForegroundAd's static instance, reruns Application.onCreate and
 * starts home. The controllers it returns are not in the base class's list, so each test destroys
 * its own.
 */
package com.evlemex.parades;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import com.evlemex.parades.push.MessageReceiver;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The Application, the foreground ad and push messages. */
public class ForegroundAdTest extends AppTestCase {

    /** Saves the app data's config, then starts the app's Application afresh, as a new process. */
    private ActivityController<HomeScreenActivity> startApp(String config) throws Exception {
        server.serve(Feeds.APP_DATA, Feeds.appData(config,
                Feeds.parade(1, "Krewe of Alpha", today("MM/dd/yyyy"), "06:30 PM", 20)));
        server.serve(Feeds.WEATHER, Feeds.weather(true));
        Intent home = LaunchTest.launch();
        // Clearing the static instance makes onCreate build a new one, so no ad state carries over
        // from an earlier test.
        Field instance = ForegroundAd.class.getDeclaredField("foregroundAd");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, home).setup();
        idleFor(200);
        return controller;
    }

    private static void pressHomeAndReturn(ActivityController<HomeScreenActivity> controller) {
        // Stopping and then restarting the same activity, with no navigation in between, stands
        // for leaving by Home and coming back.
        controller.pause().stop();
        controller.restart().start().resume();
        idleFor(200);
    }

    @Test
    public void homePressAndReturnShowsTheInterstitialAndClosingLoadsTheNext() throws Exception {
        ActivityController<HomeScreenActivity> controller = startApp(Feeds.config(",\"interstitial_ad\":\"/1/interstitial\""));
        // The shown-dialog list holds every dialog shown so far, so the counts below can only
        // grow.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        pressHomeAndReturn(controller);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The close button is taken to be the first child of the dialog's content view.
        Button close = (Button) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertFalse(ad.isShowing());
        // The idle gives the ad load started by closing time to run.
        idleFor(200);

        // In-app navigation (a screen, then back) is no Home press.
        controller.get().findViewById(R.id.about).performClick();
        idleFor(200);
        controller.get().onBackPressed();
        controller.pause().stop();
        controller.restart().start().resume();
        idleFor(200);
        // Still one: the stop that followed in-app navigation showed no new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The ad that closing loaded shows on the next Home press.
        pressHomeAndReturn(controller);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        controller.pause().stop().destroy();
    }

    @Test
    public void aConfigWithoutTheInterstitialShowsNone() throws Exception {
        // An empty extra leaves out the interstitial_ad key altogether.
        ActivityController<HomeScreenActivity> controller = startApp(Feeds.config(""));
        pressHomeAndReturn(controller);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        controller.pause().stop().destroy();
    }

    @Test
    public void aMessagingEventReachesBraze() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.evlemex.parades");
        // The manifest must route the messaging action to MessageReceiver, checked here as the
        // first match.
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        assertEquals(MessageReceiver.class.getName(), services.get(0).serviceInfo.name);

        Bundle extras = new Bundle();
        extras.putString("from", "1234");
        extras.putString("parade", "Krewe of Alpha");
        event.putExtras(extras);
        // Flags 0 and start id 1 stand for an ordinary first start.
        Robolectric.buildService(MessageReceiver.class, event).create().startCommand(0, 1);
        boolean handed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Braze")) {
            // The expected line names the sender after "from" and shows only the parade entry in
            // braces.
            handed |= item.msg.equals("handleBrazeRemoteMessage from 1234 {parade=Krewe of Alpha}");
        }
        assertTrue(handed);
    }
}
