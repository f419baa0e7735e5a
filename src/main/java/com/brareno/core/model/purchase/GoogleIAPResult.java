/*
 * Outcome of checking a store purchase: order and product ids, the pay id, product type, both
 * payloads and tokens, a timestamp, a success flag, subscription renewal and period strings, and
 * flags for item applied, forced receipt check and token finished. Fields are package-private and
 * have no setters, so only code in this package or a reflective mapper fills them. Unset booleans
 * read false and unset strings read null.
 */
package com.brareno.core.model.purchase;

public class GoogleIAPResult {
	String orderId;
	String productId;
	String payId;
	String productType;
	String developerPayload;
	String userPayload;
	/**
	 * Distinct from googlePurchaseToken below; each token has its own getter.
	 */
	String purchaseToken;
	String googlePurchaseToken;	// google store 로 부터받은 purchase_token.
	long time;
	boolean result;
	/**
	 * Kept as raw strings; no parsing or date conversion happens in this class.
	 */
	String subs_auto_renewing_yn;
	String subs_start_datetime;
	String subs_expire_datetime;
	boolean isEffected; // 아이템 적용 여부
	boolean isForceReceipt; // 강제로 영수증 확인한 경우
	boolean isTokenFinish;
	long wrongMember;

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getPayId() {
		return payId;
	}

	public String getProductType() {
		return productType;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getUserPayload() {
		return userPayload;
	}

	public String getGooglePurchaseToken() {
		return googlePurchaseToken;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
	public long getWrongMember() {
		return wrongMember;
	}

	public long getTime() {
		return time;
	}

	public boolean getResult() {
		return result;
	}

	public String getSubs_auto_renewing_yn() {
		return subs_auto_renewing_yn;
	}

	public String getSubs_start_datetime() {
		return subs_start_datetime;
	}

	public String getSubs_expire_datetime() {
		return subs_expire_datetime;
	}

	public boolean getIsEffected() {
		return isEffected;
	}

	public boolean getIsTokenFinish() {
		return isTokenFinish;
	}

	/**
	 * Exposes isForceReceipt under a getter name without the is prefix.
	 */
	public boolean getForceReceipt() {
		return isForceReceipt;
	}

	@Override
	public String toString() {
		return "GoogleIAPResult [orderId=" + orderId + ", productId=" + productId
				+ ", productType=" + productType + ", payId=" + payId + ", userPayload="
				+ userPayload + ", developerPayload=" + developerPayload + ", purchaseToken=" + purchaseToken
				+ ", googlePurchaseToken=" + googlePurchaseToken + ", time=" + time + ", result=" + result
				+ ", subs_auto_renewing_yn=" + subs_auto_renewing_yn
				+ ", subs_start_datetime=" + subs_start_datetime + ", subs_expire_datetime="+ subs_expire_datetime
				+ ", isEffected=" + isEffected + ", isForceReceipt=" + isForceReceipt + ", isTokenFinish=" + isTokenFinish
				+ "]";
	}
}
