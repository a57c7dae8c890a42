/*
 * Checks that quiet hours change a push only when they are switched on. A push built at 02:00
 * local time keeps all default sound, vibration and light flags until do-not-disturb is enabled,
 * then carries none, and at noon it has them all again. The local hour is set by swapping the JVM
 * default time zone, and tearDown restores the saved zone after each test.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;

import app.notify.BasicPushBuilder;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quiet hours (23:00 to 08:00 when switched on): the notification then comes without sound, vibration or lights. */
@RunWith(RobolectricTestRunner.class)
public class DontDisturbPolicyTest {
    final Application app = RuntimeEnvironment.getApplication();
    final TimeZone saved = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    /** Picks a default time zone whose local time now falls in the given hour. */
    static void localHour(int hour) {
        // The offset is taken mod 24 twice so that a negative difference still lands in 0 to 23.
        // For example, at 21 UTC asking for hour 2 gives ((2 - 21) % 24 + 24) % 24 = 5. Asking for
        // 12 gives 15, which the fold below turns into -9, so the offset always stays between -11
        // and +12.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utc) % 24 + 24) % 24;
        if (offset > 12) {
            offset -= 24;
        }
        // %+03d gives a sign and two digits, as in GMT+05:00 or GMT-09:00, which is a form
        // TimeZone.getTimeZone accepts; an id it does not understand would fall back to GMT
        // without any error.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /**
     * Builds a push with only a title and a message and returns its defaults bit mask, which is
     * the value quiet hours are expected to clear.
     */
    int defaultsOfPush() {
        BasicPushBuilder builder = new BasicPushBuilder(app);
        builder.title = "Sale";
        builder.message = "Gems half price";
        return builder.build().defaults;
    }

    @Test
    public void quietHoursSilenceTheNotificationOnlyWhenSwitchedOn() {
        // The static sound switch is cleared so that the first push is expected to carry
        // DEFAULT_ALL.
        SimplifiedAndroidUtils.customSoundEnabled = false;
        localHour(2);
        assertFalse(DontDisturbPolicy.isDontDisturbeTime(app));
        assertEquals(Notification.DEFAULT_ALL, defaultsOfPush());

        DontDisturbPolicy.setDontDisturbEnable(app, true);
        assertTrue(DontDisturbPolicy.isDontDisturbEnable(app));
        assertTrue(DontDisturbPolicy.isDontDisturbeTime(app));
        assertEquals(0, defaultsOfPush());

        localHour(12);
        assertFalse(DontDisturbPolicy.isDontDisturbeTime(app));
        assertEquals(Notification.DEFAULT_ALL, defaultsOfPush());
    }
}
