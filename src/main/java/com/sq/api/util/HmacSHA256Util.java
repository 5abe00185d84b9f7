package com.sq.api.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 of a text with a key, both as UTF-8, given as lowercase hex.
 */
public class HmacSHA256Util {

    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * An empty or null key cannot make a MAC key, so it fails like any other crypto error.
     */
    public static String hmacSHA256(String key, String text) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
            byte[] bytes = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("hmacSHA256 fail", e);
        }
    }
}
