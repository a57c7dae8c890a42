// Stand-in for Google Play services' Status: a status code and message of an API call.
package com.google.android.gms.common.api;

public final class Status {
    public final int a;
    public final String b;

    public Status(int statusCode, String message) {
        this.a = statusCode;
        this.b = message;
    }

    /** Success is any code up to 0. */
    public boolean p0() {
        return a <= 0;
    }
}
