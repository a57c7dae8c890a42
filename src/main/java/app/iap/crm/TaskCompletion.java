package app.iap.crm;

import com.solsatra.android2d.iap.utils.IABAsyncTask;

public class TaskCompletion implements Runnable {
public final IABAsyncTask task;
public final Integer result;


@Override
public void run() {
    // A cancelled task never executes; any exception from onExecute is swallowed.
    try {
        if(!task.cancelled){
            task.onExecute();
        }
    } catch (Exception e) {
    }
}

public TaskCompletion(IABAsyncTask task, Integer result) {
    this.task = task;
    this.result = result;
}
}
