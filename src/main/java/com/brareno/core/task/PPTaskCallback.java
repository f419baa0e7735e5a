package com.brareno.core.task;

import com.brareno.core.PPCallbackAdapter;

/**
 * The events of a PPTask (onPrepare, onComplete, onSuccess, onFail): PPCallbackAdapter under the name the tasks use.
 */
public class PPTaskCallback<R> extends PPCallbackAdapter<R> {
}
