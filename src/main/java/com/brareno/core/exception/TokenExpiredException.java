/*
 * ApiFailException subtype for an expired token, filled from the JsonResult; a null result gives
 * the unknown-error code.
 */
package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;

public class TokenExpiredException extends ApiFailException {

    private static final long serialVersionUID = 1292937079155862952L;

    public TokenExpiredException(JsonResult<?> res) {

        super(res);
    }
}
