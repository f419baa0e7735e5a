package com.brareno.core.internal.task;

import com.brareno.core.ApiCallback;

/**
 * 여러개의 동일한 인스턴스 요청이 오면 실행은 하나만 하도록 한다.
 *
 * @param <Result> 실행 요청 결과로 반환되는 타입
 * @param <Param>  실행 요청할 request parameter의 타입
 */
public abstract class SingleRunningAsyncTask<Result, Param> extends
        TimeoutAsyncTask<Result, Param> {
    /**
     * The key under which TaskRunner registered this task; requestAndExec sets it before execute.
     */
    private String requestName = null;

    public SingleRunningAsyncTask(ApiCallback<Result> callback, int timeout) {
        super(callback, timeout);

    }

    public void onAlreadyRunning() {
        callback.onAlreadyRunning();
    }

    public abstract String getTaskName();

    public String getRequestName() {
        return requestName;
    }

    public void setRequetName(String requestName) {
        this.requestName = requestName;
    }

    @Override
    protected void onPostExecute(Result result) {
        // Unregistering before delivering the result lets the callback start a new task with the
        // same name.
        TaskRunner.unregister(this);
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        TaskRunner.unregister(this);
        super.onCancelled();
    }

}
