// Stand-in for Play services' Task: an already finished task with its result or failure.
package com.google.android.gms.tasks;

public class Task<TResult> {
    final TResult result;
    final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }
}
