package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PPCore's requests, sent through RequestProcessor to a server on 127.0.0.1 under DEV settings, as PPImpl joins them. */
@RunWith(RobolectricTestRunner.class)
public class PPCoreTest {
    private HttpServer server;
    private final List<String> seen = new ArrayList<>();
    private volatile String answer;
    private final List<String> logouts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (seen) {
                seen.add(exchange.getRequestURI().getPath() + "?" + body + " fp=" + exchange.getRequestHeaders().getFirst("fp"));
            }
            byte[] out = (exchange.getRequestURI().getPath().endsWith("/analytics") ? "{\"result_code\":\"000\",\"value\":true}" : answer)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();

        PPCore.init(RuntimeEnvironment.getApplication(), new PPConfig(1L, "key", "secret", PPConfig.ApiServer.NEON_QA, false, null),
                new Handler(Looper.getMainLooper()), new PPStatusListener() {
                    public void onLogout(String reason) { logouts.add(reason); }
                    public void onProfileChange(String reason) { }
                    public void onSnsConnectStatusChanged(SnsService snsType, boolean connected) { }
                });
        PPConfig.OptionalConfig dev = new PPConfig.OptionalConfig();
        dev.developEnvServerHost = "127.0.0.1";
        dev.developEnvServerPort = server.getAddress().getPort();
        dev.developEnvUrlPrefix = "/api";
        PPCore.getInstance().setConfig(new PPConfig(7L, "key", "secret", PPConfig.ApiServer.DEV, false, dev));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private <T> Object call(java.util.function.Consumer<ApiCallbackAdapter<T>> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new ApiCallbackAdapter<T>() {
            @Override
            public void onSuccess(T value) { result.set(value == null ? "null" : value); }
            @Override
            public void onError(Throwable e) { result.set(e); }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return result.get();
    }

    @Test
    public void guestLoginReadsTheMemberAndKeepsTheToken() {
        answer = "{\"result_code\":\"000\",\"value\":{\"access_token\":\"tok-1\",\"member\":{\"member_id\":42,\"nickname\":\"guest\"}}}";
        Object result = this.<Member>call(cb -> PPCore.getInstance().loginByGuest_share(cb, "1.8", true, true, false, false, "t"));

        assertEquals(42L, ((Member) result).getMemberId());
        assertEquals("tok-1", PPCore.getInstance().getAccessToken());
        assertTrue(PPCore.getInstance().isLoggedIn());
        String request = seen.get(0);
        assertTrue(request, request.startsWith("/api/accounts/v3/global/login?"));
        assertTrue(request, request.contains("udid=" + PPCore.getInstance().getUdid_share()));
        assertTrue(request, request.contains("app_id=7") && request.contains("ad_yn=N") && request.contains("mob_svc_yn=Y"));
        assertFalse(request, request.endsWith("fp=null"));
    }

    @Test
    public void errorCodesBecomeApiFailuresAndAnExpiredTokenLogsOut() {
        answer = "{\"result_code\":\"000\",\"value\":{\"access_token\":\"tok-1\",\"member\":{\"member_id\":42}}}";
        this.<Member>call(cb -> PPCore.getInstance().loginByGuest_share(cb, "1.8", false, false, false, false, "t"));

        answer = "{\"result_code\":\"10001\",\"result_msg\":\"API_ERR_EMPTY_PARAMETER\"}";
        Object failed = this.<String>call(cb -> PPCore.getInstance().checkOldMember(cb, "", ""));
        assertEquals("10001", ((ApiFailException) failed).resultCode);
        assertTrue(PPCore.getInstance().isLoggedIn());

        answer = "{\"result_code\":\"10002\",\"result_msg\":\"API_ERR_AUTH_ACCESS_TOKEN\"}";
        Object expired = this.<com.google.gson.JsonObject>call(cb -> PPCore.getInstance().leaveMember(cb, 0));
        assertTrue(expired instanceof TokenExpiredException);
        assertFalse(PPCore.getInstance().isLoggedIn());
        assertEquals(1, logouts.size());
    }

    @Test
    public void anUnreachableServerIsARequestFailure() {
        server.stop(0);
        Object result = this.<String>call(cb -> PPCore.getInstance().checkOldMember(cb, "a", "b"));
        assertNotNull(result);
        assertTrue(String.valueOf(result), result instanceof RequestFailException);
    }
}
