// Stand-in for Google Play services' Api: a named API descriptor typed by its options.
package com.google.android.gms.common.api;

public final class Api<O> {
    public final String a;

    public Api(String name) {
        this.a = name;
    }
}
