/*
 * Immutable value holding a package name and a session id; the constructor always sets flags to
 * 129.
 */
package app.signin.internal;

public final class ClientInfo {
    public final int flags;

    public final String sessionId;

    public final String packageName;

   
    // The boolean argument is not used.
    public ClientInfo(String packageName, String sessionId, boolean isOptional) {
        flags = 129;
        this.packageName = packageName;
        this.sessionId = sessionId;
    }
}
