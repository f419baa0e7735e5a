/*
 * Like GoogleIAPRequest, it carries a product id, a developer payload and a use type, and adds a
 * pay id and an account identifier. Values are set only through the constructor.
 */
package com.brareno.core.model.purchase;

public class GoogleIAPRequest2 {
	private String inappId;
	private String payload;
	private String useType;
	private String payId;
	private String obfuscatedAccountId;


	public GoogleIAPRequest2(){}

	public GoogleIAPRequest2(String inAppProductId,
							String developerPayload, String useType, String payId, String obfuscatedAccountId) {
		this.inappId = inAppProductId;
		this.payload = developerPayload;
		this.useType = useType;
		this.payId = payId;
		this.obfuscatedAccountId = obfuscatedAccountId;
	}

	/**
	 * Getter names differ from field names: inappId and payload back these two getters.
	 */
	public String getInAppProductId() {
		return inappId;
	}

	public String getDeveloperPayload() {
		return payload;
	}

	public String getUseType() {
		return useType;
	}

	public String getPayId() { return payId; }

	public String getObfuscatedAccountId() { return obfuscatedAccountId; }
}
