package com.brareno;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest extends HostTestBase {

    @Test
    public void globalGuestLoginAnswersTheServersMember() throws Exception {
        host.call("loginByGlobalGuest k1");
        String login = answer("k1", "onLogin");
        assertNotNull(host.messages.toString(), login);
        assertTrue(login, login.contains("\"member_id\":1") && login.contains("\"anonymous_yn\":\"Y\""));
    }
}
