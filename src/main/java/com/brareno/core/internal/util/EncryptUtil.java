package com.brareno.core.internal.util;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Packet signature: the request's timestamp signed with the app secret (HmacSHA256, hex), sent as the "fp" header.
 */
public final class EncryptUtil {

    private EncryptUtil() {
    }

    public static String generateTimestampHash(long timestamp, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        return String.format("%064x", new BigInteger(1, mac.doFinal(Long.toString(timestamp).getBytes("UTF-8"))));
    }
}
