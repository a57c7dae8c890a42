package com.solsatra.android.GloftLBPH.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.store.MessageStore;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Local pushes: each is a row in PN.db's Message table and an alarm that broadcasts its content to
 * LocalPushReceiver under "<package>.alarm_content".
 */
public class LocalPushManager {
	public static void Init() {
	}

	/** Stores and schedules a local push (keys body, subject, type, url, customIcon, image, sound); returns its id. */
	public static String SetAlarm(Context context, Bundle content, long atMillis) {
		String id = content.getString("lID");
		if (id == null) {
			id = String.valueOf(System.currentTimeMillis());
			content.putString("lID", id);
		}
		JSONObject json = new JSONObject();
		try {
			for (String key : content.keySet()) {
				json.put(key, content.getString(key));
			}
		} catch (Exception e) {
		}
		store(context).insert(id, String.valueOf(System.currentTimeMillis()), String.valueOf(atMillis), content.getString("pn_group_ID", ""), content.getString("type", ""), json.toString());
		schedule(context, content, atMillis);
		return id;
	}

	public static void TriggerAlarm(Context context, String alarmId) {
		for (String[] row : store(context).query("pn_alarm_id", alarmId)) {
			context.sendBroadcast(alarmIntent(context, toBundle(row[6])));
		}
	}

	/** Schedules again every stored local push (the alarms do not survive a reboot). */
	public static void LoadAlarmInfo(Context context) {
		for (String[] row : store(context).query(null, null)) {
			schedule(context, toBundle(row[6]), Long.parseLong(row[3]));
		}
	}

	/** Cancels a local push's alarm and removes its stored row, so LoadAlarmInfo does not schedule it again. */
	public static void CancelAlarm(Context context, String alarmId) {
		store(context).delete("pn_alarm_id", alarmId);
		PendingIntent pending = PendingIntent.getBroadcast(context, alarmId.hashCode(), new Intent(context, LocalPushReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pending != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
			pending.cancel();
		}
	}

	static MessageStore store(Context context) {
		if (SimplifiedAndroidUtils.messageStore == null) {
			SimplifiedAndroidUtils.messageStore = new MessageStore(context);
			SimplifiedAndroidUtils.messageStore.open();
		}
		return SimplifiedAndroidUtils.messageStore;
	}

	static Intent alarmIntent(Context context, Bundle content) {
		return new Intent(context, LocalPushReceiver.class).putExtra(context.getPackageName() + ".alarm_content", content);
	}

	static void schedule(Context context, Bundle content, long atMillis) {
		PendingIntent pending = PendingIntent.getBroadcast(context, content.getString("lID").hashCode(), alarmIntent(context, content), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, atMillis, pending);
	}

	static Bundle toBundle(String json) {
		Bundle bundle = new Bundle();
		try {
			JSONObject object = new JSONObject(json);
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				bundle.putString(key, object.getString(key));
			}
		} catch (Exception e) {
		}
		return bundle;
	}
}
