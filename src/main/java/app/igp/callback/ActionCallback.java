/*
 * A single no-argument action that a holder can run later.
 */
package app.igp.callback;

public interface ActionCallback {
    void invoke();
}
