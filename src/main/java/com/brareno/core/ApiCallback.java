/*
 * Reports an API call's prepare step, success result, error, or already-running state.
 */
package com.brareno.core;

public interface ApiCallback<T> {
    void onPrepare();

    void onSuccess(T result);

    void onError(Throwable e);

    void onAlreadyRunning();
}
