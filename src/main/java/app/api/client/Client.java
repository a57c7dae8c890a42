package app.api.client;

/**
 * A connection to one API's service.
 */
public interface Client {
    void connect();

    void disconnect();

    boolean isConnected();
}
