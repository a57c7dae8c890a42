package app.bundle;

/**
 * Listener of the install-referrer connection: a(0) connected, 1 refused, 2 service missing or too
 * old, 3 connecting or closed.
 */
public interface b_2 {
    void a(int responseCode);
}
