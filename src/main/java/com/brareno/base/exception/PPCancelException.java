package com.brareno.base.exception;

import java.io.Serializable;

public class PPCancelException extends PPException implements Serializable {
    private static final int PP_ERROR_CODE_CANCEL = 500;

    public PPCancelException() {
        this("Cancel");
    }

    public PPCancelException(String errorMessage) {
        super(PP_ERROR_CODE_CANCEL, errorMessage);
    }
}
