package app.measurement.internal;

/**
 * The outcome of evaluating one audience filter for an event; null parts were not evaluated.
 */
public final class EventFilterResult {
    private final int filterId;
    private final boolean clearTimestamps;
    private final boolean resetTimestamps;
    public Boolean evaluated;
    public Boolean enabled;
    public Long latestTimestamp;
    public Long recordedTimestamp;

    public EventFilterResult(int filterId, boolean clearTimestamps, boolean resetTimestamps) {
        this.filterId = filterId;
        this.clearTimestamps = clearTimestamps;
        this.resetTimestamps = resetTimestamps;
    }

    public int getFilterId() {
        return filterId;
    }

    /** True when the filter's earlier timestamps no longer count. */
    public boolean shouldClearTimestamps() {
        return clearTimestamps;
    }

    /** True when the filter starts a new sequence. */
    public boolean shouldResetTimestamps() {
        return resetTimestamps;
    }
}
