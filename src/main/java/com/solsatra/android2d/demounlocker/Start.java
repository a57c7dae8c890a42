package com.solsatra.android2d.demounlocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import app.core.SmsUnlockReceiver;
import app.sms.ModelInitTask;
import app.sms.PermissionRequestTask;

import com.solsatra.android.GloftLBPH.MainActivity;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

/**
 * The unlock screen: builds the model (ModelInitTask, then SMSModel.onCreate2), shows its layouts,
 * sends the unlock SMS through SMSSender and listens for the operator's reply.
 */
public class Start extends Activity {
    public static final int REQUEST_SEND_SMS = 1001;
    /** SMSSender's results. */
    public static final int RESULT_SMS_SENT = 1;
    public static final int RESULT_SMS_FAILED = 2;

    public static Start instance;
    public static SMSModel model;
    public static BroadcastReceiver smsReceiver;
    public static boolean isReceiverRegistered = false;
    public static SMSXPlayer smsXPlayer;
    public static SMSDevice smsDevice;
    /** How long the countdown waits for the reply SMS, in ms. */
    public static int replyTimeout = 120000;
    public static String adsLocation = "";
    /** Where the current profile came from: "0" embedded list, "1" profile server, "2" cache. */
    public static String profileType = "0";

    public static boolean usePortrait = false;
    public static boolean isActivityCreated = false;
    public static boolean isAppVisible = false;
    public static boolean isFirstDemoLaunch = false;
    public static boolean isWindowResumed = false;
    public static boolean isBackKeyHandled = false;
    public static boolean isPendingFlag = false;
    public static boolean sentFailedPending = false;
    public static boolean isSmsPermissionRequested = false;
    public static boolean skipSavingPurchase = false;
    public static boolean openBrowserPriority = false;
    public static boolean isDigpRequest = false;
    public static boolean igpBillingRequested = false;
    public static boolean demoRunning = false;
    public static boolean clubMode = false;
    public static boolean checkSimNetwork = false;
    public static String pendingMessage = "";
    public static String pendingSender = "";
    public static String lastSmsText = "";
    public static String lastSmsNumber = "";

    public LoadingDialog progressDialog;
    public boolean isProgressShowing = false;
    public long startTimeMillis = 0L;
    /** How long the server purchase waits for mobile data, in ms. */
    public long timeoutMillis = 20000L;

    public class LoadingDialog extends ProgressDialog {
        public LoadingDialog(Context context) {
            super(context);
        }
    }

    public static String getProfileType() {
        return profileType;
    }

    public static String getProfileTypeWalllet() {
        return profileType;
    }

    /** The download code shipped with the build (raw resource "serialkey"), null when none. */
    public static String getSerialKey() {
        try {
            return UtilsWrapper.getSerialKey();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SMSUtils.unlockActivity = this;
        isActivityCreated = true;
        if (SMSModel.demoHandler == null) {
            SMSModel.demoHandler = new Handler(Looper.getMainLooper());
        }
        if (smsReceiver == null) {
            smsReceiver = new SmsUnlockReceiver();
        }
        setContentView(R.layout.layout_loading);
        if (model != null && (DemoUnlock.unlockScreenShown || DemoUnlock.ageGateShown || DemoUnlock.ageGateReset)) {
            // opened again by the game for one of its screens (getTheGame, showAgeGate, resetAgeGate...)
            // after this screen was closed: the model is built, so show the screen that was asked for
            model.updateLayout();
            return;
        }
        new Thread(new PermissionRequestTask(this)).start();
        new Thread(new ModelInitTask(this)).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (model != null) {
            model.updateLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (model != null && SMSModel.isProfileInited) {
            model.onResumeDemo();
        }
    }

    @Override
    protected void onDestroy() {
        if (model != null) {
            model.onDestroyDemo();
        }
        if (instance == this) {
            isActivityCreated = false;
        }
        // the receiver registered on this activity goes with it: the next order registers again
        if (isReceiverRegistered) {
            try {
                unregisterReceiver(smsReceiver);
                isReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                // registered on another Start, which ends it
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && model != null) {
            return model.onKeyBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 8) {
            // age below the game's limit: the only way on is out of the game
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.MAINTEXT_AGE_BLOCKED)
                    .setCancelable(false)
                    .setPositiveButton(R.string.COMMAND_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitGame();
                        }
                    })
                    .create();
        }
        if (id == 0) {
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.setIndeterminate(true);
            dialog.setMessage(getString(R.string.MAINTEXT_SENDING_SMS));
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    /** Closes the unlock screen and the game. */
    public void exitGame() {
        Activity game = SMSUtils.getGameInstance();
        if (game != null && game != this) {
            game.finish();
        }
        finish();
    }

    public void exitApplication() {
        exitGame();
    }

    /** The buy confirmation was accepted: send the unlock SMS. */
    public void onBuyConfirmed() {
        model.setLayout(R.layout.layout_sms_sending);
        sendUnlockSms();
    }

    public void sendSms() {
        sendUnlockSms();
    }

    /**
     * Sends the order SMS (profile property 11, the order keyword, and this device's unique code)
     * to the profile's short code (property 12) through SMSSender, and listens for the reply.
     */
    public void sendUnlockSms() {
        String number = SMSModel.getCurrentProfileProperty(12);
        String keyword = SMSModel.getCurrentProfileProperty(11);
        String code = SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE");
        String text = (keyword == null || keyword.length() == 0 || keyword.equalsIgnoreCase("null")) ? code : keyword + " " + code;
        registerSmsReceiver();
        Intent intent = new Intent(this, SMSSender.class);
        intent.putExtra("SMS_SERVER_NUMBER", number);
        intent.putExtra("SMS_TEXT", text);
        startActivityForResult(intent, REQUEST_SEND_SMS);
    }

    public void registerSmsReceiver() {
        if (isReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(smsReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsReceiver, filter);
        }
        isReceiverRegistered = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the permission screen (request 60) answers the activity that asked; the game's plugins handle the answer
        MainActivity game = MainActivity.instance;
        if (requestCode == 60 && game != null) {
            game.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode != REQUEST_SEND_SMS || model == null) {
            return;
        }
        if (resultCode == RESULT_SMS_SENT) {
            // setLayout leaves layout_sms_sending alone: it is shown here, with the countdown
            // that waits for the reply SMS (it runs only from its starting value)
            SMSModel.carrierIndex = replyTimeout;
            setContentView(R.layout.layout_sms_sending);
            model.startSendingSms();
        } else {
            model.setLayout(R.layout.layout_sms_sent_failed);
        }
    }

    /** True when a code from the billing server is this device's unlock code. */
    public boolean validateUnlockCode(String code) {
        return code != null && SMSUtils.UnlockCodeGenerator(SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE")).equals(code.trim());
    }
}
