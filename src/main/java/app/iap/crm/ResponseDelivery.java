/*
 * Runs the stored Bundle through IABRequestHandler, gives the result to the task's listener if one
 * is set, then posts result 0.
 */
package app.iap.crm;

import android.os.Bundle;

import com.solsatra.android2d.iap.utils.IABAsyncTask;
import com.solsatra.android2d.iap.utils.IABRequestHandler;

public class ResponseDelivery implements Runnable {
public final IABAsyncTask task;
public final Bundle response;


@Override
public void run() {
    // The cast needs task to be a RequestTask; any other IABAsyncTask throws here before the
    // request runs.
    IABRequestHandler.RequestTask $this = (IABRequestHandler.RequestTask) task;
    Bundle finalResponse = IABRequestHandler.getInstance().executeRequest(response);

    if($this.listener != null){
        $this.listener.onResponse(finalResponse);
    } 

    task.postResult(0);
}


public ResponseDelivery(IABAsyncTask task, Bundle response) {
    this.task = task;
    this.response = response;
}
}
