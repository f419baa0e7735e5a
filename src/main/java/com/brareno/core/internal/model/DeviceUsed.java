/*
 * Holds YN device flags for used, anonymous-register permission and an IMEI flag. imeiUsed has no
 * setter.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

public class DeviceUsed {
	YN used;
	/**
	 * Only this flag has a default, Y; the others start null. Its getter name drops the Yn suffix.
	 */
	YN allowAnonymousRegisterYn = YN.Y;
	YN imeiUsed;

	public YN getUsed() {
		return used;
	}

	public void setUsed(YN used) {
		this.used = used;
	}

	public YN getAllowAnonymousRegister() {
		return allowAnonymousRegisterYn;
	}

	public void setAllowAnonymousRegisterYn(YN allowAnonymousRegisterYn) {
		this.allowAnonymousRegisterYn = allowAnonymousRegisterYn;
	}

	public YN getImeiUsed() {
		return imeiUsed;
	}

	public String toString() {
		return "DeviceUsed [used=" + used + ", allowAnonymousRegisterYn=" + allowAnonymousRegisterYn + ", imeiUsed=" + imeiUsed + "]";
	}
}
