/*
 * Unchecked wrapper around a request's underlying Throwable, reachable through the field or
 * getThrowable rather than getCause.
 */
package com.brareno.core.exception;

public class RequestFailException extends RuntimeException {
    private static final long serialVersionUID = -6489573678913802075L;

    public Throwable          throwable;

    public RequestFailException(Throwable t) {
        this.throwable = t;
    }

    /**
     * Delegates to the wrapped throwable, so a null one makes this throw NullPointerException.
     */
    @Override
    public String getMessage() {
        return this.throwable.getMessage();
    }

    public Throwable getThrowable() {
        return throwable;
    }

}
