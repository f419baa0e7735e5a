/*
 * Read-only record of one payment: the app, member and product it belongs to, its pay id,
 * timestamps, gateway and currency codes, amount, status, receipt, gateway transaction id and a
 * failover counter. Nothing in the class assigns its fields, so they keep Java defaults (0 or
 * null) unless filled from outside.
 */
package com.brareno.core.model;

import java.util.Date;

public class Payment {

	private long appId;
	private long memberId;
	private long productId;
	private long payId;
	private Date crtDt;
	private Date updDt;
	private String pgCode;
	private String payCurrency;
	/**
	 * The amount is kept as text, so no rounding or arithmetic happens in this class.
	 */
	private String payAmount;
	private String payStatus;
	private String appReceipt;
	private String pgTransactionId;
	private int failoverCount;

	public long getAppId() {
		return appId;
	}

	public long getMemberId() {
		return memberId;
	}

	public long getProductId() {
		return productId;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public Date getUpdDt() {
		return updDt;
	}

	public String getPgCode() {
		return pgCode;
	}

	public String getPayCurrency() {
		return payCurrency;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getAppReceipt() {
		return appReceipt;
	}

	public String getPgTransactionId() {
		return pgTransactionId;
	}

	public int getFailoverCount() {
		return failoverCount;
	}

	public long getPayId() {
		return payId;
	}

	@Override
	public String toString() {
		return "Payment [appId=" + appId + ", memberId=" + memberId
				+ ", productId=" + productId + ", payId=" + payId + ", crtDt="
				+ crtDt + ", updDt=" + updDt + ", payCurrency=" + payCurrency
				+ ", payAmount=" + payAmount + ", payStatus=" + payStatus
				+ ", appReceipt=" + appReceipt + ", pgTransactionId="
				+ pgTransactionId + ", failoverCount=" + failoverCount + "]";
	}

}
