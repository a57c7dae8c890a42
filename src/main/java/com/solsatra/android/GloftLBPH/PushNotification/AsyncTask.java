/*
 * A minimal task base: postOnUiThread hands a task and a value to the UI thread inside a
 * TaskRunnable, and the execute hooks default to no-ops.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import app.store.TaskRunnable;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;

public abstract class AsyncTask
{
  public boolean cancelled = false;

  public static void postOnUiThread(AsyncTask task, Integer value)
  {
    SUtils.runOnUiThread(new TaskRunnable(task, value));
  }

  public void onPreExecute() {}
  public void onPostExecute() {}
}
