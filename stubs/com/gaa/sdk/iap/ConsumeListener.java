// Stand-in for ONE store IAP's ConsumeListener (not served): answers the outcome of a consume.
package com.gaa.sdk.iap;

public interface ConsumeListener {
	void onConsumeResponse(IapResult result, PurchaseData purchaseData);
}
