/*
 * Describes an API call whose reply is checked but not mapped to a model. handleResponse parses
 * the body with org.json, passes any non-OK result code and its error fields to
 * RequestHelper.processError, and returns the JSON as text. Sending uses a BasicRequestHandler
 * built from the stored method name and auth type.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomUrlRequest<T> implements UrlRequest<T, String> {
	private static final String utf8 = "utf-8";

	final RequestScheme scheme;
	final HttpMethod method;
	final String url;

	final String extraInfo;
	final ApiAuthType authType;

	@Override
	public String getRawUrl() {
		return this.url;
	}

	@Override
	public T handleResponse(String resBody) throws Exception {
		PPLog.printRemovedSecureLog(resBody);
		JSONObject resBodyObj = new JSONObject(resBody);

		PPLog.d("pplus_network", "handleRespose: " + resBodyObj.optString("result_code"));
		// optString returns a default instead of throwing when a field is missing, so a partial
		// error body still yields a complete JsonResult.
		if (!resBodyObj.optString("result_code").equals(ErrorCode.API_OK.code)) {
			// result handle
			JsonResult<Object> jsonResult = new JsonResult<Object>(resBodyObj.optString("result_code"),
					resBodyObj.optString("result_msg"), getErrorParams(resBodyObj),
					resBodyObj.optString("error_host"),
					resBodyObj.optString("error_timestamp"),
					resBodyObj.optString("error_message"),
					resBodyObj.optString("error_message_detail"));
			
			RequestHelper.processError(jsonResult);
		}

		// Returns the re-serialized JSON rather than the raw body, cast unchecked to T, so callers
		// must treat T as String. Key order and spacing may differ from the text that was
		// received.
		return (T) resBodyObj.toString();

	}

	private static Map<String, Object> getErrorParams(JSONObject responseObj) throws JSONException {
		Map<String, Object> errorParamMap = new HashMap<String, Object>();

		// isNull is true both for a missing key and for a JSON null, and either case gives an
		// empty map.
		if (responseObj.isNull("error_params")) {
			return errorParamMap;
		}

		// A non-object error_params makes getJSONObject throw JSONException, which propagates out
		// of handleResponse.
		JSONObject errorParamObj = responseObj.getJSONObject("error_params");
		Iterator<String> it = errorParamObj.keys();
		while (it.hasNext()) {
			String errorParamKey = it.next();
			// Each value becomes text; for example, a number 3 becomes "3".
			String errorParamValue = errorParamObj.optString(errorParamKey);
			errorParamMap.put(errorParamKey, errorParamValue);
		}

		return errorParamMap;

	}

	@Override
	public ApiAuthType getAuthType() {
		return this.authType;
	}

	@Override
	public RequestScheme getScheme() {
		return this.scheme;
	}

	public CustomUrlRequest(RequestScheme scheme, HttpMethod method, String url, String extraInfo, ApiAuthType authType) {
		this.scheme = scheme;
		this.method = method;
		this.url = url;
		this.extraInfo = extraInfo;
		this.authType = authType;
	}

	/**
	 * for direct link
	 * 
	 * @param encodedUrl
	 * @param reqParam
	 * @return
	 */
	private String appendParam(String encodedUrl, Map<String, Object> reqParam) {
		StringBuilder url = new StringBuilder(encodedUrl);
		url.append("?");
		for (Map.Entry<String, Object> param : reqParam.entrySet()) {
			try {
				url.append(param.getKey() + "=" + URLEncoder.encode(param.getValue().toString(), utf8) + "&");
			} catch (UnsupportedEncodingException e) {
				PPLog.w("pplus_network", "parameter url encode failed", e);
			}
		}
		url.deleteCharAt(url.length() - 1);
		return url.toString();
	}

	@Override
	public HttpMethod getMethod() {
		return this.method;
	}

	@Override
	public PPHandler<String> getRequestHandler() {
		return new BasicRequestHandler(getMethod().name(), getAuthType());
	}

	@Override
	public boolean isExternalRequest () {
		return false;
	}

	@Override
	public boolean isStaticRequest () {
		return false;
	}
	
}
