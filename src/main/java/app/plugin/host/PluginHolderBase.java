/*
 * Empty class that declares no fields or methods of its own.
 */
package app.plugin.host;

public class PluginHolderBase {
}
