/*
 * Unchecked exception for a canceled task, built with no detail, a cause, or a message.
 */
package com.brareno.core.exception;

public class TaskCanceledException extends RuntimeException {
    private static final long serialVersionUID = -6401114451877423945L;

    public TaskCanceledException(Throwable throwable) {
        super(throwable);
    }

    public TaskCanceledException() {
        super();
    }

    public TaskCanceledException(String str) {
        super(str);
    }
}
