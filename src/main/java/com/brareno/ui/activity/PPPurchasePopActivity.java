/*
 * Shows a wait dialog that cannot be cancelled while a completed Google Play purchase, passed in
 * as signed data and a signature, is registered with the backend, and reports the result through
 * JSONManager. Timeout and request-failure errors trigger another try after 3 seconds, and other
 * errors are reported as a failure. The static sPopActivity marks an active instance so that a
 * second launch skips the dialog and the registration. isDelegateCalled stops later error
 * callbacks and the quit button from reporting again once an outcome has been sent. When the
 * configured PG is ONESTORE, the activity finishes without registering anything.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPPurchasePopActivity extends Activity {

	private Bundle extra;
	/**
	 * Set once a success or failure has been reported; later error callbacks and the quit dialog
	 * check it.
	 */
	private boolean isDelegateCalled = false;

	private String signedData;
	private String signature;
	private String storeInAppId;
	private long storeTime;

	private com.brareno.core.PPConfig.PG pg;
	private AlertDialog verifyDialog = null;
	private AlertDialog rQuitDialog = null;

	/**
	 * Non-null while an instance is active; finish clears it.
	 */
	public static PPPurchasePopActivity sPopActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a valid instance the activity closes at once and does no other work.
		if (!Utility.checkValidInstance(true)) {
			finish();

			return;
		}
		pg = PPCore.getInstance().getConfig().optionalConfig.pg;

		extra = getIntent().getExtras();
		// The dialog and the registration start only when extras exist and no other instance is
		// active.
		if (extra != null && sPopActivity == null) {
			showDiag();

			signedData = extra.getString("purchase_data");
			signature = extra.getString("signature");
			storeInAppId = extra.getString("inapp_id");
			storeTime = extra.getLong("time");

			doBackgroundDeliverying();
		}

		sPopActivity = this;
	}

	private void doBackgroundDeliverying() {
		switch (pg) {
		case GOOGLEPLAY:
			PPLog.d("pplus", "call verifyGoogle..");

			// An empty result means the conversion failed, and it is reported as API_ERR_UNKNOWN
			// without contacting the server.
			String google_order = Utility.convertToGoogleOrder(signedData, signature);
			if (google_order.isEmpty()) {
				PPLog.e("pplus", "convertToGoogleOrder error.");
				JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
				finish();
				return;
			}

			PPCore.getInstance().registerProductOfGooglePlayMarketV3("notelk", google_order, new ApiCallbackAdapter<List<GoogleIAPResult>>() {
				@Override
				public void onError(Throwable e) {
					super.onError(e);

					if (isDelegateCalled) {
						return;
					}
					// Timeouts and request failures are treated as transient and retried; any
					// other error is reported once and ends the activity.
					if (e instanceof TimeoutException || e instanceof RequestFailException) {
						postDeliverying();

					} else {
						PPLog.d("pplus", "registerProductOfGooglePlayMarket onError : " + e.toString());
						JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, e);

						isDelegateCalled = true;
						finish();
					}
				}

				@Override
				public void onSuccess(List<GoogleIAPResult> iapResultList) {
					super.onSuccess(iapResultList);

					// Each result is reported separately, so a list with one passing and one
					// failing entry gives one success and one failure callback.
					for (GoogleIAPResult result : iapResultList) {
						if (result.getResult()) {
							JSONManager.invokeOnPurchase(result.getProductId(), result.getOrderId(), result.getProductType(), result.getPayId(),
									result.getDeveloperPayload(), result.getUserPayload(), result.getPurchaseToken(), result.getTime(),
									result.getSubs_auto_renewing_yn(), result.getSubs_start_datetime(), result.getSubs_expire_datetime(), false);

						} else {
							PPLog.d("pplus", "pp registerMarketV3 result error");
							JSONManager.invokeOnPurchaseFail(storeInAppId, result.getTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
						}
					}

					isDelegateCalled = true;
					finish();
				}
			});
			break;

		// The ONESTORE case performs no registration and only closes the activity.
		case ONESTORE:
			if (pg == PPConfig.PG.ONESTORE) {
				finish();

			} else {
				throw new Error("not implemented PG: " + pg.toString());
			}
			break;
		}
	}

	/**
	 * Runs doBackgroundDeliverying again after 3000 ms on PPCore's handler; retries go on until a
	 * non-transient result arrives or the user quits.
	 */
	private void postDeliverying() {
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {

				doBackgroundDeliverying();
			}
		}, 3000);
	}

	/**
	 * The dialog cannot be dismissed, so the user can leave only through its button, which opens
	 * the quit confirmation.
	 */
	private void showDiag() {
		verifyDialog = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.pp_close, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showReallyQuitDiag();
					}
				})
				.setTitle(R.string.pp_alert)
				.setMessage(R.string.pp_payment_deliver_alert_wait)
				.setCancelable(false)
				.show();
	}

	/**
	 * Close reports API_ERR_PAY_VERIFY_TIMEOUT if no outcome was sent yet, then finishes; Retry
	 * just shows the wait dialog again while the registration keeps running.
	 */
	private void showReallyQuitDiag() {
		rQuitDialog = new AlertDialog.Builder(this).setMessage(R.string.pp_payment_deliver_alert_quit)
				.setPositiveButton(R.string.pp_close, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (pg) {
						case GOOGLEPLAY:
							if (!isDelegateCalled) {
								JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY_TIMEOUT));
								isDelegateCalled = true;
							}
							break;

						case ONESTORE:
							if (!isDelegateCalled) {
								JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY_TIMEOUT));
								isDelegateCalled = true;
							}
							break;
						}
						finish();
					}
				})
				.setNegativeButton(R.string.pp_payment_deliver_alert_retry, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDiag();
					}
				})
				.setCancelable(false)
				.show();
	}

	@Override
	public void finish() {

		if (verifyDialog != null) {
			verifyDialog.dismiss();
		}
		if (rQuitDialog != null) {
			rQuitDialog.dismiss();
		}

		sPopActivity = null;
		super.finish();
	}
}
