package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 9: logs handed to ServerRequestThread (it posts to fixed outside URLs: the test reads the log JSON the code builds and
 * the URL the thread is given, from the log), and analytics handed to the Firebase stand-in (it prints each call).
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest extends HostTestBase {

    /** the log JSON handed on and the URL the log sender was given */
    private static String handedToLogSender() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("ELK Custom request params = ") || item.tag.equals("ServerRequestThread")) {
                sb.append(item.msg).append('\n');
            }
        }
        return sb.toString();
    }

    private String printedBy(String call) throws Exception {
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(seen, true));
        try {
            host.call(call);
        } finally {
            System.setOut(out);
        }
        return seen.toString();
    }

    @Test
    public void sendelkHandsItsJsonToTheLogSender() throws Exception {
        host.call("sendelk stage_log '{\"stage\":\"3\"}'");
        String sent = handedToLogSender();
        assertTrue(sent, sent.contains("\"stage\":\"3\"") && sent.contains("\"app_id\":1")
                && sent.contains("request to : https://qa-global.api-host.example/api/logstash/send/stage_log"));
    }

    @Test
    public void downloadLogHandsTheBuiltLogToTheLogSender() throws Exception {
        host.call("sendDownloadLog 1.2.0 1 3 3000 '{\"time\":2}'");
        String sent = handedToLogSender();
        assertTrue(sent, sent.contains("\"app_version\":\"1.2.0\"") && sent.contains("\"status\":\"1\"") && sent.contains("\"file_count\":\"3\"")
                && sent.contains("\"file_size\":\"3000\"") && sent.contains("\"speed\":\"1500\"") && sent.contains("\"os\":\"Android\"")
                && sent.contains("request to : https://qa-global.api-host.example/api/logstash/send/downloadtime"));
    }

    @Test
    public void userIdAndPropertiesReachAnalytics() throws Exception {
        String printed = printedBy("setUserIdAndProperties user7 level=3");
        assertTrue(printed, printed.contains("FirebaseAnalytics setUserId user7") && printed.contains("FirebaseAnalytics setUserProperty level 3"));
    }

    @Test
    public void eventTrackingReachesAnalytics() throws Exception {
        String printed = printedBy("eventTracking stage_clear stage=5");
        assertTrue(printed, printed.contains("FirebaseAnalytics logEvent stage_clear stage=5"));
    }

    @Test
    public void trackingEventReachesTheServerAndNeedsACategory() throws Exception {
        host.call("setProperties {\"log_level\":\"DEBUG\"}");
        ShadowLog.clear();
        host.call("logTrackingEvent af_level 30");
        assertTrue(ShadowLog.getLogsForTag("pplus").toString(), ShadowLog.getLogsForTag("pplus").stream()
                .anyMatch(log -> log.msg.startsWith("logTrackingEvent success:")));
        ShadowLog.clear();
        host.call("logTrackingEvent '' 30");
        assertEquals(List.of("logTrackingEvent no category"), ShadowLog.getLogsForTag("pplus").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("logTrackingEvent")).toList());
    }
}
