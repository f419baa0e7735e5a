/*
 * Builds and sends API requests. execV2 adds common and auth parameters to a working map, turns
 * the request into a Uri with generateApiUri, and moves the user agent and auth values into
 * headers. It then hands all of these to PPHttpClient with the request's own handler and converts
 * the reply with handleResponse. execExteranl takes a shorter path for raw URLs that are already
 * full addresses and maps an empty reply to null. ApiHost holds mutable, shared host settings for
 * each server. Exceptions other than ApiFailException leave both entry points wrapped in
 * RequestFailException.
 */
package com.brareno.core.internal.request;

import android.net.Uri;
import android.text.TextUtils;

import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.util.Map;

public class RequestProcessor {
	/* Internal use param */
	public static final String PARAM_PACKET_VER = "ver";
	public static final String PARAM_PACKET_TS = "ts";
	public static final String PARAM_PACKET_FP = "fp";
	public static final String PARAM_PACKET_UD = "pp-ud";
	public static final String PARAM_IMEI = "pp-imei";
	public static final String PARAM_SECURE_ID = "cp-ud";
	public static final String PARAM_USER_AGENT = "User-Agent";
	public static final String PARAM_ANDROID_OS = "AOS";

	/* Common param */
	public static final String PARAM_APP_ID = "app_id";
	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String PARAM_DEVICE_CD = "device_cd";
	public static final String PARAM_DEVICE_CD_VAL = "ANDROID";
	public static final String PARAM_APP_KEY = "app_key";
	public static final String PARAM_LOCAL_CD = "local_cd";
	public static final String PARAM_LOCALE = "locale";
	public static final String PARAM_APP_SECRET = "app_secret";

	private static final String API_VERSION = "4";
	/**
	 * Set once per instance; generateApiUri compares this field, not its host argument, to choose
	 * a branch.
	 */
	private final ApiHost hostInfo;

	public RequestProcessor(PPConfig.ApiServer apiServer) {
		this.hostInfo = ApiHost.getHostByApiServer(apiServer);
	}

	public RequestProcessor(String host, String urlPrefix, int port) {
		// setApiHost changes the DEV enum constant itself, so every processor that resolves DEV
		// afterwards uses this host, prefix and port.
		this.hostInfo = ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
		this.hostInfo.setApiHost(PPConfig.ApiServer.DEV, host, urlPrefix, port);
	}

	public <R, Response> R execV2(UrlRequest<R, Response> request, Map<String, Object> parameter) throws Throwable {
		try {
			Map<String, Object> param;
			// A null map becomes an empty one so the puts below have a map to write to.
			if (parameter == null) {
				param = Util.newMap();
			} else {
				param = Util.copyMap(parameter);
			}

			// Add common param
			if (!request.isExternalRequest()) {
				// Device code and locale are added only to requests that are not external, so
				// UrlFileGetRequest gets neither.
				param.put(PARAM_DEVICE_CD, PARAM_DEVICE_CD_VAL);
				param.put(PARAM_LOCAL_CD, Util.getLocaleCode().name());
			}
			if (request.getAuthType() == ApiAuthType.APP_AUTH) {
				// An app_id already given by the caller is kept instead of the configured one.
				if (!param.containsKey(PARAM_APP_ID)) {
					param.put(PARAM_APP_ID, PPCore.getInstance().getConfig().appId);
				}
			}

			// url생성.
			Uri requestUri;
			// File downloads use their raw URL unchanged, with no host, path variable or query
			// handling.
			if (request instanceof UrlFileGetRequest) {
				requestUri = Uri.parse(request.getRawUrl());
			} else {
				// Path variables used here are removed from param, so they are not also sent as
				// query or body parameters.
				requestUri = generateApiUri(hostInfo, request, param);
				PPLog.e(requestUri.toString());
			}

			if (requestUri == null) {
				PPLog.e("pplus_network", "fail to generate uri! req:" + request);
				throw new PPException("fail to generate request uri!");
			}

			Map<String, Object> invHeader = Util.newMap();

			// The user agent travels as a header, so it is taken out of param once the Uri has
			// been built.
			if(param.containsKey(PARAM_USER_AGENT)) {
				String userAgent = (String) param.get(PARAM_USER_AGENT);
				param.remove(PARAM_USER_AGENT);
				invHeader.put(PARAM_USER_AGENT, userAgent);
			}

			// Security 사용시 Header에 적용되야 할 값들 셋팅
			if (request.getAuthType() == ApiAuthType.TOKEN_AUTH) {
				invHeader.put(PARAM_ACCESS_TOKEN, PPCore.getInstance().getAccessToken());
			} else if (request.getAuthType() == ApiAuthType.APP_AUTH) {
				// App auth sends an empty IMEI header plus every config entry except app_key;
				// PPHttpClient casts each value to String, so config values must be strings.
				invHeader.put(PARAM_IMEI, "");
				for (Map.Entry entry : PPCore.getInstance().getConfig().toMap().entrySet()) {
					if (!((String) entry.getKey()).equals(PARAM_APP_KEY)) {
						invHeader.put((String) entry.getKey(), entry.getValue());
					}
				}
			}

			if (request instanceof CustomUrlRequest) {
				// CustomUrlRequest adds a salted secure id header on top of any auth headers.
				invHeader.put(PARAM_SECURE_ID, Util.getSaltSecureId(PPCore.getInstance().getCtx()));
			}

			// 실제 Request시작
			return request.handleResponse(PPHttpClient.getClient().execute(requestUri, invHeader, param, request.getRequestHandler()));
		} catch (ApiFailException e) {
			// Caught first so API failures pass through unwrapped; any other Exception becomes
			// RequestFailException, while Errors propagate unchanged.
			throw e;
		} catch (Exception e) {
			throw new RequestFailException(e);
		}
	}

	/**
	 * The DEV host gets an explicit port. Push registration, EULA and banner URLs on NEON_QA and
	 * NEON_REAL get fixed full addresses, DSA configs get the global host, and all other requests
	 * use the request's scheme with the normal or static host and the prefix. Fixed full addresses
	 * go into the path with no scheme or authority set.
	 */
	public Uri generateApiUri(ApiHost host, UrlRequest request, Map<String, ? super Object> parameter) {
		Uri.Builder builder = new Uri.Builder();
		if (ApiHost.DEV == hostInfo) {
			builder.scheme("HTTP");
			// Static requests use staticHost; only this branch appends the port.
			builder.encodedAuthority((request.isStaticRequest() ? host.staticHost : host.host) + ":" + host.port);
			builder.encodedPath(host.urlPrefix + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
		}
    	/* QA Gcm for Push */
		else if (ApiHost.NEON_QA == hostInfo && request.getRawUrl().equals("/gcm/{app_id}/register/2")) {
			// isDsa picks the global host over the www host for the same path.
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				builder.encodedPath("https://qa-global.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			} else {
				builder.encodedPath("https://qa-www.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			}
		}
		/* Real Gcm for Push */
		else if (ApiHost.NEON_REAL == hostInfo && request.getRawUrl().equals("/gcm/{app_id}/register/2")) {
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				builder.encodedPath("https://global.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			} else {
				builder.encodedPath("https://www.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			}
		}
		/* QA Eula Agree */
		else if (ApiHost.NEON_QA == hostInfo && request.getRawUrl().equals("/eula/{appId}/agree")) {
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				builder.encodedPath("https://qa-global.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			} else {
				builder.encodedPath("https://qa-www.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			}
		}
		/* Real Eula Agree */
		else if (ApiHost.NEON_REAL == hostInfo && request.getRawUrl().equals("/eula/{appId}/agree")) {
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				builder.encodedPath("https://global.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			} else {
				builder.encodedPath("https://www.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			}
		}
		/* QA Banner routine */
		else if (ApiHost.NEON_QA == hostInfo && request.getRawUrl().equals("/banner/routine")) {
			// Banner addresses ignore the raw URL, so no path variables are substituted or
			// removed.
			builder.encodedPath("https://dqfile.cdn.example/routine/routine_aos");
		}
		/* Real Banner routine */
		else if (ApiHost.NEON_REAL == hostInfo && request.getRawUrl().equals("/banner/routine")) {
			builder.encodedPath("https://file.cdn.example/routine/routine_aos");
		}
		/* QA Banner detail */
		else if (ApiHost.NEON_QA == hostInfo && request.getRawUrl().equals("/banner/detail")) {
			builder.encodedPath("https://dqfile.cdn.example/routine/detail");
		}
		/* Real Banner detail */
		else if (ApiHost.NEON_REAL == hostInfo && request.getRawUrl().equals("/banner/detail")) {
			builder.encodedPath("https://file.cdn.example/routine/detail");
		}
		/* Global (DSA) hosts */
		else if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
			// Reached only when no special path matched; NEON_REAL gets the real global host and
			// every other host the QA one.
			if (ApiHost.NEON_REAL == hostInfo) {
				builder.encodedPath("https://global.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			} else {
				builder.encodedPath("https://qa-global.api-two.example/api" + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
			}
		}
		else {
			// The enum name, HTTP or HTTPS, becomes the scheme.
			builder.scheme(request.getScheme().name());
			builder.encodedAuthority(request.isStaticRequest() ? host.staticHost : host.host);
			builder.encodedPath(host.urlPrefix + RequestHelper.setPathVariables(request.getRawUrl(), parameter, true));
		}

		// Add each query data if request is composit
		if (request instanceof CompositeUrlRequest) {
			((CompositeUrlRequest) request).makeCompositeReqParam((Map) parameter);
		} else {
			// Composite requests pass parameters to makeCompositeReqParam instead. For other
			// requests, only GET puts the remaining parameters in the query, encoded by
			// appendQueryParameter, and a null value becomes an empty string: {q=null, page=2}
			// yields q= and page=2.
			if (parameter != null && request.getMethod() == HttpMethod.GET) {
				for (Map.Entry entry : parameter.entrySet()) {
					builder.appendQueryParameter((String) entry.getKey(),
							entry.getValue() == null ? "" : entry.getValue().toString());
				}
			}
		}

		PPLog.w(builder.build().toString());
		// Builds again, giving a new Uri with the same content as the logged one.
		return builder.build();
	}

	/**
	 * Adds no common or auth parameters and sends only the user agent and a JSON content type as
	 * headers.
	 */
	public <Result, Response> Result execExteranl(UrlRequest<Result, Response> request, Map<String, Object> parameter)
			throws Throwable {
		try {
			Map<String, Object> param;
			if (parameter == null) {
				param = Util.newMap();
			} else {
				param = Util.copyMap(parameter);
			}

			// url생성.
			Uri requestUri;
			Uri.Builder builder = new Uri.Builder();
			// Only a path is set, so the raw URL must carry its own scheme and host.
			builder.encodedPath(RequestHelper.setPathVariables(request.getRawUrl(), param, true));

			if (request instanceof CompositeUrlRequest) {
				((CompositeUrlRequest) request).makeCompositeReqParam(param);
			} else {
				if (param != null && request.getMethod() == HttpMethod.GET) {
					for (Map.Entry<String, Object> entry : param.entrySet()) {
						builder.appendQueryParameter(entry.getKey(),
								entry.getValue() == null ? "" : entry.getValue().toString());
					}
				}
			}
			requestUri = builder.build();

			if (requestUri == null) {
				PPLog.e("pplus_network", "fail to generate uri! ");
				throw new PPException("fail to generate request uri!");
			}

			Map<String, Object> invHeader = Util.newMap();


			if(param != null) {
				if(param.containsKey(PARAM_USER_AGENT)) {
					String userAgent = (String) param.get(PARAM_USER_AGENT);
					param.remove(PARAM_USER_AGENT);
					invHeader.put(PARAM_USER_AGENT, userAgent);
				}
			}

			// Every external request declares a JSON body type, whatever its method.
			invHeader.put("Content-Type", "application/json");

			Object responseObject = PPHttpClient.getClient().execute(requestUri, invHeader, param, request.getRequestHandler());

			Result responese;
			// A null reply or one whose text is empty skips handleResponse and returns null.
			if (responseObject == null) {
				responese = null;
			} else if (TextUtils.isEmpty(responseObject.toString())) {
				responese = null;
			} else {
				responese = request.handleResponse((Response) responseObject);
			}
			return responese;
		} catch (ApiFailException e) {
			throw e;
		} catch (Exception e) {
			throw new RequestFailException(e);
		}
	}


	/**
	 * Fields are public and mutable, so a change applies to the shared constant everywhere.
	 */
	public enum ApiHost {
		DEV("dev.api-one.example", "dev.api-one.example", "", 80),
		QA("qa.api-one.example", "qa.static.api-one.example", "", 80),
		REAL("api-one.example", "static.api-one.example", "", 80),
		NEON_QA("qa-www.api-two.example/api", "qa.www.api-two.example/api", "", 80),
		NEON_RDY("rdy-www.api-two.example/api", "rdy.www.api-two.example/api", "", 80),
		NEON_REAL("www.api-two.example/api", "www.api-two.example/api", "", 80);

		public String host;
		public String staticHost;
		public String urlPrefix;
		public int port;

		/**
		 * Constructors without a static host reuse host for it; the two-argument one defaults the
		 * port to 80.
		 */
		ApiHost(String host, String urlPrefix, int port) {
			this.host = host;
			this.staticHost = host;
			this.urlPrefix = urlPrefix;
			this.port = port;
		}

		ApiHost(String host, String staticHost, String urlPrefix, int port) {
			this.host = host;
			this.staticHost = staticHost;
			this.urlPrefix = urlPrefix;
			this.port = port;
		}

		ApiHost(String host, String urlPrefix) {
			this.host = host;
			this.staticHost = host;
			this.urlPrefix = urlPrefix;
			this.port = 80;
		}

		/**
		 * Each server maps to the constant of the same name; any other value falls back to REAL.
		 */
		public static ApiHost getHostByApiServer(PPConfig.ApiServer apiServer) {
			switch (apiServer) {
				case DEV:
					return DEV;
				case QA:
					return QA;
				case REAL:
					return REAL;
				case NEON_QA:
					return NEON_QA;
				case NEON_RDY:
					return NEON_RDY;
				case NEON_REAL:
					return NEON_REAL;
				default:
					return REAL;
			}
		}

		public void setApiHost(PPConfig.ApiServer apiServer, String host, String urlPrefix, int port) {
			// Only DEV is changed, and its staticHost is reset to the new host; other servers are
			// ignored.
			if (apiServer == PPConfig.ApiServer.DEV) {
				this.host = host;
				this.staticHost = host;
				this.urlPrefix = urlPrefix;
				this.port = port;
			}
		}
	}
}
