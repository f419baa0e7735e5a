package com.brareno.core;

/**
 * Every method is empty, so subclasses override just the events they care about.
 */
public class ApiCallbackAdapter<T> implements ApiCallback<T> {

    @Override
    public void onPrepare() {
        // Do nothing here
    }

    @Override
    public void onSuccess(T result) {
        // Do nothing here
    }

    @Override
    public void onError(Throwable e) {
        // Do nothing here
    }

    @Override
    public void onAlreadyRunning() {
        // Do nothing here
    }
}
