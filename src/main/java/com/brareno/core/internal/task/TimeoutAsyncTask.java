/*
 * Runs doWork on an AsyncTask background thread with an optional watchdog and reports one outcome
 * to an ApiCallback. A thrown error is stored and the task cancelled, while the watchdog cancels
 * the task and reports a TimeoutException itself. Results, stored errors and cancellations all
 * funnel into executeCallback, whose synchronized flag lets only the first report through, and
 * failures pass through onFail, which logs, notifies token expiry and maps socket timeouts.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public abstract class TimeoutAsyncTask<Result, Param> extends
        AsyncTask<Param, Integer, Result> {

    protected final ApiCallback<Result> callback;
    protected final int timeout;
    private AtomicReference<Throwable> exception = new AtomicReference<Throwable>(
            null);

    private boolean isCallbackCalled = false;

    public TimeoutAsyncTask(ApiCallback<Result> callback, int timeout) {
        this.callback = callback;
        this.timeout = timeout;
    }

    /**
     * Whichever of the watchdog, onPostExecute or onCancelled enters first delivers; later calls
     * find the flag set and do nothing.
     */
    protected synchronized void executeCallback(Throwable e, Result result) {
        if (!isCallbackCalled) {
            if (e != null) {
                exception.set(e);
                onFail(e);
            } else {
                callback.onSuccess(result);
            }
            isCallbackCalled = true;
        }
    }

    protected abstract Result doWork(Param param) throws Throwable;

    public Integer getTimeout() {
        return timeout;
    }

    @Override
    protected void onPostExecute(Result result) {
        Throwable e = exception.get();
        if (e == null) {
            executeCallback(null, result);
        } else {
            executeCallback(e, null);
        }
    }

    protected void onFail(Throwable e) {
        if (e != null && e instanceof RequestFailException) {
            PPLog.w("pplus",
                    "Request Failed:" + ((RequestFailException) e).throwable, e);
        } else if (e instanceof ApiFailException) {
            ApiFailException apiFail = (ApiFailException) e;
            PPLog.w("pplus", "API failed:" + apiFail.resultCode + ":"
                    + apiFail.resultMsg, e);
        } else {
            PPLog.w("pplus", "Task execution failed:" + e.getClass(), e);
        }

        // Token expiry is announced to the core before the error reaches the callback.
        if (e instanceof TokenExpiredException) {
            PPCore.getInstance().notifyTokenExpired();
        }

        // The callback sees a TimeoutException wrapping the socket timeout, the same type the
        // watchdog reports.
        if (e instanceof SocketTimeoutException) {
            e = new TimeoutException(e);
        }

        callback.onError(e);
    }

    @Override
    protected void onPreExecute() {
        callback.onPrepare();
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        Throwable e = exception.get();
        // If doWork threw, that stored error is reported; a cancel with no stored error becomes
        // TaskCanceledException.
        executeCallback((e == null) ? new TaskCanceledException() : e, null);
    }

    @Override
    protected Result doInBackground(Param... params) {
        Result ret = null;
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                PPLog.w("pplus", "TimoutAsyncTask: request timeout");
                TimeoutAsyncTask.this.cancel(true);
                TimeoutAsyncTask.this.executeCallback(new TimeoutException(),
                        null);
            }
        };
        try {
            // A timeout of zero or less disables the watchdog.
            if (timeout > 0) {
                PPCore.getInstance().getHandler()
                        .postDelayed(timeoutRunnable, timeout);
            }

            if (params != null) {
                // Only the first argument is passed; an empty array would throw here and be
                // handled as a failure by the catch below.
                ret = doWork(params[0]);
            } else {
                ret = doWork(null);
            }
        } catch (Throwable t) {
            // The error is stored before cancelling so onCancelled reports it rather than a plain
            // cancellation.
            exception.set(t);
            this.cancel(true);
        } finally {
            // Removing the watchdog once work ends stops it from reporting a timeout for a task
            // that already finished.
            if (timeout > 0) {
                PPCore.getInstance().getHandler()
                        .removeCallbacks(timeoutRunnable);
            }
        }

        return ret;
    }

}
