/*
 * A second static list of plugin class names, shaped like CorePluginNames, for
 * PluginLoader.loadPlugins.
 */
package app.plugin.loader;

public class PluginNames {
    public static String[] classNames = {
        "com.solsatra.android.GloftLBPH.AndroidLayerUtils",
        "com.solsatra.android.GloftLBPH.AndroidExternalFunctions",
        "com.solsatra.android2d.iap.IAPLibPlugin"
    };
    
    public PluginNames() {
    }
}
