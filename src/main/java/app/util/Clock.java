/*
 * Declares three long-valued time readings; implementations decide their sources.
 */
package app.util;

public interface Clock {
    long nowMillis();

    long elapsedMillis();

    long uptimeMillis();
}
