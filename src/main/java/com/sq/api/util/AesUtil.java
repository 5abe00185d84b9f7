/*
 * Wraps javax.crypto AES encryption and decryption with string keys and Base64 text. getAesImpl
 * creates one DefaultAesImpl per transformation string and caches it in a static map, so later
 * calls with the same string get the same instance. Each encrypt or decrypt call builds a fresh
 * Cipher, and the instances hold only their transformation name.
 */
package com.sq.api.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static final String AES_ECB_PKCS5Padding = "AES/ECB/PKCS5Padding";
    public static final String AES_TEXT = "AES";

    /**
     * Cache keyed by transformation string. The map is a plain HashMap with no synchronization.
     */
    private static final HashMap<String, DefaultAesImpl> sImplMap = new HashMap<>();

    public static DefaultAesImpl getAesImpl(String transformation){
        DefaultAesImpl defaultAes = sImplMap.get(transformation);
        if(defaultAes == null){
            defaultAes = new DefaultAesImpl(transformation);
            sImplMap.put(transformation, defaultAes);
        }
        return defaultAes;
    }

    /**
     * Uses the bare "AES" transformation, which differs from AES_ECB_PKCS5Padding.
     */
    public static DefaultAesImpl getDefaultImpl(){
        return getAesImpl(AES_TEXT);
    }

    public static class DefaultAesImpl {

        private final String transformation;

        public DefaultAesImpl(String transformation){
            this.transformation = transformation;
        }

        public byte[] encrypt(String s, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            // Key bytes come from the platform default charset and must be a valid AES key length
            // (16, 24 or 32 bytes), or init throws InvalidKeyException. The transformation string
            // is also passed as the key's algorithm name.
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            byte[] encryptBytes = cipher.doFinal(s.getBytes());
            return encryptBytes;
        }

        public String encryptB64(String s, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            byte[] data = encrypt(s, key);
            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            String enStr = Base64.encodeToString(data, Base64.NO_WRAP);
            return enStr;
        }

        public String decrypt(byte[] enData, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, spec);
            byte[] result = cipher.doFinal(enData);
            // The plaintext is decoded with the platform default charset, matching the encoding
            // used in encrypt.
            return new String(result);
        }

        public String decryptB64(String s, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            // A string that is not valid Base64 makes Base64.decode throw IllegalArgumentException
            // before any decryption happens.
            byte[] result = Base64.decode(s, Base64.NO_WRAP);
            return decrypt(result, key);
        }

    }

}
