/*
 * Adapts a callback that expects Result into one that accepts Response: prepare, error and
 * already-running events pass straight through, and only a successful response first goes through
 * convert.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

public abstract class ConvertingApiCallback<Response,Result> implements ApiCallback<Response> {
	private ApiCallback<Result> orig;
	
	public ConvertingApiCallback(ApiCallback<Result> orig) {
	    this.orig = orig;
    }
	
	@Override
    public void onPrepare() {
		orig.onPrepare();
    }
	
	@Override
    public void onError(Throwable e) {
		orig.onError(e);
    }

	@Override
    public void onSuccess(Response response) {
		orig.onSuccess(convert(response));
    }

	@Override
    public void onAlreadyRunning() {
		orig.onAlreadyRunning();
    }

	protected abstract Result convert(Response response);
}
