package com.brareno.core.model;

public enum PayErrorCode {
	API_ERR_PAY_NOT_FIRST("20023"), // 첫결제 아님
	API_ERR_PAY_LIMIT_EXCEED("20015"), // 결제 한도 초과
	API_ERR_PAY_ITEM_NOT_CONSUME("20018"), // 아이템을 아직 소모하지 않음
	API_ERR_PAY_ITEM_NOT_EFFECT("20019"), // 아이템을 아직 적용하지 않음
	API_ERR_PAY_ITEM_ALREADY_OWNED("20020"), // 이미 구매한 아이템
	API_ERR_PAY_VERIFY_TIMEOUT("20050"), // verify 타임아웃
	API_ERR_PAY_VERIFY("20013"), // verify error
	API_ERR_PAY_WRONG_MEMBER("20016"), // 결제시 사용한 회원과 다른 회원번호로 인증.
	API_ERR_PAY_INVALID_PAY_ID("20002"); // 없는 결제 건.

    /**
     * Each constant carries this numeric code as text; valueOf matches the constant name, never
     * this code.
     */
    public String code;

    private PayErrorCode(String code) {
        this.code = code;
    }

}
