// Stand-in for ONE store IAP's PurchaseFlowParams (not served): the product to buy (the stand-in flow always ends cancelled).
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder setProductId(String productId) { return this; }
		public Builder setProductName(String productName) { return this; }
		public Builder setProductType(String productType) { return this; }
		public Builder setDeveloperPayload(String developerPayload) { return this; }

		public PurchaseFlowParams build() {
			return new PurchaseFlowParams();
		}
	}
}
