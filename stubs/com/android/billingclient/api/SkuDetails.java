// Stand-in for Google Play Billing's SkuDetails (not served): a listed product and its price.
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	private final String price;
	private final long priceAmountMicros;
	private final String priceCurrencyCode;

	SkuDetails(String sku, String price, long priceAmountMicros, String priceCurrencyCode) {
		this.sku = sku;
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getSku() { return sku; }
	public String getPrice() { return price; }
	public long getPriceAmountMicros() { return priceAmountMicros; }
	public String getPriceCurrencyCode() { return priceCurrencyCode; }

	@Override
	public String toString() {
		return "SkuDetails: " + sku + " " + price + " (" + priceAmountMicros + " " + priceCurrencyCode + ")";
	}
}
