package com.brareno.core.internal.request.dto;

/**
 * 서버 api 별로 필요한 인증 방법 종류<br>
 * APP_AUTH(appId, appkey)가 필요한 api<br>
 * TOKEN_AUTH(accessToken)이 필요한 api<br>
 * 인증 정보가 필요없는 api는 NO_AUTH로 지정<br>
 *
 */
public enum ApiAuthType {
    /**
     * Declaration order fixes ordinal(), so reordering the constants changes ordinal and compareTo
     * results.
     */
    APP_AUTH, TOKEN_AUTH, NO_AUTH;
}
