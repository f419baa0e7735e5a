// Stand-in for ONE store IAP's PurchaseClient (not served): an unpaid store; hook: addPurchaseForTest(purchaseData) puts an owned in-app purchase in (the purchase flow of its product answers it as bought, else cancelled).
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {
	private static final List<PurchaseData> purchases = new ArrayList<>();
	private final PurchasesUpdatedListener listener;

	private PurchaseClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static synchronized void addPurchaseForTest(PurchaseData purchase) {
		purchases.add(purchase);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static IapResult result(int code) {
		return new IapResult(code, code == 0 ? "" : "stand-in store");
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
		public Builder setBase64PublicKey(String key) { return this; }

		public PurchaseClient build() {
			return new PurchaseClient(listener);
		}
	}

	public void startConnection(PurchaseClientStateListener stateListener) {
		post(() -> stateListener.onSetupFinished(result(0)));
	}

	public void endConnection() {
	}

	public void queryPurchasesAsync(String productType, PurchasesListener purchasesListener) {
		List<PurchaseData> found;
		synchronized (PurchaseClient.class) {
			found = "inapp".equals(productType) ? new ArrayList<>(purchases) : new ArrayList<>();
		}
		post(() -> purchasesListener.onPurchasesResponse(result(0), found));
	}

	public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
		boolean owned = false;
		synchronized (PurchaseClient.class) {
			for (PurchaseData p : purchases) {
				if (p.getPurchaseToken().equals(params.purchaseData.getPurchaseToken())) {
					purchases.remove(p);
					owned = true;
					break;
				}
			}
		}
		IapResult r = result(owned ? 0 : 8);
		post(() -> consumeListener.onConsumeResponse(r, params.purchaseData));
	}

	public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
		List<PurchaseData> bought = new ArrayList<>();
		synchronized (PurchaseClient.class) {
			for (PurchaseData p : purchases) if (p.getProductId().equals(params.productId)) bought.add(p);
		}
		post(() -> listener.onPurchasesUpdated(result(bought.isEmpty() ? 1 : 0), bought));
	}
}
