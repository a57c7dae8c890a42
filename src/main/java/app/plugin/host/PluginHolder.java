/*
 * Holds one PluginLoader, which is created empty along with the holder.
 */
package app.plugin.host;

import app.plugin.loader.PluginLoader;

public class PluginHolder {

    public PluginLoader loader;

    public PluginHolder() {
        loader = new PluginLoader();
    }
}
