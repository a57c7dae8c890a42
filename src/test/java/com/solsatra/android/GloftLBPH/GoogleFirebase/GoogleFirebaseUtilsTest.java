/*
 * Checks what GoogleFirebaseUtils passes to the analytics service after Init: events with their
 * parameters, the user id and properties, and the collection switch and reset. The service
 * object's events list, userId and userProperties record every call that gets through.
 */
package com.solsatra.android.GloftLBPH.GoogleFirebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.measurement.zzag;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleFirebaseUtilsTest {
	@Test
	public void eventsAndUserDataReachTheAnalyticsService() {
		GoogleFirebaseUtils.Init(RuntimeEnvironment.getApplication());
		GoogleFirebaseUtils.ResetAnalyticsDataFirebase();
		zzag service = GoogleFirebaseUtils.analytics.a;
		// The objects in the JSON array are merged into one event with later values winning, so
		// level 3 gives way to level 4.
		GoogleFirebaseUtils.TrackEventFirebase("level_up", "[{\"level\":3},{\"hero\":\"knight\",\"level\":4}]");
		// Malformed JSON sends no event at all.
		GoogleFirebaseUtils.TrackEventFirebase("broken", "[{\"level\":");
		// The four-argument form sends its values as Action, Label and Value parameters.
		GoogleFirebaseUtils.TrackEventFirebase("shop", "iap", "gems", 42);
		assertEquals(Arrays.asList("level_up hero=knight level=4", "shop Action=iap Label=gems Value=42"), service.events);

		GoogleFirebaseUtils.SetUserId("player-7");
		GoogleFirebaseUtils.SetUserProperty("team", "red");
		// A property named ga_session is not passed on to the service.
		GoogleFirebaseUtils.SetUserProperty("ga_session", "x");
		assertEquals("player-7", service.userId);
		assertEquals("red", service.userProperties.get("team"));
		assertFalse(service.userProperties.containsKey("ga_session"));

		GoogleFirebaseUtils.SetAnalyticsCollectionEnabled(false);
		// With collection off the dummy event is dropped, so the count stays at 2.
		GoogleFirebaseUtils.SendDummyEventFirebase();
		assertEquals(2, service.events.size());
		GoogleFirebaseUtils.SetAnalyticsCollectionEnabled(true);
		GoogleFirebaseUtils.ResetAnalyticsDataFirebase();
		assertTrue(service.events.isEmpty());
	}
}
