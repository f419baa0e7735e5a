package com.brareno.core.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads that PPTask runs on.
 */
public final class PPWorkThread {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private PPWorkThread() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
