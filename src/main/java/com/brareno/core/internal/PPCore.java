/*
 * Holds one process-wide SDK core: static context, configuration, handler and status listener,
 * plus the login session of the current user. `init` must run before anything else because the
 * constructor reads `config`. Most public methods build a parameter map and hand it, with a
 * `RequestFactory` request, to `executeCallbackRequest`. That method runs the request through
 * `RequestProcessor` on an async task with a timeout. Login methods wrap the caller's callback in
 * `LoginCallbackDefault`, which copies token, member and contact flags into the instance and saves
 * recent login ids in `SharedPreferences` before the caller is called. The logout paths clear the
 * token and member again.
 */
package com.brareno.core.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.brareno.base.PPBase;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.request.BasicJsonUrlRequest;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.CustomUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.ImageUploadRequest;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.task.ServerRequestThread;
import com.brareno.core.internal.task.SingleRunningAsyncTask;
import com.brareno.core.internal.task.TaskRunner;
import com.brareno.core.internal.task.TimeoutAsyncTask;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.PPImageCache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.District;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.GoogleIAPRequest2;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.core.model.purchase.ProductType;
import com.brareno.core.task.PPTaskCallback;
import com.brareno.device.PPDevice;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PPCore {
	/**
	 * Static and shared by every instance. The constructor sets it, and it backs shared
	 * preferences, device ids and system services.
	 */
	private static Context ctx;

	/**
	 * Static so that `isLoggable` can read it without an instance. `setConfig` replaces it, and it
	 * stays null until the first constructor runs.
	 */
	private static PPConfig config;

	/**
	 * Passed to `TaskRunner` only on the single-run request path.
	 */
	private static Handler handler;

	/**
	 * Receives the logout notice from `onLogout`. `init` or `setStatusListener` must supply it
	 * before any logout, since `onLogout` calls it without a null check.
	 */
	private static PPStatusListener statusListener;

	/**
	 * Set by `LoginCallback.onSuccess` and cleared by the logout paths. Several logout and
	 * unregister methods treat null as "not logged in" and fail at once.
	 */
	private String accessToken = null;

	private String appPublisher = null;
	/**
	 * Empty string after `setJsonLoginResult(null)`, and null before it is ever set.
	 */
	private String jsonLoginResult = null;

	private PersonCert personCert;

	/**
	 * Copied together with the four flags below from each successful `LoginResult`.
	 */
	private Contact contact;
	private boolean contactRequirePhoneAuth;
	private boolean contactRequireImport;
	private boolean contactFriendMapping;
	private boolean contactRequirePhoneAuthConfirm;

	public String currentAppTitle;

	/**
	 * Replaced on every `init`, so any session state held by an earlier instance is dropped.
	 */
	private static PPCore instance;

	/**
	 * Built for `config.targetServer`. `setConfig` rebuilds it only when the target server
	 * changes.
	 */
	private RequestProcessor reqProcessor;

	private final Object instanceLock = new Object();

	/**
	 * Key under which each successful login writes the access token into the `pp_shared`
	 * preferences file.
	 */
	private static final String KEY_ACCESSTOKEN = "pp_token";
	/**
	 * Holds a comma-separated list of recent login emails, newest first.
	 */
	private static final String KEY_LAST_LOGIN_ID = "pp_last_login_id";

	private static final String KEY_SHARED_PREF = "pp_shared";

	public static final String KEY_FIREBASE_JWT = "pp_firebase_jwt";

	/**
	 * Sent as the "version" parameter on login, device-used and policy-status calls.
	 */
	private static final int API_VERSION_1_3_5 = 2;
	private static final int API_VERSION_DEVICY_USED = 2;
	private static final int API_VERSION_POLICY_STATUS = 2;

	/**
	 * API Request Timeout
	 */
	public static int apiProcessTimeout = PPConstant.DEFAULT_API_PROCESS_TIMEOUT;

	/**
	 * Each flag is atomic, so reads and writes from callback and worker threads stay visible
	 * across threads. `usedDevice` and `allowAnonymous` start true, the others false.
	 */
	private AtomicBoolean requireAdultAuth = new AtomicBoolean(false);
	private AtomicBoolean expireAdultAuth = new AtomicBoolean(false);
	private AtomicBoolean intentionalLogout = new AtomicBoolean(false);
	private AtomicBoolean usedDevice = new AtomicBoolean(true);
	private AtomicBoolean imeiUsed = new AtomicBoolean(false);
	private AtomicBoolean allowAnonymous = new AtomicBoolean(true);

	private Activity loginCallerActivity = null;

	/**
	 * A non-null value is what `isLoggedIn` reports as logged in; the access token is not checked.
	 */
	private Member loginMember;

	private String areaName = null;

	/**
	 * When non-null, every `getUdid` variant returns a hash built from this id instead of a device
	 * id.
	 */
	private String externalSessionId = null;
	private String externalPlatformCode = PlatformCode.KAKAO.platformCode;
	private String telephonyDeviceId;

	private String externalNickName;
	private String externalAccessToken;
	private String externalProfileImgUrl;

	private String extraInfoString;

	/**
	 * PPlus API Request Timeout
	 * 
	 * @param timeoutMs
	 *            Timeout time unit : ms
	 */
	public static void setRequestTimeout(int timeoutMs) {
		// Only tasks created after this call see the new value, because each
		// `executeCallbackRequest` overload reads `apiProcessTimeout` at call time.
		PPCore.apiProcessTimeout = timeoutMs;
	}

	public boolean isContactRequirePhoneAuth() {
		return contactRequirePhoneAuth;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public boolean isContactRequireImport() {
		return contactRequireImport;
	}

	public boolean isContactFriendMapping() {
		return contactFriendMapping;
	}

	public boolean isContactRequirePhoneAuthConfirm() {
		return contactRequirePhoneAuthConfirm;
	}

	public void setContactRequirePhoneAuthConfirm(
			boolean contactRequirePhoneAuthConfirm) {
		this.contactRequirePhoneAuthConfirm = contactRequirePhoneAuthConfirm;
	}

	/**
	 * For SDK. do not call directly
	 * 
	 * @exclude
	 */
	public void setPersonCert(PersonCert cert) {
		personCert = cert;
	}

	/**
	 * For SDK. do not call directly
	 * 
	 * @exclude
	 */
	public PersonCert getPersonCert() {
		return personCert;
	}

	/**
	 * For SDK. do not call directly
	 * 
	 * @exclude
	 */
	public void setJsonLoginResult(String result) {
		// Resets to the empty string first, so null input or a `JSONException` leaves either "" or
		// whatever was assigned before the throw. On an OK result code, a "value" that is itself a
		// JSON object is stored as its text. A plain value such as "abc" is copied alone into
		// {"value":"abc"}, renamed to {"result":"abc"} and reparsed. A non-OK result keeps the raw
		// input string.
		jsonLoginResult = "";

		if (result != null) {
			try {

				JSONObject json = new JSONObject(result);

				if (json.getString("result_code").equals(
						ErrorCode.API_OK.code)) {
					jsonLoginResult = json.getString("value");
					if (!isJsonString(jsonLoginResult)) {
						jsonLoginResult = new JSONObject(json, new String[] {
								"value", }).toString();
						jsonLoginResult = jsonLoginResult.replace("\"value\":",
								"\"result\":");
						jsonLoginResult = new JSONObject(jsonLoginResult)
								.toString();
					}
				} else {
					jsonLoginResult = result;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public String getJsonLoginResult() {
		return jsonLoginResult;
	}

	/**
	 * Overwrites without parsing or normalizing, unlike `setJsonLoginResult`.
	 */
	public void updataJsonLoginResult(String result) {
		jsonLoginResult = result;
	}

	/**
	 * Only text that parses as a JSON object counts. A JSON array or a bare string returns false.
	 */
	private boolean isJsonString(String value) {
		try {
			JSONObject json = new JSONObject(value);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Any later udid sent by a login or device call becomes the MD5 of platform code, app id and
	 * this session id.
	 */
	public void setExternalSessionId(String sessionId) {
		externalSessionId = sessionId;
		// 새로운 siid 가 유입된 경우 Udid 파일을 삭제 처리함.
		getInstance();
		UuidManager.deleteUuidFile(ctx);
	}

	/**
	 * Only the string code is kept, and it defaults to the `KAKAO` code until this is called.
	 */
	public void setExternalPlatformCode(PlatformCode platformCode) {
		externalPlatformCode = platformCode.platformCode;
	}

	/**
	 * setExternalNickName
	 * 
	 * @param nickName
	 *            게임에서 사용자가 사용하는 닉네임을 셋팅한다.
	 */
	public void setExternalNickName(String nickName) {
		externalNickName = nickName;
	}

	/**
	 * setExternalAccessToken
	 * 
	 * @param token
	 *            게임서버가 플랫폼과 연동 후 발급받은 token 값을 입력.
	 */
	public void setExternalAccessToken(String token) {
		externalAccessToken = token;
	}

	/**
	 * setExternalProfileImgUrl
	 * 
	 * @param profileImgUrl
	 *            게임에서 사용하는 프로필 이미지 URL 을 셋팅한다.
	 */
	public void setExternalProfileImgUrl(String profileImgUrl) {
		externalProfileImgUrl = profileImgUrl;
	}

	/**
	 * getExternalSessionId
	 */
	public String getExternalSessionId() {
		return externalSessionId;
	}

	/**
	 * getExternalPlatformCode
	 */
	public String getExternalPlatformCode() {
		return externalPlatformCode;
	}

	public void setLoginCallerActivity(Activity activity) {
		loginCallerActivity = activity;
	}

	public Activity getLoginCallerActivity() {
		return loginCallerActivity;
	}

	/**
	 * Must be called first. This is used core initialization.
	 * 
	 * @param ctx
	 * @param config
	 * @param handler
	 * @param statusCallback
	 */
	public synchronized static void init(Context ctx, PPConfig config,
			Handler handler, PPStatusListener statusCallback) {
		// Logs the SDK version, initializes `PPBase` and builds a fresh instance, then clears
		// `Cache`. It also calls `Util.getGson` on a separate thread so that work runs off the
		// caller's thread. It shares the class lock with `getInstance`, so the two never
		// interleave.
		Log.i("pplus", String.format("PP-Core initialize, Version : %s",
				"1.8 240508"));
		PPBase.initialize(ctx);

		instance = new PPCore(ctx, config, handler, statusCallback);
		Cache.cleanup();

		new Thread(new Runnable() {

			@Override
			public void run() {
				Util.getGson();
			}
		}).start();
	}

	public void setConfig(PPConfig config) {
		// The processor is rebuilt only when the target server differs. Changing only the develop
		// host, prefix or port while staying on DEV keeps the old processor. DEV builds from those
		// optional fields, and every other server builds from the enum value.
		if (PPCore.config.targetServer != config.targetServer)
			if (config.targetServer == PPConfig.ApiServer.DEV)
				reqProcessor = new RequestProcessor(
						config.optionalConfig.developEnvServerHost,
						config.optionalConfig.developEnvUrlPrefix,
						config.optionalConfig.developEnvServerPort);
			else
				reqProcessor = new RequestProcessor(config.targetServer);

		PPCore.config = config;
		// Assigned before the ANR block below, so the report uses the new app id.
		PPDevice.setShareUdid(config.optionalConfig.shareUdid);

		// ANR 발생 내역
		// errorMsg가 없을 경우 전송하지 않음
		SharedPreferences pref_ANR = ctx.getSharedPreferences("instance_anr",
				Activity.MODE_PRIVATE);
		// A stored ANR report is sent only when `error_message` is non-empty. The report is then
		// cleared, so each stored report is posted at most once.
		String errorMsg = pref_ANR.getString("error_message", "");
		String errorCode = pref_ANR.getString("error_code", "");
		if (!errorMsg.equals("")) {
			try {
				JSONObject jsonObj = null;
				String errorTime = pref_ANR.getString("error_time", "");
				String errorAPP = String.valueOf(config.appId);
				// `Build.VERSION.CODENAME` is sent as the OS version, not `RELEASE` as in the
				// login calls.
				String osVer = Build.VERSION.CODENAME;
				String deviceModel = Build.MODEL;

				jsonObj = new JSONObject();
				jsonObj.put("error_app", errorAPP);
				jsonObj.put("error_time", errorTime);
				jsonObj.put("error_message", errorMsg);
				jsonObj.put("error_code", errorCode);
				jsonObj.put("os_ver", osVer);
				jsonObj.put("device_model", deviceModel);

				// The send runs on its own thread, so the preferences are cleared right after it
				// starts, whether or not delivery succeeds.
				getInstance().executeElk_CustomSend("ANRReport",
						String.valueOf(jsonObj));
				SharedPreferences.Editor editor_ANR = pref_ANR.edit();
				editor_ANR.clear();
				editor_ANR.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * `commit` writes synchronously on the calling thread; login callbacks therefore block briefly
	 * while saving.
	 */
	private void setPref(String key, String value) {
		SharedPreferences prefs = getSharedPref();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns null when the key was never written.
	 */
	private String getPref(String key) {
		SharedPreferences prefs = getSharedPref();
		return prefs.getString(key, null);
	}

	private SharedPreferences getSharedPref() {
		return ctx.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Assigns the static fields from the arguments, so a new instance also changes what
	 * `getInstance` and `isLoggable` see. A null config throws while `targetServer` is read.
	 */
	private PPCore(Context ctx, PPConfig config, Handler handler,
			PPStatusListener statusListener) {
		this.ctx = ctx;
		this.config = config;
		this.handler = handler;
		this.statusListener = statusListener;

		reqProcessor = new RequestProcessor(this.config.targetServer);

		PPImageCache.init(ctx);
	}

	public Context getCtx() {
		return ctx;
	}

	/**
	 * Lazily rebuilds from the static fields when no instance exists. If that constructor throws,
	 * for example because `init` never set `config`, the exception is printed and null is
	 * returned.
	 */
	public static synchronized PPCore getInstance() {
		if (instance == null) {
			try {
				instance = new PPCore(ctx, config, handler, statusListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return instance;
	}

	/**
	 * Get application information from server
	 * 
	 * @param cb
	 */
	public void getAppInfo(ApiCallback<App> cb) {
		// Sends only `app_id`; the response is parsed into `App` by the request definition.
		executeCallbackRequest(cb, RequestFactory.APP_INFO,
				Util.newMap("app_id", config.appId));
	}

	/**
	 * Runs the composite request on a `TimeoutAsyncTask` and returns the per-key response items.
	 */
	public void executeCompositeReq(ApiCallback<Map<String, CompositeRespItem>> cb,
			CompositeUrlRequest req, final Map<String, Object> params) {
		new TimeoutAsyncTask<Map<String, CompositeRespItem>, CompositeUrlRequest>(
				cb, apiProcessTimeout) {
			@Override
			protected Map<String, CompositeRespItem> doWork(CompositeUrlRequest req) throws Throwable {
				return reqProcessor.execV2(req, params);
			}
		}.execute(req);
	}

	/**
	 * The processor's result is cast to String, so a non-string result surfaces as a
	 * `ClassCastException` inside the task.
	 */
	private void executeExternal(ApiCallback<String> cb,
			BasicJsonUrlRequest req, final Map<String, Object> params) {
		new TimeoutAsyncTask<String, BasicJsonUrlRequest>(cb,
				apiProcessTimeout) {
			@Override
			protected String doWork(BasicJsonUrlRequest req) throws Throwable {
				return (String) reqProcessor.execExteranl(req, params);
			}
		}.execute(req);
	}

	/**
	 * Core dispatcher used by nearly every API method. It logs the path and params, passing the
	 * params through `PPLog.removeSecure` first. Single-run tasks go through `TaskRunner` with the
	 * handler and use the request's raw URL as the task name. Other tasks start a
	 * `TimeoutAsyncTask` directly. Timeout values are in milliseconds.
	 */
	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			ApiCallback<Result> cb, UrlRequest<Result, Resp> req,
			final Map<String, Object> params, int timeout, boolean isSingleRun) {

		PPLog.e("pplus_network", "Request path   : " + req.getRawUrl());
		PPLog.e("pplus_network", "Request params : "
				+ (params == null ? "none" : PPLog.removeSecure(new JSONObject(params).toString())));

		final UrlRequest<Result, Resp> finalReq = req;
		if (isSingleRun) {
			// This path reads the `reqProcessor` field when the task runs, so a `setConfig` server
			// switch in between changes the target.
			return TaskRunner.requestAndExec(handler,
					new SingleRunningAsyncTask<Result, UrlRequest<Result, Resp>>(
							cb, timeout) {

						@Override
						protected Result doWork(UrlRequest<Result, Resp> req)
								throws Throwable {
							return reqProcessor.execV2(req, params);
						}

						@Override
						public String getTaskName() {
							return finalReq.getRawUrl();
						}
					}, req);
		} else {
			// Captured now, so a `setConfig` server switch after this call does not change where
			// this task is sent.
			final RequestProcessor localRequestProcessor = reqProcessor;

			return new TimeoutAsyncTask<Result, UrlRequest<Result, Resp>>(cb,
					timeout) {
				@Override
				protected Result doWork(UrlRequest<Result, Resp> req)
						throws Throwable {
					return localRequestProcessor.execV2(req, params);
				}
			}.execute(req);
		}
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			ApiCallback<Result> cb, UrlRequest<Result, Resp> req) {
		// Defaults: no params, the current global timeout, and no single-run.
		return executeCallbackRequest(cb, req, null, apiProcessTimeout, false);
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			ApiCallback<Result> cb, UrlRequest<Result, Resp> req,
			final Map<String, Object> params) {
		return executeCallbackRequest(cb, req, params, apiProcessTimeout, false);
	}

	private <Result, Resp> AsyncTask<UrlRequest<Result, Resp>, Integer, Result> executeCallbackRequest(
			ApiCallback<Result> cb, UrlRequest<Result, Resp> req,
			final Map<String, Object> params, boolean isSingleRun) {
		return executeCallbackRequest(cb, req, params, apiProcessTimeout,
				isSingleRun);
	}

	/**
	 * Only stored here; no method in this class reads it.
	 */
	public void setSessionExtraString(String extraSessionInfo) {
		extraInfoString = extraSessionInfo;
	}

	public void sendPushOpenCount(ApiCallback<String> cb, String sendId) {
		Map<String, Object> params = Util.newMap();
		params.put("sendId", sendId);
		executeCallbackRequest(cb, RequestFactory.SEND_PUSH_OPEN_COUNT, params);
	}

	/**
	 * getPriceLocalizationCache
	 * 
	 * @param cb
	 * @param nationCd
	 * 
	 */
	public void getPriceLocalizationCache(ApiCallback<JsonObject> cb,
			String access_token, String[] inappIds, String nationCd) {
		// Joins the ids with leading commas and then drops the first character. For example,
		// ["a","b"] becomes ",a,b" and then "a,b". An empty array stays "". The joined string is
		// URL-decoded with the platform default charset. `config.toMap()` is added last, so its
		// keys win over same-named entries.
		Map<String, Object> params = Util.newMap("access_token", access_token);

		String inappId = "";

		for (int i = 0; i < inappIds.length; i++)
			inappId = inappId + "," + inappIds[i];

		inappId = URLDecoder.decode(inappId.isEmpty() ? inappId : inappId.substring(1));

		params.put("inappIds", inappId);
		params.put("nationCd", nationCd);
		params.putAll(config.toMap());

		executeCallbackRequest(cb, RequestFactory.GET_PRICE_CACHE, params);
	}

	/**
	 * setPriceLocalizationCache
	 * 
	 * @param cb
	 * @param params
	 * 
	 */

	public void setPriceLocalizationCache(ApiCallback<String> cb,
			String access_token, JSONObject params) {

		// Posts to the QA endpoint unless the target server is `NEON_REAL` or `NEON_RDY`. The body
		// is the given JSON sent on a `ServerRequestThread`.
		String priceServer = "";
		priceServer = "https://qa-www.api-host.example/api/product/price/localization";

		if (getInstance().getConfig().targetServer == PPConfig.ApiServer.NEON_REAL
				|| getInstance().getConfig().targetServer == PPConfig.ApiServer.NEON_RDY)
			priceServer = "https://www.api-host.example/api/product/price/localization";

		ServerRequestThread thread = null;
		try {
			thread = new ServerRequestThread(priceServer, params.toString());
			thread.start();
		} catch (Exception e) {
			PPLog.e("server request error : " + e.getMessage());
			thread.interrupt();
		}
	}

	/**
	 *
	 * @param cb
	 * @param userAgent
	 *            To distinguish a user in a user statistics.
	 */

	public void loginByGuest_share(ApiCallback<Member> cb, String userAgent,
			boolean mobSvcYn, boolean privacyYn, boolean ad_yn,
			boolean ad_nigth_yn, String thread_name) {

		// Shared device block: share udid, OS release, app version, locale, rooted flag as Y or N,
		// a user agent built from the caller's string, and API version 2. `config.toMap()` is
		// merged after it, and the later puts override config keys.
		Map<String, Object> params = Util.newMap("udid", getUdid_share(),
				"os_ver", android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version",
				API_VERSION_1_3_5
		);

		params.putAll(config.toMap());

		params.put("thread_name", thread_name);
		// `mob_svc_yn` and `privacy_yn` are sent only when true. The two ad flags are always sent
		// as Y or N.
		if (mobSvcYn)
			params.put("mob_svc_yn", "Y");
		if (privacyYn)
			params.put("privacy_yn", "Y");
		if (ad_yn)
			params.put("ad_yn", "Y");
		else
			params.put("ad_yn", "N");
		if (ad_nigth_yn)
			params.put("ad_night_yn", "Y");
		else
			params.put("ad_night_yn", "N");

		try {
			// Sends the second space-separated token of the SDK version string. The catch guards
			// an out-of-bounds index if the string ever lacks a space.
			params.put("release_ymd", "1.8 240508".split(" ")[1]);
		} catch (Exception e) {

		}

		// `LoginCallbackDefault` stores token, member and flags before the caller's callback runs.
		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_GUEST_SHARE, params);

	}

	public void loginByGuest_share_tq(ApiCallback<Member> cb,
			String userAgent, boolean mobSvcYn, boolean privacyYn,
			boolean ad_yn, boolean ad_nigth_yn, String thread_name) {

		// Same as the guest share login but also sends `old_udid` from `getUdid_forDmq`. It posts
		// to the TQ endpoint and omits `release_ymd`.
		Map<String, Object> params = Util.newMap("udid", getUdid_share(),
				"os_ver", android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5,
				"old_udid", getUdid_forDmq());

		params.putAll(config.toMap());

		params.put("thread_name", thread_name);
		if (mobSvcYn)
			params.put("mob_svc_yn", "Y");
		if (privacyYn)
			params.put("privacy_yn", "Y");
		if (ad_yn)
			params.put("ad_yn", "Y");
		else
			params.put("ad_yn", "N");
		if (ad_nigth_yn)
			params.put("ad_night_yn", "Y");
		else
			params.put("ad_night_yn", "N");

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_GUEST_SHARE_TQ, params);
	}

	public void loginByGamePlayId(ApiCallback<Member> cb, String userAgent,
			String userAlias) {

		// Uses the plain `getUdid` and sends no consent flags. `PLAYGAME` marks the provider and
		// the alias becomes `provider_user_srl`.
		Map<String, Object> paramMap = Util.newMap("udid", getUdid(), "os_ver",
				android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		paramMap.putAll(config.toMap());

		paramMap.put("provider", "PLAYGAME");

		paramMap.put("provider_user_srl", userAlias);

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_GAME_PLAY_ID, paramMap);
	}

	public void loginByGamePlayId_share_DMQ(ApiCallback<Member> cb,
			String userAgent, String userAlias, String displayName,
			boolean mobSvcYn, boolean privacyYn, boolean ad_yn,
			boolean ad_nigth_yn, String thread_name) {

		// Like `loginByGamePlayId_share`, but it adds `old_udid` and posts to the TQ game-play
		// endpoint, without `callTime` or `release_ymd`.
		Map<String, Object> params = Util.newMap("udid", getUdid_share(),
				"os_ver", android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5,
				"old_udid", getUdid_forDmq());
		PPLog.e("111111", isRootedDevice().toString());

		params.putAll(config.toMap());

		params.put("provider", "PLAYGAME");

		params.put("thread_name", thread_name);

		params.put("provider_user_srl", userAlias);
		params.put("provider_display_name", displayName);
		if (mobSvcYn)
			params.put("mob_svc_yn", "Y");
		if (privacyYn)
			params.put("privacy_yn", "Y");
		if (ad_yn)
			params.put("ad_yn", "Y");
		else
			params.put("ad_yn", "N");
		if (ad_nigth_yn)
			params.put("ad_night_yn", "Y");
		else
			params.put("ad_night_yn", "N");

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_GAME_PLAY_ID_TQ, params);
	}

	/**
	 *
	 * @param cb
	 * @param userAgent
	 *            To distinguish a user in a user statistics.
	 */

	public void loginByGamePlayId_share(ApiCallback<Member> cb,
			String userAgent, String userAlias, String displayName,
			boolean mobSvcYn, boolean privacyYn, boolean ad_yn,
			boolean ad_nigth_yn, String thread_name) {

		// Adds `callTime`, the current epoch milliseconds as a string, and the display name.
		Map<String, Object> params = Util.newMap("udid", getUdid_share(),
				"os_ver", android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		params.put("provider", "PLAYGAME");

		params.put("thread_name", thread_name);

		Long callTime = System.currentTimeMillis();

		PPLog.e(String.valueOf(callTime));

		params.put("callTime", String.valueOf(callTime));

		params.put("provider_user_srl", userAlias);
		params.put("provider_display_name", displayName);
		if (mobSvcYn)
			params.put("mob_svc_yn", "Y");
		if (privacyYn)
			params.put("privacy_yn", "Y");
		if (ad_yn)
			params.put("ad_yn", "Y");
		else
			params.put("ad_yn", "N");
		if (ad_nigth_yn)
			params.put("ad_night_yn", "Y");
		else
			params.put("ad_night_yn", "N");

		try {
			params.put("release_ymd", "1.8 240508".split(" ")[1]);
		} catch (Exception e) {
		}

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_GAME_PLAY_ID, params);
	}

	public void loginByProviderSns(ApiCallback<Member> cb, String userAgent,
			String provider, String sns_id_key, String sns_id,
			String access_token_secret, boolean mobSvcYn, boolean privacyYn,
			boolean ad_yn, boolean ad_nigth_yn, String thread_name) {

		// The action argument only selects the provider-SNS device id in `getUdid(String)`.
		// `carrier_info` is Base64 of the carrier string.
		String udid = getUdid("login");

		Map<String, Object> params = Util.newMap("udid", udid, "os_ver",
				android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());
		params.put("thread_name", thread_name);

		params.put("carrier_info", Util.encodeBase64(Util.getCarrierInfo()));

		Long callTime = System.currentTimeMillis();

		PPLog.e(String.valueOf(callTime));

		params.put("callTime", String.valueOf(callTime));

		// provider 가 null 일때가 있음.
		if (provider != null)
			params.put("provider", provider);
		if (access_token_secret != null)
			params.put("access_token_secret", access_token_secret);
		if (mobSvcYn)
			params.put("mob_svc_yn", "Y");
		if (privacyYn)
			params.put("privacy_yn", "Y");
		if (ad_yn)
			params.put("ad_yn", "Y");
		else
			params.put("ad_yn", "N");
		if (ad_nigth_yn)
			params.put("ad_night_yn", "Y");
		else
			params.put("ad_night_yn", "N");

		try {
			params.put("release_ymd", "1.8 240508".split(" ")[1]);
		} catch (Exception e) {

		}

		// A null provider is not "GUEST", so it still gets the token and user fields. Only an
		// explicit GUEST skips them. `sns_id_key` is sent as `access_token`.
		if (!"GUEST".equals(provider)) {
			if (sns_id_key != null)
				params.put("access_token", sns_id_key);
			if (sns_id != null)
				params.put("provider_user_srl", sns_id);
			if (access_token_secret != null)
				params.put("access_token_secret", access_token_secret);
		}

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_PROVIDER_SNS, params);

	}
	
	public void loginByFirebaseAuth(ApiCallback<Member> cb, String userAgent,
			String provider, String sns_id, String provider_jwt, boolean mobSvcYn,
			boolean privacyYn, boolean ad_yn, boolean ad_nigth_yn, String thread_name, String action_cd) {

		// `action_cd` is always put, even when null. `provider_jwt` and `provider_user_srl` are
		// added only when non-null.
		String udid = getUdid("login");

		Map<String, Object> params = Util.newMap("udid", udid, "os_ver",
				android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());
		params.put("thread_name", thread_name);

		params.put("carrier_info", Util.encodeBase64(Util.getCarrierInfo()));

		Long callTime = System.currentTimeMillis();

		PPLog.e(String.valueOf(callTime));

		params.put("callTime", String.valueOf(callTime));

		params.put("action_cd", action_cd);
		
		// provider 가 null 일때가 있음.
		if (provider != null)
			params.put("provider", provider);
		
		if (sns_id != null)
			params.put("provider_user_srl", sns_id);
		if (provider_jwt != null)
			params.put("provider_jwt", provider_jwt);

		if (mobSvcYn)
			params.put("mob_svc_yn", "Y");
		if (privacyYn)
			params.put("privacy_yn", "Y");
		if (ad_yn)
			params.put("ad_yn", "Y");
		else
			params.put("ad_yn", "N");
		if (ad_nigth_yn)
			params.put("ad_night_yn", "Y");
		else
			params.put("ad_night_yn", "N");

		try {
			params.put("release_ymd", "1.8 240508".split(" ")[1]);
		} catch (Exception e) {

		}

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.LOGIN_BY_FIREBASE_AUTH, params);

	}
	
	public void autoLoginWithFirebaseAuth(ApiCallback<Member> cb, String userAgent, 
				String provider, boolean mobSvcYn, boolean privacyYn, boolean ad_yn, boolean ad_nigth_yn) {
		
		// Unlike the interactive login it sends no `thread_name` or `callTime`.
		String udid = getUdid("login");

		Map<String, Object> params = Util.newMap("udid", udid, "os_ver",
				android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		params.put("carrier_info", Util.encodeBase64(Util.getCarrierInfo()));
		
		if (provider != null)
			params.put("provider", provider);

		if (mobSvcYn)
			params.put("mob_svc_yn", "Y");
		if (privacyYn)
			params.put("privacy_yn", "Y");
		if (ad_yn)
			params.put("ad_yn", "Y");
		else
			params.put("ad_yn", "N");
		if (ad_nigth_yn)
			params.put("ad_night_yn", "Y");
		else
			params.put("ad_night_yn", "N");
		
		// Reuses a JWT cached under `KEY_FIREBASE_JWT`. An empty or absent cache leaves
		// `provider_jwt` out of the request.
		String provider_jwt = PPDataCacheManager.getString(PPCore.KEY_FIREBASE_JWT, "");
		if(!provider_jwt.isEmpty()) {
			params.put("provider_jwt", provider_jwt);
		}

		try {
			params.put("release_ymd", "1.8 240508".split(" ")[1]);
		} catch (Exception e) {

		}

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.AUTO_LOGIN_WITH_FIREBASE_AUTH, params);
	}
	
	/**
	 * Unlink provider sns.
	 * @param cb
	 * @param provider_user_srl String
	 * @param provider_jwt String
	 */
	public void unLinkWithFirebaseAuth(ApiCallback<JsonObject> cb, String provider_user_srl, String provider_jwt) {
		// Sends the current access token, which is null when no one is logged in.
		Map<String, Object> params = Util.newMap("app_id", PPCore.getInstance().getConfig().appId);
		params.put("provider_user_srl", provider_user_srl);
		params.put("provider_jwt", provider_jwt);
		params.put("access_token", getInstance().getAccessToken());
		executeCallbackRequest(cb, RequestFactory.UNLINK_WITH_FIREBASE_AUTH, params);
	}
	
	/**
	 * member id change to provider sns member id.
	 * @param cb ApiCallback<JsonObject>
	 * @param member_id String
	 * @param provider_sns String
	 * @param provider_sns_srl String
	 */
	public void swapMemberWithFirebaseAuth(ApiCallback<JsonObject> cb, String member_id, String provider_sns, String provider_sns_srl) {
		Map<String, Object> params = Util.newMap("app_id", PPCore.getInstance().getConfig().appId);
		params.put("member_id", member_id);
		params.put("provider_sns", provider_sns);
		params.put("provider_sns_srl", provider_sns_srl);
		params.put("access_token", getInstance().getAccessToken());
		executeCallbackRequest(cb, RequestFactory.SWAP_MEMBER_FIREBASE_AUTH, params);
	}

	public void swapMemberGuestToSNS(ApiCallback<Member> cb, String userAgent,
			String provider, String sns_id, boolean mobSvcYn, boolean privacyYn,
			boolean ad_yn, boolean ad_nigth_yn, String thread_name) {

		// `provider` and `provider_user_srl` are put unconditionally, including null values.
		Map<String, Object> params = Util.newMap("udid", getUdid("login"), "os_ver",
				android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());
		params.put("thread_name", thread_name);

		Long callTime = System.currentTimeMillis();

		PPLog.e(String.valueOf(callTime));

		params.put("callTime", String.valueOf(callTime));

		params.put("provider", provider);

		params.put("provider_user_srl", sns_id);

		if (mobSvcYn)
			params.put("mob_svc_yn", "Y");
		if (privacyYn)
			params.put("privacy_yn", "Y");
		if (ad_yn)
			params.put("ad_yn", "Y");
		else
			params.put("ad_yn", "N");
		if (ad_nigth_yn)
			params.put("ad_night_yn", "Y");
		else
			params.put("ad_night_yn", "N");

		try {
			params.put("release_ymd", "1.8 240508".split(" ")[1]);
		} catch (Exception e) {

		}

		executeCallbackRequest(new LoginCallbackDefault(cb),
				RequestFactory.SWAP_MEMBER_GUEST_SNS, params);

	}

	/*
	 * 계정 탈퇴 API
	 */

	public void leaveMember(ApiCallback<JsonObject> cb, int delayDay) {
		// `delayDay` is sent as `addDay`.
		Map<String, Object> params = Util.newMap("app_id", PPCore.getInstance()
				.getConfig().appId);
		params.put("addDay", delayDay);
		executeCallbackRequest(cb, RequestFactory.LEAVE_MEMBER, params);
	}

	public void effectuate(ApiCallback<String> cb, String developerPayload,
			String token) {
		// The `developerPayload` and `purchaseToken` keys carry fixed descriptive text. The
		// caller's payload and token go under `pay_id` and `purchase_receipt`. A null
		// `loginMember` throws here.
		Map<String, Object> params = Util.newMap("developerPayload",
				"payload 호출 시 PP SDK으로부터 지급받은 ID", "purchaseToken",
				"verify 호출 시 PP SDK으로부터 지급받은 token");
		params.put("pay_id", developerPayload);
		params.put("app_id", PPCore.getInstance().getConfig().appId);
		params.put("member_id", loginMember.getMemberId());
		params.put("purchase_receipt", token);
		executeCallbackRequest(cb, RequestFactory.PAY_EFFECTUATE2, params);
	}

	public void checkOldMember(ApiCallback<String> cb, String username,
			String password) {

		// Merges config after the credentials, so config keys override them if the names collide.
		Map<String, Object> params = Util.newMap("username", username,
				"password", password);
		params.putAll(config.toMap());
		executeCallbackRequest(cb, RequestFactory.CHECK_OLD_MEMBERID, params);
	}

	public void setpushgroup(ApiCallback<String> cb, String access_token,
			String locale, String pushgroup) {

		// Reads `loginMember` directly and throws when no one is logged in.
		Map<String, Object> params = Util.newMap("member_id",
				loginMember.getMemberId(), "access_token", access_token,
				"pushgroup", pushgroup, "locale", locale);

		params.putAll(config.toMap());

		executeCallbackRequest(cb, RequestFactory.SET_PUSH_GROUP, params);

	}

	public void getpushgroup(ApiCallback<JSONObject> cb,
			String access_token) {

		Map<String, Object> params = Util.newMap("member_id",
				loginMember.getMemberId(), "access_token", access_token);

		params.putAll(config.toMap());

		// Converts the Gson `JsonObject` into an org.json `JSONObject` by reserializing it. A
		// parse failure is routed to `onError` instead of `onSuccess`.
		executeCallbackRequest(new WrappedApiCallback<JSONObject, JsonObject>(cb) {
			@Override
			public void onSuccess(JsonObject result) {
				try {
					getOrignial().onSuccess(new JSONObject(result.toString()));
				} catch (JSONException e) {
					onError(e);
				}
			}
		}, RequestFactory.GET_PUSH_GROUP, params);

	}
	
	/**
	 * Parses `dataJson`, adds `app_id`, and posts it to the log endpoint followed by `url` as a
	 * path segment. Only `NEON_REAL` uses the real log host. If `dataJson` is not valid JSON,
	 * `jsonObj` stays null, `toString` throws inside the second try, and only a log line results.
	 */
	public void executeElk_CustomSend(String url, String dataJson) {
		//elk Custom
		String logServer = "";
		logServer = "https://qa-global.api-host.example/api/logstash/send/";
		JSONObject jsonObj = null;

		try {
			jsonObj = new JSONObject(dataJson);
			jsonObj.put("app_id", getInstance().getConfig().appId); 
			PPLog.e("ELK Custom request params = " + jsonObj.toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(getInstance().getConfig().targetServer == PPConfig.ApiServer.NEON_REAL)
			logServer = "https://global.api-host.example/api/logstash/send/";
		
		logServer += url;
		
		ServerRequestThread thread = null;
		
		try {
			thread = new ServerRequestThread(logServer, jsonObj.toString());
			thread.start();
		}catch (Exception e) {
			PPLog.e("server request error : " + e.getMessage());
			if (thread != null)
				thread.interrupt();
		}
		
	}

	public void conflictCheck(ApiCallback<JsonObject> cb, String userAgent,
			String provider, String access_token) {

		// The `access_token` argument is sent as `provider_user_srl`, while `access_token` carries
		// the SDK's own session token.
		Map<String, Object> params = Util.newMap("udid", getUdid(), "os_ver",
				android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		params.put("access_token", PPCore.getInstance().getAccessToken());

		params.put("provider", provider);

		params.put("provider_user_srl", access_token);

		Log.e("parameter : ", params.toString());

		executeCallbackRequest(cb, RequestFactory.CONFLICT_WITH_CHECK, params);

	}
	
	public void conflictCheckFirebase(ApiCallback<JsonObject> cb, String userAgent,
			String provider_sns, String provider_sns_srl) {

		// Same device block as `conflictCheck`, but the SNS name and id go under `provider_sns`
		// and `provider_sns_srl`.
		Map<String, Object> params = Util.newMap("udid", getUdid(), "os_ver",
				android.os.Build.VERSION.RELEASE, "app_ver",
				Util.getAppVersion(ctx), "locale", Util.getLocale(),
				"jailbreak_yn", isRootedDevice().toString(), "User-Agent",
				Util.makeUserAgentInfo(userAgent), "version", API_VERSION_1_3_5);
		params.putAll(config.toMap());

		params.put("access_token", PPCore.getInstance().getAccessToken());

		params.put("provider_sns", provider_sns);

		params.put("provider_sns_srl", provider_sns_srl);

		Log.e("parameter : ", params.toString());

		executeCallbackRequest(cb, RequestFactory.CONFLICT_WITH_CHECK_FIREBASE, params);

	}
	
	public void requestOnestoreVerify(String onestoreAppId, List<IAPRequest> iapList, ApiCallbackAdapter<List<IAPResult>> cb){
		Map<String, Object> params = Util.newMap("onestore_app_id", onestoreAppId);
		
		JSONArray jsonArr = new JSONArray();
		
		// Each purchase becomes one JSON object, and consumables map to "inapp" with everything
		// else "subs". An entry whose fields fail to serialize is skipped, and the rest are still
		// sent.
		for (IAPRequest iapRequest : iapList) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("pay_id", iapRequest.getPayId());
				jsonObj.put("pay_dt", iapRequest.getPayDt());
				jsonObj.put("inapp_id", iapRequest.getInappId());
				jsonObj.put("product_type", iapRequest.getUseType() == ProductType.CONSUMABLE ? "inapp" : "subs");
				
				jsonArr.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The array is sent as one JSON string, not as a nested structure.
		params.put("signed_data", jsonArr.toString());
		
		executeCallbackRequest(cb,RequestFactory.ONESTORE_VERIFY, params);
	}
	
	public void requestOnestoreVerifyAfterPaymentV5(String oneStoreReceiptData, ApiCallbackAdapter<List<IAPResult>> cb){
		Map<String, Object> params = Util.newMap("verifyData", oneStoreReceiptData);
		
		executeCallbackRequest(cb,RequestFactory.ONESTORE_VERIFY_AFTER_PAYMENT, params);
	}
	
	public void requestOnestoreIapPayload(String purchaseId, String onestoreAppId, String productId, ApiCallbackAdapter<IAPRequest> cb){
		// Argument names and keys do not line up: `purchaseId` goes to `storeId`, `productId` to
		// `tid`, and `onestoreAppId` to `userPayload`.
		Map<String, Object> params = Util.newMap("storeId", purchaseId);
		params.put("tid", productId);
		params.put("userPayload", onestoreAppId);
		
		executeCallbackRequest(cb,RequestFactory.ONESTORE_PAYLOAD, params);
	}

	/**
	 * Builds a log message with level, app tag and app id, sent on a `ServerRequestThread`. An
	 * `SDKVERSION` entry is removed from the caller's map and fed into the user-agent suffix. For
	 * example, {SDKVERSION=3, a=b} gives a `short_message` of "{a=b} [<agent for 3>]". REAL and TQ
	 * targets use one log host and all others the other.
	 */
	public void executeGraylog(int graylogLevel, String appTag, String logMessage, Map<String, Object> userMap) {
		JSONObject jsonObj = new JSONObject();
		String serverUrl = "";
		String userMapString = "";
		String SDKVersion = "unknown";


		try {
			if(userMap == null)
				userMapString = "[" + Util.makeUserAgentInfo(SDKVersion) + "]";
			else {
				if(userMap.get("SDKVERSION") != null) {
					SDKVersion = String.valueOf(userMap.get("SDKVERSION"));
					// Mutates the caller's map, so the version never appears in the map text
					// itself.
					userMap.remove("SDKVERSION");
				}
				userMapString = userMap.toString() + " [" + Util.makeUserAgentInfo(SDKVersion) + "]";
			}

			jsonObj.put("version", "1.1");
			jsonObj.put("host", "AOS_PPSDK");
			jsonObj.put("full_message", logMessage);
			jsonObj.put("short_message", userMapString);

			jsonObj.put("level", graylogLevel);
			jsonObj.put("_appTag", appTag);
			jsonObj.put("_appId", String.valueOf(getInstance().getConfig().appId));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		serverUrl = getInstance().getConfig().targetServer == PPConfig.ApiServer.REAL
				|| getInstance().getConfig().targetServer == PPConfig.ApiServer.TQ
				? "http://nlog.log-host.example:12202/gelf"
				: "http://graylog1.log-host.example:12202/gelf";

		String logMessageData = jsonObj.toString();

		ServerRequestThread thread = null;
		try {
			thread = new ServerRequestThread(serverUrl, logMessageData);
			thread.start();
		}catch (Exception e) {
			PPLog.e("server request error : " + e.getMessage());
			thread.interrupt();
		}
	}

	private void saveLastLoginId(Member member) {
		// The stored list is wiped for a null member, any member whose anonymous flag is not N,
		// and any non-empty registration path other than `PMANG`.
		if (member == null || member.getAnonymousYn() != YN.N
				|| (member.getRegPath() != null
				&& member.getRegPath().length() != 0
				&& !member.getRegPath().equals("PMANG"))) {
			setPref(KEY_LAST_LOGIN_ID, "");
			return;
		}

		String pref = getPref(KEY_LAST_LOGIN_ID);

		// The first qualifying login starts the list with just its email.
		if (pref == null || pref.length() == 0) {
			setPref(KEY_LAST_LOGIN_ID, member.getEmail());
			return;
		}

		// Whole-string comparison: only a single-entry list equal to this email returns early.
		// Longer lists are always rebuilt.
		if (pref.equals(member.getEmail())) {
			return;
		}

		// 현재 로그인 아이디를 목록의 가장 앞으로 옮긴다.

		ArrayList<String> list = new ArrayList<String>(Arrays.asList(pref
				.split("\\s*,\\s*")));

		// Moves the email to the front without duplicating it, and the list has no size limit. For
		// example, stored "b@x, a@x" with login a@x gives [b@x] after the removal and then "a@x,
		// b@x".
		if (list.contains(member.getEmail()))
			list.remove(member.getEmail());

		String data = member.getEmail() + ", "
				+ list.toString().replace("[", "").replace("]", "");

		PPLog.d("pplus", "save login id list : " + data);

		setPref(KEY_LAST_LOGIN_ID, data);

	}

	/**
	 * Raw comma-separated string, or null if never saved.
	 */
	public String getLastLoginId() {
		return getPref(KEY_LAST_LOGIN_ID);
	}

	/**
	 * Splits on commas with any surrounding whitespace. It returns null, not an empty list, when
	 * nothing is stored.
	 */
	public ArrayList<String> getLastLoginIds() {
		String pref = getPref(KEY_LAST_LOGIN_ID);
		if (pref == null || pref.length() == 0) {
			return null;
		}

		ArrayList<String> list = new ArrayList<String>(Arrays.asList(pref
				.split("\\s*,\\s*")));

		return list;
	}

	/**
	 * Logout with SNS
	 * 
	 * @param cb
	 */
	public void logoutWithSNS(ApiCallback<Boolean> cb) {
		// Fails at once with `TaskCanceledException` when there is no token. On server success it
		// clears token and member but does not call the status listener, unlike `onLogout`.
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {
				@Override
				public void onSuccess(Boolean result) {
					accessToken = null;
					loginMember = null;
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.LOGOUT_WITH_SNS, Util.newMap("udid", getUdid()));
		} else {
			cb.onError(new TaskCanceledException());
		}
	}

	/**
	 * Logout from Google IAP
	 *
	 * @param cb
	 */
	public void logoutWithGooglePlay(ApiCallback<Boolean> cb) {
		// Same endpoint as `logoutWithSNS`, but it identifies the device with the share udid.
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {
				@Override
				public void onSuccess(Boolean result) {
					accessToken = null;
					loginMember = null;
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.LOGOUT_WITH_SNS, Util.newMap("udid", getUdid_share()));
		} else {
			cb.onError(new TaskCanceledException());
		}
	}

	/**
	 * Logout from Firebase Auth
	 * @param cb
	 */
	public void logoutWithFirebaseAuth(ApiCallback<Boolean> cb) {
		// Sends the session token itself rather than a udid.
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {
				@Override
				public void onSuccess(Boolean result) {
					accessToken = null;
					loginMember = null;
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.LOGOUT_WITH_FIREBASE_AUTH, Util.newMap("access_token", accessToken));
		} else {
			cb.onError(new TaskCanceledException());
		}
	}

	/**
	 * 게스트 사용자 삭제
	 * 
	 * @param cb
	 */
	public void unregisterBySNS(ApiCallback<Boolean> cb) {
		// Unlike the logout calls, success leaves the token and member in place.
		if (accessToken != null) {
			executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {
				@Override
				public void onSuccess(Boolean result) {
					getOrignial().onSuccess(result);
				}
			}, RequestFactory.UNREGISTER_BY_SNS);
		} else
			cb.onError(new TaskCanceledException());
	}

	/**
	 * SNS 계정 권한 삭제
	 * 
	 * @param cb
	 */
	public void revokeBySNS(ApiCallback<Boolean> cb) {
		if (accessToken != null)
			executeCallbackRequest(cb, RequestFactory.REVOKE_BY_SNS);
		else
			cb.onError(new TaskCanceledException());
	}

	/**
	 * Purely local: no request is sent. `statusListener` must be non-null.
	 */
	private void onLogout() {
		accessToken = null;
		loginMember = null;

		statusListener
				.onLogout("{\"response_code\":0,\"value\":null}");
	}

	/**
	 * `setJsonLoginResult(null)` leaves the login JSON as "". The intentional-logout flag lets
	 * later code tell this apart from `notifyTokenExpired`.
	 */
	public void logout() {
		getInstance().setJsonLoginResult(null);
		intentionalLogout.set(true);
		onLogout();
	}

	/**
	 * With an external session, the id is the MD5 of platform code, app id and session id
	 * concatenated, for example code "X", app 100 and session "s1" hash "X100s1". Otherwise the
	 * base device id from `PPDevice` is used.
	 */
	public String getUdid() {
		if (externalSessionId != null) {
			long appId = getInstance().getConfig().appId;
			return Util.getMd5(externalPlatformCode + appId + externalSessionId);
		} else
			return PPDevice.getUdid();
	}

	/**
	 * The action text is ignored. Its presence only selects the provider-SNS device id.
	 */
	public String getUdid(String action) {
		if (externalSessionId != null) {
			long appId = getInstance().getConfig().appId;
			return Util.getMd5(externalPlatformCode + appId + externalSessionId);
		} else
			return PPDevice.getUdid_providerSNSlogin();
	}

	public String getUdid_share() {
		if (externalSessionId != null) {
			long appId = getInstance().getConfig().appId;
			return Util.getMd5(externalPlatformCode + appId + externalSessionId);
		} else
			return PPDevice.getUdid_share();
	}

	public String getUdid_forDmq() {
		if (externalSessionId != null) {
			long appId = getInstance().getConfig().appId;
			return Util.getMd5(externalPlatformCode + appId + externalSessionId);
		} else
			return PPDevice.getUdid_forDmq();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAppPublisher() {
		return appPublisher;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return this.handler;
	}

	public PPConfig getConfig() {
		return config;
	}

	public boolean isLoggedIn() {
		return loginMember != null;
	}

	/**
	 * Returns -1 when no member is logged in.
	 */
	public long getMemerId() {
		if (loginMember != null) {
			return loginMember.getMemberId();
		}
		return -1;
	}

	/**
	 * Returns false with no request when no one is logged in. Otherwise it uploads the file at the
	 * given path as a single-run task with a 14000 ms timeout. The local file is deleted after
	 * either outcome.
	 */
	public boolean uploadProfileImage(
			ApiCallback<HashMap<String, String>> cb,
			final String originalProfileImgUrl) {
		if (!isLoggedIn())
			return false;

		executeCallbackRequest(
				new WrappedApiCallback<HashMap<String, String>, HashMap<String, String>>(
						cb) {

					@Override
					public void onError(Throwable t) {
						File file = new File(originalProfileImgUrl);
						if (file.exists()) {
							file.delete();
						}

						super.onError(t);
					}

					@Override
					public void onSuccess(HashMap<String, String> result) {
						File file = new File(originalProfileImgUrl);
						if (file.exists()) {
							// A returned URL becomes both the cache key and the member's profile
							// URL. Without one, the image is cached under the member's existing
							// URL.
							if (result.get("profile_img_url") != null) {
								ImageGetter.putProfileImage(file,
										result.get("profile_img_url"));
								loginMember.setProfileImgUrl(result
										.get("profile_img_url"));

								PPLog.d("pplus", "loginMember.setProfileImgUrl:"
										+ loginMember.getProfileImgUrl());
							} else {
								ImageGetter.putProfileImage(file,
										loginMember.getProfileImgUrl());
							}

							file.delete();
						}

						super.onSuccess(result);
					}

				}, new ImageUploadRequest(), Util.newMap("member_id",
						loginMember.getMemberId(), "image",
						originalProfileImgUrl), 14000, true);

		return true;
	}

	/**
	 * Provides object of logged in user.
	 * 
	 * @return
	 */
	public synchronized Member getLoginMember() {
		return loginMember;
	}

	/**
	 * Get all District
	 * 
	 * @param cb
	 */
	public void listDistrict(ApiCallback<List<District>> cb) {
		executeCallbackRequest(cb, RequestFactory.MISC_LIST_COUNTY, null);
	}

	/**
	 * Get counties By @param districtSrl
	 * 
	 * @param cb
	 * @param districtSrl
	 */
	public void listCounty(ApiCallback<List<District>> cb, long districtSrl) {
		executeCallbackRequest(cb, RequestFactory.MISC_LIST_DISTRICT,
				Util.newMap("district_srl", districtSrl));
	}

	/**
	 * 로그인한 " 이용자미성년자 보호정책"의 지역이 아닌 " 정통부 CI 본인인증"의 지역명 관리기능 추가
	 * setAreaName()
	 * 
	 * @param areaName
	 */
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return areaName;
	}

	/**
	 * Indicates login was occurred and when login failed, 19 years old people
	 * or younger.
	 * 
	 * @return
	 */
	public boolean isRequireAdultAuth() {
		// Refreshed from each `LoginResult` by `LoginCallback`.
		return requireAdultAuth.get();
	}

	/**
	 * Indicates at least a year is elapsed since login true when user have not
	 * been logged in at least a year
	 * 
	 * @return
	 */
	public boolean isExpireAdultAuth() {
		return expireAdultAuth.get();
	}

	/**
	 * 세션 토큰이 더이상 유효하지 않음을 SDK에 알림 예: 서버가 세션 토큰을 입력으로 받아서 변경된 세션 토큰
	 * 터지를 응답으로 돌려줌 => PP SDK에게 새로운 세션 토큰으로 변경됨을 알림
	 */
	public void notifyTokenExpired() {
		// Does nothing when no one is logged in, and it leaves the intentional-logout flag
		// unchanged.
		if (isLoggedIn()) {
			onLogout();
		}
	}

	/**
	 * Checks whether the device is rooted.
	 */

	public YN isRootedDevice() {
		// The enum's string form is what the login calls send as `jailbreak_yn`.
		if (Util.isRootedDevice())
			return YN.Y;
		else
			return YN.N;
	}

	/**
	 * 로그인 상태 변경 리스너 설정 SwitchUser 등에 따른 로그인/로그아웃 시나리오에 의해 로그인 상태가 변경될 수 있으므로, 이
	 * listener는 한번있 설정하고 그 뒤로는 PP SDK 내부에서 변경시 호출됨
	 * 
	 * @param statusListener
	 */
	public void setStatusListener(PPStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * 설정된 로그 레벨에 따른 로그 출력 여부를 결정함.
	 * 
	 * @param logLevel
	 * @return
	 */
	public static boolean isLoggable(LogLevel logLevel) {
		// Copies the static once, so a concurrent `setConfig` cannot swap it between the null
		// check and the read. A message is logged when its level is at or above the configured
		// level. Before any config exists, the threshold is `WARN`.
		PPConfig config = PPCore.config;

		return (config != null) ? (config.optionalConfig.logLevel.logLevel <= logLevel.logLevel)
				: LogLevel.WARN.logLevel <= logLevel.logLevel;
	}

	public void getBannerRoutine(ApiCallback<JsonObject> cb) {
		executeCallbackRequest(cb, RequestFactory.BANNER_ROUTINE, null);
	}

	public void getBannerDetail(ApiCallback<JsonObject> cb) {
		executeCallbackRequest(cb, RequestFactory.BANNER_DETAIL, null);
	}

	public void getBannerVoidList(ApiCallback<JsonObject> cb) {
		Map<String, Object> params = Util.newMap();
		// Sends both ids as "shareUdid,udid" in one field; the char comma is appended as text.
		params.put("udid", getUdid_share() + ',' + getUdid());
		params.put("appId", getConfig().appId);
		params.put("os", "ANDROID");
		params.putAll(config.toMap());

		PPLog.e(params.toString());
		executeCallbackRequest(cb, RequestFactory.BANNER_VOID, params);
	}

	public boolean isIntentionalLogout() {
		return intentionalLogout.get();
	}

	public void setIntentionalLogout(boolean intentionalLogout) {
		this.intentionalLogout.set(intentionalLogout);
	}

	public boolean isUsedDevice() {
		return usedDevice.get();
	}

	public void setUsedDevice(boolean used) {
		usedDevice.set(used);
	}

	public boolean isImeiused() {
		return imeiUsed.get();
	}

	public void setImeiUsed(boolean imeiUsed) {
		this.imeiUsed.set(imeiUsed);
	}

	public boolean isAllowAnonymous() {
		return allowAnonymous.get();
	}

	public void setAllowAnonymous(boolean allowAnonymous) {
		this.allowAnonymous.set(allowAnonymous);
	}

	/* 구글 결제 */

	public boolean getGoogleIAPRequestInfoV3(String storeId, String tid, String userPayload,
			ApiCallback<GoogleIAPRequest2> cb) {

		// Returns false only for a null callback. `userPayload` is omitted when null or empty.
		if (cb == null)
			return false;

		Map<String, Object> paramMap = Util.newMap("storeId", storeId);

		paramMap.put("tid", tid);

		if(!TextUtils.isEmpty(userPayload)) {
			paramMap.put("userPayload", userPayload);
		}


		executeCallbackRequest(cb, RequestFactory.GOOG_IAP_GENERATE_PAYLOAD_V5, paramMap);
		return true;
	}

	/**
	 * 구글 플레이 결제 완료 후.
	 */
	public void registerProductOfGooglePlayMarketV3(String thread_name, String receipt, ApiCallback<List<GoogleIAPResult>> cb) {

		Map<String, Object> paramMap = Util.newMap("appId", getConfig().appId, "signedData", receipt, "thread_name");

		// The value "notelk" suppresses the `thread_name` parameter; any other value is sent.
		if (!thread_name.equals("notelk"))
			paramMap.put("thread_name", thread_name);
		executeCallbackRequest(cb, RequestFactory.GOOG_IAP_VERIFY_PURCHASE_V4, paramMap);
	}


	/** 구글 플레이 검증
	 */
	public void registerProductOfGooglePlayMarketV4_NEW(String thread_name, String receipt, String pay_id, ApiCallback<List<GoogleIAPResult>> cb) {

		Map<String, Object> paramMap = Util.newMap("appId", getConfig().appId, "signedData", receipt);

		//pay_id 있으면 신규 결제로 보고 verify_type 보냄
		//pay_id 없으면 기존에 미지급된 결제로 보고 verify_type 보냄
		if(!"".equals(pay_id)) {
			paramMap.put("pay_id", pay_id);
			paramMap.put("verify_type", "purchase");
		}else {
			paramMap.put("verify_type", "retry");
		}


		if (!thread_name.equals("notelk"))
			paramMap.put("thread_name", thread_name);

		PPLog.e("[billing_test] executeHttp pay_id" +pay_id +"  receipt"+receipt);
		executeCallbackRequest(cb, RequestFactory.GOOG_IAP_VERIFY_PURCHASE_V5, paramMap);
	}


	public void finishPurchase(String pay_id, ApiCallback<Boolean> cb) {
		executeCallbackRequest(cb, RequestFactory.FINISH_PURCHASE2, Util.newMap("pay_id", pay_id));
	}

	public void forceFinishPurchase(List<String> orderIdList, ApiCallback<Boolean> cb) {
		// Sends the whole order id list under `orderId`, with `pgCode` fixed to MARKET.
		executeCallbackRequest(cb, RequestFactory.FORCE_FINISH,
				Util.newMap("orderId", orderIdList, "pgCode", "MARKET"));
	}

	public void checkSubscription(ApiCallback<List<JsonObject>> cb, int beforeMonthsToCheck) {
		// Dereferences `loginMember` and throws if no one is logged in.
		executeCallbackRequest(cb, RequestFactory.CHECK_SUBSCRIPTION,
				Util.newMap("appId", getConfig().appId, "memberId", loginMember.getMemberId(),
						"pgCode", "MARKET", "beforeMonths", beforeMonthsToCheck));
	}

	public void registerFCM(final String token, final ApiCallback<RegisterTokenResult> cb) {
		// With no session token nothing is sent and `cb` is never called. The `PPTask` fetches the
		// absolute advertising id off the caller's thread, then sends its MD5 as `puid` with the
		// token. If hashing throws, `puid` is left out, and `onFail` only logs.
		if (!TextUtils.isEmpty(accessToken)) {
			new PPTask<PPCore, String>(new PPTaskCallback()) {
				@Override
				protected String doWork(PPCore core)
						throws PPException {
					return core.getAdid_absolute();
				}

				@Override
				protected void onSuccess(String result) {
					HashMap<String, Object> params_registerFCM = new HashMap<String, Object>();
					params_registerFCM.put("app_id", getConfig().appId);
					try {
						params_registerFCM.put("puid", Util.getMd5(result));
					} catch (Exception e) {
						e.printStackTrace();
					}
					params_registerFCM.put("fcm_token", token);
					PPLog.e("registerFCM param : ", params_registerFCM.toString());
					executeCallbackRequest(cb, RequestFactory.FCM_REGISTER, params_registerFCM);
				}

				@Override
				protected void onFail(PPException e) {
					PPLog.e(e.getMessage());
				}
			}.execute(getInstance());
		}
	}

	/**
	 * Base for every login callback. It fills the session state before forwarding to the caller,
	 * so `getLoginMember` and `getAccessToken` are already valid inside the caller's `onSuccess`.
	 * Subclasses choose what the caller receives through `getResult`.
	 */
	abstract class LoginCallback<T> extends WrappedApiCallback<T, LoginResult> {
		public LoginCallback(ApiCallback<T> cb) {
			super(cb);
		}

		public abstract T getResult(LoginResult loginResult);

		@Override
		public void onSuccess(LoginResult result) {
			PPLog.i("pplus_login", "login succes");

			accessToken = result.getAccessToken();
			// Persisted as well as kept in memory.
			setPref(KEY_ACCESSTOKEN, accessToken);

			requireAdultAuth.set(result.isRequireAdultAuth());
			expireAdultAuth.set(result.isExpireAdultAuth());
			loginMember = result.getMember();

			PPLog.e("로그인 멤버 : " + loginMember);

			saveLastLoginId(loginMember);

			currentAppTitle = result.getCurrentAppTitle();
			contact = result.getContact();
			contactRequirePhoneAuth = result.isContactRequirePhoneAuth();
			contactRequireImport = result.isContactRequireImport();
			contactFriendMapping = result.isContactFriendMapping();
			contactRequirePhoneAuthConfirm = result.isContactRequirePhoneAuthConfirm();
			appPublisher = result.getAppPublisher();

			setPersonCert(result.getPersonCert());

			getOrignial().onSuccess(getResult(result));

			// Contacts are exported on a background thread only when import is required and phone
			// auth is not. Failures are just logged.
			if (!result.isContactRequirePhoneAuth() && result.isContactRequireImport()) {
				PPLog.d("pplus_login", "call register contacts");
				new Thread(new Runnable() {
					@Override
					public void run() {
						exportContacts(new ApiCallbackAdapter<Long>() {
							@Override
							public void onError(Throwable t) {
								PPLog.d("pplus_login", "register contacts error : " + t.toString());
							}

							@Override
							public void onSuccess(Long result) {
								PPLog.d("pplus_login", "register contacts success");
							}
						});
					}
				}).start();
			}

			// Analytics are posted only when `useAnalytics` is on, also on a background thread and
			// after the caller's callback.
			if(getInstance().getConfig().optionalConfig.useAnalytics) {
				// 멤버 유입 분석 정보를 전송한다.
				new Thread(new Runnable() {
					@Override
					public void run() {
						setMemberAnalytics(new ApiCallbackAdapter<Boolean>() {
							@Override
							public void onError(Throwable t) {
								PPLog.d("pplus_login", "set member analytics error : " + t.toString());
							}

							@Override
							public void onSuccess(Boolean result) {
								super.onSuccess(result);
								PPLog.d("pplus_login", "set member analytics success");
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Hands the caller the member from the login result.
	 */
	class LoginCallbackDefault extends LoginCallback<Member> {
		public LoginCallbackDefault(ApiCallback<Member> cb) {
			super(cb);
		}

		@Override
		public Member getResult(LoginResult loginResult) {
			return loginResult.getMember();
		}
	}

	/**
	 * Generic call to an arbitrary API path. Any method string other than POST, case-insensitive,
	 * becomes GET. The token flag picks token auth over app auth, and only the DEV server uses
	 * plain HTTP.
	 */
	public void request(String path, Map<String, Object> params, String method,
			boolean isTokenAuthRequired, String extraInfo,
			final ApiCallback<String> cb) {
		ApiAuthType apiAuthType = isTokenAuthRequired ? ApiAuthType.TOKEN_AUTH
				: ApiAuthType.APP_AUTH;

		HttpMethod httpMethod = method.equalsIgnoreCase("POST") ? HttpMethod.POST
				: HttpMethod.GET;

		RequestScheme scheme = RequestScheme.HTTPS;

		if (getInstance().getConfig().targetServer == PPConfig.ApiServer.DEV)
			scheme = RequestScheme.HTTP;

		CustomUrlRequest request = new CustomUrlRequest(scheme, httpMethod,
				path, extraInfo, apiAuthType);

		executeCallbackRequest(cb, request, params);
	}

	/**
	 * 	멤버 유입 관련해서 필요한 정보를 전송한다.
	 * 	-. ADVERTISING_ID, ANDROID_ID, BUILD MODEL 정보, (VM 환경) BUILD VERSION/BRAND/PRODUCT
	 */
	public void setMemberAnalytics(final ApiCallback<Boolean> cb) {
		// `option1` is the advertising id, omitted when null or empty, and `option2` is the
		// Android ID. On a detected VM, `option4` is prefixed with "VM |" and `option5` adds the
		// kernel version, brand and product.
		Map<String, Object> params = Util.newMap();

		String adid = getAdid();
		if (!TextUtils.isEmpty(adid))
			params.put("option1", adid);
		params.put("option2", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));

		// vm 환경에서 system.property 정보가 필요할 경우
		if (Util.isVM()) {
			params.put("option4", "VM |" + android.os.Build.MODEL.toString());
			params.put("option5", System.getProperty("os.version") + "|" + Build.BRAND + "|" + Build.PRODUCT);
		} else {
			params.put("option4", android.os.Build.MODEL.toString());
		}

		executeCallbackRequest(cb, RequestFactory.SET_MEMBER_ANALYTICS, params);
	}

	/**
	 * Reaches the advertising-id helper by reflection, so this class needs no compile-time link to
	 * it. It returns null when the class is absent or the lookup or call throws.
	 */
	public synchronized String getAdid() {
		String adid = null;
		Class<?> cls = loadClass("com.brareno.ui.internal.GoogleAdidTask");
		if (cls != null) {
			try {
				Method method = cls.getMethod("getADIDSync", Context.class);
				if (method != null)
					adid = (String) method.invoke(null, ctx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return adid;
	}

	/**
	 * Same reflective lookup but calls `getADIDSync2`, and it falls back to "" instead of null.
	 */
	public synchronized String getAdid_absolute() {
		String adid = "";
		Class<?> cls = loadClass("com.brareno.ui.internal.GoogleAdidTask");
		if (cls != null) {
			try {
				Method method = cls.getMethod("getADIDSync2", Context.class);
				if (method != null) {
					PPLog.e((String) method.invoke(null, ctx));
					adid = (String) method.invoke(null, ctx);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return adid;
	}

	/**
	 * Returns null when the class is not on the classpath.
	 */
	private static Class<?> loadClass(String className) {
		Class<?> cls = null;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return cls;
	}

	public TelephonyManager getTeleponyManager() {

		return (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void getDeviceUsed(ApiCallback<DeviceUsed> cb) {
		// Sends the plain `getUdid`, so an external session changes which device is reported.
		executeCallbackRequest(
				cb,
				RequestFactory.GET_DEVICE_USED,
				Util.newMap("version", API_VERSION_DEVICY_USED, "udid",
						getUdid(), "app_id", config.appId));
	}

	public void getPolicyStatus(ApiCallback<PolicyStatus> cb) {
		executeCallbackRequest(cb, RequestFactory.GET_POLICY_STATUS,
				Util.newMap("version", API_VERSION_POLICY_STATUS,
						"platform_cd", "ANDROID"));
	}

	public void setAdvertisePolicy(boolean adDayTermsAgree,
			boolean adNightTermsAgree,
			final ApiCallback<Boolean> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("platform_cd", "ANDROID");
		params.put("appId", getConfig().appId);
		// Each boolean maps to Y or N; the test variant below sends the day flag under
		// `ad_terms_agree_yn` instead.
		params.put("ad_day_agree_yn",
				adDayTermsAgree == true ? "Y" : "N");
		params.put(
				"ad_night_agree_yn",
				adNightTermsAgree == true ? "Y" : "N");
		executeCallbackRequest(cb, RequestFactory.SET_POLICY_ADVERTISE, params);
	}
	
	public void setAdvertisePolicy_test(boolean  adDayTermsAgree,
			boolean adNightTermsAgree,
			final ApiCallback<Boolean> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("platform_cd", "ANDROID");
		params.put("appId", getConfig().appId);
		params.put("ad_terms_agree_yn",
				adDayTermsAgree == true ? "Y" : "N");
		params.put(
				"ad_night_agree_yn",
				adNightTermsAgree == true ? "Y" : "N");
		executeCallbackRequest(cb, RequestFactory.SET_POLICY_ADVERTISE, params);
	}

	public void listCrackApps(ApiCallback<List<String>> cb) {
		executeCallbackRequest(cb, RequestFactory.CRACK_TOOLS);
	}

	/**
	 * Delegates to `PPDevice`; the `telephonyDeviceId` field is not read here.
	 */
	public String getTelephonyDeviceId() {
		return PPDevice.getDeviceId();
	}

	public void getPayLimit(ApiCallback<PayLimitResult> cb, String inappId,
			boolean isCheckFirstTime) {
		Map<String, Object> params = Util.newMap("inapp_id", inappId);
		// `check_first_yn` is always sent, as Y or N.
		if (isCheckFirstTime) {
			params.put("check_first_yn", "Y");
		} else {
			params.put("check_first_yn", "N");
		}
		executeCallbackRequest(cb, RequestFactory.GET_PAY_LIMIT, params);
	}

	public void getPayLimitCi(ApiCallback<PayLimitResult> cb, String inappId,
			boolean isCheckFirstTime, String ci, String ci_issue_dt) {
		Map<String, Object> params = Util.newMap("inapp_id", inappId, "ci", ci,
				"ci_issue_date", ci_issue_dt);
		if (isCheckFirstTime) {
			params.put("check_first_yn", "Y");
		} else {
			params.put("check_first_yn", "N");
		}
		executeCallbackRequest(cb, RequestFactory.GET_CI_PAY_LIMIT, params);
	}

	public void sendReferrer(String adid, String referrer, String referrerClickTime,
			String installBeginTime, ApiCallback<String> cb) {
		Map<String, Object> params = Util.newMap("referrer", referrer, "referrer_click_time", referrerClickTime,
					"install_begin_time", installBeginTime);

		// Only an exactly empty adid is omitted, and a null adid is still put into the map.
		if (!"".equals(adid))	params.put("adid", adid);

		params.putAll(config.toMap());

		executeCallbackRequest(cb, RequestFactory.SAVE_REFERRER, params);
	}

	/**
	 * 네트워크 점검 체크
	 *
	 * @param callback
	 */
	public void inspectionCheck(ApiCallbackAdapter<Inspection> callback) {
		executeCallbackRequest(callback, RequestFactory.CHECK_INSPECTION);
	}


	/**
	 * 본인인증 유무 체크
	 * @param cb
	 */
	public void requireAuthInfo(ApiCallback<AuthInfo> cb) {
		executeCallbackRequest(cb, RequestFactory.GET_AUTH_INFO);
	}

	public void setPushAllow(ApiCallback<String> cb, Boolean use) {
		Map<String, Object> params = Util.newMap();
		params.put("app_id", config.appId);
		// The Boolean is passed as-is, so a null value is put too.
		params.put("allow", use);
		executeCallbackRequest(cb, RequestFactory.PUSH_ALLOW, params);
	}

	public void setProfileNickname(ApiCallback<Boolean> cb, final String nickname) {
		// The local member's nickname changes only after the server reports success.
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {
			@Override
			public void onSuccess(Boolean result) {
				loginMember.setNickname(nickname);
				getOrignial().onSuccess(result);
			}
		}, RequestFactory.SET_PROFILE_NICKNAME, Util.newMap("nickname", nickname));
	}

	public void setProfileGender(ApiCallback<Boolean> cb, String gender) {
		executeCallbackRequest(cb, RequestFactory.SET_PROFILE_GENDER, Util.newMap("gender", gender));
	}

	public void setProfileArea(ApiCallback<Boolean> cb, long districtId, long countyId) {
		executeCallbackRequest(cb, RequestFactory.SET_PROFILE_AREA,
				Util.newMap("district_srl", districtId, "county_srl", countyId));
	}

	public void listProfileArea(ApiCallback<List<AreaItem>> cb, int depth, long code) {
		executeCallbackRequest(cb, RequestFactory.LIST_PROFILE_AREA,
				Util.newMap("depth", depth, "code", code));

	}

	public void getProfileImageList(ApiCallback<List<String>> cb) {
		executeCallbackRequest(cb, RequestFactory.GET_PROFILE_IMAGES);
	}

	public void setProfileImageUrl(ApiCallback<Boolean> cb, final String imgUrl) {
		// Updates the local member only on server success, like `setProfileNickname`.
		executeCallbackRequest(new WrappedApiCallback<Boolean, Boolean>(cb) {
			@Override
			public void onSuccess(Boolean result) {
				loginMember.setProfileImgUrl(imgUrl);
				getOrignial().onSuccess(result);
			}
		}, RequestFactory.SET_PROFILE_IMAGE, Util.newMap("url", imgUrl));
	}

	public void listFriendAll(ApiCallback<ContactPagingList<ContactFriend>> cb, PagingParam paging) {
		executeCallbackRequest(cb, RequestFactory.LIST_FRIEND_ALL, paging.toMap());
	}

	public void setFriendBlock(ApiCallback<Boolean> cb, long memberId, boolean block) {
		executeCallbackRequest(cb, RequestFactory.SET_BLOCK, Util.newMap("member_id", memberId, "block", block));
	}

	public void setRegisterPhoneContact(ApiCallback<String> cb, String phoneNo, boolean requestPhoneNumberAuth) {
		// The phone number is sent under the `udid` key.
		executeCallbackRequest(cb, RequestFactory.REGISTER_PHONE_CONTACT, Util.newMap("udid", phoneNo, "use_yn", requestPhoneNumberAuth));
	}

	public void restorePhoneContact(ApiCallback<String> cb) {
		executeCallbackRequest(cb, RequestFactory.RESTORE_FRIENDS_CONTACT);
	}

	public void deleteFriendsByType(ApiCallback<String> cb, boolean delPpFriend, boolean delPhoneFriend) {
		executeCallbackRequest(cb, RequestFactory.DELETE_FRIENDS_BY_TYPE, Util.newMap("delete_pp", delPpFriend, "delete_contact", delPhoneFriend));
	}

	public long exportContacts(final ApiCallback<Long> cb) {
		return 0L;
	}

	// ////////////////////////////////////////////////////////////////////
	// nested class

	class AutologinCallbackWrapper extends ApiCallbackAdapter<Member> {
		/**
		 * Adapts an `AutologinCallback` to the `ApiCallback<Member>` shape: errors go to `onFail`
		 * and a member to `onLoginSuccess`.
		 */
		AutologinCallback cb;

		public AutologinCallbackWrapper(AutologinCallback cb) {
			this.cb = cb;
		}

		@Override
		public void onError(Throwable t) {
			cb.onFail(t);
		}

		@Override
		public void onSuccess(Member result) {
			PPLog.d("pplus_login", "AutoLogin Success. goto policy or MemberApprove...");
			cb.onLoginSuccess(result);
		}
	}

	
}
