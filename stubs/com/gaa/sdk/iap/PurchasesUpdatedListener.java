// Stand-in for ONE store IAP's PurchasesUpdatedListener (not served): answers purchases made or failed in a purchase flow.
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases);
}
