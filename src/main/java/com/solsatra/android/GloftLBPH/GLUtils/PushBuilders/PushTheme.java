package com.solsatra.android.GloftLBPH.GLUtils.PushBuilders;

import com.solsatra.android.GloftLBPH.PushNotification.SimplifiedAndroidUtils;
import com.solsatra.android.GloftLBPH.R;

public class PushTheme {
    /**
     * The large icon: the drawable named by the push's customIcon when there is one, else the app icon.
     */
    public static int getIcon() {
        if (SimplifiedAndroidUtils.customIconFlag && SimplifiedAndroidUtils.customIcon != null && SimplifiedAndroidUtils.context != null) {
            int id = SimplifiedAndroidUtils.context.getResources().getIdentifier(SimplifiedAndroidUtils.customIcon, "drawable", SimplifiedAndroidUtils.context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return R.drawable.icon;
    }
}
