/*
 * Calls the task's onExecute unless the task is marked cancelled; any exception it throws is
 * caught and dropped.
 */
package app.iap.crm.request.tasks;

import com.solsatra.android2d.iap.utils.IABAsyncTask;

public class TaskResultDelivery implements Runnable {
public final IABAsyncTask task;
public final Integer result;


@Override
public void run() {
    try {
        if(!task.cancelled){
            task.onExecute();
        }
    } catch (Exception e) {
    }
}

public TaskResultDelivery(IABAsyncTask task, Integer result) {
    this.task = task;
    this.result = result;
}
}
