/*
 * App-type product that adds a use period and a use count to the shared product fields. It is
 * built from a string map with the keys that ProductBase.setFromMap reads plus use_count and
 * use_period.
 */
package com.brareno.core.model.purchase;

import java.io.Serializable;
import java.util.HashMap;

/**
 * App 상품 정보
 */
public class AppProduct extends ProductBase implements Serializable {

	private static final long serialVersionUID = -7742518219675672727L;
	private int usePeriod;
	private long useCount;

	/**
	 * 이용 기간
	 */
	public int getUsePeriod() {
		return usePeriod;
	}

	/**
	 * 이용 가능 횟수
	 */
	public long getUseCount() {
		return useCount;
	}

	@Override
	public String toString() {
		return "AppProduct [usePeriod=" + usePeriod + ", useCount=" + useCount
				+ ", payType=" + payType + ", useType=" + useType
				+ ", currency=" + currency + ", appId=" + appId
				+ ", productId=" + productId + ", priceVat=" + priceVat
				+ ", priceOrg=" + priceOrg + ", productName=" + productName
				+ ", productDetail=" + productDetail + ", productDispPrice="
				+ productDispPrice + ", displayYn=" + displayYn
				+ ", appCashId=" + appCashId + ", inappId=" + inappId
				+ ", productCategory=" + productCategory + "]";
	}

	/**
	 * The no-arg constructor leaves defaults, and setFromMap does all the filling.
	 */
	public static AppProduct generateFromMap(HashMap<String, String> map) {
		AppProduct m = new AppProduct();
		m.setFromMap(map);
		return m;
	}

	@Override
	protected void setFromMap(HashMap<String, String> map) {
		super.setFromMap(map);
		// Absent keys give -1, e.g. {use_count=5} yields useCount 5 and usePeriod -1; a present
		// but non-numeric value throws NumberFormatException.
		useCount = map.containsKey("use_count") ? Long.parseLong(map
				.get("use_count")) : -1;
		usePeriod = map.containsKey("use_period") ? Integer.parseInt(map
				.get("use_period")) : -1;
	}

	@Override
	public ProductType getProductType() {
		// Resolves to the nested ProductBase.ProductType, which this subclass inherits and which
		// shadows the package-level ProductType.
		return ProductType.APP;
	}


}
