/*
 * Turns incoming push messages into a local notification and an in-app broadcast. When the
 * message's b map has entries and Prefs says pushes are enabled, its pairs are copied into a
 * Bundle. The title falls back from subject to title to the app name, and type defaults to info.
 * Messages without a body, or whose type SimplifiedAndroidUtils.isTypeBlock flags, are dropped.
 * Otherwise static SimplifiedAndroidUtils fields for custom icon, big picture and sound are set or
 * cleared, the notification is generated, and every extra is broadcast as JSON.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.R;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessageService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // b is filled from a only while it is still null, so an existing map is reused.
        if (remoteMessage.b == null)
        {
            remoteMessage.b = Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(remoteMessage.a);
        }

        if (remoteMessage.b.size() > 0)
        {
            Context context = this;

            // The application context from SUtils is preferred, with the service itself as the
            // fallback.
            if (SUtils.getApplicationContext() != null)
            {
                context = SUtils.getApplicationContext();
            }

            // Pushes disabled in Prefs are dropped before any parsing.
            if (!Prefs.isEnabled(context))
            {
                return;
            }

            Bundle extras = new Bundle();

            if (remoteMessage.b == null)
            {
                remoteMessage.b = Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(remoteMessage.a);
            }

            for (Map.Entry<String, String> entry : remoteMessage.b.entrySet())
            {
                try
                {
                    // A failing entry is skipped, so the rest of the payload is still copied.
                    extras.putString(entry.getKey(), entry.getValue());
                }
                catch (Exception e)
                {
                    // nada
                }
            }

            JSONObject broadcastData = new JSONObject();

            if (!extras.isEmpty())
            {
                String subject = extras.getString("subject");
                String title = extras.getString("title");
                String msg = extras.getString("body");
                String type = extras.getString("type");
                String url = extras.getString("url");
                String reply_to = extras.getString("reply_to");

                // Subject wins over title: subject "Sale" with title "Hi" gives title "Sale". With
                // both missing or empty, subject and title both become the app_name string.
                if (subject != null && subject.length() != 0)
                {
                    title = subject;
                }
                else if (title != null && title.length() > 0)
                {
                    //use title
                }
                else
                {
                    subject = context.getString(R.string.app_name);
                    title = subject;
                }

                if (type == null || type.length() == 0)
                {
                    type = "info";
                }

                // By this point type is non-empty, at worst "info", before isTypeBlock sees it.
                if (msg != null)
                {
                    if (SimplifiedAndroidUtils.isTypeBlock(type))
                    {
                        return;
                    }
                }
                else
                {
                    return;
                }

                // For play messages reply_to is also stored as friend_id, so it travels in the
                // extras passed on below.
                if (type.equals("play") && reply_to != null)
                {
                    extras.putString("friend_id", reply_to);
                }

                // These static fields are overwritten on every message, in both branches, so
                // values from an earlier push never carry over.
                if (extras.containsKey("customIcon"))
                {
                    SimplifiedAndroidUtils.customIconFlag = true;
                    SimplifiedAndroidUtils.customIcon = extras.getString("customIcon");
                }
                else
                {
                    SimplifiedAndroidUtils.customIconFlag = false;
                    SimplifiedAndroidUtils.customIcon = null;
                }

                // An empty image value counts as no image.
                if (extras.containsKey("image") && !extras.getString("image").isEmpty())
                {
                    SimplifiedAndroidUtils.bigPictureEnabled = true;
                    SimplifiedAndroidUtils.bigPictureSource = extras.getString("image");
                    // The remote fetch, preceded by pruning expired and excess cached images and
                    // saving the map, runs only when GetLocalAsset returns false.
                    if (!RemoteImageManager.GetLocalAsset(context))
                    {
                        PNImageHelper.loadMap(context);
                        PNImageHelper.checkAndRemoveExpiredResouce(context);
                        PNImageHelper.checkAndRemoveIfReachLimitedResourceAmount(context);
                        PNImageHelper.saveMap(context);
                        RemoteImageManager.GetRemoteAsset(context);
                    }
                }
                else
                {
                    SimplifiedAndroidUtils.bigPictureEnabled = false;
                    SimplifiedAndroidUtils.bigPictureSource = null;
                }

                if (extras.containsKey("sound"))
                {
                    SimplifiedAndroidUtils.customSoundEnabled = true;
                    SimplifiedAndroidUtils.customSoundName = extras.getString("sound");
                }
                else
                {
                    SimplifiedAndroidUtils.customSoundEnabled = false;
                    SimplifiedAndroidUtils.customSoundName = null;
                }

                // The launch intent is built first and handed to generateNotification together
                // with the same extras.
                Intent launchIntent = SimplifiedAndroidUtils.getLaunchIntent(context, msg, type, url, extras);

                SimplifiedAndroidUtils.generateNotification(context, msg, title, type, launchIntent, extras);

                try
                {
                    // Every extra, including any friend_id added above, is copied; a failure here
                    // skips only the broadcast, after the notification was already generated.
                    for (String key : extras.keySet())
                    {
                        broadcastData.put(key, extras.getString(key));
                    }
                    // The payload travels as a JSON string in the get_broadcast_push extra of an
                    // intent with SimplifiedAndroidUtils.broadcastAction.
                    Intent broadcast = new Intent(SimplifiedAndroidUtils.broadcastAction);
                    broadcast.putExtra("get_broadcast_push", broadcastData.toString());
                    context.sendBroadcast(broadcast);
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Blocks this thread until the task from FirebaseInstanceId's g() completes, then calls a() on
     * its result; any exception is swallowed.
     */
    @Override
    public void h(String value)
    {
        try
        {
            Tasks.await(FirebaseInstanceId.getInstance().g()).a();
        }
        catch (Exception e)
        {
        }
    }
}
