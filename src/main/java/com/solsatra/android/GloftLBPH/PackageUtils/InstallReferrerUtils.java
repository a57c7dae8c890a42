/*
 * Reads back the referrer cached by InstallReferrerPlugin, returning "" when the context is null
 * or nothing has been stored yet.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class InstallReferrerUtils {

    public static String getReferrer(Context context) {
        if(context != null) {
            SharedPreferences pref = context.getSharedPreferences("rsend_referrer", Context.MODE_PRIVATE);
            return pref.getString("referrer", "");
        } else {
            return "";
        }
    }
}
