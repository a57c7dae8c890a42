/*
 * Exercises the local push path from start to end. SetAlarm stores the content as a row keyed by
 * pn_alarm_id and schedules an alarm for the given time. Sending that alarm's PendingIntent
 * reaches the receiver, which posts the notification, deletes the row and broadcasts the push as
 * JSON. A boot broadcast to LocalPushReceiver schedules the rows that are still stored. setUp
 * clears the static message store and the notification stack, so rows and stacked messages do not
 * pass from one test to another.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** A local push: stored and scheduled, fired by its alarm through LocalPushReceiver, scheduled again after a boot. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    Application app;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow alarm manager records the alarms that are set, so the tests can read their
        // trigger times and PendingIntents.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SimplifiedAndroidUtils.messageStore = null;
        SimplifiedAndroidUtils.stack.clear();
    }

    /**
     * Builds the content under the keys the push code reads: lID is the alarm id that SetAlarm
     * returns and stores as pn_alarm_id, and subject becomes the notification title.
     */
    static Bundle content(String id, String body) {
        Bundle content = new Bundle();
        content.putString("lID", id);
        content.putString("body", body);
        content.putString("subject", "Energy");
        content.putString("type", "energy");
        return content;
    }

    @Test
    public void scheduledPushFiresIsShownAndItsRowDeleted() throws Exception {
        long at = System.currentTimeMillis() + 60000;
        assertEquals("a1", LocalPushManager.SetAlarm(app, content("a1", "Your energy is full"), at));
        assertEquals(1, LocalPushManager.store(app).query("pn_alarm_id", "a1").size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());

        // Sending the alarm's PendingIntent delivers its broadcast as the alarm would, and idling
        // the main looper then runs the receiver.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, LocalPushManager.store(app).query("pn_alarm_id", "a1").size());
        assertNull(alarms.getNextScheduledAlarm());
        // The push forwarded to the game is the second broadcast recorded, after the one sent by
        // the alarm's PendingIntent.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(SimplifiedAndroidUtils.broadcastAction, broadcast.getAction());
        assertEquals("Your energy is full", new JSONObject(broadcast.getStringExtra("get_broadcast_push")).getString("body"));
    }

    @Test
    public void storedPushesAreScheduledAgainAfterBootButNotCancelledOnes() {
        long at = System.currentTimeMillis() + 3600000;
        LocalPushManager.SetAlarm(app, content("b1", "Come back"), at);
        LocalPushManager.SetAlarm(app, content("b2", "Cancelled"), at + 1000);
        // Cancelling removes the stored row as well as the alarm, so b2 has nothing left to
        // restore at boot.
        LocalPushManager.CancelAlarm(app, "b2");
        assertEquals(0, LocalPushManager.store(app).query("pn_alarm_id", "b2").size());
        // Clearing the shadow's list empties the alarms as a reboot would, so any alarm found
        // afterwards was set by the receiver.
        alarms.getScheduledAlarms().clear();

        new LocalPushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Only b1 is scheduled again, at its original trigger time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        // The scheduled intent carries the stored content as a bundle under the package name plus
        // .alarm_content.
        Bundle scheduled = shadowOf(alarm.operation).getSavedIntent().getBundleExtra(app.getPackageName() + ".alarm_content");
        assertEquals("Come back", scheduled.getString("body"));
    }
}
