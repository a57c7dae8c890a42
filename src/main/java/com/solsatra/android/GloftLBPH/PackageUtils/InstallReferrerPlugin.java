/*
 * On plugin init, reads the install referrer and caches it in the SharedPreferences file
 * "rsend_referrer" under "referrer", which InstallReferrerUtils reads back. If the cached value
 * already contains utm_source, the service is not contacted. Otherwise connectReferrerService
 * walks a connection setup by hand: it checks the client state, finds the Play Store referrer
 * service, checks its version and binds to it. The listener receives a response code. For code 0
 * it fetches the referrer, extracts the value, stores it and disconnects; every other code leaves
 * the cache untouched.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;
import android.view.ViewGroup;

import app.bundle.b_2;
import app.bundle.BundleHolder;
import app.plugin.loader.Plugin;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.commons.InstallReferrerCommons;

import java.net.URI;
import java.util.List;

public class InstallReferrerPlugin implements Plugin {

    public InstallReferrerClient referrerClient;

    public static Activity activity;

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onInit(Activity activity, ViewGroup viewGroup) {

        // The static activity set here is used later by connectReferrerService and saveString.
        this.activity = activity;
        String local_ref = InstallReferrerUtils.getReferrer(activity.getApplicationContext());
        if(local_ref != "") {
            // A cached value containing utm_source stops the lookup, while an empty or different
            // cached value leads to a fresh query on every init.
            if (local_ref.contains("utm_source")) {
                return;
            }
        }
        // Any exception from the setup, including the null-context check below, is swallowed, so
        // init never fails because of the referrer lookup.
        try {
            connectReferrerService();
        } catch (Exception ignored) {
        }
    }

    public final void connectReferrerService() {
        Context context = InstallReferrerClient.newBuilder(activity.getApplicationContext()).a;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // The new client is also stored in referrerClient, which the listener and
        // disconnectReferrerService read later.
        c.a.a.a.a client = (c.a.a.a.a) (referrerClient = new c.a.a.a.a(context));
        b_2 listener =
                new b_2() {
                    public void a(int responseCode) {
                        // Only code 0 is handled. Codes 1, 2 and 3 from the failure paths below
                        // fall through and do nothing.
                        switch (responseCode) {
                            case 0: // response OK
                                BundleHolder response = null;
                                try {
                                    response = referrerClient.a();
                                } catch (RemoteException e) {
                                    // A failed fetch disconnects without saving anything.
                                    disconnectReferrerService();
                                    return;
                                }
                                final String referrerUrl = response.bundle.getString("install_referrer");

                                String stripped_referrer = null;
                                String referrer_value = "";

                                if(referrerUrl != null) {
                                    try {
                                        URI referrerUri = new URI(referrerUrl);
                                        String query = referrerUri.getQuery();
                                        // The value is everything after the first "referrer=" and
                                        // up to any second occurrence.
                                        stripped_referrer = query.split("referrer=")[1];
                                        referrer_value = stripped_referrer;
                                    } catch (Exception ignored) {}

                                    // Example: the bare string "utm_source=a&utm_medium=b" parses
                                    // as a path with no query, so extraction fails and the whole
                                    // string is kept because it contains utm_source.
                                    if(referrer_value.equals("")) {
                                        if(referrerUrl.contains("utm_source") || referrerUrl.indexOf("utm_source") > -1) {
                                            referrer_value = referrerUrl;
                                        }
                                    }
                                }
                                // This save runs even when nothing was extracted, so a null or
                                // unmatched referrer overwrites the cache with "".
                                saveString("rsend_referrer", "referrer", referrer_value);
                                disconnectReferrerService();

                                break;
                        }
                    }
                };

        // When client.b() is true, the listener is invoked at once with 0 instead of binding
        // again.
        if (client.b()) {
            InstallReferrerCommons.logVerbose("InstallReferrerClient",
                    "Service connection is valid. No need to re-initialize.");
            listener.a(0);
        } else {
            // client state: 1 = connecting, 3 = closed
            int state = client.a;
            String message;
            if (state == 1) {
                message = "Client is already in the process of connecting to the service.";
            } else {
                // States other than 1 and 3 start a fresh setup.
                if (state != 3) {
                    InstallReferrerCommons.logVerbose("InstallReferrerClient",
                            "Starting install referrer service setup.");
                    Intent serviceIntent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
                    serviceIntent.setComponent(new ComponentName("com.android.vending",
                            "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
                    List<ResolveInfo> services = client.b.getPackageManager().queryIntentServices(serviceIntent, 0);
                    ServiceInfo serviceInfo;
                    // Only the first resolved service is considered, and it must come from
                    // com.android.vending with a non-null name.
                    if (services != null && !services.isEmpty() && (serviceInfo = services.get(0).serviceInfo) != null) {
                        String packageName = serviceInfo.packageName;
                        String name = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && name != null) {
                            PackageManager packageManager = client.b.getPackageManager();
                            boolean compatible;
                            try {
                                // The installed Play Store must have a versionCode of at least
                                // 80837300, and a missing package counts as incompatible.
                                compatible = packageManager.getPackageInfo("com.android.vending",
                                        PackageManager.GET_META_DATA).versionCode >= 80837300;
                            } catch (PackageManager.NameNotFoundException e) {
                                compatible = false;
                            }
                            if (compatible) {
                                Intent bindIntent = new Intent(serviceIntent);
                                // The connection is kept in client.d so that
                                // disconnectReferrerService can later unbind it.
                                c.a.a.a.a.b_2 connection = (c.a.a.a.a.b_2) (client.d = client.new b_2(listener, null));
                                if (client.b.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE)) {
                                    InstallReferrerCommons.logVerbose("InstallReferrerClient",
                                            "Service was bonded successfully.");
                                    // After a successful bind the method returns without calling
                                    // the listener here.
                                    return;
                                }
                                InstallReferrerCommons.logWarn("InstallReferrerClient",
                                        "Connection to service is blocked.");
                                // A refused bind resets client.a to 0 and reports code 1.
                                client.a = 0;
                                listener.a(1);
                                return;
                            }
                        }
                        InstallReferrerCommons.logWarn("InstallReferrerClient",
                                "Play Store missing or incompatible. Version 8.3.73 or later required.");
                        client.a = 0;
                    } else {
                        client.a = 0;
                        InstallReferrerCommons.logVerbose("InstallReferrerClient",
                                "Install Referrer service unavailable on device.");
                    }
                    // Code 2 covers both a missing service and an incompatible Play Store.
                    listener.a(2);
                    return;
                }
                message = "Client was already closed and can't be reused. Please create another instance.";
            }
            InstallReferrerCommons.logWarn("InstallReferrerClient", message);
            // Code 3 is reported when the client is already connecting or already closed.
            listener.a(3);
        }
    }

    private void disconnectReferrerService() {
        try {
            c.a.a.a.a client = (c.a.a.a.a) referrerClient;
            // mark the client as closed
            client.a = 3;
            if (client.d != null) {
                InstallReferrerCommons.logVerbose("InstallReferrerClient", "Unbinding from service.");
                client.b.unbindService(client.d);
                client.d = null;
            }
            // Errors during teardown are ignored, so a disconnect never propagates an exception
            // into the listener.
            client.c = null;
        } catch (Exception ignored) {
        }
    }

    private void saveString(String folderName, String key, String value) {
        SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(folderName, activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // Both branches write the key, so a null value is stored as an empty string, and apply
        // commits asynchronously.
        if(value != null && value != "") {
            edit.putString(key, value);
        } else {
            edit.putString(key, "");
        }

        edit.apply();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }
}
