/*
 * STAND-IN for Google's ID tokens: the stand-in sign-in service (ShadowCredentialManager) issues a
 * JWT-shaped token for the chosen device account, signed with HMAC-SHA256 under a key that only
 * the stand-ins share, and the backend stand-in checks it with verify. Plain Java, so the backend
 * can run outside Android.
 */
package com.sq.stub.google;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GoogleIdTokens {
    private static final byte[] KEY = "stand-in google sign-in".getBytes(StandardCharsets.UTF_8);

    private GoogleIdTokens() {
    }

    /** A token naming the account (sub, email, name) for the audience (the server client id). */
    public static String issue(String audience, String sub, String email, String name) {
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "https://accounts.google.com");
        claims.addProperty("aud", audience);
        claims.addProperty("sub", sub);
        claims.addProperty("email", email);
        claims.addProperty("name", name);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        String body = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64(claims.toString());
        return body + "." + sign(body);
    }

    /** The claims of a token this stand-in issued, or null when it is malformed or altered. */
    public static JsonObject verify(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        String body = parts[0] + "." + parts[1];
        if (!MessageDigest.isEqual(sign(body).getBytes(StandardCharsets.US_ASCII), parts[2].getBytes(StandardCharsets.US_ASCII))) {
            return null;
        }
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
