/*
 * ApiFailException built from an ErrorCode, using its code and constant name with optional error
 * parameters; the response body is always null.
 */
package com.brareno.core.exception;

import com.brareno.core.model.ErrorCode;

import java.util.Map;

public class MarketFailException extends ApiFailException {

    private static final long serialVersionUID = -1147751197419132816L;

    public MarketFailException(ErrorCode code) {

        super(code.code, code.name(), null, null);
    }

    public MarketFailException(ErrorCode code, Map<String, Object> errorParams) {
        super(code.code, code.name(), errorParams, null);
    }
}
