package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services pending result: the result is ready when it is made, so a
 * callback gets it at once.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
