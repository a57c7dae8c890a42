// Stand-in for Google Play services' ApiExceptionUtil: the exception a failed status stands for.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Status;

public class ApiExceptionUtil {
    public static Exception fromStatus(Status status) {
        String message = status.b != null ? status.b : "";
        return new Exception(status.a + ": " + message);
    }
}
