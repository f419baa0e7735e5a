/*
 * Unchecked exception for a failed platform API call. It holds the result code, message and error
 * parameters, and when built from a JsonResult it also holds the error host, timestamp, messages
 * and raw response body. The three constructors take raw values, a parsed result, or an ErrorCode,
 * and getMessage joins code, message and parameters into one line.
 */
package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.ErrorCode;

import java.util.HashMap;
import java.util.Map;

public class ApiFailException extends RuntimeException {
    private static final long    serialVersionUID         = 816931930055703771L;
    public String                API_ERR_UNKNOWN_CODE     = "999";
    public String                API_ERR_UNKNOWN_MSG      = "API_ERR_UNKNOWN";

    public String                resultCode;
    public String                resultMsg;
    /**
     * Final, so each constructor path must assign it, possibly to null.
     */
    public final Map<String, Object> errorParams;
    public String                errorHost;
    public String                errorTimestamp;
    public String                errorMessage;
    public String                errorMessageDetail;
    public String                respBody;

    public ApiFailException(String code,
                            String msg,
                            Map<String, Object> errorParams,
                            String respBody) {
        resultCode = code;
        resultMsg = msg;
        this.errorParams = errorParams;
        this.respBody = respBody;
    }

    public ApiFailException(JsonResult<?> res){
        if(res != null) {
            resultCode = res.getResultCode();
            resultMsg = res.getResultMsg();
            errorParams = res.getErrorParams();
            errorHost = res.getErrorHost();
            errorTimestamp = res.getErrorTimestamp();
            errorMessage = res.getErrorMessage();
            errorMessageDetail = res.getErrorMessageDetail();
            respBody = res.getRespBody();
        }else{
            resultCode = ErrorCode.API_ERR_UNKNOWN.code;
            resultMsg = ErrorCode.API_ERR_UNKNOWN.name();
            errorParams = new HashMap<String, Object>();
        }
    }

    /**
     * Uses the enum constant's name as the message; parameters and body are null.
     */
    public ApiFailException(ErrorCode code) {
        resultCode = code.code;
        resultMsg = code.name();
        this.errorParams = null;
        this.respBody = null;
    }

    @Override
    public String getMessage() {
        // Tab-separated; with code "E1", message "BAD" and no parameters the result is "PP Api
        // Failed.Code:E1\tMsg:BAD\tErrorParams:null".
        return String.format("PP Api Failed.Code:%s\tMsg:%s\tErrorParams:%s", resultCode, resultMsg, errorParams == null? "null" : errorParams.toString());
    }

    public Map<String, Object> getErrorParams() {
        return errorParams;
    }

    public String getErrorHost() {
        return errorHost;
    }

    public String getErrorTimestamp() {
        return errorTimestamp;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }
}
