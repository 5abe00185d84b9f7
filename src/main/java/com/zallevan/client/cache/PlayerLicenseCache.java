package com.zallevan.client.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.cylara.utils.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Licences of started cloud phones (stream token, address, ports, keys), kept per userPhoneId in
 * the encrypted preferences cache, so that a later start can reconnect without a new apply.
 */
public final class PlayerLicenseCache {
    private static final String TAG = "PlayerLicenseCache";
    private static final String KEY_SP_NAME = "player_license_cache";
    private final Map<String, Bundle> mLicenses = new ConcurrentHashMap<>();
    private SharedPreferences mSharedPreferences;

    private static final class Inner {
        private static final PlayerLicenseCache INSTANCE = new PlayerLicenseCache();
    }

    public static PlayerLicenseCache getInstance() {
        return Inner.INSTANCE;
    }

    public synchronized void init(Context context) {
        mSharedPreferences = context.getSharedPreferences(context.getPackageName() + "_license", Context.MODE_PRIVATE);
        mLicenses.clear();
        Map<String, Bundle> cached = CacheUtils.getInstance().readCache(mSharedPreferences, KEY_SP_NAME);
        if (cached != null) {
            mLicenses.putAll(cached);
        }
        Log.info(TAG, "init licenses " + mLicenses.keySet());
    }

    /**
     * Writes the licences out; they stay in memory for the next start.
     */
    public synchronized void fini() {
        save();
    }

    private void save() {
        if (mSharedPreferences != null) {
            CacheUtils.getInstance().writeToCache(mSharedPreferences, KEY_SP_NAME, mLicenses);
        }
    }

    private static String getUserPhoneId(Bundle bundle) {
        String userPhoneId = bundle.getString("userPhoneId");
        return TextUtils.isEmpty(userPhoneId) ? bundle.getString("userId") : userPhoneId;
    }

    public synchronized void pushLicense(String userPhoneId, Bundle license) {
        if (TextUtils.isEmpty(userPhoneId) || license == null) {
            return;
        }
        mLicenses.put(userPhoneId, new Bundle(license));
        save();
    }

    /**
     * Refreshes the cached licence of the source's phone with the values of license.
     */
    public synchronized void updateUserLicense(Bundle source, Bundle license) {
        String userPhoneId = getUserPhoneId(source);
        Bundle cached = TextUtils.isEmpty(userPhoneId) ? null : mLicenses.get(userPhoneId);
        if (cached != null && license != null) {
            cached.putAll(license);
            save();
        }
    }

    public synchronized void removeLicense(Bundle bundle) {
        String userPhoneId = bundle == null ? null : getUserPhoneId(bundle);
        if (!TextUtils.isEmpty(userPhoneId) && mLicenses.remove(userPhoneId) != null) {
            Log.info(TAG, "removeLicense " + userPhoneId);
            save();
        }
    }

    public synchronized void clearAllLicenseCache() {
        mLicenses.clear();
        save();
    }

    public Bundle getBundleFromCache(String userPhoneId) {
        return TextUtils.isEmpty(userPhoneId) ? null : mLicenses.get(userPhoneId);
    }

    public boolean isHasCacheByUserPhoneId(String userPhoneId) {
        return getBundleFromCache(userPhoneId) != null;
    }

    private boolean checkIsExist(String pkgName, String userPhoneId, String tokenKey) {
        Bundle license = getBundleFromCache(userPhoneId);
        return license != null && !TextUtils.isEmpty(license.getString(tokenKey))
                && TextUtils.equals(TextUtils.isEmpty(pkgName) ? "" : pkgName, license.getString("pkgName", ""));
    }

    /**
     * A licence of the owner's session for this phone and package.
     */
    public boolean checkIsExistLicense(String pkgName, String userPhoneId) {
        return checkIsExist(pkgName, userPhoneId, "token");
    }

    /**
     * A licence of a shared (viewer's) session for this phone and package.
     */
    public boolean checkIsExistSharedLicense(String pkgName, String userPhoneId) {
        return checkIsExist(pkgName, userPhoneId, "sharedStreamToken");
    }

    /**
     * True when two phones hold the same stream token, so a cached licence cannot be trusted.
     */
    public boolean hasDuplicateBundles() {
        Set<String> tokens = new HashSet<>();
        for (Bundle license : mLicenses.values()) {
            String token = license.getString("token");
            if (!TextUtils.isEmpty(token) && !tokens.add(token)) {
                return true;
            }
        }
        return false;
    }
}
