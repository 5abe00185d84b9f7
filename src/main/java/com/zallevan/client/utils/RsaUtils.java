package com.zallevan.client.utils;

import android.text.TextUtils;
import android.util.Base64;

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

/**
 * 加密工具类
 */
public class RsaUtils {


    /**
     * 私钥解密
     *
     * @param encrypt   base64密文
     * @param priKeyStr 解密的私钥
     * @throws InvalidKeyException      invalid exception
     * @throws NoSuchAlgorithmException no such algorithm
     * @throws InvalidKeySpecException  invalid key spec
     * @throws BadPaddingException      bad Padding
     * @throws IllegalBlockSizeException illegal block size
     * @throws NoSuchPaddingException no such nopadding
     */
    public static String decrypt(String encrypt, String priKeyStr) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (TextUtils.isEmpty(priKeyStr)) {
            return null;
        }
        byte[] bs = Base64.decode(encrypt,Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKeyFromBase64(priKeyStr));
        byte[] ds = cipher.doFinal(bs);
        return new String(ds);
    }

    /**
     * 公钥加密数字信封
     * @param data      明文数据
     * @param publicKey 公钥
     * @throws InvalidKeyException      invalid exception
     * @throws NoSuchAlgorithmException no such algorithm
     * @throws InvalidKeySpecException  invalid key spec
     * @throws BadPaddingException      bad Padding
     * @throws IllegalBlockSizeException illegal block size
     * @throws NoSuchPaddingException no such nopadding
     */
    public static String encrypt( String data, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKeyFromBase64(publicKey));
        byte[] inputArray = data.getBytes();
        byte[] result = cipher.doFinal(inputArray);
        return Base64.encodeToString(result,Base64.NO_WRAP);
    }

    /**
     * 从字符串生产私钥
     * @param pk 私钥字符串
     * @throws NoSuchAlgorithmException no such algorithm
     * @throws InvalidKeySpecException  invalid key spec
     */
    private static PrivateKey getPrivateKeyFromBase64(String pk) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // 使用Android中的Base64解码
        byte[] bPriKey = Base64.decode(pk, Base64.NO_WRAP);
        PKCS8EncodedKeySpec priKS = new PKCS8EncodedKeySpec(bPriKey);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePrivate(priKS);
    }

    /**
     * 从字符串生产公钥
     * @param puk 公钥字符串
     * @throws NoSuchAlgorithmException no such algorithm
     * @throws InvalidKeySpecException  invalid key spec
     */
    private static PublicKey getPublicKeyFromBase64(String puk) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // 使用Android中的Base64解码
        byte[] bPubKey = Base64.decode(puk, Base64.NO_WRAP);
        X509EncodedKeySpec pubKS = new X509EncodedKeySpec(bPubKey);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(pubKS);
    }


}
