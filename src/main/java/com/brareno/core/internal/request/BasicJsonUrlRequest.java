/*
 * Describes one JSON API call (scheme, method, path, auth type and the Gson type of its reply) and
 * decodes its reply. Sending goes through the BasicRequestHandler returned by getRequestHandler,
 * which is built from this request's method name and auth type, and the string it returns is fed
 * to handleResponse. There the body is parsed with the stored type into a JsonResult, any result
 * code other than API_OK goes to RequestHelper.processError, and the wrapped value is returned.
 */
package com.brareno.core.internal.request;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class BasicJsonUrlRequest<T> implements UrlRequest<T, String> {
	private static final String utf8 = "utf-8";

	final RequestScheme scheme;
	final HttpMethod method;
	final String url;
	final boolean isStatic;

	/**
	 * Full Gson type of the reply envelope, such as JsonResult<LoginResult>, not of T itself;
	 * handleResponse treats the parse result as JsonResult<T>, so this type must describe a
	 * JsonResult.
	 */
	final Type type;
	final ApiAuthType authType;

	/**
	 * Requests made through this constructor are never static; only same-package code can set
	 * isStatic, through the other constructor.
	 */
	public BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String url, Type type, ApiAuthType authType) {
		this.scheme = scheme;
		this.method = method;
		this.url = url;
		this.type = type;
		this.authType = authType;
		this.isStatic = false;
	}

	/**
	 * for internal use only.
	 * 
	 * @param scheme
	 * @param method
	 * @param url
	 * @param type
	 * @param authType
	 * @param isStatic
	 */
	BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String url, Type type, ApiAuthType authType, boolean isStatic) {
		this.scheme = scheme;
		this.method = method;
		this.url = url;
		this.type = type;
		this.authType = authType;
		this.isStatic = isStatic;
	}

	@Override
	public T handleResponse(String respBody) throws Exception {
		if (PPCore.isLoggable(LogLevel.DEBUG) || PPLog.checkForcedDebugMode()) {
			PPLog.printRemovedSecureLog(respBody);
		}

		Type t = type;
		/* 로그인의 경우, loginResult 를 캐시로 저장. Json Response String 으로 처리 */
		if (t instanceof ParameterizedType) {
			ParameterizedType paramT = (ParameterizedType) t;
			Type[] typeArgs = paramT.getActualTypeArguments();
			// With type JsonResult<LoginResult> the first type argument is LoginResult.class, so
			// the raw body is stored on PPCore before parsing; a plain Class type or any other
			// argument skips this.
			if (typeArgs[0] != null && typeArgs[0].equals(LoginResult.class)) {
				PPCore.getInstance().setJsonLoginResult(respBody);
			}
		}

		JsonResult<T> jsonResult = Util.getGson().fromJson(respBody, this.type);
		// The raw body is attached before the result code is checked, so processError gets it
		// together with the code and message.
		jsonResult.setRespBody(respBody);
		if (!jsonResult.getResultCode().equals(ErrorCode.API_OK.code)) {
			RequestHelper.processError(jsonResult);
		}
		return jsonResult.getValue();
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
				PPLog.e("pplus_network", "parameter url encode failed", e);
			}
		}
		url.deleteCharAt(url.length() - 1);
		return url.toString();
	}

	@Override
	public String getRawUrl() {
		return this.url;
	}

	@Override
	public ApiAuthType getAuthType() {
		return this.authType;
	}

	@Override
	public RequestScheme getScheme() {
		return scheme;
	}

	@Override
	public boolean isExternalRequest () {
		return false;
	}

	@Override
	public boolean isStaticRequest () {
		return isStatic;
	}

	@Override
	public HttpMethod getMethod() {
		return method;
	}

	@Override
	public PPHandler<String> getRequestHandler() {
		return new BasicRequestHandler(getMethod().name(), getAuthType());
	}

}
