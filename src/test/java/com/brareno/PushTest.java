package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.push.internal.PPMessagingService;
import com.brareno.ui.activity.pushactivity.PPPushClickActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote push through PPFacade: topics, the allow flags, and an FCM message posted as a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends HostTestBase {

    /** hands an FCM message to the SDK's messaging service, as Firebase does when one arrives */
    private void receive(String message) throws Exception {
        Bundle data = new Bundle();
        data.putString("message", message);
        Robolectric.setupService(PPMessagingService.class).onMessageReceived(new RemoteMessage(data));
        host.settle();
    }

    @Test
    public void topicsSubscribedAndUnsubscribed() throws Exception {
        host.call("subscribeToTopicPush news");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
        host.call("unsubscribeFromTopicPush news");
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
    }

    @Test
    public void remoteMessagePostedAndItsTapOpensTheClickScreen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        receive("{\"type\":\"notice\",\"title\":\"Sale\",\"content\":\"Today only\",\"send_id\":42,"
                + "\"gcm_notification_large_icon\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png\"}");
        Notification posted = shadowOf(notifications()).getNotification(RuntimeEnvironment.getApplication().getPackageName() + ":notice", 0);
        assertNotNull(shadowOf(notifications()).getAllNotifications().toString(), posted);
        assertEquals("Sale", shadowOf(posted).getContentTitle().toString());
        assertNotNull("the large icon downloaded from its URL", posted.getLargeIcon());
        posted.contentIntent.send();
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(PPPushClickActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(PPPushClickActivity.class, tap).setup().get().isFinishing());
        Robolectric.buildActivity(PPPushClickActivity.class, tap).setup().destroy(); // hands the tap to PPReceiver
        host.settle();
        assertEquals("the open is counted after the next login", "42", PPDataCacheManager.getString("pp_push_click_send_id", ""));
        host.call("loginByGlobalGuest k1");
        assertEquals("and then sent", "", PPDataCacheManager.getString("pp_push_click_send_id", ""));
    }

    @Test
    public void remotePushOffRefusesTheMessage() throws Exception {
        host.call("subscribeToTopicPush AOS_AD");
        host.call("setPushAllow false");
        try {
            assertEquals(false, host.call("isPushAllow"));
            assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("AOS_AD"));
            receive("{\"type\":\"notice\",\"title\":\"Sale\",\"content\":\"Today only\"}");
            assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        } finally {
            host.call("setPushAllow true");
        }
        assertEquals(true, host.call("isPushAllow"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("AOS_AD"));
        host.call("unsubscribeFromTopicPush AOS_AD");
    }
}
