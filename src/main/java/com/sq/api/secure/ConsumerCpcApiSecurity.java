/*
 * Encrypts and decrypts JSON string values with the key chain of the API configuration named
 * consumerapi, and checks an HMAC signature on response bodies. The tree walkers recurse through
 * nested objects and arrays and replace leaf values in place, returning the same instance they
 * were given; the key-based variants touch only the named top-level fields. Every cipher call
 * resolves the config again through ApiConfigManager, so the key chain in force at call time is
 * the one used.
 */
package com.sq.api.secure;

import android.text.TextUtils;

import com.sq.api.ApiConfig;
import com.sq.api.ApiConfigManager;
import com.sq.api.core.util.LogUtil;
import com.sq.api.sign.ConsumerApiParamCpcUtil;
import com.sq.api.util.AesUtil;
import com.sq.api.util.HmacSHA256Util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerCpcApiSecurity
{
    /**
     * Dispatches on the runtime type; anything other than an object or array, including null and
     * plain strings, is returned unchanged.
     */
    public Object decryptJSON(Object json)
    {
        if(json instanceof JSONObject)
        {
            return decryptJSONObject(((JSONObject) json));
        }
        else if(json instanceof JSONArray)
        {
            return decryptJSONArray(((JSONArray) json));
        }
        else
        {
            return json;
        }
    }

    public JSONArray decryptJSONArray(JSONArray jsonArray)
    {
        for(int i = 0; i < jsonArray.length(); i++)
        {
            Object value = jsonArray.opt(i);
            try
            {
                if(value instanceof JSONArray)
                {
                    decryptJSONArray((JSONArray) value);
                }
                else if(value instanceof JSONObject)
                {
                    decryptJSONObject((JSONObject) value);
                }
                else if(value instanceof CharSequence)
                {
                    // Only string elements are decrypted; numbers, booleans and null stay as they
                    // are. A failing element has its stack trace printed and keeps its original
                    // value while the loop moves on to the next one.
                    jsonArray.put(i, decryptValueByApiKey(jsonArray.optString(i)));
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return jsonArray;
    }

    public JSONObject decryptJSONObject(JSONObject json)
    {
        Iterator<String> keys = json.keys();
        while(keys.hasNext())
        {
            String key = keys.next();
            Object value = json.opt(key);
            try
            {
                if(value instanceof JSONArray)
                {
                    decryptJSONArray((JSONArray) value);
                }
                else if(value instanceof JSONObject)
                {
                    decryptJSONObject((JSONObject) value);
                }
                else if(value instanceof CharSequence)
                {
                    // Writing back under a key already present replaces its value without adding a
                    // key, so the key iteration is not disturbed.
                    json.putOpt(key, decryptValueByApiKey(json.optString(key)));
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return json;
    }

    public void decryptJsonValueByApiKey(JSONObject json, String... keys)
    {
        if(json == null)
        {
            return;
        }
        for(String key : keys)
        {
            // optString gives an empty string for a missing key, so absent fields are skipped;
            // non-string values are turned into their text form and then decrypted. On failure the
            // field keeps its old value and only a warning is logged.
            String value = json.optString(key);
            if(!TextUtils.isEmpty(value))
            {
                try
                {
                    json.putOpt(key, decryptValueByApiKey(value));
                }
                catch(Exception e)
                {
                    LogUtil.w("decryptJsonValueByApiKey", "decode fail@" + value);
                }
            }
        }
    }

    public String decryptValueByApiKey(String value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        ApiConfig apiConfig = ApiConfigManager.getInstance().getConfig("consumerapi");
        // Base64 text is decoded and decrypted by the default AesUtil implementation with the
        // consumerapi key chain; the checked cipher exceptions reach the caller.
        return AesUtil.getDefaultImpl().decryptB64(value, apiConfig.getApiSecureKeyChain());
    }

    public Object encryptJSON(Object json)
    {
        if(json instanceof JSONObject)
        {
            return encryptJSONObject(((JSONObject) json));
        }
        else if(json instanceof JSONArray)
        {
            return encryptJSONArray(((JSONArray) json));
        }
        else
        {
            return json;
        }
    }

    public JSONArray encryptJSONArray(JSONArray jsonArray)
    {
        for(int i = 0; i < jsonArray.length(); i++)
        {
            Object value = jsonArray.opt(i);
            try
            {
                if(value instanceof JSONArray)
                {
                    encryptJSONArray((JSONArray) value);
                }
                else if(value instanceof JSONObject)
                {
                    encryptJSONObject((JSONObject) value);
                }
                else
                {
                    // Unlike decryption, every non-container value is turned into its string form
                    // by optString and encrypted, so numbers and booleans come out as ciphertext
                    // strings. Any failure aborts the walk with an IllegalStateException, leaving
                    // the values already processed encrypted.
                    jsonArray.put(i, encryptValueByApiKey(jsonArray.optString(i)));
                }
            }
            catch(Exception exception)
            {
                throw new IllegalStateException(exception);
            }
        }
        return jsonArray;
    }

    public JSONObject encryptJSONObject(JSONObject json)
    {
        Iterator<String> keys = json.keys();
        while(keys.hasNext())
        {
            String key = keys.next();
            Object value = json.opt(key);
            try
            {
                if(value instanceof JSONArray)
                {
                    encryptJSONArray((JSONArray) value);
                }
                else if(value instanceof JSONObject)
                {
                    encryptJSONObject((JSONObject) value);
                }
                else
                {
                    json.putOpt(key, encryptValueByApiKey(json.optString(key)));
                }
            }
            catch(Exception exception)
            {
                throw new IllegalStateException(exception);
            }
        }
        return json;
    }

    public void encryptJsonValueByApiKey(JSONObject json, String... keys)
    {
        if(json == null)
        {
            return;
        }
        for(String key : keys)
        {
            String value = json.optString(key);
            if(!TextUtils.isEmpty(value))
            {
                try
                {
                    json.putOpt(key, encryptValueByApiKey(value));
                }
                catch(Exception e)
                {
                    // the plaintext stays out of the log
                    LogUtil.w("encryptDataValueByApiKey", "encode fail@" + key);
                }
            }
        }
    }

    public String encryptValueByApiKey(String value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        ApiConfig apiConfig = ApiConfigManager.getInstance().getConfig("consumerapi");
        return AesUtil.getDefaultImpl().encryptB64(value, apiConfig.getApiSecureKeyChain());
    }

    /**
     * Returns true when the body carries no responseSign, or when that sign equals an HMAC-SHA256,
     * keyed by the app key, over traceId followed by at most the first 100 characters of the
     * parameter sign string built from the data field. Invalid JSON or any other exception gives
     * false.
     */
    public boolean isSafeResponseData(String data)
    {
        try
        {
            ApiConfig apiConfig = ApiConfigManager.getInstance().getConfig("consumerapi");

            JSONObject json = new JSONObject(data);
            String responseSign = json.optString("responseSign");
            if(TextUtils.isEmpty(responseSign))
            {
                return true;
            }
            String traceID = json.optString("traceId");
            String dataJSONStr = json.optString("data");
            String signDataString = ConsumerApiParamCpcUtil.getParameterValueSignString(dataJSONStr);
            // A 150-character sign string is cut to its first 100 characters before traceId is
            // prepended; a missing traceId contributes an empty string.
            if(signDataString.length() > 100)
            {
                signDataString = signDataString.substring(0, 100);
            }

            String sign = traceID + signDataString;

            String serverSign = HmacSHA256Util.hmacSHA256(apiConfig.getAppKey(), sign);

            if(responseSign.equals(serverSign))
            {
                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
