/*
 * Adapts a callback written for one result type so it can be passed where a callback for another
 * type is expected. Every event is forwarded unchanged, and the success result is passed on as the
 * original type.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;

public class WrappedApiCallback<Original, Wrapped> implements ApiCallback<Wrapped> {

	private final ApiCallback<Original> original;

	public WrappedApiCallback(ApiCallback<Original> c) {
		// A null callback is replaced by a new ApiCallbackAdapter, so the forwarding methods never
		// dereference null.
		if (c != null) {
			this.original = c;
		} else {
			this.original = new ApiCallbackAdapter<Original>();
		}
	}

	@Override
	public void onPrepare() {
		original.onPrepare();
	}

	@Override
	public void onError(Throwable tr) {
		original.onError(tr);
	}

	@Override
	public void onSuccess(Wrapped result) {
		original.onSuccess((Original) result);
	}

	@Override
	public void onAlreadyRunning() {
		original.onAlreadyRunning();
	}

	protected ApiCallback<Original> getOrignial() {
		return original;
	}
}
