package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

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
 * 구글 결제 :    입점한 스토어에 구글의 로컬 금액을 가져오기 위한 액티비티
 * 인앱, 구독
 * BillingClient 이용의 결제 비동기식 처리 지원
 * */

public class PPPurchaseGoogleLocalPrice extends PPBaseActivity implements PurchasesUpdatedListener {

	private final String TAG = "pplus_gg_payment";
	private final int REQ_PURCHASE = 100;
	private final int REQ_INCOMPLETE = 101;

	// variable
	private BillingClient billingClient;
	private ArrayList<String> additionalSkuList;
	private ArrayList<String> inputSkuList;
	private long measureTime;//전달받은 timeout 시간
	private int count;//여러 아이템 파악을 위한 카운트
	private boolean taskResult;//task 결과값
	private String currency_code;//가져온 currency 값 저장
	private boolean timeResult;//시간타임값
	private ArrayList<String> productList;
	private boolean isSubs;
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PPLog.d(TAG, "onCreate");
		Util.FullScreencall(this);
		//변수 초기화
		additionalSkuList = new ArrayList<String>();
		inputSkuList = new ArrayList<String>();
		timeResult = false;
		taskResult = false;

		messageHandler = new Handler();
		//timeout 시간 쓰레드 생성
		TimerTask timeoutTask = new TimerTask() {
			@Override
			public void run() {
				if(!taskResult){
					//app 에서 타임에 프로세스를 종료한 것으로 판단함.
					//스레드가 종료된 후에 callback 처리
					timeResult = true;
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							// 9 is the value createMarketException maps to API_ERR_TIMEOUT.
							JSONManager.invokeOnLocalPriceFail("", createMarketException(9));
							PPLog.e( "Timeout event occur");
							finish();
						}
					});
				}
				PPLog.e("Timeout event terminate");
			}
		};
		//인텐트 값 파싱
		Bundle extras = getIntent().getExtras();
		isSubs = extras.getBoolean("isSubs");
		try {
			//timeout 시간 설정
			measureTime = extras.getLong("measure");
			// A measure of 0, or a missing extra, means no timeout is armed.
			if (measureTime != 0) {
				Timer mTimer = new Timer();
				mTimer.schedule(timeoutTask, measureTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//접근
		initExtraAndGoogleIAP();
	}
	//일차 접근
	private void initExtraAndGoogleIAP() {
		Bundle extras = getIntent().getExtras();
		PPImpl service = (PPImpl) PPImpl.getInstanceIfValid();
		if (extras == null || service == null) {
			if(!timeResult){
				taskResult = true;
				finish();
			}
			return;
		}
		//넘어온 inapplist 가져오기
		additionalSkuList = (ArrayList<String>) getIntent().getSerializableExtra("INAPP_ID");
		//비어있는 리스트 파악
		Iterator<String> iter = additionalSkuList.iterator();
		while (iter.hasNext()) {
			if(iter.next().equals("")) {
				iter.remove();
			}
		}
		//전달받은 product 가 없을 때
		if(additionalSkuList.isEmpty()) {
			JSONManager.invokeOnLocalPriceFail("", createMarketException(-1003));
			taskResult = true;
			finish();
			return;
		}
		/// Create Billing Client
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		//Start setup. This is asynchronous and the specified listener will be called once setup completes.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				PPLog.d(TAG, "startSetup onIabSetupFinished : " + billingResult);
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ) {
					PPLog.e(TAG, "startSetup error : " + billingResult);
					if(!timeResult){
						billingClient.endConnection();
						callDelegateAndFinish(createMarketException(billingResult.getResponseCode()),false);
						taskResult = true;
						return;
					}
				}
				//과정없이 inventory 접근
				count = 0;
				currency_code = "";
				productList = new ArrayList<String>();
				retry();
			}
			@Override
			public void onBillingServiceDisconnected() {
				PPLog.e("The BillingClient is fail. Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
			}
		});
	}
	//inventory 접근, 19개 씩 batch 처리
	private void queryinventory() {
		SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		if (isSubs) {
			builder.setSkusList(inputSkuList).setType(BillingClient.SkuType.SUBS);
		} else {
			builder.setSkusList(inputSkuList).setType(BillingClient.SkuType.INAPP);
		}
		billingClient.querySkuDetailsAsync(builder.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
						PPLog.e( "Query SkuDetail is done");
						// A null result is reported as BILLING_UNAVAILABLE.
						if (billingResult == null) {
							billingClient.endConnection();
							callDelegateAndFinish(createMarketException(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE),false);
							taskResult = true;
							return;
						}
						// With no details returned, whatever earlier batches collected is reported
						// as a success and no further batches are queried.
						if(list == null){
							//Empty SkuDetails
							billingClient.endConnection();
							JSONManager.invokeOnLocalPrice(productList, currency_code);
							taskResult = true;
							billingClient.endConnection();
							finish();
							return;
						}
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							PPLog.e( TAG, "queryInventoryAsync error : " + billingResult);
							if(!timeResult){
								JSONManager.invokeOnLocalPriceFail(billingResult.getDebugMessage(), createMarketException(billingResult.getResponseCode()));
								taskResult = true;
								billingClient.endConnection();
								finish();
								return;
							}
						}
						//localprice catch
						for(int i =0; i< inputSkuList.size();i++) {
							//response items parse per split, currency_code lead
							//wrong registered product will not a returned
							try {
								String price = list.get(i).getPrice();
								String sku = list.get(i).getSku();
								PPLog.e("인앱결제테스트 디테일 : ", list.get(i).toString());
								PPLog.e("인앱결제테스트 price : ", list.get(i).getPrice());
								PPLog.e("인앱결제테스트 productid : ", list.get(i).getSku());
								PPLog.e("인앱결제테스트 currency : ", list.get(i).getPriceCurrencyCode());
								PPLog.e("인앱결제테스트 micro_price : ", String.valueOf(list.get(i).getPriceAmountMicros()));
								// currency_code keeps the value of the last item read, so all
								// items are expected to share one currency.
								currency_code = list.get(i).getPriceCurrencyCode();
								// productList is a flat list of triples per product: sku, price in
								// micros, formatted price.
								productList.add(sku);
								productList.add(String.valueOf(list.get(i).getPriceAmountMicros()));
								//대만 예외처리
								if("TWD".equals(currency_code) && !price.contains("NT")){
									price = "NT"+price;
								}
								productList.add(price);
							} catch (Exception e) {
								PPLog.e("Wrong registered inapp_id : ", inputSkuList.get(i).toString());
								e.printStackTrace();
							}
						}
						// Cleared here because retry() appends the next batch to this same list.
						inputSkuList.clear();
						retry();
					}
				}
		);
	}

	//재실행 index 설정
	//리스트 특정 리스트만큼 재실행이 필요할 때의 코드
	private void retry() {
		// Batches hold 19 ids. With 40 ids: count 0 takes 0..18, count 1 takes 19..37, count 2
		// takes 38..39, and at count 3 the check 3 < 40/19+1 fails so the collected prices are
		// delivered.
		int index = ((20 - 1) * (count + 1) < additionalSkuList.size()) ? (20 - 1)
				* (count + 1)
				: additionalSkuList.size();
		int start = (20-1) * (count);
		for (int i = start; i < index; i++) {
			inputSkuList.add(additionalSkuList.get(i).toString());
		}
		// count is raised before the query so the next retry() call reads the next window.
		if (count < additionalSkuList.size() / (20 - 1) + 1) {
			++count;
			queryinventory();
		} else {
			//managed process is done.
			if(!timeResult) {
				JSONManager.invokeOnLocalPrice(productList, currency_code);
				taskResult = true;
				billingClient.endConnection();
				finish();
			}
		}
	}
	/** 에러코드 세팅 */
	private MarketFailException createMarketException(int responseCode) {
		MarketFailException marketFailException;
		switch (responseCode) {
			// Both 1 and the empty-list code -1003 map to the empty-parameter error.
			case 1:
			case -1003:
				marketFailException = new MarketFailException(ErrorCode.API_ERR_EMPTY_PARAMETER);
				break;
			case -1004:
				marketFailException = new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);
				break;
			case -1005:
				marketFailException = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
				break;
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:                   //	Billing API version is not supported for the type requested
				marketFailException = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
				break;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:                      //	Requested product is not available for purchase
				marketFailException = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
				break;
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR://	Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
				marketFailException = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
				break;
			case BillingClient.BillingResponseCode.ERROR://	Fatal error during the API action
				marketFailException = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
				break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:                    //	Failure to purchase since item is already owned
				marketFailException = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
				break;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:                        //	Failure to consume since item is not owned
				marketFailException = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
				break;
			// Value passed by the timeout task.
			case 9:     // timeout 설정
				marketFailException = new MarketFailException(ErrorCode.API_ERR_TIMEOUT);
				break;
			default:
				marketFailException = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
		}
		return marketFailException;
	}
	//메세지 처리 및 최종적으로 delegate 호출 & 종료
	private void callDelegateAndFinish(MarketFailException marketException, boolean popUp) {
		//해당 정보가 노출이 되는 경우 call back 
		if(popUp){
			if (marketException.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
				JSONManager.invokeOnLocalPriceFail("",marketException);
				finish();
			} else {
				String message;
				if (marketException.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code))
					message = getString(R.string.pp_googleplay_iab_unsupported, marketException.resultCode);
				else if (marketException.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code))
					message = getString(R.string.pp_googleplay_iab_not_effectuate);
				else if (marketException.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code))
					message = getString(R.string.pp_googleplay_iab_already_owned_subs_item);
				else
					message = getString(R.string.pp_googleplay_iab_errcode, marketException.resultCode);

				JSONManager.invokeOnLocalPriceFail("",marketException);
				PPLog.e(message);
				finish();
			}
		//alert 를 띄우지 않는 경우
		}else{
			JSONManager.invokeOnLocalPriceFail("",marketException);
			finish();
		}
	}

	//기본
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PPLog.d(TAG, "onDestroy");
	}

	//finish 처리
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes close the activity whatever the result.
		if (requestCode == REQ_PURCHASE) {
			//requestcode , result 와 상관없음.
			finish();
		} else if (requestCode == REQ_INCOMPLETE) {
			finish();
		}
	}
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

	}
}
