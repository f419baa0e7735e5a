/*
 * Holds the settings an app passes to the platform: app id, key and secret, target server, an
 * adult-auth flag and a bundle of optional settings with defaults. The constructor stores the
 * required values and takes its own copy of the optional settings, or a default one when null. It
 * then builds a read-only map of the three credentials for toMap. The required fields are final,
 * but the OptionalConfig fields stay public and mutable.
 */
package com.brareno.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PPConfig {
    /**
     * Each orientation carries an int code in configOrientation.
     */
    public enum ScreenOrientation {
        LANDSCAPE(2), PORTRAIT(1), SENSOR_LANDSCAPE(
                3);

        public final int configOrientation;

        private ScreenOrientation(int configOrientation) {
            this.configOrientation = configOrientation;
        }
    }

    public static enum ApiServer {
        DEV, QA, REAL, REAL_GLOBAL, TQ, NEON_QA, NEON_REAL, NEON_RDY
    }

    public static enum PG {
        NONE, ONESTORE, TSTORE, GOOGLEPLAY, NSTORE
    }

    /**
     * These field defaults are what a caller gets by passing null to the PPConfig constructor or
     * by changing nothing.
     */
    public static class OptionalConfig implements Cloneable {
        public ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;
        public ScreenOrientation csboardOrientation = ScreenOrientation.LANDSCAPE;
        public boolean requireLogin = true;
        public PG pg = PG.NONE;
        public LogLevel logLevel = LogLevel.ERROR;
        public String cacheDirPath = null;
        public boolean checkCrackTools = true;
        public boolean useRetryUnfinishedPurchaseOnlogin = true;
        public boolean allowVm = true;
        public boolean shareUdid = false;
        public boolean isDsa = true;
        public boolean inspectionAlert = false;
        public boolean useInspection = false;
        public boolean useAnalytics = true;
        public boolean useImei = true;
        public String developEnvServerHost = "dev.gameplatform.example";
        public int developEnvServerPort = 80;
        public String developEnvUrlPrefix = "";

        /**
         * Copies every field into a new instance; all values are enums, primitives or strings, so
         * the copy shares no mutable state with the source.
         */
        @Override
        public final OptionalConfig clone() {
            OptionalConfig config = new OptionalConfig();
            config.screenOrientation = this.screenOrientation;
            config.csboardOrientation = this.csboardOrientation;
            config.requireLogin = this.requireLogin;
            config.pg = this.pg;
            config.logLevel = this.logLevel;
            config.cacheDirPath = this.cacheDirPath;
            config.checkCrackTools = this.checkCrackTools;
            config.useRetryUnfinishedPurchaseOnlogin = this.useRetryUnfinishedPurchaseOnlogin;
            config.allowVm = this.allowVm;
            config.shareUdid = this.shareUdid;
            config.isDsa = this.isDsa;
            config.useInspection = this.useInspection;
            config.useAnalytics = this.useAnalytics;
            config.useImei = this.useImei;
            config.inspectionAlert = this.inspectionAlert;
            config.developEnvServerHost = this.developEnvServerHost;
            config.developEnvServerPort = this.developEnvServerPort;
            config.developEnvUrlPrefix = this.developEnvUrlPrefix;
            return config;
        }
    }

    public final ApiServer targetServer;
    public final long appId;
    public final String appKey;
    public final String appSecret;
    public final boolean adultAuthRequired;
    public final OptionalConfig optionalConfig;

    /* package */Map<String, String> map;

    /**
     * Called last in the constructor, after appId, appKey and appSecret are set; appId 42 becomes
     * the string "42". The unmodifiable wrapper makes put on the returned map throw
     * UnsupportedOperationException.
     */
    private void buildMap() {
        map = new HashMap<String, String>();
        map.put("app_id", Long.toString(appId));
        map.put("app_key", appKey);
        map.put("app_secret", appSecret);
        map = Collections.unmodifiableMap(map);
    }

    /**
     * Returns the same read-only view on every call, not a fresh copy.
     */
    public Map<String, String> toMap() {
        return this.map;
    }

    public PPConfig(long appId,
                    String appKey,
                    String appSecret,
                    ApiServer server,
                    boolean adultAuth,
                    OptionalConfig optionalConfig) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.targetServer = server;
        this.adultAuthRequired = adultAuth;
        // Cloning keeps later changes to the caller's object from reaching this config.
        if (optionalConfig == null) this.optionalConfig = new OptionalConfig();
        else this.optionalConfig = optionalConfig.clone();
        buildMap();
    }
}
