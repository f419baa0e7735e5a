/*
 * Mutable SMS text plus a YN useClientSms flag; an unset flag stays null, which YN.getBoolean
 * reads as false.
 */
package com.brareno.core.model;

public class SMSMessage {
	private String message;
	private YN useClientSms;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public YN getUseClientSms() {
		return useClientSms;
	}

	public void setUseClientSms(YN useClientSms) {
		this.useClientSms = useClientSms;
	}

	@Override
	public String toString() {
		return "SMSMessage [message=" + message + ", useClientSms="
				+ useClientSms + "]";
	}
}
