package com.brareno.core.internal.request.dto;

import java.util.Map;

/**
 * The RESP_KEY_* constants hold the JSON key names of the server response; the fields below hold
 * the matching values. value and respBody are filled apart from the constructors.
 */
public class JsonResult<T> {
    /**
     * 서버 응답 result code key
     */
    public static final String RESP_KEY_RESULT_CODE = "result_code";
    /**
     * 서버 응답 result message key
     */
    public static final String RESP_KEY_RESULT_MSG = "result_msg";
    /**
     * 서버 오류 파라미터 key
     */
    public static final String RESP_KEY_ERROR_PARAMS = "error_params";
    /**
     * 서버 오류 host key
     */
    public static final String RESP_KEY_ERROR_HOST = "error_host";
    /**
     * 서버 오류 timestamp key
     */
    public static final String RESP_KEY_ERROR_TIMESTAMP = "error_timestamp";
    /**
     * 서버 오류 메세지 key
     */
    public static final String RESP_KEY_ERROR_MESSAGE = "error_message";
    /**
     * 서버 오류 메세지 상세 key
     */
    public static final String RESP_KEY_ERROR_MESSAGE_DETAIL = "error_message_detail";
    /**
     * 서버 response 데이터
     */
    private String respBody;
    /**
     * 서버 응답 code
     */
    private String resultCode;
    /**
     * 서버 응답 message
     */
    private String resultMsg;
    /**
     * 서버 오류 파라미터
     */
    private Map<String, Object> errorParams;
    /**
     * 서버 요청 호스트
     */
    private String errorHost;
    /**
     * 서버 오류 timestamp
     */
    private String errorTimestamp;
    /**
     * 서버 오류 메세지
     */
    private String errorMessage;
    /**
     * 서버 오류 메세지 상세
     */
    private String errorMessageDetail;
    /**
     * 서버 응답 value
     */
    private T value;

    /**
     * Leaves every field null, including value and respBody.
     */
    public JsonResult() {
    }

    /**
     * value 를 제외한 필드로 constructor 를 구성한다.
     *
     * @param resultCode          resultCode
     * @param resultMsg           resultMsg
     * @param errorParams         errorParams
     * @param errorHost           errorHost
     * @param errorTimestamp      errorTimestamp
     * @param errorMessage        errorMessage
     * @param errorMessageDetail  errorMessageDetail
     */
    public JsonResult(String resultCode, String resultMsg, Map<String, Object> errorParams,
                      String errorHost, String errorTimestamp, String errorMessage, String errorMessageDetail) {
        // errorParams is kept by reference, so later changes to the caller's map show through
        // getErrorParams.
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.errorParams = errorParams;
        this.errorHost = errorHost;
        this.errorTimestamp = errorTimestamp;
        this.errorMessage = errorMessage;
        this.errorMessageDetail = errorMessageDetail;
    }

    /**
     * resultCode 반환
     *
     * @return String resultCode
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * resultMsg 반환
     *
     * @return String resultMsg
     */
    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * errorParams 반환
     *
     * @return Map errorParams
     */
    public Map<String, Object> getErrorParams() {
        return errorParams;
    }

    /**
     * value 반환
     *
     * @return T value
     */
    public T getValue() {
        return value;
    }

    /**
     * respBody 반환
     *
     * @return String respBody
     */
    public String getRespBody() {
        return respBody;
    }

    /**
     * respBody is set separately from the constructors; until then toString prints "JsonResult :
     * null".
     */
    public void setRespBody(String respBody) {
        this.respBody = respBody;
    }

    /**
     * errorHost 반환
     *
     * @return String errorHost
     */
    public String getErrorHost() {
        return errorHost;
    }

    /**
     * errorTimestamp 반환
     *
     * @return String errorTimestamp
     */
    public String getErrorTimestamp() {
        return errorTimestamp;
    }

    /**
     * errorMessage 반환
     *
     * @return String errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * errorMessageDetail 반환
     *
     * @return String errorMessageDetail
     */
    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }

    @Override
    public String toString() {
        // Prints only the raw body; resultCode and the error fields do not appear here.
        return "JsonResult : " + respBody;
    }

}
