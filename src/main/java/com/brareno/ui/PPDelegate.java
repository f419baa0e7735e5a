package com.brareno.ui;

import com.brareno.core.PPStatusListener;

/**
 * The SDK's events for the game (PPFacade.PPDelegateImpl hands them to Unity); also PPCore's status listener.
 */
public interface PPDelegate extends PPStatusListener {
	void onInspection(String msg);
	void onLogin(String json);
	void onReceiveNotification(String msg);
	void onLoginFail(String json);
	void onViewClose(String msg);
	void onForceClose(String msg);
	void onPriceLocalization(String json);
	void onPriceLocalizationFail(String json);
	void onPurchase(String json);
	void onPurchaseFail(String json);
	void onRequest(String json);
	void onRequestFail(String json);
	void onRetryUnfinishedPurchaseStart();
	void onRetryUnfinishedPurchaseEnd();
	void onUnfinishedPurchaseItemCount(long count);
	void onExportContacts(String msg);
	void onExportContactsFail(String msg);
	void onSendInvitation(String msg);
	void onSendInvitationFail(String msg);
	void onShareInvitation(String msg);
	void onShareInvitationFail(String msg);
	void onProfile(String msg);
	void onProfileFail(String msg);
	void onProfileAll(String msg);
	void onProfileAllFail(String msg);
	void onCheckDeviceContacts(String msg);
	void onCheckDeviceContactsFail(String msg);
	void onMemberApproved(String msg);
	void onMemberApprovedFail(String msg);
	void onLogoutFail(String msg);
	void onRetryPurchase(String msg);
}
