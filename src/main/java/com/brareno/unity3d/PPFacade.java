/*
 * Connects a Unity game to the Android SDK held in ppSDK. The instance methods pass calls on to
 * that SDK object, and SDK results go back to Unity as text messages. Each outgoing message has
 * the form key|callback|index|total|chunk. The key is the caller's request key, or "main" for
 * events that are not tied to one request, and long bodies are cut into numbered chunks.
 * initialize must run before the other instance methods, because it creates the handler, the SDK
 * object and the delegate, and it stores the activity and the permission fragment in static fields
 * shared by all instances. Runtime permission requests go through a fragment that asks, reports
 * the outcome to Unity and then removes itself.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PPFacade {

    // Unity로 보내는 메시지는 MESSAGE_LIMIT_LENGTH 단위로 나눠서 전송
    private static final String MESSAGE_SPLIT = "|";
    /**
     * Maximum characters per chunk. For example, a 2000-character body becomes chunks of 850, 850
     * and 300, sent as parts 1 of 3, 2 of 3 and 3 of 3.
     */
    private static final int MESSAGE_LIMIT_LENGTH = 850;

    public static String sFunc = "";
    public static String sMsg = "";

    /**
     * Static, so it is shared by every PPFacade instance and written by initialize. Many SDK calls
     * below pass it as their activity or derive the application context from it.
     */
    private static Activity m_Activity;
    /**
     * One fragment instance is reused for every permission request, so it holds only one pending
     * request key. A second grantPermissions call before the first result arrives replaces the
     * stored key and list.
     */
    private static GrantPermissionFragment m_Fragment;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult. Results that carry
     * any other code go to the superclass instead.
     */
    public static int REQUEST_PERMISSION_CODE = 100;

    /**
     * Carries a single permission request. grantPermissions stores the key and list and then adds
     * the fragment. onResume asks the system, and onRequestPermissionsResult reports to Unity and
     * removes the fragment.
     */
    public static class GrantPermissionFragment extends Fragment {

        private String requestKey;
        private String[] permissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            PPLog.d("GrantPermissionFragment", "onRequestPermissionsResult : " + requestCode);

            if (requestCode == REQUEST_PERMISSION_CODE) {

                // An empty result array leaves this false, so an empty answer counts as denied.
                // Otherwise every entry must be PERMISSION_GRANTED for the request to succeed.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    granted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if(granted) {

                    // Code 0 marks success. The reply goes under the key that was given to
                    // grantPermissions, not under "main".
                    PPFacade.UnityMessage(this.requestKey, "onGrantPermissions", JSONManager.composeDelegateMsg(0, null));

                } else {

                    // A single denied permission fails the whole request with code 900.
                    PPFacade.UnityMessage(this.requestKey, "onGrantPermissionsFail",
                            JSONManager.composeDelegateMsg(900, null));
                }

            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            // Runs for every request code, so the fragment is removed even when the result was not
            // for REQUEST_PERMISSION_CODE.
            finishTransaction();
        }

        public void setGrantPermissions(String requestKey, String[] permissions){
            this.requestKey = requestKey;
            this.permissions = permissions;
        }

        /**
         * Clears the list before removing the fragment. If the fragment resumes again, onResume
         * then takes the finish branch instead of asking a second time.
         */
        private void finishTransaction() {

            this.permissions = null;

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }

        @Override
        public void onResume() {
            super.onResume();

            PPLog.d("GrantPermissionFragment", "onResume");

            // Adding the fragment brings it to the resumed state, and that is where the request is
            // issued. With no stored list, it removes itself at once.
            if(permissions != null && permissions.length > 0){

                requestPermissions(permissions, REQUEST_PERMISSION_CODE);

            }else{

                finishTransaction();
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            PPLog.d("GrantPermissionFragment", "onPause");
        }
    }

    public static void loge(String msg) {
        PPLog.e("pplus_unity", msg);
    }

    public static void logd(String msg) {
        PPLog.d("pplus_unity", msg);
    }

    /**
     * Cuts a body into chunks of at most MESSAGE_LIMIT_LENGTH characters, keeping their order.
     * Null or empty input gives an empty list. A body of exactly 850 characters gives one chunk,
     * because the loop only cuts while more than 850 remain.
     */
    private static List<String> makeUnityMsgBody(String body) {
        List<String> list = new ArrayList<String>();

        if (TextUtils.isEmpty(body))
            body = "";

        String loopBody = body;
        while (loopBody.length() > MESSAGE_LIMIT_LENGTH) {
            list.add(loopBody.substring(0, MESSAGE_LIMIT_LENGTH));

            loopBody = loopBody.substring(MESSAGE_LIMIT_LENGTH);
        }

        // Checks the original body rather than the remainder, so the last remainder is added
        // whenever the input was non-empty. In that case the remainder is between 1 and 850
        // characters long; for example, 1700 characters leave a final chunk of 850.
        if (body.length() > 0) {
            list.add(loopBody);
        }

        return list;
    }

    /**
     * Sends each chunk as a separate Unity message that carries a one-based index and the total
     * count. For example, header "k|onRequest|" with three chunks sends "k|onRequest|1|3|…", then
     * "k|onRequest|2|3|…", then "k|onRequest|3|3|…".
     */
    private static void sendUnitySplitsMessage(String header, List<String> bodys) {

        for (int i=0; i < bodys.size(); i++) {
            String unitySendMsg = header + (i + 1) + MESSAGE_SPLIT + bodys.size() + MESSAGE_SPLIT + bodys.get(i);

            logd("[UnitySplitMessage]" + unitySendMsg);
            // Every message goes to the same Unity object and method. Only the text carries the
            // key and the callback name.
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", unitySendMsg);
        }
    }

    /**
     * Builds the "key|callback|" header that is shared by all chunks of this message.
     */
    private static void UnityMessage(String key, String callback, String msg) {

        String unitySendMsg = key + MESSAGE_SPLIT + callback + MESSAGE_SPLIT;

        // A null or empty body still sends one message, as part 1 of 1 with nothing after the last
        // separator, so Unity gets the callback even without data. makeUnityMsgBody alone would
        // return no chunks, and nothing would be sent.
        if (TextUtils.isEmpty(msg)) {
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", unitySendMsg + 1 + MESSAGE_SPLIT + 1 + MESSAGE_SPLIT + "");

        } else {
            sendUnitySplitsMessage(unitySendMsg, makeUnityMsgBody(msg));
        }

    }

    /**
     * Sends under the fixed key "main". It is used for delegate events and for calls that have no
     * request key of their own.
     */
    public static void UnityMessageToMain(String callback, String msg) {
        UnityMessage("main", callback, msg);
    }

    /**
     * Set only by initialize. Most instance methods below dereference it without a null check, so
     * calling them before initialize throws a NullPointerException.
     */
    private PP ppSDK = null;
    /**
     * Also serves as the initialized flag: initialize does its work only while this is null.
     */
    private Handler m_Handler = null;
    private PPDelegateImpl delegate = null;

    /**
     * Does its work once per instance; later calls leave all state as it is. A null activity falls
     * back to UnityPlayer.currentActivity.
     */
    public void initialize(Activity activity) {
        PPLog.e("initialize");
        if (m_Handler == null) {
            m_Handler = new Handler(Looper.getMainLooper());

            if(activity != null){
                m_Activity = activity;
            }else{
                m_Activity = UnityPlayer.currentActivity;
            }

            m_Fragment = new GrantPermissionFragment();
            m_Activity.onAttachFragment(m_Fragment);

            // The SDK is built with the application context and a handler on the main looper. The
            // activity itself stays in m_Activity and is passed to the calls that take one.
            ppSDK = PPImpl.initialize(m_Activity.getApplicationContext(), m_Handler);
            delegate = new PPDelegateImpl();
            // Registers the delegate, so SDK events reach Unity under the "main" key.
            ppSDK.setMainDelegate(delegate);
        }
    }

    /**
     * Passes the JSON to the SDK and then starts its banner routine with the stored activity. The
     * order is kept, and both steps need initialize to have run.
     */
    void setProperties(String json) {
        PPLog.e("setProperties");
        ppSDK.setProperties(json);
        ppSDK.getBannerRoutine(m_Activity);
    }


    /**
     * Forwards each SDK event to Unity under "main". The callback name is the name of the
     * interface method, and the SDK's text is sent unchanged.
     */
    public class PPDelegateImpl implements PPDelegate
    {
        @Override
        public void onInspection(String msg) {
        	PPFacade.UnityMessageToMain("onInspection", msg);
        }

        @Override
		public void onLogin(String json) {
            PPFacade.UnityMessageToMain("onLogin", json);
        }

        @Override
        public void onReceiveNotification(String msg) {
            PPFacade.UnityMessageToMain("onReceiveNotification", msg);
            // This event is also written to the platform log, with the callback name as the tag.
            Log.d("onReceiveNotification", msg);
        }

        @Override
		public void onLoginFail(String json) {
            PPFacade.UnityMessageToMain("onLoginFail", json);
        }

        @Override
        public void onLogout(String json) {
            PPFacade.UnityMessageToMain("onLogout", json);
        }

        @Override
        public void onProfileChange(String json) {
            PPFacade.UnityMessageToMain("onProfileChange", json);
        }

        @Override
        public void onViewClose(String msg) {
            PPFacade.UnityMessageToMain("onViewClose", msg);
        }

        @Override
        public void onForceClose(String msg) {
            PPFacade.UnityMessageToMain("onForceClose", msg);
        }

        @Override
        public void onPriceLocalization(String json) {
            PPFacade.UnityMessageToMain("onPriceLocalization", json);
        }
        @Override
        public void onPriceLocalizationFail(String json) {
            PPFacade.UnityMessageToMain("onPriceLocalizationFail", json);
        }

        @Override
        public void onPurchase(String json) {
            PPFacade.UnityMessageToMain("onPurchase", json);
        }

        @Override
        public void onPurchaseFail(String json) {
            PPFacade.UnityMessageToMain("onPurchaseFail", json);
        }

        @Override
        public void onRequest(String json) {
            PPFacade.UnityMessageToMain("onRequest", json);
        }

        @Override
        public void onRequestFail(String json) {
            PPFacade.UnityMessageToMain("onRequestFail", json);
        }

        /**
         * Events with no payload send an empty string, which UnityMessage turns into a single
         * empty part 1 of 1.
         */
        @Override
        public void onRetryUnfinishedPurchaseStart() {
            PPFacade.UnityMessageToMain("onRetryUnfinishedPurchaseStart", "");
        }

        @Override
        public void onRetryUnfinishedPurchaseEnd() {
            PPFacade.UnityMessageToMain("onRetryUnfinishedPurchaseEnd", "");
        }

        @Override
        public void onUnfinishedPurchaseItemCount(long count) {
            // Sends the count as decimal text; for example, 3 becomes "3".
            PPFacade.UnityMessageToMain("onUnfinishedPurchaseItemCount", count + "");
        }

        @Override
        public void onExportContacts(String msg) {
            PPFacade.UnityMessageToMain("onExportContacts", msg);
        }

        @Override
        public void onExportContactsFail(String msg) {
            PPFacade.UnityMessageToMain("onExportContactsFail", msg);
        }

        @Override
        public void onSendInvitation(String msg) {
            PPFacade.UnityMessageToMain("onSendInvitation", msg);
        }

        @Override
        public void onSendInvitationFail(String msg) {
            PPFacade.UnityMessageToMain("onSendInvitationFail", msg);
        }

        @Override
        public void onShareInvitation(String msg) {
            PPFacade.UnityMessageToMain("onShareInvitation", msg);
        }

        @Override
        public void onShareInvitationFail(String msg) {
            PPFacade.UnityMessageToMain("onShareInvitationFail", msg);
        }

        @Override
        public void onProfile(String msg) {
            PPFacade.UnityMessageToMain("onProfile", msg);
        }

        @Override
        public void onProfileFail(String msg) {
            PPFacade.UnityMessageToMain("onProfileFail", msg);
        }

        @Override
        public void onProfileAll(String msg) {
            PPFacade.UnityMessageToMain("onProfileAll", msg);
        }

        @Override
        public void onProfileAllFail(String msg) {
            PPFacade.UnityMessageToMain("onProfileAllFail", msg);
        }

        @Override
        public void onCheckDeviceContacts(String msg) {
            PPFacade.UnityMessageToMain("onCheckDeviceContacts", msg);
        }

        @Override
        public void onCheckDeviceContactsFail(String msg) {
            PPFacade.UnityMessageToMain("onCheckDeviceContactsFail", msg);
        }

        @Override
        public void onMemberApproved(String msg) {
            PPFacade.UnityMessageToMain("onMemberApproved", msg);
        }

        @Override
        public void onMemberApprovedFail(String msg) {
            PPFacade.UnityMessageToMain("onMemberApprovedFail", msg);
        }

        @Override
        public void onLogoutFail(String msg) {
            PPFacade.UnityMessageToMain("onLogoutFail", msg);
        }

        @Override
        public void onRetryPurchase(String msg) {
            PPFacade.UnityMessageToMain("onRetryPurchase", msg);
        }

        @Override
        public void onSnsConnectStatusChanged(SnsService snsService, boolean isConnected) {

        }

    }

    /**
     * Each overload returns the SDK's own boolean and passes the stored activity. Only the log
     * text and the extra nation and language arguments differ.
     */
    boolean openCustomerCenter() {
        logd("openCustomerCenter-nonexist_nationcd");
    	return ppSDK.openCustomerCenter(m_Activity);
    }

    boolean openCustomerCenter(String nation_cd) {
        logd("openCustomerCenter-exist_nationcd");
    	return ppSDK.openCustomerCenter(m_Activity, nation_cd);
    }
    
    boolean openCustomerCenter(String nation_cd,String force_lang) {
        logd("openCustomerCenter-exist_force_lang");
    	return ppSDK.openCustomerCenter(m_Activity, nation_cd, force_lang);
    }

    /**
     * Returns false without calling the SDK when no user is logged in. A true result only means
     * the request was handed over; this method does not return the purchase outcome.
     */
    boolean purchase(String productId) {
        logd("purchase");
        if (!PPCore.getInstance().isLoggedIn()) {
            return false;
        }

    	ppSDK.purchase(m_Activity, productId);
    	return true;
    }

    boolean purchase(String productId, String userPayload) {
        logd("purchase with first pay and userPayload");
        if (!PPCore.getInstance().isLoggedIn()) {
            return false;
        }

        ppSDK.purchase(m_Activity, productId, userPayload);
        return true;
    }

    boolean purchase(String productId, boolean firstPay) {
        logd("purchase with first pay");
        if (!PPCore.getInstance().isLoggedIn()) {
            return false;
        }

        ppSDK.purchase(m_Activity, productId, firstPay);
        return true;
    }

    /**
     * Same login gate as the other purchase overloads. All five arguments go to the SDK in the
     * order they were received.
     */
    boolean purchase(String productId, boolean firstPay, String userPayload, String externalUuid, String keyHash) {
        logd("purchase with first pay and userPayload");
        	if (!PPCore.getInstance().isLoggedIn()) {
                return false;
            }

            ppSDK.purchase(m_Activity, productId, firstPay, userPayload, externalUuid, keyHash);
            return true;
    }

    // 구독결제
    boolean purchaseSub(String productId, String userPayload, String checkUrl, int mpointPolicyId ) {
        // Subscription purchases use the same login gate. The check URL and the policy id are
        // passed through unchanged.
        logd("purchaseSub");
        if (!PPCore.getInstance().isLoggedIn()) {
            return false;
        }

        ppSDK.purchaseSub(m_Activity, productId, userPayload, checkUrl, mpointPolicyId);
        return true;
    }

    void finishPurchase(String data) {
        logd("finishPurchase");
        ppSDK.finishPurchase(data);
    }

    void finishPurchase(String data, String pid) {
        logd("finishPurchaseV2");
        ppSDK.finishPurchase(data, pid);
    }

    void finishPurchaseWithToken(String data, String token) {
        logd("finishPurchaseWithToken");
        ppSDK.finishPurchaseToken(data, token);
    }

    /**
     * The result comes back under the caller's request key as onRetryUnfinishedPurchase or
     * onRetryUnfinishedPurchaseFail. The retry start and end events, by contrast, arrive through
     * the delegate under "main".
     */
    void retryUnfinishedPurchase(final String requestKey) {

        logd("retryUnfinishedPurchase");

    	ppSDK.retryUnfinishedPurchase(new PPCallback() {
    		@Override
    		public void onSuccess(String result) {
    			PPFacade.UnityMessage(requestKey, "onRetryUnfinishedPurchase", result);
    		}
    		@Override
    		public void onError(String result) {
    		    PPFacade.UnityMessage(requestKey, "onRetryUnfinishedPurchaseFail", result);
    		}});
    }

    /**
     * The SDK takes the callback first and the account id after it. The reply is keyed by
     * requestKey.
     */
    void checkSubscriptionStatus(final String requestKey, int accountId){
        logd("checkSubscriptionStauts");

        ppSDK.checkSubscription(new PPCallback() {
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onCheckSubscriptionStatus", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onCheckSubscriptionStatusFail", errorMessage);
            }
        }, accountId);
    }

    /**
     * The trailing flag is false here and true only in the Subs overloads. These four price calls
     * take no callback and return nothing.
     */
    void getPriceLocalization(String[] pids) {
    	ppSDK.getPriceLocalization(m_Activity, pids, false);
    }

    /**
     * The timeout is passed on unchanged; this method does not check its value.
     */
    void getPriceLocalization(String[] pids, long timeout) {
    	ppSDK.getPriceLocalization(m_Activity, pids, timeout, false);
    }

    void getPriceLocalizationSubs(String[] pids){
        ppSDK.getPriceLocalization(m_Activity, pids, true);
    }

    void getPriceLocalizationSubs(String[] pids, long timeout){
        ppSDK.getPriceLocalization(m_Activity, pids, timeout, true);
    }

    /**
     * Unlike the other price lookups, this one reports through a callback keyed by requestKey,
     * naming the reply onPriceLocalizationCache or onPriceLocalizationCacheFail.
     */
    void getPriceLocalizationCache(String[] pids, String nationCode, final String requestKey){
        ppSDK.getPriceLocalizationCache(new PPCallback(){
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onPriceLocalizationCache", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onPriceLocalizationCacheFail", errorMessage);
            }
        }, pids, nationCode);
    }

    /**
     * Uses the same callback names as the delegate's onRequest and onRequestFail. Here they go
     * under requestKey instead of "main", so the key is what tells the two replies apart.
     */
    void request(String target, String url, String data, boolean secure, String featureID, final String requestKey)
    {
        logd("request");
    	ppSDK.request(target, url, data, secure, featureID, new PPCallback(){
    		@Override
    		public void onSuccess(String response) {
    			PPFacade.UnityMessage(requestKey, "onRequest", response);
    		}
    		@Override
    		public void onError(String errorMessage) {
    		    PPFacade.UnityMessage(requestKey, "onRequestFail", errorMessage);
    		}});
    }

    /**
     * Calls PPCore directly rather than ppSDK, so it does not depend on the object that initialize
     * creates.
     */
    void sendelk(String key, String value){

    	PPCore.getInstance().executeElk_CustomSend(key, value);
    }

    void sendDownloadLog(String status, int totalSize, int downloadSize, int errorCode, String errorMessage) {
        ppSDK.sendDownloadLog(status, totalSize, downloadSize, errorCode, errorMessage);
    }

    /**
     * The map is passed to the SDK as given, together with the stored activity.
     */
    void setUserIdAndProperties(String id, HashMap<String, String> properties) {
    	ppSDK.setUserIdAndProperties(m_Activity, id, properties);
    }

    void eventTracking(String event, HashMap<String, String> params) {
    	ppSDK.eventTracking(m_Activity, event, params);
    }


    void registerAlarm(int id, long triggerAt, String message) {

        logd("registerAlarm");

        ppSDK.registerAlarm(id, triggerAt, message);
    }

    /**
     * The cancel calls pass the application context taken from the stored activity, while
     * registerAlarm passes no context at all.
     */
    void cancelAlarm(int id) {

        logd("cancelAlarm");

        ppSDK.cancelAlarm(m_Activity.getApplicationContext(), id);
    }

    void cancelAllAlarm(){
        ppSDK.cancelAllAlarm(m_Activity.getApplicationContext());
    }

    /**
     * Returns the SDK's answer directly. requestScheduleExactAlarm passes the activity itself
     * instead of its application context.
     */
    boolean checkScheduleExactAlarms() {
        logd("checkScheduleExactAlarms");

        return ppSDK.checkScheduleExactAlarms(m_Activity.getApplicationContext());
    }

    void requestScheduleExactAlarm() {
        logd("requestScheduleExactAlarm");

        ppSDK.requestScheduleExactAlarm(m_Activity);
    }

    void openTermsAndPolicy() {
        logd("openTermsAndPolicy");

        ppSDK.openTermsAndPolicy(m_Activity);
    }

    void openTermsAndPolicy(String nation) {
        logd("openTermsAndPolicy");

        ppSDK.openTermsAndPolicy(m_Activity, nation);
    }
    
    void openTermsAndPolicy(String nation,String force_lang) {
        logd("openTermsAndPolicy");

        ppSDK.openTermsAndPolicy(m_Activity, nation, force_lang);
    }

    /**
     * This method and openPersonalPolicy log with the openTermsAndPolicy label, the same label as
     * the terms overloads above.
     */
    void openPrivacyPolicy(String publisherCode) {
        logd("openTermsAndPolicy");

        ppSDK.openPrivacyPolicy(m_Activity, publisherCode);
    }
    void openPersonalPolicy() {
        logd("openTermsAndPolicy");

        ppSDK.openPersonalPolicy(m_Activity);
    }

    /**
     * The four setters differ only in what they pass on: the two flags alone, a local variant, an
     * explicit isLocal flag, or a publisher id.
     */
    void setAdvertisePolicy(boolean advertise, boolean night){
        ppSDK.setAdvertisePolicy(advertise, night);
    }

    void setAdvertisePolicyLocal(boolean advertise, boolean night) {
        ppSDK.setAdvertisePolicyLocal(advertise, night);
    }

    void setAdvertisePolicy(boolean advertise, boolean night, boolean isLocal){
        ppSDK.setAdvertisePolicy(advertise, night, isLocal);
    }

    void setAdvertisePolicy(boolean ad, boolean ad_night, String publisherID) {
        ppSDK.setAdvertisePolicy(ad, ad_night, publisherID);
    }

    boolean isAdvertiseTerm() {
        return ppSDK.isAdvertiseTerm();
    }

    boolean isAdvertiseNightTerm() {
        return ppSDK.isAdvertiseNightTerm();
    }

    /**
     * Both overloads use the same callback names, so the reply does not show which one was called.
     * The second overload also passes a publisher code.
     */
    void checkPublisherPolicy(final String requestKey) {
        logd("checkPublisherPolicy");

        ppSDK.checkPublisherPolicy(m_Activity, new PPCallback() {

            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onCheckPublisherPolicy", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onCheckPublisherPolicyFail", errorMessage);
            }
        });
    }

    void checkPublisherPolicy(final String requestKey, String publisherCode) {
        logd("checkPublisherPolicy");

        ppSDK.checkPublisherPolicy(m_Activity, new PPCallback() {

            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onCheckPublisherPolicy", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onCheckPublisherPolicyFail", errorMessage);
            }
        }, publisherCode);
    }

    void setPublisherPolicy(boolean bAgree) {
        logd("setPublisherPolicy");

        ppSDK.setPublisherPolicy(bAgree);
    }

    boolean isPrivacyPolicy() {
        logd("isPrivacyPolicy");
        return ppSDK.isPrivacyPolicy();
    }

    boolean isMobileService() {
        logd("isMobileService");
        return ppSDK.isMobileService();
    } 
    
    // 기존 회원 존재 여부 확인
    void checkOldMember(final String requestKey, String nationCode, String gameId) {
        // Replies use the callback names onCheckmemberid and onCheckmemberidFail, which differ
        // from this method's name. Anything that listens on the Unity side must match these exact
        // strings.
        ppSDK.checkOldMember(nationCode, gameId, new PPCallback(){
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onCheckmemberid", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onCheckmemberidFail", errorMessage);
            }});
    }

    /**
     * Guest logins report as onLogin or onLoginFail under requestKey. These are the same names the
     * delegate sends under "main".
     */
    void loginByGlobalGuest(final String requestKey) {

        ppSDK.loginByGlobalGuest(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                PPFacade.UnityMessage(requestKey, "onLogin", data);
            }

            @Override
            public void onError(String data) {
                PPFacade.UnityMessage(requestKey, "onLoginFail", data);

            }
        });
    }
    
    /**
     * The nation code and game id go to conflictwithcheck. The result comes back as onConflict or
     * onConflictFail.
     */
    void ConflictCheck(final String requestKey, String nationCode, String gameId) {
        ppSDK.conflictwithcheck(nationCode, gameId, new PPCallback(){
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onConflict", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onConflictFail", errorMessage);
            }
        });
    }
    
    void loginByGamePlayIdGuest(final String requestKey) {

        ppSDK.loginByGamePlayIdGuest(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                PPFacade.UnityMessage(requestKey, "onLogin", data);
            }

            @Override
            public void onError(String data) {
                PPFacade.UnityMessage(requestKey, "onLoginFail", data);
            }
        });
    }

    /**
     * Returns the SDK's string directly and also hands it a callback that reports under requestKey
     * with the login callback names.
     */
    String loginByGamePlayIdGuestCache(final String requestKey) {

        return ppSDK.loginByGamePlayIdGuestCache(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                PPFacade.UnityMessage(requestKey, "onLogin", data);
            }

            @Override
            public void onError(String data) {
                PPFacade.UnityMessage(requestKey, "onLoginFail", data);
            }
        });
    }

    /**
     * The outcome is reported as onLogout or onLogoutFail under requestKey.
     */
    void logoutWithGooglePlay(final String requestKey) {
        logd("logoutWithGooglePlay");
        ppSDK.logoutWithGooglePlay(m_Activity , new PPCallback() {
            @Override
            public void onSuccess(String data) {
                PPFacade.UnityMessage(requestKey,"onLogout", data);
            }

            @Override
            public void onError(String data) {
                PPFacade.UnityMessage(requestKey,"onLogoutFail", data);
            }
        });
    }

    
    /**
     * The SDK call takes the token before the id, so its argument order differs from this method's
     * parameter order. Keep this in mind when changing either side.
     */
    void LoginByProviderSNS(final String requestKey, String providerName, String providerId,String providerToken, String payload) {
        ppSDK.loginByProviderSns(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                PPFacade.UnityMessage(requestKey, "onLogin", data);
            }

            @Override
            public void onError(String data) {
                PPFacade.UnityMessage(requestKey, "onLoginFail", data);
            }
        }, providerName, providerToken, providerId, payload);
    }
    
    /**
     * Takes no key and no callback, so no reply is sent to Unity from here.
     */
    void LogoutByProviderSNS() {
        ppSDK.logoutByProviderSns();
    }


    void  loginByFirebaseAuth(final String requestKey, String token) {
        ppSDK.loginByFirebaseAuth(m_Activity, new PPCallback(){
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onLogin", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onLoginFail", errorMessage);
            }
        }, token);
    }

    void logoutByFirebaseAuth(final String requestKey) {
        ppSDK.logoutByFirebaseAuth(new PPCallback(){
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onLogout", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onLogoutFail", errorMessage);
            }
        });
    }

    void autoLoginWithFirebaseAuth(final String requestKey) {
        ppSDK.autoLoginByFirebaseAuth(new PPCallback(){
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onLogin", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onLoginFail", errorMessage);
            }
        });
    }

    /**
     * Link and unlink report as onLink and onUnlink, with Fail variants, under requestKey. Only
     * the token goes to the SDK.
     */
    void linkSNSWithFirebaseAuth(final String requestKey, String token) {
        ppSDK.SNSLinkWithFirebaseAuth(m_Activity, new PPCallback(){
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onLink", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onLinkFail", errorMessage);
            }
        }, token);

    }

    void unlinkSNSFromAuth(final String requestKey, String token) {
        ppSDK.unLinkWithFirebaseAuth(m_Activity, new PPCallback(){
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onUnlink", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onUnlinkFail", errorMessage);
            }
        }, token);
    }

    /**
     * The three tokens are passed in the order they were received, after the callback. Replies are
     * onSwap or onSwapFail.
     */
    void firebaseMemberForSwap (final String requestKey, String accessToken, String verifyToken, String mergeToken) {
        ppSDK.swapMemberWithFirebaseAuth(new PPCallback(){
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onSwap", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onSwapFail", errorMessage);
            }
        }, accessToken, verifyToken, mergeToken);
    }

    /**
     * Reports with the onLogin callback names, so Unity receives this swap the same way it
     * receives a login reply.
     */
    void swapMemberGuestToSNS(final String requestKey, String providerName, String providerId) {
        ppSDK.swapMemberGuestToSNS(new PPCallback() {
            @Override
            public void onSuccess(String response) {
                PPFacade.UnityMessage(requestKey, "onLogin", response);
            }

            @Override
            public void onError(String errorMessage) {
                PPFacade.UnityMessage(requestKey, "onLoginFail", errorMessage);
            }
        }, providerName, providerId);

    }
    
    /**
     * There is no request key here, so the outcome goes under "main" as onLeave or onLeaveFail.
     * The SDK receives the callback and accountId.
     */
    void leaveMember(String memberId, int accountId) {
    	ppSDK.leaveMember(new PPCallback(){
    		@Override
    		public void onSuccess(String response) {
    			PPFacade.UnityMessageToMain("onLeave", response);
    		}
    		@Override
    		public void onError(String errorMessage) {
    		    PPFacade.UnityMessageToMain("onLeaveFail", errorMessage);
    		}}, accountId);
    }

    void subscribeToTopicPush(String topic) {
        ppSDK.subscribeToTopicPush(topic);
    }

    void unsubscribeFromTopicPush(String topic) {
        ppSDK.unsubscribeFromTopicPush(topic);
    }

    boolean isPushAllow() {

        logd("isPushAllow");

        return ppSDK.isPushAllow();
    }

    void setPushAllow(boolean allow) {

        logd("setPushAllow : " + allow);

        ppSDK.setPushAllow(allow);
    }

    boolean isLocalPushAllow(){

        logd("isLocalPushAllow");

        return ppSDK.isLocalPushAllow();
    }

    void setLocalPushAllow(boolean allow){

        logd("setLocalPushAllow : " + allow);

        ppSDK.setLocalPushAllow(allow);
    }
    
    // android 6.0 permissions
    void grantPermissions(String requestKey, String permissions) {

        logd("grantPermissions : " + permissions);

        // Before Android 6.0 there are no runtime permission prompts, so success with code 0 is
        // sent at once and the fragment is not used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

            UnityMessage(requestKey, "onGrantPermissions", JSONManager.composeDelegateMsg(0, null));

            return;
        }

        // Expects permission names joined by colons; for example,
        // "android.permission.CAMERA:android.permission.RECORD_AUDIO" gives two entries. split
        // drops trailing empty strings, so input made only of colons, such as "::", gives zero
        // entries. An empty string gives one empty entry and passes the check below.
        String[] permissionArray = permissions.split(":");

        // This failure uses code 500 and is sent under "main", not under requestKey.
        if(permissionArray.length <= 0){

            UnityMessageToMain("onGrantPermissionsFail",
                    JSONManager.composeDelegateMsg(500, null));

            return;
        }

        // Stores the request on the shared fragment before adding it. Adding the fragment leads to
        // onResume, which reads the stored list.
        m_Fragment.setGrantPermissions(requestKey, permissionArray);

        FragmentTransaction transaction = m_Activity.getFragmentManager().beginTransaction();
        // Container id 0 adds the fragment without placing it in any view.
        transaction.add(0, m_Fragment);
        transaction.commit();
    }

    // android 6.0 permissions
    boolean hasPermission(String permission) {

        logd("hasPermission : " + permission);

        // Below Android 6.0, every permission counts as granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

            return true;
        }

        // Only PERMISSION_GRANTED yields true; any other result returns false.
        int result = m_Activity.checkSelfPermission(permission);

        if(result != PackageManager.PERMISSION_GRANTED){

            return false;

        }else{

            return true;
        }
    }

    /**
     * Public, unlike most methods here. custom is logged as the category and value as the action,
     * and both are then passed to the SDK.
     */
    public void logTrackingEvent(String custom, String value) {

        logd("logTrackingEvent category:" + custom + ",action:" + value);

        ppSDK.logTrackingEvent(custom, value);
    }

    String getAdvertisingID() {

        return ppSDK.getAdvertisingID();

    }


}
