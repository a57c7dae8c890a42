/*
 * Forwards each thermal status change reported by PowerManager to native code.
 */
package app.core;

import android.os.PowerManager;

import com.solsatra.android.GloftLBPH.MainActivity;
import com.solsatra.android.GloftLBPH.PackageUtils.JNIBridge;

public class ThermalStatusListener implements PowerManager.OnThermalStatusChangedListener {
    /**
     * The activity argument is ignored and no state is kept.
     */
    public ThermalStatusListener(MainActivity mainActivity) {
    }

    @Override
    public void onThermalStatusChanged(int newState) {
        JNIBridge.NativeOnThermalStatusChanged(newState);
    }
}
