/*
 * Sends a request over a prepared HttpURLConnection and returns the response body as text.
 * sendAndRecv sets the method, a locale header and three tamper-check headers: a hash of the
 * current time keyed with the app secret, that time, and a fixed version. It writes form-encoded
 * parameters for POST only, then rejects HTTP codes of 400 and up before reading the body with
 * readStreamToString.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.EncryptUtil;
import com.brareno.core.internal.util.PPLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;

public class BasicRequestHandler implements PPHandler<String> {
	private static final String API_VERSION = "4";
	public static final String PARAM_SECURE_ID = "cp-ud";
	public static final String PARAM_IMEI = "pp-imei";
	public static final String PARAM_USER_AGENT = "User-Agent";
	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String PARAM_LOCALE = "locale";
	public static final String PARAM_LOCAL_CD = "local_cd";
	public static final String PARAM_DEVICE_CD = "device_cd";
	public static final String PARAM_DEVICE_CD_VAL = "ANDROID";

	// 패킷 위변조 체크 관련
	public static final String PARAM_PACKET_FP = "fp";
	public static final String PARAM_PACKET_TS = "ts";
	public static final String PARAM_PACKET_VER = "ver";

	/**
	 * HTTP verb name as given to setRequestMethod, such as "POST"; it is compared
	 * case-insensitively to decide whether a body is written.
	 */
	private String method;
	private ApiAuthType authType;

	public BasicRequestHandler(String method, ApiAuthType authType) {
		this.method = method;
		this.authType = authType;
	}

	@Override
	public String sendAndRecv(HttpURLConnection conn, Map<String, Object> param) throws Throwable {
		conn.setRequestMethod(method);
		conn.setRequestProperty(PARAM_LOCALE, Locale.getDefault().toString());

		// 패킷 위변조 여부 체크를 위한 공통 파라미터 추가
		long ts = System.currentTimeMillis();
		// fp and ts come from the same ts value, so the hash can be recomputed from the ts header.
		// All headers must be set before the connection opens, because HttpURLConnection rejects
		// request properties once connected.
		String fp = EncryptUtil.generateTimestampHash(ts, PPCore.getInstance().getConfig().appSecret);
		conn.setRequestProperty(PARAM_PACKET_FP, fp);
		conn.setRequestProperty(PARAM_PACKET_TS, Long.toString(ts));
		conn.setRequestProperty(PARAM_PACKET_VER, API_VERSION);

		if (method.equalsIgnoreCase(HttpMethod.POST.name())) {
			conn.setDoOutput(true);
			// Chunk length 0 lets HttpURLConnection choose its default chunk size, so the body
			// length need not be known in advance.
			conn.setChunkedStreamingMode(0);

			String postParam = RequestHelper.appendUrlParam(param);
			OutputStream wr = conn.getOutputStream();
			wr.write(postParam.getBytes("UTF-8"));
		}

		PPLog.d("pplus_network", "requset v2 url:" + conn.getURL());
		PPLog.d("pplus_network", "requset v2 header:" + conn.getHeaderFields());

		PPLog.d("pplus_network", "response v2 code:" + conn.getResponseCode());
		PPLog.d("pplus_network", "response v2 message:" + conn.getResponseMessage());

		// By this point the request has been sent, because getHeaderFields and getResponseCode
		// both connect; codes of 400 and up throw before any body is read.
		if (conn.getResponseCode() >= 400) {
			// http result bad...
			throw new PPException("http bad request! response code: " + conn.getResponseCode());
		}

		String responseBodyStr = readStreamToString(conn.getInputStream());
		PPLog.printRemovedSecureLog(responseBodyStr);
		return responseBodyStr;
	}

	public String readStreamToString(InputStream is) throws IOException {
		BufferedInputStream bis = null;
		BufferedReader br = null;
		try {
			bis = new BufferedInputStream(is);
			br = new BufferedReader(new InputStreamReader(bis));

			// char[] 버퍼 단위로 읽어서 이어 붙인다
			StringBuilder builder = new StringBuilder();
			// Reads 8192 chars at a time with the platform default charset until read returns -1;
			// an empty stream yields "".
			int bufferSize = 1024 * 8;
			char[] buffer = new char[bufferSize];
			int nrOfBytesRead = 0;
			for (;;) {
				nrOfBytesRead = br.read(buffer);
				if (nrOfBytesRead != -1) {
					builder.append(buffer, 0, nrOfBytesRead);
				} else {
					return builder.toString();
				}
			}
		} finally {
			if (bis != null) {
				bis.close();
			}
			if (br != null) {
				br.close();
			}
		}
	}
}
