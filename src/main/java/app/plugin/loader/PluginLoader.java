/*
 * Creates plugin objects by reflection from a list of class names and keeps two parallel lists:
 * the instances and their class names. loadPlugins tries each name with Class.forName and then
 * with the system class loader. It instantiates the class through its no-argument constructor and
 * calls onInit on each result that implements Plugin.
 */
package app.plugin.loader;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PluginLoader {
    public ArrayList<Plugin> plugins = null;
    public ArrayList<String> pluginNames = null;

    public PluginLoader() {
        // Both fields start out null, so this branch always runs; the two lists are created
        // together and grow together.
        if (this.plugins == null) {
            this.plugins = new ArrayList<>();
            this.pluginNames = new ArrayList<>();
        }
    }

    public final void loadPlugins(Activity activity, ViewGroup viewGroup, String[] classNames) {
        for (int i = 0; i < classNames.length; i++) {
            String className = classNames[i];
            Class<?> cls = null;
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException ignored) {
            }
            // Fall back to the system class loader; skip classes that cannot be found
            if (cls == null) {
                try {
                    cls = ClassLoader.getSystemClassLoader().loadClass(className);
                } catch (ClassNotFoundException ignored) {
                    continue;
                }
            }
            Object newInstance;
            try {
                // This needs an accessible no-argument constructor. Any failure, including an
                // exception thrown by the constructor, skips that name.
                newInstance = cls.newInstance();
            } catch (Exception ignored) {
                continue;
            }
            // An object that is not a Plugin is created and then dropped without onInit.
            if (newInstance instanceof Plugin) {
                Plugin plugin = (Plugin) newInstance;
                String name = plugin.getClass().getName();
                // A class name already in the list is not stored again, but onInit still runs on
                // the new instance. Loading the same name twice therefore creates two objects,
                // keeps the first and initialises both.
                if (!this.pluginNames.contains(name)) {
                    this.plugins.add(plugin);
                    this.pluginNames.add(name);
                }
                plugin.onInit(activity, viewGroup);
            }
        }
    }
}
