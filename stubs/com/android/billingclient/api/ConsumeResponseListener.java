// Stand-in for Google Play Billing's ConsumeResponseListener (not served): answers the outcome of a consume.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
