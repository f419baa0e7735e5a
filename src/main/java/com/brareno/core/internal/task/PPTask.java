package com.brareno.core.internal.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.exception.PPTimeoutException;
import com.brareno.core.task.PPTaskCallback;
import com.brareno.core.task.PPWorkThread;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * PLUS SDK 모듈에서 mobile app 함수를 호출하기 위한 thread 추상화 클래스<br>
 *<br>
 * @see TimeoutAsyncTask
 */
public abstract class PPTask<P, R> implements Runnable {
    private static final PPLogger logger = PPLoggerManager.getLogger(PPTask.class);

    private static final long DEFAULT_TASK_TIMEOUT = 10 * 1000L; // 10초

    /**
     * Bound to the main looper, so the timeout check and onPostExecute run on the UI thread
     * whichever thread created the task.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Moves PENDING to RUNNING in execute and RUNNING to FINISHED in the first executeCallback;
     * volatile so the worker and main threads see each change.
     */
    private volatile Status mStatus = Status.PENDING;

    private final AtomicBoolean mCancelled = new AtomicBoolean();

    private final long mTimeout;
    private final PPTaskCallback<R> mCallback;
    private final AtomicReference<PPException> mException = new AtomicReference<>();

    private P mParam;

    /**
     * 지정된 시간만큼 blocking 되는 작업 시 사용
     *
     * @param timeout  timeout 시간
     * @param callback PPTask 실행 중 이벤트가 발생 시 호출
     */
    protected PPTask(long timeout, PPTaskCallback<R> callback) {
        mTimeout = timeout;
        mCallback = callback;
    }

    /**
     * 기본 10초로 설정
     *
     * @param callback PPTask 실행 중 이벤트가 발생 시 호출
     */
    protected PPTask(PPTaskCallback<R> callback) {
        this(DEFAULT_TASK_TIMEOUT, callback);
    }

    protected void onPreExecute() {
        mCallback.onPrepare();
    }

    @Override
    public void run() {
        // Cancellation is checked before the work, after it and again on the main thread, because
        // cancel already delivered onFail and the result must be dropped.
        if (isCanceled()) return;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        final R result = doInBackground();
        if (isCanceled()) return;

        mHandler.post(() -> {
            if (isCanceled()) return;
            onPostExecute(result);
        });
    }

    private R doInBackground() {
        // Runs on the main thread mTimeout ms later and reports only while still RUNNING. doWork
        // keeps going; its later result is dropped because the status is then FINISHED.
        final Runnable timeoutRunnable = () -> {
            if (mStatus == Status.RUNNING) {
                doFail(new PPTimeoutException());
            }
        };

        try {
            mHandler.postDelayed(timeoutRunnable, mTimeout);
            return doWork(mParam);
        } catch (RuntimeException e) {
            mException.set(e instanceof PPException ? (PPException) e : new PPException(-1, e));
            return null;
        } finally {
            mHandler.removeCallbacks(timeoutRunnable);
        }
    }

    private void doFail(PPException e) {
        // The first recorded exception wins, so a later timeout or cancel does not replace an
        // error already stored from doWork.
        if (mException.get() == null) {
            mException.set(e);
        }
        executeCallback(null);
    }

    protected void onComplete() {
        mCallback.onComplete();
    }

    /**
     * UI-thread 에서 호출
     *
     * @param result 작업 결과
     */
    protected void onPostExecute(R result) {
        executeCallback(result);
    }

    /**
     * synchronized plus the RUNNING check lets only one of success, timeout or cancel deliver
     * callbacks; onComplete always comes before onSuccess or onFail.
     */
    private synchronized void executeCallback(R result) {
        if (mStatus != Status.RUNNING) {
            // already executed.
            return;
        }

        onComplete();
        mStatus = Status.FINISHED;

        PPException exception = mException.get();
        if (exception != null) {
            logger.w("Task failed execution : ", exception);
            onFail(exception);
        } else {
            logger.d("Task success");
            onSuccess(result);
        }
    }

    protected void onSuccess(R result) {
        mCallback.onSuccess(result);
    }

    protected void onFail(PPException e) {
        mCallback.onFail(e);
    }

    /**
     * Executes the task with the specified parameters.
     * <p>
     *
     * @param param The parameter of the task.
     * @return this task
     */
    public PPTask<P, R> execute(P param) {
        // A task runs once only: a second execute throws whether it is still running or already
        // finished.
        if (mStatus == Status.RUNNING) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }

        if (mStatus == Status.FINISHED) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed " +
                    "(a task can be executed only once)");
        }

        mStatus = Status.RUNNING;
        // onPreExecute runs on the calling thread before the param is stored and the work is
        // queued.
        onPreExecute();

        mParam = param;
        PPWorkThread.getExecutor().execute(this);

        return this;
    }

    /**
     * Returns the current status of this task.
     * <p>
     *
     * @return The current status.
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Cancel task
     */
    public void cancel() {
        // On a PENDING task doFail reports nothing because the status is not RUNNING; run then
        // returns at its first check.
        if (mStatus == Status.FINISHED) return;

        mCancelled.set(true);
        doFail(new PPCancelException());
    }

    /**
     * Return task is cancel
     *
     * @return Returns true if this task was cancelled before it completed normally.
     */
    public boolean isCanceled() {
        return mCancelled.get();
    }

    /**
     * background 함수 호출
     *
     * @param param The parameters of the task.
     * @return 작업 결과
     * @throws PPException 작업 실패 시
     */
    protected abstract R doWork(P param) throws PPException;

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED
    }
}
