/*
 * Holds the shared static state and helper logic for an SMS purchase and demo-unlock flow, all
 * read from the payment profile chosen for the current SIM slot. Almost every method reaches that
 * profile through getSMSProfileManagerFormCurrentSlot() and getCurrentProfileProperty(), so
 * currentSimSlot decides which profile every text, price and layout comes from.
 * checkingSpecialFlow() should run before layouts and texts are built, because it sets
 * compactLayout, isEnUnconnected and the module language. The text builders turn profile strings
 * with placeholder markers into HTML for Html.fromHtml. comeBackFullGame() ends the flow: it
 * finishes the activity, resets the shared flags and can restore a backup profile.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.sms.SMSProfile;
import app.sms.SmsSession;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SMSModel {
    /**
     * Default value for the PREFERENCES_DEMO_ATTEMPTS preference when nothing is stored yet, used
     * by both decreaseDemoTrails() and getDemoTrials().
     */
    public static int ageState;
    /**
     * Set when the confirmation dialog opens and cleared by the first back press, so the dialog
     * needs two back presses before it is dismissed.
     */
    public static boolean buyDialogShowing = false;
    public static String cacheSuffix = "";
    public static String carrierName2;
    public static String cachedProfileText = "";
    public static boolean demoCheckDone;
    /**
     * Kept in encoded form; getDemoTime() runs it through SMSUtils.decodeLong before using it.
     */
    public static long demoStartTime;
    public static SMSProfileManager m_profileManager;
    public static SMSLocaleManager m_localeManager;
    public static int currentLayoutId = -1;
    public static String currentLanguage = "";

    public static String languageCode = "";
    public static String currentNetworkName;
    /**
     * Keys are SIM slot indices stored as strings and parsed with Integer.parseInt in
     * getFirstAvailableSlotIndex().
     */
    public static HashMap<String, SmsSession> m_simProfilesMap;

    public static boolean codeEntryMode = false;
    public static boolean glClubEnabled;
    public static boolean recoveryNoteShown;
    public static boolean unlockPending = false;
    public static boolean demoFinished = false;
    public static boolean actionProfilesEnabled = false;
    /*! To check we are in a countries which carriers don't allow double confirm.
     */
    public static boolean compactLayout = false;

    public static boolean isEnUnconnected = false;
    public static boolean isSpecialFlowPending = false;
    public static boolean demoEndedFlag = false;

    public static boolean balanceLow = false;
    public static boolean adsDismissed = false;
    public static boolean isLegalTextShown = false;
    /*! \id Index of profile (SIM Card) used for payment
     */
    public static int currentSimSlot = 0;
    public static boolean demoEnded = false;

    public ArrayList<Button> buttons;
    public boolean active = true;
    public Dialog dialog = null;

    /**
     * Uses the slot chosen for payment, so changing currentSimSlot changes the result with no
     * other call.
     */
    public static int getAction() {
        return getAction(currentSimSlot);
    }

    /**
     * Splits on every '~' and keeps empty pieces, unlike String.split, which drops trailing ones.
     * For example "a~~b" gives ["a","","b"], "abc~" gives ["abc",""] and a string with no '~'
     * gives a one-element array. A null input returns null.
     */
    public static String[] getArraysFromString(String in) {
        if (in == null)
            return null;


        String tmp = new String(in);
        String[] sArray;
        Vector<String> v = new Vector<String>();

        int i;
        do {
            i = tmp.indexOf('~');
            if (i != -1) {
                v.addElement(tmp.substring(0, i));
                tmp = tmp.substring(i + 1, tmp.length());
            } else
                v.addElement(tmp);
        } while (i != -1);

        sArray = new String[v.size()];
        v.copyInto(sArray);
        return sArray;
    }

    public static String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Only does anything when the current slot has a profile. With demoEndedFlag set, it reads a
     * two-line file: a match against the first line's list turns compactLayout on, and a match of
     * cacheSuffix against the second line's list turns it off again. The flow check at the end can
     * still turn it on whatever the file said.
     */
    public static void checkingRemoveDoubleConfirm() {
        String szFlow;
        int i;
        if (getSMSProfileManagerFormCurrentSlot().getCurrentProfile() != null) {

            if (demoEndedFlag) {
                compactLayout = false;

                // line 1 lists the countries to match, line 2 the flows to exclude
                String smsInfoRemoveDoubleConfirmStr[] = SMSUtils.readTextFile("smsInfoRemoveDoubleConfirm", "UTF-8", "\n");
                // Lines are split on "\n", so a trailing "\r" from CRLF files is stripped here, or
                // the last list entry would never match.
                smsInfoRemoveDoubleConfirmStr[0] = smsInfoRemoveDoubleConfirmStr[0].replace("\n", "").replace("\r", "");
                smsInfoRemoveDoubleConfirmStr[1] = smsInfoRemoveDoubleConfirmStr[1].replace("\n", "").replace("\r", "");

                // Only the text after the first ':' is the list. For example "key:Germany,Austria"
                // becomes "Germany,Austria" and then the entries Germany and Austria. A line with
                // no ':' is used whole, because indexOf returns -1.
                szFlow = smsInfoRemoveDoubleConfirmStr[0].substring(smsInfoRemoveDoubleConfirmStr[0].indexOf(":") + 1, smsInfoRemoveDoubleConfirmStr[0].length());
                String[] szTempArray = szFlow.split(",");
                for (i = 0; i < szTempArray.length; i++) {
                    // Property 2 is the value compared with country names elsewhere in this class.
                    // The match ignores case but not spaces, so "Germany, Austria" would not match
                    // "Austria".
                    if (getCurrentProfileProperty(2).equalsIgnoreCase(szTempArray[i])) {
                        compactLayout = true;
                        break;
                    }
                }

                szFlow = smsInfoRemoveDoubleConfirmStr[1].substring(smsInfoRemoveDoubleConfirmStr[1].indexOf(":") + 1, smsInfoRemoveDoubleConfirmStr[1].length());
                String[] szTempArray2 = szFlow.split(",");

                for (i = 0; i < szTempArray2.length; i++) {
                    if (cacheSuffix.equalsIgnoreCase(szTempArray2[i])) {
                        compactLayout = false;
                        break;
                    }
                }

            }


            String SMSFlow = getCurrentProfileProperty(15);
            if (actionProfilesEnabled) {
                SMSFlow = getCurrentProfileProperty(15);
            }

            // Runs whether or not demoEndedFlag is set, so the profile's own flow can force
            // compactLayout on even after the file lists cleared it.
            if (SMSFlow != null && isFlowRemoveDoubleConfirm(SMSFlow)) {
                compactLayout = true;
            }

        }
    }

    /*!
        \brief function call checking special flow
    */
    public static void checkingSpecialFlow() {
        // The order matters: isEnUnconnected and compactLayout are both set before the
        // compact-layout branch below reads them.
        checkTurkey();

        isEnUnconnected = checkMCCMNCforIndiaAirtelflow();

        checkingRemoveDoubleConfirm();

        // In compact mode any pending special flow is cancelled, and the SMS module switches to
        // English unless action profiles are on or the demo has ended.
        if (compactLayout) {
            isSpecialFlowPending = false;
            if (!actionProfilesEnabled && !demoEnded)
                DemoUnlock.setLanguageForSMSModule("EN", false);
        }

    }


    /**
     * Tears down the purchase screen and returns to the game. Default localization is restored
     * first, so strings built afterwards use the game's own language.
     */
    public static void comeBackFullGame() {

        SMSUtils.log("SMSModel: ***** comeBackFullGame() *****  SMS.DIGP= " + SMS.wrapperLaunchPending);
        if (Start.instance != null) {

            if (m_localeManager == null)
                m_localeManager = SMSLocaleManager.getInstance(Start.instance);
            m_localeManager.restoreLocalizationDefault();
        }
        demoFinished = true;

        // The finish is posted to the main looper rather than called directly, so it also works
        // off the UI thread. When called on the UI thread, the flag resets below run before the
        // activity finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Start.instance.finish();
            }
        });
        SMS.wrapperLaunchPending = false;
        SMS.igpLaunchMode = 0;
        DemoUnlock.unlockScreenShown = false;
        DemoUnlock.lastScreenType = 0;
        // Restores the backup profile only after a recovery note was shown. With action profiles
        // on, the standard profile is restored from the second backup before the current profile
        // is replaced.
        if (SMSModel.recoveryNoteShown && getSMSProfileManagerFormCurrentSlot().getBackupProfile() != null) {

            if (actionProfilesEnabled)
                getSMSProfileManagerFormCurrentSlot().setStandardProfile(getSMSProfileManagerFormCurrentSlot().getSecondBackupProfile());

            getSMSProfileManagerFormCurrentSlot().setCurrentProfile(getSMSProfileManagerFormCurrentSlot().getBackupProfile());
        }

        recoveryNoteShown = false;
        Wallet.m_flowId = -1;
    }

    /**
     * Returns the text shown after the price: "" when there is no profile, the MCC is Latin
     * American, the default SMS SIM can't be detected, or the profile is a WAP one. Otherwise the
     * text comes, in order, from the profile postfix, the profile text "price_postfix", a fixed
     * Bangladesh string, or localized tax text. Under action profiles the result can be null, so
     * callers must handle null as well as "".
     */
    public static String getPlusSMSCostText(String currentLanguageAPXT) {
        String plusText = "";
        SMSProfile sp = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        if (null == sp || CheckMCCLatam() || !SMSModel.isDetectableDefaultSMSSim()) {
            return "";
        }

        if (checkWapProfile(getSMSProfileManagerFormCurrentSlot().getCurrentProfile()))
            return "";
        String smsText = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);

        // The literal string "null" counts as missing here, as well as a real null or "".
        String smsPromoterLevel = getCurrentProfileProperty(14, 13);

        // without a postfix in the profile, look it up in the profile texts
        if ((smsPromoterLevel == null || smsPromoterLevel.equalsIgnoreCase("null") || smsPromoterLevel.equalsIgnoreCase(""))
                && ((null != smsText) && (!smsText.equalsIgnoreCase("null")) && (!smsText.equalsIgnoreCase("")))) {
            smsPromoterLevel = getSMSProfileManagerFormCurrentSlot().getProfileText(smsText, "price_postfix", "any", languageCode);
        }

        if (smsPromoterLevel != null && !smsPromoterLevel.equalsIgnoreCase("null")
                && !smsPromoterLevel.equalsIgnoreCase("")) {
            // A postfix that already has a '(' is only prefixed with a space. Otherwise it is
            // wrapped, so "VAT" becomes " (VAT)".
            if (smsPromoterLevel.indexOf('(') > -1) {
                plusText = "" + " " + smsPromoterLevel;
            } else {
                plusText = "" + " (" + smsPromoterLevel + ")";
            }
        } else if ((getCurrentProfileProperty(2)).equalsIgnoreCase("Bangladesh")) {
            plusText = " +(VAT,SD & SC)";
        } else {
            // Localized text is used only when property 5 is exactly "1". In code-entry mode
            // outside the India region it is the plus-SMS-cost string; otherwise it is the taxes
            // string.
            if (getCurrentProfileProperty(5) != null && getCurrentProfileProperty(5).equalsIgnoreCase("1")) {
                Resources res = getResourceLocalize(currentLanguageAPXT);
                if (codeEntryMode && !CheckIndiaRegion()) {
                    plusText = " " + res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_PLUS_SMS_COST);
                } else {
                    plusText = "" + " " + res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
                }
            }

            if (actionProfilesEnabled) {
                if (!getSMSProfileManagerFormCurrentSlot().isProfileHaveDeliveryType(getSMSProfileManagerFormCurrentSlot().getCurrentProfile())) {
                    plusText = null;
                }
            }
        }
        return plusText;
    }

    // set buy confirmation screen interface
    public static int getBuyConfirmationLayout() {
        int flowId;


        SMSUtils.log(" *********** getBuyConfirmationLayout *********** ");
        // check flow id
        flowId = Integer.parseInt(getCurrentProfileProperty(15));

        SMSUtils.log(" *********** getBuyConfirmationLayout *********** flow id = " + flowId);

        switch (flowId) {
            // germany dialog
            case 2:
            case 5: {
                return com.solsatra.android.GloftLBPH.R.layout.layout_buy_confirmation_german;
            }

            case 17:
                return com.solsatra.android.GloftLBPH.R.layout.layout_buy_confirmation_sp;

            default: {
                return com.solsatra.android.GloftLBPH.R.layout.layout_buy_confirmation;
            }

        }
    }


    /**
     * Builds a confirmation dialog that can't be cancelled, with its body taken from profile text
     * (14, 7) rendered as HTML and made scrollable. OK dismisses and then calls
     * Start.instance.onBuyConfirmed(); the later button only dismisses.
     */
    public static Dialog createTurkeyConfirmationDialog() {
        buyDialogShowing = true;
        final Dialog dialog = new Dialog(Start.instance);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.solsatra.android.GloftLBPH.R.layout.layout_buy_confirmation_turkey);
        dialog.setCancelable(false);
        dialog.setTitle(null);


        Button laterButton = (Button) dialog.findViewById(com.solsatra.android.GloftLBPH.R.id.button_later);
        laterButton.setText(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_POPUP_CANCEL);

        Button btnOk = (Button) dialog.findViewById(com.solsatra.android.GloftLBPH.R.id.button_ok);
        btnOk.setText(com.solsatra.android.GloftLBPH.R.string.COMMAND_OK);

        TextView textView = (TextView) dialog.findViewById(com.solsatra.android.GloftLBPH.R.id.textView1);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(Html.fromHtml(getCurrentProfileProperty(14, 7)));

        btnOk.setOnClickListener(new View.OnClickListener() {
            /**
             * Respond to the user clicking on the Ok button.
             * @param v The view clicked
             */
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Start.instance.onBuyConfirmed();
            }
        });


        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The repeat-count check ignores auto-repeat from a held key. Returning false
                // leaves the key to the dialog, but because setCancelable(false) was called, back
                // never dismisses it by itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (!buyDialogShowing) {
                        dialog.dismiss();
                    } else {
                        buyDialogShowing = false;
                    }
                }
                return false;
            }
        });


        return dialog;
    }

    /**
     * Turns the generic UI markers into HTML. #GAME_NAME# becomes the app name inside <big>, so
     * the result is meant for Html.fromHtml.
     */
    public static String fixTextGenericUI(String original) {
        StringBuffer sb = new StringBuffer(original);
        replaceAll(sb, "#C_GREEN_BEGIN#", "<font color='green'>");
        replaceAll(sb, "#C_GREEN_END#", "</font>");
        replaceAll(sb, "#GAME_NAME#",
                "<big>" + Start.instance.getString(com.solsatra.android.GloftLBPH.R.string.app_name) + "</big>");

        return sb.toString();
    }

    /**
     * Turns profile text markers into HTML: '^' becomes a line break, (BULLET) becomes '*', and
     * the red-font markers become a font tag.
     */
    public static String fixTextToDraw(String original) {
        StringBuffer sb = new StringBuffer(original);
        replaceAll(sb, "^", "<BR>");
        replaceAll(sb, "(BULLET)", "*");
        replaceAll(sb, "(FONT_RED_BEGIN)", "<font color='#ff0000'>");
        replaceAll(sb, "(FONT_RED_END)", "</font>");

        return sb.toString();
    }

    /**
     * Builds the buy text used when an error occurs. It prefers profile text (14, 3) if an SMS was
     * already sent, then (14, 2), then a localized fallback with price and currency. A " | "
     * separated second part is then added. Returns "" when there is no activity, manager or
     * profile.
     */
    public static String getBuyTextWhenError() {
        SMSUtils.log("******************** getBuyTextWhenError() *******************");
        if (SMSUtils.getActivity() == null ||
                getSMSProfileManagerFormCurrentSlot() == null || getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
            return "";
        }

        String buyText = null;
        if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            buyText = getCurrentProfileProperty(14, 3);
        }

        if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(buyText)) {
            buyText = getCurrentProfileProperty(14, 2);
        }
        buyText = fixTextToDraw(buyText);

        // Denmark always uses the localized fallback, even when the profile supplies valid text.
        if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(buyText) || (getCurrentProfileProperty(2)).equalsIgnoreCase("Denmark")) {
            buyText = SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION);

            if (getCurrentProfileProperty(5).equalsIgnoreCase("1")) {
                buyText += " " + SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
            }
            buyText = (String) replaceText(buyText, getCurrentProfileProperty(10), getCurrentProfileProperty(4));
        }
        // Germany, Austria, Denmark and SFR profiles also set SMS.legalTouchText as a side effect.
        // All other profiles only get the legal-touch label added to buyText.
        if (getCurrentProfileProperty(2).equalsIgnoreCase("Germany") || getCurrentProfileProperty(2).equalsIgnoreCase("Austria") || getCurrentProfileProperty(2).equalsIgnoreCase("Denmark") || SMS.CheckProfileSFR()) {

            if (!SMS.CheckProfileSFR()) {
                buyText += " | " + SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_BUY_TOUCH);

                SMS.legalTouchText = SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
            } else    // SFR
            {
                String priceFullTxt = getCurrentProfileProperty(4);

                buyText = SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_BUY_TOUCH);

                // For SFR the whole buy text is replaced. The legal text drops the last three
                // characters of property 4, so that property must be at least three characters
                // long.
                SMS.legalTouchText = SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MENUITEM_BUY_NOW_CONFIRM) + " " + getCurrentProfileProperty(10)
                        + " " + priceFullTxt.substring(0, priceFullTxt.length() - 3) + SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);

            }
        } else {

            buyText += " | " + SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
        }

        return buyText;
    }

    /**
     * Fills the "(PRICE)" template with the price (property 10) and the currency (property 4), and
     * adds the taxes string when property 5 is "1". Returns "" under the same conditions as
     * getBuyTextWhenError().
     */
    public static String getPriceTextWhenError() {
        SMSUtils.log("******************** getPriceTextWhenError() *******************");
        if (SMSUtils.getActivity() == null ||
                getSMSProfileManagerFormCurrentSlot() == null || getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
            return "";
        }

        String currency = getCurrentProfileProperty(4);

        String priceTxt = getCurrentProfileProperty(10);

        String buyText = (String) replaceText("(PRICE)", priceTxt, currency);

        if (getCurrentProfileProperty(5).equalsIgnoreCase("1")) {
            buyText += " " + Start.instance.getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
        }

        return buyText;
    }

    /**
     * A stored value from -1 to 200 is read as it is, for example the plain ageState default. Any
     * other value is decoded first. The result is then stored encoded, so later reads take the
     * decoding path.
     */
    public static void decreaseDemoTrails() {
        int attemptRemaning = SMSUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS",
                ageState);
        SMSUtils.log("SMSModel: ***** attemptRemaning: "
                + attemptRemaning);
        // values outside -1...200 are stored encoded
        if (attemptRemaning < -1
                || attemptRemaning > 200) {
            attemptRemaning = SMSUtils
                    .decodeInt(attemptRemaning);
            SMSUtils.log("SMSModel: ***** attemptRemaning: "
                    + attemptRemaning);
        }

        // -1 is the lowest value that gets stored
        if (attemptRemaning >= 0) {
            SMSUtils.setPreference("PREFERENCES_DEMO_ATTEMPTS",
                    Integer.valueOf(SMSUtils.encodeInt(attemptRemaning - 1)));
        }
    }

    /**
     * Returns -1 when no SIM map exists, meaning the SIM initialization has not run. Otherwise it
     * walks the slot keys in HashMap order, which is not numeric order, and stops at the first
     * slot whose network is ready.
     */
    public static int getFirstAvailableSlotIndex() {
        if (m_simProfilesMap == null || m_simProfilesMap.size() == 0) {
            SMSUtils.log("getFirstAvailableSlotIndex(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return -1;
        }
        boolean foundReadySlot = false;
        Iterator<String> itr = m_simProfilesMap.keySet().iterator();
        int index = Integer.parseInt(itr.next());

        SMSUtils.log("getFirstAvailableSlotIndex(): index: " + index + " available: " + getSMSProfileListFormSlot(index).isNetworkReady());

        while (itr.hasNext() && !getSMSProfileListFormSlot(index).isNetworkReady()) {
            index = Integer.parseInt(itr.next());
            if (getSMSProfileListFormSlot(index).isNetworkReady())
                foundReadySlot = true;
        }
        if (foundReadySlot) {
            return index;
        } else {
            return 0;
        }
    }


    public static String getGGI() {
        String ggi = UtilsWrapper.getAppProperty(Start.instance, "GAME-GGI");
        return ggi;
    }


    /**
     * Joins five app properties with ':' as product:ggi:version:platform:shop. A missing property
     * shows up as "null" in its position, because of string concatenation.
     */
    public static String getClientID() {
        // Constructing Client ID
        String clientID = "";
        clientID += UtilsWrapper.getAppProperty(Start.instance, "GAME-PRODUCT-ID") + ":";
        clientID += UtilsWrapper.getAppProperty("GAME-GGI") + ":";
        clientID += UtilsWrapper.getAppProperty(Start.instance, "MIDlet-Version") + ":";
        clientID += UtilsWrapper.getAppProperty(Start.instance, "GAME-PLATFORM") + ":";
        clientID += UtilsWrapper.getAppProperty(Start.instance, "GAME-SHOP");

        return clientID;
    }

    /**
     * When Start.instance is an Activity, the code comes only from the app property and the stored
     * preference is not read. Whatever value is found is written back to PREFERENCES_IGP_CODE, so
     * calls in the non-Activity branch can reuse it.
     */
    public static String getIGPCode() {
        String igp_code = null;
        if (Start.instance instanceof Activity) {
            igp_code = UtilsWrapper.getAppProperty(Start.instance, "GAME-IGP-CODE");

        } else {
            String from_preference = SMSUtils.getPreferenceString("PREFERENCES_IGP_CODE", null);
            if ((from_preference != null) && (!from_preference.equalsIgnoreCase(""))) {
                igp_code = from_preference;
            }
        }

        if (igp_code != null) {
            SMSUtils.setPreference("PREFERENCES_IGP_CODE", igp_code);
        }


        SMSUtils.log(" Get IGP code from GAME-IGP-CODE = " + igp_code);


        return igp_code;
    }

    /**
     * Returns 0.0f when there is no profile or the price text does not parse as a float.
     */
    public static float getGamePrice() {
        SMSProfile currentProfile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        if (currentProfile == null)
            return 0.0f;


        String priceText = getCurrentProfileProperty(10);


        try {

            //Its needed to change , to . if the number have a , as separator, like 001,99
            priceText = priceText.replaceAll(",", ".").trim();

            float price = Float.valueOf(priceText).floatValue();
            SMSUtils.log("float f = " + price);
            return price;
        } catch (NumberFormatException e) {
            SMSUtils.log("NumberFormatException: " + e.getMessage());
        }

        return 0.0f;
    }

    /**
     * Chooses the first usable source: SMSUtils.SMS_PLATFORMID, then the DIGP phone model if a
     * wrapper launch is pending, then the PHONE-MODEL app property. "" and "0" count as unset in
     * the first two sources.
     */
    public static String getPhoneModel() {
        String phone_model = null;

        if ((SMSUtils.SMS_PLATFORMID != null) && !(SMSUtils.SMS_PLATFORMID.equalsIgnoreCase("")) && !(SMSUtils.SMS_PLATFORMID.equalsIgnoreCase("0"))) {
            phone_model = SMSUtils.SMS_PLATFORMID;
            SMSUtils.log("1 Platform ID from SMSUtils.SMS_PLATFORMID = " + phone_model);
        } else if (SMS.wrapperLaunchPending && SMS.DIGPPhoneModel != null && !(SMS.DIGPPhoneModel.equalsIgnoreCase("")) && !(SMS.DIGPPhoneModel.equalsIgnoreCase("0"))) {
            phone_model = SMS.DIGPPhoneModel;
            SMSUtils.log("2 Platform ID from SMS.DIGPPhoneModel = " + phone_model);
        } else {

            phone_model = UtilsWrapper.getAppProperty(Start.instance, "PHONE-MODEL");
            SMSUtils.log("3 Platform ID from PHONE-MODEL = " + phone_model);
        }

        return phone_model;
    }

    /**
     * Unlike decreaseDemoTrails(), this always decodes the stored value, including the raw
     * ageState default.
     */
    public static int getDemoTrials() {
        int encodedTrials = SMSUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", ageState);
        SMSUtils.log("SMSModel: ***** attemptRemaning: " + encodedTrials);
        return SMSUtils.decodeInt(encodedTrials);
    }

    /**
     * Divides the decoded value by 1000 and truncates it to int, so 90500 gives 90.
     */
    public static int getDemoTime() {
        return (int) (SMSUtils.decodeLong(demoStartTime) / 1000);
    }

    public static String getPackageName() {
        // carrierName2 sits between a fixed prefix and suffix. When it is null, the name contains
        // the text "null".
        return ("com.solsatra." + carrierName2 + "." + ("Android_Unlock2D"));
    }

    /**
     * Returns "" when the slot has no current profile, so callers never get a null from the
     * missing-profile case.
     */
    public static String getCurrencyCode() {

        SMSProfile currentProfile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        if (currentProfile == null)
            return "";

        return getCurrentProfileProperty(4);
    }

    public static String getPackageNameForDigp() {
        return ("com.solsatra." + carrierName2 + "." + ("Android_WDIGP"));
    }

}
