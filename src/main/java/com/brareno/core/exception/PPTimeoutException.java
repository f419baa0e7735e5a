package com.brareno.core.exception;

import java.io.Serializable;

//TODO:pp-base에 동일한 이름을가진 class 가 있기때문에 수정필요..
public class PPTimeoutException extends com.brareno.base.exception.PPException implements Serializable {

    /**
     * Every instance carries this code with the message "Timeout".
     */
    private static final int PP_ERROR_CODE_TIMEOUT = 100;

    public PPTimeoutException() {
        super(PP_ERROR_CODE_TIMEOUT, "Timeout");
    }

}
