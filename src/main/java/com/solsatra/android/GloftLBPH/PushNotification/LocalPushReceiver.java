/*
 * Handles broadcasts for scheduled local pushes. On a boot action it either fires one stored alarm
 * directly, when the extras carry pn_ddms_flag "1", or reloads all stored alarms through
 * LocalPushManager. For any other action it reads the bundle stored under the package name plus
 * ".alarm_content", shows a notification through SimplifiedAndroidUtils and rebroadcasts the
 * content as JSON. Icon, picture and sound choices reach generateNotification only through static
 * fields on SimplifiedAndroidUtils, so they are set just before that call. Every exception is
 * swallowed.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.store.MessageStore;

import com.solsatra.android.GloftLBPH.R;

import java.util.Iterator;

import org.json.JSONObject;

public class LocalPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			// Init runs on every broadcast, before either the boot branch or the alarm branch uses
			// LocalPushManager.
			LocalPushManager.Init();
			// Both action spellings are accepted as a boot event.
			if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) || "android.intent.action.ACTION_BOOT_COMPLETED".equals(intent.getAction())) {
				// After a boot, stored alarms are reloaded unless the extras ask to fire one alarm directly
				Boolean ddmsFlag = Boolean.FALSE;
				try {
					final Bundle extras = intent.getExtras();
					if (extras != null && extras.containsKey("pn_ddms_flag") && extras.getString("pn_ddms_flag").equals("1")) {
						ddmsFlag = Boolean.TRUE;
						LocalPushManager.TriggerAlarm(context, extras.getString("pn_alarm_id"));
						return;
					}
				} catch (final Exception e) {
					// If TriggerAlarm threw after the flag was set, the broadcast ends without a
					// reload. A missing flag value makes equals throw while the flag is still
					// false, so control falls through to LoadAlarmInfo.
					if (ddmsFlag.booleanValue()) {
						return;
					}
				}
				LocalPushManager.LoadAlarmInfo(context);
				return;
			}
			String body = null;
			String subject = null;
			String type = null;
			String campID = null;
			String alarmID = null;
			final Bundle extras2 = intent.getExtras();
			final JSONObject pushData = new JSONObject();
			if (extras2 != null) {
				// The bundle key depends on the package name; without that bundle there is nothing
				// to show.
				final Bundle alarmContent = extras2.getBundle(String.valueOf(context.getPackageName()) + ".alarm_content");
				if (alarmContent == null) {
					return;
				}
				// Each key is copied into pushData as a string, and "url" is kept as campID.
				// Values that Bundle.getString cannot return as a String come back null and are
				// left out of the JSON.
				for (final String key : alarmContent.keySet()) {
					if (key.equals("body")) {
						body = alarmContent.getString("body");
					}
					else if (key.equals("subject")) {
						subject = alarmContent.getString("subject");
					}
					else if (key.equals("type")) {
						type = alarmContent.getString("type");
					}
					else if (key.equals("url")) {
						campID = alarmContent.getString("url");
					}
					else if (key.equals("lID")) {
						alarmID = alarmContent.getString("lID");
					}
					try {
						if (alarmContent.getString(key) == null) {
							continue;
						}
						pushData.put(key, alarmContent.getString(key));
					}
					catch (Exception ex) {}
				}
				// A notification needs both a type and a body; a type that isBlockType rejects is
				// dropped silently.
				if (type == null || body == null) {
					return;
				}
				if (SimplifiedAndroidUtils.isTypeBlock(type)) {
					return;
				}
				// An absent or empty subject falls back to the app name resource.
				if (subject == null || subject.length() == 0) {
					subject = context.getString(R.string.app_name);
				}
				// Each static option is reset in its else branch so an icon, picture or sound from
				// an earlier alarm does not carry over to this one.
				if (alarmContent.containsKey("customIcon")) {
					SimplifiedAndroidUtils.customIcon = alarmContent.getString("customIcon");
					SimplifiedAndroidUtils.customIconFlag = true;
				}
				else {
					SimplifiedAndroidUtils.customIcon = null;
					SimplifiedAndroidUtils.customIconFlag = false;
				}
				if (alarmContent.containsKey("image")) {
					SimplifiedAndroidUtils.bigPictureSource = alarmContent.getString("image");
					SimplifiedAndroidUtils.bigPictureEnabled = true;
					// GetLocalAsset is called only after bigPictureSource has been assigned.
					RemoteImageManager.GetLocalAsset(context);
				}
				else {
					SimplifiedAndroidUtils.bigPictureSource = null;
					SimplifiedAndroidUtils.bigPictureEnabled = false;
				}
				if (alarmContent.containsKey("sound")) {
					SimplifiedAndroidUtils.customSoundName = alarmContent.getString("sound");
					SimplifiedAndroidUtils.customSoundEnabled = true;
				}
				else {
					SimplifiedAndroidUtils.customSoundName = null;
					SimplifiedAndroidUtils.customSoundEnabled = false;
				}
				SimplifiedAndroidUtils.generateNotification(context, body, subject, type, SimplifiedAndroidUtils.getLaunchIntent(context, body, type, campID, alarmContent), alarmContent);
				// Once shown, the alarm is cancelled and its stored row, matched on pn_alarm_id,
				// is deleted. The shared store is opened lazily the first time it is needed.
				if (alarmID != null && alarmID.length() > 0) {
					LocalPushManager.CancelAlarm(context, alarmID);
					if (SimplifiedAndroidUtils.messageStore == null) {
						SimplifiedAndroidUtils.messageStore = new MessageStore(context);
						SimplifiedAndroidUtils.messageStore.open();
					}
					SimplifiedAndroidUtils.messageStore.delete("pn_alarm_id", alarmID);
					SimplifiedAndroidUtils.BackupDatabase();
				}
				// The JSON is rebroadcast even when no lID was present.
				final Intent pushIntent = new Intent(SimplifiedAndroidUtils.broadcastAction);
				pushIntent.putExtra("get_broadcast_push", pushData.toString());
				context.sendBroadcast(pushIntent);
			}
		}
		catch (Exception ex2) {}
	}
}
