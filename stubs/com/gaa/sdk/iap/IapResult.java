// Stand-in for ONE store IAP's IapResult (not served): a response code (0 OK, 1 user canceled, 8 not owned) and message.
package com.gaa.sdk.iap;

public class IapResult {
	private final int responseCode;
	private final String message;

	IapResult(int responseCode, String message) {
		this.responseCode = responseCode;
		this.message = message;
	}

	public boolean isSuccess() { return responseCode == 0; }
	public int getResponseCode() { return responseCode; }
	public String getMessage() { return message; }

	@Override
	public String toString() {
		return "IapResult: " + responseCode + " " + message;
	}
}
