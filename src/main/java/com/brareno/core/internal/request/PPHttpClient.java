/*
 * Opens an HTTP or HTTPS connection for a Uri, applies timeouts and string headers, and passes the
 * connection to a PPHandler that sends the parameters and reads the result. For https the socket
 * factory comes from a TLS context built on one static trust manager, which hands server checks to
 * the platform's default X509 trust manager. The connection is disconnected after the handler
 * returns or throws.
 */
package com.brareno.core.internal.request;

import android.net.Uri;

import com.brareno.core.internal.PPConstant;
import com.brareno.core.internal.util.PPLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PPHttpClient {
    /**
     * Built once when the class loads; the null keystore makes the factory use the platform
     * default trust store, and every https connection shares this array.
     */
    private static final TrustManager[] SIMPLE_TRUST_MANAGERS = { new SimpleX509TrustManager(null) };

    /**
     * Each call returns a fresh instance; the class keeps no per-instance state.
     */
    public static PPHttpClient getClient() {
        return new PPHttpClient();
    }

    public <R> R execute(Uri uri, Map<String, Object> header, Map<String, Object> param, PPHandler<R> handler) throws Throwable {
        HttpURLConnection conn = create(uri);

        try {
            // Both timeouts use the same constant and are set before the handler connects, which
            // is when they take effect.
            conn.setConnectTimeout(PPConstant.HTTP_TIMEOUT);
            conn.setReadTimeout(PPConstant.HTTP_TIMEOUT);
            for (Map.Entry<String, Object> entry : header.entrySet()) {
                // Each header value is cast to String, so a non-String value throws
                // ClassCastException before anything is sent; header must not be null.
                conn.setRequestProperty(entry.getKey(), (String) entry.getValue());
            }
            return handler.sendAndRecv(conn, param);
        } finally {
            // Runs whether the handler returns or throws, so the connection is released either
            // way.
            conn.disconnect();
        }
    }

    private HttpURLConnection create(Uri uri) throws IOException, GeneralSecurityException {
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(uri.toString()).openConnection();
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; a new context is
            // built for every https connection.
            context.init(null, SIMPLE_TRUST_MANAGERS, new SecureRandom());
            conn.setSSLSocketFactory(context.getSocketFactory());
            return conn;
        } else {
            return (HttpURLConnection) new URL(uri.toString()).openConnection();
        }
    }

    private static final class SimpleX509TrustManager implements X509TrustManager {
        private X509TrustManager standardTrustManager;

        private SimpleX509TrustManager(final KeyStore keystore) {
            try {
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance("X509");
                factory.init(keystore);

                final TrustManager[] trustmanagers = factory.getTrustManagers();
                if (trustmanagers == null || trustmanagers.length == 0) {
                    throw new NoSuchAlgorithmException("no trust manager found.");
                }
                this.standardTrustManager = (X509TrustManager) trustmanagers[0];
            } catch (Exception e) {
                PPLog.d("failed to initialize the standard trust manager: " + e.getMessage());
                // Construction does not fail here; with a null delegate checkServerTrusted throws
                // for every server chain, so https requests fail.
                this.standardTrustManager = null;
            }
        }

        public void checkServerTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
            if (certificates == null) {
                throw new IllegalArgumentException("there were no certificates.");
            }
            if (this.standardTrustManager == null) {
                throw new CertificateException("no trust manager found.");
            }
            this.standardTrustManager.checkServerTrusted(certificates, authType);
        }

        public void checkClientTrusted(X509Certificate[] certificates, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
