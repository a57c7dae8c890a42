package app.signin.api;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

/**
 * A result that is not there yet.
 */
public abstract class PendingApiResult {
    /** Blocks until the result is ready or the time is up. */
    public abstract ApiResult await(long time, TimeUnit unit);

    /** Told the final status once the result is ready. */
    public interface StatusListener {
        void onComplete(Status status);
    }
}
