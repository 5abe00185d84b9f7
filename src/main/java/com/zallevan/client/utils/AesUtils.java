/*
 * Encrypts and decrypts strings with AES, using Base64 for the ciphertext. The default
 * transformation is AES/ECB/NoPadding. Because the cipher adds no padding, encrypt pads the UTF-8
 * input with zero bytes to a multiple of 16, and decrypt strips trailing zero bytes. Both methods
 * return null on any exception.
 */
package com.zallevan.client.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static final String TAG = "AesUtils";
    private static final String AES_NAME = "AES";
    public static final String ALGORITHM = "AES/ECB/NoPadding";
    private static final String CHARSET_NAME = "UTF-8";

    public static String decrypt(String content, String key) {
        return decrypt(content, key, ALGORITHM);
    }

    public static String encrypt(String content, String key) {
        return encrypt(content, key, ALGORITHM);
    }

    public static String decrypt(String encryptedData, String key, String transformation) {
        try {
            byte[] keyBytes = key.getBytes(CHARSET_NAME);
            // Key bytes from 17 to 31 are cut to 16 and bytes beyond 32 are cut to 32. A 16-byte
            // key, or any shorter one, is used as given.
            if (keyBytes.length > 16 && keyBytes.length < 32) {
                //128位-16字节
                keyBytes = Arrays.copyOf(keyBytes, 16);
            } else if (keyBytes.length >= 32) {
                //256位-32字节
                keyBytes = Arrays.copyOf(keyBytes, 32);
            }
            SecretKey secretKey = new SecretKeySpec(keyBytes, AES_NAME);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // The input must be Base64 without line breaks, matching what encrypt produces.
            byte[] contentBytes = Base64.decode(encryptedData, Base64.NO_WRAP);
            byte[] result = cipher.doFinal(contentBytes);
            // 去掉末尾补齐的0字节，首字节始终保留
            int length = result.length;
            // The loop walks back from the end while bytes are zero and never checks index 0. For
            // "abc" followed by 13 zero bytes, length ends at 3. Zero characters the plaintext
            // itself ended with are removed as well.
            for (int i = length - 1; i > 0; --i) {
                if (result[i] != (byte) 0) {
                    break;
                }
                length = i;
            }
            result = Arrays.copyOf(result, length);
            return new String(result, CHARSET_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String encrypt(String input, String key, String transformation) {
        try {
            byte[] keyBytes = key.getBytes(CHARSET_NAME);
            if (keyBytes.length > 16 && keyBytes.length < 32) {
                //128位-16字节
                keyBytes = Arrays.copyOf(keyBytes, 16);
            } else if (keyBytes.length >= 32) {
                //256位-32字节
                keyBytes = Arrays.copyOf(keyBytes, 32);
            }
            SecretKey secretKey = new SecretKeySpec(keyBytes, AES_NAME);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] contentBytes = input.getBytes(CHARSET_NAME);
            // Example: "abc" is 3 bytes, mod is 3, so 13 zero bytes are appended to make one
            // 16-byte block. An input of 32 bytes is left as is.
            int mod = contentBytes.length % 16;
            if (mod != 0) {
                int original = contentBytes.length;
                contentBytes = Arrays.copyOf(contentBytes, contentBytes.length + (16 - mod));
                Arrays.fill(contentBytes, original, contentBytes.length, (byte) 0);
            }
            byte[] result = cipher.doFinal(contentBytes);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
