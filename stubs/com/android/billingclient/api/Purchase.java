// Stand-in for Google Play Billing's Purchase (not served): the purchase's JSON receipt and signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() { return json.optString("orderId"); }
	public String getPurchaseToken() { return json.optString("purchaseToken"); }
	public String getOriginalJson() { return originalJson; }
	public String getSignature() { return signature; }
	String sku() { return json.optString("productId"); }

	@Override
	public String toString() {
		return "Purchase. Json: " + originalJson;
	}
}
