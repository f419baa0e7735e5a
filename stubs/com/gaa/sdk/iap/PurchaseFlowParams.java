// Stand-in for ONE store IAP's PurchaseFlowParams (not served): the product to buy.
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
	String productId;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final PurchaseFlowParams params = new PurchaseFlowParams();

		public Builder setProductId(String productId) { params.productId = productId; return this; }
		public Builder setProductName(String productName) { return this; }
		public Builder setProductType(String productType) { return this; }
		public Builder setDeveloperPayload(String developerPayload) { return this; }

		public PurchaseFlowParams build() {
			return params;
		}
	}
}
