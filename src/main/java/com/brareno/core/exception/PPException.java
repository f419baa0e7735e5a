/*
 * Checked exception carrying only a detail message, so callers must catch or declare it.
 */
package com.brareno.core.exception;

public class PPException extends Exception {
    private static final long serialVersionUID = 354945503132480094L;

    public PPException(String detailMessage) {
        super(detailMessage);
    }

}
