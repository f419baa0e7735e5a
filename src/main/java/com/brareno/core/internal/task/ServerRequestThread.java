/*
 * Sends one POST with a JSON content type to a fixed URL on its own thread, making up to three
 * attempts. The body is either a preset string or a JSON object built from a parameter map, and
 * the same bytes go out on every attempt over a fresh connection that is disconnected afterwards.
 * A 200 or 202 status stops the loop, other statuses retry at once, and exceptions retry after a
 * doubling sleep.
 */
package com.brareno.core.internal.task;

import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.internal.PPConstant;
import com.brareno.core.internal.PPCore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class ServerRequestThread extends Thread {
    private static final int BACKOFF_MILLI_SECONDS = 1000;

    private String TAG = "ServerRequestThread";

    private String serverUrl = null;
    private Map<String, Object> params = null;
    private String stringData = null;
    private String mResult;
    private int maxAttempts = 3;

    public ServerRequestThread(String serverUrl, String stringData) {
        super();

        this.serverUrl = serverUrl;
        this.stringData = stringData;
    }

    public ServerRequestThread(String serverUrl, Map<String, Object> params) {
        super();

        this.serverUrl = serverUrl;
        this.params = params;
    }

    @Override
    public void run() {
        URL url = null;

        try {
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            // A bad URL ends run() with this unchecked exception before any connection is
            // attempted.
            throw new IllegalArgumentException("invalid url: " + serverUrl, e);
        }

        StringBuilder bodyBuilder = new StringBuilder();

        if (params != null) {
            // constructs the POST body (JSON, as its Content-Type says) from the parameters
            bodyBuilder.append(new JSONObject(params));
        }
        // This sets a JVM-wide system property, so it turns off keep-alive for every
        // HttpURLConnection in the process, not only this one.
        System.setProperty("http.keepAlive", "false");

        byte[] bytes;
        // A non-empty string body wins over the map; if both are absent the body is zero bytes.
        if (TextUtils.isEmpty(stringData)) {
            bytes = bodyBuilder.toString().getBytes();
        } else {
            bytes = stringData.getBytes();
        }

        long backoff = BACKOFF_MILLI_SECONDS;
        for (int i = 1; i <= maxAttempts; i++) {
            HttpURLConnection conn = null;

            try {
                Log.d(TAG, "(Trying attempt " + i + "/" + maxAttempts + ") request to : " + serverUrl + "?" + bodyBuilder.toString());
                conn = (HttpURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(PPConstant.HTTP_TIMEOUT);
                conn.setReadTimeout(PPConstant.HTTP_TIMEOUT);
                // Fixed-length mode needs the exact byte count, which is why the body is encoded
                // once before the loop.
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                try {
                    // If the token lookup throws, the exception is swallowed and the request goes
                    // out without this header.
                    conn.setRequestProperty("access_token", PPCore.getInstance().getAccessToken());
                } catch (Exception e) {
                }

                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();

                int status = conn.getResponseCode();
                // Only 200 and 202 count as success; every other status is logged and leads to
                // another attempt, unless this was the last one.
                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_ACCEPTED) {
                    break;
                } else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                    Log.e(TAG, "Server reponse error : HTTP_NOT_FOUND " + status);
                } else if (status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                    Log.e(TAG, "Server reponse error : HTTP_GATEWAY_TIMEOUT " + status);
                } else {
                    Log.e(TAG, "Server reponse error : HTTP_SERVER_ERROR " + status);
                }

                if (i == maxAttempts) {
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, "ServerRequestThread exception : " + e.toString());
                if (i == maxAttempts) {
                    break;
                }
                try {
                    // Only the exception path waits: with three attempts the sleeps are 1000 ms
                    // after the first failure and 2000 ms after the second, and the third failure
                    // breaks without sleeping.
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.e(TAG, "Thread interrupted: abort remaining retries!");
                }
                backoff *= 2;
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }
}
