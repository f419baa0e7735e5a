/*
 * Shared constants: logging tags for each area, a path for inspection checks, and timeout values
 * written as seconds multiplied by 1000.
 */
package com.brareno.core.internal;

public interface PPConstant {
    // Logging tags
    String LOG_TAG = "pplus";
    String LOG_TAG_NETWORK = "pplus_network";
    String LOG_TAG_UI = "pplus_ui";
    String LOG_TAG_CACHE = "pplus_cache";
    String LOG_TAG_GCM = "pplus_gcm";
    String LOG_TAG_LOGIN = "pplus_login";
    String LOG_TAG_IAP = "pplus_iap";
    String LOG_TAG_APPROVE = "pplus_approve";
    String LOG_TAG_TEMP = "pplus_temp";

    String INSPECTION_URL_PATH = "/inspection/check.json";
    int PURCHASE_POPUP_TIMEOUT = 10000;

    int DEFAULT_API_PROCESS_TIMEOUT = 7 * 1000;
    int EXTERN_API_TIMEOUT = 14 * 1000;
    int HTTP_TIMEOUT = 5 * 1000;

}
