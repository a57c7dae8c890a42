/*
 * Fully qualified names of plugin classes, kept as a public static array in the form that
 * PluginLoader.loadPlugins takes.
 */
package app.plugin.loader;

public class CorePluginNames {
    /**
     * Order matters: loadPlugins creates and initialises the entries in array order. A name whose
     * class is missing, or which fails to instantiate, is skipped without stopping the rest. The
     * array is public and non-final, so other code can replace or edit it.
     */
    public static String[] classNames = {
        "com.solsatra.android.GloftLBPH.PushNotification.PushNotificationPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.VirtualKeyboardPlugin",
        "com.solsatra.android.GloftLBPH.GLUtils.controller.HidControllerPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.LogoViewPlugin",
        "com.solsatra.android.GloftLBPH.GLUtils.TrackingPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.AppDetectionPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.PermissionPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.ClipboardPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.AudioListenerPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.QALogsPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.AdBlockerPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.SensorPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.InstallReferrerPlugin",
        "com.solsatra.android.GloftLBPH.PackageUtils.WifiInfoPlugin"
    };
    
    public CorePluginNames() {
    }
}
