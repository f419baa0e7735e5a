/*
 * Immutable request naming a store product id, a developer payload and a use type; the no-arg
 * constructor leaves all three null.
 */
package com.brareno.core.model.purchase;

public class GoogleIAPRequest {
	private String inappId;
	private String payload;
	private String useType;


	public  GoogleIAPRequest(){}

	public GoogleIAPRequest(String inAppProductId,
						 String developerPayload, String useType) {
		this.inappId = inAppProductId;
		this.payload = developerPayload;
		this.useType = useType;
	}

	public String getInAppProductId() {
		return inappId;
	}

	public String getDeveloperPayload() {
		return payload;
	}

	public String getUseType() {
		return useType;
	}
}
