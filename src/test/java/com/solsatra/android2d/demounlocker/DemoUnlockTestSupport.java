package com.solsatra.android2d.demounlocker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Opens the unlock UI the way the game does and waits for the model to show its first screen. */
final class DemoUnlockTestSupport {
    /** The last Start that launchFromGame brought up. */
    static ActivityController<Start> startController;

    private DemoUnlockTestSupport() {
    }

    /**
     * A supported phone (on the game's device list) with a ready SIM of the stand-in operator
     * (MCC 001, MNC 01) and the unlocker's permissions.
     */
    static void phoneWithSim() {
        ShadowBuild.setManufacturer("Standin");
        ShadowBuild.setModel("Standin Phone");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimOperator("00101");
        tm.setSimOperatorName("Standin Mobile");
        tm.setNetworkOperator("00101");
        tm.setNetworkOperatorName("Standin Mobile");
        tm.setSimCountryIso("tl");
        tm.setNetworkCountryIso("tl");
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setPhoneCount(1);
    }

    /** Clears what a previous run of the unlock screen left in static fields. */
    static void freshStart() {
        Start.model = null;
        Start.instance = null;
        Start.isReceiverRegistered = false;
        Start.smsReceiver = null;
        SMSModel.isProfileInited = false;
        SMSModel.demoHandler = null;
        SMSModel.localeManager = null;
        SMSModel.profileManager = null;
        SMSModel.mainMenuId = 0;
        SMSModel.demoEnded = false;
        SMSModel.simProfilesMap = null;
        SMSModel.lastAction = -1;
        SMSModel.keepWindowBackground = true;
        SMSModel.fullGameStarted = false;
        SMSModel.demoPaused = false;
        SMSModel.hasRemainTime = false;
        SMSModel.isDemoOver = false;
        SMSModel.currentLayoutId = -1;
        SMSModel.countries = null;
        SMSModel.selectedCountry = null;
        SMSModel.carrierProfiles = null;
        DemoUnlock.unlockScreenShown = false;
        SMSUtils.unlockActivity = null;
        SMSUtils.gameInstance = null;
        SUtils.appContext = RuntimeEnvironment.getApplication();
    }

    /** The game opens the unlock UI (DemoUnlock.LaunchDemoUnlock) and Start comes up with the intent it sent. */
    static Start launchFromGame() {
        // the game's activity, not started: the engine and its plugins stay out of these tests
        MainActivity game = Robolectric.buildActivity(MainActivity.class).get();
        MainActivity.instance = game;
        SUtils.setActivity(game);
        DemoUnlock.LaunchDemoUnlock(game);
        Intent sent = shadowOf(game).getNextStartedActivity();
        startController = Robolectric.buildActivity(Start.class, sent).setup();
        waitForModel();
        return startController.get();
    }

    /** launchFromGame, then the first-launch disclaimer (where shown) accepted. */
    static Start launchPastDisclaimer() {
        Start start = launchFromGame();
        android.app.Dialog disclaimer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (disclaimer != null && disclaimer.isShowing()) {
            disclaimer.findViewById(com.solsatra.android.GloftLBPH.R.id.btn_dialog_positive).performClick();
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return start;
    }

    /** A fresh install on a phone with the stand-in operator's SIM, past the disclaimer. */
    static Start launchWithSimPastDisclaimer() {
        freshStart();
        phoneWithSim();
        return launchPastDisclaimer();
    }

    /** Lets ModelInitTask build the model and the main thread run onCreate2. */
    static void waitForModel() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (Start.model != null && (dialog != null && dialog.isShowing()
                    || SMSModel.currentLayoutId != -1 && SMSModel.currentLayoutId != com.solsatra.android.GloftLBPH.R.layout.layout_loading)) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
