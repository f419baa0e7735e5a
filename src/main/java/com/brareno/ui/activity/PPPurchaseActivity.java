/*
 * Forwards a purchase request to a store-specific billing activity, chosen by reflection from the
 * configured payment gateway, and then closes itself. onCreate reads the request extras into
 * fields, and showPurchaseView copies them into the new intent. A failed instance check, a missing
 * billing class or an unhandled gateway ends the activity without starting billing.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.Utility;

public class PPPurchaseActivity extends PPBaseActivity {


	public static final int REQUIRE_MEMBER_CONFIRM = 1;

	private boolean isFirstPay;


	private String storeInAppId = "";
	private String productType = "";
	private String userPayload = "";
	private String updownGrade = "";

	private int priceRatio = 99;
	private String oldInappId = "";
	private String userTid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the check fails the activity finishes at once, before any extras are read.
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}

		PPLog.d("pplus_iap", "PPPurchaseActivity!!");
		Intent curIntent = getIntent();

		storeInAppId = curIntent.getStringExtra("INAPP_ID");
		isFirstPay = curIntent.getBooleanExtra("FIRST_PAY_YN", false);
		userPayload = curIntent.getStringExtra("USER_PAYLOAD");
		// PRICE_RATIO falls back to 99 when the extra is absent, matching the field's default.
		priceRatio = curIntent.getIntExtra("PRICE_RATIO", 99);
		oldInappId = curIntent.getStringExtra("OLD_INAPPID");

		String adultCI = curIntent.getStringExtra("ci");
		String adultCiIssueDate = curIntent.getStringExtra("ci_issue_date");

		PPLog.d("pplus_iap", "storeInAppID : " + storeInAppId);


		// Both outcomes of this check lead to showPurchaseView, so the CI values do not change the
		// flow.
		if(TextUtils.isEmpty(adultCI) && TextUtils.isEmpty(adultCiIssueDate)){

			showPurchaseView();

		}else{


			showPurchaseView();
		}

		PPLog.d("pplus_iap", "isRequireAdultAuth : " + PPCore.getInstance().isRequireAdultAuth());



	}


	private void showPurchaseView() {
		Class<?> pClass = null;

		try {
			// Class.forName resolves the billing class by name at runtime, so a
			// ClassNotFoundException means that gateway's jar is not on the classpath.
			switch (PPCore.getInstance().getConfig().optionalConfig.pg) {

			case ONESTORE:
				pClass = Class.forName("com.brareno.ui.activity.PPPurchaseOnestoreInputV7Activity");
				break;

			case GOOGLEPLAY:
				pClass = Class.forName("com.brareno.ui.internal.googleplay.PPBillingActivity");
				break;

			default:
				pClass = null;
				break;
			}
		} catch (ClassNotFoundException e) {
			String pJarName = "Purchase jar";
			switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
			case ONESTORE:
				pJarName = "pp_onestorePayment.jar";
				break;

			case GOOGLEPLAY:
				pJarName = "pp_googlePayment.jar";
				break;

			default:
				pJarName = "Purchase jar";
				break;
			}

			Log.e("pplus_iap", "Failed to load " + pJarName + " file. Do you include this file to the project classpath?");
			// The caller receives RESULT_CANCELED before the activity closes.
			setResult(RESULT_CANCELED);
			finish();
			return;

		} catch (IllegalStateException ise) {
			String tag = "pplus_iap";
			Log.w(tag, "onCreate_ISE! in Unity, there is a starnge phenomenon, when memory leak..");
			// Returns without finishing or setting a result.
			return;
		}
		// A gateway other than ONESTORE or GOOGLEPLAY leaves pClass null, so the activity finishes
		// with no result set.
		if (pClass == null) {
			finish();
			return;
		}

		Intent pIntent = new Intent(this, pClass);

		pIntent.putExtra("INAPP_ID", storeInAppId);
		pIntent.putExtra("USER_PAYLOAD", userPayload);
		pIntent.putExtra("PRICE_RATIO", priceRatio);
		pIntent.putExtra("OLD_INAPPID", oldInappId);
		// USER_TID is the current time in milliseconds as a string, giving a new value on each
		// launch instead of the userTid field.
		pIntent.putExtra("USER_TID", String.valueOf(System.currentTimeMillis()));

		startActivity(pIntent);

		// Finishing right after startActivity keeps this forwarding activity from remaining under
		// the billing screen.
		finish();
	}



}
