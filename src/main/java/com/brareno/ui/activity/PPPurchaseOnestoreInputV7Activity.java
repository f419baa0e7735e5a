/*
 * Runs one in-app purchase of the product named in the launching intent through the
 * com.gaa.sdk.iap PurchaseClient, has the backend verify it, and reports the outcome through
 * JSONManager before finishing. onCreate reads the product id and user payload, then initHelper
 * builds the client with the license key from PPImpl's purchase init map and connects. After a
 * successful connection a developer payload is fetched from the backend and launchPurchase opens
 * the store flow. Its result comes back to the purchases-updated listener, which passes each
 * matching PurchaseData to verifyPurchaseToServer. Failure paths report invokeOnPurchaseFail with
 * a MarketFailException or the thrown error, then finish the activity.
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

public class PPPurchaseOnestoreInputV7Activity extends Activity{
	
	/**
	 * Built in initHelper; launchPurchase uses it only after startConnection reports a successful
	 * setup.
	 */
	private PurchaseClient mPurchaseClient;
	/**
	 * Taken from the INAPP_ID extra; used to pick matching purchases out of store updates and as
	 * the product id in most fail callbacks.
	 */
	private String product_id;
	private String user_payload;
	/**
	 * Original JSON of the purchase being verified, written in verifyPurchaseToServer and read
	 * later by the async verify callback to cache it under the order id.
	 */
	private String SinglePurchaseData = "";

	/**
	 * Holds the most recent failure built before it is passed to invokeOnPurchaseFail.
	 */
	MarketFailException error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry extras, and INAPP_ID must be present because the
		// listener calls product_id.equals.
		Bundle bundle =  getIntent().getExtras();
		product_id = bundle.getString("INAPP_ID");
		user_payload = bundle.getString("USER_PAYLOAD");
		
		// The purchase starts right away; there is no other entry point into the flow.
		initHelper();
	}
	
	/**
	 * Needs a valid PPImpl instance, since its purchase init map supplies the client's license
	 * key.
	 */
	private void initHelper(){
		PPImpl impl = (PPImpl)PPImpl.getInstanceIfValid();
		Map<String, Object> param = impl.getPurchaseInitMap();
		
		PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases) {
				// A successful update with a null list is treated like a failure and goes to the
				// else branch.
				if (iapResult.isSuccess() && purchases != null) {				
					for (PurchaseData data : purchases) {
						// Only purchases of this product are verified; with purchases A and B and
						// product_id B, only B is sent to the server.
						if(product_id.equals(data.getProductId())) {
							PPLog.e("[PurchaseData] : "+purchases.toString());
							verifyPurchaseToServer(data);
						}
					}
				} else {
					PPLog.e("[onestore_inputActivity_purchase_activity] onError, 원스토어 결제 실패");
					// The store's response code is turned into a matching ErrorCode by
					// createMarketException.
					error = createMarketException(iapResult.getResponseCode());
					JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
					finish();
				}
			}
		};
		
		// The listener must be set before the build so that results of launchPurchaseFlow reach
		// it.
		mPurchaseClient = PurchaseClient.newBuilder(this)
				.setListener(purchaseUpdateListener)
				.setBase64PublicKey((String) param.get("android_onestore_license_key"))
				.build();
				
		// Setup is asynchronous; every purchase step waits for onSetupFinished.
		mPurchaseClient.startConnection(new PurchaseClientStateListener() {
			@Override
			public void onSetupFinished(IapResult iapResult) {
				if (iapResult.isSuccess()) {
					PPImpl impl = (PPImpl)PPImpl.getInstanceIfValid();
					// A new transaction id is made for each attempt and sent with the product and
					// user payload so the backend can return the developer payload.
					final String transactionId = impl.generateTransactionID();
					PPCore.getInstance().requestOnestoreIapPayload(product_id, user_payload, transactionId, new ApiCallbackAdapter<IAPRequest>() {
						@Override
						public void onSuccess(IAPRequest iapRequest) {
							super.onSuccess(iapRequest);
							// The payload returned by the server, not user_payload, becomes the
							// developer payload in the store flow.
							launchPurchase(product_id, iapRequest.getPayload());
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(),e);
							finish();
						}
					});
				} else {
					// 10: login to the store app required, 11: store app update required
					if (iapResult.getResponseCode() == 10) {
						PPLog.e("[onestore_inputActivity_connect] onError, 원스토어 서비스앱의 로그인이 필요합니다.");
						error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_LOGIN);
						JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(),error);
						finish();
					} else if (iapResult.getResponseCode() == 11) {
						PPLog.e("[onestore_inputActivity_connect] onError, 원스토어 서비스앱의 업데이트가 필요합니다.");
						error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_UPDATE);
						JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(),error);
						finish();
					} else {
						// Setup codes other than 10 and 11 are all reported as
						// API_ERR_PAY_ONESTORE_UNKNOWN.
						PPLog.e("[onestore_inputActivity_connect] onError. unKnown : " + iapResult.getResponseCode());
						error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UNKNOWN);
						JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(),error);
						finish();
					}
				}
			}

			@Override
			public void onServiceDisconnected() {
				// Losing the binding to the store service ends the purchase with a binding
				// failure.
				PPLog.e("[onestore_inputActivity_connect] Service disconnected");
				error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_BINDING_FAIL);
				JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(),error);
				finish();
			}
		});
	}


	/**
	 * Opens the store purchase screen for a managed "inapp" product with an empty product name,
	 * hosted by this activity; the result arrives in the purchases-updated listener.
	 */
	private void launchPurchase(String productId, String payload) {
		PurchaseFlowParams purchaseFlowParams = null;
		purchaseFlowParams = PurchaseFlowParams.newBuilder()
				.setProductId(productId)
				.setProductName("")
				.setProductType("inapp")
				.setDeveloperPayload(payload)
				.build();

		mPurchaseClient.launchPurchaseFlow(this, purchaseFlowParams);
	}
	
	/**
	 * Builds a JSON body from the purchase fields, the configured appId and the application id
	 * from the init map (sent under both onestore_app_id and storeInAppId). It posts this body to
	 * requestOnestoreVerifyAfterPaymentV5 and reports the verdict.
	 */
	private void verifyPurchaseToServer(PurchaseData data) {
		final JSONObject jsonObject = new JSONObject();
		try {
			PPImpl impl = (PPImpl)PPImpl.getInstanceIfValid();
			Map<String, Object> param = impl.getPurchaseInitMap();

			jsonObject.put("appId", PPCore.getInstance().getConfig().appId);
			jsonObject.put("onestore_app_id", (String)param.get("android_onestore_application_id"));
			jsonObject.put("storeId", data.getProductId());
			jsonObject.put("orderId", data.getOrderId());
			jsonObject.put("purchaseId", data.getPurchaseId());
			jsonObject.put("purchaseToken", data.getPurchaseToken());
			jsonObject.put("packageName", data.getPackageName());
			jsonObject.put("storeInAppId", (String)param.get("android_onestore_application_id"));

			// Saved in a field because the verify callback runs later and caches this raw data on
			// success.
			SinglePurchaseData = data.getOriginalJson();
		} catch (Exception e) {
			e.printStackTrace();
			PPLog.e("[onestore_inputActivity_PurchaseAsync] json put fail "+e.toString());
			error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL);
			JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(),error);
			finish();
		}
		
		PPLog.e("[onestore_inputActivity_NeonVerify] start");
		PPCore.getInstance().requestOnestoreVerifyAfterPaymentV5(jsonObject.toString(), new ApiCallbackAdapter<List<IAPResult>>(){
			@Override
			public void onSuccess(List<IAPResult> iapResultList) {
				PPLog.e("[onestore_inputActivity_NeonVerify] success : "+iapResultList.toString());
				// Only the first entry of the list decides the outcome.
				IAPResult result = iapResultList.get(0);
				
				PPLog.e("[onestore_inputActivity_NeonVerify] IAPResult : "+iapResultList.toString());
				if(result.getResult()){
					// The raw purchase JSON is cached under the verified order id before the
					// success callback runs, so it is already there when the callback fires.
					OnestoreUtil.purchaseDataMap.put(result.getOrderId(), SinglePurchaseData);
					JSONManager.invokeOnPurchase_onestore(result.getProductId(), result.getOrderId(),
							result.getProductType(), result.getPayId(), result.getDeveloperPayload(), 
							result.getUserPayload(), result.getPurchaseToken(), result.getTime(),
							false, result.getOrderId(), result.getPurchaseId()); 
				}else {
					PPLog.e("pp registerOnestoreMarketV5 result false");
					JSONManager.invokeOnPurchaseFail(result.getProductId(), result.getTime(), 
							new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_VERIFY_ERROR));
				}
				// The activity closes whether verification passed or failed.
				finish();
			}
		
			@Override
			public void onError(Throwable e) {
				PPLog.e("[onestore_inputActivity_NeonVerify] fail "+e.toString());
				// The description keeps the original error text inside the reported
				// MarketFailException.
				error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL, Util.newMap(
						"description", "purchase verifyStore onError: " + e.toString()));
				JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
				finish();
			}
		});
	}
	
	// Maps a store response code to the matching error
	private MarketFailException createMarketException(int responseCode) {
		// For example, code 1 maps to API_ERR_PAY_ONESTORE_USERCANCEL and 1009 to SERVICE_TIMEOUT;
		// any code without a case, such as 15, falls to UNKNOWN.
		switch (responseCode) {
		case 1: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_USERCANCEL);
		}

		case 2: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SERVICE_UNAVAILABLEL);
		}
		case 3: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_BILLING_UNAVAILABLE);
		}
		case 4: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ITEM_UNAVAILABLE);
		}
		case 5: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_DEVLOPER_ERR);
		}
		case 6: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ERR);
		}
		case 7: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ALREADY_OWNED);
		}
		case 8: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NOT_OWNED);
		}
		case 9: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL);
		}
		case 10: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_LOGIN);
		}
		case 11: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_UPDATE);
		}
		case 12: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SECURITY_ERR);
		}
		case 13: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_BLOCKED_APP);
		}
		case 14: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NOT_SUPPORT_SANDBOX);
		}

		case 99999: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_EMERGENCY_ERROR);
		}

		case 1001: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_DATA_PARSING);
		}
		case 1002: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SIGNATURE_VERIFICATION);
		}
		case 1003: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ILLEGAL_ARGUMENT);
		}
		case 1004: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UNDEFINED_CODE);
		}
		case 1005: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SIGNATURE_NOT_VALIDATION);
		}
		case 1006: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UPDATE_OR_INSTALL);
		}
		case 1007: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SERVICE_DISCONNECTED);
		}
		case 1008: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FEATURE_NOT_SUPPORTED);
		}
		case 1009: {
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SERVICE_TIMEOUT);
		}

		default:
			return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UNKNOWN);
		}
	}
	
}
