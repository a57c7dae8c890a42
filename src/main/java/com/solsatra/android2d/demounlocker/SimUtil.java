/*
 * Reports the device's SIM slots and the SIMs in them. Each call looks up TelephonyManager or the
 * active subscription list through SMSUtils.getContext(), so that context must be set first. The
 * per-slot readers match a slot to its active subscription and query a TelephonyManager bound to
 * that subscription. The counters walk the slots from 0 up to getPhoneCount and check each one's
 * SIM state.
 */
package com.solsatra.android2d.demounlocker;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** SIM slots of the device, read through TelephonyManager and SubscriptionManager. */
public class SimUtil {

    private static TelephonyManager telephony() {
        return (TelephonyManager) SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * When the slot has no active subscription, slot 0 falls back to the default TelephonyManager
     * and any other slot gives null, which the callers turn into "". For example, with slot 1
     * empty, getSimOperatorFromSlotIndex(1) returns "".
     */
    private static TelephonyManager telephonyForSlot(int slot) {
        SubscriptionInfo info = subscriptionForSlot(slot);
        TelephonyManager tm = telephony();
        return info == null ? (slot == 0 ? tm : null) : tm.createForSubscriptionId(info.getSubscriptionId());
    }

    private static SubscriptionInfo subscriptionForSlot(int slot) {
        for (SubscriptionInfo info : getListSubscriptionInfo()) {
            if (info.getSimSlotIndex() == slot) {
                return info;
            }
        }
        return null;
    }

    /** Number of SIM slots of the device. */
    public static int getSimCount() {
        return telephony().getPhoneCount();
    }

    /** Number of active subscriptions (inserted SIM cards). */
    public static int totalSimAvailable() {
        return getListSubscriptionInfo().size();
    }

    /**
     * When the list is refused with a SecurityException or comes back null, an empty list is
     * returned. Callers then loop zero times instead of failing, and totalSimAvailable reports 0.
     */
    public static List<SubscriptionInfo> getListSubscriptionInfo() {
        List<SubscriptionInfo> list = null;
        try {
            list = SubscriptionManager.from(SMSUtils.getContext()).getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            SMSUtils.log(e);
        }
        return list == null ? new ArrayList<SubscriptionInfo>() : list;
    }

    public static int getSimStateFromSlotIndex(int slot) {
        return telephony().getSimState(slot);
    }

    public static String getSimOperatorFromSlotIndex(int slot) {
        TelephonyManager tm = telephonyForSlot(slot);
        return tm == null ? "" : tm.getSimOperator();
    }

    public static String getNetworkCountryIsoFromSlotIndex(int slot) {
        TelephonyManager tm = telephonyForSlot(slot);
        return tm == null ? "" : tm.getNetworkCountryIso();
    }

    public static String getSimCountryIsoFromSlotIndex(int slot) {
        TelephonyManager tm = telephonyForSlot(slot);
        return tm == null ? "" : tm.getSimCountryIso();
    }

    public static SubscriptionInfo getSubscriptionInfo(int subId) {
        for (SubscriptionInfo info : getListSubscriptionInfo()) {
            if (info.getSubscriptionId() == subId) {
                return info;
            }
        }
        return null;
    }

    /** The first slot holding a ready SIM, 0 when none. */
    public static int getFirstInsertSimSlot() {
        // 0 is returned both when slot 0 is ready and when no slot is ready, so isSimCardAvailable
        // is what tells these two cases apart.
        for (int slot = 0; slot < getSimCount(); slot++) {
            if (getSimStateFromSlotIndex(slot) == TelephonyManager.SIM_STATE_READY) {
                return slot;
            }
        }
        return 0;
    }

    public static boolean isSimCardAvailable() {
        return GetPurchasableSims() > 0;
    }

    /** Number of slots holding a ready SIM that can send the purchase SMS. */
    public static int GetPurchasableSims() {
        int count = 0;
        // Only SIM_STATE_READY counts, so absent or PIN-locked slots are skipped. For example, two
        // slots with one ready SIM give 1.
        for (int slot = 0; slot < getSimCount(); slot++) {
            if (getSimStateFromSlotIndex(slot) == TelephonyManager.SIM_STATE_READY) {
                count++;
            }
        }
        return count;
    }
}
