/*
 * Covers what happens after a push notification is shown. Its tap intent opens MainActivity, which
 * keeps the push bundle in SimplifiedAndroidUtils.pushData and, when paused, resets push tracking
 * and sends it to the native engine. A dismiss intent handled by DeletePushService empties the
 * stack that counts stacked pushes. LaunchPushService starts the game with START_FROM_PUSH and
 * leaves tracking pending. push() posts through generateNotification and reads back the single
 * notification id, so each call replaces the notification shown before.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.MainActivity;

import engine.EngineRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Tapping and dismissing a push notification, and the push tracking the game sends to the engine. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SUtils.appContext = app;
        SimplifiedAndroidUtils.stack.clear();
    }

    /**
     * keyValues is read as alternating keys and values, so an odd count would throw at keyValues[i
     * + 1]. The same bundle goes into the launch intent and the notification, so the tap carries
     * every extra given here.
     */
    Notification push(String body, String... keyValues) {
        Bundle extras = new Bundle();
        extras.putString("body", body);
        for (int i = 0; i < keyValues.length; i += 2) {
            extras.putString(keyValues[i], keyValues[i + 1]);
        }
        SimplifiedAndroidUtils.generateNotification(app, body, "Sale", "info", SimplifiedAndroidUtils.getLaunchIntent(app, body, "info", null, extras), extras);
        // Every push uses NOTIFICATION_ID, so this returns the latest one, whose number counts the
        // stacked messages.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(SimplifiedAndroidUtils.NOTIFICATION_ID);
    }

    @Test
    public void tapOpensTheGameWithThePushAndTrackingReachesTheEngine() {
        Notification shown = push("Gems half price", "subject", "Sale", "pn_launch_game", "3", "id", "9");
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // The native library is loaded here, just before the activity that calls into the engine
        // is built.
        System.loadLibrary("Game");
        EngineRecord.take();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals("Gems half price", SimplifiedAndroidUtils.pushData.getString("body"));
        game.pause();
        String record = EngineRecord.take();
        // The first pause both resets tracking and sends the push subject to it.
        assertTrue(record, record.contains("nativeResetPNDataTracking()\n"));
        assertTrue(record, record.contains("nativeSendPNDataToTracking(2,Sale)\n"));
        game.resume();
        // Resuming makes no further reset call.
        assertTrue(!EngineRecord.take().contains("nativeResetPNDataTracking"));
    }

    @Test
    public void dismissClearsTheStackAndTheTapServiceStartsTheGame() {
        push("first");
        Notification shown = push("second");
        // Both pushes share one id and stack, so number reads 2.
        assertEquals(2, shown.number);
        Intent dismiss = shadowOf(shown.deleteIntent).getSavedIntent();
        // onHandleIntent is called directly, so the service's work runs on the test thread.
        Robolectric.buildService(DeletePushService.class, dismiss).create().get().onHandleIntent(dismiss);
        shown = push("third");
        // After the dismiss the stack starts again, with the third push alone.
        assertEquals(1, shown.number);

        // The tap's saved extras are copied onto an intent for LaunchPushService, giving it what a
        // tap would carry.
        Intent tap = new Intent(app, LaunchPushService.class).putExtras(shadowOf(shown.contentIntent).getSavedIntent());
        Robolectric.buildService(LaunchPushService.class, tap).create().get().onHandleIntent(tap);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("START_FROM_PUSH", false));
        assertEquals("third", SimplifiedAndroidUtils.pushData.getString("body"));
        assertTrue(SimplifiedAndroidUtils.trackingPending);
    }
}
