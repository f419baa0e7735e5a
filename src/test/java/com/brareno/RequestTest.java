package com.brareno;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: request(path, params JSON, method, secure, extra info, key) through CustomUrlRequest to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest extends HostTestBase {

    @Test
    public void requestReachesTheServerAndAnswersOnRequest() throws Exception {
        host.call("loginByGlobalGuest k1");
        host.call("request /game/score '{\"score\":\"10\",\"name\":\"a b\"}' POST true f1 q1");
        String posted = answer("q1", "onRequest");
        assertTrue(host.messages.toString(), posted != null && posted.contains("\"path\":\"/game/score\"")
                && posted.contains("\"extra_info\":\"f1\"") && posted.contains("\"score\":\"10\"") && posted.contains("\"name\":\"a b\""));
        host.call("request /game/rank '{\"page\":\"2\"}' GET false f2 q2");
        String got = answer("q2", "onRequest");
        assertTrue(host.messages.toString(), got != null && got.contains("\"path\":\"/game/rank\"") && got.contains("\"page\":\"2\""));
    }

    @Test
    public void secureRequestWithoutLoginIsRefused() throws Exception {
        host.call("request /game/score '{\"score\":\"10\"}' POST true f1 q1");
        String fail = answer("q1", "onRequestFail");
        assertTrue(host.messages.toString(), fail != null && fail.contains("\"path\":\"/game/score\"") && answer("q1", "onRequest") == null);
    }
}
