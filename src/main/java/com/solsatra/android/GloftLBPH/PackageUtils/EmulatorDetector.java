/*
 * Decides whether the game runs on an emulator and keeps the answer in a lazily created singleton.
 * The checks run in tiers, and each tier runs only while nothing has been found: first the CPU
 * vendor combined with the hardware name, then build properties, then property file contents, file
 * names in a few directories, the Wi-Fi SSID, and finally SensorPlugin. Because detected is only
 * ever set to true, a positive result is permanent, and later calls skip every check.
 * detectionReason keeps the message of the tier that matched, but only some tiers set one.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class EmulatorDetector {

    /**
     * Singleton instance
     */
    public static EmulatorDetector instance;

    /**
     * Application context
     */
    public final Context context;

    /**
     * Debug mode
     */
    public static boolean debugMode;

    public static int debugLevel;

    public static String detectionReason = "";

    /**
     * The code treats a true result as the keyword being present in the given file.
     */
    public native static boolean NativeReadFileContent(String filePath, String verifyString);

    /**
     * Different CPU vendors, to find in /proc/cpuinfo
     */
    public final String[] cpuVendors = {
            "intel",
            "amd"
    };

    /**
     * Hardware keywords, to find in android.os.build.HARDWARE
     */
    public final String[] hardwareKeywords = {
            "qcom",
            "exynos",
            "samsungex",
            "universal",
            "hi",
            "kirin",
            "mt"
    };

    /**
     * Directories containing suspicious files. If any file matches emulatorNames, then it's an emulator
     */
    public final String[] suspiciousPaths = {
            "/",
            "/system/user/idc/",
            "/system/usr/idc/",
            "/system/lib/hw/"
    };

    /**
     * Emulator names
     */
    public final String[] emulatorNames = {
            "android_x86",
            "bluestacks",
            ".nox",
            ".memu",
            "vbox86",
            "vm_x86"
    };

    /**
     * Files that may contain emulator name
     */
    public final String[] propFiles = {
            "/selinux_version",
            "/default.prop"
    };

    /**
     * Defines if emulator was detected
     */
    public boolean detected = false;

    /**
     * Set debug mod properties
     *
     * @param mode Debug mode flag
     * @param level Debug level
     */
    public static void setDebug(boolean mode, int level) {
        debugMode = mode;
        debugLevel = level;
    }

    /**
     * Checks CPU, hardware, build properties, files, Wi-Fi SSID and sensors for signs of an emulator.
     *
     * @return true if an emulator was detected
     */
    public static boolean IsGameRunOnEmulator() {
        // Throws when no activity is available, even if the singleton already exists.
        Activity context = SUtils.getActivity();
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // The singleton keeps the context of the activity present on the first call.
        if (instance == null) {
            instance = new EmulatorDetector(context);
        }
        if (!instance.detected) {
            boolean emulatorByCPU = false;
            // One vendor hit is enough, so the loop stops at the first keyword the native check
            // reports.
            for(String each : instance.cpuVendors) {
                if (NativeReadFileContent("/proc/cpuinfo", each)) {
                    emulatorByCPU = true;
                    break;
                }
            }
            instance.recordStep(1);
            boolean emulatorByHardware = false;
            for (String each : instance.hardwareKeywords) {
                // Example: HARDWARE "qcom" lower-cases to "qcom" and matches the first keyword;
                // that counts as an emulator only if a desktop CPU vendor was also found.
                if (Build.HARDWARE.toLowerCase().contains(each)) {
                    emulatorByHardware = true;
                    break;
                }
            }

            instance.recordStep(1);

            // a desktop CPU vendor together with a mobile hardware name means an emulator
            if (emulatorByCPU && emulatorByHardware) {
                instance.detected = true;
                instance.recordStep(0);
                detectionReason = "You are using emulator processor";
            }

            String hardwareLog = " HARDWARE=" + Build.HARDWARE;
            String fingerPrintLog = " FINGERPRINT=" + Build.FINGERPRINT;
            String modelLog = " MODEL=" + Build.MODEL;
            String brandLog = Build.BRAND;
            String deviceLog = Build.DEVICE;
            instance.recordStep(1);

            // A single substring hit is enough. For example, MODEL "Android SDK built for x86"
            // lower-cases to text containing "sdk".
            boolean emulatorByBuildProperties = Build.FINGERPRINT.toLowerCase().contains("generic")
                    || Build.FINGERPRINT.toLowerCase().contains("unknown")
                    || Build.MODEL.toLowerCase().contains("sdk")
                    || Build.MODEL.toLowerCase().contains("emulator")
                    || Build.BRAND.toLowerCase().contains("generic")
                    || Build.DEVICE.toLowerCase().contains("generic");

            // if build prop says build by some emulator, then it's an emulator
            if (emulatorByBuildProperties) {
                instance.detected = true;
                instance.recordStep(0);
                detectionReason = "You are using emulator Build Prop";
            }
        }
        boolean fileWithEmulatorName = false;

        // The file tiers run only when the CPU and build-property tier found nothing.
        if (!instance.detected) {
            // try to find some files with emulator name
            filesLoop:
            for (String emulatorName : instance.emulatorNames) {
                for (String propFile : instance.propFiles) {
                    try {
                        FileReader reader = new FileReader(propFile);
                        BufferedReader br = new BufferedReader(reader);
                        String fileContent = "";
                        String line;

                        while ((line = br.readLine()) != null) {
                            fileContent += line + "; ";

                            // Reading stops at the first line of a file that contains the current
                            // name.
                            if (line.toLowerCase().contains(emulatorName)) {
                                fileWithEmulatorName = true;
                                break;
                            }
                        }

                        instance.recordStep(2); // for reading one more property file

                        br.close();
                        reader.close();
                    } catch (Exception ignored) {
                        fileWithEmulatorName = false;
                    }

                    if (fileWithEmulatorName) {
                        detectionReason = "Fingerprint is emulator";
                        // The labelled break leaves both loops on the first hit.
                        break filesLoop;
                    }
                }
            }

            if (fileWithEmulatorName) {
                instance.recordStep(1);
            }

            boolean geyFileWithEmulatorName = false;

            // Directories are scanned only when no property file matched.
            if (!fileWithEmulatorName) {
                // try to find some geny files
                geyLoop:
                for (String emulatorName : instance.emulatorNames) {
                    for (String suspiciousPath : instance.suspiciousPaths) {
                        try {
                            File files = new File(suspiciousPath);
                            // listFiles returns null for a path that is missing or unreadable. The
                            // length access then throws, and the catch skips that directory.
                            File[] list = files.listFiles();

                            String filesList = "";

                            for (int i = 0; i<list.length; i++) {
                                String fileName = list[i].getName();
                                filesList += fileName + " ";

                                // File names are lower-cased before matching, so an entry is found
                                // anywhere inside a name, regardless of case.
                                if (fileName.toLowerCase().contains(emulatorName)) {
                                    geyFileWithEmulatorName = true;
                                    break;
                                }
                            }

                            instance.recordStep(2);
                        } catch (Exception ignored) {
                        }

                        if (geyFileWithEmulatorName) {
                            detectionReason = "Have some file which being used in emulator";
                            break geyLoop;
                        }
                    }
                }

                if (geyFileWithEmulatorName) {
                    instance.recordStep(1);
                }
            }

            boolean geny = false;

            // The SSID check runs only when both file checks were negative.
            if (!fileWithEmulatorName && !geyFileWithEmulatorName) {
                try {
                    WifiManager wm = (WifiManager) instance.context.getSystemService(Context.WIFI_SERVICE);
                    String wifiSSID = wm.getConnectionInfo().getSSID();
                    instance.recordStep(2);
                    // getSSID usually returns the name in quotes, and the contains test still
                    // matches in that case.
                    geny = wifiSSID.toLowerCase().contains("bluestacks");
                } catch (Exception ignored) {}
                if (geny) {
                    instance.recordStep(1);
                }
            }

            // Any one of the three flags marks detection, but only the two file checks set
            // detectionReason.
            if (fileWithEmulatorName || geyFileWithEmulatorName || geny) {
                instance.detected = true;
                instance.recordStep(0);
            }
        }
        if (!instance.detected) {
            // The sensor check is the last fallback and runs only when every earlier tier came
            // back negative.
            if (SensorPlugin.IsEmulator()) {
                instance.detected = true;
                instance.recordStep(0);
            }
        }

        instance.recordStep(0);

        return instance.detected;
    }

    /**
     * Constructor
     *
     * @param context Application context
     */
    public EmulatorDetector(Context context) {
        this.context = context;
    }

    /**
     * Debug hook; only reads the debug flag.
     */
    public final void recordStep(int loggingMode) {
        boolean debug = debugMode;
    }
}
