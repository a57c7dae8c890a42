package com.solsatra.android2d.demounlocker;

/** Language switch of the unlock screens (same setting as FeatureFlags.UseLanguage). */
public class SMSFlags {
    public static boolean customLanguageEnabled = false;
}
