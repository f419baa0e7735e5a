// Stand-in for Google Play Billing's PurchasesUpdatedListener (not served): answers purchases made or failed in a billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
