/*
 * Builds the same notification as the channel-less builder, but for a notification channel: the
 * builder is created with the channel id and also receives the badge number. The style is chosen
 * in the same order, big picture first, then an inbox for two or more lines, else big text. There
 * is no do-not-disturb or custom-sound handling here; only the silent flag decides whether
 * defaults are applied.
 */
package app.notify;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.solsatra.android.GloftLBPH.GLUtils.PushBuilders.PushBuilder;
import com.solsatra.android.GloftLBPH.GLUtils.PushBuilders.PushTheme;
import com.solsatra.android.GloftLBPH.PushNotification.RemoteImageManager;
import com.solsatra.android.GloftLBPH.PushNotification.SimplifiedAndroidUtils;
import com.solsatra.android.GloftLBPH.R;

public class ChannelPushBuilder extends PushBuilder {
    public ChannelPushBuilder(Context context) {
        super(context);
    }

    @Override
    public Notification build() {
        Notification.Builder builder = new Notification.Builder(this.context, this.channelId);
        // setNumber(badgeNumber) set here is replaced further down by messageCount when that count
        // is above 1.
        builder.setContentTitle(this.title).setContentText(this.message).setSmallIcon(R.drawable.pn_status_icon).setWhen(this.when).setContentIntent(this.contentIntent).setTicker(this.title).setAutoCancel(this.autoCancel).setChannelId(this.channelId).setNumber(this.badgeNumber).setStyle((new Notification.BigTextStyle()).bigText(this.message));
        if (SimplifiedAndroidUtils.bigPictureEnabled && SimplifiedAndroidUtils.bigPictureSource != null && RemoteImageManager.GetAsset() != null) {
            Notification.BigPictureStyle pictureStyle = new Notification.BigPictureStyle();
            pictureStyle.setBigContentTitle(this.title);
            pictureStyle.setSummaryText(this.message);
            pictureStyle.bigPicture(RemoteImageManager.GetAsset());
            builder.setStyle(pictureStyle);
        } else if (this.lines != null && this.lines.length > 1) {
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            inboxStyle.setBigContentTitle(this.title);

            // Newest line first
            for(int index = this.lines.length - 1; index >= 0; --index) {
                inboxStyle.addLine(this.lines[index]);
            }

            builder.setStyle(inboxStyle);
        }

        if (!this.silent) {
            // -1 asks for every default: sound, vibration and lights.
            builder.setDefaults(-1);
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), PushTheme.getIcon()));
        // For example, with messageCount 3 the number shown is 3 instead of badgeNumber; at 1 or
        // less, badgeNumber stays.
        if (this.messageCount > 1) {
            builder.setNumber(this.messageCount);
        }

        if (this.deleteIntent != null) {
            builder.setDeleteIntent(this.deleteIntent);
        }

        if (this.showProgress) {
            builder.setProgress(this.progressMax, this.progress, this.progressIndeterminate);
        }

        return builder.build();
    }
}
