// Stand-in for Google Play services' PendingResultUtil converter types.
package com.google.android.gms.common.internal;

import app.signin.api.ApiResult;

public class PendingResultUtil {
    /** Converts a result into the value a task completes with. */
    public interface a {
        Object a(ApiResult result);
    }

    /** Maps a failed status to an exception. */
    public interface b_2 {
    }
}
