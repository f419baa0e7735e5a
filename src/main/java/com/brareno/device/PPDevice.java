package com.brareno.device;

import android.content.Context;

import com.brareno.base.PPBase;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.internal.util.Util;

import java.util.UUID;

/**
 * Device identifiers: the app's udid (made once and kept in the SDK's preferences) and, with shareUdid,
 * the device-wide one that the publisher's apps share.
 */
public final class PPDevice {
    private static final String KEY_UDID = "pp_udid";
    private static boolean shareUdid = false;

    private PPDevice() {
    }

    public static void setShareUdid(boolean share) {
        shareUdid = share;
    }

    public static boolean getShareUdid() {
        return shareUdid;
    }

    public static synchronized String getUdid() {
        String udid = PPDataCacheManager.getString(KEY_UDID, "");
        if (udid.isEmpty()) {
            udid = UUID.randomUUID().toString();
            PPDataCacheManager.putString(KEY_UDID, udid);
        }
        return udid;
    }

    public static String getUdid_share() {
        return shareUdid ? Util.getSaltSecureId(context()) : getUdid();
    }

    public static String getUdid_providerSNSlogin() {
        return getUdid_share();
    }

    public static String getUdid_forDmq() {
        return getUdid();
    }

    public static String getDeviceId() {
        return Util.getSecureId(context());
    }

    private static Context context() {
        return PPBase.getAppContext();
    }
}
