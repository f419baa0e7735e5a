package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brareno.core.PPCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's API as PPFacade holds it; PPImpl implements it.
 */
public interface PP {
	boolean purchase(Activity activity, String inappId);
	boolean purchase(Activity activity, String inappId, String userPayload);
	boolean purchaseSub(Activity activity, String inappId, String oldInappId, String userPayload, int priceRatio);
	boolean purchase(Activity activity, String inappId, boolean isFirstPayment);
	boolean purchase(Activity activity, String inappId, boolean firstPayment, String userPayload, String ci, String cIIssuedDate);
	void finishPurchase(String strTransaction);
	void retryUnfinishedPurchase(PPCallback callback);
	void checkSubscription(PPCallback callback, int appId);
	void getBannerRoutine(Activity act);
	void sendDownloadLog(String appVersion, int status, int fileCount, int fileSize, String timeStat);
	boolean openCustomerCenter(Activity activity);
	boolean openCustomerCenter(Activity activity, String nation_cd);
	boolean openCustomerCenter(Activity activity, String forceLang, String typeCd);
	void conflictwithcheck(String provider, String provider_user_srl, PPCallback callback);
	void conflictwithcheckFirebase(String provider, String provider_user_srl, PPCallback callback);
	long exportContacts(PPCallback callback);
	void request(String path, String params, String method, boolean needAccessToken, String extraInfo, PPCallback callback);
	void checkPublisherPolicy(Activity activity, PPCallback callback);
	void checkPublisherPolicy(Activity activity, PPCallback callback, String nation_cd);
	void setPublisherPolicy(boolean getAll);
	boolean isPrivacyPolicy();
	boolean isMobileService();
	void setMainDelegate(PPDelegate delegate);
	void setProperties(String properties);
	void setUserIdAndProperties(Context context, String userId, HashMap<String, String> properties);
	void eventTracking(Context context, String eventName, HashMap<String, String> params);
	void sendReferrer();
	void registerAlarm(int alarmId, long time, String message);
	void cancelAlarm(Context context, int alarmId);
	void cancelAllAlarm(Context context);
	void subscribeToTopicPush(String topic);
	void unsubscribeFromTopicPush(String topic);
	void setPushAllow(boolean allow);
	boolean isPushAllow();
	void setLocalPushAllow(boolean allow);
	boolean isLocalPushAllow();
	void openTermsAndPolicy(Activity activity, String nation_cd, String anchor);
	void openTermsAndPolicy(Activity activity, String nation_cd);
	void openTermsAndPolicy(Activity activity);
	void openPrivacyPolicy(Activity activity, String nation_cd);
	void openPersonalPolicy(Activity activity);
	String getTimeZoneOffset();
	void finishPurchase(String strTransaction, String payId);
	void finishPurchaseToken(String purchaseToken, String payId);
	void getPriceLocalization(Activity activity, String[] inappIdList, boolean isSubs);
	void getPriceLocalization(Activity activity, String[] inappIdList, long measure, boolean isSubs);
	void getPriceLocalizationCache(PPCallback callback, String[] inappIdList, String nation_cd);
	void setPriceLocalizationCache(PPCallback callback, JSONObject inappRequest);
	void setAdvertisePolicy(boolean adTermsAgree, boolean adNightAgree);
	void setAdvertisePolicy(boolean adTermsAgree, boolean adNightAgree, boolean judge);
	void setAdvertisePolicy(boolean adTermsAgree, boolean adNightAgree, String nation_cd);
	void setAdvertisePolicyLocal(boolean adTermsAgree, boolean adNightAgree);
	boolean isAdvertiseTerm();
	boolean isAdvertiseNightTerm();
	void loginByGuest_share(String guestId, Activity activity, PPCallback callback);
	void logoutWithGooglePlay(Activity activity, PPCallback callback);
	void checkOldMember(String fcmId, String oldUserToken, PPCallback callback);
	void loginByGlobalGuest(Activity activity, PPCallback callback);
	void loginByGamePlayIdGuest(Activity activity, PPCallback callback);
	String loginByGamePlayIdGuestCache(Activity activity, PPCallback callback);
	void loginByGamePlayId(String id, Activity activity, PPCallback callback);
	void loginByProviderSns(Activity activity, PPCallback callback, String provider, String provider_user_srl, String provider_access_token, String provider_nick_name);
	void loginByFirebaseAuthNeon(PPCallback callback, String authMethod, String authUid, String providerJwt, String customToken);
	void logoutByProviderSns();
	void logoutByFirebaseAuth(PPCallback callback);
	void loginByFirebaseAuth(Activity activity, PPCallback callback, String loginType);
	void autoLoginByFirebaseAuth(PPCallback callback);
	void SNSLinkWithFirebaseAuth(Activity activity, PPCallback callback, String loginType);
	void unLinkWithFirebaseAuth(Activity activity, PPCallback callback, String loginType);
	void swapMemberWithFirebaseAuth(PPCallback callback, String authUid, String prvider, String jwt);
	void swapMemberGuestToSNS(PPCallback callback, String provider, String provider_user_srl);
	void leaveMember(PPCallback callback, int delayDay);
	void loginPostProcessWithGlobal(String json);
	void setpushgroup(PPCallback callback, String key, String value);
	void getpushgroup(PPCallback callback);
	boolean checkScheduleExactAlarms(Context context);
	void requestScheduleExactAlarm(Activity activity);
	void logTrackingEvent(String category, String action);
	String getAdvertisingID();
	Bitmap getContactsProfileImage(String imgURL);
}
