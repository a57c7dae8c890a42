/*
 * Passes audio focus changes to native code as a single gained or lost flag.
 */
package app.plugin;

import android.media.AudioManager;

import com.solsatra.android.GloftLBPH.PackageUtils.JNIBridge;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public AudioFocusListener() {
    }

    @Override
    public void onAudioFocusChange(int i) {
        // -2 (AUDIOFOCUS_LOSS_TRANSIENT) and -1 (AUDIOFOCUS_LOSS) both report false, and 1
        // (AUDIOFOCUS_GAIN) reports true. Any other value, such as -3 for a loss where ducking is
        // allowed, is ignored.
        switch (i) {
            case -2:
                JNIBridge.NativeAudioFocusChanged(false);
                return;
            case -1:
                JNIBridge.NativeAudioFocusChanged(false);
                return;
            default:
                switch (i) {
                    case 1:
                        JNIBridge.NativeAudioFocusChanged(true);
                        return;
                    default:
                        return;
                }
        }
    }
}
