package com.brareno;

import android.app.NotificationManager;
import android.content.Context;

import com.brareno.example.UnityHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import platform.StandInServer;

/** Each test: a fresh stand-in server on 127.0.0.1 and the Unity example host pointed at it (as README's start does). */
public abstract class HostTestBase {
    protected HttpServer server;
    protected UnityHost host;

    @Before
    public void startHost() throws Exception {
        server = StandInServer.start(0);
        host = new UnityHost(server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** the last UnitySendMessage answered to key|callback|, or null */
    protected String answer(String key, String callback) {
        synchronized (host.messages) {
            for (int i = host.messages.size() - 1; i >= 0; i--) {
                String message = host.messages.get(i);
                if (message.contains(" " + key + "|" + callback + "|")) {
                    return message;
                }
            }
        }
        return null;
    }
}
