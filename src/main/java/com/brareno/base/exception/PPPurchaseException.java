package com.brareno.base.exception;

import com.brareno.core.PPConfig;
import com.brareno.core.model.purchase.ProductType;

import java.io.Serializable;

public class PPPurchaseException extends PPException implements Serializable {
    private static final int PP_ERROR_CODE_PAYMENT = 400;

    /**
     * 스토어 종류
     */
    private PPConfig.PG mStore;

    /**
     * 결제 타입
     */
    private ProductType mProductType;

    /**
     * 상품 inAppId
     */
    private String mInAppId;

    /**
     * 스토어 결과 코드
     */
    private final String mResultCode;

    /**
     * 잘못된 회원 (잘못된 회원으로 결제 실패시)
     */
    private String mWrongMember;

    private Long mPayLimit;

    private Long mPayRemainingAmount;

    public PPPurchaseException(PPConfig.PG store, String resultCode) {
        super(PP_ERROR_CODE_PAYMENT);
        mStore = store;
        mResultCode = resultCode;
    }

    public PPPurchaseException(PPConfig.PG store,
                               String resultCode,
                               ProductType productType,
                               String inAppId,
                               String errorMessage) {
        super(PP_ERROR_CODE_PAYMENT, errorMessage);
        mStore = store;
        mResultCode = resultCode;
        mProductType = productType;
        mInAppId = inAppId;
    }

    public PPPurchaseException(PPConfig.PG store,
                               String resultCode,
                               ProductType productType,
                               String inAppId,
                               String errorMessage,
                               String wrongMember) {
        this(store, resultCode, productType, inAppId, errorMessage);
        mWrongMember = wrongMember;
    }

    public PPPurchaseException(
            PPConfig.PG store, String resultCode,
            ProductType productType,
            String inAppId, String errorMessage,
            long payLimit, long payRemainingAmount) {
        this(store, resultCode, productType, inAppId, errorMessage);

        this.mPayLimit = payLimit; //결제 한도
        this.mPayRemainingAmount = payRemainingAmount; //남은 금액
    }

    public PPConfig.PG getStore() {
        return mStore;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public String getInAppId() {
        return mInAppId;
    }

    public String getResultCode() {
        return mResultCode;
    }
}
