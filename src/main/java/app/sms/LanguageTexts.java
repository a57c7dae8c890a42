package app.sms;

import com.solsatra.android.GloftLBPH.R;

/** Texts of the first-launch disclaimer popup, one entry per language code. */
public class LanguageTexts {
    public static String[] languageCodes = {"en"};
    public static int[] mainContentIds = {R.string.DISCLAIMER_MAIN_CONTENT};
    public static int[] agreeIds = {R.string.DISCLAIMER_AGREE};
    public static int[] disagreeIds = {R.string.DISCLAIMER_DISAGREE};
}
