/*
 * Turns the fields of the shared push-builder base into a platform Notification built without a
 * channel. build() picks one expanded style: big text by default, replaced by a big picture when
 * that option is on and an image is loaded, or else by an inbox list when there are two or more
 * lines. Sound and alert defaults are applied only outside do-not-disturb time. After that come
 * the large icon, the count, the delete intent and the progress bar.
 */
package app.notify;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.GloftLBPH.GLUtils.PushBuilders.PushBuilder;
import com.solsatra.android.GloftLBPH.GLUtils.PushBuilders.PushTheme;
import com.solsatra.android.GloftLBPH.PushNotification.DontDisturbPolicy;
import com.solsatra.android.GloftLBPH.PushNotification.RemoteImageManager;
import com.solsatra.android.GloftLBPH.PushNotification.SimplifiedAndroidUtils;
import com.solsatra.android.GloftLBPH.R;

public class BasicPushBuilder extends PushBuilder {
    public BasicPushBuilder(Context context) {
        super(context);
    }

    @Override
    public Notification build() {
        // This uses the Context-only Builder constructor, so no channel id is set;
        // ChannelPushBuilder is the variant that passes one.
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setContentTitle(this.title).setContentText(this.message).setSmallIcon(R.drawable.pn_status_icon).setWhen(this.when).setContentIntent(this.contentIntent).setTicker(this.title).setAutoCancel(this.autoCancel).setStyle((new Notification.BigTextStyle()).bigText(this.message));
        // The picture style replaces the big-text style only when all three checks hold, and
        // GetAsset() is read again below as the bitmap.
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
                // For lines {"a","b","c"} the inbox shows c, then b, then a, so the last array
                // entry is treated as the newest.
                inboxStyle.addLine(this.lines[index]);
            }

            builder.setStyle(inboxStyle);
        }

        // During do-not-disturb time no setDefaults call is made at all, so the notification gets
        // no default sound, vibration or lights.
        if (!DontDisturbPolicy.isDontDisturbeTime(this.context)) {
            if (SimplifiedAndroidUtils.customSoundEnabled && SimplifiedAndroidUtils.customSoundName != null) {
                try {
                    // getIdentifier returns 0 when no raw resource has that name, so a missing
                    // sound file falls back to all defaults rather than to a Uri that points at
                    // nothing.
                    if (this.context.getResources().getIdentifier(SimplifiedAndroidUtils.customSoundName, "raw", this.context.getPackageName()) > 0) {
                        builder.setSound(Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/" + SimplifiedAndroidUtils.customSoundName));
                        // Vibration and lights only; the sound is the custom one
                        builder.setDefaults(6);
                    } else {
                        // -1 is DEFAULT_ALL, with every bit set, so the default sound, vibration
                        // and lights all apply.
                        builder.setDefaults(-1);
                    }
                } catch (Exception e) {
                    builder.setDefaults(-1);
                }
            } else if (!this.silent) {
                builder.setDefaults(-1);
            }
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), PushTheme.getIcon()));
        // A count of 0 or 1 leaves the number unset.
        if (this.messageCount > 1) {
            builder.setNumber(this.messageCount);
        }

        if (this.deleteIntent != null) {
            builder.setDeleteIntent(this.deleteIntent);
        }

        if (this.showProgress) {
            // Only used when showProgress is set; the indeterminate flag decides whether progress
            // and progressMax are drawn as a bar.
            builder.setProgress(this.progressMax, this.progress, this.progressIndeterminate);
        }

        return builder.build();
    }
}
