/*
 * RSA encryption and decryption with PKCS#1 v1.5 padding, using Base64 for keys and ciphertext.
 * RSAEncoder takes a Base64 X.509 public key and RSADecoder takes a Base64 PKCS#8 private key.
 * Each builds one Cipher in its constructor and reuses it for every call. The static helpers
 * create a fresh encoder or decoder on each call through newEncoder or newDecoder, which log a
 * setup failure and return null. In that case the helpers return "", so callers get neither an
 * exception nor null.
 */
package com.sq.api.util;

import android.util.Base64;
import android.util.Log;

import com.sq.api.core.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSACryptoUtil {

    private static final String TAG = "RSACryptoUtil";

    /**
     * With "None" as the mode there is no block chaining, so each doFinal handles a single block.
     * Plaintext is therefore limited to the key size in bytes minus 11, for example 117 bytes with
     * a 1024-bit key.
     */
    public static final String TRANSFORMATION = "RSA/None/PKCS1Padding";

    public static class RSADecoder {

        private final String mPrivateKey;
        private Cipher mCipher;

        public RSADecoder(String key) throws InvalidKeyException, NoSuchAlgorithmException,
                InvalidKeySpecException, NoSuchPaddingException {
            mPrivateKey = key;
            byte[] keyBytes = Base64.decode(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = factory.generatePrivate(keySpec);
            mCipher = Cipher.getInstance(TRANSFORMATION);
            // doFinal resets the cipher to this initialised state, so decode can be called again
            // and again without calling init again.
            mCipher.init(Cipher.DECRYPT_MODE, privateKey);
        }

        public byte[] decode(byte[] data) throws BadPaddingException, IllegalBlockSizeException {
            return mCipher.doFinal(data);
        }

        /**
         * Expects Base64 without line breaks. Any Base64, padding or decryption failure is logged
         * and returned as "", the same value an empty plaintext would give.
         */
        public String decryptBase64(String cipherText) {
            try {
                byte[] bytes = cipherText.getBytes(StandardCharsets.UTF_8);
                byte[] decode = Base64.decode(bytes, Base64.NO_WRAP);
                byte[] decryptData = decode(decode);
                return new String(decryptData, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w(TAG, Log.getStackTraceString(e));
            }
            return "";
        }
    }


    public static class RSAEncoder {

        private String mPublicKey;
        private Cipher mCipher;

        public RSAEncoder(String key) throws InvalidKeyException, NoSuchAlgorithmException,
                InvalidKeySpecException, NoSuchPaddingException {
            mPublicKey = key;
            byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = factory.generatePublic(keySpec);
            mCipher = Cipher.getInstance(TRANSFORMATION);
            mCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        }

        public byte[] encode(byte[] data) throws BadPaddingException, IllegalBlockSizeException {
            return mCipher.doFinal(data);
        }

        /**
         * Encrypts the UTF-8 bytes as one block and returns Base64 without line breaks. Text too
         * long for a single block fails in doFinal and yields "".
         */
        public String encryptBase64(String plainText) {
            try {
                byte[] encryptData = encode(plainText.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(encryptData, Base64.NO_WRAP);
            } catch (Exception e) {
                LogUtil.w(TAG, Log.getStackTraceString(e));
                return "";
            }
        }
    }

    public static String encryptBase64(String plainText, String publicKey) {
        RSAEncoder encoder = RSACryptoUtil.newEncoder(publicKey);
        if (encoder == null) {
            return "";
        }
        return encoder.encryptBase64(plainText);
    }

    public static String decryptBase64(String cipherText, String privateKey) {
        RSACryptoUtil.RSADecoder decoder = RSACryptoUtil.newDecoder(privateKey);
        if (decoder == null) {
            return "";
        }
        return decoder.decryptBase64(cipherText);
    }

    public static RSAEncoder newEncoder(String publicKey) {
        RSAEncoder encoder = null;
        try {
            encoder = new RSAEncoder(publicKey);
        } catch (Throwable e) {
            LogUtil.w(TAG, LogUtil.getStackTraceString(e));
        }
        return encoder;
    }

    public static RSADecoder newDecoder(String privateKey) {
        RSADecoder decoder = null;
        try {
            decoder = new RSADecoder(privateKey);
        } catch (Throwable e) {
            LogUtil.w(TAG, Log.getStackTraceString(e));
        }
        return decoder;
    }

}
