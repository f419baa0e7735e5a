package com.brareno.device.util;

import com.brareno.core.internal.model.LocalCd;
import com.brareno.core.internal.util.Util;

/**
 * Device settings read by the push messages.
 */
public final class PPDeviceUtil {

    private PPDeviceUtil() {
    }

    public static LocalCd getLocaleCode() {
        return Util.getLocaleCode();
    }
}
