/*
 * Bridges a pending API result to a task. When the status listener fires, a successful status
 * means the result is read, passed through the converter and set on the task. Any other status
 * sets the task's exception from ApiExceptionUtil.fromStatus.
 */
package app.signin.internal;

import app.signin.api.ApiResult;
import app.signin.api.PendingApiResult;
import app.tasks.TaskSource;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.common.internal.PendingResultUtil;

import java.util.concurrent.TimeUnit;

/**
 * Completes a task once a pending result finishes: with the converted result on success,
 * otherwise with an exception built from the status.
 */
public final class StatusResultCallback implements PendingApiResult.StatusListener {

    public final PendingResultUtil.a resultConverter;

    public final TaskSource taskSource;

    public final PendingApiResult pendingResult;

    public final PendingResultUtil.b_2 exceptionFactory;

    @Override
    public final void onComplete(Status status) {
        // Success is whatever status.p0() reports. Each call sets either a result or an exception
        // on the task.
        if (status.p0()) {
            // A zero timeout means no waiting, so this relies on the result already being complete
            // when onComplete is called.
            ApiResult result = pendingResult.await(0L, TimeUnit.MILLISECONDS);
            PendingResultUtil.a resultConverterInstance = resultConverter;
            taskSource.object.setResult(resultConverterInstance.a(result));
        } else {
            taskSource.object.setException(ApiExceptionUtil.fromStatus(status));
        }
    }

    public StatusResultCallback(PendingApiResult pendingResult, TaskSource taskSource, PendingResultUtil.a resultConverter, PendingResultUtil.b_2 exceptionFactory) {
        this.pendingResult = pendingResult;
        this.taskSource = taskSource;
        this.resultConverter = resultConverter;
        this.exceptionFactory = exceptionFactory;
    }
}
