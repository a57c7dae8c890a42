/*
 * Runnable that calls one callback of an AsyncTask and logs any exception under the task's id.
 */
package app.store;

import android.util.Log;

import com.solsatra.android.GloftLBPH.PushNotification.AsyncTask;

public class TaskRunnable implements Runnable {
    public final AsyncTask task;
    public final Integer taskId;

    public TaskRunnable(AsyncTask asyncTask, Integer id) {
        this.task = asyncTask;
        this.taskId = id;
    }

    @Override
    public void run() {
        // Any exception from either callback is logged and never reaches the thread running
        // this.
        try {
            // A cancelled task gets onPreExecute and any other task gets onPostExecute. The flag
            // is read when the runnable runs, not when it is constructed.
            if (this.task.cancelled) {
                this.task.onPreExecute();
            } else {
                this.task.onPostExecute();
            }
        } catch (Exception ignored) {
            Log.e("TaskRunnable", "Task " + this.taskId + " callback failed", ignored);
        }
    }
}
