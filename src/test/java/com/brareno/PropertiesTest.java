package com.brareno;

import static org.junit.Assert.assertEquals;

import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.internal.PPCore;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** setProperties as Unity sends it: names of enum constants in any case become those constants (Utility.checkEnumProperties). */
@RunWith(RobolectricTestRunner.class)
public class PropertiesTest extends HostTestBase {

    @Test
    public void enumNamesInAnyCaseBecomeTheirConstants() throws Exception {
        host.call("setProperties {\"target_server\":\"dev\",\"log_level\":\"Warn\",\"android_target_market\":\"onestore\","
                + "\"android_screen_orientation\":\"portrait\",\"external_platform_code\":\"naver\",\"app_key\":\"Key\"}");
        PPConfig config = PPCore.getInstance().getConfig();
        assertEquals(PPConfig.ApiServer.DEV, config.targetServer);
        assertEquals(LogLevel.WARN, config.optionalConfig.logLevel);
        assertEquals(PPConfig.PG.ONESTORE, config.optionalConfig.pg);
        assertEquals(PPConfig.ScreenOrientation.PORTRAIT, config.optionalConfig.screenOrientation);
        assertEquals(PPConfig.ScreenOrientation.PORTRAIT, config.optionalConfig.csboardOrientation);
        assertEquals(PlatformCode.NAVER.platformCode, PPCore.getInstance().getExternalPlatformCode());
        assertEquals("other values stay as sent", "Key", config.appKey);
    }

    @Test
    public void enumNamesReadTheSameUnderATurkishLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            host.call("setProperties {\"log_level\":\"info\"}");
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(LogLevel.INFO, PPCore.getInstance().getConfig().optionalConfig.logLevel);
    }
}
