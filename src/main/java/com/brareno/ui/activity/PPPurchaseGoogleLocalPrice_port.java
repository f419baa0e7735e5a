/*
 * Fetches localized store prices for a list of product ids through the Play Billing client and
 * hands them back through JSONManager. onCreate reads the extras, arms an optional timeout timer
 * and connects the billing client. Once setup succeeds, retry and queryinventory call each other:
 * ids go out in batches of 19, and results are appended to productList until every batch is done.
 * The outcome goes to invokeOnLocalPrice or invokeOnLocalPriceFail, and then the activity
 * finishes. The timeResult and taskResult flags are read and set by both the timer thread and the
 * callbacks, so each side can see whether the other has already reported.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Launched with the extras isSubs, measure and INAPP_ID. It registers itself as the billing
 * client's purchase listener.
 */
public class PPPurchaseGoogleLocalPrice_port extends Activity implements PurchasesUpdatedListener {
	private final String TAG = "pplus_gg_payment";
	private final int REQ_PURCHASE = 100;
	private final int REQ_INCOMPLETE = 101;
	private ArrayList<String> additionalSkuList; // 인앱 리스트
	private ArrayList<String> inputSkuList; // 인앱 리스트 임시 저장소
	/**
	 * Number of 19-id batches already sent; retry uses it to pick the next slice of
	 * additionalSkuList.
	 */
	private int count;
	private long measureTime; // 타임아웃 시간
	private boolean timeResult; // 타임아웃
	private boolean taskResult; // 작업 완료
	/**
	 * Cached SDK level; the immersive flags are applied only on KitKat or later.
	 */
	private int currentApiVersion;
	/**
	 * Created on the main thread in onCreate so the timer thread can post the timeout report back
	 * to it.
	 */
	private Handler messageHandler;
	private BillingClient billingClient;
	/**
	 * Flat result list filled in groups of three per product: id, price in micros as a string,
	 * then the display price.
	 */
	private ArrayList<String> productList;
	private boolean isSubs;
	/**
	 * Currency code of the last product parsed; only this one code is reported for the whole list.
	 */
	private String currency_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPLog.d(TAG, "onCreate");
		Util.FullScreencall(this);

		currentApiVersion = android.os.Build.VERSION.SDK_INT;
		// Hides the system bars in sticky immersive mode. The listener below re-applies the same
		// flags whenever the FULLSCREEN bit is cleared, that is, when the bars come back.
		if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			final View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					}
				}
			});
		}

		additionalSkuList = new ArrayList<String>();
		inputSkuList = new ArrayList<String>();
		timeResult = false;
		taskResult = false;
		messageHandler = new Handler();

		// Runs on the Timer's thread. If no path has set taskResult yet, it marks the timeout and
		// posts a failure with internal code 9 onto the main thread. createMarketException maps
		// code 9 to API_ERR_TIMEOUT, and the activity then closes.
		TimerTask timeoutTask = new TimerTask() {
			@Override
			public void run() {
				if (!taskResult) {
					timeResult = true;
					messageHandler.post(new Runnable() {
						public void run() {
							JSONManager.invokeOnLocalPriceFail("", createMarketException(9));
							PPLog.e("Timeout event occur");
							finish();
						}
					});
				}
				PPLog.e("Timeout event terminate");
			}
		};
		Bundle extras = getIntent().getExtras();

		isSubs = extras.getBoolean("isSubs");

		// A measure of 0 arms no timeout, and getLong also returns 0 when the extra is absent. Any
		// other value fires the task once after that many milliseconds.
		try {
			measureTime = extras.getLong("measure");
			if (measureTime != 0L) {
				Timer t = new Timer();
				t.schedule(timeoutTask, measureTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		initExtraAndGoogleIAP();
	}

	/**
	 * Validates the input and starts the billing connection. With no extras or no valid PPImpl
	 * instance, it finishes without reporting anything.
	 */
	private void initExtraAndGoogleIAP() {
		Bundle extras = getIntent().getExtras();
		PPImpl mPPImpl = (PPImpl) PPImpl.getInstanceIfValid();
		if (extras == null || mPPImpl == null) {
			if (!timeResult) {
				taskResult = true;
				finish();
			}
			return;
		} else {
			// Blank ids are removed in place. If nothing remains, the caller gets an
			// empty-parameter failure (-1003) instead of a query.
			additionalSkuList = (ArrayList<String>) getIntent().getSerializableExtra("INAPP_ID");
			Iterator<String> it = additionalSkuList.iterator();
			while (it.hasNext()) {
				String value = it.next();
				if (value.equals("")) {
					it.remove();
				}
			}
			if (additionalSkuList.isEmpty()) {
				JSONManager.invokeOnLocalPriceFail("", createMarketException(-1003));
				taskResult = true;
				finish();
				return;
			}


			billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult result) {
					PPLog.d(TAG, "startSetup onIabSetupFinished : " + result);

					if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) { // Oh noes, there was a problem.
						PPLog.e(TAG, "startSetup error : " + result);
						if (!timeResult) { //is Timeout occur, Do not trigger callback
							billingClient.endConnection();
							callDelegateAndFinish(createMarketException(result.getResponseCode()), false);
							taskResult = true;
							return;
						}
					}

					// Batch state is reset right before the first retry, so count starts at the
					// first slice and productList starts empty.
					count = 0;
					currency_code = "";
					productList = new ArrayList<String>();

					retry(); //start getProductDetail
				}

				@Override
				public void onBillingServiceDisconnected() {
					//When an error occurs in the BillingClient
					PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
				}
			});


		}
	}

	/**
	 * Queries details for the current batch in inputSkuList, as subscriptions or in-app items
	 * depending on isSubs. On success it parses the results and calls retry for the next batch.
	 */
	private void queryinventory() {
		final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		if (isSubs) {
			builder.setSkusList(inputSkuList).setType(BillingClient.SkuType.SUBS);
		} else {
			builder.setSkusList(inputSkuList).setType(BillingClient.SkuType.INAPP);
		}
		billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
				PPLog.e("Query SkuDetail is done");
				// A null result is reported as BILLING_UNAVAILABLE, which maps to a not-supported
				// failure.
				if (result == null) {
					billingClient.endConnection();
					callDelegateAndFinish(createMarketException(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), false);
					taskResult = true;
					return;
				}
				// A null list ends the chain early and delivers, as a success, whatever earlier
				// batches already collected.
				if (skuDetailsList == null) {
					JSONManager.invokeOnLocalPrice(productList,currency_code);
					taskResult = true;
					billingClient.endConnection();
					finish();
					return;
				}

				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					PPLog.e(TAG, "queryInventoryAsync error : " + result);
					if (!timeResult) {
						JSONManager.invokeOnLocalPriceFail(result.getDebugMessage(), createMarketException(result.getResponseCode()));
						taskResult = true;
						billingClient.endConnection();
						finish();
						return;
					}
				}

				// Walks by the requested count, not the returned count. If any entry throws,
				// including an index past the end when fewer details come back, the requested id
				// is logged, that entry is skipped and the rest continue.
				for (int i = 0; i < inputSkuList.size(); i++) { // 결과 파싱

					try {
						PPLog.e("인앱결제테스트 디테일 : ", skuDetailsList.get(i).toString());
						PPLog.e("인앱결제테스트 price : ", skuDetailsList.get(i).getPrice());
						PPLog.e("인앱결제테스트 productid : ", skuDetailsList.get(i).getSku());
						PPLog.e("인앱결제테스트 currency : ", skuDetailsList.get(i).getPriceCurrencyCode());
						PPLog.e("인앱결제테스트 micro_price : ", String.valueOf(skuDetailsList.get(i).getPriceAmountMicros()));

						currency_code = skuDetailsList.get(i).getPriceCurrencyCode();
						productList.add(skuDetailsList.get(i).getSku());
						productList.add(String.valueOf(skuDetailsList.get(i).getPriceAmountMicros()));

						// TWD prices without an NT marker get the prefix, so a returned "$30.00"
						// is stored as "NT$30.00".
						String locale_price = skuDetailsList.get(i).getPrice();
						if ("TWD".equals(currency_code) && !locale_price.contains("NT")) {
							locale_price = "NT" + locale_price;
						}
						productList.add(locale_price);
					} catch (Exception e) {
						PPLog.e("Wrong registered inapp_id : ", inputSkuList.get(i).toString());
						e.printStackTrace();
					}
				}
				// The batch is cleared before retry so the next slice is not appended to the ids
				// just sent.
				inputSkuList.clear();
				retry();
			}
		});
	}

	/**
	 * Fills inputSkuList with the next slice of up to 19 ids and queries it, or reports the
	 * collected list once count reaches size/19 + 1. For 45 ids: count 0 sends 0–18, count 1 sends
	 * 19–37 and count 2 sends 38–44. At count 3 the loop adds nothing and the result is delivered.
	 */
	private void retry() {
		// The slice end is capped at the list size so the last slice stops at the final id.
		int max = (count + 1) * 19;
		if (max < additionalSkuList.size()) {
			max = (count + 1) * 19;
		} else {
			max = additionalSkuList.size();
		}
		for (int i = count * 19; i < max; i++) {
			inputSkuList.add(additionalSkuList.get(i).toString());
		}
		if (count < (additionalSkuList.size() / 19) + 1) {
			count++;
			queryinventory();
		} else {
			// Reports only if the timeout has not already fired.
			if (!timeResult) {
				JSONManager.invokeOnLocalPrice(productList, currency_code);
				taskResult = true;
				finish();
			} else {
				return;
			}
		}
	}

	/**
	 * Maps billing response codes, plus the internal codes used here (9 for timeout, -1003 for an
	 * empty id list), to MarketFailException error codes. Any unlisted code becomes
	 * API_ERR_PAY_GOOGLE_UNKNOWN.
	 */
	private MarketFailException createMarketException(int errCode) {
		switch (errCode) {
			case 1: {
				return new MarketFailException(ErrorCode.API_ERR_EMPTY_PARAMETER);
			}
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
				return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
			}
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
				return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
			}
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
				return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
			}
			case BillingClient.BillingResponseCode.ERROR: {
				return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
			}
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {//이미 아이템을 가지고 있었음을 알려주는 값
				return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
			}
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:{//가지고 있지 않은 아이템임을 알려주는 값
				return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
			}
			case 9:
				return new MarketFailException(ErrorCode.API_ERR_TIMEOUT);//request timeout

			case -1004:
				return new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);
			case -1005:
				return new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);// outted purchase activity
			case -1003:
				return new MarketFailException(ErrorCode.API_ERR_EMPTY_PARAMETER);//additionalSkuList is empty
			default:
				return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
		}
	}

	/*
	 * 실패 결과값을 전달하고 종료
	 */
	private void callDelegateAndFinish(MarketFailException cause, boolean isResultError) {
		// Every branch reports through invokeOnLocalPriceFail with an empty message and then
		// finishes. When isResultError is true, the localized message chosen from the result code
		// is only logged. Callers in this class pass false.
		if (isResultError) {
			if (cause.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
				JSONManager.invokeOnLocalPriceFail("", cause);
				finish();
			} else {
				String message;
				if (cause.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code)) {
					message = getString(R.string.pp_googleplay_iab_unsupported, cause.resultCode);
				} else if (cause.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code)) {
					message = getString(R.string.pp_googleplay_iab_not_effectuate);
				} else if (cause.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code)) {
					message = getString(R.string.pp_googleplay_iab_already_owned_subs_item);
				} else {
					message = getString(R.string.pp_googleplay_iab_errcode, cause.resultCode);
				}
				JSONManager.invokeOnLocalPriceFail("", cause);
				PPLog.e(message);
				finish();
			}
		} else {
			JSONManager.invokeOnLocalPriceFail("", cause);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PPLog.d(TAG, "onDestroy");
	}

	/**
	 * Back closes immediately without reporting a result.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Closes on either request code; any other code leaves the activity open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_PURCHASE)
			finish();
		if (requestCode == REQ_INCOMPLETE)
			finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * Every exit in this class goes through here; passing 0, 0 removes the closing animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Left empty: this class launches no purchase, so purchase updates are not handled.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

	}
}
