package com.solsatra.android.GloftLBPH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android2d.demounlocker.SMSUtils;

/**
 * The promo alarm set by DemoUnlock.CalculatePromoTime: when it fires, the promo price of the
 * unlock offer applies (PREFERENCES_PROMO_STATE).
 */
public class DemoUnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SMSUtils.log("DemoUnlockReceiver: promo time reached");
        context.getSharedPreferences(SMSUtils.PREFERENCES_FILE, Context.MODE_PRIVATE).edit()
                .putBoolean("PREFERENCES_PROMO_STATE", true).commit();
    }

    /** True once the promo alarm has fired. */
    public static boolean CheckRuleforPromo(Context context) {
        return context != null && context.getSharedPreferences(SMSUtils.PREFERENCES_FILE, Context.MODE_PRIVATE)
                .getBoolean("PREFERENCES_PROMO_STATE", false);
    }
}
