package com.brareno.core.internal.request;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestHelper {

	/**
	 * The reluctant match makes "/a/{x}/{y}" yield two names, x and y, instead of one name
	 * "x}/{y".
	 */
	private static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");

	private RequestHelper() {
	}

	// Error Handling Section --------------------------------------
	public static void processError(JsonResult result) {
		// Never returns normally: only the access token code maps to TokenExpiredException, and
		// every other code becomes ApiFailException. A null result code throws
		// NullPointerException.
		if (result.getResultCode().equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
			// Token Expired Exception
			throw new TokenExpiredException(result);
		} else {
			throw new ApiFailException(result);
		}
	}

	// -------------------------------------------------------------

	// Path Variable Processing Section ----------------------------

	/**
	 * Insert the value of params to the parameters of urlString. And remove
	 * used parameters of params.
	 * 
	 * @param urlString
	 *            the variable name must be surrounded by {} ex)
	 *            /user/search/{query}
	 * @param params
	 *            the keys of params must have same name as the variable name of
	 *            urlString ex) params.put("query", "queryString")
	 * @param isRemoveUsed
	 *            remove used values from params, if it is true.
	 * @return real urlString ex) /user/search/queryString
	 */
	public static String setPathVariables(String urlString, Map<String, ?> params, boolean isRemoveUsed) {
		// A placeholder with no key in params throws NullPointerException. quoteReplacement keeps
		// '$' and '\' in values literal. Values are not URL-encoded. Example:
		// "/user/search/{query}" with query=abc gives "/user/search/abc".
		StringBuffer sb = new StringBuffer();
		Matcher m = PATH_VAR_PATTERN.matcher(urlString);
		for (;m.find();) {
			String paramName = m.group(1);
			PPLog.e("paramName:" + paramName);
			m.appendReplacement(sb, Matcher.quoteReplacement(params.get(paramName).toString()));
			if (isRemoveUsed) {
				// remove used param
				params.remove(paramName);
			}
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Keys are appended unencoded and values UTF-8 form-encoded, in map iteration order. Example:
	 * {a=1, b=null} gives "a=1&b=", and an empty map gives "".
	 */
	public static String appendUrlParam(Map<String, Object> param) {
		StringBuilder urlParams = new StringBuilder();
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			urlParams.append(entry.getKey());
			urlParams.append("=");
			String value = "";
			if (entry.getValue() != null) {
				value = entry.getValue().toString();
				value = RequestHelper.encodeUrlUtf8(value);
			}
			urlParams.append(value);
			urlParams.append("&");
		}
		if (urlParams.length() > 0) {
			urlParams.deleteCharAt(urlParams.length() - 1); // remove last '&'
		}

		return urlParams.toString();
	}

	public static String encodeUrlUtf8(String value) {
		String encodedValue;
		try {
			// Form encoding turns a space into "+", not "%20". If UTF-8 is unavailable, the raw
			// value is used.
			encodedValue = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedValue = value;
			PPLog.e("UnsupportedEncodingException URLEncode value:" + value);
		}
		return encodedValue;
	}

	// -------------------------------------------------------------
}
