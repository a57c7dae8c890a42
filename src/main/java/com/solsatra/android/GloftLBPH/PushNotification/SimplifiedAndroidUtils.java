package com.solsatra.android.GloftLBPH.PushNotification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.notify.BasicPushBuilder;
import app.notify.ChannelPushBuilder;
import app.store.MessageStore;

import com.solsatra.android.GloftLBPH.GLUtils.PushBuilders.PushBuilder;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * The push hub: the values of the push being shown, the notification, the launch from a tapped push
 * and the push tracking natives.
 */
public class SimplifiedAndroidUtils {
	public static final String CHANNEL_ID = "pn_channel";
	public static final int NOTIFICATION_ID = 1;

	public static Context context;
	// Set for each push from its optional keys customIcon, image and sound.
	public static boolean customIconFlag;
	public static String customIcon;
	public static boolean bigPictureEnabled;
	public static String bigPictureSource;
	public static boolean customSoundEnabled;
	public static String customSoundName;
	public static String broadcastAction = "com.solsatra.android.GloftLBPH.PN_RECEIVED";

	// The data of the push the game was started from; null when not started from a push.
	public static Bundle pushData;
	public static boolean trackingPending;
	public static MessageStore messageStore;
	// Messages of the notification that is showing, oldest first.
	public static final ArrayList<CharSequence> stack = new ArrayList<CharSequence>();

	public static native void nativeSendPNDataToTracking(int type, String message);

	public static native void nativeResetPNDataTracking();

	public static void Init(Activity activity) {
		context = activity.getApplicationContext();
		Intent launch = activity.getIntent();
		if (launch != null && launch.getBooleanExtra("START_FROM_PUSH", false)) {
			stack.clear();
			pushData = launch.getBundleExtra("pn_data_bundle");
			trackingPending = true;
		}
	}

	/** True when the game blocked pushes of this type (SetTypeBlock). */
	public static boolean isTypeBlock(String type) {
		Context ctx = context != null ? context : SUtils.getApplicationContext();
		return ctx != null && Prefs.get(ctx).getBoolean("pn_block_" + type, false);
	}

	public static void SetTypeBlock(String type, boolean block) {
		Prefs.get(context).edit().putBoolean("pn_block_" + type, block).apply();
	}

	public static void SetEnable(boolean enable) {
		Prefs.setEnabled(context, enable);
	}

	/** The game's launch intent carrying the push: pn_data_bundle and START_FROM_PUSH. */
	public static Intent getLaunchIntent(Context ctx, String msg, String type, String url, Bundle extras) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("pn_data_bundle", extras);
		intent.putExtra("START_FROM_PUSH", true);
		return intent;
	}

	/**
	 * Posts the push, stacked with those not yet opened or dismissed. A tap opens the game (through
	 * LaunchPushService before Android 12, which blocks activity starts from a service); a dismiss
	 * goes to DeletePushService.
	 */
	public static void generateNotification(Context ctx, String msg, String title, String type, Intent launchIntent, Bundle extras) {
		context = ctx.getApplicationContext();
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		PushBuilder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, ctx.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new ChannelPushBuilder(ctx);
			builder.channelId = CHANNEL_ID;
		} else {
			builder = new BasicPushBuilder(ctx);
		}
		stack.add(msg);
		builder.title = title;
		builder.message = msg;
		builder.when = System.currentTimeMillis();
		builder.autoCancel = true;
		builder.lines = stack.toArray(new CharSequence[0]);
		builder.messageCount = stack.size();
		builder.badgeNumber = stack.size();
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		if (Build.VERSION.SDK_INT >= 31) {
			builder.contentIntent = PendingIntent.getActivity(ctx, 0, launchIntent, flags);
		} else {
			builder.contentIntent = PendingIntent.getService(ctx, 0, new Intent(ctx, LaunchPushService.class).putExtras(launchIntent), flags);
		}
		builder.deleteIntent = PendingIntent.getService(ctx, 0, new Intent(ctx, DeletePushService.class), flags);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public static void LaunchAppFromPN(Context ctx, Intent intent) {
		stack.clear();
		pushData = intent.getBundleExtra("pn_data_bundle");
		trackingPending = true;
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		launch.putExtras(intent);
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(launch);
	}

	public static void LaunchPNClearStack(Context ctx, Intent intent) {
		stack.clear();
	}

	/** Copies PN.db to PN.db.bak beside it. */
	public static void BackupDatabase() {
		try {
			File db = new File(messageStore.database.getPath());
			Files.copy(db.toPath(), new File(db.getPath() + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			Log.e("SimplifiedAndroidUtils", "PN.db backup failed", e);
		}
	}
}
