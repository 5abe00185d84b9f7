/*
 * Encrypts and decrypts strings with RSA under PKCS#1 v1.5 padding. Keys arrive as Base64 text:
 * X.509 for public keys and PKCS#8 for private keys. Ciphertext travels as Base64 without line
 * wraps. Static helpers build an RSAEncoder or RSADecoder from a key string in two ways:
 * newEncoder/newDecoder build a fresh one and log and return null on any failure, while
 * getRsaEncoder/getRsaDecoder reuse instances from two eight-entry LRU caches keyed by the key
 * text. Each instance initialises one Cipher in its constructor and reuses it for every call. The
 * salted variants prepend random alphanumeric characters before encrypting and strip the same
 * count after decrypting, so both ends must agree on the salt length.
 */
package com.sq.cloudui.pub.crypto;

import android.util.Base64;
import android.util.Log;
import android.util.LruCache;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * @cname: RSA加密解密工具类
 */
public class RSACryptoUtil {
    private static final String TAG = RSACryptoUtil.class.getSimpleName();

    /**
     * Up to eight instances per cache are kept, keyed by the exact key text, and the least
     * recently used is evicted; the same key written with different whitespace or wrapping gets
     * its own entry.
     */
    public static final LruCache<String, RSAEncoder> sRsaEncoderCache = new LruCache<>(8);
    public static final LruCache<String, RSADecoder> sRsaDecoderCache = new LruCache<>(8);

    public static final String TRANSFORMATION = "RSA/None/PKCS1Padding";

    /**
     * Builds a new decoder on every call instead of going through sRsaDecoderCache. A null or
     * unparsable key, null content and a failed decryption all come back as an empty string.
     */
    public static String decryptBase64(String content, String privateKeyStr) {
        RSADecoder decoder = newDecoder(privateKeyStr);
        if (decoder == null) {
            return "";
        }
        return decoder.decryptBase64(content);
    }

    /**
     * RSA公钥加密
     * @param content 源数据
     * @param publicKey RSA加密使用的公钥字符串
     * @return 加密后的数据, base64后的密文
     */
    public static String encryptBase64(String content, String publicKey) {
        // Null arguments give null, while an unparsable key or a failed encryption gives an empty
        // string, so callers can tell the two cases apart.
        if (null == publicKey || null == content) {
            return null;
        }
        RSAEncoder rsaEncoder = getRsaEncoder(publicKey);
        if (rsaEncoder == null) {
            return "";
        }

        return rsaEncoder.encryptBase64(content);
    }

    /**
     * Each character is drawn uniformly from the 62 letters and digits, so len 3 gives something
     * like "aZ7". A zero or negative len skips the loop and gives an empty string.
     */
    public static String generateRandomString(int len) {
        StringBuilder sb = new StringBuilder();
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        for (int j = 0; j < len; j++) {
            sb.append(str.charAt(random.nextInt(str.length())));
        }
        return sb.toString();
    }

    public static RSADecoder getRsaDecoder(String privateKey) {
        // LruCache rejects null keys, so null is answered before the lookup. A key that fails to
        // parse is never cached and is parsed again on the next call.
        if (privateKey == null) {
            return null;
        }
        RSADecoder decoder = sRsaDecoderCache.get(privateKey);
        if (decoder == null) {
            decoder = newDecoder(privateKey);
            if (decoder != null) {
                sRsaDecoderCache.put(privateKey, decoder);
            }
        }
        return decoder;
    }

    public static RSAEncoder getRsaEncoder(String publicKey) {
        if (publicKey == null) {
            return null;
        }
        RSAEncoder encoder = sRsaEncoderCache.get(publicKey);
        if (encoder == null) {
            encoder = newEncoder(publicKey);
            if (encoder != null) {
                sRsaEncoderCache.put(publicKey, encoder);
            }
        }
        return encoder;
    }

    public static RSADecoder newDecoder(String privateKey) {
        // Throwable is caught, so Base64 errors, bad key specs and missing algorithms all become a
        // logged warning and a null result.
        try {
            return new RSADecoder(privateKey);
        } catch (Throwable throwable) {
            com.sq.cloudui.Log.w(TAG, Log.getStackTraceString(throwable));
        }
        return null;
    }

    public static RSAEncoder newEncoder(String publicKey) {
        try {
            return new RSAEncoder(publicKey);
        } catch (Throwable e) {
            com.sq.cloudui.Log.w(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    public static class RSADecoder {
        private final String mPrivateKey;
        private Cipher mCipher;

        public RSADecoder(String privateKeyStr) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
            this.mPrivateKey = privateKeyStr;

            // The key text must be Base64 of the PKCS#8 DER bytes of an RSA private key.
            byte[] privateKeyBytes = Base64.decode(privateKeyStr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
            mCipher = Cipher.getInstance(TRANSFORMATION);
            mCipher.init(Cipher.DECRYPT_MODE, privateKey);
        }

        public byte[] decode(byte[] content) throws BadPaddingException, IllegalBlockSizeException {
            // doFinal resets the cipher after each call, which is what lets one cached Cipher
            // serve repeated decryptions; the input must be a single RSA block.
            return mCipher.doFinal(content);
        }

        public String decryptBase64(String content) {
            String result = "";
            try {
                byte[] encryptedData = Base64.decode(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                byte[] plainRealData = decode(encryptedData);
                result = new String(plainRealData, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                com.sq.cloudui.Log.w(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * The salt is removed by character count after UTF-8 decoding. With saltLen 4, a plaintext
         * of "Ab3xhello" yields "hello". A plaintext shorter than saltLen yields an empty string,
         * and a negative saltLen throws inside substring and also ends as an empty string.
         */
        public String decryptWithSalt(String content, int saltLen) {
            String result = "";
            try {
                byte[] encryptedData = Base64.decode(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                byte[] plainRealData = decode(encryptedData);
                String saltKey = new String(plainRealData, StandardCharsets.UTF_8);
                if (saltKey.length() >= saltLen) {
                    result = saltKey.substring(saltLen);
                }
            } catch (Exception e) {
                e.printStackTrace();
                com.sq.cloudui.Log.w(TAG, Log.getStackTraceString(e));
            }
            return result;
        }
    }

    public static class RSAEncoder {
        private String mPublicKey;
        private Cipher mCipher;

        public RSAEncoder(String publicKeyStr) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
            this.mPublicKey = publicKeyStr;

            // The key text must be Base64 of an X.509 SubjectPublicKeyInfo DER encoding of an RSA
            // public key.
            byte[] publicKeyBytes = Base64.decode(publicKeyStr, Base64.NO_WRAP);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = (PublicKey)keyFactory.generatePublic(keySpec);

            mCipher = Cipher.getInstance(TRANSFORMATION);
            mCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        }

        public byte[] encode(byte[] content) throws BadPaddingException, IllegalBlockSizeException {
            return mCipher.doFinal(content);
        }

        public String encryptBase64(String content) {
            String result = "";
            try {
                // PKCS#1 v1.5 padding leaves room for at most the key size in bytes minus 11, for
                // example 245 bytes with a 2048-bit key. Longer UTF-8 input fails in doFinal and
                // the method returns an empty string.
                byte[] encryptedData = encode(content.getBytes(StandardCharsets.UTF_8));
                result = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
            } catch (Exception e) {
                com.sq.cloudui.Log.w(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * To decrypt this with decryptWithSalt, saltLen must equal saltKey.length(). A null
         * saltKey is concatenated as the four characters "null".
         */
        public String encryptWithSalt(String content, String saltKey) {
            String result = "";
            try {
                content = saltKey + content;
                byte[] encryptedData = encode(content.getBytes(StandardCharsets.UTF_8));
                result = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
            } catch (Exception e) {
                com.sq.cloudui.Log.w(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        public String encryptWithSalt(String content, int saltLen) {
            String result = "";

            try {
                // The random prefix counts toward the padding's size limit, so a longer salt
                // leaves less room for content.
                content = RSACryptoUtil.generateRandomString(saltLen) + content;
                byte[] encryptedData = encode(content.getBytes(StandardCharsets.UTF_8));
                result = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
            } catch (Exception e) {
                com.sq.cloudui.Log.w(TAG, Log.getStackTraceString(e));
            }
            return result;
        }
    }
}
