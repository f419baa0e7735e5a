/*
 * Serializable, mutable purchase result carrying order, product and pay ids, the product type as a
 * store string, payloads, tokens, a time, subscription data and result flags. The product type is
 * stored as the string subs or inapp, and getProductTypeEnum and setProductType(ProductType)
 * translate between that string and the package-level ProductType. result, isEffected, isCanceled
 * and wrongMember have no setters here, so only package code or reflection sets them.
 */
package com.brareno.core.model.purchase;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding or
 * removing a field changes it, and streams written before the change no longer read.
 */
public class IAPResult implements Serializable {
	String orderId;
	String productId;
	String payId;
	String productType;
	String developerPayload;
	String userPayload;
	/**
	 * purchaseToken, purchaseId and googlePurchaseToken are three separate values, each with its
	 * own getter and setter.
	 */
	String purchaseToken;
	String purchaseId;
	String googlePurchaseToken;	// google store 로 부터받은 purchase_token.
	long time;
	boolean result;
	/**
	 * The subscription fields are plain strings with setters; no date parsing happens here.
	 */
	String subs_auto_renewing_yn;
	String subs_start_datetime;
	String subs_expire_datetime;
	boolean isEffected; // 아이템 적용 여부
	boolean isCanceled; // 아이템 취소 여부
	String inappId;
	long wrongMember;

    /**
     *
     * @return 자동결제 할지 사용자가 설정했는지 여부
     */
    public String getSubs_auto_renewing_yn() {
        return subs_auto_renewing_yn;
    }

    /**
     *
     * @return 구독형 상품의 경우 구독 시작시간
     */
    public String getSubs_start_datetime() {
        return subs_start_datetime;
    }

    /**
     *
     * @return 구독형 상품의 경우 구독이 해지되는 시간
     */
    public String getSubs_expire_datetime() {
        return subs_expire_datetime;
    }

    public void setSubs_expire_datetime(String subs_expire_datetime) {
        this.subs_expire_datetime = subs_expire_datetime;
    }

    public void setSubs_start_datetime(String subs_start_datetime) {
        this.subs_start_datetime = subs_start_datetime;
    }

    public void setSubs_auto_renewing_yn(String subs_auto_renewing_yn) {
        this.subs_auto_renewing_yn = subs_auto_renewing_yn;
    }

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

    public ProductType getProductTypeEnum(){
        // Only the exact string subs maps to SUBSCRIPTION; inapp, any other value or null gives
        // CONSUMABLE, e.g. Subs yields CONSUMABLE because the comparison is case-sensitive.
        if ("subs".equals(productType)) {
            return ProductType.SUBSCRIPTION;
        } else {
            return ProductType.CONSUMABLE;
        }
    }

	/**
	 * Inverse of getProductTypeEnum: SUBSCRIPTION becomes subs, and CONSUMABLE or null becomes
	 * inapp. A round trip therefore returns the same enum, except that null comes back as
	 * CONSUMABLE.
	 */
	public void setProductType(ProductType productType) {
		if (productType == ProductType.SUBSCRIPTION)
			this.productType = "subs";
		else
			this.productType = "inapp";
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getUserPayload() {
		return userPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public String getGooglePurchaseToken() {
		return googlePurchaseToken;
	}

	public long getTime() {
		return time;
	}

	public long getWrongMember() { return wrongMember; }
	public boolean getResult() {
		return result;
	}

	public boolean getIsEffected() {
		return isEffected;
	}

	public boolean isCanceled() { return isCanceled; }
	public String getInappId() { return inappId; }


	public void setInappId(String inappId) { this.inappId = inappId; }

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	/**
	 * This raw overload stores the string unchecked; a bare null argument does not compile,
	 * because it matches both setProductType overloads.
	 */
	public void setProductType(String productType)
	{
		this.productType = productType;
	}

	public void setPayId(String payId)
	{
		this.payId = payId;
	}

	public void setDeveloperPayload(String developerPayload)
	{
		this.developerPayload = developerPayload;
	}

	public void setUserPayload(String userPayload)
	{
		this.userPayload = userPayload;
	}

	public void setPurchaseToken(String purchaseToken)
	{
		this.purchaseToken = purchaseToken;
	}

	public void setPurchaseId(String purchaseId) { this.purchaseId = purchaseId; }

	public void setGooglePurchaseToken(String googlePurchaseToken)
	{
		this.googlePurchaseToken = googlePurchaseToken;
	}

	public void setTime(long time) { this.time = time; }

	@Override
	public String toString() {
		return "GoogleIAPResult{" +
				"orderId='" + orderId + '\'' +
				", productId='" + productId + '\'' +
				", productType='" + productType + '\'' +
				", payId='" + payId + '\'' +
				", developerPayload='" + developerPayload + '\'' +
				", userPayload='" + userPayload + '\'' +
				", purchaseToken='" + purchaseToken + '\'' +
				", productId='" + purchaseId + '\'' +
				", googlePurchaseToken='" + googlePurchaseToken + '\'' +
				", googlePurchaseToken='" + googlePurchaseToken + '\'' +
				", googlePurchaseToken='" + googlePurchaseToken + '\'' +
				", googlePurchaseToken='" + googlePurchaseToken + '\'' +
				", time=" + time +
				", result=" + result +
				", isEffected=" + isEffected +
				", isCanceled=" + isCanceled +
				'}';
	}
}
