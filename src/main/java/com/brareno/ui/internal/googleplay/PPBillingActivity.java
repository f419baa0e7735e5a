package com.brareno.ui.internal.googleplay;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPRequest2;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * The Google Play purchase that PPPurchaseActivity opens (by name) for the GOOGLEPLAY market: gets a pay id from the
 * platform, runs the store's purchase flow, has the platform verify what was bought, and answers onPurchase / onPurchaseFail.
 */
public class PPBillingActivity extends Activity implements PurchasesUpdatedListener {
	private BillingClient billingClient;
	private String inappId;
	private String payId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		inappId = extras.getString("INAPP_ID");

		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					fail(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED));
					return;
				}
				PPCore.getInstance().getGoogleIAPRequestInfoV3(inappId, extras.getString("USER_TID"), extras.getString("USER_PAYLOAD"),
						new ApiCallbackAdapter<GoogleIAPRequest2>() {
							@Override
							public void onSuccess(GoogleIAPRequest2 request) {
								payId = request.getPayId();
								launch("subs".equals(request.getUseType()) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
							}

							@Override
							public void onError(Throwable e) {
								fail(e);
							}
						});
			}

			@Override
			public void onBillingServiceDisconnected() {
				fail(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR));
			}
		});
	}

	private void launch(String skuType) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(inappId)).setType(skuType).build();
		billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
				if (list == null || list.isEmpty()) {
					fail(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE));
				} else {
					billingClient.launchBillingFlow(PPBillingActivity.this, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
				}
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		switch (billingResult.getResponseCode()) {
			case BillingClient.BillingResponseCode.OK:
				if (purchases != null && !purchases.isEmpty()) {
					verify(purchases);
					return;
				}
				fail(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN));
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				fail(new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL));
				break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				fail(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED));
				break;
			default:
				fail(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR));
				break;
		}
	}

	private void verify(List<Purchase> purchases) {
		JSONArray orders = null;
		for (Purchase purchase : purchases) {
			orders = Utility.getAccArrayParamsOne(orders, purchase.getOriginalJson(), purchase.getSignature());
		}
		String signedData = "{\"orders\":" + orders + "}";
		PPCore.getInstance().registerProductOfGooglePlayMarketV4_NEW("notelk", signedData, payId, new ApiCallbackAdapter<List<GoogleIAPResult>>() {
			@Override
			public void onSuccess(List<GoogleIAPResult> results) {
				for (GoogleIAPResult result : results) {
					if (result.getResult()) {
						JSONManager.invokeOnPurchase(result.getProductId(), result.getOrderId(), result.getProductType(), result.getPayId(),
								result.getDeveloperPayload(), result.getUserPayload(), result.getPurchaseToken(), result.getTime(),
								result.getSubs_auto_renewing_yn(), result.getSubs_start_datetime(), result.getSubs_expire_datetime(), false);
					} else {
						JSONManager.invokeOnPurchaseFail(inappId, result.getTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
					}
				}
				close();
			}

			@Override
			public void onError(Throwable e) {
				fail(e);
			}
		});
	}

	private void fail(Throwable e) {
		JSONManager.invokeOnPurchaseFail(inappId, System.currentTimeMillis(), e);
		close();
	}

	private void close() {
		billingClient.endConnection();
		finish();
	}
}
