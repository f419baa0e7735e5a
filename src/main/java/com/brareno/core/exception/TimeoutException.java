/*
 * Unchecked timeout exception with an optional cause; it shares its simple name with
 * java.util.concurrent.TimeoutException.
 */
package com.brareno.core.exception;

public class TimeoutException extends RuntimeException {
    private static final long serialVersionUID = 3383635633141063542L;

    public TimeoutException() {
        super();
    }

    public TimeoutException(Throwable throwable) {
        super(throwable);
    }
}
