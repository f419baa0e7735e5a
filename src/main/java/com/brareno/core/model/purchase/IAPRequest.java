/*
 * Mutable purchase request holding the pay id, store product id, payload and pay date as strings.
 * useType uses the package-level ProductType, so it is CONSUMABLE, SUBSCRIPTION, or null if unset.
 */
package com.brareno.core.model.purchase;

public class IAPRequest {
	private String payId;
	private String inappId;
	private ProductType useType;
	private String payload;
	/**
	 * Held as text; any date format is up to the caller.
	 */
	private String payDt;

	public IAPRequest() {
	}

	public String getPayId() {
		return payId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public String getInappId() {
		return inappId;
	}

	public void setInappId(String inappId) {
		this.inappId = inappId;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public ProductType getUseType() {
		return useType;
	}

	public void setUseType(ProductType type) {
		this.useType = type;
	}

	public String getPayDt() {
		return payDt;
	}

	public void setPayDt(String payDt) {
		this.payDt = payDt;
	}
}
