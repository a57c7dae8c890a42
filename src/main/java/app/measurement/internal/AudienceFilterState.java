/*
 * Holds per-filter audience results for one app id (two bit sets, a latest timestamp per filter id
 * and a list of timestamps per filter id) and turns them into a bundle proto. applyResult folds
 * each EventFilterResult into these fields, dividing its timestamps by 1000 into seconds. toProto
 * later writes the whole state under a caller-supplied id, together with the partial flag and any
 * stored protoFilter. The restoring constructor marks the state complete, while the empty
 * constructor marks it partial and leaves protoFilter null, so toProto skips that part.
 */
package app.measurement.internal;

import c.c.a.c.m.o.q3;
import c.c.a.c.m.o.s4;
import c.c.a.c.m.o.v4;

import com.google.android.gms.internal.measurement.zzcc$zza;
import com.google.android.gms.internal.measurement.zzcc$zzb;
import com.google.android.gms.internal.measurement.zzcc$zzi;
import com.google.android.gms.internal.measurement.zzcc$zzj;
import com.google.android.gms.internal.measurement.zzib;
import com.google.android.gms.internal.measurement.zzna;
import com.google.android.gms.measurement.internal.zzaq;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AudienceFilterState {
    public final MeasurementContext context;
    public zzcc$zzi protoFilter;
    public String appId;
    /**
     * One bit per filter id, set or cleared from EventFilterResult.enabled and written by toProto
     * as a list of longs.
     */
    public BitSet enabledBits;
    /**
     * One bit per filter id, set or cleared from EventFilterResult.evaluated and written as its
     * own long list.
     */
    public BitSet evaluatedBits;
    /**
     * Latest timestamp in seconds per filter id; applyResult only ever replaces it with a strictly
     * larger value.
     */
    public Map<Integer, Long> eventTimestamps;
    /**
     * Every recorded timestamp in seconds per filter id; toProto sorts each list in place before
     * writing it.
     */
    public Map<Integer, List<Long>> eventTimestampLists;
    /**
     * True only for a state made by the empty constructor; toProto copies it into the bundle under
     * presence bit 8.
     */
    public boolean partial;

    /**
     * Creates a state from previously stored results.
     */
    public AudienceFilterState(MeasurementContext context, String appId, zzcc$zzi protoFilter, BitSet enabledBits, BitSet evaluatedBits, Map eventTimestamps, Map eventTimestampLists, FilterStateFactory factory) {
        this.context = context;
        this.appId = appId;
        this.enabledBits = enabledBits;
        this.evaluatedBits = evaluatedBits;
        this.eventTimestamps = eventTimestamps;
        this.eventTimestampLists = new b.c.a<>();
        // Each stored value is a single Long, so each id starts with a one-element list, e.g. {5:
        // 42L} becomes {5: [42L]}.
        for (Integer eventId : (Set<Integer>) eventTimestampLists.keySet()) {
            ArrayList<Long> optList = new ArrayList<Long>();
            optList.add((Long) eventTimestampLists.get(eventId));
            this.eventTimestampLists.put(eventId, optList);
        }
        // Restored results count as complete, unlike the partial state of the empty constructor.
        this.partial = false;
        this.protoFilter = protoFilter;
    }

    /**
     * Creates a new, empty state.
     */
    public AudienceFilterState(MeasurementContext context, String appId, FilterStateFactory factory) {
        this.context = context;
        this.appId = appId;
        this.partial = true;
        this.enabledBits = new BitSet();
        this.evaluatedBits = new BitSet();
        this.eventTimestamps = new b.c.a<>();
        this.eventTimestampLists = new b.c.a<>();
    }

    // Convert the current state to proto format.
    public final zzcc$zza toProto(int id) {
        zzib.a bundleBuilder = zzcc$zza.zzh();
        // Make the builder's message writable before setting fields.
        if (bundleBuilder.c_4) {
            bundleBuilder.j();
            bundleBuilder.c_4 = false;
        }
        zzcc$zza bundle = (zzcc$zza) bundleBuilder.b;
        // Field presence is recorded by OR-ing a bit into zzc before each value is set: bit 1 for
        // the id, bit 8 for partial.
        bundle.zzc |= 1;
        bundle.zzd = id;
        if (bundleBuilder.c_4) {
            bundleBuilder.j();
            bundleBuilder.c_4 = false;
        }
        bundle = (zzcc$zza) bundleBuilder.b;
        bundle.zzc |= 8;
        bundle.zzg = partial;

        // The filter proto is attached only when one was supplied; a state from the empty
        // constructor never has one.
        if (protoFilter != null) {
            if (bundleBuilder.c_4) {
                bundleBuilder.j();
                bundleBuilder.c_4 = false;
            }
            zzcc$zza.t((zzcc$zza) bundleBuilder.b, protoFilter);
        }

        zzcc$zzi.a filterBuilder = zzcc$zzi.zzi();
        // Both bit sets go through BitSetUtils.toLongList into separate fields of the filter
        // builder.
        filterBuilder.p(BitSetUtils.toLongList(enabledBits));
        filterBuilder.n(BitSetUtils.toLongList(evaluatedBits));

        List<zzcc$zzb> short_list;
        // A null map gives an empty list, so nothing is appended to the repeated field.
        if (eventTimestamps == null) {
            short_list = Collections.emptyList();
        } else {
            short_list = new ArrayList<zzcc$zzb>(eventTimestamps.size());
            for (int eventId : eventTimestamps.keySet()) {
                zzib.a timestampBuilder = zzcc$zzb.zze();
                if (timestampBuilder.c_4) {
                    timestampBuilder.j();
                    timestampBuilder.c_4 = false;
                }
                zzcc$zzb timestampProto = (zzcc$zzb) timestampBuilder.b;
                // Each timestamp entry carries the filter id under presence bit 1 and the seconds
                // value under bit 2.
                timestampProto.zzc |= 1;
                timestampProto.zzd = eventId;
                long timestamp = eventTimestamps.get(eventId).longValue();
                if (timestampBuilder.c_4) {
                    timestampBuilder.j();
                    timestampBuilder.c_4 = false;
                }
                timestampProto = (zzcc$zzb) timestampBuilder.b;
                timestampProto.zzc |= 2;
                timestampProto.zze = timestamp;
                short_list.add((zzcc$zzb) timestampBuilder.l());
            }
        }
        if (filterBuilder.c_4) {
            filterBuilder.j();
            filterBuilder.c_4 = false;
        }
        zzcc$zzi filter = filterBuilder.b;
        v4<zzcc$zzb> timestampProtos = filter.zze;
        if (!timestampProtos.a()) {
            filter.zze = zzib.l(timestampProtos);
        }
        q3.h(short_list, filter.zze);

        List<zzcc$zzj> short_list_timestamps;
        if (eventTimestampLists == null) {
            short_list_timestamps = Collections.emptyList();
        } else {
            short_list_timestamps = new ArrayList<zzcc$zzj>(eventTimestampLists.size());
            for (int eventId : eventTimestampLists.keySet()) {
                zzib.a data = zzcc$zzj.zze();
                if (data.c_4) {
                    data.j();
                    data.c_4 = false;
                }
                zzcc$zzj dataProto = (zzcc$zzj) data.b;
                dataProto.zzc |= 1;
                dataProto.zzd = eventId;
                List<Long> timestamps = eventTimestampLists.get(eventId);
                // An id mapped to null still yields an entry, holding only its id.
                if (timestamps != null) {
                    // Sorting changes the stored list itself, so the state keeps ascending order
                    // after serializing, e.g. [30, 10, 20] becomes [10, 20, 30].
                    Collections.sort(timestamps);
                    if (data.c_4) {
                        data.j();
                        data.c_4 = false;
                    }
                    dataProto = (zzcc$zzj) data.b;
                    s4 values = dataProto.zze;
                    if (!values.a()) {
                        dataProto.zze = zzib.k(values);
                    }
                    q3.h(timestamps, dataProto.zze);
                }
                short_list_timestamps.add((zzcc$zzj) data.l());
            }
        }
        if (filterBuilder.c_4) {
            filterBuilder.j();
            filterBuilder.c_4 = false;
        }
        filter = filterBuilder.b;
        v4<zzcc$zzj> timestampListProtos = filter.zzf;
        if (!timestampListProtos.a()) {
            filter.zzf = zzib.l(timestampListProtos);
        }
        q3.h(short_list_timestamps, filter.zzf);
        if (bundleBuilder.c_4) {
            bundleBuilder.j();
            bundleBuilder.c_4 = false;
        }
        // The filter is built only after both repeated fields are filled, then set on the bundle
        // that is returned.
        zzcc$zza.r((zzcc$zza) bundleBuilder.b, filterBuilder.l());
        return (zzcc$zza) bundleBuilder.l();
    }

    /**
     * Merges one result into the state at its filter id; each of the four result fields is applied
     * only when non-null, so a missing value leaves earlier state as it was.
     */
    public final void applyResult(EventFilterResult result) {
        int classId = result.getFilterId();
        if (result.evaluated != null) {
            // BitSet.set with a boolean can also clear the bit, so a false result undoes an
            // earlier true.
            evaluatedBits.set(classId, result.evaluated.booleanValue());
        }
        if (result.enabled != null) {
            enabledBits.set(classId, result.enabled.booleanValue());
        }
        if (result.latestTimestamp != null) {
            Long currentTimestamp = eventTimestamps.get(classId);
            long timestamp = result.latestTimestamp / 1000; // Convert it to seconds.
            // Keeps the maximum: with 50 stored, a latestTimestamp of 49000 gives 49 and is
            // dropped, while 51000 would store 51.
            if (currentTimestamp == null || timestamp > currentTimestamp) {
                eventTimestamps.put(classId, timestamp);
            }
        }
        if (result.recordedTimestamp != null) {
            List<Long> timestamps = eventTimestampLists.get(classId);
            // The list is created and stored on the first recorded timestamp for an id.
            if (timestamps == null) {
                timestamps = new ArrayList<Long>();
                eventTimestampLists.put(classId, timestamps);
            }
            if (result.shouldClearTimestamps()) {
                timestamps.clear();
            }
            // When the zzna check and the g0 flag both hold, a reset request also empties the list
            // before the new value is added.
            if (zzna.zzb() && context.service.config.isFlagEnabled(appId, zzaq.g0) && result.shouldResetTimestamps()) {
                timestamps.clear();
            }
            // Under the same two conditions duplicates are skipped: adding 3000 to [3] leaves [3],
            // whereas otherwise the value is appended anyway, giving [3, 3].
            if (zzna.zzb() && context.service.config.isFlagEnabled(appId, zzaq.g0)) {

                // Add the timestamp in seconds.
                long timestamp = result.recordedTimestamp / 1000;
                if (!timestamps.contains(timestamp)) {
                    timestamps.add(timestamp);
                }
            } else {
                timestamps.add(result.recordedTimestamp / 1000);
            }
        }
    }
}
