/*
 * Builds the dynamic parts of the demo-unlock screens: the country and language pickers, the SIM
 * and wallet chooser, the code-entry form, and the demo and help texts. The static fields hold
 * state shared across screens, such as the chosen country, the default SIM slot, the per-slot SIM
 * profiles, and which view was clicked or which layout came before. Each fix or setup method
 * expects its layout to already be on Start.instance, because it looks views up by id. It then
 * either adds generated buttons with clickListener or puts the screen's fixed buttons into
 * buttonList.
 */
package com.solsatra.android2d.demounlocker;
import android.app.Dialog;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.log.TextHelper;
import app.sms.SmsSession;
import app.sms.ProductInfo;
import com.solsatra.android.GloftLBPH.GLUtils.LowProfileListener;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Most state is static, so it is shared by every instance and lasts across screen changes; only
 * enabled, dialog and buttonList belong to an instance.
 */
public class SMSModel {
    /**
     * Id of the view the user last pressed; updateHelpText compares it with the support, help and
     * back button ids to pick its text.
     */
    public static int clickedViewId = -1;
    public static boolean demoStarted = false;
    public static boolean demoTimerRunning = false;
    public static boolean buyDialogShowing = false;
    public static String currentLanguage = "";
    public static String languageCode = "";
    public static InsetDrawable backgroundDrawable = null;
    public static boolean codeEntryMode = false;
    public static boolean demoFinished = false;
    public static String carrierName = "";
    public static boolean carrierSelectionShown = false;
    public boolean enabled = true;
    public static boolean popupVisible = false;
    public static boolean layoutInitialized;
    public Dialog dialog = null;
    /**
     * Has no initializer, so it is null until assigned; every setup method here calls add on it
     * and needs it set first.
     */
    public ArrayList<Button> buttonList;
    public static SMSProfileManager profileManager;
    public static SMSLocaleManager localeManager;
    public static int currentLayout = -1;
    /**
     * Layout shown before the current one; updateHelpText checks it for the legal screen.
     */
    public static int previousLayout = -1;
    public static boolean adsPending = false;
    public static boolean acceptanceShown = false;
    public static String packageName;
    /**
     * Kept encoded and read through SMSUtils.decodeLong; setupPlayDemo treats the decoded value as
     * milliseconds.
     */
    public static long demoStartTime;
    public static boolean compactLayout = false;
    public static boolean balanceLow = false;
    public static boolean balanceSufficient = false;
    public static boolean adsDismissed = false;
    public static boolean hideUnavailableSims = false;
    public static int cachedSlotCount = 0;
    /**
     * SIM slot index used for sending. fixLayoutChangeSim may move it to another slot when the
     * current one lacks balance.
     */
    public static int defaultSlot = 0;
    /**
     * Keys are slot indexes written as decimal strings, parsed with Integer.parseInt. A null or
     * empty map makes both SIM layout methods log and return early.
     */
    public static HashMap<String, SmsSession> simProfilesMap;
    public static String[] adsLocations = null;
    public static ArrayList<ProductInfo> countries;
    /**
     * Country highlighted in the country menu; buildCountryMenu fills it in when it is still null.
     */
    public static ProductInfo selectedCountry;
    /**
     * Once true, the country menu lists every country except the detected one, instead of only the
     * detected one plus an others button.
     */
    public static boolean countrySelectionRequested;
    public static boolean billingStarted;
    public static boolean carrierPopupShown;

    /**
     * Rebuilds the country list from scratch each call, because removeAllViews drops the earlier
     * buttons first.
     */
    public final void buildCountryMenu() {
        carrierPopupShown = true;
        LinearLayout lispinner_country_menu = (LinearLayout) Start.instance.findViewById(R.id.menu_country_selection);
        lispinner_country_menu.removeAllViews();

        ProductInfo detectedProfile = null;
        // A detected country is looked up only when the resource flag is on and the launch mode is
        // not 4; otherwise every country is listed.
        if (Start.instance.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected) && SMS.igpLaunchMode != 4) {
            detectedProfile = findProfileByName();
        }

        countries = getAvaiableCountries();
        // In-place exchange sort by displayName. The comparison is case-sensitive, so uppercase
        // names sort before lowercase ones. It takes quadratic time, which is fine for short
        // lists.
        for (int i = 0, j = countries.size(); i < j - 1; i++) {
            for (int k = i + 1; k < j; k++) {
                if (countries.get(i).displayName.compareTo(countries.get(k).displayName) > 0) {
                    ProductInfo c = countries.get(i);
                    countries.set(i, countries.get(k));
                    countries.set(k, c);
                }
            }
        }

        if (selectedCountry == null)
            selectedCountry = findProfileByName();
        // When no profile matches by name, the first country in sorted order is used. This needs a
        // non-empty list, since get(0) on an empty one throws.
        if (selectedCountry == null)
            selectedCountry = countries.get(0);

        int countriescount = 0;
        for (ProductInfo country : countries) {
            if (country.displayName.equalsIgnoreCase("International"))
                continue;
            TextHelper.logWith(TextHelper.startBuilder(" country.getCountryName() = "), country.displayName);
            Button button = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, lispinner_country_menu, false);
            button.setText(country.displayName);
            // The id is the count of views added so far, so ids stay in step with menu positions.
            // For example, when A, B and C are all shown, A is 5445, B is 5446 and C is 5447.
            button.setId(5445 + countriescount);
            // The tag carries the ProductInfo so clickListener can tell which country was pressed.
            button.setTag(country);
            button.setOnClickListener(clickListener);
            // Matching is by name and ignores case, so a different ProductInfo with the same name
            // is highlighted too.
            button.setBackgroundResource(country.displayName.equalsIgnoreCase(selectedCountry.displayName)
                ? R.drawable.textview_highlight
                : R.drawable.textview_normal);

            // With a detected country: show only it (plus "Others"), or, once requested, all the other countries
            if (detectedProfile != null) {
                // Before the user asks for more, only the detected country and an others button
                // (id 222) get into the menu; every other country is made and dropped. With A, B
                // and C and B detected, the menu reads B, Others, Other countries.
                if (!countrySelectionRequested) {
                    if (country.equals(detectedProfile)) {
                        lispinner_country_menu.addView(button, countriescount);
                        countriescount++;

                        Button button_other = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, lispinner_country_menu, false);
                        button_other.setText(Start.instance.getString(R.string.MENUITEM_OTHERS));
                        button_other.setId(222);
                        button_other.setOnClickListener(clickListener);
                        lispinner_country_menu.addView(button_other, countriescount);
                        countriescount++;
                    }
                    continue;
                }
                // Once more countries are requested, the detected one is left out, so the same
                // example shows A, C, Other countries.
                if (country.equals(detectedProfile))
                    continue;
            }

            lispinner_country_menu.addView(button, countriescount);
            countriescount++;
        }
        // This button is added after the loop in every case, so it always ends the menu.
        Button button_other_country = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, lispinner_country_menu, false);
        button_other_country.setText(Start.instance.getString(R.string.MENUITEM_OTHER_COUNTRIES));
        button_other_country.setId(444);
        button_other_country.setOnClickListener(clickListener);
        lispinner_country_menu.addView(button_other_country, countriescount);
    }

    public final void setupPlayDemo() {
        TextView textView_play_demo = (TextView) Start.instance.findViewById(R.id.textView_play_demo);
        // The demo length is shown in whole seconds. Integer division truncates, so a decoded
        // 45999 gives 45 followed by the seconds string.
        textView_play_demo.setText(replaceText(Start.instance.getString(R.string.MAINTEXT_PLAY_GAME), SMSUtils.decodeLong(demoStartTime) / 1000 + Start.instance.getString(R.string.MAINTEXT_SECOND)));

        Button button_play_demo_now = (Button) Start.instance.findViewById(R.id.button_play_demo_now);
        buttonList.add(button_play_demo_now);
    }

    public final void updateHelpText() {
        TextView text = (TextView) Start.instance.findViewById(R.id.text_view_help);
        SMSUtils.log("text = " + text);

        // Because the last clause is true for any click other than help, the support text is set
        // whenever help was not the view clicked. For a help click it is set only in compact
        // layout, after the legal screen or while unlock screen type 5 is up.
        if (clickedViewId == R.id.button_support
            || (compactLayout &&
                (previousLayout == R.layout.layout_legal
                || (DemoUnlock.unlockScreenShown && DemoUnlock.lastScreenType == 5)))
            || clickedViewId != R.id.button_help) {
            text.setText(Start.instance.getString(R.string.MAINTEXT_SUPPORT));
        }

        // Same shape as above. After a help click, the terms lookup runs only if the previous
        // layout was the legal screen.
        if (clickedViewId == R.id.button_support
            || clickedViewId == R.id.sk_back_button
            || previousLayout == R.layout.layout_legal
            || clickedViewId != R.id.button_help) {
            if (hasValidSim() && !checkWapProfile(getSMSProfileManagerFormCurrentSlot().getCurrentProfile())) {
                String tncURL = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getField(18);
                String tncText = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getFieldWithFallback(14, 10);
                // The terms text is fetched by URL only when the inline text is missing, empty,
                // the literal string null, or there is no connectivity, and the URL itself is
                // usable.
                if ((tncText == null || tncText.equalsIgnoreCase("null") || tncText.equalsIgnoreCase("") || !UtilsWrapper.hasConnectivity()) && tncURL != null && !tncURL.equalsIgnoreCase("null") && !tncURL.equalsIgnoreCase("")) {
                    String language = languageCode;
                    // An empty language code falls back to the language of the base locale.
                    if (TextUtils.isEmpty(language)) {
                        language = SMSLocaleManager.baseLocale.getLanguage();
                    }
                    tncText = getSMSProfileManagerFormCurrentSlot().getProfileText(tncURL, "tnc_title", "any", language);
                }

                if (tncText != null && !tncText.equalsIgnoreCase("")) {
                    tncText.replace("<br>", "");
                }
            }
        }
    }

    public final void setupCodeInput() {
        // In code-entry mode the prompt label switches to the virtual-keypad text.
        if (codeEntryMode) {
            TextView label_code_require = (TextView) Start.instance.findViewById(R.id.text_view_trials_messasge);
            label_code_require.setText(R.string.MAINTEXT_UNLOCK_VIRTUAL_KEYPAD);
        }

        Button button_confirm_code = (Button) Start.instance.findViewById(R.id.button_confirm_code);
        buttonList.add(button_confirm_code);

        if (codeEntryMode) {
            // Exit and back are hidden in code-entry mode, so the user stays on this screen.
            hideView(R.id.button_exit);
            hideView(R.id.sk_back_button);

            // Help and request-new-code are offered only once a sent SMS is on record in
            // preferences; otherwise both are hidden.
            if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
                buttonList.add((Button) Start.instance.findViewById(R.id.button_help));
                buttonList.add((Button) Start.instance.findViewById(R.id.button_get_new_unlock_code));
            } else {
                hideView(R.id.button_get_new_unlock_code);
                hideView(R.id.button_help);
            }
        }

        EditText editText_input_code = (EditText) Start.instance.findViewById(R.id.editText_input_code);
        editText_input_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The three-dot placeholder is cleared on the first touch so the user types into
                // an empty field. Returning false lets the EditText handle the touch as usual.
                if (editText_input_code.getText().toString().equals("...")) {
                    editText_input_code.setText("");

                }

                // Immersive mode is turned back on with each touch of the field.
                LowProfileListener.ActivateImmersiveMode(Start.instance);

                return false;
            }
        });

        // A stored carrier name is put back into the input field.
        if (carrierName != "") {
            editText_input_code.setText(carrierName);
        }
    }

    /**
     * Fills the shared country menu container with one button per language found in the current
     * slot's profiles, and keeps the buttons in SMSLocaleManager.buttons.
     */
    public final void buildLanguageMenu() {
        LinearLayout lispinner_country_menu = (LinearLayout) Start.instance.findViewById(R.id.menu_country_selection);

        ArrayList<String> sms = SMSLocaleManager.getLanguageList(getSMSProfileManagerFormCurrentSlot().getProfilesList2());
        SMSLocaleManager.buttons = new ArrayList<>();
        int j = 0;
        for (String l_sms : sms) {
            if (l_sms == null) {
                continue;
            }

            Button button = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, lispinner_country_menu, false);
            // j only counts buttons that are kept, so the ids stay contiguous. A language with no
            // string resource is skipped before j moves on.
            button.setId(912873 + j);

            // Each language entry is used as the name of a string resource; getIdentifier returns
            // 0 when that resource does not exist.
            int l_sms_resid = SMSLocaleManager.activity.getResources().getIdentifier(l_sms, "string", SMSLocaleManager.activity.getPackageName());
            if (l_sms_resid != 0) {
                button.setText(SMSLocaleManager.activity.getString(l_sms_resid));
            } else {
                TextHelper.logConcat("Start: Language name not found: ", l_sms);
                continue;
            }

            button.setTag(l_sms);
            SMSLocaleManager.buttons.add(button);
            j++;
        }

        for (int i = 0, k = SMSLocaleManager.buttons.size(); i < k - 1; i++) {
            for (int l = i + 1; l < k; l++) {
                Button b1 = SMSLocaleManager.buttons.get(i);
                Button b2 = SMSLocaleManager.buttons.get(l);
                // Sorted by the shown text, ignoring case. The cast expects getText to return a
                // plain String.
                if (((String) b1.getText()).compareToIgnoreCase((String) b2.getText()) > 0) {
                    Button b = SMSLocaleManager.buttons.get(i);
                    SMSLocaleManager.buttons.set(i, SMSLocaleManager.buttons.get(l));
                    SMSLocaleManager.buttons.set(l, b);
                }
            }
        }

        // The listener is attached and the button added only after sorting, so the menu shows the
        // sorted order.
        for (Button tmpButton : SMSLocaleManager.buttons) {
            tmpButton.setOnClickListener(clickListener);
            lispinner_country_menu.addView(tmpButton);
        }

        // When no language has been chosen yet, the back bar is hidden so a choice must be made. A
        // missing view makes findViewById return null, and the exception that follows is logged.
        if (SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") == "") {
            try {
                Start.instance.findViewById(R.id.relativeLayout_sk_back).setVisibility(View.GONE);
            } catch (Exception e) {
                SMSUtils.log(e);
            }
        }
    }

    public void fixLayoutChangeSim() {
        RadioGroup group_radio = (RadioGroup) Start.instance.findViewById(R.id.group_radio);

        if (SMSModel.simProfilesMap == null || SMSModel.simProfilesMap.size() == 0) {
            SMSUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }
        Iterator<String> keyset = SMSModel.simProfilesMap.keySet().iterator();

        // When the current slot lacks balance, the default moves to another slot taken from the
        // map's key order. With keys 0 and 1 and default 0, the loop steps past 0 and picks 1.
        // With default 1, the first key 0 already differs, so the fallback also picks 0.
        if (!getSMSProfileListFormCurrentSlot().getBalanceStatus()) {
            int index = SMSModel.defaultSlot;
            if (SMSModel.simProfilesMap == null || SMSModel.simProfilesMap.size() == 0) {
                SMSUtils.log("getOtherAvailableSlotIndex(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
                index = -1;
            } else {
                boolean isFound = false;
                Iterator<String> keyset2 = SMSModel.simProfilesMap.keySet().iterator();
                int mapSize = Integer.parseInt(keyset2.next());
                SMSUtils.log("getOtherAvailableSlotIndex(): index: " + mapSize + " available: " + getSMSProfileListFormSlot(mapSize).isNetworkReady());
                while (mapSize == index) {
                    SMSUtils.log("getOtherAvailableSlotIndex(): index: " + mapSize + " currentSlot " + index);
                    mapSize = Integer.parseInt(keyset2.next());
                    isFound = mapSize != index;
                }
                SMSUtils.log("getOtherAvailableSlotIndex(): is found: " + isFound);
                if (isFound) {
                    index = mapSize;
                } else {
                    index = 0;
                }
            }
            SMSModel.defaultSlot = index;
        }


        RadioButton radio = null;
        while (keyset.hasNext()) {
            int slotIndex = 0;
            // The radio id is the slot index, so the checked id tells the caller which slot was
            // chosen.
            slotIndex = Integer.parseInt(keyset.next());
            SMSUtils.log("fixLayoutChangeSim slotID= " + slotIndex);
            radio = new RadioButton(Start.instance);
            radio.setId(slotIndex);

            // A slot is listed only when its network is ready and its mcc is not "000"; any other
            // slot is just logged as not available.
            if (getSMSProfileListFormSlot(slotIndex).isNetworkReady() && !getSimDeviceInfoFormSlot(slotIndex).mcc.equalsIgnoreCase("000")) {
                SMSUtils.log("fixLayoutChangeSim slotID= " + slotIndex + " isAvailable ");

                // Slots short on balance or with a generic error are left out, unless a wrapper
                // launch is pending.
                if (!SMS.wrapperLaunchPending && (!getSMSProfileListFormSlot(slotIndex).getBalanceStatus() || getSMSProfileListFormSlot(slotIndex).hasGenericError())) {
                    TextHelper.logWith(new StringBuilder().append("fixLayoutChangeSim slotID= ").append(slotIndex), " not enough balane");
                    continue;
                }

                SMSDevice simDevice = getSimDeviceInfoFormSlot(slotIndex);
                // The label numbers slots from 1, so slot 0 shows as Sim 1.
                radio.setText(TextHelper.startBuilder("Sim ").append(slotIndex + 1).append(" (")
                        .append(simDevice != null ? getSimDeviceInfoFormSlot(slotIndex).operator : "Sim is not available!")
                        .append(")").toString());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(15, 5, 15, 5);
                radio.setLayoutParams(params);

                // The default slot's radio is checked, and defaultSlot is reset to the first
                // available slot index at this point.
                if (slotIndex == SMSModel.defaultSlot) {
                    defaultSlot = getFirstAvailableSlotIndex();
                    radio.setChecked(true);
                    group_radio.addView(radio);
                    continue;
                }

                // Select last sim available
                if (slotIndex == SimUtil.getSimCount() - 1 && group_radio.getCheckedRadioButtonId() == -1)
                    radio.setChecked(true);

                group_radio.addView(radio);
                continue;
            }

            TextHelper.logWith(new StringBuilder().append("fixLayoutChangeSim slotID= ").append(slotIndex), "(not available)");
        }

        // A wallet radio is appended when a wallet is available and no wrapper launch is pending.
        // It starts checked only if no SIM radio made it into the group.
        if (isWalletAvailable() && !SMS.wrapperLaunchPending) {
            int slotCount = group_radio.getChildCount();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            RadioButton fakeRadio1 = new RadioButton(Start.instance);
            fakeRadio1.setId(654321);
            fakeRadio1.setText("PayTM");
            fakeRadio1.setLayoutParams(params);
            if (slotCount < 1) {
                fakeRadio1.setChecked(true);
            }
            RadioButton fakeRadio2 = new RadioButton(Start.instance);
            fakeRadio2.setId(123456);
            fakeRadio2.setText("Freecharge");
            params.setMargins(15, 5, 15, 5);
            fakeRadio2.setLayoutParams(params);
            group_radio.addView(fakeRadio1);
        }
        Button button_ok_change_sim = (Button) Start.instance.findViewById(R.id.button_ok_change_sim);
        buttonList.add(button_ok_change_sim);
    }

    /**
     * Decides whether a SIM chooser is needed at all; when it is, builds it with a radio for each
     * slot and an optional wallet option.
     */
    public void fixLayoutStartChooseSim() {
        if (SMSModel.simProfilesMap == null || SMSModel.simProfilesMap.size() == 0) {
            SMSUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }
        // With a detectable default SMS SIM, or no SIM at all, no chooser is shown. The code goes
        // to the full game, to the code-entry game, or to the layout from resolveLayout, in that
        // order of priority.
        if (isDetectableDefaultSMSSim() || !SimUtil.isSimCardAvailable()) {
            if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !demoFinished) {
                launchFullGame();
            } else if (codeEntryMode && !demoFinished) {
                startGame2();
            } else {
                setLayout(resolveLayout());
            }
        } else {
            // runOnUiThread only runs the layout change at once when called on the UI thread. The
            // findViewById calls below see the new layout only in that case.
            Start.instance.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
                    Start.instance.setContentView(R.layout.layout_sms_start_choose_sim);
                    SMSUtils.log("fixLayoutStartChooseSim setContentView : 2131230795");
                }
            });
            RadioButton fakeRadio1;
            RadioButton fakeRadio2;
            LinearLayout.LayoutParams params;
            RadioGroup group_radio = (RadioGroup) Start.instance.findViewById(R.id.group_radio);
            if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
                Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
            }
            int index = 0;
            // Slot 1 is checked first when its network is ready; otherwise the first available
            // slot is.
            if (getSMSProfileListFormSlot(1).isNetworkReady()) {
                index = 1;
            } else {
                index = getFirstAvailableSlotIndex();
            }
            Iterator<String> keyset = SMSModel.simProfilesMap.keySet().iterator();
            RadioButton radio = null;
            while (keyset.hasNext()) {
                int slotIndex = 0;
                slotIndex = Integer.parseInt(keyset.next());
                SMSUtils.log("fixLayoutStartChooseSim slotID= " + slotIndex);
                radio = new RadioButton(Start.instance);
                radio.setId(slotIndex);
                // Slots that are not ready are dropped when hideUnavailableSims is set, and shown
                // disabled otherwise.
                if (getSMSProfileListFormSlot(slotIndex).isNetworkReady()) {
                    SMSUtils.log("fixLayoutStartChooseSim slotID= " + slotIndex + " isAvailable ");
                } else if (hideUnavailableSims) {
                    SMSUtils.log("fixLayoutStartChooseSim slotID= " + slotIndex + " not isAvailable ");
                    continue;
                } else {
                    SMSUtils.log("fixLayoutStartChooseSim slotID= " + slotIndex + " not isAvailable ");
                    radio.setEnabled(false);
                }
                SMSDevice simDevice = getSimDeviceInfoFormSlot(slotIndex);
                radio.setText(TextHelper.startBuilder("Sim ").append(slotIndex + 1).append(" (")
                        .append(simDevice != null ? getSimDeviceInfoFormSlot(slotIndex).operator : "Sim is not available!")
                        .append(")").toString());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params2.setMargins(15, 5, 15, 5);
                radio.setLayoutParams(params2);
                if (slotIndex == index) {
                    radio.setChecked(true);
                }
                group_radio.addView(radio);
            }
            // The wallet option is added only while the game is still locked and the demo is not
            // paused. The caption changes to the wallet prompt, and the option starts checked when
            // there is no SIM card.
            if (isWalletAvailable() && !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !SMS.demoPaused) {
                TextView text = (TextView) Start.instance.findViewById(R.id.txt_change_sim);
                text.setText(Start.instance.getString(R.string.MAINTEXT_SELECT_WALLET));
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                fakeRadio1 = new RadioButton(Start.instance);
                fakeRadio1.setId(654321);
                fakeRadio1.setText("PayTM");
                fakeRadio1.setLayoutParams(params);
                if (!SimUtil.isSimCardAvailable()) {
                    fakeRadio1.setChecked(true);
                }
                fakeRadio2 = new RadioButton(Start.instance);
                fakeRadio2.setId(123456);
                fakeRadio2.setText("Freecharge");
                params.setMargins(15, 5, 15, 5);
                fakeRadio2.setLayoutParams(params);

                group_radio.addView(fakeRadio1);
            }
            // The back button is hidden, so a choice has to be confirmed with the select button.
            hideView(R.id.sk_back_button);
            Button button_ok_change_sim = (Button) Start.instance.findViewById(R.id.button_select_sim);
            buttonList.add(button_ok_change_sim);
        }
    }

}
