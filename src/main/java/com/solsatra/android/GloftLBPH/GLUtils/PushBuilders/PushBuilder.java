package com.solsatra.android.GloftLBPH.GLUtils.PushBuilders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Holds what one push notification shows; the subclass for the running Android version builds it.
 */
public abstract class PushBuilder {
    public Context context;
    public CharSequence title;
    public CharSequence message;
    public long when;
    public PendingIntent contentIntent;
    public PendingIntent deleteIntent;
    public boolean autoCancel;
    public boolean silent;
    public boolean showProgress;
    public boolean progressIndeterminate;
    // Stacked messages, oldest first.
    public CharSequence[] lines;
    public int messageCount;
    public int progressMax;
    public int progress;
    public int badgeNumber;
    public String channelId;

    public PushBuilder(Context context) {
        this.context = context;
    }

    public abstract Notification build();
}
