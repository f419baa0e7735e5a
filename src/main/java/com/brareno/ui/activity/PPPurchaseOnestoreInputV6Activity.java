/*
 * Runs one ONE store in-app purchase for the product id and user payload passed in the launching
 * intent, then reports the outcome through JSONManager callbacks and finishes. onCreate reads the
 * extras and calls initHelper, which builds a PurchaseClient with an update listener and starts
 * connecting. When setup succeeds, a payload is requested from the server and launchPurchase opens
 * the store flow. The listener hands each purchase whose product id matches to
 * verifyPurchaseToServer, and a verified purchase's original JSON is stored in
 * OnestoreUtil.purchaseDataMap. Each failure path reports through JSONManager.invokeOnPurchaseFail
 * and finishes the activity.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.onestore.OnestoreUtil;
import com.brareno.ui.internal.JSONManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PPPurchaseOnestoreInputV6Activity extends Activity {

    private static final int LOGIN_REQUEST_CODE = 1001;
    private static final int PURCHASE_REQUEST_CODE = 2001;

    /**
     * Read from the "INAPP_ID" extra; it filters purchase updates and is the product id in most
     * failure reports.
     */
    private String product_id;
    /**
     * Read from the "USER_PAYLOAD" extra and sent only to the payload request; the payload the
     * server returns, not this value, becomes the developer payload of the store flow.
     */
    private String user_payload;
    /**
     * Built and connected in initHelper; launchPurchase uses it only after setup has succeeded and
     * the server payload has arrived.
     */
    private PurchaseClient mPurchaseClient;
    /**
     * Starts empty; verifyPurchaseToServer sets it to the purchase's original JSON, and the verify
     * success callback reads it back to store under the order id.
     */
    private String SinglePurchaseData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        Bundle extras = getIntent().getExtras();
        product_id = extras.getString("INAPP_ID");
        user_payload = extras.getString("USER_PAYLOAD");

        initHelper();
    }

    /**
     * Shared by the client, setup and verify callbacks; each sets it to the failure it is about to
     * report.
     */
    MarketFailException error;

    private void initHelper() {

        // The init map supplies the ONE store license key here and the ONE store application id
        // during verification.
        final Map<String, Object> purchaseInitMap = ((PPImpl) PPImpl.getInstanceIfValid()).getPurchaseInitMap();
        final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

                    @Override
                    public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
                        // Only a successful update with a non-null list is processed; purchases
                        // for other product ids are skipped without a report.
                        if (result.isSuccess() && purchases != null) {
                            for (PurchaseData purchase : purchases) {
                                if (product_id.equals(purchase.getProductId())) {
                                    PPLog.e("[PurchaseData] : " + purchases.toString());
                                    verifyPurchaseToServer(purchase);
                                }
                            }
                        } else {
                            PPLog.e("[onestore_inputActivity_connect] onError, 원스토어 서비스앱의 로그인이 필요합니다.");
                            // The raw response code is translated by createMarketException, for
                            // example code 1 becomes the user-cancel error.
                            error = createMarketException(result.getResponseCode());
                            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                            finish();
                        }
                    }
                };
        // The value under "android_onestore_license_key" is given to the client as its Base64
        // public key.
        mPurchaseClient = PurchaseClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .setBase64PublicKey((String) purchaseInitMap.get("android_onestore_license_key"))
                .build();

        // Connection is asynchronous, so nothing else happens until onSetupFinished or
        // onServiceDisconnected fires.
        mPurchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                if (result.isSuccess()) {

                    // A fresh transaction id goes with the product id and user payload to the
                    // server, whose IAPRequest carries the payload used to launch the flow.
                    String transactionId = ((PPImpl) PPImpl.getInstanceIfValid()).generateTransactionID();
                    PPCore.getInstance().requestOnestoreIapPayload(product_id, user_payload, transactionId,
                            new ApiCallbackAdapter<IAPRequest>() {
                                @Override
                                public void onSuccess(IAPRequest result) {
                                    super.onSuccess(result);
                                    launchPurchase(product_id, result.getPayload());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Payload request failures pass the original Throwable through
                                    // unchanged instead of wrapping it in a MarketFailException.
                                    JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), e);
                                    finish();
                                }
                            });

                } else if (result.getResponseCode() == 10) {
                    // Setup code 10 gets the same need-login error that createMarketException
                    // gives for 10.
                    PPLog.e("[onestore_inputActivity_connect] onError, 원스토어 서비스앱의 로그인이 필요합니다.");
                    error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_LOGIN_V6);
                    JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                    finish();
                } else if (result.getResponseCode() == 11) {
                    PPLog.e("[onestore_inputActivity_connect] onError, 원스토어 서비스앱의 업데이트가 필요합니다.");
                    error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_UPDATE_V6);
                    JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                    finish();
                } else {
                    // Setup codes other than 10 and 11 all become the unknown error here; the full
                    // table in createMarketException is used only for purchase updates.
                    PPLog.e("[onestore_inputActivity_connect] onError. unKnown : " + result.getResponseCode());
                    error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UNKNOWN_V6);
                    JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                    finish();
                }
            }

            @Override
            public void onServiceDisconnected() {
                // Fires on any later loss of the service, so a disconnect during the flow also
                // ends the activity with a binding failure.
                PPLog.e("[onestore_inputActivity_connect] Service disconnected");
                error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_BINDING_FAIL_V6);
                JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                finish();
            }
        });
    }

    private void launchPurchase(String productId, String user_payload) {

        // The product name is left empty and the type is fixed to "inapp"; the developer payload
        // is the server-issued one.
        PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
                .setProductId(productId)
                .setProductName("")
                .setProductType("inapp")
                .setDeveloperPayload(user_payload)
                .build();

        // The store UI is started from this activity; its outcome returns through the
        // purchasesUpdatedListener built in initHelper.
        mPurchaseClient.launchPurchaseFlow(PPPurchaseOnestoreInputV6Activity.this, purchaseFlowParams);
    }

    private void verifyPurchaseToServer(PurchaseData purchase) {
        // Built up key by key; if a put fails, the catch reports the failure and finishes.
        JSONObject object = new JSONObject();

        try {
            Map<String, Object> purchaseInitMap = ((PPImpl) PPImpl.getInstanceIfValid()).getPurchaseInitMap();
            object.put("appId", PPCore.getInstance().getConfig().appId);
            // The same application id value is sent under both "onestore_app_id" and
            // "storeInAppId".
            object.put("onestore_app_id", (String) purchaseInitMap.get("android_onestore_application_id"));
            object.put("storeId", purchase.getProductId());
            object.put("orderId", purchase.getOrderId());
            object.put("purchaseId", purchase.getPurchaseId());
            object.put("purchaseToken", purchase.getPurchaseToken());
            object.put("packageName", purchase.getPackageName());
            object.put("storeInAppId", (String) purchaseInitMap.get("android_onestore_application_id"));

            // Kept so the raw store record can be stored once the server confirms the purchase.
            SinglePurchaseData = purchase.getOriginalJson();

        } catch (Exception e) {
            e.printStackTrace();
            PPLog.e("[onestore_inputActivity_PurchaseAsync] json put fail " + e.toString());
            error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL_V6);
            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
            finish();
        }

        PPLog.e("[onestore_inputActivity_NeonVerify] start");
        // The verification request body is the JSON object's string form.
        PPCore.getInstance().requestOnestoreVerifyAfterPaymentV5(object.toString(), new ApiCallbackAdapter<List<IAPResult>>() {
            @Override
            public void onSuccess(List<IAPResult> result) {
                PPLog.e("[onestore_inputActivity_NeonVerify] success : " + result.toString());
                // Only the first entry of the returned list decides the outcome.
                IAPResult iapResult = result.get(0);
                PPLog.e("[onestore_inputActivity_NeonVerify] IAPResult : " + result.toString());
                // A false result reports a verify error using the server's product id and time
                // rather than product_id and the clock.
                if (iapResult.getResult()) {

                    // Keyed by the verified order id, so the raw purchase JSON can later be looked
                    // up from the order id in the success callback.
                    OnestoreUtil.purchaseDataMap.put(iapResult.getOrderId(), SinglePurchaseData);

                    // The order id is passed twice, and the boolean argument is fixed to false for
                    // this path.
                    JSONManager.invokeOnPurchase_onestore(iapResult.getProductId(),
                            iapResult.getOrderId(),
                            iapResult.getProductType(),
                            iapResult.getPayId(),
                            iapResult.getDeveloperPayload(),
                            iapResult.getUserPayload(),
                            iapResult.getPurchaseToken(),
                            iapResult.getTime(),
                            false,
                            iapResult.getOrderId(),
                            iapResult.getPurchaseId());
                } else {
                    PPLog.e("pp registerOnestoreMarketV5 result false");
                    JSONManager.invokeOnPurchaseFail(iapResult.getProductId(), iapResult.getTime(), new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_VERIFY_ERROR));
                }
                // Runs after both branches, so the activity closes whatever the verification
                // result.
                finish();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.e("[onestore_inputActivity_NeonVerify] fail " + e.toString());
                // The description map records the transport error text for the caller.
                error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL_V6, Util.newMap("description", "purchase verifyStore onError: " + e.toString()));
                JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                finish();
            }
        });
    }

    // Maps a ONE store IAP response code to the matching market failure.
    private MarketFailException createMarketException(int responseCode) {
        // Codes 1 to 14, 99999 and 1001 to 1009 each have their own error; for example 1002 gives
        // the signature-verification error, while an unlisted code such as 15 falls to default and
        // gives the unknown error.
        switch (responseCode) {
            case 1:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_USERCANCEL_V6);
            case 2:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SERVICE_UNAVAILABLEL_V6);
            case 3:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_BILLING_UNAVAILABLE_V6);
            case 4:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ITEM_UNAVAILABLE_V6);
            case 5:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_DEVLOPER_ERR_V6);
            case 6:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ERR_V6);
            case 7:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ALREADY_OWNED_V6);
            case 8:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NOT_OWNED_V6);
            case 9:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL_V6);
            case 10:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_LOGIN_V6);
            case 11:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_UPDATE_V6);
            case 12:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SECURITY_ERR_V6);
            case 13:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_BLOCKED_APP_V6);
            case 14:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NOT_SUPPORT_SANDBOX_V6);
            case 99999:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_EMERGENCY_ERROR_V6);
            case 1001:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_DATA_PARSING_V6);
            case 1002:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SIGNATURE_VERIFICATION_V6);
            case 1003:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ILLEGAL_ARGUMENT_V6);
            case 1004:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UNDEFINED_CODE_V6);
            case 1005:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SIGNATURE_NOT_VALIDATION_V6);
            case 1006:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UPDATE_OR_INSTALL_V6);
            case 1007:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SERVICE_DISCONNECTED_V6);
            case 1008:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FEATURE_NOT_SUPPORTED_V6);
            case 1009:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SERVICE_TIMEOUT_V6);
            default:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UNKNOWN_V6);
        }
    }
}
