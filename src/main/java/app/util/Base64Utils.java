/*
 * Wraps android.util.Base64 so that null input yields null. Decoding expects URL-safe, unwrapped,
 * unpadded text, and the three encoders differ only in their flags.
 */
package app.util;

import android.util.Base64;

public abstract class Base64Utils {
    public static byte[] decodeBase64(String input) {
        if (input == null) {
            return null;
        }

        return Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String encodeBase64(byte[] inputBytes) {
        if (inputBytes == null) {
            return null;
        }

        // DEFAULT uses the + and / alphabet with padding and inserts line breaks, unlike the two
        // URL-safe encoders.
        return Base64.encodeToString(inputBytes, Base64.DEFAULT);
    }

    public static String encodeBase64UrlSafeNoWrap(byte[] inputBytes) {
        if (inputBytes == null) {
            return null;
        }

        return Base64.encodeToString(inputBytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String encodeBase64UrlSafeNoPadding(byte[] inputBytes) {
        if (inputBytes == null) {
            return null;
        }

        // Uses the same flags as decodeBase64, so its output decodes there directly.
        return Base64.encodeToString(inputBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
