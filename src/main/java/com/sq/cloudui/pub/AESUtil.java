/*
 * Encrypts and decrypts strings with AES, using the password's raw bytes as the key, either as
 * byte arrays or as single-line Base64 text. One shared DefaultAESImpl comes from a lazily loaded
 * holder class, and it holds no per-call state. The Base64 methods wrap the byte methods:
 * encryptB64 encrypts and then encodes, and decryptB64 decodes and then decrypts. Text from one
 * therefore round-trips through the other when the same password is used.
 */
package com.sq.cloudui.pub;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * The holder class is loaded, and the instance created, on the first call here; class
     * initialization makes that creation happen once even with concurrent callers.
     */
    public static AESUtil.DefaultAESImpl getDefaultImpl(){
        return LazyHolder.AES_IMPL_DEFAULT;
    }

    private static class LazyHolder{
        private static final DefaultAESImpl AES_IMPL_DEFAULT = new DefaultAESImpl();
    }

    public static class DefaultAESImpl {

        private final String AES_TEXT = "AES";

        public String decrypt(byte[] encrypted, String password)
                throws InvalidKeyException,
                NoSuchAlgorithmException,
                BadPaddingException,
                IllegalBlockSizeException,  NoSuchPaddingException
        {
            // The password bytes become the key with no derivation, so their length must be an AES
            // key size (16, 24 or 32 bytes) or init throws InvalidKeyException; e.g. a
            // 16-character ASCII password gives a 128-bit key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes(), AES_TEXT);

            // Both directions request the bare "AES" transformation, so mode and padding are the
            // provider's defaults for it.
            Cipher cipher = Cipher.getInstance(AES_TEXT);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            // A wrong key or altered input typically fails here with BadPaddingException.
            byte[] original = cipher.doFinal(encrypted);

            // Decoded with the platform default charset, matching the getBytes() used when
            // encrypting.
            return new String(original);
        }

        public String decryptB64(String cipherB64, String password)
                throws InvalidKeyException,
                NoSuchAlgorithmException,
                BadPaddingException,
                IllegalBlockSizeException,  NoSuchPaddingException
        {
            // NO_WRAP matches the line-break-free text that encryptB64 produces.
            byte[] cipherByte = Base64.decode(cipherB64, Base64.NO_WRAP);

            return decrypt(cipherByte, password);
        }

        public byte[] encrypt(String input, String password)
                throws InvalidKeyException,
                NoSuchAlgorithmException,
                BadPaddingException,
                IllegalBlockSizeException,  NoSuchPaddingException
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes(), AES_TEXT);

            Cipher cipher = Cipher.getInstance(AES_TEXT);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            byte[] cipherBytes = cipher.doFinal(input.getBytes());

            return cipherBytes;
        }

        public String encryptB64(String input, String password)
                throws InvalidKeyException,
                NoSuchAlgorithmException,
                BadPaddingException,
                IllegalBlockSizeException,  NoSuchPaddingException
        {
            byte[] cipherBytes = encrypt(input, password);

            return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
        }

    }

}
