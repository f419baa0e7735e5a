// Stand-in for Google Play Billing's BillingClient (not served): an unpaid store; hooks: listProduct(sku, price, micros, currency) lists a product, addPurchaseForTest(type, purchase) puts an owned purchase in (the purchase flow of its product answers it as bought, else cancelled).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
	private static final Map<String, List<Purchase>> purchases = new HashMap<>();
	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static synchronized void listProduct(String sku, String price, long priceAmountMicros, String currencyCode) {
		products.put(sku, new SkuDetails(sku, price, priceAmountMicros, currencyCode));
	}

	public static synchronized void addPurchaseForTest(String skuType, Purchase purchase) {
		purchases.computeIfAbsent(skuType, t -> new ArrayList<>()).add(purchase);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static BillingResult result(int code) {
		return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in store");
	}

	private static synchronized Purchase owned(String purchaseToken) {
		for (List<Purchase> list : purchases.values())
			for (Purchase p : list) if (p.getPurchaseToken().equals(purchaseToken)) return p;
		return null;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
		public Builder enablePendingPurchases() { return this; }

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	public void endConnection() {
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> found = new ArrayList<>();
		synchronized (BillingClient.class) {
			for (String sku : params.skus) if (products.containsKey(sku)) found.add(products.get(sku));
		}
		post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		List<Purchase> found;
		synchronized (BillingClient.class) {
			found = new ArrayList<>(purchases.getOrDefault(params.productType, new ArrayList<>()));
		}
		post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		Purchase p = owned(params.purchaseToken);
		if (p != null) synchronized (BillingClient.class) {
			for (List<Purchase> list : purchases.values()) list.remove(p);
		}
		int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		int code = owned(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		List<Purchase> bought = new ArrayList<>();
		synchronized (BillingClient.class) {
			for (List<Purchase> list : purchases.values())
				for (Purchase p : list) if (p.sku().equals(params.skuDetails.getSku())) bought.add(p);
		}
		post(() -> listener.onPurchasesUpdated(result(bought.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), bought));
		return result(BillingResponseCode.OK);
	}
}
