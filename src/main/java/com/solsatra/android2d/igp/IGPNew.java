/*
 * Builds the game list screen from the shared IGP state and keeps that state in step with its own
 * lifecycle. onCreate stops early on a force stop or an empty game list. Otherwise it wires the
 * list, the buttons and the policy line, then installs any APK named in the launching intent;
 * onNewIntent repeats the install for later intents. Fields on IGP such as closing,
 * pendingWapshopUrl and running are shared with other IGP code, and closeActivity sets closing
 * first so that onBackPressed ignores Back while teardown runs. The static instance and
 * currentActivity handles are cleared in onDestroy only by the activity that still holds them.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.igp.ui.CloseClickListener;
import app.igp.ui.CookiesPolicySpan;
import app.igp.ui.EulaSpan;
import app.igp.ui.NoOpSpan;
import app.igp.ui.PressableLinkMovementMethod;
import app.igp.ui.PrivacyPolicySpan;
import app.igp.ui.SpacingDecoration;
import app.igp.ui.TermsOfUseSpan;
import app.igp.ui.WapshopClickListener2;

import com.solsatra.android.GloftLBPH.GLUtils.LowProfileListener;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMS;

import java.io.File;

/**
 * The game list screen opened by IGPLoading and by IGPScreenshot.returnToIgp: IGP.gameItems in a
 * RecyclerView, a close button, a "more games" button and the policy line. It follows the
 * lifecycle rules of the IGP activity and installs an APK left pending by IGPDownloadFreemium.
 */
public class IGPNew extends Activity {
    public static IGPNew instance;
    public static Activity currentActivity;
    public RecyclerView gameList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run even on the early exits, because an Activity that returns from
        // onCreate without it throws.
        super.onCreate(savedInstanceState);
        // The check comes before instance is assigned, so an activity that finishes here never
        // becomes the static instance.
        if (IGPUtils.IsForceStop()) {
            finish();
            return;
        }
        instance = this;
        currentActivity = this;
        IGPUtils.setActivityOrientation(this, IGP.isPortrait);
        setContentView(R.layout.wdigp_new);
        IGP.screenDensity = getResources().getDisplayMetrics().density;
        // Resetting closing lets onBackPressed act again in a new session, after an earlier
        // closeActivity left it true.
        IGP.closing = false;
        // Clearing the link here stops onResume from opening one left over from an earlier
        // session.
        IGP.pendingWapshopUrl = "";
        IGP.CheckSMSProfile();
        // A null or empty list goes straight to the full teardown, so gameList stays null and no
        // listener or policy line is set up.
        if (IGP.gameItems == null || IGP.gameItems.size() == 0) {
            closeActivity();
            return;
        }
        gameList = (RecyclerView) findViewById(R.id.igp_recycler_games);
        gameList.setLayoutManager(new LinearLayoutManager(this));
        gameList.addItemDecoration(new SpacingDecoration(this, R.dimen.igp_item_spacing));
        gameList.setAdapter(new IGPGameAdapter(this, IGP.gameItems));
        findViewById(R.id.wigp_btn_main_close).setOnClickListener(new CloseClickListener(this));
        View moreGames = findViewById(R.id.wigp_btn_more_games);
        moreGames.setOnClickListener(new WapshopClickListener2(this));
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        moreGames.setVisibility(IGP.operatorEnabled ? View.VISIBLE : View.GONE);
        setPolicyLine();
        // Only the launching intent is handled here; intents delivered while the activity exists
        // arrive through onNewIntent.
        installPendingGame(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // created the activity.
        setIntent(intent);
        installPendingGame(intent);
    }

    /** Same line as IGPScreenshot.refreshTexts: "<policy> <privacy>, <cookies>, <terms>, <eula>." */
    public void setPolicyLine() {
        String lang = IGP.languageCodes[IGP.languageIndex];
        // Strings come from resources for IGP's chosen language, not the device locale, so the
        // line matches the rest of IGP.
        Resources res = IGPUtils.getLocalizedResources(this, lang);
        String intro = res.getString(R.string.POLICY_IGP);
        String[] names = {res.getString(R.string.GL_PRIVACY_POLICY), res.getString(R.string.COOKIES_POLICY), res.getString(R.string.TERM_OF_USE), res.getString(R.string.WDIGP_END_USER_LICENSE_AGREEMENT)};
        // For example, intro "Policy" with names "Privacy", "Cookies", "Terms" and "EULA" gives
        // "Policy Privacy, Cookies, Terms, EULA.", and the final period falls outside every span.
        String text = intro + " " + String.join(", ", names) + ".";
        SpannableString line = new SpannableString(text);
        // The intro gets its own span, which is built with a false final argument instead of a
        // language code.
        line.setSpan(new NoOpSpan(this, -1, 0, -1, 0, false), 0, intro.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans are in the same order as names, and the loop below pairs them by index.
        Object[] spans = {new PrivacyPolicySpan(this, -16711681, 0, -3355444, 0, lang), new CookiesPolicySpan(this, -16711681, 0, -3355444, 0, lang),
                new TermsOfUseSpan(this, -16711681, 0, -3355444, 0, lang), new EulaSpan(this, -16711681, 0, -3355444, 0, lang)};
        // The +1 skips the space after the intro; with "Policy" (6 chars) the first name starts at
        // 7.
        int start = intro.length() + 1;
        for (int i = 0; i < names.length; i++) {
            line.setSpan(spans[i], start, start + names[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The +2 skips ", ": "Privacy" spans 7 to 14, so the next name starts at 16.
            start += names[i].length() + 2;
        }
        TextView policy = (TextView) findViewById(R.id.txt_policy);
        // A highlight color of 0 is fully transparent, so no highlight is drawn over a pressed
        // link.
        policy.setHighlightColor(0);
        policy.setText(line);
        policy.setMovementMethod(new PressableLinkMovementMethod());
    }

    /** Installs the APK that a download left pending (extras isNeedInstallGame, newAPKPath, apkName). */
    public void installPendingGame(Intent intent) {
        // A missing extra reads as false, so ordinary launches return here.
        if (intent == null || !intent.getBooleanExtra("isNeedInstallGame", false)) {
            return;
        }
        // The directory and file name come from two extras joined with "/".
        File apk = new File(intent.getStringExtra("newAPKPath") + "/" + intent.getStringExtra("apkName"));
        // If the file is gone, nothing happens and the list stays on screen.
        if (apk.exists()) {
            IGPDownloadFreemium.installApk(this, apk);
        }
    }

    @Override
    public void onResume() {
        // Orientation is applied before super.onResume on every resume, not only at creation.
        IGPUtils.setActivityOrientation(this, IGP.isPortrait);
        super.onResume();
        // The force-stop check repeats in onResume and onPause, because the one in onCreate covers
        // only creation.
        if (IGPUtils.IsForceStop()) {
            finish();
            return;
        }
        // A store link postponed by a shortcut request opens once, on return.
        if (IGP.pendingWapshopUrl != null && !IGP.pendingWapshopUrl.equals("")) {
            IGPUtils.onGotoWapshop(this, IGP.pendingWapshopUrl);
            IGP.pendingWapshopUrl = "";
        }
        // Immersive mode is applied again on each resume and again whenever the window regains
        // focus.
        LowProfileListener.ActivateImmersiveMode(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (IGPUtils.IsForceStop()) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            LowProfileListener.ActivateImmersiveMode(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Once closeActivity has started, Back is ignored so the teardown does not run twice.
        if (IGP.closing) {
            return;
        }
        // As in IGP: while sentinelValue is 0 in welcome mode, Back sends the task to the background.
        if (SUtils.sentinelValue == 0 && IGP.welcomeMode) {
            moveTaskToBack(true);
        } else {
            closeActivity();
        }
    }

    /** Teardown as in IGP.closeActivity. */
    public void closeActivity() {
        // closing is set before any teardown step, so a Back press that arrives during teardown
        // returns early.
        IGP.closing = true;
        SMS.clearWrapperData();
        IGP.unloadResources();
        IGP.running = false;
        IGPUtils.CLEAR_IGP_ACTIVITIES();
        // The welcome-mode branch of onBackPressed runs only while sentinelValue is 0, and each
        // close increments it.
        SUtils.sentinelValue++;
        IGP.anonymousCredential = null;
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields are cleared only when currentActivity still points here; if another activity
        // has taken it, both are left as they are.
        if (currentActivity == this) {
            currentActivity = null;
            instance = null;
        }
    }
}
