/*
 * Implements the SDK's UI-facing facade as a process-wide singleton. initialize builds the
 * instance and boots the core with a default configuration, and setProperties later parses a JSON
 * string into typed values that setPropertiesToCore folds into a fresh configuration. Most public
 * methods do one of two things: check the session and launch a screen activity with Intent extras,
 * or forward to a core API call through an ApiCallbackAdapter and pass the result to the caller's
 * PPCallback as a JSON string. Login, logout and policy flows park callbacks in CallbackManager
 * slots, so a new request is dropped while one of the same kind is pending. Successful logins
 * converge on loginPostProcessWithGlobal for push registration, forced receipt completion and
 * push-open reporting. Persistent flags live in SharedPreferences and PPDataCacheManager,
 * including a swap marker that blocks Firebase login once it is set.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.JsonObject;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.ReferrerReceiver;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.device.PPDevice;
import com.brareno.push.PPPushLocal;
import com.brareno.push.PPPushRemote;
import com.brareno.push.internal.PPFCMRegister;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPPersonalPolicy;
import com.brareno.ui.activity.PPPrivacyPolicy;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.PPPurchaseGoogleLocalPrice;
import com.brareno.ui.activity.PPPurchaseGoogleLocalPrice_port;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.firebase.AppleAuth;
import com.brareno.ui.activity.firebase.FacebookAuth;
import com.brareno.ui.activity.firebase.FirebaseErrorCode;
import com.brareno.ui.activity.firebase.FirebaseUtil;
import com.brareno.ui.activity.firebase.GoogleAuth;
import com.brareno.ui.activity.firebase.GooglePlayAuth;
import com.brareno.ui.activity.firebase.GuestAuth;
import com.brareno.ui.activity.login.GamePlayLogin;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.billing.onestore.OnestoreUtil;
import com.brareno.ui.dialog.PPInspectionDialog;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.LoginAsyncTask;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.internal.googleplay.PPBillingUtil;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <pre>
 * UI용 내부 클래스
 * </pre>
 */
public final class PPImpl implements PP {
	/**
	 * Public key constants. Of these, sendReferrer uses REFPREFKEY as the SharedPreferences file
	 * name and ISUSEDKEY as the entry inside it that records whether the install referrer was
	 * already reported.
	 */
	public static final String ADIDKEY = "adid_key";
	public static final String ADIDPREFKEY = "adid_preference_key";
	public static final String ISUSEDKEY = "is_used_key";
	public static final String REFPREFKEY = "referrer_preference_key";
	/**
	 * Cache key for the flag that swapMemberWithFirebaseAuth sets to true after a successful swap.
	 * loginByFirebaseAuth and autoLoginByFirebaseAuth refuse to run while it reads true, and no
	 * method in this class writes it back to false.
	 */
	private static final String SWAPCHECK = "swap_check";

	/**
	 * Three consecutive result codes, 1123899 to 1123901, for an already-purchased product, a
	 * dropped purchase transaction and a failed mobile game authentication; no method in this
	 * class reads them.
	 */
	public static final int RESULT_OK_ALREADY_PURCHASED = 1123899; // 이미 구매한 상품
	public static final int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900; // 결제 트랜잭션 연결 끊김
	public static final int RESULT_CODE_ERR_MOBILE_GAMEAUTH = 1123901; // 모바일 게임 인증 실패

	
	/**
	 * Static, so it is shared across instances; setPropertiesToCore overwrites it from the
	 * enable_camera_gallery_profile property.
	 */
	public static boolean enableCameraGalleryProfile = true; // camera/갤러리 프로필 업로드 사용 여부
	public static boolean loginAPICalled = false; //로그인 호출 유무 체크
	public static boolean dashboardAPIalled = false; //대시보드 호출 유무 체크 
	
	
	/** 델리게이트 */
	private PPDelegate delegate;
	/** 인스턴스 */
	private static PP instance;

	/** 인앱결제 초기화 정보 */
	private Map<String, Object> purchaseInitMap = new HashMap<String, Object>();

	/**
	 * 인앱결제를 초기화한다.
	 * 
	 * @param purchaseInitMap 인앱결제 초기화 정보
	 */
	public void initializePurchase(Map<String, Object> purchaseInitMap) {
		// Replaces the whole map rather than merging into it, so store ids that
		// setPropertiesToCore put in earlier are lost unless the new map carries them too.
		this.purchaseInitMap = purchaseInitMap;
	}

	public Map<String, Object> getPurchaseInitMap() {
		// Returns the live map, not a copy, so callers see store ids added later by
		// setPropertiesToCore.
		return this.purchaseInitMap;
	}

	/**
	 * @return a singleton instance. null, if not has called initialize method yet.
	 */
	public synchronized static PP getInstanceIfValid() {
		// Synchronized on the class like initialize, so the reference read here is the one
		// initialize finished assigning. It is null before the first initialize and points to the
		// newest instance after repeated calls.
		return instance;
	}

	/**
	 * 새로운 트랜잭션 아이디를 생성합니다.
	 * 
	 * @return 트랜잭션 아이디
	 */
	public String generateTransactionID() {
		// Joins the nanosecond clock and a random number from 0 to 999 without padding. For
		// example, nanoTime 5123456789 and Math.random 0.0421 give 42 and the id "512345678942".
		// The random part can be one to three digits long, so ids vary in length and their
		// uniqueness rests mainly on the clock.
		String transactionId = System.nanoTime() + "" + (int) (Math.random() * 1000);
		return transactionId;
	}

	/**
	 * 로그인 상태를 확인합니다.
	 * 
	 * @return true ,로그인중일경우 혹은 false
	 */
	public boolean isLogin() {
		// Reads the core's session state; each purchase method performs the same check before it
		// opens the purchase screen.
		return PPCore.getInstance().isLoggedIn();
	}

	/**
	 * Delegate 객체를 얻습니다.
	 * 
	 * @return delegate 객체
	 */
	public PPDelegate getDelegate() {
		return this.delegate;
	}

	/**
	 * 
	 * <pre>
	 * PP Instance class
	 * </pre>
	 * 
	 * @param context
	 * @param handler
	 */
	private PPImpl(Context context, Handler handler) {

		// Construction logs the fixed UI version, queues the AsyncTask preload on the main looper,
		// boots the core with a default configuration, loads resources, clears the cached
		// inspection and reads the advertising id once. The default app id, key, secret and server
		// are replaced key by key when setPropertiesToCore later receives the matching properties.
		Log.i("pplus_ui", String.format("PP-Ui initialize, Version : %s", "1.8 240508"));
		errorHandlingForUnity();

		PPConfig.OptionalConfig optionalConfig = new PPConfig.OptionalConfig();
		PPConfig config = new PPConfig(1L, "test_app_key", "test_app_secret",
                PPConfig.ApiServer.NEON_QA, false, optionalConfig);
		PPCore.init(context, config, handler, delegate);

		ResourceUtil.init(context);

		inspectionCache = null;
		// The returned id is discarded here. getAdvertisingID catches core exceptions and yields
		// an empty string, so a failure to read the id does not abort construction.
		getAdvertisingID();

	}

	/**
	 * 인앱ID를 사용하여 구매를 요청합니다. <br>
	 * 첫구매 여부는 false로 전달됩니다. <br>
	 * 
	 * @param activity
	 *        인앱 결제를 요청할 액티비티
	 * @param inappId
	 *        인앱Id
	 * @return 결제 요청 여부, 결제 요청이 제대로 되었다면 true, 로그인하지 않았다면 false
	 */
	@Override
	public boolean purchase(Activity activity, String inappId) {
		// Delegates to the boolean overload with isFirstPayment false. That overload adds no
		// USER_PAYLOAD extra, unlike the payload overload.
		return purchase(activity, inappId, false);
	}

	/**
	 * 인앱ID를 사용하여 구매를 요청합니다. <br>
	 * 첫구매 여부는 false로 전달됩니다. <br>
	 * 
	 * @param activity
	 *        인앱 결제를 요청할 액티비티
	 * @param inappId
	 *        인앱Id
	 * @param userPayload
	 *            개발사 지정 데이터
	 * @return 결제 요청 여부, 결제 요청이 제대로 되었다면 true, 로그인하지 않았다면 false
	 */
	@Override
	public boolean purchase(Activity activity, String inappId, String userPayload) {
		// Login gate shared by the purchase overloads: without a core session the method logs and
		// returns false, and no activity is started.
		if (!PPCore.getInstance().isLoggedIn()) {
            PPLog.e("pplus", "you should log in brareno first, to call PP api");
            return false;
        }

		// Extras read by PPPurchaseActivity. FIRST_PAY_YN is fixed to false in this overload, and
		// userPayload is passed through unchanged, including null.
		Intent intent = new Intent(activity, PPPurchaseActivity.class);
		intent.putExtra("INAPP_ID", inappId);
		intent.putExtra("FIRST_PAY_YN", false);
		intent.putExtra("USER_PAYLOAD", userPayload);

		safeStartActivity(activity, intent);
		return true;
	}
	
	/**
	 * 구독상품 결제 요청하기
	 */
	@Override
	public boolean purchaseSub(Activity activity, String inappId, String oldInappId, String userPayload, int priceRatio) {
		// Same login gate as the one-time purchase overloads: without a session the call returns
		// false and nothing opens.
		if (!PPCore.getInstance().isLoggedIn()) {
            PPLog.e("pplus", "you should log in brareno first, to call PP api");
            return false;
        }
		
		Intent intent = new Intent(activity, PPPurchaseActivity.class);
		intent.putExtra("INAPP_ID", inappId);
		intent.putExtra("FIRST_PAY_YN", false);
		intent.putExtra("USER_PAYLOAD", userPayload);
		
		// Subscription-only extras. priceRatio and oldInappId are passed through unchanged to the
		// purchase screen; the other extras match the one-time purchase with payload.
		intent.putExtra("PRICE_RATIO", priceRatio);
		intent.putExtra("OLD_INAPPID", oldInappId);

		safeStartActivity(activity, intent);
		return true;
	}

	/**
	 * 인앱ID를 사용하여 구매를 요청합니다. <br>
	 * 
	 * @param activity
	 *        인앱 결제를 요청할 액티비티
	 * @param inappId
	 *        인앱Id
	 * @param isFirstPayment
	 *        첫구매 여부
	 * @return 결제 요청 여부, 결제 요청이 제대로 되었다면 true, 로그인하지 않았다면 false
	 */
	@Override
	public boolean purchase(Activity activity, String inappId, boolean isFirstPayment) {
		if (!PPCore.getInstance().isLoggedIn()) {
            PPLog.e("pplus", "you should log in brareno first, to call PP api");
            return false;
        }
		Intent intent = new Intent(activity, PPPurchaseActivity.class);
		intent.putExtra("INAPP_ID", inappId);
		// This overload forwards the caller's first-payment flag and adds no user payload extra.
		intent.putExtra("FIRST_PAY_YN", isFirstPayment);
		safeStartActivity(activity, intent);
		return true;
	}

	/**
	 * 인앱ID를 사용하여 구매를 요청합니다. <br>
	 * 
	 * @param activity
	 *        인앱 결제를 요청할 액티비티
	 * @param inappId
	 *        인앱Id
	 * @param firstPayment
	 *        첫구매 여부
	 * @param userPayload
	 *        개발사 정의 추가 정보
	 * @param ci
	 * 			ci
	 * @param cIIssuedDate
	 * 			CI 인증 일자
	 * @return 결제 요청 여부, 결제 요청이 제대로 되었다면 true, 로그인하지 않았다면 false
	 */
	@Override
	public boolean purchase(Activity activity, String inappId, boolean firstPayment, String userPayload, String ci, String cIIssuedDate) {
		if (!PPCore.getInstance().isLoggedIn()) {
            PPLog.e("pplus", "you should log in brareno first, to call PP api");
            return false;
        }
		Intent intent = new Intent(activity, PPPurchaseActivity.class);
		intent.putExtra("INAPP_ID", inappId);
		intent.putExtra("FIRST_PAY_YN", firstPayment);
		intent.putExtra("USER_PAYLOAD", userPayload);
		// The CI extras use lowercase keys, unlike the uppercase purchase keys, and are passed
		// through unchanged for the purchase screen to read.
		intent.putExtra("ci", ci);
		intent.putExtra("ci_issue_date", cIIssuedDate);
		safeStartActivity(activity, intent);
		return true;
	}

	/**
	 * 거래 완료 처리 <br>
	 * 
	 * @param strTransaction
	 *        거래ID
	 */
	@Override
	@Deprecated
	public void finishPurchase(String strTransaction) {
		// Passing a null payId means strTransaction must be non-empty; otherwise the two-argument
		// method throws IllegalArgumentException.
		finishPurchase(strTransaction, null);
	}

	@Override
	public void retryUnfinishedPurchase(PPCallback callback) {
		// A null callback selects the no-callback variant. loginProcess and
		// loginPostProcessWithGlobal use that variant when the retry-on-login option is on.
		if (callback == null)
			Utility.checkUnfinishedTransaction();
		else
			Utility.checkUnfinishedTransaction(callback);
	}

	@Override
	public void checkSubscription(final PPCallback callback, int appId) {
		// Fetches subscription records for appId and converts them into maps before handing them
		// to the caller through JSONManager.
		PPCore.getInstance().checkSubscription(new ApiCallbackAdapter<List<JsonObject>>() {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// Errors are reported with the exception's toString. Most other methods in this
				// class compose a JSON message instead.
				callback.onError(e.toString());
			}

			@Override
			public void onSuccess(List<JsonObject> results) {
				super.onSuccess(results);
				PPLog.e("checkSubscripton onSuccess " + results.toString());
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				try{
					for (JsonObject result : results) {
						// Gson's JsonElement.toString renders string values with surrounding
						// quotes, so string fields have their quote characters stripped, while
						// numeric and boolean fields are parsed from the element's text. For
						// example, an inapp_id printed as gold_01 inside quotes becomes gold_01. A
						// missing field or failed parse throws, which ends the loop.
						list.add(JSONManager.makeSubscribeItem(Long.valueOf(result.get("member_id").toString()),
								Integer.valueOf(result.get("app_id").toString()),
						        String.valueOf(result.get("inapp_id")).replace("\"", ""),
								Integer.valueOf(result.get("pay_id").toString()),
								String.valueOf(result.get("pg_code")).replace("\"", ""),
								Integer.valueOf(result.get("renewal_count").toString()),
								String.valueOf(result.get("pg_transaction_id")).replace("\"", ""),
								String.valueOf(result.get("original_transaction_id")).replace("\"", ""),
								Long.valueOf(result.get("purchase_date").toString()),
								Long.valueOf(result.get("expires_date").toString()),
								Boolean.valueOf(result.get("active").toString())));
					}
				} catch(Exception e){
					e.printStackTrace();
				}
				// Runs even after a conversion error, so the caller receives the records converted
				// before the failure rather than an error.
				JSONManager.invokeOnSubscription(list, callback);
			}
		}, appId);
	}

	@Override
	public void getBannerRoutine(final Activity act) {
		PPLog.e("[Banner] getBannerRoutine 호출");
		// The server response decides whether the game is under inspection; the result reaches the
		// game through JSONManager.invokOnInspection or, via the detail calls, a dialog.
		PPCore.getInstance().getBannerRoutine(new ApiCallbackAdapter<JsonObject>() {

			@Override
			public void onSuccess(JsonObject result) {
				PPLog.e("getBannerRoutine Success: "+result.toString());
				try {
					JSONObject json = new JSONObject(result.toString());
					String routine = json.getString("routine");
					String type = json.getString("type");
					String neonLive = json.getString("neonLive");
					String appIds = json.getString("appIds");
					boolean check = false;
					
					// appIds is itself a JSON array encoded as a string inside the response, so it
					// is parsed a second time into a plain String array.
					JSONArray jsonArray = new JSONArray(appIds);
					int size =jsonArray.length();
                    String[] appIdsArray = new String[size];
                    for(int i=0; i < jsonArray.length(); i++) {
                    	appIdsArray[i] = jsonArray.getString(i);
                    }
					
					
					// Decision order: routine "N" means no inspection and reports ("N","N") with
					// empty dates and texts. Otherwise, type "all" or neonLive "N" fetch the
					// inspection detail. Any other case lets the app id list choose between the
					// per-app exception list and a pass.
					if ("N".equals(routine)) {
						PPLog.e("[Banner] getBannerRoutine 정상접근 패스");
						JSONManager.invokOnInspection("N", "N", "", "", "", "");
					} else {
						if ("all".equals(type)) {
							PPLog.e("[Banner] getBannerRoutine s3");
							getBannerDetail(act);
						} else {
							if ("N".equals(neonLive)) {
								PPLog.e("[Banner] getBannerRoutine detail");
								getBannerDetail(act);
							} else {
								// 현재 앱이 대상 앱 목록에 포함되는지 확인
								for(int i=0; i < size; i++) {
									// Compares as strings. With appIds ["101","205"] and a
									// configured appId of 205, "205" matches, check becomes true
									// and the exception list is fetched; with appId 300 nothing
									// matches and the pass result is sent.
									if(appIdsArray[i].equals(String.valueOf(PPCore.getInstance().getConfig().appId))) {
										check = true;
									}
								}
								
								if(!check) {
									PPLog.e("[Banner] getBannerRoutine 정상접근 패스");
									JSONManager.invokOnInspection("N", "N", "", "", "", "");
								} else {
									PPLog.e("[Banner] getBannerRoutine voidList");
									getBannerVoidList(act);
								}
								
							}
						}
					}
				} catch (Exception e) {
					// A missing key makes getString throw, and that exception lands here. In that
					// case neither the inspection callback nor a dialog is produced.
					e.printStackTrace();
				}
			}
			

			@Override
			public void onError(Throwable e) {
				// Failures are only logged; nothing is sent to the inspection callback.
				PPLog.e("getBannerRoutine fail : "+e.toString());
				
			}
			
			
		});
		
	}
	
	/**
	 * Fetches the inspection notice. It either passes the notice to the inspection callback with
	 * both flags "Y", or, when inspectionAlert is on, shows PPInspectionDialog built from the same
	 * four fields.
	 */
	public void getBannerDetail(final Activity act) {
		PPLog.e("[Banner] getBanner Detail 호출");
		PPCore.getInstance().getBannerDetail(new ApiCallbackAdapter<JsonObject>() {

			@Override
			public void onSuccess(JsonObject result) {
				PPLog.e("getBannerDetail Success: "+result.toString());
				try {
					JSONObject json = new JSONObject(result.toString());
					String title = json.getString("title");
					String body = json.getString("body");
					String stratDt = json.getString("startDt");
					String endDt = json.getString("endDt");
					
					// inspectionAlert chooses between forwarding the raw fields to the game and
					// showing the built-in dialog.
					if(!PPCore.getInstance().getConfig().optionalConfig.inspectionAlert) {
						PPLog.e("네온 제공ui 사용 안함");
						JSONManager.invokOnInspection("Y", "Y", stratDt, endDt, title, body);
					} else {
						PPLog.e("네온 제공ui 사용 함");
						setBannerAllert(act, title, body, stratDt, endDt);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

			@Override
			public void onError(Throwable e) {
				PPLog.e("getBannerDetail fail : "+e.toString());
				
			}
			
			
		});
		
	}
	
	/**
	 * Fetches the per-app exception data. evasion "Y" lets this client through, reported as
	 * ("N","Y") with the notice fields attached; any other value is handled the same way as
	 * getBannerDetail.
	 */
	public void getBannerVoidList(final Activity act) {
		PPLog.e("[Banner] getBanner voidList 호출");
		PPCore.getInstance().getBannerVoidList(new ApiCallbackAdapter<JsonObject>() {

			@Override
			public void onSuccess(JsonObject result) {
				PPLog.e("getBannerVoidList Success: "+result.toString());
				try {
					JSONObject json = new JSONObject(result.toString());
					String evasion = json.getString("evasion");
					String title = json.getString("title");
					String body = json.getString("body");
					String stratDt = json.getString("startDt");
					String endDt = json.getString("endDt");
					
					if ("Y".equals(evasion)) {
						PPLog.e("정상접근");
						JSONManager.invokOnInspection("N", "Y", stratDt, endDt, title, body);
					} else {
						if(!PPCore.getInstance().getConfig().optionalConfig.inspectionAlert) {
							PPLog.e("네온 제공ui 사용 안함");
							JSONManager.invokOnInspection("Y", "Y", stratDt, endDt, title, body);
						} else {
							PPLog.e("네온 제공ui 사용 함");
							setBannerAllert(act, title, body, stratDt, endDt);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

			@Override
			public void onError(Throwable e) {
				PPLog.e("getBannerVoidList fail : "+e.toString());
				
			}
			
			
		});
		
	}
	
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the dialog activity, which Android
     * otherwise rejects. The four strings are passed as extras unchanged.
     */
    public void setBannerAllert(Context context, String title, String body, String stratDt, String endDt) {
		Intent intent = new Intent(context, PPInspectionDialog.class);
		intent.putExtra("title", title);
		intent.putExtra("body", body);
		intent.putExtra("startDt", stratDt);
		intent.putExtra("endDt", endDt);
		safeStartActivity(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	@Override
	public void sendDownloadLog(String appVersion, int status, int fileCount, int fileSize, String timeStat) {
		try {
			// timeStat must be a JSON object string. Its own fields are kept, and the app, device
			// and member fields below are added on top, overwriting any keys with the same name.
			JSONObject jobj = new JSONObject(timeStat);
			jobj.put("app_id", PPCore.getInstance().getConfig().appId);
			jobj.put("app_version", appVersion);
			jobj.put("os", "Android");
			jobj.put("status", String.valueOf(status));
			jobj.put("file_count", String.valueOf(fileCount));
			jobj.put("file_size", String.valueOf(fileSize));
			jobj.put("network", String.valueOf(Utility.checkNetworkStatus()));
			
			// The member id is an empty string when no member is logged in, so the log is still
			// sent before login.
			if (PPCore.getInstance().getLoginMember() == null) {
				jobj.put("member_id", "");
			} else {
				jobj.put("member_id", String.valueOf(PPCore.getInstance().getLoginMember().getMemberId()));
			}
			
			// Status 0 reports an empty speed. Otherwise speed is fileSize divided by the "time"
			// field of timeStat, floored; for example, fileSize 1000000 and time 250 give 4000.
			if (status == 0) {
				jobj.put("speed", "");
			} else {
				try {
					int speed = (int) Math.floor((double) fileSize / jobj.getInt("time"));
					PPLog.e("Speed : " + String.valueOf(speed));
					jobj.put("speed", String.valueOf(speed));
				} catch (Exception e) {
					jobj.put("speed", "0");
					jobj.put("err_msg", "speed_calcul_error");
				}
			}
			
			PPCore.getInstance().executeElk_CustomSend("downloadtime", jobj.toString());
		} catch (Exception e) {
			// A timeStat that is not valid JSON ends here, and nothing is sent.
			PPLog.e("SendDownloadLog fail");
			e.printStackTrace();
		}
	}

	@Override
	public boolean openCustomerCenter(Activity activity) {
		// FLAG_ACTIVITY_SINGLE_TOP reuses the customer center when it is already on top of the
		// stack instead of stacking another copy. The method returns true without checking whether
		// the screen opened.
		Intent intent = new Intent(activity, PPCustomerCenter.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		safeStartActivity(activity, intent);
		return true;
	}

	/**
	 * 고객센터 원하는 국가 지정 열기
	 * 고객센터를 실행한다.
	 * <pre>
	 * 국가지정이 필요할 경우 사용합니다.
	 * </pre>
	 * 
	 * @param activity
	 *        고객센터를 실행할 Activity <br>
	 */
	@Override
	public boolean openCustomerCenter(Activity activity, String nation_cd) {
		// Same launch as the plain overload, plus a nation_cd extra that the customer center reads
		// to pick its country.
		Intent intent = new Intent(activity, PPCustomerCenter.class);
		intent.putExtra("nation_cd", nation_cd);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		safeStartActivity(activity, intent);
		return true;
	}

	/**
	 * TYPE PARAM 일치 고객센터 열기
	 * 고객센터를 실행한다.
	 * <pre>
	 * 언어와 유형 지정이 필요할 경우 사용합니다.
	 * </pre>
	 *
	 * @param activity
	 *        고객센터를 실행할 Activity <br>
	 */
	@Override
	public boolean openCustomerCenter(Activity activity, String forceLang, String typeCd) {
		// Same launch with force_lang and type_cd extras, which the customer center reads to fix
		// the language and the inquiry type.
		Intent intent = new Intent(activity, PPCustomerCenter.class);
		intent.putExtra("type_cd", typeCd);
		intent.putExtra("force_lang", forceLang);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		safeStartActivity(activity, intent);
		return true;
	}

	@Override
	public void conflictwithcheck(final String provider, final String provider_user_srl, final PPCallback callback) {
		PPCore.getInstance().conflictCheck(new ApiCallbackAdapter<JsonObject>() {

			@Override
			public void onSuccess(JsonObject result) {
				PPLog.e("pplus_login", "ConflictCheck api call success!");
				// Wraps the raw server object by string concatenation into the shape
				// {"response_code":0,"value":...}, which matches the success messages JSONManager
				// builds elsewhere. Errors go through composeDelegateMsg.
				String jsonResult = "{\"response_code\":0,\"value\":" + result + "}";
				callback.onSuccess(jsonResult);
				PPLog.e(jsonResult);
			}

			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "ConflictCheck api call fail!");
				String errorMsg = JSONManager.composeDelegateMsg(e, null);
				callback.onError(errorMsg);
			}
		}, UIHelper.getSDKVersion(), provider, provider_user_srl);
	}
	
	@Override
	public void conflictwithcheckFirebase(final String provider, final String provider_user_srl, final PPCallback callback) {
		PPCore.getInstance().conflictCheckFirebase(new ApiCallbackAdapter<JsonObject>() {

			@Override
			public void onSuccess(JsonObject result) {
				PPLog.e("pplus_login", "ConflictCheck api call success!");
				// Same wrapping as conflictwithcheck, but the request goes to the core's Firebase
				// conflict check.
				String jsonResult = "{\"response_code\":0,\"value\":" + result + "}";
				callback.onSuccess(jsonResult);
				PPLog.e(jsonResult);
			}

			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "ConflictCheck api call fail!");
				String errorMsg = JSONManager.composeDelegateMsg(e, null);
				callback.onError(errorMsg);
			}
		}, UIHelper.getSDKVersion(), provider, provider_user_srl);
	}



	public String getOsVersion(){
		return Build.VERSION.RELEASE;
	}

	@Override
	public long exportContacts(final PPCallback callback) {
		// Returns whatever number the core returns synchronously. The export result or failure
		// arrives later through JSONManager.
		return PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {
			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnExportContactsFail(e, callback);
			}

			@Override
			public void onSuccess(Long uid) {
				JSONManager.invokeOnExportContacts(uid, callback);
			}
		});
	}

	@Override
	public void request(final String path, final String params, final String method, final boolean needAccessToken, final String extraInfo, final PPCallback callback) {
		// params must be a JSON object string and is turned into a map before the core builds the
		// request. path and extraInfo are echoed to the result helpers so the caller can match
		// each reply to its request.
		Map<String, Object> param = Utility.convertJSONStrimg(params);
        PPCore.getInstance().request(path, param, method, needAccessToken, extraInfo, new ApiCallbackAdapter<String>() {
				@Override
				public void onError(Throwable e) {
					JSONManager.invokeOnRequestFail(path, extraInfo, e, callback);
				}
				@Override
				public void onSuccess(String s) {
					JSONManager.invokeOnRequest(path, extraInfo, s, callback);
				}
			});
	}

	@Override
	public void checkPublisherPolicy(Activity activity, PPCallback callback) {
		// When every EULA is already accepted, the callback succeeds at once with value "true" and
		// no screen opens. Otherwise a non-null callback is parked in the CHECK_TERM_AND_POLICY
		// slot, and if that slot is taken the call returns without opening a second screen. A null
		// callback skips the slot and opens the screen anyway.
		if (Utility.isAgreeAllEula()) {
			if (callback != null )
				callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
		} else {

			if(callback != null) {
				if(CallbackManager.inUse(CallbackManager.CHECK_TERM_AND_POLICY)) {
					return;
				} else {
					CallbackManager.put(CallbackManager.CHECK_TERM_AND_POLICY, callback);
				}
			}
			Intent intent = new Intent(activity, PPPublisherPolicy.class);
			safeStartActivity(activity, intent);
		}
	}

	@Override
	public void checkPublisherPolicy(Activity activity, PPCallback callback, String nation_cd) {
		// Same flow as the two-argument overload, with nation_cd passed to the policy screen.
		if (Utility.isAgreeAllEula()) {
			if (callback != null )
				callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
		} else {

			if(callback != null) {
				if(CallbackManager.inUse(CallbackManager.CHECK_TERM_AND_POLICY)) {
					return;
				} else {
					CallbackManager.put(CallbackManager.CHECK_TERM_AND_POLICY, callback);
				}
			}
			Intent intent = new Intent(activity, PPPublisherPolicy.class);
			intent.putExtra("nation_cd", nation_cd);
			safeStartActivity(activity, intent);
		}
	}

	@Override
	public void setPublisherPolicy(boolean getAll) {
		// Writes the combined consent for the mobile service and privacy terms locally; no server
		// call is made here.
		Utility.setAgreePolicyMobilePrivacy(getAll);
	}

	@Override
	public boolean isPrivacyPolicy() {
		return Utility.isAgreePrivacyEula();
	}

	@Override
	public boolean isMobileService() {
		return Utility.isAgreeMobileServiceEula();
	}

    public void callDelegateLoginSuccess() {
        // The shared post-login steps run before the delegate is notified, so push registration
        // and purchase retry are already under way when the game reacts to the login.
        loginProcess();
        JSONManager.invokeOnLogin();
    }

    /**
     * Resets the intentional-logout flag, clears the Facebook cookie for the logged-in member and
     * starts FCM registration. When useRetryUnfinishedPurchaseOnlogin is set, it also retries
     * unfinished purchases without a callback.
     */
    private void loginProcess() {
        // 수동 로그아웃 상태 초기화
        PPCore.getInstance().setIntentionalLogout(false);
        Member member = PPCore.getInstance().getLoginMember();
        UIHelper.clearFacebookCookie(PPCore.getInstance().getCtx(), member);

        PPFCMRegister.startFCMRegister(PPBase.getAppContext());
		if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin)
			PPImpl.getInstanceIfValid().retryUnfinishedPurchase(null);
    }
    
    public void callDelegateLoginFail(Throwable exception) {
    	JSONManager.invokeOnLoginFail(exception); 
    }
    
    /**
     * 메인 델리게이트를 설정합니다.
     * @param delegate
     */
    @Override
    public void setMainDelegate(PPDelegate delegate) {
    	// Stores the delegate and also registers it with the core as the status listener, so
    	// UI-level and core-level events reach the same object.
    	this.delegate = delegate;
        PPCore.getInstance().setStatusListener(delegate);
    	
    }

    private void errorHandlingForUnity() {
        // Before Jelly Bean, AsyncTask's internal handler binds to the thread that first loads the
        // class. Loading it from a main-looper post makes that the main thread, so onPostExecute
        // callbacks such as the one in sendReferrer run there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        Class.forName("android.os.AsyncTask"); // 메인 스레드에서 AsyncTask 클래스를 미리 로드
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    

    /**
     * 
     * <pre>
     * PP인스턴스를 생성합니다.
     * </pre>
     * 
     * @param context
     *            프로세스가 동작할 때 필요한 컨텍스트
     * @param handler
     *            메세지 핸들러
     * @return PP 인스턴스 <br>
     * @see PPConfig
     * @see PPCore#getInstance()
     * @see PP#setMainDelegate(PPDelegate)
     */
    public synchronized static PP initialize(Context context, Handler handler) {
    	// Each call replaces the singleton with a new instance and reinitializes the core. The
    	// security provider is then updated through Google Play services: a repairable failure
    	// posts a system notification, and an unavailable Play services is ignored, so the new
    	// instance is returned either way.
    	UIHelper.resetScreenOrientation();
        instance = new PPImpl(context, handler);
        try {
            // 보안 프로바이더 업데이트
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            // Prompt the user to install/update/enable Google Play services.
            GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), context);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates a non-recoverable error; the ProviderInstaller is not able
            // to install an up-to-date Provider.
        }
        return instance;
    }

    /**
     * Static cache of package names to look for. It is filled on the first successful fetch and
     * kept for the process lifetime; while it is null, each check fetches the list again, and a
     * failed fetch leaves it null.
     */
    private static List<String> crackAppListCache = null;

    /**
     * 지정된 리스트에 등록되있는 크래킹 앱들을 확인하여, 설치 되어 있으면 표시하고 어플리케이션을 종료한다
     */
    private void checkCrackApps(final Context context, final Handler handler) {
        // Uses the cached list when present; otherwise the check runs only after the server list
        // arrives.
        if (crackAppListCache != null) {
            checkCrackApps(context, handler, crackAppListCache);
        } else {
            PPCore.getInstance().listCrackApps(new ApiCallbackAdapter<List<String>>() {

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onSuccess(List<String> packageNameList) {
                    super.onSuccess(packageNameList);
                    PPLog.d("pplus" , "App : " + packageNameList);
                    crackAppListCache = packageNameList;
                    checkCrackApps(context, handler, packageNameList);
                }
            });
        }
    }

    /**
     * Looks for the first listed package that has a launcher intent, meaning it is installed and
     * launchable. On a hit it shows a long toast naming the package and kills the own process 5000
     * ms later, which leaves the toast time to show. An empty list or no match does nothing.
     */
    private void checkCrackApps(Context context, Handler handler, List<String> packageNameList) {

        PackageManager pkManager = context.getPackageManager();

        boolean exist = false;
        String foundPackageName = null;
        for (String packageName : packageNameList) {
            Intent appStartIntent = pkManager.getLaunchIntentForPackage(packageName);
            if (appStartIntent != null) {
                exist = true;
                foundPackageName = packageName;
                break;
            }
        }

        if (exist) {
            Toast.makeText(context, foundPackageName + " "
                            + context.getString(R.string.pp_error_crackapp), Toast.LENGTH_LONG).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 5000);
        }
    }

	@Override
	public void setProperties(String properties) {
		PPLog.d("pplus", "setProperties : " + properties);
		Map<String, Object> propertyMap = new HashMap<String, Object>();
		// Each top-level key of the JSON object is passed through Utility.checkEnumProperties,
		// whose output must have the types setPropertiesToCore casts to, such as LogLevel or
		// PPConfig.ApiServer. A parse error is logged, and the entries collected before it are
		// still applied.
		try {
			JSONObject json = new JSONObject(properties);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				propertyMap.put(key, Utility.checkEnumProperties(key, json.get(key)));
			}
		} catch (JSONException e) {
			PPLog.e("setProperties exception : ", e);
		}
		// Order matters: the receiver check can throw before any property is applied. Then the
		// configuration is rebuilt and the orientation reset. 300 ms later the crack app check
		// runs if checkCrackTools is on in the new configuration.
		checkReferrerReceiver(propertyMap);
		setPropertiesToCore(propertyMap);
		UIHelper.resetScreenOrientation();
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (PPCore.getInstance().getConfig().optionalConfig.checkCrackTools) {
					checkCrackApps(PPCore.getInstance().getCtx(), PPCore.getInstance().getHandler());
				}
			}
		}, 300);
	}

	/**
	 * ReferrerReceiver가 exported 상태인지 확인한다
	 */
	private void checkReferrerReceiver(Map<String, Object> propertyMap) {
		// Skipped when android_disable_referrer_receiver_check is true. A receiver declared
		// without android:exported="true" throws RuntimeException, which aborts setProperties; a
		// receiver missing from the manifest is only logged.
		if (propertyMap.containsKey("android_disable_referrer_receiver_check")
				&& (Boolean) propertyMap.get("android_disable_referrer_receiver_check")) {
			return;
		}
		Context ctx = PPCore.getInstance().getCtx();
		ComponentName receiverName = new ComponentName(ctx, ReferrerReceiver.class);
		try {
			if (!ctx.getPackageManager().getReceiverInfo(receiverName, 0).exported) {
				throw new RuntimeException(ReferrerReceiver.class.getName()
						+ " doesn't have android:exported attribute or android:exported = false");
			}
		} catch (PackageManager.NameNotFoundException e) {
			PPLog.e("Install Referrer Receiver check : " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void setPropertiesToCore(Map<String, Object> propertyMap) {
		// Starts from the current configuration, so keys absent from the map keep their values.
		// optionalConfig is the object the current config already holds and is changed in place,
		// so its fields change before setConfig. Each cast assumes the checked type; for example,
		// app_id must be an Integer, and a Long would throw ClassCastException.
		PPConfig config = PPCore.getInstance().getConfig();
		long appId = config.appId;
		String appKey = config.appKey;
		String appSecret = config.appSecret;
		PPConfig.ApiServer targetServer = config.targetServer;
		boolean adultAuthRequired = config.adultAuthRequired;
		// app_id arrives as an Integer and is widened to long; for example, 1234 becomes 1234L.
		long newAppId = propertyMap.containsKey("app_id") ? ((Integer) propertyMap.get("app_id")).intValue() : appId;
		String newAppKey = propertyMap.containsKey("app_key") ? (String) propertyMap.get("app_key") : appKey;
		String newAppSecret = propertyMap.containsKey("app_secret") ? (String) propertyMap.get("app_secret") : appSecret;
		if (propertyMap.containsKey("target_server")) {
			targetServer = (PPConfig.ApiServer) propertyMap.get("target_server");
		}
		boolean newAdultAuthRequired = propertyMap.containsKey("require_age_verification")
				? ((Boolean) propertyMap.get("require_age_verification")).booleanValue() : adultAuthRequired;
		PPConfig.OptionalConfig optionalConfig = config.optionalConfig;
		if (propertyMap.containsKey("log_level")) {
			optionalConfig.logLevel = (LogLevel) propertyMap.get("log_level");
		}
		if (propertyMap.containsKey("android_screen_orientation")) {
			optionalConfig.screenOrientation = (PPConfig.ScreenOrientation) propertyMap.get("android_screen_orientation");
			// SENSOR_LANDSCAPE needs API level 9. On older devices it falls back to fixed
			// LANDSCAPE.
			if (optionalConfig.screenOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				optionalConfig.screenOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
			}
		}
		if (propertyMap.containsKey("allow_vm")) {
			optionalConfig.allowVm = (Boolean) propertyMap.get("allow_vm");
		}
		if (propertyMap.containsKey("share_udid")) {
			optionalConfig.shareUdid = (Boolean) propertyMap.get("share_udid");
		}
		if (propertyMap.containsKey("is_dsa")) {
			optionalConfig.isDsa = (Boolean) propertyMap.get("is_dsa");
		}
		if (propertyMap.containsKey("inspection_alert")) {
			optionalConfig.inspectionAlert = (Boolean) propertyMap.get("inspection_alert");
		}
		if (propertyMap.containsKey("use_analytics")) {
			optionalConfig.useAnalytics = (Boolean) propertyMap.get("use_analytics");
		}
		if (propertyMap.containsKey("use_imei")) {
			optionalConfig.useImei = (Boolean) propertyMap.get("use_imei");
		}
		// An explicit android_csboard_orientation wins. When only android_screen_orientation is
		// given, the customer board follows the screen orientation.
		if (propertyMap.containsKey("android_csboard_orientation")) {
			optionalConfig.csboardOrientation = (PPConfig.ScreenOrientation) propertyMap.get("android_csboard_orientation");
			if (optionalConfig.csboardOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				optionalConfig.csboardOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
			}
		} else if (propertyMap.containsKey("android_screen_orientation")) {
			optionalConfig.csboardOrientation = optionalConfig.screenOrientation;
		}
		if (propertyMap.containsKey("android_target_market")) {
			optionalConfig.pg = (PPConfig.PG) propertyMap.get("android_target_market");
		}
		// Store application ids and the license key go into purchaseInitMap rather than the
		// config. A later initializePurchase call replaces that map.
		if (propertyMap.containsKey("android_tstore_application_id")) {
			purchaseInitMap.put("android_tstore_application_id", propertyMap.get("android_tstore_application_id"));
		}
		if (propertyMap.containsKey("android_onestore_application_id")) {
			purchaseInitMap.put("android_onestore_application_id", propertyMap.get("android_onestore_application_id"));
		}
		if (propertyMap.containsKey("android_onestore_license_key")) {
			purchaseInitMap.put("android_onestore_license_key", propertyMap.get("android_onestore_license_key"));
		}
		if (propertyMap.containsKey("external_platform_session_id")) {
			PPCore.getInstance().setExternalSessionId((String) propertyMap.get("external_platform_session_id"));
		}
		if (propertyMap.containsKey("external_platform_code")) {
			PPCore.getInstance().setExternalPlatformCode((PlatformCode) propertyMap.get("external_platform_code"));
		}
		if (propertyMap.containsKey("external_access_token")) {
			PPCore.getInstance().setExternalAccessToken((String) propertyMap.get("external_access_token"));
		}
		if (propertyMap.containsKey("external_nickname")) {
			PPCore.getInstance().setExternalNickName((String) propertyMap.get("external_nickname"));
		}
		if (propertyMap.containsKey("external_profile_img_url")) {
			PPCore.getInstance().setExternalProfileImgUrl((String) propertyMap.get("external_profile_img_url"));
		}
		if (propertyMap.containsKey("request_timeout")) {
			PPCore.setRequestTimeout((Integer) propertyMap.get("request_timeout"));
		}
		if (propertyMap.containsKey("display_sdk_version")) {
			UIHelper.displaySDKVersion((Boolean) propertyMap.get("display_sdk_version"));
		}
		if (propertyMap.containsKey("extra_session_info")) {
			PPCore.getInstance().setSessionExtraString((String) propertyMap.get("extra_session_info"));
		}
		if (propertyMap.containsKey("android_check_crack_tools")) {
			optionalConfig.checkCrackTools = (Boolean) propertyMap.get("android_check_crack_tools");
		}
		if (propertyMap.containsKey("use_retry_unfinished_purchase_onlogin")) {
			optionalConfig.useRetryUnfinishedPurchaseOnlogin = (Boolean) propertyMap.get("use_retry_unfinished_purchase_onlogin");
		}
		if (propertyMap.containsKey("enable_camera_gallery_profile")) {
			enableCameraGalleryProfile = (Boolean) propertyMap.get("enable_camera_gallery_profile");
		}
		if (propertyMap.containsKey("develop_env_server_host")) {
			optionalConfig.developEnvServerHost = (String) propertyMap.get("develop_env_server_host");
		}
		if (propertyMap.containsKey("develop_env_server_port")) {
			optionalConfig.developEnvServerPort = (Integer) propertyMap.get("develop_env_server_port");
		}
		if (propertyMap.containsKey("develop_env_server_urlprefix")) {
			optionalConfig.developEnvUrlPrefix = (String) propertyMap.get("develop_env_server_urlprefix");
		}
		// The new configuration is installed before the delayed toast and the referrer report, so
		// both use the updated server and app id.
		PPConfig newConfig = new PPConfig(newAppId, newAppKey, newAppSecret, targetServer, newAdultAuthRequired, optionalConfig);
		PPCore.getInstance().setConfig(newConfig);
		PPLog.e("[test] targetserver");
		final PPConfig.ApiServer targetServerTemp = targetServer;
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PPLog.e("[test] run진입");
				// 300 ms later, a toast names the environment, for example NEON_QA, for any target
				// server other than REAL, REAL_GLOBAL and NEON_REAL.
				if (targetServerTemp != PPConfig.ApiServer.REAL && targetServerTemp != PPConfig.ApiServer.REAL_GLOBAL) {
					PPLog.e("[test] GLOBAL if 진입");
					if (targetServerTemp != PPConfig.ApiServer.NEON_REAL) {
						// 운영 서버가 아닌 경우 접속 환경을 토스트로 표시
						PPLog.e("[test] QA/DEV 토스트진입");
						Toast.makeText(PPCore.getInstance().getCtx(),
								"\n" + String.valueOf(targetServerTemp) + " environment\n", Toast.LENGTH_LONG).show();
					}
				}
			}
		}, 300);
		// A compact debug line: the SDK version with spaces and dots removed, the server name and
		// the log level, between fixed markers.
		Log.d("pplus", "135A" + UIHelper.getSDKVersion().replace(" ", "").replace(".", "") + targetServer.name()
				+ optionalConfig.logLevel + "ED");
		// Runs on every property update; sendReferrer itself does nothing once a report has
		// succeeded.
		sendReferrer();
	}

	@Override
	public void setUserIdAndProperties(Context context, String userId, HashMap<String, String> properties) {
		// Sets the Firebase Analytics user id, then writes each map entry as a user property with
		// the same key and value.
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
		analytics.setUserId(userId);
		for (String key : properties.keySet()) {
			analytics.setUserProperty(key, properties.get(key));
		}
	}

	@Override
	public void eventTracking(Context context, String eventName, HashMap<String, String> params) {
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
		// Each params entry becomes a string value in the event bundle under the same key.
		Bundle bundle = new Bundle();
		for (String key : params.keySet()) {
			bundle.putString(key, params.get(key));
		}
		analytics.logEvent(eventName, bundle);
	}

	@Override
	public void sendReferrer() {
		final Context ctx = PPCore.getInstance().getCtx();
		// The flag defaults to "app_is_not_used", so a fresh install or cleared preferences
		// trigger the report. It switches to "app_is_used" only in onSuccess, so a failed report
		// is tried again on the next call. commit writes synchronously.
		String isUsed = ctx.getSharedPreferences(REFPREFKEY, Context.MODE_PRIVATE)
				.getString(ISUSEDKEY, "app_is_not_used");
		PPLog.e("[installReferrer] " + isUsed);
		if ("app_is_not_used".equals(isUsed)) {
			PPLog.e("[InstallReferrer] 설치후 최초접근 입니다.");
			final ApiCallbackAdapter<String> callbackAdapter = new ApiCallbackAdapter<String>() {
				@Override
				public void onError(Throwable e) {
					PPLog.e("saving install referrer failed", e);
				}

				@Override
				public void onSuccess(String result) {
					PPLog.d("saving install referrer success: " + result);
					SharedPreferences.Editor editor = ctx.getSharedPreferences(REFPREFKEY, Context.MODE_PRIVATE).edit();
					editor.putString(ISUSEDKEY, "app_is_used");
					editor.commit();
				}
			};
			// The advertising id is read on a pool thread in doInBackground. onPostExecute then
			// starts the referrer client with that id on the thread AsyncTask delivers results to.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return getAdvertisingID();
				}

				@Override
				protected void onPostExecute(String adid) {
					getReferrer(ctx, callbackAdapter, adid);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			PPLog.e("[InstallReferrer] 설치후 최초접근이 아닙니다.");
		}
	}

	private void getReferrer(Context context, final ApiCallbackAdapter<String> apiCallbackAdapter, final String adid) {
		try {
			// Opens a connection to the Play install referrer service. On OK it reads the referrer
			// string and two timestamps in seconds and sends them with the advertising id. Other
			// response codes are logged and nothing is sent, and an exception while building the
			// client is swallowed.
			final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
			referrerClient.startConnection(new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
						try {
							ReferrerDetails details = referrerClient.getInstallReferrer();
							String referrer = details.getInstallReferrer().toString();
							String installBeginTime = String.valueOf(details.getInstallBeginTimestampSeconds());
							String referrerClickTime = String.valueOf(details.getReferrerClickTimestampSeconds());
							PPLog.e("[InstallReferrer] Adid : " + adid);
							PPLog.e("[InstallReferrer] GetInstallReferrer : " + referrer);
							PPLog.e("[InstallReferrer] GetReferrerClickTime : "
									+ String.valueOf(details.getReferrerClickTimestampSeconds()));
							PPLog.e("[InstallReferrer] GetBeginInstallReferrer : " + installBeginTime);
							PPCore.getInstance().sendReferrer(adid, referrer, referrerClickTime, installBeginTime, apiCallbackAdapter);
						} catch (Exception e) {
							PPLog.e("Get Install referrer result Exception");
						}
					} else if (responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
						PPLog.e("Connection could not be established");
					} else if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
						PPLog.e("API not available on the current Play Store app");
					}
					// Runs after every setup result, including failures, so the connection is
					// released once the single read is done.
					referrerClient.endConnection();
				}

				@Override
				public void onInstallReferrerServiceDisconnected() {
					PPLog.e("onInstallReferrerServiceDisconnected");
				}
			});
		} catch (Exception e) {
		}
	}

	public void changeOrientation(PPConfig.ScreenOrientation screenOrientation) {
		// Changes the live optional config, so the new orientation applies without rebuilding
		// PPConfig; it is not persisted.
		PPCore.getInstance().getConfig().optionalConfig.screenOrientation = screenOrientation;
	}

	@Override
	public void registerAlarm(int alarmId, long time, String message) {
		// Returns without scheduling when the core singleton is absent. The alarm is registered
		// with the application context rather than a caller's context.
		if (PPCore.getInstance() == null) {
			return;
		}
		PPPushLocal.Factory.getInstance().registerAlarm(PPBase.getAppContext(), alarmId, time, message);
	}

	@Override
	public void cancelAlarm(Context context, int alarmId) {
		PPPushLocal.Factory.getInstance().cancelAlarm(context, alarmId);
	}

	@Override
	public void cancelAllAlarm(Context context) {
		PPPushLocal.Factory.getInstance().cancelAllAlarm(context);
	}

	@Override
	public void subscribeToTopicPush(String topic) {
		PPPushRemote.Factory.getInstance().subscribeToTopic(topic);
	}

	@Override
	public void unsubscribeFromTopicPush(String topic) {
		PPPushRemote.Factory.getInstance().unsubscribeFromTopic(topic);
	}

	@Override
	public void setPushAllow(boolean allow) {
		PPLog.d("setPushAllow " + Boolean.toString(allow));
		// The local push flag and the AOS_AD topic are updated before the server is told. The
		// server's success result is ignored and an error is only logged.
		PPPushRemote.Factory.getInstance().setPushAllow(allow);
		if (allow) {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
		} else {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
		}
		PPCore.getInstance().setPushAllow(new ApiCallbackAdapter<String>() {
			@Override
			public void onError(Throwable e) {
				PPLog.e("setAllow request failed" + e.toString());
			}

			@Override
			public void onSuccess(String result) {
			}
		}, allow);
	}

	@Override
	public boolean isPushAllow() {
		return PPPushRemote.Factory.getInstance().isPushAllow();
	}

	@Override
	public void setLocalPushAllow(boolean allow) {
		PPLog.d("setLocalPushAllow " + Boolean.toString(allow));
		// Only the local notification flag changes; remote push and the server are untouched.
		PPPushLocal.Factory.getInstance().setPushAllow(allow);
	}

	@Override
	public boolean isLocalPushAllow() {
		return PPPushLocal.Factory.getInstance().isPushAllow();
	}

	@Override
	public void openTermsAndPolicy(Activity activity, String nation_cd, String anchor) {
		// The orientation is reset before launching so the screen opens with the configured
		// orientation. anchor and nation_cd may be null, as the shorter overloads pass.
		UIHelper.resetScreenOrientation();
		Intent intent = new Intent(activity, PPTermsAndPolicy.class);
		intent.putExtra("anchor", anchor);
		intent.putExtra("nation_cd", nation_cd);
		safeStartActivity(activity, intent);
	}

	@Override
	public void openTermsAndPolicy(Activity activity, String nation_cd) {
		openTermsAndPolicy(activity, nation_cd, null);
	}

	@Override
	public void openTermsAndPolicy(Activity activity) {
		openTermsAndPolicy(activity, null, null);
	}

	@Override
	public void openPrivacyPolicy(Activity activity, String nation_cd) {
		// Resets the orientation and opens the privacy policy screen for nation_cd, which may be
		// null.
		UIHelper.resetScreenOrientation();
		Intent intent = new Intent(activity, PPPrivacyPolicy.class);
		intent.putExtra("nation_cd", nation_cd);
		safeStartActivity(activity, intent);
	}

	@Override
	public void openPersonalPolicy(Activity activity) {
		UIHelper.resetScreenOrientation();
		safeStartActivity(activity, new Intent(activity, PPPersonalPolicy.class));
	}

	@Override
	public String getTimeZoneOffset() {
		// Uses the raw offset, which excludes daylight saving. For example, a zone nine hours
		// ahead of UTC has 32400000 ms and returns "32400"; zones behind UTC return negative
		// numbers.
		TimeZone timeZone = TimeZone.getDefault();
		PPLog.d("pplus", "[getTimeZoneOffset] timezone:" + timeZone.getDisplayName() + ",offset(in seconds):"
				+ timeZone.getRawOffset() / 1000 + ",offset(in hours):" + timeZone.getRawOffset() / 1000 / 3600);
		return Long.toString(timeZone.getRawOffset() / 1000);
	}

	/**
	 * 거래 완료 처리 <br>
	 * <br>
	 * 설정된 마켓(pg)이 googleplay 또는 onestore인 경우 해당 마켓의 거래 완료 처리를 진행합니다.<br>
	 * 
	 * @param strTransaction 거래ID
	 * @param payId payId
	 */
	@Override
	public void finishPurchase(String strTransaction, String payId) {
		PPLog.w("pplus", "called finishPurchase transaction_id: " + strTransaction + ", pay_id:" + payId);
		// At least one of the two ids must be non-empty, or IllegalArgumentException is thrown.
		// After that, the configured market decides the route: GOOGLEPLAY and ONESTORE finish
		// through their helpers, and other markets do nothing.
		if((TextUtils.isEmpty(strTransaction))&&(TextUtils.isEmpty(payId))) {
			throw new IllegalArgumentException("Transaction id or payId must required.");
		}

		PPCore core = PPCore.getInstance();
		if (core == null) {
			PPLog.w("pplus", "PPCore is null");
			return;
		}

		switch (core.getConfig().optionalConfig.pg) {
			case GOOGLEPLAY:
				PPBillingUtil.finishPurchase(strTransaction, payId);
				break;
			case ONESTORE:
				OnestoreUtil.finishPuchase(strTransaction, payId);
				break;
			default:
				break;
		}
	}


	/**
	 * 구매 토큰으로 거래 완료 처리 <br>
	 *
	 * @param purchaseToken 구글 영수증
	 * @param payId 결제 ID
	 */
	@Override
	public void finishPurchaseToken(String purchaseToken, String payId) {
		PPLog.w("pplus", "called finishPurchase purchaseToken: " + purchaseToken + ", pay_id:" + payId);
		// Same precondition as finishPurchase, but the call goes to Google Play billing whatever
		// market is configured.
		if((TextUtils.isEmpty(purchaseToken))&&(TextUtils.isEmpty(payId))) {
			throw new IllegalArgumentException("Transaction id or payId must required.");
		}

		PPCore core = PPCore.getInstance();
		if (core == null) {
			PPLog.w("pplus", "PPCore is null");
			return;
		}
		PPBillingUtil.finishPurchaseWithToken(purchaseToken,payId);
	}

	//상품 가격 지역화폐 변환
	@Override
	public void getPriceLocalization(Activity activity, String[] inappIdList, boolean isSubs) {
		// measure defaults to 0.
		getPriceLocalization(activity, inappIdList, 0L, isSubs);
	}

	@Override
	public void getPriceLocalization(Activity activity, String[] inappIdList, long measure, boolean isSubs) {
		// A PORTRAIT configuration picks the portrait activity; any other orientation uses the
		// default one. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead
		// of creating another, and the portrait branch also disables the transition animation.
		if (PPCore.getInstance().getConfig().optionalConfig.screenOrientation == PPConfig.ScreenOrientation.PORTRAIT) {
			// Arrays.asList returns a fixed-size list that is not java.util.ArrayList, so copying
			// into a real ArrayList is what makes the cast to ArrayList valid for the extra.
			List<String> inappIdList_ = new ArrayList<String>(Arrays.asList(inappIdList));
			Intent intent = new Intent(activity, PPPurchaseGoogleLocalPrice_port.class);
			intent.putExtra("INAPP_ID", (ArrayList<String>) inappIdList_);
			intent.putExtra("measure", measure);
			intent.putExtra("isSubs", isSubs);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			safeStartActivity(activity, intent);
			activity.overridePendingTransition(0, 0);
		} else {
			List<String> inappIdList_ = new ArrayList<String>(Arrays.asList(inappIdList));
			Intent intent = new Intent(activity, PPPurchaseGoogleLocalPrice.class);
			intent.putExtra("INAPP_ID", (ArrayList<String>) inappIdList_);
			intent.putExtra("measure", measure);
			intent.putExtra("isSubs", isSubs);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			safeStartActivity(activity, intent);

		}
	}

	/**
	 * 현지화된 금액 조회
	 */
	@Override
	public void getPriceLocalizationCache(final PPCallback callback, String[] inappIdList, String nation_cd) {
		// The access token is read at call time. On success the server object becomes the value of
		// a response_code 0 message; errors are composed by JSONManager.
		PPCore.getInstance().getPriceLocalizationCache(new ApiCallbackAdapter<JsonObject>() {
			@Override
			public void onSuccess(JsonObject result) {
				String jsonResult = JSONManager.composeDelegateMsgWithValue(0, result.toString());
				callback.onSuccess(jsonResult);
			}

			@Override
			public void onError(Throwable e) {
				String result = JSONManager.composeDelegateMsg(e, null);
				callback.onError(result);
			}
		}, PPCore.getInstance().getAccessToken(), inappIdList, nation_cd);
	}

	@Override
	public void setPriceLocalizationCache(final PPCallback callback, JSONObject inappRequest) {
		// The server's success string is passed to the caller unchanged; only errors are composed.
		PPCore.getInstance().setPriceLocalizationCache(new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String result) {
				callback.onSuccess(result);
			}

			@Override
			public void onError(Throwable e) {
				String result = JSONManager.composeDelegateMsg(e, null);
				callback.onError(result);
			}
		}, PPCore.getInstance().getAccessToken(), inappRequest);
	}

	@Override
	public void setAdvertisePolicy(boolean adTermsAgree, boolean adNightAgree) {
		// Defaults judge to true, so the confirmation toast is shown after the server accepts.
		setAdvertisePolicy(adTermsAgree, adNightAgree, true);
	}

	@Override
	public void setAdvertisePolicy(final boolean adTermsAgree, final boolean adNightAgree, final boolean judge) {
		// Topics change first: AOS_AD follows the terms consent and AOS_NG the night consent. The
		// consent is stored locally with a timestamp in seconds only after the server accepts, and
		// judge controls the confirmation toast. There is no onError override, so a failure leaves
		// the stored consent unchanged.
		if (adTermsAgree == false) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
		}
		else {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
		}
		if (adNightAgree == false) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_NG");
		}
		else {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_NG");
		}
		PPCore.getInstance().setAdvertisePolicy(adTermsAgree, adNightAgree, new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				Utility.setAgreeAdvertise(adTermsAgree, adNightAgree, System.currentTimeMillis() / 1000);
				if (judge)
					UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), adTermsAgree, adNightAgree);
			}
		});
	}

	@Override
	public void setAdvertisePolicy(final boolean adTermsAgree, final boolean adNightAgree, final String nation_cd) {

		// Same topic and storage flow as the judge overload. The confirmation toast here is shown
		// unconditionally and receives nation_cd.
		if (adTermsAgree == false) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
		}
		else {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
		}
		if (adNightAgree == false) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_NG");
		}
		else {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_NG");
		}
		PPCore.getInstance().setAdvertisePolicy(adTermsAgree, adNightAgree, new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				Utility.setAgreeAdvertise(adTermsAgree, adNightAgree, System.currentTimeMillis() / 1000);
				UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), adTermsAgree, adNightAgree, nation_cd);
			}
		});
	}

	@Override
	public void setAdvertisePolicyLocal(final boolean adTermsAgree, final boolean adNightAgree) {
		// Local only: stores the consent and a timestamp in seconds without changing topics or
		// calling the server.
		Utility.setAgreeAdvertiseLocal(adTermsAgree, adNightAgree, System.currentTimeMillis() / 1000);
	}

	@Override
	public boolean isAdvertiseTerm() {
		return Utility.isAdvertiseTerm();
	}

	@Override
	public boolean isAdvertiseNightTerm() {
		return Utility.isAdvertiseNightTerm();
	}



	// dynamic load
	private Class<?> loadClass(String className) {
		// Returns null and prints the stack trace when the class cannot be found.
		Class<?> clazz = null;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return clazz;
	}


	// 게스트 회원가입 공유 버전
	@Override
	public void loginByGuest_share(String guestId, final Activity activity, final PPCallback callback) {
		// The current consent flags are read at call time and sent with the guest id. On success
		// the provider is recorded as guest, the caller gets the login JSON, and then the
		// post-login steps run with the same JSON.
		boolean mobileServiceEula = Utility.isAgreeMobileServiceEula();
		boolean privacyEula = Utility.isAgreePrivacyEula();
		boolean isAdvertiseTerms = Utility.isAdvertiseTerm();
		boolean isAdvertiseNightTerms = Utility.isAdvertiseNightTerm();

		PPCore.getInstance().loginByGuest_share(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest_share] ");
				Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());

				String jsonResult = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
				callback.onSuccess(jsonResult);

				loginPostProcessWithGlobal(jsonResult);
			}

			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest_share]");
				String errorMsg = JSONManager.composeDelegateMsg(e, null);
				callback.onError(errorMsg);
			}

		}, UIHelper.getSDKVersion(), mobileServiceEula, privacyEula, isAdvertiseTerms, isAdvertiseNightTerms, guestId);

	}

	@Override
	public void logoutWithGooglePlay(final Activity activity, PPCallback callback) {
		// The stored token is removed before the in-use check, so it is gone even when this logout
		// is dropped because another one is pending. Either outcome reopens GamePlayLogin in
		// logout mode after JSONManager reports the result.
		Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");
		if (CallbackManager.inUse(CallbackManager.LOGOUT)) return;
		CallbackManager.put(CallbackManager.LOGOUT, callback);
		PPCore.getInstance().logoutWithGooglePlay(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnLogoutFail(e);
				Intent intent = new Intent(activity, GamePlayLogin.class);
				intent.putExtra("loginout", "logout");
				safeStartActivity(activity, intent);
			}

			@Override
			public void onSuccess(Boolean result) {
				JSONManager.invokeOnLogout();

				Intent intent = new Intent(activity, GamePlayLogin.class);
				intent.putExtra("loginout", "logout");
				safeStartActivity(activity, intent);
			}
		});
	}

	@Override
	public void checkOldMember(String fcmId, String oldUserToken, final PPCallback callback) {
		// Both outcomes check the callback for null, so a caller may pass none.
		PPCore.getInstance().checkOldMember(new ApiCallbackAdapter<String>() {

			@Override
			public void onSuccess(String result) {
				PPLog.d("pplus_login", "checkOldMember api call success!");

				if (callback != null)
					callback.onSuccess(result);
			}

			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "checkOldMember api call fail!");
				if (callback != null) {
					String errorMsg = JSONManager.composeDelegateMsg(e, null);
					callback.onError(errorMsg);
				}
			}
		}, fcmId, oldUserToken);
	}

	@Override
	public void loginByGlobalGuest(Activity activity, PPCallback callback) {
		// Marks the device as used and takes the current time in milliseconds, as a decimal
		// string, as the guest id; two calls within the same millisecond produce the same id.
		Utility.setDeviceUsed(true); // 기기 사용 이력 기록
		//현재 시스템 타임을 게스트 ID로 넘겨준다
		long tsLong = System.currentTimeMillis();
		String id = Long.toString(tsLong);
        loginByGuest_share(id, activity, callback); // 게스트 계정으로 자동생산, 공유버전을 이용
    }

	/**
	 * Expects JSON with a "value" object holding "callTime" in milliseconds and sends the current
	 * time minus that value; for example, callTime 1000 and a current time of 1350 report "350". A
	 * callTime of 0 is skipped, and input that is not JSON or lacks these fields ends in the
	 * catch, so nothing is sent.
	 */
	public void send_latency(String result) {
		JSONObject jobj_latency = new JSONObject();
		try {
			JSONObject middleValue = new JSONObject(result);
			JSONObject lastValue = middleValue.getJSONObject("value");
			if( lastValue.get("callTime") == null || lastValue.getLong("callTime") == 0L) {
				PPLog.e("call Time is null or 0");
			} else {
				jobj_latency.put("time_diff_value",
						String.valueOf(System.currentTimeMillis() - lastValue.getLong("callTime")));
				jobj_latency.put("os_type", "android");
				jobj_latency.put("time_diff_step", "time_diff_rtt");
				PPCore.getInstance().executeElk_CustomSend("latency", String.valueOf(jobj_latency));
			}
		} catch (Exception e){
			PPLog.e("loginByGamePlayId failed to send diff_time" );
			e.printStackTrace();
		}
	}

	@Override
	public void loginByGamePlayIdGuest(final Activity activity, final PPCallback callback) {
		Utility.setDeviceUsed(true); // 기기 사용 이력 기록
		//현재 시스템 타임을 스레드네임으로 넘겨준다
		long tsLong = System.currentTimeMillis();
		// The same millisecond id is used for the Play Games login and, on failure, for the
		// fallback guest login. Latency is reported on both paths before the result is forwarded.
		final String id = Long.toString(tsLong);
		loginByGamePlayId(id, activity, new PPCallback() {
			@Override
			public void onSuccess(String result) {
				Log.d(this.getClass().getSimpleName(), "Login success check. :" + result);
				send_latency(result);
				callback.onSuccess(result);
			}

			@Override
			public void onError(String code) {
				Log.d(this.getClass().getSimpleName(), "Login failed. :" + code);
				send_latency(code);
				// On error the caller is not told of the Play Games failure. It receives the
				// outcome of the guest login made with the same id instead.
				PPImpl.this.loginByGuest_share(id, activity, callback); // 게스트 계정으로 자동생산, 공유버전을 이용
			}
		});
	}

	/**
	 * 저장된 데이터 리턴
	 */
	@Override
	public String loginByGamePlayIdGuestCache(final Activity activity, final PPCallback callback) {
        // Returns the cached login JSON at once, or null if none is stored, while LoginAsyncTask
        // refreshes it in the background. From Honeycomb on, the task uses the thread pool
        // executor, so it does not wait behind other AsyncTasks on the serial queue.
        String loginResult = PPDataCacheManager.getString("KEY_SHARED_LOGIN_INFO", null);

        // 간편로그인 정보 업데이트
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			new LoginAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Util.newMap("activity", activity, "callback", callback));
		} else {
			new LoginAsyncTask().execute(Util.newMap("activity", activity, "callback", callback));
		}
        return loginResult;
    }

    @Override
	public void loginByGamePlayId(String id, Activity activity, PPCallback callback) {
		// Only one login may be pending: while the LOGIN slot is taken this call returns at once,
		// and its callback is not invoked here. Otherwise GamePlayLogin opens in login mode with
		// id as thread_name.
		if (CallbackManager.inUse(CallbackManager.LOGIN))
			return;
		CallbackManager.put(CallbackManager.LOGIN, callback);
		Intent intent = new Intent(activity, GamePlayLogin.class);
		intent.putExtra("loginout", "login");
		intent.putExtra("thread_name",id);
		safeStartActivity(activity, intent);
	}

	@Override
	public void loginByProviderSns(Activity activity, final PPCallback callback, String provider,String provider_user_srl,String provider_access_token,String provider_nick_name) {
		boolean mobileServiceEula = Utility.isAgreeMobileServiceEula();
		boolean privacyEula = Utility.isAgreePrivacyEula();
		boolean isAdvertiseTerms = Utility.isAdvertiseTerm();
		boolean isAdvertiseNightTerms = Utility.isAdvertiseNightTerm();

		// The thread id is the current time in milliseconds and goes to the server with the login
		// request.
		final String thread_id = Long.toString(System.currentTimeMillis());

		// With a shared UDID only a toast is shown; the callback is not invoked and no request is
		// made.
		if (PPDevice.getShareUdid()) {
		    Toast.makeText(activity, "통합멤버쉽을 사용하는 앱에서는 개별멤버쉽 메소드를 사용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {

            PPCore.getInstance().loginByProviderSns(new ApiCallbackAdapter<Member>() {
                @Override
                public void onSuccess(Member result) {
                    PPLog.d("pplus_login", "regis[terWithSNS api call success!");

                    String jsonResult = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
                    if (callback != null)
                        callback.onSuccess(jsonResult);

                    loginPostProcessWithGlobal(jsonResult);
                }

                @Override
                public void onError(Throwable e) {
                    PPLog.d("pplus_login", "registerWithSNS api call fail!");
                    if (callback != null) {

                        // The error payload carries the exception message under result_msg in
                        // addition to the composed error code.
                        Map<String, Object> payload = Util.newMap("result_msg", e.getMessage());
                        String errorMsg = JSONManager.composeDelegateMsg(e, payload);
                        callback.onError(errorMsg);
                    }
                }
            }, UIHelper.getSDKVersion(), provider, provider_user_srl,provider_access_token, provider_nick_name, mobileServiceEula, privacyEula, isAdvertiseTerms, isAdvertiseNightTerms, thread_id);
        }
	}


	@Override
	public void loginByFirebaseAuthNeon(final PPCallback callback,String authMethod,String authUid, final String providerJwt,String customToken) {
		boolean mobileServiceEula = Utility.isAgreeMobileServiceEula();
		boolean privacyEula = Utility.isAgreePrivacyEula();
		boolean isAdvertiseTerms = Utility.isAdvertiseTerm();
		boolean isAdvertiseNightTerms = Utility.isAdvertiseNightTerm();

		final String thread_id = Long.toString(System.currentTimeMillis());

		// After success the provider JWT is cached under pp_firebase_jwt. This happens after the
		// caller is notified and before the post-login steps.
		PPCore.getInstance().loginByFirebaseAuth(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				PPLog.d("pplus_login", "regis[terWithSNS api call success!");

				String jsonResult = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
				if (callback != null)
					callback.onSuccess(jsonResult);

				// Firebase JWT 저장
				PPDataCacheManager.putString("pp_firebase_jwt", providerJwt);

				loginPostProcessWithGlobal(jsonResult);
			}

			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "registerWithSNS api call fail!");
				if (callback != null) {
					String errorMsg = JSONManager.composeDelegateMsg(e, null);
					callback.onError(errorMsg);
				}
			}
		}, UIHelper.getSDKVersion(), authMethod, authUid, providerJwt, mobileServiceEula, privacyEula, isAdvertiseTerms, isAdvertiseNightTerms, thread_id,customToken);
	}

	@Override
	public void logoutByProviderSns() {
		// 간편로그인 정보 삭제
		PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");

		// 구독 토픽 해제 및 FCM 토큰 정리
        String subscribedTopics = PPDataCacheManager.getString("pp_sub_topic", "");
        // pp_sub_topic holds a JSON array of topic names, and the empty-string default means no
        // subscriptions, which skips the unsubscribe. By this point the cached login info is
        // already removed; then the FCM token is deleted and the whole cache is cleared.
        if (!subscribedTopics.isEmpty()) {
            String[] subscribedTopicArray = PPGsonManager.getInstance().fromJson(subscribedTopics, String[].class);
            HashSet<String> topicSet = new HashSet<>(Arrays.asList(subscribedTopicArray));
            PPPushRemote.Factory.getInstance().unsubscribeFromTopicWithHashSet(topicSet);
        }
        PPPushRemote.Factory.getInstance().deleteFcmToken(); // FCM 토큰 정리

        PPDataCacheManager.clear(); // 캐시 데이터 제거
	}

	@Override
	public void logoutByFirebaseAuth(final PPCallback callback) {
	  // Delegates Firebase sign-out and the callback reporting to FirebaseUtil.
	  FirebaseUtil.FirebaseSignOut(callback);
	}

	@Override
	public void loginByFirebaseAuth(Activity activity, final PPCallback callback, String loginType)
	{

		// 통합멤버쉽 사용 앱에서는 개별 로그인 불가
		if (PPDevice.getShareUdid()) {
		   	// Checks run in order: a shared UDID fails with code 300; a set swap flag fails with
		   	// the Firebase-logout error; a pending login returns silently; an unknown login type
		   	// fails with code 600.
		   	Toast.makeText(activity, "통합멤버쉽을 사용하는 앱에서는 개별멤버쉽 메소드를 사용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
			callback.onError(JSONManager.composeDelegateMsg(300, null));
			return;
	    }
			
		// 계정 SWAP 이후 로그아웃 전에는 로그인 불가
		if(PPDataCacheManager.getBoolean(SWAPCHECK, false)) {
			Toast.makeText(activity, "계정 SWAP이후 로그아웃을 진행하셔야 로그인을 진행하실 수 있습니다.", Toast.LENGTH_SHORT).show();
			callback.onError(JSONManager.makeErrorMessage(300,FirebaseErrorCode.getErrorCode("ERROR_NEED_FIREBASE_LOGOUT")
					,FirebaseErrorCode.ERROR_NEED_FIREBASE_LOGOUT.toString()));
			return;
  		}

  		// The callback is stored before the intent is chosen, so the unknown-type branch must take
  		// it back with getAndRemove to free the LOGIN slot.
  		if(CallbackManager.inUse(CallbackManager.LOGIN)) return; else CallbackManager.put(CallbackManager.LOGIN, callback);

		//Build Firebase auth intent
		Intent intent = null;
		// loginType is matched exactly and case-sensitively against GOOGLE, FB, GUEST, PLAYGAME
		// and APPLE.
		if("GOOGLE".equals(loginType)){
			intent = new Intent(activity,GoogleAuth.class);
		}
		if("FB".equals(loginType)){
			intent = new Intent(activity,FacebookAuth.class);
		}

		if("GUEST".equals(loginType)){
			intent = new Intent(activity,GuestAuth.class);
		}

		if("PLAYGAME".equals(loginType)){
			intent = new Intent(activity,GooglePlayAuth.class);
		}

		if("APPLE".equals(loginType)){
			intent = new Intent(activity, AppleAuth.class);
		}
		if (intent == null) {
			CallbackManager.getAndRemove(CallbackManager.LOGIN).onError(JSONManager.composeDelegateMsg(600, null));
			return;
		}
		// SNS_ACTION "signin" tells the auth activity to sign in; SNSLinkWithFirebaseAuth passes
		// "link" to the same activities.
		intent.putExtra("SNS_ACTION","signin");
		safeStartActivity(activity, intent);
	}

	@Override
	public void autoLoginByFirebaseAuth(final PPCallback callback)
	{
		boolean mobileServiceEula = Utility.isAgreeMobileServiceEula();
		boolean privacyEula = Utility.isAgreePrivacyEula();
		boolean isAdvertiseTerms = Utility.isAdvertiseTerm();
		boolean isAdvertiseNightTerms = Utility.isAdvertiseNightTerm();

		// 계정 SWAP 이후 로그아웃 전에는 자동 로그인 불가
		if(PPDataCacheManager.getBoolean(SWAPCHECK, false)) {
			// The swap check comes before the Firebase lookup, so a swapped account is refused
			// even with a signed-in user.
			callback.onError(JSONManager.makeErrorMessage(300,FirebaseErrorCode.getErrorCode("ERROR_NEED_FIREBASE_LOGOUT")
										,FirebaseErrorCode.ERROR_NEED_FIREBASE_LOGOUT.toString()));
			return;
  		}
			
		FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
		final FirebaseUser user = firebaseAuth.getCurrentUser();

		// With no signed-in Firebase user, the call fails with ERROR_USER_NOT_FOUND and no server
		// call is made.
		if(user == null){
			PPLog.e("current user is null");
			callback.onError(JSONManager.makeErrorMessage(300,FirebaseErrorCode.getErrorCode("ERROR_USER_NOT_FOUND")
					,FirebaseErrorCode.ERROR_USER_NOT_FOUND.toString()));
			return;
		}

		// Anonymous Firebase users log in as GUEST; all others as FIREBASE.
		String authMethod = user.isAnonymous() ? "GUEST": "FIREBASE";

		PPCore.getInstance().autoLoginWithFirebaseAuth(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				PPLog.d("pplus_login", "AutoLoginWithFirebase api call success!");

				String jsonResult = PPCore.getInstance().getJsonLoginResult();
				String jsonTotal = JSONManager.composeDelegateMsgWithValue(0, jsonResult);

				if(callback != null)  callback.onSuccess(jsonTotal);

				// Firebase ID 토큰 갱신
				try{

					// getBoolean throws when force_refresh_token is missing; the catch logs it and
					// the post-login steps still run. When the flag is true, a fresh ID token is
					// requested asynchronously and cached only if the task succeeds, possibly
					// after loginPostProcessWithGlobal has run.
					JSONObject jsonObject= new JSONObject(jsonResult);
					boolean forceRefresh = jsonObject.getBoolean("force_refresh_token");
					PPLog.e("force_refresh_token is "+ String.valueOf(forceRefresh));
					if(forceRefresh){
						PPLog.e("getIdToken(true) start!!");
						user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
							@Override
							public void onComplete(Task<GetTokenResult> task) {
								if (task.isSuccessful()) {
									PPDataCacheManager.putString("pp_firebase_jwt", task.getResult().getToken());
								}
							}
						});
					}
				} catch(Exception e){
					PPLog.e("refresh Firebase ID Token is fail");
					e.printStackTrace();
				}
				loginPostProcessWithGlobal(jsonTotal);
			}

			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "AutoLoginWithFirebase api call fail!");
				if (callback != null) {
					String errorMsg = JSONManager.composeDelegateMsg(e, null);
					callback.onError(errorMsg);
				}
			}
		}, UIHelper.getSDKVersion(), authMethod, mobileServiceEula, privacyEula, isAdvertiseTerms, isAdvertiseNightTerms);

	}

	@Override
    public void SNSLinkWithFirebaseAuth(Activity activity, PPCallback callback, String loginType){
        Intent intent = null;

        // The shared-UDID check comes before the slot check, so that error is reported even while
        // another login is pending.
        if(PPDevice.getShareUdid()) {
            Toast.makeText(activity, "통합멤버쉽을 사용하는 앱에서는 개별멤버쉽 메소드를 사용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
            callback.onError(JSONManager.composeDelegateMsg(300, null));
            return;
        }

        if(CallbackManager.inUse(CallbackManager.LOGIN)) return; else CallbackManager.put(CallbackManager.LOGIN, callback);

        if ("GOOGLE".equals(loginType)){
            intent = new Intent(activity, GoogleAuth.class);
        }

        if ("FB".equals(loginType)){
            intent = new Intent(activity, FacebookAuth.class);
        }

        if ("GUEST".equals(loginType)){
            intent = new Intent(activity, GuestAuth.class);
        }

        if("PLAYGAME".equals(loginType)){
            intent = new Intent(activity, GooglePlayAuth.class);
        }

        // APPLE is refused for linking, although loginByFirebaseAuth accepts it, and takes the
        // same code 600 path as unknown types. getAndRemove frees the LOGIN slot taken above.
        if("APPLE".equals(loginType) || intent == null){
            PPLog.e(loginType + " LINK IS NOT PROVIDED");
            CallbackManager.getAndRemove(CallbackManager.LOGIN).onError(JSONManager.composeDelegateMsg(600,null));
            return;
        }
        intent.putExtra("SNS_ACTION","link");
        safeStartActivity(activity, intent);
	}

	@Override
	public void unLinkWithFirebaseAuth(Activity activity, PPCallback callback, String loginType)
	{
		FirebaseUtil.unLinkWithFirebaseAuth(activity, callback, loginType);
	}
	@Override
	public void swapMemberWithFirebaseAuth(final PPCallback callback, final String authUid,final String prvider,final String jwt)
	{
		PPCore.getInstance().swapMemberWithFirebaseAuth(new ApiCallbackAdapter<JsonObject>() {
			@Override
			public void onError(Throwable e) {
					PPLog.e(e.getMessage());
					String error = JSONManager.composeDelegateMsg(e, null);
					callback.onError(error);
			}

			@Override
			public void onSuccess(JsonObject result) {
				// The swap flag is set before the caller is notified. From then on, the Firebase
				// login methods in this class refuse to run.
				PPDataCacheManager.putBoolean(SWAPCHECK, true);
				PPLog.e(result.toString());
				callback.onSuccess(result.toString());
			}
		}, authUid,prvider,jwt);
	}

	@Override
    public void swapMemberGuestToSNS(final PPCallback callback, String provider, String provider_user_srl) {
        // A null provider or provider user id fails at once with the SNS provider fault error,
        // without a server call.
        if (provider == null || provider_user_srl == null) {
            PPLog.e("pplus_login", "fail to call swapMemberGuestToSNS: no provider or provider_user_srl");
            callback.onError(JSONManager.composeDelegateMsg(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT), null));
            return;
        }

        boolean mobileServiceEula = Utility.isAgreeMobileServiceEula();
        boolean privacyEula = Utility.isAgreePrivacyEula();
        boolean isAdvertiseTerms = Utility.isAdvertiseTerm();
        boolean isAdvertiseNightTerms = Utility.isAdvertiseNightTerm();
        final String thread_id = Long.toString(System.currentTimeMillis());

        PPCore.getInstance().swapMemberGuestToSNS(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {

                PPLog.d("pplus_login", "regis[terWithSNS api call success!");

                String jsonResult = JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
                if (callback != null) {
                	// Latency is reported only when a callback is present. The post-login steps
                	// run regardless.
                	send_latency(jsonResult);
                    callback.onSuccess(jsonResult);
                }
                
                loginPostProcessWithGlobal(jsonResult);
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "registerWithSNS api call fail!");
                if (callback != null) {
                	String errorMsg = JSONManager.composeDelegateMsg(e, null);
                	send_latency(errorMsg);
                    callback.onError(errorMsg);
                }
            }
        }, UIHelper.getSDKVersion(), provider, provider_user_srl, mobileServiceEula, privacyEula, isAdvertiseTerms, isAdvertiseNightTerms, thread_id);
    }

	@Override
	public void leaveMember(final PPCallback callback, final int delayDay)
	{
		PPCore.getInstance().leaveMember(new ApiCallbackAdapter<JsonObject>() {
			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "regis[leaveMember api call fail!");
				if (callback != null) {
					String errorMsg = JSONManager.composeDelegateMsg(e, null);
					callback.onError(errorMsg);

				}
			}
			@Override
			public void onSuccess(JsonObject result) {
				PPLog.d("pplus_login", "leaveMember api call success!");
				PPLog.e(result.toString());

				// delayDay 0 means immediate removal: Firebase signs out and the whole cache is
				// cleared before the caller is notified. Any other delay keeps the session and the
				// cache.
				if(delayDay == 0){
					FirebaseAuth.getInstance().signOut();
					PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO",null);
					PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");
					PPDataCacheManager.clear();
				}

				if (callback != null) callback.onSuccess(result.toString());
			}
		}, delayDay);

	}

	/**
	 * 로그인 후처리를 진행함
	 *
	 */
	@Override
	public void loginPostProcessWithGlobal(String json){

		PPLog.e("pplus_login", "loginPostProcessWithGlobal called!");

		// FCM registration and the optional purchase retry run before the JSON is parsed, so they
		// happen even when json is malformed.
		PPFCMRegister.startFCMRegister(PPBase.getAppContext());

        if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin)
    		PPImpl.getInstanceIfValid().retryUnfinishedPurchase(null);

		// 서버가 지정한 영수증 강제 완료 처리
		try{
			PPLog.e("ForceFinish try/catch call");

			// json must hold a "value" object. A force_receipt array of strings is passed to
			// forceFinishPurchase when it is non-empty; an absent or null entry is only logged,
			// and parse failures end in the catch.
			JSONObject jsonVal = new JSONObject(json)
					.getJSONObject("value");
			if(!jsonVal.isNull("force_receipt")) {
				JSONArray arrResult = jsonVal
						.getJSONArray("force_receipt");
				List<String> arrForceFinishList = new ArrayList<>();
				for(int i= 0;i<arrResult.length(); i++){
					arrForceFinishList.add(arrResult.getString(i));
				}
				if(arrForceFinishList.size() != 0){
					PPBillingUtil.forceFinishPurchase(arrForceFinishList);
				}
			} else {
					PPLog.e("There is no force_receipt Data");
			}
		} catch(Exception e){
					e.printStackTrace();
		}

        // A non-empty stored push click send id is reported as a push open after login; an empty
        // one ends the method.
        String pushClickSendId = PPDataCacheManager.getString("pp_push_click_send_id", "");
        if (pushClickSendId.isEmpty()) return;

        PPPushImpl.sendPushOpenCount(pushClickSendId);
	}

	@Override
	public void setpushgroup(final PPCallback callback, String key, String value) {
		// The access token is read at call time. On success the cached login info is removed, but
		// only when a callback was given.
		PPCore.getInstance().setpushgroup(new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String result) {
				PPLog.d("pplus_login", "Set_push_group api call success");

				if (callback != null) {
					callback.onSuccess(result);
					PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");
				}
			}

			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "Set_push_group api call fail!");
				if (callback != null) {
					String errorMsg = JSONManager.composeDelegateMsg(e, null);
					callback.onError(errorMsg);
				}
			}
		}, PPCore.getInstance().getAccessToken(), key, value);
	}

	@Override
	public void getpushgroup(final PPCallback callback) {
		// The server's JSONObject is passed to the caller as a string; errors are composed by
		// JSONManager, and a null callback is allowed.
		PPCore.getInstance().getpushgroup(new ApiCallbackAdapter<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				PPLog.e("pplus_login Get_push_group api call success");
				if (callback != null) {
					callback.onSuccess(result.toString());
				}
			}

			@Override
			public void onError(Throwable e) {
				PPLog.e("pplus_login Get_push_group api call fail!");
				if (callback != null) {
					String errorMsg = JSONManager.composeDelegateMsg(e, null);
					callback.onError(errorMsg);
				}
			}
		}, PPCore.getInstance().getAccessToken());
	}
	@Override
	public boolean checkScheduleExactAlarms(Context context) {
		// Delegates to the local push module to report whether exact alarms may be scheduled.
		return PPPushLocal.Factory.getInstance().checkScheduleExactAlarms(context);
	}
	@Override
	public void requestScheduleExactAlarm(Activity activity) {
		PPPushLocal.Factory.getInstance().requestScheduleExactAlarm(activity);
	}
	@Override
	public void logTrackingEvent(final String category, final String action) {

		// An empty category is dropped before any thread starts. The work runs on a new thread,
		// returns silently without an advertising id, and posts through request with null
		// extraInfo, attaching the access token only when logged in.
		if (TextUtils.isEmpty(category)) {
			PPLog.d("pplus", "logTrackingEvent no category");
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					PPCore core = PPCore.getInstance();

					JSONObject params = new JSONObject();

					String trackingId = core.getAdid();

					if (TextUtils.isEmpty(trackingId)) {
						return;
					}

					params.put("tracking_id", trackingId);
					params.put("app_id", core.getConfig().appId);
					params.put("category", category);
					params.put("action", action);

					PPImpl.getInstanceIfValid().request(
							"/members/analytics/referrer/ANDROID",
							params.toString(),
							"POST",
                            core.isLoggedIn(),
							null,
							new PPCallback() {
								@Override
								public void onSuccess(String code) {
									PPLog.d("pplus", "logTrackingEvent success:" + code);
								}

								@Override
								public void onError(String code) {
									PPLog.d("pplus", "logTrackingEvent fail:" + code);
								}
							});
				} catch (Exception e) {
					PPLog.e("pplus", "logTrackingEvent exception:" + e.getMessage());
				}
			}
		}).start();
	}

	@Override
	public String getAdvertisingID() {
		// Any exception from the core, for example before it is initialized, yields an empty
		// string instead of propagating. Otherwise the core's value is returned as is.
		String tracking_id = "";

		try {
			PPCore core = PPCore.getInstance();
			tracking_id = core.getAdid();
		} catch (Exception e) {
			PPLog.d("pplus", "getAdvertisingID exception:" + e.getMessage());
			tracking_id = "";
		}

		return tracking_id;
	}

	/**
	 * Logs a fixed tag line before the call and ignores a null intent. Exceptions from
	 * startActivity, such as ActivityNotFoundException, are not caught and reach the caller.
	 */
	public static void safeStartActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	/**
	 * Same as the Activity overload. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the
	 * intent, as setBannerAllert adds.
	 */
	public static void safeStartActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	/**
	 * Static and reset to null by the constructor, so each new initialize starts without a cached
	 * inspection.
	 */
	private static Inspection inspectionCache = null;

	@Override
	public Bitmap getContactsProfileImage(String imgURL) {
		// Returns null for any URL; no image is loaded.
		return null;
	}
}
