/*
 * Forwards each lifecycle event (prepare, complete, error, success, fail) to an optional wrapped
 * adapter, so a subclass can override selected events and call super to pass them down the chain.
 * With no wrapped adapter, every method does nothing.
 */
package com.brareno.core;

import com.brareno.base.exception.PPException;

public class PPCallbackAdapter<T> {
    /**
     * Next adapter in the chain; null ends forwarding.
     */
    protected PPCallbackAdapter<T> mCallback;

    public PPCallbackAdapter() {}

    public PPCallbackAdapter(PPCallbackAdapter<T> callback) {
        mCallback = callback;
    }

    public void onPrepare() {
        if (mCallback != null) {
            mCallback.onPrepare();
        }
    }

    public void onComplete() {
        if (mCallback != null) {
            mCallback.onComplete();
        }
    }

    public void onError(T error) {
        if (mCallback != null) {
            mCallback.onError(error);
        }
    }

    public void onSuccess(T result) {
        if (mCallback != null) {
            mCallback.onSuccess(result);
        }
    }

    public void onFail(PPException e) {
        if (mCallback != null) {
            mCallback.onFail(e);
        }
    }
}
