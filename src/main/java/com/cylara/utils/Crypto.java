/*
 * Static helpers for AES encryption to and from Base64 text, for digests of strings and files, and
 * for request signatures built from a Map or a JSONObject. A signature is made from parameter
 * values only: entries keyed "sign" or "keyset" are skipped, the values are optionally
 * URL-encoded, sorted, joined with "&", and then the apiKey is appended before digesting.
 * Algorithm names come from the STR_ constants. Every public method logs failures and returns null
 * instead of throwing, except getSignFields, base64Encode, base64Decode and buildKeySpec.
 */
package com.cylara.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Crypto
{
    /**
     * Returning false stops the file digest, and the digest call then returns null.
     */
    public interface ProgressListener
    {
        boolean onProgress(long current, long total);
    }

    /**
     * When true, the full string is logged at info level before it is digested or signed.
     */
    private static boolean signLogEnabled = false;

    /**
     * Resolved once at class load; every getInstance call below uses these names.
     */
    public static final String STR_MD5 = Tools.testString(new byte[] {  });
    public static final String STR_SHA256 = Tools.testString(new byte[] {  });
    public static final String STR_AES = Tools.testString(new byte[] {  });
    public static final String STR_AES_ECB = Tools.testString(new byte[] {  });
    public static final String STR_HMAC_SHA256 = Tools.testString(new byte[] {  });

    /**
     * Decodes the Base64 input, decrypts it and drops trailing zero bytes. For example, bytes
     * 'a','b',0,0 give last index 1, so length 2 and the result "ab". If every byte is zero, the
     * whole array is converted.
     */
    public static String aesDecrypt(String transformation, String secretKey, String data)
    {
        try
        {
            Cipher aeskey = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = buildKeySpec(secretKey);
            aeskey.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] keybyte = aeskey.doFinal(base64Decode(data));
            int howManyTrailingZeros = lastNonZeroIndex(keybyte);
            return howManyTrailingZeros < 0 ? new String(keybyte) : new String(keybyte, 0, ++howManyTrailingZeros);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String aesEncrypt(String transformation, String secretKey, String data)
    {
        try
        {
            Cipher aeskey = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = buildKeySpec(secretKey);
            aeskey.init(Cipher.ENCRYPT_MODE, keySpec);
            // getBytes uses the platform default charset; null data throws, and null is returned.
            byte[] keybyte = aeskey.doFinal(data.getBytes());
            return base64Encode(keybyte);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String base64Encode(byte[] data)
    {
        // NO_WRAP puts no line breaks in the output; the DEFAULT decoding below accepts either
        // form.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String data)
    {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Flattens nested objects and arrays into encoded values only, sorts them and puts "&" after
     * each one, including the last. For example, values b and a give "a&b&"; keys are never
     * included.
     */
    public static String getSignFields(JSONObject joSourceJ) throws UnsupportedEncodingException, JSONException
    {
        List<String> stringList = new ArrayList<String>();
        collectSignFields(stringList, null, joSourceJ);
        if (stringList.size() > 1) Collections.sort(stringList, new Comparator<String>() { @Override public int compare(String o1, String o2) { return o1.compareTo(o2); }});
        StringBuilder fields = new StringBuilder();
        for(String str : stringList)
        {
            fields.append(str); fields.append("&");
        }
        return fields.toString();
    }

    /**
     * The signed text is tm, dwtag, apikey and the fields, concatenated in that order. For
     * example, tm 5, dwtag "d", apikey "k" and fields "a&" give "5dka&". The apikey bytes are also
     * the HMAC key.
     */
    public static String hmacSha256BuildSignValue(String dwtag, String apikey, long tm, JSONObject jFields)
    {
        try
        {
            String signMe = tm + dwtag +apikey+getSignFields(jFields);
            if(signLogEnabled)
                Log.info("Crypto",signMe);

            SecretKeySpec signingKey = new SecretKeySpec(apikey.getBytes(), STR_HMAC_SHA256);
            Mac mac = Mac.getInstance(STR_HMAC_SHA256);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(signMe.getBytes());
            return Tools.byteArrayToString(rawHmac);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * sortparams decides only whether values are URL-encoded, because buildSignDigest always
     * sorts. strictFields adds a list of the signed keys as one more value.
     */
    public static String md5BuildSignValue(Map<String, String> params, String apiKey, boolean sortparams, boolean strictFields)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(STR_MD5);
            // This can change the caller's map: encoded values replace the originals, and a
            // "signFields" entry is added.
            List<String> list = buildSignList(params, sortparams, strictFields);
            return buildSignDigest(digest, list, apiKey);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String md5sum(String value)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(STR_MD5);
            byte[] result = digest.digest(value.getBytes());
            return Tools.byteArrayToString(result);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String md5sum(File file)
    {
        return md5sum(file, null);
    }

    private static String digestFile(MessageDigest oDigest, File oFile, ProgressListener ppci)
    {
        // The buffer matches the file length, capped at 8 MiB. For an empty file the buffer has
        // zero length, read returns 0, and the digest of no data is returned.
        final int BUFSIZE = (int)Math.min(8388608, oFile.length()); // 8M
        InputStream fis = null;
        // The length is read once; progress totals are reported against it.
        long total = 0, read = 0, length = oFile.length();
        try
        {
            fis = new FileInputStream(oFile);
            byte[] data = new byte[BUFSIZE];
            if (ppci == null) {
                while ((read = fis.read(data)) > 0)
                    oDigest.update(data, 0, (int) read);
            }
            else for (total = 0; (read = fis.read(data)) > 0; )
            {
                total += read;
                oDigest.update(data, 0, (int) read);
                // Returning here still runs the finally block, so the stream is closed.
                if (!ppci.onProgress(total, length)) return null;
            }
            byte[] result = oDigest.digest();
            return Tools.byteArrayToString(result);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        finally
        {
            FileHelper.safeClose(fis);
        }
        return null;
    }

    public static String sha256BuildSignValue(Map<String, String> params, String apiKey, boolean sortparams, boolean strictFields)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(STR_SHA256);
            List<String> list = buildSignList(params, sortparams, strictFields);
            return buildSignDigest(digest, list, apiKey);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String sha256sum(String value)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(STR_SHA256);
            byte[] result = digest.digest(value.getBytes());
            return Tools.byteArrayToString(result);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static void signLog(boolean status)
    {
        signLogEnabled = status;
    }
    public static String md5sum(File file, ProgressListener ppci)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(STR_MD5);
            return digestFile(digest, file, ppci);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String sha256sum(File file, ProgressListener ppci)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(STR_SHA256);
            return digestFile(digest, file, ppci);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String md5BuildSignValue(Map<String, String> params, String apiKey)
    {
        return md5BuildSignValue(params, apiKey, true, false);
    }

    public static String sha256BuildSignValue(Map<String, String> params, String apiKey)
    {
        return sha256BuildSignValue(params, apiKey, true, false);
    }

    public static String aesEncrypt(String secretKey, String value)
    {
        return aesEncrypt(STR_AES_ECB, secretKey, value);
    }

    public static String md5BuildSignValue(JSONObject params, String apiKey, boolean sortparams)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(STR_MD5);
            List<String> list = buildJsonSignList(params, sortparams);
            return buildSignDigest(digest, list, apiKey);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String sha256BuildSignValue(JSONObject params, String apiKey, boolean sortparams)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance(STR_SHA256);
            List<String> list = buildJsonSignList(params, sortparams);
            return buildSignDigest(digest, list, apiKey);
        }
        catch (Exception e)
        {
            Log.error("Crypto", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public static String aesDecrypt(String secretKey, String value)
    {
        return aesDecrypt(STR_AES_ECB, secretKey, value);
    }

    public static String sha256sum(File file)
    {
        return sha256sum(file, null);
    }

    public static String md5BuildSignValue(JSONObject params, String apiKey)
    {
        return md5BuildSignValue(params, apiKey, true);
    }

    public static String sha256BuildSignValue(JSONObject params, String apiKey)
    {
        return sha256BuildSignValue(params, apiKey, true);
    }

    /**
     * Key bytes use the platform default charset. Any length other than 16 or 32 throws, which the
     * AES methods catch and turn into null.
     */
    public static SecretKeySpec buildKeySpec(String secretKey)
    {
        byte[] key = secretKey.getBytes();
        if(key.length == 16 || key.length == 32)
            return new SecretKeySpec(key, STR_AES);
        throw new RuntimeException("@secretKey invalid string length");
    }

    /**
     * Gives -1 for an empty array or one that is all zeros.
     */
    public static int lastNonZeroIndex(byte[] data)
    {
        for (int i = data.length - 1; i >= 0; i--)
            if (data[i] != 0) return i;
        return -1;
    }

    /**
     * Sorts the list in place. The first element is appended even if it is empty; later empty
     * elements are skipped. For example, ["b","","a"] sorts to ["","a","b"] and, with key k, gives
     * "&a&b&k". An empty list throws on get(0), and the caller returns null.
     */
    private static String buildSignDigest(MessageDigest oDigest, List<String> aList, String apiKey)
    {
        int oi, listSize = aList.size();
        if (listSize > 1)
            Collections.sort(aList, new Comparator<String>()
            {
                @Override
                public int compare(String o1, String o2) { return o1.compareTo(o2); }
            });
        String pValue;
        StringBuilder value = new StringBuilder();
        value.append(aList.get(0));
        for (oi = 1; oi < aList.size(); ++oi)
        {
            pValue = aList.get(oi);
            if (TextUtils.isEmpty(pValue)) continue;
            value.append("&"); value.append(pValue);
        }
        value.append("&"); value.append(apiKey);
        if(signLogEnabled)
            Log.info("Crypto",value.toString());
        oDigest.update(value.toString().getBytes());
        byte[] sign = oDigest.digest();
        return Tools.byteArrayToString(sign);
    }

    private static List<String> buildSignList(Map<String, String> params, boolean sortparams, boolean strictFields)
    {
        List<String> list = new ArrayList<>();
        // Keys are collected in map iteration order, unsorted, each followed by a comma.
        String k, v; StringBuilder keys = strictFields ? new StringBuilder() : null;
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            k = entry.getKey(); v = entry.getValue();
            // A null value counts as an empty string, which buildSignDigest skips unless it sorts
            // first.
            if (v == null) v = "";
            if (k.equals(STR_HMAC_SEIGN) || k.equals("keyset")) continue;
            try
            {
                if (sortparams)
                {
                    String enc = URLEncoder.encode(v, "UTF-8");
                    list.add(enc);
                    // setValue writes the encoded form back into the caller's map during
                    // iteration.
                    if (!enc.equals(v)) entry.setValue(enc);
                }
                else list.add(v);

                if(keys!=null) {
                    keys.append(k);
                    keys.append(",");
                }
            }
            catch (Exception e)
            {
                Log.error(k, e.toString());
                e.printStackTrace();
            }
        }

        if(keys!=null) {
            // For example, keys a and b give "a,b,signFields". That string is signed as a value
            // and also stored in params.
            String signFields=keys.append("signFields").toString();
            list.add(signFields);
            params.put("signFields", signFields);
        }

        return list;
    }
    private static final String STR_HMAC_SEIGN ="sign";

    private static List<String> buildJsonSignList(JSONObject params, boolean sortparams)
    {
        List<String> list = new ArrayList<>();

        String k;
        String v;
        for (Iterator<String> iterator = params.keys(); iterator.hasNext(); )
        {
            k = "";
            v = "";
            try
            {
                k = iterator.next();
                // Appending "" turns any JSON value into text, including nested objects and
                // JSONObject.NULL. Unlike the Map version, the caller's object is not changed.
                v = params.get(k) + "";
                if (k.equals(STR_HMAC_SEIGN) || k.equals("keyset")) continue;
                if (sortparams) list.add(URLEncoder.encode(v, "UTF-8"));
                else list.add(v);
            }
            catch (Exception e)
            {
                Log.error("Crypto", e.toString());
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The key of an object becomes the name for its direct scalar value. Array elements are passed
     * a null name, so in {"sign":[1]} the 1 is still collected. The same list is filled and
     * returned.
     */
    private static List<String> collectSignFields(List<String> srcField,String jobjName,Object dField) throws UnsupportedEncodingException, JSONException {
        String valueS;
        if(dField instanceof JSONObject)
        {
            JSONObject dObj=(JSONObject)dField;
            Iterator<String> iterator = dObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = dObj.get(key);
                    collectSignFields(srcField, key, value);
            }
        }
        else if(dField instanceof JSONArray)
        {
            JSONArray dJobs =(JSONArray) dField;
            int jLen=dJobs.length();
            for(int i=0;i<jLen;i++)
            {
                Object value = dJobs.get(i);
                collectSignFields(srcField, null, value);
            }
        }
        else{
            if(!TextUtils.isEmpty(jobjName)&&(STR_HMAC_SEIGN.equals(jobjName) || "keyset".equals(jobjName)))
            {
                //do nothing
            }
            else {
                valueS = String.valueOf(dField);
                // Values for which Tools.isNull holds are dropped, and the rest are encoded by
                // Tools.encodeURIComponent.
                if(!Tools.isNull(valueS))
                    srcField.add(Tools.encodeURIComponent(valueS));
            }
        }
        return srcField;
    }
}
