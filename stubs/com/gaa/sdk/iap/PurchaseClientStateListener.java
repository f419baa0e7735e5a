// Stand-in for ONE store IAP's PurchaseClientStateListener (not served): the outcome of startConnection.
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
	void onSetupFinished(IapResult result);

	void onServiceDisconnected();
}
