// Stand-in for Google Play Billing's BillingFlowParams (not served): the product to buy (the stand-in flow always ends cancelled).
package com.android.billingclient.api;

public class BillingFlowParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder setSkuDetails(SkuDetails skuDetails) { return this; }

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}
}
