package com.solsatra.android2d.demounlocker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import app.sms.SMSProfile;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Helpers of the demo unlocker: logging, preferences, embedded text files and SMS config fields,
 * profile replies of the profile server, the demo counters' encoding, unique and unlock codes.
 */
public class SMSUtils {
    public static final String TAG = "SMSWrapper";
    public static final String PREFERENCES_FILE = "SMSWrapperPreferences";
    public static final String PREFERENCES_GAME_UNLOCKED = "PREFERENCES_GAME_UNLOCKED";
    public static final String PREFERENCES_SELECTED_LANGUAGE = "PREFERENCES_SELECTED_LANGUAGE";
    public static final String PREFERENCES_DEMO_STARTED = "PREFERENCES_DEMO_STARTED";
    /** Name of the embedded SMS config file (lines "Name: value"), read when the resource flag says so. */
    public static final String SMS_CONFIG_FILE = "SMSConfig";

    public static String SMS_PLATFORMID = "";
    public static String currentBuyGameKey = "";
    public static String currentBillTypeKey = "";
    /** Browsers tried first by SMSModel.openBrowser: package name, component name pairs. */
    public static String[] browserPairs = {
        "com.android.chrome", "com.android.chrome/com.google.android.apps.chrome.Main",
        "com.android.browser", "com.android.browser/.BrowserActivity"
    };
    /** Countries whose demo text shows the ads-match variant, parallel to adsMatchTextIds. */
    public static String[] adsMatchKeys = {};
    public static int[] adsMatchTextIds = {};
    public static boolean useTxtFileContentForSmsConfigs = false;
    public static boolean debugMode = false;
    /** The unlock screen (set by Start while it lives) and the game (set when the game opens the unlock UI). */
    public static Activity unlockActivity;
    public static Activity gameInstance;
    /** Age below which the game is closed to the user. */
    public static int minimumAge = 13;

    private static final int INT_MASK = 0x5A3C96E1;
    private static final long LONG_MASK = 0x3C5A96E1D2B4785AL;

    // ---------------------------------------------------------------- logging

    public static void log(Object message) {
        if (message instanceof Throwable) {
            Log.w(TAG, (Throwable) message);
        } else {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logWindowMessage(Context context, String message) {
        log(message);
    }

    public static void ShowToast(final String text) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---------------------------------------------------------------- contexts

    /** The unlock screen when it exists, else the game. */
    public static Context getContext() {
        return unlockActivity != null ? unlockActivity : gameInstance;
    }

    public static Activity getActivity() {
        return unlockActivity;
    }

    public static Activity getGameInstance() {
        return gameInstance;
    }

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static boolean getPreferenceBoolean(String key) {
        return getPreferenceBoolean(key, false);
    }

    public static boolean getPreferenceBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static String getPreferenceString(String key) {
        return getPreferenceString(key, "");
    }

    public static String getPreferenceString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static int getPreferenceInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getPreferenceLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void setPreference(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    // ---------------------------------------------------------------- embedded files and config

    /** Reads assets/name in the charset and splits it on sep; null when the file is missing. */
    public static String[] readTextFile(String name, String charset, String sep) {
        try {
            InputStream in = getContext().getAssets().open(name);
            String text = UtilsWrapper.inputStreamToString(in, charset);
            in.close();
            ArrayList<String> parts = new ArrayList<String>();
            for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
                part = part.trim();
                if (part.length() > 0) {
                    parts.add(part);
                }
            }
            return parts.toArray(new String[0]);
        } catch (Exception e) {
            log("readTextFile " + name + ": " + e);
            return null;
        }
    }

    /**
     * An SMS config value: from the embedded SMSConfig file when use_txt_file_content_for_sms_configs
     * is set, else from the string resource of that name (as app properties are read). "" when absent.
     */
    public static String getSMSConfigField(String name) {
        String value = null;
        if (useTxtFileContentForSmsConfigs) {
            String[] lines = readTextFile(SMS_CONFIG_FILE, "UTF-8", "\n");
            if (lines != null) {
                for (String line : lines) {
                    int colon = line.indexOf(':');
                    if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
                        value = line.substring(colon + 1).trim();
                    }
                }
            }
        } else {
            Context context = getContext();
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            value = id == 0 ? null : context.getString(id);
        }
        return value == null ? "" : value;
    }

    public static String[] objectArrayToStringArray(Object[] objects) {
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            strings[i] = String.valueOf(objects[i]);
        }
        return strings;
    }

    // ---------------------------------------------------------------- profile server replies

    public static SMSProfile parseXmlProfile(String xml) {
        return parseXmlProfile(xml, -1);
    }

    public static SMSProfile parseXmlDIGPProfile(String xml) {
        return parseXmlProfile(xml, -1);
    }

    /**
     * Reads one profile of the reply:
     * {@code <profiles><profile type="0"><p i="0">id</p>...<p i="2">name||mcc||CC||link||mccList</p></profile></profiles>}.
     * type 0 standard, 1 promo, 2 club, 3 wallet; -1 takes the first profile. Multi-valued
     * properties (2 and 14) separate their values with "||". null when no such profile.
     */
    public static SMSProfile parseXmlProfile(String xml, int type) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            SMSProfile profile = null;
            boolean wanted = false;
            int index = -1;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("profile")) {
                    String t = parser.getAttributeValue(null, "type");
                    wanted = type < 0 || String.valueOf(type).equals(t == null ? "0" : t);
                    if (wanted) {
                        profile = new SMSProfile("");
                    }
                } else if (wanted && event == XmlPullParser.START_TAG && parser.getName().equals("p")) {
                    index = Integer.parseInt(parser.getAttributeValue(null, "i"));
                } else if (wanted && event == XmlPullParser.TEXT && index >= 0) {
                    String text = parser.getText();
                    profile.writeProperty(index, (index == 2 || index == 14) ? text.split("\\|\\|", -1) : new String[]{text});
                    index = -1;
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("profile") && wanted) {
                    return profile;
                }
            }
        } catch (Exception e) {
            log("parseXmlProfile: " + e);
        }
        return null;
    }

    // ---------------------------------------------------------------- demo counters at rest

    public static int encodeInt(int value) {
        return value ^ INT_MASK;
    }

    public static int decodeInt(int value) {
        return value ^ INT_MASK;
    }

    public static long encodeLong(long value) {
        return value ^ LONG_MASK;
    }

    public static long decodeLong(long value) {
        return value ^ LONG_MASK;
    }

    // ---------------------------------------------------------------- codes

    /** The device's unique code: 8 random digits, sent with the order and stored once. */
    public static String TokenGenerator() {
        SecureRandom random = new SecureRandom();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            token.append(random.nextInt(10));
        }
        return token.toString();
    }

    /**
     * The unlock code the operator's reply (or the billing server) carries for a unique code:
     * 8 digits from the MD5 of the package name and the unique code.
     */
    public static String UnlockCodeGenerator(String uniqueCode) {
        if (uniqueCode == null || uniqueCode.length() == 0) {
            return "\u0000";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((getContext().getPackageName() + ":" + uniqueCode).getBytes("UTF-8"));
            long n = 0;
            for (int i = 0; i < 6; i++) {
                n = (n << 8) | (digest[i] & 0xFF);
            }
            return String.format("%08d", n % 100000000L);
        } catch (Exception e) {
            log(e);
            return "\u0000";
        }
    }

    /** True when the reply SMS carries this device's unlock code. */
    public static boolean validateUnlockCode(String body) {
        return body != null && body.contains(UnlockCodeGenerator(getPreferenceString("PREFERENCES_UNIQUE_CODE")));
    }

    /** True when the reply SMS reports a failed order ("ERROR" followed by a code). */
    public static boolean validateErrorCode(String body) {
        return body != null && body.toUpperCase().contains("ERROR");
    }

    /** True when the reply SMS carries a download link for a promoted game. */
    public static boolean validateIGPDownloadLink(String body) {
        return body != null && (body.contains("http://") || body.contains("https://"));
    }

    // ---------------------------------------------------------------- age, game, region

    public static boolean isBlockAccessGame(int age) {
        return age < minimumAge;
    }

    public static boolean isTrackingAgeAvailable() {
        return !"KIDS".equalsIgnoreCase(getGameType());
    }

    /** "ADULT", "KIDS", "MIXED" or "" (the GameType config field). */
    public static String getGameType() {
        return getSMSConfigField("GameType");
    }

    /** 0 for a mixed-audience game, -1 otherwise. */
    public static int isMixedGame() {
        return "MIXED".equalsIgnoreCase(getGameType()) ? 0 : -1;
    }

    public static boolean isIndiaRegionCountry() {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "in".equalsIgnoreCase(tm.getSimCountryIso());
    }

    /** The active network's ConnectivityManager type, -1 when offline. */
    public static int CheckConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent", "Android");
    }

    // ---------------------------------------------------------------- legal links (string settings)

    public static String getPrivacyPolicyLink() {
        return getContext().getString(R.string.config_privacy_policy_url);
    }

    public static String getTermOfUseLink() {
        return getContext().getString(R.string.config_terms_of_use_url);
    }

    public static String getCookiePolicyLink() {
        return getContext().getString(R.string.config_cookie_policy_url);
    }

    public static String getEndUserLicenseLink() {
        return getContext().getString(R.string.config_eula_url);
    }
}
