package app.sms;

/**
 * Switches of the SMS unlock wrapper (logged as "SMSWrapperConfig"). freeUnlock and
 * unlockWithoutSms are bypasses of the purchase and stay false.
 */
public class FeatureFlags {
    public static boolean IS_FOR_GL3 = false;
    public static boolean UseAcceleratedFlow = false;
    public static boolean UseBackgroundRestore = false;
    public static boolean UseLanguage = false;
    public static boolean detectLanguageBySim = false;
    public static boolean dynamicProfilesEnabled = false;
    public static boolean freeUnlock = false;
    public static boolean ignoreSimCheck = false;
    public static boolean keepWindowBackground = true;
    public static boolean latamDemoEnabled = false;
    public static boolean latamRequirementNeeded = false;
    public static boolean networkCheckEnabled = false;
    public static boolean notBuyGameWithoutSimCard = false;
    public static boolean readInboxOnUnlock = false;
    public static boolean readSmsPermissionEnabled = true;
    public static boolean requireNetwork = false;
    public static boolean restoreLocalization = true;
    public static boolean silentBillingEnabled = true;
    public static boolean smsEnabled = true;
    public static boolean unlockWithoutSms = false;
    public static boolean useLoadingWhenDownloadDynamicProfile = false;
    public static boolean useWrapperLocalization = false;
    public static boolean waitForProfile = false;
    public static boolean wrapperEnabled = true;
    /** ISO country that replaces the SIM's; null for none. */
    public static String countryOverride = null;
}
