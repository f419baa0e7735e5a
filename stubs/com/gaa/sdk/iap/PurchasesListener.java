// Stand-in for ONE store IAP's PurchasesListener (not served): answers the owned purchases.
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesListener {
	void onPurchasesResponse(IapResult result, List<PurchaseData> purchases);
}
