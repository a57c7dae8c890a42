/*
 * An intent service that passes each received intent, on its worker thread, to
 * SimplifiedAndroidUtils.LaunchPNClearStack.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import android.app.IntentService;
import android.content.Intent;

public class DeletePushService extends IntentService
{
    public DeletePushService()
    {
        // The string only names the service's worker thread.
        super("hello");
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        SimplifiedAndroidUtils.LaunchPNClearStack(this, intent);
    }
}
