/*
 * Proxy selector that sends plain http and socket URIs straight to the host and hands every other
 * scheme, https included, to the wrapped selector.
 */
package app.plugin;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ProxySelectorWrapper extends ProxySelector {
    public ProxySelector delegate = null;

    public ProxySelectorWrapper(ProxySelector proxySelector) {
        this.delegate = proxySelector;
    }

    @Override
    public List<Proxy> select(URI uri) {
        // http and socket connections always go direct
        if ("http".equalsIgnoreCase(uri.getScheme()) || "socket".equalsIgnoreCase(uri.getScheme())) {
            ArrayList<Proxy> arrayList = new ArrayList<>();
            arrayList.add(Proxy.NO_PROXY);
            return arrayList;
        }
        // delegate has to be non-null whenever another scheme reaches this line, or select throws
        // NullPointerException.
        return this.delegate.select(uri);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
    }
}
