/*
 * Checks how AudienceFilterState folds event filter results into per-filter state and into its
 * proto. Timestamps are given in milliseconds and stored in whole seconds. With the flag set, a
 * repeated second is not stored again; without it, repeats are kept. A clearing result empties a
 * list before adding its own value. State built from stored data passes that data on as the
 * proto's previous data.
 */
package app.measurement.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.measurement.zzcc$zza;
import com.google.android.gms.internal.measurement.zzcc$zzi;
import com.google.android.gms.measurement.internal.zzaq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudienceFilterStateTest {

    /**
     * Builds a result whose evaluated, enabled and timestamp fields are set directly; a null
     * leaves that field unset.
     */
    private static EventFilterResult result(int id, Boolean evaluated, Boolean enabled, Long latest, Long recorded) {
        EventFilterResult r = new EventFilterResult(id, false, false);
        r.evaluated = evaluated;
        r.enabled = enabled;
        r.latestTimestamp = latest;
        r.recordedTimestamp = recorded;
        return r;
    }

    @Test
    public void resultsFoldIntoStateAndProto() {
        MeasurementContext context = new MeasurementContext();
        context.service.config.setFlag("app1", zzaq.g0, true);
        AudienceFilterState state = new AudienceFilterState(context, "app1", null);

        // 5999 ms and 7999 ms become 5 s and 7 s by integer division by 1000.
        state.applyResult(result(3, true, true, 5999L, 7999L));
        state.applyResult(result(3, null, null, 5000L, 7000L)); // same seconds: nothing new
        state.applyResult(result(70, false, true, null, null));

        // The second result's 5000 ms is also 5 s, so the stored latest timestamp stays 5.
        assertEquals(Long.valueOf(5), state.eventTimestamps.get(3));
        // 7000 ms is 7 s again, so with the flag on the list keeps a single 7.
        assertEquals(List.of(7L), state.eventTimestampLists.get(3));
        zzcc$zza proto = state.toProto(9);
        assertEquals(9, proto.zzd);
        assertTrue(proto.zzg);
        // A bitmask with bits 0, 1 and 3 set.
        assertEquals(1 | 2 | 8, proto.zzc);
        // The state was built with null stored data, so the proto carries no previous data.
        assertNull(proto.zzf);
        zzcc$zzi data = proto.zze;
        // Filter 3 sets bit 3 of word 0; filter 70 is word 1 (70 / 64), bit 6 (70 % 64).
        assertEquals(List.of(1L << 3, 1L << 6), data.zzc);
        // Only filter 3 appears in the second bitset; filter 70 was applied with evaluated false.
        assertEquals(List.of(1L << 3), data.zzd);
        // Filter 70 had null timestamps, so only filter 3 gets an entry.
        assertEquals(1, data.zze.size());
        assertEquals(3, data.zze.get(0).zzd);
        assertEquals(5L, data.zze.get(0).zze);
        assertEquals(3, data.zzf.get(0).zzd);
        assertEquals(List.of(7L), data.zzf.get(0).zze);
        // The built message's lists are frozen.
        assertFalse(data.zzf.a());
    }

    @Test
    public void withoutTheFlagSecondsRepeatAndClearEmptiesTheList() {
        AudienceFilterState state = new AudienceFilterState(new MeasurementContext(), "app2", null);
        // 9000 ms and 9500 ms both round down to 9 s.
        state.applyResult(result(1, null, null, null, 9000L));
        state.applyResult(result(1, null, null, null, 9500L));
        // Without the flag, the same second is stored twice.
        assertEquals(List.of(9L, 9L), state.eventTimestampLists.get(1));

        EventFilterResult clearing = new EventFilterResult(1, true, false);
        clearing.recordedTimestamp = 3000L;
        // This result is built with true then false, and it replaces the list with its own 3000
        // ms, giving 3 s.
        state.applyResult(clearing);
        assertEquals(List.of(3L), state.eventTimestampLists.get(1));
    }

    @Test
    public void storedStateKeepsItsFilterAsPreviousData() {
        zzcc$zzi stored = zzcc$zzi.zzi().l();
        Map<Integer, Long> lists = new HashMap<>();
        lists.put(5, 42L);
        // Stored data, two empty bitsets, a null timestamp map and a list map with filter 5 set to
        // 42.
        AudienceFilterState state = new AudienceFilterState(new MeasurementContext(), "app3", stored,
                new BitSet(), new BitSet(), null, lists, null);

        zzcc$zza proto = state.toProto(1);
        assertFalse(proto.zzg);
        // The stored object is passed on as is, not copied.
        assertSame(stored, proto.zzf);
        // A null timestamp map gives no timestamp entries.
        assertTrue(proto.zze.zze.isEmpty());
        // The list map's single value 42 for filter 5 becomes a one-element list.
        assertEquals(List.of(42L), proto.zze.zzf.get(0).zze);
    }
}
