// Stand-in for Google Play services' Drive ExecutionOptions and its builder.
package com.google.android.gms.drive;

public class ExecutionOptions {
    public static class a {
        public int conflictStrategy;
        public String trackingTag;

        public a a(int conflictStrategy) {
            this.conflictStrategy = conflictStrategy;
            return this;
        }

        public a b(String trackingTag) {
            this.trackingTag = trackingTag;
            return this;
        }
    }
}
