/*
 * Persists single values and maps of Bundles in SharedPreferences as text, optionally
 * AES-encrypted with mSrcSk, and reads them back. Writes are queued on the one single-thread
 * executor made by the singleton's constructor, so they run one at a time in submission order
 * while the caller returns at once. A map is stored as a JSON array of objects holding a
 * userPhoneId and a payloadData field. bundleToJson and jsonToBundle convert each Bundle, and they
 * write Long and Double values as "<value>-<class name>" strings so these types survive the JSON
 * round trip.
 */
package com.zallevan.client.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.player.Rtsa2StreamHelper;
import com.cylara.utils.Crypto;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtils {
    private static final String TAG = "CacheUtils";
    /**
     * Static, yet only set by the private constructor when Inner first builds the singleton; each
     * write method checks it and returns false without queuing anything while it is null.
     */
    private static ExecutorService mExecutorService;
    // Placeholder key material; supply the real key bytes.
    private static final byte[] SK = new byte[32];
    /**
     * AES key text passed to every Crypto.aesEncrypt and aesDecrypt call in this class, derived
     * once from SK when the class loads.
     */
    private static String mSrcSk = Tools.testString(SK);
    private static final String SP_KV_USER_PHONE_ID = "userPhoneId";
    private static final String SP_KV_PAYLOAD_DATA = "payloadData";

    /**
     * Inner is loaded on the first call, so the singleton and its executor are created lazily and
     * only once, with JVM class initialization guarding against concurrent first calls.
     */
    public static CacheUtils getInstance() {
        return CacheUtils.Inner.instance;
    }

    private CacheUtils() {
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    /**
     * Only forwards the Context to the Rtsa2StreamHelper singleton; no other code in this class
     * uses it.
     */
    public void init(Context context) {
        Rtsa2StreamHelper.getInstance().init(context);
    }

    public boolean writeToCache(SharedPreferences sp, String spKey, String value) {
        return this.writeToCache(true, sp, spKey, value);
    }

    /**
     * Returns true as soon as the write is queued, not when it is stored: encryption and commit
     * run later on the executor thread. An empty or null value is refused with false, and a null
     * sp or an empty encryption result makes the queued task store nothing. With one executor
     * thread, two writes to the same key are applied in call order, so the later one wins.
     */
    public boolean writeToCache(final boolean isNeedCrypt, final SharedPreferences sp, final String spKey, final String value) {
        if(!TextUtils.isEmpty(value) && mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                public void run() {
                    String encrypt = value;
                    if(isNeedCrypt) {
                        encrypt = Crypto.aesEncrypt(CacheUtils.mSrcSk, value);
                    }

                    if(sp != null && !TextUtils.isEmpty(encrypt)) {
                        // commit() blocks until the value is on disk, which here only holds up the
                        // executor thread, not the caller.
                        sp.edit().putString(spKey, encrypt).commit();
                    }
                }
            });
            return true;
        }

        return false;
    }

    public String readLocalJsonCache(SharedPreferences sp, String spKey) {
        return this.readLocalJsonCache(true, sp, spKey);
    }

    /**
     * sp must be non-null, since getString is called on it directly. A missing or empty entry
     * gives null, and so does a decryption that throws, because the exception is caught and
     * printed. The isNeedDecrypt flag must match how the value was written: DomainNameCache writes
     * one entry unencrypted and reads it back with false.
     */
    public String readLocalJsonCache(boolean isNeedDecrypt, SharedPreferences sp, String spKey) {
        String encrypt = sp.getString(spKey, "");
        if(!TextUtils.isEmpty(encrypt)) {
            try {
                return isNeedDecrypt ? Crypto.aesDecrypt(mSrcSk, encrypt) : encrypt;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public Map<String, Bundle> readCache(SharedPreferences sp, String spKey) {
        return this.readCache(true, sp, spKey);
    }

    /**
     * Reverses the map writer: the stored text is decrypted if asked, parsed as a JSON array, and
     * each object becomes one entry keyed by its userPhoneId, with its payloadData turned into a
     * Bundle. A missing entry, or any decrypt or parse error, gives null for the whole map rather
     * than skipping one element.
     */
    public Map<String, Bundle> readCache(boolean isNeedDecrypt, SharedPreferences sp, String spKey) {
        String encryptString = sp.getString(spKey, "");
        if(!TextUtils.isEmpty(encryptString)) {
            try {
                String decrypt = encryptString;
                if(isNeedDecrypt) {
                    decrypt =  Crypto.aesDecrypt(mSrcSk, encryptString);
                }

                JSONArray array = new JSONArray(decrypt);
                ConcurrentHashMap<String, Bundle> mapCache = new ConcurrentHashMap<String, Bundle>(array.length());

                for(int i = 0; i < array.length(); ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    if(obj != null) {
                        // optString returns "" for a missing userPhoneId, so the ConcurrentHashMap
                        // never gets a null key; a missing payloadData passes null to
                        // jsonToBundle, which throws and leads to the null return below. Duplicate
                        // ids keep the last element's Bundle.
                        mapCache.put(obj.optString("userPhoneId"), jsonToBundle(obj.optJSONObject("payloadData")));
                    }
                }

                return mapCache;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean writeToCache(SharedPreferences sp, String spKey, Map<String, Bundle> mapData) {
        return this.writeToCache(true, sp, spKey, mapData);
    }

    /**
     * Serializes the whole map as one JSON array under spKey, replacing the previous value; here
     * it is only queued, and true means queued. A null map makes the task do nothing, while an
     * empty map clears every key in sp, not just spKey. Entries with an empty key or a null Bundle
     * are skipped, and so is an entry whose put throws, after its stack trace is printed.
     */
    public boolean writeToCache(final boolean isNeedCrypt, final SharedPreferences sp, final String spKey, final Map<String, Bundle> mapData) {
        if(mExecutorService != null) {
            mExecutorService.execute(new Runnable() {
                public void run() {
                    if(mapData != null) {
                        if(mapData.size() > 0) {
                            JSONArray array = new JSONArray();
                            Iterator<Map.Entry<String, Bundle>> iterator

                                    = mapData.entrySet().iterator();

                            while(iterator.hasNext()) {
                                try {
                                    JSONObject object = new JSONObject();
                                    Map.Entry<String, Bundle> entry = iterator.next();
                                    String userPhoneId = entry.getKey();
                                    Bundle data = entry.getValue();
                                    if(!TextUtils.isEmpty(userPhoneId) && data != null) {
                                        object.put("userPhoneId", userPhoneId);
                                        object.putOpt("payloadData", CacheUtils.bundleToJson(data));
                                        array.put(object);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            String dataString = array.toString();
                            if(isNeedCrypt) {
                                // This must use the same key that readCache decrypts with;
                                // otherwise the stored map reads back as null.
                                dataString = Crypto.aesEncrypt(mSrcSk, array.toString());
                            }

                            Log.info("CacheUtils", "writeToCache encode " + dataString);
                            if(sp != null && !TextUtils.isEmpty(dataString)) {
                                sp.edit().putString(spKey, dataString).commit();
                            }
                        } else if(sp != null) {
                            Log.info("CacheUtils", " clear cache ");
                            sp.edit().clear().commit();
                        }
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds a Bundle from an object written by bundleToJson. Nested objects are not turned into
     * Bundles: their JSON text is stored with putString. A null json throws, which readCache's
     * catch turns into a null map, and a JSONException from an array element reaches the caller.
     */
    public static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();

        String key;
        Object value;
        Iterator<String> iterator = json.keys();
        while(iterator.hasNext()) {
            key = iterator.next();
            value = json.get(key);
            if(value instanceof JSONObject) {
                bundle.putString(key, value.toString());
            } else if(value instanceof JSONArray) {
                JSONArray array = (JSONArray)value;
                // The first element decides the array's type: objects come back as Bundles, texts
                // as a String[] and whole numbers as a long[] (JSON keeps no int/long difference;
                // the cached id arrays, such as cloudRegionIds, are long[]). Later elements are read
                // as that type (getJSONObject and getLong throw where one can't be). Other arrays
                // are left out.
                if(array.length() > 0 && array.get(0) instanceof JSONObject) {
                    Bundle[] bundlesTmpList = new Bundle[array.length()];

                    for(int i = 0; i < array.length(); ++i) {
                        bundlesTmpList[i] = jsonToBundle(array.getJSONObject(i));
                    }

                    bundle.putParcelableArray(key, bundlesTmpList);
                } else if(array.length() > 0 && array.get(0) instanceof String) {
                    String[] strings = new String[array.length()];
                    for(int i = 0; i < array.length(); ++i) {
                        strings[i] = array.getString(i);
                    }
                    bundle.putStringArray(key, strings);
                } else if(array.length() > 0 && (array.get(0) instanceof Integer || array.get(0) instanceof Long)) {
                    long[] numbers = new long[array.length()];
                    for(int i = 0; i < array.length(); ++i) {
                        numbers[i] = array.getLong(i);
                    }
                    bundle.putLongArray(key, numbers);
                }
            } else if(value instanceof Integer) {
                // JSON numbers arrive as Integer or Long depending on size and are stored with
                // that type directly.
                bundle.putInt(key, ((Integer)value).intValue());
            } else if(value instanceof Boolean) {
                bundle.putBoolean(key, ((Boolean)value).booleanValue());
            } else if(value instanceof Long) {
                bundle.putLong(key, ((Long)value).longValue());
            } else if(value instanceof Short) {
                bundle.putShort(key, ((Short)value).shortValue());
            } else {
                // Any value not matched above, such as a JSON string or a number with a fraction,
                // is handled as text here.
                String valueString = value.toString();
                if(valueString.contains("-")) {
                    // Values are stored as "<value>-<type name>"; the type follows the last dash
                    int separator = valueString.lastIndexOf("-");
                    // Splitting at the last dash keeps a leading minus sign: "-5-java.lang.Long"
                    // gives valueResult "-5" and type "java.lang.Long", so putLong stores -5.
                    String valueResult = valueString.substring(0, separator);
                    String typeString = valueString.substring(separator + 1);
                    // If the text before a known type name can't be parsed, as in
                    // "x-java.lang.Long", valueOf throws NumberFormatException out of this method.
                    if("java.lang.Long".equals(typeString)) {
                        bundle.putLong(key, Long.valueOf(valueResult).longValue());
                    } else if("java.lang.Double".equals(typeString)) {
                        bundle.putDouble(key, Double.valueOf(valueResult).doubleValue());
                    } else if("java.lang.Float".equals(typeString)) {
                        bundle.putFloat(key, Float.valueOf(valueResult).floatValue());
                    } else if("java.lang.Boolean".equals(typeString)) {
                        bundle.putBoolean(key, Boolean.valueOf(valueResult).booleanValue());
                    } else if("java.lang.Integer".equals(typeString)) {
                        bundle.putInt(key, Integer.valueOf(valueResult).intValue());
                    } else if("java.lang.String".equals(typeString)) {
                        bundle.putString(key, valueResult);
                    } else {
                        // A dash that doesn't come before one of the six type names, as in "a-b",
                        // leaves the whole text stored unchanged as a String.
                        bundle.putString(key, valueString);
                    }
                } else {
                    bundle.putString(key, value.toString());
                }
            }
        }

        return bundle;
    }

    /**
     * Builds a JSONObject with one field per Bundle key, converting each value through wrap. Long
     * and Double values become text with the class name appended: 42L becomes "42-java.lang.Long"
     * and 1.5 becomes "1.5-java.lang.Double", which jsonToBundle turns back into putLong and
     * putDouble. Other values are stored as wrap returns them. A null bundle yields an empty
     * object, and a key whose put throws is left out.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if(bundle != null) {
            Iterator<String> iterator = bundle.keySet().iterator();

            while(true) {
                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    bundle.get(key);

                    try {
                        Object object = wrap(bundle.get(key));
                        if(object instanceof Long || object instanceof Double) {
                            jsonObject.put(key, object + "-" + object.getClass().getName());
                        } else {
                            jsonObject.put(key, object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return jsonObject;
            }
        } else {
            return jsonObject;
        }
    }

    /**
     * Converts a Bundle value into something JSONObject accepts. Null becomes JSONObject.NULL;
     * JSON types, boxed primitives and Strings pass through; collections, arrays and maps become a
     * JSONArray or JSONObject; any other object gives its toString() only if its class is in a
     * java.* package, and null otherwise. Exceptions during conversion are printed and give null.
     */
    private static Object wrap(Object o) {
        if(o == null) {
            return JSONObject.NULL;
        } else if(!(o instanceof JSONArray) && !(o instanceof JSONObject)) {
            if(o.equals(JSONObject.NULL)) {
                return o;
            } else {
                try {
                    if(o instanceof Collection) {
                        return new JSONArray((Collection)o);
                    } else if(o.getClass().isArray()) {
                        // Arrays of any element type, primitive or not, go through toJSONArray, so
                        // a long[] of {1, 2} becomes [1,2].
                        return toJSONArray(o);
                    } else if(o instanceof Map) {
                        return new JSONObject((Map)o);
                    } else if(!(o instanceof Boolean) && !(o instanceof Byte) && !(o instanceof Character) && !(o instanceof Double) && !(o instanceof Float) && !(o instanceof Integer) && !(o instanceof Long) && !(o instanceof Short) && !(o instanceof String)) {
                        return o.getClass().getPackage().getName().startsWith("java.")?o.toString():null;
                    } else {
                        return o;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            return o;
        }
    }

    /**
     * Reads the array through java.lang.reflect.Array, so it works for both primitive and object
     * arrays. Each element goes through wrap again, so nested arrays become nested JSONArrays.
     */
    private static JSONArray toJSONArray(Object array) throws JSONException {
        JSONArray result = new JSONArray();
        if(!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        } else {
            int length = Array.getLength(array);

            for(int i = 0; i < length; ++i) {
                result.put(wrap(Array.get(array, i)));
            }

            return result;
        }
    }

    /**
     * Holder for the lazily created singleton; the JVM initializes it once, on first access from
     * getInstance.
     */
    public static class Inner {
        private static final CacheUtils instance = new CacheUtils();

        private Inner() {
        }
    }
}
