/*
 * Periodically reports the connected and nearby Wi-Fi networks to native code through
 * JNIBridge.SetWifiScannerResult, as a status code plus a JSON string. EnableWifiScanner schedules
 * scanTask on a single-thread scheduler. Each run re-checks the Wi-Fi service, its state and
 * location permission into wifiScannerStatus. It then reports the status with empty JSON, reports
 * only the connected network, or starts a system scan whose result broadcast ScanReceiver turns
 * into a full report on the same thread. All state is static and shared by the lifecycle
 * callbacks, the scheduler thread and the receiver, and onInit must supply the activity before
 * scanning is enabled.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiInfoPlugin implements Plugin
{
    public static Activity activity;
    public static WifiManager wifiManager;
    public static ScanReceiver scanReceiver;
    /**
     * One thread serves both scanTask and ScanReceiver's reportTask, so a report never overlaps a
     * scan check.
     */
    public static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Non-null exactly while the periodic task is scheduled; EnableWifiScanner checks it to avoid
     * scheduling twice.
     */
    public static ScheduledFuture scanFuture = null;
    /**
     * Read only when EnableWifiScanner schedules the task, so a change applies after the next
     * disable and enable.
     */
    public static long scanIntervalSeconds = 60;
    /**
     * -1 disabled, 0 ready, 1 no location permission, 2 Wi-Fi not enabled, 3 no WifiManager or an
     * exception while checking.
     */
    public static int wifiScannerStatus = -1;
    /**
     * Volatile because these flags are written by lifecycle and API calls and read on the
     * scheduler thread.
     */
    public static volatile boolean enabled = false;
    public static volatile boolean resumed = true;
    public static volatile boolean receiverRegistered = false;

    public final static Runnable scanTask = new Runnable()
    {
        public void run()
        {
            // Runs only while enabled is true and resumed is false; resumed starts true, and
            // onPause and onDestroy set it, while onResume or DisableWifiScanner clear it.
            if (!enabled || resumed)
            {
                return;
            }

            InitializeWifiScanner();

            // When Wi-Fi is off or unavailable, the status is reported with an empty object and no
            // scan is started.
            if (2 == wifiScannerStatus || 3 == wifiScannerStatus)
            {
                JNIBridge.SetWifiScannerResult(wifiScannerStatus, "{}");
            }
            else if (PermissionPlugin.isLocationPermissionEnabled())
            {
                wifiManager.startScan(); // Obtain scan results from ScanReceiver.
            }
            else
            {
                // This is status 1: without location permission only the connected network is
                // reported, and no scan is started.
                WifiInfo currentWifi = wifiManager.getConnectionInfo();
                JSONObject wifisJson = new JSONObject();
                AppendCurrentWifiInfo(wifisJson, currentWifi);
                JNIBridge.SetWifiScannerResult(wifiScannerStatus, wifisJson.toString());
            }
        }
    };

    @Override public void onStart() {}

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override public void onPause() { resumed = true; }
    @Override public void onResume() { resumed = false; }

    @Override
    public void onInit(Activity newActivity, ViewGroup group)
    {
        activity = newActivity;
    }

    @Override
    public void onDestroy()
    {
        UnregisterScannerReceiver();
        // Setting resumed after unregistering makes any still-scheduled runs return without work.
        resumed = true;
    }

    public static int GetWifiScannerStatus()
    {
        return wifiScannerStatus;
    }

    public static void EnableWifiScanner()
    {
        enabled = true;

        if (scanFuture == null)
        {
            // Zero initial delay runs the first check at once, then at a fixed rate every
            // scanIntervalSeconds (60 by default).
            scanFuture = scheduler.scheduleAtFixedRate(scanTask, 0, scanIntervalSeconds, TimeUnit.SECONDS);
        }
    }

    public static void DisableWifiScanner()
    {
        if (scanFuture != null)
        {
            // Passing true interrupts a run in progress on the scheduler thread.
            scanFuture.cancel(true);
            scanFuture = null;
        }

        UnregisterScannerReceiver();
        // Clearing resumed is the state scanTask needs to run, so a later EnableWifiScanner scans
        // on its first tick even without onResume.
        resumed = false;
        wifiScannerStatus = -1;
        // Native code is told the scanner is off, with an empty JSON object.
        JNIBridge.SetWifiScannerResult(-1, "{}");
    }

    public static void InitializeWifiScanner()
    {
        // The status is recomputed on every call, so a change such as Wi-Fi being switched on is
        // picked up at the next tick.
        if (!enabled)
        {
            wifiScannerStatus = -1;
            return;
        }

        try
        {
            if (wifiManager == null)
            {
                // Fetched once from the application context and cached for later runs.
                wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }

            if (wifiManager == null)
            {
                wifiScannerStatus = 3;
                return;
            }

            if (wifiManager.getWifiState() != 3) // WifiManager.WIFI_STATE_ENABLED
            {
                wifiScannerStatus = 2;
                return;
            }

            if (!PermissionPlugin.isLocationPermissionEnabled())
            {
                wifiScannerStatus = 1;
                return;
            }

            // A receiver is created and registered only once; later ticks reuse it while
            // receiverRegistered stays true.
            if (!receiverRegistered)
            {
                scanReceiver = new ScanReceiver();
                RegisterScannerReceiver();
            }

            wifiScannerStatus = 0;
        }
        catch (Exception ex)
        {
            // Any failure while checking ends as status 3; for example, a null activity throws
            // when the service is fetched.
            wifiScannerStatus = 3;
        }
    }

    public static void RegisterScannerReceiver()
    {
        // Registration also uses activity, which onInit sets.
        if (enabled && (wifiManager != null) && (scanReceiver != null) && !receiverRegistered)
        {
            activity.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            receiverRegistered = true;
        }
    }

    public static void UnregisterScannerReceiver()
    {
        // Only a receiver this class registered is removed, and only while enabled is true;
        // clearing the flag lets a later check register again.
        if (enabled && receiverRegistered && (wifiManager != null) && (scanReceiver != null) && receiverRegistered)
        {
            activity.unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }
    }

    public static void AppendCurrentWifiInfo(JSONObject global, WifiInfo currentWifiInfo)
    {
        try
        {
            // The Wi-Fi NetworkInfo decides whether a connected_wifi entry is written at all.
            ConnectivityManager connManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            JSONObject wifisInfo = new JSONObject();
            boolean connected = mWifi.isConnected();
            // The connected entry is added whenever wifi is connected, even if it stays empty.
            boolean appendToGlobal = connected;

            // An exception here, for instance from calling isEmpty on a null SSID, is caught
            // before the put, leaving global without connected_wifi.
            if (!currentWifiInfo.getSSID().isEmpty() && connected)
            {
                wifisInfo.put("SSID", currentWifiInfo.getSSID());
            }

            if (!currentWifiInfo.getBSSID().isEmpty() && connected)
            {
                wifisInfo.put("BSSID", currentWifiInfo.getBSSID());
            }

            if (appendToGlobal)
            {
                global.put("connected_wifi", wifisInfo);
            }
        }
        catch (Exception e)
        {
            // Nothing to do.
        }
    }

    public static void AppendScannedWifiInfo(JSONObject global, List<ScanResult> scanReport)
    {
        try
        {
            // Sorts the caller's list in place by SSID, then BSSID; if a comparison throws, the
            // list is used in whatever order it has.
            Collections.sort(scanReport, new Comparator()
            {
                @Override
                public int compare(Object obj1, Object obj2)
                {
                    ScanResult info1 = (ScanResult) obj1;
                    ScanResult info2 = (ScanResult) obj2;
                    int cmp = info1.SSID.compareTo(info2.SSID);
                    if (cmp == 0)
                    {
                        cmp = info1.BSSID.compareTo(info2.BSSID);
                    }
                    return cmp;
                }
            });
        }
        catch (Exception e)
        {
            // Sorting failed - nothing to do.
        }

        try
        {
            JSONArray    wifiListsJson = new JSONArray();
            boolean      resultFound = false;

            // A null list or a failure in any entry, such as a null venueName, abandons the whole
            // list, so available_wifis is omitted.
            for (ScanResult allResultInfo : scanReport)
            {
                JSONObject singleWifiInfo = new JSONObject();
                boolean    infoFound = false;

                if (!allResultInfo.SSID.isEmpty())
                {
                    singleWifiInfo.put("SSID", allResultInfo.SSID);
                    infoFound = true;
                }

                if (!allResultInfo.BSSID.isEmpty())
                {
                    singleWifiInfo.put("BSSID", allResultInfo.BSSID);
                    infoFound = true;
                }

                if( Build.VERSION.SDK_INT >= 23)
                {
                    String venue = allResultInfo.venueName.toString();

                    if (!venue.isEmpty())
                    {
                        singleWifiInfo.put("Venue", venue);
                        infoFound = true;
                    }
                }

                // Entries with no SSID, BSSID or venue are left out; an entry with an empty SSID
                // but a BSSID is kept with only its BSSID.
                if (infoFound)
                {
                    wifiListsJson.put(singleWifiInfo);
                    resultFound = true;
                }
            }

            if (resultFound)
            {
                global.accumulate("available_wifis", wifiListsJson);
            }
        }
        catch (Exception e)
        {
            // Nothing to do.
        }
    }

    public static class ScanReceiver extends BroadcastReceiver
    {
        public final Runnable reportTask = new Runnable()
        {
            public void run()
            {
                // Runs on the scheduler thread and combines the current connection with the latest
                // scan results.
                WifiInfo currentWifi = wifiManager.getConnectionInfo();
                List<ScanResult> scanResults = wifiManager.getScanResults();

                JSONObject globalJson = new JSONObject();

                AppendCurrentWifiInfo(globalJson, currentWifi);
                AppendScannedWifiInfo(globalJson, scanResults);

                // Reported with the current status, which is 0 after a successful check.
                JNIBridge.SetWifiScannerResult(wifiScannerStatus, globalJson.toString());
            }
        };

        @Override
        public void onReceive(Context c, Intent intent)
        {
            // onReceive runs on the main thread, so the work is handed to the scheduler, where it
            // runs off that thread and in order with scanTask.
            scheduler.submit(reportTask);
        }
    }
}
