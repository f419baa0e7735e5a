package com.brareno.base.exception;

import java.io.Serializable;

import org.json.JSONObject;

public class PPException extends RuntimeException implements Serializable {
	protected int mErrorCode = -1;

	public PPException(int errorCode) {
		mErrorCode = errorCode;
	}

	public PPException(int errorCode, String errorMessage) {
		super(errorMessage);
		mErrorCode = errorCode;
	}

	public PPException(int errorCode, String errorMessage, Throwable ex) {
		super(errorMessage, ex);
		mErrorCode = errorCode;
	}

	public PPException(int errorCode, Throwable ex) {
		super(ex);
		mErrorCode = errorCode;
	}

	public PPException(String errorMessage, Throwable ex) {
		super(errorMessage, ex);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

    protected String getErrorMsg(){
        return super.getMessage();
    }

	@Override
	public String getMessage() {
		return String.format("{\"error_code\": %d, \"error_msg\": %s}", mErrorCode, JSONObject.quote(getErrorMsg()));
	}
}
