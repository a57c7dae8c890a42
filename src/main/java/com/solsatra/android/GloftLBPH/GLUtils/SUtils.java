/*
 * Static helpers for an Android app: shared access to the application context and current
 * activity, SharedPreferences reads and writes (with a Bundle-based bridge keyed by "np" names),
 * reading and writing files, assets and raw resources, line-based "key=value" settings files,
 * toasts and dialogs on the UI thread, device queries (connectivity, storage, signing
 * certificates, version), zip extraction with a path check, and recursive deletion. The context is
 * fetched lazily from FrameworkApplication and cached in appContext. The activity field must be
 * set through setActivity before any call that posts to the UI thread, reads a raw resource
 * through the activity, or starts the share chooser. Most failures are swallowed and turned into
 * null, "", 0 or false rather than thrown.
 */
package com.solsatra.android.GloftLBPH.GLUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.solsatra.android.GloftLBPH.FrameworkApplication;
import com.solsatra.android.GloftLBPH.MainActivity;
import com.solsatra.android.GloftLBPH.PackageUtils.AndroidUtils;
import com.solsatra.android.GloftLBPH.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SUtils {

    /**
     * Cached by getApplicationContext on first use; while it is null, every preference, asset and
     * device helper fetches it again from FrameworkApplication.
     */
    public static Context appContext = null;
    /**
     * Set by setActivity; read by runOnUiThread, ReadFile(int) and shareInfo, which fail or do
     * nothing while it is null.
     */
    public static Activity activity;
    /**
     * One Toast shared by every ShowToastMessage call, created on first use and then only
     * retargeted, so a new message replaces the text of the current one.
     */
    public static Toast toast;

    /**
     * 0xFFFFFFFF is the int -1; init resets the field to this same value.
     */
    public static int sentinelValue = 0xFFFFFFFF;
    /**
     * Reused buffer that retrieveBarrels fills and returns, so every caller holds the same array
     * and a later call overwrites an earlier result.
     */
    public static int[] signatureHashes = { 0, 0, 0, 0 };

    /**
     * Any exception is swallowed, including the NullPointerException when activity has not been
     * set yet, so the runnable is then silently dropped.
     */
    public static void runOnUiThread(Runnable runnable) {
        try {
            activity.runOnUiThread(runnable);
        } catch (Exception e) {}
    }

    /**
     * npDataType selects the type: 0 int, 1 long, 2 boolean, 3 String. The value is read from the
     * preference file named by npPrefName, with npDefaultValue as the fallback, and stored under
     * npResult in the same Bundle, which is returned. Any other type leaves npResult unset.
     */
    public static Bundle nativeGetPreference(Bundle b) {
        int type = b.getInt("npDataType");
        String key = b.getString("npKey");
        String prefFileName = b.getString("npPrefName");
        switch (type) {
            case 0:
                b.putInt("npResult", getPreferenceInt(getApplicationContext(), key, b.getInt("npDefaultValue"), prefFileName));
                break;
            case 1:
                b.putLong("npResult", getPreferenceLong(getApplicationContext(), key, b.getLong("npDefaultValue"), prefFileName));
                break;
            case 2:
                b.putBoolean("npResult", getPreferenceBoolean(getApplicationContext(), key, b.getBoolean("npDefaultValue"), prefFileName));
                break;
            case 3:
                b.putString("npResult", getPreferenceString(getApplicationContext(), key, b.getString("npDefaultValue"), prefFileName));
                break;
        }
        return b;
    }

    /**
     * Uses the same type codes as nativeGetPreference, reading the value from npData. An unknown
     * type gives null, which setPreference matches to no type, so nothing is stored, although an
     * empty edit is still applied.
     */
    public static void nativeSetPreference(Bundle b) {
        Object value;
        int type = b.getInt("npDataType");
        String key = b.getString("npKey");
        String prefFileName = b.getString("npPrefName");

        switch (type) {
            case 0:
                value = new Integer(b.getInt("npData"));
                break;
            case 1:
                value = new Long(b.getLong("npData"));
                break;
            case 2:
                value = new Boolean(b.getBoolean("npData"));
                break;
            case 3:
                value = new String(b.getString("npData"));
                break;
            default:
                value = null;
        }

        setPreference(getApplicationContext(), key, value, prefFileName);
    }

    /**
     * Each element is converted with toString, so a null element throws NullPointerException.
     */
    public static String[] objectArrayToStringArray(Object[] srcArray) {
        String stringArray[] = new String[srcArray.length];
        for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = srcArray[i].toString();
        }
        return stringArray;
    }

    /**
     * Delegates to the DefReader singleton's decrypt with the same two arguments.
     */
    public static String GetPlainText(String cipherText, String prefKey) {
        return DefReader.getInstance().decrypt(cipherText, prefKey);
    }

    /**
     * Goes through the activity's resources, so activity must be set. Bytes are copied one at a
     * time and decoded with the platform default charset. After an IOException, whatever was read
     * so far is returned.
     */
    public static String ReadFile(int resourceId) {
        InputStream in = activity.getResources().openRawResource(resourceId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int read;
            while ((read = in.read()) != -1) {
                out.write(read);
            }
            in.close();
        } catch (IOException e) {}
        return out.toString();
    }

    /**
     * The buffer is sized from File.length and filled by one read call. A missing or unreadable
     * file makes FileInputStream throw, and the method returns null.
     */
    public static String ReadFile(String fileName) {
        byte[] buffer = null;
        try {
            File f = new File(fileName);
            buffer = new byte[(int) f.length()];
            FileInputStream fin = new FileInputStream(f);
            fin.read(buffer);
            fin.close();
            return new String(buffer);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same byte-by-byte copy as ReadFile(int), but through the application context, so no activity
     * is needed. The raw bytes are returned undecoded.
     */
    public static byte[] ReadFileByte(int resourceId) {
        InputStream in = getApplicationContext().getResources().openRawResource(resourceId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int read;
            while ((read = in.read()) != -1) {
                out.write(read);
            }
            in.close();
        } catch (IOException e) {}
        return out.toByteArray();
    }

    /**
     * Byte form of ReadFile(String): a buffer sized by File.length, one read call, and null on any
     * exception.
     */
    public static byte[] ReadFileByte(String fileName) {
        byte[] buffer = null;
        try {
            File f = new File(fileName);
            buffer = new byte[(int) f.length()];
            FileInputStream fin = new FileInputStream(f);
            fin.read(buffer);
            fin.close();
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the raw bytes of an asset. A single leading '.' is dropped, so ".data/a.bin" opens
     * "data/a.bin". The buffer is sized by available() and filled by readFully. A missing asset
     * gives null.
     */
    public static byte[] getAssetAsString(String source) {
        try {
            if (source.startsWith(".")) {
                source = source.substring(1);
            }
            InputStream is = SUtils.getApplicationContext().getAssets().open(source, AssetManager.ACCESS_BUFFER);
            DataInputStream in = new DataInputStream(is);

            byte[] buffer = new byte[in.available()];
            in.readFully(buffer);
            in.close();

            return buffer;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Scans an asset line by line for the first line that starts with sKey. This is a prefix
     * match, so the key "lang" also matches "language=x". Everything after the first '=' is
     * returned trimmed, for example "lang = en" gives "en". A matching line without '=' is
     * returned whole because indexOf gives -1 and substring starts at 0. If no line matches, the
     * loop ends with sLine null and null is returned.
     */
    public static String getInjectedOverriddenSettings(String s, String sKey) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(SUtils.getApplicationContext().getAssets().open(s)));
            String sLine;
            while ((sLine = reader.readLine()) != null) {
                if (sLine.startsWith(sKey)) {
                    sLine = sLine.substring(sLine.indexOf("=") + 1).trim();
                    break;
                }
            }
            reader.close();
            return sLine;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same lookup as getInjectedOverriddenSettings, but reading a file at path instead of an
     * asset. A missing file or a failed read returns null.
     */
    public static String getOverriddenSetting(String path, String sKey) {
        try {
            FileReader reader = new FileReader(path);
            BufferedReader bReader1 = new BufferedReader(reader);
            String sLine;
            while ((sLine = bReader1.readLine()) != null) {
                if (sLine.startsWith(sKey)) {
                    sLine = sLine.substring(sLine.indexOf("=") + 1).trim();
                    break;
                }
            }
            bReader1.close();
            reader.close();
            return sLine;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the first line starting with sKey is looked for. If one is found, the file is rewritten
     * without that line, keeping every other line, followed by one line break and "sKey=sVal". If none
     * is found, one line break and the pair are appended. Every exception is swallowed.
     */
    public static void setOverriddenSetting(String path, String sKey, String sVal) {
        // A missing file makes FileReader throw before anything is written, so the append branch
        // only runs on an existing file that lacks the key.
        try {
            FileReader reader = new FileReader(path);
            BufferedReader bReader1 = new BufferedReader(reader);
            String sLine;
            int overwrite = 0;
            StringBuilder kept = new StringBuilder();

            while ((sLine = bReader1.readLine()) != null) {
                if (sLine.startsWith(sKey)) {
                    // The line is cut back to its key part, but after the loop it is used only as
                    // a non-null flag meaning the key was found.
                    sLine = sLine.substring(0, sLine.indexOf("=") + 1).trim();
                    break;
                }
                // A line break is added only between lines, so kept never starts with one. For
                // "a=1\nb=2\nc=3" with key "b" and value "5", kept becomes "a=1\nc=3" and the file
                // ends as "a=1\nc=3\nb=5".
                kept.append(kept.length() > 0 ? "\n" : "").append(sLine);
            }
            // The first loop stopped at the matching line, so the lines after it are read here to
            // keep them in the rewritten file.
            if (sLine != null) {
                String rest;
                while ((rest = bReader1.readLine()) != null) {
                    kept.append(kept.length() > 0 ? "\n" : "").append(rest);
                }
            }

            bReader1.close();
            reader.close();

            FileWriter writer;
            BufferedWriter bWriter;

            // Rewriting truncates the file. If the matched line was its only line, kept is empty
            // and the file becomes a line break followed by "sKey=sVal".
            if (sLine != null) {
                writer = new FileWriter(path);
                bWriter = new BufferedWriter(writer);
                bWriter.write(kept.toString());
            } else {
                writer = new FileWriter(path, true);
                bWriter = new BufferedWriter(writer);
            }

            // overwrite stays 0, so this writes one line break in both cases.
            for (; overwrite >= 0; overwrite--) {
                bWriter.newLine();
            }

            bWriter.write(sKey + "=" + sVal);
            bWriter.close();
            writer.close();
        } catch (Exception ex) {}
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case. A missing key, an empty value or
     * any other text gives false.
     */
    public static boolean getOverriddenSettingBoolean(String path, String sKey) {
        String ret = null;
        ret = getOverriddenSetting(path, sKey);
        if (ret != null && ret.length() > 0) {
            return Boolean.valueOf(ret);
        }
        return false;
    }

    /**
     * Looks up a string resource by its name. getIdentifier returns 0 for an unknown name, and
     * then nothing is shown.
     */
    public static void ShowMessageFromID(String msgIDName, int duration) {
        int msgID = getApplicationContext().getResources().getIdentifier(msgIDName, "string", getApplicationContext().getPackageName());

        if (msgID != 0) {
            SUtils.ShowToastMessage(getApplicationContext().getResources().getString(msgID), duration);
        }
    }

    /**
     * Posted to MainActivity's UI thread because dialogs must be built and shown there. The dialog
     * cannot be cancelled, so its only way out is the button, which calls
     * AndroidUtils.ExitApplication(false).
     */
    public static void ShowOfflineZoroDialog() {
        MainActivity.getActivityContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getActivityContext()).create();
                alertDialog.setMessage(getApplicationContext().getString(R.string.banning_text, getApplicationContext()));
                alertDialog.setCancelable(false);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getApplicationContext().getString(R.string.OK, getApplicationContext()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AndroidUtils.ExitApplication(false);
                            }
                        });
                alertDialog.show();
            }
        });
    }

    /**
     * Returns at once when no context is available. The new thread does nothing but post to the UI
     * thread through runOnUiThread, so activity must be set or the message is dropped.
     */
    public static void ShowToastMessage(final String textID, final int duration) {
        final Context c;
        if ((c = getApplicationContext()) == null) {
            return;
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (toast == null) {
                                toast = Toast.makeText(getApplicationContext(), textID, duration);
                            }

                            // Text and duration are updated before the visibility check, so a
                            // toast already on screen is not shown again but carries the new text.
                            toast.setText(textID);
                            toast.setDuration(duration);

                            View v = toast.getView();
                            if (v != null && v.isShown()) {
                                return;
                            }

                            toast.show();
                        } catch (Exception e) {}
                    }
                });
            }
        });

        t.start();
    }

    /**
     * Creates missing parent directories first. Returns false when writing fails.
     */
    public static boolean WriteFile(String fileName, String data) {
        // Stays true when only the first block fails, because the second block tries to open the
        // file anyway and sets the real result.
        boolean ret = true;

        try {
            File file = new File(fileName);

            if (!file.exists()) {
                // A fileName without a parent makes getParent return null, and the resulting
                // exception is swallowed here.
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
        } catch (Exception ex) {}

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            // Encodes with the platform default charset and replaces any earlier content, since
            // the stream is not opened in append mode.
            OutputStreamWriter out = new OutputStreamWriter(fos);

            out.append(data);
            out.flush();

            out.close();
            fos.close();
        } catch (Exception ex) {
            ret = false;
            closeQuietly(fos);
        }

        return ret;
    }

    /**
     * Same create-then-overwrite steps as WriteFile(String, String), writing the bytes unchanged.
     * A null array throws inside the second block and gives false.
     */
    public static boolean WriteFile(String fileName, byte[] data) {
        boolean ret = true;

        try {
            File file = new File(fileName);

            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
        } catch (Exception ex) {}

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            DataOutputStream out = new DataOutputStream(fos);
            out.write(data, 0, data.length);
            out.flush();
            out.close();
            fos.close();
        } catch (Exception ex) {
            ret = false;
            closeQuietly(fos);
        }

        return ret;
    }

    /**
     * Returns a fixed empty string whatever the context.
     */
    public static String getInjectedIGP(Context context) {
        return "";
    }

    public static String getInjectedSerialKey(Context context) {
        return "";
    }

    /**
     * Delegates to getBrowserInfo with bookmarks set to true. The arguments do not change the
     * result.
     */
    public static String GetBrowserBookmarks(String empty1, int empty2, int empty3) {
        return getBrowserInfo(empty1, empty2, empty3, true);
    }

    public static String GetBrowserHistory(String empty1, int empty2, int empty3) {
        return getBrowserInfo(empty1, empty2, empty3, false);
    }

    /**
     * Returns the same fixed JSON for every input, so browser data is never read.
     */
    public static String getBrowserInfo(String empty1, int empty2, int empty3, boolean bookmarks) {
        return "{\"FWDisabled\":true}";
    }

    /**
     * Returns the four-letter text "null", not a null reference.
     */
    public static String GetSerialKey() {
        return "null";
    }

    public static void init() {
        sentinelValue = 0xFFFFFFFF;
    }

    /**
     * Returns versionName for this package. Any exception from the package manager or a missing
     * context gives the fixed fallback "1.5.5".
     */
    public static String getVersionInstalled() {
        try {
            return getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),
                    PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
            return "1.5.5";
        }
    }

    /**
     * Returns 1 only when there is an active network that reports itself connected. A missing
     * context, connectivity service or active network each give 0.
     */
    public static int hasConnectivity() {
        Context c;
        if ((c = getApplicationContext()) == null) {
            return 0;
        }

        ConnectivityManager connectivity = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return 0;
        }

        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

        if (activeNetwork == null) {
            return 0;
        }

        return (activeNetwork.isConnected() ? 1 : 0);
    }

    public static boolean isAirplaneModeOn() {
        // A missing setting defaults to 0, which reads as off.
        return Settings.System
                .getInt(getApplicationContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Writes the setting only when it differs from the current state, then broadcasts
     * ACTION_AIRPLANE_MODE_CHANGED with "state" set to 0 or 1. The system refuses the write (the
     * setting is global since Android 4.2) and keeps that broadcast to itself, so nothing is
     * broadcast unless the write is accepted.
     */
    public static void setAirplaneMode(boolean airplaneEnabled) {
        boolean currentlyEnabled = isAirplaneModeOn();

        if (currentlyEnabled && airplaneEnabled) {
            return; // already on, do nothing
        } else if (!currentlyEnabled && !airplaneEnabled) {
            return; // already off, do nothing
        } else {
            // After the two early returns, the requested state always differs from the current
            // one, so exactly one of these branches runs.
            if (currentlyEnabled && !airplaneEnabled) {
                if (Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)) {
                    Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                    intent.putExtra("state", 0);
                    getApplicationContext().sendBroadcast(intent);
                }
            } else if (!currentlyEnabled && airplaneEnabled) {
                if (Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1)) {
                    Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                    intent.putExtra("state", 1);
                    getApplicationContext().sendBroadcast(intent);
                }
            }
        }
    }

    // Hash codes of up to four signing certificates of this package
    public static int[] retrieveBarrels() {
        Context c;
        signatureHashes[0] = signatureHashes[1] = signatureHashes[2] = signatureHashes[3] = 0;
        if ((c = getApplicationContext()) == null) {
            return signatureHashes;
        }
        PackageInfo sign = null;
        int i = 0;
        try {
            sign = c.getPackageManager().getPackageInfo(SUtils.getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);

            // At most four signatures are copied because the buffer has four slots.
            int signSize = sign.signatures.length < 4 ? sign.signatures.length : 4;

            for (i = 0; i < signSize; i++) {
                signatureHashes[i] = sign.signatures[i].hashCode();
            }
        } catch (Exception ex) {}

        return signatureHashes;
    }

    /**
     * nextDouble lies in [0, 1), so the result covers min to max inclusive. For min 1 and max 6, 6
     * * d + 1 lies in [1, 7) and truncation gives 1 to 6.
     */
    public static int getUniqueCode(int min, int max) {
        Random rand = new Random();
        return (int) ((max - min + 1) * rand.nextDouble() + min);
    }

    /**
     * A failed delete is not reported.
     */
    public static void deleteFile(String filePath) {
        File deleteFile = new File(filePath);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Must be called before runOnUiThread, ShowToastMessage, ReadFile(int) or shareInfo can work.
     */
    public static void setActivity(Activity activiteToSet) {
        activity = activiteToSet;
    }

    /**
     * Does nothing with its arguments.
     */
    public static void logWindowMessage(Context c, String sMessage) {}

    /**
     * Reads four bytes big-endian from offset, masking each with 0xFF so sign extension cannot
     * leak in. For the bytes 01 02 03 04 the result is 0x01020304, which is 16909060. The array
     * needs at least offset + 4 bytes.
     */
    public static int getInt(byte[] bytes, int offset) {
        int ret = 0;
        ret += (bytes[offset] & 0xFF) << 24;
        ret += (bytes[offset + 1] & 0xFF) << 16;
        ret += (bytes[offset + 2] & 0xFF) << 8;
        ret += bytes[offset + 3] & 0xFF;
        return ret;
    }

    // MD5 of the key followed by the base package name, split into four ints
    public static int[] getGLUID(String strPlatformKey) {
        // Stays all zeros if the digest throws.
        int[] binsToRand = new int[4];
        try {
            // "com.solsatra.android.GloftLBPH.GLUtils" minus ".GLUtils" gives
            // "com.solsatra.android.GloftLBPH", which is appended to the key before hashing.
            String strPackageName = SUtils.class.getPackage().getName().replace(".GLUtils", "");
            strPlatformKey = strPlatformKey + strPackageName;
            MessageDigest md5Encrypt = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so a key with non-ASCII characters may
            // hash differently on another charset.
            md5Encrypt.update(strPlatformKey.getBytes());
            byte[] hashCode = md5Encrypt.digest();
            binsToRand[0] = getInt(hashCode, 0x00);
            binsToRand[1] = getInt(hashCode, 0x04);
            binsToRand[2] = getInt(hashCode, 0x08);
            binsToRand[3] = getInt(hashCode, 0x0C);
        } catch (Exception e) {}
        return binsToRand;
    }

    /**
     * "com.solsatra.android." is 21 characters, so "com.solsatra.android.GloftLBPH" gives
     * "GloftLBPH". The prefix is searched anywhere, but the first 21 characters are always the
     * ones cut. Names without the prefix come back whole, and any exception gives "".
     */
    public static String getGameName() {
        try {
            String gameName = getPackage();
            if (gameName.indexOf("com.solsatra.android.") == -1) {
                return gameName;
            } else {
                return gameName.substring("com.solsatra.android.".length() + 0);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Throws NullPointerException when no context is available. getGameName catches this; other
     * callers do not.
     */
    public static String getPackage() {
        return getApplicationContext().getPackageName();
    }

    /**
     * Each target path is destinationFolder + entryName joined without a separator, so
     * destinationFolder normally ends with one. Without it, "/data/out" and "a.txt" give
     * "/data/outa.txt". Entries whose path resolves outside the base are skipped. Parent
     * directories of a file are not created, so a file entry before its directory entry throws,
     * and the method returns false. It returns true once every entry has been read.
     */
    public static boolean genericUnzipArchive(String sourceFile, String destinationFolder) {
        ZipInputStream zinstream = null;
        FileOutputStream outStream = null;
        try {
            FileInputStream stream = new FileInputStream(sourceFile);
            zinstream = new ZipInputStream(new BufferedInputStream(stream));
            ZipEntry zentry = null;
            int size;
            byte[] buffer = new byte[4096];
            String filePath;
            while ((zentry = zinstream.getNextEntry()) != null) {
                String entryName = zentry.getName();
                // Entries that fail the containment check, such as "../x", are skipped instead of
                // stopping the extraction.
                if (!isInsideDestination(destinationFolder, destinationFolder + entryName)) {
                    continue;
                }
                if (zentry.isDirectory()) {
                    (new File(destinationFolder + entryName)).mkdirs();
                    continue;
                }
                filePath = destinationFolder + entryName;
                outStream = new FileOutputStream(filePath);
                while ((size = zinstream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, size);
                }
                outStream.close();
                // Cleared after closing so the finally block does not close it a second time.
                outStream = null;
                zinstream.closeEntry();
            }
            zinstream.close();
            return true;
        } catch (IOException ioe) {
            return false;
        } finally {
            closeQuietly(outStream);
            closeQuietly(zinstream);
        }
    }

    /** Closes c if it is not null; a failure to close is ignored. */
    static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception e) {
        }
    }

    /**
     * The base is "." for an empty destination, the folder itself when it ends with a separator,
     * and otherwise its parent, matching how genericUnzipArchive joins the strings. Both sides are
     * canonicalised, so ".." and symbolic links are resolved before comparing. Adding a separator
     * to the prefix keeps "/data/out2" from counting as inside "/data/out". IOException from
     * getCanonicalPath propagates to the caller.
     */
    private static boolean isInsideDestination(String destinationFolder, String path) throws IOException {
        File base;
        if (destinationFolder.length() == 0) {
            base = new File(".");
        } else if (destinationFolder.endsWith("/") || destinationFolder.endsWith(File.separator)) {
            base = new File(destinationFolder);
        } else {
            base = new File(destinationFolder).getAbsoluteFile().getParentFile();
        }
        if (base == null) {
            return false;
        }
        String basePath = base.getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.equals(basePath) || target.startsWith(prefix);
    }

    /**
     * Returns the application meta-data value under key as text, so an integer value 5 gives "5".
     * A missing key, an empty value, or a null metaData bundle (whose NullPointerException is
     * caught) all give "".
     */
    public static String getMetaDataValue(String key) {
        String value = "";
        try {
            Context context = getApplicationContext();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value1 = ai.metaData.get(key);
            if (value1 != null) {
                value = value1.toString();
            }
            if (TextUtils.isEmpty(value)) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        return value;
    }

    /**
     * The only preference reader that catches exceptions. On failure it returns false rather than
     * defValue.
     */
    public static boolean getPreferenceBoolean(Context context, String key, boolean defValue, String prefFileName) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean getPreferenceBoolean(String key, boolean defValue, String prefFileName) {
        return getPreferenceBoolean(getApplicationContext(), key, defValue, prefFileName);
    }

    /**
     * Unlike getPreferenceBoolean, exceptions propagate, including ClassCastException when the key
     * holds a different type.
     */
    public static int getPreferenceInt(Context context, String key, int defValue, String prefFileName) {
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static int getPreferenceInt(String key, int defaultValue, String prefFileName) {
        return getPreferenceInt(getApplicationContext(), key, defaultValue, prefFileName);
    }

    public static long getPreferenceLong(Context context, String key, long defValue, String prefFileName) {
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    public static long getPreferenceLong(String key, long defValue, String prefFileName) {
        return getPreferenceLong(getApplicationContext(), key, defValue, prefFileName);
    }

    public static String getPreferenceString(Context context, String key, String defValue, String prefFileName) {
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    /**
     * Uses "" as the default when the key is absent.
     */
    public static String getPreferenceString(Context context, String key, String prefFileName) {
        return getPreferenceString(context, key, "", prefFileName);
    }

    public static String getPreferenceString(String key, String prefFileName) {
        return getPreferenceString(getApplicationContext(), key, prefFileName);
    }

    public static String getPreferenceString(String key, String defaultValue, String prefFileName) {
        return getPreferenceString(getApplicationContext(), key, defaultValue, prefFileName);
    }

    /**
     * Returns null when the asset cannot be opened. The caller owns the stream and must close it.
     */
    public static InputStream getResourceAsStream(String name) {
        AssetManager assetManager = getApplicationContext().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(name);
        } catch (IOException e) {}
        return inputStream;
    }

    /**
     * Returns the app-specific external files directory. When getExternalFilesDir returns null,
     * for example with no external storage mounted, it falls back to a fixed path that, unlike the
     * normal result, ends with '/'.
     */
    public static String getSDFolder() {
        String ret = "";
        File externals = getApplicationContext().getExternalFilesDir(null);
        if (externals != null) {
            ret = externals.getAbsolutePath();
        }
        if (ret != "") {
            return ret;
        }
        return "/sdcard/Android/data/com.solsatra.android.GloftLBPH/files/";
    }

    /**
     * Internal app storage. Any exception, such as a missing context, gives "".
     */
    public static String getSaveFolder() {
        try {
            return getApplicationContext().getFilesDir().toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Computes total size, not free space, of the data partition in whole MB: block count times
     * block size, divided by 1024 * 1024. For 2,000,000 blocks of 4096 bytes, 8,192,000,000 /
     * 1,048,576 = 7812.5, which truncates to 7812.
     */
    public static int getTotalSpace() {
        int freeSpaceMb = 0;
        try {
            File data = Environment.getDataDirectory();
            StatFs stat = new StatFs(data.getAbsolutePath());

            if (Build.VERSION.SDK_INT >= 18) {
                freeSpaceMb = (int) ((stat.getBlockCountLong() * stat.getBlockSizeLong()) / (1024 * 1024));
            } else {
                // The cast to long before multiplying keeps the int block count times block size
                // from overflowing.
                freeSpaceMb = (int) (((long) stat.getBlockCount() * stat.getBlockSize()) / (1024 * 1024));
            }

            // A result too large for int can wrap negative on the cast, and it is clamped to 0
            // here.
            if (freeSpaceMb < 0) {
                freeSpaceMb = 0;
            }
        } catch (Exception e) {}

        return freeSpaceMb;
    }

    /**
     * Returns bytes available to the app on the volume holding dest, or 0 on any exception. A path
     * containing the package name is cut before it, so
     * ".../Android/data/com.solsatra.android.GloftLBPH/files" is measured at ".../Android/data/".
     * The directory is created if missing so StatFs has an existing path.
     */
    public static long getFreeSpace(String dest) {
        long freeSpace = 0;

        try {
            File fileStat;

            if (dest.contains(SUtils.getApplicationContext().getPackageName())) {
                fileStat = new File(dest.substring(0,
                        dest.indexOf(SUtils.getApplicationContext().getPackageName())));
            } else if (dest == SUtils.getSDFolder()) {
                fileStat = new File("/sdcard/");
            } else {
                fileStat = new File(dest);
            }

            if (!fileStat.exists()) {
                fileStat.mkdirs();
            }

            StatFs stat = new StatFs(fileStat.getAbsolutePath());

            if (Build.VERSION.SDK_INT >= 18) {
                freeSpace = stat.getAvailableBytes();
            } else {
                freeSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            }
        } catch (Exception e) {}

        return freeSpace;
    }

    /**
     * A random UUID in its 36-character hyphenated text form.
     */
    public static String GenerateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The value type picks the editor call. Any other type, or null, writes nothing, but apply
     * still runs. apply commits to memory at once and writes to disk asynchronously.
     */
    public static void setPreference(Context context, String key, Object data, String prefFileName) {
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, ((Integer) data).intValue());
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) data).booleanValue());
        } else if (data instanceof Long) {
            editor.putLong(key, ((Long) data).longValue());
        }

        editor.apply();
    }

    public static void setPreference(String key, Object data, String prefFileName) {
        setPreference(getApplicationContext(), key, data, prefFileName);
    }

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    public static void removePreference(Context context, String key, String prefFileName) {
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(key);
        editor.apply();
    }

    public static void removePreference(String key, String prefFileName) {
        removePreference(getApplicationContext(), key, prefFileName);
    }

    /**
     * Opens the system share chooser for plain text with p3 as its title. Needs activity to be
     * set, or getActivity returns null and the call throws.
     */
    public static void shareInfo(String title, String message, String p3) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        getActivity().startActivity(Intent.createChooser(sharingIntent, p3));
    }

    /**
     * Does nothing with its argument.
     */
    public static void inGameVideoSetSkipEnabled(boolean bool) {}

    /**
     * Implemented in native code. It can only be called once the native library that defines it is
     * loaded, otherwise it throws UnsatisfiedLinkError.
     */
    public static native void onVideoFinished();

    /**
     * If FrameworkApplication still returns null, nothing is cached and the next call asks again.
     */
    public static Context getApplicationContext() {
        if (appContext == null) {
            appContext = FrameworkApplication.getContext();
        }

        return appContext;
    }

    /**
     * Splits only on '\n', so a '\r' before it stays in the line, and text after the last '\n' is
     * kept as a final line. A missing asset or a decode failure returns null.
     */
    public static String[] readTextFile(String fileName, String charset) {
        // Stays null when the asset is missing, since getResourceAsStream returns null and the
        // NullPointerException is caught, or when decoding fails. In both cases null is returned.
        String fileContent = null;
        InputStream inStream = getResourceAsStream(fileName);

        try {
            // The buffer is sized by available() and filled by one read call.
            byte[] fileBuffer = new byte[inStream.available()];
            inStream.read(fileBuffer);
            fileContent = new String(fileBuffer, charset);
            inStream.close();
        } catch (Exception e) {}
        if (fileContent != null) {
            Vector<String> lines = new Vector<String>();
            String l = "";
            // Each '\n' ends a line, even an empty one. "a\n\nb" gives "a", "" and "b", while
            // "a\nb\n" gives only "a" and "b".
            for (int i = 0; i < fileContent.length(); i++) {
                char c = fileContent.charAt(i);
                if (c == '\n') {
                    lines.addElement(l);
                    l = "";
                } else {
                    l += c;
                }
            }
            if (l.length() > 0) {
                lines.addElement(l);
            }
            String[] lineArray = new String[lines.size()];
            lines.copyInto(lineArray);
            return lineArray;
        } else {
            return null;
        }
    }

    public static boolean removeDirectoryRecursively(String path) {
        File file = new File(path);
        return removeFileDirectoryRecursively(file);
    }

    /**
     * listFiles returns null for a plain file, which is then deleted directly. For a directory,
     * children are removed depth-first before the directory itself.
     */
    public static boolean removeFileDirectoryRecursively(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null)
                return file.delete();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // The child's result is ignored. If something inside could not be deleted, the
                    // final delete of the parent fails and returns false.
                    removeFileDirectoryRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // Also reached for a path that does not exist, where delete returns false.
        return (file.delete());
    }
}
