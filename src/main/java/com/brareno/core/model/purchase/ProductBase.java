/*
 * Shared base for sellable products, holding ids, prices as strings, display and sale flags, the
 * store product id, category, pay and use types, and the sale period. Subclasses build instances
 * by calling setFromMap with a map of snake_case keys and then add their own fields.
 * getProductType tells which kind a subclass is, using the nested ProductType, whose
 * productPayType gives app or vcash.
 */
package com.brareno.core.model.purchase;

import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Product 공통 정보
 */
public abstract class ProductBase implements Serializable {

	private static final long serialVersionUID = -7050545857423191551L;
	protected String currency;
	protected long appId;
	protected long productId;
	protected String priceOrg;
	protected String priceVat;
	protected String productName;
	protected String productDetail;
	protected String productDispPrice;
	protected YN displayYn;
	protected YN boDisplayYn;
	protected long appCashId;
	/**
	 * 인앱스토어에 등록된 상품 ID
	 */
	protected String inappId;

	protected String productCategory;
	/**
	 * crtDt, updDt, saleStartDt and saleEndDt are not read by setFromMap, so they stay null after
	 * a map load.
	 */
	private Date crtDt;
	private Date updDt;
	private String transactionId;

	protected String payType;
	protected String useType;

	protected YN onSale;
	protected Date saleStartDt;
	protected Date saleEndDt;
	protected String stdPriceOrg;
	protected String stdPriceVat;
	protected String salePriceOrg;
	protected String salePriceVat;

	public String getCurrency() {
		return currency;
	}

	public long getAppId() {
		return appId;
	}

	public long getProductId() {
		return productId;
	}

	public String getPriceOrg() {
		return priceOrg;
	}

	public String getPriceVat() {
		return priceVat;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDetail() {
		return productDetail;
	}

	/**
	 * 화면에서 사용자에게 보여지는 가격 정보
	 */
	public String getProductDispPrice() {
		return productDispPrice;
	}

	public YN getDisplayYn() {
		return displayYn;
	}

	/**
	 * BO 의 상품 노출 여부
	 */
	public YN getBoDisplayYn() {
		return boDisplayYn;
	}

	public long getAppCashId() {
		return appCashId;
	}

	/**
	 * 인앱스토어에 등록된 상품 ID
	 */
	public String getInappId() {
		return inappId;
	}

	public String getProductCategory() {
		return productCategory;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public Date getUpdDt() {
		return updDt;
	}

	public String getPayType() {
		return payType;
	}

	public String getUseType() {
		return useType;
	}

	public YN getOnSale() {
		return onSale;
	}

	public Date getSaleStartDt() {
		return saleStartDt;
	}

	public Date getSaleEndDt() {
		return saleEndDt;
	}

	public String getStdPriceOrg() {
		return stdPriceOrg;
	}

	public String getStdPriceVat() {
		return stdPriceVat;
	}

	public String getSalePriceOrg() {
		return salePriceOrg;
	}

	public String getSalePriceVat() {
		return salePriceVat;
	}

	protected void setFromMap(HashMap<String, String> map) {
		// Numeric keys (product_id, app_cash_id, app_id) fall back to -1 when absent; a present
		// key whose value is null or not a number throws NumberFormatException, e.g.
		// product_id=abc.
		productId = map.containsKey("product_id") ? Long.parseLong(map
				.get("product_id")) : -1;
		productName = map.get("product_name");
		appCashId = map.containsKey("app_cash_id") ? Long.parseLong(map
				.get("app_cash_id")) : -1;
		appId = map.containsKey("app_id") ? Long.parseLong(map.get("app_id"))
				: -1;
		currency = map.get("currency");
		// YN flags default to N when the key is absent; a present value must be exactly Y or N,
		// otherwise valueOf throws IllegalArgumentException, or NullPointerException for a null
		// value.
		displayYn = map.containsKey("display_yn") ? YN.valueOf(map
				.get("display_yn")) : YN.N;

		boDisplayYn = map.containsKey("bo_display_yn") ? YN.valueOf(map
				.get("bo_display_yn")) : YN.N;

		// Plain string keys need no guard, because map.get returns null for an absent key.
		inappId = map.get("inapp_id");
		priceOrg = map.get("price_org");
		priceVat = map.get("price_vat");
		productCategory = map.get("product_category");

		productDetail = map.get("product_detail");

		productDispPrice = map.get("product_disp_price");
		// The transaction id comes from key tid and can be overwritten later through
		// setTransactionId.
		transactionId = map.get("tid");

		payType = map.get("pay_type");
		useType = map.get("use_type");

		onSale = map.containsKey("on_sale") ? YN.valueOf(map.get("on_sale"))
				: YN.N;
		stdPriceOrg = map.get("std_price_org");
		stdPriceVat = map.get("std_price_vat");
		salePriceOrg = map.get("sale_price_org");
		salePriceVat = map.get("sale_price_vat");
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

    /**
     * This nested type shadows the package-level ProductType inside this class and its subclasses,
     * so APP and VCASH are reached here without qualification.
     */
    public enum ProductType {
        APP("app"), VCASH("vcash");
        public final String productPayType;

        private ProductType(String payType) {
            this.productPayType = payType;
        }

    }
    
    abstract public ProductType getProductType();
}
