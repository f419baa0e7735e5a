package com.brareno.push.internal;

import com.brareno.base.PPBase;
import com.brareno.push.PPPush;
import com.brareno.push.util.PPMsgUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives FCM messages (shown as notifications) and new FCM tokens (registered with the platform).
 */
public class PPMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        PPBase.initialize(this);
        ((PPPushImpl) PPPush.Factory.getInstance()).notifyRemotePush(this, PPMsgUtil.getMessageBundle(message));
    }

    @Override
    public void onNewToken(String token) {
        PPFCMRegister.registerToken(token);
    }
}
