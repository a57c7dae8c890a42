package app.plugin.loader;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * Implementations need a public no-argument constructor, because PluginLoader creates them
 * reflectively.
 */
public interface Plugin {
    void onInit(Activity activity, ViewGroup viewGroup);

    void onResume();

    void onPause();

    void onStart();

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** MainActivity's resume and pause steps around the engine's: a plugin resumes after it, pauses before it. */
    default void onPreNativeResume() {}

    default void onPostNativeResume() { onResume(); }

    default void onPreNativePause() { onPause(); }

    default void onPostNativePause() {}
}
