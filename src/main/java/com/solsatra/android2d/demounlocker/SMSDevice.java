/*
 * Gathers a snapshot of the phone's SIM and network identity (operator codes and names, country
 * codes, roaming flag, phone number and, when allowed, the device id), either read from
 * TelephonyManager or supplied by the caller. Both constructors end in init, which fills each
 * field still null from TelephonyManager and replaces blank values with a label describing the SIM
 * state. Static helpers check Wi-Fi and connectivity, choose an external or internal storage
 * directory and map three-letter language codes to shorter ones. The connectivity manager,
 * carrier, Wi-Fi manager and user agent are static and shared by all instances, and init rewrites
 * carrier on every run. init and most helpers read the Context held by SMSUtils, so it must be set
 * first.
 */
package com.solsatra.android2d.demounlocker;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import app.sms.SendResult;

import java.io.File;
import java.util.Locale;

public class SMSDevice
{
    /**
     * Each row maps a three-letter language code to the code getLanguage returns; rows are scanned
     * in order and the first match wins, so "esl" and "spa" both yield "es".
     */
    public static final String[][] languageTable = { { "eng", "en" }, { "fra", "fr" }, { "deu", "de" }, { "esl", "es" }, { "spa", "es" }, { "ita", "it" }, { "jpn", "jp" }, { "por", "br" }, { "por", "pt" } };
    /**
     * Created on the first init call that finds it null, then shared by every instance.
     */
    public static ConnectivityManager connectivityManager;
    /**
     * Replaced with a new SendResult at the end of every init call; getCarrier returns whichever
     * was made last.
     */
    public static SendResult carrier;
    public TelephonyManager telephonyManager;
    public String deviceId = null;
    public String operator = null;
    public String operatorName = null;
    public String simOperator = null;
    public String simOperatorName = null;
    public String phoneNumber = null;
    public String networkCountryIso = null;
    public String simCountryIso = null;
    public String mcc = null;
    public String mnc = null;
    public boolean roaming;
    public static WifiManager wifiManager;
    /**
     * Written on the UI thread from init, so just after init returns it can still be null or hold
     * an older value.
     */
    public static String userAgent;
    
    /**
     * Every field starts null here, so init reads each value from TelephonyManager.
     */
    public SMSDevice() {
        this.init();
    }
    
    /**
     * Builds a device from caller-supplied values, for example mcc=310
     * and mnc=4 give mcc "310", mnc "04" and simOperator "31004".
     */
    public SMSDevice(final int mcc, final int mnc, final String operator, final String operatorName, final String phoneNumber, final String networkCountryIso, final String simCountryIso, final boolean roaming) {
        this.operator = operator;
        this.operatorName = operatorName;
        this.mcc = "" + mcc;
        // Only 1 to 9 get a leading zero at this point; 0 becomes "0" and is padded further down,
        // while a negative value keeps its plain text.
        if (mnc > 0 && mnc < 10) {
            this.mnc = "0" + mnc;
        }
        else {
            this.mnc = "" + mnc;
        }
        SMSUtils.getContext().getResources();
        // The "emergency_calls_only" identifier is looked up by name in the platform's own
        // resources, so the check below compares against the device's localized label.
        final Resources resources = Resources.getSystem();
        final CharSequence text = SMSUtils.getContext().getString(resources.getIdentifier("emergency_calls_only", "string", "android"));
        // No service outside airplane mode, the emergency-only label, an unknown SIM error or a
        // blank operator all count as no usable SIM, and the codes are forced to "000" and "00",
        // so simOperator becomes "00000".
        if ((this.operator.contains("No service") && !SMSModel.isAirplaneModeOn(SMSUtils.getContext().getApplicationContext())) || this.operator.contains(text)
                || this.operator.contains("SIM_ERROR_UNKNOWN") || this.operator.trim().equalsIgnoreCase("")) {
            SMSUtils.log("SMSDevice: Not a valid. Sim is No Service ");
            this.mcc = "000";
            this.mnc = "00";
        }
        // Pads any one-character mnc left after the steps above; for example mnc=0 gives "0", then
        // "00".
        if (this.mnc.length() == 1) {
            this.mnc = "0" + this.mnc;
        }
        // Because simOperator and mcc are already set, init keeps these codes and does not read
        // the SIM operator from TelephonyManager.
        this.simOperator = this.mcc + this.mnc;
        this.simOperatorName = operatorName;
        this.phoneNumber = phoneNumber;
        this.networkCountryIso = networkCountryIso;
        this.simCountryIso = simCountryIso;
        this.roaming = roaming;
        SMSUtils.log("init device " + "mcc: " + this.mcc + " mnc: " + this.mnc + " s_operator:  " + operator + " s_operatorName: " + operatorName + " s_number: " + phoneNumber + " s_networkCountryIso: " + networkCountryIso + " s_simCountryIso: " + simCountryIso + " s_isRoaming: " + roaming);
        // init fills only fields that are still null (plus a "00" phone number), so the caller's
        // values set above take precedence.
        this.init();
    }
    //检查Wifi是否启动
	public static boolean IsWifiEnable() {
		wifiManager = ((WifiManager)SMSUtils.getContext().getSystemService(
				Context.WIFI_SERVICE));
		// Only the fully enabled state counts; the enabling, disabling and unknown states all give
		// false.
		return wifiManager.getWifiState() == wifiManager.WIFI_STATE_ENABLED;
	}
    
    /**
     * Returns the TelephonyManager device id only when a Context is set, privacyMode is not 2 and
     * READ_PHONE_STATE is both declared in the manifest and granted; every other path yields null.
     * It is synchronized on the class, so concurrent callers run one at a time.
     */
    public static synchronized String createDeviceUID() {
        final String s = null;
        if (SMSUtils.getContext() == null) {
            SMSUtils.log("SUtils.getContext() == null");
            SMSUtils.log("You must call SUtils.setContext() first");
            return null;
        }
        SMSUtils.log("IAP-Device", "Try using IMEI");
        String s2;
        if (SMSModel.privacyMode == 2) {
            s2 = s;
        }
        else {
            s2 = s;
            if (DemoUnlock.hasInManifest("android.permission.READ_PHONE_STATE")) {
                s2 = s;
                if (DemoUnlock.hasPermissionReadPhoneState()) {
                    return ((TelephonyManager)SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
            }
        }
        return s2;
    }
    
    public static SendResult getCarrier() {
        return SMSDevice.carrier;
    }
    
    /**
     * Privacy mode 2 returns null before any system service is touched; otherwise the value comes
     * from createDeviceUID, after IsWifiEnable has refreshed wifiManager.
     */
    public static String getDeviceId() {
        if (SMSModel.privacyMode == 2) {
            return null;
        }
        final String model = android.os.Build.MODEL;
        final String device = android.os.Build.DEVICE;
        if (IsWifiEnable() && model != null && device != null) {
            return createDeviceUID();
        }
        return createDeviceUID();
    }
    
    /**
     * Matching ignores case, so "FRA" returns "fr"; a code missing from the table, such as "zho",
     * returns "en", and a null code throws NullPointerException.
     */
    public static String getLanguage(final String type) {
        int i = 0;
        while (i < languageTable.length) {
            if (type.compareToIgnoreCase(languageTable[i][0]) == 0) {
                final String s = languageTable[i][1];
                return s;
            }
            ++i;
        }
        return "en";
    }
    
    /**
     * Every external storage state except removed, unmounted and bad removal takes the external
     * branch and creates the hidden folder there if needed; only those three states fall back to
     * the app's internal files directory.
     */
    public static String getSDPath() {
        final String externalStorageState = Environment.getExternalStorageState();
        if (!"removed".equals(externalStorageState) && !"unmounted".equals(externalStorageState) && !"bad_removal".equals(externalStorageState)) {
            final File directory = new File(Environment.getExternalStorageDirectory(), ".solsatra");
            directory.mkdirs();
            final String absolutePath = directory.getAbsolutePath();
            return absolutePath;
        }
        return SMSUtils.getContext().getFilesDir().getAbsolutePath();
    }
    
    public static String getUserAgent() {
        return SMSDevice.userAgent;
    }
    
    /**
     * True only when the service exists and reports an active, connected network; a missing
     * service, no active network or any exception gives false.
     */
    public static boolean hasConnectivity() {
        final boolean b = false;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager)SMSUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            final boolean connected = activeNetworkInfo.isConnected();
            return connected;
        }
        catch (Exception ex) {
            return b;
        }
    }
    
    /**
     * Fields that are already set are kept, and blank operator names and codes are replaced by the
     * SIM state label, which is therefore computed before those checks.
     */
    public final void init() {
        if (SMSDevice.connectivityManager == null) {
            SMSDevice.connectivityManager = (ConnectivityManager)SMSUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        this.telephonyManager = (TelephonyManager)SMSUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String s = null;
        // SIM states 1, 2 and 3 are absent, PIN required and PUK required; every other state,
        // ready included, yields "SIM_ERROR_UNKNOWN", which then becomes the label used for blank
        // values.
        switch (this.telephonyManager.getSimState()) {
            default: {
                s = "SIM_ERROR_UNKNOWN";
                break;
            }
            case 3: {
                s = "SIM_PUK_REQUIRED";
                break;
            }
            case 2: {
                s = "SIM_PIN_REQUIRED";
                break;
            }
            case 1: {
                s = "SIM_ABSENT";
                break;
            }
        }
        // The device id is fetched at most once per instance, and only outside privacy mode 2 with
        // the permission declared.
        if (SMSModel.privacyMode != 2 && DemoUnlock.hasInManifest("android.permission.READ_PHONE_STATE")) {
            if (this.deviceId == null) {
                this.deviceId = getDeviceId();
            }
        }
        if (this.operator == null) {
            this.operator = this.telephonyManager.getNetworkOperator();
        }
        if (this.operator.trim().length() == 0) {
            this.operator = s;
        }
        if (this.operatorName == null) {
            this.operatorName = this.telephonyManager.getNetworkOperatorName();
        }
        if (this.operatorName.trim().length() == 0) {
            this.operatorName = s;
        }
        if (this.simOperator == null) {
            this.simOperator = this.telephonyManager.getSimOperator();
            // The first three characters of the SIM operator code are the country code (mcc) and
            // the rest are the network code (mnc); for example, "31004" gives "310" and "04".
            if (this.simOperator != null && this.simOperator.trim().length() != 0) {
                this.mcc = this.simOperator.substring(0, 3);
                this.mnc = this.simOperator.substring(3, this.simOperator.length());
            }
        }
        if (this.simOperator.trim().length() == 0) {
            this.simOperator = s;
        }
        if (this.simOperatorName == null) {
            this.simOperatorName = this.telephonyManager.getSimOperatorName();
        }
        if (this.simOperatorName.trim().length() == 0) {
            this.simOperatorName = s;
        }
        // An unknown SIM operator name is replaced by the network operator name when that name is
        // known.
        if (this.simOperatorName.equals("SIM_ERROR_UNKNOWN") && !this.operatorName.equals("SIM_ERROR_UNKNOWN")) {
            this.simOperatorName = this.operatorName;
        }
        if (this.simOperator != null) {
            if (this.mcc == null) {
                this.mcc = this.simOperator.substring(0, 3);
            }
            if (this.mnc == null) {
                this.mnc = this.simOperator.substring(3, this.simOperator.length());
            }
        }
        if (SMSModel.privacyMode != 2 && DemoUnlock.hasInManifest("android.permission.READ_PHONE_STATE")
                && DemoUnlock.hasPermissionReadPhoneState()) {
            // The number is re-read when it is null or the "00" placeholder, and a null left
            // afterwards becomes "00", so phoneNumber is never null once init ends.
            if (this.phoneNumber == null || this.phoneNumber.equals("00")) {
                this.phoneNumber = this.telephonyManager.getLine1Number();
            }
        }
        if (this.phoneNumber == null) {
            this.phoneNumber = "00";
        }
        // Country codes come separately from the network and the SIM, and each stays null only if
        // TelephonyManager returns null.
        if (this.networkCountryIso == null) {
            this.networkCountryIso = this.telephonyManager.getNetworkCountryIso();
        }
        if (this.simCountryIso == null) {
            this.simCountryIso = this.telephonyManager.getSimCountryIso();
        }
        this.roaming = this.telephonyManager.isNetworkRoaming();
        final Locale default1 = Locale.getDefault();
        try {
            getLanguage(default1.getISO3Language());
        }
        catch (Exception ex) {
            final String second = SMSDevice.languageTable[3][1];
        }
        getSDPath();
        try {
            // With no running Start instance nothing is posted and userAgent keeps its previous
            // value; a failure on either thread sets "GL_EMU_001".
            if (Start.instance != null) {
                Start.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SMSDevice.userAgent = SMSUtils.getUserAgent();
                        }
                        catch (Exception ex) {
                            SMSDevice.userAgent = "GL_EMU_001";
                        }
                    }
                });
            }
        }
        catch (Exception ex2) {
            SMSDevice.userAgent = "GL_EMU_001";
            SMSUtils.log(ex2);
        }
        SMSDevice.carrier = new SendResult();
    }
    
    public String getStoredDeviceId() {
        return this.deviceId;
    }
    
    /**
     * Returns the live SIM state code rather than the label worked out in init; telephonyManager
     * is set by init, which both constructors call.
     */
    public int getSimState2() {
        return this.telephonyManager.getSimState();
    }
}
