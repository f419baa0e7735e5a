// Stand-in for ONE store IAP's PurchaseData (not served): a purchase's JSON receipt.
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
	private final String originalJson;
	private final JSONObject json;

	public PurchaseData(String originalJson) throws JSONException {
		this.originalJson = originalJson;
		this.json = new JSONObject(originalJson);
	}

	public String getOrderId() { return json.optString("orderId"); }
	public String getPurchaseId() { return json.optString("purchaseId"); }
	public String getProductId() { return json.optString("productId"); }
	public String getPackageName() { return json.optString("packageName"); }
	public String getPurchaseToken() { return json.optString("purchaseToken"); }
	public String getOriginalJson() { return originalJson; }

	@Override
	public String toString() {
		return "PurchaseData: " + originalJson;
	}
}
