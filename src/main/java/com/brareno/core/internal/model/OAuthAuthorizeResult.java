/*
 * Read-only result of an OAuth authorization, holding a user id, code, mode, provider and provider
 * access and refresh tokens, accountSrl, an offline value, and an error code with detail. Without
 * setters or a constructor, its fields are set outside these methods. The snake_case fields are
 * read through camelCase getters such as getProviderAccessToken and getErrorMessageDetail.
 */
package com.brareno.core.internal.model;

public class OAuthAuthorizeResult {

    String userid;
    String code;
    String mode;
    String provider;
    String provider_access_token;
    String provider_refresh_token;
    String accountSrl;
    String offline;
    String error_code;
    String error_message_detail;

    public String getAccountSrl() {
        return accountSrl;
    }

    public String getCode() {
        return code;
    }

    public String getMode() {
        return mode;
    }

    public String getUserid() {
        return userid;
    }

    public String getProvider() {
        return provider;
    }

    public String getProviderAccessToken() {
        return provider_access_token;
    }

    public String getProviderRefreshToken() {
        return provider_refresh_token;
    }

    public String getOffline() {
        return offline;
    }

    public String getErrorCode() {
        return error_code;
    }

    public String getErrorMessageDetail() {
        return error_message_detail;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        return result.toString();
    }
}
