/*
 * Keeps at most one live AsyncTask per task name in a static concurrent map, so a request whose
 * name matches a RUNNING entry is rejected instead of started; SingleRunningAsyncTask removes its
 * entry on completion or cancellation.
 */
package com.brareno.core.internal.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

public class TaskRunner {

    private static ConcurrentHashMap<String, AsyncTask> taskMap = new ConcurrentHashMap<String, AsyncTask>();

    public static <Result, Resp, Param> SingleRunningAsyncTask<Result, Param> requestAndExec(
            Handler handler, final SingleRunningAsyncTask<Result, Param> task, Param param) {
        final String taskName = task.getTaskName();
        if (taskMap.containsKey(taskName)) {
            AsyncTask anotherTask = taskMap.get(taskName);

            // A pending or finished entry does not block and is replaced below; a rejection is
            // reported on the given handler and the caller gets null.
            if (anotherTask.getStatus() == AsyncTask.Status.RUNNING) {
                handler.post(new Runnable() {
                    public void run() {
                        task.onAlreadyRunning();
                    }
                });
                return null;
            }
        }

        task.setRequetName(taskName);
        taskMap.put(taskName, task.execute(param));
        return task;
    }

    static void unregister(SingleRunningAsyncTask task) {
        taskMap.remove(task.getRequestName());
    }
}
