/*
 * Loads per-SIM-slot SMS profiles and opens links in an external browser. Both loaders pick a
 * source for a slot. When the device looks offline (no connectivity, airplane mode, a SIM state of
 * 0 or 1, an empty subscriber id, or no fast connection), they fall back to cached or bundled
 * data. Otherwise they fetch from the network, silently when s_useSilentLoad is set. Per-slot
 * state lives in the SmsSession and SMSProfileManager that Start.model returns, while the static
 * flags here choose the path. Each background load first cancels the slot's connected player and
 * joins its previous thread, then starts a new one and raises a busy flag until it ends.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import app.log.TextHelper;
import app.sms.SMSProfile;
import app.sms.SmsSession;
import app.sms.FeatureFlags;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds shared static state for the SMS flow, so every caller and every loader thread reads and
 * writes the same fields without any locking.
 */
public class SMSModel {
    public static boolean initialized;
    public static boolean running;
    public static SMSProfileManager profileManager;
    public static SMSLocaleManager localeManager;
    public static int selectedIndex = -1;
    public static String currentText;
    public static String titleText;
    public static String infoText;
    public static String extraText;
    public static int state;
    public static int count;
    public static long startTime;
    public static int retries;
    public static long lastTime;
    public static ArrayList<SMSProfile> profiles;
    public static ArrayList<SMSProfile> activeProfiles;
    /**
     * A null or empty value makes both loaders take the offline path, even when the network is up.
     */
    public static String subscriberId = "";
    /**
     * Written only by loadDIGPProfileInPromoBuild. It is reset to false before each attempt, so it
     * ends true only when the plain online load reports success.
     */
    public static boolean s_loadDIGPSuccess = false;
    public static String lastMessage = "";
    /**
     * When false, loadDIGPProfileInPromoBuild's thread does nothing but clear sending, and
     * loadTnBProfile skips building the profile map.
     */
    public static boolean useLocalProfilesMap = false;
    public static boolean useLoadingScreen = false;
    /**
     * Set true on the offline and silent paths just before loadTncProfiles runs. It is only
     * touched when useLoadingScreen is set.
     */
    public static boolean showLoadingScreen = false;
    public static boolean shown = false;
    public static boolean confirmed = false;
    public static boolean cancelled = false;
    /**
     * Chooses the silent online load, which is always followed by a cache or offline load. Without
     * it, the online load's result is kept as the outcome.
     */
    public static boolean s_useSilentLoad = false;
    public static int retryCount = 0;
    public static int selectedSlot = 0;
    /**
     * Slot whose SIM operator the one-argument saveCacheProfile uses.
     */
    public static int s_defaultSlot = 0;
    public static String[] messages = null;
    public ArrayList<Button> buttons;
    public boolean enabled = true;
    public Dialog dialog = null;

    /**
     * Starts a background load for slotID and returns at once. While it runs, the slot's sending
     * flag is true, and callers poll that flag to learn when it is done.
     */
    public static void loadDIGPProfileInPromoBuild(final int slotID) {
        SMSUtils.log("********* loadDIGPProfileInPromoBuild() ********* slotID= " + slotID);
        SMSUtils.log("Current mXPlayerForDIGP = " + Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer);
        // Aborts an earlier download still connected on this slot so the join below does not wait
        // for it to finish on its own.
        if (Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer != null && Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer.connection.connected)
            Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer.cancelProgress();
        // Waits for the previous loader thread, so at most one load per slot writes primaryPlayer
        // and the manager at a time. An interrupt during the wait is ignored.
        if (Start.model.getSMSProfileListFormSlot(slotID).retryThread != null) {
            try {
                if (Start.model.getSMSProfileListFormSlot(slotID).retryThread != null)
                    Start.model.getSMSProfileListFormSlot(slotID).retryThread.join();
            } catch (Exception e) {
            }
        }
        // Raised before the thread starts, so a poll made right after this call already sees the
        // load as busy.
        Start.model.getSMSProfileListFormSlot(slotID).sending = true;

        // Replaces the handle the join above waited on, so the next call joins this thread.
        Start.model.getSMSProfileListFormSlot(slotID).retryThread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (useLocalProfilesMap) {
                        SMSUtils.log("loadDIGPProfileInPromoBuild Creating device instance");
                        SMSUtils.log("loadDIGPProfileInPromoBuild Creating xplayer instance");
                        SmsSession feed = getSMSProfileListFormSlot(slotID);
                        // Gives the slot a fresh player for this load, which the online branches
                        // below pass to the manager.
                        feed.primaryPlayer = new SMSXPlayer(feed.device);
                        ConnectivityManager connman = (ConnectivityManager)Start.instance.getSystemService("connectivity");
                        connman.getNetworkInfo(1);
                        // Cleared here so that both offline branches and any exception leave the
                        // flag false.
                        s_loadDIGPSuccess = false;

                        // Short-circuits from the left. Each SIM-state test first checks that the
                        // slot's sim info is not null, so a missing record alone never forces the
                        // offline path.
                        if (!UtilsWrapper.hasConnectivity() || isAirplaneModeOn(Start.instance.getApplicationContext()) ||
                                (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() == 1)  || (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() == 0) || subscriberId == null || subscriberId.equalsIgnoreCase("") || !hasFastConnection()) {
                            // Prefers a cached profile over the offline feed shipped with the app.
                            if (!isDIGPProfileCachedForPromoBuild(slotID)) {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromOfflineFeed();
                            } else {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromCache();
                            }
                        } else if (s_useSilentLoad){

                            // The silent load's result is discarded. The slot is then filled from
                            // the cache when one exists, otherwise from the offline feed.
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromOnlineFeedSilently(Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer);
                            if (!isDIGPProfileCachedForPromoBuild(slotID)) {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromOfflineFeed();
                            } else {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromCache();
                            }
                        } else {
                            // This is the only branch whose outcome is recorded in
                            // s_loadDIGPSuccess.
                            s_loadDIGPSuccess  = Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromOnlineFeed(Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer);
                            SMSUtils.log("loadDIGPProfileInPromoBuild s_loadDIGPProfilesForPromoBuilSuccess " + s_loadDIGPSuccess);
                        }

                    }
                } catch (Exception ex) {
                    SMSUtils.log(" *********** " + "loadDIGPProfileInPromoBuild()" + " Exception: " + ex);
                }

                // Runs after the catch, so sending is cleared even when a load throws.
                Start.model.getSMSProfileListFormSlot(slotID).sending = false;
            }
        });
        // Started only after the handle is stored, so the thread and any later caller see the same
        // reference.
        Start.model.getSMSProfileListFormSlot(slotID).retryThread.start();
    }

    /**
     * Loads the profiles for slotID: asynchronously on the slot's pollThread when
     * FeatureFlags.useLoadingWhenDownloadDynamicProfile is set, otherwise on the calling thread.
     */
    public static void loadTnBProfile(final int slotID) {
        SMSUtils.log("********* loadTnBProfile() ********* for slot " + slotID);
        TextHelper.appendBoolAndLog(new StringBuilder().append("SMSWrapperConfig.isUseLoadingWhenDownloadDynamicProfile = "), FeatureFlags.useLoadingWhenDownloadDynamicProfile);
        // Later steps read simOperator from this record without checking it again, so without sim
        // info nothing is loaded.
        if (Start.model.getSimDeviceInfoFormSlot(slotID) == null)
            return;

        if (useLocalProfilesMap) {
            SMSUtils.log("Init map profile and texts in initProfile");
            SMSProfileManager manager = Start.model.getSMSProfileManagerFormSlot(slotID);
            SMSUtils.log("********* SMSProfileManager: loadProfiles map from data *********");
            // Rebuilt from scratch on every call, so names from an earlier load do not survive.
            manager.profilesMap = new HashMap<>();
            // A missing file only logs a message and leaves the map empty. loadProfileTexts still
            // runs afterwards.
            String[] lines = SMSUtils.readTextFile("profilesMap", "UTF-8", "\n");
            if (lines == null) {
                SMSUtils.log("profilesMapis null");
            } else {
                // every '|'-separated name in the second ';' field maps to the whole line
                for (int i = 0; i < lines.length; i++) {
                    // Every line must contain at least one ';'. Without one, split returns a
                    // single element and index 1 throws.
                    String names = lines[i].split(";")[1];
                    int separator;
                    // Peels off one name per pass. For the line "a;X|Y;z", the second field is
                    // "X|Y": the loop stores X, and the line after the loop stores Y, both mapping
                    // to "a;X|Y;z". A name that repeats on a later line is overwritten by that
                    // line.
                    while ((separator = names.indexOf("|")) != -1) {
                        manager.profilesMap.put(names.substring(0, separator), lines[i]);
                        names = names.substring(separator + 1);
                    }
                    // Stores the last name, or the only one when the field has no '|'.
                    manager.profilesMap.put(names, lines[i]);
                }
            }
            // Runs after the map is built, so the texts load against the fresh map.
            Start.model.getSMSProfileManagerFormSlot(slotID).loadProfileTexts();
        }

        if (FeatureFlags.useLoadingWhenDownloadDynamicProfile) {
            // Same cancel-then-join handshake as the promo loader, but on activePlayer and
            // pollThread.
            if (Start.model.getSMSProfileListFormSlot(slotID).activePlayer != null && Start.model.getSMSProfileListFormSlot(slotID).activePlayer.connection.connected) {
                Start.model.getSMSProfileListFormSlot(slotID).activePlayer.cancelProgress();
            }
            if (Start.model.getSMSProfileListFormSlot(slotID).pollThread != null) {
                try {
                    if (Start.model.getSMSProfileListFormSlot(slotID).pollThread != null) {
                        Start.model.getSMSProfileListFormSlot(slotID).pollThread.join();
                    }
                } catch (Exception e) {
                }
            }

            // Resets the loading-screen flag before the thread starts. Only the offline paths set
            // it true again.
            if (useLoadingScreen) {
                showLoadingScreen = false;
            }
            // ready stays true while the thread runs and is cleared after it, even on an
            // exception.
            Start.model.getSMSProfileListFormSlot(slotID).ready = true;
            Start.model.getSMSProfileListFormSlot(slotID).pollThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        SMSUtils.log("loadTnBProfile Creating device instance in initProfile");
                        SMSUtils.log("loadTnBProfile Creating xplayer instance slotID= " + slotID);
                        Start.model.getSMSProfileListFormSlot(slotID).createPlayer();
                        ConnectivityManager connman = (ConnectivityManager)Start.instance.getSystemService("connectivity");
                        connman.getNetworkInfo(1);
                        SMSUtils.log("1 loadTnBProfile set s_loadProfilesSuccess false on initProfile ");
                            // Pessimistic default. Only a server load below can set it true.
                            Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled = false;

                        // Same offline test as the synchronous branch, but it checks
                        // hasFastConnection before airplane mode.
                        if (!UtilsWrapper.hasConnectivity() || !hasFastConnection() || isAirplaneModeOn(Start.instance.getApplicationContext())
                                || (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() ==1)
                                || (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() ==0)
                                || subscriberId == null || subscriberId.equalsIgnoreCase("")
                        ) {
                            // On the cache path, loadTncProfiles runs before the cache load. On
                            // the data path it runs after loadProfilesFromData.
                            if (isProfileCached(Start.model.getSimDeviceInfoFormSlot(slotID).simOperator)) {
                                if (useLoadingScreen) {
                                    showLoadingScreen = true;
                                    Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                                }
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromCache();
                            } else {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromData();
                                if (useLoadingScreen) {
                                    showLoadingScreen = true;
                                    Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                                }
                            }
                        }
                        else {
                            // cacheEnabled keeps the boolean that the server load returns.
                            Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled = Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromServer(Start.model.getSMSProfileListFormSlot(slotID).activePlayer);
                            SMSUtils.log("1 loadTnBProfile set s_loadProfilesSuccess 2 " + Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled);
                        }

                    }
                    catch (Exception ex) {
                        SMSUtils.log("1 *********** " + "loadTnBProfile()" + " Exception: " + ex);
                    }
                    // Placed after the catch so that the slot is always marked idle when the
                    // thread ends.
                    Start.model.getSMSProfileListFormSlot(slotID).ready = false;
                }
            });
            Start.model.getSMSProfileListFormSlot(slotID).pollThread.start();
        } else {

            // Synchronous path: it blocks the caller, and exceptions are logged with a stack trace
            // instead of ending a thread.
            try {
                SMSUtils.log("loadTnBProfile Creating device instance in initProfile ");
                ConnectivityManager connman = (ConnectivityManager)Start.instance.getSystemService("connectivity");
                connman.getNetworkInfo(1);
                SMSUtils.log("2 loadTnBProfile set s_loadProfilesSuccess false on initProfile ");
                    Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled = false;
                SMSUtils.log("loadTnBProfile Creating xplayer instance in initProfile slotID= " + slotID);
                // Created before the online branch, which passes activePlayer to
                // loadProfilesFromServer.
                Start.model.getSMSProfileListFormSlot(slotID).createPlayer();
                if (!UtilsWrapper.hasConnectivity() || isAirplaneModeOn(Start.instance.getApplicationContext()) ||
                        (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() ==1)|| (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() ==0) || subscriberId == null || subscriberId.equalsIgnoreCase("") || !hasFastConnection()) {
                    if (isProfileCached(Start.model.getSimDeviceInfoFormSlot(slotID).simOperator)) {
                        if (useLoadingScreen) {
                            showLoadingScreen = true;
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                        }
                        Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromCache();
                    } else {
                        Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromData();
                        if (useLoadingScreen) {
                            showLoadingScreen = true;
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                        }
                    }
                } else if(s_useSilentLoad){

                    // Runs the silent dynamic load first. The cache or bundled data is then loaded
                    // whatever its result.
                    LoadDynamicProfileInSilent(slotID);

                    // Repeats the offline fallback, so the cache is used when the silent load has
                    // produced one.
                    if (isProfileCached(Start.model.getSimDeviceInfoFormSlot(slotID).simOperator)) {
                        if (useLoadingScreen) {
                            showLoadingScreen = true;
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                        }
                        Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromCache();
                    } else {
                        Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromData();
                        if (useLoadingScreen) {
                            showLoadingScreen = true;
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                        }
                    }

                }
                else {
                    //If on line - load DY
                    Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled = Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromServer(Start.model.getSMSProfileListFormSlot(slotID).activePlayer);
                    SMSUtils.log("2 loadTnBProfile set s_loadProfilesSuccess 2 " + Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled);
                }
            } catch (Exception ex) {
                // Any exception leaves cacheEnabled as it was last set, which is false unless the
                // server load already returned true.
                SMSUtils.log("2 *********** " + "loadTnBProfile()" + " Exception: ");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the URL in an external browser. While an unlock or ads screen is shown,
     * the activity is started from the main thread after returning to the game.
     *
     * @param url
     *            the url
     */
    public static void openBrowser(final String url) {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // The intent is started from outside any activity transition, so it is marked to open in a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With priority on, the first enabled package in browserPairs is used. If none is enabled,
        // the intent stays implicit and the system picks the handler.
        if (Start.openBrowserPriority == true) {
            // browserPairs holds pairs: a package name at an even index, then its flattened
            // component name at the next index. The step of 2 keeps the two aligned.
            for (int i = 0; i < SMSUtils.browserPairs.length; i += 2) {
                final Activity context = Start.instance;
                final String packageName = SMSUtils.browserPairs[i];
                PackageManager pm = context.getPackageManager();
                boolean enabled = false;
                try {
                    // A package that is not installed throws NameNotFoundException. enabled then
                    // stays false, and that entry is skipped.
                    enabled = pm.getApplicationInfo(packageName, 0).enabled;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (enabled) {
                    intent.setComponent(ComponentName.unflattenFromString(SMSUtils.browserPairs[i + 1]));
                    break;
                }
            }
        }
        // While an ads or unlock screen is up, or oneTimeFlag is set, the app first returns to the
        // full game and defers the launch.
        if (SMSUnlockGLAds.adsEnabled == true || DemoUnlock.unlockScreenShown == true || SMS.oneTimeFlag == true) {
            comeBackFullGame();
            // Posting to the main looper runs startActivity on the UI thread after
            // comeBackFullGame has returned, instead of starting it inline.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures, such as no installed handler for the URL, are swallowed, so
                        // the call never throws to its caller.
                        SMSUtils.getGameInstance().startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            // Prefers the game activity and falls back to Start.instance when SMSUtils has no game
            // instance.
            Activity context = SMSUtils.getGameInstance();
            try {
                if (context != null) {
                    context = SMSUtils.getGameInstance();
                } else {
                    context = Start.instance;
                }
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    // caches the profile for the operator of the default SIM slot
    public static void saveCacheProfile(String carrierName) {
        // getSimDeviceInfoFormSlot(s_defaultSlot) must not be null here, because its simOperator
        // is read without a check.
        saveCacheProfile(carrierName, getSimDeviceInfoFormSlot(s_defaultSlot).simOperator);
    }

}
