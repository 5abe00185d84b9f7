/*
 * Keeps two domain settings in memory and in a private SharedPreferences file: a list of backup
 * top-level domains, stored as the encrypted comma-separated text it arrived in, and one worker
 * domain, encrypted by CacheUtils itself. init must run first to open the file and load both
 * values, because the setters write through mSharedPreferences and CacheUtils' queued task skips
 * the write while it is null. The domain text is decrypted with AesUtils, keyed by the player
 * request's member id, and a new list is accepted only if at least one of its entries is
 * resolvable.
 */
package com.zallevan.client.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.request.cpc.HttpDomainHelper;
import com.zallevan.client.utils.AesUtils;
import com.cylara.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DomainNameCache {
    private static final String TAG = "DomainHelper";
    private SharedPreferences mSharedPreferences;
    private static final String KEY_SP_NAME_BAK_TOP_DOMAIN_NAME = "bak_top_domain_name";
    private static final String KEY_SP_NAME_LOCAL_AVAILABLE_WORKER_DOMAIN = "local_available_worker_domain";
    /**
     * Last accepted encrypted text, kept so that a repeated update can be spotted without
     * decrypting it again.
     */
    private String mSrcEncryptDomainNameContent;
    private List<String> mCacheBakTopDomainNameArrays;
    private String mLocalAvailableTopDomain;
    private String mLocalAvailableWorkerDomain;

    public static DomainNameCache getInstance() {
        return Inner.INSTANCE;
    }

    public List<String> getCacheBakTopDomainNameArrays() {
        return mCacheBakTopDomainNameArrays;
    }

    /**
     * Returns the first backup domain, in the order the decrypted text lists them, or null while
     * no list is loaded.
     */
    public String getLocalAvailableTopDomain() {
        if(mCacheBakTopDomainNameArrays != null && mCacheBakTopDomainNameArrays.size() > 0) {
            return mCacheBakTopDomainNameArrays.get(0);
        }

        return null;
    }

    public String getLocalAvailableWorkerDomain() {
        return mLocalAvailableWorkerDomain;
    }

    public void init(Context context) {
        try {
            // The file name is built from the package name, so each app gets its own domain cache
            // file.
            mSharedPreferences = context.getSharedPreferences(context.getPackageName() + "_domainCache", Context.MODE_PRIVATE);
            // Read with decryption off: setBakTopDomainNameToCache stores this value unencrypted
            // by CacheUtils, and AesUtils decrypts it instead.
            mSrcEncryptDomainNameContent = CacheUtils.getInstance().readLocalJsonCache(false, mSharedPreferences, KEY_SP_NAME_BAK_TOP_DOMAIN_NAME);
            Log.info(TAG, "init bakTopDomainNameEncrypt " + mSrcEncryptDomainNameContent);

            if(!TextUtils.isEmpty(mSrcEncryptDomainNameContent)) {
                mCacheBakTopDomainNameArrays = convertLocalDomainNameArrays(mSrcEncryptDomainNameContent);
            }

            // Uses the default decrypting read, matching the encrypting write in
            // setLocalAvailableWorkerDomain.
            mLocalAvailableWorkerDomain = CacheUtils.getInstance().readLocalJsonCache(mSharedPreferences, KEY_SP_NAME_LOCAL_AVAILABLE_WORKER_DOMAIN);
            Log.info(TAG, "init bakTopDomainNameEncrypt " + mSrcEncryptDomainNameContent + ", localAvailableWorkerDomain " + mLocalAvailableWorkerDomain);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Null or empty input, and text equal to the current one, are ignored. Otherwise the text is
     * decrypted and split; if any domain in it passes isDomainResolvable, the text and list
     * replace the cached ones and the encrypted text is queued for storage, so the next init loads
     * it. If decryption fails or no domain resolves, nothing changes and ForceCloseException is
     * thrown.
     */
    public void setBakTopDomainNameToCache(String bakTopDomainNameEncrypt) throws ForceCloseException {
        if(!TextUtils.isEmpty(bakTopDomainNameEncrypt)) {
            if(bakTopDomainNameEncrypt.equals(mSrcEncryptDomainNameContent)) {
                Log.info("DomainHelper","setBakTopDomainNameToCache same with the local config return ");
                return;
            }

            Log.info("DomainHelper", "setBakTopDomainNameToCache bakTopDomainNameEncrypt " + bakTopDomainNameEncrypt);

            List<String> decodeResult = convertLocalDomainNameArrays(bakTopDomainNameEncrypt);
            boolean resultVaild = false;
            if(decodeResult != null && decodeResult.size() > 0) {
                Iterator<String> iterator = decodeResult.iterator();

                while(iterator.hasNext()){
                    String result = iterator.next();

                    // The loop has no break, so every domain is checked even after one succeeds; a
                    // single resolvable entry is enough.
                    if(HttpDomainHelper.getInstance().isDomainResolvable(result)) {
                        resultVaild = true;
                    }
                }
            }

            if(resultVaild) {
                mSrcEncryptDomainNameContent = bakTopDomainNameEncrypt;
                mCacheBakTopDomainNameArrays = decodeResult;
                CacheUtils.getInstance().writeToCache(false, mSharedPreferences, KEY_SP_NAME_BAK_TOP_DOMAIN_NAME, bakTopDomainNameEncrypt);
            } else {
                throw new ForceCloseException(5021308, "setBakTopDomainNameToCache error");
            }

        }
    }

    /**
     * Uses the member id from RequestFactory's player request as the decryption key. Any
     * exception, a null decrypt result among them, is logged and gives null. For example, the
     * decrypted text "a.example,b.example" gives the list [a.example, b.example].
     */
    private List<String> convertLocalDomainNameArrays(String encrypt) {
        try {
            if(!TextUtils.isEmpty(encrypt)) {
                String domainNameStrings = AesUtils.decrypt(encrypt, RequestFactory.getPlayerRequest().getMemId());
                Log.info("DomainHelper", " convertLocalDomainNameArrays decrypt domainNameStrings " + domainNameStrings);

                String[] result = domainNameStrings.split(",");
                // Java's split drops trailing empty pieces, so "a.example," yields one entry,
                // while "," yields none and ends in the null return.
                if(result != null && result.length > 0) {
                    ArrayList<String> domainNameArrays = new ArrayList<String>(result.length);
                    String[] items = result;
                    int count = result.length;

                    for(int index = 0; index < count; ++index) {
                        String item = items[index];
                        domainNameArrays.add(item);
                    }

                    return domainNameArrays;
                }
            }
        } catch (Exception e) {
            Log.info("DomainHelper", "convertLocalDomainNameArrays error " + e.getMessage());
        }

        return null;
    }

    /**
     * Ignores empty input and repeats of the cached value; otherwise it updates memory at once and
     * queues an encrypted write through CacheUtils. Exceptions are logged, not thrown.
     */
    public void setLocalAvailableWorkerDomain(String localAvailableWorkerDomain) {
        try {
            if(!TextUtils.isEmpty(localAvailableWorkerDomain)) {
                if(localAvailableWorkerDomain.equals(mLocalAvailableWorkerDomain)) {
                    Log.info("DomainHelper", "setLocalAvailableWorkerDomain same with the local config return ");
                    return;
                }

                mLocalAvailableWorkerDomain = localAvailableWorkerDomain;
                CacheUtils.getInstance().writeToCache(mSharedPreferences, KEY_SP_NAME_LOCAL_AVAILABLE_WORKER_DOMAIN, localAvailableWorkerDomain);
            }
        } catch (Exception e) {
            Log.info("DomainHelper", " setLocalAvailableWorkerDomain failed " + e.getMessage());
        }

    }

    private DomainNameCache() {
    }

    /**
     * Holder that creates the singleton lazily and only once, on the first getInstance call.
     */
    public static class Inner {
        private static final DomainNameCache INSTANCE = new DomainNameCache();

        private Inner() {
        }
    }
}
